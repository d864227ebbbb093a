/*
 * A daemon thread that finds the jars classes are loaded from and records them in the run's
 * .runstat file. configure records the classpath jars as already known and then starts the thread.
 * Other code calls enqueue with a class name and an optional weak reference to an instance. The
 * run loop resolves each request to the canonical path of its jar. When a jar is new, the whole
 * .runstat file is rewritten so that its extra_jars entry lists every known jar not present at
 * configure time.
 */
package sum.core;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import sum.util.DebugFlags;

/**
 * 
 * ClassPathWatcher is an asynchronous component to listen to incoming requests
 * to process .class file path
 * 
 * 
 */
public class ClassPathWatcher extends Thread {

	/**
	 * Used as the source tag on every log entry this class writes.
	 */
	private static final String className = ClassPathWatcher.class.getName();
	private BlockingQueue<PathRequest> requests = null;
	private String runDir;
	/**
	 * Snapshot of the classpath jars taken in configure; writeRunStat leaves these out of
	 * extra_jars.
	 */
	private Set<String> initialJars = null;
	/**
	 * Holds the classpath jars plus every jar found later; within this class only configure,
	 * before start, and the watcher thread write it.
	 */
	private Set<String> extraJars = null;

	ClassPathWatcher() { // package private
		super();
		this.extraJars = new HashSet<String>();
		this.initialJars = new HashSet<String>();
		// With capacity 20, enqueue's offer never blocks, and a request that arrives while the
		// queue is full is dropped.
		this.requests = new LinkedBlockingQueue<PathRequest>(20);
		this.setName("AH");
		// As a daemon, pending requests do not keep the JVM alive at exit.
		this.setDaemon(true);
	}

	/**
	 * Splits the classpath and records every jar entry except ones ending in "RaceCatcher.jar".
	 * Entries starting with basePath, and absolute ones, are kept as they are; others are joined
	 * to basePath, with a leading "./" or "." dropped. For example, basePath "/app" and entry "lib/a.jar" give
	 * "/app/lib/a.jar". This starts the thread, so it can run only once per instance, because a
	 * second Thread.start throws IllegalThreadStateException.
	 */
	protected void configure(String classpath, String basePath, String runDir) {

		String[] dependencies = classpath.split(File.pathSeparator);
		for (String entry : dependencies) {
			if (entry.endsWith(".jar") && false == entry.endsWith("RaceCatcher.jar")) {
				if (entry.startsWith(basePath) || new File(entry).isAbsolute()) {
					if (false == extraJars.contains(entry)) {
						extraJars.add(entry);
					}
				} else {
					String path;
					if (entry.startsWith(".")) {
						// With "/" as the separator, basePath "/app" and entry "./lib/a.jar" drop
						// two characters and give "/app/lib/a.jar".
						path = basePath + File.separator + entry.substring(entry.startsWith("." + File.separator) ? 2 : 1);
					} else {
						path = basePath + File.separator + entry;
					}
					if (false == extraJars.contains(path)) {
						extraJars.add(path);
					}
				}
			}
		}
		// Copied before any request runs, so .runstat only ever lists jars found afterwards.
		initialJars.addAll(extraJars);
		this.runDir = runDir;
		// Called last so the thread starts with runDir and both sets already filled.
		start();
	}

	/**
	 * A request to process the current jar file
	 * 
	 */
	class PathRequest {
		String path;
		/**
		 * Fallback source of the class when Class.forName cannot find the name; being weak, it
		 * does not keep the instance alive.
		 */
		WeakReference ref;

		PathRequest(String p, WeakReference ref) {
			this.path = p;
			this.ref = ref;
		}

		String getPath() {
			return path;
		}

		WeakReference getReference() {
			return ref;
		}
	}

