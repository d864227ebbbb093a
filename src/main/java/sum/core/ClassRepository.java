/*
 * Keeps one process-wide static registry of class definitions (TableDef) and their method tables,
 * and links them to lock and site registrations that may arrive before the class does.
 * registerMethod and registerSite only record the class name and what to apply; the work happens
 * later in addClass, which registers the class, indexes its cells in the method store, then
 * applies field locks and site locks to it. The same stores back lookups of class flags and field
 * lock state, an XML profile of executed methods, and a text report of possible races between
 * target methods and every indexed method. All state is static, and only the current-source
 * accessors synchronize.
 */
package sum.core;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import sum.util.xml.profiles.ObjectFactory;
import sum.util.xml.profiles.Profiler;
import sum.util.xml.profiles.XmlMarshaller;

public class ClassRepository {

	private final static String className = ClassRepository.class.getName();
    private static ValueRegistry classRepo = null;
	private static SessionIndex methodStore = null;
	/**
	 * Methods registered by registerMethod, keyed by class name plus field key; one key can hold
	 * several methods.
	 */
	private static KeyedSessionIndex lockedByName = null;
	/**
	 * Class names with pending field-lock registrations; addClass checks this set to decide
	 * whether to run applyFieldLocks.
	 */
	private static HashSet<String> lockClasses = null;
	/**
	 * Class names with registered sites; addClass runs applySiteLocks for these.
	 */
	private static HashSet<String> cbptClasses = null;
    private static String currentSource = null;
	private static BindingMap siteIndex = null;
	private static StringMap stringMap = null;
	private static TextTable monitor = null;
	public static int lastCount;
	public static long lastTimestamp;
 	private static List<String> targetMethods = null;
	/**
	 * Keys of race entries already written; buildRaceReport replaces it with a new set on each run
	 * that finds target methods.
	 */
	private static Set<String> reportedRaces = null;	
	/**
	 * Slash-separated internal names checked by isClassLoader; addClassLoader appends to it, and
	 * duplicates are allowed.
	 */
	private final static List<String> classLoaderNames = new ArrayList<String>();

    static {
        // If a constructor here throws, the error is queued to RaceLog and the stores not yet
        // assigned stay null.
        try {
    	    classRepo = new ValueRegistry();
			methodStore = new SessionIndex();
			lockedByName = new KeyedSessionIndex();
			lockClasses = new HashSet<String>();
			cbptClasses = new HashSet<String>();
			siteIndex = new BindingMap();
			monitor = new TextTable();
			stringMap = new StringMap();
		    //put classLoader class names into list
		    String[] classLoaders = {
				"java/lang/ClassLoader",
				"java/net/URLClassLoader",
			    "java/security/SecureClassLoader",
				"java/rmi/server/RMIClassLoader",
				"sun/applet/AppletClassLoader",
				"sun/misc/Launcher$AppClassLoader",
				"org/jboss/classloader/spi/base/BaseClassLoader",
				"org/jboss/modules/ConcurrentClassLoader",
				"weblogic/utils/classloaders/GenericClassLoader",
				"weblogic/utils/classloaders/ChangeAwareClassLoader",
				"weblogic/utils/classloaders/FilteringClassLoader"
			};
			classLoaderNames.addAll(Arrays.asList(classLoaders));
        } catch( Exception e) {
			RaceLog.enqueue('E', className, "<clinit>", e.toString());
        }
    }
	public static void setSample(long millis, int count) {
		// The sample is kept here and also copied into two sum.cside.Repository fields under other
		// names.
		lastTimestamp = millis;
		lastCount = count;
		sum.cside.Repository.last_thread_id = millis;
		sum.cside.Repository.last_TOS_id = count;
	}
	//saves a string mapping unless one already exists for the key
	public static void putStringMapping(String key, String value) {
		// StringMap treats a key whose stored value is null as absent, so such a key can still be
		// set.
		stringMap.putIfAbsent(key, value);
	}
	protected static String getStringMapping(String key) {
		return stringMap.get(key);
	}
	public static boolean isEnabled() {
		// True only while the monitor table holds no slots; recordEvent adds them.
		return monitor.isEmpty();
	}
	public static void recordEvent(int cid, String aid, String bid, String code, boolean flag) {
		monitor.addSlot(cid, aid, bid, code, flag);
	}

