/*
 * Table cell renderer that shows Double values through a String.format pattern and null as empty
 * text.
 */
package sum.crypto.util;

import javax.swing.table.DefaultTableCellRenderer;

public class DoubleCellRenderer extends DefaultTableCellRenderer {

    private final String format;

    public DoubleCellRenderer(String format) {
        this.format=format;
    }

    @Override
    public void setValue(Object value) {
        setText(null==value ? "" : String.format(format, (Double) value));
    }
}
