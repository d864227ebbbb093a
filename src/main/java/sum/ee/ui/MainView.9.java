package sum.ee.ui;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.apache.log4j.FileAppender;
import org.apache.log4j.Logger;
import org.apache.log4j.RollingFileAppender;
import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import sum.ee.ui.connections.ConnectionManager;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.Const;
import sum.crypto.util.Crypter;
import sum.crypto.util.SumUtil;
import sum.util.FileReader2;
import sum.util.DebugFlags;
import sum.util.HttpUtil;
import sum.util.HttpUtils;
import sum.util.MapWrapper;
import sum.util.NetworkMessage;
import sum.util.OsUtils;
import sum.util.SumConfig;

/**
 * Main frame view of the application. Much of its state is static, such as the status label,
 * progress bar, reporting hosts and the console stream, so static helpers can be called without an
 * instance. statusMessageLabel and progressBar must be set before those helpers are used.
 */
public final class MainView extends FrameView implements LicenseCheckListener {

    public static ObjectOutputStream consoleOutput = null;
    //added to synchronize only for objectOutputStream...
    protected static final Object objectOutputStreamSync = new Object();
    static ConnectionManager reportingHosts = null;
    static PersistentSetCache projectsOnReportingHosts = null;
    public static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    private int _admin_login_status = -1;
    private static ClearCloudKnowledge clear_cloud_knowledge = null;
    private JDialog _newVerAvailDlg = null;

    private PasswordCipher licCipher = null;

    /**
     * supported open source packages mapped to their versions
     */
    protected static Map<String, Set<String>> suos_map = null;
    private static Color statusMessageLabelOrigForegrounColor;
    static final SumConfig sumConfig;
    static final Logger logger;
    JPanel mainPanel;
    private JList processList;
    protected static JProgressBar progressBar;
    public static JLabel statusMessageLabel;

    @Action
    public void viewLog() {
        try {
            final String logTitle = "Log";
            final String logPathShort = "jta.log";
            // The log file is LOG_PATH from the common configuration followed by "jta.log".
            String logFilePath = sumConfig.getCommonValue("LOG_PATH") + File.separator + logPathShort;
            String contents = FileReader2.readFile(new File(logFilePath));
            // An empty log shows a message instead of opening an empty dialog.
            if (contents.isEmpty()) {
                SumUtil.showMessage(mainPanel, logTitle + " is empty.", "Information", JOptionPane.INFORMATION_MESSAGE, Const.iconMain32);
                return;
            }

            JFrame frame = this.getFrame();
            frame.setIconImage(Const.iconMainImage);

            final JTextArea textarea = new JTextArea(50, 150);
            StringBuilder strb = new StringBuilder();
            // Splitting and re-joining makes every line, including the last, end with "\n".
            // Trailing empty lines are dropped by split.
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
            // The dialog is modal, so setVisible blocks until the user closes it.
            jobThresholdsDialog.setModal(true);
            jobThresholdsDialog.setResizable(true);
            SumUtil.getCenterPoint(jobThresholdsDialog);
            SumUtil.centerOn(jobThresholdsDialog, frame);
            jobThresholdsDialog.setVisible(true);

        } catch (Exception e) {
            logger.error(e, e);
        }
    }

    private void clearJtaLog() {
        try {
            // The appender is looked up by the name "R1". It is rolled over only when it is a
            // RollingFileAppender. Another appender type under that name makes the cast throw, and
            // the exception is logged.
            FileAppender appender = (FileAppender) Logger.getRootLogger().getAppender("R1");
            if (appender instanceof RollingFileAppender) {
                ((RollingFileAppender) appender).rollOver();
            }

        } catch (Exception e) {
            logger.error(e);
        }
    }

    private JPopupMenu getErrLogPopupMenu(Object src) {
        JPopupMenu menu = new JPopupMenu();

        try {
            final JTextArea _ta = (JTextArea) src;
            final String str = _ta.getText();
            // An empty log gives a popup with no items.
            if (str.isEmpty()) {
                return menu;
            }

            JMenuItem mi1 = menu.add(new JMenuItem("Clear"));
            mi1.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {
                    // Clear both rolls the log file on disk and empties the text shown in the
                    // dialog.
                    clearJtaLog();
                    _ta.setText("");
                }
            });