    /**
     * Synchronized on the class like setCurrentSource, so readers see the latest value.
     */
    public static synchronized String getCurrentSource() {
        return currentSource;
    }

    public static synchronized void setCurrentSource(String src) {
        currentSource = src; //set main class name for current source
		// The name goes to RaceTracker inside the same synchronized block.
		RaceTracker.setMainClass(src);
    }

	public static SessionIndex getMethodStore() {
		return methodStore;
	}

    /**
     * The class is registered and its cells indexed first, so the lock steps below can find its
     * methods and fields. A class named by registerMethod gets field locks, one named by
     * registerSite gets site locks, and both can apply. RaceStore.update runs only when field
     * locks were applied, not for site locks alone. Any failure is rethrown as a plain Exception
     * whose message is the prefix plus the original's toString.
     */
    public static void addClass(TableDef site) throws Exception {
        try {
	        classRepo.register(site);

    	    //Index all methods from the class
            methodStore.addPool(site.getCells());

    		//apply locks to the class if it has registered lock methods or cbpt sites
			boolean locks = false;
			if(lockClasses.contains(site.getName())) {
				applyFieldLocks(site);
				locks = true;
			}

			if(cbptClasses.contains(site.getName())) {
				applySiteLocks(site);
			}
			
			//Update race if field locks were applied
			if(locks) { 
				RaceStore.update();
			}
        } catch(Exception e) {
            throw new Exception("addClassToRepository1: " + e.toString());
        }
    }

	public static String[] getClassNames() {
		return classRepo.names();
	}

   	/**
   	 * Exact match against internal names such as "java/net/URLClassLoader", not the dotted form.
   	 */
   	public static boolean isClassLoader(String name) {
		return classLoaderNames.contains(name);
	}
	public static void addClassLoader(String name) {
		classLoaderNames.add(name);
	}

    /**
     * Each has* query returns false for an unknown class; otherwise it reports one TableDef flag:
     * isIndexed here, isPrimary for thread sites, isUnique for locked fields, isRequired for
     * synchronized sites.
     */
    public static boolean hasLockSites(String key) {
        boolean ret = false;
		TableDef site = classRepo.find(key);
		if (site != null) {
			ret = site.isIndexed();
		}
		return ret;
    }
    public static boolean hasThreadSites(String key) {
        boolean ret = false;
		TableDef site = classRepo.find(key);
		if (site != null) {
			ret = site.isPrimary();
		}
		return ret;
	}
	public static boolean hasLockedFields(String key) {
		boolean ret = false;
		TableDef site = classRepo.find(key);
		if (site != null) {
			ret = site.isUnique();
		}
		return ret;
	}
	public static boolean hasSynchronizedSites(String key) {
		boolean ret = false;
		TableDef site = classRepo.find(key);
		if (site != null) {
			ret = site.isRequired();
		}
		return ret;
	}
	/**
	 * key1 names the class and key2 the field in its column records; false when either is missing,
	 * otherwise the field's visible flag.
	 */
	public static boolean isFieldLocked(String key1, String key2) {
		boolean ret = false;
		TableDef site = classRepo.find(key1);
		if (site != null) {
			Item field = site.getColumns().getRecords().get(key2);
			if (field != null) {
				ret = field.isVisible();
			}
		}
		return ret;
	}
	/**
	 * Returns true whenever the field exists, whatever its flags. It only sets entries, never
	 * clears them: flags[1] for a visible field, else flags[0] for a ready one, so a field both
	 * visible and ready sets only flags[1]. The caller supplies at least two slots. Example: a
	 * ready but not visible field sets flags[0], leaves flags[1] as it was, and returns true.
	 */
	public static boolean checkFieldLock(String key1, String key2, boolean[] flags) {
		boolean ret = false;
		TableDef site = classRepo.find(key1);
		if (site != null) {
			Item field = site.getColumns().getRecords().get(key2);
			if (field != null) {
				if (field.isVisible()) {
					flags[1] = true;
				} else {
					if(field.isReady()) flags[0] = true;
				}
				ret = true;
			}
		}
		return ret;
	}
    /**
     * Unlike the has* queries, throws when the class is missing. Fills flags[0] to flags[3] with
     * isIndexed, isUnique, isRequired and isPrimary, so the array needs four slots.
     */
    public static void getClassIndicators(String key, Boolean[] flags) throws Exception {
     	TableDef site = findClass(key);
		if (site == null) {
			throw new Exception("Class " + key + " not found in repository. Cannot set lock, thread, condition indicators.");
    	} else {
    		flags[0] = site.isIndexed();
    		flags[1] = site.isUnique();
    		flags[2] = site.isRequired();
			flags[3] = site.isPrimary();
    	}
    }

