/*
 * Shows the known project prefixes in a table inside a modal dialog, with Delete and Update
 * buttons under it. The constructor loads the prefix list from ProcessInfoList, has the table
 * process it, and wires Delete to deleteProjectsMarked and Update to saveProjects. The table is
 * given this panel, and the two package-private enable methods switch the buttons on and off.
 */
package sum.ee.ui;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import org.apache.log4j.Logger;

/**
 * The View/Remove Projects dialog: the prefix table of the known projects, with Delete for the
 * marked ones and Update to save the View marks.
 */
public class ProjectViewDeletePanel extends JPanel {
	private static final Logger logger = Logger.getLogger(ProjectViewDeletePanel.class.getName());
	private final ProjectPrefixSelectionTable table;
	private final JButton deleteButton = new JButton("Delete");
	private final JButton updateButton = new JButton("Update");
	private boolean preventTimesTableViewCheck = false;

	ProjectViewDeletePanel() throws Exception {
		super(new BorderLayout());
		// The table must process the project list here, before it is wrapped in the scroll pane
		// and shown.
		table = new ProjectPrefixSelectionTable(this, ProcessInfoList.getInstance().getProjectPrefixesList());
		table.processProject();
		add(new JScrollPane(table), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		// Delete starts disabled, so it stays unusable until enableDeleteButton(true) is called.
		deleteButton.setEnabled(false);
		deleteButton.addActionListener(e -> table.deleteProjectsMarked());
		updateButton.addActionListener(e -> table.saveProjects());
		buttons.add(deleteButton);
		buttons.add(updateButton);
		add(buttons, BorderLayout.SOUTH);
	}

	/**
	 * The dialog is modal, so setVisible blocks until it closes; if the panel cannot be built, the
	 * error is only logged and no dialog appears.
	 */
	public static void createAndShow(JFrame frame) {
		try {
			JDialog dlg = new JDialog(frame, "Projects", true);
			dlg.setContentPane(new ProjectViewDeletePanel());
			dlg.pack();
			dlg.setLocationRelativeTo(frame);
			dlg.setVisible(true);
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	void enableDeleteButton(boolean enable) {
		deleteButton.setEnabled(enable);
	}

	void enableUpdateButton(boolean enable) {
		updateButton.setEnabled(enable);
	}

	boolean getPreventTimesTableViewCheck() {
		return preventTimesTableViewCheck;
	}
}
