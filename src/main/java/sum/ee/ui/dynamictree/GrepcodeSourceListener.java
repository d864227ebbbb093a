/*
 * Menu action that, on the event queue, cuts one class name at its first "$" and asks the tree to
 * bring that outer class's source, so "a.B$C" requests "a.B".
 */
package sum.ee.ui.dynamictree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class GrepcodeSourceListener implements ActionListener {
	final DynamicTree tree;
	final String className;

	GrepcodeSourceListener(final DynamicTree tree, final String aClassName){
		this.tree = tree;
		this.className = aClassName;
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override public void run() {
				String className = null;
				statement: {
					// The local variable shadows the field, which is why the field is read through
					// GrepcodeSourceListener.this.
					final int pos = GrepcodeSourceListener.this.className.indexOf("$");
					if(-1 != pos){
						className = GrepcodeSourceListener.this.className.substring(0, pos);
						break statement;
					}
					className = GrepcodeSourceListener.this.className;
				}
				tree.bringSourceFromGrepcode(className);
			};
		});
	}
}
