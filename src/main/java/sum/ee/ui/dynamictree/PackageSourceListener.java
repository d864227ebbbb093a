/*
 * Menu action that defers tree.bringPackageSourceFromGrepcode for the stored class name to the
 * event queue, passing the name unchanged, including any "$" part.
 */
package sum.ee.ui.dynamictree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class PackageSourceListener implements ActionListener {
	final DynamicTree tree;
	final String className;

	PackageSourceListener(final DynamicTree tree, final String aClassName){
		this.tree = tree;
		this.className = aClassName;
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override public void run() {
				tree.bringPackageSourceFromGrepcode(className);
			};
		});
	}
}
