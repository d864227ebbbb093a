package sum.ee.ui.dynamictree;

import java.awt.Color;
import java.awt.Toolkit;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.log4j.Logger;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.FileViewFrame;
import sum.ee.ui.HighlightAggregator;
import sum.ee.ui.MainView;
import sum.ee.ui.ModelStatistics;
import sum.ee.ui.RaceCatcher;
import sum.ee.ui.SourceCodePanel;
import sum.ee.ui.decompiler.DecompilerWrapper;
import sum.ee.ui.modelviewer.ModelViewer;
import sum.crypto.util.CallNativeTask;
import sum.crypto.util.Const;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.StatusFlags;
import sum.crypto.util.SumUtil;
import sum.ee.xml.ClassesInfo;
import sum.ee.xml.ObjectFactory;
import sum.util.FileUtils;
import sum.util.FileUtils2;
import sum.util.JavaSourceParser;
import sum.util.OsUtils;

/**
 * Panel holding the tree of the project classes.
 */
public class DynamicTree extends JPanel implements PropertyChangeListener, AggregatorAware {

	/**
	 * Message published by the background tasks via toPublish()
	 */
	class ProgressMessage {
		String	name;
		int		value;

		/**
		 * Constructor
		 * @param name
		 * @param value
		 */
		ProgressMessage(final String name, final int value) {
			this.name = name;
			this.value = value;
		}

		String getName() {
			return name;
		}

		int getValue() {
			return value;
		}

		void increment(){ 
			value++;
		}
	} //ProgressMessage

	private static final Logger logger = Logger.getLogger(DynamicTree.class.getName());
	private static final DecompilerWrapper decompiler;

	public enum OverwriteMode {
		OVERWRITE_ALL,
		FAILED_DECOMPILATIONS,
		ABSENT_ORIG_SOURCE
	}

	/**
	 * While set, update() leaves the tree untouched
	 */
	private final StatusFlags sync_flag = new StatusFlags();
	private final String processName;
	private final ObjectFactory factory;
	private HighlightAggregator aggregator1;
	private ClassesInfo classesInfo;

	private String getPathToClassFile(final String className) {
		String name;
		StringBuilder builder = new StringBuilder();
		builder.append(MainView.getClassPathRoot());
		builder.append(processName);
		builder.append(File.separator);
		name = className;
		if (name.startsWith("default.")) {
			// Strips the 8-character "default." prefix, so "default.Foo" resolves to "Foo.class"
			// directly under the process folder and not under a "default" folder.
			name = name.substring(8, name.length());
		}
		// Example: "a.b.C" becomes root + process + separator + "a/b/C.class" on a "/" file
		// system.
		String classNameSegment = name.replace(".", File.separator);
		builder.append(classNameSegment);
		builder.append(".class");
		name = builder.toString();
		return name;
	}

	/**
	 * Decompiles the class at the given index via DecompilerWrapper if that is permitted
	 * @param index
	 * @param task
	 * @return 1 if decompiled, 2 if decompiling failed, else the permission status
	 */
	private int decompileClassByIndex(final int index, WorkerTask task) {
		int status = -1;
		ClassesInfo.XClasses.XClass xc;
		xc = getXClassesList().get(index);

		status = checkDecompilePermittedAndUpdateOpenSourceObject(xc.getName());

		// only 0 and 3 permit decompiling, any other status is returned as is
		if (status == 0 || status == 3) {
			if (decompiler.decompileIfNeeded(xc, processName)) {
				status = 1;
				task.toPublish(new ProgressMessage("Decompile allowed " + xc.getName(), 0));
			} else {
				status = 2;
				task.toPublish(new ProgressMessage("Failed to decompile " + xc.getName(), 0));
			}
		}
		return status;
	}

