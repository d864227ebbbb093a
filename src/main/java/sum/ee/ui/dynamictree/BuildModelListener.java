/*
 * Menu action that builds the model for one class, refreshes that class's tree row, then queues
 * scrolling the selection to the middle so the scroll runs after the refresh.
 */
package sum.ee.ui.dynamictree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class BuildModelListener implements ActionListener {
	final DynamicTree tree;
	final String className;

	BuildModelListener(final DynamicTree tree, final String classToMark){
		this.tree = tree;
		this.className = classToMark;
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {
		tree.buildOneModel(className);
		tree.update(className, -1, false);
		SwingUtilities.invokeLater(new Runnable(){
			@Override public void run() { tree.scrollSelectionToMiddle(); }
		});
	}
}
