package sum.ee.ui.dynamictree;

import java.awt.Color;
import java.beans.PropertyChangeListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.Enumeration;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;

import sum.depends.xml.ClassesContent.ClassContent;
import sum.depends.xml.ClassesContent.ClassContent.Fields;
import sum.depends.xml.ClassesContent.ClassContent.Fields.Field;
import sum.depends.xml.ClassesContent.ClassContent.Methods;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Allocs;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Params;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Params.Param;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.HighlightAggregator;
import sum.ee.ui.MainView;
import sum.ee.ui.ModelStatistics;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.RaceCatcher;
import sum.crypto.util.CallNativeTask;
import sum.crypto.util.DependencyScanner;
import sum.crypto.util.SumUtil;
import sum.ee.xml.ClassesInfo.XClasses.XClass;
import sum.util.DebugFlags;

/**
 * Panel holding a tree of package nodes with class nodes beneath. Class nodes carry a build
 * status, source path and line and node counts.
 */
public class DynamicTree extends JPanel implements PropertyChangeListener, AggregatorAware {
	private int numOfClassesInProject;

	private static final Logger logger = Logger.getLogger(DynamicTree.class.getName());

	private final DefaultMutableTreeNode rootNode;
	private final DefaultTreeModel treeModel;
	private final JTree tree;

	final ProcessInfo processInfo;
	private final String processPath;
	private final String processName;
	private DependencyScanner dependencyCollector = null;

	private HighlightAggregator aggregator1 = null;
	private HighlightAggregator aggregator2 = null;

	/**
	 * processPath is used as a prefix with no separator added, so it must end with one. For
	 * processPath "/p/" and name "a.b.C" the model file is "/p/a/b/SE/C/C.mdl". A returnCode of -1
	 * skips the existing-model check and forces a build.
	 */
	private byte buildModelByReturnCode(final String name, int returnCode) {
		String std = "";
		final StringBuilder nameChain = new StringBuilder(processPath);
		int partSep = name.lastIndexOf(".");

		String packageName;
		String fileName;

		if (partSep == -1) {
			packageName = "";
			fileName = name;
		} else {
			packageName = name.substring(0, partSep);
			fileName = name.substring(partSep + 1);
			nameChain.append(packageName.replace('.', File.separatorChar)).append(File.separator);
		}

		// Test if the Model is already built.
		StringBuffer sbFile = new StringBuffer(nameChain.toString());
		sbFile.append("SE").append(File.separator);
		sbFile.append(fileName).append(File.separator);
		sbFile.append(fileName).append(".mdl");

		File mdlPath = new File(sbFile.toString());
		if (mdlPath.exists() && -1 != returnCode) {
			std = "Model is previously built for " + name;
			if (DebugFlags.isDebugEnabled())
				logger.info(std);
			if (SwingUtilities.isEventDispatchThread())
				MainView.setStatusText(std);

			// 7 means the model exists and no original source path is recorded. 8 means it exists
			// and one is recorded.
			int b = 0 == getPathToOriginalSource(name).length() ? 7 : 8;

			updateModelCountsByClassName(name, sbFile.toString());
			if (getStatus(name) != b)
				setStatus(name, (byte) b);

			return (byte) b;
		}

		// Not built
		String path = getPathToOriginalSource(name);
		// The source file is the last segment of the recorded path, or "<fileName>.java" when
		// there is no path or the path is the "grepcode" marker.
		if (!path.isEmpty()) {
			if (!path.equals("grepcode"))
				nameChain.append(path.substring(path.lastIndexOf(File.separator) + 1));
			else {
				nameChain.append(fileName);
				nameChain.append(".java");
			}
		} else {
			nameChain.append(fileName);
			nameChain.append(".java");
		}

		String sourceFile = nameChain.toString();

		String retval;
		if (-1 != returnCode)
			retval = CallNativeTask.queryBuild(sourceFile);
		else
			retval = CallNativeTask.queryBuildArg(sourceFile, fileName);

		// A null reply is handled as a failed build (-1) with an empty interface name, so it takes
		// the same path as a native failure.
		if (null == retval)
			retval = ",-1";

		int res = -100;
		// The reply reads "Iface,code;Iface,code" for several interfaces, or "Iface,code" for one.
		// res keeps the code of the last entry. A piece without a comma, or with a non-numeric
		// code, throws out of this method.
		if (retval.contains(";")) { // interface name, status
			String[] lines = retval.split(";");
			for (String line : lines) {
				String[] arr = line.split(",");
				if (0 == arr[0].trim().length())
					continue;
				int code = Integer.valueOf(arr[1]);
				res = digestResults(packageName, arr[0], code, sourceFile);
			}
		} else if (retval.contains(",")) {
			String[] arr = retval.split(",");
			int code = Integer.valueOf(arr[1]);
			res = digestResults(packageName, arr[0], code, sourceFile);
		}

		// Notify the aggregators of the change in model status.
		if (null != aggregator1)
			aggregator1.update((Object) this);
		if (null != aggregator2)
			aggregator2.update((Object) this);

		// res is still -100 only when the reply held neither ';' nor ','. The class is then marked
		// -1 so it is retried, unless its status is 2.
		if (res == -100)
			if (2 != getStatus(name))
				setStatus(name, (byte) -1); // Failed. Retry.
		return (byte) res;
	}

