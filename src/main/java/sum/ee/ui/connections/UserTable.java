package sum.ee.ui.connections;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

import sum.crypto.util.SumUtil;

/**
 * Shows list of <b>known users</b> on a specified machine.
 *
 */
public class UserTable extends JTable
{
	private static final Logger logger =
			Logger.getLogger(UserTable.class.getName());

	public final static Dimension PREFERRED_SCROLLABLE_VIEWPORT_SIZE =
			new Dimension(100,70);

	/** how the 1st choice / "Show All" is labeled on the table */
	private static String AllUsers = "All Users";

	/** @return true if the table has focus. */
	boolean isUserSelected()
	{
		// This reports keyboard focus, not whether a row is selected.
		if (hasFocus())
		{
			return true;
		}

		return false;
	}

	/**
	 * custom table model for the user table
	 */
	public class UserTableModel extends AbstractTableModel
	{
		/** Column names */
		public final static String firstColumn_Name  = "User Name";
		public final static String secondColumn_Name = "Show Projects";

		/**
		 * True only while checkAll runs. It stops each per-row setValueAt from refreshing the
		 * projects table.
		 */
		private boolean a_currentlyCheckingAll = false;

		/** Default Constructor */
		protected UserTableModel()
		{
			// Setting up header in columns
			addColumnName(0, firstColumn_Name);
			addColumnName(1, secondColumn_Name);
		}

		/**
		 * Get # columns in this table
		 */
		@Override
		public int getColumnCount()
		{
			return columnNames.size();
		}

		/**
		 * Get # rows in this table
		 */
		@Override
		public int getRowCount()
		{
			return data.size();
		}

		/**
		 * Get the name of the header column
		 *
		 * @param a_colIndex Column index
		 */
		@Override
		public String getColumnName(int a_colIndex)
		{
			return (String) columnNames.get(a_colIndex);
		}

		/**
		 * Get the value in a certain cell of the table
		 *
		 * @param p_rowIndex Row index
		 * @param p_colIndex Column index
		 */
		@Override
		public Object getValueAt(int p_rowIndex, int p_colIndex)
		{
			// Get the list of values associated with the given row
			UserRow temp = (UserRow) data.get(p_rowIndex);

			// Send the appropriate value for the particular column
			return temp.getValue(p_colIndex);
		}

		/** Get the class of a specified column
		 */
		@Override
		public Class getColumnClass(int a_colIndex)
		{
			// Return class of object in column
			return getValueAt(0, a_colIndex).getClass();
		}

		/**
		 * Only the "Show Projects" checkbox column can be edited.
		 */
		@Override
		public boolean isCellEditable(int a_rowIndex, int a_colIndex)
		{
			//The "User Name" column is just for display.
			if (a_colIndex == 0)
			{
				return false;
			}
			return true;
		}

		@Override
		public void setValueAt(Object a_value, int a_rowIndex, int a_colIndex)
		{
			final UserRow temp = (UserRow) data.get(a_rowIndex);
			temp.setValue(a_colIndex, a_value);

			fireTableCellUpdated(a_rowIndex, a_colIndex);
			// Column 1 is the only editable column, so in practice every edit reaches this branch.
			if (getColumnName(a_colIndex).equals(secondColumn_Name))
			{
				// Row 0 is the 'All Users' row, and toggling it sets every user row to the same
				// value.
				if (a_rowIndex != 0)
				{
					// not the 1st row
					if (a_currentlyCheckingAll)
					{
						// the row was checked as the result of the userTable
						// setValueAt being called to enact a Check All.
						// Don't refresh the project table - the
						// Check All routine will do it after all the rows
						// have been checked.
						return;
					}
					// whether checked or unchecked do a refresh of the projects table
					parentPanel.refreshProjectsTable();
				}
				else
				{
					// the 1st row was checked -- check all rows without
					// refreshing the projects table for each of them,
					// then refresh the projects table once.
					a_currentlyCheckingAll = true;
					// checkAll re-enters this method once for each user row. The flag makes those
					// calls return early, so the projects table is refreshed only once, below.
					checkAll((Boolean) a_value);
					a_currentlyCheckingAll = false;
					parentPanel.refreshProjectsTable();
				}
			}
		}

