package sum.ee.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

import sum.crypto.util.TableEditWatcher;
import sum.ee.xml.pack.Packages;

/**
 * Single-selection table of packages whose source is unavailable. Column 0 holds the package name
 * and column 1 holds a removal mark. Edits stay in the in-memory model until savePackages merges
 * them into the shared Packages list.
 */
public class UnavailablePackagesTable extends JTable
{
	protected UnavailablePackagesTable(UnavailablePackagesPanel parentPanel)
	{
		try {
			processInfoListRef = ProcessInfoList.getInstance();
		} catch (Exception e) {
			logger.error("Failed to get instance of processInfoList. " + e.toString());
			throw new RuntimeException("UnavailablePackagesTable(): Cannot get instance of ProcessInfoList object!!!");
		}
		this.parentPanel = parentPanel;
		setPreferredScrollableViewportSize(PREFERRED_SCROLLABLE_VIEWPORT_SIZE);
		setFillsViewportHeight(true);

		ListSelectionModel tableSelectionModel = getSelectionModel();
		tableSelectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		setSelectionModel(tableSelectionModel);
		getTableHeader().setReorderingAllowed(false);
		setCellSelectionEnabled(true);
		tableModel = new UnavailablePackagesTableModel();
		setModel(tableModel);
		addPropertyChangeListener(new TableEditWatcher(this, parentPanel));
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column)
	{
		Component c = super.prepareRenderer(renderer, row, column);
		if(isRowSelected(row)){
			c.setBackground(rowSelectionBackground);
			c.setForeground(Color.BLACK);
		} else{
			// Rows alternate by index parity: even rows are white and odd rows light gray, so row
			// 3 gets rowColors[1].
			c.setBackground(rowColors[row % 2]);
		}
		return c;
	}

	@Override
	public TableCellRenderer getCellRenderer(int row, int column)
	{
		// The table-wide tooltip is reset on every cell render to match that cell's column. Any
		// column other than 0 or 1 sets it to null.
		String tip = null;
		switch (column) {
		case 0:
			tip = "List of packages with unavailable source";
			break;
		case 1:
			tip = "Check to remove package from list";
			break;
		}
		setToolTipText(tip);
		return super.getCellRenderer(row, column);
	}

	/**
	 * This method gets the list of packages from <code>ProcessInfoList</code>
	 * object. This object should be created before (if not then an Exception is
	 * thrown). After that this method loads this list into table and updates
	 * the table within the window appropriately.
	 */
	public void processPackages()
	{

		Packages availPackages = processInfoListRef.getPackages();
		if (availPackages == null) {
			throw new RuntimeException("Not found Packages object, which is " + " supposed to be created by constr of projectInfoList!");
		}

		load(availPackages);
	}