	/**
	 * Maps native status to tree status: 0→3, 1→6, -1/-2→-3, -3→-33, -4→-1. Any other value
	 * returns -100 and leaves the status untouched. A status is only written when it differs from
	 * the stored one.
	 */
	private byte digestResults(String packageName, String interfaceName, int status, String sourceFile) {
		String finaltd = null;
        int code = -100;
		String ifcFullName;
		// For package "javax.servlet.http" and interface "HttpServletRequestWrapper" this gives
		// "javax.servlet.http.HttpServletRequestWrapper".
		if (packageName.isEmpty()) // cannot be null
			ifcFullName = interfaceName; // like Request
		else
			ifcFullName = packageName + "." + interfaceName; // like javax.servlet.http.HttpServletRequestWrapper

		if (0 == status) {
			finaltd = "Model is built for " + ifcFullName;
			if (DebugFlags.isDebugEnabled())
				logger.info(finaltd);
			code = 3;

			updateModelCounts(sourceFile);
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		} else if (1 == status) {
			if (DebugFlags.isDebugEnabled())
				logger.info("[ ++ ] Not Building Models for Interface " + ifcFullName);
			code = 6;
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		} else if (-1 == status || -2 == status) { // from CallNative
			finaltd = "Model is not built for " + ifcFullName;
			logger.info(finaltd);
			code = -3;
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		} else if (-3 == status) { // Errors when built
			finaltd = "Model is built with errors for " + ifcFullName;
			logger.error(finaltd);
			code = -33;
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		} else if (-4 == status) { // Retry requested
			logger.info("Retry Model build. ");
			code = -1;
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		}

        // The status bar is only touched from the event dispatch thread.
        if (null != finaltd && SwingUtilities.isEventDispatchThread())
			MainView.setStatusText(finaltd);
		
		return (byte)code;
	}

	private void updateModelCounts(String sourceFile) {
		int index = findXClassIndexByName(sourceFile);

		if (-1 != index) {
			// Counts are zeroed first so keys absent from the file read as 0. An entry without '='
			// throws.
			zeroModelCounts(index);

			String[] linesOfCount = readCountsLine(sourceFile);
			if (null == linesOfCount)
				return;

			for (String str : linesOfCount) {
				String[] arr = str.split("=");
				setXClassCountsField(index, arr[0], arr[1]);
			}
		}
	}

	/**
	 * Counts are read from the model's own directory, unlike updateModelCounts which derives the
	 * path from the source file.
	 */
	private void updateModelCountsByClassName(String xClassName, String modelPath) {
		int xClassIndex = -1;

		int numOfClasses = getXClassesSize();
		for (int i = 0; i < numOfClasses; i++) {
			String name = getClassNameByIndex(i);
			if (xClassName.equals(name)) {
				xClassIndex = i;
				break;
			}
		}

		if (-1 != xClassIndex) {
			zeroModelCounts(xClassIndex);

			String[] linesOfCount = readCountsLineByModelPath(modelPath);
			if (null == linesOfCount)
				return;

			for (String str : linesOfCount) {
				String[] arr = str.split("=");
				setXClassCountsField(xClassIndex, arr[0], arr[1]);
			}
		}
	}

