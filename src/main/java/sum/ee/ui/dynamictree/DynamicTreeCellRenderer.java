/*
 * Renders every row of the class tree by switching on the node's user object: strings for the
 * root, packages and section labels, ClassEntry for classes, NodeInfo kinds for members, and
 * label, type and field-access nodes. Each branch turns its data into an int code, which is either
 * fixed, taken from package rights, or built by ANDing Const masks. setLeafIcon then maps that
 * code to an icon.
 */
package sum.ee.ui.dynamictree;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.ToolTipManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import sum.depends.TypeUtil;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.ProcessInfoList;
import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;

/**
 * Chooses each row's icon from a numeric code and sets the row's tooltip on the renderer.
 */
public class DynamicTreeCellRenderer extends DefaultTreeCellRenderer{
	private final ImageIcon decompileFailureInnerClass;
	private final ImageIcon modelBuiltFromOriginalSource;
	/**
	 * Static: each new renderer replaces it, so every instance reads package rights from the list
	 * passed to the most recently built renderer.
	 */
	private static ProcessInfoList processinfolistRef;
	private ProcessInfo process_info;

	public DynamicTreeCellRenderer(ProcessInfoList processinfolist, ProcessInfo process_info){
		this.decompileFailureInnerClass = SumUtil.loadIcon(this.getClass(), "resources/decompileFailureInnerClass.png", "Inner Class Decompile Failure");
		this.modelBuiltFromOriginalSource = SumUtil.loadIcon(this.getClass(), "resources/modelBuiltFromOriginalSource.png", "Model Built from Original Source");
		processinfolistRef = processinfolist;
		this.process_info = process_info;
	}

	/**
	 * Looks the code up in Status, ParameterAllocation, ContentionType and EntryType in that
	 * order, and the first hit wins. Code -1 on an inner class and code 3 with original-source
	 * detail use the two images loaded here instead. If none of the four knows the code, the
	 * provider stays null and the resulting exception is caught, so the row keeps the superclass's
	 * icon.
	 */
	private void setLeafIcon(final int stateCode, final boolean isInnerClass, final boolean originalSourceBuildModelStatus){
		Const.IconProvider iconProvider = Const.Status.fromCode(stateCode);
		if(null == iconProvider) iconProvider = Const.ParameterAllocation.fromCode(stateCode);
		if(null == iconProvider) iconProvider = Const.ContentionType.fromCode(stateCode);
		if(null == iconProvider) iconProvider = Const.EntryType.fromCode(stateCode);

		if(-1 == stateCode && isInnerClass){
			setIcon(decompileFailureInnerClass);
		}
		else if(3 == stateCode && originalSourceBuildModelStatus){
			setIcon(modelBuiltFromOriginalSource);
		}
		else{
			try{ setIcon(iconProvider.getIcon()); }
			catch(final Exception e){ ; }
		}
	}

