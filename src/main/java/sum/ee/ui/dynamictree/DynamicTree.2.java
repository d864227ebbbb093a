package sum.ee.ui.dynamictree;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.ProcessInfoList;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.LicenseManager;
import sum.ee.ui.HighlightAggregator;
import sum.crypto.util.DependencyScanner;
import sum.crypto.util.NewFileWatcher;
import sum.crypto.util.SourceSiteSearcher;
import sum.ee.xml.ClassesInfo;
import sum.ee.xml.ObjectFactory;
import sum.ee.xml.XmlMarshaller;
import sum.util.FileUtils;
import sum.util.DebugFlags;

/**
 * Panel showing the classes of a process as a tree; the class list is kept in an XML file.
 */
@SuppressWarnings("serial")
public class DynamicTree extends JPanel implements PropertyChangeListener, AggregatorAware {

	private boolean swingWorkerFoundChangesInProject;

	private static boolean stopSwingWorkerBuild;
	// processListOfProjectClasses sets numOfClassesInProject.
	private int numOfClassesInProject;

	class ClassEntry {
		String name;
		int index;
		String digest;

		ClassEntry(String n, int id, String d) {
			name = n;
			index = id;
			digest = d;
		}
		String getName4() {
			return name;
		}
		int getIndex() {
			return index;
		}
		String getDigest() {
			return digest;
		}
	}

	private static final Logger logger = Logger.getLogger(DynamicTree.class.getName());
	private static ProcessInfoList processInfoListRef;

	public static enum OverwriteMode {
		OVERWRITE_ALL, FAILED_DECOMPILATIONS, ABSENT_ORIG_SOURCE
	}

	private final JTree tree;
	final ProcessInfo processInfo;
	private final String processPath;
	private final String xmlPathAndName;
	private final ObjectFactory factory;
	private DependencyScanner dependencyCollector;

	// the first and the second aggregator passed to setAggregator
	private HighlightAggregator aggregator1, aggregator2;

	private ClassesInfo classesInfo;
	private String actionString; // "K" class, "M" method, "F" field
	private Timer getNewFilesTimer;

	// Message published by the worker task: a name and a value.
	class ProgressMessage {
		String name;
		int value;

		ProgressMessage(String n, int id) {
			name = n;
			value = id;
		}
		String getName3() {
			return name;
		}
		int getValue() {
			return value;
		}
		void increment() {
			++value;
		}
	}

