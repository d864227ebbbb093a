/*
 * Menu action that defers tree.bringSourceFromGrepcode for one class to the event queue, passing
 * the name unchanged, including any "$" part.
 */
package sum.ee.ui.dynamictree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class GrepcodeBringListener implements ActionListener {
	final DynamicTree tree;
	final String className;

	GrepcodeBringListener(DynamicTree tree, String aClassName){
		this.tree = tree;
		this.className = aClassName;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override public void run() {
				tree.bringSourceFromGrepcode(className);
			};
		});
	}
}
