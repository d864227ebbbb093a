package sum.ee.ui;

import java.awt.Component;
import java.util.List;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import sum.ee.xml.ClassesInfo;

/**
 * A dialog with the model counts of each class. Headers containing a space are labels; the
 * single-word headers are the count keys of a class.
 */
public class ModelStatistics {

	public static final String[] HEADERS = { "Class Name", "Nodes", "Lines" };

	public static void showStatisticsDialog(Component parent, String title, List<ClassesInfo.XClasses.XClass> classes) {
		Object[][] rows = new Object[classes.size()][];
		for (int i = 0; i < rows.length; i++) {
			ClassesInfo.XClasses.XClass xc = classes.get(i);
			rows[i] = new Object[] { xc.getName(), xc.getNodes(), xc.getLines() };
		}
		JTable table = new JTable(rows, HEADERS);
		table.setAutoCreateRowSorter(true);
		JDialog dlg = new JOptionPane(new JScrollPane(table), JOptionPane.PLAIN_MESSAGE).createDialog(parent, "Model counts: " + title);
		dlg.setResizable(true);
		dlg.setVisible(true);
	}
}
