/*
 * Scroll pane around a table that also carries the ContentionReportTable it shows and two boolean
 * flags; callers set and read back these values, and the pane does no work with them itself.
 */
package sum.ee.ui.contentions;

import javax.swing.JScrollPane;
import javax.swing.JTable;

class SmartScrollPane extends JScrollPane {

	ContentionReportTable table;
	boolean volatile_indicator = false;
	/**
	 * Defaults to false until setVolatileQuestionResolved is called.
	 */
	boolean volatile_question_resolved;

	// JScrollPane automatically creates the scrollbars
	SmartScrollPane(final JTable jTable, int vsbPolicy, int hsbPolicy) {
		super(jTable, vsbPolicy, hsbPolicy);
	}

	void setTable(ContentionReportTable cr) {
		table = cr;
	}

	public final ContentionReportTable getTable() {
		return table;
	}

	void setVolatileIr(boolean bool) {
		volatile_indicator = bool;
	}

	boolean getVolatileIr() {
		return volatile_indicator;
	}

	void setVolatileQuestionResolved(boolean bool) {
		volatile_question_resolved = bool;
	}

	boolean getVolatileQuestionResolved() {
		return volatile_question_resolved;
	}
}
