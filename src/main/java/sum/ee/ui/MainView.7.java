package sum.ee.ui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.ListCellRenderer;
import javax.swing.SwingUtilities;
import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.Const;
import sum.crypto.util.FileCollector;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.NameCounter;
import sum.crypto.util.SumUtil;
import sum.util.DebugFlags;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.SumConfig;
import sum.util.SumConstants;

public final class MainView extends FrameView implements LicenseCheckListener {

    /**
     * While this is non-null, a click on the progress bar offers to stop the knowledge reset
     * instead of listing running tasks.
     */
    private static ClearCloudKnowledge clear_cloud_knowledge = null;
    /**
     * True shows project version texts in the list, false shows display names.
     */
    private static volatile boolean projList_state_PV_CLASS = true;
    protected static String appLockName;
    private static Icon service_status_icon;
    final static SumConfig sumConfig;
    final static Logger logger;
    private static JPanel cardsPanel;
    private static JLabel jLabSvcState;

    private JMenuItem jMenuItemAdminLogin;
    JPanel mainPanel;
    private JList processList;
    protected static JProgressBar progressBar;
    private static JMenuItem mItemViewEntry_proj_or_class;
    private static String classPathRoot;
    private static ProjectCreator createOrUpdateProject;
    static ProcessInfoList processInfoList;
    ProcessPanel currentPanel;
    private static JDialog emailDialog;

    private void sortUpdateMenuItemActionPerformed(ActionEvent evt) {
    }

    private void exitMenuItemActionPerformed(ActionEvent evt) {
        removeAppLock();
    }

    protected final void enableAdminLoginAndViewCounts(boolean enable) {
        try {
            jMenuItemAdminLogin.setEnabled(enable);
        } catch (Exception e) {
            logger.error(e, e);
        }
    }

    protected final void nullClearCloudKnowledgeObject() {
        clear_cloud_knowledge = null;
    }