            JMenuItem mi2 = menu.add(new JMenuItem("Copy"));
            mi2.addActionListener(new ActionListener() {

                public void actionPerformed(ActionEvent evt) {

                    // Only the selected text is copied, not the whole log.
                    SumUtil.copyToClipboard(_ta.getSelectedText());
                }
            });
        } catch (Exception e) {
        }

        return menu;
    }

    private boolean deteminActivesPresent() {
        boolean act_present = false;
        try {
            // The scan stops at the first running project. An exception during the scan returns
            // whatever was found before it.
            for (int ii = processInfoList.size() - 1; (ii >= 0); --ii) {
                ProcessInfo pi = processInfoList.get(ii);
                if (pi.isRunning()) {
                    act_present = true;
                    break;
                }
            }
        } catch (Exception e) {
            if (DebugFlags.isDebug()) {
                logger.info(e, e);
            }
        }
        return act_present;


    }

    @Action
    public void clearCurrentKnowledge() {
        Object[] options = {"Lose current analysis",
            "Cancel"};
        StringBuilder sb = new StringBuilder();
        sb.append("Existing knowledge will be lost. Consider 'Backup and Reset Knowledge Base' instead.\n");
        // The dialog gains an extra warning when at least one project is still running.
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

        // Index 1 is the Cancel option, and -1 is also treated as cancel. Only index 0 continues
        // to the reset.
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

    @Action
    public void pushFiltersToSumapInVPC_Lan() {
        StringBuilder sb = new StringBuilder();

        // The filter-refresh request is queued only when reporting hosts are known. The second
        // request depends on Const.getEnabled(), so either request, both or neither may be sent.
        if ((reportingHosts != null) && (!reportingHosts.isEmpty())) {
            // The builder is reused, so earlier contents are cleared before each message is built.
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

    @Action
    public void explainEditions() {
        // The pricing page is opened only when the connectivity check returns exactly "Success".
        // Otherwise the address is shown in a message instead.
        if (HttpUtil.checkConnection("http://vendor.example").equals("Success")) {
            String uri = "https://vendor.example/race-catcher-pricing/";
            SumUtil.openUri(uri);
        } else {
            String msg = "Cannot connect to \n" +
                    "https://vendor.example/race-catcher-pricing/";
            SumUtil.showMessage(this.getFrame(), msg, "Information",
                    JOptionPane.INFORMATION_MESSAGE, null);
        }
    }

    @Action
    public void seeFilteredInPackages() {
        ProcessInfo pi = getSelectedProject();
        if (pi != null) {
            // This acts as a toggle: with the filter enabled all classes are shown, otherwise only
            // the filtered ones.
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

    private void clearCloudKb() {
        // The new instance is kept in the static field, replacing any earlier one.
        try {
            clear_cloud_knowledge = new ClearCloudKnowledge(this);
            clear_cloud_knowledge.execute();
        } catch (Exception e) {
            String msg = "Failed to clear cloud application knowledge.\n";
            logger.error(msg);
            SumUtil.showMessage(mainPanel, msg + e.getMessage(), "Race Catcher " + msg, JOptionPane.ERROR_MESSAGE, null);
        }
    }

    @Action
    public void showStatusBarInfo() {
        statusMessageLabel.setText("Context sensitive help available here");
        statusMessageLabel.setForeground(Color.RED);

        javax.swing.SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                try {
                    TimeUnit.MILLISECONDS.sleep(2500);
                    statusMessageLabel.setText("");
                } catch (InterruptedException ex) {
                }
            }
        });
    }

    private KeyStroke getAcceleratorWithCtrl(int aKey) {
        KeyStroke ks;
        if (OsUtils.isMac()) {
            // On macOS the accelerator needs both Ctrl and Meta held. Elsewhere Ctrl alone is
            // enough.
            ks = KeyStroke.getKeyStroke(aKey, InputEvent.CTRL_MASK | InputEvent.META_MASK);
        } else {
            ks = KeyStroke.getKeyStroke(aKey, InputEvent.CTRL_MASK);
        }
        return ks;
    }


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
            ProcessInfo sel = processInfoList.getElementAt(actIndex);
            if (sel != null) {
                ProcessPanel pp = sel.getPanel();
                if (pp != null) {
                    DynamicTree dt = sel.getClassTree();
                    if (dt != null) {
                        // The method node is selected before the card is flipped, so the tree
                        // already shows it when it appears.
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
        int actIndex = processList.getSelectedIndex();
        if (actIndex > -1) {
            ProcessInfo sel = processInfoList.getElementAt(actIndex);
            if (sel != null) {
                String sel_cls_label = sel.getDisplayLabel();
                if ((sel_cls_label != null) && (sel.getPanel() != null)) {
                    DynamicTree dt = sel.getClassTree();
                    // The sequence is class label, display value, then null for the third element.
                    String[] methodSequence = new String[3];
                    methodSequence[0] = sel_cls_label;
                    methodSequence[1] = sel.getDisplayValue();
                    methodSequence[2] = null;
                    dt.findAndSelectMethodNode(methodSequence);
                    // The stored class and method are cleared after use, so the selection is
                    // applied only once.
                    sel.setDisplayInfo((String) null, (String) null); //reset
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

    @Action
    public void backToLogin() {

        restartApp(null);

        // The current process exits right after restartApp returns.
        System.exit(0);
    }

    @Action
    public void toAWSLogin() {
        String[] optns = new String[1];
        // The option carries the current millisecond count, so each restart gets a distinct value.
        optns[0] = "-Dlog2aws=" + System.currentTimeMillis();
        restartApp(optns);

        System.exit(0);
    }

    protected static void clearReportingHostsAndProjects() {
        if (reportingHosts != null) {
            // Hosts are marked lost and their times reset before the reference is dropped. The
            // next createReportingHostsAndProjects then builds fresh instances.
            reportingHosts.markAllLost();
            reportingHosts.resetTimes();
            reportingHosts = null;
        }
        if (projectsOnReportingHosts != null) {
            projectsOnReportingHosts.clear();
            projectsOnReportingHosts = null;
        }
    }

    protected static void createReportingHostsAndProjects() {
        // Only reportingHosts is tested. The projects cache is always created together with it,
        // and the machine view is configured once per new manager.
        if (reportingHosts == null) {
            reportingHosts = new ConnectionManager();
            projectsOnReportingHosts = new PersistentSetCache();
            RaceCatcher.getMainView().configureMachineView();
        }
    }

    private int sendAdminLoginMessage(String usr, char[] paypalProfile) {
        String _url_string = AccountPanelGb.getAccountPanelGbUrlValue();
        if (!HttpUtil.checkUrl(_url_string).equals("Success")) {
            // -6 means the account URL check did not return "Success" and nothing was posted.
            // adminLoginAction reports this case as the server being unavailable.
            return -6;
        }

        String _enc_ppp = Crypter.getInstance().encryptToHex(String.valueOf(paypalProfile).getBytes());
        Map<String, String> parametersToPost = new HashMap<>();
        parametersToPost.put("todo", "val_admin_acc");
        parametersToPost.put("user", usr);
        parametersToPost.put("pwd", _enc_ppp);
        parametersToPost.put("ui", "true");
        // rc stays -1 if the request throws before a status code is parsed.
        int rc = -1;
        try {
            List<String> lines = HttpUtils.requestLines(_url_string,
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
        // Return values index the options array: 0 is Continue, 1 is Cancel, 2 is Lost Admin
        // Password. -1 is also treated as cancel.
        if ((1 == rc) || (-1 == rc)) { //cancel
            return null;
        }

        if (2 == rc) { //lost admin password
            sendAdminPass();
            // After a password-reset request, null is returned so the caller stops without
            // attempting a login.
            return null;
        }

        char[] password = pnl.getPassword();
        return password;
    }

    @Action
    public void adminLoginAction() {
        final char[] password = getAdminPassword("Enter Paypal Profile ID received in email on Race Catcher license purchase");
        // Both null (cancel or lost password) and an empty entry end the login attempt silently.
        if ((password == null) || (password.length == 0)) {
            return;
        }
        final String user = sumConfig.getServerValue("LICENSE_SRV_IUSER");
        // An empty license-server user value in the configuration stops the login before any
        // request is sent.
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
                    // A 17-character entry is cut down before sending: the first 3 characters are
                    // dropped and the next 14 are kept, so indices 3 through 16 become the checked
                    // value. Any other length is sent unchanged.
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
                    // This is set in finally so the status is recorded even when the check throws.
                    // It stays -1 if the failure happens before sendAdminLoginMessage returns.
                    _admin_login_status = rc;
                    mainPanel.setCursor(defaultCursor);
                }
                // The account panel opens only on a status of exactly 0. Failure codes and -6
                // leave the user on the current view.
                if (_admin_login_status == 0) {
                    showMyAccount();
                }

            }
        });
    }

    @Action
    public void viewLicenseCount() {


        // Only a status of 0 is replaced. Any other value, including -1 when no admin login has
        // been tried, is passed on unchanged to the account panel.
        if (0 == _admin_login_status) {
            _admin_login_status = 10000;
        }
        showMyAccount();
    }

    protected final int getAdminValidated() {
        return _admin_login_status;
    }

    final void showInfoDlg(String msg) {
        // The message must hold at least two comma-separated fields, and fewer makes msga[1]
        // throw. Only the exact text "true" in the second field reports a deadlock as found.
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

    private static void sendCheckInMsg() {
        if (DebugFlags.isDebug()) {
            logger.info("sending check in message to NM");
        }
        try {
            if (consoleOutput != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("p_ls_ci");
                NetworkMessage po = new NetworkMessage(sb.append(",U,").toString());
                // Writes go through the shared lock so that objects from different threads do not
                // interleave on the one shared stream. The flush is inside the lock so each
                // message is sent whole.
                synchronized (objectOutputStreamSync) {
                    consoleOutput.writeObject(po);
                    consoleOutput.flush();
                }
            } else {
                // With no console stream open, license information is requested directly instead
                // of through the check-in message.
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

    protected void setSupportedOpenSourceList(byte[] m) {
        if (m == null) {
            logger.error("invalid value of parameter. cannot set suos list");
            return;
        }
        // If the bytes do not decode to a wrapper, the previously received map is kept.
        MapWrapper mw = MapWrapper.fromBytes(m);
        if (mw != null) {
            suos_map = (Map<String, Set<String>>) mw.getMap();
        }
    }

    static ArrayList<String> getSupOpenSourceAsList() {
        ArrayList<String> al = null;
        if (suos_map != null) {
            Set<String> pp = suos_map.keySet();
            if (pp != null) {
                // Each supported package and version pair becomes one "package,version" entry. For
                // example, key "lib" with versions {"1.0", "2.0"} yields "lib,1.0" and "lib,2.0".
                // The result is null, not empty, while no map has been received.
                al = new ArrayList<>();
                // The lock is on the map object current at call time. setSupportedOpenSourceList
                // replaces the reference with a new map rather than changing the old one.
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
        // The previous non-modal version dialog is disposed first, so only one stays open at a
        // time.
        if (_newVerAvailDlg != null) {
            _newVerAvailDlg.dispose();
        }
        _newVerAvailDlg = NewVersionAvailPanel.createAndShow(dialog_title, "", ver_info, this.getFrame(), false);
    }

    private void showModalVersionInfoDialog(String ver_info, String chg_lg, String dialog_title) {
        NewVersionAvailPanel.createAndShow(dialog_title, ver_info, chg_lg, this.getFrame(), true);
    }

    /**
     * statusMessageLabel must already be assigned, or this call throws.
     */
    public static void setStatusText(String str) {
        statusMessageLabel.setText(str);
    }

    public static void setStatusText(String str, Color c) {
        statusMessageLabel.setText(str);
        statusMessageLabel.setForeground(c);
    }

    public static void setHelpTextMouseSenceHlp(String str) {
        // The label's original color is restored, so help text never keeps a color set by
        // setStatusText.
        statusMessageLabel.setForeground(statusMessageLabelOrigForegrounColor);
        statusMessageLabel.setText(str);
    }

    public static boolean isProgressBarVisible() {
        return progressBar.isVisible();
    }

    private static JMenuItem mItemSendClearKb;
    private static JMenuItem mItemRePub;
    static ProcessInfoList processInfoList;

    public static void enableResetRepubSubMenus(final boolean enbl_for_resub) {
        if (!javax.swing.SwingUtilities.isEventDispatchThread()) {
            SwingUtilities.invokeLater(new Runnable() {

                public void run() {
                    enableResetRepubSubMenus(enbl_for_resub);
                }
            });
        }
        // Each menu item is shown and enabled together, or hidden and disabled together. Items not
        // yet created are skipped.
        if (mItemSendClearKb != null) {
            mItemSendClearKb.setEnabled(enbl_for_resub);
            mItemSendClearKb.setVisible(enbl_for_resub);
        }
        if (mItemRePub != null) {
            mItemRePub.setEnabled(enbl_for_resub);
            mItemRePub.setVisible(enbl_for_resub);
        }
    }

    final void sendMsgOnThreadToAP_box(final String myaddr, final String typ,
                                       final byte[] onLazySendHistory) {


        SwingUtilities.invokeLater(new Runnable() {

            public void run() {
                MonitorConnection mc = new MonitorConnection(myaddr, 50001, null);
                // Only these three type strings are accepted. Anything else is logged and no
                // connection is made.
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
                // The connection must be made before the streams are opened and the hello data is
                // sent.
                mc.connect();
                try {
                    mc.openStreams();
                    mc.sendHelloWithData(onLazySendHistory);
                    mc.closeStreams();
                } catch (Exception ce) {
                    logger.error("Nodemanager message was not sent: " + ce.getMessage());
                }
            }
        });
    }


}
