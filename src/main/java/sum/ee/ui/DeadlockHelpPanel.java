/*
 * Shows fixed help text on reading a deadlock report, in a read-only, word-wrapped text area that
 * scrolls inside a border-layout panel.
 */
package sum.ee.ui;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Explains how to read a deadlock report.
 */
public class DeadlockHelpPanel extends JPanel {

	private static final String HELP = "Each tab is one deadlock (\"lock <id>\"), and each row is one thread in it.\n"
			+ "Monitor Requested is the monitor the thread waits for; Monitor Owned lists the monitors it holds.\n"
			+ "The rows form a cycle: every thread waits for a monitor owned by another thread of the same tab.\n"
			+ "Select a row to see the thread's call stack; a consistent lock order on all threads breaks the cycle.";

	public DeadlockHelpPanel() {
		super(new BorderLayout());
		// The 6 rows and 60 columns set only the preferred size; the scroll pane reaches the rest.
		JTextArea text = new JTextArea(HELP, 6, 60);
		text.setEditable(false);
		text.setLineWrap(true);
		text.setWrapStyleWord(true);
		add(new JScrollPane(text), BorderLayout.CENTER);
	}
}
