/*
 * Builds and shows a reminder dialog with a label and a "Don't remind" button in the constructor;
 * launch starts this thread, which sleeps for the delay and then dismisses the dialog. The label's
 * width is measured from the message using the font of MainView.statusMessageLabel. The button
 * disposes the dialog directly and, for one specific message prefix, also tells MainView to
 * disable its node manager reminder. The fields are not volatile, and the button handler and the
 * timer thread both touch dialog.
 */
package sum.ee.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.font.FontRenderContext;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.border.LineBorder;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;

/**
 * Thread that shows a reminder dialog with a "Don't remind" button
 *
 */
public class ReminderDialogThread extends Thread {

	private String message;
	private String title;
	/**
	 * Set to null by the button handler or by dismiss; after that, show, hide and dismiss do
	 * nothing.
	 */
	private JDialog dialog;
	private MainView mainView;
	/**
	 * Milliseconds, since run passes it to Thread.sleep.
	 */
	private int delay;
	boolean modal;
	private boolean hasParentFrame;

	private JPanel panel;
	private JButton dontRemindButton;
	private JLabel label;
	
	/**
	 * Changed only by show and hide; dismiss and the button handler leave it as it was.
	 */
	private boolean visible;

	// ********************************************************************
	public ReminderDialogThread(String message, String title, MainView mainView, boolean hasParentFrame, int delay, boolean modal) {

		this.message = message;
		this.title = title;
		this.mainView = mainView;
		this.delay = delay;
		this.hasParentFrame = hasParentFrame;
		this.modal = modal;
		buildUi();
	}

	// ********************************************************************
	public void launch() {

		this.start();
	}

	
	private void buildUi() {

		panel = new JPanel();
		panel.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
		label = new JLabel();
		dontRemindButton = new JButton();
		dontRemindButton.setName("jButton");
		dontRemindButton.setText("Don't remind");
		label.setFont(Const.serifFont);
		label.setText(message);
		label.setName("jLabel");
		
		dontRemindButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Only this exact message prefix disables the reminder; for any other message the
				// button just closes the dialog.
				if (message.startsWith("One of the components did not start automatically.  \nYou can start it from command console by typing:")) {
					
					mainView.disableNodeManagerDownReminder();
				}
				dialog.dispose();
				// Clearing the field means the later timed dismiss finds null and skips the second
				// dispose.
				dialog = null;
			}
		});
		
		// Needs statusMessageLabel to be displayable, since getGraphics returns null for a
		// component that is not.
		Graphics2D g = (Graphics2D)MainView.statusMessageLabel.getGraphics();
		FontRenderContext frc = g.getFontRenderContext();
		int width = (int)g.getFont().getStringBounds(this.message, frc).getWidth();
		// The Graphics from getGraphics is a copy, so it is released once the width is known.
		g.dispose();
		
		GroupLayout layout = new GroupLayout(panel);
		panel.setLayout(layout);
		// The label is fixed at the measured width; the button prefers 100 pixels and may grow.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
					.addContainerGap()
					.addComponent(label, GroupLayout.PREFERRED_SIZE, width, GroupLayout.PREFERRED_SIZE)
					.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
					.addComponent(dontRemindButton, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE)
					.addContainerGap())
		);
		
		// Label and button share a baseline row, with the label preferring a height of 26.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(label, GroupLayout.DEFAULT_SIZE, 26, Short.MAX_VALUE)
					.addComponent(dontRemindButton))
		);
		
		dialog = new JDialog();
		// Without a title the dialog is undecorated, so it has no title bar.
		if (title != null) {

			dialog.setTitle(title);
			dialog.setIconImage(Const.iconMainImage);
		}
		else 
			dialog.setUndecorated(true);
		
		dialog.setContentPane(panel);
		dialog.pack();
		dialog.setModal(modal);
		dialog.setResizable(false);
		
		// The dialog is centered on the main frame only when a MainView is given and
		// hasParentFrame is true; otherwise it goes to the bottom right.
		if (mainView != null) {

			if (hasParentFrame)
				SumUtil.centerOn(dialog, mainView.getFrame());
			else 
				SumUtil.placeBottomRight(dialog);
		}
		else
			SumUtil.placeBottomRight(dialog);
		
		// Shown during construction; when modal is true, the constructor blocks here until the
		// dialog is closed.
		show();
	}

	@Override
	public void run() {

		try {

			// An interrupt still falls through to dismiss, so interrupting the thread closes the
			// dialog early.
			sleep(this.delay);
		}
		catch (Exception e) {
		}
		this.dismiss();
	}

	/**
	 * Close the dialog
	 */
	public void dismiss() {

		try {

			if (dialog != null) {

				dialog.dispose();
				dialog = null;
			}
		}
		catch (Exception e) {
		}
	}

	/**
	 * Make this dialog not visible
	 */
	void hide() {

		// Hiding keeps the dialog alive, so show can display it again.
		if (dialog != null) {

			dialog.setVisible(false);
			visible = false;
		}
	}

	/**
	 * Is dialog visible?
	 * 
	 * @return visibility status
	 */
	boolean isVisible() {

		return this.visible;
	}

	/**
	 * Make this dialog visible
	 */
	void show() {

		if (dialog != null) {

			dialog.setVisible(true);
			visible = true;
		}
	}
}