    public static TableDef findClass(String key) {
        return classRepo.find(key);
	}
	public static void registerMethod(String key1, String key2, LockState method) { //save method to be matched with fields when the class is added
		// key1 and key2 are joined with no separator, matching the class name plus field key that
		// applyFieldLocks builds, so key1 must be the name the TableDef reports.
		lockedByName.addSession(key1+key2, method);
		lockClasses.add(key1);
    }
	public static void registerSite(String key, int id, LockState method, int index) {
		// id is later matched against the integer cell keys of class key in applySiteLocks; index
		// is where that cell's session is merged into method.
		siteIndex.addBinding(id, method, index);
		cbptClasses.add(key);
	}

	/**
	 * For every field of the class, finds the methods registered under class name plus field key
	 * and marks each of their sessions with that key and the field's ready and visible flags. A
	 * method's summary is rebuilt only for ready fields. An exception is printed to standard error
	 * and ends the loop, so later fields stay unmarked.
	 */
	private static void applyFieldLocks(TableDef site) {
        try {
			for (Map.Entry<String, Item> entry1 : site.getColumns().getRecords().entrySet()) {
				Item field = entry1.getValue();
				boolean ready = field.isReady();
				boolean visible = field.isVisible();
				String key = site.getName() + entry1.getKey(); 
				ArrayList<LockState> methods = lockedByName.getSessions(key);
				if(methods != null) {
					for (LockState method : methods) {
						HashMap<Integer, ClassRegistry> sessions = method.getSessions();
						for (ClassRegistry session : sessions.values()) {
								session.markMembers(key, ready, visible);
						}
						if(ready) {
							method.buildSummary();
						}
					}
				}
			}
		} catch (Exception e) {
			System.err.println(e.toString());
		}    		
	}
	private static void applySiteLocks(TableDef site) {
		for (Map.Entry<Integer, LockState> entry1 : site.getCells().getItems().entrySet()) {
			LockState method = entry1.getValue();
			//skip unless cbpt and tracked
			if(method.getKind() != ResultCode.CBPT || !method.isTracked()) continue;
			// The cell key is the id given to registerSite, so it selects the bindings recorded
			// for this cell.
			Integer cpRef = (Integer) entry1.getKey();
			ArrayList<MethodIndexList> methods = siteIndex.getBindings(cpRef.intValue());
			if(methods != null) {
				for (MethodIndexList entry2 : methods) {
					LockState method2 = entry2.getOwner();
					ArrayList<Integer> indices = entry2.getIndices(); 
					for(Integer idx : indices) {
						// A cell method with no session at key 0 is skipped for every index; after
						// each merge its cached flag is set to FALSE.
						ClassRegistry session = method.getSessions().get(0); //only the session at key 0 is merged
						if(session == null) continue;
						//merge the session into the calling method
						method2.mergeSession(idx.intValue(), session, method);
						method.setCachedFlag(Boolean.FALSE);
					}
				}
			}
		}
	}

	public static Boolean getSiteState(int cpRef) {
		return monitor.getFlag(cpRef);
	}