	/**
	 * Walks the class list of the project, decompiling missing sources and building models. With a target
	 * name only that class is handled; if it is not listed, the list is refreshed and scanned once more.
	 * Returns a status code, -11 if the class could not be extracted from its jar, -1 on error.
	 */
	private int processListOfProjectClasses(Boolean decompileMode, String targetName, WorkerTask task) {
		byte result = 0;
		swingWorkerFoundChangesInProject = false;
		boolean targetHasPackage = false;
		if (targetName != null) {
			targetHasPackage = targetName.contains(".");
		}
		try {
			boolean openSourceChanged = false;
			int attempts = 2;
			// The scan runs at most twice; the second pass happens only when a named target was
			// not listed, and it starts by reading pending files again.
			scan: while (attempts-- > 0) {
				getNewFilesOneTime(processPath);
				int size = getXClassesSize();
				numOfClassesInProject = size;
				task.toPublish(new ProgressMessage("setMaxProgress", size));
				ProgressMessage progress = new ProgressMessage("progress", 0);
				boolean targetFound = false;
				for (int index = 0; index < size; index++) {
					// The same message object is published each time, with its value going from 1
					// to size.
					progress.increment();
					task.toPublish(progress);
					String className = getClassNameByIndex(index);
					if (targetName != null) {
						// A listed name matches when it equals the target, or, for a target
						// without a package, when it is "default." plus the target; for example
						// "Foo" matches "default.Foo", but "a.Foo" matches only "a.Foo".
						if (!className.equals(targetName) && (targetHasPackage || !className.startsWith("default.")
								|| !className.substring("default.".length()).equals(targetName))) {
							continue;
						}
						targetFound = true;
					}
					boolean stop;
					if (decompileMode != null) {
						stop = getStopSwingWorkerBuildTask();
					} else {
						stop = getCancelViewTask();
					}
					if (stop) {
						break scan;
					}
					boolean collectDependencies = false;
					if (decompileMode != null && !MainView.getReexamine()) {
						boolean originalSourcePresent = isOriginalSourcePresent(className);
						boolean decompiled = false;
						if (!originalSourcePresent && decompileMode == Boolean.TRUE) {
							try {
								if (!processInfo.hasClassFile(className)) {
									task.toPublish(new ProgressMessage("searching_for" + className, 0));
									if (!processInfo.extractClassFromJar(className)) {
										task.toPublish(new ProgressMessage("extrfrom_jar_failed" + className, 0));
										// This return skips the XML save and the open source save
										// below.
										return -11;
									}
								}
								// -2 means the open source data changed, 1 means a new source was
								// produced (dependencies are needed), and 2 means only
								// dependencies are needed.
								switch (decompileClassByIndex(index, task)) {
								case -2:
									openSourceChanged = true;
									break;
								case 1:
									decompiled = true;
									collectDependencies = true;
									break;
								case 2:
									collectDependencies = true;
									break;
								default:
									break;
								}
								if (decompiled) {
									swingWorkerFoundChangesInProject = true;
									result = 1;
								}
							} catch (Throwable t) {
							}
						}
						// Checked again because the work above may run long after the check at the
						// top of the loop.
						if (getStopSwingWorkerBuildTask()) {
							break scan;
						}
						// A built model gives result 3 over 1; with a target and no new model, the
						// target's stored status is returned.
						if (decompiled || originalSourcePresent) {
							collectDependencies = true;
							if (buildNextModel(index)) {
								swingWorkerFoundChangesInProject = true;
								result = 3;
							} else if (targetName != null) {
								result = getStatus(targetName);
							}
						}
					}
					// Without a target every class gets the permission check and the loop goes on,
					// so dependencies are never collected in that mode; with a target the loop
					// stops after the matching class.
					if (targetName == null) {
						int permitted = checkDecompilePermittedAndUpdateOpenSourceObject(className);
						if (permitted == -2 || permitted == 3) {
							openSourceChanged = true;
						}
						continue;
					}
					if (collectDependencies) {
						addClassDependencies(className, null);
					}
					break;
				}
				if (targetName != null && !targetFound) {
					FileUtils.writeClassNameFile(processPath, targetName);
					continue;
				}
				break;
			}
			// && binds before ||, so the XML is saved when a build pass found changes, or when a
			// view pass covered all classes.
			if (decompileMode != null && swingWorkerFoundChangesInProject || decompileMode == null && targetName == null) {
				try {
					if (task.isig_map_ref != null) {
						set_isig(task.isig_map_ref);
					}
					// Same lock as processFile and addClassDependencies, which change classesInfo
					// from the timer thread.
					synchronized (this) {
						saveToXml();
					}
				} catch (Exception e) {
				}
			}
			if (openSourceChanged) {
				// Saved once after the loop, however many classes changed it.
				processInfoListRef.saveOpenSourcePackagesObject(null);
			}
			return result;
		} catch (Exception e) {
			logger.error(e, e);
			return -1;
		}
	}

