package sum.ee.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

import sum.ee.xml.os.OpenSource;

/**
 *     Table implementation of Packages table; Stores and manages the data
 * related to the list of open source packages.
 *
 */
public class OpenSourcePackagesTable extends JTable {

    //~ Static fields/initializers ---------------------------------------------

    private static final Logger logger = Logger.getLogger(OpenSourcePackagesTable.class.getName());

    /* The default Preferred Scrollable ViewPort Size of the Table*/
    public static final Dimension PREFERRED_SCROLLABLE_VIEWPORT_SIZE = new Dimension(150, 70);

    //~ Methods ----------------------------------------------------------------

    /**
     * Determine if this table has the focus.
     */
    boolean isPackagSelected() {

        // True whenever the table holds keyboard focus; the current row selection is not
        // consulted.
        if (hasFocus()) {
            return true;
        }
        return false;

    }

    //~ Inner Classes ----------------------------------------------------------

    /**
     *     Model manages table data and provides methods for adding/updating row in the
     * table.
     *
     */
    public class OpenSourcePackagesTableModel extends AbstractTableModel {
        //~ Methods ------------------------------------------------------------

        /**
         * Default constructor. Creates all columns in the table.
         */
        protected OpenSourcePackagesTableModel() {
            // add(index, name) inserts and shifts later entries, so the indexes must run 0 to 3 in
            // this order. The header texts come from this list when setModel installs the model.
            addColumnName(0, colOneName);
            addColumnName(1, colTwoName);
            addColumnName(2, colThreeName);
            addColumnName(3, colFourName);
        }

        /**
         * Returns the total number of columns in the table.
         *
         * @return An <code> Integer.</code>
         */
        @Override
        public int getColumnCount() {
            return columnNames.size();
        }


        /**
         * Returns the total number of rows in the table.
         *
         * @return An <code> Integer.</code>
         */
        @Override
        public int getRowCount() {
            return data.size();
        }


        /**
         * Returns the name of a specific column.
         *
         * @param columnIndex. The position of the column on the table.
         * @return A <code> String </code>.
         */
        @Override
        public String getColumnName(int columnIndex) {
            return (String) (columnNames.get(columnIndex));
        }

        /**
        * Returns the value of a specific cell at a given 
        * <code>rowIndex<code> and <code>columnIndex.</code>
        * @param rowIndex. The y position of the cell.
        * @param columnIndex. The x position of the cell.
        * @return An <code>Object</code>.
        */
        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            PropertyHolder rowPropertyHolder = data.get(rowIndex);
            return rowPropertyHolder.getValue(columnIndex);
        }


        /**
         * Determines the class of a column from the type of the value
         * in the first row at the specified column.
         * @param columnIndex. The x position of the cell.
         * @return An <code>Class</code>.
         * @see getValueAt(int, int)
         */
        @Override
        public Class getColumnClass(int columnIndex) {
            // The type is read from whatever row 0 holds, so it is only defined while the model
            // has at least one row.
            return getValueAt(0, columnIndex).getClass();
        }


        /**
        * Determines if the cell at <code>rowIndex<code> and 
        * <code>columnIndex.</code> is editable.
        * @param rowIndex. The y position of the cell.
        * @param columnIndex. The x position of the cell.
        * @return An <code>Boolean</code> value.
        */
        @Override
        public boolean isCellEditable(int rowIndex, int columnIndex) {
            // Every cell is read-only, so the table never starts an editor.
            return false;
        }


        /**
        * Sets the value for a cell at 
        * <code>rowIndex<code> and <code>columnIndex.</code>
        * to <code>aValue</code>.
        * @param aValue. The value to be set.
        * @param rowIndex. The y position of the cell.
        * @param columnIndex. The x position of the cell.
        */
        @Override
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            PropertyHolder rowPropertyHolder = (PropertyHolder) data.get(rowIndex);

