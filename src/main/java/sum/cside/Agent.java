package sum.cside;

import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.security.ProtectionDomain;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import sum.core.ClassRepository;
import sum.core.RaceLog;
import sum.core.RaceTracker;
import sum.depends.ClassRewriter;
import sum.util.DebugFlags;
import sum.util.FileUtils;
import sum.util.ItemRecord;
import sum.util.MessageWriter;
import sum.util.NetworkMessage;
import sum.util.SumConfig;

/**
 * Agent: -javaagent:<install>/lib/RaceCatcher.jar[=<project folder>] -DSUMDIR=<install>.
 * Reads <install>/config/Sum.cfg, starts the runtime on the project folder (argument, else
 * COMMON/PROJECT_DIR, else the working directory) and instruments every application class that
 * the console's next-run filters (COMMON/NEXT_RUN) do not leave out.
 * The reports are <folder>/<name>.rol (races), <folder>/<n>.cstk (call stacks),
 * <folder>/<name>.dlk (deadlocks), <folder>/<name>.pro (profile, AGENT_START_OPTION=2) and
 * <folder>/.runstat, where <name> is the folder's name.
 */
public class Agent {

	// JDK, the tool itself and its libraries are never instrumented
	private static final String[] SKIPPED = {"java/", "javax/", "jdk/", "sun/", "com/sun/", "sum/",
		"org/objectweb/asm/", "org/apache/log4j/", "org/glassfish/", "org/jvnet/", "com/sun/xml/"};

	// production mode: checking is switched off while it takes more than [1] of the run time
	// (RaceTracker.checkRaces), and on again once that is down to [0] (MonitorThread)
	private static final double[] OVERHEAD_LIMITS = {0.01, 0.02};

	// the console's filters for the next run (Run > Filters for Next Run): packages and classes
	// to study only (.proj_filter_in) and not to study (.proj_dns), null when none
	private static List<String> studyOnly, doNotStudy;

	/**
	 * Reads the next-run filters of the NEXT_RUN folder (empty: none) and leaves a copy of each
	 * in the run's folder, where its "This Run Filters" read them. Methods of .method_dns
	 * ("run()V,a/b/C") are left as they are by the rewriter (ClassRepository.isTargetMethod).
	 */
	static void readNextRunFilters(String dir, File projectDir) {
		if (dir.isEmpty())
			return;
		studyOnly = DebugFlags.readEnabledEntries(dir, ".proj_filter_in");
		doNotStudy = DebugFlags.readEnabledEntries(dir, ".proj_dns");
		// a class entry ("a/b/C") stands for that class alone, a package entry ("a/b/") for its package
		for (List<String> entries : Arrays.asList(studyOnly, doNotStudy))
			if (entries != null)
				entries.replaceAll(entry -> entry.endsWith("/") ? entry : entry + "/");
		ClassRepository.setTargetMethods(DebugFlags.readEnabledNames(dir, ".method_dns"));
		for (String name : new String[] { ".proj_filter_in", ".proj_dns", ".method_dns" }) {
			try {
				if (new File(dir, name).exists())
					FileUtils.copyFile(new File(dir, name), new File(projectDir, name));
			} catch (Exception e) {
				RaceLog.log('E', "Agent", name, e.toString());
			}
		}
	}

	public static void premain(String args, Instrumentation inst) {
		SumConfig config = SumConfig.getInstance();
		String dir = args;
		if (dir == null || dir.isEmpty())
			dir = config.getCommonValue("PROJECT_DIR");
		if (dir == null || dir.isEmpty())
			dir = System.getProperty("user.dir");
		File projectDir = new File(dir).getAbsoluteFile();
		projectDir.mkdirs();
		recordRun(projectDir);
		final String base = projectDir.getPath() + File.separator + projectDir.getName();
		// AGENT_START_OPTION 2 profiles calls; otherwise races and deadlocks are tracked, with
		// "1,p" (Agent Start Options: Production) under the overhead guard
		String option = config.getCommonValue("AGENT_START_OPTION");
		boolean profile = option.startsWith("2");
		boolean production = option.equalsIgnoreCase("1,p");
		readNextRunFilters(config.getCommonValue("NEXT_RUN"), projectDir);

		RaceTracker.setProjectPath(projectDir.getPath());
		RaceTracker.configure(!profile, profile, production, null, OVERHEAD_LIMITS, null);
		RaceTracker.initProject(base);
		// class path entries are relative to the working directory
		RaceTracker.beginSession(System.getProperty("java.class.path"), System.getProperty("user.dir"), projectDir.getPath());
		RaceTracker.start();
		if (profile) {
			// the profile (<folder>/<name>.pro) is written when the program ends
			Runtime.getRuntime().addShutdownHook(new Thread() {
				public void run() {
					RaceTracker.getTiming(base + ".pro", System.currentTimeMillis());
				}
			});
		}
		connectNodeManager(projectDir.getPath(), config.getServerValue("PORT"));
		inst.addTransformer(new Transformer());
	}

	/**
	 * With SRV/PORT set and a node manager listening on this machine, the reports (RaceLog) go to
	 * it, the run is announced as "PROJECT=<folder>,<analysis on>,false" and the node manager's
	 * "Analysis On/Off PROJECT=..." switch the tracking. Otherwise the agent runs on its own.
	 */
	public static void connectNodeManager(String project, String port) {
		try {
			final Socket socket = new Socket("localhost", Integer.parseInt(port.split(",")[0].trim()));
			final ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
			RaceLog.setWriter(new MessageWriter() {{ setOutput(out); }});
			RaceLog.send("PROJECT=" + project + "," + RaceTracker.isEnabled() + ",false");
			Thread reader = new Thread("RaceCatcher-nm") {
				public void run() {
					try {
						ObjectInputStream in = new ObjectInputStream(socket.getInputStream());
						for (;;) {
							String msg = ((NetworkMessage) in.readObject()).getMessageContent();
							if (msg.startsWith("Analysis "))
								RaceTracker.setEnabled(msg.startsWith("Analysis On"));
						}
					} catch (Exception e) {
						// the node manager went away: the run goes on
					}
				}
			};
			reader.setDaemon(true);
			reader.start();
		} catch (Exception e) {
			// no node manager: the agent runs on its own
		}
	}

