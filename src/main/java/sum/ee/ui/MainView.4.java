package sum.ee.ui;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import org.apache.log4j.Logger;
import org.jdesktop.application.Action;
import org.jdesktop.application.FrameView;
import sum.ee.ui.connections.ConnectionManager;
import sum.crypto.util.Const;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.NameCounter;
import sum.crypto.util.SumUtil;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.FileUtils2;
import sum.util.HttpUtils;
import sum.util.SumConfig;

/**
 * The application's main frame.
 */
public final class MainView extends FrameView implements
        LicenseCheckListener {

    static ConnectionManager reportingHosts = null;

    private PasswordCipher licCipher = null;

    static int gateWayPort;

    private ProjectIntegrator projectIntegrator = null;

    static final SumConfig sumConfig;

    static final Logger logger;

    private JMenu jMenuAccount;

    private JMenuItem licenseVerifyMenuItem;
    JPanel mainPanel;

    private JList processList;
    protected static JProgressBar progressBar;
    public static JLabel statusMessageLabel;
    private static JMenu viewMenu;

    /**
     * This is the model behind processList. Its reentrant lock serialises adding, closing and
     * deleting projects.
     */
    static ProcessInfoList processInfoList;

    private JDialog aboutBox;




    /** pops up the processes (project cards) popup menu actions
     *
     * @return the popup menu
     */
    private JPopupMenu getProcessPopupMenu(Object source) {

        try {

            JPopupMenu pMenu = new JPopupMenu();
            JMenuItem item;

            // Get selected process info
            final ProcessInfo info = (ProcessInfo) processInfoList.getElementAt(processList.getSelectedIndex());

            boolean r = info.isRunning();
            boolean rslv = info.isRunstatLoaded();
            Boolean loadF = info.getAnnotatedFlag();
            boolean group_prj= info.getInternalName().startsWith("00_");
            final String iName = info.getInternalName();
            final boolean fltrd_out_races= iName.startsWith("0_filtered_out_races");
            final String versionText=info.getProjectVersionText();


            // A closed project gets only "Open", and only when the popup comes from the process
            // list. Every other item needs an open project.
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

                // "Add Classes to Project" is offered only when the run statistics are not loaded,
                // the project is not the filtered-out-races entry, and no annotated flag is set.
                if((!rslv && !fltrd_out_races &&
                        (loadF == null) )){

                    item = (JMenuItem) pMenu.add(new JMenuItem("Add Classes to Project"));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {

                            // Takes the list lock that ProjectRemover also holds, so adding
                            // classes cannot overlap a deletion or a close.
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


                boolean enabled_f= true;
                if(!isProjectAllowedToBeDeleted(info)){
                    enabled_f= false;

                }
                // item still refers to "Delete Project" here. Group projects therefore get a
                // disabled Delete entry while their base project is still listed.
                item.setEnabled(enabled_f);

                if(!group_prj) {


                    // Aggregate is offered only for a project that is not running and has no
                    // annotated flag.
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


                // The menu label is the hidden card's name. Only "Profile" and "Visualizer" are
                // recognised, case-insensitively, and any other name is logged as an error.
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


                int rerun_oldTask = (info.getAnnotatedFlag() != null) ? 1 :0 ;

                String show_postRun_text = null;

                // When run statistics are loaded, non-group projects get "This Run Filters".
                // Otherwise "Filter View of Manual Project" appears only for non-group projects
                // with no annotated flag that are not the filtered-out-races entry.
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

                    // The label reflects the filter state at the moment the menu is built, not at
                    // the moment of the click.
                    if (!info.isFilterEnabled()) {
                        act_stamdby_txt = "See Filtered-in Packages";
                    } else {
                        act_stamdby_txt = "See Original Packages";
                    }

                    item = (JMenuItem) pMenu.add(new JMenuItem(act_stamdby_txt));
                    item.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent event) {
                            // The filtered-in view is applied first, and then the class view is
                            // refreshed from it.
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
                            // A JMenuItem's action command defaults to its text, so a label
                            // containing "Rename" chooses the rename prompt.
                            if (event.getActionCommand().contains("Rename")) {
                                msg=versionText;

                            } else {
                                msg="Enter project name";
                            }

                            String name = SumUtil.showInputDialog(MainView.this.getFrame(), msg, "Project Name", JOptionPane.QUESTION_MESSAGE);
                            // A null or empty answer leaves the name unchanged. Otherwise the
                            // value is stored under the internal name and also saved with the
                            // project.
                            if (name!=null && !name.isEmpty()) {
                                ProcessInfo.setPvValue(iName, name);
                                info.saveVersion(name);
                            }
                        }
                    });
                }

                if( info.getIconCode() == -1){
                    if (!LicenseManager.getInstance().isOwner()){

                        String lsuser=info.getLsUser();

                        // The license entry appears only when the project's lsuser equals the
                        // configured LICENSE_SRV_IUSER.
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

                        // The status text is set while the menu is being built, before anything is
                        // clicked.
                        statusMessageLabel.setText(alert);
                    }


                }

            }

            return pMenu;

        } catch (Exception ex) {

        }

        return null;
    }

    private void updateRunStat2Lic(ProcessInfo info){

        String keys[]=new String[2];
        String val[]=new String[2];

        // Keys and values are paired by array index.
        keys[0]="licensed";val[0]="true";
        keys[1]="lsuser";val[1]=sumConfig.getServerValue("LICENSE_SRV_IUSER");


        info.putProperties(keys,val);
        info.saveRunStat();

    }

    private void convertToLicensed(ProcessInfo info) {

        // The temporary cipher, keyed from getMac(), decrypts the existing files, and licCipher
        // encrypts them again. licCipher stays null until initializeLicCipher has run, so that
        // must happen before this path is used.
        PasswordCipher tempCipher = new PasswordCipher(getMac());

        convertToLicensedRol(tempCipher, info);

        convertCstk(tempCipher, info);

        // The run statistics are marked licensed only after the ROL and cstk files have been
        // processed.
        updateRunStat2Lic(info);
    }

    private void convertCstk(PasswordCipher tempCipher, ProcessInfo info) {

        File projectDir = new File(info.getProjectDir());
        String cstkAssn;

        // listFiles returns null when the path is not a readable directory. In that case no file
        // is converted.
        File[] cstkFiles = projectDir.listFiles(SumUtil.cstkFilter);
        if (cstkFiles != null) {
            for (File cstkFile : cstkFiles) {

                // Surrounding whitespace, such as a trailing newline, is trimmed before hex
                // decoding.
                cstkAssn = FileReader2.readFileText(cstkFile).trim();
                String row = tempCipher.decryptHex(cstkAssn);

                // A cstk file that does not decrypt with the temporary key is left unchanged, and
                // the loop moves on to the next file.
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

        // Keeps the characters from index 1 up to, but not including, length-2, so the first
        // character and the last two are dropped. For the 8-character text "[ABCD]" followed by
        // two more characters, this leaves "ABCD". Text shorter than 3 characters throws here.
        ServerText = ServerText.substring(1, ServerText.length() - 2);
        ServerText = tempCipher.decryptHex(ServerText);

        // A null result from decryptHex leaves the file exactly as it was.
        if (ServerText != null) {
            FileUtils.writeStringToFile(rolFile, "[" + licCipher.encryptToHex(ServerText.getBytes()) + "]");
        }
    }

    private boolean isProjectAllowedToBeDeleted(ProcessInfo info) {

        boolean allowed=true;
        String iname=info.getInternalName();

        // A "00_" group project may be deleted only when no project matches its name with the
        // prefix removed. All other projects may always be deleted.
        if(iname.startsWith("00_")){

            allowed=false;
            String name=iname.substring("00_".length());
            String fullName=SumUtil.findProject(processInfoList.getProjects(), name);
            if(fullName==null){
                allowed=true;
            }
        }

        return allowed;
    }

    private void aggregateProjectInstances(ProcessInfo info) {

        projectIntegrator.enqueue(info);

    }

    private static void closeCard(String displayName) {
        int indx = getCardIndex(displayName);
        // Only positive indices are removed, so a card at index 0 is never closed here.
        if (indx > 0) {
            removeProcess1(indx);
        }
        System.gc();
    }

    private void manuallyCheckMethodDnsContentions(File dlk) {

        try {
            String txt = "Manualy check if following contentions possible";
            String outcome = FileReader2.readFileText(dlk);
            // An empty file produces an information message instead of a dialog.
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
            // The dialog is non-modal, so the main frame stays usable while it is open.
            dlg.setModal(false);
            dlg.setResizable(true);
            SumUtil.installEscapeClose(dlg);
            SumUtil.centerOn(dlg, frame);
            dlg.setVisible(true);

        } catch (Exception ex) {
            logger.error(ex, ex);
        }


    }

    private void deleteProcess() {

        int[] indxs = processList.getSelectedIndices();


        // With nothing selected, nothing happens.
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

            // A single running project in the selection cancels the whole deletion. Every running
            // name is listed in the message.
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
        // Any answer other than OK, including closing the dialog, cancels the deletion.
        if (option != selectedOption) {
            return;
        }

        // initiate the purge
        ProjectRemover projectsPurge = new ProjectRemover(projectsToBeDeletedAL2,se_cleanup);
        // Deletion runs in the worker. The contention list is cleared at once, without waiting for
        // the worker to finish.
        projectsPurge.start();
        // update the information

        clearProcessContentionsList();
    }


    void closeAllProjects(){

        int cnt=processInfoList.size();

        processList.clearSelection();
        // Selects every row, because closeProject acts on the current selection.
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
     * When plain is true, the fixed title text is returned. Otherwise the title is refreshed from
     * txt, and an empty string is returned.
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

        ServerCredentialsBase[] data = SettingsRepository.getInstance().getPubData();
         ImageIcon icon;

            if (data!= null) {

                // Requires at least two entries. Either the first or the second being secure gives
                // the green icon. A null result leaves the icon unchanged.
                if (data[0].isSecure() || data[1].isSecure()) {
                    icon = Const.smallGreenBallIcon;
                } else {
                    icon = Const.redBallIcon;
                }

            setPublishEnableStatusIcon(icon);

        }
   }

    void setToCurrentTime_Rol_Dlk_Pro_TimeStamps(){

        int count=processInfoList.size();

        // A failure on one project is logged, and the remaining projects are still touched.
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

        final String propNm="PORT";

        int port=-1;

        String portSetting=sumConfig.getServerValue(propNm);
        // Only the first comma-separated entry is used, so "50000, 50001" gives port 50000.
        String[] portEntries=portSetting.split(",");

        try {
                port = Integer.parseInt(portEntries[0].trim());
        } catch (NumberFormatException e) {
            logger.error("Invalid setting for SRV/" + propNm +
                    ": [" + portSetting + "] integer expected");
            return;
        }



        // The port must lie within 49152 to 65535, the dynamic or private port range. Otherwise a
        // message is shown and nothing is sent.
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
            mc.closeStreams();

        } catch (Exception ex) {
            String msg="Nodemanager message was not sent: "+ex.getMessage();
            logger.error(msg);
        }
}


    private void sendAdminPass() {

        // Runs sendAdmPwd on the event dispatch thread, after the events already queued there.
        SwingUtilities.invokeLater(new Runnable() {

            public void run() {

                sendAdmPwd();

            }
        });

    }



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
            // The status code and message are both read from the lines of the POST response.
            lines = HttpUtils.requestLines(url, "POST", urlParams);
            int respCode = SumUtil.getStatusCode(lines);
            int optionType = JOptionPane.INFORMATION_MESSAGE;
            String icdeMesage = SumUtil.getStatusMessage(lines);

            // Only codes 35, 0 and -103 show a dialog, and 35 is shown as an error. Other codes
            // are logged or ignored.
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
            // Request failures are only logged, and no dialog is shown.
            logger.error(e1);

        } catch (Exception e1) {
            logger.error(e1, e1);
        }


    }

    private void initializeLicCipher() {
        // The cipher is created once, from the scrambled LICENSE_SRV_IUSER value. Later changes to
        // that setting do not replace it.
        if (licCipher == null) {
            String user = sumConfig.getServerValue("LICENSE_SRV_IUSER");
            licCipher = new PasswordCipher(ProcessInfo.scrambleKey(user));
        }
    }

    private boolean isNodeManagerRunning() {
        boolean running = false;

        MonitorConnection mc = new MonitorConnection("localhost", gateWayPort, null);
        mc.setIdentifier("Nm_check_connection");


        try {

            // Returns true only when the connection succeeds and the hello message is sent without
            // an exception.
            boolean connected = mc.connect();
            if (connected) {

                mc.openStreams();
                mc.sendHello();
                mc.closeStreams();
                running=true;
            }

        } catch (Exception ex) {

            String msg = "Nodemanager message was not sent: " + ex.getMessage();
            logger.error(msg);
        }

        return running;
    }


    /**
     * Deletes the named projects in the background while holding the list lock. Progress is
     * reported through named NameCounter items.
     */
    class ProjectRemover extends JPSwingWorker<Void, NameCounter> {

        final ArrayList<String> displayNamesArray;
        boolean se_cleanup;
        List<File> projects_dirs_list = null;
        ProjectRemover(ArrayList<String> displayNamesArray,boolean se_cleanup) {

            this.displayNamesArray = displayNamesArray;
            this.se_cleanup=se_cleanup;

        }

        @Override
        public void process(List<NameCounter> list) {
            try {
                for (NameCounter nc : list) {
                    String nm = nc.getName();
                    int cnt = nc.getCount();
                    // Items whose name is "progress" with count -1 advance the bar through
                    // showProgress. Any other count sets the bar value directly. Names that are
                    // not recognised also fall back to showProgress.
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
                        // The bar restarts at 1 whenever a new maximum is set.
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

        protected void publishRefreshTopCard() {
            publish(new NameCounter[]{new NameCounter("refreshTopCard", -1)});
        }

        protected void publishStep() {
            publish(new NameCounter[]{new NameCounter("progress", -1)});
        }


        @Override
        public Void doInBackground() {


            publish(new NameCounter[]{new NameCounter("showProgress", 0)});
            int size = displayNamesArray.size();

            // The progress maximum is four units per project. For example, 3 projects give a
            // maximum of 12.
            publish(new NameCounter[]{new NameCounter("setMaxProgress", size * 4)});


            // This is the same list lock that the Add, Close and close-by-name actions take.
            // Deletion therefore never interleaves with those operations.
            ReentrantLock loadLock = processInfoList.getReentrantlock();
            loadLock.lock();

            try {

                // The directory list is created before deleteProjects, which receives this worker.
                // Directories collected in the list are removed only after the alerted object has
                // been saved.
                projects_dirs_list = new ArrayList<File>();
                processInfoList.deleteProjects(displayNamesArray, this);

                processInfoList.saveAlertedObject();

                // short pause before the project directories are deleted
                try {
                    // A failed or interrupted pause is ignored, and directory deletion still goes
                    // ahead.
                    SumUtil.sleepMillis(100L);
                }catch (Exception ex){}

                for(File dir:projects_dirs_list){
                    FileUtils2.deleteRecursively(dir);
                }


                if(se_cleanup){

                    // The shared-project cleanup handles only a single project. substring(3)
                    // removes the "00_" prefix, so "00_abc" becomes "abc".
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
                // showLastProgress is published and the lock is released even when deletion
                // throws.
                publish(new NameCounter[]{new NameCounter("showLastProgress", 0)});
                if (loadLock != null) {
                    loadLock.unlock();
                }
            }


            return null;
        }


    }



    private void closeProject() {
        int[] indxs = processList.getSelectedIndices();

        // Walks the selected indices from last to first. Removing an element then cannot shift the
        // positions of entries that are still to be closed.
        for (int i = indxs.length - 1; i >= 0; i--) {
            ProcessInfo pi = (ProcessInfo) processInfoList.getElementAt(indxs[i]);

            // For each project the order is: add it to the project filter, remove it from the list
            // model, close its card by display name, then update the list index map.
            processInfoList.addProjectToProjectFilter(pi.getName2());
            processInfoList.removeElement(pi);

            String name = pi.getDisplayName();

            closeCard(name);

            processInfoList.updateListindexMapAfterClose(name);

            clearProcessContentionsList();

        }
    }


    protected void closeProjectByName(String displayName) {

        ReentrantLock loadLock = processInfoList.getReentrantlock();
        loadLock.lock();
        try {
            int size = processInfoList.getSize();
            // Matches on getName2, not on the display name, and closes only the first match.
            for (int i = 0; i < size; i++) {
                ProcessInfo pi = (ProcessInfo) processInfoList.get(i);
                if (pi.getName2().equals(displayName)) {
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



    private void configureStartPage() {

        SwingUtilities.invokeLater(new Runnable() {

            public void run() {


                // Non-owners get the view menu disabled and the collector-page progress off by
                // default. The account menu stays enabled for them.
                if (!LicenseManager.getInstance().isOwner()) {
                    enableViewMenu(false);
                    LicenseManager.getInstance().setShowProgressByDefaultOnCollectorPage(false);
                    jMenuAccount.setEnabled(true);
                } else {
                    LicenseManager.getInstance().setShowProgressByDefaultOnCollectorPage(true);
                }
            }

        });

    }

    @Action
    public void showAboutBox() {
        // The about box is created on first use and reused afterwards.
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

    private boolean origLicenseVerify(boolean uiMode) {

        LicenseValidator lv = new LicenseValidator(true,uiMode);
        
        int count=0;
        
        // Returns true as soon as the validator is started, whatever the validation outcome.
        lv.start();
        
        return true;
    }


    @Action
    public void licenseVerify() {
        // Disabling the item stops a repeated click from starting a second validator until the
        // item is enabled again.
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

}