	/**
	 * Turns a source path into a dotted class name. For classRoot "/r/", processName "proj" and
	 * "/r/proj/a/b/C.java" it gives "a.b.C". The extra 1 skips the separator after processName. A
	 * name already in dotted form passes through unchanged. Returns -1 when no class matches.
	 */
	private int findXClassIndexByName(String sourceFile) {
		String strFix = "";
		String sourceFileNormalized = sourceFile;
		String classRoot = MainView.getClassPathRoot();

		if (sourceFile.startsWith(classRoot))
			sourceFileNormalized = sourceFile.substring(classRoot.length()).substring(processName.length() + 1);

		if (sourceFileNormalized.endsWith(".java"))
			sourceFileNormalized = sourceFileNormalized.substring(0, sourceFileNormalized.length() - 5);

		sourceFileNormalized = sourceFileNormalized.replace(File.separator, ".");
		sourceFileNormalized = sourceFileNormalized.replace('/', '.');

		int xClassIndex = -1;

		int numOfClasses = getXClassesSize();
		for (int i = 0; i < numOfClasses; i++) {
			String xclassName = getClassNameByIndex(i);
			if (sourceFileNormalized.equals(xclassName)) {
				xClassIndex = i;
				break;
			}
		}
		return xClassIndex;
	}

	/**
	 * Returns "" for a bad index, so callers just find no match.
	 */
	private String getClassNameByIndex(int index) {
		String xclassName = "";
		
		try {
			XClass xc = getXClassesList().get(index);
			xclassName = xc.getName();
		} catch (Exception e) {
			logger.error("Invalid Index: " + index + " Exception: " + e.toString());
		}

		return xclassName;
	}

	private String[] readCountsLine(String sourceFile) {
		String[] arrAll = null;
		// sourceFile must end in ".java" (5 chars) and contain a separator. "/p/a/C.java" reads
		// "/p/a/SE/C/counts.txt". Only the first line is read, as "key=value;key=value".
		String temp = sourceFile.substring(0, sourceFile.length() - 5);
		int pos = temp.lastIndexOf(File.separator);
		String baseFileName = temp.substring(pos + 1);
		StringBuilder sb = new StringBuilder(temp.substring(0, pos));
		sb.append(File.separator);
		sb.append("SE");
		sb.append(File.separator);
		sb.append(baseFileName);
		sb.append(File.separator);
		sb.append("counts.txt");
		File srcfile = new File(sb.toString());
		try {
			BufferedReader in = new BufferedReader(new FileReader(srcfile));
			String line = in.readLine();
			in.close();
			if (line != null && line.length() > 0)
				arrAll = line.split(";");
		} catch (IOException e) {
			// no counts available
		}
		return arrAll;
	}

	private String[] readCountsLineByModelPath(String modelPath) {
		String[] arrAll = null;
		// Drops ".mdl" (4 chars) and then the file name. "/p/a/SE/C/C.mdl" reads
		// "/p/a/SE/C/Counts.txt".
		String temp = modelPath.substring(0, modelPath.length() - 4);
		int pos = temp.lastIndexOf(File.separator);
		StringBuilder sb = new StringBuilder(temp.substring(0, pos));
		sb.append(File.separator).append("Counts.txt");
		File srcfile = new File(sb.toString());
		try {
			BufferedReader in = new BufferedReader(new FileReader(srcfile));
			String line = in.readLine();
			in.close();
			if (line != null && line.length() > 0)
				arrAll = line.split(";");
		} catch (IOException e) {
			// no counts available
		}
		return arrAll;
	}

