/*
 * Shows contention events as a single-selection, cell-selectable table and turns the selected cell
 * into a source-code highlight request on one of two HighlightAggregators. A mouse release or drag
 * selects a cell and calls updateAggregator, which sends row 0 to aggregator1 and, for race
 * tables, any other row to aggregator2. Before highlighting, the class's state in the aggregator's
 * DynamicTree is checked: either a class listing is started with a payload naming a callback such
 * as delayedAggregatorUpdate, or highlights are built at once by getHighlighting. setAggregator
 * must run before clicks, because the first call fills aggregator1 and later calls fill
 * aggregator2. Subclasses supply the report highlights, the tab text, the valid columns and the
 * row data through the inner table model.
 */
package sum.ee.ui.contentions;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

import sum.depends.TypeUtil;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.Highlight;
import sum.ee.ui.HighlightAggregator;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.RaceCatcher;
import sum.ee.ui.SearchType;
import sum.ee.ui.ThreeChoices;
import sum.ee.ui.callstack.CallStackPanel;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.SumUtil;

/**
 * Common class for all tables that display info about events which are in contention.
 */

public abstract class ContentionReportTable extends JTable implements AggregatorAware {
	private final static Logger logger = Logger.getLogger(ContentionReportTable.class.getName());

	public static final Dimension PREFERRED_SCROLLABLE_VIEWPORT_SIZE = new Dimension(150, 70);
	
	/**
	 * Status-bar help text picked in the constructor by table type; showKeyHelp shows it on mouse
	 * entry.
	 */
	private String StatusHlpMsg;
    
	private static final String KeyHelpStrDlk = "Use Explain button for explanation of Deadlock Analysis";

    private static final String KeyHelpStrRace = "Left Mouse Click: on Shared Filed ==> see the target of Race; on Method-Name ==> see Threads Contention; on Class-Name ==> see the Class";

    /**
     * Text fragments that getDnaString joins into the human-readable contention explanation.
     */
    private static final String ATLEAST_W = "At least one access is for write.\n";

    private static final String SEE_THIS_IN_CST = "See 'this' column in call stack table.";

    private static final String CLICK_SHARED = "Click on the 'Shared Field' entries.";
    
    private static final String ACC_SAME_STATIC_FIELD = "Accessing same static field.\n";

    private static final String SAME_OBJ_IN_PARAMS = "same Object in parameters";

    private static final String CLICK_YELLOW_CSK_HDR = "For more information, click on the yellow header cell in call stack table.";

    /**
     * True only while the table holds keyboard focus; mouseClicked uses this to decide whether to
     * switch the aggregators' enabled state.
     */
    boolean isProjectSelected() {
        if (hasFocus()) {
            return true;
        }
        return false;
    }

    protected ProcessInfo getProcessInfo(){
        return processInfo;
    }
    
    /**
     * Constructs common report table.
     * Set default settings.
     * @param processInfo associated process
     */
    protected ContentionReportTable(ProcessInfo processInfo) {
        super();
        this.processInfo = processInfo;
		setPreferredScrollableViewportSize(PREFERRED_SCROLLABLE_VIEWPORT_SIZE);
		setFillsViewportHeight(true);

		// Single selection is set on the table's own model; combined with cell selection, at most
		// one cell is selected at a time.
		ListSelectionModel selectionModel = getSelectionModel();
		selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	    setSelectionModel(selectionModel);
	    
	    // Reordering is off so the view column numbers used in getCellRenderer, mouseMoved and the
	    // SearchType switch keep matching the model's column layout.
	    getTableHeader().setReorderingAllowed(false);
	    // Cell selection lets the selected column, not just the row, choose the search type in
	    // updateAggregator.
	    setCellSelectionEnabled(true);
	    configureMouseMotionListener();
        addMouseListener(new TableMouseListener(this));
        addKeyListener(new TableKeyListener());
        
        
        // Deadlock tables get the Explain-button hint; every other subclass gets the race click
        // hint.
        if (this instanceof DeadlockReportTable){
        	StatusHlpMsg = KeyHelpStrDlk;
        }else{
        	StatusHlpMsg = KeyHelpStrRace;
        }
  }
    // for JTable
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		// Selected rows get a cyan background, other rows alternate by parity, e.g. row 3 gives 3
		// % 2 = 1 and LIGHT_GRAY. The selected cell itself uses ReportTableCellRenderer, whose
		// overridden getters keep it blue on white despite these setters.
		Component component = super.prepareRenderer(renderer, row, column);
		if (isRowSelected(row)){
			component.setBackground(rowSelectionBackground);
			component.setForeground(Color.BLACK);
		}else{
			component.setBackground(rowColors[row % 2]);
		}

