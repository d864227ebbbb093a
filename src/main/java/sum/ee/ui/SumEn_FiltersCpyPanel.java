package sum.ee.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;

/**
 * Modeless progress dialog that lists the output lines of the cloud aggregator script, as
 * SumEnablePainter hands them over.
 */
@SuppressWarnings("serial")
public class SumEn_FiltersCpyPanel extends JPanel {

	private final PushFiltersToCloudAggregatorPanel parentPanel;
	private final DefaultListModel<String> lines = new DefaultListModel<String>();
	private final JList<String> list = new JList<String>(lines);
	private JDialog dlg;

	private SumEn_FiltersCpyPanel(PushFiltersToCloudAggregatorPanel parentPanel) {
		super(new BorderLayout());
		this.parentPanel = parentPanel;
		JScrollPane scroller = new JScrollPane(list);
		scroller.setPreferredSize(new Dimension(700, 300));
		add(scroller, BorderLayout.CENTER);
	}

	public static SumEn_FiltersCpyPanel createAndShow(PushFiltersToCloudAggregatorPanel parent, String title, JDialog owner) {
		SumEn_FiltersCpyPanel panel = new SumEn_FiltersCpyPanel(parent);
		JDialog dlg = new JDialog(owner, title);
		dlg.setIconImage(Const.iconMainImage);
		dlg.setContentPane(panel);
		dlg.pack();
		dlg.setModal(false);
		SumUtil.centerOn(dlg, owner);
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
