package sum.ee.ui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.Icon;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import org.apache.log4j.Logger;
import org.jdesktop.application.FrameView;

import sum.ee.ui.connections.ConnectionManager;
import sum.ee.ui.connections.ConnectionTable;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.LogConfigurator;
import sum.util.MacAddressUtils;
import sum.util.OsUtils;
import sum.util.SingleSlot;
import sum.util.SumConfig;
import sum.util.SumConstants;

/**
* The application's main frame.
*/
public final class MainView extends FrameView implements LicenseCheckListener {

    public static Socket ConsoleSocket = null;
    public static ObjectInputStream consoleInput = null;
    public static ObjectOutputStream consoleOutput = null;

    protected static final Object objectOutputStreamSync = new Object();
    /**
     * Synchronized set whose entries are paths. Readers below iterate while holding its monitor.
     */
    protected static final Set<String> knownActives = Collections.synchronizedSet(new HashSet<String>());

    /** list of reporting hosts */
    static ConnectionManager reportingHosts = null;

    /** reporting hosts' projects */
    static PersistentSetCache projectsOnReportingHosts = null;

    /** wait cursor */
    public static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    /** default cursor */
    public static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);

    public static final Cursor HandCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);

    /** South resize cursor */
    public static final Cursor South_ResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);

    /** flag to indicate the wait cursor status */
    private static boolean cursorIsWaiting = false;

    private static String willExpireDaysHours;
    private static HousekeepingThread _houseKeeper = null;

    static SingleSlot syncConnectToNodeManager = new SingleSlot();
    protected static SingleSlot syncReceivedRolCopier = new SingleSlot();

    private static String _saved_license_error_msg = null;
    
    static volatile boolean allow_NmComm = true;

    protected final static String lock_suffix = ".ui";

    private boolean uncaught_excphandler_set;

    private static int[] license_stats_array = new int[5];

    static volatile String my_sg_name = null;

    protected static String titleAdd = "";

    protected static void setTitleAdd(String title) {
        titleAdd = title;
    }

    protected static String getTitleAdd() {

        return titleAdd;
    }

    /**
	 * Get title from main frame
	 */
    protected static String getTitle() {
        // Returns an empty title when no main view exists or reading the title fails.
        String title = "";
        try {
            MainView _mainView =RaceCatcher.getMainView();
            if (null != _mainView) {
                title = _mainView.getFrame().getTitle();
            }
        } catch (Exception ex) {
            logger.error(ex,ex);
        }
        return title;
    }
    
    static void suspendCommunicationToNM() {
        // Volatile so that threads checking this flag see the change without extra locking.
        allow_NmComm = false;
    }

    static void allowCommunicationToNM() {
        allow_NmComm = true;

        // The slot is filled only when it is empty, so several calls in a row leave a single token
        // instead of calling put on a full slot.
        if (false == syncConnectToNodeManager.isFull()) {
            syncConnectToNodeManager.put();
        }
    }

    private int _admin_login_status = -1;

    private static ClearCloudKnowledge clear_cloud_knowledge = null;

    private static volatile boolean projList_state_PV_CLASS = true;

    private static JDialog activityDlg = null;

    public static JDialog getActivityDlgRef() {
        return activityDlg;
    }

    private JDialog _newVerAvailDlg = null;

    private PasswordCipher licCipher = null;

    static String startNmHelpCommand;

    static final String pNames = "Show Project Names";
    static final String cNames = "Show Class Names";

    protected static Map<String, Set<String>> suos_map = null;

    public static void nullActivityDlgRef() {
        activityDlg = null;
    }

    /**
     * Slot order is fixed, and getCopyOfLicenseStats returns values in the same order: 0
     * remaining, 1 pastExpire, 2 notLicensedAnymore, 3 fileServer, 4 actLeft.
     */
    final synchronized void setLicenseStats(int remaining, int pastExpire, int notLicensedAnymore, int fileServer, int actLeft) {
        license_stats_array[0] = remaining;
        license_stats_array[1] = pastExpire;
        license_stats_array[2] = notLicensedAnymore;
        license_stats_array[3] = fileServer;
        license_stats_array[4] = actLeft;

    }

    protected static String getMySgName() {
        return my_sg_name;
    }

    /**
     * Returns a fresh array so callers cannot modify the shared statistics.
     */
    protected static synchronized int[] getCopyOfLicenseStats() {
        int[] arrayCopy = new int[5];
        arrayCopy[0] = license_stats_array[0];
        arrayCopy[1] = license_stats_array[1];
        arrayCopy[2] = license_stats_array[2];
        arrayCopy[3] = license_stats_array[3];
        arrayCopy[4] = license_stats_array[4];

        return arrayCopy;
    }

    /**
     * Refresh the title bar
     * @param status_label text appended to the title
     */
    static void refreshTitleWithActivity(String status_label) {

        MainView _mainView=RaceCatcher.getMainView();
       // Does nothing until the main view exists.
       if (null == _mainView){
           return;
       }
       
       StringBuilder builder=new StringBuilder();
       builder.append("Race Catcher - Dynamic Threads Analyzer for Java - ");
       // Appends " v14.0.2".
       builder.append(" v").append("14.0").append(".").append(2);
       builder.append(" - ");
       builder.append(" Workstation");

        titleAdd = "";
        if (titleAdd != null) {
            builder.append(titleAdd);
        }
        if(status_label != null){
            builder.append(status_label);
        }
        _mainView.getFrame().setTitle(builder.toString());
        
    }

    public void populateClassesTreeOfSelectedProject(){
        try{
        ProcessInfo pinfo = this.getSelectedProject();
        DynamicTree.allowSwingWorkerBuildTask();
        pinfo.getClassTree().listProjectClasses(0, null, null, null);
        }catch(Exception ex){
          logger.error(ex,ex);  
        }
    }
    
    RolReceiver receivedRolCopier = null;

    static int gateWayPort = -1;

    protected static String appLockName = null;

    private static String lastFileOpenPath = null;

    private static boolean disableNodeManagerDownPopup = false;

    protected static String licenseHealthToolTip = null;

    protected static Icon licenseStatusIcon = null;

    protected static Icon mrServiceRunsStatusIcon = null;

    protected static Icon publisherEnabledStatusIcon = null;

    /**
     * Starts red, so updateServiceIcon does nothing until setServiceIcon(true) has run at least
     * once.
     */
    private static Icon service_status_icon = Const.redBallIcon;

    private boolean licenseStatusIconHasChanged;

    private static volatile boolean _ui_mode = false;

    private static boolean reExam;

    final static public String userName = System.getProperty("user.name");

    protected static boolean kbWatcherStopsWaitingCursor = false;

    private static Color statusMessageLabelOrigForegrounColor;

    private static final DialogTracker modelessDialogsList = new DialogTracker();

    private Thread commThread;

    NodeManagerReminderThread _communicationErrorDialog = null;

    /** Define a Monospaced font */
    public final static Font BUTTON_FONT = new Font("Monospaced", Font.BOLD, 11);

    public static Font sourcePanelFont;

    private ProjectIntegrator projectIntegrator = null;
    ConsoleWriterThread lazySender = null;

    private static Set<String> ignoredRaceSet = new HashSet<String>();

    private static String macAddress;
    private static String mac_stripped; // separators removed

    private static ArrayList<String> open_source_packages = null;

    private static NotifiedStore sentNotifications = null;

    static final RepeatGuard priorMsgProjSendInfo = new RepeatGuard();

    private static EntryRegistry profiled_projects = null;

    private static final List<String> demo_packs_list = Arrays.asList(SumConstants.demoPackagePrefixes);

    protected static SumEnablePainter SEP = null;

    static final SumConfig sumConfig;

    static final Logger logger = Logger.getLogger(MainView.class.getName());

    private static JPanel cardsPanel;
    private static JList contentionsList;
    private JMenu fileMenu;
    private JMenuItem helpContentsMenuItem;
    private JMenu helpMenu;
    private static JScrollPane jContentionsScrollPane;
    private static JLabel jLabSvcState;
    private JSplitPane jMachinesProcessSplitPane;
    private JMenu jMenuAccount;
    private JMenu jMenuContectSence;
    private JMenuItem jMenuItemAddPackages;
    private JMenuItem jMenuItemAdminLogin;
    private JMenuItem jMenuItemBackToLogin;
    private JMenuItem jMenuItemBuildProjectModels;
    private static JMenuItem jMenuItemClearKnowledge;
    private JMenuItem jMenuItemCollapseClassTree;
    private JMenuItem jMenuItemCollapseToClasses;
    private JMenuItem jMenuItemContactSupport;
    private JMenuItem jMenuItemCreateProjectManually1;
    private JMenuItem jMenuItemEULA;
    private JMenuItem jMenuItemErrorLog;
    private JMenuItem jMenuItemFileViewRemoveProjects;
    private JMenuItem jMenuItemMyAddress;
    private JMenuItem jMenuItemNextRunFilters;
    private JMenuItem jMenuItemProfile;
    private JMenuItem jMenuItemPurchaseLicense;
    private JMenuItem jMenuItemRestoreKB;
    private JMenuItem jMenuItemRunTimeOpts;
    private JMenuItem jMenuItemSaveKB;
    private JMenuItem jMenuItemStartPage;
    private JMenuItem jMenuItemStatusBar;
    private JMenuItem jMenuItemStopBuildProjectModels;
    private JMenuItem jMenuItemViewLicenseCounts;
    private JMenuItem jMenuItemViewProjectKlasses;
    private JMenuItem jMenuItemVisualizer;
    private JMenu jMenuProject;
    private JMenu jMenuRun;
    private JSplitPane jProcessesContentionsSplitPane;
    private JMenu licenseMenu;
    private JMenuItem licenseVerifyMenuItem;
    private JScrollPane machineScrollPane;
    private JMenuBar mainMenuBar;
    JPanel mainPanel;
    private JSplitPane mainPanelSplitPane;
    private JList processList;
    private JScrollPane processScrollPane;
    protected static JProgressBar progressBar;
    private JMenuItem sortUpdateMenuItem;
    static JEditorPane startPageEditorPane;
    private static JPanel startPagePanel;
    private static JScrollPane startPageScrollPane;
    public static JLabel statusMessageLabel;
    private JPanel statusPanel;
    private JMenu toolsMenu;
    private static JMenu viewMenu;
    private JSeparator viewMenuSeparator;

    private static JMenuItem mItemViewEntry_proj_or_class;
    private static JMenuItem mItemAccountShowVpcAz;
    private static JMenuItem mItemSendClearKb;
    private static JMenuItem mItemRePub;
    private static JMenuItem mItemToAWSLogin;
    private static JMenuItem mItemIntroWiz;

    private JMenuItem mItemLocalAccount;

    private static boolean shutDownAppFlag = false;

    private static String classPathRoot;

    static boolean licenseNeedsActivation = true;
    private static ProjectCreator createOrUpdateProject;

    static ProcessInfoList processInfoList;

    private static ProcessContentionsList processContentionsList;

    private JDialog aboutBox;
    ProcessPanel currentPanel;

    private static JDialog emailDialog;

    private static final int ADMIN_VALID = 10000;

    static {
        // Assigned first because the rest of this block reads configuration values through it.
        sumConfig = SumConfig.getInstance();
        // configure logging
        LogConfigurator.configure();

        String cpr = sumConfig.getCommonValue("SE_CLASSPATH");
        // Guarantees a trailing separator so file names can be appended directly, e.g. "/opt/se"
        // becomes "/opt/se/".
        if (!cpr.endsWith(File.separator)) {
            cpr = cpr + File.separator;
        }
        classPathRoot = cpr;

        // PORT may hold a comma-separated list, and only the first entry is used. For example,
        // "9000, 9001" gives 9000. If the value is empty or not a number, gateWayPort keeps -1 and
        // an error is logged.
        String _port = sumConfig.getServerValue("PORT").trim();
        try {
            if (!_port.isEmpty()) {
                gateWayPort = Integer.valueOf(_port.split(",")[0].trim());
            } else {
                logger.error("Configuration error: NodeManager Port setting missing.");
            }
        } catch (NumberFormatException nfex) {
            logger.error("Configuration error: NodeManager Port setting is invalid");
        } catch (Exception exx) {
            logger.error("Configuration error: NodeManager Port setting missing. " + exx.toString());
        }

        shutDownAppFlag = false;

        // command hint shown to the user for starting the NodeManager service
        if (OsUtils.isWindows()) {
            // The hint is fixed once at class load, from the OS the UI runs on.
            startNmHelpCommand = "\n 'net start sumsvc' ";
        } else if (OsUtils.isLinux()) {
            startNmHelpCommand = "\n 'sudo service sum4jta start' ";
        } else {
            startNmHelpCommand = "\n 'sudo launchctl load /Library/LaunchDaemons/com.example.NodeManager.plist' ";
        }

        licenseNeedsActivation = true;
    }

    public static boolean isDemoPackage(String packName) {
        // Demo prefixes are stored with a trailing dot, so "com.demo" matches the entry
        // "com.demo.". Only exact package names match; subpackages do not.
        return demo_packs_list.contains(packName + ".");
    }

    /**
     * Shows the clicked contention once per contention key
     */
    private static void onQuestionIcon(ProcessInfo info, ContentionItem contention) {
        // The contention is marked seen before the click is queued. A second click that arrives
        // before the runnable runs therefore does not queue another one.
        String key = contention.getKey();
        if (!info.isContentionSeen(key)) {
            // This update is closed by endUpdate inside the queued runnable, so it stays open
            // until the panel has handled the click on the event thread.
            info.beginUpdate();
            info.markContentionSeen(key);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    info.getProcessPanel().clickedOnContention(info, contention);
                    info.endUpdate();
                }
            });
        }
    }

    static void performOldEntriesCleanupOfReportingHosts(ArrayList<File> list) {
        if (projectsOnReportingHosts != null) {
            projectsOnReportingHosts.cleanupOldEntries(list);
        }
    }

    static void performCleanupOfReportingHosts() {
        // Skips the work once the cache reports itself cleaned.
        // unconditionalCleanupProjectsOnReportingHosts ignores that flag.
        if (projectsOnReportingHosts != null && !projectsOnReportingHosts.isCleaned()) {
            projectsOnReportingHosts.cleanup();
        }
    }

    static void unconditionalCleanupProjectsOnReportingHosts() {
        if (projectsOnReportingHosts != null) {
            projectsOnReportingHosts.cleanup();
        }
    }

    protected static void performCleanupReportingHostsTime() {
        if (reportingHosts != null) {
            reportingHosts.cleanupByTime();
        }
    }

    public static ArrayList<String> getOpenSourcePackages() {
        return open_source_packages;
    }

    public static boolean checkIfRaceIgnored(String race) {
        return ignoredRaceSet.contains(race);
    }

    public static void removeRaceFromIgnoredSet(String race) {
        ignoredRaceSet.remove(race);
    }

    public static void addToIgnoredSet(String race) {
        ignoredRaceSet.add(race);
    }

    public static void clearIgnoredSet() {
        ignoredRaceSet.clear();
    }

    public static boolean getReexamine() {
        return reExam;
    }

    protected static void setMac() {
        // Looked up only once. If both lookups return null, macAddress stays null and the next
        // call tries again.
        if (macAddress == null) {
            macAddress = MacAddressUtils.getMacAddress();
            if (macAddress == null || macAddress.isEmpty()) {
                macAddress = MacAddressUtils.getMacAddressAlternative();
            }
            if (macAddress != null) {
                String separator = ":";
                if (OsUtils.isWindows()) {
                    separator = "-";
                }
                // Separators are ':' elsewhere and '-' on Windows. For example,
                // "00-1A-2B-3C-4D-5E" becomes "001A2B3C4D5E". Both characters are literal in the
                // regex used by replaceAll.
                mac_stripped = macAddress.replaceAll(separator, "");
            }
        }
    }

    public static String getMacStripped() {
        return mac_stripped;
    }

    public static String getMac() {
        return macAddress;
    }

    protected static synchronized NotifiedStore getSentNotifications() {
        return sentNotifications;
    }

    protected static synchronized void emptySentNotifications() {
        sentNotifications.clear();
    }

    static ArrayList<ProcessInfo> getMatchingTerminatedProcesses(ProcessInfo pinfo) {
        String projectId = pinfo.getProjectId();
        ArrayList<ProcessInfo> list = new ArrayList<>();
        if (processInfoList != null) {
            int size = processInfoList.size();
            for (int i = 0; i < size; i++) {
                ProcessInfo other = (ProcessInfo) processInfoList.get(i);
                // Keeps only terminated runs of the same project that ended without a termination
                // error.
                if (other.getProjectId().equals(projectId) && !other.isActive() && other.getTerminationError() == null) {
                    list.add(other);
                }
            }
        }
        return list;
    }

    static ArrayList<ProcessInfo> getMatchingTerminatedNotDeadLockedProcesses(ProcessInfo pinfo) {
        String projectId = pinfo.getProjectId();
        ArrayList<ProcessInfo> list = new ArrayList<>();
        if (processInfoList != null) {
            int size = processInfoList.size();
            for (int i = 0; i < size; i++) {
                ProcessInfo other = (ProcessInfo) processInfoList.get(i);
                if (other.getProjectId().equals(projectId) && !other.isActive()) {
                    ProcessInfo.ProblemType problemType = other.getProblemType();
                    // Excludes runs flagged with a deadlock, either alone or together with a race.
                    // Unlike the method above, runs with a termination error are kept.
                    if (problemType != ProcessInfo.ProblemType.DEADLOCK && problemType != ProcessInfo.ProblemType.RACE_AND_DEADLOCK) {
                        list.add(other);
                    }
                }
            }
        }
        return list;
    }

    private static void prepareListOfLongRunningTasksTryLock(ArrayList<ProcessInfo> list) {
        try {
            ReentrantLock reentrantlock = processInfoList.getReentrantlock();
            // Waits at most 3 seconds for the list lock. On timeout or interrupt, the list is left
            // unchanged and the method returns without notice, so callers cannot tell "none found"
            // from "lock busy".
            if (reentrantlock.tryLock(3L, TimeUnit.SECONDS)) {
                try {
                    int size = processInfoList.size();
                    for (int i = 0; i < size; i++) {
                        ProcessInfo pinfo = (ProcessInfo) processInfoList.get(i);
                        if (pinfo.isLongRunningTask()) {
                            list.add(pinfo);
                        }
                    }
                } finally {
                    // The lock is held here, so unlocking is always paired with the successful
                    // tryLock above.
                    if (reentrantlock != null) {
                        reentrantlock.unlock();
                    }
                }
            }
        } catch (InterruptedException ex) {}
    }

    /**
     * Blocking variant of the method above: it waits as long as needed for the lock. On any
     * exception it returns, keeping whatever entries were already added to the list.
     */
    void prepareListOfLongRunningTasks(ArrayList<ProcessInfo> list) {
        ReentrantLock lock = null;
        try {
            // The lock is fetched inside the try so that, if fetching fails, lock stays null and
            // the finally block does not unlock a lock never taken.
            lock = processInfoList.getReentrantlock();
            lock.lock();
            int size = processInfoList.size();
            for (int i = 0; i < size; i++) {
                ProcessInfo pinfo = (ProcessInfo) processInfoList.get(i);
                if (pinfo.isLongRunningTask()) {
                    list.add(pinfo);
                }
            }
        } catch (Exception ex) {
            return;
        } finally {
            if (lock != null) {
                lock.unlock();
            }
        }
    }

    public ProcessInfo getSelectedProject() {
        ProcessInfo pinfo = null;
        // The list's selection index is used directly as an index into processInfoList, so both
        // must keep the same order. Returns null when nothing is selected.
        int selectedIndex = processList.getSelectedIndex();
        if (selectedIndex >= 0) {
            pinfo = (ProcessInfo) processInfoList.get(selectedIndex);
        }
        return pinfo;
    }

    /**
     * Returns the first project in list order whose id starts with the prefix, or null if none
     * does.
     */
    public static ProcessInfo getSpecialProject(String prefix) {
        int size = processInfoList.size();
        for (int i = 0; i < size; i++) {
            ProcessInfo pinfo = (ProcessInfo) processInfoList.get(i);
            if (pinfo.getProjectId().startsWith(prefix)) {
                return pinfo;
            }
        }
        return null;
    }

    public static ProcessInfo getProjectByName(String name) {
        int size = processInfoList.size();
        for (int i = 0; i < size; i++) {
            ProcessInfo pinfo = (ProcessInfo) processInfoList.get(i);
            if (pinfo.getName().equals(name)) {
                return pinfo;
            }
        }
        return null;
    }

    public static void addModelessDialogs(JDialog dialog) {
        modelessDialogsList.add(dialog);
    }

    public static void addModelessFrames(JFrame frame) {
        modelessDialogsList.add(frame);
    }

    public static void closeModelessDialogs() {
        modelessDialogsList.closeAll();
    }

    protected static void setActiveProcessToUnknown() {
        if (processInfoList != null) {
            // Only processes still marked active become UNKNOWN, and finished ones keep their
            // state.
            for (int i = 0; i < processInfoList.size(); i++) {
                ProcessInfo pinfo = (ProcessInfo) processInfoList.get(i);
                if (pinfo.isActive()) {
                    pinfo.setState(ProcessInfo.State.UNKNOWN);
                }
            }
        }
    }

    public static void restoreStatusMessageLabelForeground() {
        statusMessageLabel.setForeground(statusMessageLabelOrigForegrounColor);
    }

    public static void saveLastFileOpenPath(String path) {
        lastFileOpenPath = path;
    }

    protected static String getLastFileOpenPath() {
        return lastFileOpenPath;
    }

    public final boolean addToLazySender(String message) {
        // Returns false and drops the message when no sender exists yet.
        boolean added = false;
        if (lazySender != null) {
            lazySender.add(message);
            added = true;
        } else {
            logger.error("lazy sender is unavalable");
        }
        return added;
    }

    public static boolean isKnownActivityForPrefix(String prefix) {
        boolean found = false;
        // A synchronized set must be locked by hand while iterating, or concurrent adds and
        // removes can break the iterator.
        synchronized (knownActives) {
            Iterator<String> iterator = knownActives.iterator();
            while (iterator.hasNext()) {
                // Entries are paths, and only their last name component is compared, here by
                // prefix.
                if (new File(iterator.next()).getName().startsWith(prefix)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }

    public static boolean isKnownActivityForProjectName(String projectName) {
        boolean found = false;
        synchronized (knownActives) {
            Iterator<String> iterator = knownActives.iterator();
            while (iterator.hasNext()) {
                // Same scan as above, but the name must match exactly.
                if (new File(iterator.next()).getName().equals(projectName)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }

    public static boolean getUiMode() {
        return _ui_mode;
    }

    private void setUiMode() {
        _ui_mode = LicenseManager.getInstance().isUiMode();
        if (jMenuItemCreateProjectManually1 != null) {
            jMenuItemCreateProjectManually1.setEnabled(true);
        }
    }

    protected void enableBuildProjectModels(boolean enable) {
        jMenuItemBuildProjectModels.setEnabled(enable);
    }

    private void loadOldConnectionsInfo(boolean load) {
        // With load false, nothing is configured or refreshed.
        if (load) {
            configureMachineView();
            if (reportingHosts != null) {
                reportingHosts.refresh();
            }
        }
    }

    protected static void refreshMachinesAfterClearOld() {
        if (reportingHosts != null) {
            reportingHosts.refresh();
        }
    }

    protected static void updateServiceIcon() {
        // Only re-applies the "up" state; it never switches a red icon on by itself.
        if (service_status_icon == Const.redBallIcon) {
            return;
        }
        setServiceIcon(true);
    }

    public static void refreshStatusLabel() {
        updateServiceIcon();
    }

    /**
     * Returns false only when asked to mark the service down while it is already red. The down
     * message and title change therefore happen once per transition, and every other call returns
     * true.
     */
    static boolean setServiceIcon(boolean serviceUp) {
        StringBuilder message = new StringBuilder();
        MainView _mainView = RaceCatcher.getMainView();
        if (!serviceUp) {
            if (service_status_icon == Const.redBallIcon) {
                return false;
            }
            message.append(" Components communication: OFF. Start \"nmgr\".");
            service_status_icon = Const.redBallIcon;
            _mainView.getFrame().setTitle(findoutTitle(false, " -  No license found"));
        } else {
            // Coming back up sets no status message, so the runnable below only refreshes the icon
            // and title.
            service_status_icon = Const.greenBallIcon;
        }
        // Swing components are updated on the event thread. The message is finished before the
        // runnable is queued and is only read there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String stateText;
                // The text is chosen from the icon as it is when the runnable runs, which may be
                // later than this call.
                if (MainView.service_status_icon == Const.redBallIcon) {
                    stateText = "Communication Error";
                } else {
                    stateText = " ";
                }
                MainView.jLabSvcState.setText(stateText);
                MainView.jLabSvcState.setIcon(MainView.service_status_icon);
                MainView.jLabSvcState.setOpaque(true);
                if (message.length() > 0) {
                    SumUtil.showStatusMessage(message.toString(), Color.RED, 1000);
                }
                String activity = "";
                if (LicenseManager.getInstance().isUnlicensed()) {
                    activity = " unlicensed version";
                }
                MainView.refreshTitleWithActivity(activity);
            }
        });
        return true;
    }

    private void configureMachineView() {
        // The table is created and attached only once. Later calls keep the existing table.
        if (reportingHosts != null && !reportingHosts.hasTable()) {
            ConnectionTable table = new ConnectionTable(this);
            machineScrollPane.setViewportView(table);
            reportingHosts.setTable(table);
        }
    }
}
