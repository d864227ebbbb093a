/*
 * Shows one monitored process as a Swing panel. A header holds the process ID, start, end and
 * duration labels, a count label, a health button, the Analysis On/Off radio buttons and the
 * Animate and Explain buttons. Below it, a CardLayout holds a "Visualizer" card and, when
 * profiling applies, a "Profile" card. Change events from the ProcessInfo are matched by substring
 * and drive most updates: they rebuild the visualizer card as a split pane with a race or deadlock
 * table above the visualizer, remove that table, refresh the profile card, or rewrite the
 * read/write counts in the status bar. User actions either send a NetworkMessage over the main
 * view's console stream or open explain and help dialogs. The constructor registers the listener
 * before initComponents creates every widget and the visualizer wrapper, so almost every other
 * method depends on initComponents having run.
 */
package sum.ee.ui;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextPane;
import javax.swing.JViewport;
import javax.swing.LayoutStyle;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

import sum.ee.ui.contentions.ContentionReportTable;
import sum.ee.ui.contentions.ContentionReportTablePane;
import sum.ee.ui.contentions.DeadlockReportTable;
import sum.ee.ui.profiler.ProfileView;
import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.NetworkMessage;
import sum.util.SumConfig;
import sum.util.xml.tareport.Contentions;

/**
 * Panel for a single process: information labels and buttons at the top,
 * visualizer and profiler cards below.
 * All labels and buttons belong to the process this panel was built for.
 */
public class ProcessPanel extends JPanel implements ActionListener 
{
	/**
	 * True unless running in open mode.
	 */
	protected static boolean isLicensed() {return !use_open;}

    /**
     * Shared configuration; it supplies the license user domain below and the "p_interval"
     * profiler refresh rate shown on the health button.
     */
    private static SumConfig cfg = SumConfig.getInstance();
    
	/**
	 * Read once when the class loads; the value OPEN, in any letter case, makes isLicensed false
	 * and selects the open-mode header layout in initComponents.
	 */
	private static boolean use_open = cfg.getServerValue("LICENSE_SRV_USERDOM").equalsIgnoreCase("OPEN");
	/**
	 * Captured when the class loads, so RaceCatcher must already return a main view by then;
	 * getMainPanel is called on it immediately.
	 */
	private  static final  MainView mainWindow = RaceCatcher.getMainView(); 
	/**
	 * Used as the parent of the model statistics dialog in showModelCounts.
	 */
	private  static final  JPanel mainPanel = mainWindow.getMainPanel(); 
	private static final Logger logger = 
		Logger.getLogger(ProcessPanel.class.getName());
	
	/**
	 * One layout instance per panel, so show and next always address this panel's own
	 * processInfoPanels.
	 */
	private final CardLayout cardLayout = new CardLayout();
	/**
	 * Holds the cards, each keyed by its component name: "Visualizer" is always added and
	 * "Profile" is added when profiling applies.
	 */
	private final JPanel processInfoPanels = new JPanel(cardLayout);
	  
	/**
	 * Path relative to MainView's class path root; it also goes into the PROJECT= part of messages
	 * sent by actionPerformed.
	 */
	private final String projectPath; 
	/**
	 * Package-visible and final; every listener, label and card in this panel reads from this one
	 * process.
	 */
	final ProcessInfo processInfo;
	/**
	 * Built once in the constructor as the class path root followed by projectPath; it is not
	 * recomputed if the root changes later.
	 */
	private final String fullProjectPath;

	/**
	 * Created by defineVisualizationPanel during initComponents, and dereferenced without a null
	 * check by most methods that follow.
	 */
	private VisualizerWrapper visualizerWrapper;
	/**
	 * The "Visualizer" card; the add and remove table methods rebuild its content in place, so the
	 * card itself is never replaced.
	 */
	private JPanel visualizationPanel;
	/**
	 * Stays null unless initComponents or addProfileCard creates the "Profile" card.
	 */
	private ProfileView profilerPanel;

	/**
	 * Becomes true once setProcessEnded has written a duration or setProcessDurationSet is called;
	 * nothing in this panel resets it after the constructor.
	 */
	private boolean bProcessDurationSet;

	/**
	 * Stays null until a race or deadlock table pane is built, and is replaced on each rebuild;
	 * the explain, ignore and question-mark helpers do nothing while it is null.
	 */
	ContentionReportTablePane tablePane =null;

	/**
	 * Static, so one deadlock help dialog is built lazily and then reused by every panel.
	 */
	private static JDialog deadlock_help_dlg;

	/**
	 * Held per panel. The count set when this panel is built or updated in race state is the one
	 * that repaintLabelHealth uses to pick its icon.
	 */
	private int numRaceMemoryLocationInvolved = 0;
	
	/**
	 * The prefixes below are prepended to the values shown in the header labels.
	 */
	private static final String startedHeader    = "Started: "; 
	private static final String endTimeLabelName = "Ended: ";
	private static final String   duration           = "Duration: "; 
	private static final String strMemLocationsInvolved = "Fields raced: ";
	private static final String processIDHeader = "Process ID: ";
	/**
	 * Protected and not read anywhere in this class.
	 */
	protected static final String trialLimitationMessage = "Number of race condition incidents to be identified by this license has been reached";

	/**
	 * Reports whether a duration has already been written to the duration label.
	 */
	protected boolean getProcessDurationSet()    {              
        return bProcessDurationSet;
    }
	/**
	 * Derived from the first panel's start label and then reused by every later panel, so all
	 * headers share one font.
	 */
	public static Font labelStartFont = null;
	
	/**
	 * Lets other code mark the duration as set without this panel writing it.
	 */
	protected void setProcessDurationSet()
	{
		bProcessDurationSet=true;
	}
	/**
	 * Returns the relative project path, the same value that was passed to the constructor.
	 */
	public String getProjectName(){    
		 
		return projectPath;
	}
	/**
	 * Get the absolute project path name of the process
	 * @return an absolute disk path
	 */
	public String getFullProjectPath()    {
        // Returns the class path root joined with the relative path, as fixed in the constructor.
        return fullProjectPath;
    }
    /**
     * We listen for user driven changes in selects and reported changes and profiling updates here
     * @param info
     */

    private void setProcessListener( ProcessInfo info )
    {    	
    	// Dispatches on substrings of the event's toString, tested in this order; the first match
    	// wins, so any new event name that contains an earlier name would be caught by that
    	// earlier branch.
    	info.addChangeListener(new ChangeListener()
		{
			@Override
			public void stateChanged(ChangeEvent e)
			{
				// remove the contention table
				if(e.toString().contains("ROL_REMOVED_CHANGEEVENT"))  
				{
						// Reverts the card to the visualizer alone; the call re-posts itself to
						// the event thread if needed.
						removeContentionReportTable(visualizationPanel);		
				}	
				else if(e.toString().contains("IGNORE_RACE_CHANGEEVENT"))  
				{
						// a card with a deadlock report is rebuilt as it was built: a deadlock card
						if (info.hasDlkFile()) addDeadlockReportTablePane(visualizationPanel);
						else addContentionReportTablePane(visualizationPanel);
				}
				else if(e.toString().contains("DEADLOCK_FOUND_CHANGEEVENT"))  
				{
						// Rebuilds the visualizer card with the deadlock table above it.
						addDeadlockReportTablePane(visualizationPanel);
				}
				else if(e.toString().contains("RACE_FOUND_CHANGEEVENT"))  
				{
						// Rebuilds the visualizer card with the race table above it.
						addContentionReportTablePane(visualizationPanel);
				}
				else if( e.toString().contains("PROFILE_CHANGED_CHANGEEVENT"))  
				{
					// refreshProfileView returns false only when no card is named "Profile"; the
					// card is then created and refreshed once.
					if( !refreshProfileView() )// has profilerPanel
					{
						// addProfileCard adds the card but does not load a profile, hence the
						// second refresh call.
						addProfileCard();
						refreshProfileView();
					}
				}
				else if(e.toString().contains("CONTENTIONQUESTIONREMOVED_CHANGEEVENT"))  
				{
						// repaint table needed on main panel
						RaceCatcher.getMainView().getMainPanel().repaint();
				}
				else if( e.toString().contains("RW_RIGHT_EVENT"))  
				{
						// Rewrites only the right-side half of the status text.
						updateReadWrite_RIGHT_Label();
				}
				else if( e.toString().contains("RW_LEFT_EVENT"))  
				{
						// Rewrites only the left-side half of the status text.
						updateReadWrite_LEFT_Label();
				}
			}
		});
    }		
	