	/**
	 * Non-numeric values are logged and skipped.
	 */
	private void setXClassCountsField(int xClassIndex, String key, String value) {
		try {
			setXClassCountToValue(getXClassesList().get(xClassIndex), key, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			logger.error(e.toString());
		}
	}

	/**
	 * Only "nodes" and "lines" are applied; other keys are ignored.
	 */
	private void setXClassCountToValue(XClass xc, String key, int val) {
		try {
			if (key.equals("nodes")) {
				xc.setNodes(val);
			} else if (key.equals("lines")) {
				xc.setLines(val);
			}
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	private void zeroModelCounts(int idx) {
		XClass xc;
		xc = getXClassesList().get(idx);
		// Headers containing a space are not count keys and are skipped.
		for (String str : ModelStatistics.HEADERS)
			if (!str.contains(" ")) // only single-word keys
				setXClassCountToValue(xc, str, 0);
	}

	/**
	 * A non-empty xClassName adds or refreshes one class node. An empty one rebuilds the whole
	 * tree. Returns false on any exception or an unknown class. The unknown-class return also
	 * skips showClassDetails.
	 */
	public synchronized boolean populateTree(String xClassName, int xClassIdx, boolean emulate) {
		boolean succ = false;
		try {
			String path = "";
			String name = "";

			if (!xClassName.isEmpty()) {
				String sourcePath = "";
				int lines = 0;
				int nodes = 0;

                // "a.b.C" gives package node "a.b" and class "C". A name without dots goes under
                // the "default" package node.
                String[] arr = xClassName.split("\\.");
				int sz = arr.length;
				String className = arr[sz - 1];
				if (sz > 1)
					path = xClassName.substring(0, xClassName.length() - className.length() - 1);
				else
					path = "default";

				if (-1 == xClassIdx) {
					xClassIdx = findXClassIndexByName(xClassName);
					if (-1 == xClassIdx)
						return succ;
				}

				name = className;

				byte status = getXClassesList().get(xClassIdx).getState();
				sourcePath = getXClassesList().get(xClassIdx).getOrigSrcP();
				lines = getXClassesList().get(xClassIdx).getLines();
				nodes = getXClassesList().get(xClassIdx).getNodes();

				DefaultMutableTreeNode childNode;
				DefaultMutableTreeNode existName = null;
				DefaultMutableTreeNode existPath = null;
				boolean foundPath = false;
				boolean foundName = false;

				// Look up for a path from children
				for (Enumeration enumPath = this.rootNode.children(); enumPath.hasMoreElements();) {
					existPath = (DefaultMutableTreeNode) enumPath.nextElement();
					if (path.equals(existPath.toString())) {
						foundPath = true;
						break;
					}
				}

				if (false == foundPath) {
					DefaultMutableTreeNode pathNode = this.addObject(null, path);
					childNode = this.addObject(pathNode, new ClassNodeData(name, status, sourcePath, lines, nodes), true);
				} else if (null != existPath) {
					existName = null;
					foundName = false;
					// Look up for a name from children
					for (Enumeration<?> enumName = existPath.children(); enumName.hasMoreElements();) {
						existName = (DefaultMutableTreeNode) enumName.nextElement();
						if (name.equals(((ClassNodeData) existName.getUserObject()).getName())) {
							foundName = true;
							break;
						}
					}
					if (false == foundName) { // generate name node
						childNode = this.addObject(existPath, new ClassNodeData(name, status, sourcePath, lines, nodes), true);
					} else { // replace properties of a name node with the new ones.
						// The refreshed node keeps its own detail, except that emulate or a null
						// path clears it and the "grepcode" marker is kept as is. The node's
						// existing name is reused.
						if (emulate)
							sourcePath = "";
						else {
							if (null == sourcePath)
								sourcePath = "";
							else if (sourcePath.equals("grepcode"))
								sourcePath = "grepcode";
							else
                                sourcePath = ((ClassNodeData) existName.getUserObject()).getDetail();
						}

						existName.setUserObject(new ClassNodeData(((ClassNodeData) existName.getUserObject()).getName(), status, sourcePath, lines, nodes));
					}
				}
			} else { // generate from scratch
				this.rootNode.removeAllChildren();
				this.treeModel.reload();
				int sz;

				String str = this.rootNode.getUserObject().toString();
				// Any earlier " [N classes]" suffix is replaced, so "proj [12 classes]" becomes
				// "proj [15 classes]" rather than gaining a second suffix.
				if (str.contains("[")) {
					String[] str1 = str.split("\\[");
					str1[0] = str1[0].trim();
					str1[0] += " [" + Integer.toString(numOfClassesInProject) + " classes]";
					this.rootNode.setUserObject(str1[0]);
				} else
					this.rootNode.setUserObject(str + " [" + Integer.toString(numOfClassesInProject) + " classes]");

				for (XClass xc : getXClassesList()) {
					// Hidden classes (hide != 0) get no node.
					if (xc.getHide() != 0)
						continue;

					xClassName = xc.getName();
					byte status = xc.getState();
					String sourcePath = xc.getOrigSrcP();
					int lines = xc.getLines();
					int nodes = xc.getNodes();
                    String[] arr = xClassName.split("\\.");
					sz = arr.length;
					String className = arr[sz - 1];
					if (sz == 1) {
						path = "default";
					} else {
						path = xClassName.substring(0, xClassName.length() - className.length() - 1);
					}
					name = className;

					DefaultMutableTreeNode childNode;
					DefaultMutableTreeNode existPath = null;
					boolean foundPath = false;
					for (Enumeration<?> enumPath = this.rootNode.children(); enumPath.hasMoreElements();) {
						existPath = (DefaultMutableTreeNode) enumPath.nextElement();
						if (path.equals(existPath.toString())) {
							foundPath = true;
							break;
						}
					}

					if (false == foundPath) {
						DefaultMutableTreeNode pathNode = this.addObject(null, path);
						childNode = this.addObject(pathNode, new ClassNodeData(name, status, sourcePath, lines, nodes));
					} else if (null != existPath) {
						childNode = this.addObject(existPath, new ClassNodeData(name, status, sourcePath, lines, nodes));
					}
				}
			}

			succ = true;
		} catch (Exception e) {
			logger.error(e, e);
		}
		showClassDetails("", "");

		return succ;
	}

	/**
	 * Fills a class node with its type, fields and methods from the dependency scan. It fills only
	 * while the class node has no children, so repeated expansion does not duplicate entries.
	 * dependencyCollector must be non-null by this point.
	 */
	private void attachClassDetails(String className) {
		String simpleTypeName;
		String packageName;

		int lastSlash = className.lastIndexOf(".");
		if (-1 != lastSlash) {
			simpleTypeName = className.substring(lastSlash + 1);
			packageName = className.substring(0, lastSlash);
		} else {
			simpleTypeName = className;
			packageName = "default";
		}

		DefaultMutableTreeNode childNode = null;
		boolean foundPackage = false;
		for (Enumeration<?> enumPackage = this.rootNode.children(); enumPackage.hasMoreElements();) {
			childNode = (DefaultMutableTreeNode) enumPackage.nextElement();
			if (packageName.equals(childNode.toString())) {
				foundPackage = true;
				break;
			}
		}

		// When the package is missing and the filter is off, the filter is switched on if one is
		// in use. Either way nothing is attached.
		if (!foundPackage) {
			if (!processInfo.isFilterEnabled()) {
				if (checkIfFilterUsed()) {
					processInfo.enableFilter();
				} else
					logger.info("Failed to find a package " + packageName + ", class' normalized name: " + className);
			}
			return;
		}

		boolean foundClass = false;
		DefaultMutableTreeNode classNode = null;
		for (Enumeration<?> enumClass = childNode.children(); enumClass.hasMoreElements();) {
			classNode = (DefaultMutableTreeNode) enumClass.nextElement();

			if (!simpleTypeName.equals(((ClassNodeData) classNode.getUserObject()).getName()))
				continue;
			else {
				foundClass = true;
				try {
					DefaultMutableTreeNode tn = (DefaultMutableTreeNode) classNode.getFirstChild();
				} catch (Exception e) {
				}
				break;
			}
		} // for ClassNode
		
		if (!foundClass)
			return;
		
		if (0 < classNode.getChildCount())
			return;
		
		// The scan result is keyed by slash form, e.g. "a/b/C".
		ClassContent sig_classObj = dependencyCollector.getResult().getClassContent(className.replace(".", "/"));
		if (sig_classObj == null) {
			return;
		}

		DefaultMutableTreeNode typeNode = null;
		String className2 = sig_classObj.getName();
		String superTypeName = sig_classObj.getSuperName();
		// Enumerations are recognised only by their direct super name.
		if (superTypeName.equals("java/lang/Enum")) { // specific for enumerations.
			typeNode = addObject(classNode, new EnumNodeData(className2, sig_classObj.getAccess()));
		} else { // all other classes and interfaces.
			typeNode = addObject(classNode, new TypeNodeData(className2, superTypeName, sig_classObj.getAccess()));
		}

		Fields fields = sig_classObj.getFields();
		if (null != fields) {
			for (Field fld : fields.getFieldList()) {
				DefaultMutableTreeNode fldN = addObject(typeNode,
						new FieldNodeData(fld.getName(), fld.getType(), fld.getAccess()));
			}
		}

		Methods methods = sig_classObj.getMethods();
		if (null != methods) {
			DefaultMutableTreeNode existMN = null;
			for (Method mtd : methods.getMethodList()) {
				existMN = null;
				// Methods with the same name, signature and return type get only one node.
				existMN = findMethodNode(typeNode, mtd.getName(), mtd.getSign(), mtd.getReturnType());
				if (null == existMN) {
					DefaultMutableTreeNode mtdNode = addObject(typeNode,
							new MethodNodeData(mtd.getName(), mtd.getSign(), mtd.getReturnType(), mtd.getAccess()));

					Params params = mtd.getParams();
					if (null != params) {
						// The "parameters" and "allocations" nodes are created whenever the list
						// object exists, even if it is empty.
						DefaultMutableTreeNode parNode = addObject(mtdNode, "parameters");
						for (Param prm : params.getParamList()) {
							DefaultMutableTreeNode parameterNode = addObject(parNode,
									new ParameterNodeData(prm.getType().replace("/", ".")));
						}
					}

					Allocs allocs = mtd.getAllocs();
					if (null != allocs) {
						DefaultMutableTreeNode allN = addObject(mtdNode, "allocations");
						for (String val : allocs.getNewList()) {
							DefaultMutableTreeNode allocNode = addObject(allN,
									new AllocationNodeData(val.replace("/", ".")));
						}
					}

				}
			}
		}
	}

	/**
	 * mtd may use slashes; it is compared in dotted form. Only MethodAccessNodeData children are
	 * considered.
	 */
	private DefaultMutableTreeNode findMethodAccessingNodeByName(DefaultMutableTreeNode firstChild, String mtd) {
		DefaultMutableTreeNode exist = null;
		for (Enumeration<?> enumAM = firstChild.children(); enumAM.hasMoreElements();) {
			DefaultMutableTreeNode mnc = (DefaultMutableTreeNode) enumAM.nextElement();
			Object uobj = mnc.getUserObject();
			if (uobj instanceof MethodAccessNodeData) {
				String name = ((MethodAccessNodeData) uobj).getName();
				if (name.equals(mtd.replace("/", "."))) {
					exist = mnc;
					break;
				}
			}
		}
		return exist;
	}

	/**
	 * Only children whose user object is a plain String label are matched.
	 */
	private DefaultMutableTreeNode findChildNodeByName(DefaultMutableTreeNode firstChild, String accName) {
		DefaultMutableTreeNode exist = null;
		for (Enumeration<?> enumAM = firstChild.children(); enumAM.hasMoreElements();) {
			DefaultMutableTreeNode mnc = (DefaultMutableTreeNode) enumAM.nextElement();
			Object uobj = mnc.getUserObject();
			if (uobj instanceof String) {
				String name = (String) uobj;
				if (name.equals(accName)) {
					exist = mnc;
					break;
				}
			}
		}
		return exist;
	}

	private DefaultMutableTreeNode findMethodNode(DefaultMutableTreeNode parent, String mtdName,
			String sign, String returnType) {
		DefaultMutableTreeNode exist = null;
		for (Enumeration<?> enumChildren = parent.children(); enumChildren.hasMoreElements(); ) {
			DefaultMutableTreeNode mnc = (DefaultMutableTreeNode) enumChildren.nextElement();
			Object uobj = mnc.getUserObject();
			if (uobj instanceof MethodNodeData) {
				MethodNodeData n = (MethodNodeData) uobj;
				String name = n.getName();
				String snt = n.getSignature();
				String ret = n.getReturnType();
				if (name.equals(mtdName) && snt.equals(sign) && ret.equals(returnType)) {
					exist = mnc;
					break;
				}
			}
		}
		return exist;
	}

	/**
	 * Returns the selected node when a package can be derived from the path. Otherwise it returns
	 * the node only when it is not the root. Returns null on an exception.
	 */
	private DefaultMutableTreeNode getDefaultMutableTreeNodePackageOrClassFromPath(TreePath tp) {
		DefaultMutableTreeNode clonenodeTmp = null;
		try {
			String pkg = getPackageFromTreePath(tp);
			if (0 != pkg.length())
				clonenodeTmp = (DefaultMutableTreeNode) tp.getLastPathComponent();
			else {
				if (tp.getParentPath() != null)
					clonenodeTmp = (DefaultMutableTreeNode) tp.getLastPathComponent();
			}
		} catch (Exception e) {
			logger.error("getDefaultMutableTreeNodePackageOrClassFromPath: " + e.toString());
		}

		return clonenodeTmp;
	}

	public void expandTree() {
		DefaultMutableTreeNode clonenode = null;
		TreePath tp = tree.getSelectionPath();
		if (tp != null) {
			clonenode = getDefaultMutableTreeNodePackageOrClassFromPath(tp);
			if (clonenode == null)
				return;
			else {
				// Class details load lazily on the first expansion of a node with no children.
				if (0 == clonenode.getChildCount()) {
					// Class is expanded for the first time.
					String cname = getSelectedClass();
					// Default-package classes sit under the "default" node, so the prefix is
					// stripped before the class-file lookup.
					if (cname.startsWith("default."))
						cname = cname.substring("default.".length());

					if (null != cname && !cname.isEmpty()) {
						if (!processInfo.hasClassFile(cname)) {
							if (!processInfo.sendRunSnapshot(cname)) {
								String std = "Failed to find class file " + cname;
								logger.warn(std);
								MainView.setStatusText(std +
										" - Right click on the project and \"Add Classes to Project\"", Color.BLUE);
								return;
							}
						}

						// Prepare the flags for addClassDependencies() call:
						boolean[] arrFlag = new boolean [2];
						arrFlag[0] = true;
						if (true == addClassDependencies(cname, arrFlag)) {
							// A failure while attaching details is ignored so the node still
							// expands.
							try {
								// Populate the node with the class details.
								attachClassDetails(cname);
							} catch (Exception e) {
							}
						} else {
							if (!MainView.getReexamine() && false == arrFlag[1])
								SumUtil.showMessage(
										RaceCatcher.getMainView().getMainPanel(),
										"This project is not known as Open Source. Attach source to prove ownership: \n"
												+ "select and right click on Class Tree node of the package",
										"Unknown package", 1, null);
						}
					}
				}
				expandOrCollapseTree(true, tree, clonenode);
			}
		}
	}

	public void collapseTree() {
		expandOrCollapseTree(false, tree, this.rootNode);
	}

	/**
	 * Collapses the tree to the class level.
	 */
	public void collapseTreeToClasses() {
		collapseTreeToClasses2(tree, this.rootNode);
	}

	/**
	 * Expands only the direct children of node whose depth (root = 0) is below expandedLevel,
	 * without recursing. A failing child is logged and the loop continues.
	 */
	private static void expandTreeToClassLevel(int expandedLevel, JTree tree, DefaultMutableTreeNode node) {
		TreePath path;
		for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
			try {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				int nodeLevel = n.getLevel();
				if (nodeLevel < expandedLevel) {
					path = new TreePath(n.getPath());
					tree.expandPath(path);
				}
			} catch (Exception e1) {
				logger.error(e1, e1);
			}
		}
	}

}