            /* Set the value at the column index of the row property holder. */
            rowPropertyHolder.setValue(columnIndex, aValue);
            // Listeners are notified after the holder has changed, so only this cell is repainted.
            fireTableCellUpdated(rowIndex, columnIndex);
        }

        /**
        * Adds a column with specific name at specific
        * position on the table.
        */

        public final void addColumnName(int columnIndex, String colName) {
            columnNames.add(columnIndex, colName);
        }

        /**
        * Renames the column at a specific position on the table.
        */
        public final void setColumnName(int columnIndex, String colName) {
            // Renames in place, and columnIndex must already exist. The visible header keeps its
            // old text until the model fires a structure change, as sortAllRowsBy does.
            columnNames.set(columnIndex, colName);
        }

        /**
        * Adds a row with a specific 
        * <code> PropertyHolder </code> object in the table.
        * @param aHolder. <code> PropertyHolder</code>
        * @see PropertyHolder
        */

        public final void addRow(PropertyHolder aHolder) {
            data.add(aHolder);

            /* Notify the listeners of the inserted row */
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
        }

        /**
         *     Is there a row with the given name?
         */
        public boolean isPrefixPresent(String prefix) {

            // This is an exact match against each row name, not a prefix test. prefix must not be
            // null, and the first hit ends the scan.
            Iterator iter = data.iterator();
            boolean isMatch = false;

            while (iter.hasNext()) {
                PropertyHolder tmpRow = (PropertyHolder) iter.next();

                if (prefix.equals(tmpRow.getName())) {
                    isMatch = true;
                    break;
                }
            }

            return isMatch;

        }

        /**
         * Returns the first row whose package name is a prefix of the
         * name provided as a parameter.
         * @param packageName - A <code> String </code>.
         * @return int, which is a table row number; -1 is returned, when no
         *             matching row is found.
         */
        public int findPackageNameRow(String packageName) {
            // A row matches when packageName starts with its column 0 text, and the first such row
            // in the current order wins. For example, rows "a" then "a.b" with name "a.b.C" give
            // row 0. Returns -1 when no row matches.
            int result = -1;

            // tableModel is the outer table's field, which refers to this same model once the
            // table constructor has assigned it.
            int modelRowCount = tableModel.getRowCount();

            for (int cur = 0; cur < modelRowCount; cur++) {
                Object curVal = tableModel.getValueAt(cur, 0);
                // Column 0 is cast to String and must not be null.
                if (packageName.startsWith((String) curVal)) {
                    result = cur;

                    break;
                }
            }

            return result;
        }

        //~ Static fields/initializers -----------------------------------------

        public static final String colOneName = "Packages";
        public static final String colTwoName = "Open Source";
        public static final String colThreeName = "Have Source";
        public static final String colFourName = "No Access";


        //~ Instance fields ----------------------------------------------------

        /* Column names of the table */
        private final List<String> columnNames = new ArrayList<String>();


        /*
         * Data model object, stores all data to be displayed in the grid.
         */
        private final List<PropertyHolder> data = new ArrayList<PropertyHolder>();
    }

    //~ Static fields/initializers ---------------------------------------------

    /* Alternating row colors and the color of the selected row */
    private static final Color rowColors[] = { Color.WHITE, Color.LIGHT_GRAY };
    private static final Color rowSelectionBackground = Color.CYAN;

    //~ Instance fields --------------------------------------------------------

    /** Parent panel that holds this table. */
    private OpenSourcePackagesPanel parentPanel;

    /** Table model that implements data manipulation behavior. */
    private final OpenSourcePackagesTableModel tableModel;
    /**
     * Fetched once in the constructor; every load and save goes through this instance.
     */
    private final ProcessInfoList processInfoListRef;

    //~ Constructors -----------------------------------------------------------

    /**
    * Parameterized constructor. The parameter is a reference to the parent
     * panel of the table. The reference to the data is obtained from the
     * ProcessInfoList object.
    *
    * @param <code>OpenSourcePackagesPanel</code>
     */

    protected OpenSourcePackagesTable(OpenSourcePackagesPanel aParentPanel) {

        // The field is final, so a failed lookup must end in an exception. It is logged and
        // rethrown unchecked, and no table is built.
        try {
            processInfoListRef = ProcessInfoList.getInstance();
        }
        catch (Exception ex) {
            logger.error("Failed to get instance of processInfoList. " +
                ex.toString());
            throw new RuntimeException(
                "UnavailablePackagesTable(): Cannot get instance of ProcessInfoList object!!!");
        }

        parentPanel = aParentPanel;
        setPreferredScrollableViewportSize(PREFERRED_SCROLLABLE_VIEWPORT_SIZE);
        setFillsViewportHeight(true);

        /* Only one row per time can be selected.*/
        ListSelectionModel lsm = this.getSelectionModel();

        // Allows one selected row at a time; getSelectedPackageName and showTableRow work with
        // that single row.
        lsm.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

        this.setSelectionModel(lsm);

        /* Set reordering of table headers to disabled */
        getTableHeader().setReorderingAllowed(false);
        setCellSelectionEnabled(true);

        // The model is an inner instance bound to this table, and it must exist before setModel
        // builds the four columns from it.
        tableModel = new OpenSourcePackagesTableModel();

        setModel(tableModel);

    } /* End of Constructor */

    /**
     * Change the color of different rows in the table
     * based on whether or not a row is selected or not by the user
     */
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int rowIndex,
        int vColIndex) {
        // Colours are applied after the default renderer has configured the component, replacing
        // its own selection colours. Unselected rows alternate by view row parity, so row 3 uses
        // rowColors[1], light gray.
        Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);

        if (isRowSelected(rowIndex)) {
            c.setBackground(rowSelectionBackground);
            c.setForeground(Color.BLACK);
        }
        else {
            c.setBackground(rowColors[rowIndex % 2]);
        }
        return c;
    }
    
    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
    	TableCellRenderer cellRenderer;
    	// The tooltip belongs to the whole table, so every cell shows the same text. It is set
    	// again each time a renderer is requested.
    	this.setToolTipText("\"Opening Black Boxes\" assumes your following paragraph 2 of the EULA");
    	cellRenderer = super.getCellRenderer(row, column);
    	return cellRenderer;
    }

    /**
     * An exposed method called by the parent window to pre-fill the
     * table with information.
     */
    public void processOpenSourcePackages() {
        // The OpenSource object must already exist on ProcessInfoList; a missing one is treated as
        // an error, not as an empty table.
        OpenSource objOpenSource = processInfoListRef.getOpenSourceObject();
        
        if (objOpenSource == null) {
        	throw new RuntimeException("Not found OpenSource object, which is "+ " supposed to be created by constr of projectInfoList!");
        }
        load(objOpenSource);

    } /* End of processOpenSourcePackages() */

    /**
     * Fills the table with the packages of the given OpenSource object.
     */
    protected void load(OpenSource aObjOpenSource) {

        // Existing rows are dropped first, so a reload replaces rather than appends. A null or
        // empty package list leaves the table empty.
        tableModel.data.clear();
        tableModel.fireTableDataChanged();

        // Failures are logged, not thrown; rows added before the failure stay in the table.
        try {
            List<OpenSource.Package> objOpenSourceList = aObjOpenSource.getPackage();

            if (objOpenSourceList == null || objOpenSourceList.isEmpty()) {
                return;
            }

            for (OpenSource.Package objPackage : objOpenSourceList) {
                PropertyHolder objPropHolder = new PropertyHolder();
                objPropHolder.setName(objPackage.getName());

                byte state = objPackage.getState();

                // Each state sets exactly one flag: 0 sets flag two, 1 sets flag one, and 2 sets
                // flag three. updateOpenSourcePackages applies the reverse mapping. Any other
                // state adds the row with the flags as the new PropertyHolder holds them.
                switch (state) {
                case 0:
                    objPropHolder.setFlagOne(false);
                    objPropHolder.setFlagTwo(true);
                    objPropHolder.setFlagThree(false);

                    break;

                case 1:
                    objPropHolder.setFlagOne(true);
                    objPropHolder.setFlagTwo(false);
                    objPropHolder.setFlagThree(false);

                    break;

                case 2:
                    objPropHolder.setFlagOne(false);
                    objPropHolder.setFlagTwo(false);
                    objPropHolder.setFlagThree(true);

                    break;
                }

                tableModel.addRow(objPropHolder);
            }
        }
        catch (Exception ex) {
            logger.error(ex, ex);
        }

    } /* End of load() */

    /**
     * Based on the flags of the row and the package name, the
     * method finds the object of OpenSource.Package and changes its state
     */

    private void updateOpenSourcePackages(OpenSource aObjOpenSource,
        String packageName) {

        // Thrown before the try block, so unlike the later failures it reaches the caller.
        if (aObjOpenSource == null) {
            throw new RuntimeException(
                "Open Source packages object should be initilaized during construction" +
                " of Project Info List Object");
        }

        try {
            int rowCount = tableModel.getRowCount();

            for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
                PropertyHolder objPropHolder = tableModel.data.get(rowIndex);

                if (objPropHolder != null) {
                    String name = objPropHolder.getName();

                    // Only the first row whose name equals packageName is used. The method returns
                    // after it whether or not a matching Package was found.
                    if (name != null && packageName.equals(name)) {
                        boolean isOwned = objPropHolder.getFlagOne();
                        boolean isOpenSource = objPropHolder.getFlagTwo();

                        /* Find the instance of Package object */
                        OpenSource.Package objPackage = getOpenSourceRecord(aObjOpenSource,
                                name);

                        if (objPackage != null) {
							// Flag one takes precedence, then flag two, otherwise state 2. For
							// example, flag one false and flag two true give state 0, matching
							// load.
							objPackage.setState(isOwned ? (byte) 1
									: (isOpenSource ? (byte) 0
											: (byte) 2));
                        }

                        return;
                    }
                }
            }
        }
        catch (Exception ex) {
            logger.error(ex, ex);
        }

    } /* End of updateOpenSourcePackages() */

    /**
     * Finds and returns an instance of OpenSource.Package object for the
     * package name provided as a paramater
     */
    private OpenSource.Package getOpenSourceRecord(OpenSource aObjOpenSource,
        String packageName) {
        OpenSource.Package result = null;


        // The first package with an equal name wins, and null is returned when none matches. Every
        // package name must be non-null here.
        for (OpenSource.Package curPackage : aObjOpenSource.getPackage()) {
            if (curPackage.getName().equals(packageName)) {
                result = curPackage;

                break;
            }
        }

        return result;

    }

    /**
     * Gets the name of the package from the selected row of the table.
     */

    protected String getSelectedPackageName() {

        String result = null;

        // getSelectedRow returns -1 when nothing is selected, which yields null; a selected index
        // is used directly as a model row.
        int curSelection = getSelectedRow();

        if (curSelection >= 0) {
            result = (String) tableModel.getValueAt(curSelection, 0);
        }

        return result;

    }

    /**
     *     Saves the state of the given package into the Open Source object
     * belonging to the ProcessInfoList object and saves that object.
     */

    public void saveOpenSourcePackages(String packageName) {

        // Read outside the lock; only the update and the save run under it.
        OpenSource objOpenSource = processInfoListRef.getOpenSourceObject();

        /* Lock over open source packages object */
        synchronized (ProcessInfoList.getOpenSourcePackageAccessLock()) {

            // The update and the save run under one lock, so code synchronizing on the same lock
            // never sees one without the other.
            updateOpenSourcePackages(objOpenSource, packageName);
            processInfoListRef.saveOpenSourcePackagesObject(null);
        }

    } /* End of saveOpenSourcePackages() */

    /**
     * Sorts table by a column and in a selected order.
     * Only one column can be sorted at the time.
     */
    public void sortAllRowsBy(int aCol, boolean aIsAscending) {
        // Sorts the backing list in place, so model row indexes change.
        Collections.sort(tableModel.data, new ColumnComparator(aCol, aIsAscending));
        // A structure change makes the table rebuild its columns from the model and drop the
        // current selection.
        tableModel.fireTableStructureChanged();

    } /* End of sortAllRowsBy() */

    /**
     * Select the row with the name specified in the parameter.
     */
    void showTableRow(String packageName) {

        // Uses the prefix match, so the selected row may hold a leading part of packageName rather
        // than the whole name.
        int index = tableModel.findPackageNameRow(packageName);

        if (index == -1) {
            logger.warn("cannot find package " + packageName);

            return;
        }

       /* Show row with a given index in the table. */
        getSelectionModel().setSelectionInterval(index, index);
        // Scrolls to the row's first cell, spacing included.
        scrollRectToVisible(new Rectangle(getCellRect(index, 0, true)));
        

    } /* End of showTableRow() */

}
