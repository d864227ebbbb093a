package sum.ee.ui;

import java.awt.BorderLayout;
import java.awt.Dimension;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Fills the main frame while the node manager check and the login run.
 */
public class InitializingPanel extends JPanel {
	public InitializingPanel() {
		super(new BorderLayout());
		setPreferredSize(new Dimension(400, 150));
		add(new JLabel("Initializing Race Catcher ...", SwingConstants.CENTER), BorderLayout.CENTER);
	}
}
