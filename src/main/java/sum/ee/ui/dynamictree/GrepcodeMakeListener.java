/*
 * Menu action that, in one deferred task, calls bringSourceFromGrepcodeMake_DT_Node for each given
 * name after cutting it to its outer class.
 */
package sum.ee.ui.dynamictree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class GrepcodeMakeListener implements ActionListener {
	final DynamicTree tree;
	final String[] classNames;

	GrepcodeMakeListener(final DynamicTree tree, final String[] aClassName){
		this.tree = tree;
		this.classNames = aClassName;
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override public void run() {
				for(String className : classNames){
					String normalized = null;
					statement: {
						// Cuts at the first "$", so "a.B$C$1" becomes "a.B"; names without one
						// pass unchanged.
						final int pos = className.indexOf("$");
						if(-1 != pos){
							normalized = className.substring(0, pos);
							break statement;
						}
						normalized = className;
					}
					tree.bringSourceFromGrepcodeMake_DT_Node(normalized);
				}
			};
		});
	}
}
