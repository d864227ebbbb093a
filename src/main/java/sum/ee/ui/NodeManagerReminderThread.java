/*
 * Builds and shows a reminder dialog in the constructor on the calling thread; launch then starts
 * this thread, which sleeps for the delay and dismisses the dialog. "Don't remind" dismisses it at
 * once and, for one specific message prefix, also tells MainView to disable its node manager
 * reminder. "Start" queues a launch of the nmgr script from the SUM bin directory on the event
 * dispatch thread and dismisses the dialog once the process has started. dialog and visible are
 * volatile because the timer thread and the event thread both read and clear them.
 */
package sum.ee.ui;

import java.awt.Color;
import java.awt.ComponentOrientation;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.OsUtils;

/**
 * Thread that shows a window prompting the user to start the Node Manager
 */
public class NodeManagerReminderThread extends Thread {

	private static final Logger LOG = Logger.getLogger(NodeManagerReminderThread.class.getName());
	
	private String message;
	private String title;
	/**
	 * Cleared by dismiss; show and hide do nothing once it is null.
	 */
	private volatile JDialog dialog;
	private MainView mainView;
	/**
	 * Milliseconds, since run passes it to Thread.sleep.
	 */
	private int delay;
	boolean modal;
	private boolean hasParentFrame;

	private JPanel panel;
	private JButton dontRemindButton;
	private JButton startButton;
	private JLabel label;
	
	private volatile boolean visible;
	
	private static final Insets PADDING = new Insets(5, 5, 5, 5);

	// ********************************************************************
	public NodeManagerReminderThread(String message, String title, MainView mainView, boolean hasParentFrame, int delay, boolean modal) {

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
		panel.setLayout(new GridBagLayout());
		// One constraints object is reused for every component; each add copies it, so later
		// changes affect only the components added after them.
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.HORIZONTAL;
		panel.setComponentOrientation(ComponentOrientation.LEFT_TO_RIGHT);
		c.weightx = 0.5;
		panel.setBorder(new LineBorder(new Color(0, 0, 0), 1, true));
			
		label = new JLabel();
		label.setFont(Const.serifFont);
		label.setText(message);
		label.setName("jLabel");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = 0;
		c.insets = PADDING;
		// The label spans columns 0 to 2 of row 0, and the two buttons sit in columns 3 and 4 of
		// the same row.
		c.gridwidth = 3;
		panel.add(label, c);
				
		dontRemindButton = new JButton();
		dontRemindButton.setName("jButtonDontRemind");
		dontRemindButton.setText("Don't remind");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = PADDING;
		c.weightx = 0.5;
		c.gridx = 3;
		c.gridy = 0;
		c.gridwidth = 1;
		panel.add(dontRemindButton, c);
				
		dontRemindButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				// Only this exact message prefix disables the reminder; for any other message the
				// button just closes the dialog.
				if (message.startsWith("One of the components did not start automatically.  \nYou can start it from command console by typing:")) {
					
					mainView.disableNodeManagerDownReminder();
				}
				dismiss();
			}
		});
		
		startButton = new JButton();
		startButton.setText("Start");
		c.insets = PADDING;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 4;
		c.gridy = 0;
		c.gridwidth = 1;
		panel.add(startButton, c);
				
		startButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent e) {

				onStartClicked();
			}
		});
		
		dialog = new JDialog();
		// Without a title the dialog is undecorated, so it has no title bar and no close control
		// of its own.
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
		
		// Shown before launch is called; when modal is true, setVisible blocks the constructor
		// until the dialog is closed.
		show();
	}

	@Override
	public void run() {

		try {
			// An interrupt or other failure during the sleep still falls through to dismiss, so
			// interrupting the thread closes the dialog early.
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

			// Takes the reference and clears the field before disposing, so later show, hide or
			// dismiss calls find null and do nothing.
			JDialog d = dialog;
			dialog = null;
			visible = false;
			if (d != null) {

				d.dispose();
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
	
	/**
	 * When "Start" button is clicked, then attempt to start Node Manager
	 */
	private void onStartClicked() {
		
		// Queues the launch on the event dispatch thread to run after the current click has been
		// handled.
		SwingUtilities.invokeLater(new Runnable() {
			
			@Override
			public void run() {

				startNodeManager();
			}
		});
	}
	
	/**
	 * Start "nmgr" from the SUM bin directory, then close the dialog
	 */
	private void startNodeManager() {
		
		try {
			
			// The SUMDIR system property takes precedence over the SUM4JAVA environment variable;
			// if neither is set, nothing runs and the dialog stays open.
			String sumdir = System.getProperty("SUMDIR");

			if (sumdir == null)
				sumdir = System.getenv("SUM4JAVA");

			if (sumdir != null) {

				// Example: sumdir "/opt/sum" gives "/opt/sum/bin/nmgr", or "...\bin\nmgr.bat" on
				// Windows, run with bin as the working directory.
				String cmd = sumdir + File.separator + "bin" + File.separator;

				cmd += "nmgr";

				if (OsUtils.isWindows())
					cmd += ".bat";

				ProcessBuilder pb = new ProcessBuilder(cmd);
				pb.directory(new File(sumdir + File.separator + "bin"));
				// Does not wait for the process; the dialog is dismissed only after start returns,
				// and a failure is logged and leaves the dialog open.
				pb.start();

				dismiss();
			}
		}
		catch (Exception e) {
			
			LOG.error(e, e);
		}
	}
}
