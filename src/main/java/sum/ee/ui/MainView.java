/*
 * Builds and drives the main desktop window of a thread-contention analysis client: a project
 * list, a contention list, one card per open project, menus and a status bar with a progress bar.
 * The constructor checks for another running instance through lock files, checks that the local
 * NodeManager service answers, runs a login loop and builds the components. It then starts a
 * licence check, whose success loads the list models and releases the NodeManagerReceiver thread
 * through syncConnectToNodeManager. That thread keeps a socket to NodeManager and dispatches
 * incoming NetworkMessage objects by prefix; all writes to the shared consoleOutput stream are
 * serialized on objectOutputStreamSync. Background work runs in JPSwingWorker subclasses that
 * publish NamedCount chunks, which their process methods turn into progress bar changes on the
 * event thread.
 */
package sum.ee.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import sum.crypto.util.CallNativeTask;
import sum.crypto.util.ClassRecord;
import sum.crypto.util.Const;
import sum.crypto.util.Crypter;
import sum.crypto.util.FileCollector;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.SumUtil;
import sum.ee.ui.connections.ConnectionInfo;
import sum.ee.ui.connections.ConnectionManager;
import sum.ee.ui.connections.ConnectionTable;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.util.CodedException;
import sum.util.DebugFlags;
import sum.util.DefaultRouteInfo;
import sum.util.FileReader2;
import sum.util.FileUtils2;
import sum.util.FileUtils;
import sum.util.FirstCodedException;
import sum.util.HttpUtil;
import sum.util.HttpUtils;
import sum.util.LogConfigurator;
import sum.util.MacAddressUtils;
import sum.util.MapWrapper;
import sum.util.NamedCount;
import sum.util.NetworkMessage;
import sum.util.OsUtils;
import sum.util.SecondCodedException;
import sum.util.SingleSlot;
import sum.util.SumConfig;
import sum.util.SumConstants;
import sum.util.TimestampUtil;


/**
* The application's main frame.
*/
public final
class MainView extends FrameView implements LicenseCheckListener {


    /**
     * Socket to the NodeManager service. NodeManagerReceiver replaces it with a fresh, unconnected
     * Socket on every connection attempt and tests isConnected() to end its retry loop, so readers
     * see the latest attempt rather than one stable connection.
     */
    public static Socket ConsoleSocket = null;

    /**
     * Object stream the receiver reads NetworkMessage objects from; it is built only after the
     * greeting has been written on consoleOutput, and it is closed in the receiver's finally block
     * when the connection drops.
     */
    public static ObjectInputStream consoleInput = null;

    /**
     * Shared by the receiver thread, the send helpers, the shutdown hook's check-in message and
     * the lazy sender. Each write and flush in this class happens inside
     * synchronized(objectOutputStreamSync), so two messages cannot interleave their serialized
     * bytes.
     */
    public static ObjectOutputStream consoleOutput = null;

    /**
     * Monitor object for consoleOutput; the receiver also hands it to ConsoleWriterThread when it
     * creates that thread, so queued messages take the same lock as direct writes.
     */
    protected static final Object objectOutputStreamSync = new Object();

    /**
     * Full project paths that NodeManager reported as running: a "PROJECT=" message adds the path
     * and "REM PROJECT=" removes it. Collections.synchronizedSet still requires callers to lock
     * the set while iterating, which is why the two isKnownActivity methods hold its monitor
     * around their loops.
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


    /**
     * Shown over list rows while no wait cursor is active; stopWaitCursor and the mouse motion
     * listeners switch the lists back to it.
     */
    public static final Cursor HandCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);


    /** South resize cursor */
    public static final Cursor South_ResizeCursor = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);


    /** flag to indicate the wait cursor status */
    private static boolean cursorIsWaiting = false;


    /**
     * Pending licence notice; showLicenseWarningMessageLater shows it in a timed popup and then
     * sets it to null, so each assigned notice appears once.
     */
    private static String willExpireDaysHours;

    /**
     * Created and started at most once by houseKeeperStart; the null check there keeps a reconnect
     * from starting a second housekeeping thread.
     */
    private static HousekeepingThread _houseKeeper = null;


    /**
     * Gate between licence activation and NodeManagerReceiver. The receiver calls take() while the
     * project list is missing or communication is suspended; enable, loadProcesses and
     * allowCommunicationToNM call put() only when isFull() is false, so repeated releases do not
     * pile up.
     */
    static SingleSlot syncConnectToNodeManager = new SingleSlot();

    /**
     * Wake-up slot for the received-file copier; the receiver puts into it after saving remote
     * ROL, DLK or PRO data or unzipping a project, again only when the slot is not already full.
     */
    protected static SingleSlot syncReceivedRolCopier = new SingleSlot();


    /**
     * Read by setLicenseIcon when no other error text applies; LicenseValidator.process resets it
     * to null at the start of every batch of chunks.
     */
    private static String _saved_license_error_msg = null;

    
    /**
     * Written from UI actions and read by the receiver thread, hence volatile; while it is false
     * the receiver blocks on syncConnectToNodeManager before its next connection cycle.
     */
    static volatile boolean allow_NmComm = true;


    /**
     * Suffix of the instance lock files; getLocks, setAppLock and checkAppLock spell the same
     * ".ui" text out, so a change here has to be repeated there.
     */
    protected final static String lock_suffix = ".ui";


    /**
     * Per-instance flag that keeps the constructor from installing the default uncaught-exception
     * handler more than once.
     */
    private boolean uncaught_excphandler_set;


    /**
     * Five licence counters in the order remaining, past expiry, no longer licensed, file server,
     * activations left, as stored by setLicenseStats from the receiver's licence count message.
     */
    private static int[] license_stats_array = new int[5];


    /**
     * Name taken from the sixth comma field of the licence count message when the message carries
     * one; stays null otherwise.
     */
    static volatile String my_sg_name = null;


    /**
     * Extra text inserted after the fixed title and before the status label by
     * refreshTitleWithActivity.
     */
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
        // Returns the empty string when no main view exists yet or reading the title fails, so
        // callers such as jLabSvcStateMouseEntered can call contains() on the result without a
        // null check.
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

    
    /**
     * Only clears the flag; the receiver sees it before its next connection cycle and then waits
     * on syncConnectToNodeManager until allowCommunicationToNM releases it.
     */
    static void suspendCommunicationToNM() {
        allow_NmComm = false;
    }


    static void allowCommunicationToNM() {
        allow_NmComm = true;

        // Releasing the gate wakes a receiver blocked in take(); the isFull check keeps a second
        // call from putting into an already filled slot.
        if (false == syncConnectToNodeManager.isFull()) {
            syncConnectToNodeManager.put();
        }
    }


    /**
     * Result of the last admin login request: -1 before any attempt, otherwise the status code
     * returned by sendAdminLoginMessage; viewLicenseCount turns a 0 into 10000, the value of
     * ADMIN_VALID.
     */
    private int _admin_login_status = -1;

    /**
     * Non-null while a cloud knowledge reset worker runs; progressBarMouseReleased then offers to
     * stop that worker instead of listing long-running tasks.
     */
    private static ClearCloudKnowledge clear_cloud_knowledge = null;

    /**
     * Chooses what the project list renderer shows for projects that have version text: true shows
     * the version text, false the display name. proj_view_or_class_view flips it.
     */
    private static volatile boolean projList_state_PV_CLASS = true;


    private static JDialog activityDlg = null;


    public static JDialog getActivityDlgRef() {
        return activityDlg;
    }


    /**
     * Last non-modal new-version dialog; showVersionInfoDialog disposes it before opening another,
     * so at most one of these stays open.
     */
    private JDialog _newVerAvailDlg = null;


    /**
     * Cipher keyed from the licence user name, created lazily by initializeLicCipher when
     * setLicenseIcon reaches a licensed state. convertCstk and convertToLicensedRol encrypt with
     * it, so it has to exist before a project is converted.
     */
    private PasswordCipher licCipher = null;


    /**
     * Per-OS command hint appended to the messages shown when NodeManager cannot be reached; set
     * once in the static initializer.
     */
    static String startNmHelpCommand;


    /**
     * Same text that proj_view_or_class_view compares the menu item against; that method uses its
     * own literals, so both have to stay in step.
     */
    static final String pNames = "Show Project Names";

    static final String cNames = "Show Class Names";

    /**
     * supported open source packages mapped to their versions
     */
    protected static Map<String, Set<String>> suos_map = null;


    public static void nullActivityDlgRef() {
        activityDlg = null;
    }


    /**
     * Called by the receiver with the counts parsed from the licence count message; the slot order
     * must match the order listed on license_stats_array.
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
     * Returns a new array so a caller cannot change the shared counters; a caller that zeroes
     * arrayCopy[0] leaves license_stats_array[0] untouched.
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

        // Title updates requested before the view exists are dropped rather than queued.
        MainView _mainView=RaceCatcher.getMainView();
       if (null == _mainView){
           return;
       }
       
       // Fixed product prefix plus the version pieces "14.0" and 2, which append as " v14.0.2",
       // followed by " -  Workstation".
       StringBuilder builder=new StringBuilder();
       builder.append("Race Catcher - Dynamic Threads Analyzer for Java - ");
       builder.append(" v").append("14.0").append(".").append(2);
       builder.append(" - ");
       builder.append(" Workstation");

        // titleAdd goes before the status label, so a status such as " unlicensed version" ends
        // the title.
        if (titleAdd != null) {
            builder.append(titleAdd);
        }
        if(status_label != null){
            builder.append(status_label);
        }
        _mainView.getFrame().setTitle(builder.toString());
        
    }


    /**
     * Rebuilds the class tree of the selected project (listing mode 0). With no selected row pinfo
     * is null, and the exception that follows is caught and only logged.
     */
    public void populateClassesTreeOfSelectedProject(){
        try{
        ProcessInfo pinfo = this.getSelectedProject();
        // Every listProjectClasses request in this class is preceded by this call, pairing it with
        // stopSwingWorkerBuildTask, which the Escape handlers call.
        DynamicTree.allowSwingWorkerBuildTask();
        pinfo.getClassTree().listProjectClasses(0, null, null, null);
        }catch(Exception ex){
          logger.error(ex,ex);  
        }
    }

    
    /**
     * Created in the constructor, where failure ends the application; the receiver adds a
     * ClassRecord for saved ROL, DLK and PRO data and for merged project replies, then releases
     * syncReceivedRolCopier.
     */
    RolReceiver receivedRolCopier = null;


    /**
     * NodeManager port: the first comma-separated entry of the PORT server setting. It stays -1
     * when the setting is empty or not numeric, and the receiver then shows a configuration error
     * and ends.
     */
    static int gateWayPort = -1;


    /**
     * Absolute path of this instance's lock file, set by setAppLock and deleted by removeAppLock
     * from the Exit item and the shutdown hook.
     */
    protected static String appLockName = null;


    private static String lastFileOpenPath = null;


    /**
     * When true the receiver dismisses the communication error reminder instead of toggling it;
     * reset to false after each successful connection.
     */
    private static boolean disableNodeManagerDownPopup = false;


    protected static String licenseHealthToolTip = null;


    protected static Icon licenseStatusIcon = null;


    protected static Icon mrServiceRunsStatusIcon = null;


    protected static Icon publisherEnabledStatusIcon = null;


    /**
     * Doubles as connection state: the red icon means NodeManager is unreachable. setServiceIcon
     * compares against it to detect the up-to-down transition, and updateServiceIcon does nothing
     * while it is red.
     */
    private static Icon service_status_icon = Const.redBallIcon;


    private boolean licenseStatusIconHasChanged;


    /**
     * Copied from LicenseManager.isUiMode in the finally block of every LicenseValidator run;
     * volatile because the worker thread writes it and the event thread reads it.
     */
    private static volatile boolean _ui_mode = false;


    /**
     * Set by enable(); while true a successful licence check neither clears licenseNeedsActivation
     * nor releases the receiver gate, while loadProcesses still builds the list models.
     */
    private static boolean reExam;


    /**
     * Sent inside "SendProject" requests so NodeManager receives the local user name with each
     * project request.
     */
    final static public String userName = System.getProperty("user.name");


    protected static boolean kbWatcherStopsWaitingCursor = false;


    /**
     * Captured once after the login loop; the restore methods and setHelpTextMouseSenceHlp put the
     * status label back to this colour after a coloured message.
     */
    private static Color statusMessageLabelOrigForegrounColor;


    /**
     * Dialogs and frames registered by other panels; closeModelessDialogs closes them when the
     * user switches to another project card.
     */
    private static final DialogTracker modelessDialogsList = new DialogTracker();


    /**
     * NodeManagerReceiver instance, created once as a daemon thread so it does not keep the JVM
     * alive, and started by start3.
     */
    private Thread commThread;


    /**
     * Reminder about the unreachable service; the receiver creates it on a third failed attempt
     * and then shows or hides it in turn on every third attempt after that.
     */
    NodeManagerReminderThread _communicationErrorDialog = null;


    /** Define a Monospaced font */
    public final static Font BUTTON_FONT = new Font("Monospaced", Font.BOLD, 11);


    public static Font sourcePanelFont;


    /**
     * Thread started by start3; aggregation requests from the popup menu and projects whose run
     * ended are queued to it through enqueue.
     */
    private ProjectIntegrator projectIntegrator = null;

    /**
     * Queue thread created after the first successful connection; before that addToLazySender logs
     * an error and returns false, so early messages are not sent.
     */
    ConsoleWriterThread lazySender = null;


    /**
     * Plain HashSet without locking; all four accessors below touch it directly.
     */
    private static Set<String> ignoredRaceSet = new HashSet<String>();


    /**
     * Filled once by setMac; the wired address is tried first and the wireless one only when that
     * lookup gives null or empty.
     */
    private static String macAddress;

    /**
     * The MAC address with its separators removed, produced by setMac.
     */
    private static String mac_stripped;
 // separators removed

    private static ArrayList<String> open_source_packages = null;


    /**
     * Created by enable() only for an owner licence; the shutdown hook saves it and
     * emptySentNotifications clears it, which needs it to exist.
     */
    private static NotifiedStore sentNotifications = null;


    /**
     * Tracks project names already requested with "SendProject"; the receiver asks shouldSend
     * before a request and calls markSent after writing it, so repeated ROL or DLK replies for one
     * project can be held back.
     */
    static final RepeatGuard priorMsgProjSendInfo = new RepeatGuard();


    /**
     * Created on the first "remote PROInProj=" message; keyed by the project base name without
     * version, each value records the sender host key, project path, timestamp and allowed
     * interval.
     */
    private static EntryRegistry profiled_projects = null;


    /**
     * Entries carry a trailing "."; isDemoPackage appends one before looking a name up.
     */
    private static final List<String> demo_packs_list = Arrays.asList(SumConstants.demoPackagePrefixes);


    protected static SumEnablePainter SEP = null;


    /**
     * Loaded first in the static initializer, since logging setup, the class path root and the
     * port all come from it.
     */
    static final SumConfig sumConfig;


    static final Logger logger = Logger.getLogger(MainView.class.getName());


    /**
     * CardLayout container: component 0 is the start page (card "card2") and each later component
     * is a ProcessPanel registered under its project's display name. getCardIndex, closeCard and
     * removeProcess skip index 0.
     */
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

    // license count info dialog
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

    /**
     * Its model is processInfoList, so a selected row index is also the index into
     * processInfoList.
     */
    private JList processList;

    private JScrollPane processScrollPane;

    /**
     * Shared by every background worker here; hiding goes through setProgressBarVisible so the bar
     * stays up while long-running tasks are listed.
     */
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


    /**
     * Its text names the view the item switches to, and proj_view_or_class_view reads that text as
     * the current state.
     */
    private static JMenuItem mItemViewEntry_proj_or_class;

    private static JMenuItem mItemAccountShowVpcAz;

    private static JMenuItem mItemSendClearKb;

    private static JMenuItem mItemRePub;

    private static JMenuItem mItemToAWSLogin;

    private static JMenuItem mItemIntroWiz;


    private JMenuItem mItemLocalAccount;


    /**
     * Set when the constructor stops early (another instance, service unreachable, login
     * abandoned); getShutdownFlag reports it to the caller.
     */
    private static boolean shutDownAppFlag = false;


    /**
     * SE_CLASSPATH with a trailing separator guaranteed; project folders and ".ui" lock files are
     * created directly inside it.
     */
    private static String classPathRoot;


    /**
     * True until a successful licence check runs enable() without re-examination.
     * NodeManagerReceiver reads messages only while it is false, and while it is true and the list
     * is missing the receiver waits before connecting.
     */
    static boolean licenseNeedsActivation = true;

    /**
     * At most one ProjectCreator runs: addToProject refuses to start another while this is
     * non-null, and the creator clears it when it handles its final progress chunk.
     */
    private static ProjectCreator createOrUpdateProject;

    /**
     * List model behind processList; its ReentrantLock guards adding classes, closing and deleting
     * projects.
     */
    static ProcessInfoList processInfoList;


    /**
     * Model of the contention list; reloaded from the selected project whenever the project
     * selection changes.
     */
    private static ProcessContentionsList processContentionsList;


    private JDialog aboutBox;

    /**
     * ProcessPanel of the card currently shown; updateCardPaneFromList sets it to null first and
     * assigns it only when the selected project has a card.
     */
    ProcessPanel currentPanel;


    private static JDialog emailDialog;


    /**
     * Value viewLicenseCount writes into _admin_login_status after a successful admin login.
     */
    private static final int ADMIN_VALID = 10000;


    static {
        // Read before anything else, because logging, the class path root and the port below all
        // come from the configuration.
        sumConfig = SumConfig.getInstance();
        // configure logging
        LogConfigurator.configure();

        // A trailing separator lets callers build child paths by plain concatenation: "/data/se"
        // becomes "/data/se/", so getClassPathRoot() + "proj" gives "/data/se/proj".
        String cpr = sumConfig.getCommonValue("SE_CLASSPATH");
        if (!cpr.endsWith(File.separator)) {
            cpr = cpr + File.separator;
        }
        classPathRoot = cpr;

        // PORT may hold several comma-separated ports and only the first is used, e.g. "50000,
        // 50010" gives 50000; any failure leaves gateWayPort at -1 and is only logged.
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
            // The matching command is appended to the "component did not start" messages shown
            // when NodeManager is unreachable.
            startNmHelpCommand = "\n 'net start sumsvc' ";
        } else if (OsUtils.isLinux()) {
            startNmHelpCommand = "\n 'sudo service sum4jta start' ";
        } else {
            startNmHelpCommand = "\n 'sudo launchctl load /Library/LaunchDaemons/com.example.NodeManager.plist' ";
        }

        licenseNeedsActivation = true;
    }


    /**
     * Entries in demo_packs_list end with a dot, so the name is looked up with one appended:
     * "org.demo" is found only if "org.demo." is listed.
     */
    public static boolean isDemoPackage(String packName) {
        return demo_packs_list.contains(packName + ".");
    }


    /**
     * Shows the clicked contention once per contention key
     */
    private static void onQuestionIcon(ProcessInfo info, NamedToggle contention) {
        // Called from the contention renderer on each repaint of an unresolved row; the seen mark
        // makes the automatic click happen once per contention name rather than on every paint.
        String key = contention.getName();
        if (!info.isContentionSeen(key)) {
            // beginUpdate here and endUpdate inside the deferred task bracket the whole click; the
            // click itself is posted with invokeLater because the renderer is in the middle of
            // painting.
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


    /**
     * Removes cached host project entries belonging to the given folders; does nothing before the
     * cache exists.
     */
    static void performOldEntriesCleanupOfReportingHosts(ArrayList<File> list) {
        if (projectsOnReportingHosts != null) {
            projectsOnReportingHosts.removeEntriesFor(list);
        }
    }


    static void performCleanupOfReportingHosts() {
        // Monthly reset: the cache is cleared only when it was not filled in the current month.
        if (projectsOnReportingHosts != null && !projectsOnReportingHosts.isCachedThisMonth()) {
            projectsOnReportingHosts.clear();
        }
    }


    static void unconditionalCleanupProjectsOnReportingHosts() {
        if (projectsOnReportingHosts != null) {
            projectsOnReportingHosts.clear();
        }
    }


    protected static void performCleanupReportingHostsTime() {
        if (reportingHosts != null) {
            reportingHosts.resetTimes();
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


    /**
     * The lookup runs once per JVM because macAddress stays set; if both lookups give null, both
     * fields stay null and the next call tries again.
     */
    protected static void setMac() {
        if (macAddress == null) {
            macAddress = MacAddressUtils.getMacAddress();
            if (macAddress == null || macAddress.isEmpty()) {
                macAddress = MacAddressUtils.getWirelessMacAddress();
            }
            if (macAddress != null) {
                String separator = ":";
                if (OsUtils.isWindows()) {
                    separator = "-";
                }
                // Example: "00:1A:2B:3C:4D:5E" becomes "001A2B3C4D5E"; Windows addresses use "-"
                // and are stripped the same way.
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


    /**
     * Needs sentNotifications to exist, which enable() only creates for an owner licence.
     */
    protected static synchronized void emptySentNotifications() {
        sentNotifications.clear();
    }


    /**
     * Lists finished runs of the same project id that ended without a termination error; the list
     * is read without taking its lock.
     */
    static ArrayList<ProcessInfo> getMatchingTerminatedProcesses(ProcessInfo pinfo) {
        String projectId = pinfo.getProjectId();
        ArrayList<ProcessInfo> list = new ArrayList<>();
        if (processInfoList != null) {
            int size = processInfoList.size();
            for (int i = 0; i < size; i++) {
                ProcessInfo other = (ProcessInfo) processInfoList.get(i);
                // A run counts when it shares the project id, is not active and
                // getTerminationError() is null: three ended runs of one project, one of them with
                // an error, give two entries.
                if (other.getProjectId().equals(projectId) && !other.isActive() && other.getTerminationError() == null) {
                    list.add(other);
                }
            }
        }
        return list;
    }


    /**
     * Same scan, but ended runs are kept unless their problem type is DEADLOCK or
     * RACE_AND_DEADLOCK; termination errors do not matter here.
     */
    static ArrayList<ProcessInfo> getMatchingTerminatedNotDeadLockedProcesses(ProcessInfo pinfo) {
        String projectId = pinfo.getProjectId();
        ArrayList<ProcessInfo> list = new ArrayList<>();
        if (processInfoList != null) {
            int size = processInfoList.size();
            for (int i = 0; i < size; i++) {
                ProcessInfo other = (ProcessInfo) processInfoList.get(i);
                if (other.getProjectId().equals(projectId) && !other.isActive()) {
                    ProcessInfo.ProblemType problemType = other.getProblemType();
                    if (problemType != ProcessInfo.ProblemType.DEADLOCK && problemType != ProcessInfo.ProblemType.RACE_AND_DEADLOCK) {
                        list.add(other);
                    }
                }
            }
        }
        return list;
    }


    /**
     * Waits at most three seconds for the list lock; if it is not obtained or the wait is
     * interrupted the list stays empty, which setProgressBarVisible reads as no long-running
     * tasks.
     */
    private static void prepareListOfLongRunningTasksTryLock(ArrayList<ProcessInfo> list) {
        try {
            ReentrantLock reentrantlock = processInfoList.getReentrantlock();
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
                    if (reentrantlock != null) {
                        reentrantlock.unlock();
                    }
                }
            }
        } catch (InterruptedException ex) {}
    }


    /**
     * Blocking variant used when the user clicks the progress bar; an exception while scanning
     * keeps the entries collected so far, and the lock is released in finally.
     */
    void prepareListOfLongRunningTasks(ArrayList<ProcessInfo> list) {
        ReentrantLock lock = null;
        try {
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


    /**
     * Returns null when nothing is selected; the row index maps straight to processInfoList
     * because that list is processList's model.
     */
    public ProcessInfo getSelectedProject() {
        ProcessInfo pinfo = null;
        int selectedIndex = processList.getSelectedIndex();
        if (selectedIndex >= 0) {
            pinfo = (ProcessInfo) processInfoList.get(selectedIndex);
        }
        return pinfo;
    }


    /**
     * Returns the first project whose id starts with the prefix, scanning in list order without
     * the list lock; null when none match.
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


    /**
     * Exact match on getName, not on the display name; the first match wins and null means none.
     */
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


    /**
     * Called when the user switches project cards, so dialogs opened for the previous card do not
     * stay open.
     */
    public static void closeModelessDialogs() {
        modelessDialogsList.closeAll();
    }


    /**
     * Used by the receiver when the NodeManager link goes down: every active project is set to
     * UNKNOWN because its real state can no longer be reported.
     */
    protected static void setActiveProcessToUnknown() {
        if (processInfoList != null) {
            for (int i = 0; i < processInfoList.size(); i++) {
                ProcessInfo pinfo = (ProcessInfo) processInfoList.get(i);
                if (pinfo.isActive()) {
                    pinfo.setState(ProcessInfo.State.UNKNOWN);
                }
            }
        }
    }


    /**
     * Undo for coloured status messages; depends on the colour captured at the end of
     * construction.
     */
    public static void restoreStatusMessageLabelForeground() {
        statusMessageLabel.setForeground(statusMessageLabelOrigForegrounColor);
    }


    public static void saveLastFileOpenPath(String path) {
        lastFileOpenPath = path;
    }


    protected static String getLastFileOpenPath() {
        return lastFileOpenPath;
    }


    /**
     * Returns false and logs when the lazy sender does not exist yet (before the first
     * connection), so callers can tell the message was not queued.
     */
    public final boolean addToLazySender(String message) {
        boolean added = false;
        if (lazySender != null) {
            lazySender.enqueue(message);
            added = true;
        } else {
            logger.error("lazy sender is unavalable");
        }
        return added;
    }


    /**
     * Compares only the last path element of each stored path: "/root/se/web_7" is matched by the
     * prefix "web".
     */
    public static boolean isKnownActivityForPrefix(String prefix) {
        boolean found = false;
        synchronized (knownActives) {
            Iterator<String> iterator = knownActives.iterator();
            while (iterator.hasNext()) {
                if (new File(iterator.next()).getName().startsWith(prefix)) {
                    found = true;
                    break;
                }
            }
            return found;
        }
    }


    /**
     * Exact match on the last path element, e.g. "web_7" matches "/root/se/web_7" but not
     * "/root/se/web_70".
     */
    public static boolean isKnownActivityForProjectName(String projectName) {
        boolean found = false;
        synchronized (knownActives) {
            Iterator<String> iterator = knownActives.iterator();
            while (iterator.hasNext()) {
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


    /**
     * Called from the licence worker's finally block, so the UI mode reflects the latest check;
     * the create-project item is enabled in either mode.
     */
    private void setUiMode() {
        _ui_mode = LicenseManager.getInstance().isUiMode();
        if (jMenuItemCreateProjectManually1 != null) {
            jMenuItemCreateProjectManually1.setEnabled(true);
        }
    }


    protected void enableBuildProjectModels(boolean enable) {
        jMenuItemBuildProjectModels.setEnabled(enable);
    }


    /**
     * Acts only when enabling: installs the host table if it is missing and reloads the saved
     * connections.
     */
    private void loadOldConnectionsInfo(boolean load) {
        if (load) {
            configureMachineView();
            if (reportingHosts != null) {
                reportingHosts.reload();
            }
        }
    }


    protected static void refreshMachinesAfterClearOld() {
        if (reportingHosts != null) {
            reportingHosts.reload();
        }
    }


    /**
     * No-op while the service is marked down; otherwise redraws the green state and title through
     * setServiceIcon.
     */
    protected static void updateServiceIcon() {
        if (service_status_icon == Const.redBallIcon) {
            return;
        }
        setServiceIcon(true);
    }


    public static void refreshStatusLabel() {
        updateServiceIcon();
    }


    /**
     * Returns false only when asked to mark the service down while it is already down, letting the
     * receiver run its one-time down handling on the transition; every other call returns true and
     * schedules the label update.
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
            // Needs the main view to exist; the down message collected here is shown by the
            // deferred task below.
            _mainView.getFrame().setTitle(findoutTitle(false, " -  No license found"));
        } else {
            service_status_icon = Const.greenBallIcon;
        }
        // Label, status text and title are updated on the event thread; the task reads
        // service_status_icon when it runs, so it shows the newest state even if another call
        // changed it in between.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String stateText;
                if (MainView.service_status_icon == Const.redBallIcon) {
                    stateText = "Communication Error";
                } else {
                    stateText = " ";
                }
                MainView.jLabSvcState.setText(stateText);
                MainView.jLabSvcState.setIcon(MainView.service_status_icon);
                MainView.jLabSvcState.setOpaque(true);
                if (message.length() > 0) {
                    SumUtil.showStatus(message.toString(), Color.RED, 1000);
                }
                String activity = "";
                // An unlicensed state adds " unlicensed version" to the title text.
                if (LicenseManager.getInstance().isUnlicensed()) {
                    activity = " unlicensed version";
                }
                MainView.refreshTitleWithActivity(activity);
            }
        });
        return true;
    }


    /**
     * Installs a ConnectionTable in the machines pane once per ConnectionManager; hasTable keeps
     * later calls from replacing it.
     */
    private void configureMachineView() {
        if (reportingHosts != null && !reportingHosts.hasTable()) {
            ConnectionTable table = new ConnectionTable(this);
            machineScrollPane.setViewportView(table);
            reportingHosts.setTable(table);
        }
    }

	/**
	 * Startup order: instance lock check, service check, login loop, component build, then the
	 * worker threads. Each early return sets shutDownAppFlag so the launcher can stop; the login
	 * loop ends when origLicenseVerify returns true, which it does right after starting one
	 * validation worker.
	 */
	public MainView() {
		super(RaceCatcher.getApplication());
		String javaVersion = System.getProperty("java.version"); 
		String vmName = System.getProperty("java.vm.name");
		logger.info(" sumeeui: java version "+ javaVersion + ",  "+ vmName);
		// Native working-directory query, issued only on Windows.
		if(OsUtils.isWindows())CallNativeTask.queryWorkDir();
		disableNodeManagerDownPopup 	= false;
		// The lock check runs before this instance writes its own lock, so every file it examines
		// was written by an earlier or other instance.
		if(checkAppLock()){
			String message = "Another instance of Race Catcher User Interface is already active. " +
									"\nOnly one instance of User Interface is supported.\n";
			SumUtil.showMessage(null, message, "Other Instance of Race Catcher UI Found", JOptionPane.WARNING_MESSAGE, null);
			this.shutDownAppFlag = true;
			return;
		}
		// After checkAppLock found no lock whose process still runs, all ".ui" files are deleted
		// and a new one holding this process id is written.
		this.removeOldAppLocks();
		this.setAppLock();//to stop on exit
	
		JFrame frame = getFrame();
		frame.setIconImage(Const.iconMainImage);
		frame.setTitle(MainView.findoutTitle(true, ""));
		
		// Placeholder shown while the service and login checks run; the first loop pass removes it
		// before the real components are built.
		final InitializingPanel initializingPanel = new InitializingPanel();
		frame.getContentPane().add(initializingPanel, BorderLayout.CENTER);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		boolean loginFirstTime = true;
		boolean hideLoginDialog;
		// NodeManager has to answer on gateWayPort before anything else is built; otherwise the
		// user gets the start-command hint and the constructor stops with shutDownAppFlag set.
		if(!isNodeManagerRunning()){
			String msg = "One of the components did not start automatically.  " +
					"\nYou can start it from command console by typing:" + startNmHelpCommand;
			SumUtil.showMessage(frame, msg, "Communication error detected in Race Catcher", JOptionPane.WARNING_MESSAGE, null);
			shutDownAppFlag = true;
			return;
		}
		if( ! this.uncaught_excphandler_set){
			//Add Excetion Handler for Swing Applications		
			this.uncaught_excphandler_set = true;
			// The handler forwards to showUncaught, which logs only in a debug mode selected by an
			// environment variable.
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thr, Throwable ex) {
					showUncaught(thr,ex);			
				}
			});
		}
		do{
			hideLoginDialog = false;
			try{
				LoginFlowController loginFlow = new LoginFlowController();
				// A null reason means the login was abandoned and the application should stop; a
				// reason ending in "_dlg" marks the login dialog as hidden, and that flag is
				// passed on as the UI mode of the licence worker.
				String reason = loginFlow.runLoginFlow(frame);
				if(null == reason) {
					shutDownAppFlag = true;					
					return;
				}
				if(reason.endsWith("_dlg")) {
					hideLoginDialog = true;
				}
				// Re-read after login, since the login flow can change the configuration the class
				// path root comes from.
				String cpr = sumConfig.getCommonValue("SE_CLASSPATH");
				classPathRoot = cpr.endsWith(File.separator) ? cpr : cpr + File.separator;

			}catch(Exception exc){
				logger.error(exc,exc);
			}
			// First-pass setup builds the whole UI; later passes would only repeat login and
			// licence check.
			if(loginFirstTime){
				loginFirstTime = false;
				this.setMac();
				frame.setVisible(false);
				frame.getContentPane().remove(initializingPanel);
				// Closing either wizard panel returns -1 and ends the process; finishing both
				// stores the setting that skips the wizard next time.
				if(IntroWizard.isWizardRequired()){
					int stage = IntroWizard.showFirstPanel();
					if(-1 == stage){
						logger.info("User closed application by closing 'Original run' window ");
						System.exit(0);
					}
					stage = IntroWizard.showSecondPanel(stage);
					if(-1 == stage){
						logger.info("User closed application by closing 'Original run' window ");
						System.exit(0);
					}
					IntroWizard.setWizardInfo("show=false");	//don't show anymore
				}
				initComponents1();
				// A licence user without "@" hides and disables the cloud login, admin login and
				// licence count items, and the installation is then treated as virtualized.
				String userDomain = sumConfig.getServerValue("LICENSE_SRV_IUSER");
				boolean r = true;
				if(!userDomain.contains("@")){
					r = false;	//suppress AWS Account menu (virtualized)
				}
				mItemToAWSLogin.setEnabled(r);
				mItemToAWSLogin.setVisible(r);
				jMenuItemAdminLogin.setEnabled(r);
				jMenuItemAdminLogin.setVisible(r);
				jMenuItemViewLicenseCounts.setEnabled(r);
				jMenuItemViewLicenseCounts.setVisible(r);

				boolean isVirtualized = !r;
				int sum_stat = 0;
				if(isVirtualized){
					Const.getEnabled();
					mItemAccountShowVpcAz.setText("VPC and Availability Zone");
				}
				progressBar.setVisible(false);
	
				// Reachability of the version URL decides whether package prefixes are fetched
				// online; an unreachable server or an empty fetched list falls back to the
				// built-in ignored-package prefixes.
				String msg = HttpUtil.checkUrlAvailable(SumUtil.getAddress("VERSION_URL", SumConstants.currentVersionBaseUrl));
				if(msg.equals("Success")){
					open_source_packages = SumUtil.fetchPackagePrefixes(SumUtil.getAddress("PACKAGES_URL", "https://packages.example/rfos_packages/4-2-2013/index.htm"));
					if(open_source_packages.isEmpty()){
						open_source_packages.addAll(Arrays.asList(SumConstants.ignoredPackagePrefixes));
					}
					SumUtil.checkForUpdates(true);
					if(SumUtil.isTruststoreUpdateNeeded()){
						SumUtil.fetchTrustStore();
					}					
				}else{
					open_source_packages = new ArrayList<String>();   
					open_source_packages.addAll(Arrays.asList(SumConstants.ignoredPackagePrefixes)); 
				}
	
				MainView.kbWatcherStopsWaitingCursor = false;
				configureStartPage();
				configureProcessPane();
				// Preferred size is two thirds of the screen in each direction, e.g. 1920x1080
				// gives 1280x720.
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				int maxHeight = d.height * 2/3;
				int maxWidth = d.width * 2/3;
				frame.setPreferredSize(new Dimension(maxWidth, maxHeight));
				String licensee =  MainView.findoutTitle(true, "");
				frame.setTitle(licensee);
				// File and add-packages actions stay disabled until the licence worker calls
				// enable().
				enableFileMenu(false);
				enableAddPackagesToProject(false);

				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true); 
				
				// Without a receiver for remote files the application cannot continue, so a
				// construction failure ends the process with status 1.
				try {
					receivedRolCopier = new RolReceiver();
				}catch(Exception e) {
					SumUtil.showMessage(null, e.getMessage()+"\n Application must exit.", 
																"Race Catcher Configuration Error", JOptionPane.ERROR_MESSAGE, null);
					System.exit(1);
				}
				if(commThread == null){
					commThread = new NodeManagerReceiver(this, "RaceCatcher-comm-1");
					commThread.setDaemon(true);
				}
				if(receivedRolCopier != null)receivedRolCopier.launch();
				// The hook saves notification state and project data, nulls processInfoList, sends
				// the check-in message and releases the settings store. The lock file is removed
				// in finally, so a failed save still leaves no lock behind for the next start to
				// find.
				Runtime.getRuntime().addShutdownHook(new Thread("UI shutdown hook") {
				      public void run() {
				    	try{
				    		if(sentNotifications != null){
				    			sentNotifications.save();
				    		}
				    		if(processInfoList != null){
				    			processInfoList.saveProjects();
				    			processInfoList.saveOpenSourcePackagesObject(null);
				    			processInfoList.saveUnavailablePackages();
				    			processInfoList.saveAlertedObject();
				    			ProcessInfo.savePvText();
				    			processInfoList = null;
				    		}
				    		MainView.sendCheckInMsg();
				    		SettingsRepository.getInstance().release();
				    	}catch(Exception e){
				    		return;
				    	}finally {
					    	removeAppLock();//Race Catcher UI
				    	}
				      }
				    }
				);
				// Menus start disabled; enable() turns them on after a successful licence check.
				enableToolsMenu(false);
				enableRunMenu(false);
				enableViewMenu(false);
				enableAccountMenu(false);
				
				// Each time the View menu opens, at most one of the Profile and Visualizer items
				// is enabled: a hidden card named "Profile" enables the profile item, any other
				// non-empty hidden card name enables the visualizer item, and no selection enables
				// neither.
				viewMenu.addMenuListener(new MenuListener(){
								public void menuSelected(MenuEvent e) {
									if(jMenuItemProfile != null || jMenuItemVisualizer != null){
										boolean viewProfile = false;
										boolean viewVisualization = false;
										int selectedIndex = processList.getSelectedIndex();
										if(selectedIndex > -1){
											ProcessInfo sel = (ProcessInfo)MainView.processInfoList.getElementAt(selectedIndex);
											if(sel != null){
												ProcessPanel panel = sel.getPanel();
												if(panel != null){
													String cardName = panel.getHiddenCardName();
													if(!cardName.isEmpty()){
														if(cardName.equals("Profile")){
															viewProfile = true;
														}else{
															viewVisualization = true;
														}
													}
												}
											}
										}
										jMenuItemProfile.setEnabled(viewProfile);
										jMenuItemVisualizer.setEnabled(viewVisualization);
									}
								}
								public void menuDeselected(MenuEvent e){}
								public void menuCanceled(MenuEvent e){}
								});
				enableHelp(false);
			}
			// Reset on every pass so the licence worker starts from the unactivated state.
			this.licenseNeedsActivation = true;
		}while( ! this.origLicenseVerify(hideLoginDialog));
		// Starts the duration updater once the UI exists; it reads the selected project every two
		// seconds.
		new DurationPainter().start();
		projectIntegrator = new ProjectIntegrator();
		
		// Captured only now because statusMessageLabel is created in initComponents during the
		// first loop pass.
		statusMessageLabelOrigForegrounColor = statusMessageLabel.getForeground();
	
		start3();
	
	}


	/**
	 * Showing is unconditional; hiding happens only when no long-running task is found within the
	 * lock wait, so hiding while a class tree build runs leaves the bar visible.
	 */
	public static void setProgressBarVisible(boolean visible) {
		if(! visible){
			ArrayList<ProcessInfo> listTryLock = new ArrayList<ProcessInfo>();
			MainView.prepareListOfLongRunningTasksTryLock(listTryLock);
			if(listTryLock.isEmpty()){
				progressBar.setVisible(visible);
			}
		}else{
			progressBar.setVisible(visible);
		}
	}


	public static void setProgressBarValue(final int n) {
			progressBar.setValue(n);
	}


	public static void setProgressBarMax(final int max) {
			progressBar.setMaximum(max);
	}

	
	public static double getProgressBarPercentComplete(){
		return progressBar.getPercentComplete();
	}


	/**
	 * Both threads are created earlier in the constructor; the isAlive checks let the method run
	 * again without starting a thread twice, which Thread.start would reject with an exception.
	 */
	protected void start3() {
		if( ! commThread.isAlive()) {
			commThread.start();	
		}
		if( ! projectIntegrator.isAlive()) {
			projectIntegrator.start();
		}
	}


	/**
	 * An empty se_clear_time setting disables housekeeping; otherwise the thread is created once
	 * with that setting, and the caller pauses one millisecond after starting it.
	 */
	static void houseKeeperStart(){
		final String t = sumConfig.getCommonValue("se_clear_time");
		if(t.isEmpty())return;
		if(MainView._houseKeeper == null){
			MainView._houseKeeper = new HousekeepingThread(t);
			MainView._houseKeeper.start();
			try{
				Thread.sleep(1);
			}catch(InterruptedException ie){}
		}
	}

	
	 final void informProjectIntegrator(ProcessInfo pii){
		projectIntegrator.enqueue(pii);
	}

	
	/**
	 * Off the event thread the call is re-posted with invokeLater; invokedIsFromMUW additionally
	 * repaints the health label of the selected project's panel.
	 */
	protected final void refreshMainPanel(boolean invokedIsFromMUW) {
		if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refreshMainPanel(invokedIsFromMUW);
				}
			});
		}
		if(invokedIsFromMUW){
			ProcessInfo prInfo = this.getSelectedProject();
			if(prInfo != null)prInfo.getPanel().repaintLabelHealth(false);
		}
		try {
			getMainPanel().repaint();
		} catch (Exception e) {
			logger.error(e,e);
		}
	}


	/**
	 * Revalidate before repaint so split pane components that changed size are laid out before
	 * drawing.
	 */
	protected void refreshMainPanelSplitPane() {
		if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refreshMainPanelSplitPane();
				}
			});
		}
		this.mainPanelSplitPane.revalidate();
		this.mainPanelSplitPane.repaint();
	}


	protected void refreshProcessList() {
		if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
			javax.swing.SwingUtilities.invokeLater(new Runnable() {
				public void run() {
					refreshProcessList();
				}
			});
		}
		try {
			this.processScrollPane.repaint();
		} catch (Exception e) {logger.error(e,e);	}
	}


	/**
	 * True when the configured user domain is exactly "CSTA".
	 */
	private static boolean isCloudStdDom(){
if(sumConfig.getServerValue("LICENSE_SRV_USERDOM").equals("CSTA"))return true;
return false;
}

	
	/**
	 * Called on a successful licence check: records the check time, enables the menus and, unless
	 * re-examination was requested, marks the licence active and releases the receiver gate. Owner
	 * licences also get three remote-command items disabled and the notification store created;
	 * finally the process state thread is started.
	 */
	protected final void enable(LicenseManager pInstance, boolean onceMore) {
		pInstance.recordCheckTime();
		this.enableToolsMenu(true);
		this.enableRunMenu(true);
		this.enableViewMenu(true);
		this.enableFileMenu(true);
		this.enableHelp(true);
		this.enableAccountMenu(true);
		MainView.reExam = onceMore;
		if (!MainView.reExam) {
			MainView.licenseNeedsActivation = false;
			// Only a full activation releases the receiver; a re-examination leaves it waiting.
			if (false == syncConnectToNodeManager.isFull())syncConnectToNodeManager.put();
		}
		if (pInstance.isOwner()) {
			if (null != mItemToAWSLogin)mItemToAWSLogin.setEnabled(false);
			if (null != MainView.mItemRePub) MainView.mItemRePub.setEnabled(false);
			if (null != MainView.mItemSendClearKb) MainView.mItemSendClearKb.setEnabled(false);
			if(sentNotifications == null)sentNotifications = new NotifiedStore();
		}
		try {
			ProcessInfoList infoList = ProcessInfoList.getInstance();
			infoList.startProcessStateThread();
		} catch (Exception e) {
			logger.error(e);
		}
	}


	 /**
	  * These three synchronize on the view instance because the receiver thread reads the flag
	  * while connection handling and menu code change it.
	  */
	 protected synchronized void disableNodeManagerDownReminder(){
		 MainView.disableNodeManagerDownPopup = true;
	 }


	 protected synchronized void enableNodeManagerDownReminder(){
		 MainView.disableNodeManagerDownPopup = false;
	 }
	
	 
	 protected synchronized boolean isNodeManagerDownReminderDisabled(){
		return MainView.disableNodeManagerDownPopup ;
	 }


	 /**
	  * The notice is read and cleared on the event thread, so when several tasks are queued only
	  * the first one shows it.
	  */
	 public void showLicenseWarningMessageLater() {
	   	 javax.swing.SwingUtilities.invokeLater(new Runnable(){
	   		public void run() {
	   			if (MainView.willExpireDaysHours != null) {
	   				new TimedPopup(MainView.willExpireDaysHours, "Race Catcher Information", null, 6000);
	   				MainView.willExpireDaysHours = null;
	   			}
	   		}
	   	});
	 }


	 /**
	  * Idempotent: a second call while waiting changes nothing, so nested callers need only one
	  * stopWaitCursor.
	  */
	 public void startWaitCursor() {
		 if(MainView.cursorIsWaiting)return;
		 MainView.cursorIsWaiting = true;
		 this.processList.setCursor(MainView.waitCursor);
		 this.machineScrollPane.setCursor(MainView.waitCursor);
	 }


	 /**
	  * processList goes back to the hand cursor only when it shows something other than default or
	  * hand, such as the wait cursor; the machine pane goes back to default.
	  */
	 public void stopWaitCursor() {
		Cursor cursor = this.processList.getCursor();
		if  (! cursor.equals(MainView.defaultCursor) && ! cursor.equals(MainView.HandCursor))	{
			this.processList.setCursor(MainView.HandCursor);
		}
		this.machineScrollPane.setCursor(MainView.defaultCursor);
		MainView.cursorIsWaiting = false;
   }


   public static boolean isCursorWaiting(){
		 return MainView.cursorIsWaiting;
	   }


   public final JScrollPane getMachineScrollPane() {
		return machineScrollPane;
   }


	/**
	 * Locates the running jar through the class's code source and passes its canonical path to
	 * LicenseManager.startServer, or null if the path cannot be resolved. CodedExceptions that are
	 * neither FirstCodedException nor SecondCodedException, and those whose message ends with "Key
	 * not found", are rethrown; all others are swallowed, so the caller sees a normal return.
	 */
	private synchronized void checkLicense(String key) throws CodedException {
		String jarPath =  null;
		try {
			File jarFile = new File(MainView.class.getProtectionDomain().getCodeSource().getLocation().toURI().getPath());
			try {
				jarPath = jarFile.getCanonicalPath();
			} catch (IOException e) {
				logger.error("checkLicense failed to get path to jar file. " + e.toString());
			}
		} catch (URISyntaxException e1) {
			logger.error("checkLicense failed to get path to jar file. " + e1.toString());
		}
		CodedException cEx = null;
		try {
			if(cEx != null)throw cEx;
			LicenseManager.getInstance().startServer(jarPath);
		} catch (CodedException e) {
			cEx = e;
			//normally we get here with first or second coded exceptions which show license failure conditions
			if( ! (e instanceof FirstCodedException) && ! (e instanceof SecondCodedException) ){
				throw e;
			}
			// Example: a FirstCodedException whose message ends in "Key not found" reaches
			// LicenseValidator, while the same type with any other message does not.
			if(e.getMessage().endsWith("Key not found")){
				throw e;			
			}
		}	
	}


	/**
	 * Builds the list models in two situations: the licence is already active, or activation is
	 * pending but re-examination was requested. The receiver gate is released only outside
	 * re-examination.
	 */
	public void loadProcesses() {
		if (MainView.licenseNeedsActivation == false || (MainView.licenseNeedsActivation && MainView.reExam == true)) {
			this.defineProcessListModel();
			configureProcessList();	
			this.defineContentionsListModel();
			configureProcessContentionsList();
			if (!MainView.reExam && !syncConnectToNodeManager.isFull()) {
				syncConnectToNodeManager.put();
			} 
		}
	}


	/**
	 * Returns whether the singleton list could be obtained; failures are logged and leave
	 * processInfoList as it was.
	 */
	private boolean defineProcessListModel(){
		boolean listCreated = false;
		try {
			processInfoList = ProcessInfoList.getInstance();
			listCreated = true;
		} catch (Exception e) {
			logger.error("Could not create the ProcessInfoList: " + e);
		}
		return listCreated;
	}
 


	/**
	 * Handles "Remote ROLInProj=name,time,hostKey" and "Remote DLKInProj=..." alike: both prefixes
	 * are 17 characters long, so one substring length serves both. A request goes out only when
	 * the announced time is newer than the host's stored lost time.
	 */
	final void sendRolOrDlk4Project (final String rMsg, final String SENDRol4Pmsg) throws IOException {
		final int sub = "Remote ROLInProj=".length();
		final String[] entries = rMsg.substring(sub).split(",");
		final String pname = entries[0];
		final String remCON = entries[2];
	
		long lastRolReminded = 0;
		final long stime= Long.valueOf(entries[1]);
		final ConnectionInfo p = MainView.reportingHosts.getConnection(remCON);
		if(null != p){
			lastRolReminded = p.getLostTime();
		}
		// Example: lost time 1000 and announced time 1500 sends a request. For ROL the lost time
		// becomes 1500, so a repeat with 1500 sends nothing; DLK stores the start time instead and
		// leaves the lost time unchanged.
		if(lastRolReminded < stime ){				
			if("SENDRol4P".equals(SENDRol4Pmsg)){
				MainView.reportingHosts.setLostTime(remCON, stime);
			}else{
				MainView.reportingHosts.setStartTime(remCON, stime);
			}
			synchronized(objectOutputStreamSync){
				// Request format "Hello SUMEEUI-<kind>,<project>,<hostKey>", written and flushed
				// under the stream lock.
				consoleOutput.writeObject(new NetworkMessage("Hello SUMEEUI-"+SENDRol4Pmsg+"," + pname + ","+ remCON));
				consoleOutput.flush();
			}
		}
	}


	/**
	 * Handles "remote PROInProj=path,time,hostKey,intervalSeconds". Announcements are grouped by
	 * project base name without version; a new name, or the same sender with the same path, is
	 * accepted at once, another sender only after the stored entry has expired. An accepted
	 * announcement records the host's wait time and asks NodeManager for the profile data.
	 */
	final void send_PRO_4Project(String rMsg){
		final String prefix = "remote PROInProj=";
		final long currTime = System.currentTimeMillis();
		final  String[] entries = rMsg.substring(prefix.length()).split(",");
		final String superPath = entries[0];
		final String remCON = entries[2];
		final String proInterval = entries[3];
		
		try{
			final Integer intervalAllowed = Integer.valueOf(proInterval);
			final String ke = FileUtils.getBaseNameWithoutVersion(superPath);
			boolean clientStarts = false;
			long stime;
			stime = Long.valueOf(entries[1]);
			if(MainView.profiled_projects == null){
				MainView.profiled_projects = new EntryRegistry();
				clientStarts = true;
				SessionEntry value = new SessionEntry();
				value.setTimestamp(stime);
				value.setName(remCON);
				value.setData(superPath);
				value.setStatus(intervalAllowed);
				profiled_projects.addIfAbsent(ke, value);
			}else{
				SessionEntry value = MainView.profiled_projects.find(ke);
				if(value == null){
					clientStarts = true;	
					value = new SessionEntry();
					value.setTimestamp(stime);
					value.setName(remCON);
					value.setData(superPath);
					value.setStatus(intervalAllowed);
					profiled_projects.addIfAbsent(ke, value);
				}else{
					if(value.getName().equals(remCON) && value.getData().equals(superPath)){
						clientStarts = true;
						value.setTimestamp(stime);
						value.setStatus(intervalAllowed);
						profiled_projects.replace(ke, value);
					}
					if(!clientStarts){
						int interval = value.getStatus();//respects Client's allowed interval
						// Expiry is the stored timestamp plus the stored interval in milliseconds:
						// stored 10000 with interval 60 gives 70000, so a competing sender is
						// accepted once the current time passes 70000.
						long t = value.getTimestamp() + interval * 1000;
						if(t < currTime){
							logger.info("Replacing PRO info, since expired. And different sender sends profile info for the project  " + ke);
							clientStarts = true;
							value.setTimestamp(stime);
							value.setName(remCON);
							value.setData(superPath);
							value.setStatus(intervalAllowed);
							profiled_projects.replace(ke, value);
						}
					}
				}
			}
			if(clientStarts){
				MainView.reportingHosts.setWaitTime(remCON, stime);
				synchronized(objectOutputStreamSync){
					consoleOutput.writeObject(new NetworkMessage("Hello SUMEEUI-SendPro4P,"+ superPath +","+ remCON));
					consoleOutput.flush();
				}
			}
		}catch(NumberFormatException nfe){
			logger.error("Invalid remote PRO In Proj message: interval not numeric. Message not proccessed");	
		}catch(Exception e){
			logger.error(e,e);
		}		
	}