	public void addAndAttachDependencies(String extraString) {
		// Element 0 asks for the permission check; element 1 receives whether the scan was
		// allowed.
		boolean[] checkDecompPermitted = new boolean[] { true, false };
		if (true == addClassDependencies(extraString, checkDecompPermitted)) {
			try {
				attachClassDetails(extraString);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

	/**
	 * Static, so one stop flag is shared by all trees.
	 */
	public static synchronized void stopSwingWorkerBuildTask() {
		stopSwingWorkerBuild = true;
	}

	public static synchronized void allowSwingWorkerBuildTask() {
		stopSwingWorkerBuild = false;
	}

	public static synchronized boolean getStopSwingWorkerBuildTask() {
		return stopSwingWorkerBuild;
	}

	/**
	 * The first aggregator passed in is kept as aggregator1, the second as aggregator2; later ones are
	 * ignored.
	 */

	@Override
	public final void setAggregator(final HighlightAggregator aggregator1) {
		// The parameter has the same name as the field, so this.aggregator1 is the field.
		if (null == this.aggregator1) {
			this.aggregator1 = aggregator1;
			this.aggregator1.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {

					// Events whose source is a DynamicTree are skipped, so the notifyChange(this)
					// in updateAggregator does not come back here and reselect the tree.
					if (null != e && !DynamicTree.class.isInstance(e.getSource())) {
						determineNodes(DynamicTree.this.aggregator1);
						tree.setSelectionPaths(DynamicTree.this.aggregator1.getSelectedPaths()
								.toArray(new TreePath[0]));
						scrollSelectionToMiddle();
					}
				};
			});
		} else if (null == aggregator2) {
			aggregator2 = aggregator1;
			aggregator2.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					if (null != e && !DynamicTree.class.isInstance(e.getSource())) {
						determineNodes(aggregator2);
						tree.setSelectionPaths(aggregator2.getSelectedPaths().toArray(new TreePath[0]));
						scrollSelectionToMiddle();
					}
				};
			});
		}
	}

	final void updateAggregator() {
		if (null != aggregator1) {
			aggregator1.disableAnimateButtonIfVisible2();

			// getClassName sets actionString to "K" and the field or method lookups below
			// overwrite it with "F" or "M", so the mode ends up naming the most specific selected
			// part.
			String className = getClassName();
			if (className.isEmpty()) {
				return;
			}
			String fieldName = getFieldName();
			if (0 != fieldName.length()) {
				aggregator1.setSource(className, fieldName, "", "", "");
			} else {
				String methodName = getMethodName();
				String methodSignature = getMethodSignature();

				if (0 == methodName.length() && 0 == methodSignature.length()) {

					// Selection is neither a field nor a method, so walk back in preorder to the
					// nearest earlier MethodNodeInfo node; the path is not null here because a
					// class name was found.
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) tree.getSelectionPath()
							.getLastPathComponent();
					boolean found = false;
					Object userObject = null;

					while (true) {
						childNode = childNode.getPreviousNode();
						if (null != childNode) {
							userObject = childNode.getUserObject();
							found = userObject instanceof MethodNodeInfo;
						}
						if (null == childNode || found) {
							break;
						}
					}
					if (found) {
						MethodNodeInfo methodInfo = (MethodNodeInfo) userObject;
						methodName = checkForConstructor(methodInfo.getName());
						methodSignature = methodInfo.getSignature();
						actionString = "M";
					}
				}
				aggregator1.setSource(className, methodName, methodSignature, "", "");
			}
			aggregator1.setMode(actionString);

			try {
				aggregator1.highlightWithError(" ");
				aggregator1.notifyChange(this);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

	/**
	 * Maps the selected lines of the aggregator to tree paths and hands them back to it.
	 */
	private void determineNodes(HighlightAggregator aggregator) {
		TreePath path;

		// A set, so lines that lead to the same node give one path.
		Collection<TreePath> paths = new HashSet<TreePath>();

		for (Integer beginLine : aggregator.getSelectedLines()) {

			// Each selected line is queried in mode "T": an empty result means the class itself,
			// text with "(" is a method split at the first paren ("foo(int)" gives "foo" and
			// "(int)"), anything else is a field name.
			aggregator.setExtraInfo("," + beginLine.toString());
			aggregator.setMode("T");

			path = null;

			String highlightingAtLine = aggregator.getHighlightedSource();
			// A null result ends the whole call, so no paths are handed back, not even those
			// already collected.
			if (null == highlightingAtLine) {
				return;
			}
			if (0 == highlightingAtLine.length()) {
				path = getNodePathByClassName(aggregator.getFileName());
			} else if (highlightingAtLine.contains("(")) {
				int indexOfLparen = highlightingAtLine.indexOf("(");
				String methodName = highlightingAtLine.substring(0, indexOfLparen).trim();
				String methodSignature = highlightingAtLine.substring(indexOfLparen).trim();

				path = getNodePathByMethod(aggregator.getFileName(), methodName, methodSignature);
			} else {
				path = getNodePathByFieldName(aggregator.getFileName(), highlightingAtLine);
			}
			if (null != path) {
				paths.add(path);
			}
		}
		// With no paths found, the aggregator keeps its earlier selection.
		if (!paths.isEmpty()) {
			aggregator.setSelectedPaths(paths);
		}
	}

	private String getClassName() {
		TreePath path = tree.getSelectionPath();
		String className = "";

		if (null != path) {
			String packageName = getPackageFromTreePath(path);
			Object[] nodes = path.getPath();
			for (Object object : nodes) {
				// Nodes are walked from the root and the first one that gives a class name wins.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
				className = getClassNameFromNode(packageName, node);
				if (className.isEmpty()) {
					continue;
				}
				actionString = "K";
				break;
			}
		}
		return className;
	}

	private String getMethodName() {

		String methodName = "";
		TreePath path = tree.getSelectionPath();
		if (null != path) {
			methodName = checkForConstructor(getMethodNameFromNode((DefaultMutableTreeNode) path.getLastPathComponent()));
			if (0 != methodName.length()) {
				actionString = "M";
			}
		}
		return methodName;
	}

	/**
	 * Replace <init> with the short class name.
	 * @param methodName is the name of method node
	 * @return methodName if not init; otherwise, return classname without the package
	 */
	private String checkForConstructor(String methodName) {
		String initName = methodName;
		if ("<init>".equals(initName)) {
			String classNameWPackage = getClassName();
			// "a.b.Foo" gives "Foo"; a name without a dot is returned whole, since lastIndexOf
			// gives -1.
			initName = classNameWPackage.substring(classNameWPackage.lastIndexOf('.') + 1);
		}
		return initName;
	}

	private String getMethodSignature() {
		String methodSignature = "";
		TreePath path = tree.getSelectionPath();
		if (null != path) {
			methodSignature = getMethodSignatureFromNode((DefaultMutableTreeNode) path.getLastPathComponent());
		}
		return methodSignature;
	}

	private String getFieldName() {
		String fieldName = "";
		TreePath path = tree.getSelectionPath();
		if (null != path) {
			fieldName = getFieldNameFromNode((DefaultMutableTreeNode) path.getLastPathComponent());
			if (0 != fieldName.length()) {
				actionString = "F";
			}
		}
		return fieldName;
	}

	public final void readFromXml() {
		try {
			classesInfo = XmlMarshaller.read(xmlPathAndName);
		} catch (Exception e) {

			logger.error(e, e);
		}
	}

	/**
	 * Writes classesInfo to the XML file, if a path is set.
	 */
	public void saveToXml() {
		try {
			// An empty path skips the write.
			if (xmlPathAndName.length() > 0) {

				XmlMarshaller.write(classesInfo, xmlPathAndName);
			}
		} catch (Exception e) {

			logger.error(e.toString() + ", path=" + xmlPathAndName);
		}
	}

	public List<ClassesInfo.XClasses.XClass> getXClassesList() {
		return classesInfo.getXClasses().getXClass();
	}

	/**
	 * Returns the source file path of a class: under the class path root if an original source is known,
	 * else under the process path; null if the class is not listed.
	 * @param name  original class
	 */
	public String getSourcePath(String name) {
		String allpath = null;
		if (!name.isEmpty()) {

			String packageName = "";
			int ix = name.lastIndexOf("."); // pck.nam.classNam
			if (ix != -1) {
				packageName = name.substring(0, ix); // pck.nam
			}

			try {

				String key = name;
				// Inner classes are looked up under their outer class: "a.B$C" uses the key "a.B".
				if (name.contains("$")) {
					key = name.substring(0, name.indexOf("$"));
				}

				for (ClassesInfo.XClasses.XClass proc : getXClassesList()) {
					boolean res = false;
					if (key.equals(proc.getName())) {
						res = true;
					}
					if (res) {
						String path = proc.getOrigSrcP();
						if (path.length() > 0) {
							// The value "grepcode" is treated like an empty path, so the file is
							// placed under processPath.
							if (!path.equals("grepcode")) {
								File file = new File(path);
								StringBuilder sbbb = new StringBuilder();
								sbbb.append(MainView.getClassPathRoot());
								sbbb.append(processInfo.getName2().trim());
								if (ix != -1) {
									sbbb.append(File.separator).append(packageName.replace(".", File.separator));
								}
								sbbb.append(File.separator).append(file.getName());
								allpath = sbbb.toString();
							} else {
								// processPath is joined with no separator, so it must end with
								// one; with "/p/", "a.B" gives "/p/a/B.java".
								allpath = processPath + "" + key.replace(".", File.separator) + ".java";
							}
						} else {

							allpath = processPath + "" + key.replace(".", File.separator) + ".java";
						}
						break;
					}
				}
			} catch (Exception e) {}
		}
		return allpath;
	}

	public int getXClassesSize() {
		return getXClassesList().size();
	}

	public final boolean isEmptyXClassesList() {
		return getXClassesList().isEmpty();
	}

	private Boolean analysisPerformedBySameAccount() {

		return processInfo.isLicensedUser();
	}

	/**
	 * Whether the class tree of this process may be shown.
	 */
	public final boolean canViewClassTree() {
		LicenseManager lmr = LicenseManager.getInstance();

		if (processInfo.isOpenSource()) {
			return true;
		}

		Boolean viewGranted = processInfo.isTreeViewGranted();
		if (viewGranted == Boolean.TRUE) {
			return true;
		}

		Boolean jarMatchesAccount = processInfo.isLicensedUser();

		if (Boolean.FALSE == jarMatchesAccount) {
			return false;
		}

		if (processInfo.hasProjectSource()) {
			return true;
		}

		if (processInfo.isSourceMatched()) {
			return true;
		}

		String name = processInfo.getPackageName();
		boolean canViewBasedOnOpenPackage = DebugFlags.isInPackages(name, MainView.getOpenSourcePackages());

		if (lmr.isOwner()) {
			if (canViewBasedOnOpenPackage) {

				// viewGranted is null or FALSE here, since TRUE returned earlier; only null grants
				// the view.
				return viewGranted == null ? true : false;
			} else if (isOpenSource(name)) {

				return viewGranted == null ? true : false;
			} else {

				return false;
			}
		}

		if (canViewBasedOnOpenPackage) {

			return true;
		}

		if (isOpenSource(name)) {

			return true;
		}

		if (processInfo.hasRolFile()) {

			// With a rol file and an empty class list, the view is granted only when the owner is
			// known not to be verified; null or TRUE denies it.
			int count = getXClassesSize();
			if (count == 0) {
				if (Boolean.FALSE == processInfo.getOwnerVerified()) {

					return true;
				} else {

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Reads the pending files in the given folder: each line is either a class name or a library entry
	 * md5=name=ver=grp=art.
	 */
	public final void getNewFilesOneTime(String path) {
		if (!canViewClassTree()) {
			return;
		}

		// listFiles gives null when the path is not a folder; the loop then throws and only a
		// warning is logged.
		File[] files = new File(path).listFiles(sum.util.SumConstants.sumxclFilter);
		try {
			for (File file : files) {
				processFile(file);
			}
		} catch (Exception ignore) {

			logger.warn(ignore.toString());
		}
	}

	/**
	 * Whether a source site is known for the given name.
	 * @param name not blank
	 */
	protected static boolean isOpenSource(String name) {

		if (SourceSiteSearcher.findSourceSite(name) != null) {

			return true;
		}
		return false;
	}

	/**
	 * Starts a timer that checks the folder for new files every 2 seconds; does nothing if one runs
	 * already.
	 * @param path is the folder in which to look for new class files
	 * @param ext  is the extension
	 */
	public void getNewFilesOnDirectory(String path, String ext) {

		if (getNewFilesTimer != null) {
			return;
		}
		NewFileWatcher nfw = new NewFileWatcher(path, ext) {

			@Override
			protected void onNewFile(File file) {
				if (processFile(file)) {
				}
			}
		};
		getNewFilesTimer = new Timer();

		// The first check runs at once, then every 2000 ms on the Timer's own thread, which is why
		// processFile locks while it changes classesInfo.
		getNewFilesTimer.schedule(nfw, new Date(), 2000); // repeat task at every 2 seconds
	}

	public void stopNewFilesTimer() {

		if (getNewFilesTimer != null) {
			getNewFilesTimer.cancel();
		}
		// Cleared so that getNewFilesOnDirectory can start a new timer.
		getNewFilesTimer = null;
	}

	private boolean namePresentInXClassesList(String className) {
		boolean found = false;
		for (ClassesInfo.XClasses.XClass proc : getXClassesList()) {
			if (proc.getName().equals(className)) {
				found = true;
				break;
			}
		}
		return found;
	}

	private boolean processFile(File file) {

		String name = "";
		boolean lib = false;
		boolean success = false;
		int id = 0;

		try {
			BufferedReader input = new BufferedReader(new FileReader(file));
			String line = null;
			String[] tokens = null;

			while ((line = input.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				line = line.trim();
				synchronized (this) {
					// A trimmed line of at least 32 characters containing "=" is a library entry
					// whose first token is the md5; any other line is a class name.
					if (line.length() >= 32 && line.contains("=")) {
						lib = true;
						tokens = line.split("="); // md5, name, ver, grp, art
					} else {
						lib = false;
					}
					if (lib) {
						List<ClassesInfo.XLibs.XLib> libs = classesInfo.getXLibs().getXLib();
						// Ids start at 1 and follow the list size; class lines after a library
						// line get that library's id, and class lines before any library line get
						// none.
						id = libs.size() + 1;
						ClassesInfo.XLibs.XLib xlib = factory.createClassesInfoXLibsXLib();
						xlib.setMd5(tokens[0]);
						xlib.setName(tokens[1]);
						if (tokens.length > 2) {
							xlib.setVer(tokens[2]);
							if (tokens.length > 3) {
								xlib.setGrp(tokens[3]);
								if (tokens.length > 4) {
									xlib.setArt(tokens[4]);
								}
							}
						}
						xlib.setId(id);

						libs.add(xlib);
					} else {
						if (line.contains(File.separator)) {
							continue;
						}
						name = line;

						boolean found = namePresentInXClassesList(name);

						if (found) {
							continue;
						}
						if (name.endsWith("package-info.java")) {
							continue;
						}
						if (name.startsWith("default.")) {
							// 8 is the length of "default.".
							name = name.substring(8);
						}
						ClassesInfo.XClasses.XClass xclass = factory.createClassesInfoXClassesXClass();
						xclass.setName(name);
						xclass.setOrigSrcP("");
						xclass.setS("");
						if (id > 0) {
							xclass.setId(String.valueOf(id));
						}
						getXClassesList().add(xclass);
						success = true;
					}
				}
			}
			// The file is deleted only after the save; on IOException it stays in place and
			// nothing is logged.
			input.close();
			synchronized (this) {
				saveToXml();
			}
			boolean deleted = file.delete();
			if (!deleted) {
				file.deleteOnExit();
			}
		} catch (IOException ignore) {
		} catch (Exception ignore) {
			logger.error(ignore, ignore);
		}
		// True only when a class was added; a file holding only library lines gives false.
		return success;
	}

	public Rectangle getDynamicTreeBounds() {
		return this.getBounds();
	}

	/**
	 * True if the tree shows more than one row.
	 */
	public boolean isTreeDisplayed() {
		// The root alone is one row, so only shown children make this true.
		return tree.getRowCount() > 1;
	}

	/**
	 * Check for attached nodes.
	 * @return true if the class node has child nodes
	 */
	public boolean isDetailAttached(String packagedClassName) {
		boolean status = false;
		TreePath tpath = getNodePathByClassName(packagedClassName);
		if (tpath != null) {
			status = ((DefaultMutableTreeNode) tpath.getLastPathComponent()).getChildCount() > 0;
		}
		return status;
	}

	/**
	 * Scans the class file of the given class for its dependencies. If checkIt_and_rlt is given, its first
	 * element asks for the decompile permission check and the second receives the result.
	 */
	private synchronized boolean addClassDependencies(String classNameLow, boolean[] checkIt_and_rlt) {

		boolean rlt = false;
		try {
			// In reexamine mode nothing is scanned and false is returned.
			if (!MainView.getReexamine()) {
				if (checkIt_and_rlt == null) {
					String className = classNameLow.replace(".", File.separator);
					StringBuffer fname = new StringBuffer();
					// As in getSourcePath, processPath must end with a separator; "a.B" becomes
					// processPath + "a/B.class" on a "/" system.
					fname.append(processPath).append(className);
					fname.append(".class");
					rlt = dependencyCollector.scanFile(fname.toString());
				} else {
					// The result defaults to true; the permission check runs only when element 0
					// asks for it and no original source is present.
					checkIt_and_rlt[1] = true;
					if (checkIt_and_rlt[0]) {
						if (!isOriginalSourcePresent(classNameLow)) {
							checkIt_and_rlt[1] = processInfoListRef.checkDecompilePermitted(classNameLow);
						}
					}
					if (checkIt_and_rlt[1]) {
						String className = classNameLow.replace(".", File.separator);
						StringBuffer fname = new StringBuffer();
						fname.append(processPath).append(className);
						fname.append(".class");
						rlt = dependencyCollector.scanFile(fname.toString());
					}
				}
			}
		} catch (Exception e) {
			logger.error("can't get class details. " + e);
		}
		return rlt;
	}

	public void setPathToOriginalSource(String className, String sourcePath) {
		try {

			for (ClassesInfo.XClasses.XClass proc : getXClassesList()) {
				if (className.equals(proc.getName())) {
					proc.setOrigSrcP(sourcePath);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	public void setPathToOriginalSourceAndStatus(String className, String sourcePath, byte status,
			ArrayList<ClassesInfo.XClasses.XClass> classesInfoBackup) {
		try {

			boolean res = false;
			for (ClassesInfo.XClasses.XClass proc : getXClassesList()) {
				if (className.equals(proc.getName())) {
					res = true;
					proc.setOrigSrcP(sourcePath);
					proc.setState(status);
					break;
				}
			}
			if (!res) {
				ClassesInfo.XClasses.XClass saveExists = factory.createClassesInfoXClassesXClass();
				saveExists.setName(className);
				saveExists.setOrigSrcP(sourcePath);
				saveExists.setState(status);
				// With a backup list the new entry goes there and the live list is left unchanged.
				if (classesInfoBackup != null) {
					classesInfoBackup.add(saveExists);
				} else {

					logger.info("added 'missing' " + className + " to XClasses.");
					getXClassesList().add(saveExists);
				}
			}
		} catch (Exception e) {
		}
	}
}