	/**
	 * Writes one XML entry per indexed method whose version is above zero and returns the written
	 * file's last-modified time, or -1 if building or writing throws; errors go to RaceLog.
	 */
	protected static long writeProfile(String filename, long time) {
		long ret = -1;
		try {
			ObjectFactory of = new ObjectFactory();
			Profiler profiler = of.createProfiler();
			Profiler.Methods methods = of.createProfilerMethods();
			List<Profiler.Methods.Method> methodList = methods.getMethod();
			for (Map.Entry<String, LockState> entry: methodStore.sessions.entrySet()) {
				LockState lockState = (LockState) entry.getValue();
				long executions = lockState.getVersion();
				if (executions <= 0) continue;
				Profiler.Methods.Method xmethod = of.createProfilerMethodsMethod();
				// Only slashes are turned into dots here; the name gets no other trimming.
				xmethod.setOwner(lockState.site.getName().replace('/','.'));
				xmethod.setName(lockState.getName());
				xmethod.setSign(lockState.getSignature());
				xmethod.setExecution(executions);
				double wait = lockState.getWait();
				// A positive wait is written divided by a million as a decimal, e.g. 2,500,000
				// gives "2.5".
				if( wait > 0) {
					xmethod.setTime(String.valueOf(wait / 1000000));
				} else if (time != 0) {
					// Each recorded start is subtracted from time and divided by a million before
					// summing, so each call's remainder is dropped: starts 1,000,000 and 2,500,000
					// with time 4,000,000 give 3 + 1 = 4. With no recorded times the entry gets no
					// time.
					List<Long> times = Tracer.getInstance().getCallTimesFor(lockState);
					if(times != null) {
						long runTime = 0;
						for (Long start : times) {
							long stop = time;
							runTime += (stop - start)/1000000;
						}
						xmethod.setTime(String.valueOf(runTime));
					}
				} else {
					// Reached only when there is no wait and time is 0.
					xmethod.setTime("?");
				}
				methodList.add(xmethod);
			}
			profiler.setMethods(methods);
			XmlMarshaller.write(profiler, filename);
			File fl = new File(filename);
			ret = fl.lastModified();
		} catch (Exception e) {
			RaceLog.log('E', ClassRepository.class.getName(), null,  e.toString());
		}
		return ret;
	}