		return component;
	}
	
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {
		// The tooltip is set on the whole table each time a renderer is requested, so it shows the
		// text for the column of the latest request; deadlock tables describe columns 0 and 1,
		// race tables columns 0, 1 and 4.
		String toolTipMsg= null;
		if (this instanceof DeadlockReportTable){
			switch(column){
			case 0: toolTipMsg = "Click to see the class";break;
			case 1: toolTipMsg = "Click to see the method";break;
			default: toolTipMsg = null;
			}
		}else{
			switch(column){
			case 0: toolTipMsg = "Click to see the class";break;
			case 1: toolTipMsg = "Click to pinpoint contention"; break;
			case 4: toolTipMsg = "Click to see field declaration"; break;
			default: toolTipMsg = null;
			}
		}
		setToolTipText(toolTipMsg);
		// Only the single selected cell gets the shared static renderer; all other cells use the
		// default JTable renderer.
		if (isCellSelected(row,column)) {
			return reportTableCellRenderer;
		}
		return super.getCellRenderer(row, column);
	}
	/**
	 * Sets first aggregator. 
	 * If called again than sets second aggregator.
	 * @param aggregator aggregator of source code panels
	 */		    
	@Override
	public final void setAggregator(HighlightAggregator aggregator) {
		// The first call fills aggregator1; any later call replaces aggregator2. Both listeners
		// ignore events whose source is a ContentionReportTable and otherwise re-issue
		// changeSelection for the selected cell with toggle set, which flips that cell's selection
		// state.
		if (null == aggregator1){
			aggregator1 = aggregator;
			aggregator1.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					// Exceptions in this listener are swallowed without logging, unlike the
					// aggregator2 listener below.
					try{
						if (null == arg0) {
							return;
						}
						if (!ContentionReportTable.class.isInstance(arg0.getSource())) {
							changeSelection(getSelectedRow(), getSelectedColumn(), true, false);
						}
					} catch(Exception e){}
				}
			});
		} else {
			aggregator2 = aggregator;
			// The second aggregator has its animation stopped as soon as it is attached.
			aggregator2.stopAnimation();
			aggregator2.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent arg0) {
					try {
						if (null == arg0) {
							return;
						}
						if (!ContentionReportTable.class.isInstance(arg0.getSource())) {
							changeSelection(getSelectedRow(), getSelectedColumn(), true, false);
						}
					} catch(Exception e){
            		    logger.error(e,e);
					}
				}
			});
			
		}
	}
	
	/**
	 * Updates aggregator.
	 */
	private void updateAggregator(){
		// -1 means nothing is selected, so there is nothing to send to an aggregator.
		int row = getSelectedRow();
		if (row == -1) {
			return;
		}
		// Deadlock tables first show the call-stack card for the row, label from getTabText for
		// row 0 and getThreadID otherwise, creating it with populate2 when absent; they always
		// highlight through aggregator1.
		if (this instanceof DeadlockReportTable){
        	CallStackPanel callStackPanel = aggregator1.getCallStackPanel();
        	String cardLabel = (row == 0)? getTabText():getThreadID(row);   
        	if (callStackPanel.getCallStackTable(cardLabel) != null ){
        		callStackPanel.showCard(cardLabel);
        	} else{
        		callStackPanel.populate2(getTabText(),cardLabel);
        		callStackPanel.showCard(cardLabel);
        	}
        	updateAggregator(row, getSelectedColumn(), aggregator1);
		} else{
			// Race tables send row 0 to aggregator1 and every other row to aggregator2.
			updateAggregator(row, getSelectedColumn(), row == 0 ? aggregator1 : aggregator2);
		}
	}
	/**
	 * Variant of updateAggregator used by loadModelPrepareFieldInfoWithVMS: it always uses METHOD
	 * view mode, appends strAswMsg as suffix, registers the getVmsMapSetQ_Highlighting callback
	 * with column -1, and when no listing is started it caches the field info string from
	 * getVmsMapSetQuestionableHighlighting.
	 */
	private void updateAggregator1(int line, HighlightAggregator aggregator, String strAswMsg) {
			String incompleteMessage = null;
			if (null == aggregator) {
				return;
			}
			try{
				// If building the source location throws, the error is logged and nothing else
				// about the aggregator is changed.
				aggregator.
				setSource(getClassName(line), getMethodName(line), getMethodSignature(line), getOffset(line), getAccessType(line)).
				setExtraInfo(getContentionMethodUpdate()).setSuffix(strAswMsg);
  				aggregator.setCursor(0);
			} catch(Exception e){
				logger.error(e,e);
   				return;
			}

			aggregator.setViewMode(SearchType.METHOD);

			String cptSuccessForClassName = getClassName(line);

			boolean decompileNow = false;

			byte catchStatus = -1;

			DynamicTree dynamicTree = aggregator.getDynamicTree();
			if (dynamicTree != null){

				if (dynamicTree.getXClassesSize() > 0 ) {
					// Inner classes are reduced to their outer class, e.g. "a.B$C" becomes "a.B";
					// ix > 0 keeps a name that starts with '$' whole.
					int ix = cptSuccessForClassName.indexOf("$");
					if (ix > 0) {
						cptSuccessForClassName = cptSuccessForClassName.substring(0, ix);
					}
					catchStatus = dynamicTree.getStatus(cptSuccessForClassName);
					if (catchStatus != 3
							&& catchStatus != 7
							&& catchStatus != 8) {
						decompileNow = true;
					}
				} else {
					decompileNow = true;
				}
				if ( decompileNow ) {
					int howtoRetorotePermitted = 1;


					int isPermitted = dynamicTree.checkDecompilePermittedAndUpdateOpenSourceObject(cptSuccessForClassName);
					// Results -1 and -2 ask the user through ThreeChoices unless the package is
					// empty or a demo package; choice 1 continues, 0 or any other value stops
					// here.
					if (isPermitted == -1 || isPermitted == -2) {
						String pkg= TypeUtil.parentName(cptSuccessForClassName);
						if (!pkg.isEmpty() && !MainView.isDemoPackage(pkg)){
							byte iChoice = ThreeChoices.createAndShow(RaceCatcher.getMainView().getFrame(), pkg, true);
							switch(iChoice){
							case 0:
								return;
							case 1:;break;
							default:
								return;
							}
						}

					} else if (isPermitted == 4 || catchStatus == 2) {
						if (!dynamicTree.isOriginalSourcePresent(cptSuccessForClassName)) {
							SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
							" Class has indication as 'Have Source'. \n Bring Source by Right Click on the Class or Project Node in class Tree View \n or change your selection",
							"Information", 1, null);
							RaceCatcher.getMainView().populateClassesTreeOfSelectedProject();
							return;
						}
						howtoRetorotePermitted = 2;
					} else if (isPermitted == 5) {
						MainView.setStatusText("Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.", Color.BLUE);
						return;
					}

					// The message shown for an incomplete listing is only prepared for
					// aggregator1; aggregator2 gets null.
					if (aggregator == aggregator1) {
						if (catchStatus == 2) {
							incompleteMessage = cptSuccessForClassName + " "
							+ "Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.";
						} else {
							incompleteMessage = "Bring original source for class " + cptSuccessForClassName
							+ ", right click on the project, or package, or class node of the Class Tree.";
						}
					}
					// The aggregator is given this table, the row and the callback name before the
					// listing starts.
					aggregator.setPayload(this,line, -1,0, "getVmsMapSetQ_Highlighting");
					DynamicTree.allowSwingWorkerBuildTask();
					dynamicTree.listProjectClasses(howtoRetorotePermitted, cptSuccessForClassName,incompleteMessage, aggregator);

				} else if (!dynamicTree.isTreeDisplayed()) {
					dynamicTree.listProjectClasses(0, cptSuccessForClassName, null, null);
				} else if(!dynamicTree.isDetailAttached(cptSuccessForClassName)){
					dynamicTree.addAndAttachDependencies(cptSuccessForClassName);
				}		
			}
			// Highlights are computed synchronously only when no listing was started; otherwise
			// the payload callback handles them.
			if (!decompileNow){
				String highlightStr = getVmsMapSetQuestionableHighlighting(aggregator);
				if (highlightStr != null){
					aggregator.setCachedResult(highlightStr);
				}
			}
	}	
	/**
	 * Main selection path: pushes the row's source location to the aggregator, maps the view
	 * column to a SearchType, then either starts a class listing that later calls
	 * delayedAggregatorUpdate or applies highlights at once.
	 */
	private void updateAggregator(int line, int column, HighlightAggregator aggregator) {
			   String incompleteMessage = null;
			if (null == aggregator) {
				return;
			}
			try{
				aggregator.
				setSource(getClassName(line), getMethodName(line), getMethodSignature(line), getOffset(line), getAccessType(line)).
				setExtraInfo(getContentionMethodUpdate());
  				aggregator.setCursor(0);
			} catch(Exception e){
				logger.error(e,e);
   				return;
			}

			String cptSuccessForClassName = null;
			String className = getClassName(line);
			SearchType searchType = SearchType.NONE;
			// Column mapping: 0 class, 1 method, 2 signature, 3 thread, 4 field, 5 access type;
			// any other column leaves NONE.
			switch (column) {
			case 0:
				searchType = SearchType.CLASS;
				break;
			case 1:
				searchType = SearchType.METHOD;
				break;
			case 2:
				searchType = SearchType.METHOD_SIGNATURE;
				break;
			case 3:
				searchType = SearchType.THREAD;
				break;
			case 4:
				searchType = SearchType.FIELD;
				break;
			case 5:
				searchType = SearchType.ACCESS_TYPE;
				break;
			default:
				break;
			}
			aggregator.setViewMode(searchType);

			boolean decompileNow = false;

			byte catchStatus = -1;

			DynamicTree dynamicTree = aggregator.getDynamicTree();
			if (dynamicTree != null){

				if (dynamicTree.getXClassesSize() > 0 ) {
					// Unlike updateAggregator1, cptSuccessForClassName stays null for plain names
					// and is set only for inner classes, e.g. "a.B$C" gives "a.B"; the permission
					// check below still uses the full name.
					int ix = className.indexOf("$");
					if (ix > 0) {
						cptSuccessForClassName = className.substring(0, ix);
						catchStatus = dynamicTree.getStatus(cptSuccessForClassName);
					} else {
						catchStatus = dynamicTree.getStatus(className);
					}
					// Same rule as updateAggregator1: statuses 3, 7 and 8 skip the listing, and an
					// empty class set always requires it.
					if (catchStatus != 3
							&& catchStatus != 7
							&& catchStatus != 8) {
						decompileNow = true;
					}
				} else {
					decompileNow = true;
				}
				if ( decompileNow ) {
					int howtoRetorotePermitted = 1;

					int isPermitted = dynamicTree.checkDecompilePermittedAndUpdateOpenSourceObject(className);
					if (isPermitted == -1 || isPermitted == -2) {
						String pkg= TypeUtil.parentName(className);
						if (!pkg.isEmpty() && !MainView.isDemoPackage(pkg)){
							byte iChoice = ThreeChoices.createAndShow(RaceCatcher.getMainView().getFrame(), pkg, true);
							switch(iChoice){
							case 0:
								return;
							case 1:;break;
							default:
								return;
							}
						}

					} else if (isPermitted == 4 || catchStatus == 2) {
						// The source-present check uses the outer class for inner classes and the
						// row's class name otherwise.
						if (cptSuccessForClassName == null) {
							if (!dynamicTree.isOriginalSourcePresent(className)) {
									SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
											" Class has indication as 'Have Source'. \n Bring Source by Right Click on the Class or Project Node in class Tree View \n or change your selection",
											"Information", 1, null);
									RaceCatcher.getMainView().populateClassesTreeOfSelectedProject();
									return;
							}
						} else {
							if (!dynamicTree.isOriginalSourcePresent(cptSuccessForClassName)) {
									SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
											" Class has indication as 'Have Source'. \n Bring Source by Right Click on the Class or Project Node in class Tree View \n or change your selection",
											"Information", 1, null);
									RaceCatcher.getMainView().populateClassesTreeOfSelectedProject();
									return;
							}
						}
						howtoRetorotePermitted = 2;
					} else if (isPermitted == 5) {
						MainView.setStatusText("Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.", Color.BLUE);
						return;
					}

					if (aggregator == aggregator1) {
						if (catchStatus == 2) {
							incompleteMessage = (cptSuccessForClassName == null ? className
									: cptSuccessForClassName)
									+ " "
									+ "Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.";
						} else {
							// On the event dispatch thread the status label is also turned blue
							// with a status message; off that thread only the message string is
							// prepared.
							if (SwingUtilities.isEventDispatchThread()){
								MainView.statusMessageLabel.setForeground(Color.BLUE);
								MainView.setStatusText("Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.");
							}
							incompleteMessage = "Bring original source for class " + (cptSuccessForClassName == null ? className
									: cptSuccessForClassName)
									+ ", right click on the project, or package, or class node of the Class Tree.";
						}
					}
					// Stores this table, row and column with the callback name so the listing can
					// later return to delayedAggregatorUpdate with the same cell.
					aggregator.setPayload(this, line, column, 0, "delayedAggregatorUpdate");
					// For inner classes whose outer class file is absent from processInfo, and
					// whose status is not 2, the bring-source dialog is opened instead of a
					// listing.
					if (cptSuccessForClassName != null ) {
						if (!processInfo.hasClassFile(cptSuccessForClassName) && catchStatus != 2){
							aggregator.getDynamicTree().bringSourceCodeDialog2(aggregator);
						}else{
							DynamicTree.allowSwingWorkerBuildTask();
							dynamicTree.listProjectClasses(howtoRetorotePermitted, cptSuccessForClassName,incompleteMessage, aggregator);
						}	
					} else {
						DynamicTree.allowSwingWorkerBuildTask();
						dynamicTree.listProjectClasses(howtoRetorotePermitted, className,incompleteMessage, aggregator);						
					}

				} else if (!dynamicTree.isTreeDisplayed()) {
					dynamicTree.listProjectClasses(0, className, null, null);
				} else if(!dynamicTree.isDetailAttached(className)){
					dynamicTree.addAndAttachDependencies(className);
				}		
			}
			// Highlights are applied and listeners notified only when getHighlighting returns
			// non-null; null marks a failed query or unparsable reply.
			if (!decompileNow){
		    	if (getHighlighting(aggregator, line, column) != null){
		    		aggregator.setHighlights(getHighlighting(aggregator, line, column));
		    		aggregator.notifyChange(this);
			    }
			}
	}
	/**
	 * Column 0 maps to SearchType.CLASS.
	 */
	public void updateAggregator(int line, HighlightAggregator aggregator) {
		updateAggregator(line, 0, aggregator);
	}
	/**
	 * contentionId 0 selects row 0 on aggregator1; any other value selects row 1 on aggregator2,
	 * while contentionId itself is passed as the row with column 1 (METHOD). The returned list is
	 * what the aggregator holds once updateAggregator returns.
	 */
	public List<Highlight> updateAggregator(int contentionId) {
		HighlightAggregator aggregator = null;
		if (contentionId == 0) {
			aggregator = aggregator1;
			setRowSelectionInterval(0, 0);
		} else {
			aggregator = aggregator2;
			setRowSelectionInterval(1, 1);
		}
		updateAggregator(contentionId, 1, aggregator);
		return aggregator.getHighlights();
	}
	/**
	 * Row choice is the same as in updateAggregator(int): 0 picks row 0 and aggregator1, anything
	 * else row 1 and aggregator2.
	 */
	public void loadModelPrepareFieldInfoWithVMS(int line, String strAswMsg) {
		HighlightAggregator aggregator = null;
		if (line == 0) {
			aggregator = aggregator1;
			setRowSelectionInterval(0, 0);
		} else {
			aggregator = aggregator2;
			setRowSelectionInterval(1, 1);
		}
		updateAggregator1(line, aggregator, strAswMsg);
	}
	/**
	 * Sets cursor on mouse move.
	 * Updates selection on mouse drag.
	 */
	private void configureMouseMotionListener() {
		addMouseMotionListener(new MouseMotionAdapter() {

			// -2 differs from the -1 that rowAtPoint and columnAtPoint return outside the table,
			// so the first drag is always processed.
			final int UNSET = -2;

			int lastRow  = UNSET;
			int lastColumn = UNSET;
			@Override
			public void mouseMoved(MouseEvent e) {
				int column = columnAtPoint(e.getPoint());
				// Deadlock tables show a hand cursor for columns up to 2 (also -1 outside all
				// columns); other tables for columns 0 to 4.
				if (e.getSource() instanceof DeadlockReportTable){
					if (column <= 2){
						setCursor(MainView.HandCursor);
					} else {
						setCursor(MainView.defaultCursor);
					}							
				} else {
					if (column >= 0 && column < 5) {
						setCursor(MainView.HandCursor);
					} else {
						setCursor(MainView.defaultCursor);
					}				
				}
			}
			@Override
			public void mouseDragged(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				int column = columnAtPoint(e.getPoint());
				// Repeated drag events inside the same cell are ignored so the aggregator is
				// updated once per cell.
				if (
						!(UNSET == lastRow && UNSET == lastColumn)
						&& lastRow == row && lastColumn == column
					) {
					return;
				}
				// Both selection flags are enabled only for changeSelection so a single cell is
				// selected, then the previous flags are restored.
				boolean isCellSelectionAllowed = getColumnSelectionAllowed();
				boolean isRowSelectionAllowed = getRowSelectionAllowed();
				setColumnSelectionAllowed(true);
				setRowSelectionAllowed(true);
				changeSelection(row, column, false, false);
				updateAggregator();
				setColumnSelectionAllowed(isCellSelectionAllowed);
				setRowSelectionAllowed(isRowSelectionAllowed);
				lastRow = row;
				lastColumn = column;
			}
		});
	}

	/**
	 * Only valid on a RaceReportTable because of the cast. With x true the raw code is returned;
	 * otherwise the explanation is chosen by the code's first character: "A" alone means same
	 * object, longer "A" or "C" static field, "D" parameters, "e" static field plus volatiles when
	 * it contains '?'.
	 */
	String getDnaString(boolean x) {
		String Dna = ((RaceReportTable)this).getDna();
		if (x) {
			return Dna;
		}
		StringBuilder sb = new StringBuilder();
		if (Dna.startsWith("A")) {
			if (Dna.length() == 1) {
				sb.append("Accessing the same object.\n");
				sb.append(ATLEAST_W);
				sb.append(SEE_THIS_IN_CST);
			} else {
				sb.append(ACC_SAME_STATIC_FIELD);
				sb.append(ATLEAST_W);
				sb.append(CLICK_SHARED);
			}
		}
		else if (Dna.startsWith("B")) {
			// A lone "B" gets both the same-object text and the parameter text; longer "B" codes
			// get only the parameter text.
			if (Dna.length() == 1) {
				sb.append("Accessing the same object.\n");
				sb.append(ATLEAST_W);
				sb.append(SEE_THIS_IN_CST);
			}
			
			sb.append("Accessing same objects in parameters\n");
			sb.append(ATLEAST_W);
			sb.append("click on the header 'Method' in call stack table");
		}
		else if (Dna.equals("C")) {
			sb.append(ACC_SAME_STATIC_FIELD);
			sb.append(ATLEAST_W);
			sb.append(CLICK_SHARED);
		}
		else if (Dna.equals("D")) {
			sb.append("Accessing same objects in parameters\n");
			sb.append(ATLEAST_W);
			sb.append("click on the header 'Method' in call stack table");
		}
		else if (Dna.startsWith("e")) {
			sb.append(ACC_SAME_STATIC_FIELD);
			sb.append(ATLEAST_W);
			sb.append(CLICK_SHARED);
			if (Dna.contains("?")) {
				sb.append(" volatiles fields accessed");
			}
		}
		else if (Dna.startsWith("f")) {
			// For "f" and "g" the first three characters are dropped and the rest is split at '!',
			// with the two characters after '!' skipped.
			String suffix = Dna.substring(3);
			if ( suffix.contains(" Same object ")) {
				String part = suffix.substring(suffix.indexOf(" Same object ") + " Same object ".length());
				if ( part.contains(SAME_OBJ_IN_PARAMS) ) {
					sb.append("Accessing ").append(SAME_OBJ_IN_PARAMS).append(". \n");
					sb.append(ATLEAST_W);
					sb.append(CLICK_YELLOW_CSK_HDR);
				} else {
					sb.append("Accessing the same object \n");
					sb.append(part).append("\n");
					sb.append(ATLEAST_W);
					sb.append(SEE_THIS_IN_CST);
				}
			} else if (suffix.contains(" Same field  ")){
				// Example without reflection: suffix "abc!.. Same field  count" gives part
				// "count", producing "Accessing the same memory" then "count via reference.".
				String strAry[] = suffix.split("!");
				if (suffix.contains(" Memory is shared via reflection: ")) {
					if (strAry.length == 1 ){
						sb.append(strAry[0].substring(2));
					} else {
						sb.append(strAry[0].trim());
						String shrField = strAry[1].substring(2).trim();
						// The field is the first space-separated word; e.g. strAry[0] "a.B.count"
						// and shrField "count of B" give "a.B.count -  of B" instead of repeating
						// the field.
						String field = shrField.substring(0, shrField.indexOf(" "));
						// in some cases field will be prepended with path and class name, check if we need it
						// if so - add only what is needed
						if (sb.toString().endsWith(field)) {
							sb.append(" - ");
							sb.append(shrField.substring(field.length()));							
						} else {
							sb.append(" ").append(shrField);
						}
					}
					sb.append("\n");
				} else {
					int ixCur = strAry[1].indexOf(" Same field  ");
					String part = strAry[1].substring(ixCur + " Same field  ".length());
					sb.append("Accessing the same memory \n");
					sb.append(part).append(" via reference.\n");
				}
				sb.append(ATLEAST_W);
				sb.append("\n");
			} else {
			
				String strAry[] = suffix.split("!");
				sb.append(strAry[0]);
				sb.append(" ");
				sb.append(strAry[1].substring(2));
			}
		} else if (Dna.startsWith("g")) {
			String suffix = Dna.substring(3);
			if (suffix.contains(" Memory is shared via reflection: ")) {
				String strAry[] = suffix.split("!");
				if (strAry.length == 1 ){
					sb.append(strAry[0].substring(2));
				} else {
					sb.append(strAry[0]);
					sb.append(" ");
					sb.append(strAry[1].substring(2));
				}
			} else if (suffix.contains(" Same object ")) {
				String strAry[] = suffix.split("!");
				String lhsField = strAry[1].substring(2).trim();
				String field = lhsField.substring(0, lhsField.indexOf(" "));
				String rhsField = strAry[0].trim();
				// The " Same field " prefix is added when either name ends with the other, e.g.
				// "a.B.count" and "count".
				if (rhsField.endsWith(field) || field.endsWith(rhsField)) {
					sb.append( " Same field  ");
					sb.append(field);
					sb.append(" in ");
				}

				sb.append(suffix.substring(suffix.indexOf(" Same object ")));
				sb.append(" - see 'this' column in call stack table");
			} else {			
				String strAry[] = suffix.split("!");
				if (strAry.length == 1 ){
					sb.append(strAry[0].substring(2));
				} else {
					sb.append(strAry[0]);
					sb.append(" ");
					sb.append(strAry[1].substring(2));
				}
			}
		}
		return sb.toString();
	}
	protected String getFieldName(int row) {
		return (String)getValueAt(row, 4);
	}
	/**
	 * Gets class name of event.
	 */
	protected String getClassName(int row) {
		return (String)getValueAt(row, 0);
	}
	/**
	 * Gets method name of event.
	 */
	protected String getMethodName(int row) {
		return (String)getValueAt(row, 1);
	}
	/**
	 * Gets method signature.
	 */
	protected String getMethodSignature(int row) {
		return (String)getValueAt(row, 2);
	}
	/**
	 * Gets offset of event.
	 */
	protected String getOffset(int row) {
		// getOffset and getThreadID both read model column 6 and getCallStackFileName column 7;
		// these read the model directly, so row must be a model index, while the other getters go
		// through JTable.getValueAt.
		return (String)getModel().getValueAt(row, 6);
	}
	/**
	 * Gets call stack file name.
	 */
	public final String getCallStackFileName(int row) {
		return (String)getModel().getValueAt(row, 7);
	}

	public final String getThreadID(int row) {
		return (String)getModel().getValueAt(row, 6);
	}
	/**
	 * Gets access type.
	 */
	protected String getAccessType(int row) {
		// "read" gives "r", "write" gives "w", and any other text gives "rw".
		String raw = (String)getValueAt(row, 5);
		String accessType;
		if (raw.equals("read")) {
			accessType = "r";
		} else if (raw.equals("write")) {
			accessType = "w";
		} else {
			accessType = "rw"; 
		}
		return accessType;
	}
	protected String getThreadInformation(int row) {
		return (String)getValueAt(row, 3);
	}

    /**
     * Mode passed to the aggregator when it is disabled; getHighlighting then sends no sync
     * parameter.
     */
    public String getMethodNameJniAction(){
        return "M";
    }

    /**
     * Mode used when the aggregator is enabled, paired with the " sync=" parameter in
     * getHighlighting.
     */
    public String getMethodAndSyncBlockPositionJniAction(){
        return "S";
    }
	  
	public void showKeyHelp(){
		MainView.setHelpTextMouseSenceHlp(StatusHlpMsg);
	}
	public void hideKeyHelp(){
		MainView.setHelpTextMouseSenceHlp("");
	}
	protected abstract Color getHighlightColor();
	/**
	 * Builds highlights for the given row and column.
	 * @param aggregator aggregator of source code panels
	 * @param line row index
	 * @param column column index
	 */
	private List<Highlight> getHighlighting(HighlightAggregator aggregator, int line, int column) {
		List<Highlight> list = Collections.emptyList();
		if (	0 == column
				|| 1 == column
		) {
			String syncPositionParameters = "";
			if (false == aggregator.isEnabled()) {
				aggregator.setMode(getMethodNameJniAction());
			} else {
				syncPositionParameters = " sync=";
				aggregator.setMode(getMethodAndSyncBlockPositionJniAction());
			}

			try {
				String[] stringsOut = aggregator.highlightWithError(syncPositionParameters);
				list = aggregator.getHighlights();
				// all returned strings are comma separated ( int, string )
				// '|' in the string will point to Red color
				if (null == stringsOut || 1 >= stringsOut.length) {
					// A reply of fewer than two strings opens the bring-source dialog and leaves
					// list as the aggregator's current highlights.
					aggregator.getDynamicTree().bringSourceCodeDialog2(aggregator);
				
				} else { 
				
					String lines[] = stringsOut[1].split(";");

					int trueCount = 0;
					int falseCount = 0;
					int e;
					
					aggregator.clearRange();

					for(String item: lines) {
						boolean isRed = false;
						if(item.contains("|")) {
							item = item.replace('|', ',');
							isRed = true;
						}
						String nums[] = item.split(",");

						e = Integer.valueOf(nums[0]);
						
						int g = Integer.valueOf(nums[1]) - 1;
						Color filterColor;
						if (isRed) {
							filterColor = RaceRow.FALSE_COLOR;
							 
							falseCount++;
						} else {
							filterColor = RaceRow.TRUE_COLOR;
							trueCount ++;
						}
						list.add(new Highlight.Builder(e).setGroup(g).setPainter(filterColor).build());

					}
				
					// In race mode the green/red counts become the aggregator's range, then
					// RW_RIGHT_EVENT or RW_LEFT_EVENT is fired depending on whether the aggregator
					// is stopped.
					if (aggregator.isRaceMode()) {
						aggregator.setRange(trueCount, falseCount);
						try {
							if (aggregator.isStopped()) {
								processInfo.fireChange("RW_RIGHT_EVENT");
							} else {
								processInfo.fireChange("RW_LEFT_EVENT");
							}	
						}catch(Exception e1){
            				logger.error(e1,e1);
						}						
					}
				}	
			} catch (NumberFormatException e) {
				SumUtil.warnUnparsed(RaceCatcher.getMainView().getFrame(), "report table");
				return null;
			} catch (Exception e){ 
				logger.error(e,e);
				return null;
        	}
		}
		if (validColumnSelected(column)) {
			List<Highlight> listLocal = getHighlightingByReport(getClassName(line), aggregator.getSourcePath2());
			// Any empty list equals EMPTY_LIST, so an empty result is replaced, not appended to.
			if (Collections.EMPTY_LIST.equals(list)) {
				list = listLocal;
			}else{
				list.addAll(listLocal);
			}
		}
		
		return list;
	}
	protected final String cleanRawClassName(String raw){
		// substitutes slashes by dots and strips the leading 'L' and trailing ';' of type descriptors
		String cleaned = raw.replace("/",".");
		// Example: "Lcom/x/Y;" becomes "com.x.Y"; "com/x/Y" only has its slashes replaced.
		if (cleaned.startsWith("L") && cleaned.endsWith(";")) {
			cleaned = cleaned.substring(1, cleaned.length() - 1);
		}
		return cleaned;
	}
	/**
	 * Queries mode "V" quietly and rebuilds the aggregator's highlight map keyed by source line;
	 * returns the reply's third string as field info, or null when there is none or parsing fails.
	 */
	public final String getVmsMapSetQuestionableHighlighting(HighlightAggregator aggregator) {
		String vmsMapSetQFieldInfo = null;
		String stringsOut[] = null;
		String cmdParms = "";
		aggregator.setMode("V");
        stringsOut = aggregator.highlightQuietly(cmdParms);
        if(stringsOut == null) {
        	return null;
        }

	  	// The aggregator's existing map is cleared and reused; a new map is created only when it
	  	// has none.
	  	Map<Integer,Highlight> hmM = aggregator.getHighlightMap();
	  	if (hmM!=null){
	  		hmM.clear();
	  	}else{
	  		hmM = new HashMap<Integer,Highlight>(); 
	  	}
	  	try {
	  		if (null == stringsOut || 1 >= stringsOut.length) {
	  		} else { 
	  			String lines[] = stringsOut[1].split(";");
	  			int e;
	  			for(String item: lines) {
	  				boolean isRed = false;
	  				if(item.contains("|")) {
	  					item = item.replace('|', ',');
	  					isRed = true;
	  				}

	  				int ixLn = item.lastIndexOf(">");
	  				int ln = Integer.parseInt(item.substring(ixLn + 1));
	  				String nums[] = item.substring(0, ixLn).split(",");

	  				e = Integer.valueOf(nums[0]);

	  				int g = Integer.valueOf(nums[1]) - 1;
	  				Color filterColor;
	  				if (isRed) {
	  					filterColor = RaceRow.FALSE_COLOR;

	  				} else {
	  					filterColor = RaceRow.TRUE_COLOR;
	  				}
	  				hmM.put(ln,new Highlight.Builder(e).setGroup(g).setPainter(filterColor).build());

	  			}	
	  			if (stringsOut.length > 2 ) {
	  				vmsMapSetQFieldInfo =  stringsOut[2];
	  			}
	  		}	
	  		aggregator.setHighlightMap(hmM);
	  	} catch (NumberFormatException e) {
	  		SumUtil.warnUnparsed(RaceCatcher.getMainView().getFrame(), "report table");
	  		return null;
	  	}	  	
	  	return vmsMapSetQFieldInfo;
	}	    


	protected abstract String getTabText();
	
    protected abstract List<Highlight> getHighlightingByReport(String mClassName, String dir);
	
	protected abstract boolean validColumnSelected(int column);
	
	public abstract String getContentionMethodUpdate();
    
	/**
	 * Alternating background colors indexed by row parity in prepareRenderer.
	 */
	private static final Color[] rowColors = {Color.WHITE, Color.LIGHT_GRAY};
	private static final Color rowSelectionBackground = Color.CYAN;
	private static final Color cellSelectionBackground = Color.BLUE;
    
	/**
	 * One renderer instance is shared by every report table.
	 */
	private static final ReportTableCellRenderer reportTableCellRenderer = new ReportTableCellRenderer();
    
	/**
	 * Filled in call order by setAggregator; aggregator2 stays null until a second call.
	 */
	private HighlightAggregator aggregator1;
	private HighlightAggregator aggregator2;
	
	private final ProcessInfo processInfo;

	/**
	 * Payload callback named in updateAggregator: recomputes highlights for the stored row and
	 * column, applies them when non-null, and clears the payload in every case.
	 */
	public void delayedAggregatorUpdate(HighlightAggregator aggregator) {

		int line = aggregator.getPayloadLine();
		int column = aggregator.getPayloadColumn();

		List<Highlight> hl = getHighlighting(aggregator, line, column);
		if (hl != null){
			aggregator.setHighlights(getHighlighting(aggregator, line, column));
			aggregator.notifyChange(this);						 
		}
		aggregator.clearPayload();
		
	}
	/**
	 * Renders report tables cell.
	 */
	public static class ReportTableCellRenderer extends DefaultTableCellRenderer {
	@Override
		public Color getBackground() {
			return cellSelectionBackground;
		}
		@Override
		public Color getForeground() {
			return Color.WHITE;
		}
	}
	/**
	 * Listener of mouse events.
	 */
    protected class TableMouseListener extends MouseAdapter {

    	ContentionReportTable table;
    	
    	TableMouseListener(ContentionReportTable table){
    		super();
    		this.table = table;
    	}
    	@Override
    	public void mouseClicked(MouseEvent e) {
             // With focus, race tables disable both aggregators (mode "M") and deadlock tables
             // enable them (mode "S" with sync); aggregator1 must already be set.
             if (table.isProjectSelected()) {
            	if (ContentionReportTable.this instanceof RaceReportTable) {
            		aggregator1.setEnabled(false);
            		if (aggregator2 != null) {
            			aggregator2.setEnabled(false);
            		}
            	} else if (ContentionReportTable.this instanceof DeadlockReportTable) {
            		aggregator1.setEnabled(true);
            		if (aggregator2 != null) {
            			aggregator2.setEnabled(true);
            		}
            	}
            }
	    }
    	@Override
		public final void mouseReleased(MouseEvent e) {
	    	handlePopupTrigger(e);
	    	applySelectionOnRelease(e);
		}
    	@Override
		public final void mousePressed(MouseEvent e) {
			handlePopupTrigger(e);
		}
        private void applySelectionOnRelease(MouseEvent e) {
                      
        	// Any non-popup release updates the aggregator, as does a popup release while button 1
        	// is held.
        	if (
    			   	!e.isPopupTrigger() 
            		|| (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) == MouseEvent.BUTTON1_DOWN_MASK
            	) {
    	        updateAggregator();
        	}
        	
        }
        private void handlePopupTrigger(MouseEvent e) {
			if (
					e.isPopupTrigger()
					&& false == aggregator1.isEnabled()
			) {
        	}        	
        }
    	@Override
		public final void mouseEntered(MouseEvent arg0) {
			// Help is not shown while the progress bar is visible, leaving the progress text on
			// the status bar.
			if (!MainView.isProgressBarVisible())
				showKeyHelp();
		}
		@Override
		public final void mouseExited(MouseEvent arg0) {
			// Only text starting with "Left", the race hint, is cleared; the deadlock hint starts
			// with "Use" and stays.
			if (MainView.statusMessageLabel.getText().startsWith("Left"))
				hideKeyHelp();
		}
    }
    
	/**
	 * Listens to key events.
	 */
	
    protected class TableKeyListener extends KeyAdapter {
    	@Override
    	public void keyTyped(KeyEvent e) {
    	}
    }
    
	/**
	 * Model of a common report table.
	 */
    public abstract class ContentionReportTableModel extends AbstractTableModel {
        /**
         * Adds common columns to table.
         * @param hasMethodSignature either show or do not show method signature
         */
        protected ContentionReportTableModel(boolean hasMethodSignature) {
            addColumnName(0, "Class Name");
			addColumnName(1, "Method Name");
			addColumnName(2, hasMethodSignature ? "Method Signature" : ""); // if is column is not used - set empty name
																			// in other case column index and column name will not match
			addColumnName(3, "Thread Name");

		}
		/**
		 * Gets column count.
		 */
		@Override
		public int getColumnCount() {
			return columnNames.size();
		}
		/**
		 * Gets row count
		 */
		@Override
		public int getRowCount() {
			return data.size();
		}
		/**
		 * Gets column name by index.
		 */
		@Override
		public String getColumnName(int col) {
			return columnNames.get(col);
		}
		/**
		 * Gets value at cell.
		 */
		@Override
		public String getValueAt(int row, int col) {
        	// Each row object supplies its own cell text for the given column.
        	return data.get(row).getValue(col);
		}
		/**
		 * Adds column name.
		 * @param index column index
		 * @param columnName column name
		 */
        public final void addColumnName(int index, String columnName) {
        	// Inserts at index, shifting later names, so index must be between 0 and the current
        	// column count.
        	columnNames.add(index, columnName);
        }
        /**
         * Sets column name by index.
         * @param index column index
         * @param columnName column name
         */
        public void setColumnName(int index, String columnName) {
        	columnNames.set(index, columnName);
        }
        /**
         * Deletes row.
         * @param index row index
         */
		public void deleteRow(int index) {
			// Indexes at or past the row count are ignored; listeners are told only about rows
			// actually removed.
			if (index < getRowCount()) {
				data.remove(index);
				fireTableRowsDeleted(index, index);
			}
		}
		/**
		 * Adds row.
		 * @param row row to append
		 */
		public void addRow(ContentionRow row) {
			data.add(row);
			// The new row is always last, so the insert event covers index size - 1 only.
			fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}

		private final List<String> columnNames = new ArrayList<String>();
		private final List<ContentionRow> data = new ArrayList<ContentionRow>();
    }
}