		// Debug method
		private void printDebugData()
		{
			int l_numRows = getRowCount();
			int l_numCols = getColumnCount();

			for (int i = 0; i < l_numRows; i++)
			{
				System.out.print("    row " + i + ":");
				for (int j = 0; j < l_numCols; j++)
				{
					System.out.print("  " + ((UserRow) data.get(i)).getValue(j));
				}

				System.out.println();
			}

			System.out.println("--------------------------");
		}

		private void addColumnName(int a_index, String a_name)
		{
			columnNames.add(a_index, a_name);
		}

		/** delete the 'a_index'th row of the table */
		public void deleteRow(int a_index)
		{
			// An index at or past the row count is ignored.
			if (a_index < getRowCount())
			{
				data.remove(a_index);
				fireTableRowsDeleted(a_index,a_index);
			}
		}

		/** append a row to the UserTable */
		private void addRow(final UserRow a_column)
		{
			data.add(a_column);
			// The new row is the last one, so the inserted range is that single index.
			fireTableRowsInserted(data.size()-1,data.size()-1);
		}

		/**
		 * The 'All Users' row is searched too, so "All Users" reports true. user must be non-null.
		 */
		public boolean isUserPresent(String user)
		{
			Iterator<UserRow> columnIter = data.iterator();
			boolean found = false;

			while (columnIter.hasNext())
			{
				final UserRow column = columnIter.next();
				if (user.equals(column.getName()))
				{
					found = true;
					break;
				}
			}

			return found;
		}

		/** check all rows of the table */
		private boolean checkAll(boolean value)
		{
			// Row 0 ('All Users') is skipped. The result is true only if at least one user row
			// exists.
			final int rowCount = tableModel.getRowCount();
			for (int row = 1; row < rowCount; row++)
			{
				// Each call goes back through setValueAt, which fires a cell update for that row.
				tableModel.setValueAt(value, row, 1);
			}
			return (rowCount > 1);
		}

		//Private data
		private final List <String> columnNames =
				new ArrayList <String>();

		/**
		 * After load, element 0 is always the 'All Users' row.
		 */
		private final List <UserRow> data =
				new ArrayList <UserRow>();
	}

	// alternating colors and selection color for table rows
	private static final Color rowColors[] = { Color.WHITE, Color.LIGHT_GRAY };
	private static final Color rowSelectionBackground = Color.CYAN;

	private RemoteProjectsPanel parentPanel;
	private final UserTableModel tableModel;

	/**
	 * Constructor
	 */
	protected UserTable(RemoteProjectsPanel parentPanel)
	{
		this.parentPanel = parentPanel;
		// set the preferred size of the viewport
		setPreferredScrollableViewportSize(
				PREFERRED_SCROLLABLE_VIEWPORT_SIZE);
		setFillsViewportHeight(true);

		// Only one row can be selected at a time, and getSelectedUser relies on that.
		final ListSelectionModel selectionModel = getSelectionModel();
		selectionModel.setSelectionMode(
				ListSelectionModel.SINGLE_SELECTION);
		setSelectionModel(selectionModel);

		//Indicate that table columns should not be reordered by users.
		getTableHeader().setReorderingAllowed(false);

		// allow a cell to be selected
		setCellSelectionEnabled(true);

		// Initialize the table model
		tableModel = new UserTableModel();
		setModel(tableModel);
	}

