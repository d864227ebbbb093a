/*
 * Menu action that tries to copy one class's original source. Only when the copy reports success
 * does it re-list the project classes for that class, update the aggregator and collapse the tree.
 */
package sum.ee.ui.dynamictree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class BrowseCopyFallbackListener implements ActionListener {
	final DynamicTree tree;
	final String className;

	BrowseCopyFallbackListener(DynamicTree tree, String aClassName){
		this.tree = tree;
		this.className = aClassName;
	}

	@Override
	public void actionPerformed(ActionEvent ev) {
		if(tree.browseCopyOriginalSource(className)){
			DynamicTree.allowSwingWorkerBuildTask();
			tree.listProjectClasses(2, className, null, null);
			tree.updateAggregator();
			// Queued with invokeLater, so the collapse runs after this handler and the updates
			// above have returned.
			SwingUtilities.invokeLater(new Runnable(){
				@Override public void run() { tree.collapseTree(); }
			});
		}
	}
}