	/**
	 * Keeps the left-side section of the status text and replaces everything after it. For
	 * example, "Left side read/write: 3/1;  Right side read/write: 0/0, …" with right counts 5 and
	 * 2 becomes "Left side read/write: 3/1;  Right side read/write: 5/2, Mouse over model to see
	 * next contention".
	 */
	private void updateReadWrite_RIGHT_Label() {
		 
		// Right-side counts stay 0 when there are no aggregators, since getReadWriteCounts then
		// returns null.
		int right_R=0; 
		int right_W=0; 
		// Layout of the array: index 0 is left reads, 1 is left writes, 2 is right reads, 3 is
		// right writes.
		int[] rw = getReadWriteCounts();
		if( rw!=null && rw.length>3)
		{
			right_R=rw[2]; 
			right_W=rw[3]; 
		}
		 
		String separator=";";
		String text = MainView.statusMessageLabel.getText();
		String preSection="";
		// The left section runs up to and including the first ';'; when the left marker is absent,
		// the status text is replaced entirely.
		if( text.contains(LeftMarkHead))
			preSection= text.substring(0, text.indexOf(separator)+1);
		String result=preSection+  "  Right side read/write: "+right_R+"/"+right_W+ ", "+MoM_ToSeeNextCont;
		MainView.setStatusText(result,Color.blue);
	}

	/**
	 * Mirrors the right-side update: it keeps the text from "  Right side" onward and puts fresh
	 * left counts before it, joined by ';'.
	 */
	private void updateReadWrite_LEFT_Label() {
		
		int left_R=0,left_W=0;
		int[] rw = getReadWriteCounts();
		// Unlike the right-side update, this leaves the status text untouched when there are no
		// aggregators.
		if( rw==null )	return;
		if( rw!=null && rw.length>1)
		{
			left_R=rw[0];
			left_W=rw[1];
		}
		 
		String separator=";";
		String rightSectionStartMarker = "  Right side" ;
		String text = MainView.statusMessageLabel.getText();
		String rightSection="";
		if( text.contains(rightSectionStartMarker))
			rightSection= text.substring(text.indexOf(rightSectionStartMarker));
		String result=LeftMarkHead+ left_R+"/"+left_W+
						separator+rightSection;
		MainView.setStatusText(result,Color.blue);
	}
	
    /**
     * Handles a click on a contention toggle. A disabled toggle is just visualized. An enabled
     * toggle runs the question visualization later on the event thread, and that result may clear
     * the question mark, record the race as disapproved, or leave it alone.
     */
    protected void clickedOnContention( final ProcessInfo info, final NamedToggle toggle)    
    {
    	// Ignores entries for which checkNoSourceClass reports true for the toggle's name.
    	if( info.checkNoSourceClass(  toggle.getName() ))
    		return;

   		// Switches the table pane and the call stack tables to this entry first, so the visualizer
   		// and the tables agree.
   		showContentionTableCard( toggle.getName() );  

		if( !toggle.isEnabled() ) 
			visualizeLeftAndRight( true, toggle.getName() );
		else // ask question/mark state
		{ 
			// Deferred to the event thread so the question visualization runs after the current
			// click has been processed.
			SwingUtilities.invokeLater(new Runnable(){
				@Override
				public void run() 
				{
					// Read before the visualization runs, so the branch below uses the toggle's
					// visibility at click time.
					final boolean fixSign = toggle.isVisible();
					int rv=visualizeLeftAndRightWithQuestion( true, toggle.getName() );
					// Expects one of the result codes declared below, or -1 when no table pane
					// exists or the visualization threw.
					switch( rv )
					{
						  case -1   :
							{} 	break;
						  case resolved_remove_question_mark   :
							{
								// The question mark is removed only for a toggle that was not
								// visible at click time.
								if(!fixSign) removeContentionQuestionMark( info, toggle.getName() );
							} 	break;
						  case not_contention_remove_entry   :
							{
								// Records the entry as not being a race on the ProcessInfo.
								info.addDisapprovedRace( toggle.getName() );  
							} 	break;
						  case leave_question   :
							{ 
							} 	break;
						  default:
							{ 
								// Any code other than -1, 1, 2 or 3 is logged as a timeout.
								logger.info("timeout waiting for result of question resolution");
							} 	
						} 					
				}
	 	    });  
		} 
    } 

    /**
     * Final accessor used by the static mouse adapters and by the table-building code.
     */
    public final ProcessInfo getProcessInfo(){ return processInfo; }
	 
	/**
	 * @param projectPath the project (path)
	 * @param processInfo the displayable process
	 */
	public ProcessPanel(String projectPath, ProcessInfo processInfo)    
	{
		// processInfo must be assigned before initComponents, which reads it throughout.
		this.projectPath=projectPath;
		// The full path is fixed here; initComponents later checks the same concatenation against
		// MainView.knownActives.
		this.fullProjectPath=MainView.getClassPathRoot()+this.projectPath;
		this.processInfo = processInfo;
		bProcessDurationSet = false;
		// Registered before the widgets exist; branches that only post work to the event thread
		// run after the constructor has finished on that thread.
		setProcessListener( processInfo );
		// Creates every widget, the visualizer wrapper and the cards; the constructor must finish
		// before any other method is used.
		initComponents();   					 
	} 

	// Results of question resolution in the visualizer
	final protected static int resolved_remove_question_mark=1;  
	/**
	 * Returned when the user answers that the entry is not a race; clickedOnContention then
	 * records it as disapproved.
	 */
	final protected static int not_contention_remove_entry=2;  
	/**
	 * Leaves the question mark in place but still enables the Animate button.
	 */
	final protected static int leave_question=3;

	/**
	 * Advances to the next card, wrapping at the end; with only the visualizer card it stays put.
	 * It does not update shown_card_indicator.
	 */
	public void showOtherCard()
	{
		cardLayout.next(processInfoPanels);
	}

    /**
     * Does nothing until initComponents has created the visualization card.
     */
    protected void showVisualizerCard()
    { 
        if(visualizationPanel!=null)
        {
        	cardLayout.show(processInfoPanels, visualizationPanel.getName( ) );
        	shown_card_indicator = 'V';
        }
    }

    /**
     * Expects the profile card to exist; profilerPanel is set only by initComponents or
     * addProfileCard.
     */
    protected void showProfilerCard()
    {
        cardLayout.show(processInfoPanels, profilerPanel.getName());
        shown_card_indicator = 'P';
    }

    /**
     * Switches the remembered card without showing it: 'P' becomes 'V', while 'V' and the initial
     * ' ' both become 'P'.
     */
    protected void flipShownCardIndicator()
    {
        shown_card_indicator = (shown_card_indicator != 'V'  && shown_card_indicator!=' ')?'V':'P';
    }

    /**
     * Restores the card last shown through showVisualizerCard or showProfilerCard. Before either
     * has run, resolvePro decides, and in that case the health button is repainted for profiling.
     */
    protected void showLastCard()
    {
        if (shown_card_indicator == 'P')
            showProfilerCard();
        else if (shown_card_indicator == 'V')
            showVisualizerCard();
        else if (shown_card_indicator == ' ')
        {
            if( getProcessInfo().resolvePro() )
            {
                showProfilerCard();
                repaintLabelHealth( false);
            }
            else
                showVisualizerCard();
        }
    }

    /**
     * CardLayout hides every card except the shown one, so this returns the first hidden card's
     * name, or "" when all cards are visible, for example when only the visualizer card exists.
     */
    public final String getHiddenCardName()
    {
        String hiddenCardName = "";
        for (Component  component: processInfoPanels.getComponents()) 
		{
            if ( !component.isVisible()) {
                hiddenCardName = component.getName();
                break;
            }
        }
        return hiddenCardName;
    }

    /**
     * These delegate to the visualizer wrapper and require initComponents to have run.
     */
    public  void expandTree() {visualizerWrapper.expandTree();}		    
    public  void collapseTree() {visualizerWrapper.collapseTree();}
    public  void collapseTreeToClasses() {visualizerWrapper.collapseTreeToClasses() ;}		    
    public  void updateTree() {visualizerWrapper.update("",-1, true);}		    
    /**
     * Errors from the statistics dialog are logged and not rethrown.
     */
    public  void showModelCounts()
    {
    	try{	ModelStatistics.
    			showStatisticsDialog(mainPanel, processInfo.getFullDisplayName(), visualizerWrapper.getXClassesList()) ;
    	}catch(Exception re)    	{   		logger.error("showModelCounts: "+re.toString());    	}
    }		    