	protected void load(Packages packages)
	{
		// Emptied first so repeated loads replace the rows instead of appending duplicates.
		tableModel.data.clear();
		tableModel.fireTableDataChanged();

		try {
			List<String> plist = packages.getPack();
			if (plist != null && !plist.isEmpty()) {
				for (String s : plist) {
					SettingsBag bag = new SettingsBag();
					bag.setString(s);
					// Loaded packages start unmarked, so none is removed unless the user checks
					// it.
					bag.setFlag(false);
					tableModel.addRow(bag);
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * Merges the table into the package list in two passes. The first drops names that are no
	 * longer in the table or are marked. The second appends table names that are unmarked and not
	 * yet in the list. Callers hold the package access lock while this runs.
	 */
	private void updatePackages(Packages packages)
	{
		if (packages == null) {
			throw new RuntimeException("Packages object should be initilaized during construction of Project Info List Object");
		}
		ArrayList<String> removalList = new ArrayList<String>();
		List<String> plist = packages.getPack();
		//check packages in table model and remove them from packages
		for(String name : plist){
			int row = tableModel.findPackageNameRow(name);
			if(row == -1){
				//not present in the table, so delete it from list
				removalList.add(name);
				continue;
			}
			// Column 1 is expected to hold the removal mark as a Boolean.
			Boolean mark = (Boolean)getValueAt(row, 1);
			if(mark.equals(Boolean.TRUE)){
				removalList.add(name);
			}
		}
		if(!removalList.isEmpty()){
			// Removal waits until after the loop because changing plist during its own for-each
			// would throw ConcurrentModificationException.
			plist.removeAll(removalList);
		}

		//freshly added row names
		int rowCount = tableModel.getRowCount();
		for (int i = 0; i < rowCount; i++) {
			SettingsBag bag = tableModel.data.get(i);
			String eleName = bag.getString();
			boolean enable = bag.getFlag();
			if(isPackageNamePresentInPackages(packages, eleName)){
				continue;
			} else{
				// A new row that is already marked is never added, so it does not reach the list
				// at all.
				if(enable == false) {
					plist.add(eleName);
				}
			}
		}
	}

	/**
	 * Checks whether the given package name is in the list of packages.
	 */
	private boolean isPackageNamePresentInPackages(Packages packages, String packName)
	{
		List<String> plist = packages.getPack();

		boolean present = false;

		for (String s : plist) {
			if (s.equals(packName)) {
				present = true;
				break;
			}
		}
		return present;
	}

	/**
	 * Deletes the rows that are marked for removal
	 */
	void deletePackagesMarked()
	{
		try {
			ArrayList<String> packageNames = new ArrayList<String>();
			ArrayList<Integer> selectedRows = new ArrayList<Integer>();

			int rowCount = tableModel.getRowCount();
			//must iterate from below because rows will possible be deleted from in memory model
			//and that will interfere with index order if iterating starting from first row
			for (int i = rowCount - 1; i >= 0; i--) {
				SettingsBag bag = tableModel.data.get(i);
				boolean enabled = bag.getFlag();
				if (enabled) {
					String eleName = bag.getString();
					packageNames.add(eleName);
					selectedRows.add(i);
				}
			}

			// selectedRows is filled in descending order, so each deletion leaves the indices
			// still to delete unchanged. For example, with rows 1 and 3 marked, row 3 goes first,
			// then row 1.
			for (Integer rowIndex : selectedRows) {
				tableModel.deleteRow(rowIndex);
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	protected String getSelectedPackageName()
	{
		String propertyName = null;
		int row = getSelectedRow();
		if (row >= 0) {
			propertyName = (String) tableModel.getValueAt(row, 0);
		}
		return propertyName;
	}

	/**
	 * Adds a new row to table (with empty fields)
	 */
	protected void addRow()
	{
		SettingsBag bag = new SettingsBag();
		bag.setString("");
		bag.setFlag(false);
		tableModel.addRow(bag);
	}

	/**
	 * This function writes existing information regarding packages into file
	 * system (xml)
	 */
	public void savePackages()
	{
		Packages packages = processInfoListRef.getPackages();

		//synchronize packages
		synchronized (ProcessInfoList.getPackageAccessLock()) {
			updatePackages(packages);
		}

		processInfoListRef.saveUnavailablePackages();
		parentPanel.enableSaveButton(false);
	}

	public void deletePackagenameRow(String pn)
	{
		int pRow = tableModel.findPackageNameRow(pn);
		// An unknown name yields -1, which deleteRow ignores.
		tableModel.deleteRow(pRow);
	}

	boolean isPackagSelected()
	{
		if(hasFocus()){
			return true;
		}
		return false;
	}

	public static final Dimension PREFERRED_SCROLLABLE_VIEWPORT_SIZE = new Dimension(150, 70);

	private static final Logger logger = Logger.getLogger(UnavailablePackagesTable.class.getName());

	private static final Color[] rowColors = { Color.WHITE, Color.LIGHT_GRAY };

	private static final Color rowSelectionBackground = Color.CYAN;

	private UnavailablePackagesPanel parentPanel;

	private final UnavailablePackagesTableModel tableModel;

	private final ProcessInfoList processInfoListRef;

	/**
	 * The model that describes the way data stored and manipulated. This is an
	 * in-memory model.
	 */
	public class UnavailablePackagesTableModel extends AbstractTableModel
	{
		protected UnavailablePackagesTableModel()
		{
			addColumnName(0, "Unavailable Packages");
			addColumnName(1, "Remove");
		}

		@Override
		public int getColumnCount()
		{
			return columnNames.size();
		}

		@Override
		public int getRowCount()
		{
			return data.size();
		}

		@Override
		public String getColumnName(int col)
		{
			return columnNames.get(col);
		}

		@Override
		public Object getValueAt(int row, int col)
		{
			return data.get(row).getValue(col);
		}

		@Override
		public Class getColumnClass(int c)
		{
			// Derived from row 0, so it needs at least one row. A Boolean in column 1 makes JTable
			// show that column as a checkbox.
			return getValueAt(0, c).getClass();
		}

		@Override
		public boolean isCellEditable(int row, int col)
		{
			return true;
		}

		@Override
		public void setValueAt(Object value, int row, int col)
		{
			data.get(row).setValue(col, value);
			fireTableCellUpdated(row, col);
		}

		public final void addColumnName(int columnNumber, String name)
		{
			// Inserts at the given index, so names must be added in column order starting at 0.
			columnNames.add(columnNumber, name);
		}

		public final void setColumnName(int columnNumber, String name)
		{
			columnNames.set(columnNumber, name);
		}

		public final void deleteRow(int rowIndex)
		{
			// Out-of-range indices, including -1, are ignored without firing an event.
			if(rowIndex >= 0 && rowIndex < getRowCount()){
				data.remove(rowIndex);
				fireTableRowsDeleted(rowIndex, rowIndex);
			}
		}

		public final void addRow(SettingsBag bag)
		{
			data.add(bag);
			// Reports the appended row's index; after the add, a size of 4 gives row 3.
			fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}

		/**
		 * Checks to see if the given prroperty prefix is already present in the
		 * set of prefixes in the table model
		 * 
		 * @param prefix
		 *            The given prefix to be checked
		 * @return true if this prefix is already present in the table model;
		 *         else false
		 */
		public boolean isPrefixPresent(String prefix)
		{
			boolean present = false;
			for (SettingsBag bag : data) {
				if (prefix.equals(bag.getString())) {
					present = true;
					break;
				}
			}
			return present;
		}

		public int findPackageNameRow(String propertyName)
		{
			// Returns the first exact, case-sensitive match, or -1 when no row matches.
			int row = -1;
			int rc = tableModel.getRowCount();
			for (int i = 0; i < rc; i++) {
				String pn = (String) tableModel.getValueAt(i, 0);
				if (pn.equals(propertyName)) {
					row = i;
					break;
				}
			}
			return row;
		}

		/** Strings of the columnNames */
		private final List<String> columnNames = new ArrayList<String>();

		private final List<SettingsBag> data = new ArrayList<SettingsBag>();
	}
}
