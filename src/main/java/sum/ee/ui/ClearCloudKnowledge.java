package sum.ee.ui;

import java.util.List;
import org.apache.log4j.Logger;
import sum.crypto.util.JPSwingWorker;

/**
 * Asks the node manager for the cloud aggregator's address with the "Nm_clear_kb" action; the
 * reply makes MainView send the reset there. It waits for that while the progress bar shows, until
 * the wait ends or the user stops it from the progress bar.
 */
public class ClearCloudKnowledge extends JPSwingWorker<Void, String> {
	private static final Logger logger = Logger.getLogger(ClearCloudKnowledge.class.getName());
	private static final long WAIT_MILLIS = 30000L;
	private final MainView view;
	private volatile boolean stopFlag = false;

	public ClearCloudKnowledge(MainView view) {
		this.view = view;
	}

	public void setStopFlag() {
		stopFlag = true;
	}

	@Override
	public Void doInBackground() {
		publish("start");
		try {
			if (view.addToLazySender("Hello SUMEEUI-aio_2nmsendapaddr,Nm_clear_kb") && !stopFlag) {
				synchronized (this) {
					wait(WAIT_MILLIS);
				}
			}
		} catch (InterruptedException e) {
			logger.error(e, e);
		} finally {
			publish("done");
		}
		return null;
	}

	@Override
	protected void process(List<String> chunks) {
		for (String step : chunks) {
			if ("start".equals(step)) {
				MainView.setProgressBarVisible(true);
			} else {
				MainView.setProgressBarVisible(false);
				MainView.setStatusText(stopFlag ? "Cloud knowledge reset stopped" : "Cloud knowledge reset requested");
				view.nullClearCloudKnowledgeObject();
			}
		}
	}
}
