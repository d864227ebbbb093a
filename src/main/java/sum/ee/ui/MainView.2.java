package sum.ee.ui;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import org.apache.log4j.Logger;
import org.jdesktop.application.FrameView;
import sum.ee.ui.connections.ConnectionInfo;
import sum.ee.ui.connections.ConnectionManager;
import sum.crypto.util.CallNativeTask;
import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.CodedException;
import sum.util.FileUtils;
import sum.util.FirstCodedException;
import sum.util.HttpUtil;
import sum.util.NetworkMessage;
import sum.util.OsUtils;
import sum.util.SecondCodedException;
import sum.util.SumConfig;
import sum.util.SumConstants;
import sum.util.SyncSlot;
import sum.util.TimestampUtil;

public final class MainView extends FrameView  implements LicenseCheckListener{
	public MainView() {
		super(RaceCatcher.getApplication());
		String javaVersion = System.getProperty("java.version"); 
		String vmName = System.getProperty("java.vm.name");
		logger.info(" sumeeui: java version "+ javaVersion + ",  "+ vmName);
		if(OsUtils.isWindows())CallNativeTask.queryWorkDir();
		disableNodeManagerDownPopup 	= false;
		// When another instance holds the lock, construction stops here before any lock of this
		// instance is written and before the frame is built.
		if(checkAppLock()){
			String message = "Another instance of Race Catcher User Interface is already active. " +
									"\nOnly one instance of User Interface is supported.\n";
			SumUtil.showMessage(null, message, "Other Instance of Race Catcher UI Found", JOptionPane.WARNING_MESSAGE, null);
			this.shutDownAppFlag = true;
			return;
		}
		// This deletes every ".ui" file in the class path root, so it must come after the check
		// for another instance.
		this.removeOldAppLocks();
		// The lock file is named with a timestamp plus ".ui" and holds the process id. The
		// shutdown hook removes it.
		this.setAppLock();//to stop on exit
	
		JFrame frame = getFrame();
		frame.setIconImage(Const.iconMainImage);
		frame.setTitle(MainView.findoutTitle(true, ""));
		
		final InitializingPanel initializingPanel = new InitializingPanel();
		frame.getContentPane().add(initializingPanel, BorderLayout.CENTER);
		frame.pack();
		frame.setLocationRelativeTo(null);
		frame.setVisible(true);
		boolean loginFirstTime = true;
		boolean hideLoginDialog;
		// The node manager must be running before login; if it is not, construction stops with
		// shutDownAppFlag set.
		if(!isNodeManagerRunning()){
			String msg = "One of the components did not start automatically.  " +
					"\nYou can start it from command console by typing:" + startNmHelpCommand;
			SumUtil.showMessage(frame, msg, "Communication error detected in Race Catcher", JOptionPane.WARNING_MESSAGE, null);
			shutDownAppFlag = true;
			return;
		}
		// The default handler is process-wide, and the flag keeps this view from installing it
		// twice.
		if( ! this.uncaught_excphandler_set){
			//Add Excetion Handler for Swing Applications		
			this.uncaught_excphandler_set = true;
			Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
				@Override
				public void uncaughtException(Thread thr, Throwable ex) {
					showUncaught(thr,ex);			
				}
			});
		}
		// The login flow is repeated until origLicenseVerify accepts. The UI is built only on the
		// first pass; later passes only rerun the login and mark the license as needing activation
		// again.
		do{
			hideLoginDialog = false;
			try{
				LoginFlowController loginFlow = new LoginFlowController();
				String reason = loginFlow.runLoginFlow(frame);
				// A null reason ends startup with shutDownAppFlag set.
				if(null == reason) {
					shutDownAppFlag = true;					
					return;
				}
				// A reason ending in "_dlg" makes the following license check skip its login
				// dialog.
				if(reason.endsWith("_dlg")) {
					hideLoginDialog = true;
				}
				classPathRoot = sumConfig.getCommonValue("SE_CLASSPATH");

			}catch(Exception exc){
				logger.error(exc,exc);
			}
			if(loginFirstTime){
				loginFirstTime = false;
				this.setMac();
				frame.setVisible(false);
				frame.getContentPane().remove(initializingPanel);
				// Closing either wizard panel returns -1 and exits the JVM with status 0.
				// Finishing both stops the wizard from showing again.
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
				String userDomain = sumConfig.getServerValue("LICENSE_SRV_IUSER");
				boolean r = true;
				// A LICENSE_SRV_IUSER value without "@" counts as virtualized, so the account
				// login, admin login and license count items are hidden and disabled.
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
	
				// Remote package prefixes, update checks and the truststore refresh are used only
				// when the version URL answers "Success". Otherwise, or when the remote list is
				// empty, the built-in ignored prefixes are used.
				String msg = HttpUtil.checkUrl(SumConstants.currentVersionBaseUrl);
				if(msg.equals("Success")){
					open_source_packages = SumUtil.fetchPackagePrefixes("https://packages.example/rfos_packages/4-2-2013/index.htm");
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
				Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
				// The window is sized to two thirds of the screen in each direction, multiplying
				// before dividing; 1920x1080 gives 1280x720.
				int maxHeight = d.height * 2/3;
				int maxWidth = d.width * 2/3;
				frame.setPreferredSize(new Dimension(maxWidth, maxHeight));
				String licensee =  MainView.findoutTitle(true, "");
				frame.setTitle(licensee);
				enableFileMenu(false);
				enableAddPackagesToProject(false);

				frame.pack();
				frame.setLocationRelativeTo(null);
				frame.setVisible(true); 
				
				// The application cannot run without the receiver, so a failure here exits with
				// status 1.
				try {
					receivedRolCopier = new RolReceiver();
				}catch(Exception e) {
					SumUtil.showMessage(null, e.getMessage()+"\n Application must exit.", 
																"Race Catcher Configuration Error", JOptionPane.ERROR_MESSAGE, null);
					System.exit(1);
				}
				if(commThread == null){
					commThread = new Thread("RaceCatcher-comm-1") {
						@Override
						public void run(){
						}
					};
					commThread.setDaemon(true);
				}
				if(receivedRolCopier != null)receivedRolCopier.launch();
				// On JVM exit this saves notifications and project state, sends a check-in and
				// releases the settings. The finally block removes the lock file even if saving
				// throws.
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
				// These menus stay disabled until enable() runs after a passed license check.
				enableToolsMenu(false);
				enableRunMenu(false);
				enableViewMenu(false);
				enableAccountMenu(false);
				
				// Each time the View menu opens, the selected project's hidden card decides which
				// item is enabled. "Profile" enables the profile item, any other nonempty name
				// enables the visualizer, and no selection disables both.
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
			this.licenseNeedsActivation = true;
		}while( ! this.origLicenseVerify(hideLoginDialog));
		new DurationPainter().start();
		projectIntegrator = new ProjectIntegrator();
		
		// The original colour is kept so the status label can be restored later.
		statusMessageLabelOrigForegrounColor = statusMessageLabel.getForeground();
	
		start3();
	
	}

	/**
	 * Hiding is skipped while any long-running task is reported, but showing always applies.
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

	protected void start3() {
		if( ! commThread.isAlive()) {
			commThread.start();	
		}
		if( ! projectIntegrator.isAlive()) {
			projectIntegrator.start();
		}
	}

	/**
	 * The housekeeper runs only when se_clear_time is set, and at most one is created. The 1 ms
	 * sleep lets the new thread begin.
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
	
	protected final void refreshMainPanel(boolean invokedIsFromMUW) {
		// Swing components belong to the event dispatch thread, so from any other thread this call
		// is also queued there.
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

	private static boolean isCloudStdDom(){
if(sumConfig.getServerValue("LICENSE_SRV_USERDOM").equals("CSTA"))return true;
return false;
}
	
	/**
	 * This runs after a license check passes. It records the check time and enables every menu.
	 * Only a final check (onceMore false) clears licenseNeedsActivation and fills the node manager
	 * slot, and the slot is filled only if it is not already full.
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
			if (false == syncConnectToNodeManager.isFull())syncConnectToNodeManager.put();
		}
		// For an owner, the account login, republish and clear-kb items are disabled, and the
		// notification store is created once.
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
	  * The expiry notice is shown once for 6000 ms and then cleared.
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
	  * A second call while the cursor is already waiting does nothing.
	  */
	 public void startWaitCursor() {
		 if(MainView.cursorIsWaiting)return;
		 MainView.cursorIsWaiting = true;
		 this.processList.setCursor(MainView.waitCursor);
		 this.machineScrollPane.setCursor(MainView.waitCursor);
	 }

	 public void stopWaitCursor() {
		Cursor cursor = this.processList.getCursor();
		// The process list returns to the hand cursor unless it already shows the default or hand
		// cursor.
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
	 * If the jar path cannot be resolved it stays null and is still passed to startServer.
	 * FirstCodedException and SecondCodedException are license failure conditions and are absorbed
	 * here, except those ending in "Key not found". Every other CodedException propagates.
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
			if(e.getMessage().endsWith("Key not found")){
				throw e;			
			}
		}	
	}

	public void loadProcesses() {
		// Lists are built when no activation is pending or during a re-examination. The node
		// manager slot is filled only on a final check.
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
	RolReceiver receivedRolCopier = null;

	protected static String appLockName = null;
	private static boolean disableNodeManagerDownPopup;
	private static boolean reExam;
	protected static boolean kbWatcherStopsWaitingCursor;


	private static Color statusMessageLabelOrigForegrounColor;
	private Thread commThread;
	private ProjectIntegrator projectIntegrator = null;
	private static ArrayList<String> open_source_packages;
	private static NotifiedStore sentNotifications;
	private static sum.ee.ui.EntryRegistry profiled_projects ; 


	/**
	 * The fields after "Remote ROLInProj=" are project name, start time and connection name. For
	 * example, "Remote ROLInProj=proj,1700,hostA" gives pname "proj", stime 1700 and remCON
	 * "hostA". The prefix is only skipped by its length and is never compared.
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
		// A request is sent only when stime is newer than the connection's last lost time, which
		// is 0 for an unknown connection. "SENDRol4P" advances the lost time, and any other kind
		// advances the start time.
		if(lastRolReminded < stime ){				
			if("SENDRol4P".equals(SENDRol4Pmsg)){
				MainView.reportingHosts.setLostTime(remCON, stime);
			}else{
				MainView.reportingHosts.setStartTime(remCON, stime);
			}
			synchronized(objectOutputStreamSync){
				consoleOutput.writeObject(new NetworkMessage("Hello SUMEEUI-"+SENDRol4Pmsg+"," + pname + ","+ remCON));
				consoleOutput.flush();
			}
		}
	}

	/**
	 * The fields after "remote PROInProj=" are path, start time, connection name and allowed
	 * interval in seconds. Entries are keyed by the path's base name without its version. A sender
	 * is accepted when no entry exists for the key, when the same connection resends for the same
	 * path, or when the stored entry has expired. Only accepted senders get a wait time and a
	 * SendPro4P request.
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
						// The entry expires at its stored timestamp plus the stored interval in
						// milliseconds. For example, timestamp 1000000 and interval 30 let another
						// sender take over after 1030000. The product is computed in int before it
						// is widened to long.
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
 * The fields after "RemoteProj=" are path, subfolder, connection name and a marker string. The
 * path after the last occurrence of the marker becomes the single-level path. Nothing is created
 * when the connection is unknown or when a directory would fall outside its root.
 */
final void saveGreenSE_Proj(String rMsg){
	int startMsgStart = "RemoteProj=".length();
	try{
		String[] subscribers = rMsg.substring(startMsgStart).split(",");
		ConnectionInfo cInfo = MainView.reportingHosts.getConnection(subscribers[2]);
		if(cInfo == null){
			logger.error("No data for name and a time in " + subscribers[2]);
			return; 
		}
		String machine = cInfo.getMachineName();
		int lastPathIndex = subscribers[0].lastIndexOf(subscribers[3]);
		String singleLevelPath = subscribers[0].substring(lastPathIndex + 1);
		String clusterName = FileUtils.stripTrailingSegments(singleLevelPath);
		String projectsDir = RolReceiver.getProjectsDir();
		String custerDir =  projectsDir + File.separator+machine+File.separator+subscribers[1]+File.separator+ singleLevelPath; 
		File dir2Create = new File(custerDir);
		if(!isWithinDirectory(new File(projectsDir + File.separator), dir2Create)){
			logger.error("Project directory outside of projects folder ignored: " + custerDir);
			return;
		}
		dir2Create.mkdirs();
		final String EMPTY_CLUSTER_NAME_PREFIX = "00_";
		// Cluster directories always carry the "00_" prefix, and a name that already has it is not
		// prefixed again.
		String clusterDirClusterName = clusterName.startsWith(EMPTY_CLUSTER_NAME_PREFIX) ? clusterName :  EMPTY_CLUSTER_NAME_PREFIX+clusterName;
		String guiPath = sumConfig.getCommonValue("SE_CLASSPATH");
		if(!isWithinDirectory(new File(guiPath), new File(guiPath, clusterDirClusterName))){
			logger.error("Cluster directory outside of class path folder ignored: " + clusterDirClusterName);
			return;
		}
		File clusterInsertedDirectory = null;
		for(File sub: new File(guiPath).listFiles()){
			if(sub.isDirectory() && sub.getName().startsWith(clusterDirClusterName)){
				clusterInsertedDirectory = sub;
				break;
			}
		}
		// A new cluster folder is created only when no existing subdirectory name starts with the
		// prefixed cluster name.
		if(clusterInsertedDirectory == null){
			RaceFolders.createSubFolder(guiPath, clusterDirClusterName);
		}
	}catch(Exception e){
		logger.error(e,e);
	}
}

/**
 * Both paths are made canonical, so ".." and links are resolved before comparing. A separator is
 * appended to both sides, so "/p/bc" is not counted as inside "/p/b", while the base directory
 * itself is. For example, base "/p" with target "/p/../q" becomes "/q" and is rejected.
 */
private static boolean isWithinDirectory(File base, File target) throws IOException {
	String basePath = base.getCanonicalPath();
	String targetPath = target.getCanonicalPath();
	if(!basePath.endsWith(File.separator)) basePath += File.separator;
	return (targetPath + File.separator).startsWith(basePath);
}

/**
 * This polls up to five times, each nap being a fifth of millisecs, so 1000 gives naps of 200 ms.
 * An interrupt ends the wait early, and it returns whether or not the socket connected.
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
 * Every writeObject and flush pair on consoleOutput holds this lock, so messages from different
 * threads do not interleave.
 */
protected static final java.lang.Object objectOutputStreamSync = new java.lang.Object();
private void removeOldAppLocks() {
		for(File file:getLocks(".ui")){ 
			if (file.exists())file.delete();
		}
	}
/**
 * Only plain files directly in the class path root whose names end with postfix are returned.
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
static	ConnectionManager reportingHosts = null;

/**
 * A failure is only logged, and startup continues without a lock file.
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

	public static Socket ConsoleSocket = null;
	public static ObjectOutputStream consoleOutput = null;
	static SyncSlot syncConnectToNodeManager = new SyncSlot();
	private boolean uncaught_excphandler_set;
	static String startNmHelpCommand;
	static final SumConfig sumConfig;
	static final Logger logger;

	private static String willExpireDaysHours;
	public static final java.awt.Cursor waitCursor = java.awt.Cursor
	.getPredefinedCursor(java.awt.Cursor.WAIT_CURSOR);
	public static final java.awt.Cursor defaultCursor = java.awt.Cursor
	.getPredefinedCursor(java.awt.Cursor.DEFAULT_CURSOR);
	public static final java.awt.Cursor HandCursor = java.awt.Cursor
	.getPredefinedCursor(java.awt.Cursor.HAND_CURSOR);

private static boolean cursorIsWaiting = false;
private static HousekeepingThread _houseKeeper = null;


   private JMenuItem jMenuItemAdminLogin;
   private JMenuItem jMenuItemProfile;
   private JMenuItem jMenuItemViewLicenseCounts;
   private JMenuItem jMenuItemVisualizer;
   private JScrollPane machineScrollPane;
   private JSplitPane mainPanelSplitPane;
   private JList processList;
   private JScrollPane processScrollPane;
   protected static javax.swing.JProgressBar progressBar;
   public static javax.swing.JLabel statusMessageLabel;

private static javax.swing.JMenu viewMenu;
private static javax.swing.JMenuItem mItemAccountShowVpcAz;
private static javax.swing.JMenuItem mItemRePub;
private static javax.swing.JMenuItem mItemSendClearKb;
private static javax.swing.JMenuItem mItemToAWSLogin;
private static boolean shutDownAppFlag;
private static String classPathRoot;
static boolean licenseNeedsActivation;
static ProcessInfoList processInfoList;
	
}
