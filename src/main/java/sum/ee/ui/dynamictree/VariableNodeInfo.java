/*
 * Variable node of the tree that pairs a BaseNodeInfo for name and access with a TextBox holding
 * its type code, which the renderer parses for the "type:" part of the tooltip.
 */
package sum.ee.ui.dynamictree;

public class VariableNodeInfo implements NodeInfo, Labeled {
	private final BaseNodeInfo node;
	private final TextBox typeHolder;
	/**
	 * Returns the name, so default text conversion shows the variable name.
	 */
	@Override public String toString() { return getName(); }
	public VariableNodeInfo(final String name, final String label, final int aCode){
		node = new BaseNodeInfo(name, aCode);
		typeHolder = new TextBox(label);
	}
	@Override public void setLabel(String label) { typeHolder.setText(label); }
	@Override public String getLabel() { return typeHolder.getText(); }
	@Override public void setName(String name) { node.setName(name); }
	@Override public String getName() { return node.getName(); }
	@Override public void setAccess(int aCode) { node.setAccess(aCode); }
	@Override public String getAccess() { return node.getAccess(); }
}
