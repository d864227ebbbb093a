/*
 * Modal About dialog built entirely in the constructor: it reads the title, version and vendor
 * strings from the resource map of the RaceCatcher application class. It lays them out as HTML in
 * a centered label above a Close button. Close is the default button, so Enter disposes the
 * dialog, and pack sizes the dialog to its contents.
 */
package sum.ee.ui;

import java.awt.BorderLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import org.jdesktop.application.ResourceMap;

/**
 * The Help > About dialog: the application's title, version and vendor from its resources.
 */
public class AboutBox extends JDialog {
	public AboutBox(JFrame parent) {
		super(parent, true);
		ResourceMap resourceMap = RaceCatcher.getApplication().getContext().getResourceMap(RaceCatcher.class);
		setTitle("About " + resourceMap.getString("Application.title"));
		JLabel text = new JLabel("<html><b>" + resourceMap.getString("Application.title") + "</b><br>Version "
				+ resourceMap.getString("Application.version") + "<br>" + resourceMap.getString("Application.vendor")
				+ "</html>", SwingConstants.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(e -> dispose());
		JPanel buttons = new JPanel();
		buttons.add(close);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(close);
		pack();
	}
}