	/**
	 * Only RACE, RACE_AND_DEADLOCK (its races counted) and DEADLOCK states change the labels; any
	 * other state leaves them as they are. In the race states the count is also stored in this
	 * panel's counter.
	 */
	public final void setContentionsNumber(int number)
	{ 
		// The icon is chosen per branch below; when the state matches none of the branches,
		// nothing is changed.
		Object iconImage=null;
		// In race states the count is stored so repaintLabelHealth picks the same icon later; for
		// example, 0 gives the healthy icon and 4 gives the alert icon.
		if(processInfo.contentionState==ProcessInfo.ContentionState.RACE || processInfo.contentionState==ProcessInfo.ContentionState.RACE_AND_DEADLOCK)
		{
			numRaceMemoryLocationInvolved=number;
			jContentionsNrLabel.setText(  strMemLocationsInvolved +number);
			jContentionsNrLabel.setForeground(Color.BLUE);
			if( numRaceMemoryLocationInvolved==0 ) 
				iconImage= Const.healthyIcon;
			else
				iconImage = Const.alertIcon;

			// The cast requires the Const icons to be ImageIcon instances.
			jButtonHealth.setIcon((ImageIcon) iconImage);
			// In race states the button shows only the heading; the count itself appears in the
			// count label.
			jButtonHealth.setText( strNumOfUnreliableAccesses );
			jButtonHealth.setForeground(Color.black );
			jButtonHealth.repaint();
		}
		else if( processInfo.contentionState== ProcessInfo.ContentionState.DEADLOCK)
		{
			// The lock count goes into the label in red but is not stored in
			// numRaceMemoryLocationInvolved.
			jContentionsNrLabel.setText(  strLocksInvolved + number);
			jContentionsNrLabel.setForeground(Color.red);

			// Zero or any negative value counts as healthy.
			if( number<=0 ) 
				iconImage= Const.healthyIcon;
			else
				iconImage = Const.alertIcon;
			jButtonHealth.setIcon((ImageIcon) iconImage);
			
			// When an entry is selected and the card has its table pane, the button shows the
			// deadlock table's row count instead of number.
			String selectedContentionListName = RaceCatcher.getMainView().getSelectedContentionListName(); 
			// If a selection exists but its table is not a deadlock table, the button text is left
			// unchanged.
			if(selectedContentionListName != null && tablePane != null)
			{
				ContentionReportTable crTable = tablePane.getCRTable(selectedContentionListName);
				if (crTable instanceof DeadlockReportTable)
				{
					number = ((DeadlockReportTable)crTable).getDeadlockTableRowsNr();
					jButtonHealth.setText( strNumOfThreadsInvolved + number );
					jButtonHealth.setForeground(Color.red );
					jButtonHealth.repaint();
					jButtonHealth.setToolTipText(null);
				}
			}	
			else
			{
				// With no selection or no table pane, the button shows the heading without a
				// number and the tooltip says where the number appears.
				jButtonHealth.setText( strNumOfThreadsInvolved );
				jButtonHealth.setForeground(Color.red );
				jButtonHealth.repaint();
				jButtonHealth.setToolTipText(AvailAfterSelection);
			}							
		}
	}

	/**
	 * Health button heading for race processes; repaintLabelHealth and initComponents also use it.
	 */
	final static private String strNumOfUnreliableAccesses = "# of Race Conditions on the Field:";
	final static private String strNumOfThreadsInvolved = "Number of locked threads: ";
	private static final String LeftMarkHead = "Left side read/write: "; 
	private static final String MoM_ToSeeNextCont = "Mouse over model to see next contention"; 

	/**
	 * Begins with a space and is used as a tooltip on its own.
	 */
	private static final String AvailAfterSelection = " is available after selecting entry in 'Race on Fields / Locks' panel";

	/**
	 * Rebuilds the health button from the stored race count. When the argument is false and
	 * resolvePro is false, it shows the race heading. Otherwise it shows the profiled icon, with
	 * the refresh-rate text only while no profile model exists.
	 */
	protected final void repaintLabelHealth( boolean attackStateDrawn )
	{
		if( jButtonHealth==null )	return;
		// Clears the icon and tooltip first, so a deadlock or selection tooltip from earlier does
		// not remain.
		jButtonHealth.setIcon(null);
		jButtonHealth.setToolTipText(null);  
		jButtonHealth.revalidate();   
		Object iconImage=null;
		{  
			// Example: a stored count of 0 picks the healthy icon and 3 picks the alert icon; the
			// profile branch below may override this choice.
			if( numRaceMemoryLocationInvolved==0 ) 
				iconImage= Const.healthyIcon;
			else // contention >0 ) 
				iconImage = Const.alertIcon;
		}    	
		StringBuilder sb = new StringBuilder();
		if(!attackStateDrawn && processInfo.resolvePro()==false)  
			sb.append(strNumOfUnreliableAccesses );
		else
		{
			// In the profile case the race icon is always replaced, and the text stays empty once
			// a profile model exists.
			iconImage = ProcessInfo.iconProfiled;
	        if(null  == processInfo.getProfileModel())
	        {        	 
	        	// Shows the configured interval exactly as stored, with no unit added.
	        	sb.append( "Profiler Refresh Rate: ").  append( cfg.getCommonValue("p_interval"));
	        }
			
		}
		jButtonHealth.setIcon(    (ImageIcon) iconImage );
		jButtonHealth.setText( sb.toString());
		jButtonHealth.setForeground(Color.BLACK );
		jButtonHealth.repaint();		 
	}  

	/**
	 * A one-column grid makes the wrapper fill the card. As a side effect it assigns
	 * visualizerWrapper, which later methods depend on.
	 */
	private JPanel defineVisualizationPanel(ProcessInfo processInfo)    
	{
		JPanel visualizationSizedPanel = new JPanel(new GridLayout(0, 1));
		visualizerWrapper = new VisualizerWrapper(processInfo);
		visualizationSizedPanel.add(visualizerWrapper);
		
		return visualizationSizedPanel;
	}  

    /**
     * 
     * @return true when a Profiler wrapper panel was refreshed
     */
    private boolean refreshProfileView()
    {
    	// Finds the profile card by the name "Profile" and makes it load the profile at
    	// processInfo.getProPath().
    	boolean found=false;
	    for (Component component : processInfoPanels.getComponents( ))    	 
        { 
	        // Every card added by this class is given a name before it is added.
	        if(component.getName().equals("Profile")  )	   
	        {
		        ProfileView profileView=(ProfileView) component;
	        	 profileView.activeView(processInfo.getProPath());
		        found = true;
	    		break;
	        }
        }
	    return found;
    }

