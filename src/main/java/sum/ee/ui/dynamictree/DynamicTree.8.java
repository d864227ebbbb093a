package sum.ee.ui.dynamictree;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.Timer;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.ProcessInfoList;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.decompiler.DecompilerWrapper;
import sum.ee.ui.HighlightAggregator;
import sum.crypto.util.DependencyScanner;
import sum.crypto.util.SumUtil;
import sum.ee.xml.ClassesInfo;
import sum.ee.xml.ObjectFactory;
import sum.util.OsUtils;

/**
 * Panel showing the class tree of a process: packages, their classes, and the
 * methods and fields of those classes.
 */
public class DynamicTree extends JPanel implements PropertyChangeListener, AggregatorAware {

	/**
	 * Expanding recurses into every non-leaf descendant. Collapsing touches only the direct
	 * children of parent and does not recurse. Exceptions from a collapse are ignored.
	 */
	private static void expandOrCollapseTreeInLine(final boolean expand,
			final JTree tree, DefaultMutableTreeNode parent) {
		Enumeration enumChilds = parent.children();
		while (enumChilds.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChilds
					.nextElement();
			if (expand) {
				if (!child.isLeaf()) {
					tree.expandPath(new TreePath(child.getPath()));
					DynamicTree.expandOrCollapseTreeInLine(expand, tree, child);
				}
			} else
				try {
					tree.collapsePath(new TreePath(child.getPath()));
				} catch (Exception e) {}
		}
	}

	private void expandOrCollapseTree(final boolean expand, final JTree tree,
			final DefaultMutableTreeNode parent) {
		// The wait cursor doubles as a busy flag. A request made while an earlier run has not
		// finished is dropped.
		if (isCursorWaiting())
			return;
		allowSwingWorkerBuildTask();
		// JTree must be changed on the event dispatch thread, so calls from other threads are
		// queued there.
		if (SwingUtilities.isEventDispatchThread()) {
			runExpandOrCollapseMethod(expand, tree, parent);
		} else {
			SwingUtilities.invokeLater(new Runnable() { // based on AWT event
															// queue
						public void run() {
							runExpandOrCollapseMethod(expand, tree, parent);
						}
					});
		}
	}

