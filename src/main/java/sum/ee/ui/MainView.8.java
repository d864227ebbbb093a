package sum.ee.ui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.List;
import java.util.Vector;
import javax.swing.Icon;
import javax.swing.JComboBox;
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
import sum.ee.ui.connections.ConnectionManager;
import sum.crypto.util.Const;
import sum.crypto.util.Crypter;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.NameCounter;
import sum.crypto.util.SumUtil;
import sum.util.CodedException;
import sum.util.DefaultRouteInfo;
import sum.util.FileUtils;
import sum.util.OsUtils;
import sum.util.SumConfig;
import sum.util.SumConstants;

/**
 * The application's main frame.  Major GUI components are contained in a CardLayout, cardsPanel.
 */
public final class MainView extends FrameView implements LicenseCheckListener {

    static ConnectionManager reportingHosts  = null;
    
    private  static String _saved_license_error_msg = null;
    
    static String startNmHelpCommand;
    
    static int gateWayPort;
    
    protected static String licenseHealthToolTip;
    
    protected static Icon licenseStatusIcon;
    
    protected static Icon mrServiceRunsStatusIcon;
    
    protected static Icon publisherEnabledStatusIcon;
    
    private boolean licenseStatusIconHasChanged;
    
    final static SumConfig sumConfig;

    static final Logger logger;

    private static JPanel cardsPanel;
    private JMenuItem licenseVerifyMenuItem;
    JPanel mainPanel;
    private JList processList;

    protected static JProgressBar progressBar;
    
    private static boolean shutDownAppFlag;

    static boolean licenseNeedsActivation;
        
    static ProcessInfoList processInfoList;


    protected boolean getShutdownFlag() {
        return shutDownAppFlag;
    }

    protected boolean isProcessInfoListNull() {
        return processInfoList == null;
    }

    /**
     * Polls the selected project every 2 s in the background and writes its elapsed time into the
     * project's duration label. Each updated label is handed to process() through publish() so it
     * can be repainted.
     */
    private class DurationPainter extends JPSwingWorker<Void, Component> {

        @Override
        public void process(List<Component> c) {
            // A component that fails to repaint is skipped, so the rest of the batch still
            // repaints.
            for (Component component : c) {
                try {
                    component.repaint();
                } catch (Exception e) {
                }
            }
        }
 
        @Override
        public Void doInBackground() {
            // The loop runs until the worker is cancelled. Any failure in one pass is swallowed so
            // the timer keeps running on the next tick.
            while (!isCancelled()) {
                try {
                    ProcessInfo pi = getSelectedProject();
                    if (pi != null) {

                        ProcessInfo.RunState runState = pi.getRunState();
                        // A stopped or unknown run shows a fixed duration. That duration is
                        // computed once; the flag set below stops it from being recomputed every
                        // tick.
                        if (runState == ProcessInfo.RunState.STOPPED || runState == ProcessInfo.RunState.UNKNOWN) {
                            if (!pi.getPanel().getProcessDurationSet()) {
                                java.util.Date  processStartTime = pi.getStartDate();
                                java.util.Date  processEndTime = pi.getEndDate();
                                
                                String timeStr = "0";
                                if (processEndTime != null) {
                                    // When an end date exists the start date must be non-null.
                                    // Otherwise the outer catch swallows the failure and the same
                                    // pass repeats every 2 s. For example, a start at 10:00:00 and
                                    // an end at 10:01:30 give 90000 ms.
                                    long  elapsed = processEndTime.getTime() - processStartTime.getTime();
                                    timeStr = SumUtil.formatDuration(elapsed, true);                                
                                    pi.getPanel().setDurationLabel(timeStr);
                                }
                                else {
                                    // A finished run with no end date shows "0".
                                    pi.getPanel().setDurationLabel(timeStr);
                                }
                                pi.getPanel().setProcessDurationSet();  // stop running again
                                publish(pi.getPanel().getDurationLabel());
                            }
                        }
                        else {
                            java.util.Date startTime = pi.getStartDate();
                            
                            // A running project's elapsed time is measured against the current
                            // clock on each pass, so the label can lag the real value by up to the
                            // 2 s sleep.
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
                    // An interrupt only ends the sleep early. The loop exits only through
                    // isCancelled().
                    SumUtil.sleepMillis(2000L);
                }
                catch(InterruptedException e){
                }
            }
            return null;
        }

    }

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
        // -1 means no NodeManager port is configured.
        if (gateWayPort != -1) {
            message.append("Port: ");
            message.append(String.valueOf(gateWayPort));
        } else {
            message.append("No setting for NodeManager port");
        }
        SumUtil.showMessage(getFrame(), message.toString(), "Address and Port", JOptionPane.INFORMATION_MESSAGE, null);
    }