	private void addProfileCard()
	{
		// Idempotent: a second call leaves the existing card as it is.
		if(profilerPanel==null)
		{
			// The profile view is linked to the first highlight aggregator, or to null when the
			// wrapper has none.
			HighlightAggregator highligheAggregator=null;
			HighlightAggregator[] highlightAggregators = visualizerWrapper.getAggregators();	
			if(highlightAggregators != null && highlightAggregators.length >0)
				 highligheAggregator = highlightAggregators[0];
			profilerPanel    = new ProfileView(highligheAggregator);
			profilerPanel.setName("Profile");
		    processInfoPanels.add(profilerPanel, profilerPanel.getName());
		}
	}
	// can be called many times
	private void removeContentionReportTable(final JPanel visualizationSizedPanel)
	{
		 // Swing components must be changed on the event thread, so a call from any other thread
		 // re-posts itself and returns.
		 if (!javax.swing.SwingUtilities.isEventDispatchThread()) 
		 {
			 final Runnable removeRunnable = new Runnable() 
			 { 
				 @Override
				public void run() { removeContentionReportTable(visualizationSizedPanel);}
			 }; 
			 SwingUtilities.invokeLater(removeRunnable ); 
			 return;
		 }
 
		try
		{
			// Drops the split pane and table, removes the second visualizer and puts the wrapper
			// back alone. Any exception here is swallowed, which leaves the card as far as it got.
			visualizationSizedPanel.removeAll( );
			visualizerWrapper.removeSecondVisualizer();
			visualizationSizedPanel.add(visualizerWrapper );
			visualizationSizedPanel.validate();

			// Lets the main view refresh its list when this process is the active one.
			RaceCatcher.getMainView().refreshListIfactive(getProcessInfo());             					
		}
		catch(Exception exc){}
	}
	// Puts the race contention table above the visualizer.
	private void addContentionReportTablePane(final JPanel visualizationSizedPanel)
	{
		// Returns when called before initComponents has created the card.
		if(visualizationSizedPanel==null) return;
		if (!SwingUtilities.isEventDispatchThread()) 
		{
			Runnable doContentionReportTablePaneRunnable 
					= new Runnable() {		public void run(){ addContentionReportTablePane(visualizationSizedPanel);}}; 
			SwingUtilities.invokeLater(doContentionReportTablePaneRunnable);   
			return;
		}

		// Clears the card first, because the wrapper is added again below, inside the split pane
		// or alone.
		visualizationSizedPanel.removeAll();              
		try
		{           
			// The extra visualizer components for races are created only once per wrapper.
			if (!visualizerWrapper.componentsCreatedBefore())
				visualizerWrapper.addComponentsDueToContention();

			HighlightAggregator[] highlightAggregators = visualizerWrapper.getAggregators() ;

			/** 	The table collecting  all the info  for the process 	 */
			tablePane = new ContentionReportTablePane(processInfo, highlightAggregators, null);

			// When the call stack panels cannot be filled, the card falls back to the single
			// visualizer and the new table pane is not shown.
			boolean populated = visualizerWrapper.populateCallStackPanels( tablePane);
			if (populated)
			{
				// The race layout wires two aggregators to the table, so a populated race view
				// needs at least two.
				highlightAggregators[0].setContentionPane( tablePane );
				highlightAggregators[1].setContentionPane( tablePane );
				JSplitPane splitPane = 	new JSplitPane(JSplitPane.VERTICAL_SPLIT, 	tablePane, visualizerWrapper );
				splitPane.setContinuousLayout(true);
				// A negative divider location lets the divider follow the table's preferred size.
				splitPane.setDividerLocation(-1);
				// A one-pixel divider leaves the table and visualizer visually joined.
				splitPane.setDividerSize( 1 );
				visualizationSizedPanel.add(splitPane);
				// Simulates a click on the first table so its source is displayed right away.
				showPreferredSource(tablePane);
			}
			else
			{
				visualizerWrapper.removeSecondVisualizer();
				visualizationSizedPanel.add(visualizerWrapper);
			}
		}				
		catch(Exception exc)
		{
			// On failure the card shows the visualizer alone and the ProcessInfo is reset to its
			// default state; tablePane may already hold the new, unshown pane.
			visualizationSizedPanel.add(visualizerWrapper);
			getProcessInfo().setDefaultState();
			logger.info("Contention table not created: "+exc);
		}                                      
		visualizationSizedPanel.validate(); 
		// The main view's contention list is refreshed whether or not the table was built.
		RaceCatcher.getMainView().updateProcessContentionsListView();
	}

	/**
	 * Same flow as the race version, but it creates only the call stack component, fills a single
	 * call stack panel and wires only the first aggregator.
	 */
	private void addDeadlockReportTablePane(final JPanel visualizationSizedPanel)
	{
		if(visualizationSizedPanel==null) return;
		if (!SwingUtilities.isEventDispatchThread()) 
		{
			Runnable doDeadlockReportTablePaneRunnable 
					= new Runnable() {  public void run(){ addDeadlockReportTablePane(visualizationSizedPanel);}}; 
			SwingUtilities.invokeLater(doDeadlockReportTablePaneRunnable);
			return;
		}

		visualizationSizedPanel.removeAll();
		try
		{
			// The deadlock call stack component is created only once per wrapper.
			if (!visualizerWrapper.componentCallStackCreatedBefore())
				visualizerWrapper.addCallStackComponentDueToDeadlock();
			
			HighlightAggregator[] highlightAggregators = visualizerWrapper.getAggregators() ;

			/** 	The table collecting  all the info  for the process 	 */
			tablePane = new ContentionReportTablePane(processInfo, highlightAggregators, null);

			boolean populated=  visualizerWrapper.populateCallStackPanel(  tablePane);
			if (populated)
			{
				// Only one aggregator is linked here, unlike the two used for races.
				highlightAggregators[0].setContentionPane( tablePane ); 
				JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, 	tablePane, visualizerWrapper );
				splitPane.setContinuousLayout(true);
				splitPane.setDividerLocation(-1);
				splitPane.setDividerSize( 1 );
				visualizationSizedPanel.add(splitPane);			
				showPreferredSource(tablePane);
			}
			else
			{
				visualizerWrapper.removeSecondVisualizer();
				visualizationSizedPanel.add(visualizerWrapper);
			}
		}				
		catch(Exception exc)
		{
			visualizationSizedPanel.add(visualizerWrapper);
			// Falls back exactly as the race version does, including resetting the ProcessInfo
			// state.
			getProcessInfo().setDefaultState();
			logger.info("Contention table not created: "+exc);
		}                                      