	public static void setTargetMethods (List<String> targets) {
		// A null list is ignored and earlier targets stay; otherwise the given list object itself
		// is kept, so later changes to it show here.
		if(targets != null) {
			try {
				targetMethods = targets;
			} catch(Exception e) {
				RaceLog.enqueue('E', ClassRepository.class.getName(), null, e.toString());
			}
		}
	}
	/**
	 * The whole signature string must equal an entry; false for a null signature or no targets.
	 */
	public static boolean isTargetMethod(String sig) {
		boolean ret = false;
		if(sig != null && targetMethods != null && !targetMethods.isEmpty()) {
			ret = targetMethods.contains(sig);
		}
		return ret;
	}
	/**
	 * Each target splits on commas: parts[0] is the method name with its signature, parts[1] the
	 * class name without L and ;. For example "run()V,a/B" looks up "La/B;" and matches methods
	 * named run with signature "()V". Returns null when there are no targets, none matches a
	 * method of a known class, or no section is produced.
	 */
	public static String buildRaceReport() {
		StringBuilder ret = null;
		List<LockState> raceLockStates = null;
		if(targetMethods != null && !targetMethods.isEmpty()) {
			for(String signature : targetMethods) {
				String[] parts = signature.split(",");
				TableDef site = findClass("L" + parts[1] + ";");
				if (site != null) {
					int sigIdx = parts[0].indexOf("(");
					String name = parts[0].substring(0, sigIdx);
					HashMap<Integer, LockState> methods = site.getCells().getItems();
					for(Integer key : methods.keySet()) {
						LockState lockState = methods.get(key);
						if(name.equals(lockState.getName()) && parts[0].substring(sigIdx).equals(lockState.getSignature())) {
							if(raceLockStates == null) raceLockStates = new ArrayList<LockState>();
							raceLockStates.add(lockState);	
						}
					}
				}
			}
			if(raceLockStates != null) {
				// Reset on every report, so entries are deduplicated only within one run.
				reportedRaces = new HashSet<String>();
				for (LockState lockState2 : methodStore.sessions.values()) {
					String section = buildRaceSection(lockState2, raceLockStates);
					if(section != null) {
						// The header goes in only before the first section, so a report with no
						// sections stays null.
						if(ret == null) ret = new StringBuilder("DNS Methods present in project.\n");
						ret.append(section);
					}
				}
			}
		}
		return (ret != null) ? ret.toString() : null;
	}
	/**
	 * Checks every session of each target method against every session of lockState and returns
	 * text for conflicts not yet in reportedRaces, or null. When the target is lockState itself,
	 * each session is checked against itself and reported under one method header.
	 */
	private static String buildRaceSection(LockState lockState, List<LockState> raceLockStates) { 
		HashMap<Integer, ClassRegistry> sessions1 = lockState.getSessions();
		if(sessions1 == null) return null;
		StringBuilder ret = null;
		Set<Integer> keys1 = sessions1.keySet();
		for(LockState raceLockState : raceLockStates) {
			if (raceLockState != lockState) {
				HashMap<Integer, ClassRegistry> sessions2 = raceLockState.getSessions();
				for(Integer key2 : sessions2.keySet()) {
					ClassRegistry session2 = sessions2.get(key2);
					StringBuilder sb = new StringBuilder();
					for(Integer key1 : keys1) {
						ClassRegistry session1 = sessions1.get(key1);
						String spec = session2.buildConflictSpec(session1);
						// The dedupe key is the spec plus the target's hash string, so the same
						// spec against another target is reported again.
						if(spec != null && !reportedRaces.contains(spec + raceLockState.getHashString())) {
							reportedRaces.add(spec + raceLockState.getHashString());
							// sb is reused across session pairs, so it is cleared before each
							// entry.
							sb.delete(0,sb.length());
							TableDef site1 = lockState.getSite();
							String className = site1.getName();
							sb.append(className.substring(1, className.length()-1)); //removes leading L and trailing ;
							sb.append(" ");
							String methodName1 = lockState.getName();
							sb.append(methodName1);
							sb.append(" ");
							sb.append(lockState.getSignature());
							sb.append("\n");
							TableDef site2 = raceLockState.getSite();
							className = site2.getName();
							sb.append(className.substring(1, className.length()-1)); //remove leading L and traling ;
							sb.append(" ");
							String methodName2 = raceLockState.getName();
							sb.append(methodName2);
							sb.append(" ");
							sb.append(raceLockState.getSignature());
							sb.append("\n");
							sb.append("Possible race contention on:\n");
							// Entries are separated by ';'; one containing ",static" loses its
							// last 7 characters, the length of ",static", so "count,static" prints
							// as "static field count".
							String[] parts = spec.split(";");
							//a constructor paired with a method of the same class is not reported
							boolean constructorOnly = false;
							for(String part : parts) {
								if(part.contains(",static")) {
									sb.append("static field ").append(part.substring(0, part.length()-7));
								} else if(site1 == site2 && (methodName1.equals("<init>") || methodName2.equals("<init>"))) {
									constructorOnly = true;
									continue;
								} else {
									sb.append("field ").append(part);
								}
								sb.append("\n");
							}
							if(constructorOnly) {
								continue;
							}
							if(ret == null) ret = new StringBuilder();
							ret.append(sb.toString());
							ret.append("\n");
						}
					}
				}
			} else {
				for(Integer key1 : keys1) {
					ClassRegistry session1 = sessions1.get(key1);
					// Here lockState is the target itself, so each session is checked against
					// itself.
					String spec = session1.buildConflictSpec(session1);
					if(spec != null && !reportedRaces.contains(spec + lockState.getHashString())) {
						reportedRaces.add(spec + lockState.getHashString());
						if(ret == null) ret = new StringBuilder();
						TableDef site = lockState.getSite();
						String className = site.getName();
						ret.append(className.substring(1, className.length()-1)); //removes leading L and trailing ;
						ret.append(" ");
						ret.append(lockState.getName());
						ret.append(" ");
						ret.append(lockState.getSignature());
						ret.append("\n");
						ret.append("Possible race contention on:\n");
						String[] parts = spec.split(";");
						for(String part : parts) {
							if(part.contains(",static")) {
								ret.append("static field ").append(part.substring(0, part.length()-7));
							} else {
								ret.append("field ").append(part);
							}
							ret.append("\n");
						}
						ret.append("\n");
					}
				}
			}
		}
		return (ret != null) ? ret.toString() : null;
	}

}
