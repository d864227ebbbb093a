/*
 * Renders numeric table cells as text built from a printf-style pattern, and draws a blue bar to
 * the left of the text when the value maps to a positive percentage. The constructor turns the
 * pattern's field width into a run of zeros, which the bar uses to leave room for text of that
 * width. getTableCellRendererComponent formats the value and works out the percentage. It then
 * installs an icon that sizes the bar against the cell's width each time it paints.
 */
package sum.crypto.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.Locale;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import sum.ee.ui.profiler.ProfileMethodInfoTable;

public class BarChartCellRenderer extends DefaultTableCellRenderer {

    private final String format;
    /**
     * Holds as many zeros as the format's field width; the icon measures it to reserve space for
     * the text.
     */
    private final String textWidthHelper;

    public BarChartCellRenderer(String format) {
        this.format=format;
        String numberChar = ".";
        if (!format.contains("f")) {
            numberChar = "d";
        }
        // Worked example: "%8.2f" gives rest "8.2f" and width "8", so eight zeros; "%6d" gives
        // rest "6d" and width "6". The width must come right after the first character, or
        // Integer.valueOf throws.
        String rest=format.substring(1);
        String width=rest.substring(0, rest.indexOf(numberChar));
        int w=Integer.valueOf(width);
        StringBuilder sb=new StringBuilder();
        for (int i=0; i<w; i++) {
            sb.append("0");
        }
        textWidthHelper = sb.toString();
    }

    @Override
    public void setValue(Object value) {
        String str = "";
        if (format.contains("f")) {
            str = null==value ? "" : String.format(format, (Double) value);
        } else {
            str = null==value ? "" : String.format(format, (Long) value);
        }
        setText(str);
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
            Object value,
            boolean isSelected,
            boolean hasFocus,
            int row,
            int column) {
        if (value==null) {
            String str = "";
            setText(str);
            setIcon(null);
            return this;
        }

        String str = "";
        if (format.contains("f")) {
            str = String.format(format, (Double) value);
        } else {
            str = String.format(format, (Long) value);
        }
        double p=-1.1;
        long v=-1;
        try {
            // Integer-formatted text parses as a long. For a ProfileMethodInfoTable it becomes a
            // percent of the table's maximum count: v=25 with maximum 200 gives 100*25/200 = 12 by
            // long division. For other tables p stays -1.1, so no bar is drawn.
            v = Long.parseLong(str.trim());
            if (table instanceof ProfileMethodInfoTable) {
                p = 100 * v / ((ProfileMethodInfoTable)table).getMaxExecutionsNr();
            }
        } catch (NumberFormatException nfe) {
            // Fractional text fails the long parse, so the formatted value itself is taken as the
            // percentage; Locale.ROOT keeps '.' as the decimal separator so parseDouble accepts
            // it.
            p = Double.parseDouble(String.format(Locale.ROOT, format, value));
        }
        final double percentage = p;

        JLabel l=this;
        l.setHorizontalTextPosition(RIGHT);
        Icon ic = null;
        // Zero, negative and the -1.1 default all leave the cell without an icon.
        if (percentage > 0.001) {
            ic = new Icon() {
                int iconWidth, height;
                @Override
                public void paintIcon(Component c, Graphics g, int x, int y) {
                    iconWidth = 0;
                    height = 0;
                    FontMetrics fm = g.getFontMetrics(g.getFont());
                    height = fm.getAscent();
                    int textWidth = fm.stringWidth(textWidthHelper);
                    // Recomputed on every paint from the current cell width. Example: a 300 px
                    // cell with 60 px of helper text gives 240/100 = 2 by int division, and 2*12 =
                    // 24 px of bar. The size fields are set here, so getIconWidth reports the last
                    // paint.
                    double factor = (c.getWidth() - textWidth) / 100;
                    double width = factor * percentage;
                    int cHeight = height;
                    g.setColor(Color.blue);
                    g.fillRect(0, y, (int)width, cHeight);
                    iconWidth = (int)width;
                }
                @Override
                public int getIconWidth() {
                    return iconWidth;
                }
                @Override
                public int getIconHeight() {
                    return height;
                }
            };
        }
        l.setText( str );
        l.setIcon(ic);
        setHorizontalAlignment(RIGHT);
        return this;
    }

}
