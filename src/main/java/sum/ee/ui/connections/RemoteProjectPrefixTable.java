/*
 * Lists the projects of one remote machine with a contention flag for each, in two read-only
 * columns: Name and Contention. processMachineProjects() fetches a map from project name to
 * status, either for all of the machine's packages or only for the users checked in a UserTable,
 * and load() replaces every row with one row per map entry. The model keeps the rows, and the
 * table draws them with alternating backgrounds and a cyan selected row. The installed mouse
 * handler takes no action, and the host name is taken from the owning panel.
 */
package sum.ee.ui.connections;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

import sum.crypto.util.SumUtil;

// ***************************************************************************
public class RemoteProjectPrefixTable extends JTable {

    private static final Logger logger = Logger.getLogger(RemoteProjectPrefixTable.class.getName());
    
    // Table row color
    private static final Color[] rowColors = new Color[] { Color.WHITE, Color.LIGHT_GRAY };
    
    // selected row color
    private static final Color rowSelectionBackground = Color.CYAN;
    
    // dimension of remote project info panel
    public static final Dimension PREFERRED_SCROLLABLE_VIEWPORT_SIZE = new Dimension(150, 70);

    // ***********************************************************************
    private class RemoteProjectPrefixMouseAdapter extends MouseAdapter {
        
        /**
         * Table reference kept for the handler; the handler itself never reads it.
         */
        RemoteProjectPrefixTable table;
        
        public RemoteProjectPrefixMouseAdapter(RemoteProjectPrefixTable tableRef) {
            table = tableRef;
        }
        
        // Handle a regular mouse release
        @Override
        public void mouseReleased(MouseEvent e) {
            // Press and release both go to the same handler, which has no body, so clicks change
            // nothing beyond JTable's own selection handling.
            handleMouse(e);          
        }

        // Handle a regular mouse press
        @Override
        public void mousePressed(MouseEvent e) {
            handleMouse(e);          
        }

        // Mouse events need no action here
        private void handleMouse(MouseEvent e) {
        }
    }
    
    // If the selected row is this
    boolean isProjectSelected() {
        // Reports keyboard focus, not whether a row is selected.
        if (hasFocus())
            return true;
        return false;
    }
    
    // Constructor
    protected RemoteProjectPrefixTable(RemoteProjectsPanel parent) {
        super();
        
        // Kept so getRemoteHostName() can ask the owning panel for the host.
        parentPanel = parent;
        
        // Remote Project List Table property
        setPreferredScrollableViewportSize(PREFERRED_SCROLLABLE_VIEWPORT_SIZE);
        setFillsViewportHeight(true);
        ListSelectionModel selectionModel = getSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSelectionModel(selectionModel);
        getTableHeader().setReorderingAllowed(false);
        // Cell selection is enabled together with single selection, so one cell at a time can be
        // selected.
        setCellSelectionEnabled(true);
        
        // Set table model
        tableModel = new RemoteProjectPrefixTableModel();
        this.setModel(tableModel);
        
        // Set mouse listener to handle clicks on the table
        addMouseListener(new RemoteProjectPrefixMouseAdapter(this));              
    }
    