    private void progressBarMouseReleased(MouseEvent evt) {
        if (null != clear_cloud_knowledge) {
            Object[] options = {"  Yes  ", "  No  "};
            int answer = SumUtil.showOptionDialog(getFrame(), "Exit Knowledge Reset confirmation processing?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            // Only the "Yes" option at index 0 goes on. "No" (index 1) and -1 both leave the
            // knowledge reset running.
            if (-1 != answer && 1 != answer) {
                // Setting the stop flag before notify lets the woken thread see it. notify must
                // run while holding the object's monitor, or it throws
                // IllegalMonitorStateException.
                clear_cloud_knowledge.setStopFlag();
                synchronized (clear_cloud_knowledge) {
                    clear_cloud_knowledge.notify();
                }
            }
            return;
        }
        ArrayList<ProcessInfo> runningTasks = new ArrayList<ProcessInfo>();
        prepareListOfLongRunningTasks(runningTasks);
        if (runningTasks.isEmpty()) {
            return;
        }
        LongBackgrProcTable table = new LongBackgrProcTable();
        JPanel panel = table.create(runningTasks);
        Object[] options = {" Yes ", " No "};
        int answer = SumUtil.showOptionDialog(getFrame(), panel, "Cancel Running Task", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
        if (1 != answer && -1 != answer) {
            ArrayList<String> selectedNames = table.getSelectedProjectDisplayNames();
            boolean firstSelection = true;
            for (String displayName : selectedNames) {
                // The shared build task is stopped once, before the first selected task, and only
                // if something is selected.
                if (firstSelection) {
                    DynamicTree.stopSwingWorkerBuildTask();
                    firstSelection = false;
                }
                for (ProcessInfo process_info : runningTasks) {
                    if (process_info.getDisplayName().equals(displayName)) {
                        DynamicTree tree = process_info.getDynamicTree();
                        if (tree.isSrcCpyInProgress()) {
                            tree.setCancelSourceCopy(true);
                        }
                        if (tree.isViewTaskInProgress()) {
                            tree.setCancelViewTask(true);
                        }
                        // Only the first process with a matching display name is cancelled.
                        break;
                    }
                }
            }
        }
    }

    private void jMenuItemActivityLocalAccountActionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                StringBuilder accountName = new StringBuilder();
                String licenseUser = sumConfig.getProperty("LICENSE_SRV_IUSER");
                // Without an "@", the license user is not shown, and the configured email stands
                // in.
                if (!licenseUser.contains("@")) {
                    accountName.append(sumConfig.getProperty("email"));
                } else {
                    accountName.append(licenseUser);
                }
                SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), accountName.toString(), "Local Account Name", JOptionPane.INFORMATION_MESSAGE, Const.messageIcon);
            }
        });
    }

    private void jLabSvcStateMouseEntered(MouseEvent evt) {
        int displayTime = 1500;
        // This is an identity comparison against the shared error icon instance.
        if (Const.commErrorIcon == service_status_icon) {
            jLabSvcState.setText("Communication Error");
            SumUtil.showTransientMessage("Components are Not Communicating", Color.RED, displayTime);
        } else {
            jLabSvcState.setText(" ");
            StringBuilder sb = new StringBuilder();
            int errorCount = 0;
            int workstationCount = 0;
            int publishingCount = 0;
            int offCount = 0;
            int warningCount = 0;
            // Only the ": OFF" title state adds text, which extends the display time to 2 seconds.
            if (getTitle().contains(": OFF")) {
                sb.append(" No workstations in Publishing state");
                displayTime = 2000;
            }
            Color color;
            if (errorCount > 0) {
                color = Color.RED;
                displayTime = 2000;
            } else {
                color = Color.BLACK;
            }
            SumUtil.showTransientMessage(sb.toString(), color, displayTime);
        }
    }

    public final JPanel getMainPanel() {
        return mainPanel;
    }

    private void showCard(String cardName) {
        ((CardLayout) cardsPanel.getLayout()).show(cardsPanel, cardName);
    }

    public final boolean addProcess(ProcessInfo process_info) {
        int componentCount = cardsPanel.getComponentCount();
        cardsPanel.add(process_info.getProcessPanel(), process_info.getDisplayName());
        // Returns true only when the container actually gained a component.
        return cardsPanel.getComponentCount() > componentCount;
    }

    protected static boolean removeProcess(String cardName) {
        int componentCount = cardsPanel.getComponentCount();
        int cardIndex = getCardIndex(cardName);
        // the first card is never removed
        if (cardIndex > 0) {
            cardsPanel.remove(cardIndex);
        }
        return cardsPanel.getComponentCount() < componentCount;
    }

    protected static void removeProcess1(int cardIndex) {
        // Index 0 is kept, as in removeProcess.
        if (cardIndex == 0) {
            return;
        }
        cardsPanel.remove(cardIndex);
    }

    protected static String generateProjectName(String baseName) {
        Date now = new Date();
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(now);
        String processId = fakeProcessId(baseName);
        // The result takes the form base_yyyy_MM_dd_HH_mm_ss_N. N is the next number after the
        // existing project folders for this base name.
        return baseName + "_" + timeStamp + "_" + processId;
    }

    protected static String makeProjectFolder(String baseName, boolean appendUnderscore) {
        // With the underscore, the name takes the form base__yyyy_MM_dd_HH_mm_ss_N.
        String suffix = appendUnderscore ? "_" : "";
        String projectName = generateProjectName(baseName + suffix);
        // Root and name are joined without a separator, so classPathRoot has to end with one.
        String projectFolder = getClassPathRoot() + projectName;
        // mkdir fails when the folder already exists or its parent is missing. The caller then
        // gets null.
        if (!new File(projectFolder).mkdir()) {
            return null;
        }
        return projectFolder;
    }

    // next free number after the highest trailing number of the existing project folders
    protected static String fakeProcessId(String baseName) {
        ArrayList<File> projectFolders = processInfoList.getProjectFolders(baseName);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (File folder : projectFolders) {
            String name = folder.getName();
            // The text after the last underscore must be an integer, or Integer.valueOf throws
            // NumberFormatException. Folders ending in "_3" and "_7" give "8", and no folders give
            // "0".
            ids.add(Integer.valueOf(name.substring(name.lastIndexOf("_") + 1)));
        }
        String nextId = "0";
        if (!ids.isEmpty()) {
            // After sorting, the last element is the highest existing number.
            Collections.sort(ids);
            nextId = String.valueOf(ids.get(ids.size() - 1).intValue() + 1);
        }
        return nextId;
    }

    @Action
    public void addToProject() {

        try {
            int index = processList.getSelectedIndex();
            // A negative index means no project is selected in the list.
            if (index < 0) {
                String message = "Project List Selection is required";
                SumUtil.showMessage(currentPanel, message, "Add Classes To Project", JOptionPane.INFORMATION_MESSAGE, null);
                return;
            }
            ProcessInfo process_info = (ProcessInfo) processInfoList.get(index);
            String projectPath = process_info.getProjectDir();
            final FileViewFrame fil_frm = new FileViewFrame("");
            File[] selFiles = fil_frm.SelectProjectRootOrJarFile("Select" + " Jar Files(s) and/or Folders(s)");
            if (null == selFiles) {
                return;
            }
            if (0 == selFiles.length) {
                return;
            }
            ArrayList<String> jarList = new ArrayList<String>();
            ArrayList<String> dirList = new ArrayList<String>();
            for (File selFile : selFiles) {
                String file = selFile.getAbsolutePath();
                // The extension check is case-sensitive. A selected file that is neither an
                // archive nor a directory is silently dropped.
                if (file.endsWith(".jar") || file.endsWith(".zip") || file.endsWith(".war")) {
                    jarList.add(file);
                } else if (selFile.isDirectory()) {
                    dirList.add(file);
                }
            }
            if (jarList.isEmpty() && dirList.isEmpty()) {
                SumUtil.showMessage(currentPanel, "Expecting selection of jar file(s) or/and folders", "Add Classes To Project", JOptionPane.INFORMATION_MESSAGE, null);
                return;
            }
            // The parent of the first selection is remembered as the next starting folder.
            String dirName = selFiles[0].getParent();
            if (null != dirName) {
                saveLastFileOpenPath(dirName);
            }
            // Only one ProjectCreator runs at a time. The field is cleared again when process
            // receives the "showLastProgress" chunk.
            if (null != createOrUpdateProject) {
                logger.error("new ProjectCreator() was skipped:  createOrUpdateProject was not null inside method addToProject. ");
                return;
            }
            createOrUpdateProject = new ProjectCreator(projectPath, dirList, jarList, process_info);
            createOrUpdateProject.start();

        } catch (Exception e) {
        }
    }

    @Action
    public boolean newProject() {

        boolean rc = false;
        try {
            String fn;
            fn = SumUtil.showInputDialog(getFrame(), "Enter project name. No dashes please.", "Project Name?", JOptionPane.QUESTION_MESSAGE);
            if (null == fn) {
                return rc;
            }
            fn = fn.trim();
            if (0 == fn.length()) {
                return rc;
            }
            // Names containing a dash are rejected without a message.
            if (fn.contains("-")) {
                return rc;
            }
            String projectFolderName = makeProjectFolder(fn, false);
            if (null != projectFolderName) {
                setNewProjectFiltersFromNextRun(projectFolderName);
                rc = true;
            }
        } catch (Exception e) {
            logger.error(e, e);
        }
        return rc;
    }

    /**
     * Background worker that collects classes from the chosen folders and archives, filters them
     * by package, and merges them into the project. It reports progress as NameCounter chunks,
     * which process turns into progress bar updates.
     */
    public class ProjectCreator extends JPSwingWorker<Void, NameCounter> {

        final ArrayList<String> dirList;
        final ArrayList<String> jarList;
        private String projectPath;
        private FileCollector collector;
        private boolean stopFlag;
        private ProcessInfo _process_info;
        private List<String> packageFilterIn;
        private List<String> packageFilterOut;

        ProjectCreator(String projectPath, ArrayList<String> dirList, ArrayList<String> jarList, ProcessInfo process_info) {

            _process_info = process_info;
            this.projectPath = projectPath;
            this.dirList = dirList;
            this.jarList = jarList;
            collector = new FileCollector(RaceCatcher.getMainView().getFrame());
            stopFlag = false;
            prepareFilters();
        }

        private void prepareFilters() {
            try {
                packageFilterIn = DebugFlags.readPackageFilters(projectPath, ".proj_filter_in");
                // The exclusion list always holds the system package prefixes unless reading the
                // inclusion filter throws.
                packageFilterOut = Arrays.asList(SumConstants.systemPackagePrefixes);

            } catch (Exception e) {
                logger.error(e, e);
            }
        }

        public void stopCollection() {

            // The collector is cancelled before the flag is raised, so collection stops even
            // before the flag is checked.
            collector.cancel();
            stopFlag = true;
            return;
        }

        public boolean isStopRequired() {
            return stopFlag;
        }

        @Override
        public void process(List<NameCounter> chunks) {

            try {
                for (NameCounter chunk : chunks) {
                    String chunkName = chunk.getName();
                    int count = chunk.getCount();
                    // A count of -1 nudges the bar through showProgress. Any other count is set as
                    // the absolute value.
                    if (chunkName.equals("progress")) {
                        if (count == -1) showProgress();
                        else progressBar.setValue(count);
                        setStatusText("Add Classes to Project ...");
                    } else if (chunkName.equals("showProgress")) {
                        progressBar.setVisible(true);
                    } else if (chunkName.equals("setMaxProgress")) {
                        // The maximum equals the number of classes to add, and the bar starts at
                        // 1.
                        progressBar.setMaximum(count);
                        progressBar.setVisible(true);
                        progressBar.setValue(1);
                    } else if (chunkName.equals("showLastProgress")) {
                        showLastProgress(true);
                        setStatusText("Add Classes to Project finished");
                        createOrUpdateProject = null;
                        boolean flag = getUiMode();
                        enableAddPackagesToProject(flag);
                        RaceCatcher.getMainView().eXpandClassFileIfNeeded();
                    } else {
                        showProgress();
                    }
                }
            } catch (Exception e) {
            }
        }

        @Override
        public Void doInBackground() {

            enableAddPackagesToProject(false);
            NameCounter np = new NameCounter("progress", -1);
            int classCount;
            try {

                publish(new NameCounter[]{new NameCounter("showProgress", 0)});

                boolean cancelFlag;
                cancelFlag = collector.collectDirectories(dirList);
                if (cancelFlag) {
                    return null;
                }
                cancelFlag = collector.collectJars(jarList);
                if (cancelFlag) {
                    return null;
                }
                ArrayList<String> classList;
                // This stays true when no class was collected, because it is only cleared inside
                // the loop.
                boolean no_package_filter = true;
                if (null == packageFilterIn && null == packageFilterOut) {
                    classList = collector.getCollectedClasses();
                } else {
                    classList = new ArrayList<String>();
                    // Exclusion is tested before inclusion, so a class matching both filters is
                    // dropped. An empty or null include list keeps every class that is not
                    // excluded.
                    for (String cn : collector.getCollectedClasses()) {
                        if (null != packageFilterOut && !packageFilterOut.isEmpty()) {
                            no_package_filter = false;
                            if (DebugFlags.matchesPackageFilter(cn, packageFilterOut)) {
                                continue;
                            }
                        }
                        if (null != packageFilterIn && !packageFilterIn.isEmpty()) {
                            no_package_filter = false;
                            if (DebugFlags.matchesPackageFilter(cn, packageFilterIn)) {
                                classList.add(cn);
                            }
                        } else {
                            classList.add(cn);
                        }
                    }
                }
                classCount = classList.size();
                publish(new NameCounter[]{new NameCounter("setMaxProgress", classCount)});
                logger.info("Number of Classes collected: " + classCount);
                // An empty class list after filtering leaves the project untouched. The extra
                // wording appears only when a non-empty filter took part.
                if (classList.isEmpty()) {
                    String message = "Project not updated: no additional classes found";
                    if (!no_package_filter) {
                        message += " in the set specified by the Project Filters";
                    }
                    SumUtil.showMessage(currentPanel, message, "Create Project", JOptionPane.INFORMATION_MESSAGE, null);
                    return null;
                }

                publish(new NameCounter[]{np});
                cancelFlag = collector.isCancelled();
                if (cancelFlag) return null;

                if (null != projectPath) {
                    // check if it is a good idea to overwrite existing classes
                    int rc = SumUtil.compareStatus(projectPath, dirList, jarList);
                    cancelFlag = collector.isCancelled();
                    if (cancelFlag) return null;
                    // rc 1 means newer files would overwrite, 2 means older files would, and 3
                    // means both would.
                    if (0 != rc) {
                        String message = null;
                        switch (rc) {
                            case 1:
                                message = "Some project class files will be overwritten by newer version.\n Proceed?";
                                break;
                            case 2:
                                message = "Some project class files will be overwritten by older version.\n Proceed?";
                                break;
                            case 3:
                                message = "Some project class files will be overwritten by newer versions and others will be overwritten by older versions.\n Proceed?";
                                break;
                            default:
                                message = "Unexpected rc for testBeforeCopyClassFiles()";
                                break;
                        }
                        JPanel mp = getMainPanel();
                        int returnPressed = SumUtil.showDialogWithType(mp, message, "Please Confirm", JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
                        // Only OK (0) continues. Cancel or closing the dialog returns, and finally
                        // still resets the progress state.
                        if (0 != returnPressed) return null;
                    }

                    publish(new NameCounter[]{np});
                    SumUtil.updateProjectMap(projectPath, dirList, jarList, this, packageFilterIn, packageFilterOut);
                    publish(new NameCounter[]{np});
                    publish(new NameCounter[]{np});
                    writeCreatedManuallyRecord();
                }
            } catch (Exception ex) {
                logger.error(ex, ex);
            } catch (InternalError ex) {
                // InternalError must be caught before Error because it is a subclass; in the other
                // order this catch would not compile.
                logger.error(ex.toString());
            } catch (Error ex) {
                logger.error(ex.toString());
            } finally {
                // Runs on every exit, including early returns and cancellation. The resulting
                // chunk hides the bar, clears createOrUpdateProject and re-enables adding, so the
                // next addToProject can start.
                publish(new NameCounter[]{new NameCounter("showLastProgress", 0)});
            }

            return null;
        }

        private void writeCreatedManuallyRecord() {
            File f = new File(projectPath + File.separator + ".project_source");
            Set<String> dirSet = new HashSet<String>();
            Set<String> jarSet = new HashSet<String>();
            // Entries already on record are merged with this run's lists, and the whole file is
            // rewritten. The sets drop duplicates, and their iteration order decides the written
            // order.
            if (f.exists()) {
                String text = FileReader2.readText(f).trim();
                // The file holds either two lines ("dir=" then "jar=") or a single line of one
                // kind. Both prefixes are 4 characters long, which is what substring(4) strips.
                String[] lines = text.split("\n");
                if (lines.length == 2) {
                    String prefix = lines[0].substring(4);
                    if (!prefix.isEmpty()) {
                        String[] parts = prefix.split(SumConstants.listSeparators[0]);
                        dirSet.addAll(Arrays.asList(parts));
                    }
                    prefix = lines[1].substring(4);
                    if (!prefix.isEmpty()) {
                        String[] parts = prefix.split(SumConstants.listSeparators[0]);
                        jarSet.addAll(Arrays.asList(parts));
                    }

                } else if (lines[0].contains("jar=")) {
                    String prefix = lines[0].substring(4);
                    if (!prefix.isEmpty()) {
                        String[] parts = prefix.split(SumConstants.listSeparators[0]);
                        jarSet.addAll(Arrays.asList(parts));
                    }
                } else if (lines[0].contains("dir=")) {
                    String prefix = lines[0].substring(4);
                    if (!prefix.isEmpty()) {
                        String[] parts = prefix.split(SumConstants.listSeparators[0]);
                        dirSet.addAll(Arrays.asList(parts));
                    }
                } else {
                    // An empty file reads as a single empty line, so it also lands here.
                    logger.warn("unexpected format of file " + f.getPath());
                }
            }

            if (!dirList.isEmpty()) {
                dirSet.addAll(dirList);
            }
            if (!jarList.isEmpty()) {
                jarSet.addAll(jarList);
            }

            StringBuilder sb = new StringBuilder();
            boolean addSeparator;
            if (!dirSet.isEmpty()) {
                sb.append("dir=");
                addSeparator = false;
                for (String s : dirSet) {
                    if (addSeparator) {
                        // A separator is written only between entries, never before the first.
                        sb.append(SumConstants.listSeparators[0]);
                    }
                    sb.append(s);
                    addSeparator = true;
                }
                // Only the dir line ends with a newline. The jar line stays last, so the two-line
                // read above sees the same layout.
                sb.append("\n");
            }

            if (!jarSet.isEmpty()) {
                sb.append("jar=");
                addSeparator = false;
                for (String s : jarSet) {
                    if (addSeparator) {
                        sb.append(SumConstants.listSeparators[0]);
                    }
                    sb.append(s);
                    addSeparator = true;
                }
            }
            FileUtils.writeStringToFile(f, sb.toString());
        }
    }

    @Action
    public void proj_view_or_class_view() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                // The menu text doubles as the view state, so these strings must match the ones
                // set below exactly.
                String projViewOrClView = mItemViewEntry_proj_or_class.getText();
                if (projViewOrClView.equals("Show Project Names")) {
                    // The flag is set before the refresh so the renderer reads the new mode.
                    projList_state_PV_CLASS = true;
                    refreshProcessList();
                    mItemViewEntry_proj_or_class.setText("Show Class Names");
                } else if (projViewOrClView.equals("Show Class Names")) {
                    projList_state_PV_CLASS = false;
                    refreshProcessList();
                    mItemViewEntry_proj_or_class.setText("Show Project Names");
                } else {
                    logger.error("invalid option: " + projViewOrClView);
                }
            }
        });
    }

    @Action
    public void expandClassTree() {
        currentPanel.expandTree();
    }

    @Action
    public void CollapseClassTree() {
        currentPanel.collapseTree();
    }

    @Action
    public void CollapseTreeToClasses() {
        try {
            currentPanel.collapseTreeToClasses();
        } catch (Exception ex) {
        }
    }

    public static String getClassPathRoot() {
        return classPathRoot;
    }

    public static void saveEmailDialogRef(JDialog emailDialog) {
        MainView.emailDialog = emailDialog;
    }

    public static void closeEmailDialog() {
        if (null != emailDialog) {
            emailDialog.dispose();
            emailDialog = null;
        }
    }

    @Override
    public void performLicenseCheck(LicenseCheckRequest request) {
        new LicenseValidator(false, false).start();
    }

    private class ProcessListCellRenderer extends JLabel implements ListCellRenderer {

        @Override
        public Component getListCellRendererComponent(
                JList list,
                Object value, // value to display
                int index, // cell index
                boolean isSelected, // is the cell selected
                boolean cellHasFocus) // the list and the cell have the focus
        {

            ProcessInfo process_info = (ProcessInfo) value;
            ImageIcon icon = process_info.getIconFor();
            String pidName = process_info.getDisplayName();

            setIcon(icon);
            String projectVersion = process_info.getProjectVersionText();

            setOpaque(true);
            Color background;
            Color foreground;
            Color defaultBackground = list.getBackground();
            Color defaultForeground = list.getForeground();
            if (isSelected) {
                background = list.getSelectionBackground();
                foreground = list.getSelectionForeground();
            } else {
                background = defaultBackground;
                foreground = defaultForeground;
            }
            // Running projects override the selection foreground: blue when studied, green
            // otherwise.
            if (process_info.isRunning()) {
                if (process_info.isRunningStudied()) {
                    foreground = ProcessInfo.colorBlue;
                } else {
                    foreground = ProcessInfo.colorGreen;
                }
            }
            setForeground(foreground);
            // A project with no card in cardsPanel is drawn on a light gray background.
            if (-1 == MainView.getCardIndex(pidName)) {
                setBackground(Color.LIGHT_GRAY);
            } else {
                setBackground(background);
            }

            int style = process_info.isRunning() ? Font.BOLD : Font.PLAIN;
            setFont(getFont().deriveFont(style));
            // Without a version text, the display name is shown whatever the view mode.
            if (null == projectVersion) {
                setText(pidName);
            } else {
                if (projList_state_PV_CLASS) {
                    setText(projectVersion);
                } else {
                    setText(pidName);
                }
            }
            setToolTipText(null);
            return this;
        }
    }

    /**
     * This is synchronized on the MainView class, as a static method.
     */
    private static synchronized void abortCollection() {
        if (null != createOrUpdateProject) {
            createOrUpdateProject.stopCollection();
        }
    }

    @Action
    public void viewProjectClasses() {
        int index = processList.getSelectedIndex();
        if (index >= 0) {
            DynamicTree tree = ((ProcessInfo) processInfoList.get(index)).getDynamicTree();
            if (null != tree) {
                DynamicTree.allowSwingWorkerBuildTask();
                // Re-allows build tasks, which stopBuildingProjectModels and the cancel dialog
                // turn off.
                tree.listProjectClasses(0, null, null, null);
            }
        }
    }

    @Action
    public void buildProjectModels() {
        int index = processList.getSelectedIndex();
        if (index >= 0) {
            DynamicTree tree = ((ProcessInfo) processInfoList.get(index)).getDynamicTree();
            if (null != tree) {
                DynamicTree.allowSwingWorkerBuildTask();
                tree.listProjectClasses(1, null, null, null);
            }
        }
    }

    @Action
    public void stopBuildingProjectModels() {
        DynamicTree.stopSwingWorkerBuildTask();
    }

    public static void showProgress() {
        double percentComplete = progressBar.getPercentComplete();
        int maxValue = progressBar.getMaximum();
        int currentValue = (int) (maxValue * percentComplete);
        int distanceToLimit = maxValue - currentValue;
        // Each call moves the bar a fifth of the remaining distance, with integer division. With a
        // maximum of 100 it goes 0, 20, 36, 48. Once fewer than 5 steps remain, the increment is 0
        // and the bar stops short of the maximum.
        int proposedIncrement = distanceToLimit / 5;
        int newValue = currentValue + proposedIncrement;
        if (newValue < maxValue) {
            progressBar.setValue(newValue);
        } else {
            progressBar.setValue(maxValue);
        }
    }

    private static void showLastProgress(boolean resetBackToZero) {
        // The bar is filled to the maximum first. With resetBackToZero it is then hidden and
        // returned to 0 for the next run.
        progressBar.setValue(progressBar.getMaximum());
        if (resetBackToZero) {
            progressBar.setVisible(false);
            progressBar.setValue(0);
        }
    }

    protected final void removeAppLock() {
        File lockFile = new File(appLockName);
        if (lockFile.exists()) {
            lockFile.delete();
        }
    }

    // true when another running instance holds a ".ui" lock file in the class path root
    private boolean checkAppLock() {
        File rootDir = new File(classPathRoot);
        File[] files = rootDir.listFiles();
        if (null == files) {
            logger.error("Not found " + rootDir.getPath()
                    + " folder which is required. Recovering by creating empty directory");
            // A missing root is recreated and treated as having no other running instance.
            rootDir.mkdirs();
            return false;
        }
        List<File> lockFiles = null;
        for (File file : files) {
            if (!file.isDirectory()) {
                try {
                    if (file.getName().endsWith(".ui")) {
                        if (null == lockFiles) {
                            lockFiles = new ArrayList<File>();
                        }
                        lockFiles.add(file);
                    }
                } catch (Exception e) {
                    logger.error(e, e);
                }
            }
        }
        if (null != lockFiles) {
            try {
                Thread.sleep(1000L);
            } catch (Exception e) {
            }
            for (File lockFile : lockFiles) {
                String lockContent = FileReader2.readText(lockFile).trim();
                // An empty lock file is skipped rather than taken as a live instance.
                if (lockContent.isEmpty()) {
                    logger.warn("old format of a lock file is found. Ignoring it");
                    continue;
                }
                // The lock file content identifies the process to look for. The first one found
                // running means another instance holds the lock.
                if (FileUtils.isAppProcessRunning(lockContent, "sumeeui.jar", "sum.ee.ui.RaceCatcher", "/Applications/Race Catcher.app")) {
                    return true;
                }
            }
        }
        return false;
    }

}
