/*
 * Method node of the tree: name and access go through a wrapped BaseNodeInfo, alongside a
 * signature and the return type the renderer shows after "returns:". Inner classes wrap parameter
 * and return type labels in a TextBox. Another inner class records static, final, read and write
 * flags for a field access from a mode string.
 */
package sum.ee.ui.dynamictree;

import sum.depends.TypeUtil;

@SuppressWarnings("unused")
public class MethodNodeInfo implements NodeInfo{
	private final BaseNodeInfo node;
	private String returnType;
	private String signature;

	/**
	 * The method name is the row's fallback text.
	 */
	@Override public String toString() { return node.getName(); }
	/**
	 * The constructor stores aType as given, while setReturnType stores TypeUtil.parseTypeCode of
	 * its argument; the renderer applies parseTypeCode to getReturnType either way.
	 */
	public MethodNodeInfo(final String name, final String aSignature, final String aType, final int aCode){
		node = new BaseNodeInfo(name, aCode);
		setSignature(aSignature);
		returnType = aType;
	}
	public void setReturnType(final String returnType) { this.returnType = TypeUtil.parseTypeCode(returnType); }
	public String getReturnType() { return returnType; }
	/**
	 * Private, so the signature is fixed at construction.
	 */
	private void setSignature(final String signature){ this.signature = signature; }
	public String getSignature() { return signature; }
	@Override final public void setName(String name) { node.setName(name); }
	@Override final public String getName() { return node.getName(); }
	@Override public final void setAccess(int aCode) { node.setAccess(aCode); }
	@Override public String getAccess() { return node.getAccess(); }
	/**
	 * Non-static inner class, so each instance needs an enclosing MethodNodeInfo.
	 */
	public class ParamType implements Labeled {
		private final TextBox typeHolder;
		public ParamType(final String label){
			typeHolder = new TextBox(label);
		}

		@Override public String getLabel() { return typeHolder.getText(); }
		@Override public void setLabel(String label) { typeHolder.setText(label); }
	}
	public class ReturnType implements Labeled {
		private final TextBox typeHolder;
		public ReturnType(String label){
			typeHolder = new TextBox(label);
		}

		@Override public final String getLabel() { return typeHolder.getText(); }
		@Override public final void setLabel(String label) { typeHolder.setText(label); }
	}
	public class FieldAccess {
		private boolean reads;
		private boolean writes;
		private boolean staticFlag;
		private boolean finalFlag;
		public FieldAccess(String name, boolean staticFlag, String mode, boolean finalFlag){
			setStatic(staticFlag);
			setFinalFlag(finalFlag);
			setReads(false);
			setWrites(false);
			// Same case-insensitive 'r' and 'w' matching as FieldInfo: "rw" sets both flags, ""
			// neither.
			if(mode.toLowerCase().contains("r")) setReads(true);
			if(mode.toLowerCase().contains("w")) setWrites(true);
		}
		public final void setStatic(final boolean isStatic) { this.staticFlag = isStatic; }
		public final boolean isStatic() { return staticFlag; }
		public final void setReads(final boolean reads) { this.reads = reads; }
		public final boolean isReads() { return reads; }
		public final void setWrites(final boolean writes) { this.writes = writes; }
		public final boolean isWrites() { return writes; }
		public final void setFinalFlag(final boolean finalFlag) { this.finalFlag = finalFlag; }
		public final boolean isFinalFlag() { return this.finalFlag; }
	}
}