    private void showUncaught(Thread t, Throwable e)
    {
        StringBuilder nmNodeUIDebuger = new StringBuilder();
        nmNodeUIDebuger.append("sum4jta".toUpperCase());
        nmNodeUIDebuger.append("UI");
        nmNodeUIDebuger.append("_");
        nmNodeUIDebuger.append("debug");
            
        String __debug =  System.getenv(nmNodeUIDebuger.toString());
        // Uncaught exceptions are logged only when the environment variable named above holds the
        // Crypter hex form of the fixed word. In every other case they are dropped without a
        // trace.
        boolean __debugExecMode = ((__debug != null && __debug.length() > 0 && __debug.equals(Crypter.getInstance().encryptToHex("show".getBytes())))) ? true : false;

        if (__debugExecMode) {
            logger.error("UncaughtExceptionHandler, thread: " + t.getName() + " " + e, e);
        }
    }

    /**
     * Validates the license in the background and reports progress and results to the UI.
     */
    class LicenseValidator extends JPSwingWorker<Void, NameCounter> {
        
        LicenseManager licenseChecker;
        private final static String popupError = "PopupError";
        private final static String popupInfo = "PopupInfo";
        
        LicenseValidator(boolean origCall, boolean showMsg) {
            licenseChecker = LicenseManager.getInstance();
            // Every new validator marks the license as needing activation again.
            // _activatedByMenuVerifyAction is true only for a non-original call that shows
            // messages.
            licenseNeedsActivation = true;
            this._origCall = origCall;
            this._showMsg = showMsg;
            this._activatedByMenuVerifyAction = !this._origCall && this._showMsg;
        }
        
        boolean _origCall = false;
        boolean _showMsg;
        boolean _activatedByMenuVerifyAction;
        
