/*
 * Enum node of the tree; it shares BaseNodeInfo's name and access handling and reports a fixed
 * supertype for the renderer's tooltip.
 */
package sum.ee.ui.dynamictree;

public class EnumNodeInfo implements NodeInfo {
	private final BaseNodeInfo node;
	
	public EnumNodeInfo(String name, int aCode){
		// Same super-bit clearing as ClassNodeInfo. The supertype is always "java/lang/Enum".
		this.node = new BaseNodeInfo(name, aCode & ~32);
	}
	public String getSuperType() { return superType; }
	
	@Override public void setName(String name) { node.setName(name); }
	@Override public String getName() { return node.getName(); }
	@Override public void setAccess(int aCode) { node.setAccess(aCode); }
	@Override public String getAccess() { return node.getAccess(); }

	/**
	 * Field initializers run before the constructor body, so this value is set even though it is
	 * declared last.
	 */
	private final String superType = "java/lang/Enum";
}
