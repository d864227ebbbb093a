/*
 * Reports finished edits of JTable cells that changed the model value. It listens for the table's
 * "tableCellEditor" property. When editing starts, a later event-queue run records the cell's
 * model coordinates and original value. When editing stops, it compares the current model value
 * with that original and, if they differ, sends an ActionEvent with command DATA_CHANGED to the
 * listener. The event's source is a separate snapshot watcher holding row, column, original and
 * new value.
 */
package sum.crypto.util;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JTable;
import javax.swing.SwingUtilities;

public class TableEditWatcher implements PropertyChangeListener, Runnable {
    private JTable table;
    private ActionListener listener;
    private Object originalValue, currentValue;
    private int row, column;
    public static final String DATA_CHANGED = "data changed";

    /**
     * Registers itself on the table, so this instance receives the table's property changes from
     * then on.
     */
    public TableEditWatcher(JTable table, ActionListener al) {
        this.table=table;
        listener=al;
        table.addPropertyChangeListener(this);
    }   

    /**
     * Snapshot constructor: no listener and no registration; used only as an event source.
     */
    private TableEditWatcher(JTable table,
            int row, int column,
            Object originalValue, Object currentValue) {
        this.table=table;
        this.row=row;
        this.column=column;
        this.originalValue=originalValue;
        this.currentValue=currentValue;
    }

    public int getColumn() {
        return column;
    }

    public Object getCurrentValue() {
        return currentValue;
    }

    public Object getOriginalValue() {
        return originalValue;
    }

    public int getRow() {
        return row;
    }

    public JTable getTable() {
        return table;
    }

    @Override
    public void propertyChange(PropertyChangeEvent pce) {
        if ("tableCellEditor".equals(pce.getPropertyName())) {
            // The property changes both when an editor is installed and when it is removed;
            // isEditing tells which.
            if (table.isEditing()) scheduleRun();
            else fireIfChanged();
        }
    }

    private void scheduleRun() {
        // Deferred to a later event-queue turn because JTable fires this property before it sets
        // the editing row and column.
        SwingUtilities.invokeLater(this);
    }

    @Override
    public void run() {
        // Converted to model indexes, so sorting or moving columns doesn't change which cell is
        // compared when editing stops.
        row=table.convertRowIndexToModel(table.getEditingRow());
        column=table.convertColumnIndexToModel(table.getEditingColumn());
        originalValue=table.getModel().getValueAt(row, column);
        currentValue=null;
    }

    private void fireIfChanged() {
        currentValue=table.getModel().getValueAt(row, column);
        // Null-aware test: null to null sends nothing, while null to a value or a value to null
        // sends an event; otherwise equals decides, so equal but distinct objects send nothing.
        if (currentValue == null ? originalValue != null : !currentValue.equals(originalValue)) {
            // A fresh object freezes the values, because this instance's fields are overwritten by
            // the next edit.
            TableEditWatcher watcher=new TableEditWatcher(getTable(),
                    getRow(), getColumn(),
                    getOriginalValue(), getCurrentValue());

            ActionEvent ae=new ActionEvent(watcher, ActionEvent.ACTION_PERFORMED,
                    DATA_CHANGED);

            listener.actionPerformed(ae);
        }
    }
}
