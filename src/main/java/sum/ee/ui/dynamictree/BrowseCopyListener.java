/*
 * Same flow as the fallback listener: a successful original-source copy for one class leads to
 * re-listing classes, an aggregator update and a deferred tree collapse, and a failed copy does
 * nothing.
 */
package sum.ee.ui.dynamictree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class BrowseCopyListener implements ActionListener {
	final DynamicTree tree;
	final String className;

	BrowseCopyListener(DynamicTree tree, String aClassName){
		this.tree = tree;
		this.className = aClassName;
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {

		if(tree.browseCopyOriginalSource(className)){
			DynamicTree.allowSwingWorkerBuildTask();
			tree.listProjectClasses(2, className, null, null);
			tree.updateAggregator();
			SwingUtilities.invokeLater(new Runnable(){
				@Override public void run() { tree.collapseTree(); }
			});
		};
	}
}