        @Override
        public void process(List<NameCounter> ncs) {
            // The saved error text is cleared at the start of every batch. setLicenseIcon can only
            // fall back to it if it was set after that point.
            _saved_license_error_msg = null;
            // Dialog results map as 0 = "Back to login", 1 = "Retry" and -1 = dialog closed.
            Object[] options = {"Back to login", "Retry"};
            
            try {            
                for (NameCounter nc: ncs) {
                    String what = nc.getName();
                    int cnt = nc.getCount();

                    if (what.startsWith(popupError)) {
                        enableReportingMachinesView1(false);
                        // The text after the "PopupError" prefix is the message shown to the user.
                        String err = what.substring(popupError.length());
                        // A product-modification error only shows a message. Every other error
                        // leads to a restart below.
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
                            // Retry or closing the dialog restarts with the stored credentials
                            // passed as -D arguments. "ec2user" is the exception: its stored
                            // credentials are blanked and no arguments are passed. "Back to login"
                            // restarts with no arguments at all.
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
                            // A new UI process is started, and then this one exits whatever the
                            // choice was.
                            restartApp(argument);
                            System.exit(0);
                        }
                    }
                    else if (what.startsWith(popupInfo)) {
                        enable(licenseChecker, false);
                        MainView currentUIInstance = RaceCatcher.getMainView();
                        // The original call always loads the processes. Later verifications load
                        // them only if the list has never been loaded.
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
                            if (message.equals("Race Catcher")) {
                                message += " -  licensed version";
                            }
                            // The update check runs only on this branch. The !_showMsg branch
                            // below relies on whatever earlier check set isNewVersionAvailable().
                            SumUtil.checkForUpdates(true);
                            if (SumUtil.isNewVersionAvailable()) {
                                String msg = SumUtil.getNewVersionMessage(true);
                                showModalVersionInfoDialog(message, msg, "License Status");
                            } else {
                                SumUtil.showMessage(mainPanel, message, "License Status", JOptionPane.INFORMATION_MESSAGE, null);
                            }
                        }

                        if (!_showMsg && SumUtil.isNewVersionAvailable()) {
                            String msg = SumUtil.getNewVersionMessage(true);
                            MainView.this.showVersionInfoDialog(msg, "Upgrade Race Catcher Version");
                        }
                    }
                    else if (what.equals("progress")) {
                        // A count of -1 advances the bar one step. Any other count sets the value
                        // directly.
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
                        // The maximum is 5 for the license check, and the bar starts at 1 rather
                        // than 0.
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
            // Each call advances the progress bar by one step through the "progress" / -1 message.
            publish(new NameCounter[] { new NameCounter("progress", -1) });
        }

        @Override
        public Void doInBackground() {
            try {
                // The license check is shown as 5 progress steps.
                publish(new NameCounter[] { new NameCounter("setMaxProgress", 5) });
                String msg = "License check failed.";
                // The error flag starts true. It is cleared only in the CodedException branch, and
                // only when the license status is 0 or -1. A normal return from checkLicense
                // leaves the default failure text in place.
                boolean error = true;
                try {
                    checkLicense(null);
                } catch (CodedException ce) {
                    publishStep();
                    publishStep();
                    String message = ce.getMessage();
                    if (message != null && message.contains("Detected product modifications")) {
                        // Only the text after the last "Message:" is kept. For example, "a
                        // Message: b Message: c" yields " c"; a message without "Message:" is kept
                        // whole.
                        String[] getLastMessage = message.split("Message:");
                        msg = "License check failed: " + getLastMessage[getLastMessage.length-1];
                        error = true;
                    } else if (!licenseChecker.isAgentAllowed()) {
                        msg = "License check failed: not suitable for Race Catcher user interface";
                        error = true;
                    } else {
                        int reason = licenseChecker.getLicenseStatus();
                        msg = licenseChecker.getLicenseText(_activatedByMenuVerifyAction);

                        // The license text also becomes the tooltip on the license health icon.
                        licenseHealthToolTip = msg;

                        if (reason == 0 || reason == -1) {
                            error = false;
                        }
                    }
                }

                String base = !error ? popupInfo : popupError;
                // A null license text is replaced with the help text that names the start command.
                if (msg ==  null) {
                    msg = "One of the components did not start automatically.  \nYou can start it from command console by typing:" + startNmHelpCommand;
                }
                // The prefix and the text are joined into one name. process() strips the prefix
                // back off by its length.
                publish(new NameCounter[] { new NameCounter(base + msg, 0) });
            } catch (Exception ex) {
                logger.error(ex, ex);
                // Returning here still runs the finally block, so the UI mode, the final progress
                // step and the menu item are restored on failure too.
                return null;
            } finally {
                setUiMode();
                publish(new NameCounter[] { new NameCounter("showLastProgress", 0) });
                licenseVerifyMenuItem.setEnabled(true);
                // Only the original call registers the main view as a license listener, so later
                // verifications do not add it again.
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
                IntroWizard.showSecondPanel(IntroWizard.showFirstPanel());
            }
        });
    }
    
    @Action
    public void showStartPage() {
        // "card2" must match the name the start page was added under in cardsPanel.
        CardLayout cardLayout = (CardLayout) (cardsPanel.getLayout());
        cardLayout.show(cardsPanel, "card2");
    }
    