    // display the row background in color if it is selected
    @Override
    public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
        // Selected rows get a cyan background with black text. Other rows alternate by parity, so
        // row 2 is white and row 3 is light gray, with the foreground left as the renderer set it.
        Component component = super.prepareRenderer(renderer, row, column);
        if (isRowSelected(row)) {
            component.setBackground(rowSelectionBackground);
            component.setForeground(Color.BLACK);
        } else {
            component.setBackground(rowColors[row % 2]);
        }       
        return component;
    }

    // Provide the default cell renderer
    @Override
    public TableCellRenderer  getCellRenderer(int row, int column) {
        return super.getCellRenderer(row, column);
    }    
    
    /**
     * A null userTable fetches the status of all packages on the machine; otherwise only names for
     * the checked users are fetched. If fetching throws, the error is logged and load() is not
     * called, so the previous rows stay.
     */
    public void processMachineProjects(String machineName, UserTable userTable) {
        
        try {
            // Get package status table
            Map <String, Boolean> packageStatusTable = null;           
            if (userTable == null) {
                packageStatusTable = SumUtil.getPackageStatus(machineName);
            } else {
                packageStatusTable = SumUtil.getStatusForNames(machineName, userTable.getCheckedUsers());
            }
            // Load new data into table
            load(packageStatusTable);          
        } catch (Exception e) {
            logger.error(e, e);            
        }
    }
    
    // Load new data into table
    protected void load(Map <String, Boolean> packageStatusTable) {
                
        // Rows are cleared without an event; the single data-changed event at the end covers both
        // the clear and the new rows.
        tableModel.data.clear();
            
        try {
            // A null map leaves the table empty. Rows follow the map's key iteration order.
            if (packageStatusTable != null)
                for (String projectName : packageStatusTable.keySet()) {
                    ProjectRow row = new ProjectRow();
                    row.setName(projectName);
                    // The map's Boolean for that project becomes the row's shown value.
                    row.setShown(packageStatusTable.get(projectName));                      
                    tableModel.addRow(row);
                }
           
            tableModel.fireTableDataChanged();
            
        } catch (Exception e) {
            // Only the exception's message is logged here, without a stack trace.
            logger.error(e.toString());
        }
    }
    
    // Returns remote host name
    protected String getRemoteHostName() {
        return parentPanel.getRemoteHostName();
    }
    
    // *****************************************************************************************************************
    // Subclass for Remote Project Prefix Table information
    public class RemoteProjectPrefixTableModel extends AbstractTableModel {
               
        /**
         * Header names, also used as the column order: 0 name, 1 contention.
         */
        public static final String firstColumn_Name = "Name";
        public static final String secondColumn_Name = "Contention";
        
        private final List<String> columnNames = new ArrayList<>();
        private final List<ProjectRow> data = new ArrayList<>();
       
        // Add columns header 
        protected RemoteProjectPrefixTableModel() {
            addColumnName(0, firstColumn_Name);
            addColumnName(1, secondColumn_Name);
        }
        
        @Override        
        public int getColumnCount() {
            return columnNames.size();
        }

        @Override
        public int getRowCount() {
            return data.size();
        }

        @Override
        public String getColumnName(int column) {
            return columnNames.get(column);            
        }
        
        @Override
        public Object getValueAt(int row, int column) {
            return data.get(row).getValue(column);
        }
        
        @Override
        public Class getColumnClass(int column) {
            // Takes the class from row 0, so at least one row must exist when JTable asks.
            return getValueAt(0, column).getClass();
        }
        
        @Override
        public boolean 	isCellEditable(int row, int column) {
            // Every cell is read-only, so values change only through load() or setValueAt.
            return false;
        }
        
        @Override
        public void setValueAt(Object value, int row, int column) {            
            data.get(row).setValue(column, value);
            // Fires a single-cell event so the view repaints just that cell.
            fireTableCellUpdated(row, column);
            
            getColumnName(column);
        }
        
        // add new column name
        public final void addColumnName(int newColIndex, String colName) {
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

        // Add new row
        public void addRow(ProjectRow prow) {
            data.add(prow);
            // Appends the row and reports the last index as the inserted range.
            fireTableRowsInserted(data.size() -1, data.size() -1);
        }

        // Prefix in table
        public boolean isPrefixPresent(String prefix) {
            // Compares whole names with equals, so a row matches only when its name equals the
            // argument exactly.
            boolean found = false;
            for (ProjectRow prow : data) {
                if (prefix.equals(prow.getName())) {
                    found = true;
                    break;
                }
            }
            return found;
        }
        
        // Find prefix row
        public int findPrefixRow(String prefix) {
            // Searches through the table's tableModel field, which holds this same model instance,
            // and returns the first exact match or -1.
            int prefixRow = -1;
            int rowCount = tableModel.getRowCount();
            for (int i = 0; i < rowCount; i++ ) {
                String foundPrefix = (String) tableModel.getValueAt(i , 0);
                if (foundPrefix.equals(prefix)) {
                    prefixRow = i;
                    break;
                }
            }
            return prefixRow;
        }
    }    
    
    // Returns selected prefix
    protected String getSelectedPrefix() {
        // Returns null when no row is selected; otherwise it returns the name in column 0 of the
        // selected row.
        String selectedPrefix = null;
        int row = this.getSelectedRow();
        if (row >= 0) {
            selectedPrefix = (String) tableModel.getValueAt(row, 0);
        }
        return selectedPrefix;
    }    
    
    // Parent panel
    private RemoteProjectsPanel parentPanel;
    
    // Table model for data
    private final RemoteProjectPrefixTableModel tableModel; 

}