	private void runExpandOrCollapseMethod(boolean expand, JTree tree,
			DefaultMutableTreeNode parent) {
		startWaitCursor();
		Enumeration enumChilds = parent.children();
		// The selection and its row offset are captured before the tree changes, so the same row
		// can be put back in view afterwards.
		final TreePath selectedPath = tree.getSelectionPath();
		final int rowNr = getRowsNrFromViewPortTop(selectedPath);
		// The stop request is checked once per top-level child. A stop leaves the remaining
		// children unchanged.
		while (enumChilds.hasMoreElements()
				&& !getStopSwingWorkerBuildTask()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChilds
					.nextElement();
			if (expand) {
				if (!child.isLeaf()) {
					tree.expandPath(new TreePath(child.getPath()));
					DynamicTree.expandOrCollapseTreeInLine(expand, tree, child);
				} // if NOT leaf
			} // if expand
			else
				try {
					tree.collapsePath(new TreePath(child.getPath()));
				} catch (Exception e) {}
		}
		// Restoring is queued behind the expansion events, and the wait cursor is cleared only
		// then. This keeps isCursorWaiting() true until the view has settled.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				restoreRowInView(selectedPath, rowNr);
				stopWaitCursor();
			}
		});
	}

	/**
	 * Collapses every child of each child of the given parent.
	 * @param tree
	 * @param parent
	 */
	void collapseTreeToClasses2(final JTree tree,
			final DefaultMutableTreeNode parent) {
		// This method never sets the wait cursor, so its own runs do not block each other. It is
		// only skipped while expandOrCollapseTree is working.
		if (isCursorWaiting())
			return;
		SwingUtilities.invokeLater(new Runnable() { // based on AWT event
			// queue
			public void run() {
				Enumeration enumChilds = parent.children();
				while (enumChilds.hasMoreElements()) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChilds
							.nextElement();
					// Each child of parent stays as it is. Only the children of each child are
					// collapsed.
					DynamicTree.expandOrCollapseTreeInLine(false, tree, child);
				}
			}
		});
	}

	private String getSelectedClass() {
		TreePath selectedPath = tree.getSelectionPath();
		return getClassNameFromPath(selectedPath);
	}

	private String getSelectedPackage() {
		TreePath selectedPath = tree.getSelectionPath();
		String ret = "";
		try {
			if (null == selectedPath)
				return ret;
			/**
			 * tree's path structure is: "[root,packagename,classname]", so we
			 * skip what is before ',' and return what is between ',' and "]".
			 */
			String[] tokens = selectedPath.toString().split(",", 2);
			if (tokens.length < 2)
				return ret;
			String tmp = tokens[1].trim();
			ret = (tmp.endsWith("]") ? tmp.substring(0, (tmp.length() - 1))
					: tmp);
		} catch (Exception e) {
			logger.error("getSelectedPackage: " + e.toString());
		}
		return ret;
	}

	/**
	 * Handles only full class name.
	 */
	private TreePath getNodePathByClassName(final String tempClassName) {
		// Names may arrive slash-separated. "java/util/List" gives package "java.util" and class
		// "List". A name with no dot is looked up under the "default" package node.
		final String className = tempClassName.replace('/', '.');
		final int lastIndex = className.lastIndexOf(".");
		final String packageName, partialClassName;
		if (lastIndex == -1) {
			packageName = "default";
			partialClassName = className;
		} else {
			packageName = className.substring(0, lastIndex);
			partialClassName = className.substring(lastIndex + 1);
		}
		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			if (pkgNode.toString().equals(packageName)) {
				Enumeration enumClasses = pkgNode.children();
				while (!found && enumClasses.hasMoreElements()) {
					DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) enumClasses
							.nextElement();
					Object uo = classNode.getUserObject();
					if (uo instanceof ClassEntry) {
						String name = ((ClassEntry) uo).getName();
						// This is a prefix match, so the first class in tree order whose name
						// begins with partialClassName is taken.
						if (name.startsWith(partialClassName)) {
							found = true;
							ret = new TreePath(classNode.getPath());
						}
					}
				}
				// Only the first package node with an equal name is searched. The outer loop ends
				// here whether or not a class matched.
				break;
			}
		}
		return ret;
	}

	private TreePath getNodePathByPackageName(final String tempPackageName) {
		final String packageName = tempPackageName.replace('/', '.');
		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			// This is a prefix match: the first package in tree order whose name starts with the
			// argument is returned.
			if (pkgNode.toString().startsWith(packageName)) {
				found = true;
				ret = new TreePath(pkgNode.getPath());
			}
		}
		return ret;
	}

	/**
	 * Handles partial class name
	 */
	private TreePath getNodePathByPartialName(
			final String tempPartialClassName) {
		final String partialClassName = tempPartialClassName.replace('/', '.');
		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			// Package nodes are tried first by prefix. The split into package and class is only
			// attempted when no package name starts with the argument.
			if (pkgNode.toString().startsWith(partialClassName)) {
				found = true;
				ret = new TreePath(pkgNode.getPath());
			}
		}
		if (ret == null) {
			final int lastIndex = partialClassName.lastIndexOf(".");
			final String packageName, partialName;
			if (lastIndex == -1) {
				packageName = "default";
				partialName = partialClassName;
			} else {
				packageName = partialClassName
						.substring(0, lastIndex);
				partialName = partialClassName
						.substring(lastIndex + 1);
			}
			enumPkgs = rootNode.children();
			found = false;
			while (!found && enumPkgs.hasMoreElements()) {
				DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
						.nextElement();
				if (pkgNode.toString().equals(packageName)) {
					Enumeration enumClasses = pkgNode.children();
					while (!found && enumClasses.hasMoreElements()) {
						DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) enumClasses
								.nextElement();
						Object uo = classNode.getUserObject();
						if (uo instanceof ClassEntry) {
							String name = ((ClassEntry) uo).getName();
							if (name.startsWith(partialName)) {
								found = true;
								ret = new TreePath(classNode.getPath());
							}
						}
					}
					break;
				}
			}
		}
		return ret;
	}

	private TreePath getNodePathByMethod(final String tempClassName, String methodName, final String signature) {
		final String className = tempClassName.replace('/', '.');
		final int lastIndex = className.lastIndexOf(".");
		final String packageName, partialClassName;
		if (lastIndex != -1) {
			packageName = className.substring(0, lastIndex);
			partialClassName = className.substring(lastIndex + 1);
		} else {
			packageName = "default";
			partialClassName = className;
		}
		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			if (pkgNode.toString().equals(packageName)) {
				Enumeration enumClasses = pkgNode.children();
				while (!found && enumClasses.hasMoreElements()) {
					DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) enumClasses
							.nextElement();
					Object uo = classNode.getUserObject();
					if (uo instanceof ClassEntry) {
						String name = ((ClassEntry) uo).getName();
						// Method lookup needs an exact simple class name, unlike the prefix match
						// in getNodePathByClassName.
						if (partialClassName.equals(name)) {
							ret = checkMethodNodes(classNode, partialClassName,
									methodName, signature);
							// found is set only when the member was located, so other class nodes
							// in the same package are still checked.
							found = null != ret;
						}
					}
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Members sit two levels below the class node, under category nodes, so both levels are
	 * searched.
	 */
	private TreePath checkMethodNodes(DefaultMutableTreeNode classNode, String className,
			final String methodName, final String signature) {
		TreePath ret = null;
		boolean found = false;
		Enumeration enumCategory = classNode.children();
		while (!found && enumCategory.hasMoreElements()) {
			DefaultMutableTreeNode categoryNode = (DefaultMutableTreeNode) enumCategory
					.nextElement();
			Enumeration enumMethods = categoryNode.children();
			while (!found && enumMethods.hasMoreElements()) {
				DefaultMutableTreeNode methodNode = (DefaultMutableTreeNode) enumMethods
						.nextElement();
				Object uo = methodNode.getUserObject();
				if (uo instanceof MethodNodeInfo) {
					MethodNodeInfo mri = (MethodNodeInfo) uo;
					String name = mri.getName();
					boolean isSameMethod = false;
					if (name.equals(methodName))
						isSameMethod = true;
					else if (name.equals("<init>")) // a constructor is asked for by its class name
						isSameMethod = methodName.equals(className);
					if (isSameMethod) {
						// A null signature matches the first member with that name, which is the
						// first overload in tree order.
						if (signature == null) {
							ret = new TreePath(methodNode.getPath());
							found = true;
						}
						else {
							String methodSignature = mri.getSignature();
							boolean areSame = signature.equals(methodSignature);
							// The given signature may be either the stored form or its simplified
							// form, so both are compared.
							if (!areSame)
								areSame = signature.equals(SumUtil.simplifySignature(methodSignature));
							if (areSame) {
								ret = new TreePath(methodNode.getPath());
								found = true;
							}
						}
					}
				} // if MethodNodeInfo
			}
		}
		return ret;
	}

	private TreePath getNodePathByFieldName(final String tempClassName, String fieldName) {
		final String className = tempClassName.replace('/', '.');
		final int lastIndex = className.lastIndexOf(".");
		final String packageName, partialClassName;
		if (lastIndex != -1) {
			packageName = className.substring(0, lastIndex);
			partialClassName = className.substring(lastIndex + 1);
		} else {
			packageName = "default";
			partialClassName = className;
		}

		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			if (pkgNode.toString().equals(packageName)) {
				Enumeration enumClasses = pkgNode.children();
				while (!found && enumClasses.hasMoreElements()) {
					DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) enumClasses
							.nextElement();
					Object uo = classNode.getUserObject();
					if (uo instanceof ClassEntry) {
						String name = ((ClassEntry) uo).getName();
						if (partialClassName.equals(name)) {
							ret = checkFieldNodes(classNode, fieldName);
							found = null != ret;
						}
					}
				}
				break;
			}
		}
		return ret;
	}

	private TreePath checkFieldNodes(DefaultMutableTreeNode classNode,
			final String fieldName) {
		TreePath ret = null;
		boolean found = false;
		Enumeration enumCategory = classNode.children();
		while (!found && enumCategory.hasMoreElements()) {
			DefaultMutableTreeNode categoryNode = (DefaultMutableTreeNode) enumCategory
					.nextElement();
			Enumeration enumMethods = categoryNode.children();
			while (!found && enumMethods.hasMoreElements()) {
				DefaultMutableTreeNode methodNode = (DefaultMutableTreeNode) enumMethods
						.nextElement();
				Object uo = methodNode.getUserObject();
				if (uo instanceof VariableNodeInfo) {
					VariableNodeInfo vni = (VariableNodeInfo) uo;
					String name = vni.getName();
					if (fieldName.equals(name)) {
						ret = new TreePath(methodNode.getPath());
						found = true;
					}
				}
			}
		}
		return ret;
	}

	private DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
			Object child) {
		return addObject(parent, child, false);
	}

	private DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
			Object child, boolean shouldBeVisible) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
		// A null parent means the node is added at the top level under rootNode.
		if (null == parent)
			parent = rootNode;
		// Insertion goes through the model so the tree is notified. The new node is always
		// appended after the existing children.
		treeModel.insertNodeInto(childNode, parent, parent.getChildCount());
		if (shouldBeVisible) {
			tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}
		return childNode;
	}

	private String getClassNameFromPath(TreePath tp) {
		String ret = "";
		try {
			String packageName = getPackageFromTreePath(tp);
			// An empty package means the path is not at class depth, and an empty name is
			// returned.
			if (0 != packageName.length()) {
				DefaultMutableTreeNode classChild = (DefaultMutableTreeNode)tp
						.getLastPathComponent();
				ret = getClassNameFromNode(packageName, classChild);
			}
		} catch (Exception e) {
			logger.error("getClassNameFromPath: " + e.toString());
		}
		return ret;
	}

	private String getPackageFromTreePath(TreePath tp) {
		String packageName = "";
		if (null != tp) {
			/**
			 * tree's path structure is: "[root,packagename,classname]", so we
			 * return the packagename part.
			 */
			String[] tokens = tp.toString().split(",", 3);
			if (tokens.length < 3)
				return packageName;
			packageName = tokens[1].trim();
		}
		return packageName;
	}

	private String getClassNameFromNode(String packageName,
			DefaultMutableTreeNode classChild) {
		String className = "";
		Object uo = classChild.getUserObject();
		if (uo instanceof ClassEntry) {
			ClassEntry ce = (ClassEntry) uo;
			// A ClassEntry holds only the simple name, so it is joined to the package: "java.util"
			// and "List" give "java.util.List". A ClassNodeInfo holds a slash-separated full name,
			// which is converted to dots.
			className = packageName + "." + ce.getName();
		}
		else if (uo instanceof ClassNodeInfo) {
			ClassNodeInfo cni = (ClassNodeInfo) uo;
			className = cni.getName().replace("/", ".");
		}
		return className;
	}

	private String getMethodNameFromNode(DefaultMutableTreeNode methodChild) {
		return getNameFromNode(methodChild, MethodNodeInfo.class);
	}

	private String getMethodSignatureFromNode(DefaultMutableTreeNode methodChild) {
		String ret = "";
		Object uo = methodChild.getUserObject();
		if (uo instanceof MethodNodeInfo) {
			MethodNodeInfo mni = (MethodNodeInfo) uo;
			ret = mni.getSignature();
		}
		return ret;
	}

	private String getFieldNameFromNode(DefaultMutableTreeNode methodChild) {
		return getNameFromNode(methodChild, VariableNodeInfo.class);
	}

	private String getNameFromNode(DefaultMutableTreeNode tempNode, Class<? extends NodeInfo> tempclass) {
		String ret = "";
		Object uo = tempNode.getUserObject();
		// The node's name is returned only when its user object is of the requested NodeInfo type.
		// Otherwise the result is empty.
		if ((tempclass).isInstance(uo)) {
			NodeInfo mni = (NodeInfo) uo;
			ret = mni.getName();
		}
		return ret;
	}

	private void configureKeyAdapter() {
		tree.addKeyListener(new KeyAdapter() {

			private static final String SPACE = " ";

			@Override
			public void keyTyped(KeyEvent e) {
				String char_ = String.valueOf(e.getKeyChar());
				// Space toggles the selected node between expanded and collapsed. keyTyped is used
				// because it reports the character rather than the key code.
				if (SPACE.equals(char_)) {
					updateAggregator();
					TreePath path = tree.getSelectionPath();
					if (null != path) {
						if (tree.isCollapsed(path)) {
							tree.expandPath(path);
						} else {
							tree.collapsePath(path);
						}
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (27 == e.getKeyCode()) { //KeyEvent.VK_ESCAPE
					// Escape only requests cancellation, and only while a source copy is running.
					// Otherwise the key has no effect here.
					if (processInfo.getClassTree().isSrcCpyInProgress()) {
						processInfo.getClassTree().setCancelSourceCopy(true);
					}
				}
			}
		});
	}

	public synchronized void setSourceCopyInProgress(boolean value) {
		// Synchronized so that setting this flag does not interleave with other synchronized calls
		// on this panel.
		sync_flag.setActive(value);
	}

	/**
	 * @return true if user pressed ESC key,
	 * stop source copying
	 * @see processInfo.getClassTree().setCancelSourceCopy()
	 */
	public boolean getCancelSourceCopy() {
		return sync_flag.getPaused();
	}

	public void setCancelSourceCopy(boolean value) {
		sync_flag.setPaused(value);
	}

	public void setCancelViewTask(boolean value) {
		sync_flag.setFailed(value);
	}

	public boolean getCancelViewTask() {
		return sync_flag.getFailed();
	}

	protected void setViewTaskInProgress(boolean value) {
		sync_flag.setClosed(value);
	}

	private static final Logger logger = Logger.getLogger(DynamicTree.class
			.getName());

	private static ProcessInfoList processInfoListRef;

	private static final String SEE_CTL_F = " (See <Ctl>+F)";
	private static final String SEE_CTL_CMD_F = " (See <Ctl>+<Cmd>+F)";
	private static String SeeCtl_F = "";

	static {
		try {
			// The shortcut hint is picked once per class load, based on the operating system.
			if (OsUtils.isMacOs())
				SeeCtl_F = SEE_CTL_CMD_F;
			else
				SeeCtl_F = SEE_CTL_F;

			// If this block throws, processInfoListRef stays null. SeeCtl_F also stays empty if
			// the OS check itself failed.
			processInfoListRef = ProcessInfoList.getInstance();
		}
		catch (Exception e) {
			logger.error("failed to get instance of ProcessInfoList object: " + e);
		}
	}

	private static final String DECOMPILE_AND_BUILD = "Decompile and Build Model";
	private static final String REMOVE_ORIGINAL_SOURCE = "Remove Original Source";

	private static final String FIND = "Find";

	private static final String AttachOwnedSource = "Attach Source to prove ownership";

	private static final String INCLUDE_IN_DNS = "Include in DNS";
	private static final String REMOVE_FROM_DNS = "Remove from DNS";
	private static final String RemoveFromDnsTooltip = "Remove from Do Not Study filter for Next Run";
	private static final String IncludeInDnsTooltip = "Include in Do Not Study filter for Next Run";

	private static final String INCLUDE_IN_PackagesIN = "Include in Packages IN";
	private static final String REMOVE_from_PackagesIN = "Remove from Packages IN";
	private static final String Incl_IN_Pack_IN_Tooltip = "Include in Packages IN filter for Next Run";
	private static final String Remove_from_Pack_IN_Tooltip = "Remove from Packages IN filter for Next Run";

	private static final String REMOVE_from_MethodDnsFilter = "Remove from Method DNS";
	private static final String INCLUDE_InMethodDnsFilter = "Include in Method DNS";
	private static final String ShowMethodInProfilerView = "Profile";

	private static final String BUILD_MODEL = "Build Model";

	private static final DecompilerWrapper decompiler = DecompilerWrapper.getInstance();

	public void startWaitCursor() {
		// Starting and stopping are both idempotent. The flag is what the busy checks in the
		// expand and collapse methods read.
		if (cursorIsWaiting)
			return;
		cursorIsWaiting = true;
		setCursor(MainView.waitCursor);
	}

	public void stopWaitCursor() {
		if (!cursorIsWaiting)
			return;
		setCursor(MainView.defaultCursor);
		cursorIsWaiting = false;
	}

	/**
	 * @see #startWaitCursor()
	 * @see #stopWaitCursor()
	 */
	private boolean isCursorWaiting() {
		return cursorIsWaiting;
	}

	public final void addItoObserveable() {
		processInfo.getPanel().addItoObservable();
	}

	public enum OverwriteMode {
		OVERWRITE_ALL, FAILED_DECOMPILATIONS, ABSENT_ORIG_SOURCE
	}

	public final int checkDecompilePermittedAndUpdateOpenSourceObject (String className) {
		return processInfoListRef.checkDecompilePermittedAndUpdateOpenSourceObject(className);
	}

	public final boolean isSrcCpyInProgress () {
		return sync_flag.getActive();
	}

	public final boolean isViewTaskInProgress () {
		return sync_flag.getClosed();
	}

	/**
	 * One flag object carries four states. Active means a source copy is in progress, paused means
	 * the copy was cancelled, failed means the view task was cancelled, and closed means a view
	 * task is in progress.
	 */
	private final sum.crypto.util.StatusFlags sync_flag = new sum.crypto.util.StatusFlags();

	private final DefaultMutableTreeNode rootNode;
	private final DefaultTreeModel treeModel;
	private final JTree tree;

	/**
	 * The renderer for the tree
	 */
	private final DynamicTreeCellRenderer leafRenderer;
	/**
	 * The processingInfo of the process, the base of which class-tree is built
	 */
	final ProcessInfo processInfo;
	private final String processPath, processName, xmlPathAndName;
	/**
	 * The de-serialization object.
	 */
	private final ObjectFactory factory;
	private DependencyScanner dependencyCollector;
	private HighlightAggregator aggregator1, aggregator2;
	private ClassesInfo classesInfo;
	private String actionString;

	private JScrollPane scrollPane;

	private boolean cursorIsWaiting;

	private Timer getNewFilesTimer;

	private static final String IS_NOT_KNOWN_AS_OPENSOURCE_OR_YOUROWNPACKAGE =
			"This project is not known as Open Source. Attach source to prove ownership: \n"
			+ "select and right click on Class Tree node of the package";
}
