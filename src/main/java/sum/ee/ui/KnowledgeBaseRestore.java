/*
 * Restores the knowledge base from a backup's kb.zip on a worker thread. The caller names the
 * backup folder under saved_root through setSource before the worker runs. While holding the
 * ProcessInfoList lock, doInBackground deletes the projects matching the stored prefixes, extracts
 * the archive into the parent of the knowledge-base directory, then reloads unavailable packages.
 * Progress travels as NamedCount chunks that process applies on the event thread, and "p" changes
 * on the ObservableBean given to the unzip routine add wait and progress chunks.
 */
package sum.ee.ui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import sum.crypto.util.JPSwingWorker;
import sum.util.NamedCount;
import sum.crypto.util.SumUtil;
import sum.util.FileUtils;
import sum.util.ObservableBean;

public class KnowledgeBaseRestore extends JPSwingWorker<Void, NamedCount> {

    private static final Logger logger = Logger.getLogger(KnowledgeBaseRestore.class.getName());

    private String saved_root;
    private File kbDir;
    private static final String waitMsg1 = "status Please wait, Knowledge restore can take few minutes...";

    private ObservableBean obean;
    private PropertyChangeListener listener;
    /**
     * Folder name inside saved_root, appended as given; it has to be set through setSource before
     * the worker executes.
     */
    private String sourcePath;
    private NamedCount _peProgress1 = null;
    private NamedCount _peWait1 = null;

    protected void setSource(String path) {
        sourcePath = path;
    }

    /**
     * Unlike the backup worker it never creates the root; a missing saved_root raises an exception
     * whose message is meant for the user.
     */
    public KnowledgeBaseRestore(String saved_Kb_root) throws Exception {
        kbDir = new File(MainView.getClassPathRoot());
        saved_root = saved_Kb_root;
        File dir = new File(saved_root);
        if (!dir.exists()) {
            String em = "Unexpected condition: \nFolder: '" + saved_root + "' is not found.\nDid not you have just selected it?";
            logger.error(em);
            throw new Exception(em);
        }
        obean = new ObservableBean();
        listener = new PropertyChangeListener() {

            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if ("p".equals(evt.getPropertyName())) {
                    publishUnZipStep();
                }
            }

        };
        obean.addListener("p", listener);
        _peProgress1 = new NamedCount("progress", -1);
        _peWait1 = new NamedCount(waitMsg1, 0);
    }

    /**
     * Same dispatch as the backup worker, except that the final chunk also clears the status text
     * and the message speaks of restore.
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
                    MainView.setProgressBarVisible(false);
                    MainView.setStatusText("");
                    boolean ok = count == 1;
                    SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), ok ? "Restore is finished" : "Restore failed", ok ? "Information" : "Error", ok ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE, null);
                } else {
                    MainView.showProgress();
                }
            }
        } catch (Exception ignor) {
        }
    }

    public void publishStep() {
        publish(_peProgress1);
    }

    public void publishUnZipStep() {
        publish(_peWait1);
        publish(_peProgress1);
    }

    @Override
    public Void doInBackground() {
        boolean restored = false;
        try {
            publish(new NamedCount("setMaxProgress", 100));

            ProcessInfoList pinfoList = null;
            try {
                // A failure here is logged and ends the run; the outer finally still reports count
                // 0.
                pinfoList = ProcessInfoList.getInstance();
            } catch (IOException ex) {
                logger.error("Cannot load process info list for knowledge base restore", ex);
                return null;
            }

            publish(_peWait1);
            publishStep();
            ReentrantLock reentrantlock = null;
            try {
                reentrantlock = pinfoList.getReentrantlock();
                reentrantlock.lock();
                // Deletion comes before extraction, so a failed extraction leaves these projects
                // already removed.
                pinfoList.silentlyDeleteProjectsByBaseName(pinfoList.getProjectPrefixesList());

                // Archive path is saved_root/sourcePath/kb.zip; for example "/data/saved_kb" with
                // source "_T" gives "/data/saved_kb/_T/kb.zip".
                StringBuilder path = new StringBuilder(saved_root);
                if (!path.toString().endsWith(File.separator)) {
                    path.append(File.separator);
                }
                path.append(sourcePath);
                path.append(File.separator);
                path.append("kb.zip");
                // Extracts into the parent of kbDir, not into kbDir itself.
                String[] args = new String[]{path.toString(), kbDir.getParentFile().getPath()};
                publishStep();
                publish(_peWait1);
                long zipDirectoryWithCounter = FileUtils.unzipWithCounter(args, obean);
                // -1 marks a failed extraction; restored stays false and the final message reports
                // failure.
                if (zipDirectoryWithCounter == -1) {
                    logger.error("Error during restore of knowledge base directory " + kbDir.getPath());
                    return null;
                }
                publishStep();
                publish(_peWait1);
                // Runs only after a successful extraction, still under the lock.
                pinfoList.loadUnavailablePackages();
                MainView.clearProcessContentionsList();
                RaceFolders.checkFilteredOutFolder();
                restored = true;
            } finally {
                reentrantlock.unlock();
            }
        } catch (Exception ex) {
            logger.error("Error during restore of knowledge base directory " + kbDir.getPath(), ex);
        } finally {
            // Always published, so the progress bar is hidden; "Restore is finished" appears only
            // after a complete restore.
            publish(new NamedCount("showLastProgress", restored ? 1 : 0));
        }
        return null;
    }

}
