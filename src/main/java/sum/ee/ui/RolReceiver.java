package sum.ee.ui;

import java.io.File;
import java.util.concurrent.LinkedBlockingQueue;
import org.apache.log4j.Logger;
import sum.crypto.util.ClassRecord;
import sum.crypto.util.SumUtil;
import sum.util.FileUtils;

/**
 * Copies the reports received from reporting machines (saved under the projects folder as
 * machine/address/project/base.ext) into the "00_" project of the class path root. It wakes on
 * MainView.syncReceivedRolCopier.
 */
public class RolReceiver extends Thread {
	private static final Logger logger = Logger.getLogger(RolReceiver.class.getName());
	private final LinkedBlockingQueue<ClassRecord> records = new LinkedBlockingQueue<ClassRecord>();

	public RolReceiver() throws Exception {
		super("RaceCatcher-rol-receiver");
		setDaemon(true);
		File dir = new File(getProjectsDir());
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new Exception("Cannot create the folder for received projects " + dir);
		}
	}

	public static String getProjectsDir() {
		return SumUtil.getProjectsDir().getPath();
	}

	public void launch() {
		start();
	}

	public void add(ClassRecord record) {
		records.offer(record);
	}

	@Override
	public void run() {
		while (true) {
			MainView.syncReceivedRolCopier.take();
			ClassRecord record;
			while ((record = records.poll()) != null) {
				// A record without an extension names a whole project, already unzipped into the
				// class path root.
				if (record.getSource() == null) {
					continue;
				}
				try {
					String base = FileUtils.stripTrailingSegments(record.getSuperName());
					File source = new File(getProjectsDir() + File.separator + record.getName() + File.separator
							+ record.getSignature() + File.separator + record.getSuperName() + File.separator + base + record.getSource());
					String project = base.startsWith("00_") ? base : "00_" + base;
					File target = new File(MainView.getClassPathRoot() + project + File.separator + source.getName());
					target.getParentFile().mkdirs();
					FileUtils.copyFile(source, target);
				} catch (Exception e) {
					logger.error("failed to copy received report: " + e, e);
				}
			}
			ProjectIntegrator.setBaseName(null);
			RaceCatcher.getInstance().refreshProcessList();
		}
	}
}
