/*
 * A static race detector that instrumentation callbacks feed. Each on* callback records a frame
 * for its thread in the shared Tracer while holding LOCK. For a field access, checkRaces then
 * compares that thread's top LockRecord with the top record of every other thread, pairing members
 * from the two ClassRegistry entries. checkAccessPair and the report methods decide whether a pair
 * is a race, by access mode and object identity. A race becomes a Race entry, either in the
 * contentions document (remarshalled to traceLog) or in raceStore, and its two call stacks go to
 * reportWriter. start, beginSession and configure must run before any race is reported, because
 * the report path and the overhead check use the helpers and thresholds they create.
 */
package sum.core;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import sum.util.DebugFlags;
import sum.util.MacAddressUtils;
import sum.util.MessageWriter;
import sum.util.NetworkMessage;
import sum.util.SumConstants;
import sum.util.TimestampUtil;
import sum.util.xml.tareport.Contentions;
import sum.util.xml.tareport.ObjectFactory;
import sum.util.xml.tareport.XmlMarshaller;

public class RaceTracker
{
	/**
	 * While set, every callback returns at once. The overhead check in checkRaces sets it;
	 * resetOverhead and setDisabled clear it.
	 */
	private static volatile boolean disabled = false;
	/**
	 * Callbacks add elapsed time measured with currentTimeMillis, so the sum is in milliseconds.
	 * Dividing it by the run's elapsed milliseconds gives the overhead fraction.
	 */
	protected static volatile AtomicLong overheadNanos = new AtomicLong(0);	
	/**
	 * Incremented both when the overhead check disables tracking and when resetOverhead re-enables
	 * it.
	 */
	private static int overheadEvents;
	/**
	 * Sum of the milliseconds between lastOverheadTime and each moment the overhead check disabled
	 * tracking.
	 */
	private static volatile long overheadTotal = 0;
	private static volatile long lastOverheadTime = 0;
	
	/**
	 * Last thread seen by isSingleThread. It is held weakly, so the reference alone does not keep
	 * a finished thread reachable.
	 */
	private static WeakReference<Thread> lastThread = null;
	
	private static final ObjectFactory factory = new ObjectFactory();
	/**
	 * The one report document. Races are added to it under its own monitor, and the whole document
	 * is marshalled again after each add.
	 */
	private static final Contentions contentions = factory.createContentions();
	/**
	 * Holds the per-thread record queues in its stacks map, keyed by Thread. checkRaces walks this
	 * map to find the other threads.
	 */
	private static final Tracer accessStore = Tracer.getInstance();
	/**
	 * Whether the current thread pair already has its result decided. checkRaces, checkAccessPair
	 * and finishCheck share this flag, so it is valid only inside one checkRaces call under LOCK.
	 */
	private static boolean reported = false;
	/**
	 * Result code chosen by checkAccessPair (1, 3, 6, 7, 8 or 9). finishCheck copies it into
	 * ResultTable when reported is set.
	 */
	private static int statusCode;
	private static boolean enabled = true;
	private static boolean traceEnabled = false;
	private static boolean productionMode = false;
	/**
	 * Only index 1 is read: the overhead fraction above which production mode disables tracking.
	 */
	protected static double[] thresholds;
	/**
	 * The kind checkRaces derives from the two sites' isLocked values. KIND_C keeps only reference
	 * members on the current side, and KIND_N keeps only reference members among the other side's
	 * plain members.
	 */
	private static final char KIND_NONE = '0';
	private static final char KIND_C    = 'C';
	private static final char KIND_N    = 'N';
	private static TraceLog traceLog = null;
	private static RaceStore raceStore = null;
	private static FileWriteHandler reportWriter = null;
	private static TimeLog timeLog = null;
	private static ClassPathWatcher profileSink = null;
	/**
	 * Numbers the call-stack texts. A race takes sequence+1 and sequence+2, and the counter
	 * advances by 2 only after both traces are submitted, so each Seg's csIndex names its own
	 * ".cstk" text.
	 */
	private static int sequence = 0;
	public static final String NEWLINE = System.getProperty("line.separator");
	/**
	 * Creates the empty Races list, so contentions.getRaces() is non-null in every report method.
	 * Also reads the host MAC once at class load.
	 */
	static 
	{
		Contentions.Races tmp = factory.createContentionsRaces();
		contentions.setRaces(tmp);
		loadHostName();
	}
	private static final Object LOCK = new Object();
	/**
	 * Notifiers of the two sides being compared. checkRaces sets them, and the report methods and
	 * checkAccessPair read them during the same check.
	 */
	private static VariableAccess currentSite = null;
	private static VariableAccess otherSite = null;
	/**
	 * Remembers holder, method and offset triples seen from one thread in a row. isSingleThread
	 * clears it whenever the calling thread changes.
	 */
	private static final SeenKeys repeatFilter = new SeenKeys();
	private static MonitorThread watchdog = null;
	private static DeadlockMonitor profileData = null;
	private static final String CLASS_NAME =  RaceTracker.class.getName();
	private static final String SHARING_TEXT = " sharing an object via parameter ";
	protected static long startTime = 0;
	private static volatile boolean started = false;
	/**
	 * Set when a static race goes to raceStore. It makes finishCheck write code 4 instead of 5,
	 * and finishCheck clears it.
	 */
	private static boolean pendingReport = false;
	protected static String projectPath = null;
	/**
	 * One-shot expression consumed by checkTestExpression on the next race check.
	 */
	private static String testExpression = null;
	private static Boolean flag;
	private static String hostName;
	private static boolean macUnset = false;
	
	/**
	 * Creates and starts each of the four helpers only if it is still null, so repeated calls
	 * leave running helpers in place.
	 */
	public static void start()
	{
		initComponents();
	}

	private static void initComponents() 
	{
		if(reportWriter == null){
			reportWriter = new FileWriteHandler();
			reportWriter.startHandler();
		}
		if(traceLog == null){
			traceLog = new TraceLog();
			traceLog.start();
		}
		if(raceStore == null){
			raceStore = new RaceStore(factory);
			raceStore.start();
		}
		if(watchdog == null){
			watchdog = new MonitorThread();
			watchdog.startThread();
		}
	}

	/**
	 * Milliseconds since configure first ran. Before that, startTime is 0, so the result is the
	 * current epoch time.
	 */
	public static long getElapsedTime() 
	{
		return (System.currentTimeMillis() - startTime);
	}