/**
 * Handles "RemoteProj=path,segment,hostKey,separator". The part of the path after the last
 * occurrence of the given separator becomes a project folder under projectsDir/machine/segment,
 * and a cluster folder starting with "00_" is created in the class path root unless a directory
 * with that prefix already exists.
 */
final void saveGreenSE_Proj(String rMsg){
	int startMsgStart = "RemoteProj=".length();
	try{
		String[] subscribers = rMsg.substring(startMsgStart).split(",");
		ConnectionInfo cInfo = MainView.reportingHosts.getConnection(subscribers[2]);
		// Unknown hosts are skipped because the machine name is part of the folder path.
		if(cInfo == null){
			logger.error("No data for name and a time in " + subscribers[2]);
			return; 
		}
		String machine = cInfo.getMachineName();
		// Example: path "a/b/web_3" with separator "/" gives singleLevelPath "web_3".
		int lastPathIndex = subscribers[0].lastIndexOf(subscribers[3]);
		String singleLevelPath = subscribers[0].substring(lastPathIndex + 1);
		String clusterName = FileUtils.stripTrailingSegments(singleLevelPath);
		String projectsDir = RolReceiver.getProjectsDir();
		String custerDir =  projectsDir + File.separator+machine+File.separator+subscribers[1]+File.separator+ singleLevelPath; 
		File dir2Create = new File(custerDir);
		// Rejects names that would resolve outside the projects folder, e.g. a segment of "../x".
		if(!isWithinDirectory(new File(projectsDir + File.separator), dir2Create)){
			logger.error("Project directory outside of projects folder ignored: " + custerDir);
			return;
		}
		dir2Create.mkdirs();
		final String EMPTY_CLUSTER_NAME_PREFIX = "00_";
		// The "00_" prefix is added unless already present, so "shop" and "00_shop" both lead to
		// folder names starting with "00_shop".
		String clusterDirClusterName = clusterName.startsWith(EMPTY_CLUSTER_NAME_PREFIX) ? clusterName :  EMPTY_CLUSTER_NAME_PREFIX+clusterName;
		String guiPath = sumConfig.getCommonValue("SE_CLASSPATH");
		if(!isWithinDirectory(new File(guiPath), new File(guiPath, clusterDirClusterName))){
			logger.error("Cluster directory outside of class path folder ignored: " + clusterDirClusterName);
			return;
		}
		File clusterInsertedDirectory = null;
		// Any existing directory whose name starts with the cluster name counts, e.g. "00_shop_2"
		// satisfies "00_shop".
		for(File sub: new File(guiPath).listFiles()){
			if(sub.isDirectory() && sub.getName().startsWith(clusterDirClusterName)){
				clusterInsertedDirectory = sub;
				break;
			}
		}
		if(clusterInsertedDirectory == null){
			RaceFolders.createSubFolder(guiPath, clusterDirClusterName);
		}
	}catch(Exception e){
		logger.error(e,e);
	}
}


/**
 * Compares canonical paths, with a separator appended to both sides so a sibling sharing a name
 * prefix is not inside: base "/p" accepts "/p/x" and "/p" itself but rejects "/px".
 */
private static boolean isWithinDirectory(File base, File target) throws IOException {
	String basePath = base.getCanonicalPath();
	String targetPath = target.getCanonicalPath();
	if(!basePath.endsWith(File.separator)) basePath += File.separator;
	return (targetPath + File.separator).startsWith(basePath);
}


/**
 * Splits the wait into five naps: 5000 ms gives five 1000 ms sleeps, ending early once the socket
 * reports connected or the thread is interrupted.
 */
final void sleepUntilConnected(int millisecs){
	int persistence = 5;
	long nap = millisecs / persistence;
	while(true && ! MainView.ConsoleSocket.isConnected()){
		try {
			Thread.sleep(nap);
		} catch (InterruptedException e) {
			break;
		}
		if( --persistence <= 0)break;
	}
}

/**
 * Deletes every ".ui" lock file in the class path root, including files checkAppLock skipped for
 * having empty content.
 */
private void removeOldAppLocks() {
		for(File file:getLocks(".ui")){ 
			if (file.exists())file.delete();
		}
	}

/**
 * Non-directory entries of the class path root whose names end with the suffix.
 */
private ArrayList<File> getLocks(String postfix){
		String path = getClassPathRoot();
		File fDir = new File(path);
		File[] files = fDir.listFiles();
		ArrayList<File> locks = new ArrayList<File>();
		for(File file:files){
			if (!file.isDirectory()){
				try{
					String name = file.getName();
					if (name.endsWith(postfix)) {
						locks.add(file);
					}
				}catch(Exception allex){
					logger.error(allex,allex);
				}}}
		return locks;
	}


/**
 * The file is named by a timestamp and holds this process id, which checkAppLock on a later start
 * reads to decide whether this instance still runs. Failures are only logged, so the application
 * then runs without a lock.
 */
