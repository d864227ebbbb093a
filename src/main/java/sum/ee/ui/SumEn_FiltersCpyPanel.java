package sum.ee.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Modeless progress dialog that lists the output lines of the cloud aggregator script, as
 * SumEnablePainter hands them over. The parent is the PushFiltersToCloudAggregatorPanel that runs
 * the script; the dialog takes its owner's icon.
 */
@SuppressWarnings("serial")
public class SumEn_FiltersCpyPanel extends JPanel {

	private final JPanel parentPanel;
	private final DefaultListModel<String> lines = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(lines);
	private JDialog dlg;

	private SumEn_FiltersCpyPanel(JPanel parentPanel) {
		super(new BorderLayout());
		this.parentPanel = parentPanel;
		JScrollPane scroller = new JScrollPane(list);
		scroller.setPreferredSize(new Dimension(700, 300));
		add(scroller, BorderLayout.CENTER);
	}

	public static SumEn_FiltersCpyPanel createAndShow(JPanel parent, String title, JDialog owner) {
		SumEn_FiltersCpyPanel panel = new SumEn_FiltersCpyPanel(parent);
		JDialog dlg = new JDialog(owner, title);
		dlg.setContentPane(panel);
		dlg.pack();
		dlg.setModal(false);
		dlg.setLocationRelativeTo(owner);
		panel.dlg = dlg;
		dlg.setVisible(true);
		return panel;
	}

	public JDialog getDlg() {
		return dlg;
	}

	public JPanel getParentPanel() {
		return parentPanel;
	}

	public void addToList(String line) {
		lines.addElement(line);
	}

	public void refresh() {
		int last = lines.getSize() - 1;
		if (last >= 0) {
			list.ensureIndexIsVisible(last);
		}
		list.repaint();
	}
}