	/**
	 * Checks if this is to effectively overwrite existing status.
	 * @param minStatus status from which on the existing one counts as overwritten
	 * @param newSource the code semantics behind the change in status
	 * @param className looking for.
	 * @return warning message, empty if nothing is overwritten
	 */
	private String isCurrentStatusSameOrHigher(final byte minStatus, final String newSource, final String className) {
		String msg = "";
		boolean flag = false;
		byte actualSourceStatus;
		try {
			for (ClassesInfo.XClasses.XClass xclass : getXClassesList()) {
				//checks if name is same
				if (!className.equals(xclass.getName())) {
					continue;
				}

				actualSourceStatus = xclass.getState();
				flag = true;
				// A state at or above minStatus, or exactly -3, counts as overwritten; only the
				// first class with this name is examined.
				if (actualSourceStatus >= minStatus || -3 == actualSourceStatus) {
					msg = "You are about to overwrite a state " + Const.describeState(false, actualSourceStatus)
							+ "\nwith a result of new " + newSource + ".\nDo you want to proceed?";
				}
				break;
			}
			if (!flag) {
				logger.error("Not found class with name: " + className);
			}

		} catch (Exception e) {
		}
		return msg;
	}

	/**
	 * Attaches the details of all classes if no class is selected
	 * @param name not used
	 * @param details not used
	 */
	private void showClassDetails(String name, String details) {
		try {
			int n = getXClassesList().size();
			if (0 == n) {
				return;
			}
			String selectedClassName = getSelectedClass();
			// Details of all classes are attached only when no class is selected.
			if (null == selectedClassName || 0 >= selectedClassName.length()) {
				for (int i = 0; i < n; i++) {
					String nameStr = getXClassesList().get(i).getName();
					attachClassDetails(nameStr);
				}
			}
		} catch(Exception e) {
			logger.error(e);
		}			
	} //showClassDetails

