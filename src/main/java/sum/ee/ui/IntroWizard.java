/*
 * Runs a two-step introduction dialog. The first step tells how to start an application with the
 * agent and waits for agent output. The second step describes filters and start options.
 * showFirstPanel shows the first panel, whose background thread polls the class-path root and,
 * once output appears, sets the static agentUseChecked flag and enables Next. Its result is meant
 * for showSecondPanel, which picks the second text from that result together with agentUseChecked.
 * Both steps reuse the static _dlg, and the wizard setting is read by isWizardRequired and written
 * by setWizardInfo.
 */
package sum.ee.ui;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import sum.crypto.util.Const;
import sum.util.OsUtils;
import sum.util.SumConstants;

public class IntroWizard extends JPanel {

    /**
     * The dialog most recently shown. It is shared by both steps, is the owner of the next one
     * created, and is disposed by the button handlers.
     */
    static JDialog _dlg;
    private boolean skip_pressed_ir;
    private boolean next_pressed_ir;

    /**
     * Stores the given value as the wizard setting. isWizardRequired treats only the exact string
     * show=false as switched off.
     */
    protected static void setWizardInfo(String wizInfo){
        SettingsRepository settings = SettingsRepository.getInstance();
        settings.setWizInfo(wizInfo);
    }
    
    /**
     * Built in every constructor but started only for the first panel. Interrupting it, as the
     * handlers and showFirstPanel do, ends it either in its sleep or at its loop test.
     */
    Thread _agentUsedChecker = null;    
    private static String txtCdToDemoLib;
    /**
     * Static so that it outlives the first panel. Once the poller sets it, the second panel shows
     * the caller's text with the green icon instead of the generic filter text.
     */
    private static boolean agentUseChecked = false;
	
	static  {
		if (OsUtils.isWindows()) {
			txtCdToDemoLib = "cd \"C:\\Program Files\\ExampleVendor\\RaceCatcher\\demo\\lib\"";
		}else {
			txtCdToDemoLib = "cd ~/ExampleVendor/RaceCatcher/demo/lib/";
		}
	}
   
    /**
     * Returns true for a missing setting and for any value other than exactly show=false, such as
     * show=true or Show=false.
     */
    protected static boolean isWizardRequired() {
    	String wizInfo = SettingsRepository.getInstance().getWizInfo();
        if (wizInfo == null || !wizInfo.equals("show=false")) {
            return true;
        }
        return false;

    }

