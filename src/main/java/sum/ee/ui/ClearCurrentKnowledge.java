/*
 * Background worker that runs off the Swing event thread. doInBackground takes the ProcessInfoList
 * lock, deletes the projects under its project prefixes, empties MainView's contention list,
 * checks the filtered-out folder and then publishes a result step. process runs on the event
 * thread and turns each published step into progress bar, status text and message box updates.
 */
package sum.ee.ui;

import java.util.List;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.JOptionPane;
import org.apache.log4j.Logger;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.SumUtil;

/**
 * Deletes every project of the knowledge base, as KnowledgeBaseBackup does after its backup,
 * without keeping a copy.
 */
public class ClearCurrentKnowledge extends JPSwingWorker<Void, String> {
	private static final Logger logger = Logger.getLogger(ClearCurrentKnowledge.class.getName());

	@Override
	public Void doInBackground() {
		publish("start");
		ReentrantLock reentrantlock = null;
		String result = "done";
		try {
			ProcessInfoList pinfoList = ProcessInfoList.getInstance();
			reentrantlock = pinfoList.getReentrantlock();
			// The lock is taken only after the variable is set, so the null check in finally skips
			// the unlock when getInstance or getReentrantlock fails before locking.
			reentrantlock.lock();
			pinfoList.silentlyDeleteProjectsByBaseName(pinfoList.getProjectPrefixesList());
			MainView.clearProcessContentionsList();
			RaceFolders.checkFilteredOutFolder();
		} catch (Exception e) {
			logger.error(e, e);
			result = "failed";
		} finally {
			if (reentrantlock != null) {
				reentrantlock.unlock();
			}
			// Published in finally so the progress bar is hidden even after a failure. Any
			// Exception above turns "done" into "failed", which process shows as an error dialog.
			publish(result);
		}
		return null;
	}

	@Override
	protected void process(List<String> chunks) {
		for (String step : chunks) {
			if ("start".equals(step)) {
				MainView.setProgressBarVisible(true);
			} else if ("failed".equals(step)) {
				MainView.setProgressBarVisible(false);
				MainView.setStatusText("Reset failed");
				SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), "Reset failed, the knowledge base may not be fully cleared", "Error", JOptionPane.ERROR_MESSAGE, null);
			} else {
				MainView.setProgressBarVisible(false);
				MainView.setStatusText("Reset is finished");
				SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), "Reset is finished", "Information", JOptionPane.INFORMATION_MESSAGE, null);
			}
		}
	}
}