	/**
	 * Returns ClassEntry holding the status of the original source and its location
	 * @param itemName
	 * @return null if the class is not found
	 */
	ClassEntry getStatusOrigSourcePath(String itemName) {
		ClassEntry classEntry = null;
		try {
			for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
				String name = xc.getName();
				if (itemName.equals(name)) {
					int status = xc.getState();
					String origSrcP = xc.getOrigSrcP();
					classEntry = new ClassEntry(itemName, status, origSrcP);
					break;
				}
			}
		} catch (Exception e) {
		}
		return classEntry;

	}

	/**
	 * @param className
	 * @return status of the class, -99 if not found
	 */
	public byte getStatus(String className) {
		// -99 is returned for an unknown class and also when the lookup throws.
		byte status = -99;
		try {
			for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
				if (className.equals(xc.getName())) {
					status = xc.getState();
					break;
				}
			}
		} catch (Exception e) {
		}
		return status;
	}

	public void setStatus(String className, byte status) {
		try {
			if (0 == getXClassesList().size()) {
				logger.error("could not set status of " + className + " xClasses list is empty.");
				return;
			}
			// Only the first entry with a matching name is changed.
			for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
				if (className.equals(xc.getName())) {
					xc.setState(status);
					break;
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	public void update(String className, int index, boolean expand) {
		// While sync_flag is set nothing happens, including the XML save.
		if (!sync_flag.isSet()) {
			populateTree(className, index, false);
			// className must not be null; an empty name populates the tree without adding
			// dependencies.
			if (className.length() > 0) {
				boolean[] flags = new boolean[2];
				flags[0] = true;
				boolean added = addClassDependencies(className, flags);
				try {
					// Class details are attached only when addClassDependencies reports something
					// added.
					if (added) {
						attachClassDetails(className);
					}
				} catch (Exception e) {
				}
			}
			if (expand) {
				expandTree();
			} else {
				collapseTreeToClasses();
			}
			// Saved last, so the file reflects the tree after population, dependencies and
			// details.
			saveToXml();
		}
	}

	/**
	 * Replaces the XClasses of classesInfo by copies sorted by class name
	 */
	private void sortXClasses() {
		try {
			List<String> sortedNames = getSortedNames();
			// Lists of zero or one name are left as they are, because there is nothing to sort.
			if (null != sortedNames && 1 < sortedNames.size()) {
				ClassesInfo.XClasses classes = factory.createClassesInfoXClasses();
				for (String name : sortedNames) {
					// findMatchingXClass returns the first entry with that name, so duplicate
					// names turn into two copies of the first entry.
					ClassesInfo.XClasses.XClass xc = findMatchingXClass(name);
					if (xc != null) {
						classes.getXClass().add(xc);
					}
				}
				// The list now holds copies, so XClass objects fetched earlier are no longer part
				// of classesInfo.
				classesInfo.setXClasses(classes);
			}
		} catch (Exception e) {
			logger.error("Failed to insert sorted collection into empty xClasses object. " + e.toString());
		}
	}

	private List<String> getSortedNames() {
		List<String> list = new ArrayList<String>();
		for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
			list.add(xc.getName());
		}
		if (!list.isEmpty()) {
			Collections.sort(list);
		}
		return list;
	}

	/**
	 * @param className
	 * @return a new copy of the XClass with the given name, null if not found
	 */
	private ClassesInfo.XClasses.XClass findMatchingXClass(String className) {
		ClassesInfo.XClasses.XClass copy = null;
		for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
			String name = xc.getName();
			if (!className.equals(name)) {
				continue;
			}
			copy = factory.createClassesInfoXClassesXClass();
			copy.setName(name);
			copy.setId(xc.getId());
			copy.setOrigSrcP(xc.getOrigSrcP());
			copy.setState(xc.getState());
			copy.setS(xc.getS());
			// Only headers without a space are looked at, and only "nodes" and "lines" (matched in
			// any case) are copied; other fields are not carried over.
			for (String header : ModelStatistics.HEADERS) {
				if (!header.contains(" ")) {
					try {
						String lowerHeader = header.toLowerCase();
						if (lowerHeader.equals("nodes")) {
							copy.setNodes(xc.getNodes());
							continue;
						}
						if (lowerHeader.equals("lines")) {
							copy.setLines(xc.getLines());
						}
					} catch (Exception e) {
						logger.error(e, e);
					}
				}
			}
			break;
		}
		return copy;
	}

	/**
	 * Lets the user select the java source of the class and copies it into the project
	 * @param className
	 * @return success
	 */
	final boolean browseCopyOriginalSource(String className) {
		// Each browse starts from an empty path; the folder of the chosen file is saved as the
		// last open path.
		String lastOpenPath = "";
		FileViewFrame fileViewFrame = new FileViewFrame(lastOpenPath);
		File selectedFile = fileViewFrame.bringSource(className);
		if (null == selectedFile) {
			return false;
		}
		String parent = selectedFile.getParent();
		if (parent != null) {
			MainView.saveLastFileOpenPath(parent);
		}
		boolean isCheckedPackage = true;
		boolean isCheckedClass = true;
		boolean success = copyOriginalSource(selectedFile, className, isCheckedPackage, isCheckedClass, null, null);
		return success;
	}

	/**
	 * Copies a java source file into the project, sets path and status of the classes it contains
	 * and clears the views that show the affected source.
	 * @param srcFile corresponding to class and potentially packaged, single java source file
	 * @param className qualified classname
	 * @param isCheckedPackage whether or not to check package
	 * @param isCheckedClass whether or not to check class
	 * @param entries
	 * @param packageName package used when className is null
	 * @return success
	 */
	private boolean copyOriginalSource(File srcFile, String className, boolean isCheckedPackage, boolean isCheckedClass,
			ArrayList<ClassesInfo.XClasses.XClass> entries, String packageName) {
		try {
			String srcPath = srcFile.getCanonicalPath();
			String queriedClassName = null;
			String pack = "";
			if (null != className) {
				// Example: "a.b.C" gives class "C" and package "a.b"; "default.C" gives "C" with
				// an empty package; "C" gives "C" with an empty package.
				final int packageDelim = className.lastIndexOf(".");
				if (packageDelim > 0) {
					queriedClassName = className.substring(packageDelim + 1);
					if (!className.startsWith("default.")) {
						pack = className.substring(0, packageDelim);
					}
				} else {
					queriedClassName = className;
				}
			} else if (null != packageName) {
				pack = packageName;
			}
			if (isCheckedPackage) {
				String recordedPackage = JavaSourceParser.getPackageName(srcPath);
				String eemsg;
				// A null package from the parser skips this check.
				if (null != recordedPackage && !pack.equals(recordedPackage)) {
					eemsg = "The selected file: " + recordedPackage + " belongs to package different from the " + className;
					SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
						eemsg, "Invalid Source File for Selected Class", JOptionPane.ERROR_MESSAGE, null);
					return false;
				}
			}
			ArrayList<String> classes = null;
			try {
				classes = JavaSourceParser.listClassNames(srcPath);
			} catch (IOException e1) {
				logger.error(srcPath + " " + e1.toString());
				return false;
			}

			if (isCheckedClass) {
				if (!classes.contains(queriedClassName)) {
					// The error dialog appears only for interactive single-file copies; bulk
					// copies with the package check off fail without a message.
					if (isCheckedPackage) {
						String msg = "cannot find class " + queriedClassName
								+ " in selected source file.";
						SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(), msg,
								"Invalid Source File for Selected Class", JOptionPane.ERROR_MESSAGE,
								null);
					}
					return false;
				}
			}

			ClassEntry statusPath;
			if (null != className) {
				statusPath = getStatusOrigSourcePath(className);
				// The index of a ClassEntry holds the state and its digest holds the original
				// source path; the copy is skipped when state 2 already points at this same file.
				if (null != statusPath && 2 == statusPath.getIndex()
						&& statusPath.getDigest().equals(srcFile.getCanonicalPath())) {
					return true; // same source already attached
				}
			}

			int status;
			// The destination mirrors the package: "a.b" with "C.java" gives root + process +
			// "/a/b/C.java".
			String targetPath = pack.replace(".", File.separator);
			try {
				StringBuilder builder = new StringBuilder();
				builder.append(MainView.getClassPathRoot()).append(processName).append(File.separator);
				if (!targetPath.isEmpty()) {
					builder.append(targetPath).append(File.separator);
				}
				String destinationBasePath = builder.toString();
				String destPath = destinationBasePath;
				String destName = srcFile.getName();
				destPath += destName;
				File destinationFile = new File(destPath);
				setSourceCopyInProgress(true);
				SumUtil.copyFile(srcFile, destinationFile);
				status = 2;
				for (String srcClassName : classes) {
					// Every top-level class declared in the file gets the same source path and
					// state 2.
					if (srcClassName.contains("$")) { // skip all internal/inner classes
						continue;
					}
					String classNameQualified;
					if (!pack.isEmpty()) {
						classNameQualified = pack + "." + srcClassName;
					} else {
						classNameQualified = srcClassName;
					}
					setPathToOriginalSourceAndStatus(classNameQualified, srcFile.getCanonicalPath(), (byte) status, entries);
					CallNativeTask.queryUser(destinationBasePath);
					// Project files for each class are removed by simple class name from the "SE"
					// folder beside the copied source.
					SumUtil.deleteProjectFiles(destinationBasePath + "SE", srcClassName);
				} // for classes
				// The field is read once into a local so that the null check and the later uses
				// see the same aggregator.
				HighlightAggregator aggregator1 = this.aggregator1;
				if (null != aggregator1) {
					ModelViewer modelViewerInstance = aggregator1.getModelViewer();
					if (null != modelViewerInstance) {
						modelViewerInstance.clearClassGraphView();
					} else {
						logger.error("copyOriginalSource: Can't find instance of ModelViewer");
					}
					SourceCodePanel sourceCodePanelInstance = aggregator1.getSourcePanel();
					if (null != sourceCodePanelInstance) {
						String filename = sourceCodePanelInstance.getLoadedFilename();
						if (null != filename) {
							if (filename.equals(destPath)) {
								// null the loaded file of source code panel and repeat the global update of the aggregator
								sourceCodePanelInstance.setNullLoadedFile();
								updateAggregator();
							} else {
								// Example: a file name "a.b.C" gives the suffix "a/b/C", which
								// matches a loaded ".../a/b/C.java", so a panel showing the class
								// from another location is also cleared.
								String suffix = aggregator1.getFileName().replace('.', File.separatorChar);
								if (filename.endsWith(suffix + ".java")) { // ends with class name
									sourceCodePanelInstance.setNullLoadedFile();
									updateAggregator();
								}
							}
						}
					}
				}
				setSourceCopyInProgress(false);
				return true;
			} catch (IOException ioex) {
				String xpmsg = "Failed to bring java source  file for [" + className + " ] Exception: " + ioex;
				logger.error("(-) " + xpmsg);
				return false;
			}
		} catch (IOException e) {
			logger.error(e, e);
			return false;
		}
	}

	/**
	 * User selects a folder, then the sources of the given package found in it are attached
	 * via copyOriginalPackageSourceFiles3
	 * @param className package name
	 * @return -1 if nothing was selected or on error, 0 on success, 1 on failure
	 */
	private int copyOriginalPackageSourceFiles(String className) {
		int flag = -1;

		String lastPath = "";
		try {
			String memoryTitle = "Attach Sources from Folder";
			FileViewFrame fileViewFrame = new FileViewFrame(lastPath);
			File selectedFile = fileViewFrame.addPackage(memoryTitle);
			if (null == selectedFile) {
				return flag;
			}

			// a root directory is refused
			if (OsUtils.isWindows()) {
				// Paths of 3 characters or fewer, such as "C:\", are refused on Windows; elsewhere
				// the limit is 4, so "/" and "/tmp" are refused but "/home" is accepted.
				if (selectedFile.getAbsolutePath().length() <= 3) {
					Toolkit.getDefaultToolkit().beep();
					return flag;
				}
			} else {
				if (selectedFile.getAbsolutePath().length() <= 4) {
					Toolkit.getDefaultToolkit().beep();
					return flag;
				}
			}

			ArrayList<String> list = new ArrayList<String>();
			FileUtils2.collectDirectoryPaths(selectedFile, list);
			String parent;
			if (null != selectedFile) {
				parent = selectedFile.getPath();
				MainView.saveLastFileOpenPath(parent);
			}
			boolean success = copyOriginalPackageSourceFiles3(className, list);
			if (success){
				flag = 0;
			} else {
				flag = 1;
			}
		} catch (Exception e) {
			logger.error(e,e);
		}

		return flag;
	}

	/**
	 * Copies the java sources found in the given paths whose package is the package of the class.
	 * @param className qualified classname
	 * @param list collected paths
	 * @param isCheckedClass whether or not to check class
	 * @param entries
	 * @return true if sources of the package were found
	 */
	private boolean copyOriginalPackageSourceFiles2(String className, List<String> list, boolean isCheckedClass, ArrayList<ClassesInfo.XClasses.XClass> entries) {
		boolean isSated = false;
		try {
			// className must contain a dot; without one, substring(0, -1) throws, the exception is
			// logged and false is returned.
			int begArtifDelim = className.lastIndexOf(".");
			String pack = className.substring(0, begArtifDelim);

			// gather the directories of this package
			ArrayList<String> reducedList = new ArrayList<String>();
			String pathToMatch = pack.replace('.', File.separatorChar);
			for (String path : list) {
				// This is a plain string suffix match, so "x/aa/b" also matches package "a.b"; the
				// package declaration check below removes such directories.
				if (path.endsWith(pathToMatch)) {
					reducedList.add(path);
				}
			}
			if (reducedList.isEmpty()) {
				return isSated;
			}
			// scan the reduced list for java sources
			ArrayList<String> listJavaLocatedInPackageDirectory = new ArrayList<String>();
			for (String path : reducedList) {
				FileUtils.collectFilesEndingWith(new File(path), ".java", listJavaLocatedInPackageDirectory);
			}
			if (listJavaLocatedInPackageDirectory.isEmpty()) {
				return isSated;
			}
			ArrayList<String> listJavaPackageMatchesPath = new ArrayList<String>();
			for (String path : listJavaLocatedInPackageDirectory) {
				String packageNameOfFile = JavaSourceParser.getPackageName(path.toString());
				if (null != packageNameOfFile && packageNameOfFile.equals(pack)) {
					listJavaPackageMatchesPath.add(path);
				}
			}
			if (listJavaPackageMatchesPath.isEmpty()) {
				return isSated;
			}
			setSourceCopyInProgress(true);
			for (String path : listJavaPackageMatchesPath) {
				if (path.endsWith("package-info.java")) {
					// skip package-info!
					continue;
				}
				File srcFile2 = new File(path);
				// With isCheckedClass true, only files declaring the simple name of className get
				// copied; the others return false from copyOriginalSource and are skipped.
				copyOriginalSource(srcFile2, className, false, isCheckedClass, entries, null);
			}
			setSourceCopyInProgress(false);
			// True means sources of the package were found, not that any copy succeeded, since the
			// copy results are ignored.
			isSated = true;
		} catch (Exception e) {
			logger.error(e, e);
		}
		return isSated;
	}

	/**
	 * Copies the java sources found in the given paths whose package is the given package.
	 * @param packageName
	 * @param list collected paths
	 * @return true if sources of the package were found
	 */
	private boolean copyOriginalPackageSourceFiles3(String packageName, List<String> list){
		boolean isSated = false;
		try {
			// gather the directories of this package
			ArrayList<String> reducedList = new ArrayList<String>();
			String pathToMatch = packageName.replace('.', File.separatorChar);
			for (String path : list) {
				if (path.endsWith(pathToMatch)) {
					reducedList.add(path);
				}
			}
			if (reducedList.isEmpty()) {
				return isSated;
			}
			// scan the reduced list for java sources
			ArrayList<String> listJavaLocatedInPackageDirectory = new ArrayList<String>();
			for (String path : reducedList) {
				FileUtils.collectFilesEndingWith(new File(path), ".java", listJavaLocatedInPackageDirectory);
			}
			if (listJavaLocatedInPackageDirectory.isEmpty()) {
				return isSated;
			}
			ArrayList<String> listJavaPackageMatchesPath = new ArrayList<String>();
			for (String path : listJavaLocatedInPackageDirectory) {
				String packageNameOfFile = JavaSourceParser.getPackageName(path.toString());
				if (null != packageNameOfFile && packageNameOfFile.equals(packageName)) {
					listJavaPackageMatchesPath.add(path);
				}
			}
			if (listJavaPackageMatchesPath.isEmpty()) {
				return isSated;
			}
			setSourceCopyInProgress(true);
			boolean register = false;
			for (String path : listJavaPackageMatchesPath) {
				if (path.endsWith("package-info.java")) {
					// skip package-info!
					continue;
				}
				File srcFile2 = new File(path);
				String filterClassname = null;
				// A null className makes copyOriginalSource take the package from packageName and
				// skip the class check, so every file of the package is copied and all its
				// top-level classes get their path and status set.
				copyOriginalSource(srcFile2, filterClassname, false, register, null, packageName);
			}
			setSourceCopyInProgress(false);
			isSated = true;
		} catch (Exception e) {
			logger.error(e, e);
		}
		return isSated;
	}

	/**
	 * Background task copying the original sources of the project classes from a selected folder
	 */
	class SourceCopierTask extends JPSwingWorker<Void, ProgressMessage>{
		File selectedFile;
		OverwriteMode action;
		String instructionToUser;
		private int progressOldValue;

		/**
		 * Constructor
		 * @param file
		 * @param overwriteMode
		 * @param instructionToUser 
		 */
		SourceCopierTask(File file, OverwriteMode overwriteMode, String instructionToUser) {
			this.selectedFile = file;
			this.action = overwriteMode;
			this.instructionToUser = instructionToUser;
		}

		@Override
		public void process(List<ProgressMessage> progressMessages) {
			try {
				for (ProgressMessage progressMessage : progressMessages) {
					int value = progressMessage.getValue();
					String name = progressMessage.getName();
					if (name.equals("progress")) {
						MainView.setProgressBarValue(value);
						// progressOldValue keeps the previous value so listeners get both old and
						// new progress.
						firePropertyChange(name, progressOldValue, value);
						progressOldValue = value;
						continue;
					} else if (name.equals("instructionToUser")) {
						RaceCatcher.getMainView().clickContentionListSelection();
					} else if (name.equals("progressMax")) {
						try {
							// process() runs on the event dispatch thread, so the whole UI pauses
							// for half a second here.
							Thread.sleep(500);
						} catch (InterruptedException e) {
						} //let progressMax show.
						MainView.setProgressBarVisible(false);
						MainView.setStatusText("");
					} else if (name.equals("setMaxProgress")) {
						MainView.setStatusText("");
						MainView.statusMessageLabel.setForeground(Color.BLACK);
						String string = "Synchronizing project with original sources";
						MainView.setStatusText(string);
						MainView.setProgressBarVisible(true);
						MainView.setProgressBarMax(value);
					}
				} //loop through progressMessages
			} catch (Exception e) {
				logger.error(e.toString());
			}
		} //process List<ProgressMessage> progressMessages

		/**
		 * @param progressMessage
		 */
		public void toPublish(ProgressMessage progressMessage) {
			publish(progressMessage);
		}

		@Override
		protected Void doInBackground() {
			try {
				ArrayList<String> packageSourcesCollected = new ArrayList<String>(); 
				FileUtils2.collectDirectoryPaths(selectedFile, packageSourcesCollected);
				ArrayList<ClassesInfo.XClasses.XClass> entries = new ArrayList<ClassesInfo.XClasses.XClass>();
				int itemTotal = getXClassesList().size();
				toPublish(new ProgressMessage("setMaxProgress", itemTotal)); 
				boolean copied = false;
				int counter = 0;
				
				ProgressMessage progressMessage = new ProgressMessage("progress", 0);
				// The counter advances before inner classes are skipped, so they still count
				// towards progress, which ends at itemTotal - 1.
				for (ClassesInfo.XClasses.XClass xc : getXClassesList() ) {
					// The same ProgressMessage instance is published on every pass with its value
					// changed, so a chunk coalesced by process() can hold it several times, each
					// showing the latest value.
					progressMessage.value = counter++;
					toPublish(progressMessage);

					String name = xc.getName();
					if (name.contains("$")) { // skip all inner classes
						continue;
					}

					// Only OVERWRITE_ALL copies anything; the other modes just step the progress
					// bar.
					switch (action) {
					case OVERWRITE_ALL:
						if(copyOriginalPackageSourceFiles2(name, packageSourcesCollected, true, entries)) {
							copied = true;
						}
						break;
					default:
						break;
					}
				}
				// Entries gathered by the copies are added only after the loop, because adding to
				// getXClassesList() while iterating over it would throw
				// ConcurrentModificationException.
				for(ClassesInfo.XClasses.XClass clazz : entries) {
					getXClassesList().add(clazz);
				}
				if (copied) {
					allowSwingWorkerBuildTask();
					listProjectClasses(0, null, null, null);
				} else {
					MainView.setProgressBarVisible(false);
					SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(), 
							"No new sources were added.", "Information", JOptionPane.INFORMATION_MESSAGE, null);
				}
				if (null != instructionToUser) {
					toPublish(new ProgressMessage("instructionToUser", 0));
				}
			} catch (Exception e) {
			}
			// Sent even after an exception, so the progress bar is hidden in every case.
			toPublish(new ProgressMessage("progressMax", 0));
			return null;
		}

	} //SourceCopierTask


	/**
	 * Name, source status and original source path of a class
	 */
	class ClassEntry {
		String name;
		int index;
		String digest;

		/**
		 * Constructor
		 * @param name
		 * @param index
		 * @param digest
		 */
		ClassEntry(String name, int index, String digest) {
			this.name = name;
			this.index = index;
			this.digest = digest;
		}

		/**
		 * Get the classname
		 * @return
		 */
		String getName() {
			return name;
		}

		int getIndex() {
			return index;
		}

		String getDigest() {
			return digest;
		}
	}

	/**
	 * Looks up the xlib record with lib.getId() == id
	 * @param id of an already known external library
	 * @return null if not found
	 */
	private ClassesInfo.XLibs.XLib getXlib_NodeReference_ForLibId(int id) {
		ClassesInfo.XLibs.XLib xlib = null;
		// Returns the first library with the id; getXLibs() must not be null.
		for (ClassesInfo.XLibs.XLib lib : classesInfo.getXLibs().getXLib()) {
			if (lib.getId() == id)
				return lib;
		}
		return xlib;
	}

	/**
	 * Gets the source of the class from grepcode, locating it by the library coordinates
	 * @param targetPath
	 * @param xc
	 * @param coordinates
	 * @param lib
	 * @param whetherToSaveXML
	 */
	private void getSourceFromGrepCodeDotCom(final String targetPath, final ClassesInfo.XClasses.XClass xc, String[] coordinates, ClassesInfo.XLibs.XLib lib, boolean whetherToSaveXML) {
		String host = "http://grepcode.com/file/";
		StringBuilder builder = new StringBuilder();
		String selectedKey = xc.getName();
		String fileSource = selectedKey.replace('.', '/');
		boolean addedBehavedLibraryVersion = false;
		String group = null, artifact = null, version = null;
		if (null != lib) {
			group = lib.getGrp();
			artifact = lib.getArt();
			version = lib.getVer();
			if (null != group && null != artifact && null != version) {
				addedBehavedLibraryVersion = true;
			}
		}
		// fall back to the coordinates
		if (!addedBehavedLibraryVersion && null != coordinates) {
			// Coordinates need at least five elements: group at 3, artifact at 4 and version at 2.
			// Group and artifact must be non-empty, while the version only needs to be non-null.
			group = coordinates[3];
			artifact = coordinates[4];
			version = coordinates[2];
			if (null != group && !group.isEmpty() && null != artifact && !artifact.isEmpty() && null != version) {
				addedBehavedLibraryVersion = true;
			}
		}
		if (addedBehavedLibraryVersion) {
			String repo = "repo1.maven.org/maven2/";
			builder.append(host);
			builder.append(repo);
			builder.append(group);
			builder.append("/");
			builder.append(artifact);
			builder.append("/");
			builder.append(version);
			builder.append("/");
			builder.append(fileSource);
			builder.append(".java");
			builder.append("?v=source");
		}
		// Without a complete group, artifact and version, coordinates[1] is used as the path
		// segment before the file name.
		if (0 == builder.length()) {
			if (null != coordinates && 1 < coordinates.length) {
				if (null != coordinates[1] && !coordinates[1].isEmpty()) {
					builder.append(host);
					builder.append(coordinates[1]);
					builder.append("/");
					builder.append(fileSource);
					builder.append(".java");
					builder.append("?v=source");
				}
			}
		}
		if (0 < builder.length()) {
			if (SumUtil.checkRemoteJavaSource(builder.toString(), targetPath, selectedKey)) {
				String outmsg = "Success getting source of " + selectedKey;
				logger.info(outmsg);
				// The state and source path are set before the save, so the XML records the
				// fetched source.
				byte sourceStatus = 2;
				xc.setState(sourceStatus);
				xc.setOrigSrcP("grepcode");
				if (whetherToSaveXML) {
					outmsg += ". Now click on the Contentions List entry";
					// saveToXml runs under this object's monitor.
					synchronized (this) {
						saveToXml();
					}
				}
				MainView.setStatusText(outmsg);
			} else {
				String outmsg = "could not get source of " + selectedKey;
				logger.warn(outmsg);
				MainView.setStatusText(outmsg);
			}
		} else {
			String outmsg = "Could not resolve library version for class " + selectedKey + ". Cannot get source from grepcode";
			logger.warn(outmsg);
			MainView.setStatusText(outmsg);
		}
	}

}
