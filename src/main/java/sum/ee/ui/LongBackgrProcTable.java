/*
 * Single-selection JTable listing projects by display name, with a checkbox column for picking the
 * ones to cancel. Its inner LongBgTableModel keeps one ProcessRow per project. populate rebuilds
 * the rows from ProcessInfo entries, create wraps the table in a scrolling panel, and
 * getSelectedProjectDisplayNames reads back the ticked names. Only the checkbox column is
 * editable, and its fixed width is measured from the progress bar's font.
 */
package sum.ee.ui;

import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

// Table of running projects with a checkbox column to select the ones to cancel.
public class LongBackgrProcTable extends JTable {

    private static final Logger logger = Logger.getLogger(LongBackgrProcTable.class.getName());

    private final LongBgTableModel tableModel;

    public LongBackgrProcTable() {
        super();
        setFillsViewportHeight(true);
        ListSelectionModel selectionModel = getSelectionModel();
        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        setSelectionModel(selectionModel);
        // No reordering keeps view column 1 equal to model column 1, which isCellEditable (view
        // index) and getSelectedProjectDisplayNames (model index) both treat as the checkbox.
        getTableHeader().setReorderingAllowed(false);
        setCellSelectionEnabled(false);
        tableModel = new LongBgTableModel();
        setModel(tableModel);
        setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);

        // MainView.progressBar must be displayable, since Component.getGraphics returns null
        // otherwise; the width of six 'W's in its font pins column 1 to exactly that width.
        Graphics2D g2d = (Graphics2D) MainView.progressBar.getGraphics();
        FontRenderContext frc = g2d.getFontRenderContext();
        int w1 = (int) g2d.getFont().getStringBounds("WWWWWW", frc).getWidth();
        g2d.dispose();
        TableColumn column = getColumnModel().getColumn(0);
        column.setPreferredWidth(150);
        column = getColumnModel().getColumn(1);
        column.setMinWidth(w1);
        column.setMaxWidth(w1);
    }

    @Override
    public boolean isCellEditable(int rowIndex, int vColIndex) {
        if (vColIndex == 1) {
            return true;
        } // checkbox
        return false;
    }

    @Override
    public Class getColumnClass(int columnIndex) {
        // Reads the class from row 0, so a Boolean in column 1 gets the checkbox renderer and
        // editor; needs at least one row, since data.get(0) throws on an empty list.
        return getValueAt(0, columnIndex).getClass();
    }

    @Override
    public TableCellRenderer getCellRenderer(int row, int column) {
        TableCellRenderer tableCellRenderer = super.getCellRenderer(row, column);
        return tableCellRenderer;
    }

    /**
     * Column names sit in a list whose index is the model column; each ProcessRow answers getValue
     * and setValue for its own column.
     */
    public class LongBgTableModel extends AbstractTableModel {

        private final List<String> columnNames = new ArrayList<String>();
        private final List<ProcessRow> data = new ArrayList<ProcessRow>();

        protected LongBgTableModel() {
            super();
            addColumnName(0, "Project Name");
            addColumnName(1, "Cancel");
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
        public Object getValueAt(int rowIndex, int columnIndex) {
            return data.get(rowIndex).getValue(columnIndex);
        }

        @Override
        public void setValueAt(Object value, int row, int col) {
            data.get(row).setValue(col, value);
            // Fires a cell update so the view repaints the changed checkbox.
            fireTableCellUpdated(row, col);
        }

        public final void addColumnName(int column, String columnName) {
            columnNames.add(column, columnName);
        }

        public void setColumnName(int column, String columnName) {
            columnNames.set(column, columnName);
        }

        public void deleteRow(int row) {
            // Indexes at or past the end are ignored.
            if (row < this.getRowCount()) {
                data.remove(row);
                fireTableRowsDeleted(row, row);
            }
        }

        public final void refreshRowView(int row) {
            fireTableRowsUpdated(row, row);
        }

        public void addRow(ProcessRow row) {
            data.add(row);
            fireTableRowsInserted(data.size() - 1, data.size() - 1);
        }

        public void deleteMachineNameRow(String MachineName) {
            // Removes only the first row whose column 0 equals the name; no match leaves the model
            // unchanged.
            int row1 = findProjectDisplayNameRow(MachineName);
            if (row1 != -1) {
                tableModel.deleteRow(row1);
            }
        }

        /**
         * Linear scan for the first exact, case-sensitive match in column 0, returning -1 when
         * none matches.
         */
        public int findProjectDisplayNameRow(String name) {
            int row = -1;
            int rowC = tableModel.getRowCount();
            for (int i = 0; i < rowC; i++) {
                if (((String) tableModel.getValueAt(i, 0)).equals(name)) {
                    row = i;
                    break;
                }
            }
            return row;
        }

    }

    protected void populate(ArrayList<ProcessInfo> processinfolist) {
        // Clears and fires a full data change before refilling so the view drops stale rows; each
        // new row starts unticked and fires its own insert.
        tableModel.data.clear();
        tableModel.fireTableDataChanged();
        String name;
        ProcessRow row;
        for (ProcessInfo pi : processinfolist) {
            name = pi.getFullDisplayName();
            row = new ProcessRow();
            row.setString(name);
            row.setBoolean(false);
            tableModel.addRow(row);
        }
    }

    /**
     * Rebuilds the rows, then puts this table in a scroll pane that fills a new panel with a
     * trailing container gap, at a preferred 460 by 144.
     */
    protected JPanel create(ArrayList<ProcessInfo> processinfolist) {
        populate(processinfolist);
        JPanel jp = new JPanel();

        JScrollPane js = new JScrollPane();
        js.setViewportView(this);
        jp.add(js);
        GroupLayout layout = new GroupLayout(jp);
        jp.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(js, GroupLayout.DEFAULT_SIZE, 460, Short.MAX_VALUE)
                        .addContainerGap())
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(js, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
        );
        js.setVerticalScrollBarPolicy(javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
        js.setHorizontalScrollBarPolicy(javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        return jp;
    }

    ArrayList<String> getSelectedProjectDisplayNames() {
        ArrayList<String> projectDisplayNames = new ArrayList<String>();
        int rowC = tableModel.getRowCount();
        for (int i = 0; i < rowC; i++) {
            // Counts a row only when its column 1 value is the Boolean.TRUE instance itself,
            // compared by identity; names come back in table order.
            if (Boolean.TRUE == tableModel.getValueAt(i, 1)) {
                projectDisplayNames.add((String) tableModel.getValueAt(i, 0));
            }
        }
        return projectDisplayNames;
    }
}
