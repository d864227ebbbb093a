/*
 * Holds one mutable text value, set at construction and replaceable later.
 */
package sum.ee.ui.dynamictree;

public class TextBox {
	
	private String text;
	
	public TextBox(String text) {
		setText(text);
	}
	
	public String getText() {
		return text;		
	}

	public final void setText(String text) {
		this.text = text;
	}
}
