/*
 * Zips the knowledge-base directory found at MainView.getClassPathRoot() on a worker thread, and
 * only after the archive is written removes the projects matching the process info list's
 * prefixes. doInBackground publishes NamedCount chunks, and process reads them on the event thread
 * by name to drive the status text, the progress bar and a closing message. Property "p" changes
 * on the private ObservableBean, which is handed to the zip routine, become extra wait and
 * progress chunks. The zip and the deletion both run while holding the lock taken from
 * ProcessInfoList.
 */
package sum.ee.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sum.crypto.util.JPSwingWorker;
import sum.util.NamedCount;
import sum.crypto.util.SumUtil;
import sum.util.DateConverter;
import sum.util.FileUtils;
import sum.util.ObservableBean;

/**
 * Background worker that zips the knowledge-base directory into a new time-stamped folder under
 * saved_kb. After a successful zip it deletes the listed projects. Progress and status are sent
 * through publish() as NamedCount chunks, and process() interprets them.
 */
public class KnowledgeBaseBackup extends JPSwingWorker<Void, NamedCount> {

    private static final Logger logger = Logger.getLogger(KnowledgeBaseBackup.class.getName());

    /**
     * Static, so it holds the root from the most recent constructor call and is shared by every
     * instance and by getSavedKbRoot; for example, with separator "/" the path "/data" becomes
     * "/data/saved_kb".
     */
    private static String saved_Kb_root;
    /**
     * Directory that gets zipped, fixed when the worker is created.
     */
    private File kbDir = new File(MainView.getClassPathRoot());
    /**
     * process strips only the "status" prefix, so the status line shows " Please wait, ..." with
     * its leading space.
     */
    private static final String waitMsg1 = "status Please wait, backup can take few minutes...";
    private static final String waitMsg2 = "status Please wait, Knowledge Base reset...";

    /**
     * Puts year first and seconds last, then the zone, so within one time zone backup folder names
     * sort in time order.
     */
    private static final DateConverter savedKbDateFormat = new DateConverter("yyyy.MM.dd.HH.mm.ss_z");

    private ObservableBean obean;
    private PropertyChangeListener listener;

    /**
     * Chunks reused for every step; _peProgress carries -1, which process turns into a
     * MainView.showProgress call rather than a bar value.
     */
    private NamedCount _peProgress;
    private NamedCount _peWait0;
    private NamedCount _peWait1;

    public final String getBackupTime(Date d) {
        return savedKbDateFormat.format(d);
    }

    protected static String getSavedKbRoot() {
        return saved_Kb_root;
    }