    /**
     * Returns 3 if Skip was pressed and 2 if Next was pressed. It returns -1 if the window was
     * closed any other way or anything threw, since exceptions are swallowed here.
     */
    protected static int showFirstPanel(){
    	IntroWizard introWizard = null;
        int res = -1;
        try {
        	String txtFirstPanel = firstPanelText;
            introWizard = new IntroWizard(1, txtFirstPanel,true);
            // The new dialog is owned by whatever dialog _dlg held before, if any.
            _dlg = new JDialog(_dlg, "Race Catcher\u2122 Introduction");
            _dlg.setIconImage(Const.iconMainImage);
            _dlg.setContentPane(introWizard);
            _dlg.pack();
            _dlg.setModal(true);
            _dlg.setResizable(false);
            _dlg.setLocationRelativeTo(null);
            _dlg.setVisible(true);//This is a modal call 
            // Stops the poller however the modal dialog ended, including the window's own close
            // control, which reaches neither button handler.
            introWizard._agentUsedChecker.interrupt();
            //something clicked
            if (introWizard.getSkipBtnPressed()) {
                res = 3;    
            }else if (introWizard.getNextPressed()) {
            	res = 2;
            }

        } catch (Exception e){
        }
        return res;
    }
    private static final String  firstPanelText =
    			  new StringBuilder("<html>"
    							+ "<line1><strong>From command line type:</strong> </line1><br>"//bold
    							+ "<line11>&nbsp;&nbsp;&nbsp;<i>"+txtCdToDemoLib+" </i></line11>" + "<br>"//italic
    							+ "<line2>&nbsp;&nbsp;&nbsp;<i>jta -jar r27.jar </i></line2>" + "<br>" //italic
    							+ "<line3>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;or</line3>" + "<br>"
    							+ "<line4>&nbsp;&nbsp;&nbsp;<i> jta MainClass</i></line4>" + "<br>"
    							+ "<line3>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;or</line3>" + "<br>"
    							+ "<line3><strong>From existing script add:</strong></line3>" + "<br>"
    							+ "<line4>&nbsp;&nbsp;&nbsp;<i>-javaagent:path-to-race-catcher-lib/RaceCatcher.jar</i></line4>" 
    					        + "</html>").toString();
    
    
	/**
	 * skipIntro is meant to be the result of showFirstPanel: 2 selects the success text and any
	 * other value selects the generic filter text. Returns 2 only if Next was pressed, else -1.
	 */
	protected static int showSecondPanel(int skipIntro) {
    	IntroWizard introWizard = null;
        int res = -1;
       
        try {           
        	String txtSecondPanel;
        	if (skipIntro == 2) {
                txtSecondPanel = secondPanelText;
            }else {
            	txtSecondPanel = agentNotTestedFiltersMsg;
            }
            // The constructor can still override this choice. For example, skipIntro 2 while
            // agentUseChecked is false shows agentNotTestedFiltersMsg.
            introWizard = new IntroWizard(2, txtSecondPanel, false);
            
            _dlg = new JDialog(_dlg, "Race Catcher\u2122 Introduction"); 
            _dlg.setIconImage(Const.iconMainImage);
            _dlg.setContentPane(introWizard);
            _dlg.pack();
            _dlg.setModal(true);
            _dlg.setResizable(false);
            _dlg.setLocationRelativeTo(null);                    
            _dlg.setVisible(true);//This is a modal call
            if( introWizard.getNextPressed()){
                res = 2;
            }
        } catch( Exception e){
        }
		return res;
	}

	// For formatting in html:
	// 1) use <br> for linebreak
	// 2) bold: <b> ...this is bold... </b>

	private static final String secondPanelText = "<html>" +
			 									 "<br>"+
	                                             "<line1>Your application successfully started with the Race Catcher agent.</line1>" + "<br>" +
	                                             "<line2>Default filters were applied.</line2>" + "<br><br>" +                                            
	                                             "<br><line1>Please note that you can adjust the agents's performance:</line1>" + "<br><br>" +
	                                             "<line2>Filters can be used on the level of package, class or method.</line2>" + "<br>" +
	                                             "<line3>To modify filters go to Menu -> Run -> 'Next Run Filters'.</line3>" + "<br><br>" +
	                                             "<line4>To modify Agent Start Options go to Menu -> Run -> 'Agent Start Options'.</line4>" + "<br>" +
	                                         "<br><br>" +
	                                   "</html>";
		

