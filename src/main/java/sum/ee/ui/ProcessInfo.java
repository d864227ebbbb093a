package sum.ee.ui;

import java.awt.Color;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;
import java.util.Set;
import java.util.regex.Pattern;

import javax.swing.ImageIcon;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.Crypter;
import sum.crypto.util.SumUtil;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.util.DebugFlags;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.NetworkMessage;
import sum.util.xml.locks.Deadlocks;
import sum.util.xml.locks.LockMarshaller;
import sum.util.xml.tareport.Contentions;
import sum.util.xml.tareport.Contentions.Races.Race;
import sum.util.xml.tareport.ObjectFactory;
import sum.util.xml.tareport.XmlMarshaller;

/**
 * The model of one project folder under the class path root: its report files (.rol races,
 * .dlk deadlocks, .pro profile, .cstk call stacks), its run statistics and its run state. Change
 * events carry their name as the event source, so ChangeEvent.toString() contains it.
 */
public class ProcessInfo {

	private static final Logger logger = Logger.getLogger(ProcessInfo.class.getName());

	public enum RunState { UNKNOWN, RUNNING, RUNNING_STUDIED, STOPPED }
	public enum State { UNKNOWN, ACTIVE, TERMINATED }
	public enum ContentionState { NONE, RACE, RACE_QUESTION, DEADLOCK, RACE_AND_DEADLOCK }
	public enum ProblemType { NONE, RACE, DEADLOCK, RACE_AND_DEADLOCK }

	public static final ObjectFactory xmlFactory = new ObjectFactory();
	public static final Color colorBlue = Color.BLUE;
	public static final Color colorGreen = new Color(0, 128, 0);
	public static final ImageIcon iconProfiled = SumUtil.loadIcon(MainView.class, "resources/profiled.png", "Profiled");
	public static final ImageIcon iconDeadlock = SumUtil.loadIcon(MainView.class, "resources/deadlock.png", "Deadlock");
	public static final ImageIcon iconOwnedLock = SumUtil.loadIcon(MainView.class, "resources/ownedLock.png", "Owned lock");
	private static final Pattern emailPattern = Pattern.compile("[^@\\s,;]+@[^@\\s,;]+\\.[^@\\s,;]+");

	/** Orders runs by start time, oldest first. */
	public static final Comparator<ProcessInfo> dgHelper = new Comparator<ProcessInfo>() {
		@Override
		public int compare(ProcessInfo a, ProcessInfo b) {
			return Long.compare(a.getStartDate().getTime(), b.getStartDate().getTime());
		}
	};

	/** Project versions by internal name, kept in <root>.pv. */
	private static Properties pvValues;

	private final String name;
	private String projectDir;
	private String rolPath;
	private final Properties runStat = new Properties();
	private boolean runstatLoaded;
	private final EventListenerList listeners = new EventListenerList();
	private final Set<String> seen = new HashSet<String>();
	private final Set<String> seenContentions = new HashSet<String>();
	private final ArrayList<String> disapprovedRaces = new ArrayList<String>();
	private ProcessPanel panel;
	private DynamicTree classTree;
	private RunState runState = RunState.UNKNOWN;
	private State state = State.UNKNOWN;
	ContentionState contentionState = ContentionState.NONE;
	private int contentionCount;
	private long rolModified;
	private long dlkModified;
	private long proModified;
	private int updates;
	private Integer pendingCode;
	private String label;
	private String displayLabel;
	private String displayValue;
	private boolean dirty;
	private boolean filterEnabled = true;

	public ProcessInfo(String name) {
		this.name = name;
		this.projectDir = MainView.getClassPathRoot() + name + File.separator;
		loadRunStat();
	}

	// ---------------- names and paths ----------------

	public String getName() { return name; }
	public String getFolderName() { return name; }
	public String getInternalName() { return name; }
	public String getDisplayName() { return name; }
	public String getProjectName() { return name; }

	public String getFullDisplayName() {
		String version = getProjectVersionText();
		return version == null ? name : name + " (" + version + ")";
	}

	/** The project id is the folder name without its trailing run timestamp. */
	public String getProjectId() { return runStat.getProperty("projectId", name.replaceFirst("_\\d{4}(_\\d+)+$", "")); }
	public String getSectionName() { return getProjectId(); }
	public String getProjectMainName() { return getMainClass(); }