	// This method is called each time a cell in a row
	// needs to be rendered.
	// This allows alternate rows to be colored differently,
	// and it also allows highlighting the selected row.
	@Override
	public Component prepareRenderer(TableCellRenderer renderer,
	                                 int rowIndex, int vColIndex)
	{
		final Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

		if (isRowSelected(rowIndex))
		{
			c.setBackground(rowSelectionBackground);
			// always use black for foreground where rows are selected.
			c.setForeground(Color.BLACK);
		}
		else
		{
			// Rows alternate by parity: even rows are white, odd rows light gray. For example, row
			// 3 is LIGHT_GRAY.
			c.setBackground(rowColors[rowIndex % 2]);
		}

		return c;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		String tipStr = "";

		Class cls = null;
		switch ( column )
		{
			case 0:
				tipStr = "User names on remote machine";
				break;
			case 1:
				tipStr = "Show(checked) or hide unchecked";
				break;
		}
		// The tooltip belongs to the whole table, so it changes to match the column of each cell
		// being rendered. Other columns get an empty tooltip.
		setToolTipText(tipStr);
		return super.getCellRenderer(row, column);
	}

	/** process a list of remote users from a newly contacted machine.  The new
	 * list will replace all users for a prior site.
	 */
	public void processMachineUsers(String site)
	{
		try
		{
			// sets the user data to be recent list of sub directory names
			final java.util.ArrayList<String> users =
				SumUtil.listSubdirNames(site);
			// If listing the names throws, load is not called and the table keeps its previous
			// rows.
			load(users);
		}
		catch (Exception e)
		{
			logger.error(e, e);
		}
	}

	/** Return a comma separated string of the names of the users who are currently
	 * checked on the table
	 */
	String getCheckedUsersInCommaSepString()
	{
		StringBuilder listOfCheckedUsers = new StringBuilder();
		final int rowCount = tableModel.getRowCount();
		// The loop starts at row 1 to leave out 'All Users'. For example, with users a, b, c and
		// only a and c checked, the result is "a,c".
		if (rowCount > 0)
		{
			for (int row = 1; row < rowCount; row++)
			{
				// Column 1 must hold a Boolean. load always sets one through setShown.
				if (((Boolean)getValueAt(row, 1)).booleanValue())
				{
					if (listOfCheckedUsers.length() > 0)
					{
						listOfCheckedUsers.append(",");
					}
					listOfCheckedUsers.append((String)getValueAt(row, 0));
				}
			}
		}
		return listOfCheckedUsers.toString();
	}

	/** Return the ArrayList of Strings - which are the names of the
	 * users who are currently marked as 'checked' or 'selected' in the Table.
	 * @return null if no users are in the table
	 */
	ArrayList<String> getCheckedUsers()
	{
		// The result is null only before any load. After a load the 'All Users' row exists, so the
		// result is a list that may be empty.
		ArrayList<String> checkedUsers = null;
		final int rowCount = tableModel.getRowCount();
		if (rowCount > 0)
		{
			checkedUsers = new ArrayList<String>();
			for (int row = 1; row < rowCount; row++)
			{
				if (((Boolean)getValueAt(row, 1)).booleanValue())
				{
					checkedUsers.add((String)getValueAt(row, 0));
				}
			}
		}
		return checkedUsers;
	}

		/**
		 * Load the users in the arraylist whose names
		 * were passed.
		 */
	protected void load(ArrayList<String> a_fieldNames)
	{
		// Clear the user data to start with
		tableModel.data.clear();
		tableModel.fireTableDataChanged();

		try
		{
			// The 'All Users' row is always added first and starts checked. Other code treats row
			// 0 as this row.
			final UserRow allColumn = new UserRow();
			allColumn.setName(AllUsers);
			allColumn.setShown(true);
			tableModel.addRow(allColumn);
			// A null list throws here. The exception is caught below, leaving only the 'All Users'
			// row.
			for (String userName : a_fieldNames)
			{
				final UserRow userRow = new UserRow();
				userRow.setName(userName);
				userRow.setShown(true);
				tableModel.addRow(userRow);
			}
		}
		catch (Exception p_exception)
		{
			// Only the exception text is logged, not the stack trace.
			logger.error(p_exception.toString());
		}
	}

	/** @return null if no row is selected, otherwise the
	 * name in the selected row.
	 */
	protected String getSelectedUser()
	{
		String user = null;
		final int selectedRow = getSelectedRow();
		if (selectedRow >= 0)
		{
			// Selecting row 0 returns "All Users".
			user = (String) tableModel.getValueAt(selectedRow, 0);
		}
		return user;
	}
}
