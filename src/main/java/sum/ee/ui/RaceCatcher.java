package sum.ee.ui;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import org.apache.log4j.Logger;
import org.jdesktop.application.Application;

/**
 * The application class of the console. It extends Application itself, since the static
 * getMainView() cannot hide SingleFrameApplication's instance method of that name; the frame
 * members its callers use are given here.
 */
public class RaceCatcher extends Application {
	private static final Logger logger = Logger.getLogger(RaceCatcher.class.getName());
	private static MainView mainView;

	@Override
	protected void startup() {
		mainView = new MainView();
		// The view stops its own construction when another instance runs, the node manager is
		// down or the login is refused; the message has been shown by then.
		if (mainView.getShutdownFlag()) {
			logger.info("Race Catcher UI stops: startup was not completed");
			exit();
			return;
		}
		getMainFrame().addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent e) {
				exit(e);
			}
		});
	}

	public static RaceCatcher getApplication() {
		return Application.getInstance(RaceCatcher.class);
	}

	public static MainView getMainView() {
		return mainView;
	}

	public static RaceCatcher getInstance() {
		return getApplication();
	}

	public void refreshProcessList() {
		mainView.refreshProcessList();
	}

	public JFrame getMainFrame() {
		return mainView.getFrame();
	}

	public void show(JDialog dialog) {
		dialog.setVisible(true);
	}

	public static void main(String[] args) {
		launch(RaceCatcher.class, args);
	}
}