	/**
	 * stepNumber only picks the title; isFirstPanel picks the buttons and the text rule. The first
	 * panel starts with Next disabled and Skip visible. The second hides Skip and enables Next at
	 * once.
	 */
	public IntroWizard(int stepNumber ,final String msgText, boolean isFirstPanel) {
        initComponents();
        
        String txt;
        if (stepNumber == 1) {
            txt = "Test your installation";           
        }else {
            txt = "Default settings of Filters and Agent Start Options";
        }
        
        jLabelTitle.setText(txt);
        
        if (isFirstPanel) {
        	jButton_text.setText(msgText);
        	jButtonNext.setEnabled(false);  //agent is not used yet                
            jButtonSkipIntro.setEnabled(true);           
            jButtonSkipIntro.setVisible(true);          
        }else {
        	jButtonSkipIntro.setEnabled(false);           
            jButtonSkipIntro.setVisible(false);           
        	jButtonNext.setEnabled(true);
            if (agentUseChecked) {
            	jButton_text.setText(msgText);                
                setGreenCheckIconOnNextButton();
            }else {
            	 jButton_text.setText(agentNotTestedFiltersMsg);
            }            
        }
        
        //Polls in the background for agent output; once found, the Next button is enabled and gets the green icon
        _agentUsedChecker = new Thread(){
            public void run(){
                try {  
                    String trClassPathRoot = MainView.getClassPathRoot();
                    // Each pass checks once and then sleeps 2 seconds. An interrupt during the
                    // sleep raises InterruptedException, caught below, which ends the thread; an
                    // interrupt between passes fails this loop test instead.
                    while (!isInterrupted()) {
                        if (hasAgentOutput(trClassPathRoot) ) {                            
                            // Set before Next is enabled, so by the time Next can be pressed a
                            // later second panel will find the flag true.
                            agentUseChecked = true;
                            setGreenCheckIconOnNextButton();
                            // Swing components are changed only on the event thread, hence
                            // invokeLater from this background thread.
                            SwingUtilities.invokeLater(new Runnable() {
                                public void run() {
                                    jButtonNext.setEnabled(true);
                                }
                            });
                            return;
                        }else {                            
                             Thread.sleep(2000);                              
                        }                        
                    } 
                }catch( Exception e){
                }
            }  
            
            // Looks one level down: any subdirectory of the root whose name does not start with 0_
            // and holds at least one file accepted by SumConstants.sumxclFilter counts as output.
            // A root that is missing or not a directory makes listFiles return null, which counts
            // as no output.
            private boolean hasAgentOutput(String trClassPathRoot) {
            	File file = new File(trClassPathRoot);
            	File[] children = file.listFiles();
            	if (children == null) {
            		return false;
            	}
            	for (File f : children) {
            		if(f.isDirectory()) {
            			if (!f.getName().startsWith("0_")) {
            				File[] content = f.listFiles(SumConstants.sumxclFilter);
            				if (content.length > 0) {
            					return true;
            				}
            			}
            		}	            	
                }
            	return false;
			}
            
         
        };
        
        // A daemon thread, so a poller still running does not keep the JVM alive. The second
        // panel's thread is never started, and interrupting a thread that was never started has no
        // effect.
        if (isFirstPanel) {
        	_agentUsedChecker.setDaemon(true);
        	_agentUsedChecker.start();
		}
              
    }
    