	/** Ends with a separator. */
	public String getProjectDir() { return projectDir; }
	public void clearProjectDir() { projectDir = MainView.getClassPathRoot() + name + File.separator; }

	/** The first report file with the extension in the project folder, else <dir><name><ext>. */
	private String reportPath(java.io.FileFilter filter, String ext) {
		File[] files = new File(projectDir).listFiles(filter);
		if (files != null && files.length > 0) return files[0].getPath();
		return projectDir + name + ext;
	}

	public String getRolPath() {
		if (rolPath == null || !new File(rolPath).exists()) rolPath = reportPath(SumUtil.rolFilter, ".rol");
		return rolPath;
	}
	public void clearRolPath() { rolPath = null; }
	public String getDlkPath() { return reportPath(SumUtil.dlkFilter, ".dlk"); }
	/** The profile path, or null when the project has no profile. */
	public String getProPath() {
		String p = reportPath(SumUtil.proFilter, ".pro");
		return new File(p).exists() ? p : null;
	}
	public File getAccessFile() {
		File dlk = new File(getDlkPath());
		return dlk.exists() ? dlk : null;
	}
	public String getReportsFolder() { return new File(getRolPath()).exists() || hasDlkFile() ? projectDir : null; }

	public boolean hasRolFile() { return new File(getRolPath()).exists(); }
	public boolean hasDlkFile() { return new File(getDlkPath()).exists(); }
	public boolean resolvePro() { return getProPath() != null; }
	public boolean hasProfileOption() { return Boolean.parseBoolean(runStat.getProperty("profile")) || resolvePro(); }
	/** null while the project has no profile yet */
	public Object getProfileModel() { return getProPath(); }
	public boolean hasClassFile(String className) { return new File(projectDir + className.replace('.', '/') + ".class").exists(); }
	public boolean containsClass(String className) { return hasClassFile(className); }
	/** A project the user created from class folders or jars (ProjectCreator writes the record). */
	public boolean hasProjectSource() { return new File(projectDir + ".project_source").exists(); }

	// ---------------- run statistics ----------------

	private File runStatFile() { return new File(projectDir + ".runstat"); }

