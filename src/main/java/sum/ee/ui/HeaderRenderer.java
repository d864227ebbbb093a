package sum.ee.ui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * A cell renderer drawn like a table header cell: centred, with the header border.
 */
public class HeaderRenderer extends DefaultTableCellRenderer {

	public HeaderRenderer() {
		setHorizontalAlignment(JLabel.CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		return this;
	}
}