	@Override
	public Component getTreeCellRendererComponent(
			final JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {

		super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		// Registering the tree with the shared ToolTipManager is what lets the per-row tooltips
		// appear.
		ToolTipManager.sharedInstance().registerComponent(tree);
		// One renderer component paints every row, so the tooltip is cleared; otherwise a row with
		// no tooltip would show the previous row's.
		setToolTipText(null);
		final DefaultMutableTreeNode thisNode = (DefaultMutableTreeNode)value;
		final int level = thisNode.getLevel();
		setIconAndToolTip(thisNode.getUserObject(), tree, level);
		return this;
	}
	private void setIconAndToolTip(final Object thisUserObject, final JTree tree, final int level){
		if(thisUserObject instanceof String){
			setToolTipText(null);
			final String text = (String)thisUserObject;
			// Level 0 is the root and level 1 a package, whose icon code comes from the rights for
			// this renderer's process. Deeper strings get an icon only when they are one of the
			// three section labels.
			if(0 == level){
				setToolTipText(null);
				setText(text);
				setLeafIcon(98, false, false);
			}
			else if (1 == level){
				setToolTipText(null);
				setText(text);
				int rights = processinfolistRef.getPackageRights(text, process_info);
				setLeafIcon(rights, false, false);
			}
			else if (text.equals("parameters")) setLeafIcon(122, false, false);
			else if (text.equals("allocations")) setLeafIcon(123, false, false);
			else if (text.equals("accessing")) setLeafIcon(124, false, false);
		}
		else if (thisUserObject instanceof ClassEntry){
			final ClassEntry classEntry = (ClassEntry)thisUserObject;
			final byte stateCode = classEntry.getState();
			final String className = classEntry.getName();
			final boolean isInnerClass = className.contains("$");
			final boolean originalSourceStatus = null != classEntry.getDetail() && !classEntry.getDetail().isEmpty();
			setLeafIcon(stateCode, isInnerClass, originalSourceStatus);
			final StringBuffer sb = new StringBuffer(Const.describeState(isInnerClass, stateCode));
			if(originalSourceStatus){
				sb.append(": ");
				sb.append(classEntry.getDetail());
			}
			// For state 3 the counts are appended: with detail "src", location 120 and 40 nodes
			// the tooltip ends ": src [LOC 120 , nodes 40]".
			if(3 == stateCode){
				sb.append(" [LOC ");
				sb.append(classEntry.getLocation());
				sb.append(" , nodes ");
				sb.append(classEntry.getNodeCount());
				sb.append("]");
			}
			setText(className);
			setToolTipText(sb.toString());
		}
		else if (thisUserObject instanceof NodeInfo){
			final NodeInfo nodeInfo = (NodeInfo)thisUserObject;
			final StringBuffer subHint = new StringBuffer();
			// Each kind starts from its own Const mask, which the access checks below narrow by
			// AND before EntryType.getCodeForMask turns it into an icon code. The last else treats
			// any other NodeInfo as a ClassNodeInfo.
			int iconByAccessCode = 0;
			if(thisUserObject instanceof VariableNodeInfo){
				iconByAccessCode = Const.maskField;
				subHint.append("type: ").append(TypeUtil.parseTypeCode(((VariableNodeInfo)nodeInfo).getLabel()));
				setText(nodeInfo.getName());
			} else if(thisUserObject instanceof MethodNodeInfo){
				iconByAccessCode = Const.maskMethod;
				subHint.append("returns: ").append(TypeUtil.parseTypeCode(((MethodNodeInfo)nodeInfo).getReturnType()));
				setText(nodeInfo.getName());
			} else if(thisUserObject instanceof EnumNodeInfo){
				iconByAccessCode = Const.maskEnum;
				subHint.append("extends: ").append(((EnumNodeInfo)nodeInfo).getSuperType());
				setText("enum");
			} else{
				iconByAccessCode = Const.maskClass;
				subHint.append("extends: ").append(((ClassNodeInfo)nodeInfo).getSuperType());
				setText("class");
			}
			{
				final String accessString = nodeInfo.getAccess().trim();
				int pos = 0;
				final StringBuffer accessStringSb = new StringBuffer();
				accessStringSb.append(" access: ");
				statement: {
					// Empty text means package-private and exactly "static" means static
					// package-private. Otherwise static is checked on its own and the first of
					// public, private and protected found is applied. So "public static" gets both
					// masks, while "static final" gets only the static mask.
					if(0 == accessString.length()){
						iconByAccessCode &= Const.maskPackagePrivate;
						accessStringSb.append("package-private");
					}
					else if(accessString.equals("static")){
						iconByAccessCode &= Const.maskPackagePrivate;
						iconByAccessCode &= Const.maskStatic;
						accessStringSb.append("package-private");
					}
					else {
						if(-1 != (pos = accessString.indexOf("static"))){
							iconByAccessCode &= Const.maskStatic;
						}
						if(-1 != (pos = accessString.indexOf("public"))){
							iconByAccessCode &= Const.maskPublic;
						}
						else if(-1 != (pos = accessString.indexOf("private"))){
							iconByAccessCode &= Const.maskPrivate;
						}
						else if(-1 != (pos = accessString.indexOf("protected"))){
							iconByAccessCode &= Const.maskProtected;
						}
						accessStringSb.append(accessString);
					}
				}
				
				final int iconByAccess = Const.EntryType.getCodeForMask(iconByAccessCode);
				setLeafIcon(iconByAccess, false, false);
				accessStringSb.append("; ");
				accessStringSb.append(subHint);
				// Slashes become dots, so a supertype "java/lang/Enum" shows as "java.lang.Enum".
				setToolTipText(accessStringSb.toString().replace("/", "."));
			}
		} else if (thisUserObject instanceof LabelNode) {
			final LabelNode labelNode = (LabelNode)thisUserObject;
			final int iconByType = 121;
			setLeafIcon(iconByType, false, false);
			setText(TypeUtil.parseTypeCode(labelNode.getLabel()));
		} else if (thisUserObject instanceof TypeNode) {
			final TypeNode typeNode = (TypeNode)thisUserObject;
			final int iconForType = 125;
			setLeafIcon(iconForType, false, false);
			setText(TypeUtil.parseTypeCode(typeNode.getLabel()));
		} else if (thisUserObject instanceof FieldInfo) {
			final FieldInfo fieldInfo = (FieldInfo)thisUserObject;
			final StringBuffer sb = new StringBuffer();
			// Starts from the access mask and narrows it by AND for static, read, write and final
			// before ContentionType.getPairedCode picks the icon code.
			int iconByMode = Const.maskAccess;
			if(fieldInfo.isStatic()){
				iconByMode &= Const.maskStatic;
				sb.append("static field ");
			}
			if(fieldInfo.isReads()){
				iconByMode &= Const.maskRead;
				sb.append("reads");
			}
			if(fieldInfo.isWrites()){
				// By De Morgan this is (iconByMode | maskRead) == maskRead, which holds once
				// iconByMode was ANDed with maskRead, so a field that reads and writes shows
				// "reads\writes".
				if(Const.maskRead == ~(~iconByMode & ~Const.maskRead)) sb.append('\\');
				iconByMode &= Const.maskWrite;
				sb.append("writes");
			}
			if(fieldInfo.isFinalFlag()){
				iconByMode &= Const.maskContention;
			}
			final int iconForAccess = Const.ContentionType.getPairedCode(iconByMode);
			setLeafIcon(iconForAccess, false, false);
			setToolTipText(sb.toString());
			setText(fieldInfo.getName());
		}
	}
}
