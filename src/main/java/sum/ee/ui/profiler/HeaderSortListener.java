package sum.ee.ui.profiler;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

//
// Sorts the ProfileMethodInfoTable on mouse clicks into the table header;
// each click toggles the sort direction
//
class HeaderSortListener extends MouseAdapter {

	protected ProfileMethodInfoTable table;
	boolean ascending;

	public HeaderSortListener(ProfileMethodInfoTable table) {
		this.table = table;
	}

	@Override
	public void mouseClicked(MouseEvent me) {
		TableColumnModel columnModel = table.getColumnModel();
		int viewColumn = columnModel.getColumnIndexAtX(me.getX());
		if (viewColumn < 0) {
			return;
		}

		// get the model column number of the clicked view column
		int column = columnModel.getColumn(viewColumn).getModelIndex();

		if (column < 0) {
			return;
		}
		
		// One direction flag serves all columns, so clicking a different column also flips it. The
		// first click sorts ascending.
		ascending = ! ascending;

		final int c = column;
		final boolean a = ascending;
		// Column and direction are copied to finals first, and the sort then runs later on the
		// Swing event thread.
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				// store Sort info in the table
				table.saveSortDirection(a);
				table.saveSortByColumn(c);
								
				table.sortAllRowsBy(c, a);
			}
		});
	}
}
