/*
 * Formats a Double time value as right-aligned text for a table cell, choosing the unit from the
 * size of the value.
 */
package sum.ee.ui.profiler;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renders as:
 * <li>whole milliseconds with "ms" if greater than 10.00 ms
 * <li>whole microseconds with "\u00B5s" otherwise
 * <li>an empty text for null or -1
 * 
 */
class TotalTimeCellRenderer extends DefaultTableCellRenderer {
	
	static Inserter inserter = new Inserter();
	
	static final String format_0 = "%1.0f";
	static final String format_2 = "%1.2f";
	
	public TotalTimeCellRenderer() {
	}
	
    @Override
    protected void setValue(Object value) {
        String timeMeasurement;
        if (value == null) {
            timeMeasurement = "";
        } else {
            // The cast requires the column to hold Double values; any other non-null type throws
            // ClassCastException.
            double microsecs = ((Double) value).doubleValue();
            if (microsecs == -1) {
                timeMeasurement = "";
            } else if (microsecs > 10.00) {
            	String scratch = String.format(format_0, microsecs);
                timeMeasurement = inserter.insert(scratch) + "ms";
            } else {
                // no decimal point, in microseconds
                String scratch = String.format(format_0, microsecs * 1000);
                // Values of 10 or less are multiplied by 1000 before rounding, so 0.5 becomes
                // "500" ahead of inserter.insert.
                timeMeasurement = inserter.insert(scratch) + "\u00B5" + "s";
            }
        }
        setText(timeMeasurement);
    }
	
	@Override
	public Component getTableCellRendererComponent(
            JTable table, 
            Object value,
            boolean isSelected, 
            boolean hasFocus, 
            int row, 
            int column) {
        JLabel c = (JLabel)super.getTableCellRendererComponent(table, value, isSelected, 
                hasFocus, row, column);
        // Right alignment is set again on every call because the same label is reused to draw each
        // cell.
        c.setHorizontalAlignment(SwingConstants.RIGHT);
        return c;
    }
	
}