    /**
     * Creates saved_kb with its parents when missing and throws if that fails, so a constructed
     * worker always has an existing backup root.
     */
    public KnowledgeBaseBackup(String path) throws Exception {
        saved_Kb_root = path + File.separator + "saved_kb";
        File dir = new File(saved_Kb_root);
        if (!dir.exists()) {
            logger.info("creating backup directory " + saved_Kb_root);
            if (!dir.mkdirs()) {
                String em = "Failed to create directory " + saved_Kb_root;
                logger.error(em);
                throw new Exception(em);
            }
        }
        obean = new ObservableBean();
        listener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                // Any "p" change fired on obean publishes a wait-status chunk followed by a
                // progress step.
                if ("p".equals(evt.getPropertyName())) {
                    publishZipStep();
                }
            }

        };
        obean.addListener("p", listener);
        _peProgress = new NamedCount("progress", -1);
        _peWait0 = new NamedCount(waitMsg1, 0);
        _peWait1 = new NamedCount(waitMsg2, 0);
    }

    /**
     * Dispatch by chunk name: "progress" with a count other than -1 sets the bar value directly,
     * "setMaxProgress" sets the maximum and starts at 1, and unknown names fall back to
     * showProgress. An exception stops the rest of that batch without any report.
     */
    @Override
    public void process(List<NamedCount> chunks) {
        try {
            for (NamedCount item : chunks) {
                String name = item.getName();
                int count = item.getCount();
                if (name.startsWith("status")) {
                    MainView.setStatusText(name.substring("status".length()));
                } else if (name.equals("progress")) {
                    if (count == -1) {
                        MainView.showProgress();
                    } else {
                        MainView.progressBar.setValue(count);
                    }
                } else if (name.equals("showProgress")) {
                    MainView.progressBar.setValue(0);
                    MainView.progressBar.setVisible(true);
                } else if (name.equals("setMaxProgress")) {
                    MainView.progressBar.setMaximum(count);
                    MainView.progressBar.setVisible(true);
                    MainView.progressBar.setValue(1);
                } else if (name.equals("showLastProgress")) {
                    // The outer finally in doInBackground always publishes this chunk; "Backup is
                    // finished" is shown only after a complete backup.
                    MainView.setProgressBarVisible(false);
                    boolean ok = count == 1;
                    MainView.setStatusText(ok ? "Backup is finished" : "Backup failed");
                    SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), ok ? "Backup is finished" : "Backup failed", ok ? "Information" : "Error", ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE, null);
                    System.gc();
                } else {
                    MainView.showProgress();
                }
            }
        } catch (Exception ignor) {
        }
    }

    public void publishStep() {
        publish(_peProgress);
    }

    public void publishZipStep() {
        publish(_peWait0);
        publish(_peProgress);
    }

    @Override
    public Void doInBackground() {
        boolean backedUp = false;
        try {
            // The bar starts with maximum 100 and value 1.
            publish(new NamedCount("setMaxProgress", 100));

            ProcessInfoList pinfoList = null;
            // Without a process info list nothing is touched; the return still runs the outer
            // finally, which reports failure with count 0.
            try {
                pinfoList = ProcessInfoList.getInstance();
            } catch (IOException ex) {
                return null;
            }

            publish(_peWait0);
            publishStep();
            ReentrantLock reentrantlock = null;
            try {
                reentrantlock = pinfoList.getReentrantlock();
                // Held through zipping and project deletion, so other holders of this lock wait
                // until both finish; the inner finally releases it on every exit, including the
                // early returns.
                reentrantlock.lock();

                // Builds saved_kb/_<time>/kb.zip: the root "/data/saved_kb" gives the folder
                // "/data/saved_kb/_" followed by the formatted time, with "kb.zip" inside it.
                StringBuilder path = new StringBuilder(saved_Kb_root);
                if (!path.toString().endsWith(File.separator)) {
                    path.append(File.separator);
                }
                String backupTime = getBackupTime(Calendar.getInstance().getTime());
                path.append('_');
                path.append(backupTime);
                File createDirectory = new File(path.toString());
                // mkdirs also returns false when the folder already exists, so a second backup
                // within the same second stops here and reports failure.
                if (!createDirectory.mkdirs()) {
                    logger.error("Failed to create target dir [" + createDirectory + "] for output zip file");
                    return null;
                }
                logger.info("created directory " + createDirectory);
                path.append(File.separator);
                path.append("kb.zip");
                // Source directory first, target zip file second.
                String[] args = new String[]{kbDir.getPath(), path.toString()};
                publishStep(); // increments progress bar for directory creation
                publish(_peWait0);
                // put a ".restored" marker into every top-level folder of the knowledge base
                File[] files = kbDir.listFiles();
                // Markers are written before zipping so the archive includes them; existing
                // markers are kept, and plain top-level files get none.
                for (File file : files) {
                    if (file.isDirectory()) {
                        File restoredMarker = new File(file.getPath() + File.separator + ".restored");
                        if (!restoredMarker.exists()) {
                            restoredMarker.createNewFile();
                        }
                    }
                }
                long zipDirectoryWithCounter = FileUtils.zipDirectoryWithCounter(args, obean);
                // -1 marks a failed zip; the return leaves backedUp false, so no project is
                // deleted.
                if (zipDirectoryWithCounter == -1) {
                    logger.error("Error during back up of knowledge base directory " + kbDir.getPath());
                    return null;
                }
                publishStep();
                publish(_peWait1);
                // Reached only after a successful zip; clears matching projects, then the
                // contention list, then rechecks the filtered-out folder.
                pinfoList.silentlyDeleteProjectsByBaseName(pinfoList.getProjectPrefixesList());
                MainView.clearProcessContentionsList();
                RaceFolders.checkFilteredOutFolder();
                // Set last, so an exception anywhere above leaves the final chunk at 0.
                backedUp = true;
            } finally {
                reentrantlock.unlock();
            }
        } catch (Exception ex) {
            logger.error("Error during back up of knowledge base directory " + kbDir.getPath(), ex);
        } finally {
            publish(new NamedCount("showLastProgress", backedUp ? 1 : 0));
        }
        return null;
    }

}
