/*
 * Tree label for a type: the raw type code sits in a TextBox, and the renderer shows it through
 * TypeUtil.parseTypeCode with a fixed icon code.
 */
package sum.ee.ui.dynamictree;

@SuppressWarnings("unused")
public class TypeNode implements Labeled {
	private final TextBox typeHolder;
	public TypeNode(final String label){
		typeHolder = new TextBox(label);
	}
	@Override public String getLabel() { return typeHolder.getText(); }
	@Override public void setLabel(String label) { typeHolder.setText(label); }
}