private void setAppLock(){
		try{
			String path = getClassPathRoot();
			appLockName = path + File.separator + TimestampUtil.safeTimestamp() + ".ui";
			FileUtils.writeStringToFile(new File(appLockName), FileUtils.getProcessId());
		}catch (Exception e){
			logger.error("setAppLock: " + e.toString());
		}
}

	
    /**
     * Obtains the contentions model singleton; a failure is logged and leaves the field unchanged.
     */
    private void defineContentionsListModel() {
        try {
        	processContentionsList = ProcessContentionsList.getInstance();
        } catch (Exception ioe) {
        	logger.error("Could not create the ProcessContentionsList: " + ioe);
        }
     }

	
	/**
	 * The mouse handlers on the cards panel do nothing; Escape stops a running tree build and
	 * aborts any class collection in progress.
	 */
	private void configureProcessPane() {
		cardsPanel.addMouseListener(
			new java.awt.event.MouseAdapter() {
			@Override public void mouseReleased(java.awt.event.MouseEvent evt) {
				handleMouse(evt);
			}
			@Override public void mousePressed(java.awt.event.MouseEvent evt) {
				handleMouse(evt);
			}
			private void handleMouse(java.awt.event.MouseEvent evt) { 
	
			}});
		cardsPanel.addKeyListener(
				new KeyAdapter() {
					public void keyPressed(KeyEvent e) {
						if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
							DynamicTree.stopSwingWorkerBuildTask() ;
							MainView.abortCollection();
						}
					}
		});
	}



	/**
	 * Wires the contention list: model and renderer, hover hints in the status bar, click
	 * handling, a right-click menu and arrow-key navigation.
	 */
	private void configureProcessContentionsList() {
		contentionsList.setModel(processContentionsList);
    	contentionsList.setCellRenderer(new ProcessContentionsListCellRenderer());
    	contentionsList.setToolTipText("Click here first to see the Contention");
    	contentionsList.addMouseListener(
    			new java.awt.event.MouseAdapter() {
    				@Override public void mouseEntered(MouseEvent evt) {
    					// An empty list shows no hint.
    					if (contentionsList.getModel().getSize()==0) {
    						return;
    					}
    					// Without a selection the default colour is restored and the selection
    					// hint shown; with one the hint points to the analysis grid.
    					if (contentionsList.getSelectedIndex()==-1) {
    						restoreStatusMessageLabelForeground() ;
    						setStatusText("Select a Contention from the list to see the result of the analysis", Color.BLUE);
    					} else {
    						setStatusText("See the top grid for the analysis of the selection", Color.BLUE);
    					}
    				}
    				@Override public void mouseExited(MouseEvent evt) {
    					// Clears the status only if it still holds the "Select..." hint set on
    					// entry, leaving other messages in place.
    					if (statusMessageLabel.getText().startsWith("Select")) {
    						setStatusText("");
    					}
    				}
    				@Override public void mouseClicked(MouseEvent evt) {
    					if (contentionsList.getSelectedIndex()==-1) {
    						return;
    					}
    					// The tooltip is removed after the first real click; the status is cleared
    					// in the default colour before the blue hint is set.
    					contentionsList.setToolTipText(null);
						setStatusText("", statusMessageLabelOrigForegrounColor) ;
						setStatusText("See the top grid for the analysis of the selection", Color.BLUE);
    					actionOnContentionSelection();
    				}
    				
    				@Override public void mouseReleased(java.awt.event.MouseEvent evt) {
    					handleMouse(evt);
    				}
    				@Override public void mousePressed(java.awt.event.MouseEvent evt) {
    					handleMouse(evt);
    				}
    				// Popup only when no wait cursor is active and a project row is selected;
    				// getCellBounds returns null for index -1.
    				private void handleMouse(java.awt.event.MouseEvent evt) {
        				if (isCursorWaiting()) {
        					return;
        				}
    					if (evt.isPopupTrigger()) {
    		    			JPopupMenu popupJPopupMenu = getContentionListPopupMenu(evt.getSource());
    		    			if (popupJPopupMenu != null) {
    							int x = evt.getX() ;
    							int y = evt.getY() ;
    							int processListIndex = processList.getSelectedIndex();
    							if (null != processList.getCellBounds(processListIndex, processListIndex)) {
    								popupJPopupMenu.show(evt.getComponent(), x, y);
    							}
    		    			}
    					}
    				}
   			});
    	contentionsList.addKeyListener(
    			new KeyAdapter() {
    				public void keyPressed(KeyEvent e) {
    					// The row the arrow key points to: selection 2 with Down gives 3, with Up
    					// gives 1. Rows outside 0..size-1 (Up at 0, Down at the end) change
    					// nothing; otherwise the target row becomes the selected project's pending
    					// code and its contention card is shown.
    					int rowOffset = -1 ;
    					int listsize = processContentionsList.size() ;
    					if (KeyEvent.VK_DOWN != e.getKeyCode() && KeyEvent.VK_KP_DOWN != e.getKeyCode() ) {
    						if (KeyEvent.VK_UP != e.getKeyCode() && KeyEvent.VK_KP_UP != e.getKeyCode()) {
    							return ;
    						}
    						rowOffset = contentionsList.getSelectedIndex() ;
    						rowOffset=rowOffset-1;
    					} else {
    						rowOffset = contentionsList.getSelectedIndex() ;
    						rowOffset++ ;
    					}
    					if (rowOffset > -1 && rowOffset < listsize) {
    						NamedToggle nbt = (NamedToggle) processContentionsList.get(rowOffset);
							ProcessInfo p = (ProcessInfo) processInfoList.get(processList.getSelectedIndex());
							p.setPendingCode(rowOffset);
							p.refreshStatus(false);
							p.getPanel().showContentionTableCard(nbt.getName());
    					} 
    				}
    			});
	}

	
	// Called by the mouse listener of the contentionsList on a click
	protected void actionOnContentionSelection() {
		// Shows the clicked contention in the selected project's panel. It returns early when
		// there are no projects, no contention is selected, the project row is invalid or the
		// project is not resumable; the pending code is stored so the same row is reselected after
		// a reload.
		try {
    		if (processInfoList.size() == 0) { // No projects
    			return ;
    		}
    		int contentionListIndex = contentionsList.getSelectedIndex();
    		if (contentionListIndex==-1) {
    			return; // no selection in the list
    		}
    		int processListIndex = processList.getSelectedIndex();
    		if (processListIndex < 0 || processListIndex >= processInfoList.size()) {
    			return ;
    		}
			NamedToggle selectedContentionLine = (NamedToggle) processContentionsList.get(contentionListIndex);
			ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex);
			if (!p.isResumable()) {
				return ;
			}
			p.refreshStatus(false) ;
			p.setPendingCode(contentionListIndex);
			p.getPanel().clickedOnContention(p, selectedContentionLine);
		} catch (Exception e2) {
			logger.error(e2, e2);
		}
	}


	public static void clearProcessContentionsList() {
		if (processContentionsList != null) {
			processContentionsList.clear();
		}
	}

	
	// Shows the selected contention in the panel of the selected process.
	public void clickContentionListSelection() {
		// Unlike actionOnContentionSelection it skips the resumable check and also draws the left
		// and right visualizer views; failures are logged at info level.
		int contentionListIndex = contentionsList.getSelectedIndex();
		if (contentionListIndex==-1) {
			return; // no selection in the list
		}
		NamedToggle nbt = (NamedToggle) processContentionsList.get(contentionListIndex);
		try {
			int processListIndex = processList.getSelectedIndex();
			ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex);
			ProcessPanel panel = p.getPanel();
			panel.showContentionTableCard(nbt.getName());
			panel.visualizeLeftAndRight(false, nbt.getName());
		} catch (Exception e2) {
			logger.info(e2);
		}
	}

	
    /**
     * Name of the selected contention, or null without a selection.
     */
    public final String getSelectedContentionListName() {
    	String returned = null;
    	int contentionListIndex = contentionsList.getSelectedIndex();
    	if (contentionListIndex != -1) {
    		NamedToggle nbt = (NamedToggle) processContentionsList.get(contentionListIndex);
    		returned = nbt.getName();
    	} else {
    		returned = null;
    	}
        return returned;

    }

    /**
     * Name of the first contention, or null for an empty list; any failure is swallowed and also
     * gives null.
     */
    protected final String getZeroIndexContentionListName() {
    	String returned = null;
    	try {
    		if (processContentionsList.isEmpty()) {
    			return null;
    		}
        	NamedToggle nbt0 = (NamedToggle) processContentionsList.get(0);
        	returned = nbt0.getName();
    	} catch (Exception e) {
    		
    	}
        return returned;
    }


	
    /**
     * Requests a class listing (mode 0) only when the tree has not been shown and no view task
     * runs, so repeated clicks and keystrokes do not restart it.
     */
    private void showClassViewTree() {
    	int processListIndex = processList.getSelectedIndex();
    	if (processListIndex >= 0) {
			ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex);
			DynamicTree tree = p.getClassTree();
			if (tree.wasTreeShown() || tree.isViewTaskInProgress()) {
				return;
			}
			tree.listProjectClasses(0, null,null,null);
    	}
    }


	/**
	 * Projects whose name starts with "0_" clear the status line. For others buildStatusMessage
	 * gives a colour and a text; an entry of the wrong type becomes null before setStatusText.
	 */
	private void showRaceManExplanation() {
		ProcessInfo p = getSelectedProject();
		if (p != null) {
			String pname = p.getProjectName() ;
			if (pname.startsWith("0_")) {
				statusMessageLabel.setText("");
				return ;
			}
			Object[] statusMessage = p.buildStatusMessage() ;
			if (statusMessage == null) {
				// Nothing to show
			} else {
				Color c = null ;
				String s = null ;
				Object o = statusMessage[0] ;
				if (o instanceof Color) {
					c = (Color) o;
				} // else nothing
				o = statusMessage[1] ;
				if (o instanceof String) {
					s = (String) o ;
				}
				setStatusText(s, c);
			}
		}
	}


	/**
	 * Add a method to listen to selected processes within the processList container.
	 */
	private void configureProcessList() {
		// Model, renderer, tooltip, mouse and key handlers of the project list; with
		// processInfoList as model, row indices double as list indices.
		processList.setToolTipText("Select a project to see the contention list, or to visualize the code");
		processList.setModel(processInfoList);
		processList.setCellRenderer(new ProcessListCellRenderer());
		
		processList.addMouseListener(new java.awt.event.MouseAdapter() {
			@Override public void mouseClicked(MouseEvent evt) {
				processList.setToolTipText(null);
			}
			@Override public void mouseEntered(MouseEvent evt) {
				// The key hint appears only while the progress bar is hidden, so it does not cover
				// progress messages.
				if (!progressBar.isVisible()) {
					setStatusText("'V'(or space)-View project classes;'B'-Build project models;<Esc>-stop Build;'Z'-view Packages;'C'-view Classes",
							Color.BLUE);
				}
			}
			@Override public void mouseExited(MouseEvent evt) {
				statusMessageLabel.setText("");
			}
			@Override public void mouseReleased(java.awt.event.MouseEvent evt) {
				java.awt.Point p = evt.getPoint();
		    	// locationToIndex gives -1 only when the list is empty; then nothing is updated.
		    	if (-1 == processList.locationToIndex(p)) {
		    		return;
		    	}
		    	// The card is switched first, then the popup is handled, then the contentions are
		    	// reloaded, the class tree requested and the status explained.
		    	updateCardPaneFromList();
		    	handleMouse(evt);
		    	updateProcessContentionsListView();
		    	showClassViewTree() ;
				showRaceManExplanation() ;
			}
			@Override public void mousePressed(java.awt.event.MouseEvent evt) {
				handleMouse(evt);
			}
			
			private void handleMouse(java.awt.event.MouseEvent evt) {
				if (isCursorWaiting()) {
					return;
				}
				if (evt.isPopupTrigger()) {
					JPopupMenu popupJPopupMenu = getProcessPopupMenu(evt.getSource());
					if (popupJPopupMenu != null) {
						int x = evt.getX();
						int y = evt.getY();
						int processListIndex = processList.getSelectedIndex();
						if (null != processList.getCellBounds(processListIndex, processListIndex)) {
							try {
								popupJPopupMenu.show(evt.getComponent(), x, y);
							} catch (Exception e) {
								logger.error(e,e);
							}
						}
					}
				}
			}});

		processList.addKeyListener(new KeyAdapter() {
			public void keyReleased(KeyEvent e) {
		    	// Delete and Backspace delete the selected projects, Space forces a class listing,
		    	// Escape stops building and collection, and any other key lists classes if not
		    	// shown yet.
		    	if (KeyEvent.VK_DELETE==e.getKeyCode()
		    	 ||KeyEvent.VK_BACK_SPACE==e.getKeyCode()) {
		    		deleteProcess();
		    	} else if (KeyEvent.VK_SPACE==e.getKeyCode()) {
		    		int processListIndex = processList.getSelectedIndex();
		    		if (processListIndex >= 0) {
		    			ProcessInfo processInfo = (ProcessInfo) processInfoList.get(processListIndex);
						DynamicTree.allowSwingWorkerBuildTask() ;
		    			processInfo.getClassTree().listProjectClasses(0,null,null,null);
		    		}
		    	} else if (KeyEvent.VK_ESCAPE == e.getKeyCode()) {
					DynamicTree.stopSwingWorkerBuildTask() ;
					MainView.abortCollection();
		    	} else {
		    		showClassViewTree() ;
		    	}
			}			
			// Both calls post their work with invokeLater, so they read the selection after the
			// list has handled the same arrow key.
			public void keyPressed(KeyEvent e) {
				if (KeyEvent.VK_DOWN ==e.getKeyCode()
						 ||KeyEvent.VK_UP ==e.getKeyCode()
						 ||KeyEvent.VK_KP_DOWN ==e.getKeyCode()
						 ||KeyEvent.VK_KP_UP ==e.getKeyCode()
				){
					updateCardPaneFromList();
					updateProcessContentionsListView() ;
				}
			}
		});
	}

	
	/**
	 * Runs on the event thread: clears the list, refills it from the selected project and restores
	 * the row stored as its pending code; nothing happens without a selected project.
	 */
	protected void updateProcessContentionsListView() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				clearProcessContentionsList();
				try {
					int selectedIndex = processList.getSelectedIndex();
					if (-1 == selectedIndex) {
						return;
					}
					// Reload the contentions list
					ProcessInfo selectedProcess = (ProcessInfo) processInfoList.get(selectedIndex);
					// Owner verification is re-checked only for projects already marked verified.
					if (selectedProcess.getOwnerVerified() == Boolean.TRUE) {
						selectedProcess.checkOwnerSource();
					}
					boolean refilled = processContentionsList.reload(selectedProcess); 
					if (refilled) {
						Integer selCode = selectedProcess.getPendingCode() ;
						if (selCode != null) {
							contentionsList.setSelectedIndex(selCode);
						}
						jContentionsScrollPane.repaint() ;
					}
				} catch (Exception e) {
					logger.info(e) ;
				}
			}});

	}


	/**
	 * Reloads the contention list only when the given project is the selected one; errors outside
	 * the posted task are swallowed.
	 */
	public void refreshListIfactive(final ProcessInfo selected) {
		try {
			int processListIndex = processList.getSelectedIndex();
			if (-1 == processListIndex) {
				return;
			} 
			final ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex);
			if (p.equals(selected)) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						try {
							clearProcessContentionsList();
							boolean refilled = processContentionsList.reload(p); 
							if (refilled) {
								Integer selCode = p.getPendingCode() ;
								if (selCode != null) {
									contentionsList.setSelectedIndex(selCode);
								}
								jContentionsScrollPane.repaint() ;
							}
						} catch (Exception e) {
							logger.info(e) ;
						}
					}});
			}
		} catch (Exception e) {
		}

	}


	/**
	 * Deferred to the event thread: refreshes the selected project's status and shows its last
	 * card. If the project has a card in cardsPanel it becomes current and is shown; the View menu
	 * is enabled only then, add-packages also needs UI mode, and modeless dialogs of the previous
	 * card are closed.
	 */
	private void updateCardPaneFromList() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				int currIndex = -1 ;
				try {
					currIndex = processList.getSelectedIndex();
					if (-1 == currIndex) {
						return;
					}
					ProcessInfo p = (ProcessInfo) processInfoList.get(currIndex);
					p.refreshStatus(false) ;
					
					specialEnabling(p.getName());
					p.getPanel().showLastCard() ;
					String entryName = p.getDisplayName();
					// -1 means the project was closed and has no card; currentPanel then stays
					// null.
					int prangeIndex = getCardIndex(entryName);
					
					currentPanel = null ;
					enableViewMenu(-1 != prangeIndex);
					enableAddPackagesToProject(-1 != prangeIndex
							&& (getUiMode() == Boolean.TRUE.booleanValue())) ;

					if (-1 != prangeIndex) {
						currentPanel = p.getPanel();
						CardLayout cl = (CardLayout) (cardsPanel.getLayout());
						cl.show(cardsPanel, entryName);
						
						// Close these if open
						closeModelessDialogs() ;
					}
				} catch (Exception e) {
					logger.info(e + " could not get index " + currIndex, e);
				}
			}});

	}

	
	/**
	 * Linear scan from index 1 because component 0 is the start page; returns the index of the
	 * ProcessPanel whose project display name matches, or -1.
	 */
	private static int getCardIndex(String entryName) {
		int countComponents = cardsPanel.getComponentCount();
		int prangeIndex = -1;
		for (int i = 1; i < countComponents; i++) {
			Component c = (Component) cardsPanel.getComponent(i); // ignore component 0
			if (c instanceof ProcessPanel) {
				ProcessInfo p = ((ProcessPanel) c).getProcessInfo(); 
				if (p.getDisplayName().equals(entryName)) {
					prangeIndex = i ;
					break ;
				}
			}
		}
		return prangeIndex;
	}


	/**
	 * True in UI mode, or when the name passes SourceFilter.isFiltered.
	 */
	private static boolean specialEnabling(String name) {
		boolean uimodeFlag = getUiMode() ;
		if (!uimodeFlag && SourceFilter.isFiltered(name)) {
			uimodeFlag=true ;
		}
		return uimodeFlag;
	}


	
	/**
	 * Re-posts itself to the event thread. If the selected project has no card, its panel is added
	 * under its display name and shown; a failed add shows an error dialog.
	 */
	private void generateProcessCard() {
    	if (!SwingUtilities.isEventDispatchThread()) {
    		SwingUtilities.invokeLater(new Runnable() {
    			public void run() {
    				generateProcessCard() ;
    			}});
    		return ;
    	}
    	if (isSelectedProcessClosed()) {
    		ProcessInfo p2 = (ProcessInfo) processInfoList.getElementAt(processList.getSelectedIndex());
    		boolean success = addProcess(p2);
    		if (success) {
    			CardLayout cl = (CardLayout) (cardsPanel.getLayout());
    			cl.show(cardsPanel, p2.getDisplayName());
    		} else {
    			SumUtil.showMessage(mainPanel, "Unable to open process "
    							+ p2.getFullDisplayName(),
    							"Unable to open ARM enabled process",
    							JOptionPane.ERROR_MESSAGE, null);
    		}
    	}
    }

	
	/**
	 * A project counts as closed when no card carries its display name.
	 */
	private boolean isProcessClosed(ProcessInfo p) {
		String processName = p.getDisplayName();
		return -1 == getCardIndex(processName);
	}

	
	private boolean isSelectedProcessClosed()
	{
		ProcessInfo p1 = (ProcessInfo) processInfoList.getElementAt(processList.getSelectedIndex());
		String processName = p1.getDisplayName();
		return -1 == getCardIndex(processName);
	}


	/**
	 * Sends the ignore-race change event to every project in the list so each can refresh.
	 */
	public static void fireIgnoreProjectChanged() {
		int listsize = processInfoList.size() ;
		for (int i = 0 ; i < listsize; i++) {
			ProcessInfo p = (ProcessInfo) processInfoList.getElementAt(i) ;
			p.fireChange("IGNORE_RACE_CHANGEEVENT") ;
		}
	}


	/** Builds the popup menu of the contentionsList */
	private JPopupMenu getContentionListPopupMenu(Object source) {
		// Returns null for a project in deadlock state, for a row whose table is a deadlock
		// report, and on any exception such as no selected row. In the filtered-out-races project
		// the item removes the race from that project; elsewhere it adds the race.
		JPopupMenu returned = null;
		try {
			int processListIndex = processList.getSelectedIndex();
			ProcessInfo p = (ProcessInfo) processInfoList.get(processListIndex) ;
			if (p.contentionState==ProcessInfo.ContentionState.DEADLOCK) {
				return null ;
			}
			returned = new JPopupMenu() ;
			JMenuItem menuItem2 = null ;
			String selProjectName = getSelectedProject().getProjectName() ;
			boolean culpritsFlag = selProjectName.startsWith("0_filtered_out_races") ;
			
			
			int contentionListIndex = contentionsList.getSelectedIndex();
			final NamedToggle nbt = (NamedToggle) processContentionsList.get(contentionListIndex);
			// A deadlock row of a card that also has races gets none either.
			if (p.getPanel().tablePane.getCRTable(nbt.getName()) instanceof sum.ee.ui.contentions.DeadlockReportTable) {
				return null ;
			}
			if (culpritsFlag) { 
				menuItem2 = new JMenuItem("Remove from " + "filtered_out_races");
			
				menuItem2.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						p.getPanel().removeRaceFromIgnoreProject(nbt.getName()) ;
						}});
			} else { 
				menuItem2 = new JMenuItem("Add to " + "filtered_out_races");
				menuItem2.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(ActionEvent e) {
						p.getPanel().addRaceToIgnoreRacesProject(nbt.getName()) ;
						}});
			}
			returned.add(menuItem2) ;
		} catch (Exception e) {
			returned = null ;
		}
		return returned;
	}





    /** pops up the processes (project cards) popup menu actions
     *
     * @return the popup menu
     */
    private JPopupMenu getProcessPopupMenu(Object source) {

        // Menu for the selected project. A closed project offers only "Open", and only when
        // invoked from the project list. An open project gets Close and Delete plus, depending on
        // its state, items to add classes, aggregate, inspect filtered methods, check for
        // deadlock, switch to the hidden card, show filters, rename and handle licensing. Any
        // exception yields null, so no menu appears.
        try {

            JPopupMenu pMenu = new JPopupMenu();
            JMenuItem item;

            // Get selected process info
            final ProcessInfo info = (ProcessInfo) processInfoList.getElementAt(processList.getSelectedIndex());

            boolean r = info.isRunning();
            boolean rslv = info.isRunstatLoaded();
            Boolean loadF = info.getAnnotatedFlag();
            // Names starting "00_" mark group projects; they get no aggregate, method or deadlock
            // items and no filter items.
            boolean group_prj= info.getInternalName().startsWith("00_");
            final String iName = info.getInternalName();
            final boolean fltrd_out_races= iName.startsWith("0_filtered_out_races");
            final String versionText=info.getProjectVersionText();


            if(isProcessClosed(info)) {
                if (source.equals(processList)) {
                    item = (JMenuItem) pMenu.add(new JMenuItem("Open"));
                    item.addActionListener(new ActionListener() {

                        public void actionPerformed(
                                final ActionEvent event) {
                            generateProcessCard();
                        }
                    });

                    pMenu.add(new JPopupMenu.Separator());
                }

            } else {

                // Offered only when no run statistics are loaded, the project is not the
                // filtered-out-races project and the annotated flag is null; the action holds the
                // list lock while classes are added.
                if((!rslv && !fltrd_out_races &&
                        (loadF == null) )){

                    item = (JMenuItem) pMenu.add(new JMenuItem("Add Classes to Project"));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {

                            ReentrantLock loadLock = processInfoList.getReentrantlock();
                            loadLock.lock();
                            try {

                                addToProject();

                            } finally {
                                if (loadLock != null) {
                                    loadLock.unlock();
                                }
                            }
                        }
                    });
                }

                item = (JMenuItem) pMenu.add(new JMenuItem("Close Project"));

                // Closing runs under the list lock because closeProject removes list elements and
                // cards.
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {

                        ReentrantLock loadLock = processInfoList.getReentrantlock();
                        loadLock.lock();
                        try {


                            closeProject();

                        } finally {

                            loadLock.unlock();
                        }

                    }
                });

                item = (JMenuItem) pMenu.add(new JMenuItem("Delete Project"));
                item.addActionListener(new ActionListener() {
                    public void actionPerformed(ActionEvent event) {
                        deleteProcess();
                    }

                });


                // A group project whose base project is still listed keeps the Delete item, but
                // disabled.
                boolean enabled_f= true;
                if(!isProjectAllowedToBeDeleted(info)){
                    enabled_f= false;

                }
                item.setEnabled(enabled_f);

                if(!group_prj) {


                    // Aggregation is offered for stopped projects without an annotated flag and
                    // queues the project to the project integrator.
                    if (!r && null == loadF) {
                        item = (JMenuItem) pMenu.add(new JMenuItem("Aggregate"));
                        item.setToolTipText("Aggregate ROL information of the project instances to base project");
                        item.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent event) {

                                aggregateProjectInstances(info);

                            }
                        });
                    }


                    File dlk = info.getAccessFile();

                    // Shown only when the project has an access file; its content opens in a text
                    // dialog.
                    if (dlk != null) {
                        item = (JMenuItem) pMenu.add(new JMenuItem("Show DNS filtered Methods effects statically"));
                        item.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent event) {

                                manuallyCheckMethodDnsContentions(dlk);

                            }
                        });

                    }


                    if (r) {

                        item = (JMenuItem) pMenu.add(new JMenuItem("Check for Deadlock"));
                        item.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent event) {
                                info.sendFindDlNotice();
                            }
                        });

                    }
                }

                final ProcessPanel panel = info.getPanel();

                final String hiddenCardName = panel.getHiddenCardName();


                // An empty hidden card name means there is no second card; otherwise the item
                // switches to it by name, "Profile" or "Visualizer".
                if (!hiddenCardName.isEmpty()) {


                    item = (JMenuItem) pMenu.add(new JMenuItem(hiddenCardName));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {

                            if (hiddenCardName.equalsIgnoreCase("Profile")) {
                                panel.showProfilerCard();
                                panel.repaintLabelHealth(true);
                            } else if (hiddenCardName.equalsIgnoreCase("Visualizer")) {
                                panel.showVisualizerCard();

                            } else {
                                logger.error("unexpected name of the card");
                            }
                        }
                    });


                }


                // 1 when the annotated flag is set, 0 when it is null.
                int rerun_oldTask = (info.getAnnotatedFlag() != null) ? 1 :0 ;

                String show_postRun_text = null;

                // Runs with statistics get "This Run Filters" unless grouped; manual projects (no
                // statistics, no annotated flag, not filtered-out, not grouped) get "Filter View
                // of Manual Project". Whenever one applies, a second item toggles between
                // filtered-in and original packages.
                if (rslv) {
                    if ( !group_prj) {
                        show_postRun_text = "This Run Filters";
                    }
                } else if (rerun_oldTask == 0 && !fltrd_out_races && !group_prj) {
                    show_postRun_text = "Filter View of Manual Project";
                }


                if (null != show_postRun_text) {

                    item = (JMenuItem) pMenu.add(new JMenuItem(show_postRun_text));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {

                            showAllFilters();
                        }
                    });


                    String act_stamdby_txt;

                    if (!info.isFilterEnabled()) {
                        act_stamdby_txt = "See Filtered-in Packages";
                    } else {
                        act_stamdby_txt = "See Original Packages";
                    }

                    item = (JMenuItem) pMenu.add(new JMenuItem(act_stamdby_txt));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            seeFilteredInPackages();

                            viewProjectClasses();

                        }
                    });


                }



                if(!fltrd_out_races) {

                    String show_txt;
                    if(versionText==null){
                        show_txt="Project Name?";
                    }else{
                        show_txt="Rename Project?";
                    }
                    item = (JMenuItem) pMenu.add(new JMenuItem(show_txt));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {

                            String msg;
                            // The action command defaults to the item text, so "Rename Project?"
                            // selects the rename branch and shows the current version text as the
                            // prompt.
                            if (event.getActionCommand().contains("Rename")) {
                                msg=versionText;

                            } else {
                                msg="Enter project name";
                            }

                            String name = SumUtil.showInputDialog(MainView.this.getFrame(), msg, "Project Name", JOptionPane.QUESTION_MESSAGE);
                            // A cancelled or empty input changes nothing; otherwise the name is
                            // stored as version text, saved, and the list repainted.
                            if (name!=null && !name.isEmpty()) {
                                ProcessInfo.setPvValue(iName, name);
                                info.saveVersion(name);
                                processListRefresh();
                            }
                        }
                    });
                }

                // Icon code -1 gets licence items: a non-owner whose configured licence user
                // matches the project's recorded user can convert the project, while an owner gets
                // a notice item and the notice text in the status bar.
                if( info.getIconCode() == -1){
                    if (!LicenseManager.getInstance().isOwner()){

                        String lsuser=info.getLsUser();

                        if(sumConfig.getServerValue("LICENSE_SRV_IUSER").equals(lsuser)){
                            String action="License found: See Analysis' Result";

                            item = (JMenuItem) pMenu.add(new JMenuItem(action));
                            item.addActionListener(new ActionListener() {
                                public void actionPerformed(ActionEvent event) {

                                    convertToLicensed(info);
                                    SumUtil.showMessage(MainView.this.getFrame(),
                                            "Close and reopen the project to unlock complete analysis", "Race Catcher",
                                            JOptionPane.INFORMATION_MESSAGE, null);
                                }
                            });
                        }
                    }else{
                        String action="License required";
                        String alert="License required to display analysis' result.";
                        item = (JMenuItem) pMenu.add(new JMenuItem(action));
                        item.addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent event) {

                                SumUtil.showMessage(MainView.this.getFrame(),
                                        alert, "Race Catcher",
                                        JOptionPane.INFORMATION_MESSAGE, null);
                            }
                        });

                        statusMessageLabel.setText(alert);
                    }


                }

            }

            return pMenu;

        } catch (Exception ex) {

        }

        return null;
    }


    /**
     * Marks the run statistics as licensed and records the configured licence user, then saves
     * them.
     */
    private void updateRunStat2Lic(ProcessInfo info){

        String keys[]=new String[2];
        String val[]=new String[2];

        keys[0]="licensed";val[0]="true";
        keys[1]="lsuser";val[1]=sumConfig.getServerValue("LICENSE_SRV_IUSER");


        info.putProperties(keys,val);
        info.saveRunStat();

    }


    /**
     * Re-encrypts the project's protected files: a temporary cipher keyed by the MAC address
     * decrypts and licCipher encrypts again. ROL first, then the cstk files, then the run
     * statistics are marked licensed; licCipher has to exist already.
     */
    private void convertToLicensed(ProcessInfo info) {

        PasswordCipher tempCipher = new PasswordCipher(getMac());

        convertToLicensedRol(tempCipher, info);

        convertCstk(tempCipher, info);

        updateRunStat2Lic(info);
    }


    /**
     * Each file matched by SumUtil.cstkFilter is decrypted with the temporary cipher, and files
     * that give null are left as they are. A missing directory gives a null array and nothing
     * happens.
     */
    private void convertCstk(PasswordCipher tempCipher, ProcessInfo info) {

        File projectDir = new File(info.getProjectDir());
        String cstkAssn;

        File[] cstkFiles = projectDir.listFiles(SumUtil.cstkFilter);
        if (cstkFiles != null) {
            for (File cstkFile : cstkFiles) {

                cstkAssn = FileReader2.readFileText(cstkFile).trim();
                String row = tempCipher.decryptHex(cstkAssn);

                if (row != null) {
                    FileUtils.writeStringToFile(cstkFile, licCipher.encryptToHex(row.getBytes()));
                }

            }
        }
    }


    private void convertToLicensedRol(PasswordCipher tempCipher, ProcessInfo info) {

        String rol = info.getRolPath();
        File rolFile = new File(rol);
        String ServerText = FileReader2.readFileText(rolFile);

        // substring(1, length - 2) drops the first character and the last two, e.g. "[ABCD]\n"
        // gives "ABCD". The rewritten file holds "[" + hex + "]" without a trailing newline.
        ServerText = ServerText.substring(1, ServerText.length() - 2);
        ServerText = tempCipher.decryptHex(ServerText);

        if (ServerText != null) {
            FileUtils.writeStringToFile(rolFile, "[" + licCipher.encryptToHex(ServerText.getBytes()) + "]");
        }
    }


    /**
     * Projects not starting with "00_" keep the Delete item enabled. A "00_" project is deletable
     * only when its name without the prefix has no project entry: "00_shop" is blocked while a
     * project "shop" is listed.
     */
    private boolean isProjectAllowedToBeDeleted(ProcessInfo info) {

        boolean allowed=true;
        String iname=info.getInternalName();

        if(iname.startsWith("00_")){

            allowed=false;
            String name=iname.substring("00_".length());
            sum.ee.ui.proj.Projects.Project fullName=SumUtil.findProject(processInfoList.getProjects(), name);
            if(fullName==null){
                allowed=true;
            }
        }

        return allowed;
    }


    private void aggregateProjectInstances(ProcessInfo info) {

        projectIntegrator.enqueue(info);

    }


    /**
     * Index 0 (start page) and -1 (no card) are skipped by the check; a garbage collection is
     * requested afterwards.
     */
    private static void closeCard(String displayName) {
        int indx = getCardIndex(displayName);
        if (indx > 0) {
            removeProcess1(indx);
        }
        System.gc();
    }


    /**
     * Shows the access file's text in a non-modal, resizable dialog that Escape closes; an empty
     * file gets an information message instead.
     */
    private void manuallyCheckMethodDnsContentions(File dlk) {

        try {
            String txt = "Manualy check if following contentions possible";
            String outcome = FileReader2.readFileText(dlk);
            if (outcome.isEmpty()) {
                SumUtil.showMessage(mainPanel,
                        txt + " is empty.", "Information", JOptionPane.INFORMATION_MESSAGE, null);
                return;
            }

            JFrame frame = getFrame();
            frame.setIconImage(Const.iconMainImage);

            JTextArea textArea = new JTextArea(25, 80);
            textArea.setText(outcome);

            JScrollPane scrollPane = new JScrollPane(textArea);

            JDialog dlg = new JDialog(frame, txt);

            dlg.setPreferredSize(new Dimension(550, 350));

            dlg.setContentPane(scrollPane);
            dlg.pack();
            dlg.setModal(false);
            dlg.setResizable(true);
            SumUtil.installEscapeClose(dlg);
            SumUtil.centerOn(dlg, frame);
            dlg.setVisible(true);

        } catch (Exception ex) {
            logger.error(ex, ex);
        }


    }


    /**
     * Deletes every selected project after one confirmation. If any selected project is running,
     * all are refused with a list of the running names. The deletion runs in a ProjectRemover
     * worker with remote cleanup switched off.
     */
    private void deleteProcess() {

        int[] indxs = processList.getSelectedIndices();


        if (indxs.length == 0) {
            return;
        }

        ArrayList<String> projectsToBeDeletedAL2 = new ArrayList<String>();
        String confirmMsg;

        StringBuilder rejection = new StringBuilder();

        ProcessInfo pi;


// collect display names of all selected projects
        for (int i = 0; i < indxs.length; i++) {

            pi = (ProcessInfo) processInfoList.get(indxs[i]);
            String name = pi.getDisplayName();

            if (pi.isRunning()) {
                if (rejection.length() == 0) {
                    rejection.append("Cannot delete active project(s): ");
                }
                rejection.append("\n").append(name);
            }
            projectsToBeDeletedAL2.add(name);
        }


        // show message if some activated projects
        if (rejection.length() > 0) {

            SumUtil.showMessage(this.getMainPanel(),
                    rejection.toString(), "Race Catcher",
                    JOptionPane.INFORMATION_MESSAGE, null);
            return;
        }


        boolean se_cleanup=false;
        // One project is named in the prompt; several get a generic text.
        if (projectsToBeDeletedAL2.size() > 1) {
            confirmMsg = "Multiple ARM enabled processes will be deleted from ";
        } else {

            String procName= projectsToBeDeletedAL2.get(0);
            if(procName.startsWith("00_")){
                confirmMsg = "ARM enabled process \"" + procName + "\" will be deleted\nfrom ";
            }else{
                    confirmMsg = "ARM enabled process \"" + procName + "\" will be deleted\nfrom ";
            }
        }
        confirmMsg+="Race Catcher.\nContinue?";

        // confirm the deletion
        int selectedOption = JOptionPane.OK_OPTION;
        final int option = SumUtil.showDialogWithType(this.getMainPanel(), confirmMsg, "Please Confirm",
                JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE);
        if (option != selectedOption) {
            return;
        }

        // initiate the purge
        ProjectRemover projectsPurge = new ProjectRemover(projectsToBeDeletedAL2,se_cleanup);
        projectsPurge.start();
        // update the information

        clearProcessContentionsList();
    }



    /**
     * Selects every row, adding them from last to first, and closes them all with closeProject
     * under the list lock.
     */
    void closeAllProjects(){

        int cnt=processInfoList.size();

        processList.clearSelection();
        for(int i=cnt-1;i>=0;i--) {
            processList.addSelectionInterval(i, i);
        }


        ReentrantLock loadLock = processInfoList.getReentrantlock();
        loadLock.lock();

        try {

            closeProject();

        } catch (Exception ex) {
            logger.error(ex,ex);
        } finally {
            if (loadLock != null) {
                loadLock.unlock();
            }
        }


    }



    /**
     * With plain true returns the fixed title with version, ending " v14.0.2"; with false it
     * updates the frame title through refreshTitleWithActivity(txt) and returns the empty string.
     */
    private static String findoutTitle(boolean plain,String txt) {

        StringBuilder sb = new StringBuilder();

        if(!plain) {
            refreshTitleWithActivity(txt);
        }else{
            sb.append("Race Catcher - Dynamic Threads Analyzer for Java - ").append(" v").append("14.0").append(".").append(2);
        }

        return sb.toString();
    }



    /**
     * sets the publish status icon depending on whether one of the first two
     * publishing servers is secured.
     */
    protected void setPublishEnabledStatusIconFromDbInfo(){

        // Green when either of the first two publishing entries is secure, red otherwise; a null
        // array leaves the icon unchanged. At least two entries are expected.
        ServerCredentialsBase[] data = SettingsRepository.getInstance().getPubData();
         ImageIcon icon;

            if (data!= null) {

                if (data[0].isSecure() || data[1].isSecure()) {
                    icon = Const.smallGreenBallIcon;
                } else {
                    icon = Const.redBallIcon;
                }

            setPublishEnableStatusIcon(icon);

        }
   }


    /**
     * Touches the files of every project; a failure on one project is logged and the loop goes on.
     */
    void setToCurrentTime_Rol_Dlk_Pro_TimeStamps(){

        int count=processInfoList.size();

        for (int i = 0; i < count; i++) {
        try {

                ProcessInfo pi=(ProcessInfo) processInfoList.get(i);
                pi.touchAllFiles();

          } catch (Exception ex) {
              logger.error(ex, ex);
          }


        }
    }



    /**
     * requests NodeManager to repair ls client counters.
     *
     */
    void sendMsgRepairLsClientCounters(){

        // Sends a one-shot message to the local NodeManager over a MonitorConnection. The port is
        // the first PORT entry and has to lie in the dynamic range 49152–65535; otherwise the user
        // is told and nothing is sent. Streams are closed in finally even when sending fails.
        final String propNm="PORT";

        int port=-1;

        String portSetting=sumConfig.getServerValue(propNm);
        String[] portEntries=portSetting.split(",");

        try {
                port = Integer.parseInt(portEntries[0].trim());
        } catch (NumberFormatException e) {
            logger.error("Invalid setting for SRV/" + propNm +
                    ": [" + portSetting + "] integer expected");
            return;
        }



        if (port == -1 || port < 49152 ||
                port > 65535) {

            String msg = "Expected range for port is 49152 - 65535";

            SumUtil.showMessage(this.getFrame(),
                    "Expected range for port is 49152 - 65535",
                    "Port problem",
                    JOptionPane.INFORMATION_MESSAGE, Const.iconMain32);



            return;
        }


        MonitorConnection mc = new MonitorConnection("localhost",port,null);
        mc.setIdentifier("rpr_ls_c_rc");


        mc.connect();

        try {
            mc.openStreams();
            mc.sendHello();

        } catch (Exception ex) {
            String msg="Nodemanager message was not sent: "+ex.getMessage();
            logger.error(msg);
        } finally {
            mc.closeStreams();
        }
}



    /**
     * Posts the request to the event thread, so it runs after the current dialog handling has
     * returned.
     */
    private void sendAdminPass() {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                sendAdmPwd();

            }
        });

    }




    /**
     * Posts a request for the administrator password to the licence server for the configured
     * user. Status codes 35, 0 and -103 show the server's message to the user (35 as an error); 9
     * and 1000 are only logged; other codes are ignored.
     */
    private void sendAdmPwd() {

        final String LOST_ADMINISTRATOR_PASSWORD = "Race Catcher\u2122 Lost Administrator Password";

        String user = sumConfig.getServerValue("LICENSE_SRV_IUSER");


        Map<String, String> urlParams = new HashMap<String, String>();
        urlParams.put("todo", "email_my_pwd");
        urlParams.put("user", user);
        urlParams.put("admin", "true");
        urlParams.put("ui", "true");

        String action = "valaccacc";

        String url = SumUtil.buildLicenseUrl(action);

        int code=-1;

        // send the request through Http posting
        String[] lines;

        try {
            lines = HttpUtils.requestLines(url, "POST", urlParams);
            int respCode = SumUtil.getStatusCode(lines);
            int optionType = JOptionPane.INFORMATION_MESSAGE;
            String icdeMesage = SumUtil.getStatusMessage(lines);

            switch (respCode) {

                case 9:
                    logger.warn(icdeMesage);
                    break;

                case 35:
                    logger.warn(icdeMesage);
                    optionType = JOptionPane.ERROR_MESSAGE;
                    SumUtil.showMessage(getFrame(),
                            icdeMesage, LOST_ADMINISTRATOR_PASSWORD,
                            optionType, null);
                    break;

                case 1000:
                    logger.error(icdeMesage);
                    break;

                case 0:
                    logger.info(icdeMesage);
                    SumUtil.showMessage(getFrame(),
                            icdeMesage, LOST_ADMINISTRATOR_PASSWORD,
                            optionType, null);
                    break;

                case -103:
                    SumUtil.showMessage(getFrame(),
                            icdeMesage, LOST_ADMINISTRATOR_PASSWORD,
                            optionType, null);
                    break;

                default:
                    break;
            }

        }
        catch (IOException e1) {
            logger.error(e1);

        } catch (Exception e1) {
            logger.error(e1, e1);
        }


    }


    /**
     * Created once; the key is derived from the configured licence user by
     * ProcessInfo.scrambleKey.
     */
    private void initializeLicCipher() {
        if (licCipher == null) {
            String user = sumConfig.getServerValue("LICENSE_SRV_IUSER");
            licCipher = new PasswordCipher(ProcessInfo.scrambleKey(user));
        }
    }


    /**
     * True only when the connection opens and the greeting is sent without an exception; streams
     * are closed in finally either way, so the check leaves no connection open.
     */
    private boolean isNodeManagerRunning() {
        boolean running = false;

        MonitorConnection mc = new MonitorConnection("localhost", gateWayPort, null);
        mc.setIdentifier("Nm_check_connection");


        try {

            boolean connected = mc.connect();
            if (connected) {

                mc.openStreams();
                mc.sendHello();
                running=true;
            }

        } catch (Exception ex) {

            String msg = "Nodemanager message was not sent: " + ex.getMessage();
            logger.error(msg);
        } finally {
            mc.closeStreams();
        }

        return running;
    }



    /**
     * Deletes the named projects in the background while holding the list lock. Progress is
     * reported through named NamedCount items.
     */
    class ProjectRemover extends JPSwingWorker<Void, NamedCount> {

        /**
         * Worker state: the display names to delete, whether to clean remote entries, and the
         * directories removed after the list update.
         */
        final ArrayList<String> displayNamesArray;
        boolean se_cleanup;
        List<File> projects_dirs_list = null;
        ProjectRemover(ArrayList<String> displayNamesArray,boolean se_cleanup) {

            this.displayNamesArray = displayNamesArray;
            this.se_cleanup=se_cleanup;

        }

        /**
         * Turns published chunks into progress bar changes on the event thread: "progress" with -1
         * advances a fifth of the way, other counts set the value, and "refreshTopCard" repaints
         * the main panel.
         */
        @Override
        public void process(List<NamedCount> list) {
            try {
                for (NamedCount nc : list) {
                    String nm = nc.getName();
                    int cnt = nc.getCount();
                    if (nm.equals("progress")) {
                        if (cnt == -1) {
                            showProgress();
                        } else {
                            progressBar.setValue(cnt);
                        }

                    } else if (nm.equals("showProgress")) {
                        progressBar.setValue(0);
                        progressBar.setVisible(true);

                    } else if (nm.equals("setMaxProgress")) {
                        progressBar.setMaximum(cnt);
                        progressBar.setVisible(true);
                        progressBar.setValue(1);

                    } else if (nm.equals("showLastProgress")) {
                        showLastProgress(true);
                    } else if (nm.equals("refreshTopCard")) {
                        RaceCatcher.getMainView().refreshMainPanel(false);
                    } else {
                        showProgress();
                    }
                }

            } catch (Exception ex) {
            }
        }

        /**
         * Helpers available to ProcessInfoList.deleteProjects, which receives this worker.
         */
        protected void publishRefreshTopCard() {
            publish(new NamedCount[]{new NamedCount("refreshTopCard", -1)});
        }

        protected void publishStep() {
            publish(new NamedCount[]{new NamedCount("progress", -1)});
        }


        @Override
        public Void doInBackground() {


            publish(new NamedCount[]{new NamedCount("showProgress", 0)});
            int size = displayNamesArray.size();

            // Four progress steps per project, so three projects give a maximum of 12.
            publish(new NamedCount[]{new NamedCount("setMaxProgress", size * 4)});


            // The list lock is held for the whole deletion, so adding classes, closing and other
            // deletions wait until the directories are gone.
            ReentrantLock loadLock = processInfoList.getReentrantlock();
            loadLock.lock();

            try {

                projects_dirs_list = new ArrayList<File>();
                processInfoList.deleteProjects(displayNamesArray, this);

                processInfoList.saveAlertedObject();

                // short pause before the project directories are deleted
                try {
                    SumUtil.sleepMillis(100L);
                }catch (Exception ex){}

                // Directories collected during deleteProjects are removed recursively after the
                // list change has been saved; a failed directory is logged and the rest are still
                // removed.
                for(File dir:projects_dirs_list){
                    try {
                        FileUtils2.deleteRecursively(dir);
                    } catch (Exception e) {
                        logger.error(e, e);
                    }
                }


                // Remote cleanup handles exactly one project: its name without the first three
                // characters selects the projects to delete, and the host view is reloaded.
                if(se_cleanup){

                    if (size == 1) {
                        String projectName = displayNamesArray.get(0);
                        projectName=projectName.substring(3);
                        SumUtil.deleteMatchingProjects(projectName);

                        if(reportingHosts!=null){
                            reportingHosts.reload();
                        }

                    } else {
                        logger.warn("unexpected size of list for se cleanup");
                    }
                }


            } catch (Exception ex) {

                logger.error(ex, ex);
            } finally {
                // The final chunk is published before the lock is released, whatever happened
                // during deletion.
                publish(new NamedCount[]{new NamedCount("showLastProgress", 0)});
                if (loadLock != null) {
                    loadLock.unlock();
                }
            }


            return null;
        }


    }




    /**
     * Walks from the last selected index to the first so removals do not shift indices still to be
     * visited: with rows 1 and 3 selected, row 3 goes first and row 1 is still row 1. Each name is
     * added to the project filter before removal; callers hold the list lock.
     */
    private void closeProject() {
        int[] indxs = processList.getSelectedIndices();

        for (int i = indxs.length - 1; i >= 0; i--) {
            ProcessInfo pi = (ProcessInfo) processInfoList.getElementAt(indxs[i]);

            processInfoList.addProjectToProjectFilter(pi.getName());
            processInfoList.removeElement(pi);

            String name = pi.getDisplayName();

            closeCard(name);

            processInfoList.updateListindexMapAfterClose(name);

            clearProcessContentionsList();

        }
    }



    /**
     * Takes the list lock itself and closes only the first matching project, then refreshes the
     * contention list.
     */
    protected void closeProjectByName(String displayName) {

        ReentrantLock loadLock = processInfoList.getReentrantlock();
        loadLock.lock();
        try {
            int size = processInfoList.getSize();
            // Matches on getName, not on the display name, and closes only the first match.
            for (int i = 0; i < size; i++) {
                ProcessInfo pi = (ProcessInfo) processInfoList.get(i);
                if (pi.getName().equals(displayName)) {
                    String name = pi.getDisplayName();

                    processInfoList.removeElement(pi);

                    closeCard(name);

                    processInfoList.updateListindexMapAfterClose(name);

                    updateProcessContentionsListView();
                    break;
                }
            }
        } finally {
            if (loadLock != null) {
                loadLock.unlock();
            }
        }

    }




    /**
     * The licence-dependent settings and the start page loading are both posted to the event
     * thread, in that order.
     */
    private void configureStartPage() {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {


                // Non-owners start with the View menu disabled and progress hidden on the
                // collector page; the Account menu is enabled for them.
                if (!LicenseManager.getInstance().isOwner()) {
                    enableViewMenu(false);
                    LicenseManager.getInstance().setShowProgressByDefaultOnCollectorPage(false);
                    jMenuAccount.setEnabled(true);
                } else {
                    LicenseManager.getInstance().setShowProgressByDefaultOnCollectorPage(true);
                }
            }

        });
        SwingUtilities.invokeLater(new StartPageLoader());

    }


    @Action
    public void showAboutBox() {
        // Created once and reused; the application framework shows it.
        if (null == aboutBox) {

            JFrame mainFrame = RaceCatcher.getApplication().getMainFrame();

            aboutBox = new AboutBox(mainFrame);

            aboutBox.setLocationRelativeTo(mainFrame);

        }
        try {
            RaceCatcher.getApplication().show(aboutBox);
        } catch (Exception ex) {

        }

    }



    @Action
    public void showProjectsDialog() {

        try {
            ProjectViewDeletePanel.createAndShow(getFrame());
        } catch (Exception ex) {

        }
    }



    @Action
    public void agentStartOptions() {
        AgentStartOpts.createAndShow(this.getFrame());
    }



    @Action
    public void helpContents() {
        showHelpPage();
    }




    File selectLicenseKeyFileBrowseAction() {

        return new FileViewFrame("").SelectLicenseKeyFile("Select License Key File");
    }


    /**
     * Starts the licence worker for the first check and returns true, so the constructor's login
     * loop ends after one pass; the result arrives later through the worker's process method.
     */
    private boolean origLicenseVerify(boolean uiMode) {

        LicenseValidator lv = new LicenseValidator(true,uiMode);
        
        int count=0;
        
        lv.start();
        
        return true;
    }



    /**
     * The item stays disabled until the worker's finally block enables it again, so the menu
     * cannot start two checks at once.
     */
    @Action
    public void licenseVerify() {
        licenseVerifyMenuItem.setEnabled(false);
        new LicenseValidator(false,true).start();
    }



    private void enableAccountMenu(boolean enabled) {

        if (jMenuAccount != null) {
            jMenuAccount.setEnabled(enabled);
        }
    }


    private void enableViewMenu(boolean enabled){

        viewMenu.setEnabled(enabled);
    }


    private void enableAddPackagesToProject(boolean enabled){
        if(jMenuItemAddPackages != null){
            jMenuItemAddPackages.setEnabled(enabled);
        }
    }


    private void enableFileMenu(boolean enabled){
        fileMenu.setEnabled(enabled);
    }


    private void enableRunMenu(boolean enabled){
        if(jMenuRun != null){
            jMenuRun.setEnabled(enabled);
        }
    }


     private void enableToolsMenu(boolean enabled){
        toolsMenu.setEnabled(enabled);
    }


     /**
      * Enabling opens the machines pane to half the split and loads saved connections; disabling
      * collapses it to 0.
      */
     private void enableReportingMachinesView1(boolean enabled){
        double d = 0;
        if(enabled) {
            d = .5;
        }
        jMachinesProcessSplitPane.setEnabled(enabled);
        jMachinesProcessSplitPane.setDividerLocation(d);
        loadOldConnectionsInfo(enabled);
    }


     private void enableHelp(boolean enabled){
        helpContentsMenuItem.setEnabled(enabled);
        jMenuItemEULA.setEnabled(enabled);
    }


    /**
     * Builds the generated components, hides the remote reset and republish items, then adds
     * platform menus: macOS gets application menu handlers, other systems About and Exit items.
     * Mouse motion listeners then set the cursor over list rows.
     */
    private void initComponents1() {
        initComponents();
        enableResetRepubSubMenus(false);
        if (OsUtils.isMac()) {
            new LicenseApplication();
            new MacQuitMenuSetup();
        } else {
            // WINDOW-LINUX MENU
            JMenuItem item = new JMenuItem();
            javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this);
            item.setAction(actionMap.get("showAboutBox"));
            item.setName("aboutMenuItem");
            helpMenu.add(item);

            item = new JMenuItem();
            item.setAction(actionMap.get("quit"));
            item.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_Q));
            item.setName("exitMenuItem");
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    exitMenuItemActionPerformed(e);
                }
            });
            fileMenu.add(item);
        }


        // getCellBounds over all rows gives their combined rectangle; inside it the hand or wait
        // cursor is used, elsewhere the default. An empty list gives null and the default cursor.
        processList.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {}
            
            @Override
            public void mouseMoved(MouseEvent e) {
                int mouse_x = e.getX();
                int mouse_y = e.getY();
                int lastIndex = processList.getModel().getSize() -1;
                int firstIndex = 0;
                Rectangle rect = processList.getCellBounds(firstIndex, lastIndex);
                if (rect != null && rect.contains(mouse_x, mouse_y)) {
                    if(cursorIsWaiting) {
                        processList.setCursor(waitCursor);
                    } else {
                        processList.setCursor(HandCursor);
                    }
                } else {
                    processList.setCursor(defaultCursor);
                }
            }
        });

        contentionsList.addMouseMotionListener(new MouseMotionListener(){
            @Override
            public void mouseDragged(MouseEvent e) {}

            @Override
            public void mouseMoved(MouseEvent e) {
                int mouse_x = e.getX();
                int mouse_y = e.getY();
                int firstIndex =0;
                int lastIndex = contentionsList.getModel().getSize() -1;
                Rectangle rect = contentionsList.getCellBounds(firstIndex, lastIndex);
                if (rect != null && rect.contains(mouse_x, mouse_y)) {
                    if (cursorIsWaiting) {
                        contentionsList.setCursor(waitCursor);
                    } else {
                        contentionsList.setCursor(HandCursor);
                    }
                } else {
                    contentionsList.setCursor(defaultCursor);
                }
            }
        });
    }




    /**
     * Creates and lays out the form's components, menus and status bar.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Generated layout code. cardsPanel receives the start page first under "card2", which
        // makes it component 0; getCardIndex and the card removal methods rely on that position.
        mainPanel = new JPanel();
        mainPanelSplitPane = new JSplitPane();
        jMachinesProcessSplitPane = new JSplitPane();
        jProcessesContentionsSplitPane = new JSplitPane();
        processScrollPane = new JScrollPane();
        processList = new JList<String>();
        jContentionsScrollPane = new JScrollPane();
        contentionsList = new JList<String>();
        machineScrollPane = new JScrollPane();
        cardsPanel = new javax.swing.JPanel();
        startPagePanel = new javax.swing.JPanel();
        startPageScrollPane = new javax.swing.JScrollPane();
        startPageEditorPane = new javax.swing.JEditorPane();
        mainMenuBar = new JMenuBar();
        fileMenu = new JMenu();
        jMenuProject = new JMenu();
        jMenuItemCreateProjectManually1 = new JMenuItem();
        jMenuItemAddPackages = new JMenuItem();
        jMenuItemFileViewRemoveProjects = new JMenuItem();
        viewMenu = new javax.swing.JMenu();
        viewMenuSeparator = new JSeparator();
        mItemViewEntry_proj_or_class = new javax.swing.JMenuItem();
        sortUpdateMenuItem = new JMenuItem();
        jMenuItemCollapseClassTree = new JMenuItem();
        jMenuItemViewProjectKlasses = new JMenuItem();
        jMenuItemCollapseToClasses = new JMenuItem();
        jMenuItemProfile = new javax.swing.JMenuItem();
        jMenuItemVisualizer = new javax.swing.JMenuItem();
        jMenuRun = new JMenu();
        jMenuItemRunTimeOpts = new JMenuItem();
        jMenuItemNextRunFilters = new JMenuItem();
        toolsMenu = new JMenu();
        jMenuItemBuildProjectModels = new JMenuItem();
        jMenuItemStopBuildProjectModels = new JMenuItem();
        jMenuItemSaveKB =  new JMenuItem();
        jMenuItemRestoreKB =  new JMenuItem();
        jMenuItemClearKnowledge =  new JMenuItem();
        mItemSendClearKb = new javax.swing.JMenuItem();
        mItemRePub = new javax.swing.JMenuItem();
        jMenuAccount = new JMenu();
        jMenuItemAdminLogin = new JMenuItem();
        jMenuItemViewLicenseCounts = new JMenuItem();
        jMenuItemBackToLogin = new JMenuItem();
        mItemToAWSLogin = new javax.swing.JMenuItem();
        jMenuItemPurchaseLicense = new JMenuItem();
        mItemLocalAccount = new JMenuItem();
        jMenuItemMyAddress = new JMenuItem();
        mItemAccountShowVpcAz = new javax.swing.JMenuItem();
        helpMenu = new JMenu();
        mItemIntroWiz = new javax.swing.JMenuItem();
        jMenuItemStartPage = new JMenuItem();
        helpContentsMenuItem = new JMenuItem();
        jMenuContectSence = new JMenu();
        jMenuItemStatusBar = new JMenuItem();
        licenseMenu = new JMenu();
        licenseVerifyMenuItem = new JMenuItem();
        jMenuItemContactSupport = new JMenuItem();
        jMenuItemErrorLog = new JMenuItem();
        jMenuItemEULA = new JMenuItem();
        statusPanel = new JPanel();
        JSeparator statusPanelSeparator = new JSeparator();
        statusMessageLabel = new JLabel();
        progressBar = new JProgressBar();
        jLabSvcState = new JLabel();

        mainPanel.setCursor(null);
        mainPanel.setName("mainPanel"); // NOI18N

        mainPanelSplitPane.setDividerSize(2);
        mainPanelSplitPane.setContinuousLayout(true);
        mainPanelSplitPane.setMinimumSize(new Dimension(50, 113));
        mainPanelSplitPane.setName("mainPanelSplitPane"); // NOI18N

        jMachinesProcessSplitPane.setDividerLocation(0);
        jMachinesProcessSplitPane.setDividerSize(2);
        jMachinesProcessSplitPane.setContinuousLayout(true);
        jMachinesProcessSplitPane.setCursor(defaultCursor);
        jMachinesProcessSplitPane.setName("jMachinesProcessSplitPane"); // NOI18N

        jProcessesContentionsSplitPane.setDividerSize(5);
        jProcessesContentionsSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jProcessesContentionsSplitPane.setContinuousLayout(true);
        jProcessesContentionsSplitPane.setLastDividerLocation(-1);
        jProcessesContentionsSplitPane.setName("jProcessesContentionsSplitPane"); // NOI18N
        jProcessesContentionsSplitPane.setCursor(South_ResizeCursor);

        // Texts, fonts, colours and icons below come from the resource map of this class.
        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getResourceMap(MainView.class);
        processScrollPane.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("processScrollPane.border.title"))); // NOI18N
        processScrollPane.setCursor(null);
        processScrollPane.setMinimumSize(new Dimension(40, 55));
        processScrollPane.setName("processScrollPane"); // NOI18N
        processScrollPane.setPreferredSize(new Dimension(130, 189));

        processList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        processList.setFixedCellHeight(20);
        processList.setName("processList"); // NOI18N
        processList.setSelectionBackground(resourceMap.getColor("processList.selectionBackground")); // NOI18N
        processScrollPane.setViewportView(processList);

        jProcessesContentionsSplitPane.setLeftComponent(processScrollPane);

        jContentionsScrollPane.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jContentionsScrollPane.border.title"))); // NOI18N
        jContentionsScrollPane.setCursor(null);
        jContentionsScrollPane.setName("jContentionsScrollPane"); // NOI18N

        contentionsList.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        contentionsList.setName("contentionsList"); // NOI18N
        jContentionsScrollPane.setViewportView(contentionsList);

        jProcessesContentionsSplitPane.setRightComponent(jContentionsScrollPane);

        jMachinesProcessSplitPane.setBottomComponent(jProcessesContentionsSplitPane);

        machineScrollPane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createTitledBorder(""),
                resourceMap.getString("machineScrollPane.border.title"))); // NOI18N
        machineScrollPane.setMinimumSize(new Dimension(0, 41));
        machineScrollPane.setName("machineScrollPane"); // NOI18N
        jMachinesProcessSplitPane.setLeftComponent(machineScrollPane);

        mainPanelSplitPane.setLeftComponent(jMachinesProcessSplitPane);
        jMachinesProcessSplitPane.getAccessibleContext().setAccessibleName(resourceMap.getString("jMachinesProcessSplitPane.AccessibleContext.accessibleName")); // NOI18N
        jMachinesProcessSplitPane.getAccessibleContext().setAccessibleDescription(resourceMap.getString("jMachinesProcessSplitPane.AccessibleContext.accessibleDescription")); // NOI18N

        cardsPanel.setName("cardsPanel"); // NOI18N
        cardsPanel.setLayout(new java.awt.CardLayout());

        startPagePanel.setName("startPagePanel"); // NOI18N

        startPageScrollPane.setName("startPageScrollPane"); // NOI18N

        startPageEditorPane.setName("startPageEditorPane"); // NOI18N
        startPageScrollPane.setViewportView(startPageEditorPane);

        GroupLayout startPagePanelLayout = new GroupLayout(startPagePanel);
        startPagePanel.setLayout(startPagePanelLayout);
        startPagePanelLayout.setHorizontalGroup(
                startPagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(startPageScrollPane)
        );
        startPagePanelLayout.setVerticalGroup(
                startPagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(startPageScrollPane, GroupLayout.DEFAULT_SIZE, 671, Short.MAX_VALUE)
        );

        cardsPanel.add(startPagePanel, "card2");

        mainPanelSplitPane.setRightComponent(cardsPanel);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(mainPanelSplitPane, GroupLayout.DEFAULT_SIZE, 979, Short.MAX_VALUE)
                                .addContainerGap())
        );
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(mainPanelSplitPane, GroupLayout.DEFAULT_SIZE, 671, Short.MAX_VALUE)
                                .addContainerGap())
        );

        mainMenuBar.setName("mainMenuBar");

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N

        jMenuProject.setText(resourceMap.getString("jMenuProject.text")); // NOI18N
        jMenuProject.setToolTipText(null);

        // Items bound through the action map need an @Action method with exactly this name; a
        // misspelt name gives a null action.
        jMenuItemCreateProjectManually1.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("newProject"));
        jMenuItemCreateProjectManually1.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_N));
        jMenuItemCreateProjectManually1.setFont(resourceMap.getFont("jMenuItemCreateProjectManually1.font")); // NOI18N
        jMenuItemCreateProjectManually1.setText(resourceMap.getString("jMenuItemCreateProjectManually1.text")); // NOI18N
        jMenuItemCreateProjectManually1.setToolTipText(resourceMap.getString("jMenuItemCreateProjectManually1.toolTipText")); // NOI18N
        jMenuItemCreateProjectManually1.setName("jMenuItemCreateProjectManually1"); // NOI18N
        jMenuProject.add(jMenuItemCreateProjectManually1);

        fileMenu.add(jMenuProject);

        jMenuItemAddPackages.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("addToProject"));
        jMenuItemAddPackages.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_B));
        jMenuItemAddPackages.setText(resourceMap.getString("jMenuItemAddPackages.text")); // NOI18N
        jMenuItemAddPackages.setToolTipText(null);
        jMenuItemAddPackages.setActionCommand(resourceMap.getString("jMenuItemAddPackages.actionCommand")); // NOI18N
        jMenuItemAddPackages.setName("jMenuItemAddPackages"); // NOI18N
        fileMenu.add(jMenuItemAddPackages);

        jMenuItemFileViewRemoveProjects.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showProjectsDialog"));
        jMenuItemFileViewRemoveProjects.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_E));
        jMenuItemFileViewRemoveProjects.setText(resourceMap.getString("jMenuItemFileViewRemoveProjects.text")); // NOI18N
        jMenuItemFileViewRemoveProjects.setToolTipText(null);
        jMenuItemFileViewRemoveProjects.setActionCommand(resourceMap.getString("jMenuItemFileViewRemoveProjects.actionCommand")); // NOI18N
        jMenuItemFileViewRemoveProjects.setName("jMenuItemFileViewRemoveProjects"); // NOI18N
        fileMenu.add(jMenuItemFileViewRemoveProjects);

        mainMenuBar.add(fileMenu);

        viewMenu.setText(resourceMap.getString("viewMenu.text")); // NOI18N

        mItemViewEntry_proj_or_class.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("proj_view_or_class_view"));
        mItemViewEntry_proj_or_class.setText("Show Class Names");
        mItemViewEntry_proj_or_class.setToolTipText(null);
        mItemViewEntry_proj_or_class.setName("mItemViewEntry_proj_or_class");
        viewMenu.add(mItemViewEntry_proj_or_class);

        viewMenuSeparator.setName("viewMenuSeparator"); // NOI18N
        viewMenu.add(viewMenuSeparator);

        sortUpdateMenuItem.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("expandClassTree"));
        sortUpdateMenuItem.setText(resourceMap.getString("sortUpdateMenuItem.text")); // NOI18N
        sortUpdateMenuItem.setToolTipText(null);
        sortUpdateMenuItem.setName("sortUpdateMenuItem"); // NOI18N
        sortUpdateMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sortUpdateMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(sortUpdateMenuItem);

        jMenuItemCollapseClassTree.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("CollapseClassTree"));
        jMenuItemCollapseClassTree.setText(resourceMap.getString("jMenuItemCollapseClassTree.text"));  // NOI18N
        jMenuItemCollapseClassTree.setToolTipText(resourceMap.getString("jMenuItemCollapseClassTree.toolTipText"));   // NOI18N
        jMenuItemCollapseClassTree.setName("jMenuItemCollapseClassTree"); // NOI18N
        viewMenu.add(jMenuItemCollapseClassTree);

        jMenuItemViewProjectKlasses.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("viewProjectClasses"));
        jMenuItemViewProjectKlasses.setText(resourceMap.getString("jMenuItemViewProjectKlasses.text")); // NOI18N
        jMenuItemViewProjectKlasses.setToolTipText(null);
        jMenuItemViewProjectKlasses.setName("jMenuItemViewProjectKlasses"); // NOI18N
        viewMenu.add(jMenuItemViewProjectKlasses);

        jMenuItemCollapseToClasses.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("CollapseTreeToClasses"));
        jMenuItemCollapseToClasses.setText(resourceMap.getString("jMenuItemCollapseToClasses.text"));   // NOI18N
        jMenuItemCollapseToClasses.setToolTipText(resourceMap.getString("jMenuItemCollapseToClasses.toolTipText")); // NOI18N
        jMenuItemCollapseToClasses.setName("jMenuItemCollapseToClasses"); // NOI18N
        viewMenu.add(jMenuItemCollapseToClasses);

        // Profile and Visualizer run the same action, which flips the shown card; the View menu
        // listener decides which of the two is enabled.
        jMenuItemProfile.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showOtherCard"));
        jMenuItemProfile.setText(resourceMap.getString("jMenuItemProfile.text")); // NOI18N
        jMenuItemProfile.setToolTipText(resourceMap.getString("jMenuItemProfile.toolTipText")); // NOI18N
        jMenuItemProfile.setName("jMenuItemProfile"); // NOI18N
        viewMenu.add(jMenuItemProfile);

        jMenuItemVisualizer.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showOtherCard"));
        jMenuItemVisualizer.setText(resourceMap.getString("jMenuItemVisualizer.text")); // NOI18N
        jMenuItemVisualizer.setToolTipText(resourceMap.getString("jMenuItemVisualizer.toolTipText")); // NOI18N
        jMenuItemVisualizer.setName("jMenuItemVisualizer"); // NOI18N
        viewMenu.add(jMenuItemVisualizer);

        mainMenuBar.add(viewMenu);

        jMenuRun.setText(resourceMap.getString("jMenuRun.text"));
        jMenuRun.setName("jMenuRun");

        jMenuItemRunTimeOpts.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("agentStartOptions"));
        jMenuItemRunTimeOpts.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_R));
        jMenuItemRunTimeOpts.setText(resourceMap.getString("jMenuItemRunTimeOpts.text"));
        jMenuItemRunTimeOpts.setToolTipText(null);
        jMenuItemRunTimeOpts.setName("jMenuItemRunTimeOpts");
        jMenuRun.add(jMenuItemRunTimeOpts);

        // show and enable the filters for the next run
        jMenuItemNextRunFilters.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showAndEnableNextRunFilter"));
        jMenuItemNextRunFilters.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_F));
        jMenuItemNextRunFilters.setText(resourceMap.getString("jMenuItemNextRunFilters.text"));
        jMenuItemNextRunFilters.setToolTipText(null);
        jMenuItemNextRunFilters.setName("jMenuItemNextRunFilters");
        jMenuRun.add(jMenuItemNextRunFilters);
        
        mainMenuBar.add(jMenuRun);

        toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N

        jMenuItemBuildProjectModels.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("buildProjectModels"));
        jMenuItemBuildProjectModels.setText(resourceMap.getString("jMenuItem_buildProjectModels.text")); // NOI18N
        jMenuItemBuildProjectModels.setToolTipText(resourceMap.getString("jMenuItem_buildProjectModels.toolTipText")); // NOI18N
        jMenuItemBuildProjectModels.setActionCommand(resourceMap.getString("jMenuItem_buildProjectModels.actionCommand")); // NOI18N
        jMenuItemBuildProjectModels.setName("jMenuItem_buildProjectModels"); // NOI18N
        toolsMenu.add(jMenuItemBuildProjectModels);
        jMenuItemBuildProjectModels.getAccessibleContext().setAccessibleName(resourceMap.getString("jMenuItem2.AccessibleContext.accessibleName")); // NOI18N

        jMenuItemStopBuildProjectModels.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("stopBuildingProjectModels"));
        jMenuItemStopBuildProjectModels.setText(resourceMap.getString("jMenuItem_stopBuildingProjectClassesModels.text")); // NOI18N
        jMenuItemStopBuildProjectModels.setToolTipText(resourceMap.getString("jMenuItem_stopBuildingProjectClassesModels.toolTipText")); // NOI18N
        jMenuItemStopBuildProjectModels.setName("jMenuItem_stopBuildingProjectClassesModels"); // NOI18N
        toolsMenu.add(jMenuItemStopBuildProjectModels);
        jMenuItemStopBuildProjectModels.getAccessibleContext().setAccessibleName(resourceMap.getString("jMenuItem_stopBuildingProjectClassesModels.AccessibleContext.accessibleName")); // NOI18N

        jMenuItemSaveKB.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("backupKnowledgeBaseAndStartFresh"));
        jMenuItemSaveKB.setText("Backup and Reset Local Knowledge Base");
        jMenuItemSaveKB.setToolTipText(null);
        jMenuItemSaveKB.setName("jMenuItemSaveKB");
        toolsMenu.add(jMenuItemSaveKB);

        jMenuItemRestoreKB.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("restoreKnowledgeBaseFromBackup"));
        jMenuItemRestoreKB.setText("Restore Local Knowledge Base from Backup");
        jMenuItemRestoreKB.setToolTipText(null);
        jMenuItemRestoreKB.setName("jMenuItemRestoreKB");
        toolsMenu.add(jMenuItemRestoreKB);

        jMenuItemClearKnowledge.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("clearCurrentKnowledge"));
        jMenuItemClearKnowledge.setText("Clear all Local Knowledge");
        jMenuItemClearKnowledge.setToolTipText(null);
        jMenuItemClearKnowledge.setName("jMenuItemClearKnowledge");
        toolsMenu.add(jMenuItemClearKnowledge);

        mItemSendClearKb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendClearKb1(evt);
            }
        });
        final String mItemSendClearKbName = "Request for remote Aggregator/Publisher to reset its ARM-CM knowledge";
        mItemSendClearKb.setText(mItemSendClearKbName);
        mItemSendClearKb.setToolTipText(null);
        mItemSendClearKb.setName("mItemSendClearKb");
        toolsMenu.add(mItemSendClearKb);

        final String mItemRePubText = "Request for remote Aggregator/Publisher to republish its ARM-CM knowledge";
        mItemRePub.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("rePublish"));
        mItemRePub.setText(mItemRePubText);
        mItemRePub.setToolTipText(null);
        mItemRePub.setName("mItemRePub");
        toolsMenu.add(mItemRePub);

        jMenuItemMyAddress.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showConsoleConnectionInfo"));
        jMenuItemMyAddress.setText(resourceMap.getString("jMenuItemMyAddress.text")); // NOI18N
        jMenuItemMyAddress.setToolTipText(null);
        jMenuItemMyAddress.setName("jMenuItemMyAddress"); // NOI18N
        toolsMenu.add(jMenuItemMyAddress);

        mainMenuBar.add(toolsMenu);

        jMenuAccount.setText(resourceMap.getString("jMenuAccount.text")); // NOI18N
        jMenuAccount.setName("jMenuAccount"); // NOI18N
        mItemLocalAccount.setText("Local Account");
        mItemLocalAccount.setToolTipText(null);
        mItemLocalAccount.setName("mItemLocalAccount");
        mItemLocalAccount.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemActivityLocalAccountActionPerformed(evt);
            }
        });

        jMenuAccount.add(mItemLocalAccount);

        jMenuItemAdminLogin.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("adminLoginAction"));
        jMenuItemAdminLogin.setText(resourceMap.getString("jMenuItemAdminLogin.text")); // NOI18N
        jMenuItemAdminLogin.setToolTipText(null);
        jMenuItemAdminLogin.setName("jMenuItemAdminLogin"); // NOI18N
        jMenuAccount.add(jMenuItemAdminLogin);

        jMenuItemViewLicenseCounts.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("viewLicenseCount"));
        jMenuItemViewLicenseCounts.setText(resourceMap.getString("jMenuItemViewLicenseCounts.text")); // NOI18N
        jMenuItemViewLicenseCounts.setToolTipText(null);
        jMenuItemViewLicenseCounts.setName("jMenuItemViewLicenseCounts"); // NOI18N
        jMenuAccount.add(jMenuItemViewLicenseCounts);

        jMenuItemBackToLogin.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("backToLogin"));
        jMenuItemBackToLogin.setText("Back to login");
        jMenuItemBackToLogin.setToolTipText(null);
        jMenuItemBackToLogin.setName("jMenuItemBackToLogin");
        jMenuAccount.add(jMenuItemBackToLogin);

        mainMenuBar.add(jMenuAccount);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N
        mItemIntroWiz.setText("Introduction");
        mItemIntroWiz.setName("mItemIntroWiz");
        mItemIntroWiz.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("Introduction"));
        helpMenu.add(mItemIntroWiz);

        jMenuItemStartPage.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showStartPage"));
        jMenuItemStartPage.setText(resourceMap.getString("jMenuItemStartPage.text")); // NOI18N
        jMenuItemStartPage.setToolTipText(null);
        jMenuItemStartPage.setName("jMenuItemStartPage"); // NOI18N
        helpMenu.add(jMenuItemStartPage);

        helpContentsMenuItem.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("helpContents"));
        helpContentsMenuItem.setText(resourceMap.getString("helpContentsMenuItem.text")); // NOI18N
        helpContentsMenuItem.setToolTipText(null);
        helpContentsMenuItem.setName("helpContentsMenuItem"); // NOI18N
        helpMenu.add(helpContentsMenuItem);

        jMenuContectSence.setText(resourceMap.getString("jMenuContectSence.text")); // NOI18N
        jMenuContectSence.setToolTipText(null);
        jMenuContectSence.setName("jMenuContectSence"); // NOI18N

        jMenuItemStatusBar.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showStatusBarInfo"));
        jMenuItemStatusBar.setText(resourceMap.getString("jMenuItemStatusBar.text")); // NOI18N
        jMenuItemStatusBar.setToolTipText(null);
        jMenuItemStatusBar.setName("jMenuItemStatusBar"); // NOI18N
        jMenuContectSence.add(jMenuItemStatusBar);

        helpMenu.add(jMenuContectSence);

        licenseMenu.setText(resourceMap.getString("licenseMenu.text")); // NOI18N
        licenseMenu.setToolTipText(null);
        licenseMenu.setName("licenseMenu"); // NOI18N

        jMenuItemPurchaseLicense.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("purchasePage"));
        jMenuItemPurchaseLicense.setText(resourceMap.getString("jMenuItemPurchaseLicense.text")); // NOI18N
        jMenuItemPurchaseLicense.setToolTipText(null);
        jMenuItemPurchaseLicense.setName("jMenuItemPurchaseLicense"); // NOI18N
        licenseMenu.add(jMenuItemPurchaseLicense);

        licenseVerifyMenuItem.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("licenseVerify"));
        licenseVerifyMenuItem.setText(resourceMap.getString("licenseVerifyMenuItem.text")); // NOI18N
        licenseVerifyMenuItem.setToolTipText(null);
        licenseVerifyMenuItem.setName("licenseVerifyMenuItem"); // NOI18N
        licenseMenu.add(licenseVerifyMenuItem);

        helpMenu.add(licenseMenu);

        jMenuItemErrorLog.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("viewLog"));
        jMenuItemErrorLog.setText(resourceMap.getString("jMenuItemErrorLog.text")); // NOI18N
        jMenuItemErrorLog.setToolTipText(null);
        jMenuItemErrorLog.setName("jMenuItemErrorLog"); // NOI18N
        helpMenu.add(jMenuItemErrorLog);

        jMenuItemEULA.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showEULA"));
        jMenuItemEULA.setText(resourceMap.getString("jMenuItemEULA.text")); // NOI18N
        jMenuItemEULA.setToolTipText(resourceMap.getString("jMenuItemEULA.toolTipText")); // NOI18N
        jMenuItemEULA.setName("jMenuItemEULA"); // NOI18N
        helpMenu.add(jMenuItemEULA);

        mainMenuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setFont(resourceMap.getFont("statusMessageLabel.font")); // NOI18N
        statusMessageLabel.setLabelFor(statusPanel);
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        progressBar.setForeground(resourceMap.getColor("progressBar.foreground")); // NOI18N
        progressBar.setToolTipText(resourceMap.getString("progressBar.toolTipText")); // NOI18N
        progressBar.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        progressBar.setMaximumSize(new java.awt.Dimension(48, 12));
        progressBar.setMinimumSize(new java.awt.Dimension(48, 12));
        progressBar.setName("progressBar"); // NOI18N
        progressBar.setPreferredSize(new java.awt.Dimension(48, 12));
        progressBar.setRequestFocusEnabled(false);
        progressBar.setString(resourceMap.getString("progressBar.string")); // NOI18N
        progressBar.setStringPainted(true);
        // Clicking the bar opens the dialog for stopping long-running tasks or a cloud reset.
        progressBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                progressBarMouseReleased(e);
            }
        });

        jLabSvcState.setFont(resourceMap.getFont("jLabSvcState.font")); // NOI18N
        jLabSvcState.setIcon(resourceMap.getIcon("jLabSvcState.icon")); // NOI18N
        jLabSvcState.setText(resourceMap.getString("jLabSvcState.text")); // NOI18N
        jLabSvcState.setToolTipText(null);
        jLabSvcState.setHorizontalTextPosition(SwingConstants.LEADING);
        jLabSvcState.setName("jLabSvcState"); // NOI18N
        jLabSvcState.setOpaque(true);
        // Hovering the service label explains the communication state in the status bar.
        jLabSvcState.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                jLabSvcStateMouseEntered(e);
            }
        });

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        statusPanelLayout.setHorizontalGroup(
                statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 1003, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(statusMessageLabel, GroupLayout.DEFAULT_SIZE, 764, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabSvcState)
                                .addContainerGap())
        );
        statusPanelLayout.setVerticalGroup(
                statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(statusPanelLayout.createSequentialGroup()
                                .addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                                .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(statusPanelLayout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                                                .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(statusMessageLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabSvcState, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                                                .addGap(3, 3, 3)
                                        )
                                        .addGroup(statusPanelLayout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addContainerGap()
                                        )
                                )
                        )
        );

        setComponent(mainPanel);
        setMenuBar(mainMenuBar);
        setStatusBar(statusPanel);
    }


    private void sortUpdateMenuItemActionPerformed(ActionEvent evt) {
    }


    /**
     * Removes the lock file in addition to the bound quit action.
     */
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


    /**
     * While a cloud knowledge reset runs, the click only asks whether to stop it and signals that
     * worker. Otherwise it lists long-running tasks, asks which to cancel, stops tree building
     * once and sets cancel flags on the chosen projects' source copy and view tasks.
     */
    private void progressBarMouseReleased(MouseEvent evt) {
        if (null != clear_cloud_knowledge) {
            Object[] options = {"  Yes  ", "  No  "};
            int answer = SumUtil.showOptionDialog(getFrame(), "Exit Knowledge Reset confirmation processing?", "Question", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, options, options[1]);
            // Only the first option (index 0) stops: 1 is "No" and -1 a closed dialog. notify is
            // called inside the worker's monitor, as Object.notify requires.
            if (-1 != answer && 1 != answer) {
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
                // The global build stop is issued once, before the first selected project is
                // handled.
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
                        break;
                    }
                }
            }
        }
    }


    /**
     * Shows the configured email when the licence user has no "@", otherwise the licence user
     * itself.
     */
    private void jMenuItemActivityLocalAccountActionPerformed(ActionEvent evt) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                StringBuilder accountName = new StringBuilder();
                String licenseUser = sumConfig.getServerValue("LICENSE_SRV_IUSER");
                if (!licenseUser.contains("@")) {
                    accountName.append(sumConfig.getServerValue("email"));
                } else {
                    accountName.append(licenseUser);
                }
                SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), accountName.toString(), "Local Account Name", JOptionPane.INFORMATION_MESSAGE, Const.messageIcon);
            }
        });
    }


    /**
     * With the communication error icon the status says components do not communicate; otherwise a
     * title containing ": OFF" adds the no-publishing note and a longer display time.
     */
    private void jLabSvcStateMouseEntered(MouseEvent evt) {
        int displayTime = 1500;
        if (Const.commErrorIcon == service_status_icon) {
            jLabSvcState.setText("Communication Error");
            SumUtil.showStatus("Components are Not Communicating", Color.RED, displayTime);
        } else {
            jLabSvcState.setText(" ");
            StringBuilder sb = new StringBuilder();
            int errorCount = 0;
            int workstationCount = 0;
            int publishingCount = 0;
            int offCount = 0;
            int warningCount = 0;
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
            SumUtil.showStatus(sb.toString(), color, displayTime);
        }
    }


    public final JPanel getMainPanel() {
        return mainPanel;
    }


    private void showCard(String cardName) {
        ((CardLayout) cardsPanel.getLayout()).show(cardsPanel, cardName);
    }


    /**
     * Container.add removes a component from its parent before adding it again, so re-adding a
     * panel already present leaves the count unchanged and returns false.
     */
    public final boolean addProcess(ProcessInfo process_info) {
        int componentCount = cardsPanel.getComponentCount();
        cardsPanel.add(process_info.getProcessPanel(), process_info.getDisplayName());
        return cardsPanel.getComponentCount() > componentCount;
    }


    /**
     * Removes the card with the given display name unless it is the start page at index 0; true
     * when the component count dropped.
     */
    protected static boolean removeProcess(String cardName) {
        int componentCount = cardsPanel.getComponentCount();
        int cardIndex = getCardIndex(cardName);
        // the first card is never removed
        if (cardIndex > 0) {
            cardsPanel.remove(cardIndex);
        }
        return cardsPanel.getComponentCount() < componentCount;
    }


    /**
     * Guards only index 0; callers supply an existing index.
     */
    protected static void removeProcess1(int cardIndex) {
        if (cardIndex == 0) {
            return;
        }
        cardsPanel.remove(cardIndex);
    }


    /**
     * Joins base, timestamp and next free number with "_", e.g. "shop_<yyyy_MM_dd_HH_mm_ss>_3"
     * when existing folders end in _0 to _2.
     */
    protected static String generateProjectName(String baseName) {
        Date now = new Date();
        String timeStamp = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss").format(now);
        String processId = fakeProcessId(baseName);
        return baseName + "_" + timeStamp + "_" + processId;
    }


    /**
     * An optional "_" is appended to the base before naming; returns null when mkdir fails, e.g.
     * because the folder exists or the root is missing.
     */
    protected static String makeProjectFolder(String baseName, boolean appendUnderscore) {
        String suffix = appendUnderscore ? "_" : "";
        String projectName = generateProjectName(baseName + suffix);
        String projectFolder = getClassPathRoot() + projectName;
        if (!new File(projectFolder).mkdir()) {
            return null;
        }
        return projectFolder;
    }


    // next free number after the highest trailing number of the existing project folders
    protected static String fakeProcessId(String baseName) {
        // Reads the number after the last "_" of each existing folder name: ids 2, 7 and 3 give
        // "8", no folders give "0". A folder whose suffix is not numeric throws
        // NumberFormatException.
        ArrayList<File> projectFolders = processInfoList.getProjectFolders(baseName);
        ArrayList<Integer> ids = new ArrayList<Integer>();
        for (File folder : projectFolders) {
            String name = folder.getName();
            ids.add(Integer.valueOf(name.substring(name.lastIndexOf("_") + 1)));
        }
        String nextId = "0";
        if (!ids.isEmpty()) {
            Collections.sort(ids);
            nextId = String.valueOf(ids.get(ids.size() - 1).intValue() + 1);
        }
        return nextId;
    }


    @Action
    public void addToProject() {

        // Asks for jars, zips, wars and folders to add to the selected project; other selected
        // files are ignored, and a selection without any of these shows a hint. The parent of the
        // first selection is remembered for the next chooser.
        try {
            int index = processList.getSelectedIndex();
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
            String dirName = selFiles[0].getParent();
            if (null != dirName) {
                saveLastFileOpenPath(dirName);
            }
            // Only one ProjectCreator at a time; a request while one runs is logged and dropped.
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

        // Silently rejects null, blank and dash-containing names and returns false; otherwise
        // creates a numbered project folder and copies the next-run filter files into it.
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
     * by package, and merges them into the project. It reports progress as NamedCount chunks,
     * which process turns into progress bar updates.
     */
    public class ProjectCreator extends JPSwingWorker<Void, NamedCount> {

        /**
         * Worker state: the chosen folders and archives, the target project path, the collector
         * doing the scan, a stop flag, and the package filters applied to collected class names.
         */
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

        /**
         * Include filters are the enabled entries of the project's ".proj_filter_in"; exclude
         * filters are the fixed system package prefixes.
         */
        private void prepareFilters() {
            try {
                packageFilterIn = DebugFlags.readEnabledEntries(projectPath, ".proj_filter_in");
                packageFilterOut = Arrays.asList(SumConstants.systemPackagePrefixes);

            } catch (Exception e) {
                logger.error(e, e);
            }
        }

        /**
         * Called from abortCollection on Escape; cancels the collector and records the stop for
         * isStopRequired.
         */
        public void stopCollection() {

            collector.cancel();
            stopFlag = true;
            return;
        }

        public boolean isStopRequired() {
            return stopFlag;
        }

        /**
         * Converts chunks on the event thread; the final "showLastProgress" chunk also clears
         * createOrUpdateProject, re-enables adding packages in UI mode and selects the stored
         * class in the tree.
         */
        @Override
        public void process(List<NamedCount> chunks) {

            try {
                for (NamedCount chunk : chunks) {
                    String chunkName = chunk.getName();
                    int count = chunk.getCount();
                    if (chunkName.equals("progress")) {
                        if (count == -1) showProgress();
                        else progressBar.setValue(count);
                        setStatusText("Add Classes to Project ...");
                    } else if (chunkName.equals("showProgress")) {
                        progressBar.setVisible(true);
                    } else if (chunkName.equals("setMaxProgress")) {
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

            // The add-packages item stays disabled for the whole run and is re-enabled by the
            // final chunk.
            enableAddPackagesToProject(false);
            NamedCount np = new NamedCount("progress", -1);
            int classCount;
            try {

                publish(new NamedCount[]{new NamedCount("showProgress", 0)});

                boolean cancelFlag;
                // Folders are scanned before archives; a cancel in either returns at once, and the
                // finally block still publishes the final chunk.
                cancelFlag = collector.collectDirectories(dirList);
                if (cancelFlag) {
                    return null;
                }
                cancelFlag = collector.collectJars(jarList);
                if (cancelFlag) {
                    return null;
                }
                ArrayList<String> classList;
                boolean no_package_filter = true;
                // Excluded prefixes are dropped first; if include prefixes exist, only matching
                // names are kept. Example with exclude "java." and include "com.a": "java.util.X"
                // and "org.b.C" are dropped, "com.a.B" is kept.
                if (null == packageFilterIn && null == packageFilterOut) {
                    classList = collector.getCollectedClasses();
                } else {
                    classList = new ArrayList<String>();
                    for (String cn : collector.getCollectedClasses()) {
                        if (null != packageFilterOut && !packageFilterOut.isEmpty()) {
                            no_package_filter = false;
                            if (DebugFlags.startsWithAnyEntry(cn, packageFilterOut)) {
                                continue;
                            }
                        }
                        if (null != packageFilterIn && !packageFilterIn.isEmpty()) {
                            no_package_filter = false;
                            if (DebugFlags.startsWithAnyEntry(cn, packageFilterIn)) {
                                classList.add(cn);
                            }
                        } else {
                            classList.add(cn);
                        }
                    }
                }
                classCount = classList.size();
                publish(new NamedCount[]{new NamedCount("setMaxProgress", classCount)});
                logger.info("Number of Classes collected: " + classCount);
                // An empty result is reported, with a note about the filters when any filter list
                // was non-empty.
                if (classList.isEmpty()) {
                    String message = "Project not updated: no additional classes found";
                    if (!no_package_filter) {
                        message += " in the set specified by the Project Filters";
                    }
                    SumUtil.showMessage(currentPanel, message, "Create Project", JOptionPane.INFORMATION_MESSAGE, null);
                    return null;
                }

                publish(new NamedCount[]{np});
                cancelFlag = collector.isCancelled();
                if (cancelFlag) return null;

                // compareStatus returns 1, 2 or 3 when existing class files would be overwritten
                // by newer, older or mixed versions; any answer but OK (0) ends the run without
                // copying.
                if (null != projectPath) {
                    // check if it is a good idea to overwrite existing classes
                    int rc = SumUtil.compareStatus(projectPath, dirList, jarList);
                    cancelFlag = collector.isCancelled();
                    if (cancelFlag) return null;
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
                        if (0 != returnPressed) return null;
                    }

                    publish(new NamedCount[]{np});
                    // Copies the classes through the filters, then records the chosen sources in
                    // the project's source file.
                    SumUtil.updateProjectMap(projectPath, dirList, jarList, this, packageFilterIn, packageFilterOut);
                    publish(new NamedCount[]{np});
                    publish(new NamedCount[]{np});
                    writeCreatedManuallyRecord();
                }
            } catch (Exception ex) {
                logger.error(ex, ex);
            } catch (InternalError ex) {
                logger.error(ex.toString());
            } catch (Error ex) {
                logger.error(ex.toString());
            } finally {
                publish(new NamedCount[]{new NamedCount("showLastProgress", 0)});
            }

            return null;
        }

        /**
         * Merges the chosen folders and archives into ".project_source", whose lines read
         * "dir=a<sep>b" and "jar=c<sep>d"; substring(4) strips "dir=" or "jar=". Sets drop
         * duplicates and do not keep order, and the two-line form is read as dir first, jar
         * second.
         */
        private void writeCreatedManuallyRecord() {
            File f = new File(projectPath + File.separator + ".project_source");
            Set<String> dirSet = new HashSet<String>();
            Set<String> jarSet = new HashSet<String>();
            if (f.exists()) {
                String text = FileReader2.readText(f).trim();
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
                        sb.append(SumConstants.listSeparators[0]);
                    }
                    sb.append(s);
                    addSeparator = true;
                }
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


    /**
     * The item text names the mode it switches to: reading "Show Project Names" switches the list
     * to version texts and relabels the item "Show Class Names", and the other way round.
     */
    @Action
    public void proj_view_or_class_view() {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                String projViewOrClView = mItemViewEntry_proj_or_class.getText();
                if (projViewOrClView.equals("Show Project Names")) {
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


    /**
     * These tree actions use currentPanel, which updateCardPaneFromList sets when the selected
     * project's card is shown.
     */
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


    /**
     * LicenseCheckListener callback: runs a silent check that is neither the first check nor shows
     * messages.
     */
    @Override
    public void performLicenseCheck(LicenseCheckEvent request) {
        new LicenseValidator(false, false).start();
    }


    private class ProcessListCellRenderer extends JLabel implements ListCellRenderer {

        /**
         * Running projects are bold, blue when studied and green otherwise; projects without an
         * open card get a light grey background; version text replaces the name only in
         * project-name view.
         */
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
            if (process_info.isRunning()) {
                if (process_info.isRunningStudied()) {
                    foreground = ProcessInfo.colorBlue;
                } else {
                    foreground = ProcessInfo.colorGreen;
                }
            }
            setForeground(foreground);
            if (-1 == MainView.getCardIndex(pidName)) {
                setBackground(Color.LIGHT_GRAY);
            } else {
                setBackground(background);
            }

            int style = process_info.isRunning() ? Font.BOLD : Font.PLAIN;
            setFont(getFont().deriveFont(style));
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
     * Stops the running ProjectCreator, if there is one.
     */
    private static synchronized void abortCollection() {
        if (null != createOrUpdateProject) {
            createOrUpdateProject.stopCollection();
        }
    }


    /**
     * Mode 0 lists classes; buildProjectModels below requests mode 1 on the same tree.
     */
    @Action
    public void viewProjectClasses() {
        int index = processList.getSelectedIndex();
        if (index >= 0) {
            DynamicTree tree = ((ProcessInfo) processInfoList.get(index)).getDynamicTree();
            if (null != tree) {
                DynamicTree.allowSwingWorkerBuildTask();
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


    /**
     * Moves a fifth of the remaining distance to the maximum: maximum 100 at 40% gives 40 + 12 =
     * 52. Steps shrink as the bar fills, and once fewer than five units remain the increment is 0.
     */
    public static void showProgress() {
        double percentComplete = progressBar.getPercentComplete();
        int maxValue = progressBar.getMaximum();
        int currentValue = (int) (maxValue * percentComplete);
        int distanceToLimit = maxValue - currentValue;
        int proposedIncrement = distanceToLimit / 5;
        int newValue = currentValue + proposedIncrement;
        if (newValue < maxValue) {
            progressBar.setValue(newValue);
        } else {
            progressBar.setValue(maxValue);
        }
    }


    /**
     * Fills the bar; with reset true it is then hidden and set back to 0 for the next task.
     */
    private static void showLastProgress(boolean resetBackToZero) {
        progressBar.setValue(progressBar.getMaximum());
        if (resetBackToZero) {
            progressBar.setVisible(false);
            progressBar.setValue(0);
        }
    }


    /**
     * Deletes this instance's lock file; appLockName has to have been set by setAppLock.
     */
    protected final void removeAppLock() {
        File lockFile = new File(appLockName);
        if (lockFile.exists()) {
            lockFile.delete();
        }
    }


    // true when another running instance holds a ".ui" lock file in the class path root
    private boolean checkAppLock() {
        // A missing root folder is created and counted as no other instance. Otherwise the ".ui"
        // files are read after a one-second pause, empty ones are skipped, and a file whose
        // process id belongs to a running process matching the jar, main class or application path
        // means another instance is active.
        File rootDir = new File(classPathRoot);
        File[] files = rootDir.listFiles();
        if (null == files) {
            logger.error("Not found " + rootDir.getPath()
                    + " folder which is required. Recovering by creating empty directory");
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
                if (lockContent.isEmpty()) {
                    logger.warn("old format of a lock file is found. Ignoring it");
                    continue;
                }
                if (FileUtils.isProcessRunning(lockContent, "sumeeui.jar", "sum.ee.ui.RaceCatcher", "/Applications/Race Catcher.app")) {
                    return true;
                }
            }
        }
        return false;
    }



    protected boolean getShutdownFlag() {
        return shutDownAppFlag;
    }


    protected boolean isProcessInfoListNull() {
        return processInfoList == null;
    }


    /**
     * Updates the duration label of the selected project every two seconds until cancelled,
     * publishing the label so it repaints on the event thread.
     */
    private class DurationPainter extends JPSwingWorker<Void, Component> {

        @Override
        public void process(List<Component> c) {
            for (Component component : c) {
                try {
                    component.repaint();
                } catch (Exception e) {
                }
            }
        }
 
        @Override
        public Void doInBackground() {
            while (!isCancelled()) {
                try {
                    ProcessInfo pi = getSelectedProject();
                    if (pi != null) {

                        ProcessInfo.RunState runState = pi.getRunState();
                        // For stopped or unknown runs the final duration (end minus start, or "0"
                        // without an end date) is set once; the panel flag keeps later passes from
                        // recomputing it.
                        if (runState == ProcessInfo.RunState.STOPPED || runState == ProcessInfo.RunState.UNKNOWN) {
                            if (!pi.getPanel().getProcessDurationSet()) {
                                java.util.Date  processStartTime = pi.getStartDate();
                                java.util.Date  processEndTime = pi.getEndDate();
                                
                                String timeStr = "0";
                                if (processEndTime != null) {
                                    long  elapsed = processEndTime.getTime() - processStartTime.getTime();
                                    timeStr = SumUtil.formatDuration(elapsed, true);                                
                                    pi.getPanel().setDurationLabel(timeStr);
                                }
                                else {
                                    pi.getPanel().setDurationLabel(timeStr);
                                }
                                pi.getPanel().setProcessDurationSet();  // stop running again
                                publish(pi.getPanel().getDurationLabel());
                            }
                        }
                        else {
                            // For runs still going, the time elapsed since start is recomputed on
                            // every pass.
                            java.util.Date startTime = pi.getStartDate();
                            
                            long  currentTime = java.util.Calendar.getInstance().getTimeInMillis();
                            long  elapsed = currentTime - startTime.getTime();
                            
                            String timeStr = SumUtil.formatDuration(elapsed, false);
    
                            pi.getPanel().setDurationLabel(timeStr);
    
                            publish(pi.getPanel().getDurationLabel());
                        }
                    }
                }
                catch(Exception e){
                }
                try {
                    SumUtil.sleepMillis(2000L);
                }
                catch(InterruptedException e){
                }
            }
            return null;
        }

    }


    /**
     * Shows the local address from the default route and the NodeManager port, or a note when no
     * port is configured.
     */
    @Action
    public void showConsoleConnectionInfo() {
        StringBuilder message = new StringBuilder();
        try {
            message.append("IP Address: ");
            message.append(DefaultRouteInfo.getInstance().getLocalAddress());
        } catch (Exception ex) {
            logger.error(ex, ex);
            message.append("Exception: ");
            message.append(ex);
        }
        message.append("\n");
        if (gateWayPort != -1) {
            message.append("Port: ");
            message.append(String.valueOf(gateWayPort));
        } else {
            message.append("No setting for NodeManager port");
        }
        SumUtil.showMessage(getFrame(), message.toString(), "Address and Port", JOptionPane.INFORMATION_MESSAGE, null);
    }


    /**
     * Builds an environment variable name from fixed pieces and compares its value with the hex
     * encryption of a fixed word; only on a match is the uncaught exception logged, otherwise it
     * is dropped.
     */
    private void showUncaught(Thread t, Throwable e)
    {
        StringBuilder nmNodeUIDebuger = new StringBuilder();
        nmNodeUIDebuger.append("sum4jta".toUpperCase());
        nmNodeUIDebuger.append("UI");
        nmNodeUIDebuger.append("_");
        nmNodeUIDebuger.append("debug");
            
        String __debug =  System.getenv(nmNodeUIDebuger.toString());
        boolean __debugExecMode = ((__debug != null && __debug.length() > 0 && __debug.equals(Crypter.getInstance().encryptToHex("show".getBytes())))) ? true : false;

        if (__debugExecMode) {
            logger.error("UncaughtExceptionHandler, thread: " + t.getName() + " " + e, e);
        }
    }


    /**
     * Validates the license in the background and reports progress and results to the UI.
     */
    class LicenseValidator extends JPSwingWorker<Void, NamedCount> {
        
        /**
         * _origCall marks the first check from the constructor and _showMsg whether results are
         * shown; _activatedByMenuVerifyAction is true only for the menu check (not original,
         * showing), which selects a different licence text.
         */
        LicenseManager licenseChecker;
        private final static String popupError = "PopupError";
        private final static String popupInfo = "PopupInfo";
        
        LicenseValidator(boolean origCall, boolean showMsg) {
            licenseChecker = LicenseManager.getInstance();
            // While this is true, NodeManagerReceiver leaves its read loop after the current
            // message, until enable() clears it again after a successful check.
            licenseNeedsActivation = true;
            this._origCall = origCall;
            this._showMsg = showMsg;
            this._activatedByMenuVerifyAction = !this._origCall && this._showMsg;
        }
        
        boolean _origCall = false;
        boolean _showMsg;
        boolean _activatedByMenuVerifyAction;
        
        /**
         * Runs on the event thread for each batch. Error chunks, except tamper messages, restart
         * the application after asking whether to retry or go back to login. Info chunks enable
         * the UI, load the project list when needed, set the service icon and show the result and
         * any update notice.
         */
        @Override
        public void process(List<NamedCount> ncs) {
            _saved_license_error_msg = null;
            Object[] options = {"Back to login", "Retry"};
            
            try {            
                for (NamedCount nc: ncs) {
                    String what = nc.getName();
                    int cnt = nc.getCount();

                    if (what.startsWith(popupError)) {
                        enableReportingMachinesView1(false);
                        String err = what.substring(popupError.length());
                        // Tamper messages only get an error dialog, and the application keeps
                        // running.
                        if (what.contains("Detected product modifications")) {
                            SumUtil.showMessage(mainPanel, err, "License Status", JOptionPane.ERROR_MESSAGE, null);
                        } else {
                            String argument[] = null;
                            int choice =
                                SumUtil.showOptionDialog(
                                    getFrame(),
                                    err.toString(),
                                    "License Status",
                                    JOptionPane.OK_OPTION,
                                    JOptionPane.ERROR_MESSAGE,
                                    null,
                                    options,
                                    options[1]);
                            // Retry (index 1) or a closed dialog restarts with the stored login,
                            // password and domain as -D arguments; for the special login value
                            // checked here the stored credentials are cleared instead. "Back to
                            // login" (index 0) restarts without arguments.
                            if (1 == choice || -1 == choice) {
                                logger.info("license error: " + err + ".  Login screen is next");
                                String login = sumConfig.getServerValue("LICENSE_SRV_IUSER");
                                if (login.equals("ec2user")) {
                                    String[] keys = new String[] { "LICENSE_SRV_IUSER", "LICENSE_SRV_IUSERPWD", "LICENSE_SRV_USERDOM" };
                                    String[] values = new String[] { "", "", "" };
                                    sumConfig.setServerValues(keys, values);
                                } else {
                                    String password = sumConfig.getServerValue("LICENSE_SRV_IUSERPWD");
                                    String domain = sumConfig.getServerValue("LICENSE_SRV_USERDOM");
                                    argument = new String[] { "-Duser=" + login, "-Dpwd=" + password, "-Ddom=" + domain };
                                }
                            }
                            restartApp(argument);
                            System.exit(0);
                        }
                    }
                    else if (what.startsWith(popupInfo)) {
                        enable(licenseChecker, false);
                        MainView currentUIInstance = RaceCatcher.getMainView();
                        // The first check always loads the projects; later checks load them only
                        // when the list has not been created.
                        if (this._origCall) {
                            if (!isCloudStdDom()) {
                            }
                            currentUIInstance.loadProcesses();
                        } else {
                            if (currentUIInstance.isProcessInfoListNull()) {
                                currentUIInstance.loadProcesses();
                            }
                        }

                        setServiceIcon(true);
                        if (_showMsg) {
                            String message = what.substring(popupInfo.length());
                            // A message equal to the bare product title gets " -  licensed
                            // version" appended; with a newer version available a modal dialog
                            // shows the notice together with the change log.
                            if (message.equals("Race Catcher")) {
                                message += " -  licensed version";
                            }
                            SumUtil.checkForUpdates(true);
                            if (SumUtil.isNewVersionAvailable()) {
                                String msg = SumUtil.getNewVersionMessage(true);
                                showModalVersionInfoDialog(message, msg, "License Status");
                            } else {
                                SumUtil.showMessage(mainPanel, message, "License Status", JOptionPane.INFORMATION_MESSAGE, null);
                            }
                        }

                        // Silent checks still offer an upgrade when a newer version exists.
                        if (!_showMsg && SumUtil.isNewVersionAvailable()) {
                            String msg = SumUtil.getNewVersionMessage(true);
                            MainView.this.showVersionInfoDialog(msg, "Upgrade Race Catcher Version");
                        }
                    }
                    else if (what.equals("progress")) {
                        if (cnt == -1) {
                            showProgress();
                        }
                        else {
                            progressBar.setValue(cnt);
                        }
                    }
                    else if (what.equals("showProgress")) {
                        progressBar.setValue(0);
                        progressBar.setVisible(true);
                    }
                    else if (what.equals("setMaxProgress")) {
                        progressBar.setMaximum(cnt);
                        progressBar.setVisible(true);
                        progressBar.setValue(1);
                    }
                    else if (what.equals("showLastProgress")) {
                        setLicenseIcon();
                        refreshMainPanel(true);
                        showLastProgress(true);
                    }
                    else {
                        showProgress();
                    }
                }
            } catch (Exception ex) {
                logger.error(ex, ex);
            }
        }

        public void publishStep() {
            publish(new NamedCount[] { new NamedCount("progress", -1) });
        }

        @Override
        public Void doInBackground() {
            try {
                // Five progress steps in total; the catch below advances two of them.
                publish(new NamedCount[] { new NamedCount("setMaxProgress", 5) });
                String msg = "License check failed.";
                boolean error = true;
                try {
                    // A normal return leaves error true with "License check failed.". Only a
                    // rethrown CodedException reaches the catch, where a tamper message or a
                    // disallowed agent stay errors and a licence status of 0 or -1 turns the
                    // result into information.
                    checkLicense(null);
                } catch (CodedException ce) {
                    publishStep();
                    publishStep();
                    String message = ce.getMessage();
                    if (message != null && message.contains("Detected product modifications")) {
                        String[] getLastMessage = message.split("Message:");
                        msg = "License check failed: " + getLastMessage[getLastMessage.length-1];
                        error = true;
                    } else if (!licenseChecker.isAgentAllowed()) {
                        msg = "License check failed: not suitable for Race Catcher user interface";
                        error = true;
                    } else {
                        int reason = licenseChecker.getLicenseStatus();
                        msg = licenseChecker.getLicenseText(_activatedByMenuVerifyAction);

                        licenseHealthToolTip = msg;

                        if (reason == 0 || reason == -1) {
                            error = false;
                        }
                    }
                }

                String base = !error ? popupInfo : popupError;
                // A null licence text is replaced by the NodeManager start hint.
                if (msg ==  null) {
                    msg = "One of the components did not start automatically.  \nYou can start it from command console by typing:" + startNmHelpCommand;
                }
                publish(new NamedCount[] { new NamedCount(base + msg, 0) });
            } catch (Exception ex) {
                logger.error(ex, ex);
                return null;
            } finally {
                // Runs whatever happened: updates UI mode, publishes the final chunk, re-enables
                // the verify item and, on the first check, registers the view as licence listener
                // so later checks arrive through performLicenseCheck.
                setUiMode();
                publish(new NamedCount[] { new NamedCount("showLastProgress", 0) });
                licenseVerifyMenuItem.setEnabled(true);
                if (this._origCall) {
                    licenseChecker.addListener(RaceCatcher.getMainView());
                }
            }
            return null;
        }
    }


    @Action
    public void Introduction() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                // Shows both wizard panels on demand; the stage returned by the first is passed to
                // the second.
                IntroWizard.showSecondPanel(IntroWizard.showFirstPanel());
            }
        });
    }

    
    /**
     * "card2" is the start page added first in initComponents.
     */
    @Action
    public void showStartPage() {
        CardLayout cardLayout = (CardLayout) (cardsPanel.getLayout());
        cardLayout.show(cardsPanel, "card2");
    }

    
    /**
     * Draws each contention by name; toggles that are enabled but not visible count as unresolved,
     * get a question icon, and trigger onQuestionIcon for the selected project.
     */
    private class ProcessContentionsListCellRenderer extends JLabel implements ListCellRenderer {
        
        /* This is the only method defined by ListCellRenderer.  We just reconfigure the Jlabel each time we're called*/
        @Override
        public Component getListCellRendererComponent(
            JList list, // the list
            Object obj, // value to display
            int index, // cell index
            boolean iss, // is the cell selected
            boolean chf) { // the list and the cell have the focus

            NamedToggle nt = (NamedToggle)obj;
            String s = nt.getName();
            boolean questionable = nt.isEnabled();
            boolean hidden = nt.isVisible();
            
            if (questionable && !hidden) {
                int idx = processList.getSelectedIndex();
                if (idx >= 0) {
                    ProcessInfo pi = (ProcessInfo) processInfoList.get(idx);
                    onQuestionIcon(pi, nt);
                }
                setIcon(Const.questionIcon);
                setToolTipText("Requires resolution. Click to resolve");
            }
            else {
                setToolTipText(null); //no tool tip
                setIcon(null);
            }

            setOpaque(true);
            Color background;
            Color foreground;

            // check if this cell is selected
            if (iss) {
                background = list.getSelectionBackground();
                foreground = list.getSelectionForeground();
            } else { // unselected
                background = list.getBackground();
                foreground = list.getForeground();
            };

            setForeground(foreground);
            setBackground(background);
            
            setText(s);
            return this;
        }
    }

        
    /**
     * Warns about running projects, asks for a destination folder and a final Start, then runs
     * KnowledgeBaseBackup there; "Cancel" (index 1) ends at either question.
     */
    @Action
    public void backupKnowledgeBaseAndStartFresh() {
        Object[] options = {"Start", "Cancel"};        
        
        //check for active projects
        if (deteminActivesPresent()) {
            StringBuilder msg = new StringBuilder("There is at least one active project.\n");
            msg.append("If you continue, new information from active projects will be lost.\n");
            
            int choice = SumUtil.showOptionDialog(
                    getFrame(),
                    msg.toString(),
                    "Knowledge Base Backup and Reset Activity Warning",
                    JOptionPane.OK_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    options[1]);
            if (1 == choice) {
                return;
            }
        }
            // get backupDestination
            FileViewFrame fileViewFrame = new FileViewFrame("");
            File destinationDir1 = fileViewFrame.chooseDirectoryLocation("Choose Backup Destination Directory", true);
            if (null == destinationDir1) {
                return;
            }
            StringBuilder builder = new StringBuilder();
            builder.append("Destination selected: ").append(destinationDir1.getPath());
            builder.append("\n");
            builder.append("Please do not start ARM Enabled processes while backup and reset runs.\n");
            builder.append("Press Start to start Backup and reset process.");

            int choice = SumUtil.showOptionDialog(
                getFrame(),
                builder.toString(),
                "Knowledge Base Backup and Reset",
                JOptionPane.OK_OPTION,
                JOptionPane.WARNING_MESSAGE,
                null,
                options,
                options[1]);
            if (1 == choice || -1 == choice) {
                return;
            }
            setStatusText("Backup knowledge Base and reset to original state");
            try {
                (new KnowledgeBaseBackup(destinationDir1.getPath())).execute();                    
            } catch (Exception ex) {
                String logmsg = "Failed to backup kb.\n";
                logger.error(logmsg);
                SumUtil.showMessage(mainPanel, logmsg + ex.getMessage(), "Race Catcher Configuration Error", JOptionPane.ERROR_MESSAGE, null);        
            }
    }


    @Action
    public void restoreKnowledgeBaseFromBackup() {
        Object[] options = {"Start", "Cancel"};
        
        // Restoring over a knowledge base that holds more than the ignore projects asks for
        // confirmation first.
        if (processInfoList.hasOtherThanIgnoreProjects()) {
            StringBuilder builder = new StringBuilder("Current Knowledge Base is not empty. ");
            builder.append("If you continue, current content will be lost.\n");
            builder.append("We recomend to back it up first.\n");

            int choice = SumUtil.showOptionDialog(
                getFrame(),
                builder.toString(),
                "Knowledge Base Restore Activity Warning",
                JOptionPane.OK_OPTION, 
                JOptionPane.WARNING_MESSAGE, 
                null, 
                options, 
                options[1]);
            if (1 == choice || -1 == choice) {
                return;
            }
        }

        // With a configured saved root the user only confirms its parent folder, found by cutting
        // the trailing separator and "saved_kb": "/data/saved_kb" gives "/data". Without one the
        // user picks the folder.
        String destinationDir = KnowledgeBaseBackup.getSavedKbRoot();
        if (destinationDir == null) {
            // get restore folder
            FileViewFrame fileViewFrame = new FileViewFrame("");
            File destinationDir1 = fileViewFrame.chooseDirectoryLocation("Choose 'saved_kb' directory", false);
            if (null == destinationDir1) {
                return;
            }
            destinationDir = destinationDir1.getPath();
        } else {
            // configured, get confirmation of location
            FileViewFrame fileViewFrame = new FileViewFrame("");
            String backupSubL = File.separator + "saved_kb";
            String configuredDirlocation = destinationDir.substring(0, destinationDir.length() - backupSubL.length());
            if (null == fileViewFrame.confirmDirectoryLocation(new File(configuredDirlocation), "Choose Restore from Directory")) {
                return;
            }
        }

        // select backup directory
        Vector<String> v = new Vector<String>();
        // Every entry of the backup root is offered by name; the combo starts with no selection,
        // and no selection after Start does nothing.
        File baseDir = new File(destinationDir);
        File[] baDirs = baseDir.listFiles();
        for (File baDir: baDirs) {
            v.add(baDir.getName());
        }
        JComboBox diskHosts = new JComboBox(v);
        diskHosts.setSelectedIndex(-1);
        int choice = SumUtil.showOptionDialog(
            getFrame(),
            diskHosts,
            "Select a Backup",
            JOptionPane.OK_OPTION, 
            JOptionPane.PLAIN_MESSAGE,
            null,
            options,
            options[1]);
        if (1 == choice) {
            return;
        }
        String selectedBackup = (String)diskHosts.getSelectedItem();
        if (selectedBackup != null) { 
            setStatusText("Backup knowledge Base and reset to original state");
            try {                
                KnowledgeBaseRestore restoreTask = new KnowledgeBaseRestore(destinationDir);
                restoreTask.setSource(selectedBackup);
                restoreTask.execute();                    
            } catch (Exception ex) {
                String logmsg = "Failed to restore kb.\n";
                logger.error(logmsg);
                SumUtil.showMessage(getFrame(), logmsg + ex.getMessage(), "Race Catcher Configuration Error", JOptionPane.ERROR_MESSAGE, null);
            }
        }
    }


    protected static Icon getHealthIcon() {
        return licenseStatusIcon;
    }


    protected static Icon getMrSvcIcon() {
        return mrServiceRunsStatusIcon;
    }


    protected static void setMrSvcIcon(Icon icon) {
        mrServiceRunsStatusIcon = icon;
    }

    
    protected static synchronized void setPublishEnableStatusIcon(Icon icon) {
        publisherEnabledStatusIcon = icon;
    }

    
    protected static synchronized Icon getPublishingEnabledStatusIcon() {
        return publisherEnabledStatusIcon;
    }

    
    /**
     * Picks the licence icon by check mode: mode 1 orange with a licence key and green without;
     * mode 2 grey or orange when the server name field carries error text, else red for owners and
     * green for others; mode 3 aqua; any other mode red with the most specific error text as
     * tooltip, or purple when no text is known. Licensed branches prepare licCipher.
     */
    private void setLicenseIcon() {
        licenseStatusIcon = null;
        LicenseManager licMan = LicenseManager.getInstance();
        int checkMode = licMan.getCheckMode();
        
        switch (checkMode) {
            case 1:
                    String licenseKey = licMan.getLicenseKey();
                    if (licenseKey != null) {
                        licenseStatusIcon = Const.orangeBallIcon;
                    } else {
                        licenseStatusIcon = Const.smallGreenBallIcon;
                    }
                    try {
                        initializeLicCipher();
                    } catch (Exception ex) {
                        logger.error("do we have the licensed user name in config?" + ex, ex);
                    }
                    break;

            case 2:
                    String xmlErrorMessage = licMan.getServerName();
                    if (licenseStatusIcon == null) {
                        if (xmlErrorMessage == null) {
                            if (licMan.isOwner()) {
                                licenseStatusIcon = Const.redBallIcon;
                            }
                            else {
                                licenseStatusIcon = Const.smallGreenBallIcon;
                                initializeLicCipher();
                            }
                        }
                        else {
                            if (xmlErrorMessage.contains("temporary unable")) {
                                licenseStatusIcon = Const.greyBallIcon;
                            }
                            else {
                                licenseStatusIcon = Const.orangeBallIcon;
                            }
                            licenseHealthToolTip = xmlErrorMessage;
                        }
                    }
                    break;

            case 3:
                    licenseStatusIcon = Const.aquaBallIcon;
                    initializeLicCipher();
                    break;

            default:
                    xmlErrorMessage = licMan.getServerName();
                    String generalError = licMan.getLicenseInfo();
                    licenseStatusIcon = Const.redBallIcon;
                    if (xmlErrorMessage != null) {
                        if (xmlErrorMessage.contains("Unexpected response from server. Check if this is indeed a URL for a license server.")) {
                            licenseHealthToolTip = "Check License Server URL configuration";
                        } else if (xmlErrorMessage.contains("temporary unable")) {
                            licenseHealthToolTip = xmlErrorMessage;
                       }
                    } else if (generalError != null) {
                        licenseHealthToolTip = generalError;
                    } else if (licMan.isExpired()) {
                        licenseHealthToolTip = "License expired";
                    } else {
                        if (_saved_license_error_msg != null) {
                            licenseHealthToolTip = _saved_license_error_msg;
                        }
                        licenseStatusIcon = Const.purpleBallIcon;
                    }
                    break;
        }
        
        licenseStatusIconHasChanged = true;
    }


    @Action
    public void purchasePage() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                String iternetAddress = "https://vendor.example/race-catcher-pricing/";
                SumUtil.openUri(iternetAddress);
            }
        });
    }


    /**
     * Starts a new launcher process: bin/sumui, with ".bat" on Windows, under the SUMDIR property
     * or SUM4JAVA variable, first argument "3", then the given arguments, quoted on Windows, in
     * the bin directory. Without either setting nothing is started; callers exit afterwards.
     */
    protected static void restartApp(String[] arg) {
        try {
            String cmd[] = null;
            String sumDir = System.getProperty("SUMDIR");
            if (sumDir == null) {
                sumDir = System.getenv("SUM4JAVA");
            }
            if (sumDir != null) {
                String sumBinDir = sumDir + File.separator + "bin" + File.separator;
                String cmdToExecute = sumBinDir + "sumui";

                if (OsUtils.isWindows()) {
                    cmdToExecute += ".bat";
                }

                // Two fixed slots plus the extra arguments, e.g. three arguments give an array of
                // five: ["<dir>/bin/sumui", "3", a, b, c].
                int tot = 2;
                if (arg != null) {
                    tot += arg.length;
                }                
                cmd = new String[tot];
                cmd[0] = cmdToExecute;
                cmd[1] = "3";
                
                if (arg != null) {
                    int i = 0;
                    int j = 2;
                    if (OsUtils.isWindows()) {
                        for (; i < arg.length; ++i) {
                            cmd[j++] = "\"" + arg[i] + "\"";
                        }
                    }
                    else {
                        for (; i < arg.length; ++i) {
                            cmd[j++] = arg[i];
                        }
                    }
                }

                ProcessBuilder b = new ProcessBuilder(cmd);
                b.directory(new File(sumBinDir));
                                                               
                b.start();
            }
        }
        catch (Exception e) {
            logger.error(e, e);
        }
    }

    
    @Action
    public void showAllFilters() {

        ProcessInfo pi = getSelectedProject();
        if (pi == null) {
            return;
        }
        FilterPanel.createAndShow(getFrame(), pi);
    }


    /**
     * Seeds a new project with the next-run filters: ".proj_filter_in" and ".method_dns" are
     * copied from the filter folder when they exist, and ".proj_dns" is written from the built-in
     * excluded package list in every case. The filter folder is under local application data on
     * Windows and under SUM4JAVA or SUMDIR elsewhere.
     */
    public void setNewProjectFiltersFromNextRun(String projectDir) {
        if (projectDir == null) {
            return;
        }

        String sumDir = null;
        if (OsUtils.isWindows()){
            StringBuilder  tmp = new StringBuilder().append(SumUtil.localAppDataPath());
            tmp.append(File.separator).append("TSI");
            tmp.append(File.separator).append("sum4jta").append("sv_filters");
            sumDir = tmp.toString();
        }
        else {
            sumDir = System.getenv("SUM4JAVA");
            if (sumDir == null) {
                sumDir = System.getProperty("SUMDIR");
            }
            sumDir += File.separator + "sv_filters";
        }

        StringBuilder  tmp = new StringBuilder(sumDir);            
        tmp.append(File.separator).append(".proj_filter_in");
        String srcFilterFile = tmp.toString();

        File fsrcFilterFile = new File(srcFilterFile);
        if (fsrcFilterFile.exists()) {
            File fnewFilterFile = new File(projectDir + File.separator + ".proj_filter_in");
            try {
                SumUtil.copyFile(fsrcFilterFile, fnewFilterFile);
            } catch (Exception e) {
                logger.error(e, e);
            }
        }

        // create .proj_dns file
        String projDnsFile = projectDir + File.separator + ".proj_dns";
        try {
            FileUtils.writeBytesToFile(projDnsFile, SumConstants.buildExcludedPackageList().getBytes());
        } catch (Exception e) {
            logger.error(e, e);
        }

        // copy .method_dns file
        tmp = new StringBuilder(sumDir);
        tmp.append(File.separator).append(".method_dns");
        String srcDNSFile = tmp.toString();
        fsrcFilterFile = new File(srcDNSFile);
        if (fsrcFilterFile.exists()) {
            File fnewFilterFile = new File(projectDir + File.separator + ".method_dns");
            try {
                SumUtil.copyFile(fsrcFilterFile, fnewFilterFile);
            } catch (Exception e) {
                logger.error(e, e);
            }
        }
    }
    
    
    @Action
    public void showOtherCard() {
        // this always talks about selected project
        int selectedProjectIdx = processList.getSelectedIndex();
        // The indicator is flipped before showing so the panel switches to its other card; nothing
        // happens without a selected project or panel.
        if (selectedProjectIdx > -1) {
            ProcessInfo pi = (ProcessInfo) processInfoList.getElementAt(selectedProjectIdx);
            if (pi == null) {
                return;
            }
            ProcessPanel panel = pi.getPanel();
            if (panel == null) {
                return;
            }
            panel.flipShownCardIndicator();
            panel.showOtherCard();
        }
    }


    @Action
    public void showAndEnableNextRunFilter() {
        String nextRunLoc = sumConfig.getCommonValue("NEXT_RUN");
        // switched off (empty), they are still shown from the install folder, to switch on again
        if (nextRunLoc.isEmpty()) {
            nextRunLoc = sumConfig.getInstallDir() + File.separator + "sv_filters";
        }
        FilterPanel.createAndShow(getFrame(), nextRunLoc);
    }


    @Action
    public void showEULA() {
        try {
            SwingUtilities.invokeLater(new Runnable() {

                @Override
                public void run() {
                    String iternetAddress = "https://vendor.example/license_agreement.html";
                    SumUtil.openUri(iternetAddress);
                }
            });
        } catch (Exception seeYouByLater) {
            logger.error(seeYouByLater, seeYouByLater);
        }
    }


    @Action
    public void sendEmailToSupport() {
        String server = "support@vendor.example";
        SumUtil.sendMail(server, logger);
    }

    
    public void showHelpPage() {
        SwingUtilities.invokeLater(new Runnable() {

            @Override
            public void run() {
                String iternetAddress = "https://vendor.example/race-catcher-help-contents";
                SumUtil.openUri(iternetAddress);
            }
        });
    }


    protected void processListRefresh() {
        if (processList != null) {
            processList.repaint();
        }
    }


    /**
     * Reloads the host table only when one is installed; needs reportingHosts to exist.
     */
    void showSelectedConnections() {
        if (reportingHosts.hasTable()) {
            reportingHosts.reload();
        }
    }


    /**
     * Shows LOG_PATH/jta.log in a modal, resizable dialog with a right-click menu to clear the log
     * or copy the selection; an empty log gets an information message.
     */
    @Action
    public void viewLog() {
        try {
            final String logTitle = "Log";
            final String logPathShort = "jta.log";
            String logFilePath = sumConfig.getCommonValue("LOG_PATH") + File.separator + logPathShort;
            String contents = FileReader2.readFile(new File(logFilePath));
            if (contents.isEmpty()) {
                SumUtil.showMessage(mainPanel, logTitle + " is empty.", "Information", JOptionPane.INFORMATION_MESSAGE, Const.iconMain32);
                return;
            }

            JFrame frame = this.getFrame();
            frame.setIconImage(Const.iconMainImage);

            final JTextArea textarea = new JTextArea(50, 150);
            StringBuilder strb = new StringBuilder();
            // Rebuilds the text line by line, so it ends with a single newline.
            String[] lines = contents.split("\n");
            for (String line : lines) {
                strb.append(line).append("\n");
            }
            textarea.setText(strb.toString());
            JScrollPane scrollPane = new JScrollPane(textarea);

            textarea.addMouseListener(new MouseAdapter() {

                public void mouseReleased(MouseEvent e) {
                    handlePopup(e);
                }

                public void mousePressed(MouseEvent e) {
                    handlePopup(e);
                }

                private void handlePopup(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        Object src = e.getSource();
                        JPopupMenu popupMenu = getErrLogPopupMenu(src);
                        int x = e.getX();
                        int y = e.getY();
                        popupMenu.show(e.getComponent(),
                                x, y);
                    }
                }
            });

            JDialog jobThresholdsDialog = new JDialog(frame, logTitle);
            jobThresholdsDialog.setPreferredSize(new Dimension(550, 350));
            jobThresholdsDialog.setContentPane(scrollPane);
            jobThresholdsDialog.pack();
            jobThresholdsDialog.setModal(true);
            jobThresholdsDialog.setResizable(true);
            SumUtil.getCenterPoint(jobThresholdsDialog);
            SumUtil.centerOn(jobThresholdsDialog, frame);
            jobThresholdsDialog.setVisible(true);

        } catch (Exception e) {
            logger.error(e, e);
        }
    }


    /**
     * Rolls over the root logger's "R1" appender when it is a RollingFileAppender, which starts a
     * new log file; other appender types are left as they are.
     */
    private void clearJtaLog() {
        try {
            FileAppender appender = (FileAppender) Logger.getRootLogger().getAppender("R1");
            if (appender instanceof RollingFileAppender) {
                ((RollingFileAppender) appender).rollOver();
            }

        } catch (Exception e) {
            logger.error(e);
        }
    }


    /**
     * Empty text gives an empty menu; otherwise "Clear" rolls the log over and empties the view,
     * and "Copy" copies the selected text.
     */
    private JPopupMenu getErrLogPopupMenu(Object src) {
        JPopupMenu menu = new JPopupMenu();

        try {
            final JTextArea _ta = (JTextArea) src;
            final String str = _ta.getText();
            if (str.isEmpty()) {
                return menu;
            }

            JMenuItem mi1 = menu.add(new JMenuItem("Clear"));
            mi1.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    clearJtaLog();
                    _ta.setText("");
                }
            });

            JMenuItem mi2 = menu.add(new JMenuItem("Copy"));
            mi2.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {

                    SumUtil.copyToClipboard(_ta.getSelectedText());
                }
            });
        } catch (Exception e) {
        }

        return menu;
    }


    /**
     * True when any project reports isRunning; scanning errors are logged at info level and keep
     * the result found so far.
     */
    private boolean deteminActivesPresent() {
        boolean act_present = false;
        try {
            for (int ii = processInfoList.size() - 1; (ii >= 0); --ii) {
                ProcessInfo pi = (ProcessInfo) processInfoList.get(ii);
                if (pi.isRunning()) {
                    act_present = true;
                    break;
                }
            }
        } catch (Exception e) {
            if (DebugFlags.isInfoEnabled()) {
                logger.info(e, e);
            }
        }
        return act_present;


    }


    /**
     * Adds a stronger warning when projects are running; "Cancel" or closing the dialog ends,
     * otherwise ClearCurrentKnowledge runs in the background.
     */
    @Action
    public void clearCurrentKnowledge() {
        Object[] options = {"Lose current analysis",
            "Cancel"};
        StringBuilder sb = new StringBuilder();
        sb.append("Existing knowledge will be lost. Consider 'Backup and Reset Knowledge Base' instead.\n");
        boolean act_prezent = deteminActivesPresent();
        if (act_prezent) {
            sb.append("\nThere is at least one active project.\n");
            sb.append("If you continue, the information from active projects will be lost.\n");
        }
        int n = SumUtil.showOptionDialog(this.getFrame(),
                sb.toString(),
                "Warning",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[1]);

        if ((1 == n) || (-1 == n)) { //Cancel
            return;
        }

        this.setStatusText("Reset to original state");
        try {
            new ClearCurrentKnowledge().execute();

        } catch (Exception e) {
            String msg = "Failed to clear current knowledge.\n";
            logger.error(msg);
            SumUtil.showMessage(mainPanel, msg + e.getMessage(), "Race Catcher " + msg, JOptionPane.ERROR_MESSAGE, null);
        }
    }


    /**
     * After confirmation the reset worker starts through clearCloudKb, which keeps a reference so
     * the progress bar click can stop it.
     */
    @Action
    public void clearCloudKnowledge() {
        Object[] options = {"Continue",
            "Cancel"};
        StringBuilder sb = new StringBuilder();
        sb.append("The knowledge of application reliability, as transmitted from the cloud installation, will be reset.\n ");
        sb.append("You may want to \"Clear all Local Knowledge\", as well, using provided here separate command");

        int n = SumUtil.showOptionDialog(this.getFrame(),
                sb.toString(),
                "Warning",
                JOptionPane.YES_NO_OPTION,
                JOptionPane.WARNING_MESSAGE, null, options, options[1]);

        if ((1 == n) || (-1 == n)) { //Cancel
            return;
        }

        this.setStatusText("Re-setting cloud knowledge");
        try {
            clearCloudKb();
        } catch (Exception e) {
            logger.error(e);
        }
    }


    /**
     * Queues a refilter request when reporting hosts are known and a filter address request when
     * Const.getEnabled() is true; both go through the lazy sender and are not sent if it does not
     * exist yet.
     */
    @Action
    public void pushFiltersToSumapInVPC_Lan() {
        StringBuilder sb = new StringBuilder();

        if ((reportingHosts != null) && (!reportingHosts.isEmpty())) {
            sb.delete(0, sb.length());
            sb.append("Hello SUMEEUI").append("-").append("Nm_re_fil");
            RaceCatcher.getMainView().addToLazySender(sb.toString());
        }
        if (Const.getEnabled()) {
            sb.delete(0, sb.length());
            sb.append("Hello SUMEEUI").append("-").append("Aio2nm_send_ap_addr");
            sb.append(",").append("filter");
            RaceCatcher.getMainView().addToLazySender(sb.toString());
        }
    }


    @Action
    public void pushFiltersToSumapSsh() {
        try {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    PushFiltersToCloudAggregatorPanel.createAndShow("Copy filters to Cloud machine(s)");
                }
            });
        } catch (Exception e) {
            logger.error(e);
        }
    }


    @Action
    public void refreshNm() {
        try {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    PushFiltersToCloudAggregatorPanel.createAndShow("Refresh Node");
                }
            });
        } catch (Exception e) {
            logger.error(e, e);
        }
    }


    @Action
    public void rePublish() {
        try {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    PushFiltersToCloudAggregatorPanel.createAndShow("Re-Publish");
                }
            });
        } catch (Exception e) {
            logger.error(e, e);
        }
    }


    /**
     * Opens the reset dialog on the event thread; the event argument is not used.
     */
    public void sendClearKb1(ActionEvent e) {
        try {
            javax.swing.SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    PushFiltersToCloudAggregatorPanel.createAndShow("Reset Application Reliability Knowledge");
                }
            });
        } catch (Exception ee) {
            logger.error(ee, ee);
        }
    }


    /**
     * Opens the editions page only if the site answers; otherwise tells the user it cannot
     * connect.
     */
    @Action
    public void explainEditions() {
        if (HttpUtil.checkUrlAvailable("http://vendor.example").equals("Success")) {
            String uri = "https://vendor.example/race-catcher-pricing/";
            SumUtil.openUri(uri);
        } else {
            String msg = "Cannot connect to \n" +
                    "https://vendor.example/race-catcher-pricing/";
            SumUtil.showMessage(this.getFrame(), msg, "Information",
                    JOptionPane.INFORMATION_MESSAGE, null);
        }
    }


    /**
     * Toggles the selected project between all classes and filtered classes, based on its current
     * filter state.
     */
    @Action
    public void seeFilteredInPackages() {
        ProcessInfo pi = getSelectedProject();
        if (pi != null) {
            if (pi.isFilterEnabled()) {
                pi.showAllKlasses();
            } else {
                pi.showFilteredKlasses();
            }
        }
    }


    public void resendReporters() {
        addToLazySender("Hello SUMEEUI-ResendReportingNm");
    }


    /**
     * The reference is kept so progressBarMouseReleased can offer to stop this worker;
     * nullClearCloudKnowledgeObject releases it.
     */
    private void clearCloudKb() {
        try {
            clear_cloud_knowledge = new ClearCloudKnowledge(this);
            clear_cloud_knowledge.execute();
        } catch (Exception e) {
            String msg = "Failed to clear cloud application knowledge.\n";
            logger.error(msg);
            SumUtil.showMessage(mainPanel, msg + e.getMessage(), "Race Catcher " + msg, JOptionPane.ERROR_MESSAGE, null);
        }
    }


    /**
     * The hint is cleared after 2.5 seconds by a one-shot Swing timer, whose action runs on the
     * event thread.
     */
    @Action
    public void showStatusBarInfo() {
        statusMessageLabel.setText("Context sensitive help available here");
        statusMessageLabel.setForeground(Color.RED);

        javax.swing.Timer clearTimer = new javax.swing.Timer(2500, new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                statusMessageLabel.setText("");
            }
        });
        clearTimer.setRepeats(false);
        clearTimer.start();
    }


    /**
     * On macOS the accelerator needs both Ctrl and Meta; elsewhere Ctrl alone.
     */
    private KeyStroke getAcceleratorWithCtrl(int aKey) {
        KeyStroke ks;
        if (OsUtils.isMac()) {
            ks = KeyStroke.getKeyStroke(aKey, InputEvent.CTRL_MASK | InputEvent.META_MASK);
        } else {
            ks = KeyStroke.getKeyStroke(aKey, InputEvent.CTRL_MASK);
        }
        return ks;
    }



    /**
     * With a method sequence the method is selected in the tree before the card switches; without
     * one only the card switches.
     */
    public void showVisualizer(String[] methodSequence) {
        if (methodSequence != null) {
            showOtherCard1(methodSequence);
        } else {
            showOtherCard();
        }
    }


    public void showOtherCard1(String[] methodSequence) {
        int actIndex = processList.getSelectedIndex();
        if (actIndex > -1) {
            ProcessInfo sel = (ProcessInfo) processInfoList.getElementAt(actIndex);
            if (sel != null) {
                ProcessPanel pp = sel.getPanel();
                if (pp != null) {
                    DynamicTree dt = sel.getClassTree();
                    if (dt != null) {
                        dt.findAndSelectMethodNode(methodSequence);
                    }
                    pp.flipShownCardIndicator();
                    pp.showOtherCard();
                }
            }
        }
    }


    /**
     * selects the stored class and method in the tree of the selected project, then clears them
     */
    void eXpandClassFileIfNeeded() {
        // Uses the project's stored class label and value as the first two entries of the method
        // sequence; without a label the tree is left alone.
        int actIndex = processList.getSelectedIndex();
        if (actIndex > -1) {
            ProcessInfo sel = (ProcessInfo) processInfoList.getElementAt(actIndex);
            if (sel != null) {
                String sel_cls_label = sel.getDisplayLabel();
                if ((sel_cls_label != null) && (sel.getPanel() != null)) {
                    DynamicTree dt = sel.getClassTree();
                    String[] methodSequence = new String[3];
                    methodSequence[0] = sel_cls_label;
                    methodSequence[1] = sel.getDisplayValue();
                    methodSequence[2] = null;
                    dt.findAndSelectMethodNode(methodSequence);
                    sel.setDisplayInfo(null, null); //reset
                }
            }
        }
    }




    @Action
    public void showMyAccount() {
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                AccountPanelGb.createAndShow1();
            }
        });
    }


    /**
     * Restarts without stored credentials and ends this process.
     */
    @Action
    public void backToLogin() {

        restartApp(null);

        System.exit(0);
    }


    @Action
    public void toAWSLogin() {
        // Passes one -D option whose value is the current time in milliseconds, then ends this
        // process.
        String[] optns = new String[1];
        optns[0] = "-Dlog2aws=" + System.currentTimeMillis();
        restartApp(optns);

        System.exit(0);
    }


    /**
     * Marks every host lost and resets times before dropping both structures; message handlers
     * check reportingHosts for null and skip host messages afterwards.
     */
    protected static void clearReportingHostsAndProjects() {
        if (reportingHosts != null) {
            reportingHosts.markAllLost();
            reportingHosts.resetTimes();
            reportingHosts = null;
        }
        if (projectsOnReportingHosts != null) {
            projectsOnReportingHosts.clear();
            projectsOnReportingHosts = null;
        }
    }


    /**
     * Creates both structures together and installs the host table; does nothing while hosts are
     * already tracked.
     */
    protected static void createReportingHostsAndProjects() {
        if (reportingHosts == null) {
            reportingHosts = new ConnectionManager();
            projectsOnReportingHosts = new PersistentSetCache();
            RaceCatcher.getMainView().configureMachineView();
        }
    }


    /**
     * Returns -6 without contacting the server when its URL does not answer. Otherwise the entered
     * id is hex-encrypted, posted with the user name, and the server's status code is returned; -1
     * when the request fails.
     */
    private int sendAdminLoginMessage(String usr, char[] paypalProfile) {
        String _url_string = AccountPanelGb.getAccountPanelGbUrlValue();
        if (!HttpUtil.checkUrlAvailable(_url_string).equals("Success")) {
            return -6;
        }

        String _enc_ppp = Crypter.getInstance().encryptToHex(String.valueOf(paypalProfile).getBytes());
        Map<String, String> parametersToPost = new HashMap<>();
        parametersToPost.put("todo", "val_admin_acc");
        parametersToPost.put("user", usr);
        parametersToPost.put("pwd", _enc_ppp);
        parametersToPost.put("ui", "true");
        int rc = -1;
        try {
            String[] lines = HttpUtils.requestLines(_url_string,
                    "POST",
                    parametersToPost);

            rc = SumUtil.getStatusCode(lines);
            switch (rc) {
                case -103:
                    logger.error("Not found account record for the user " + usr + " after successful account login !");
                    // falls through
                case 32:
                    logger.error("invalid input");
                    break;
                case 9:
                    logger.warn("Admin login has failed for account " + usr);
                    break;
                default:
                    break;
            }

        } catch (IOException ee) {
            logger.error(ee);
        } catch (Exception e) {
            logger.error(e, e);
        }
        return rc;
    }


    /**
     * Option 0 continues with the entered characters, 1 or a closed dialog returns null, and 2
     * sends a password reminder request and also returns null.
     */
    char[] getAdminPassword(String lbl) {
        PanelWithPasswordFieldAndLabel pnl = new PanelWithPasswordFieldAndLabel();
        pnl.setLabel(lbl);
        pnl.setPasswordField("");
        Object[] options = {"Continue",
            "Cancel",
            "Lost Admin Password"};
        int rc = SumUtil.showOptionDialog(this.getFrame(), pnl, "Admin Password",
                JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
                null,
                options,
                options[0]);
        if ((1 == rc) || (-1 == rc)) { //cancel
            return null;
        }

        if (2 == rc) { //lost admin password
            sendAdminPass();
            return null;
        }

        char[] password = pnl.getPassword();
        return password;
    }


    /**
     * Validates the entered id for the configured licence user on the event thread under a wait
     * cursor. A 17-character entry is cut to its 14 characters from position 3, e.g.
     * "ABC12345678901234" becomes "12345678901234". A result of 0 opens the account panel.
     */
    @Action
    public void adminLoginAction() {
        final char[] password = getAdminPassword("Enter Paypal Profile ID received in email on Race Catcher license purchase");
        if ((password == null) || (password.length == 0)) {
            return;
        }
        final String user = sumConfig.getServerValue("LICENSE_SRV_IUSER");
        if (user.isEmpty()) {
            String msg = "Not found license server user in conf file. Cannot validate admin login";
            logger.error(msg);
            SumUtil.showMessage(this.getFrame(), msg, "Information",
                    JOptionPane.INFORMATION_MESSAGE, null);
            return;
        }

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                mainPanel.setCursor(waitCursor);
                int rc = -1;
                try {
                    String msg = "Administrator login has failed.";
                    char[] password_to_check = password;
                    if (password.length == 17) {
                        password_to_check = new char[14];
                        System.arraycopy(password, 3, password_to_check, 0, password_to_check.length);
                    }
                    rc = sendAdminLoginMessage(user, password_to_check);
                    switch (rc) {
                        case 9:
                        case -103:
                            logger.warn(msg);
                            SumUtil.showMessage(MainView.this.getFrame(), msg, "Information", JOptionPane.INFORMATION_MESSAGE, null);
                            break;
                        case 0:
                            logger.info("admin login success.");
                            break;
                        case -6:
                            msg = "Server is temporary unavailable";
                            logger.warn(msg);
                            SumUtil.showMessage(MainView.this.getFrame(), msg, "Information", JOptionPane.WARNING_MESSAGE, null);
                            break;
                        default:
                            logger.error(msg + " error code =" + rc);
                    }
                } catch (Exception e) {
                    logger.error(e, e);
                } finally {
                    // The status is stored whatever happened, so viewLicenseCount and
                    // getAdminValidated see the latest result.
                    _admin_login_status = rc;
                    mainPanel.setCursor(defaultCursor);
                }
                if (_admin_login_status == 0) {
                    showMyAccount();
                }

            }
        });
    }


    /**
     * A successful admin login (0) is changed to 10000 before the account panel opens.
     */
    @Action
    public void viewLicenseCount() {


        if (0 == _admin_login_status) {
            _admin_login_status = 10000;
        }
        showMyAccount();
    }


    protected final int getAdminValidated() {
        return _admin_login_status;
    }


    /**
     * The second comma field decides the text: "x,true" gives "Deadlock is found", anything else
     * "Deadlock is not found".
     */
    final void showInfoDlg(String msg) {
        String[] msga = msg.split(",");
        StringBuilder sb = new StringBuilder("Deadlock is ");
        if (msga[1].equals("true")) {
            sb.append("found");
        } else {
            sb.append("not found");
        }
        SumUtil.showMessage(getFrame(),
                sb,
                "Information", JOptionPane.INFORMATION_MESSAGE, null);
    }


    /**
     * Sends the check-in message over the NodeManager stream when it exists; without a stream the
     * licence manager is asked directly. Called from the shutdown hook.
     */
    private static void sendCheckInMsg() {
        if (DebugFlags.isInfoEnabled()) {
            logger.info("sending check in message to NM");
        }
        try {
            if (consoleOutput != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("p_ls_ci");
                NetworkMessage po = new NetworkMessage(sb.append(",U,").toString());
                synchronized (objectOutputStreamSync) {
                    consoleOutput.writeObject(po);
                    consoleOutput.flush();
                }
            } else {
                LicenseManager.getInstance().requestLicenseInfo();
            }

        } catch (IOException ieo) {
            logger.error(ieo, ieo);
        }
    }


    public final PasswordCipher getLicCipher() {
        return licCipher;
    }


    protected static void sendGetSuOSList() {
        RaceCatcher.getMainView().addToLazySender("Hello SUMEEUI-sendsuos");
    }


    /**
     * Replaces the supported open-source map with the one decoded from the message bytes; a null
     * payload is logged and ignored.
     */
    protected void setSupportedOpenSourceList(byte[] m) {
        if (m == null) {
            logger.error("invalid value of parameter. cannot set suos list");
            return;
        }
        MapWrapper mw = MapWrapper.fromBytes(m);
        if (mw != null) {
            suos_map = (Map<String, Set<String>>) mw.getMap();
        }
    }


    /**
     * Flattens the map into "name,version" strings: "lib" with versions "1.0" and "2.0" gives
     * "lib,1.0" and "lib,2.0". Returns null before the map has arrived.
     */
    static ArrayList<String> getSupOpenSourceAsList() {
        ArrayList<String> al = null;
        if (suos_map != null) {
            Set<String> pp = suos_map.keySet();
            if (pp != null) {
                al = new ArrayList<>();
                synchronized (suos_map) {
                    for (String os : pp) {
                        Set<String> s = suos_map.get(os);
                        for (String ver : s) {
                            al.add(new StringBuilder(os).append(",").append(ver).toString());
                        }
                    }
                }
            }
        }
        return al;
    }


    /**
     * Null before the map has arrived or for an unknown name.
     */
    static Set<String> getSupOpenSourceVersions(String os) {
        Set<String> s = null;
        if (suos_map != null) {
            synchronized (suos_map) {
                s = suos_map.get(os);
            }
        }
        return s;
    }


    private void showVersionInfoDialog(String ver_info, String dialog_title) {
        if (_newVerAvailDlg != null) {
            _newVerAvailDlg.dispose();
        }
        _newVerAvailDlg = NewVersionAvailPanel.createAndShow(dialog_title, "", ver_info, this.getFrame(), false);
    }


    private void showModalVersionInfoDialog(String ver_info, String chg_lg, String dialog_title) {
        NewVersionAvailPanel.createAndShow(dialog_title, ver_info, chg_lg, this.getFrame(), true);
    }


    public static void setStatusText(String str) {
        statusMessageLabel.setText(str);
    }


    public static void setStatusText(String str, Color c) {
        statusMessageLabel.setText(str);
        statusMessageLabel.setForeground(c);
    }


    /**
     * Resets the colour before writing, for hover help texts.
     */
    public static void setHelpTextMouseSenceHlp(String str) {
        statusMessageLabel.setForeground(statusMessageLabelOrigForegrounColor);
        statusMessageLabel.setText(str);
    }


    public static boolean isProgressBarVisible() {
        return progressBar.isVisible();
    }


    /**
     * Off the event thread the call is re-posted with invokeLater; hidden items are also disabled.
     */
    public static void enableResetRepubSubMenus(final boolean enbl_for_resub) {
        if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    enableResetRepubSubMenus(enbl_for_resub);
                }
            });
        }
        if (mItemSendClearKb != null) {
            mItemSendClearKb.setEnabled(enbl_for_resub);
            mItemSendClearKb.setVisible(enbl_for_resub);
        }
        if (mItemRePub != null) {
            mItemRePub.setEnabled(enbl_for_resub);
            mItemRePub.setVisible(enbl_for_resub);
        }
    }


    /**
     * Sends the data to the given address on port 50001 using an identifier chosen by type
     * ("filter", "Nm_clear_kb" or "Nm_re_publish"); other types are logged and skipped. Streams
     * are closed in finally.
     */
    final void sendMsgOnThreadToAP_box(final String myaddr, final String typ,
                                       final byte[] onLazySendHistory) {


        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                MonitorConnection mc = new MonitorConnection(myaddr, 50001, null);
                if (typ.equals("filter")) {
                    mc.setIdentifier("get_my_filters");
                } else if (typ.equals("Nm_clear_kb")) {
                    mc.setIdentifier("Nm_clear_kb");
                } else if (typ.equals("Nm_re_publish")) {
                    mc.setIdentifier("Nm_re_publish");
                } else {
                    logger.error("unexpected action: " + typ);
                    return;
                }
                mc.connect();
                try {
                    mc.openStreams();
                    mc.sendHelloWithData(onLazySendHistory);
                } catch (Exception ce) {
                    logger.error("Nodemanager message was not sent: " + ce.getMessage());
                } finally {
                    mc.closeStreams();
                }
            }
        });
    }
    /**
     * Loads the bundled start page into startPageEditorPane and listens for clicks on its links.
     */
    private static class StartPageLoader implements Runnable {
      
      /**
       * The page is looked up relative to this class's package under "resources/"; the link
       * listener is added even when the page is missing.
       */
      public void run() {
        MainView.startPageEditorPane.setEditable(false);
        final String filename = "StartPage.html";
        URL contentURL = getClass().getResource("resources/" + filename);
        if (null == contentURL) {
          MainView.logger.warn("Couldn't find the file: " + filename);
        }
        else {
          try {
            MainView.startPageEditorPane.setPage(contentURL);
          } catch (IOException ex) {
            MainView.logger.error("" + ex + " Attempted to read a bad Start Page URL: " + contentURL);
          }
        }
        
        MainView.startPageEditorPane.addHyperlinkListener(new StartPageLinkListener());
      }
    }
    private static class StartPageLinkListener implements HyperlinkListener {
      
      /**
       * Handles activated links only. "./" links name a bundled page that is copied to the
       * temporary folder with the images it shows and then opened; for two pages a helper panel
       * opens first. Links starting with "http" open in the browser.
       */
      public void hyperlinkUpdate(HyperlinkEvent event)
      {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
          String desc = event.getDescription();
          if (desc.startsWith("./")) {
            String demoFilename = desc.substring(2);
            URL demoInstructionsURL = getClass().getResource("resources/" + demoFilename);
            if (null == demoInstructionsURL) {
              MainView.logger.warn("Couldn't find the resource: " + demoFilename);
              return;
            }
            // copy the page and the images it references to the temp dir so they can be opened outside the jar
            String localUriString = System.getProperty("java.io.tmpdir") + File.separator + demoFilename;
            try {
              // The set of images copied depends on the page name; pages not listed here are
              // copied without images.
              final File tempFile = SumUtil.downloadFile(demoInstructionsURL, localUriString);
              if (demoFilename.startsWith("running_demo.html")) {
                String[] images = { "r27-demo-run.png", "SUM-UI-r27.png" };
                URL[] imageURLs = new URL[3];

                for (int idx = 0; idx < images.length; idx++) {
                  imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
                }
                for (int idx = 0; idx < images.length; idx++) {
                  String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
                  SumUtil.downloadFile(imageURLs[idx], localPngUriString);
                }
              }
              else if (demoFilename.startsWith("explain_ui.html")) {
                String[] images = { "Click-1-on-Project-name.png", 
                  "Click-2-of-3.png", "Click-3-of-3.png" };
                URL[] imageURLs = new URL[3];
                for (int idx = 0; idx < images.length; idx++) {
                  imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
                }

                for (int idx = 0; idx < images.length; idx++) {
                  String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
                  SumUtil.downloadFile(imageURLs[idx], localPngUriString);
                }
              }
              else if (demoFilename.startsWith("controlling_overhead.html")) {
                String[] images = { "RC_Filters.png", "Filters.png" };
                URL[] imageURLs = new URL[2];
                for (int idx = 0; idx < images.length; idx++) {
                  imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
                }

                for (int idx = 0; idx < images.length; idx++) {
                  String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
                  SumUtil.downloadFile(imageURLs[idx], localPngUriString);
                }
              }
              else if (demoFilename.startsWith("serv_comp.html")) {
                String[] images = { "Concurrency_Analysis_Service_800.png" };
                URL[] imageURLs = new URL[1];
                for (int idx = 0; idx < images.length; idx++) {
                  imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
                }

                for (int idx = 0; idx < images.length; idx++) {
                  String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
                  SumUtil.downloadFile(imageURLs[idx], localPngUriString);
                }
              }
              else if (demoFilename.startsWith("how_to_sum_enable.html")) {
                String[] images = { "NetBeans_Example.png" };
                URL[] imageURLs = new URL[1];
                for (int idx = 0; idx < images.length; idx++) {
                  imageURLs[idx] = getClass().getResource("resources/" + images[idx]);
                }

                for (int idx = 0; idx < images.length; idx++) {
                  String localPngUriString = System.getProperty("java.io.tmpdir") + File.separator + images[idx];
                  SumUtil.downloadFile(imageURLs[idx], localPngUriString);
                }
              }
              // The helper panel opens for the two demo pages, followed by a short pause before
              // the page itself opens.
              final boolean showJavaOptHelp = demoFilename.startsWith("how_to_sum_enable.html");
              final boolean showRunJtaHelp = demoFilename.startsWith("running_demo.html");
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  String SUMDIR = System.getenv("SUM4JAVA");
                  if (SUMDIR == null) SUMDIR = System.getProperty("SUMDIR");
                  if (showJavaOptHelp) {
                    if (SUMDIR != null) {
                      JavaOptHelperPanel.createAndShow(SUMDIR);
                      try {
                        Thread.sleep(200L);
                      }
                      catch (Exception e) {}
                    }
                  } else if (showRunJtaHelp) {
                    JavaOptHelperPanel.createAndShow(SUMDIR);
                    try {
                      Thread.sleep(200L);
                    }
                    catch (Exception e) {}
                  }
                  SumUtil.openFile(tempFile);
                }
              });
            }
            catch (IOException ioe) {
              MainView.logger.error(ioe, ioe);
            }
          }
          else if (desc.startsWith("http")) {
            try {
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  SumUtil.openUri(desc);
                }
              });
            }
            catch (Exception ux) {
              MainView.logger.error(ux, ux);
            }
          }
        }
      }
    }
    /**
     * Single connection thread to NodeManager: each pass of the outer loop waits for activation,
     * connects with retries, greets, and reads messages until the link drops or activation is
     * needed again, then starts over.
     */
    private static class NodeManagerReceiver extends Thread {
       final MainView mainView;

       NodeManagerReceiver(MainView view, String s1) {
          super(s1);
          this.mainView = view;
       }

       @Override
       public void run() {
          // Text of the communication error reminder shown while connection attempts fail.
          String reminderText = "One of the components did not start automatically.  \nYou can start it from command console by typing:" + MainView.startNmHelpCommand;

          while(true) {
             // Before the project list exists the thread waits on the gate, and waits a second
             // time when the list is still missing after the first release.
             if(MainView.licenseNeedsActivation && MainView.processInfoList == null) {
                MainView.syncConnectToNodeManager.take();
                if(MainView.processInfoList == null) {
                   MainView.syncConnectToNodeManager.take();
                }
             }

             // Suspended communication also blocks here until allowCommunicationToNM releases the
             // gate.
             if(!MainView.allow_NmComm) {
                MainView.syncConnectToNodeManager.take();
             }

             // Without a port no connection can be made, so the thread shows a configuration error
             // and ends for good.
             if(MainView.gateWayPort == -1) {
                MainView.logger.error("Stopping Communication thread: no setting for Nodemanager port");
                String configError = "Missing configuration for NodeManager port.\nContinuing with limited functionality.\nPlease restart after editing config/Sum.cfg file";
                SumUtil.showMessage(this.mainView.mainPanel, "Missing configuration for NodeManager port.\nContinuing with limited functionality.\nPlease restart after editing config/Sum.cfg file", "Race Catcher Configuration Error", 0, null);
                return;
             }

             int attempt = 0;

             do {
                // Every third attempt (3, 6, 9, ...) reloads the hosts, marks the service down if
                // it was up, and shows or hides the reminder dialog in turn; with reminders
                // disabled the dialog is dismissed.
                ++attempt;
                // every third attempt refresh the host state and the reminder dialog
                if(attempt % 3 == 0) {
                   if(MainView.reportingHosts != null) {
                      synchronized(MainView.reportingHosts) {
                         MainView.reportingHosts.reload();
                      }
                   }

                   // True only on the up-to-down transition, so projects are set to UNKNOWN and
                   // the settings released once per outage.
                   if(MainView.setServiceIcon(false)) {
                      MainView.setActiveProcessToUnknown();
                      SettingsRepository.getInstance().release();
                   }

                   if(false == this.mainView.isNodeManagerDownReminderDisabled()) {
                      if(this.mainView._communicationErrorDialog == null) {
                         this.mainView._communicationErrorDialog = new NodeManagerReminderThread(reminderText, "Communication error", RaceCatcher.getMainView(), false, 0, false);
                      } else if(this.mainView._communicationErrorDialog.isVisible()) {
                         this.mainView._communicationErrorDialog.hide();
                      } else {
                         this.mainView._communicationErrorDialog.show();
                      }
                   } else if(this.mainView._communicationErrorDialog != null) {
                      this.mainView._communicationErrorDialog.dismiss();
                      this.mainView._communicationErrorDialog = null;
                   }
                }

                // A new socket bound to an ephemeral local port connects to the default-route
                // address on gateWayPort; failures are only logged at info level and the loop
                // retries.
                try {
                   InetAddress address = InetAddress.getByName(DefaultRouteInfo.getInstance().getLocalAddress());
                   MainView.ConsoleSocket = new Socket();
                   MainView.ConsoleSocket.bind(null);
                   MainView.ConsoleSocket.connect(new InetSocketAddress(address, MainView.gateWayPort));
                } catch (Exception e) {
                   if(DebugFlags.isInfoEnabled()) {
                      MainView.logger.info("nm connect failed: " + e);
                   }
                }

                // Waits up to five seconds per attempt before checking the connection again.
                this.mainView.sleepUntilConnected(5000);
             } while(!MainView.ConsoleSocket.isConnected());

             MainView.statusMessageLabel.setText("");
             MainView.logger.info("Connection established!");
             int retries = 0;
             // Marks the service up, re-enables the reminder and starts housekeeping once the link
             // exists.
             MainView.setServiceIcon(true);
             this.mainView.enableNodeManagerDownReminder();
             MainView.houseKeeperStart();

             try {
                // The greeting is written and flushed before the ObjectInputStream is built,
                // because its constructor blocks until the peer's stream header arrives; reading
                // first on both ends would leave both waiting.
                MainView.consoleOutput = new ObjectOutputStream(MainView.ConsoleSocket.getOutputStream());
                Object obj = MainView.objectOutputStreamSync;
                synchronized(obj) {
                   MainView.consoleOutput.writeObject(new NetworkMessage("Hello SUMEEUI"));
                   MainView.consoleOutput.flush();
                }

                MainView.consoleInput = new ObjectInputStream(MainView.ConsoleSocket.getInputStream());
                // The first connection creates the lazy sender; later connections hand it the new
                // output stream.
                if(this.mainView.lazySender == null) {
                   this.mainView.lazySender = new ConsoleWriterThread(MainView.objectOutputStreamSync);
                   this.mainView.lazySender.start();
                } else {
                   this.mainView.lazySender.setLock(MainView.consoleOutput);
                }

                // The supported open-source list is requested only while it has not arrived,
                // Const.getEnabled() is false and the licence is active.
                if(MainView.suos_map == null && !Const.getEnabled() && !MainView.licenseNeedsActivation) {
                   LicenseManager.getInstance();
                   MainView.sendGetSuOSList();
                }

                // With log_hb set to "true" the licence count messages are logged too; otherwise
                // they are left out of the info log.
                boolean logHeartbeats = false;
                String cfg1 = MainView.sumConfig.getCommonValue("log_hb");
                if("true".equals(cfg1)) {
                   logHeartbeats = true;
                }

                // Reads until licence activation is needed again; each NetworkMessage is
                // dispatched by the prefix of its text.
                while(!MainView.licenseNeedsActivation) {
                   Object obj1 = MainView.consoleInput.readObject();
                   if(obj1 instanceof NetworkMessage) {
                      NetworkMessage nMessage = (NetworkMessage)obj1;
                      String msg = nMessage.getMessageContent();
                      if(DebugFlags.isInfoEnabled()) {
                         if(!logHeartbeats) {
                            if(!msg.startsWith("Re_ap2_nmSend_licCnts")) {
                               MainView.logger.info("UI msg received " + msg);
                            }
                         } else {
                            MainView.logger.info("UI msg received " + msg);
                         }
                      }

                      // "PROJECT=<path>,<active>,<studied>": the listed project with that path is
                      // marked known and running, as studied when active; an inactive but studied
                      // run gets its buttons disabled. A path not listed yet is registered as a
                      // session.
                      if(msg.startsWith("PROJECT=")) {
                         String[] parts = msg.split(",");
                         String projectSeId = parts[0].substring(8);
                         boolean active = Boolean.valueOf(parts[1]).booleanValue();
                         boolean studied = Boolean.valueOf(parts[2]).booleanValue();
                         boolean refl = false;

                         for(int projectLen = 0; projectLen < MainView.processInfoList.size(); ++projectLen) {
                            ProcessInfo procInfo = (ProcessInfo)MainView.processInfoList.get(projectLen);
                            ProcessPanel scheduleSeId = procInfo.getPanel();
                            String statusMessage = scheduleSeId.getFullProjectPath();
                            if(statusMessage.equals(projectSeId)) {
                               refl = true;

                               try {
                                  synchronized(MainView.knownActives) {
                                     MainView.knownActives.add(projectSeId);
                                  }

                                  scheduleSeId.enableRadioButtons(true);
                                  scheduleSeId.setProcessStarted(); // a card listed before the run wrote its .runstat
                                  if(active) {
                                     scheduleSeId.onButton.setSelected(true);
                                     procInfo.setRunState(ProcessInfo.RunState.RUNNING_STUDIED);
                                  } else {
                                     scheduleSeId.offButton.setSelected(true);
                                     procInfo.setRunState(ProcessInfo.RunState.RUNNING);
                                     if(studied) {
                                        scheduleSeId.enableRadioButtons(false);
                                     }
                                  }

                                  DynamicTree classTree = procInfo.getClassTree();
                                  if(classTree != null && classTree.canViewClassTree()) {
                                     classTree.getNewFilesOnDirectory(statusMessage + File.separator, ".sumxcl");
                                  }
                               } catch (Exception e) {
                                  if(DebugFlags.isInfoEnabled()) {
                                     MainView.logger.info(e);
                                  }
                               }

                               this.mainView.refreshMainPanel(false);
                               break;
                            }
                         }

                         if(!refl) {
                            ProcessInfo.registerSession(new NamedToggle(projectSeId, active, studied));
                         }
                      } else if(msg.startsWith("REM PROJECT=")) {
                         // "REM PROJECT=<path>": a run ended. The list lock keeps a project from
                         // being listed in between; a run not listed yet whose directory lies
                         // under the class path root gets a ProcessInfo named by its relative path
                         // (root "/r/" and "/r/web_1" give "web_1") and its timer is started.
                         String projectPath = msg.substring(12);
                         // the project list reads a run's .runstat, builds its card and lists it under this lock (ProcessInfoList.addToList)
                         synchronized(MainView.processInfoList) {
                            MainView.knownActives.remove(projectPath); // also a run registered before it was listed
                            boolean listed = false;
                            for(int i = 0; i < MainView.processInfoList.size(); ++i) {
                               listed |= ((ProcessInfo)MainView.processInfoList.get(i)).getPanel().getFullProjectPath().equals(projectPath);
                            }
                            // a run not listed yet: its card reads the end from .runstat
                            if(!listed && projectPath.startsWith(MainView.getClassPathRoot()) && new File(projectPath).isDirectory()) {
                               new ProcessInfo(projectPath.substring(MainView.getClassPathRoot().length())).startTimer();
                            }
                         }

                         // For a listed project the run is closed: buttons disabled, timer
                         // started, the tree file timer stopped, state STOPPED, and the project
                         // queued to the integrator.
                         for(int i = 0; i < MainView.processInfoList.size(); ++i) {
                            ProcessInfo projIndex = (ProcessInfo)MainView.processInfoList.get(i);
                            ProcessPanel panel = projIndex.getPanel();
                            if(panel.getFullProjectPath().equals(projectPath)) {
                               panel.onButton.setEnabled(false);
                               panel.offButton.setEnabled(false);
                               projIndex.startTimer();
                               panel.setProcessEnded();

                               try {
                                  synchronized(MainView.knownActives) {
                                     MainView.knownActives.remove(projectPath);
                                  }

                                  DynamicTree projInf = projIndex.getClassTree();
                                  if(projInf != null) {
                                     projInf.stopNewFilesTimer();
                                  }

                                  projIndex.setRunState(ProcessInfo.RunState.STOPPED);
                                  this.mainView.informProjectIntegrator(projIndex);
                               } catch (Exception e) {
                                  if(DebugFlags.isInfoEnabled()) {
                                     MainView.logger.info(e);
                                  }
                               } finally {
                                  this.mainView.refreshMainPanel(false);
                               }
                               break;
                            }
                         }
                      } else if(msg.startsWith("Re_ap2_nmSend_licCnts")) {
                         // Licence counts: fields 1 to 4 are integers, field 5 an optional name
                         // and field 6 an optional count; "x,5,0,1,0" gives 5, 0, 1, 0 and a fifth
                         // count of 0.
                         String[] parts = msg.split(",");
                         int count1 = Integer.valueOf(parts[1]).intValue();
                         int count2 = Integer.valueOf(parts[2]).intValue();
                         int count3 = Integer.valueOf(parts[3]).intValue();
                         int count4 = Integer.valueOf(parts[4]).intValue();
                         int count5 = 0;
                         if(parts.length >= 6) {
                            MainView.my_sg_name = parts[5];
                            if(parts.length >= 7) {
                               count5 = Integer.valueOf(parts[6]).intValue();
                            }
                         }

                         this.mainView.setLicenseStats(count1, count2, count3, count4, count5);
                      } else if(msg.startsWith("REPORTING NM=")) {
                         // "REPORTING NM=<machine>,<hostKey>,<check>": records the host, asks for
                         // ROL/DLK status when check is true, and adds every project from the two
                         // comma lists carried as data to the host's project cache.
                         if(MainView.reportingHosts != null) {
                            String[] parts = msg.substring("REPORTING NM=".length()).split(",");
                            String machineName = parts[0];
                            String hostKey = parts[1];
                            boolean checkRolDlk = Boolean.parseBoolean(parts[2]);
                            boolean failed = false;

                            try {
                               MainView.reportingHosts.updateConnection(parts[1], new ConnectionInfo(machineName, 0L, checkRolDlk));
                            } catch (Exception e) {
                               MainView.logger.error(e, e);
                               failed = true;
                            }

                            if(!failed) {
                               String firstList = null;
                               byte[] data = nMessage.getData();
                               if(data != null) {
                                  firstList = new String(data);
                               }

                               String secondList = null;
                               byte[] data2 = nMessage.getData2();
                               if(data2 != null) {
                                  secondList = new String(data2);
                               }

                               if(checkRolDlk) {
                                  NetworkMessage projI = new NetworkMessage("Hello SUMEEUI-ChkRolDlk," + hostKey);
                                  synchronized(MainView.objectOutputStreamSync) {
                                     MainView.consoleOutput.writeObject(projI);
                                     MainView.consoleOutput.flush();
                                  }
                               }

                               List<String> projects = FileUtils.mergeCommaLists(firstList, secondList);
                               if(projects != null && !projects.isEmpty()) {
                                  String hostName = "";
                                  ConnectionInfo connInfo = MainView.reportingHosts.getConnection(hostKey);
                                  if(connInfo != null) {
                                     connInfo.getMachineName();
                                  }

                                  for(String project : projects) {
                                     if(MainView.projectsOnReportingHosts.addEntry(hostKey, project)) {
                                        ;
                                     }
                                  }
                               }
                            }
                         }
                      } else if(msg.startsWith("REM REPORTNM=")) {
                         // Hides the host whose key follows the prefix.
                         if(MainView.reportingHosts != null) {
                            String hostKey = msg.substring("REM REPORTNM=".length());
                            MainView.reportingHosts.setShown(hostKey, false);
                         }
                      } else if(msg.startsWith("ReplyChk_RolDlk")) {
                         // "ReplyChk_RolDlk,<rolTime>,<dlkTime>,<hostKey>": each time newer than
                         // the host's lost time triggers a request; ROL records the start time,
                         // DLK the wait time.
                         if(MainView.reportingHosts != null) {
                            String[] parts = msg.split(",");
                            String rolTimeText = parts[1];
                            String dlkTimeText = parts[2];
                            String hostKey = parts[3];
                            long rolTime = Long.valueOf(rolTimeText).longValue();
                            long dlkTime = Long.valueOf(dlkTimeText).longValue();
                            long lostTm = MainView.reportingHosts.getConnection(hostKey).getLostTime();
                            if(lostTm < rolTime) {
                               MainView.reportingHosts.setStartTime(hostKey, rolTime);
                               NetworkMessage projI = new NetworkMessage("Hello SUMEEUI-SENDROLS," + hostKey);
                               synchronized(MainView.objectOutputStreamSync) {
                                  MainView.consoleOutput.writeObject(projI);
                                  MainView.consoleOutput.flush();
                               }
                            }

                            if(lostTm < dlkTime) {
                               MainView.reportingHosts.setWaitTime(hostKey, dlkTime);
                               NetworkMessage projI = new NetworkMessage("Hello SUMEEUI-SENDDLKS," + hostKey);
                               synchronized(MainView.objectOutputStreamSync) {
                                  MainView.consoleOutput.writeObject(projI);
                                  MainView.consoleOutput.flush();
                               }
                            }
                         }
                      } else if(msg.startsWith("ROL REPLY=")) {
                         // "ROL REPLY=<project>,<id>,<status>,<hostKey>": a failed status is
                         // logged; otherwise the archive is saved and queued to the copier. Result
                         // 0 wakes the copier; otherwise, subject to the repeat guard, NodeManager
                         // is asked to send the whole project into its existing folder (result 1)
                         // or a new "00_" folder.
                         if(MainView.reportingHosts != null) {
                            String[] parts = msg.substring("ROL REPLY=".length()).split(",");
                            if(parts[2].startsWith("GetROLContentFailed")) {
                               MainView.logger.info("Remote NM failed to get rol for project " + parts[0]);
                            } else {
                               ConnectionInfo connInfo = MainView.reportingHosts.getConnection(parts[3]);
                               MainView.reportingHosts.startBlinking(parts[3]);

                               try {
                                  byte[] data = nMessage.getData();
                                  byte[] data2 = nMessage.getData2();
                                  byte[] data1 = nMessage.getData1();
                                  String text = new String(data1);
                                  int result = SumUtil.saveProjectArchive(RolReceiver.getProjectsDir(), connInfo.getMachineName(), parts[0], parts[1], nMessage.getData3(), text, data, data2, ".rol");
                                  ClassRecord record = new ClassRecord(connInfo.getMachineName(), parts[1], parts[0], false, ".rol");
                                  this.mainView.receivedRolCopier.add(record);
                                  MainView.reportingHosts.flashRed(parts[3], 800);
                                  String projectName = FileUtils.stripTrailingSegments(parts[0]);
                                  if(result == 0) {
                                     if(!MainView.syncReceivedRolCopier.isFull()) {
                                        MainView.syncReceivedRolCopier.put();
                                     }
                                  } else if(MainView.priorMsgProjSendInfo.shouldSend("00_" + projectName)) {
                                     String projectDir;
                                     if(result == 1) {
                                        projectDir = SumUtil.findProjectDir(projectName);
                                     } else {
                                        projectDir = "00_" + MainView.generateProjectName(projectName);
                                     }

                                     NetworkMessage request = new NetworkMessage("Hello SUMEEUI-SendProject," + projectName + "," + connInfo.getMachineName() + "," + parts[3] + "," + projectDir + "," + MainView.userName + "," + parts[1]);
                                     synchronized(MainView.objectOutputStreamSync) {
                                        MainView.consoleOutput.writeObject(request);
                                        MainView.consoleOutput.flush();
                                     }

                                     MainView.priorMsgProjSendInfo.markSent("00_" + projectName);
                                  }
                               } catch (Exception e) {
                                  MainView.logger.error("failed to save received rol: " + e, e);
                               }
                            }
                         }
                      } else if(msg.startsWith("DLK REPLY=")) {
                         // Same flow as the ROL reply for deadlock data, without a second payload
                         // and with a lock flash instead of red.
                         if(MainView.reportingHosts != null) {
                            String[] parts = msg.substring("DLK REPLY=".length()).split(",");
                            if(parts[2].startsWith("GetDLKContentFailed")) {
                               MainView.logger.info("Remote NM failed to get DLK for project " + parts[0]);
                            } else {
                               ConnectionInfo connInfo = MainView.reportingHosts.getConnection(parts[3]);
                               MainView.reportingHosts.startBlinking(parts[3]);

                               try {
                                  byte[] data = nMessage.getData();
                                  byte[] data1 = nMessage.getData1();
                                  String text = new String(data1);
                                  int result = SumUtil.saveProjectArchive(RolReceiver.getProjectsDir(), connInfo.getMachineName(), parts[0], parts[1], nMessage.getData3(), text, data, null, ".dlk");
                                  ClassRecord record = new ClassRecord(connInfo.getMachineName(), parts[1], parts[0], false, ".dlk");
                                  this.mainView.receivedRolCopier.add(record);
                                  MainView.reportingHosts.flashLock(parts[3], 800);
                                  String projectName = FileUtils.stripTrailingSegments(parts[0]);
                                  if(result == 0) {
                                     if(!MainView.syncReceivedRolCopier.isFull()) {
                                        MainView.syncReceivedRolCopier.put();
                                     }
                                  } else if(MainView.priorMsgProjSendInfo.shouldSend("00_" + projectName)) {
                                     String projectDir;
                                     if(result == 1) {
                                        projectDir = SumUtil.findProjectDir(projectName);
                                     } else {
                                        projectDir = "00_" + MainView.generateProjectName(projectName);
                                     }

                                     NetworkMessage request = new NetworkMessage("Hello SUMEEUI-SendProject," + projectName + "," + connInfo.getMachineName() + "," + parts[3] + "," + projectDir + "," + MainView.userName + "," + parts[1]);
                                     synchronized(MainView.objectOutputStreamSync) {
                                        MainView.consoleOutput.writeObject(request);
                                        MainView.consoleOutput.flush();
                                     }

                                     MainView.priorMsgProjSendInfo.markSent("00_" + projectName);
                                  }
                               } catch (Exception e) {
                                  MainView.logger.error("failed to save received rol: " + e, e);
                               }
                            }
                         }
                      } else if(msg.startsWith("PRO REPLY=")) {
                         // "PRO REPLY=": saves profile data; result 0 wakes the copier, otherwise
                         // the project folder (existing for 1, a new "00_" name else) is created
                         // under the class path before waking it.
                         if(MainView.reportingHosts != null) {
                            String[] parts = msg.substring("PRO REPLY=".length()).split(",");
                            if(parts.length > 2 && parts[2].startsWith("GetPROContentFailed")) {
                               MainView.logger.info("Remote NM failed to get PRO for project " + parts[0]);
                            } else {
                               try {
                                  ConnectionInfo connInfo = MainView.reportingHosts.getConnection(parts[3]);
                                  byte[] data = nMessage.getData();
                                  byte[] data1 = nMessage.getData1();
                                  int projLen = SumUtil.saveProjectConfig(RolReceiver.getProjectsDir(), connInfo.getMachineName(), parts[0], parts[1], data, data1);
                                  ClassRecord record = new ClassRecord(connInfo.getMachineName(), parts[1], parts[0], false, ".pro");
                                  this.mainView.receivedRolCopier.add(record);
                                  String projectName = FileUtils.stripTrailingSegments(parts[0]);
                                  if(projLen == 0) {
                                     if(!MainView.syncReceivedRolCopier.isFull()) {
                                        MainView.syncReceivedRolCopier.put();
                                     }
                                  } else {
                                     String projectDir;
                                     if(projLen == 1) {
                                        projectDir = SumUtil.findProjectDir(projectName);
                                     } else {
                                        projectDir = "00_" + MainView.generateProjectName(projectName);
                                     }

                                     String classpathDir = SumUtil.getClasspathDir();
                                     String dirPath = classpathDir + File.separator + projectDir;
                                     File dir = new File(dirPath);
                                     if(!dir.exists()) {
                                        dir.mkdirs();
                                     }

                                     if(!MainView.syncReceivedRolCopier.isFull()) {
                                        MainView.syncReceivedRolCopier.put();
                                     }
                                  }
                               } catch (Exception e) {
                                  MainView.logger.error(e);
                               }
                            }
                         }
                      } else if(msg.startsWith("Remote ROLInProj=")) {
                         if(MainView.reportingHosts != null) {
                            this.mainView.sendRolOrDlk4Project(msg, "SENDRol4P");
                         }
                      } else if(msg.startsWith("Remote DLKInProj=")) {
                         if(MainView.reportingHosts != null) {
                            this.mainView.sendRolOrDlk4Project(msg, "SENDDlk4P");
                         }
                      } else if(msg.startsWith("RemoteProj=")) {
                         if(MainView.reportingHosts != null) {
                            this.mainView.saveGreenSE_Proj(msg);
                         }
                      } else if(msg.startsWith("remote PROInProj=")) {
                         if(MainView.reportingHosts != null) {
                            this.mainView.send_PRO_4Project(msg);
                         }
                      } else if(msg.startsWith("aconn")) {
                         if(MainView.reportingHosts != null) {
                            String hostKey = msg.substring("aconn".length());
                            MainView.reportingHosts.setEnabled(hostKey, true);
                         }
                      } else if(msg.startsWith("adiscon")) {
                         if(MainView.reportingHosts != null) {
                            String hostKey = msg.substring("adiscon".length());
                            MainView.reportingHosts.setEnabled(hostKey, false);
                         }
                      } else if(msg.startsWith("Chk_Ent")) {
                         String projectSeId = msg.substring("Chk_Ent".length() + 1);
                         String reply = "Hello SUMEEUI-ReplyChkEnt," + projectSeId + "," + "false";
                         synchronized(MainView.objectOutputStreamSync) {
                            MainView.consoleOutput.writeObject(new NetworkMessage(reply));
                            MainView.consoleOutput.flush();
                         }
                      } else if(msg.startsWith("NewProject")) {
                         if(MainView.reportingHosts != null) {
                            String[] parts = msg.substring("NewProject".length()).split(",");
                            String nodeManagerInstanceSeId = parts[0];
                            String suNum = parts[2];
                            String suServer = "";
                            String licType = "";

                            try {
                               suServer = parts[3];
                               licType = parts[4];
                            } catch (Exception e) {
                               ;
                            }

                            if(MainView.projectsOnReportingHosts.addEntry(suNum, nodeManagerInstanceSeId)) {
                               ;
                            }
                         }
                      } else if(msg.startsWith("Reply SendProj")) {
                         if(MainView.reportingHosts != null) {
                            String[] parts = msg.split(",");
                            if(Long.valueOf(parts[6]).longValue() == -1L) {
                               String error = "Error on " + parts[3] + ". Preparation for project " + parts[1] + " send has failed.";
                               MainView.logger.error(error);
                            } else {
                               byte[] zipData = nMessage.getData();
                               String bn = parts[1];
                               String seId = parts[2];
                               if(SumUtil.isProjectMissing(bn)) {
                                  try {
                                     ProjectIntegrator.setBaseName(bn);
                                     // -1 means invalid unzip parameters; the error is logged and
                                     // the base name cleared.
                                     long unzipResult = FileUtils.unzipBytes(zipData, MainView.getClassPathRoot());
                                     if(-1L == unzipResult) {
                                        MainView.logger.error("Invalid parameters for unzip Reply SendProj");
                                        ProjectIntegrator.setBaseName(null);
                                     } else if(!MainView.syncReceivedRolCopier.isFull()) {
                                        MainView.syncReceivedRolCopier.put();
                                     } else {
                                        ProjectIntegrator.setBaseName(null);
                                     }
                                  } catch (Exception e) {
                                     MainView.logger.error(e, e);
                                     ProjectIntegrator.setBaseName(null);
                                  }
                               } else {
                                  String currentName = ProjectIntegrator.getCurrentName();

                                  try {
                                     if(currentName == null) {
                                        ProjectIntegrator.setBaseName(bn);
                                        ClassRecord record = new ClassRecord(parts[3], parts[5], seId, false, null);
                                        this.mainView.receivedRolCopier.add(record);
                                        if(!MainView.syncReceivedRolCopier.isFull()) {
                                           MainView.syncReceivedRolCopier.put();
                                        } else {
                                           ProjectIntegrator.setBaseName(null);
                                        }
                                     } else if(currentName.equals(bn)) {
                                        MainView.logger.info("Project aggregation is in progress on project " + bn + " will merge rol information ");
                                        ClassRecord record = new ClassRecord(parts[3], parts[5], seId, false, null);
                                        this.mainView.receivedRolCopier.add(record);
                                        SwingUtilities.invokeLater(new Runnable() {
                                           @Override
                                           public void run() {
                                              try {
                                                 Thread.sleep(1000L);
                                              } catch (InterruptedException e) {
                                                 ;
                                              }

                                              if(!MainView.syncReceivedRolCopier.isFull()) {
                                                 MainView.syncReceivedRolCopier.put();
                                              } else {
                                                 ProjectIntegrator.setBaseName(null);
                                              }

                                           }
                                        });
                                     }
                                  } catch (Exception e) {
                                     MainView.logger.error(e, e);
                                  }
                               }
                            }
                         }
                      } else if(msg.startsWith("ReplyfindDL")) {
                         String info = msg.substring("ReplyfindDL".length() + 1);
                         this.mainView.showInfoDlg(info);
                      } else if(msg.startsWith("reply_sendsuos")) {
                         this.mainView.setSupportedOpenSourceList(nMessage.getData());
                      } else if(msg.startsWith("Re_aio_2nmsendapaddr")) {
                         String[] parts = msg.substring("Re_aio_2nmsendapaddr".length() + 1).split(",");
                         if(!"NA".equals(parts[0])) {
                            byte[] data = nMessage.getData();
                            this.mainView.sendMsgOnThreadToAP_box(parts[0], parts[1], data);
                         }
                      } else {
                         MainView.logger.info("UNKNOWN MESSAGE [" + msg + "]");
                      }
                   }
                }
             } catch (SocketException e) {
                MainView.logger.info("Lost connection with NodeManager");
             } catch (EOFException e) {
                MainView.logger.info("Lost connection with NodeManager");
             } catch (Exception e) {
                MainView.logger.info("Lost connection with NodeManager " + e, e);
             } finally {
                try {
                   if(MainView.consoleInput != null) {
                      MainView.consoleInput.close();
                   }

                   if(MainView.consoleOutput != null) {
                      Object lock = MainView.objectOutputStreamSync;
                      synchronized(lock) {
                         MainView.consoleOutput.close();
                      }
                   }
                } catch (Exception e) {
                   MainView.logger.error(e.toString());
                }

                if(this.mainView.currentPanel != null) {
                   this.mainView.currentPanel.onButton.setEnabled(false);
                   this.mainView.currentPanel.offButton.setEnabled(false);
                }

             }
          }
       }
    }
}