    /**
     * One JLabel is reused for every cell and reconfigured on each call.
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
            
            // The question icon is shown only for an entry that is enabled and not visible.
            if (questionable && !hidden) {
                int idx = processList.getSelectedIndex();
                if (idx >= 0) {
                    // This assumes list positions in processList and processInfoList match index
                    // for index.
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

            // JLabel is not opaque by default, so without this call the selection background would
            // not paint.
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
        } else {
            // get backupDestination
            FileViewFrame fileViewFrame = new FileViewFrame("");
            // Null means the user cancelled the chooser.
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
            // Cancel (1) and closing the dialog (-1) both abort.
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
    }

    @Action
    public void restoreKnowledgeBaseFromBackup() {
        Object[] options = {"Start", "Cancel"};
        
        // The warning appears only when the knowledge base holds projects other than ignore
        // projects.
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
            // The configured root must end in the separator followed by "saved_kb", which is cut
            // off here. For example, "/data/saved_kb" becomes "/data". A shorter root throws
            // StringIndexOutOfBoundsException.
            String configuredDirlocation = destinationDir.substring(0, destinationDir.length() - backupSubL.length());
            if (null == fileViewFrame.confirmDirectoryLocation(new File(configuredDirlocation), "Choose Restore from Directory")) {
                return;
            }
        }

        // select backup directory
        Vector<String> v = new Vector<String>();
        File baseDir = new File(destinationDir);
        // listFiles() returns null if the path is not a readable directory, so the loop below
        // needs an existing directory. Every entry, files included, is offered as a backup.
        File[] baDirs = baseDir.listFiles();
        for (File baDir: baDirs) {
            v.add(baDir.getName());
        }
        JComboBox diskHosts = new JComboBox(v);
        // Nothing is preselected, so confirming without a choice leaves the item null, and the
        // null check below skips the restore.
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
        // Only Cancel returns here. Closing the dialog (-1) still restores if an item was
        // selected.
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
    
    /**
     * The publisher icon accessors synchronize on the class. The other icon accessors do not.
     */
    protected static synchronized void setPublishEnableStatusIcon(Icon icon) {
        publisherEnabledStatusIcon = icon;
    }
    
    protected static synchronized Icon getPublishingEnabledStatusIcon() {
        return publisherEnabledStatusIcon;
    }
    
    /**
     * Maps the license check mode to the status icon and, in some cases, to the tooltip. The icon
     * is reset first, so every mode sets it again.
     */
    private void setLicenseIcon() {
        licenseStatusIcon = null;
        LicenseManager licMan = LicenseManager.getInstance();
        int checkMode = licMan.getCheckMode();
        
        switch (checkMode) {
            // In mode 1 the icon is orange when a license key is present and green otherwise. A
            // cipher setup failure here is only logged.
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
                    // The icon was reset to null above, so this test always passes.
                    if (licenseStatusIcon == null) {
                        if (xmlErrorMessage == null) {
                            if (licMan.isOwner()) {
                                licenseStatusIcon = Const.redBallIcon;
                            }
                            else {
                                licenseStatusIcon = Const.smallGreenBallIcon;
                                // In modes 2 and 3, unlike mode 1, a failure from
                                // initializeLicCipher propagates to the caller.
                                initializeLicCipher();
                            }
                        }
                        else {
                            // A "temporary unable" server message gives grey; any other server
                            // message gives orange. Either way the message becomes the tooltip.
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
                    // A server message that matches neither phrase leaves the tooltip unchanged.
                    // The icon turns purple only when there is no server message, no general error
                    // and no expiry.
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
     * The SUMDIR property takes precedence over the SUM4JAVA environment variable. If neither is
     * set, nothing is started. The command is the sumui script (.bat on Windows), then "3", then
     * the arguments. For example, 3 arguments make a command of 5 entries.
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
                            // On Windows each argument is wrapped in double quotes before it is
                            // passed to the .bat script.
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
                // The script runs from the bin directory. start() does not wait for the new
                // process.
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
     * Copies the next-run filter and method exclusion files into the project directory when they
     * exist. The .proj_dns exclusion list is always written. Each file is handled separately, so
     * one failure does not stop the others.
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
            // Here the SUM4JAVA environment variable takes precedence over SUMDIR, the reverse of
            // restartApp.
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
        // -1 means no project is selected.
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
            // Only a failure to queue the task is caught. openUri runs later on the event thread,
            // outside this try.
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

    void showSelectedConnections() {
        // reportingHosts must be set before this is called, because it is dereferenced here
        // without a null check.
        if (reportingHosts.hasTable()) {
            reportingHosts.reload();
        }
    }

}