	static class Transformer implements ClassFileTransformer {
		public byte[] transform(ClassLoader loader, String name, Class<?> redefined,
				ProtectionDomain domain, byte[] bytes) {
			// the JDK's classes come from the bootstrap (null) and platform loaders
			if (name == null || redefined != null || loader == null || loader == ClassLoader.getPlatformClassLoader())
				return null;
			for (String prefix : SKIPPED) {
				if (name.startsWith(prefix))
					return null;
			}
			// filter entries are "a/b/" (package) or "a/b/C/" (class, readNextRunFilters)
			if (!DebugFlags.matchesIncludeExclude(name + "/", studyOnly, doNotStudy))
				return null;
			// the analyser keeps static state, so one class at a time
			synchronized (this) {
				try {
					ClassRewriter rewriter = new ClassRewriter(bytes, 0, bytes.length);
					byte[] out = rewriter.rewrite(false);
					if (rewriter.getAnalysis() != null)
						ClassRepository.addClass(rewriter.getAnalysis());
					recordClass(name, domain);
					return out;
				} catch (Throwable e) {
					RaceLog.log('E', "Agent", name, e.toString());
					return null;
				}
			}
		}
	}

	// ---------------- what the console reads about the run ----------------

	private static String runDir;
	// the classes instrumented since the last class list, by where they come from (folder, or md5 of the jar)
	private static final Map<String, ItemRecord> newClasses = new HashMap<String, ItemRecord>();
	// md5, name and version of each jar, by path
	private static final Map<String, String[]> jars = new HashMap<String, String[]>();
	private static long lastListTime;

	/**
	 * Records the run once, where it starts, in <folder>/.runstat: its process id (pid), start time
	 * (startTime) and root package (rootPackage, the package of its main class), as the console's
	 * ProcessInfo reads them, and its end time (endTime) where it ends. The classes it instruments
	 * are listed every 2 s and at its end in <folder>/<time>.sumxcl, which the console's class tree
	 * and intro wizard read.
	 */
	static void recordRun(File projectDir) {
		runDir = projectDir.getPath();
		String main = System.getProperty("sun.java.command", "").split(" ")[0];
		if (main.endsWith(".jar")) {
			String[] manifest = FileUtils.readJarManifest(main);
			main = manifest == null || manifest[0] == null ? "" : manifest[0];
		}
		// the class path, its entries absolute: the console takes the run's class files from it (ProcessInfo.extractClassFromJar)
		String classPath = "";
		for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator))
			classPath += File.pathSeparator + new File(entry).getAbsolutePath();
		FileUtils.writeStringToFile(new File(projectDir, ".runstat"), "pid=" + FileUtils.getProcessId() + "\nstartTime="
				+ System.currentTimeMillis() + "\nrootPackage=" + main.substring(0, Math.max(0, main.lastIndexOf('.')))
				+ "\nclassPath=" + classPath.substring(1) + "\n");
		new Timer("RaceCatcher-classes", true).schedule(new TimerTask() {
			public void run() {
				writeClassList();
			}
		}, 2000, 2000);
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				// a race found in the run's last moments is written now, not by TraceLog's daemon thread
				RaceTracker.flush();
				writeClassList();
				try {
					Files.write(new File(runDir, ".runstat").toPath(), ("endTime=" + System.currentTimeMillis() + "\n").getBytes(),
							StandardOpenOption.APPEND);
				} catch (Exception e) {
					RaceLog.log('E', "Agent", ".runstat", e.toString());
				}
			}
		});
	}

	/** A class of the run, under the folder it comes from, or the md5, name and version of its jar (FileUtils.writeClassEntries). */
	static void recordClass(String name, ProtectionDomain domain) {
		File source = null;
		try {
			source = new File(domain.getCodeSource().getLocation().toURI());
		} catch (Exception e) {
			// no code source: listed under none
		}
		String key = source == null ? "" : source.getPath();
		synchronized (newClasses) {
			if (source != null && source.isFile() && !jars.containsKey(key)) {
				String[] manifest = FileUtils.readJarManifest(key);
				jars.put(key, new String[] { FileUtils.md5FileEncoded(source), source.getName().replaceFirst("\\.[^.]*$", ""),
						manifest == null ? null : manifest[1] });
			}
			String[] jar = jars.get(key);
			ItemRecord record = newClasses.get(jar == null ? key : jar[0]);
			if (record == null) {
				record = new ItemRecord();
				if (jar != null) {
					record.setFirstValue(jar[1]);
					record.setSecondValue(jar[2]);
				}
				newClasses.put(jar == null ? key : jar[0], record);
			}
			record.addItem(name);
		}
	}

	static void writeClassList() {
		synchronized (newClasses) {
			if (newClasses.isEmpty())
				return;
			// a list is named by its time in ms: one list a millisecond
			while (System.currentTimeMillis() == lastListTime)
				Thread.yield();
			FileUtils.writeClassEntries(runDir, newClasses);
			lastListTime = System.currentTimeMillis();
			newClasses.clear();
		}
	}
}
