/*
 * Menu action that, on the event queue, builds a source search address for one class and opens it
 * through SumUtil.openUri.
 */
package sum.ee.ui.dynamictree;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

import sum.crypto.util.SumUtil;

class GrepcodeSearchListener implements ActionListener {
	final DynamicTree tree;
	final String className;

	GrepcodeSearchListener(final DynamicTree tree, final String aClassName){
		this.tree = tree;
		this.className = aClassName;
	}

	@Override
	public void actionPerformed(final ActionEvent ev) {
		SwingUtilities.invokeLater(new Runnable(){
			@Override public void run() {
				final StringBuilder sb = new StringBuilder();
				// The base comes from SumUtil.getAddress for the SRC_SEARCH_URL key, with a second
				// argument given as default, and the search path and query parameter are appended.
				sb.append(SumUtil.getAddress("SRC_SEARCH_URL", "http://grepcode.com")).append("/search?query=");
				String className = null;
				statement: {
					// The local className shadows the field, so the field is read through
					// GrepcodeSearchListener.this; "a.B$C" searches for "a.B".
					final int pos = GrepcodeSearchListener.this.className.indexOf("$");
					if(-1 != pos){
						className = GrepcodeSearchListener.this.className.substring(0, pos);
						break statement;
					}
					className = GrepcodeSearchListener.this.className;
				}
				sb.append(className);
				SumUtil.openUri(sb.toString());
			};
		});
		
	}
}
