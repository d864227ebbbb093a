package sum.ee.ui.dynamictree;

public class ClassNodeInfo implements NodeInfo {
	private final BaseNodeInfo node;
	private String superType;
	
	public ClassNodeInfo(String name, String superType, int aCode){
		// The super bit (32, shared with synchronized) is cleared before conversion, e.g. 33 gives
		// 1, and an interface, which has no super bit, keeps its code. setAccess passes its code
		// through without that adjustment.
		this.node = new BaseNodeInfo(name, aCode & ~32);
		setSuperType(superType);
	}

	public void setSuperType(String superType) { this.superType = superType; }
	public String getSuperType() { return superType; }
	
	@Override public void setName(String name) { node.setName(name); }
	@Override public String getName() { return node.getName(); }
	@Override public void setAccess(int aCode) { node.setAccess(aCode); }
	@Override public String getAccess() { return node.getAccess(); }

}
