/*
 * Shows one row per machine folder found in the projects directory, with a name, a hidden address,
 * a health icon and a connected flag, and keeps those rows current as connection reports arrive.
 * load() rebuilds the rows from the directory, keeping the address, shown and alerting values of
 * machines that already had a row. ConnectionTableModel.update() rewrites a row's address, icon,
 * connected flag and activity from a ConnectionInfo. showRaceRowsAsOld() and
 * setAllConnectionsLost() age the icons and clear the connected flags. The renderer methods draw
 * active rows in bold, alternate the row colors and tint the Health cell while race info is being
 * received. A right-click popup on the selected row opens that machine's remote project list.
 */
package sum.ee.ui.connections;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

import sum.ee.ui.MainView;
import sum.crypto.util.SumUtil;

public class ConnectionTable extends JTable {

    // Table row color
    private static final Color[] rowColors = new Color[] { Color.WHITE, Color.LIGHT_GRAY };

    // selected row color
    private static final Color rowSelectionBackground = Color.CYAN;
    /**
     * Background for the Health cell (column 2) while its icon is raceBlink; prepareRenderer sets
     * it after the selection color, so it also wins on the selected row.
     */
    private static final Color cellRolTransferBackground1 = Color.PINK;

    /**
     * update() reads these icons' descriptions by their leading word: a description starting with
     * "race " keeps a race icon and one starting with "lock" keeps a lock icon, so the description
     * strings decide how an old status carries over.
     */
    protected static final ImageIcon raceNowRed =
        SumUtil.loadIcon(ConnectionTable.class, "resources/race.png", "race found");

    protected static final ImageIcon raceBeforeGray =
        SumUtil.loadIcon(ConnectionTable.class, "resources/raceBefore.png", "race found before");

    protected static final ImageIcon greenLight =
        SumUtil.loadIcon(ConnectionTable.class, "resources/no_issues.png", "No issues");

    protected static final ImageIcon raceBlink =
        SumUtil.loadIcon(ConnectionTable.class, "resources/raceBlink.png", "race info being received");

    protected static final ImageIcon lockNow =
        SumUtil.loadIcon(ConnectionTable.class, "resources/lock.png", "lock found");

    protected static final ImageIcon lockBeforeGray =
        SumUtil.loadIcon(ConnectionTable.class, "resources/lockBefore.png", "lock found before");

    // table cell renderer - including icon columns
    // **********************************************************************************************
    public static class ConnectionTableCellRenderer extends DefaultTableCellRenderer {
        /**
         * Component setValue hook, called for every cell this renderer paints.
         */
        @Override
        protected void setValue(Object value) {
            // An icon is shown with empty text. Any other value clears the icon, because the same
            // renderer component is reused for every cell and would otherwise keep the previous
            // cell's icon.
            if (value instanceof Icon) {
                setIcon((Icon)value);
                super.setValue(null);
            } else {
                setIcon(null);
                super.setValue(value);
            }
        }
    }

    /**
     * One static renderer shared by all tables of this class; it serves column 2 and any cell that
     * reports as selected.
     */
    private static final ConnectionTableCellRenderer tableCellRenderer = new ConnectionTableCellRenderer();

    // pointer to main view object
    private MainView mainView;

    // JTable uses this method to determine the default renderer/editor for each cell.
    @Override
    public Class getColumnClass(int column) {
        // Takes the class from row 0's value, so at least one row must exist. For example, a
        // Boolean in column 3 makes JTable draw that column with its default Boolean renderer.
        return getValueAt(0, column).getClass();
    }