	private void loadRunStat() {
		File f = runStatFile();
		if (!f.exists()) return;
		try (FileInputStream in = new FileInputStream(f)) {
			runStat.load(in);
			runstatLoaded = true;
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	public void putProperties(String[] keys, String[] values) {
		for (int i = 0; i < keys.length; i++) runStat.setProperty(keys[i], values[i]);
	}

	public void saveRunStat() {
		try (FileOutputStream out = new FileOutputStream(runStatFile())) {
			runStat.store(out, null);
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	public boolean isRunstatLoaded() { return runstatLoaded; }
	public long getProcessId() { return Long.parseLong(runStat.getProperty("pid", "0")); }
	public String getMainClass() { return runStat.getProperty("mainClass", name); }
	public String getOwnerName() { return runStat.getProperty("owner", ""); }
	public Boolean getOwnerVerified() { String v = runStat.getProperty("ownerVerified"); return v == null ? null : Boolean.valueOf(v); }
	public String getLsUser() { return runStat.getProperty("lsuser"); }
	public Boolean isLicensedUser() { String v = runStat.getProperty("licensed"); return v == null ? null : Boolean.valueOf(v); }
	public String getBbReason() { return runStat.getProperty("BB_reason"); }
	public String getTerminationError() { return runStat.getProperty("terminationError"); }
	public String getRootPackage() { return runStat.getProperty("rootPackage"); }
	public String getPackageName() { return getRootPackage(); }
	public String getVersion() { return runStat.getProperty("version"); }
	public Boolean getAnnotatedFlag() { String v = runStat.getProperty("annotated"); return v == null ? null : Boolean.valueOf(v); }

	/** 1 = run not licensed, 2 = run of another account, null = none. */
	public Integer getErrorCode() {
		String v = runStat.getProperty("errorCode");
		return v == null ? null : Integer.valueOf(v);
	}

	/** -1 = licence found for the project's lsuser but the run is not yet converted. */
	public int getIconCode() {
		return (getLsUser() != null && !Boolean.TRUE.equals(isLicensedUser())) ? -1 : 0;
	}

	public Date getStartDate() { return new Date(Long.parseLong(runStat.getProperty("startTime", String.valueOf(new File(projectDir).lastModified())))); }
	/** The end of the run, or null while it runs. */
	public Date getEndDate() { String v = runStat.getProperty("endTime"); return v == null ? null : new Date(Long.parseLong(v)); }

	private static String format(Date d) { return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d); }
	public String formatStartTime() { return format(getStartDate()); }
	public String formatEndTime() { Date d = getEndDate(); return d == null ? "unavailable" : format(d); }

	public String getProjectVersionText() { return runStat.getProperty("projectVersion"); }
	public void saveVersion(String version) { runStat.setProperty("projectVersion", version); saveRunStat(); }
	public String getLabel() { return label; }
	public void setLabel(String label) { this.label = label; }

	// ---------------- state ----------------

	public RunState getRunState() { return runState; }
	public void setRunState(RunState runState) { this.runState = runState; }
	public void setState(State state) { this.state = state; }
	public boolean isRunning() { return runState == RunState.RUNNING || runState == RunState.RUNNING_STUDIED; }
	public boolean isRunningStudied() { return runState == RunState.RUNNING_STUDIED; }
	public boolean isActive() { return isRunning() || state == State.ACTIVE; }
	/** The run's reports are still there to browse, whether it runs or has ended. */
	public boolean isResumable() { return getReportsFolder() != null; }
	public boolean isFilteredOutRun() { return name.startsWith(RaceFolders.FILTERED_OUT_RACES_PREFIX); }
	/** A class tree task runs: a model build or source retrieval (dirty until it is done), a source copy or a view task. */
	public boolean isLongRunningTask() { return dirty || (classTree != null && (classTree.isSrcCpyInProgress() || classTree.isViewTaskInProgress())); }

	public void setDefaultState() { contentionState = hasDlkFile() ? ContentionState.DEADLOCK : ContentionState.NONE; }
	public void setRaceState() { contentionState = hasDlkFile() ? ContentionState.RACE_AND_DEADLOCK : ContentionState.RACE; }
	public void setRaceQuestionState() { contentionState = ContentionState.RACE_QUESTION; }

	public ProblemType getProblemType() {
		boolean race = hasRolFile();
		boolean dl = hasDlkFile();
		return race && dl ? ProblemType.RACE_AND_DEADLOCK : dl ? ProblemType.DEADLOCK : race ? ProblemType.RACE : ProblemType.NONE;
	}

	public ImageIcon getIconFor() {
		if (hasDlkFile()) return Const.redBallIcon;
		if (contentionCount > 0) return Const.orangeBallIcon;
		return isRunning() ? Const.smallGreenBallIcon : Const.yellowBallIcon;
	}

	public Object[] buildStatusMessage() {
		return new Object[] { getFullDisplayName() + ": " + contentionCount + " contention(s)", isRunning() ? colorGreen : Color.BLACK };
	}

	public Integer getPendingCode() { return pendingCode; }
	public void setPendingCode(int code) { pendingCode = code; }
	public void setDirty(boolean dirty) { this.dirty = dirty; }
	public void setAlerted(long time) { runStat.setProperty("alerted", String.valueOf(time)); }
	public void removeAlerted() { runStat.remove("alerted"); }

	public void setDisplayInfo(String label, String value) { displayLabel = label; displayValue = value; }
	public String getDisplayLabel() { return displayLabel; }
	public String getDisplayValue() { return displayValue; }

	public boolean isFilterEnabled() { return filterEnabled; }
	public void enableFilter() { filterEnabled = true; }
	public void showAllKlasses() { filterEnabled = false; if (classTree != null) classTree.repaint(); }
	public void showFilteredKlasses() { filterEnabled = true; if (classTree != null) classTree.repaint(); }

	// ---------------- seen classes and contentions ----------------

	/** false when the name was already there */
	public boolean addSeen(String klass) { return seen.add(klass); }
	public void removeSeen(String klass) { seen.remove(klass); }
	public boolean isContentionSeen(String key) { return seenContentions.contains(key); }
	public void markContentionSeen(String key) { seenContentions.add(key); }
	public synchronized void beginUpdate() { updates++; }
	public synchronized void endUpdate() { updates--; }

	public void addDisapprovedRace(String race) { disapprovedRaces.add(race); }
	public List<String> getDisapprovedRaces() { return disapprovedRaces; }

	/** true when the run's card holds no report table under the contention's name: there is nothing to switch to */
	public boolean checkNoSourceClass(String contention) { return getPanel().tablePane == null || getPanel().tablePane.getCRTable(contention) == null; }

	public static boolean isRaceIgnored(Race race, ProcessInfo info) {
		return !info.isFilteredOutRun() && MainView.checkIfRaceIgnored(race.getKey());
	}

	// ---------------- panel, tree, events ----------------

	public ProcessPanel getProcessPanel() {
		if (panel == null) panel = new ProcessPanel(name, this);
		return panel;
	}
	public ProcessPanel getPanel() { return getProcessPanel(); }
	/** A running project that the list does not show yet: its panel enables the Analysis buttons once it is built. */
	public static void registerSession(NamedToggle session) { MainView.knownActives.add(session.getName()); }
	public ArrayList<NamedToggle> getContentionFieldInfoList() { return getPanel().getContentionFieldInfoList(); }

	public DynamicTree getClassTree() { return classTree; }
	public DynamicTree getDynamicTree() { return classTree; }
	public void setClassTree(DynamicTree tree) { classTree = tree; }
	public void collapseTree() { if (classTree != null) classTree.collapseTree(); }

	public void addChangeListener(ChangeListener l) { listeners.add(ChangeListener.class, l); }

	/** Fires a ChangeEvent whose source is the event name; its toString() carries the name. */
	public void fireChange(Object event) {
		ChangeEvent e = new ChangeEvent(event);
		for (ChangeListener l : listeners.getListeners(ChangeListener.class)) l.stateChanged(e);
	}

	/**
	 * Checks the report files for changes and fires RACE_FOUND, DEADLOCK_FOUND or PROFILE_CHANGED.
	 * @return true when the race report changed
	 */
	public boolean refreshContentions() {
		boolean changed = false;
		File rol = new File(getRolPath());
		if (rol.exists() && rol.lastModified() != rolModified) {
			rolModified = rol.lastModified();
			Contentions c = loadContentionsReport(rol);
			// A report that cannot be read is logged by loadContentionsReport and not shown.
			if (c != null) {
				contentionCount = c.getRaces() == null ? 0 : c.getRaces().getRace().size();
				fireChange(Const.raceFoundEvent);
				changed = true;
			}
		}
		File dlk = new File(getDlkPath());
		if (dlk.exists() && dlk.lastModified() != dlkModified) {
			dlkModified = dlk.lastModified();
			fireChange(Const.deadlockFoundEvent);
		}
		String pro = getProPath();
		if (pro != null && new File(pro).lastModified() != proModified) {
			proModified = new File(pro).lastModified();
			fireChange(Const.profileChangedEvent);
		}
		return changed;
	}

	public void refreshStatus(boolean full) {
		if (full) loadRunStat();
		refreshContentions();
	}

	public int getContentionCount() { return contentionCount; }

	// ---------------- report files ----------------

	/** The XML of an encrypted report ("[" hex "]"); null (logged) when not so wrapped or not decrypted. */
	private static byte[] decryptReport(File f) {
		String text = FileReader2.readFileText(f).trim();
		byte[] xml = !text.startsWith("[") || !text.endsWith("]") ? null
				: Crypter.getInstance().decryptHexToBytes(text.substring(1, text.length() - 1));
		if (xml == null) logger.error("could not decrypt " + f);
		return xml;
	}

	public Deadlocks loadDeadlocks(File file) {
		try {
			byte[] xml = decryptReport(file);
			return xml == null ? null : LockMarshaller.readBytes(xml);
		} catch (Exception e) {
			logger.error("could not read " + file + ": " + e.toString());
			return null;
		}
	}

	/** The races of a .rol file, or null (logged) when it cannot be read or decrypted. */
	public Contentions loadContentionsReport(File file) {
		try {
			byte[] xml = decryptReport(file);
			return xml == null ? null : XmlMarshaller.readBytes(xml);
		} catch (Exception e) {
			logger.error("could not read " + file + ": " + e.toString());
			return null;
		}
	}

	public void writeContentions(Contentions contentions, File file) {
		try {
			String xml = XmlMarshaller.write2String(contentions);
			FileUtils.writeStringToFile(file, "[" + Crypter.getInstance().encryptToHex(xml.getBytes()) + "]");
			rolModified = 0;
		} catch (Exception e) {
			logger.error("could not write " + file + ": " + e.toString());
		}
	}

	/**
	 * Adds the races of contentions to this project's .rol and copies their call stacks (by index
	 * in offsets) from sourceDir under free numbers here, which their csIndex follows. fireIgnore
	 * tells the ignore project to show the race at once.
	 */
	public boolean saveContentions(Contentions contentions, int[] offsets, ArrayList<String> classNames, String sourceDir, boolean fireIgnore) {
		java.util.Map<Integer, Integer> moved = new java.util.HashMap<Integer, Integer>();
		int free = 0;
		for (int offset : offsets) {
			File cstk = new File(sourceDir + offset + ".cstk");
			if (!cstk.exists() || moved.containsKey(offset)) continue;
			do free++; while (new File(projectDir + free + ".cstk").exists());
			FileUtils.writeStringToFile(new File(projectDir + free + ".cstk"), FileReader2.readFileText(cstk));
			moved.put(offset, free);
		}
		for (Race race : contentions.getRaces().getRace())
			for (Race.Thread thread : race.getThread())
				for (Race.Thread.Method method : thread.getMethod())
					for (Race.Thread.Method.Seg seg : method.getSeg())
						if (moved.containsKey(seg.getCsIndex())) seg.setCsIndex(moved.get(seg.getCsIndex()));
		File rol = new File(getRolPath());
		Contentions all = rol.exists() ? loadContentionsReport(rol) : null;
		// An existing report that cannot be read is kept as it is, not replaced.
		if (rol.exists() && all == null) return false;
		if (all == null || all.getRaces() == null) {
			all = contentions;
		} else {
			all.getRaces().getRace().addAll(contentions.getRaces().getRace());
		}
		new File(projectDir).mkdirs();
		writeContentions(all, rol);
		if (fireIgnore) refreshContentions();
		return rol.exists();
	}

	public void deleteRolFiles() {
		File[] files = new File(projectDir).listFiles(SumUtil.rolFilter);
		if (files != null) for (File f : files) f.delete();
		contentionCount = 0;
	}

	public void deleteCstkFiles() {
		File[] files = new File(projectDir).listFiles(SumUtil.cstkFilter);
		if (files != null) for (File f : files) f.delete();
	}

	/** Deletes the .cstk files whose index is not in keep. */
	public void deleteUnlisted(ArrayList<Integer> keep) {
		File[] files = new File(projectDir).listFiles(SumUtil.cstkFilter);
		if (files == null) return;
		for (File f : files) {
			String index = f.getName().substring(0, f.getName().length() - ".cstk".length());
			if (!index.matches("\\d+") || !keep.contains(Integer.valueOf(index))) f.delete();
		}
	}

	/** Moves this run's report files into folder. */
	public void moveReports(File folder) {
		File[] files = new File(projectDir).listFiles();
		if (files == null) return;
		for (File f : files) {
			String n = f.getName();
			if (n.endsWith(".rol") || n.endsWith(".dlk") || n.endsWith(".pro") || n.endsWith(".cstk")) f.renameTo(new File(folder, n));
		}
		clearRolPath();
	}

	public void touchAllFiles() {
		File[] files = new File(projectDir).listFiles();
		long now = System.currentTimeMillis();
		if (files != null) for (File f : files) f.setLastModified(now);
	}


	// ---------------- classes, sources and the agent ----------------

	/** Sends "<command> PROJECT=<root><name>" to the monitor, as ProcessPanel does; false when not sent. */
	private boolean send(String command) {
		if (MainView.ConsoleSocket == null || MainView.ConsoleSocket.isClosed() || MainView.consoleOutput == null) return false;
		try {
			NetworkMessage msg = new NetworkMessage(command + " PROJECT=" + MainView.getClassPathRoot() + name);
			synchronized (MainView.objectOutputStreamSync) {
				MainView.consoleOutput.writeObject(msg);
				MainView.consoleOutput.flush();
			}
			return true;
		} catch (Exception e) {
			logger.error(e);
			return false;
		}
	}

	/** The run's class file, taken from where the run loaded it (extractClassFromJar); true when it is then present. */
	public boolean sendRunSnapshot(String className) { return extractClassFromJar(className); }
	public void sendFindDlNotice() { send("Find Deadlocks"); }
	public void sendFlags(String className, String source, Boolean flag) {
		runStat.setProperty("flag." + className, source + "," + flag);
		saveRunStat();
	}

	/** The cached open-source flag of a class, keyed by class name. */
	public java.util.Map<String, Boolean> queryClassFlags(String className, String source) {
		java.util.Map<String, Boolean> flags = new java.util.HashMap<String, Boolean>();
		String v = runStat.getProperty("flag." + className);
		if (v != null && v.startsWith(source + ",")) flags.put(className, Boolean.valueOf(v.substring(source.length() + 1)));
		return flags;
	}

	/** { class file bytes as text, source file name } of a class in the project, or null. */
	public String[] resolveClassBytes(String internalName) {
		File f = new File(projectDir + internalName + ".class");
		if (!f.exists()) return null;
		String simple = internalName.substring(internalName.lastIndexOf('/') + 1).replaceFirst("\\$.*", "");
		return new String[] { FileReader2.readFileText(f), simple + ".java" };
	}

	public void resolveProjectPath() { loadRunStat(); }

	/**
	 * Copies the class file into the project folder from the run's class path (classPath, which the
	 * agent records) or the jars it loaded later (extra_jars) of .runstat; true when it is then present.
	 */
	public boolean extractClassFromJar(String className) {
		return hasClassFile(className) || DebugFlags.extractClassFromPaths(projectDir, className,
				runStat.getProperty("extra_jars", "").split(File.pathSeparator), null, runStat.getProperty("classPath"), null, false);
	}
	public boolean canAttachProtected() { return Boolean.TRUE.equals(isLicensedUser()); }
	public boolean canAttachOriginal() { return hasProjectSource(); }
	public boolean isModelBuilt() { return classTree != null && !classTree.isEmptyXClassesList(); }
	public boolean isOpenSource() { return Boolean.parseBoolean(runStat.getProperty("openSource")); }
	public boolean isOpenSourceAttached() { return Boolean.parseBoolean(runStat.getProperty("openSourceAttached")); }
	public boolean hasOpenSourcePackages(ArrayList<String> packages) { return packages != null && !packages.isEmpty(); }
	public String[] getOpenSourceClasses() { String v = runStat.getProperty("openSourceClasses"); return v == null ? null : v.split(","); }
	public boolean isProfilerEnabled() { return hasProfileOption(); }
	public boolean isSourceAttachable() { return !hasProjectSource(); }
	public boolean isSourceMatched() { return hasProjectSource(); }
	public Boolean isTreeViewGranted() { String v = runStat.getProperty("treeView"); return v == null ? null : Boolean.valueOf(v); }
	public boolean matchSourceFiles(File folder) { return folder != null && folder.isDirectory(); }
	public void checkOwnerSource() { runStat.setProperty("ownerVerified", String.valueOf(hasProjectSource())); }
	/** Marks the run ended now, unless the agent wrote its end; keeps what the agent wrote to .runstat since it was read. */
	public void startTimer() {
		runStat.remove("endTime");
		loadRunStat();
		if (getEndDate() == null) runStat.setProperty("endTime", String.valueOf(System.currentTimeMillis()));
		saveRunStat();
	}

	// ---------------- static helpers ----------------

	private static File pvFile() { return new File(MainView.getClassPathRoot() + ".pv"); }

	private static synchronized Properties pv() {
		if (pvValues == null) {
			pvValues = new Properties();
			File f = pvFile();
			if (f.exists()) {
				try (FileInputStream in = new FileInputStream(f)) {
					pvValues.load(in);
				} catch (Exception e) {
					logger.error(e.toString());
				}
			}
		}
		return pvValues;
	}

	/** The project version stored for an internal project name, or null. */
	public static String getPvValue(String name) { return pv().getProperty(name); }
	public static void setPvValue(String name, String value) { pv().setProperty(name, value); savePvText(); }

	public static synchronized void savePvText() {
		try (FileOutputStream out = new FileOutputStream(pvFile())) {
			pv().store(out, null);
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	/** The per-user key of the licence cipher. */
	public static String scrambleKey(String user) {
		return new StringBuilder(user).reverse().toString() + user.length();
	}

	public static boolean isValidEmailList(String list) {
		if (list == null || list.trim().isEmpty()) return false;
		for (String s : list.split("[,;\\s]+")) if (!emailPattern.matcher(s).matches()) return false;
		return true;
	}

	@Override
	public String toString() { return getDisplayName(); }
}
