package sum.ee.ui.dynamictree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class DecompileListener implements ActionListener {
	final boolean skipSnapshot;
	final DynamicTree tree;
	final String className;

	DecompileListener(final DynamicTree tree, final boolean skipSnapshot, final String classToMark){
		this.tree = tree;
		this.skipSnapshot = skipSnapshot;
		this.className = classToMark;
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {
		// The snapshot is sent first unless skipSnapshot is set. Scrolling is queued on the EDT so
		// it runs after the update.
		if(!skipSnapshot) tree. processInfo.sendRunSnapshot(className);
		tree.decompileOneClass(className);
		tree.update(className, -1, false);
		SwingUtilities.invokeLater(new Runnable(){
			@Override public void run() { tree.scrollSelectionToMiddle(); }
		});
	}
}