	/**
	 * At the end of the run: waits for a report in progress, then writes its call stacks and the
	 * race report.
	 */
	public static void flush()
	{
		// Holding LOCK keeps a callback from being in the middle of a report while the writers
		// flush. An interrupt during the wait is restored on the thread, and traceLog is still
		// flushed.
		synchronized(LOCK)
		{
			try {
				if(reportWriter != null)reportWriter.flush();
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			flushLog();
		}
	}

	private static void flushLog() 
	{
		if(traceLog != null)traceLog.flush();
	}

	public static void beginSession(String projectName, String projFilePath, String version) 
	{
		profileSink = new ClassPathWatcher();
		profileSink.configure(projectName, projFilePath, version);
	}

	public static boolean isEnabled() 
	{
		return enabled;
	}
	
	public static String getStatus() 
	{
		return buildStatus();
	}

	/**
	 * Builds "enabled,trace,length", for example "true,false,0" when no TraceLog exists yet. A
	 * zero length prints as "0" in both branches.
	 */
	private static String buildStatus() 
	{
		StringBuilder sb = new StringBuilder();
		if(enabled)
			sb.append("true");
		else
			sb.append("false");
		sb.append(",");
		if(traceEnabled)
			sb.append("true");
		else
			sb.append("false");
		sb.append(",");
		if(traceLog == null)
		{
			sb.append("0");
		} else { 
			long len = traceLog.getLength();
			if(len == 0)
				sb.append("0");
			else
				sb.append(String.valueOf(len));
		}
		return sb.toString();
	}

	public static String getProfileData() 
	{	
		return readProfileData();
	}

	public static String readProfileData() 
	{
		// "0" until initProject has created the DeadlockMonitor.
		if(profileData == null)return "0";
		return profileData.getProjectTimestamp();
	}

	protected static void setMainClass(String name) {
		contentions.setMainClass(name);
		
	}

	public static void initProject(String path) {
		initProjectFiles(path);
	}

	/**
	 * Derives both file names from one base path: "/p/app" gives "/p/app.dlk" for the monitor and
	 * "/p/app.rol" for both TraceLog and FileWriteHandler. The monitor is created and started only
	 * on the first call.
	 */
	private static void initProjectFiles(String path) 
	{
		String listFile = path + ".dlk";
		String logFile = path + ".rol";
		TraceLog.setDirectory(logFile);
		FileWriteHandler.setBaseDir(logFile);
		DeadlockMonitor.setProjectPath(listFile);
		if(profileData == null){
			profileData = new DeadlockMonitor();
			profileData.startMonitoring();
		}
	}

	public static void setProjectPath(String projName) {
		assignProjectPath(projName);
	}

	private static void assignProjectPath(String projName) {
		projectPath = projName;
	}

	/**
	 * Clears all thread stacks before re-enabling, so frames recorded before the pause are not
	 * paired with new ones.
	 */
	protected static void resetOverhead() {
		synchronized(LOCK)
		{
			lastOverheadTime = System.currentTimeMillis();
			// Frames left from before tracking was disabled would otherwise pair with new frames.
			accessStore.clearStacks();
			disabled = false;
			overheadEvents++;
		}
	}

	public static String getLogPath() {
		return traceLog.getPath();
	}

	public static void setEnabled(boolean val) 
	{
		applyEnabled(val);
	}

	/**
	 * Done under LOCK so no check runs half way while the stacks are cleared. Stacks are dropped
	 * only when switching off.
	 */
	private static void applyEnabled(boolean val) 
	{
		synchronized(LOCK) 
		{
			enabled = val;
			if(!enabled)
				accessStore.clearStacks();
		}
	}

	public static void configure(boolean enabled, boolean trace, boolean production, Integer storeSize, double[] limits, Boolean f) {
		applyConfiguration(enabled, trace, production, storeSize, limits, f);
	}

	/**
	 * Applies all settings at once under LOCK. A null sample keeps the current spin limit, and a
	 * null rflag keeps the old flag.
	 */
	private static void applyConfiguration(boolean enabledFlag, boolean traceFlag, boolean prodMode, Integer sample, double[] overheadLmt, Boolean rflag) 
	{
		synchronized(LOCK) 
		{
			enabled = enabledFlag;
			traceEnabled = traceFlag;
			productionMode = prodMode;
			if(sample != null)LockState.setSpinLimit(sample);
			if(!traceFlag)LockState.initRegistry();
			thresholds = overheadLmt;
			// startTime is set only on the first call, so reconfiguring does not reset the base of
			// the overhead ratio or of getElapsedTime.
			if(!started){
				started = true;
				startTime = System.currentTimeMillis();
			}
			if(rflag != null)flag = rflag;
		}
	}

	public static void openTimeLog(String projName)
	{
		createTimeLog(projName);
	}

	private static void createTimeLog(String projName) {
		timeLog = new TimeLog();
		timeLog.open(projName);
	}

	public static long getTiming(String name, long id) {
		return computeTiming(name, id);
	}

	/**
	 * Serializes ClassRepository.writeProfile with the callbacks by running it under LOCK.
	 */
	protected static long computeTiming(String name, long id) 
	{
		long ret = 0;
		synchronized(LOCK)
		{
			ret = ClassRepository.writeProfile(name, id);
		}
		return ret;
	}

	public static void logTime(long time) 
	{	
		recordTimeLog(time);
	}

	private static void recordTimeLog(long time) {
		if(timeLog != null)timeLog.write(time);
	}
	
	/**
	 * Reports a pair of accesses to the contentions document, unless a race with the same key is
	 * already listed. For each side, the member's own LockState, if any, replaces the notifier.
	 * When it differs from the notifier, its offset becomes 0 and its trace gets an extra leading
	 * line. A side without its own LockState instead reports its LockRecord's holder summary.
	 */
	private static void reportRaceFull(MemberInfo m1, Thread t1, LockState n1, int fldAcc1, String rw1, MemberInfo m2, Thread t2, LockState n2, int fldAcc2, String rw2, LockRecord lr1, LockRecord lr2, LockRecordQueue q1, LockRecordQueue q2, String dna, String vltl1, String vltl2, Object holder)
	{
		List<Contentions.Races.Race> races = contentions.getRaces().getRace();
		String fld1 = m1.getName();
		String fld2 = m2.getName();
		LockState ln1, ln2;
		String key1, key2;
		int cnt1, cnt2;
		boolean bFlag1 = false, bFlag2 = false;
		
		ln1 = n1;
		cnt1 = fldAcc1;
		key1 = null;
		LockState site1 = m1.getMethod();
		if(site1 != null)
		{
			ln1 = site1;
			if(site1 != n1)
			{
				bFlag1 = true;
				cnt1 = 0;
			}
		} else {
			key1 = lr1.getHolderSummary();
		}
		
		ln2 = n2;
		cnt2 = fldAcc2;
		key2 = null;
		LockState site2 = m2.getMethod();
		if(site2 != null)
		{
			ln2 = site2;
			if(site2 != n2)
			{
				bFlag2 = true;
				cnt2 = 0;
			}
		} else {
			key2 = lr2.getHolderSummary();
		}
		
		String fullKey = buildRaceKey(fld1, fld2, ln1, cnt1, ln2, cnt2);

		// Deduplication: a second sighting of the same field, method hashes and offsets adds
		// nothing and leaves sequence unchanged.
		Contentions.Races.Race race = findRace(fullKey, races);
		if(null == race)
		{
			String vltl = null;
			if(vltl1 != null)
			{
				// The parameter note uses the text after the last ':'. With field "pkg/C.m:2" and
				// vltl1 "Obj@1a", the note is "Parameter 2, Obj@1a". A field without ':' gets no
				// note.
				int pos =fld1.lastIndexOf(':');
				if(pos != -1)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Parameter ");
					sb.append(fld1.substring(pos + 1));
					sb.append(", ");
					sb.append(vltl1);
					vltl = sb.toString();
				}
			}
			String vltl_2 = null;
			if(vltl2 != null)
			{
				int pos =fld2.lastIndexOf(':');
				if(pos != -1)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Parameter ");
					sb.append(fld2.substring(pos + 1));
					sb.append(", ");
					sb.append(vltl2);
					vltl_2 = sb.toString();
				}
			}
			StringBuilder sb = new StringBuilder();
			// When both sites have bindings and share a flagged field, the dna gets "?" followed
			// by the shared names from RaceStore.
			if(currentSite.hasBindings() && otherSite != null && otherSite.hasBindings())
			{
				if(currentSite.sharesFlaggedField(otherSite))
				{
					sb.append("?");
					ArrayList<String> olist = RaceStore.buildSharedNames(ln1, ln2);
					if(olist != null)
					{
						for(String name : olist)
						{
							sb.append(name);
						}
					}
				}
			}
			// Sequence numbers are reserved but not committed. buildThreadStackTrace returns ""
			// for a terminated or stackless thread, which abandons the report, so the same numbers
			// are reused by the next race.
			int seq1 = sequence + 1;
			String cTrace = buildStackTrace(seq1, 5, q1, site1, bFlag1, vltl);
			if(cTrace.isEmpty())return;
			int seq2 = sequence + 2;
			String tTrace = buildThreadStackTrace(seq2, q2, t2, site2, bFlag2, vltl_2);
			if(tTrace.isEmpty())return;
			reportWriter.submit(cTrace);
			reportWriter.submit(tTrace);
			sequence += 2;
			
			race = factory.createContentionsRacesRace();
			race.setField(fld1);
			race.setKey(fullKey);
			race.setDna(dna + sb.toString());
			List<Contentions.Races.Race.Thread> threads = race.getThread();
			addThreadEntry(t1, ln1, cnt1, rw1, threads, seq1, key1);
			addThreadEntry(t2, ln2, cnt2, rw2, threads, seq2, key2);
			// The add and the marshalling happen under the document's monitor, the same one
			// addRaces and configureMac use. A marshalling failure is swallowed, so the race stays
			// in memory even if the log write fails.
			synchronized(contentions)
			{
				races.add(race);
				if(traceLog.getPath() != null)
				{
					try{
						String str = XmlMarshaller.write2String(contentions);
						traceLog.write(str);
					} catch(Exception e) {
					}
				}
			}
			// The holder is passed only as a WeakReference, so queuing it does not keep the object
			// reachable.
			WeakReference<Object> ref = null;
			if(holder != null)ref = new WeakReference<Object>(holder);
			profileSink.enqueue(ln1.getSite().getName(), ref);
		}
	}
	
	/**
	 * Same decision and trace steps as reportRaceFull, but the race goes to raceStore's list
	 * instead of the logged document, and nothing is queued to profileSink. The dna suffix is
	 * "_U_" when the sites conflict apart from fld1, or when both have bindings and share a
	 * flagged field.
	 */
	private static void reportRace(MemberInfo m1, Thread t1, LockState n1, int fldAcc1, String rw1, MemberInfo m2, Thread t2, LockState n2, int fldAcc2, String rw2, LockRecord lr1, LockRecord lr2, LockRecordQueue q1, LockRecordQueue q2, String dna, String vltl1, String vltl2)
	{
		List<Contentions.Races.Race> races = raceStore.getRaces();
		String fld1 = m1.getName();
		String fld2 = m2.getName();
		LockState ln1, ln2;
		String key1, key2;
		int cnt1, cnt2;
		boolean bFlag1 = false, bFlag2 = false;
		
		ln1 = n1;
		cnt1 = fldAcc1;
		key1 = null;
		LockState site1 = m1.getMethod();
		if(site1 != null)
		{
			ln1 = site1;
			if(site1 != n1)
			{
				bFlag1 = true;
				cnt1 = 0;
			}
		} else {
			key1 = lr1.getHolderSummary();
		}
		
		ln2 = n2;
		cnt2 = fldAcc2;
		key2 = null;
		LockState site2 = m2.getMethod();
		if(site2 != null)
		{
			ln2 = site2;
			if(site2 != n2)
			{
				bFlag2 = true;
				cnt2 = 0;
			}
		} else {
			key2 = lr2.getHolderSummary();
		}
		
		String fullKey = buildRaceKey(fld1, fld2, ln1, cnt1, ln2, cnt2);

		Contentions.Races.Race race = findRace(fullKey, races);
		if(null == race)
		{
			String vltl = null;
			if(vltl1 != null)
			{
				int pos =fld1.lastIndexOf(':');
				if(pos != -1)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Parameter ");
					sb.append(fld1.substring(pos + 1));
					sb.append(", ");
					sb.append(vltl1);
					vltl = sb.toString();
				}
			}
			String vltl_2 = null;
			if(vltl2 != null)
			{
				int pos =fld2.lastIndexOf(':');
				if(pos != -1)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Parameter ");
					sb.append(fld2.substring(pos + 1));
					sb.append(", ");
					sb.append(vltl2);
					vltl_2 = sb.toString();
				}
			}
			StringBuilder sb = new StringBuilder();
			String suffix = "";
			if(currentSite.conflictsExcept(otherSite, fld1))suffix = "_U_";
			else {
				if(currentSite.hasBindings() && otherSite.hasBindings())
				{
					if(currentSite.sharesFlaggedField(otherSite))
					{
						suffix = "_U_";
					} 
				} 
			}
			sb.append(suffix);
			int seq1 = sequence + 1;
			String cTrace = buildStackTrace(seq1, 5, q1, site1, bFlag1, vltl);
			if(cTrace.isEmpty())return;
			int seq2 = sequence + 2;
			String tTrace = buildThreadStackTrace(seq2, q2, t2, site2, bFlag2, vltl_2);
			if(tTrace.isEmpty())return;
			reportWriter.submit(cTrace);
			reportWriter.submit(tTrace);
			sequence += 2;
			
			race = factory.createContentionsRacesRace();
			race.setField(fld1);
			race.setKey(fullKey);
			race.setDna(dna + sb.toString());
			List<Contentions.Races.Race.Thread> threads = race.getThread();
			addThreadEntry(t1, ln1, cnt1, rw1, threads, seq1, key1);
			addThreadEntry(t2, ln2, cnt2, rw2, threads, seq2, key2);
			raceStore.addRace(race);
		}
	}
	
	/**
	 * Merges a batch of races into the document and rewrites the log. LOCK is taken before the
	 * document's monitor, the same order a report method follows when it runs inside a callback.
	 */
	static void addRaces(List<Contentions.Races.Race> rlist)
	{
		synchronized(LOCK)
		{
			synchronized(contentions)
			{
				contentions.getRaces().getRace().addAll(rlist);
				if(traceLog.getPath() != null)
				{
					try{
						String str = XmlMarshaller.write2String(contentions);
						traceLog.write(str);
					} catch(Exception e) {
					}
				}
			}
		}
	}

	/**
	 * Reports one member touched by two threads under a single method. Its key from
	 * buildSimpleRecord repeats the hash and offset: field "f", hash "7a" and offset 3 give
	 * "f,7a,7a,3,3". Trace skip 4 versus 5 in reportRaceFull matches the call depth. Here the
	 * frames are buildStackTrace, reportSharedAccess, checkRaces and the on* callback, so index 4
	 * is the instrumented caller.
	 */
	private static void reportSharedAccess(MemberInfo m, Thread t1, Thread t2, LockState notifier, int fldAcc, String rw, LockRecord lr1, LockRecord lr2, LockRecordQueue q1, LockRecordQueue q2, String value, String highlight, Object holder) {
		List<Contentions.Races.Race> races = contentions.getRaces().getRace();
		LockState ln = notifier;
		String fld = m.getName();
		int cnt = fldAcc;
		boolean bFlag = false;
		LockState ls = m.getMethod();
		if(ls != null){
			ln = ls;
			if(ls != notifier)
			{
				bFlag = true;
				cnt = 0;
			}
		}
		String fullKey;
		fullKey = buildSimpleRecord(fld, ln, cnt);
		Contentions.Races.Race race = findRace(fullKey, races);
		if(null == race)
		{
			String vltl = null;
			if(value != null)
			{
				int pos =fld.lastIndexOf(':');
				if(pos != -1)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Parameter ");
					sb.append(fld.substring(pos + 1));
					sb.append(", ");
					sb.append(value);
					vltl = sb.toString();
				}
			}
			StringBuilder sb = new StringBuilder();
			// Dna suffix "?" and the names from RaceStore.buildNames when the current site has
			// bindings and its own flagged member.
			if(currentSite.hasBindings() && currentSite.hasOwnFlagged())
			{
				sb.append("?");
				for(String name : RaceStore.buildNames(ln))sb.append(name);
			}
			int seq1 = sequence + 1;
			String trace1 = buildStackTrace(seq1, 4, q1, ls, bFlag, vltl);
			if(trace1.isEmpty())return;
			int seq2 = sequence + 2;
			String trace2 = buildThreadStackTrace(seq2, q2, t2, ls, bFlag, vltl);
			if(trace2.isEmpty())return;
			reportWriter.submit(trace1);
			reportWriter.submit(trace2);
			sequence += 2;
			race = factory.createContentionsRacesRace();
			race.setField(fld);
			race.setKey(fullKey);
			race.setDna(highlight + sb.toString());
			List<Contentions.Races.Race.Thread> threads = race.getThread();
			// With the member's own LockState, both entries name that method and carry no holder
			// summaries. Otherwise each thread's LockRecord supplies one.
			if(ls != null){
				addThreadEntry(t1, ln, cnt, rw, threads, seq1, null);
				addThreadEntry(t2, ln, cnt, rw, threads, seq2, null);
			} else {
				addThreadEntry(t1, ln, cnt, rw, threads, seq1, lr1.getHolderSummary());
				addThreadEntry(t2, ln, cnt, rw, threads, seq2, lr2.getHolderSummary());
			}
			synchronized(contentions)
			{
				races.add(race);
				if(traceLog.getPath() != null)
				{
					try{
						String str = XmlMarshaller.write2String(contentions);
						traceLog.write(str);
					} catch(Exception e) {
					}
				}
			}
			WeakReference<Object> ref = null;
			if(holder != null)ref = new WeakReference<Object>(holder);
			profileSink.enqueue(ln.getSite().getName(), ref);
		}
	}
	
	/**
	 * Variant of reportSharedAccess that stores the race in raceStore. Its dna suffix is "_U_"
	 * when the current site has a pending entry, or bindings plus its own flagged member.
	 */
	private static void reportSharedAccessNoLog(MemberInfo m, Thread t1, Thread t2, LockState notifier, int fldAcc, String rw, LockRecord lr1, LockRecord lr2, LockRecordQueue q1, LockRecordQueue q2, String value, String highlight) {
		List<Contentions.Races.Race> races = raceStore.getRaces();
		LockState ln = notifier;
		String fld = m.getName();
		int cnt = fldAcc;
		boolean bFlag = false;
		LockState ls = m.getMethod();
		if(ls != null){
			ln = ls;
			if(ls != notifier)
			{
				bFlag = true;
				cnt = 0;
			}
		}
		String fullKey;
		fullKey = buildSimpleRecord(fld, ln, cnt);
		Contentions.Races.Race race = findRace(fullKey, races);
		if(null == race)
		{
			String vltl = null;
			if(value != null)
			{
				int pos =fld.lastIndexOf(':');
				if(pos != -1)
				{
					StringBuilder sb = new StringBuilder();
					sb.append("Parameter ");
					sb.append(fld.substring(pos + 1));
					sb.append(", ");
					sb.append(value);
					vltl = sb.toString();
				}
			}
			StringBuilder sb = new StringBuilder();
			String suffix = "";
			if(currentSite.hasPendingEntry())suffix = "_U_";
			else if(currentSite.hasBindings() && currentSite.hasOwnFlagged()) suffix = "_U_";
			sb.append(suffix);
			int seq1 = sequence + 1;
			String trace1 = buildStackTrace(seq1, 4, q1, ls, bFlag, vltl);
			if(trace1.isEmpty())return;
			int seq2 = sequence + 2;
			String trace2 = buildThreadStackTrace(seq2, q2, t2, ls, bFlag, vltl);
			if(trace2.isEmpty())return;
			reportWriter.submit(trace1);
			reportWriter.submit(trace2);
			sequence += 2;
			race = factory.createContentionsRacesRace();
			race.setField(fld);
			race.setKey(fullKey);
			race.setDna(highlight + sb.toString());
			List<Contentions.Races.Race.Thread> threads = race.getThread();
			if(ls != null){
				addThreadEntry(t1, ln, cnt, rw, threads, seq1, null);
				addThreadEntry(t2, ln, cnt, rw, threads, seq2, null);
			} else {
				addThreadEntry(t1, ln, cnt, rw, threads, seq1, lr1.getHolderSummary());
				addThreadEntry(t2, ln, cnt, rw, threads, seq2, lr2.getHolderSummary());
			}
			raceStore.addRace(race);
		}
	}
	
	/**
	 * Appends one Thread element holding one Method with one Seg. The thread id is narrowed to
	 * int. The Seg's csIndex is the sequence number of the matching ".cstk" trace, and the extra
	 * signature attributes are set only when a holder summary is given.
	 */
	private static void addThreadEntry(Thread t1, LockState n1, int cnt1, String rw1, List<Contentions.Races.Race.Thread> threads, int seqStep, String val) 
	{
		Contentions.Races.Race.Thread thread1 = factory.createContentionsRacesRaceThread();
		thread1.setId((int) t1.getId());
		thread1.setName(t1.getName());
		List<Contentions.Races.Race.Thread.Method> methods = thread1.getMethod();
		Contentions.Races.Race.Thread.Method tmp = factory.createContentionsRacesRaceThreadMethod();
		tmp.setName(n1.getName());
		tmp.setSign(n1.getSignature());
		tmp.setOwner(n1.getSite().getName());
		if(val != null)
		{
			tmp.setVltlSig(n1.getSummary());
			tmp.setVltlValues(val);
			tmp.setOwnerVltlNames(n1.getSite().joinKeyNames());
		}
		List<Contentions.Races.Race.Thread.Method.Seg> list = tmp.getSeg();
		Contentions.Races.Race.Thread.Method.Seg tmp_seg = factory.createContentionsRacesRaceThreadMethodSeg();
		tmp_seg.setFldAcc(rw1);
		tmp_seg.setOffset(cnt1);
		tmp_seg.setCsIndex(seqStep);
		list.add(tmp_seg);
		methods.add(tmp);
		threads.add(thread1);
	}
	
	/**
	 * Linear scan that returns the first race with an equal key. Races with a null key never
	 * match.
	 */
	private static Contentions.Races.Race findRace(String fullKey, List<Contentions.Races.Race> races)
	{
		String tmp;
		for(Contentions.Races.Race r : races){
			tmp = r.getKey();
			if(tmp != null)
			{
				if(tmp.equals(fullKey))return r;
			}
		}
		return null;
	}
	
	/**
	 * Strips the target's class name from a slash path. For target class a.b.Foo and owner
	 * "a/b/Foo/count", the dotted text "a.b.Foo.count" gives "count". A non-matching prefix gives
	 * null.
	 */
	static String relativeFieldName(Object target, String ownerName)
	{
		String ret = null;
		String cName = target.getClass().getCanonicalName();
		String field = ownerName.replace('/', '.');
		if(field.startsWith(cName)){
			ret = field.substring((cName.length()+1));
		}
		return ret;
	}
	
	/**
	 * Decides whether one member pair from two threads is a race. Two reads, an initializer or
	 * synchronized first member, or two writes at the same nonzero depth are not. Static members
	 * are always reported. Instance members are reported only when the two sides are found to
	 * touch the same object, and statusCode records which case applied.
	 */
	private static void checkAccessPair(MemberInfo m1, boolean reflective1, MemberInfo m2, boolean reflective2, Object instance1, Object instance2, Thread t1, LockState n1, int fldAcc1, Thread t2, LockState n2, int fldAcc2, Object locked1, Object locked2, LockRecord lr1, LockRecord lr2, LockRecordQueue rq1, LockRecordQueue rq2, Object holder1, Object holder2)
	{
		AccessMode access1 = m1.getSite();
		AccessMode access2 = m2.getSite();
		if(access1 == AccessMode.READ && access2 == AccessMode.READ)
		{
			return;
		}
		else
		{
			if(m1.isInitializer() || m1.isSynchronized())return;
			if(access1 == AccessMode.WRITE && access1 == access2)
			{
				int depth1 = m1.getDepth();
				int depth2 = m2.getDepth();
				if(depth1 != 0 && depth1 == depth2)return;
			}
			if(m1.isStatic())
			{
				String tmp1, tmp2;
				// Access modes become letters for the Seg: READWRITE gives "RW", WRITE gives "W",
				// and anything else gives "R".
				if(access1 == AccessMode.READWRITE)tmp1 = "RW";
				else if(access1 == AccessMode.WRITE)tmp1 = "W";
				else tmp1 = "R";
				if(access2 == AccessMode.READWRITE)tmp2 = "RW";
				else if(access2 == AccessMode.WRITE)tmp2 = "W";
				else tmp2 = "R";
				String tmp = "e";
				// Bridge or conflicting sites go to raceStore and set pendingReport. The others
				// are logged in full.
				if(m1.isBridge() || (currentSite.conflictsExcept(otherSite, m1.getName()) || currentSite.sharesFlaggedField(otherSite)))
				{
					reportRace(m1, t1, n1, fldAcc1, tmp1, m2, t2, n2, fldAcc2, tmp2, lr1, lr2, rq1, rq2, tmp, null, null);
					pendingReport = true;
				} else {
					reportRaceFull(m1, t1, n1, fldAcc1, tmp1, m2, t2, n2, fldAcc2, tmp2, lr1, lr2, rq1, rq2, tmp, null, null, instance1);
				}
				if(reflective1 || reflective2)statusCode = 8;
				else {
					// With pendingReport set and no reflective side, nothing is written here, and
					// finishCheck later records 4 for the pair.
					if(pendingReport)return;
					statusCode = 6;
				}
				ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, statusCode);
				reported = true;
			} 
			else
			{
				// Reference members. The first time a pair gets here, statusCode becomes 1, or 3
				// if either side is reflective. A match found below overrides it with 7 or 9.
				if(true == m1.isReference())
				{
					if(false == reported)
					{	
						if(reflective1 || reflective2)statusCode = 3;
						else statusCode = 1;
						reported = true;
					}
					boolean reflective = false;
					StringBuilder args = null;
					Object ref1 = null;
					Object ref2 = null;
					args = new StringBuilder();
					// The dna text records which branch ran. Two plain sides with raw name "a.b"
					// build "f2, a.b!4, a.b" before any match text is added.
					args.append("f");
					if(reflective1)
					{
						reflective = true;
						String name = relativeFieldName(locked1, m1.getName());
						// A reflective side resolves its field on the locked object through the
						// relative name; a plain side follows the raw dotted path from its own
						// instance.
						ref1 = (name != null) ? readFieldPath(locked1, name) : null;
						args.append("1,").append(" Memory is shared via reflection: ");
						args.append(name);
					} else {
						String desc = m1.getRawName();
						ref1 = readFieldPath(instance1, desc);
						args.append("2, ").append(desc);
					}
					if(reflective2)
					{
						reflective = true;
						String desc = relativeFieldName(locked2, m2.getName());
						ref2 = (desc != null) ? readFieldPath(locked2, desc) : null;
						args.append("!3,");
						args.append(" Memory is shared via reflection: ");
						args.append(desc);
					} else {
						String desc = m2.getRawName();
						ref2 = readFieldPath(instance2, desc);
						args.append("!4, ").append(desc);
					}
					// Identity comparisons only (==). The first rule that matches supplies the
					// text appended to the dna.
					boolean objectMatch = false;
					if(instance1 != null)
					{
						if(instance1 == instance2)
						{
							objectMatch = true;
							args.append(" Same object ");
						} else if(instance1 == ref2) {
							objectMatch = true;
							args.append(" Same object ");
							args.append(DebugFlags.toIdentityString(instance1));
						} else if(instance1 == holder2) {
							objectMatch = true;
							args.append(SHARING_TEXT);
						}
					}
					if(false == objectMatch)
					{
						// Types listed in SumConstants.excludedTypes take no part in comparing the
						// field's referenced value.
						if(ref1 != null && !isExcludedClass(m1))
						{
							if(ref1 == instance2)
							{
								objectMatch = true;
								args.append(" Same object ");
								args.append(DebugFlags.toIdentityString(ref1));
							} else if(ref1 == holder2){
								objectMatch = true;
								args.append(SHARING_TEXT);
								args.append(DebugFlags.toIdentityString(ref1));
							} else if(ref1 == ref2){
								objectMatch = true;
								args.append(" Same field  ");
								args.append(DebugFlags.toIdentityString(ref1));
							}
						}
					}
					// The holder checks run even after an earlier match, so the dna can carry two
					// match texts.
					if(holder1 != null)
					{
						if(holder1 == holder2)
						{
							objectMatch = true;
							args.append(" same Object in parameters ");
						} else if(holder1 == instance2)
						{
							objectMatch = true;
							args.append(SHARING_TEXT);
							args.append(DebugFlags.toIdentityString(instance2));
						} else if(holder1 == ref2)
						{
							objectMatch = true;
							args.append(SHARING_TEXT);
						}
					}
					if(objectMatch)
					{
						String tmp1, tmp2;
						if(access1 == AccessMode.READWRITE)tmp1 = "RW";
						else if(access1 == AccessMode.WRITE)tmp1 = "W";
						else tmp1 = "R";
						if(access2 == AccessMode.READWRITE)tmp2 = "RW";
						else if(access2 == AccessMode.WRITE)tmp2 = "W";
						else tmp2 = "R";
						String str1 = null;
						String str2 = null;
						if(holder1 != null)
						{
							str1 = DebugFlags.toIdentityString(holder1);
						}
						if(holder2 != null)
						{
							str2 = DebugFlags.toIdentityString(holder2);
						}
						reportRaceFull(m1, t1, n1, fldAcc1, tmp1, m2, t2, n2, fldAcc2, tmp2, lr1, lr2, rq1, rq2, args.toString(), str1, str2, instance1);
						// Codes: 9 for a reflective side, 7 otherwise. Returning right away keeps
						// finishCheck from being reached with a stale code.
						if(reflective)statusCode = 9;
						else statusCode = 7;
						reported = true;
						return;
					}
				} else {
					// Non-reference members compare the objects that own the field. readParentPath
					// drops the last path segment, and a reflective side uses its locked object
					// directly. The dna starts with "g", and a match gives code 8 (reflective) or
					// 6.
					StringBuilder args = null;
					Object ref1 = null;
					Object ref2 = null;
					boolean reflective = false;
					args = new StringBuilder();
					args.append("g");
					String desc = null;
					if(reflective1)
					{
						reflective = true;
						ref1 = locked1;
						args.append("1,");
						args.append(" Memory is shared via reflection: ");
					} else {
						desc = m1.getRawName();
						ref1 = readParentPath(instance1, desc);
						args.append("2, ").append(desc);
					}
					if(reflective2)
					{
						reflective = true;
						ref2 = locked2;
						args.append("!3,");
						args.append(" Memory is shared via reflection: ");
					} else {
						desc = m2.getRawName();
						ref2 = readParentPath(instance2, desc);
						args.append("!4, ");
						args.append(desc);
					}
					boolean objectMatch = false;
					if(instance1 != null)
					{
						if(instance1 == instance2)
						{
							objectMatch = true;
							args.append(" Same object ");
							args.append(DebugFlags.toIdentityString(instance1));
						} else if(instance1 == ref2) {
							objectMatch = true;
							args.append(" Same object ");
							args.append(DebugFlags.toIdentityString(instance1));
						} else if(instance1 == holder2) {
							objectMatch = true;
							args.append(SHARING_TEXT);
							args.append(DebugFlags.toIdentityString(instance1));
						}
					}
					if(objectMatch == false)
					{
						if(ref1 != null)
						{
							if(ref1 == instance2)
							{
								objectMatch = true;
								args.append(" Same object ");
							} else if(ref1 == holder2){
								objectMatch = true;
								args.append(SHARING_TEXT);
							}
						}
					}
					if(objectMatch == false)
					{
						if(holder1 != null)
						{
							if(holder1 == holder2)
							{
								objectMatch = true;
								args.append(" parameters are equal ");
							} else if(holder1 == instance2){
								objectMatch = true;
								args.append(SHARING_TEXT);
							} else if(holder1 == ref2){
								objectMatch = true;
								args.append(SHARING_TEXT);
							}
						}
					}
					if(objectMatch)
					{
						String tmp1, tmp2;
						if(access1 == AccessMode.READWRITE)tmp1 = "RW";
						else if(access1 == AccessMode.WRITE)tmp1 = "W";
						else tmp1 = "R";
						if(access2 == AccessMode.READWRITE)tmp2 = "RW";
						else if(access2 == AccessMode.WRITE)tmp2 = "W";
						else tmp2 = "R";
						String tmp2_local1 = null;
						String tmp2_local2 = null;
						if(holder1 != null)
						{
							tmp2_local1 = DebugFlags.toIdentityString(holder1);
						}
						if(holder2 != null)
						{
							tmp2_local2 = DebugFlags.toIdentityString(holder2);
						}
						reportRaceFull(m1, t1, n1, fldAcc1, tmp1, m2, t2, n2, fldAcc2, tmp2, lr1, lr2, rq1, rq2, args.toString(), tmp2_local1, tmp2_local2, instance1);
						if(reflective)statusCode = 8; 
						else statusCode = 6;
						reported = true;
						return;
					}
				}
			}
		}
	}
	
	/**
	 * Checks the accessing thread t1 against every other tracked thread. It looks up this method's
	 * registry for the offset, skips when fewer than two threads have stacks, and writes a result
	 * for each pair into ResultTable. A nonzero caseId comes from onReflectiveAccess and selects
	 * the member reached by reflection. The finally block runs on every exit, including the early
	 * returns, and applies the overhead limit.
	 */
	private static void checkRaces(int caseId, Object instance, Thread t1, Object holder, LockState n1, int fldAcc1)
	{
		if(n1 == null)return;
		if(true == disabled)return;
		try
		{
			ClassRegistry raceDefaults = (ClassRegistry) n1.getSessions().get(fldAcc1);
			if(raceDefaults == null)return;
			int size = accessStore.stacks.size();
			if(size == 1)return;
			// May throw the "-test-" exception, which is handled by the catch below.
			if(testExpression != null)
			{
				checkTestExpression();
			}
			// Both sides are reset so a value from an earlier pair is not reused.
			currentSite = null;
			otherSite = null;
			currentSite = raceDefaults.getNotifier();

			MemberInfo site = null;
			WeakKeyIndex frame1 = null;
			LockRecord lr1 = null;
			LockRecordQueue rq1 = accessStore.stacks.get(t1);
			if(rq1 != null)
			{
				lr1 = rq1.getFirstRecord();
				frame1 = lr1.getFrame();
			}
			// For a reflective access, the record's site map supplies the member and the registry
			// supplies its access mode.
			if(caseId != 0 && lr1 != null)
			{
				site = lr1.getSites().getSite(caseId).getInfo();
				site.setSite(raceDefaults.findMemberById(caseId).getSite());
			}
			Iterator<Thread> threads = accessStore.stacks.keySet().iterator();
			boolean selfSeen = false;
			boolean first = true;
			// Before each thread after the first, and once after the last, an undecided pair gets
			// code 5. Once t1's own entry has been passed, selfSeen stays true and these writes
			// stop.
			while(true)
			{
				if(!threads.hasNext())
				{
					if(!first && !reported && !selfSeen)
					{
						ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 5);
						reported = true;
					}
					break;
				}
				if(!first && !reported && !selfSeen)
				{
					ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 5);
				}
				first = false;
				Thread t2 = threads.next();
				if(t1 == t2)
				{
					selfSeen = true;
					continue;
				}
				LockRecordQueue rq2 = accessStore.stacks.get(t2);
				LockRecord lr2 = rq2.getFirstRecord();
				// Another thread is skipped when its top record is missing or held, or when its
				// lock count is negative.
				if(lr2 == null || lr2.isHeld())continue;
				int cnt2 = lr2.getLockCount();
				if(cnt2 < 0)continue;
				LockState n2 = lr2.getMethod();
				reported = false;
				// A result above 3 means the pair was already decided, so it is not checked again.
				int idx = countOverlaps(n1, fldAcc1, n2, cnt2);
				if(idx > 3)
				{
					reported = true;
					continue;
				}
				Object instToUse = lr2.getHolder();
				WeakKeyIndex frame2 = lr2.getFrame();
				// Both threads are in the same method at the same offset, and no reflective member
				// was given.
				if(site == null && n1 == n2 && fldAcc1 == cnt2)
				{
					// Same holder object in both threads.
					if(holder == instToUse)
					{
						if(currentSite.isReadOnly())
						{
							ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 5);
							reported = true;
							continue;
						}
						for(MemberInfo m1 : raceDefaults.getMembers().values())
						{
							// Only writable members that are not safe, initializers or
							// synchronized are examined.
							if(m1.isSafe())continue;
							if(m1.isInitializer())continue;
							if(m1.isSynchronized())continue;
							AccessMode test1 = m1.getSite();
							if(test1 != AccessMode.READWRITE && test1 != AccessMode.WRITE)continue;
							// When both threads' parameter frames map the member's name to the
							// very same object, the race is reported as "B" with code 7.
							if(frame1 != null)
							{
								Object lockVal1 = frame1.findKey(m1.getName());
								if(lockVal1 != null)
								{
									Object lockVal = (frame2 != null) ? frame2.findKey(m1.getName()) : null;
									if(lockVal != null && lockVal1 == lockVal)
									{
										String s;
										if(test1 == AccessMode.READWRITE)s = "RW";
										else s = "W";
										StringBuilder sb = new StringBuilder("B");
										if(holder == null)sb.append("_static");
										reportSharedAccess(m1, t1, t2, n1, fldAcc1, s, lr1, lr2, rq1, rq2, DebugFlags.toIdentityString(lockVal), sb.toString(), holder);
										ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 7);
										reported = true;
									}
								}
							}
							// A null holder means a static context, where only static members can
							// be shared.
							if(holder == null && !m1.isStatic())continue;
							if(ResultTable.getResult(ResultTable.firstIndex, ResultTable.secondIndex) > 3)break;
							String s = "RW";
							if(test1 == AccessMode.WRITE)
							{
								s = "W";
								int depth = m1.getDepth();
								// A plain write below depth 0 is skipped; read-write members go on
								// at any depth.
								if(depth != 0)continue;
							}
							StringBuilder sb = new StringBuilder("A");
							if(holder == null)sb.append("_static");
							// Bridge members, or a site with a pending entry or its own flagged
							// member, go to the raceStore list. The others each get a full report,
							// and the pair gets code 6 once every member is reported.
							if(m1.isBridge() || currentSite.hasPendingEntry() || currentSite.hasOwnFlagged())
							{
								reportSharedAccessNoLog(m1, t1, t2, n1, fldAcc1, s, lr1, lr2, rq1, rq2, null, sb.toString());
							} else {
								reportSharedAccess(m1, t1, t2, n1, fldAcc1, s, lr1, lr2, rq1, rq2, null, sb.toString(), holder);
								reported = true;
							}
						}
						// Code 6 is written only when nothing above 3 was recorded during the
						// loop.
						if(reported && ResultTable.getResult(ResultTable.firstIndex, ResultTable.secondIndex) <= 3)ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 6);
						continue;
					}
					// Different holders: static writable members are reported as "C", members with
					// an identical parameter object as "D" with code 7. Only when frame1 is null
					// does checkAccessPair compare the member with itself across the two holders.
					for(MemberInfo m1 : raceDefaults.getMembers().values())
					{
						if(m1.isInitializer())continue;
						if(m1.isSynchronized())continue;
						AccessMode test1 = m1.getSite();
						if(test1 != AccessMode.READWRITE && test1 != AccessMode.WRITE)continue;
						if(m1.isStatic())
						{
							if(ResultTable.getResult(ResultTable.firstIndex, ResultTable.secondIndex) > 3)break;
							String s = "RW";
							if(test1 == AccessMode.WRITE)
							{
								s = "W";
								int depth = m1.getDepth();
								if(depth != 0)continue;
							}
							String str = "C";
							if(m1.isBridge() || currentSite.hasPendingEntry() || currentSite.hasOwnFlagged())
							{
								reportSharedAccessNoLog(m1, t1, t2, n1, fldAcc1, s, lr1, lr2, rq1, rq2, null, str);
								continue;
							}
							else
							{
								reportSharedAccess(m1, t1, t2, n1, fldAcc1, s, lr1, lr2, rq1, rq2, null, str, holder);
								ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 6);
								reported = true;
								break;
							}
						}
						if(frame1 != null)
						{
							Object val1 = frame1.findKey(m1.getName());
							if(val1 != null)
							{
								Object val2 = (frame2 != null) ? frame2.findKey(m1.getName()) : null;
								if(val2 != null && val1 == val2)
								{
									String s = "RW";
									if(test1 == AccessMode.WRITE)s = "W";
									String str = "D";
									reportSharedAccess(m1, t1, t2, n1, fldAcc1, s, lr1, lr2, rq1, rq2, DebugFlags.toIdentityString(val2), str, holder);
									ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 7);
									reported = true;
								}
							}
							// With a frame present, this member is finished after the parameter
							// check and never reaches checkAccessPair.
							continue;
						}
						checkAccessPair(m1, false, m1, false, holder, instToUse, t1, n1, fldAcc1, t2, n2, cnt2, instance, null, lr1, lr2, rq1, rq2, null, null);
						if(reported)finishCheck(false);
					}
					continue;
				}
				// If the other method has no registry for its offset, or both sites are read-only,
				// the pair gets code 5.
				ClassRegistry otherDefaults = (ClassRegistry) n2.getSessions().get(cnt2);
				if(otherDefaults == null)
				{
					ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 5);
					reported = true;
					continue;
				}
				otherSite = otherDefaults.getNotifier();
				if(otherSite.isReadOnly() && currentSite.isReadOnly())
				{
					ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 5);
					reported = true;
					continue;
				}
				Iterator<MemberInfo> iter2 = otherDefaults.getMembers().values().iterator();
				// Reflective path: the other side's key is the member's name, or, for a member
				// with access flags, the name of the member tracked in lr2's site map.
				if(site != null)
				{
					// only the first member of the other side with the same name is checked
					while(iter2.hasNext())
					{
						MemberInfo m2 = iter2.next();
						MemberInfo tracked = null;
						TrackedValue trackedValue = null;
						boolean reflective = false;
						String key2;
						int flags = m2.getAccessFlags();
						if(flags == 0)
						{
							key2 = m2.getName();
						} else {
							SiteMap map = lr2.getSites();
							if(map == null)continue;
							trackedValue = map.getSite(flags);
							if(trackedValue == null)continue;
							tracked = trackedValue.getInfo();
							if(tracked == null)continue;
							reflective = true;
							key2 = tracked.getName();
						}
						if(key2 == null || !site.getName().equals(key2))continue;
						if(ResultTable.getResult(ResultTable.firstIndex, ResultTable.secondIndex) <= 3)
						{
							MemberInfo other;
							Object refVal = null;
							if(reflective)
							{
								tracked.setSite(m2.getSite());
								other = tracked;
								refVal = trackedValue.getReferent();
							} else {
								other = m2;
							}
							Object val1 = null;
							Object val2 = null;
							if(frame1 != null){
								val1 = frame1.findKey(key2);
							}
							if(frame2 != null){
								val2 = frame2.findKey(key2);
							}
							checkAccessPair(site, true, other, reflective, holder, instToUse, t1, n1, fldAcc1, t2, n2, cnt2, instance, refVal, lr1, lr2, rq1, rq2, val1, val2);
						}
						break;
					}
					// Called with true, so a pair left undecided gets code 2.
					finishCheck(true);
					continue;
				}
				// Without a queue for t1 the whole check ends here, not just this pair.
				if(rq1 == null)return;
				LockRecord lr3 = rq1.getFirstRecord();
				boolean target = false;
				int type = KIND_NONE;
				// The lock kind is derived only for the earlier results 1 and 3. When both sites
				// are locked, or neither is, the kind stays KIND_NONE.
				if(idx == 1 || idx == 3){
					boolean cv1 = currentSite.isLocked();
					boolean cv2 = otherSite.isLocked();
					if(cv1 && cv2){
						type = KIND_NONE;
					} else if(cv1){
						type = KIND_C;
					} else if(cv2){
						type = KIND_N;
					}
				}
				for(MemberInfo tmp_M1 : raceDefaults.getMembers().values())
				{
					if(tmp_M1.isInitializer())continue;
					if(tmp_M1.isSynchronized())continue;
					if(type == KIND_C)
					{
						if(tmp_M1.isReference() == false)continue;
					}
					MemberInfo m1;
					String key1, desc1;
					Object refVal1;
					boolean reflective1 = false;
					int flags1 = tmp_M1.getAccessFlags();
					// A member with access flags is resolved through t1's site map, and target is
					// set, so an undecided pair gets code 2 instead of 4 or 5.
					if(flags1 != 0)
					{
						target = true;
						SiteMap map = lr3.getSites();
						if(map == null)continue;
						TrackedValue tmpInfo = map.getSite(flags1);
						if(tmpInfo == null)continue;
						m1 = tmpInfo.getInfo();
						if(m1 == null)continue;
						reflective1 = true;
						key1 = m1.getName();
						desc1 = m1.getDescriptor();
						m1.setSite(tmp_M1.getSite());
						refVal1 = tmpInfo.getReferent();
					} else {
						m1 = tmp_M1;
						key1 = tmp_M1.getName();
						desc1 = tmp_M1.getDescriptor();
						refVal1 = null;
					}
					
					for(MemberInfo tmp_M2 : otherDefaults.getMembers().values())
					{
						MemberInfo m2;
						String key2, desc2;
						Object refVal2;
						boolean reflective2 = false;
						int flags2 = tmp_M2.getAccessFlags();
						if(flags2 != 0)
						{
							target = true;
							SiteMap map = lr2.getSites();
							if(map == null)continue;
							TrackedValue tmpInfo = map.getSite(flags2);
							if(tmpInfo == null)continue;
							m2 = tmpInfo.getInfo();
							if(m2 == null)continue;
							reflective2 = true;
							key2 = m2.getName();
							desc2 = m2.getDescriptor();
							m2.setSite(tmp_M2.getSite());
							refVal2 = tmpInfo.getReferent();
						} else {
							if(type == KIND_N && tmp_M2.isReference() == false)continue;
							key2 = tmp_M2.getName();
							desc2 = tmp_M2.getDescriptor();
							m2 = tmp_M2;
							refVal2 = null;
						}
						// Members pair up only on one field key form: the same name, or the same text
						// before ':' and a number after it on both sides (buildRaceKey).
						if(desc1.equals(desc2) && m1.getRawName().equals(m2.getRawName()) && key1.indexOf(':') == key2.indexOf(':'))
						{
							if(ResultTable.getResult(ResultTable.firstIndex, ResultTable.secondIndex) > 3)break;
							Object val1 = null;
							Object val2 = null;
							if(frame1 != null){
								val1 = frame1.findKey(key1);
							}
							if(frame2 != null){
								val2 = frame2.findKey(key2);
							}
							// Array members pair only when both frames hold the same array object.
							if(desc1.startsWith("["))
							{
								if(val1 != val2)continue;
							}
							// Only the first member of the other side with the same field key is
							// compared for each member here.
							checkAccessPair(m1, reflective1, m2, reflective2, holder, instToUse, t1, n1, fldAcc1, t2, n2, cnt2, refVal1, refVal2, lr1, lr2, rq1, rq2, val1, val2);
							break;
						}
					}
				}
				finishCheck(target);
			}
		}
		catch (Exception e) 
		{
			String msg = e.getMessage();
			if(!"-test-".equals(msg))
			{
				msg = DebugFlags.stackTraceToString(e);
			}
			writeRunStat(msg);
			applyEnabled(false);
			sendBbMessage();
		} 
		finally 
		{
			// Production mode only. With 500 ms of tracking in 10000 ms of run time the ratio is
			// 0.05. If thresholds[1] is 0.03, tracking is disabled, and the gap since
			// lastOverheadTime is added to overheadTotal.
			if(!productionMode)return;
			long startTime = System.currentTimeMillis();
			long elapsedMillis = startTime - RaceTracker.startTime;
			double elapsedSeconds = overheadNanos.doubleValue() / elapsedMillis;
			if(elapsedSeconds > thresholds[1])
			{
				disabled = true;
				overheadEvents++;
				if(lastOverheadTime == 0)lastOverheadTime = RaceTracker.startTime;
				long diff = startTime - lastOverheadTime;
				overheadTotal += diff;
				// Object.notify needs the watchdog's monitor, hence the synchronized block.
				synchronized(watchdog)
				{
					watchdog.notify();
				}
			}
		}
	}
	
	/**
	 * Formats the overhead ratio as a percentage after adding 0.005. A ratio of 0.0123 becomes
	 * 0.0173 × 100, printed "1.73%". The startup figure is startTime minus reportTime, for example
	 * "overhead=1.73%, test mode, startup 1000 msec".
	 */
	public static String getOverheadReport(long reportTime) 
	{
		long elapsedMillis = System.currentTimeMillis() - RaceTracker.startTime;
		double elapsedSeconds = overheadNanos.doubleValue() / elapsedMillis;
		double sec = elapsedSeconds + 0.005;
		double seconds = sec * 100;
		StringBuilder sb = new StringBuilder();
		
		String formatted = String.format("%.2f%s", seconds, "%");
		sb.append("overhead");
		sb.append("=");
		sb.append(formatted);
		long elapsedTime = RaceTracker.startTime - reportTime;
		if(productionMode)sb.append(", production mode");
		else sb.append(", test mode");
		sb.append(", startup ").append(elapsedTime).append(" msec");
		return sb.toString();
	}

	/**
	 * Writes the final code for the current pair. A decided pair gets statusCode. An undecided one
	 * gets 2 when reflective members were involved, otherwise 4 if a raceStore report is pending,
	 * else 5. It then marks the pair decided and clears pendingReport.
	 */
	private static void finishCheck(boolean flagged) 
	{
		if(false == reported){
			if(flagged == false)
			{
				if(pendingReport) ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 4);
				else ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 5);
			} else {
			ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, 2);
			}
		} else {
			ResultTable.putResult(ResultTable.firstIndex, ResultTable.secondIndex, statusCode);
		}
		reported = true;
		pendingReport = false;
	}
	
	/**
	 * Registers both sides with ResultTable. If either registration advanced nextIndex (a new
	 * entry), the result is 0. Otherwise it is the stored result for the current pair, which lets
	 * checkRaces skip pairs above 3.
	 */
	static int countOverlaps(LockState n1, int fldAcc1, LockState n2, int cnt2)
	{
		boolean target = false;
		int idx = 0;
		int cnt = ResultTable.nextIndex;
		ResultTable.assignIndex(n1, fldAcc1, 1);
		if(ResultTable.nextIndex > cnt){
			idx = 0;
			target = true;
		}
		cnt = ResultTable.nextIndex;
		ResultTable.assignIndex(n2, cnt2, 2);
		if(cnt < ResultTable.nextIndex){
			idx = 0;
			target = true;
		}
		if(target == false)
		{
			idx = ResultTable.getResult(ResultTable.firstIndex, ResultTable.secondIndex);
		}
		return idx;
	}
	
	/**
	 * Records the object seen at this offset for t1, then checks for races when the offset is
	 * positive. When the same thread calls again and repeatFilter.addIfNew returns false, the
	 * check is skipped. The time spent under LOCK is added to overheadNanos.
	 */
	public static void onAccess(Object instance, Thread t1, Object holder1, LockState n1, int fldAcc1)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			synchronized(LOCK)
			{
				accessStore.setFrameValueWithObject(t1, fldAcc1, instance);
				if(fldAcc1 > 0)
				{
					if(isSingleThread(t1)){
						if(!isRepeatAccess(holder1, n1, fldAcc1)){
							long accessEndTime = System.currentTimeMillis();
							long elapsedMillis = accessEndTime - accessStartTime;
							overheadNanos.addAndGet(elapsedMillis);
							return;
						}
					}
					checkRaces(0, null, t1, holder1, n1, fldAcc1);
				}
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
	}
	
	/**
	 * Only records the reference for the frame slot. No check is run.
	 */
	public static void onWrite(Object instance, Thread t1, Object holder, LockState n1, int idx)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			synchronized(LOCK)
			{
				accessStore.setFrameReference(t1, idx, instance);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
	}
	
	/**
	 * Like onAccess, but without an object and without the repeat filter, so each positive offset
	 * is checked.
	 */
	public static void onThreadAccess(Thread t1, Object holder, LockState n1, int fldAcc1)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			synchronized(LOCK)
			{
				accessStore.setFrameValue(t1, fldAcc1);
				if(fldAcc1 > 0)checkRaces(0, null, t1, holder, n1, fldAcc1);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
	}

	/**
	 * A cached FALSE flag, a set frame flag, or a successful tryExit returns before LOCK is taken,
	 * and that time is not counted as overhead. A check runs only when popFrame reports the frame
	 * did not exist. With tracking off but tracing on, only the call frame is popped.
	 */
	public static void onFieldEntry(Thread t1, Object holder, LockState n1, int cnt1)
	{
		if(enabled)
		{
			if(true == disabled)return;
			if(n1 == null)return;
			long accessStartTime = System.currentTimeMillis();
			Boolean b = n1.getCachedFlag();
			if(b != null)
			{
				if(b == Boolean.FALSE)return;
				if(accessStore.getFrameFlag(t1, n1))return;
			}		
			boolean cached = n1.tryExit(t1);
			if(cached)return;
			synchronized(LOCK)
			{
				boolean exists = accessStore.popFrame(n1, t1);
				if(!exists)
				{
					try
					{
						// Sampling failures are ignored so that they never stop the check.
						ClassRepository.setSample(t1.getId(), n1.hash);
					}
					catch (Exception e) 
					{

					}
					if(isSingleThread(t1)){
						if(!isRepeatAccess(holder, n1, cnt1)){
							long accessEndTime = System.currentTimeMillis();
							long elapsedMillis = accessEndTime - accessStartTime;
							overheadNanos.addAndGet(elapsedMillis);
							return;
						}
					}
					checkRaces(0, null, t1, holder, n1, cnt1);
				}
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
		else
		{
			if(traceEnabled)
			{
				if(n1 == null)return;
				synchronized(LOCK)
				{
					accessStore.popCallFrame(t1, n1);
				}
			}
		}
	}
	
	/**
	 * Same as onFieldEntry, but without the cached-flag test and with tryExitFast. n1 is checked
	 * for null only in the tracing branch.
	 */
	public static void onFieldExit(Thread t1, Object holder, LockState n1, int cnt1)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			boolean cached = n1.tryExitFast(t1);
			if(cached)return;
			synchronized(LOCK)
			{
				boolean framed = accessStore.popFrame(n1, t1);
				if(!framed)
				{
					try
					{
						ClassRepository.setSample(t1.getId(), n1.hash);
					}
					catch (Exception e) 
					{

					}
					if(isSingleThread(t1)){
						if(!isRepeatAccess(holder, n1, cnt1)){
							long accessEndTime = System.currentTimeMillis();
							long elapsedMillis = accessEndTime - accessStartTime;
							overheadNanos.addAndGet(elapsedMillis);
							return;
						}
					}
					checkRaces(0, null, t1, holder, n1, cnt1);
				}
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
		else
		{
			if(traceEnabled)
			{
				if(n1 == null)return;
				synchronized(LOCK)
				{
					accessStore.popCallFrame(t1, n1);
				}
			}
		}
	}
	
	/**
	 * Unwinds t1's frames for n1 and the count. With tracking off but tracing on, call frames are
	 * popped back to n1.
	 */
	public static void onMonitorEnter(Thread t1, LockState n1, int cnt)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			synchronized(LOCK)
			{
				accessStore.unwindFrames(t1, n1, cnt);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
		else
		{
			if(traceEnabled)
			{
				synchronized(LOCK)
				{
					accessStore.popCallFramesTo(t1, n1);
				}
			}
		}
	}
	
	/**
	 * pushFieldFrame returns the record to check, or null when there is none. The offset doubles
	 * as caseId, so checkRaces follows the reflected member, using the record's holder and lock
	 * count.
	 */
	public static void onReflectiveAccess(Thread t1, LockState n, Object holder, Field field, int cnt)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			synchronized(LOCK)
			{
				LockRecord lr = accessStore.pushFieldFrame(t1, n, field, cnt, holder);
				if(lr != null)
				{
					checkRaces(cnt, holder, t1, lr.getHolder(), n, lr.getLockCount());
				}
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
	}
	
	/**
	 * Arguments are keyed by n1.getIndex(position). A null argument is skipped but still uses up
	 * its position, so indexes stay aligned. If any lookup throws, all arguments are dropped and
	 * the frame gets null params. The holder is stored weakly.
	 */
	public static void onCall(Thread t1, Object holder, LockState n1, int cnt1, Object... args) 
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			Boolean b = n1.getCachedFlag();
			if(b != null)
			{
				if(b == Boolean.FALSE)return;
				if(accessStore.getFrameFlag(t1, n1))return;
			}
			boolean cached = n1.tryEnter(t1);
			if(cached)return;
			WeakKeyIndex params = new WeakKeyIndex();
			int idx = 0;
			try
			{
				for(Object val : args)
				{
					if(val != null)
					{
						params.addEntry(n1.getIndex(idx), val);
					}
					idx++;
				}
			}
			catch (Exception e) 
			{
				params = null;
			}
			synchronized(LOCK)
			{
				accessStore.pushFrame(t1, n1, new WeakReference<Object>(holder), cnt1, null, params);
				if(isSingleThread(t1)){
					if(!isRepeatAccess(holder, n1, cnt1)){
						long accessEndTime = System.currentTimeMillis();
						long elapsedMillis = accessEndTime - accessStartTime;
						overheadNanos.addAndGet(elapsedMillis);
						return;
					}
				}
				checkRaces(0, null, t1, holder, n1, cnt1);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
	}
	
	/**
	 * Pushes a frame with the holder but without arguments. With tracking off but tracing on, it
	 * bumps n1's version and pushes a call frame instead.
	 */
	public static void onCallExit(Thread t1, Object holder, LockState n1, int cnt1) 
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			Boolean b = n1.getCachedFlag();
			if(b != null)
			{
				if(b == Boolean.FALSE)return;
				if(accessStore.getFrameFlag(t1, n1))return;
			}
			boolean cached = n1.tryEnter(t1);
			if(cached)return;
			synchronized(LOCK)
			{
				accessStore.pushFrame(t1, n1, new WeakReference<Object>(holder), cnt1, null, null);
				if(isSingleThread(t1)){
					if(!isRepeatAccess(holder, n1, cnt1)){
						long accessEndTime = System.currentTimeMillis();
						long elapsedMillis = accessEndTime - accessStartTime;
						overheadNanos.addAndGet(elapsedMillis);
						return;
					}
				}
				checkRaces(0, null, t1, holder, n1, cnt1);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
		else
		{
			if(traceEnabled)
			{
				if(n1 == null)return;
				synchronized(LOCK)
				{
					n1.bumpVersion();
					accessStore.pushCallFrame(t1, n1);
				}
			}
		}
	}
	
	/**
	 * Like onCall, but uses tryEnterFast and skips the cached-flag test.
	 */
	public static void onMonitorExit(Thread t1, Object holder, LockState n1, int cnt1, Object... args)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			boolean cached = n1.tryEnterFast(t1);
			if(cached)return;
			WeakKeyIndex params = new WeakKeyIndex();
			int idx = 0;
			try
			{
				for(Object val : args)
				{
					if(val != null)
					{
						params.addEntry(n1.getIndex(idx), val);
					}
					idx++;
				}
			}
			catch (Exception e) 
			{
				params = null;
			}
			synchronized(LOCK)
			{
				accessStore.pushFrame(t1, n1, new WeakReference<Object>(holder), cnt1, null, params);
				if(isSingleThread(t1)){
					if(!isRepeatAccess(holder, n1, cnt1)){
						long accessEndTime = System.currentTimeMillis();
						long elapsedMillis = accessEndTime - accessStartTime;
						overheadNanos.addAndGet(elapsedMillis);
						return;
					}
				}
				checkRaces(0, null, t1, holder, n1, cnt1);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
	}
	
	/**
	 * Like onMonitorExit, but the frame keeps no holder reference.
	 */
	public static void onCallEnter(Thread t1, Object holder, LockState n1, int cnt1, Object... args)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			boolean cached = n1.tryEnterFast(t1);
			if(cached)return;
			WeakKeyIndex params = new WeakKeyIndex();
			int idx = 0;
			try
			{
				for(Object val : args)
				{
					if(val != null)
					{
						params.addEntry(n1.getIndex(idx), val);
					}
					idx++;
				}
			}
			catch (Exception e) 
			{
				params = null;
			}
			synchronized(LOCK)
			{
				accessStore.pushFrame(t1, n1, null, cnt1, null, params);
				if(isSingleThread(t1)){
					if(!isRepeatAccess(holder, n1, cnt1)){
						long accessEndTime = System.currentTimeMillis();
						long elapsedMillis = accessEndTime - accessStartTime;
						overheadNanos.addAndGet(elapsedMillis);
						return;
					}
				}
				checkRaces(0, null, t1, holder, n1, cnt1);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
	}
	
	/**
	 * Pushes a weakly held holder with no arguments after tryEnterFast. Its tracing branch matches
	 * onCallExit.
	 */
	public static void onFieldRelease(Thread t1, Object holder, LockState n1, int cnt1)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			boolean cached = n1.tryEnterFast(t1);
			if(cached)return;
			synchronized(LOCK)
			{
				accessStore.pushFrame(t1, n1, new WeakReference<Object>(holder), cnt1, null, null);
				if(isSingleThread(t1)){
					if(!isRepeatAccess(holder, n1, cnt1)){
						long accessEndTime = System.currentTimeMillis();
						long elapsedMillis = accessEndTime - accessStartTime;
						overheadNanos.addAndGet(elapsedMillis);
						return;
					}
				}
				checkRaces(0, null, t1, holder, n1, cnt1);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
		else
		{
			if(traceEnabled)
			{
				if(n1 == null)return;
				synchronized(LOCK)
				{
					n1.bumpVersion();
					accessStore.pushCallFrame(t1, n1);
				}
			}
		}
	}
	
	/**
	 * Pushes a frame without a holder, after the cached-flag test and tryEnter.
	 */
	public static void onStaticRelease(Thread t1, Object holder, LockState n1, int cnt1)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			Boolean b = n1.getCachedFlag();
			if(b != null){
				if(b == Boolean.FALSE)return;
				if(accessStore.getFrameFlag(t1, n1))return;
			}
			boolean cached = n1.tryEnter(t1);
			if(cached)return;
			synchronized(LOCK)
			{
				accessStore.pushFrame(t1, n1, null, cnt1, null, null);
				if(isSingleThread(t1)){
					if(!isRepeatAccess(holder, n1, cnt1)){
						long accessEndTime = System.currentTimeMillis();
						long elapsedMillis = accessEndTime - accessStartTime;
						overheadNanos.addAndGet(elapsedMillis);
						return;
					}
				}
				checkRaces(0, null, t1, holder, n1, cnt1);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
		else
		{
			if(traceEnabled)
			{
				if(n1 == null)return;
				synchronized(LOCK)
				{
					n1.bumpVersion();
					accessStore.pushCallFrame(t1, n1);
				}
			}
		}
	}
	
	/**
	 * Like onStaticRelease, but uses tryEnterFast and skips the cached-flag test.
	 */
	public static void onStaticEnter(Thread t1, Object holder, LockState n1, int cnt1)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			boolean cached = n1.tryEnterFast(t1);
			if(cached)return;
			synchronized(LOCK)
			{
				accessStore.pushFrame(t1, n1, null, cnt1, null, null);
				if(isSingleThread(t1)){
					if(!isRepeatAccess(holder, n1, cnt1)){
						long accessEndTime = System.currentTimeMillis();
						long elapsedMillis = accessEndTime - accessStartTime;
						overheadNanos.addAndGet(elapsedMillis);
						return;
					}
				}
				checkRaces(0, null, t1, holder, n1, cnt1);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
		else
		{
			if(traceEnabled)
			{
				if(n1 == null)return;
				synchronized(LOCK)
				{
					n1.bumpVersion();
					accessStore.pushCallFrame(t1, n1);
				}
			}
		}
	}
	
	/**
	 * Like onCall, but the frame keeps no holder reference.
	 */
	public static void onCallExitWithArgs(Thread t1, Object holder, LockState n1, int cnt1, Object... args)
	{
		if(enabled)
		{
			if(true == disabled)return;
			long accessStartTime = System.currentTimeMillis();
			Boolean b = n1.getCachedFlag();
			if(b != null){
				if(b == Boolean.FALSE)return;
				if(accessStore.getFrameFlag(t1, n1))return;
			}
			boolean cached = n1.tryEnter(t1);
			if(cached)return;
			WeakKeyIndex params = new WeakKeyIndex();
			int idx = 0;
			try
			{
				for(Object val : args)
				{
					if(val != null)
					{
						params.addEntry(n1.getIndex(idx), val);
					}
					idx++;
				}
			}
			catch (Exception e) 
			{
				params = null;
			}
			synchronized(LOCK)
			{
				accessStore.pushFrame(t1, n1, null, cnt1, null, params);
				if(isSingleThread(t1)){
					if(!isRepeatAccess(holder, n1, cnt1)){
						long accessEndTime = System.currentTimeMillis();
						long elapsedMillis = accessEndTime - accessStartTime;
						overheadNanos.addAndGet(elapsedMillis);
						return;
					}
				}
				checkRaces(0, null, t1, holder, n1, cnt1);
				long accessEndTime = System.currentTimeMillis();
				long elapsedMillis = accessEndTime - accessStartTime;
				overheadNanos.addAndGet(elapsedMillis);
			}
		}
	}
	
	/**
	 * Follows a dotted field path: "a.b" reads instance.a and then .b from that value. Each step
	 * looks at the runtime class and then at each superclass. A null value on the way, or a name
	 * found nowhere, gives null.
	 */
	private static Object readFieldPath(Object instance, String path) {
		
		if(instance == null)return null;
		Object retVal = instance;
		String[] parts = path.split("\\.");
		Class cls = null;
		for(int i = 0; i < parts.length; i++){
			if(retVal == null)return null;
			cls = retVal.getClass();
			try
			{
				Field f1 = cls.getDeclaredField(parts[i]);
				f1.setAccessible(true);
				retVal = f1.get(retVal);
			}
			catch (Exception e) 
			{
				Class sup = cls.getSuperclass();
				while(sup != null){
					try
					{
						Field f1 = sup.getDeclaredField(parts[i]);
						f1.setAccessible(true);
						retVal = f1.get(retVal);
					}
					catch (Exception e1) 
					{
						sup = sup.getSuperclass();
						continue;
					}
					break;
				}
				if(sup == null)return null;
			}
		}
		return retVal;
	}
	
	/**
	 * Follows all but the last segment, giving the object that holds the final field. "a.b"
	 * returns instance.a, and a one-segment path returns instance itself.
	 */
	private static Object readParentPath(Object instance, String path) {
		
		if(instance == null)return null;
		Object retVal = instance;
		String[] parts = path.split("\\.");
		Class cls = null;
		for(int i = 0; i < parts.length - 1; i++){
			if(retVal == null)return null;
			cls = retVal.getClass();
			try
			{
				Field f1 = cls.getDeclaredField(parts[i]);
				f1.setAccessible(true);
				retVal = f1.get(retVal);
			}
			catch (Exception e) 
			{
				Class sup = cls.getSuperclass();
				while(sup != null){
					try
					{
						Field f1 = sup.getDeclaredField(parts[i]);
						f1.setAccessible(true);
						retVal = f1.get(retVal);
					}
					catch (Exception e1) 
					{
						sup = sup.getSuperclass();
						continue;
					}
					break;
				}
				if(sup == null)return null;
			}
		}
		return retVal;
	}
	
	/**
	 * Builds "<seq>.cstk!" followed by stack lines of the current thread, starting skip frames up.
	 * The record queue is matched from its last entry down, and output begins at the first frame
	 * that matches. The match text is site name plus method name, with the first character dropped
	 * and ';' or '/' turned into '.'. Site "Lcom/x/Foo;" with method "run" gives "com.x.Foo.run",
	 * which matches the frame "com.x.Foo.run(Foo.java:12)".
	 */
	private static String buildStackTrace(int seq, int skip, LockRecordQueue q, LockState currNotifier, boolean bFlag, String vltl) 
	{
		final Throwable t = new Throwable().fillInStackTrace();
		StackTraceElement[] st = t.getStackTrace();
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(seq));
		sb.append(".cstk");
		sb.append("!");
		int qsize = q.size() - 1;
		LockRecord rec1 = null;
		LockState tmp = null;
		String test = null;
		if(qsize >= 0)
		{
			rec1 = (LockRecord) q.get(qsize);
			tmp = rec1.getMethod();
			test = (tmp.getSite().getName() + tmp.getName()).substring(1).replaceAll("[;/]", ".");
			// When the member has its own method, its name leads the trace. It also gets
			// "(null:-1)" and the holder's identity if that method is in the same site as the top
			// record.
			if(bFlag)
			{
				String curr = (currNotifier.getSite().getName() + currNotifier.getName()).substring(1).replaceAll("[;/]", ".");
				sb.append(curr);
				Object o = rec1.getHolder();
				if(o != null)
				{
					if(currNotifier.getSite().equals(tmp.getSite()))
					{
						sb.append("(null:-1)");
						sb.append(DebugFlags.toIdentityString(o));
					}
				}
				sb.append(NEWLINE);
			}
		}
		boolean found = false;
		boolean srv = false;
		StringBuilder inner = new StringBuilder();
		for(int i = skip; i < st.length; i++)
		{
			StackTraceElement e = st[i];
			inner.append(e.getClassName()).append(".");
			inner.append(e.getMethodName()).append("(");
			inner.append(e.getFileName()).append(":").append(e.getLineNumber());
			inner.append(")");
			if(test != null && inner.toString().startsWith(test))
			{
				found = true;
				Object o = rec1.getHolder();
				String key = rec1.getKey();
				// A tracked method gets "{owner`key}", where owner is the holder's identity or the
				// site name without its first and last character ("Lcom/x/Foo;" gives
				// "com/x/Foo"). Untracked methods get the identity and "{key}" separately.
				if(tmp.isTracked())
				{
					String timestamp = null;
					if(o != null)
					{
						timestamp = DebugFlags.toIdentityString(o);
						inner.append(timestamp);
					} else {
						timestamp = tmp.getSite().getName();
						timestamp = timestamp.substring(1, timestamp.length()-1);
					}
					inner.append("{");
					inner.append(timestamp);
					if(key != null){
						inner.append("`");
						inner.append(key);
					}
					inner.append("}");
				}
				else
				{
					if(o != null)
					{
						inner.append(DebugFlags.toIdentityString(o));
					}
					if(key != null)
					{
						inner.append("{").append(key).append("}");
					}
				}
				// The parameter note is attached only to the first matched frame.
				if(vltl != null && !srv)
				{
					inner.append("+").append(vltl).append("-");
					srv = true;
				}
				qsize--;
				if(qsize >= 0)
				{
					rec1 = (LockRecord) q.get(qsize);
					tmp = rec1.getMethod();
					test = (tmp.getSite().getName() + tmp.getName()).substring(1).replaceAll("[;/]", ".");
				} else {
					test = null;
				}
			}
			// Once the first match is found, every later frame is printed, matched or not.
			if(found == true)sb.append(inner.toString()).append(NEWLINE);
			inner.delete(0, inner.length());
		}
		return sb.toString();
	}
	
	/**
	 * Same format as buildStackTrace, but for another thread's live stack taken from
	 * Thread.getAllStackTraces, starting at index 0. A terminated thread or a missing stack is
	 * logged and gives "", which makes the report methods drop the race.
	 */
	private static String buildThreadStackTrace(int seq, LockRecordQueue q, Thread t1, LockState currNotifier, boolean bFlag, String vltl) 
	{
		if(t1.getState() == Thread.State.TERMINATED)
		{	
			RaceLog.enqueue('E', CLASS_NAME, "pNCS", "cannot get call stack for thread " + t1.getName() + " since it is Terminated");
			return "";
		}
		StringBuilder sb = new StringBuilder();
		sb.append(String.valueOf(seq));
		sb.append(".cstk");
		sb.append("!");
		StackTraceElement[] st = null;
		st = (StackTraceElement[]) Thread.getAllStackTraces().get(t1);
		if(st == null)
		{
			RaceLog.enqueue('E', CLASS_NAME, "pNCS", "failed to get sta for thread " + t1.getName());
			return "";
		}
		int qsize = q.size() - 1;
		LockRecord rec1 = null;
		LockState tmp = null;
		String test = null;
		if(qsize >= 0)
		{
			rec1 = (LockRecord) q.get(qsize);
			tmp = rec1.getMethod();
			test = (tmp.getSite().getName() + tmp.getName()).substring(1).replaceAll("[;/]", ".");
			if(bFlag)
			{
				String curr = (currNotifier.getSite().getName() + currNotifier.getName()).substring(1).replaceAll("[;/]", ".");
				sb.append(curr);
				Object o = rec1.getHolder();
				if(o != null)
				{
					if(currNotifier.getSite().equals(tmp.getSite()))
					{
						sb.append("(null:-1)");
						sb.append(DebugFlags.toIdentityString(o));
					}
				}
				sb.append(NEWLINE);
			}
		}
		boolean found = false;
		boolean srv = false;
		StringBuilder inner = new StringBuilder();
		for(int i = 0; i < st.length; i++)
		{
			StackTraceElement e = st[i];
			inner.append(e.getClassName()).append(".");
			inner.append(e.getMethodName()).append("(");
			inner.append(e.getFileName()).append(":").append(e.getLineNumber());
			inner.append(")");
			if(test != null && inner.toString().startsWith(test))
			{
				found = true;
				Object o = rec1.getHolder();
				String key = rec1.getKey();
				if(tmp.isTracked())
				{
					String timestamp = null;
					if(o != null)
					{
						timestamp = DebugFlags.toIdentityString(o);
						inner.append(timestamp);
					} else {
						timestamp = tmp.getSite().getName();
						timestamp = timestamp.substring(1, timestamp.length()-1);
					}
					inner.append("{");
					inner.append(timestamp);
					if(key != null){
						inner.append("`");
						inner.append(key);
					}
					inner.append("}");
				}
				else
				{
					if(o != null)
					{
						inner.append(DebugFlags.toIdentityString(o));
					}
					if(key != null)
					{
						inner.append("{").append(key).append("}");
					}
				}
				if(vltl != null && !srv)
				{
					inner.append("+").append(vltl).append("-");
					srv = true;
				}
				qsize--;
				if(qsize >= 0)
				{
					rec1 = (LockRecord) q.get(qsize);
					tmp = rec1.getMethod();
					test = (tmp.getSite().getName() + tmp.getName()).substring(1).replaceAll("[;/]", ".");
				} else {
					test = null;
				}
			}
			if(found == true)sb.append(inner.toString()).append(NEWLINE);
			inner.delete(0, inner.length());
		}
		return sb.toString();
	}
	
	private static String buildSimpleRecord(String field, LockState n, int idx)
	{
		StringBuilder sb = new StringBuilder(field);
		sb.append(",");
		String tmp = n.getHashString();
		sb.append(tmp);
		sb.append(",");
		sb.append(tmp);
		sb.append(",");
		tmp = String.valueOf(idx);
		sb.append(tmp);
		sb.append(",");
		sb.append(tmp);
		return sb.toString();
	}
	
	/**
	 * Builds a race key that does not depend on which thread came first. Equal fields appear once.
	 * Otherwise the text up to field1's ':' is followed by both numeric suffixes in sorted order.
	 * "C:3" and "C:1" with hashes 20 and 10 and offsets 4 and 2 give "C:1,3,10,20,4,2". The
	 * offsets keep the call order. A non-numeric suffix makes Integer.valueOf throw, which reaches
	 * checkRaces' catch.
	 */
	private static String buildRaceKey(String field1, String field2, LockState n1, int idx1, LockState n2, int idx2)
	{
		StringBuilder sb = new StringBuilder();
		int[] values = new int[2];
		if(field1.equals(field2))
		{
			sb.append(field1);
		} else {
			int pos = field1.indexOf(":");
			sb.append(field1.substring(0, pos + 1));
			String f1 = field1.substring(pos + 1);
			String f2 = field2.substring(pos + 1);
			values[0] = Integer.valueOf(f1);
			values[1] = Integer.valueOf(f2);
			Arrays.sort(values);
			sb.append(values[0]);
			sb.append(",");
			sb.append(values[1]);
		}
		sb.append(",");
		values[0] = n1.getHash();
		values[1] = n2.getHash();
		Arrays.sort(values);
		sb.append(values[0]);
		sb.append(",");
		sb.append(values[1]);
		sb.append(",");
		sb.append(String.valueOf(idx1));
		sb.append(",");
		sb.append(String.valueOf(idx2));
		return sb.toString();
	}
	
	/**
	 * True only when t is the same thread as the previous call. On the first call or on a thread
	 * change, it remembers the new thread and empties repeatFilter, so repeats are tracked per run
	 * of one thread.
	 */
	private static boolean isSingleThread(Thread t)
	{
		boolean ret = false;
		if(lastThread == null){
			lastThread = new WeakReference<Thread>(t);
			repeatFilter.clear();
		}else {
			if(t.equals(lastThread.get())){
				ret = true;
			}
			else{
				lastThread = new WeakReference<Thread>(t);
				repeatFilter.clear();
			}
		}
		return ret;
	}

	/**
	 * Appends "BB_reason=<seconds> Switched to BB due to: <msg>" to projectPath/.runstat in append
	 * mode, closing the writer even if the write fails. Without a project path, or on any error,
	 * it only logs.
	 */
	private static void writeRunStat(String msg)
	{
		try
		{
			if(projectPath == null)
			{
				RaceLog.enqueue('E', CLASS_NAME, "aRSF", "failed to write to .runstat file since project not set yet. ["+msg+"]");
			}
			else
			{
				String path = projectPath + File.separator + ".runstat";
				StringBuilder sb = new StringBuilder("BB_reason");
				sb.append("=");
				sb.append(TimestampUtil.timestampSeconds());
				sb.append(" Switched to BB due to: ");
				sb.append(msg);
				sb.append(NEWLINE);
				BufferedWriter out = new BufferedWriter(new FileWriter(path, true));
				try {
					out.write(sb.toString());
				} finally {
					out.close();
				}
			}
		}
		catch (Exception e) 
		{
			RaceLog.enqueue('E', CLASS_NAME, "aRSF", "failed to update .runstat file : " + e.getMessage());
		}
		
	}
	
	/**
	 * Sends "Project BB=<projectPath>" when a writer exists. Failures go to stderr and are not
	 * rethrown.
	 */
	private static void sendBbMessage()
	{
		try {
			MessageWriter writer = RaceLog.getWriter();
			if(writer != null) {
				writer.send(new NetworkMessage("Project BB=" + projectPath));
			}
		} catch (Exception e) {
			System.err.println("Failed to send bb message for project: " + projectPath + ":  " + e.toString());
		}
	}

	protected static boolean isProductionMode() {
		return productionMode;
	}

	/**
	 * Delegates to repeatFilter.addIfNew; callers skip the race check when this returns false.
	 */
	private static boolean isRepeatAccess(Object holder1, LockState m1, int idx){
		return repeatFilter.addIfNew(holder1, m1, idx);
	}

	/**
	 * Exact match of the member's descriptor against SumConstants.excludedTypes.
	 */
	private static boolean isExcludedClass(MemberInfo m1) {
		boolean ret = false;
		String desc = m1.getDescriptor();
		for(String test : SumConstants.excludedTypes){
			if(test.equals(desc)){
				ret = true;
				break;
			}
		}
		return ret;
	}

	/**
	 * Uses the wired MAC if it is non-empty, otherwise the wireless one. If neither is available,
	 * hostName is "".
	 */
	private static void loadHostName() 
	{
		String tmp = MacAddressUtils.getWiredMacAddress();
		if(tmp == null || tmp.isEmpty())
		{
			tmp = MacAddressUtils.getWirelessMacAddress();
		}
		hostName = (tmp != null) ? tmp : "";
	}
	
	protected static String getHostName(){
		return hostName;
	}

	public static boolean hasData() {
		return checkData();
	}

	private static boolean checkData() {
		return profileData.hasData();
	}

	public static String[] getDataKeys() {
		return readDataKeys();
	}

	private static String[] readDataKeys() {
		return profileData.getStatus();
	}

	/**
	 * Drops the first seven characters (the length of "TestExp") without checking them:
	 * "TestExp$x" is stored as "$x".
	 */
	public static void setTestExpression(String expr) {
		synchronized(LOCK)
		{
			testExpression = expr.substring(("TestExp").length());
		}
	}

	/**
	 * Consumed on first use: cleared whether it matched or not. Only a text containing '$' that
	 * equals SumConstants.testMarker throws "-test-", which checkRaces' catch handles by disabling
	 * tracking.
	 */
	private static void checkTestExpression() {
		boolean result = false;
		String marker = null;
		if(testExpression != null)
		{
			if(testExpression.contains("$"))
			{
				marker = new String(SumConstants.testMarker);
				if(testExpression.equals(marker))
				{
					result = true;
				}
			}
			testExpression = null;
			if(result)
			{
				throw new RuntimeException("-test-");
			}
		}
		
	}

	static void setDisabled(boolean val) {
		synchronized(LOCK)
		{
			disabled = val;
		}
		
	}
	
	static boolean isDisabled(){
		return disabled;
	}

	/**
	 * true writes the host MAC into the report under the document's monitor. false only sets
	 * macUnset and leaves the document unchanged.
	 */
	public static void configureMac(boolean value) {
		if(value){
			synchronized(contentions)
			{
				contentions.setMac(getHostName());
			}
		} else {
			macUnset = true;
		}
	}

	protected static Boolean getFlag() {
		return flag;
	}

	protected static boolean isMacUnset() {
		return macUnset;
	}
	
	protected static final String lookupName(String id)
	{
		return accessStore.getStackNameForThreadId(id);
	}
}