    /**
     * Posts the icon change to the event thread, so both the poller thread and the constructor can
     * call it.
     */
    private void setGreenCheckIconOnNextButton() {
    	SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                jButtonNext.setIcon(new ImageIcon(IntroWizard.class.getResource("/sum/ee/ui/resources/goodIcon.png")));
            }
        });
	}

	private static final String filters_info_block = "<line1>Please note that you can adjust the agents's performance:</line1>" + "<br><br>" +
            "<line2>Filters can be used on the level of package, class or method.</line2>" + "<br>" +
            "<line3>To modify filters go to Menu -> Run -> 'Next Run Filters'.</line3>" + "<br><br>" +
            "<line4>To modify Agent Start Options go to Menu -> Run -> 'Agent Start Options'.</line4>" + 
        "<br><br>";
        
    /**
     * Shown by the second panel whenever the agent was not seen, whatever text the caller passed.
     */
    private static final String agentNotTestedFiltersMsg = 
    		"<html>"+filters_info_block+"</html>";
   
    /**
     * Builds and lays out the title, the message, Skip and Next. The title and message texts set
     * here are always replaced by the constructor.
     */
    private void initComponents() {

    	jLabelTitle = new JLabel();
        jButton_text = new JButton();
        jButtonNext = new JButton();
        jButtonSkipIntro = new JButton();
        filler1 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        filler2 = new Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        // Minimum and maximum are both 650 by 444, with a wider preferred width of 675.
        setMaximumSize(new Dimension(650, 444));
        setMinimumSize(new Dimension(650, 444));
        setPreferredSize(new Dimension(675, 444));
        
        jLabelTitle.setFont(new Font("Lucida Sans", 1, 20));
        jLabelTitle.setHorizontalAlignment(SwingConstants.CENTER);
        jLabelTitle.setText("Run with Race Catcher Agent");
        
        // The message sits on a button stripped of border, fill, focus and rollover, so its HTML
        // renders like a plain label.
        jButton_text.setFont(new Font("Lucida Sans", 0, 16)); // NOI18N
        jButton_text.setBorderPainted(false);
        jButton_text.setContentAreaFilled(false);
        jButton_text.setFocusPainted(false);
        jButton_text.setFocusable(false);
        jButton_text.setRequestFocusEnabled(false);
        jButton_text.setRolloverEnabled(false);
      
        // A grey ball until setGreenCheckIconOnNextButton swaps in the green check icon.
        jButtonNext.setIcon(new ImageIcon(getClass().getResource("/sum/ee/ui/resources/ballgrey16.png"))); // NOI18N
        jButtonNext.setText("Next");
        jButtonNext.setHorizontalTextPosition(SwingConstants.LEADING);
        jButtonNext.setIconTextGap(20);
        jButtonNext.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonNextActionPerformed(evt);
            }
        });

        jButtonSkipIntro.setText("Skip");
        jButtonSkipIntro.setToolTipText(null);
        jButtonSkipIntro.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSkipIntroActionPerformed(evt);
            }
        });
        
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // One row holds a filler, an 18 px gap, Skip at 152 px, a stretching gap, Next at 152 px,
        // an 18 px gap and a filler, so the two buttons sit at opposite edges. The title and
        // message span the width above that row.
        layout.setHorizontalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(filler1, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)
                            .addGap(18)
                            .addComponent(jButtonSkipIntro, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
                            .addPreferredGap(ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                            .addComponent(jButtonNext, GroupLayout.PREFERRED_SIZE, 152, GroupLayout.PREFERRED_SIZE)
                            .addGap(18)
                            .addComponent(filler2, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                        .addComponent(jLabelTitle, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addGroup(layout.createSequentialGroup()
                            .addComponent(jButton_text, GroupLayout.PREFERRED_SIZE, 677, GroupLayout.PREFERRED_SIZE)
                            .addGap(0, 0, Short.MAX_VALUE)))
                    .addContainerGap())
        );
        // Top to bottom: a 12 px gap, the 84 px title, a 6 px gap, the 233 px message, a
        // stretching gap preferring 68 px, then the buttons on a shared baseline.
        layout.setVerticalGroup(
            layout.createParallelGroup(Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                	.addGap(12)
                    .addComponent(jLabelTitle, GroupLayout.PREFERRED_SIZE, 84, GroupLayout.PREFERRED_SIZE)
                    .addGap(6)
                    .addComponent(jButton_text, GroupLayout.PREFERRED_SIZE, 233, GroupLayout.PREFERRED_SIZE)
                    .addPreferredGap(ComponentPlacement.RELATED, 68, Short.MAX_VALUE)
                    .addGroup(layout.createParallelGroup(Alignment.LEADING)
                        .addGroup(Alignment.TRAILING, layout.createParallelGroup(Alignment.LEADING)
                            .addGroup(layout.createParallelGroup(Alignment.BASELINE)
                                .addComponent(jButtonNext)
                                .addComponent(jButtonSkipIntro))
                            .addComponent(filler2, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                        .addComponent(filler1, Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 17, GroupLayout.PREFERRED_SIZE))
                    .addContainerGap())
        );
        
        
    }

    /**
     * Stops polling and closes the dialog so the blocked setVisible in the show methods can
     * return. It then records Next for getNextPressed.
     */
    private void jButtonNextActionPerformed(ActionEvent evt) {
    	_agentUsedChecker.interrupt();
        _dlg.dispose();
        next_pressed_ir = true;
    }

    /**
     * Like Next but records Skip, which showFirstPanel checks before Next and reports as 3.
     */
    private void jButtonSkipIntroActionPerformed(ActionEvent evt) {
        skip_pressed_ir = true;
        _agentUsedChecker.interrupt();
        _dlg.dispose();
    }
    
    private boolean getSkipBtnPressed(){
        return skip_pressed_ir;
    }
    
    private boolean getNextPressed(){
        return next_pressed_ir;
    }

    // Variables declaration - do not modify                     
    private Box.Filler filler1;
    private Box.Filler filler2;
    private JButton jButtonNext;
    private JButton jButtonSkipIntro;
    private JButton jButton_text;
    private JLabel jLabelTitle;   
    // End of variables declaration             
}
