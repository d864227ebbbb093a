/*
 * Turns a click on a table header into a sort of all rows by the clicked column, alternating the
 * direction on each click.
 */
package sum.ee.ui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.SwingUtilities;
import javax.swing.table.TableColumnModel;

class ColumnSortListener extends MouseAdapter {
	protected OpenSourcePackagesTable table;
	/**
	 * One flag is shared by every column, so clicking a different column still flips the last
	 * direction used.
	 */
	boolean ascending;

	public ColumnSortListener( OpenSourcePackagesTable table ) {
		this.table = table;
	}

	@Override
	public void mouseClicked( MouseEvent e ) {
		TableColumnModel colModel = table.getColumnModel();
		int columnModelIndex = colModel.getColumnIndexAtX( e.getX() );
		if (columnModelIndex < 0) // the event didn't occur over the header's columns (maybe it occurred over blank area)
			return;
		// Converts the view index to the model index, because columns may have been dragged into a
		// new order.
		final int column = colModel.getColumn( columnModelIndex ).getModelIndex();
		if (column < 0)
			return;
		final boolean sortAscending = !ascending;
		ascending = sortAscending;
		SwingUtilities.invokeLater( new Runnable() {
			@Override
			public void run() {
				table.sortAllRowsBy( column, sortAscending );
			}
		} );
	}
}