    // display the row background in color if it is selected
    // -----------------------------------------------------
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // Active rows (the model's hidden column 4) are drawn bold: style 1 is Font.BOLD and 0 is
        // Font.PLAIN.
        Component component = super.prepareRenderer(renderer, row, column);
        boolean isActive = getActivity(row);
        int style = isActive ? 1 : 0;
        component.setFont(getFont().deriveFont(style));
        component.setForeground(Color.BLACK);
        // Selected rows are cyan. Other rows alternate by parity, so row 0 is white and row 3 is
        // light gray.
        if (isRowSelected(row))
            component.setBackground(rowSelectionBackground);
        else
            component.setBackground(rowColors[row %2]);
        // highlight the health cell while race info is being received
        if (column == 2 && getBlinks(row))
            component.setBackground(cellRolTransferBackground1);
        return component;
    }

    // Set column tool tip and provide cell renderer - custom one for selected cells
    // **************************************************************************
    @Override
    public TableCellRenderer  getCellRenderer(int row, int column) {
        // Sets the table-wide tooltip for the column being rendered. Column 0, and any column
        // above 3, set it back to null.
        String toolTip = null;
        switch(column) {
            case 1:
                toolTip = "IP Address";
                break;
            case 2:
                toolTip = "Contention information";
                break;
            case 3:
                toolTip = "Connection information";
                break;
        }
        setToolTipText(toolTip);
        // Cells that JTable reports as selected get the icon-aware shared renderer; other cells
        // get JTable's default renderer for their column class.
        if (isCellSelected(row, column)) {
            return tableCellRenderer;
        }
        return super.getCellRenderer(row, column);
    }

    // Get Connection info from original data based on machine name
    // ************************************************************
    private ConnectionRow getConnectionInfoFromOldData(String machineName, List<ConnectionRow> oldProjectData) {
        // Linear search returning the first row whose machine name equals the given name, or null
        // when no row matches.
        ConnectionRow info = null;
        for (ConnectionRow row: oldProjectData) {
            if (row.getMachineName().equals(machineName)) {
                info = row;
                break;
            }
        }
        return info;
    }

    // Load machine names of all found projects
    // ****************************************
    public void load() {

        // To preserve saved data
        List <ConnectionRow> oldData = null;
        // Copies the current rows before the clear below, so each machine's address, shown and
        // alerting values can be copied into its new row.
        if (!tableModel.data.isEmpty()) {
            oldData = new ArrayList<>();
            oldData.addAll(tableModel.data);
        }

        // Loading new data
        tableModel.data.clear();
        // Tells the view the rows are gone before rows are added again one at a time.
        tableModel.fireTableDataChanged();
        File rootDir = SumUtil.getProjectsDir();
        if (rootDir.exists()) {
            java.util.List <String> existingMachineNames = new ArrayList<>();
            int currentTableSize = tableModel.getRowCount();
            if (currentTableSize > 0) {
                for(int i = 0; i < currentTableSize; i++) {
                    String machineName = (String) tableModel.getValueAt(i , 0);
                    existingMachineNames.add(machineName);
                }
            }
            // Read and process all files in projects directory
            File[] files = rootDir.listFiles();
            for (File file : files) {
                String machineName = file.getName();
                // Names starting with a dot are skipped, so hidden entries in the projects
                // directory get no row.
                if (machineName.startsWith(".")) continue;
                if (existingMachineNames.contains(machineName)) continue;
                ConnectionRow connRow = new ConnectionRow();
                connRow.setMachineName(machineName);
                // Set status icon from the saved project state
                Boolean oldStatus = SumUtil.getProjectState(machineName);
                if (oldStatus == Boolean.TRUE) {
                    connRow.setIcon(raceBeforeGray);
                } else if (oldStatus == Boolean.FALSE) {
                    connRow.setIcon(lockBeforeGray);
                } else
                    connRow.setIcon(greenLight);
                // Restore data based on existing connection to machine
                ConnectionRow oldConnData = null;
                // A machine that was in the table before the reload keeps its shown, address and
                // alerting values; a new machine starts hidden, with an empty address and not
                // alerting.
                if (oldData != null)
                    oldConnData = getConnectionInfoFromOldData(machineName, oldData);
                if (oldConnData != null) {
                    connRow.setShown(oldConnData.getShown());
                    connRow.setAddress(oldConnData.getAddress());
                    connRow.setAlerting(oldConnData.getAlerting());
                } else {
                    connRow.setShown(false);
                    connRow.setAddress("");
                    connRow.setAlerting(false);
                }
                // Each row fires its own insert event through addRow.
                tableModel.addRow(connRow);
            }
            // After a reload the first row is selected whenever at least one row exists.
            if (tableModel.getRowCount() > 0)
                setRowSelectionInterval(0, 0);
        }
    }

    // Mouse operations with popup menu
    // ********************************************************
    protected class ConnectionTableMouseAdapter extends MouseAdapter {

        /**
         * Table whose selected row and cell values the popup reads.
         */
        ConnectionTable table;

        ConnectionTableMouseAdapter(ConnectionTable tableRef) {
            table = tableRef;
        }

        // Regular mouse clicks are ignored
        @Override
        public void mouseClicked(MouseEvent e) {
        }

        // On release if is trigger event
        @Override
        public final void mouseReleased(MouseEvent e) {
            // Checking both press and release is needed because platforms differ on which of the
            // two events isPopupTrigger() reports as true.
            showPopupIfTriggered(e);
        }

        // On press if is trigger event
        @Override
        public final void mousePressed(MouseEvent e) {
            showPopupIfTriggered(e);
        }

        private void showPopupIfTriggered(MouseEvent e) {
            if (e.isPopupTrigger()) {
                JPopupMenu popup = createPopupMenu();
                // A null menu means no row is selected, so nothing is shown; otherwise the menu
                // opens at the click point.
                if (null != popup)
                    popup.show(ConnectionTable.this, e.getX(), e.getY());
            }
        }

        private JPopupMenu createPopupMenu() {
            // The row is captured when the menu opens. The menu action reads the name and address
            // of that row when it is clicked, even if the selection has changed in between.
            final int selectedRow = table.getSelectedRow();
            if (selectedRow == -1)
                return null;
            JPopupMenu popup = new JPopupMenu();
            JMenuItem menuItem = new JMenuItem("View Projects with Contentions");
            popup.add(menuItem).addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(final ActionEvent e) {
                    final String machineName = table.getMachineName(selectedRow);
                    final String address = table.getAddress(selectedRow);
                    // Opening the panel is posted to the Swing event queue, so it runs after the
                    // menu action has returned.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            displayRemoteProjectsList(machineName, address);
                        }
                    });
                }
            });
            return popup;
        }
    }

    // Show the remote projects list of the given machine
    // ***************************
    final void displayRemoteProjectsList(String machineName, String address) {
        try {
            // Any failure while building or showing the panel is only logged; the table stays
            // usable.
            RemoteProjectsPanel.createAndShow(mainView, this, machineName, address);
        } catch (Exception e) {
            logger.error(e, e);
        }
    }

    // Table model for connection information
    // **************************************************************************


    public class ConnectionTableModel extends AbstractTableModel {

        /**
         * Header names. Their count sets the visible column count to 4, although rows are also
         * read at index 4, the activity flag.
         */
        private final List<String> columnNames = new ArrayList<>();
        /**
         * Backing rows, read and cleared directly by the enclosing table's load().
         */
        private final List<ConnectionRow> data = new ArrayList<>();

        // Add columns header
        // *******************
        protected ConnectionTableModel() {
            // The indices here are the column numbers that the enclosing table's getters and
            // update() rely on: 0 name, 1 address, 2 health icon, 3 connected.
            addColumnName(0, "Name");
            addColumnName(1, "Address");
            addColumnName(2, "Health");
            addColumnName(3, "Connected");
        }

        // JTable uses this method to determine the number of columns to display.
        @Override
        public int getColumnCount() {
            return columnNames.size();
        }

        // Used by a JTable to determine the number of rows to display.
        @Override
        public int getRowCount() {
            return data.size();
        }

        // Used by a JTable to determine a default name for a column.
        @Override
        public String getColumnName(int column) {
            return columnNames.get(column);
        }

        // Used by a JTable to determine the value for a specified cell.
        @Override
        public Object getValueAt(int row, int column) {
            // Cell values come from ConnectionRow.getValue, so the row object decides what each
            // column index returns.
            return data.get(row).getValue(column);
        }

        // Used by a JTable to set the value for a specified cell.
        @Override
        public void setValueAt(Object value, int row, int column) {
            data.get(row).setValue(column, value);
            // Fires a cell event, so the view repaints only that cell.
            fireTableCellUpdated(row, column);
        }

        // add new column name
        public final void addColumnName(int newColIndex, String colName) {
            // Inserts at the given position; an index past the current size throws from List.add.
            columnNames.add(newColIndex, colName);
        }

        // rename column
        public void setColumnName(int column, String newName) {
            columnNames.set(column, newName);
        }

        // delete row
        public void deleteRow(int row) {
            // An index at or past the end is ignored without an event.
            if (row < getRowCount()) {
                data.remove(row);
                fireTableRowsDeleted(row, row);
            }
        }

        // refresh row view
        public final void refreshRowView(int row) {
            fireTableRowsUpdated(row, row);
        }

        // Add new row
        public void addRow(ConnectionRow row) {
            data.add(row);
            // The new row is always appended, so the inserted range is the last index, for example
            // 4..4 after a fifth row.
            fireTableRowsInserted(data.size() -1, data.size() -1);
        }

        // Delete row with given address
        public void deleteAddressRow(String address) {
            // Goes through the enclosing table's tableModel field, which holds this same model
            // instance after construction.
            int row = findAddressRow(address);
            if (row != -1)
                tableModel.deleteRow(row);
        }

        // Deleter row with given machine name
        public void deleteMachineNameRow(String machineName) {
            int row = findMachineNameRow(machineName);
            if (row != -1)
                tableModel.deleteRow(row);
        }

        // Find machine row
        // ****************
        public int findMachineNameRow(String machineName) {
            // Returns the first row whose column 0 equals the name exactly, or -1 when no row
            // matches.
            int machineNameRow = -1;
            int rowCount = tableModel.getRowCount();
            for (int i = 0; i < rowCount; i++ ) {
                String foundMachineName = (String) tableModel.getValueAt(i, 0);
                if (foundMachineName.equals(machineName)) {
                    machineNameRow = i;
                    break;
                }
            }
            return machineNameRow;
        }

        // find address row
        public int findAddressRow(String address) {
            int addressRow = -1;
            int rowCount = tableModel.getRowCount();
            for (int i = 0; i < rowCount; i++ ) {
                String foundAddress = (String) tableModel.getValueAt(i, 1);
                // Rows with no address are skipped, so a null address never matches.
                if (foundAddress == null)
                    continue;
                if (foundAddress.equals(address)) {
                    addressRow = i;
                    break;
                }
            }
            return addressRow;
        }

        /**
         * Runs only when the info's machine name equals this row's name, so a report for a
         * different machine leaves the row untouched. Any exception is logged and swallowed.
         */
        public void update(int row, String address, ConnectionInfo info, boolean isLive) {
            try {
                String ourMachineName = (String) getValueAt(row, 0);
                if (info.getMachineName().equals(ourMachineName)) {

                    // Update address
                    setValueAt(address, row, 1);

                    // Update health information
                    // **************************************************************
                    boolean inProgress = info.isEnabled();

                    ImageIcon issueStatus;
                    // A zero start or lost time means no new event to classify, so the status is
                    // carried over from the current icon; a race or lock stays as it was and only
                    // switches between its current and old form according to inProgress.
                    if (info.getLostTime() == 0 || info.getStartTime() == 0) {
                        // Derive new status from the old status icon
                        issueStatus = (ImageIcon) getValueAt(row, 2);
                        if (issueStatus != null) {
                            String statusInfo = issueStatus.getDescription();
                            // "race " matches all three race descriptions, including the blinking
                            // one; a no-issues icon falls through to green.
                            if (statusInfo.startsWith("race ")) {
                                if (inProgress)
                                    issueStatus = raceNowRed;
                                else
                                    issueStatus = raceBeforeGray;
                            } else if (statusInfo.startsWith("lock")) {
                                if (inProgress) {
                                    issueStatus = lockNow;
                                } else {
                                    issueStatus = lockBeforeGray;
                                }
                            } else
                                issueStatus = greenLight;
                        } else
                            issueStatus = greenLight;
                    } else {
                        if (inProgress) {
                            // When both times are set, the later one decides. Lost 200 after start
                            // 100 gives a race, and lost 100 not after start 200 gives a lock; red
                            // or black while enabled, gray once it is not.
                            if (info.getLostTime() > info.getStartTime())
                                issueStatus = raceNowRed;
                            else
                                issueStatus = lockNow;
                        } else {
                            if (info.getLostTime() > info.getStartTime())
                                issueStatus = raceBeforeGray;
                            else
                                issueStatus = lockBeforeGray;
                        }
                    }
                    // Writing the new icon and the connected flag fires a cell event for each.
                    setValueAt(issueStatus, row, 2);

                    // Update connected state
                    setValueAt(isLive, row, 3);

                    // Alerting
                    if (inProgress != getActivity(row)) {
                        // The activity column is written only when the value changes, which avoids
                        // a redundant cell event.
                        setValueAt(inProgress, row, 4);
                    }

                    // Update row in table
                    this.fireTableRowsUpdated(row, row);
                }
            } catch (Exception e) {
                // Errors are logged with their stack trace, and any values already written stay
                // written.
                logger.error(e, e);
            }
        }

        // Turn current race icons into old ones and drop rows without issues
        protected void showRaceRowsAsOld() {
            // Walks from the last row up, so deleting a row does not shift any row not yet
            // visited.
            for (int row = getRowCount() - 1; row >=0; row--) {
                ImageIcon issueState = (ImageIcon) getValueAt(row, 2);
                // Icons are compared by reference to the shared constants. Current races turn
                // gray, no-issue rows are removed, and current locks, blinking icons and gray
                // icons stay as they are.
                if (issueState == raceNowRed)
                    setValueAt(raceBeforeGray, row, 2);
                else if (issueState == greenLight)
                    deleteRow(row);
            }
        }

        // Mark deleted connections
        // ************************
        protected void setAllConnectionsLost() {
            for (int row = getRowCount() - 1; row >=0; row--) {
                // Only the connected column changes; rows and icons are kept.
                setValueAt(false, row, 3);
            }
        }
    }

    // If the selected row is this
    boolean isProjectSelected() {
        // Reports whether the table has keyboard focus; the selection itself is not checked.
        if (hasFocus())
            return true;
        return false;
    }

    // Returns true if the selected machine is connected
    // *************************************************
    public boolean isSelectionConnected() {
        // Reads column 3 of the selected row.
        return getConnected(getSelectedRow());
    }

    // Returns machine name in specified row
    // *************************************
    protected String getMachineName(int row) {
        return (String) getValueAt(row, 0);
    }

    // Returns machine name of selected row
    // *************************************
    public String getSelectionMachineName() {
        int row = getSelectedRow();
        if (row != -1)
            return getMachineName(row);
        return null;
    }

    // Returns address in specified row
    // *************************************
    protected String getAddress(int row) {
        return (String) getValueAt(row, 1);
    }

    // Returns Address of selected machine
    // ***********************************
    public String getSelectedMachineAddress() {
        int row = getSelectedRow();
        if (row != -1)
            return getAddress(row);
        return null;
    }

    // Returns contention situation in specified row
    // *********************************************
    protected String getContentions(int row) {
        // Returns the icon's description text, for example "lock found before", or null when the
        // cell has no icon.
        ImageIcon icon = (ImageIcon) getValueAt(row, 2);
        return icon == null ? null : icon.getDescription();
    }

    // Returns true if the icon in this row is blinking
    // ************************************************
    protected boolean getBlinks(int row) {
        boolean blink = false;
        ImageIcon icon = (ImageIcon) getValueAt(row, 2);
        // True only for the shared raceBlink instance; prepareRenderer uses it to tint the Health
        // cell.
        if (icon == raceBlink)
            blink = true;
        return blink;
    }

    // Returns activity state in specified row
    // ************************************************
    protected Boolean getActivity(int row) {
        // Reads the model directly because column 4 exists only in the rows and not among the
        // table's 4 view columns.
        return (Boolean) this.getModel().getValueAt(row, 4);
    }

    // Returns connected state in specified row
    // *********************************************
    protected Boolean getConnected(int row) {
        return (Boolean) getValueAt(row, 3);
    }

    // Constructor
    // ***********
    public ConnectionTable(MainView view) {
        super();

        // set ref to mainView
        mainView = view;

        // Configure remote connection list
        setFillsViewportHeight(true);
        // Only one row can be selected at a time, and column reordering is off, so view column
        // indices stay equal to the model indices the getters use.
        ListSelectionModel selectionModel = getSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSelectionModel(selectionModel);
        getTableHeader().setReorderingAllowed(false);
        setCellSelectionEnabled(false);

        tableModel = new ConnectionTableModel();
        setModel(tableModel);

        setAutoResizeMode(AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        TableColumn column =  getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        column.setMinWidth(50);

        TableColumn column1 = getColumnModel().getColumn(1);
        // Width 0 hides the address column on screen, while its values stay in the model for
        // lookups and the popup.
        column1.setMinWidth(0); // column disappears
        column1.setPreferredWidth(0);

        TableColumn column2 = getColumnModel().getColumn(2);
        column2.setMinWidth(20); // adjust width
        // Column 2 always uses the icon-aware renderer, so health icons show as images whether or
        // not the cell is selected.
        column2.setCellRenderer(tableCellRenderer);

        TableColumn column3 = getColumnModel().getColumn(3);
        column3.setMinWidth(30);

        // Installs the popup handler on this table.
        addMouseListener(new ConnectionTableMouseAdapter(this));
    }

    // Table model
    private final ConnectionTableModel tableModel;
    private static final Logger logger = Logger.getLogger(ConnectionTable.class.getName());
}