		visualizationSizedPanel.validate();
		// As with races, the contention list view is refreshed on both success and failure.
		RaceCatcher.getMainView().updateProcessContentionsListView();
	}

	// Posts a click on the first contention table so its source is shown
	private void showPreferredSource(JPanel tp) 
	{
		// Expects the pane's first child to be a scroll pane whose view is a
		// ContentionReportTable; it returns quietly when either is empty.
		if(null == tp 	||  tp.getComponentCount() <= 0)
			return; 
        JViewport jViewport = (JViewport)((JScrollPane)tp.getComponent(0)).getViewport();
			if(jViewport.getComponentCount() <= 0)
				return;
		ContentionReportTable table0x = (ContentionReportTable)jViewport.getComponent(0);
		
		// The click is queued, not dispatched directly, so the table's mouse listeners handle it
		// after the current layout work, as a single click at 0,0.
		Toolkit.getDefaultToolkit().getSystemEventQueue().
			postEvent(new MouseEvent(table0x, MouseEvent.MOUSE_CLICKED, 0L, 0, 0, 0, 1, false ));
	}
	
	/**
	 * Delegates to the wrapper.
	 */
	public final void addItoObservable()
	{
		this.visualizerWrapper.addItoObserveable();
	}
	
   
	/**
	 * The Animate button is enabled only when the wrapper reports that it visualized something.
	 */
	protected void visualizeLeftAndRight(boolean visualize, String contentionListName)    
	{   
		if( visualizerWrapper.visualize(visualize, contentionListName ))
		{
			animateButton.setEnabled(true);  
		}
	} 
	
	/**
	 * Deadlock prefix for the count label.
	 */
	final static private String strLocksInvolved = "Locks Nr: ";

	/**
	 * ' ' means no card has been chosen through the show methods yet, 'V' means the visualizer
	 * card and 'P' means the profiler card.
	 */
	private char shown_card_indicator = ' ';
	
	protected int visualizeLeftAndRightWithQuestion(boolean visualize, String contentionListName)    
	{   
	      
		// Stays -1 when tablePane is null or anything below throws, since every exception is
		// caught.
		int returnCode=-1;
		try
		{
    		String ciStr = tablePane.getInformationString(contentionListName, true);
    		ciStr=ciStr.substring(2);// drop the two-character prefix
    		// The trimmed information string goes to the wrapper along with the entry name.
    		returnCode = visualizerWrapper.visualizeWithQuestion(visualize, contentionListName,ciStr);
    		// Animate is enabled for a resolved or left question, but not for an entry rejected as
    		// not being a race.
    		if( returnCode   == resolved_remove_question_mark       
    			|| returnCode == leave_question
    			)
    		{
				animateButton.setEnabled(true);  
    		}
		}
		catch(Exception e){}
		return returnCode;
	}
 
	/**
	 * Shown but disabled; a later successful visualization enables it.
	 */
	public final void showAnimateButton()    
	{		
		animateButton.setEnabled(false);  
		animateButton.setVisible(true);
	}  

	/**
	 * Hidden and disabled together, so it cannot fire while invisible.
	 */
	public final void hideAnimateButton()    
	{		
		animateButton.setEnabled(false);     
		animateButton.setVisible(false);
	}

	/**
	 * Clears only the selected state; the enabled and visible states are unchanged.
	 */
	protected void uncheckAnimateButton()    
    {        
    	this.animateButton.setSelected(false);
    }

	/**
	 * A hidden Animate button is left as it is.
	 */
	protected void disableAnimateButtonIfVisible()
	{
		if(animateButton.isVisible())
			animateButton.setEnabled( false);  
	}
	
	/**
	 * Hidden and disabled together.
	 */
	public final void hideExplainButton()    
	{		
		jButtonExplain.setEnabled(false);     
		jButtonExplain.setVisible(false);
	}

	/**
	 * Shown and enabled together.
	 */
	public final void showExplainButton()    
	{		
		jButtonExplain.setEnabled(true);     
		jButtonExplain.setVisible(true);
	}

	/**
	 * Changes both radio buttons together; initComponents sets their first state from
	 * MainView.knownActives.
	 */
	protected void enableRadioButtons( boolean enbl )    
	{		
		onButton.setEnabled( enbl);     
		offButton.setEnabled( enbl);
	}				
    

	/**
	 * Shared by the process ID, duration and count labels so padded values line up.
	 */
	public static final Font monospacedFONT =new Font("Monospaced", Font.PLAIN, 12);
	
	/**
	 * Right-pads the value with spaces to the given number of characters.
	 * @param val the value to show
	 * @param numVirticalLinesSpanned width in characters
	 * @return the padded string
	 */
	private String formatLabelText(long val,final int numVirticalLinesSpanned)
	{  
      	// Example: 4711 with a width of 10 becomes "4711" followed by six spaces. A value longer
      	// than the width is returned whole, because the blank count is then negative.
      	StringBuilder sb = new StringBuilder( String.valueOf(val) );
  
      	int numBlanks = numVirticalLinesSpanned - sb.length(); 
  
      	for(int i=0; i< numBlanks; i++)      		 
      		sb.append(" ");
  
      	return sb.toString(); 
    } 
	/**
	 * Right-pads the string with spaces to the given number of characters.
	 * @param valueString the string to show
	 * @param numVirticalLinesSpanned width in characters
	 * @return the padded string
	 */
	private String formatLabelText1(final String valueString,final int numVirticalLinesSpanned)
	{  
      	// Same padding for a string; an input longer than the width is not cut.
      	StringBuilder sb = new StringBuilder( valueString );  
      	int numBlanks = numVirticalLinesSpanned - valueString.length(); 
      	for(int i=0; i< numBlanks; i++)      		 
      		sb.append(" ");
      	return sb.toString(); 
    } 
	/**
	 * Health button pressed: act on the selected contention, if any.
	 */
	private void buttonHealthClicked(ActionEvent evt) {
		// Without a selected contention entry, the click does nothing.
		String name=RaceCatcher.getMainView().getSelectedContentionListName();
		if( name==null ) return;
        RaceCatcher.getMainView().actionOnContentionSelection();
    }
    /**  Builds the info panel and the card panels; called from the constructor. */
    private void initComponents()    
    {         
    	// The header panel; later it is wrapped in a scroll pane and placed above the cards.
    	JPanel contetntsAndButtonsPanelTable = new JPanel();
	    
	    // Every widget is created first, because the setters below and the layout groups at the
	    // end refer to all of them.
	    buttonGroup1 = new ButtonGroup();
        jContentionsNrLabel = new JLabel();
        jDurationLabel = new JLabel();        
        jLabelProcessID = new JLabel();
        jLabelStart = new JLabel();
        jEndedTimeLabel = new JLabel();
        // The health button's listener only acts when a contention entry is selected.
        jButtonHealth = new JButton(); 
        jButtonHealth.addActionListener(new ActionListener()
        {
			public void actionPerformed(ActionEvent evt) 
			{
	        	buttonHealthClicked( evt );
			}
		});
        // The first panel clears the bold bit and sets 12 points; for example a bold style becomes
        // plain, and a bold italic style becomes italic.
        if( labelStartFont==null)
        	labelStartFont = jLabelStart.getFont().deriveFont(jLabelStart.getFont().getStyle() & ~java.awt.Font.BOLD, 12f); 
        jLabelStart.  setFont(labelStartFont  );
        jEndedTimeLabel.setFont(labelStartFont );
        jButtonHealth.setFont(labelStartFont );
             
        jButtonHealth.setBorderPainted(true);
        jButtonHealth.setContentAreaFilled(true);
        jButtonHealth.setFocusPainted(true);
        jButtonHealth.setFocusable(true);
        jButtonHealth.setRequestFocusEnabled(true);
        jButtonHealth.setRolloverEnabled(true);
        // With no explicit action command, each button's text serves as its command, which
        // actionPerformed compares against "Analysis On" and "Animate"; renaming a button changes
        // its command.
        onButton    = new JRadioButton("Analysis On");
        offButton   = new JRadioButton("Analysis Off");        
        animateButton = new JButton("Animate");
        jButtonExplain = new JButton("Explain");
        
      onButton.setRolloverEnabled(false);
      offButton.setRolloverEnabled(false);

      onButton.setFont( labelStartFont );
      offButton.setFont( labelStartFont );
      jButtonExplain.setFont( labelStartFont );
      animateButton.setFont( labelStartFont );
    	contetntsAndButtonsPanelTable.setName("infoPanel"); 
    	this.                    jLabelProcessID.setFont(monospacedFONT);     	
    	         this.                       jLabelProcessID.setName("jLabelProcessID"); // NOI18N
                        jLabelStart.setName("jLabelStart"); // NOI18N
    	this.                        jEndedTimeLabel.setName("jEndedTimeLabel"); // NOI18N        	
        // Requires the process ID and start labels created above.
        setProcessStarted();
        // No end time yet: the end and duration labels are left blank.
        if(processInfo.getEndDate() == null)
        	this.               jEndedTimeLabel.setText(" ");        
    	else 
    		setProcessEnded();
        jDurationLabel.setName("jDurationLabel"); 
        jDurationLabel.setFont( monospacedFONT   );
        jContentionsNrLabel.setFont( monospacedFONT   ); 
        jContentionsNrLabel.setName("jContentionsNrLabel"); 
        // The label and the stored counter start from the same ProcessInfo count, so
        // repaintLabelHealth agrees with the label.
        jContentionsNrLabel.setText(strMemLocationsInvolved + processInfo.getContentionCount());
        numRaceMemoryLocationInvolved = processInfo.getContentionCount();

        // Grouping makes the on and off buttons mutually exclusive.
        buttonGroup1.add(onButton);
        this.onButton.setName("onButton"); // NOI18N
		this.    onButton.setContentAreaFilled(false);
		this.    offButton.setContentAreaFilled(false);
        buttonGroup1.add(offButton);
        this.offButton.setName("offButton"); // NOI18N

        this.animateButton.setName("animateButton"); // NOI18N
    	// This panel handles the actions of both radio buttons and the Animate button.
    	this.   	onButton.addActionListener(this);
    	this.   	offButton.addActionListener(this);
    	// Shared static adapter; on hover it sets a tooltip on the selected project's panel.
    	this.   	offButton.addMouseListener(OffButtonAdapter);
        this.   animateButton.addActionListener(this);
    	// Hidden until showAnimateButton is called.
    	this.   animateButton.setVisible(false);
    	this.   animateButton.setToolTipText("Requires prior click on Contention List");
        jButtonHealth.setOpaque( true );
        this.       jButtonHealth.setName("jLabelHealth"); // NOI18N
        // 10 is the value of SwingConstants.LEADING.
        this.       jButtonHealth.setHorizontalAlignment(10);
         
    	// set text in label, and its icon
    	Object iconImage = Const.healthyIcon;  	
    	StringBuilder label99aStr= new StringBuilder();
    	  // A profiled process gets the profiled icon, with the refresh-rate text only while no
    	  // profile model exists; any other process gets the race heading and a tooltip about the
    	  // status bar.
    	  if( processInfo.resolvePro() )
    	  {
    			iconImage = ProcessInfo.iconProfiled; 

   	        if(null  == processInfo.getProfileModel())
   	        {        	 
   	        	label99aStr.append( "Profiler Refresh Rate: ").append( cfg.getCommonValue("p_interval"));
   	        }
    	  }
    	  else
    	  {
    		  label99aStr.append(strNumOfUnreliableAccesses );
    		  jButtonHealth.setToolTipText( " on Status bar after selecting entry in 'Race on Fields / Locks' panel");
    	  }
    	this.   	jButtonHealth.setIcon((ImageIcon) iconImage);  
    	this.      jButtonHealth.setText( label99aStr.toString() );
    	this.    jButtonHealth.setVerticalAlignment(SwingConstants.TOP);
       this.               jButtonHealth.setHorizontalTextPosition(SwingConstants.LEADING);
       // Shared static adapter that shows license information on hover when the button carries the
       // license icon.
       jButtonHealth.addMouseListener(licenseInfoMouseAdapter);
        
        jButtonExplain.setName("jButtonExplain"); 
        jButtonExplain.addMouseListener(explainMouseAdapter);
        jButtonExplain.setVisible(false);        
       		// Requires a table pane and a selected entry. The information string is read now and
       		// the dialog is built later on the event thread.
       		jButtonExplain.addActionListener(new ActionListener()
	        {
				@Override
				public void actionPerformed(ActionEvent evt) 
				{
					if(  tablePane==null)
						return;
		    		String selectedContentionListName = RaceCatcher.getMainView().getSelectedContentionListName();
		    		if(selectedContentionListName == null)
		    		{
		    			MainView.setStatusText("Requires prior selection in Contention List.", Color.RED);
		    			return;
		    		}					
		    		// Deadlock processes get no information string, so the help dialog is shown;
		    		// the help dialog also appears if getInformationString returns null.
		    		final String pickedInfoStr = (processInfo.hasDlkFile())? null: tablePane.getInformationString(selectedContentionListName, false); 
		    		Runnable doSetTextInExplainIfEditor = new Runnable() 
		    		{  
		    			public void run()
		    			{
				    		if( pickedInfoStr != null )
				    		{
		    					createAndShowExplainDialog( pickedInfoStr ); 
				    		}
				    		else
				    		{  	    			 
		    					createAndShowDeadlockHelpDialog();  
				    		}
		    			}
		    		}; 
		   			SwingUtilities.invokeLater( doSetTextInExplainIfEditor ); 
				}
			});   	

		// Analysis can be toggled only for projects whose full path is in MainView.knownActives;
		// such a process is marked as running under study.
		if(  MainView.
			knownActives.
				contains( MainView.getClassPathRoot() + this.projectPath ) )
    	{   	    		
    		this.       	onButton.setEnabled(true);
    		this.       	offButton.setEnabled(true);
    		processInfo.setRunState(ProcessInfo.RunState.RUNNING_STUDIED);
    	}
   	    else  
    	{   		
    		this.       	onButton.setEnabled(false);
    		this.       	offButton.setEnabled(false);
    	}

    			// The visualizer card is added first, so it is the first card that showOtherCard
    			// moves away from.
    			visualizationPanel = defineVisualizationPanel(processInfo);
    	this.               visualizationPanel.setName("Visualizer"); // NOI18N
        this. 			processInfoPanels.add(visualizationPanel,  visualizationPanel.getName() );
   
        // A profile card is created when the process has the profile option, or otherwise when
        // resolvePro returns true.
        boolean  createProfilerPanel = processInfo.hasProfileOption();
        if(createProfilerPanel==false)
         	createProfilerPanel = processInfo.resolvePro();
    		if(createProfilerPanel )
    		{   		    		
    			HighlightAggregator highligheAggregator=null;
    			HighlightAggregator[] highlightAggregators = visualizerWrapper.getAggregators();
    			if(highlightAggregators != null && highlightAggregators.length >0)
    				 highligheAggregator = highlightAggregators[0];
    			 // Linked to the first aggregator, as in addProfileCard.
    			 profilerPanel    = new ProfileView(highligheAggregator);
    			profilerPanel.setName("Profile");
        		String proPath = processInfo.getProPath();
        		if( proPath != null ) 
        		{
        			// A positive time from loading the profile is passed to setAlerted on the
        			// process.
        			long lastTimePerformed = profilerPanel.activeView(proPath);
        			if(lastTimePerformed>0)
        				processInfo.setAlerted(lastTimePerformed);
        		}
        		this.    processInfoPanels.add(profilerPanel, profilerPanel.getName());
    		}
    		
    		// The visualizer is shown first, but shown_card_indicator stays ' ', so showLastCard
    		// may still choose the profiler.
    		cardLayout.show(processInfoPanels, visualizationPanel.getName( )); 
    		 
    		// The header uses one of two arrangements chosen by use_open; both place every widget
    		// in both axes, as GroupLayout requires.
    		GroupLayout contentsPanelLayout = new GroupLayout(contetntsAndButtonsPanelTable);
    		contetntsAndButtonsPanelTable.setLayout(contentsPanelLayout);
    		// Licensed layout: process ID, duration and count in one column; start, end and health
    		// in the next; then the radio buttons, then Animate and Explain.
    		if( use_open == false)
    		{
    		   contentsPanelLayout.setHorizontalGroup(
    		        contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    		        .addGroup(contentsPanelLayout.createSequentialGroup()
    		            .addContainerGap()
    		            .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)  
    		            		.addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
    		                .addComponent(jLabelProcessID, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    		                .addComponent(jDurationLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    		                .addComponent(jContentionsNrLabel, GroupLayout.PREFERRED_SIZE, 122, GroupLayout.PREFERRED_SIZE))
    		            .addGap(18, 18, 18)
    		            .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING) 
    		                .addComponent( jLabelStart )  
    		                .addComponent( jEndedTimeLabel  ) 
    		                .addComponent(jButtonHealth )  )  
    		            .addGap(18, 18, 18)
    		            .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    		                .addComponent(onButton, GroupLayout.DEFAULT_SIZE, 115, Short.MAX_VALUE) 
    		                .addComponent(offButton, GroupLayout.PREFERRED_SIZE, 115, GroupLayout.PREFERRED_SIZE))  
    		                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)  
    		            .addComponent( 	animateButton, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)   
    		            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED) 
    		             .addComponent( jButtonExplain , GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)  		             
    		                
    		            .addContainerGap()) 
    		    );
		
    			   // Vertically the three label rows stack, while the radio buttons and the
    			   // Animate and Explain buttons form parallel groups beside them.
    			   contentsPanelLayout.setVerticalGroup(

	    		       contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
	    		        .addGroup(contentsPanelLayout.createSequentialGroup()
	    		            .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	    		                .addComponent(jLabelProcessID)
	    		                .addComponent( jLabelStart  ))
	    		            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
	    		        .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	    		            .addComponent(jDurationLabel) 
	    		            .addComponent( jEndedTimeLabel  ) )
	 		               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
	    		        .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
	    		            .addComponent(jContentionsNrLabel, GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE)
	    		            .addComponent(jButtonHealth))
	 		               .addContainerGap())
					       .addGroup(contentsPanelLayout.createSequentialGroup()  
	 		    		            .addContainerGap()
	 		    		           .addComponent(onButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	 		    		           .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
	 		    		           .addComponent(offButton , GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)   
	 		    		                 .addGap(6, 6, 6))
					       .addGroup(GroupLayout.Alignment.TRAILING, contentsPanelLayout.createSequentialGroup() 
										    .addContainerGap(21, Short.MAX_VALUE)
										    .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE) 
												    .addComponent( 	animateButton )  
												    .addComponent( jButtonExplain  ))                 
										    .addContainerGap()));						
    		}
    		else
    		{
    			// Open mode adds the warning panel between the radio buttons and the Animate
    			// button.
    			open_source_warn_panel = new OpenSourceWarnPanel1();
    		   contentsPanelLayout.setHorizontalGroup(
    		        contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    		        .addGroup(contentsPanelLayout.createSequentialGroup()
    		            .addContainerGap() 
    		            .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
    		                .addComponent(jContentionsNrLabel, GroupLayout.DEFAULT_SIZE, 111, Short.MAX_VALUE)
    		                .addComponent(jLabelProcessID, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    		                .addComponent(jDurationLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
    		            .addGap(18, 18, 18)
    		            .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
    		                .addComponent( jButtonHealth, 0, 0, Short.MAX_VALUE ) 
    		                .addComponent( jEndedTimeLabel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
    		                .addComponent( jLabelStart, GroupLayout.DEFAULT_SIZE, 152, Short.MAX_VALUE))
    		            .addGap(18, 18, 18)
    		            .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
    		                .addComponent(onButton)
    		                .addComponent(offButton))
    		            .addGap(18, 18, 18)
    		            .addComponent( open_source_warn_panel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE )
    		            .addComponent( 	animateButton, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE)
    		            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
    		            .addComponent( 	jButtonExplain, GroupLayout.PREFERRED_SIZE, 86, GroupLayout.PREFERRED_SIZE) 
    		        		    		            
    		            .addContainerGap()) 
    		    );
		    // The warning panel needs its own vertical group, because every component must appear
		    // in both axes.
		    contentsPanelLayout.setVerticalGroup(
					contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(contentsPanelLayout.createSequentialGroup()
					      .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
				              .addComponent(jLabelProcessID)
				              .addComponent( jLabelStart  ))
			               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED) 
			              .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)  
				              .addComponent(jDurationLabel) 
				              .addComponent( jEndedTimeLabel  ) ) 
				             .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				              
		        .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)   
		            .addComponent(jContentionsNrLabel , GroupLayout.PREFERRED_SIZE, 15, GroupLayout.PREFERRED_SIZE) 
		            .addComponent(jButtonHealth) )
		             .addContainerGap())
	       .addGroup(contentsPanelLayout.createSequentialGroup()
    		              .addContainerGap()
    		              .addComponent( onButton ,   GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE)  
		               .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED) 
    		              .addComponent( offButton  , GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
 		               .addGap(6, 6, 6))
	        .addGroup( 	GroupLayout.Alignment.LEADING,	contentsPanelLayout.createSequentialGroup() 
					   .addComponent(  open_source_warn_panel ))		    
	        .addGroup( 	GroupLayout.Alignment.TRAILING, 	contentsPanelLayout.createSequentialGroup()
			    .addContainerGap(21, Short.MAX_VALUE)
			    .addGroup(contentsPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					    .addComponent( 	animateButton )
					    .addComponent( 	jButtonExplain))                 
			   .addContainerGap())				
    );
    		}
	   	// The header's preferred size is copied to the scroll pane, so it never needs a vertical
	   	// bar and scrolls only sideways when the window is narrow.
	   	JScrollPane contentetntsAndButtonsPanelScroller = new JScrollPane(contetntsAndButtonsPanelTable);
    	contentetntsAndButtonsPanelScroller.setPreferredSize(contetntsAndButtonsPanelTable.getPreferredSize());
    	contentetntsAndButtonsPanelScroller.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    	contentetntsAndButtonsPanelScroller.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
 
		// This panel stacks the header above the cards; the header keeps its preferred height and
		// the cards take the rest.
		GroupLayout thisPanelLayout = new GroupLayout(this);
        this.setLayout( thisPanelLayout );
        
		    // The 600 gap sets a preferred width for the whole panel.
		    thisPanelLayout.setHorizontalGroup(
		    	thisPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
			        .addGap(0, 600 , Short.MAX_VALUE)
		        .addGroup(thisPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
		            .addComponent(contentetntsAndButtonsPanelScroller, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE)
		            .addComponent(processInfoPanels, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 600, Short.MAX_VALUE))
		    );	        	
		    // The cards prefer a height of 561 and grow without limit.
		    thisPanelLayout.setVerticalGroup(
				thisPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addGap(0, 642  , Short.MAX_VALUE)
					.addGroup(thisPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(thisPanelLayout.createSequentialGroup()
							.addComponent(contentetntsAndButtonsPanelScroller, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
							.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
							.addComponent(processInfoPanels, GroupLayout.DEFAULT_SIZE, 561, Short.MAX_VALUE)))
			);
    }
    /**
     * Builds the counts as left reads, left writes, right reads, right writes. Each aggregator's
     * range goes to the right half when stopped and to the left half otherwise, and the second
     * aggregator overwrites the first on the same side. Example: aggregator 0 active with {3,1}
     * and aggregator 1 stopped with {5,2} give [3,1,5,2].
     */
    private int[] getReadWriteCounts()
	{
		int[] rw=null;
		HighlightAggregator[] aggs = visualizerWrapper.getAggregators();
		// Null tells callers there is nothing to show; they then keep zeros or return early.
		if(aggs==null || aggs.length==0 )
			return null;
		// Any side that no aggregator fills stays 0.
		rw = new int[4];
			int[] rwP =aggs[0].getRange();
			if(rwP!=null)
				//leftside if  active or right otherwise
				if(aggs[0].isStopped() )
				{
					rw[2]=rwP[0];
					rw[3]=rwP[1];
				}
				else
				{
					rw[0]=rwP[0];
					rw[1]=rwP[1];
				}
			// The second aggregator is read only when the wrapper has more than one.
			if(aggs.length>1 )
			{
				int[] rwP2=aggs[1].getRange();
				if(rwP2!=null)
					//leftside if  active or right otherwise
					if(aggs[1].isStopped() )
					{
						rw[2]=rwP2[0];
						rw[3]=rwP2[1];
					}
					else
					{
						rw[0]=rwP2[0];
						rw[1]=rwP2[1];
					}
			}
		
		return rw;
	}

	/**
	 * Overwrites the duration label text, including any value written by setProcessEnded.
	 */
	protected void setDurationLabel(String durationText)
	{
		jDurationLabel.setText(duration + durationText);
	}

	/**
	 * Shows the pid (padded to 10 characters so the monospaced label keeps a steady width) and start
	 * the run recorded; a card built before the run wrote its .runstat reads it again.
	 */
	protected void setProcessStarted()
	{
		// A pid of 0 means the process data has not been read yet.
		if(processInfo.getProcessId() == 0)
			processInfo.resolveProjectPath();
		// Example: pid 4711 shows as "Process ID: 4711" followed by six spaces.
		jLabelProcessID.setText(processIDHeader + formatLabelText(processInfo.getProcessId(), 10));
		jLabelStart.setText(startedHeader + processInfo.formatStartTime());
	}

	/** Shows the start and the end the run recorded, and the duration between them (end minus start, padded to 12 characters). */
	protected void setProcessEnded()
	{
		// The start labels are refreshed first, so both ends come from the same read of the
		// process data.
		setProcessStarted();
		String endTime = processInfo.formatEndTime();
		// When the end time is "unavailable", the end label is blanked and no duration or flag is
		// set.
		if(endTime.equals("unavailable"))
			jEndedTimeLabel.setText("");
		else
		{
			jEndedTimeLabel.setText(endTimeLabelName + endTime);
			// Example: a start at 10:00:00 and an end at 10:01:30 pass 90000 ms to formatDuration,
			// and the result is padded to 12 characters.
			setDurationLabel(formatLabelText1(SumUtil.formatDuration(processInfo.getEndDate().getTime() - processInfo.getStartDate().getTime(), true), 12));
			bProcessDurationSet = true;
		}
	}

	@Override
	public void actionPerformed(ActionEvent evt)
	{
		// Animate is handled locally and sends no message.
		if( evt.getActionCommand().equals("Animate") )
		{
			visualizerWrapper.animate();
			return;
		}
		// Radio button commands are sent as "<command> PROJECT=<full path>" when the console
		// socket is open and its stream exists.
		if( !MainView.ConsoleSocket.isClosed() && MainView.consoleOutput != null )
		{
			try
			{
				NetworkMessage msg = new NetworkMessage(evt.getActionCommand() + " PROJECT="
						+ MainView.getClassPathRoot() + projectPath);
				// The shared lock keeps this object write and flush from interleaving with other
				// writers on the same stream.
				synchronized (MainView.objectOutputStreamSync)
				{
					MainView.consoleOutput.writeObject(msg);
					MainView.consoleOutput.flush();
				}
			}
			catch(IOException exc)
			{
				// A failed send is only logged; the run state below changes anyway.
				logger.error(exc);
			}
		}
		ProcessInfo info = getProcessInfo();
		// "Analysis On" marks the process as running under study, and any other command, in
		// practice "Analysis Off", as merely running.
		if( evt.getActionCommand().equals("Analysis On") )
			info.setRunState(ProcessInfo.RunState.RUNNING_STUDIED);
		else
			info.setRunState(ProcessInfo.RunState.RUNNING);
	}

	/**
	 * Does nothing while no table pane exists.
	 */
	protected void addRaceToIgnoreRacesProject(String raceName)
	{
		if(tablePane != null)
			tablePane.addRaceToIgnoreProject(raceName);
	}

	/**
	 * Does nothing while no table pane exists.
	 */
	protected void removeRaceFromIgnoreProject(String raceName)
	{
		if(tablePane != null)
			tablePane.removeRaceFromIgnoreProject(raceName);
	}

	protected void removeDisapprovedRaces(Contentions contentions)
	{
		// Removal needs both the process's disapproved list and a table pane.
		List disapprovedRaces = getProcessInfo().getDisapprovedRaces();
		if(disapprovedRaces != null && tablePane != null)
			tablePane.removeDisapprovedRaces(this, disapprovedRaces, contentions);
	}

	protected void removeContentionQuestionMark(final ProcessInfo info, final String contentionName)
	{
		// tablePane is checked when the task runs, not when it is posted, so a pane built in
		// between is still used.
		SwingUtilities.invokeLater(new Runnable()
		{
			@Override
			public void run()
			{
				if(tablePane != null)
					tablePane.removeQuestMarksFromRaces(info, contentionName);
			}
		});
	}

	/**
	 * Shows the entry's table and call stacks and closes open modeless dialogs, including any
	 * explain dialog. For a deadlock entry it also puts the table's row count on the health
	 * button.
	 */
	protected void showContentionTableCard(String contentionListName)
	{
		if(tablePane != null)
		{
			tablePane.showCard(contentionListName);
			visualizerWrapper.showCallStackTables(contentionListName);
			MainView.closeModelessDialogs();
			ContentionReportTable crTable = tablePane.getCRTable(contentionListName);
			if(crTable instanceof DeadlockReportTable)
			{
				int rowsNr = ((DeadlockReportTable)crTable).getDeadlockTableRowsNr();
				jButtonHealth.setText( strNumOfThreadsInvolved + rowsNr );
				jButtonHealth.setForeground(Color.RED);
				jButtonHealth.repaint();
				jButtonHealth.setToolTipText(null);
			}
		}
	}

	/**
	 * Returns null while no table pane exists.
	 */
	ArrayList<NamedToggle> getContentionFieldInfoList()
	{
		if(tablePane == null)
			return null;
		return tablePane.getContentionFieldInfoList();
	}

	/**
	 * Exposes the duration label itself.
	 */
	public Component getDurationLabel()
	{
		return jDurationLabel;
	}

    private ButtonGroup buttonGroup1;
    private JLabel jContentionsNrLabel;
    private JLabel jDurationLabel;
    private JLabel jEndedTimeLabel;
    private JLabel jLabelProcessID;
    private JLabel jLabelStart;
    private JButton jButtonHealth;
    protected JRadioButton offButton;
    protected JRadioButton onButton;
    private JButton animateButton;
    private JButton jButtonExplain;
    /**
     * One static adapter for all panels, with one dialog field between them. It reads the selected
     * project's panel rather than the panel under the mouse, and opens a message only when that
     * panel's health button carries the license icon.
     */
    private static final MouseAdapter licenseInfoMouseAdapter= new MouseAdapter()
    {
    	MessageDialog dialog;
    	@Override
    	public void mouseExited(java.awt.event.MouseEvent e){ if(dialog!=null) dialog.close(); 
		}
		@Override
		public void mouseEntered(java.awt.event.MouseEvent e)
		{
			ProcessInfo processInfo = RaceCatcher.getMainView().getSelectedProject();
			if( processInfo==null )
				return;
			JButton buttonHealth = processInfo.getPanel().jButtonHealth;
			Icon icon = buttonHealth.getIcon();
			// Compares by identity, so only the exact shared license icon instance matches.
			if( icon!=null   && icon==Const.licenseIcon )
			{
				String tooltip= "To request a license click \"Purchase License\"";
				dialog = new MessageDialog( tooltip, "License Information", null);	 
			}
		}

    };
 /**
  * Replaced by each call to createAndShowExplainDialog.
  */
 JDialog explainDialog;
 /**
  * Set only in open mode.
  */
 private OpenSourceWarnPanel1 open_source_warn_panel;
    
 /**
  * Shared static adapter that sets the off button tooltip of the selected project's panel, and
  * only while that process is running.
  */
 private static final MouseAdapter OffButtonAdapter  = new MouseAdapter()
 {		
     @Override
     public void mouseEntered(java.awt.event.MouseEvent e)
     {
        	ProcessInfo processInfo = RaceCatcher.getMainView().getSelectedProject();
         if( processInfo==null )
             return;
         if( !processInfo.isRunning() )
             return;
         // When a reason is available, it becomes the off button's tooltip.
         String res = processInfo.getBbReason();
         if( res==null )
        	 processInfo.refreshStatus(true);
         if( res==null )
             return;        	
         ProcessPanel panel = processInfo.getPanel();
         panel.offButton.setToolTipText(res);			
     }
 }; 

 /**
  * Shared static adapter for the selected project's Explain button: on hover it shows the entry's
  * information as a tooltip, except for deadlock processes, and clears it on exit.
  */
 private static final MouseAdapter explainMouseAdapter  = new MouseAdapter()
 {  
		@Override
		public void mouseEntered(java.awt.event.MouseEvent e)
		{
        	ProcessInfo processInfo = RaceCatcher.getMainView().getSelectedProject();
			if( processInfo==null )
				return;
			ProcessPanel panel = processInfo.getPanel();
			if(  panel.tablePane==null)
				return;
    		String selectedContentionListName = RaceCatcher.getMainView().getSelectedContentionListName();
    		if(selectedContentionListName == null)
    		{
    			 // Without a selection, the tooltip explains what is needed instead.
    			 panel.jButtonExplain.setToolTipText("Requires prior selection in Contention List"); 
    			return;
    		}
    		if( !processInfo.hasDlkFile() ) 
  			 panel.jButtonExplain.setToolTipText(panel.tablePane.getInformationString(selectedContentionListName, false)); 
		}
	 
		@Override	
		public void mouseExited(java.awt.event.MouseEvent e)
		{
        	ProcessInfo processInfo = RaceCatcher.getMainView().getSelectedProject();
			if( processInfo==null )
				return;
			ProcessPanel panel = processInfo.getPanel();
			if(  panel.tablePane==null)
				return;
			 // Cleared on exit so the next hover computes a fresh tooltip.
			 panel.jButtonExplain.setToolTipText(null); 
		}
    };

 final void createAndShowExplainDialog( String pickedInfoStr)  
	{
	
	try
	{
		JPanel panel = new JPanel(  ); 
		panel. setBorder(new LineBorder(new java.awt.Color(0, 0, 0), 1, true));
		StringBuilder infoStr = new StringBuilder( pickedInfoStr );
		String longLine=""; 
		// Text without newlines gives a single element; the longest line is empty only when every
		// line is empty, and then the whole text is measured.
		String[] split = pickedInfoStr.split("\n");
		for(String line : split)
			if( longLine.length()<line.length() )
				longLine = line; 
		if(longLine.length()==0)
		{
			longLine = pickedInfoStr; 
		}  
			
			// getGraphics gives null while this panel is not displayable; the resulting exception
			// is caught and logged below.
			Graphics2D g2d = (Graphics2D)this.getGraphics();
		    FontRenderContext frc = g2d.getFontRenderContext();
		    Rectangle2D bounds = g2d.getFont().getStringBounds( longLine+"W", frc);
		    // Graphics obtained from getGraphics are disposed as soon as the measurement is done.
		    g2d.dispose();
		    double w = bounds.getWidth();
		    double h = bounds.getHeight() * (2+ split.length)  ;// fudge factor

		    int wInt = (int)w;
			JTextPane textPane = new JTextPane();
			Dimension dim = new Dimension((int)w, (int)h);
			textPane.setMinimumSize(dim);
			textPane.setPreferredSize(dim);
			textPane.setText(infoStr.toString());
			textPane.setEditable(false);
	
			javax.swing.GroupLayout jPanel2Layout = new javax.swing.GroupLayout(panel);
		panel.setLayout(jPanel2Layout);
		jPanel2Layout.setHorizontalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(jPanel2Layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(textPane, GroupLayout.DEFAULT_SIZE, wInt, Short.MAX_VALUE)
			.addContainerGap()));
		jPanel2Layout.setVerticalGroup(
			jPanel2Layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
			.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, jPanel2Layout.createSequentialGroup()
			.addContainerGap()
			.addComponent(textPane, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			.addContainerGap()));
		
		
		JFrame parent = RaceCatcher.getMainView().getFrame();
		// A new dialog is built on every call, owned by the main frame.
		explainDialog = new JDialog(parent);
		explainDialog.setIconImage(Const.iconMainImage);
		explainDialog.setTitle("Additional information");
			explainDialog.setContentPane(panel);
			// Packing after the content is set sizes the dialog to the text pane's preferred size.
			explainDialog.pack();
			explainDialog.setModal(false);
			explainDialog.setResizable(false);
	    
	     
		SumUtil.centerOn( explainDialog, parent);

		SumUtil.getCenterPoint(explainDialog);
		
		
	    // Registering the dialog lets MainView.closeModelessDialogs close it, for example when
	    // another contention table is shown.
	    MainView.addModelessDialogs( explainDialog );
	
	     explainDialog.setVisible(true);
	} catch(Exception e)
	{		logger.error(e.toString(),e);	}
	}

 /**
  * Builds the static help dialog once, centred on the main frame and registered as modeless; every
  * later call, from any panel, only shows it again.
  */
 final void createAndShowDeadlockHelpDialog()  
 {	 
	 if(deadlock_help_dlg==null)
	 {
		 DeadlockHelpPanel helpPan = new DeadlockHelpPanel();
		 JFrame parent = RaceCatcher.getMainView().getFrame();
		 deadlock_help_dlg  = new JDialog(parent);
	     
	     deadlock_help_dlg.setTitle("About Deadlock Analysis");
	   
	      deadlock_help_dlg.setContentPane(helpPan);
	      deadlock_help_dlg.pack();
	      deadlock_help_dlg.setModal(false);
	      deadlock_help_dlg.setResizable(false);
	    
	       
	    	SumUtil.centerOn( deadlock_help_dlg, parent);
	    	SumUtil.getCenterPoint( deadlock_help_dlg );
	    
		MainView.addModelessDialogs( deadlock_help_dlg  );
	 }
    deadlock_help_dlg  .setVisible(true);
 }

 /**
  * Delegates to the wrapper.
  */
 void refreshSourceViews()  
{
	visualizerWrapper.refreshSourceViews(  );
}

}