	/**
	 * Process the PathRequest
	 * 
	 * @param request
	 */
	private void processRequest(PathRequest request) {
		String path = request.getPath();
		Class<?> c;
		try {
			// strip the first and last character and turn the internal name into a class name
			c = Class.forName(path.substring(1, path.length() - 1).replace('/', '.'));
			CodeSource source = c.getProtectionDomain().getCodeSource();
			// Classes loaded by the bootstrap loader have no code source, so no jar can be found
			// for them.
			if (null == source) {
				RaceLog.enqueue('E', className, null, "failed to get path to current jar file. no code source for " + c.getName());
				return;
			}
			// getPath decodes escapes in the URI, so a jar path with spaces comes out as a usable
			// file path.
			File jarFile = new File(source.getLocation().toURI().getPath());
			try {
				String fqn = jarFile.getCanonicalPath();
				// Only a jar not seen before triggers the file rewrite, so repeated requests for
				// one jar cost no I/O.
				if (false == extraJars.contains(fqn)) {
					extraJars.add(fqn);
					writeRunStat();
				}
			} catch (IOException e1) {
				RaceLog.enqueue('E', className, null, "failed to get path to current jar file. " + e1.toString());
			}
		} catch (ClassNotFoundException e) {
			try {
				// Uses the class of the referenced instance instead; if there is no reference or
				// it was cleared, the original ClassNotFoundException is logged.
				WeakReference ref = request.getReference();
				if (null != ref) {
					Object instance = ref.get();
					if (null != instance) {
						Class cls = instance.getClass();
						File jarFile = new File(cls.getProtectionDomain().getCodeSource().getLocation().toURI()
								.getPath());
						try {
							String fqn = jarFile.getCanonicalPath();
							if (false == extraJars.contains(fqn)) {
								extraJars.add(fqn);
								writeRunStat();
							}
						} catch (IOException e1) {
							RaceLog.enqueue('E', className, null,
									"failed to get path to current jar file. " + e1.toString());
						}

					} else {
						RaceLog.enqueue('E', className, null, "failed to get path to current jar file. " + e.toString());
					}
				} else {
					RaceLog.enqueue('E', className, null, "failed to get path to current jar file. " + e.toString());
				}
			} catch (URISyntaxException e1) {
				RaceLog.enqueue('E', className, null, "failed to get path to current jar file. " + e1.toString());
			}
		} catch (URISyntaxException e) {
			RaceLog.enqueue('E', className, null, "failed to get path to current jar file. " + e.toString());
		} catch (Error e) {
			RaceLog.enqueue('E', className, null, "failed to get path to current jar file. " + e.toString());
		}
	}

	/**
	 * Run method
	 */
	@Override
	public void run() {
		try {
			while (true) {
				// take blocks until a request arrives; the loop ends only on interrupt or an
				// escaping exception, and then requests pile up until enqueue starts dropping
				// them.
				PathRequest r = requests.take();
				processRequest(r);
			}
		} catch (InterruptedException e) {
		} catch (Exception e) {
			RaceLog.enqueue('E', className, null, e.toString());
		}
		if (DebugFlags.isInfoEnabled()) {
			RaceLog.enqueue('I', className, null, className + " run ended");
		}
	}

	/**
	 * enqueue a PathRequest
	 * 
	 * @param path
	 */
	void enqueue(String path, WeakReference ref) {
		PathRequest r = new PathRequest(path, ref);
		if (false == requests.offer(r)) {
			RaceLog.enqueue('E', className, null,
					"failed to add element to the queue, remaining capacity=" + requests.remainingCapacity());
		}
	}

	/**
	 * Write the updated stats with extra jar files
	 */
	private void writeRunStat() {
		String runStat = runDir + File.separator + ".runstat";
		BufferedReader reader = null;
		HashMap<String, String> newTable = new HashMap<String, String>();
		BufferedWriter w = null;
		try {
			// the first jar may come before anything else was written there
			new File(runStat).createNewFile();
			reader = new BufferedReader(new FileReader(runStat));
			String line;
			StringBuilder sb = new StringBuilder();
			// Joins the new jars with the path separator, for example "/a.jar:/b.jar" on Unix, in
			// HashSet order.
			for (String jar : extraJars) {
				if (false == initialJars.contains(jar)) {
					if (sb.length() > 0) {
						sb.append(File.pathSeparatorChar);
					}
					sb.append(jar);
				}
			}
			boolean hasKey = false;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (false == line.isEmpty()) {
					// The limit of 2 keeps later '=' characters in the value: "opts=a=b" gives key
					// "opts" and value "a=b".
					String[] attrs = line.split("=", 2);
					if (attrs.length == 1) {
						String value = "";
						if (attrs[0].equals("extra_jars")) {
							value = sb.toString();
							hasKey = true;
						}
						newTable.put(attrs[0], value);
					} else if (attrs.length == 2) {
						if (attrs[0].equals("extra_jars")) {
							newTable.put(attrs[0], sb.toString());
							hasKey = true;
						} else {
							newTable.put(attrs[0], attrs[1]);
						}
					}
				}
			}
			// Adds the key when the file had no extra_jars line, including when the file was
			// empty.
			if (false == hasKey) {
				newTable.put("extra_jars", sb.toString());
			}

			// Rewrites the whole file from the map, so line order can change and for a repeated
			// key only the last value remains.
			w = new BufferedWriter(new FileWriter(runStat, false));
			String lineSep = System.getProperty("line.separator");
			sb = new StringBuilder();
			for (String name : newTable.keySet()) {
				sb.append(name).append("=").append(newTable.get(name));
				sb.append(lineSep);
			}
			w.write(sb.toString());
			w.close();
			// Set to null so the finally block does not close the writer a second time.
			w = null;
		} catch (IOException e) {
			RaceLog.enqueue('E', className, null, e.toString());
		} catch (Exception e) {
			RaceLog.enqueue('E', className, null, e.toString());
		} finally {
			try {
				if (null != reader)
					reader.close();
			} catch (Exception ignored) {
			}

			try {
				if (null != w)
					w.close();
			} catch (Exception ignored) {
			}
		}
	}
}
