/*
 * Shows the class model of the selected file as a Swing grid of icon toggle buttons and keeps it
 * in step with the shared HighlightAggregator. When the aggregator reports a new class,
 * setAggregator starts a ModelViewerWorker; the worker parses the "!"-separated graph string into
 * the CellGrid aryTree2D, and back on the event thread it draws the first column through
 * edtDrawing(0). A click or key press goes through mousePressedOrKeyPressedAction. That method
 * expands the tree under a button (buildTreeUnderButton, expandFromSplit) and redraws the view
 * grid elements through calledByEDTDrawing, resetViewer and placeElement. The maps buttonToGridMap
 * and gridToSplitComponentMap, together with the lines list, tie buttons to grid positions and
 * give paint the connector lines to draw. Highlights from the aggregator are turned into model
 * indices whose buttons are coloured, scrolled into view and cycled through.
 */
package sum.ee.ui.modelviewer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JViewport;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.DefaultHighlighter;

import org.apache.log4j.Logger;

import sum.ee.ui.AggregatorAware;
import sum.ee.ui.Highlight;
import sum.ee.ui.HighlightAggregator;
import sum.ee.ui.MainView;
import sum.ee.ui.SearchType;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.Const;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.KeywordFilter;
import sum.crypto.util.LineColumnInfo;
import sum.crypto.util.SumUtil;
import sum.util.OsUtils;

/**
 * The panel listens to its own property changes and to its workers' changes, and propertyChange
 * turns both into MainView progress bar updates.
 */
public class ModelViewer extends JPanel implements PropertyChangeListener, AggregatorAware {

	/**
	 * Also the starting value of backgroundColor; updateButtonBackground uses that colour only
	 * while an animation runs, and ModelAnimator puts it back for the last step.
	 */
	private static final Color defaultBackgroundColor = ViewerEntry.HIGHLIGHT_COLOR;
	private static final String TOOL_TIP_TEXT = "Right click for icon legend";
	private static final String ICON_MAP_FILE = "resources/ModelViewerIconMap.csv";
	/**
	 * Separates the records of the graph string;
	 * determineIndiciesAfterPopulatingModelViewerIfNeeded also starts a worker only when the
	 * string contains it.
	 */
	private static final String GRAPH_ELEMENTS_SEPARATOR = "!";
	private static final Logger logger = Logger.getLogger(ModelViewer.class.getName());
	/**
	 * Filled once by the static initializer; if the CSV resource is missing, the error is logged
	 * and the map stays empty, so getIcon returns null and drawFromOneElement places no buttons at
	 * all.
	 */
	private static final Map<String, Icon> iconMap = new HashMap<String, Icon>();
	static {
		try { generateIconMap(); }
		catch (FileNotFoundException e) { logger.error(e,e); }
	}

	/**
	 * Builds each legend row from the entry's own button icon and label; a single JLabel is reused
	 * and returned for every cell.
	 */
	private class LegendRenderer extends JLabel implements ListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			ViewerEntry ve = (ViewerEntry) value;
			Icon icon = ((JToggleButton)ve.getComponent()).getIcon();
			String label = ve.getLabel();
			setIcon(icon);
			setText(label);
			return this;
		}
	}

	/**
	 * Alt with up or down (on key press) moves the selection within a column; left and right moves
	 * and highlight cycling run on key release.
	 */
	private class KeyHandler extends KeyAdapter {
		@Override
		public void keyPressed(KeyEvent ev) {
			super.keyPressed(ev);

			// key codes:
			// 38 -> up arrow
			// 40 -> down arrow
			// 224 -> keypad up arrow
			// 225 -> keypad down arrow

			int ev_code = ev.getKeyCode();

			if (ev.isAltDown()){  // alt key pressed
				switch(ev_code){
				case 38: 				// up arrow
				case 224: 				// keypad up arrow
					moveSelectedElement1('u');
					break;
				case 40: 				// down arrow
				case 225: 				// keypad down arrow
					moveSelectedElement1('d');
					break;
				default:
				}
			}
		}

		@Override
		public void keyReleased(KeyEvent ev) {

			super.keyReleased(ev);

			// key codes:
			// 16 -> shift key
			// 37 -> left arrow
			// 39 -> right arrow
			// 65 -> a key
			// 83 -> s key
			// 226 -> keypad left arrow
			// 227 -> keypad right arrow

			int ev_code = ev.getKeyCode();

			// Alt is checked first, so Alt combinations never reach the Cmd or Control branches;
			// on macOS Cmd cycles highlights, elsewhere Control does, and key code 16 with that
			// modifier also jumps to the right child.
			if (ev.isAltDown()){  // ALT key pressed
				switch(ev_code){
				case 37: 				// left arrow
				case 65: 				// a key
				case 226: 				// keypad left arrow
					jumpToParentOnTheLeftFromSelection();
					break;
				case 39: 				// right arrow
				case 83: 				// s key
				case 227: 				// keypad right arrow
					jumpToRigtChildFromSelection();
					break;
				default:
				}
			} else if( OsUtils.isMac() ){
				if (ev.isMetaDown()){ // cmd key pressed
					switch(ev_code){
					case 226: 						// keypad left arrow
					case 37: 						// left arrow
						cycleHighLightsSourceLineUp();
						break;
					case 227: 						// keypad right arrow
					case 39: 						// right arrow
						cycleHighLightsSourceLineDown();
						break;
					case 16:
						jumpToRigtChildFromSelection();
						break;
					default:
					}
				}
			} else {  //not OS X
				if (ev.isControlDown()){ // CONTROL key pressed
					switch(ev_code){
					case 226:						// keypad left arrow
					case 37: 						// left arrow
						cycleHighLightsSourceLineUp();
						break;
					case 227:                       // keypad right arrow
					case 39: 						// right arrow
						cycleHighLightsSourceLineDown();
						break;
					case 16:
						jumpToRigtChildFromSelection();
						break;
					default:
					}
				}
			}
		}
	}

	/**
	 * Resetting priorClassName to "" makes the next aggregator change with a non-empty class name
	 * count as a new class and rebuild the view.
	 */
	public void clearClassGraphView() {
		removeAll();
		priorClassName = "";
		lines.clear();
	}

	/**
	 * Must be set before any scrolling happens, because scrollSelectionToMiddle reads the viewport
	 * of this pane for every button whose height is not 0.
	 */
	public void setScrollPane(JScrollPane scrollPane) {
		this.scrollPane = scrollPane;
	}

	/**
	 * Records whether the source was present when the current model was requested; setAggregator
	 * redraws the same class when this is false and the source has since become available.
	 */
	private boolean modelFromOriginalSource = false;

	/**
	 * Starts with every counter at 0 and no selection; the panel gets the standard mouse adapter
	 * and the key handler, and listens to itself so that calledByEDTDrawing's firePropertyChange
	 * calls reach the progress bar.
	 */
	public ModelViewer() {
		super();

		scrollPane = null;
		modelFromOriginalSource = false;
		selectedModelElement = null;
		rewindModelElement = null;
		terminalModelElement = null;
		verticalSize = 0;
		horizontalSize =0;
		newVerticalSizeViewer=0;
		newHorizontalSizeViewer=0;
		oldVerticalSizeViewer=0;
		oldHorizontalSizeViewer=0;
		classRowsOfColZero=0;
		innerClassRowsOfColOne=0;
		methodNumOfConnectors=0;
		innerClassNumOfConnectors=0;
		methodMaxCol=0;
		methodMaxRow = 0;
		methodBeginRow=0;
		methodBeginCol=0;
		lastCycledOrActiveIndex=0;
		lastCycledOrActiveButton=null;
		lastCycledOrActiveButtonBackgroundColor=null;
		setToolTipText(TOOL_TIP_TEXT);

		// Four working lists of TreeCell: cells collected by tree expansion, cells of the class
		// column, cells of an inner class column, and the combination that calledByEDTDrawing
		// draws.
		this.newTreeModelElementsList= new ArrayList<TreeCell>();
		this.colZeroModelElementsList = new ArrayList<TreeCell>();
		this.colOneModelElementsList = new ArrayList<TreeCell>();
		this.combineModelElementsList = new ArrayList<TreeCell>();
		this.lines = new ArrayList<PointPair>();  //   used for lines in the Viewer

		border = BorderFactory.createTitledBorder(null,
				"Class Model",
	                                      TitledBorder.DEFAULT_JUSTIFICATION,
	                                      TitledBorder.DEFAULT_POSITION,
	                                      Const.tahomaFont, Color.BLACK);
		this.setBorder(border);

		// The panel takes keys only when focused; standardMouseAdapter.mouseEntered requests the
		// focus so the KeyHandler works while the pointer is over the view.
		this.addMouseListener(this.standardMouseAdapter);
		this.addKeyListener(this.modelViewerKeyAdapter);
		this.addPropertyChangeListener(this);

	}

	/**
	 * Row and column counts of the model grid, taken from the header record of the graph string;
	 * every scan of aryTree2D is bounded by them.
	 */
	private short verticalSize;
	private short horizontalSize;
	/**
	 * Size of the view grid for an expanded drawing, computed in calledByEDTDrawing before
	 * resetViewer builds elements.
	 */
	private short newVerticalSizeViewer;
	private short newHorizontalSizeViewer;

	/**
	 * classRowsOfColZero counts the leading rows of model column 0 that hold a cell;
	 * innerClassRowsOfColOne is one past the last row collected for the inner class column.
	 */
	private int classRowsOfColZero;
	private int innerClassRowsOfColOne;
	/**
	 * Size of the elements grid last built by resetViewer; getButtonByIndex searches the shown
	 * buttons only within these bounds.
	 */
	private short oldVerticalSizeViewer;
	private short oldHorizontalSizeViewer;
	/**
	 * Column shift that drawThenGetLeftChild writes into each expanded cell, so a cell at model
	 * column c is shown at c minus this value; -1 when no backtick cell was found.
	 */
	private int methodNumOfConnectors;
	private int innerClassNumOfConnectors;
	/**
	 * Furthest view column and model row reached while expanding; both are set to -1 when a fresh
	 * expansion asks for a reset and then only grow.
	 */
	private int methodMaxCol;
	private int methodMaxRow;

	private int methodBeginRow;
	private int methodBeginCol;

	/**
	 * Rank of the highlight that cycling last visited; 0 means none yet, and the cycle then starts
	 * from the top (down) or from the end (up).
	 */
	private int lastCycledOrActiveIndex;
	/**
	 * Button darkened by the last cycling step and its colour before darkening, restored before
	 * the next button is darkened so only one stays darker.
	 */
	private JToggleButton lastCycledOrActiveButton;
	private Color lastCycledOrActiveButtonBackgroundColor;

	private JScrollPane scrollPane;

	private ArrayList<TreeCell> newTreeModelElementsList = null;
	private ArrayList<TreeCell> colZeroModelElementsList = null;
	private ArrayList<TreeCell> colOneModelElementsList = null;
	private ArrayList<TreeCell> combineModelElementsList = null;

	private ArrayList<PointPair> lines = null; //   used for lines in the Viewer

	/**
	 * Button size measured once in paint from the first line's split component and kept for every
	 * later paint and every instance, as the fields are static.
	 */
	private static int mvButtonHeight = 0;
	private static int mvButtonWidth  = 0;
	/**
	 * When true, calledByEDTDrawing also draws the inner class column list;
	 * mousePressedOrKeyPressedAction and getButtonByIndex set it before they build a tree.
	 */
	boolean useColOneModelElementsList = false;

	/**
	 * selectedModelElement is the entry that keyboard moves start from; rewind and terminal
	 * entries are the pair that the nonblank mouse adapter marks with BORDER_COLOR while the
	 * pointer is over a button.
	 */
	private ViewerEntry selectedModelElement;
	private ViewerEntry rewindModelElement;
	private ViewerEntry terminalModelElement;


	/**
	 * Message from ModelViewerWorker to process: the label picks the action ("setMaxProgress",
	 * "progress", "publishEdt") and count carries its value. The same "progress" object is
	 * incremented and published again, so process may see its newer count more than once.
	 */
	class ProgressStep
	{
		String label;
		int count;
		ProgressStep(String label,int count)
		{
			this.label=label;
			this.count=count;
		}
		void setLabel(String label) { this.label=label; }
		String getLabel() {  return this.label; }
		int  getCount()   {  return this.count; }
		void increment()  {  this.count++; }

	}

	/**
	 * Parses the graph string off the event thread and publishes ProgressStep messages; all
	 * drawing happens in process, which Swing runs on the event thread.
	 */
	private class ModelViewerWorker extends JPSwingWorker<Void,ProgressStep>
	{
		String graphString;
		int progressOldValue;
		int progressMaximum;

		public ModelViewerWorker(String graphString)
		{
			super();
			this.graphString=graphString;
			this.progressMaximum=0;
			this.progressOldValue=0;

		}

		@Override
		protected Void doInBackground()
		{
			String treeLines[];
			String fields[];
			short sIndex;
			short rowIndex;
			short colIndex;
			short connectorIndex;
			String  symbol;
			short r;
			short g;
			short b;
			short sourceLineNumBeg;
			short sourceLineNumEnd;
			boolean headerRead;

			treeLines = graphString.split(GRAPH_ELEMENTS_SEPARATOR);

			headerRead=false;

			try{

				// Clearing the maps on the event thread, and waiting for it, keeps paint and the
				// listeners from reading entries of the old grid while the new one is parsed.
				SwingUtilities.invokeAndWait(new Runnable() { @Override public void run() {
				buttonToGridMap.clear();
				lines.clear();
				gridToSplitComponentMap.clear();
				} });

				// The maximum is the record count plus a tenth. For 200 records it is 220, so
				// parsing ends with the bar near 91% and the drawing step follows.
				ProgressStep p=new ProgressStep("setMaxProgress",treeLines.length+(treeLines.length/10));
				publish(p);

				p=new ProgressStep("progress",0);
				for(String treeLine: treeLines)
				{
					p.increment();
					publish(p);


					// The dot is escaped because split takes a regular expression; a record with
					// fewer than ten fields throws ArrayIndexOutOfBoundsException, which the
					// generic catch logs before the next record.
					fields = treeLine.split("\\.");

					try {
						// lines without fields are skipped
						if (fields.length!=0 && treeLine.contains("."))
						{
							// Short.decode with a "0x" prefix reads each field as hex, so a field
							// above 7fff or with a non-hex character throws NumberFormatException,
							// and that ends parsing of all later records.
							sIndex          = Short.decode("0x"+fields[0].trim());
							rowIndex        = Short.decode("0x"+fields[1].trim());
							colIndex        = Short.decode("0x"+fields[2].trim());
							symbol          = fields[3].trim();
							r               = Short.decode("0x"+fields[4].trim());
							g               = Short.decode("0x"+fields[5].trim());
							b               = Short.decode("0x"+fields[6].trim());
							connectorIndex  = Short.decode("0x"+fields[7].trim());
							sourceLineNumBeg= Short.decode("0x"+fields[8].trim());
							sourceLineNumEnd= Short.decode("0x"+fields[9].trim());

							// the first line holds the dimensions of the grid
							if (!headerRead)
							{
								// Only the first record that has fields is the header; its row and
								// column values become the dimensions of the new CellGrid.
								headerRead = true;
								aryTree2D = new CellGrid(rowIndex,colIndex);
								verticalSize=rowIndex;
								horizontalSize=colIndex;
							}
							else
							{
								TreeCell tc = new TreeCell(sIndex,symbol,r,g,b,connectorIndex,rowIndex,colIndex,(short)0,sourceLineNumBeg,sourceLineNumEnd);
								aryTree2D.setCell(rowIndex,colIndex, tc);
							}
						}
					}
					catch(NumberFormatException E)
					{
						logger.warn("Could not parse response to ModelViewer request.");
						break;
					}
					catch(Exception e) { logger.error(e,e); }
				}

				// A single "publishEdt" message after the loop tells process to draw, so drawing
				// starts only after every record has been parsed or parsing was stopped.
				ProgressStep done =new ProgressStep("publishEdt",0);
				publish(done);
				return null;

			}catch(Exception e){ logger.info(e.toString());}
			// Reached when invokeAndWait or publishing throws; that exception is logged at info
			// level and nothing is drawn.
			return null;
		}


		@Override
		protected void done() {
		}

		/**
		 * Runs on the event thread with the messages gathered since the last call, in publish
		 * order; one exception stops the rest of the batch and is logged.
		 */
		@Override
		public void process(List<ProgressStep> incremental)
		{
			try{
				int increment;
				String label;

				for (ProgressStep s: incremental)
				{
					increment=s.getCount();
					label=s.getLabel();
					// Fired as this worker's own "progress" property, which propertyChange passes
					// to MainView.setProgressBarValue.
					if (label.equals("progress"))
					{
						this.firePropertyChange(label,this.progressOldValue,increment);
					}
					else if (label.equals("setMaxProgress"))
					{
						this.progressMaximum=increment;
						MainView.setProgressBarMax(increment);
						MainView.setProgressBarVisible(true);
					}
					else if (label.equals("publishEdt"))
					{
						// Draws the class column, then maps the aggregator's highlights to model
						// indices, colours their buttons, and finally picks what to select and
						// scroll to.
						short val=0;
						newVerticalSizeViewer=0;
						newHorizontalSizeViewer=0;
						edtDrawing(val);


						resetButtonBackgrounds();
						determineModelIndices();
						List<Integer> selected = aggregator.getSelectedLines();

						updateButtonBackground(aggregator.getSelectedLines());

						// While the aggregator is running it is stopped, and the first selected
						// index is scrolled to; the scroll is deferred because
						// scrollSelectionToMiddle does nothing while the button height is still 0.
						if (aggregator.isRunning())
						{
							 aggregator.stop();
							 if (selected.size()>0) {
								 SwingUtilities.invokeLater(new Runnable() { @Override
								 	public void run()
								 {
									 int nIndex = selected.get(0);
									 JToggleButton button = getButtonByIndex(nIndex);
									 scrollSelectionToMiddle(button);
								 }
	                                                 });
							 }
						}
						else if (elements!=null){

								// Without a running aggregator, the keyboard selection starts at
								// the top-left entry of the freshly drawn grid.
								selectedModelElement = elements[0][0];

							if (!selected.isEmpty()) {
								SwingUtilities.invokeLater(new Runnable() { @Override
								 	public void run()
								 {
										if (!selected.isEmpty())
										{
										int nIndex = selected.get(0);
										JToggleButton button = getButtonByIndex(nIndex);
										scrollSelectionToMiddle(button);
										}
									}
	                                                         });
							}
						}
						aggregator.getDynamicTree().addItoObserveable();
					}


				}
			}
			catch(Exception e){ logger.error(e,e); }
		}
	}

	/**
	 * The dynamic tree may be absent, so only the source panel is sure to get the wait cursor.
	 */
	private void startWaitCursor(){
		DynamicTree dynamicTree = this.aggregator.getDynamicTree();
        if (null != dynamicTree) dynamicTree.startWaitCursor();
        this.aggregator.getSourcePanel().startWaitCursor();
	}

	private void stopWaitCursor(){
		DynamicTree dynamicTree = this.aggregator.getDynamicTree();
        if (null != dynamicTree) dynamicTree.stopWaitCursor();
        this.aggregator.getSourcePanel().stopWaitCursor();
	}

 		/**
 		 * The "progress" and "state" events come from the SwingWorker; "showProgress",
 		 * "showLastProgress" and "setMaxProgress" come from this panel's own firePropertyChange
 		 * calls in calledByEDTDrawing.
 		 */
 		@Override
    		public void propertyChange(PropertyChangeEvent evt)
    		{
        		String propertyName = evt.getPropertyName();
        		// handler for SwingWorker:ModelViewerWorker
			if (propertyName.equals("progress"))
        		{
				int progress  = (Integer) evt.getNewValue();

				MainView.setProgressBarValue(progress);
			}
			else if (propertyName.equals("state"))
			{
				// A STARTED or DONE state both reset the bar to 0; DONE also hides it, after the
				// drawing that process began on the same thread.
				SwingWorker.StateValue state = (SwingWorker.StateValue) evt.getNewValue();
				if (state == SwingWorker.StateValue.STARTED)
				{
					MainView.setProgressBarValue(0);
					MainView.setProgressBarVisible(true);
	            		}
				else if (state == SwingWorker.StateValue.DONE)
				{
					MainView.setProgressBarValue(0);
					MainView.setProgressBarVisible(false);
				}
			}
			else if (propertyName.equals("showProgress"))
			{
				MainView.showProgress();
			}
			else if (propertyName.equals("showLastProgress"))
                        {
                                MainView.setProgressBarVisible(false);
			}
			else if (propertyName.equals("setMaxProgress"))
			{
				// Sets the bar maximum to the event's value (100 from calledByEDTDrawing) and
				// starts at 1, so getProgressBarPercentComplete is no longer 0 and a nested
				// drawing does not restart the wait cursor.
				MainView.setProgressBarMax((int)evt.getNewValue());
				MainView.setProgressBarVisible(true);
				MainView.setProgressBarValue(1);
			}
		}

	/**
	 * Finds the first backtick cell in the row, starting at column 1, or at newOffSet+2 when
	 * horizontalOffset is positive, and expands the tree from there. Offset 0 with a backtick at
	 * column 4 gives colIdx 3, so 3 connectors and begin column 4. Offset 2 with a backtick at
	 * column 6 gives 2+2=4 connectors and begin column 5+1=6. Both land on the backtick column.
	 */
	void buildTreeUnderButton(int methodBeginRow,int horizontalOffset,boolean edtValuesNeedToReset,int newOffSet){

    		if(edtValuesNeedToReset){
    			methodMaxCol = -1;
			methodMaxRow  = -1;
    		}

		// Both lists are cleared here and nowhere else, so calledByEDTDrawing for a row above 0
		// must follow this call, or the combined list would hold the previous drawing too.
		if(newTreeModelElementsList!=null){
			newTreeModelElementsList.clear();
			this.combineModelElementsList.clear();
		}
		short colIdx;

		this.methodBeginRow = methodBeginRow;

		this.methodNumOfConnectors = -1;

    		colIdx=-1;

    		// Without a backtick in the row, methodNumOfConnectors stays -1 and expansion starts
    		// at column 0, or 1 with an offset.
    		short matrixMethodBeginCol=1;

    		if(horizontalOffset>0)
    			matrixMethodBeginCol=(short)(newOffSet+2);

    		for(short dxy=matrixMethodBeginCol;dxy<horizontalSize;dxy++){
                	colIdx++;
                	TreeCell tc = this.aryTree2D.getCell((short)this.methodBeginRow,dxy);
			if (tc != null)
			{
                		if (tc.symbol.equals("`"))
                		{
          	      			this.methodNumOfConnectors = newOffSet + colIdx ;
                			break;
                		}
			}
            	}
    		this. methodBeginCol = this.methodNumOfConnectors + 1;

    		if(horizontalOffset>0){
    			this. methodBeginCol = this.methodBeginCol + 1;
    		}

    		expandTreeUnderButton(this.methodBeginRow,this.methodBeginCol);
	}

	/**
	 * Finds the backtick in the inner class row and collects the cells below it in that column
	 * into colOneModelElementsList, stopping at the first empty row. A backtick at column 5 with
	 * begin column 0 gives offset 4, so column 5 is shown as view column 1. Callers clear the list
	 * first, as this method only appends.
	 */
	void buildArrayOfInnerClass(int ic_MethodBeginRow,int ic_MethodBeginCol,boolean edtValuesNeedToReset){


    		if(edtValuesNeedToReset){
    			methodMaxCol = -1;
			methodMaxRow  = -1;
    		}


    		innerClassNumOfConnectors = -1;
		TreeCell tc;

    		short _dy;
    		for(_dy=1;_dy<horizontalSize;_dy++){
                	tc = this.aryTree2D.getCell((short) ic_MethodBeginRow,_dy);
			if (tc != null)
			{
                		if (tc.symbol.equals("`")){
          	      			innerClassNumOfConnectors = _dy - (ic_MethodBeginCol+1) ;
                			break;
                		}
            		}
    		}

    		// The inner class column fixes the first methodMaxCol, which the following
    		// buildTreeUnderButton call can only widen.
    		methodMaxCol = innerClassNumOfConnectors;

    		for(int _dx=ic_MethodBeginRow;_dx<verticalSize;_dx++)
    		{
			tc = this.aryTree2D.getCell((short)_dx,(short)(innerClassNumOfConnectors + 1));
			if (tc != null)
			{
                		tc.connectorOffset=(short)innerClassNumOfConnectors;
                		this.colOneModelElementsList.add(tc);
    		    		innerClassRowsOfColOne = _dx+1;
			}
			else
			{
				break;
			}

    		}

    	}

	/**
	 * Returns the parent of the given cell. A negative row tells the caller
	 * to look for a split to the right of the parent.
	 */
    	FlaggedPoint getParent(int rowCur, int colCur, boolean fromSplit)
	{
	    // Looks only at the cell directly above. An empty cell gives null, and callers treat that
	    // as an error. A parent in row 0 can never be marked negative, since -0 is 0.
	    String symmetryString = "";
	    int parentRow;

	    parentRow = rowCur-1;
	    TreeCell tc = this.aryTree2D.getCell((short) parentRow, (short)colCur);
	    if(tc != null)
	    {
        	    symmetryString = tc.symbol;
	    }
	    else
	    {
		return null;
	    }
	    // A backtick above means the parent is the nearest occupied cell to the left in that row,
	    // returned unmarked; when the row is empty to the left, the result is the same column
	    // unmarked.
	    if(  symmetryString.equals("`"))
	     {
		 //Move To the Left
		int partentCol;
		for (partentCol=colCur-1;partentCol>=0;partentCol--){
			TreeCell tc0 = this.aryTree2D.getCell((short) parentRow, (short)partentCol);
			if (tc0 != null){
				symmetryString = tc0.symbol;
				return new FlaggedPoint(partentCol,parentRow);
			}
		}
	    }
	    else if(symmetryString.equals("L"))
	    {
			// The same negation is repeated for each of the following symbols; the negative row is
			// how expandFromSplit and getButtonByIndex learn that a split may lie to the right of
			// this parent.
			parentRow = -1 * parentRow;
	    }
	    else if(symmetryString.equals("V"))
	    {
			parentRow = -1 * parentRow;
	    }
	    else if(symmetryString.equals("D"))
	    {
			parentRow = -1 * parentRow;
	    }
	    else if(symmetryString.equals("w"))
	    {
			parentRow = -1 * parentRow;
	    }
	    else if(symmetryString.equals("t"))
	    {
			parentRow = -1 * parentRow;
	    }
	    else if(symmetryString.equals("+"))
	    {
			parentRow = -1 * parentRow;
	    }
	    else if( symmetryString.equals("J") || symmetryString.equals("|"))
	    {
			parentRow = -1 * parentRow;
	    }
	    else if(symmetryString.equals("f"))
	    {
			parentRow = -1 * parentRow;
	    }
	    else if(symmetryString.equals("7"))
	    {
			parentRow = -1 * parentRow;
	    }
	    else if(symmetryString.equals("X"))
	    {
			parentRow = -1 * parentRow;
	    }
	    else if ( symmetryString.equals("(") || symmetryString.equals("K") )
	    {

	    	// "(" and "K" are marked only when isChildOfAnonymousOrLocalClass finds a "7" or "8"
	    	// above them first; otherwise they are returned unmarked like any other symbol.
	    	if(isChildOfAnonymousOrLocalClass(rowCur, colCur)) {
	    		parentRow = -1 * parentRow;
	    	}
	    }
	    return new FlaggedPoint(colCur,parentRow);
	}

     /**
      * Walks up the column and skips empty cells. It answers true on "7" or "8" and false on "a"
      * or "b", and false when row 0 is passed without either.
      */
     boolean isChildOfAnonymousOrLocalClass(int rowCur, int colCur)
	 {
		 String symmetryString = "";
		 boolean isChild = false;
		 int ii;

		 for(ii=rowCur;ii>0;ii--){

			 TreeCell tc = this.aryTree2D.getCell((short) (ii-1), (short)colCur);
			 if(tc != null)
			 {
				 symmetryString = tc.symbol;

				 // At a backtick the row is searched leftward for "7" or "8". If none is found,
				 // the symbol left for the checks below is that of the leftmost occupied cell in
				 // the row.
				 if( symmetryString.equals("`"))
				 {
					 //Move To the Left
					 int partentCol;
					 for (partentCol=colCur-1;partentCol>=0;partentCol--){
					 	tc = this.aryTree2D.getCell((short) (ii-1), (short)partentCol);
					 	if (tc != null)
						{
					 		symmetryString = tc.symbol;
							if( symmetryString.equals("7") || symmetryString.equals("8"))
							{
								isChild=true;
								 break;
					 		}
						}
					}
				}
				 if( symmetryString.equals("7") || symmetryString.equals("8")) //anonymous or local class is terminal
				 {
					 isChild=true;
					 break;
				 }
				 else if( symmetryString.equals("a") || symmetryString.equals("b"))//inner or method is terminal
				 {
					 break;
				 }

			 }
		 }
		 return isChild;
	 }

	/**
	 * Adds the entry's code2 to get the model column, as mousePressedOrKeyPressedAction does, and
	 * looks one row lower. The result is (view column, row), the reverse of the (row, column)
	 * points in buttonToGridMap.
	 */
	Point getRightChildPoint(int rowCur,int colCur)
	{
		Point pt = null;

		ViewerEntry ve = this.elements[rowCur][colCur];

		TreeCell tc = this.aryTree2D.getCell((short)(rowCur+1), (short) (colCur+ve.getCode2()));
		if (tc != null)
		{
			int unitTheWidth      = tc.column - tc.connectorOffset;
			short rowIndex        = tc.row;
			pt=new Point(unitTheWidth, rowIndex);
		}
		return pt;
	}

	/**
	 * Same lookup as getRightChildPoint but returns the cell's model index, or -1 when the cell
	 * below is empty.
	 */
	short getRightChildIndex(int rowCur,int colCur)
	{
		short sIndex = -1;
		ViewerEntry ve = this.elements[rowCur][colCur];

		TreeCell tc = this.aryTree2D.getCell((short)(rowCur+1), (short) (colCur+ve.getCode2()));
		if (tc != null)
		{
			sIndex = (short)tc.index;
		}
		return sIndex;
	}
	/**
	 * Scans right along the row up to methodMaxCol, skipping empty slots. The first entry found
	 * must be a split (label starting "Sp"), and the entry below it is returned. For example, at
	 * (2,1) with (2,2) empty and a split at (2,3), the result is elements[3][3], which may be
	 * null.
	 */
	ViewerEntry getRightChildModelElement(int rowCur,int colCur)
	{
		ViewerEntry modelElement = null;
		ViewerEntry ve = this.elements[rowCur][colCur];
		int nextModelElementCol = 0;
		for (int i=colCur+1;i<=this.methodMaxCol;i++)
		{
			modelElement = this.elements[rowCur][i];
			if (modelElement == null)
			{
				continue;
			}
			else if (modelElement.getLabel().startsWith("Sp") )
			{
				nextModelElementCol=i;
				break;
			}
			else
			{
				return null;
			}
		}
		// No split to the right, or the scan never ran because methodMaxCol is not past colCur,
		// gives null.
		if (nextModelElementCol<=0)
		{
			return null;
		}
		return this.elements[rowCur+1][nextModelElementCol];

	}
	/**
	 * Answers only when the entry directly above is a split; the result is the nearest entry to
	 * the left of that split, so row 0, column 0 and a non-split above all give null.
	 */
	ViewerEntry getLeftParentModelElement(int rowCur,int colCur)
	{
		ViewerEntry modelElement = null;
		if (colCur<=0 || rowCur<1)
		{
			return null;
		}
		ViewerEntry ve = null;
		modelElement = this.elements[rowCur-1][colCur];
		if (modelElement != null)
		{
			if ( modelElement.getLabel().startsWith("Sp") )
			{
				for (int i=colCur-1;i>=0;i--)
				{
					ve = this.elements[rowCur-1][i];
					if (ve != null)
					{
						return ve;
					}
				}
			}
			return null;
		}
	return null;
	}


	/**
	 * Returns the entry directly above, or when that is a split, the nearest entry left of it;
	 * when nothing lies to its left, the loop ends on column 0 and the result is null.
	 */
	ViewerEntry getParentModelElement(int rowCur,int colCur)
	{
		ViewerEntry modelElement = null;

		if (rowCur>=1)
		{
			modelElement = this.elements[rowCur-1][colCur];
			if (modelElement == null)
			{
			}
			else if ( modelElement.getLabel().startsWith("Sp") )
			{
				for (int i=colCur-1;i>=0;i--)
				{
					modelElement = this.elements[rowCur-1][i];
					if (modelElement != null)
					{
						break;
					}
				}
			}
		}
	return modelElement;
	}

		/**
		 * Used for the Alt+up move, which must stay in the same column, so a split above yields
		 * null rather than a jump to the left.
		 */
		private ViewerEntry getParentModelElementOnSameColumn(int rowCur,int colCur)
		{
			ViewerEntry modelElement = null;

			if (rowCur>=1)
			{
				modelElement = this.elements[rowCur-1][colCur];
				if (modelElement == null)
				{
				}
				else if ( modelElement.getLabel().startsWith("Sp") )
				{
					return null;
				}
			}
		return modelElement;
		}

	/**
	 * buttonToGridMap holds (row, column), so the point's x is the row even though the variables
	 * are named the other way; split buttons are not in the map, and a selected split ends the
	 * jump.
	 */
	private void jumpToRigtChildFromSelection(){

		if(selectedModelElement==null)
			return;

		JToggleButton button = (JToggleButton) selectedModelElement.getComponent();

		Point pt = this.buttonToGridMap.get(button);
		if (pt == null)
			return;

		short selectedComponentColumn  = (short) pt.getY();
		short selectedComponentRow = (short) pt.getX();

		try
		{
			button = null;

			ViewerEntry rightChildModelElement = this.getRightChildModelElement(selectedComponentRow,selectedComponentColumn);

			if(rightChildModelElement!=null)
			{
				button = (JToggleButton)rightChildModelElement.getComponent();

				if(button!=null)
				{
					selectedModelElement = rightChildModelElement;
					resetButtonBackgrounds();
	            	// The aggregator is told of the new line before notifyChange, and then both
	            	// the model view and the source panel scroll to it.
	            	aggregator.selectLine((int) rightChildModelElement.getCode1());
	            	aggregator.notifyChange(this);
	            	short nLineNum=rightChildModelElement.getBounds().getBeginLine();
	            	scrollSelectionToMiddle(button);
	            	aggregator.getSourcePanel().showLineIntheMiddle(nLineNum, false);
				}
			}
		}catch(Exception e){
			logger.error(e,e);
		}
	}
	/**
	 * Mirror of jumpToRigtChildFromSelection using getLeftParentModelElement; nothing changes when
	 * the selection has no split above it.
	 */
	private void jumpToParentOnTheLeftFromSelection(){

		if(selectedModelElement==null)
			return;

		JToggleButton button = (JToggleButton) selectedModelElement.getComponent();
		Point pt = this.buttonToGridMap.get(button);
		if (pt == null)
			return;
		short selectedComponentColumn  = (short) pt.getY();
		short selectedComponentRow = (short) pt.getX();
		try
		{
			ViewerEntry leftParentModelElement = this.getLeftParentModelElement(selectedComponentRow,selectedComponentColumn);

			if(leftParentModelElement!=null)
			{
				button = (JToggleButton)leftParentModelElement.getComponent();

				if(button!=null)
				{
					selectedModelElement = leftParentModelElement;
					resetButtonBackgrounds();
					aggregator.selectLine((int) leftParentModelElement.getCode1());
	            	aggregator.notifyChange(this);
	            	short nLineNum=leftParentModelElement.getBounds().getBeginLine();
	            	scrollSelectionToMiddle(button);
	            	aggregator.getSourcePanel().showLineIntheMiddle(nLineNum, false);

				}
			}
		}catch(Exception e){
			logger.error(e,e);
		}
	}

	/**
	 * 'd' selects the entry directly below in the same column, and 'u' selects the entry above
	 * unless that is a split. Each move runs mousePressedOrKeyPressedAction, which may expand and
	 * redraw the grid, and then updates the aggregator.
	 */
	public  void moveSelectedElement1(char c)
	{
		int selectedComponentColumn = 0;
		int selectedComponentRow    = 0;

		if (selectedModelElement  == null)
		{
			return;
		}

		Component component = selectedModelElement.getComponent();
		Point point = this.buttonToGridMap.get(component);
		if (point == null)
		{
			return;
		}
		// The Point holds (row, column), so x is the row.
		selectedComponentRow  = (int) point.getX();
		selectedComponentColumn = (int) point.getY();

		switch(c){
			case 'd':
			{
				ViewerEntry ve = null;
				int item = selectedComponentRow+1;
				if (this.elements.length>item)
				{
					ve = this.elements[item][selectedComponentColumn];
					if (ve!=null)
					{
						selectedModelElement=ve;
						resetButtonBackgrounds();
						this.mousePressedOrKeyPressedAction(new Point(item,selectedComponentColumn));
                		aggregator.selectLine((int) ve.getCode1());
                		aggregator.notifyChange(this);
					}
				}
				break;
			}

			case 'u':
			{
				ViewerEntry ve = null;
				ve = this.getParentModelElementOnSameColumn(selectedComponentRow,selectedComponentColumn);
				if (ve!=null)
				{
					selectedModelElement=ve;
					resetButtonBackgrounds();
					JToggleButton button = (JToggleButton) selectedModelElement.getComponent();
					this.mousePressedOrKeyPressedAction(buttonToGridMap.get(button));
                	aggregator.selectLine((int) ve.getCode1());
                	aggregator.notifyChange(this);
				}
			}
			break;
			default:
				break;
		}


	}

	/**
	 * Moves to the next highlight in source order, starting again from the top after the last one.
	 */
	public void cycleHighLightsSourceLineDown()
	{
		List<Highlight> ah = this.aggregator.getHighlights();
		if(ah.size()>0)
		{
			int theBiggerThanLastProcessedOne=0;
			int theBiggerThanLastProcessedTwo=-1;

			// The search for the last visited rank ends at the entry after the match; the first
			// match sets the line and group the next highlight must pass.
			if(lastCycledOrActiveIndex != 0){

				boolean bIgnoreLastSeen = false;
				for (Highlight h: ah){
					if (lastCycledOrActiveIndex == h.getRank() ){

						theBiggerThanLastProcessedOne=h.getIndex(); // the line value
						theBiggerThanLastProcessedTwo=h.getGroup(); // grouping order on the line
						bIgnoreLastSeen=true;
						continue;
					}
					if (bIgnoreLastSeen){
					    break;
					}
				}
			}
			boolean found = false;
			int nCurrIndexNumber = 0;
			while(!found) {
			    Iterator<Highlight> h2i = ah.iterator();
			    while(h2i.hasNext()) {
					Highlight h = h2i.next();
					nCurrIndexNumber= h.getIndex();
					int nCurrentGrouping = h.getGroup();

					if ((nCurrIndexNumber==theBiggerThanLastProcessedOne && nCurrentGrouping > theBiggerThanLastProcessedTwo)
							|| nCurrIndexNumber>theBiggerThanLastProcessedOne) {
						this.lastCycledOrActiveIndex = h.getRank();
						found = true;
						break;
					}
			    }
			    if (!found) {
				// start again from the beginning
				theBiggerThanLastProcessedOne=0;
				theBiggerThanLastProcessedTwo=-1;
			    }
			}

			// The previously darkened button gets its saved colour back before the new one is
			// darkened, so at most one button shows the cycle position.
			if (this.lastCycledOrActiveButton!=null && this.lastCycledOrActiveButtonBackgroundColor!=null)
			{
				this.lastCycledOrActiveButton.setBackground(this.lastCycledOrActiveButtonBackgroundColor);
			}
			// getButtonByIndex may redraw the grid to reveal the target and return null, in which
			// case no button is darkened and the source panel is not moved.
			JToggleButton ve = this.getButtonByIndex(this.lastCycledOrActiveIndex);
			if (ve!=null)
			{
				this.lastCycledOrActiveButtonBackgroundColor = ve.getBackground();
				this.lastCycledOrActiveButton = ve;
				ve.setBackground(this.lastCycledOrActiveButtonBackgroundColor.darker());
				scrollSelectionToMiddle(ve);
				aggregator.getSourcePanel().showLineIntheMiddle(nCurrIndexNumber, true);
			}
		}
	}

	/*
	 * Just the same but upwards
	 */
	public void cycleHighLightsSourceLineUp()
	{
		// Same search as the downward cycle but run backwards through the list. The sentinel
		// 1000000 for the line stands above any line, so the first pass without a last rank starts
		// from the last highlight.
		List<Highlight> ah = this.aggregator.getHighlights();
		if(ah.size()>0)
		{
			ListIterator<Highlight> h2i = ah.listIterator();
			int theLowerThanLastProcessedOne=1000000;
			int theLowerThanLastProcessedTwo=0;

			if(lastCycledOrActiveIndex != 0){

				// The list iterator is moved to the end so the last visited rank is searched from
				// the end backwards.
				while (h2i.hasNext()) {
					h2i.next();
				}

				boolean bIgnoreLastSeen = false;
				while (h2i.hasPrevious()) {
					Highlight h = h2i.previous();

					if (lastCycledOrActiveIndex == h.getRank() ){
						theLowerThanLastProcessedOne=h.getIndex(); // the line value
						theLowerThanLastProcessedTwo=h.getGroup(); // grouping order on the line
						bIgnoreLastSeen=true;
						continue;
					}
					if (bIgnoreLastSeen){
					    break;
					}
				}
			}

			boolean found = false;
			int nCurrIndexNumber = 0;

			// The search left the iterator in mid-list, so it is moved to the end again before the
			// real backward scan.
			while (h2i.hasNext()) {
				h2i.next();
			}

			while(!found) {

			   while(h2i.hasPrevious()) {
				   Highlight h = h2i.previous();

					nCurrIndexNumber= h.getIndex();
					int nCurrentGrouping = h.getGroup();

					// A highlight qualifies when it is on the same line with a smaller group or on
					// an earlier line; wrapping resets to the sentinel and moves the iterator to
					// the end again.
					if ((nCurrIndexNumber==theLowerThanLastProcessedOne && nCurrentGrouping < theLowerThanLastProcessedTwo)
							|| nCurrIndexNumber<theLowerThanLastProcessedOne)
					{
						this.lastCycledOrActiveIndex = h.getRank();
						found = true;
						break;
					}
			   }
			   if (!found)
			   {
				// start again from the end
				theLowerThanLastProcessedOne=1000000;
				theLowerThanLastProcessedTwo=0;
				while (h2i.hasNext()) {
					h2i.next();
				}
			   }
			}

			if (this.lastCycledOrActiveButton!=null && this.lastCycledOrActiveButtonBackgroundColor!=null){
				this.lastCycledOrActiveButton.setBackground(this.lastCycledOrActiveButtonBackgroundColor);
			}

			JToggleButton ve = this.getButtonByIndex(this.lastCycledOrActiveIndex);
			if (ve!=null)
			{
				this.lastCycledOrActiveButtonBackgroundColor = ve.getBackground();
				this.lastCycledOrActiveButton = ve;
				ve.setBackground(this.lastCycledOrActiveButtonBackgroundColor.darker());
				scrollSelectionToMiddle(ve);
				aggregator.getSourcePanel().showLineIntheMiddle(nCurrIndexNumber,true);
			}
		}
	}

	/**
	 * The name of the class shown last; used such as not to redraw the tree if the same class is called again.
	 */
	private String priorClassName = "";
	/**
	 * Its title, set by setBorderTitle to the class name, is also the start of the legend dialog
	 * title.
	 */
	final private TitledBorder border;  // viewer border title
	/**
	 * View grid, indexed [row][column], of the entries on screen; empty slots are null.
	 * resetViewer replaces it on each drawing and it is null when no model is loaded.
	 */
	private ViewerEntry[][] elements;
	/**
	 * Model grid parsed from the graph string; getCell returns null for empty cells. It is null
	 * until the first worker runs or after an empty graph string.
	 */
	private CellGrid aryTree2D;
	private JPanel legend = null;
    	private HighlightAggregator aggregator;
    	private ModelViewerWorker task;
    	private GroupLayout layout;
    	private Color backgroundColor = defaultBackgroundColor;
    	/**
    	 * Set by ModelAnimator while it steps through indices; updateButtonBackground then paints
    	 * backgroundColor instead of the highlight colours.
    	 */
    	private boolean isAnimating = false;
	/**
	 * Maps each non-split button to its (row, column) in elements; splits and the placeholders
	 * made by resetViewer are never added, so getPoint returns null for them.
	 */
	private final  Map<Component , Point > buttonToGridMap = new HashMap<Component, Point>();
	/**
	 * Maps the (column, row) end of each connector line to its split component; paint takes the
	 * line's end point and height from that component.
	 */
	private final  Map<Point, Component > gridToSplitComponentMap = new HashMap<Point, Component>();

	/**
	 * Builds a fresh view grid with a placeholder entry at each cell's view position, column minus
	 * connectorOffset, so createLayout has a component for placeElement to replace. A later cell
	 * at the same position overwrites an earlier one, and a position outside the grid throws into
	 * calledByEDTDrawing's catch.
	 */
	private void resetViewer(int newVerticalSizeViewer,int newHorizontalSizeViewer,List<TreeCell> colList){

		elements = new ViewerEntry[newVerticalSizeViewer][newHorizontalSizeViewer];

  		int numOfTC;
		numOfTC = colList.size();

		TreeCell tc;
		for(short rowCounter=0;rowCounter<numOfTC;rowCounter++){

			tc = colList.get(rowCounter);
			int newColIndex = tc.column - tc.connectorOffset;
			short rowIndex = tc.row;

		   	elements[rowIndex][newColIndex] = new ViewerEntry();

		   	ViewerEntry viewerEntry = elements[rowIndex][newColIndex];
		   	JToggleButton button = (JToggleButton) viewerEntry.getComponent();

		   	button.setToolTipText(TOOL_TIP_TEXT);
		   	button.setOpaque(false);
		   	addMouseAdapterToElement(viewerEntry);
		}


		// The maps are cleared after the layout is built because they still name buttons of the
		// previous grid; placeElement fills them again as each real entry arrives.
		this.createLayout(elements);
		oldVerticalSizeViewer = (short) newVerticalSizeViewer;
		oldHorizontalSizeViewer = (short) newHorizontalSizeViewer;

		this.buttonToGridMap.clear();
		this.gridToSplitComponentMap.clear();

	}

	/**
	 * GroupLayout needs every component in both a vertical and a horizontal group: each row
	 * becomes a centred parallel group in the vertical sequence and each column one in the
	 * horizontal sequence, so an entry's grid slot sets its on-screen row and column.
	 */
	private void createLayout(ViewerEntry[][] elements)
	{
		this.removeAll();
		lines.clear();
		int vertSize  = elements.length;
		// The grid must have at least one row; calledByEDTDrawing always requests at least four
		// rows and five columns.
		int horSize = elements[0].length;
		layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setAutoCreateGaps(true);
		layout.setAutoCreateContainerGaps(true);

		GroupLayout.SequentialGroup rowsContainer = layout.createSequentialGroup();
		for (int row=0;row < vertSize;row++)
		{
			GroupLayout.Group rowGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
			for (int col=0;col < horSize;col++ )
			{
				if (elements[row][col] != null)
				{
					rowGroup = rowGroup.addComponent(elements[row][col].getComponent());
				}
			}
			rowsContainer = rowsContainer.addGroup(rowGroup);
		}
		layout.setVerticalGroup(rowsContainer);

		GroupLayout.SequentialGroup colsContainer = layout.createSequentialGroup();
		for (int col=0;col < horSize;col++)
		{
			GroupLayout.Group colGroup = layout.createParallelGroup(GroupLayout.Alignment.CENTER);
			for (int row=0;row < vertSize;row++ )
			{
				if (elements[row][col] != null)
				{
					colGroup = colGroup.addComponent(elements[row][col].getComponent());
				}
			}
			colsContainer = colsContainer.addGroup(colGroup);
		}
		layout.setHorizontalGroup(colsContainer);
	}

	/**
	 * Replaces the placeholder at (row, column) in the layout with the real entry, so resetViewer
	 * must have put one there first or the first line throws.
	 */
	public final void placeElement(int row, int col, ViewerEntry ve)
	{
		Component currentElement = this.elements[row][col].getComponent();
		Component forElement=ve.getComponent();
		layout.replace(currentElement, forElement);
		addMouseAdapterToElement(ve);
		elements[row][col] = ve;
		// Only non-split entries react to the mouse and keys and are registered in
		// buttonToGridMap; a split is disabled but keeps its icon through the disabled icon.
		if (!ve.getLabel().startsWith("Sp"))
		{
			forElement.addMouseListener(this.nonblankMouseAdapter);
			forElement.addKeyListener(this.modelViewerKeyAdapter);
			buttonToGridMap.put(forElement, new Point(row,col));
		}
		else
		{
			forElement.setEnabled(false);
			((JToggleButton)forElement).setDisabledIcon(((JToggleButton)forElement).getIcon());
			// A split in column 0 or 1 never gets a line; otherwise the nearest entry to its left
			// is found, and a line is needed only when there is a gap.
			if (col>1)
			{
				int i,rightSideOfSplitCol;
				for(i=col-1;i>=0;i--)
				{
					if  (this.elements[row][i]!=null)
						break;
				}
				// For example, a split at column 4 whose nearest left entry is at column 1 gets a
				// line from (1,row) to (4,row).
				if (i==col-1) //nothing to do, no need for a line, the element on the left is adjacent
				{
					return;
				}
				else if (i<0)
				{
					return;
				}
				// we have the first element on the left at column i; a line is needed
				rightSideOfSplitCol=i;
				Point left=new Point (rightSideOfSplitCol,row);
				if (row==0) //Split, that is already in the top row
				{
					// In row 0 the line ends at methodMaxCol+1, capped at 4, and is drawn only
					// when that is above 1; calledByEDTDrawing sets methodMaxCol to 0 for the
					// class column, which gives 1 and no line.
					int	splitLengthCols=this.methodMaxCol+1;
					if (splitLengthCols>=5)
					{
						splitLengthCols=4;
					}
					if (splitLengthCols>1)
					{
						Point right=new Point(splitLengthCols,row);
						addLine(left,right);
						gridToSplitComponentMap.put(right, forElement);
					}
					return;
				}
				Point right=new Point(col,row);
				addLine(left,right);
				gridToSplitComponentMap.put(right, forElement);
				return;
			}
		}
	}

	/**
	 * Returns null for a symbol not listed in the CSV; drawFromOneElement then leaves that cell
	 * empty.
	 */
	public final Icon getIcon(String id)
	{
		return iconMap.get(id);
	}

	/**
	 * The listener ignores none of the events. An event from another source selects view "G" and
	 * decides whether to rebuild. An event from a ModelViewer only recolours buttons, after
	 * stopping a running aggregator.
	 */
	@Override
	public final void setAggregator(HighlightAggregator aggregator)
	{
		this.aggregator = aggregator;
		this.aggregator.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				boolean redraw = false;
				// A change from another view compares class names. "Foo" then "Foo$Bar", or
				// "Foo$Bar" then "Foo", needs no redraw; "Foo$Bar" then "Foo$Baz" does.
				if (!ModelViewer.class.isInstance(event.getSource()))
				{
					aggregator.setActiveView("G");
					String className = aggregator.getFileName();
					if (!priorClassName.equals(className))
					{
						redraw = true;
						int priorLength = priorClassName.length();
						int newLength = className.length();
						// an inner class of the class shown does not need a redraw, nor the other way round
						if (priorLength != 0 && priorLength < newLength)
						{
							int dollarIndex = className.indexOf("$");
							if (dollarIndex > 0 && className.substring(0, dollarIndex).equals(priorClassName))
							{
								redraw = false;
							}
						}
						else if (priorLength != 0 && priorLength > newLength)
						{
							int dollarIndex = priorClassName.indexOf("$");
							if (dollarIndex > 0 && priorClassName.substring(0, dollarIndex).equals(className))
							{
								redraw = false;
							}
						}
					}
					else if (!modelFromOriginalSource && aggregator.isSourcePresent(className))
					{
						redraw = true;
					}
					// A model that was never loaded, or was cleared, is always rebuilt, even for a
					// matching name.
					if (!redraw && aryTree2D == null)
					{
						redraw = true;
					}
					// A rebuild starts the worker with the aggregator's model graph. Otherwise ""
					// is passed, and only the highlights are mapped and coloured again.
					if (redraw)
					{
						priorClassName = className;
						setBorderTitle(className);
						legend = null;
						selectedModelElement = null;
						determineIndiciesAfterPopulatingModelViewerIfNeeded(redraw, className, aggregator.getModelGraph());
					}
					else
					{
						determineIndiciesAfterPopulatingModelViewerIfNeeded(redraw, className, "");
					}
				}
				if (ModelViewer.class.isInstance(event.getSource()))
				{
					if (aggregator.isRunning())
					{
						aggregator.stop();
					}
					updateButtonBackground(aggregator.getSelectedLines());
				}
			}
		});
	}

	/**
	 * Paints both the rewind target and the entry under the pointer with BORDER_COLOR;
	 * unhighlightRewind restores them.
	 */
	private void highlightRewind()
	{
		if (this.rewindModelElement!=null)
		{
			this.rewindModelElement.getComponent().setBackground(ViewerEntry.BORDER_COLOR);
		}
		if (this.terminalModelElement!=null)
		{
			this.terminalModelElement.getComponent().setBackground(ViewerEntry.BORDER_COLOR);
		}
		if (this.rewindModelElement!=null || this.terminalModelElement!=null)
		{
			this.repaint();
		}
	}

	/**
	 * Each of the two entries gets HIGHLIGHT_COLOR if it is the selected one, else
	 * BACKGROUND_COLOR, and both fields are cleared so the restore happens once.
	 */
	private void unhighlightRewind()
	{
		boolean repaint=false;
		if (this.rewindModelElement!=null)
		{
			if (this.selectedModelElement != null)
			{
				if (this.selectedModelElement == this.rewindModelElement)
				{
					this.selectedModelElement.getComponent().setBackground(ViewerEntry.HIGHLIGHT_COLOR);
				}
				else
				{
					this.rewindModelElement.getComponent().setBackground(ViewerEntry.BACKGROUND_COLOR);
				}
			}
			else
			{
				this.rewindModelElement.getComponent().setBackground(ViewerEntry.BACKGROUND_COLOR);
			}
			this.rewindModelElement=null;
			repaint=true;
		}
		if (this.terminalModelElement!=null)
		{
			if (this.selectedModelElement != null)
			{
				if (this.selectedModelElement == this.terminalModelElement)
				{
					this.selectedModelElement.getComponent().setBackground(ViewerEntry.HIGHLIGHT_COLOR);
				}
				else
				{
					this.terminalModelElement.getComponent().setBackground(ViewerEntry.BACKGROUND_COLOR);
				}
			}
			else
			{
				this.terminalModelElement.getComponent().setBackground(ViewerEntry.BACKGROUND_COLOR);
			}
			this.terminalModelElement=null;
			repaint=true;
		}
		if (repaint)
		{
			this.repaint();
		}
	}

	/**
	 * The point holds (row, column) in the view grid. When the clicked cell heads an expandable
	 * part, the tree under it is built and the grid redrawn, and then the cell's model index
	 * becomes the aggregator's only selection.
	 */
	private void mousePressedOrKeyPressedAction(Point pt)
    {
    	try
    	{
	    	TreeCell tc;
	      	short selectedComponentRow =(short) pt.getX();
	    	short selectedComponentColumn=(short) pt.getY();

			// The entry's code2 turns the view column back into the model column.
			int treeColumn=selectedComponentColumn+this.elements[selectedComponentRow][selectedComponentColumn].getCode2();
			tc = this.aryTree2D.getCell(selectedComponentRow, (short)treeColumn);

			// Because && binds tighter than ||, the static block check applies only to "L" and
			// "X"; "(", "K", "5" and "Q" always expand.
			if ( tc.symbol.equals("(") || tc.symbol.equals("K") || tc.symbol.equals("5") || tc.symbol.equals("Q")  ||
		    	  (tc.symbol.equals("L")  || tc.symbol.equals("X"))  && isInsideStaticBlock(selectedComponentRow,treeColumn))
		     	{
		    		 // The inner class column is drawn only for "(" or "K" outside view column 0.
		    		 this.useColOneModelElementsList = false;
		    		 if (tc.symbol.equals("(") || tc.symbol.equals("K") ) {
		    			 if(selectedComponentColumn!=0){
		    				 this.useColOneModelElementsList = true;
		    			 }
		    		 }
		    		  boolean edtValuesNeedToReset = true;
		    		  this.innerClassNumOfConnectors = 0;
		    		this.buildTreeUnderButton(selectedComponentRow,selectedComponentColumn,edtValuesNeedToReset,tc.connectorOffset);
		    		// For "5" the column-one list is replaced by the cells just collected by the
		    		// expansion.
		    		if(tc.symbol.equals("5"))
		     		{
		    		if(this.colOneModelElementsList!=null)
		    		{
		    			this.colOneModelElementsList.clear();
		    		}

		    			for(short ia=0; ia<newTreeModelElementsList.size();ia++){
		    				TreeCell treeCell = this.newTreeModelElementsList.get(ia);

		    				this.innerClassRowsOfColOne = treeCell.row+1;
		    				this.colOneModelElementsList.add(treeCell);
		    			}
		     		}
		     		// On the event thread this redraws at once, so after it elements is the new
		     		// grid.
		     		this.edtDrawing(selectedComponentRow);
                }

			// The selection is first emptied and then set to the single index, so listeners see
			// the old selection removed before the new one arrives.
			updateAggregator(Collections.<Integer>emptySet());
    		ArrayList<Integer> selectedIndexes=new ArrayList<Integer>();
    		short nLineNum=tc.index;
    		selectedIndexes.add(Integer.valueOf(nLineNum));
	    	updateAggregator(selectedIndexes);
	    	JToggleButton button = this.getButtonByIndex(nLineNum);
	    	this.scrollSelectionToMiddle(button);
	    	// Read from the redrawn grid at the same view position, which may now hold a different
	    	// entry than the one clicked.
	    	this.selectedModelElement = this.elements[selectedComponentRow][selectedComponentColumn];
			this.repaint();
    	} catch(Exception e)
    	{
    		logger.error(e,e);
    	}
    }

	/**
	 * Walks up the column from the row above until an empty cell or a backtick and answers true on
	 * the first "Z"; the cell itself is not examined.
	 */
	boolean isInsideStaticBlock(int rowCur, int colCur) {
		TreeCell tc;
		boolean isInsideStaticBlockValue = false;
		int ii;

		String symbolStr;

		for(ii=rowCur;ii>0;ii--){
			tc = this.aryTree2D.getCell((short) (ii-1), (short)colCur);
			if (tc == null)
			{
				break;
			}
			symbolStr = tc.symbol;
			if(symbolStr.equals("`"))
			{
				break;
			}
			if(symbolStr.equals("Z"))
			{
				isInsideStaticBlockValue = true;
				break;
			}
		}
		return isInsideStaticBlockValue;
	}

	/**
	 * Every registered button is reset to the plain background first, so a click clears earlier
	 * highlight colours.
	 */
	public void actionOfMousePressed(MouseEvent ev)
	{
		resetButtonBackgrounds();
		Point pt;

		JToggleButton button=null;
		try
		{
			// The panel itself also uses standardMouseAdapter, so a press on empty panel space has
			// a non-button source; the cast then throws and the press is ignored.
			try
			{
				button =  (JToggleButton) ev.getSource();
				pt = this.getPoint(button);
			} catch(Exception e) { return; }
			pt = this.getPoint((JToggleButton) ev.getSource());
			// Split buttons and placeholders are not in buttonToGridMap, so pressing them does
			// nothing more.
			if (pt!=null)
			{
				this.mousePressedOrKeyPressedAction(pt);
			}
		} catch(Exception e) { logger.error(e,e); }
	}

	/**
	 * Finds the model index of every highlight in the source and selects those indices.
	 */
private void determineModelIndices()
    {
	 // findCode gets the highlight's line and its group plus one, and -1 is treated as not found.
	 // A found index is stored as the highlight's rank, which cycling matches against, and
	 // duplicates collapse in the set.
	 int bVSizeOfViewerModel = -1;

	Collection<Integer> highlights = new HashSet<Integer>();

	 try
	 {
	 for (Highlight h: aggregator.getHighlights())
	 {

		try
		{
			// A failure for one highlight, such as a missing model grid, is logged and the others
			// are still tried.
			bVSizeOfViewerModel = this.aryTree2D.findCode(h.getIndex(),h.getGroup()+1);
			if ( bVSizeOfViewerModel != -1 )
			{
				h.setRank(bVSizeOfViewerModel);
				highlights.add(bVSizeOfViewerModel);
			 }
		}
		catch(Exception e) { logger.error(e,e); }
	  }
	 } catch(Exception e) {}
	 // When no highlight maps to the model, the aggregator keeps its previous selection.
	 if(!highlights.isEmpty())
	 {
			aggregator.setSelectedLines(new ArrayList<Integer>(highlights));
	 }
}

	/**
	 * The first argument says whether to rebuild. A rebuild starts the worker when the graph
	 * string holds at least one separator, and otherwise clears the model. Without a rebuild, only
	 * the highlights are remapped and recoloured.
	 */
	private void determineIndiciesAfterPopulatingModelViewerIfNeeded(boolean abTheframesForTheModelRequest0,String fileName,String finalHLedClass)
	{
		if (abTheframesForTheModelRequest0)
		{
                	this.removeAll();
                	lines.clear();
			// The presence of source is recorded before the worker starts so a later change can
			// tell that this model was built without it.
			if (null != finalHLedClass && 0 != finalHLedClass.length() && finalHLedClass.contains(GRAPH_ELEMENTS_SEPARATOR))
                	{
                        	this.modelFromOriginalSource = aggregator.isSourcePresent(fileName);
				startSwingWorker(finalHLedClass);
			}
			else
			{
				// An empty or unusable graph clears both grids and priorClassName, so the next
				// change of any class triggers a rebuild.
				this.elements=null;
				this.aryTree2D=null;
				priorClassName = "";
				repaint();
			}
		}
		else
		{
			// Selection colours are rebuilt from scratch: reset, remap, recolour, and then a
			// deferred scroll to the first selected line.
			if (!fileName.isEmpty())
			{
				resetButtonBackgrounds();
				determineModelIndices();
				List<Integer>selectedLines=aggregator.getSelectedLines();
				updateButtonBackground(selectedLines);
				if (selectedLines.size() > 0)
				{
					// Deferred so the scroll runs after the recolouring; any failure, such as an
					// index whose button is not shown, is silently dropped.
					SwingUtilities.invokeLater(new Runnable() { @Override
						public void run()
						{
							try
							{
								int nIndex = selectedLines.get(0);
								JToggleButton button = getButtonByIndex(nIndex);
								scrollSelectionToMiddle(button);
							}
							catch (Exception e) {}
						}
					});
				}
			}
		}
	}

	/**
	 * Adds the cell at (row, column) to the expansion list with the current connector shift and
	 * returns (column, row+1) when the next row in the same column holds a cell, else null.
	 */
	Point drawThenGetLeftChild(int rowCur, int colCur)
	{
		TreeCell tc = this.aryTree2D.getCell((short) rowCur, (short)colCur);
		if (tc != null)
		{
			tc.connectorOffset = (short) this.methodNumOfConnectors;
			newTreeModelElementsList.add(tc);
		}
		int nextRow = rowCur+1;
		if (nextRow<this.verticalSize && this.aryTree2D.getCell((short)nextRow, (short)colCur) != null)
		{
			return new Point(colCur,nextRow);
		}
		return null;
	}

	/**
	 * Collects the cells below the given one, then walks back up to the start row
	 * and expands every split found to the right of the parents.
	 */
	void expandFromSplit(int methodBeginRow, int methodBeginCol, boolean fromSplit)
	{
		// methodMaxCol grows to cover the view column of each branch: begin column 4 with 3
		// connectors makes it at least 1.
		if (methodBeginCol-methodNumOfConnectors>methodMaxCol)
		{
			methodMaxCol=methodBeginCol-methodNumOfConnectors;
		}
		int rowCur=methodBeginRow;
		int colCur=methodBeginCol;
		// Walks down the column one cell at a time; at the bottom it climbs parents back to the
		// start row and expands each split found to the right of a marked parent.
		while (true)
		{
			Point thePoint = this.drawThenGetLeftChild(rowCur,colCur);
			if (thePoint == null)
			{
				int parentRow=rowCur;
				int parentCol=colCur;
				try
				{
					while (parentRow>methodBeginRow)
					{
						FlaggedPoint parent = getParent(parentRow,parentCol,fromSplit);
						if (parent==null)
						{
							throw new Exception("parent is null AT2D element");
						}
						parentRow=(int) parent.getY();
						parentCol=(int) parent.getX();
						// A negative row marks a parent that may have a split to its right; the
						// first occupied cell right of it is checked and, if it is a backtick,
						// that branch is expanded recursively, while the climb goes on from the
						// positive row.
						if (parentRow<0)
						{
							boolean foundSplit=false;
							parentRow*=-1;
							int splitCol=-1;
							boolean splitFromSplit=false;
							int col=parentCol+1;
							while (col<horizontalSize)
							{
								TreeCell tc = this.aryTree2D.getCell((short)parentRow,(short)col);
								if (tc==null)
								{
									col++;
									continue;
								}
								if (tc.symbol.equals("`"))
								{
									splitCol=col;
									foundSplit=true;
									if (parent.isFlagged())
									{
										splitFromSplit=true;
									}
								}
								break;
							}
							if (foundSplit)
							{
								expandFromSplit(parentRow,splitCol,splitFromSplit);
							}
						}
					}
				}
				catch (Exception e)
				{
					// A missing parent stops this branch; the cells collected so far stay in the
					// list and are still drawn.
					logger.error(e,e);
				}
				return;
			}
			rowCur=(int) thePoint.getY();
			colCur=(int) thePoint.getX();
			// Tracks the lowest row reached so calledByEDTDrawing can size the view grid.
			if (rowCur>methodMaxRow)
			{
				methodMaxRow=rowCur;
			}
		}
	}

	void expandTreeUnderButton(int methodBeginRow, int methodBeginCol)
	{
		expandFromSplit(methodBeginRow,methodBeginCol,false);
	}

	/**
	 * From any other thread the drawing is queued and this call returns before it happens; on the
	 * event thread it runs at once.
	 */
	public void edtDrawing(short row)
	{
		if (!SwingUtilities.isEventDispatchThread())
		{
			SwingUtilities.invokeLater(new Runnable() { @Override public void run() { edtDrawing(row); } });
			return;
		}
		calledByEDTDrawing(row);
	}

	/**
	 * Draws the class column when row is 0, otherwise the class column combined with the expanded tree.
	 */
	void calledByEDTDrawing(short row)
	{
		// The wait cursor and a fresh maximum of 100 are set only when the bar is still at 0, so a
		// drawing during a running progress leaves them alone.
		if (MainView.getProgressBarPercentComplete() == 0.0)
		{
			startWaitCursor();
			firePropertyChange("setMaxProgress",0,100);
		}
		short colsOfView=-1;
		int rowsOfView=-1;
		// For the class column the width is fixed at 5, and the height is the run of occupied rows
		// in column 0, at least 4: rows 0 to 6 filled with row 7 empty give 7, two rows give 4.
		if (row==0)
		{
			colsOfView=horizontalSize;
			if (row==0)
			{
				colsOfView=5;
			}
			firePropertyChange("showProgress",0,0);
			classRowsOfColZero=-1;
			for (short rowIdx=0;rowIdx<verticalSize;rowIdx++)
			{
				if (this.aryTree2D.getCell(rowIdx,(short)0)==null)
				{
					classRowsOfColZero=rowIdx;
					break;
				}
			}
			if (classRowsOfColZero<0)
			{
				classRowsOfColZero=verticalSize;
			}
			rowsOfView=classRowsOfColZero;
			if (rowsOfView<4)
			{
				rowsOfView=4;
			}
		}
		setBackground(ViewerEntry.BACKGROUND_COLOR);
		try
		{
			if (row>0)
			{
				// The height is the largest of the deepest expanded row plus one, the class column
				// rows, and the inner class rows when that column is shown; the width is
				// methodMaxCol+1, at least 5.
				newVerticalSizeViewer=(short)(methodMaxRow+1);
				if (newVerticalSizeViewer<classRowsOfColZero)
				{
					newVerticalSizeViewer=(short)classRowsOfColZero;
				}
				if (useColOneModelElementsList && newVerticalSizeViewer<innerClassRowsOfColOne)
				{
					newVerticalSizeViewer=(short)innerClassRowsOfColOne;
				}
				newHorizontalSizeViewer=(short)(methodMaxCol+1);
				if (newHorizontalSizeViewer<5)
				{
					newHorizontalSizeViewer=5;
				}
				firePropertyChange("showProgress",0,0);
				// The combined list runs class column, inner class column, expanded tree;
				// placeElement follows that order, so a later list wins when two cells share a
				// position.
				int size=colZeroModelElementsList.size();
				for (short idx=0;idx<size;idx++)
				{
					TreeCell tc = colZeroModelElementsList.get(idx);
					combineModelElementsList.add(tc);
				}
				if (useColOneModelElementsList)
				{
					int colOneSize=colOneModelElementsList.size();
					for (short idx=0;idx<colOneSize;idx++)
					{
						TreeCell tc = colOneModelElementsList.get(idx);
						combineModelElementsList.add(tc);
					}
				}
				firePropertyChange("showProgress",0,0);
				try
				{
					int treeSize=newTreeModelElementsList.size();
					for (short idx=0;idx<treeSize;idx++)
					{
						TreeCell tc = newTreeModelElementsList.get(idx);
						combineModelElementsList.add(tc);
					}
				}
				catch (Exception e)
				{
					logger.error(e);
				}
				resetViewer(newVerticalSizeViewer,newHorizontalSizeViewer,combineModelElementsList);
				int combinedSize=combineModelElementsList.size();
				for (short idx=0;idx<combinedSize;idx++)
				{
					drawFromOneElement(combineModelElementsList.get(idx));
				}
			}
			else
			{
				firePropertyChange("showProgress",0,0);
				// methodMaxCol is 0 while the class column is drawn, which keeps placeElement from
				// drawing row-0 split lines.
				methodMaxCol=0;
				draw0Column0RowPackageCol(rowsOfView,colsOfView);
				resetViewer(rowsOfView,colsOfView,colZeroModelElementsList);
				int size=colZeroModelElementsList.size();
				firePropertyChange("showProgress",0,0);
				for (short idx=0;idx<size;idx++)
				{
					drawFromOneElement(colZeroModelElementsList.get(idx));
				}
				firePropertyChange("showProgress",0,0);
			}
		}
		catch (Exception e)
		{
			logger.error(e,e);
		}
		// The progress bar is hidden and the cursor restored whether or not drawing failed.
		aggregator.setViewMode(SearchType.NONE);
		firePropertyChange("showLastProgress",99,100);
		stopWaitCursor();
	}

	/**
	 * A cell whose symbol has no icon is not placed, and its placeholder from resetViewer stays.
	 * The entry's label comes from icon.toString().
	 */
	void drawFromOneElement(TreeCell tc)
	{
		Icon icon = getIcon(tc.symbol);
		if (null != icon)
		{
			short col = (short)(tc.column - tc.connectorOffset);
			short row = tc.row;
			ViewerEntry ve = new ViewerEntry(icon, icon, icon.toString(), tc.beginLine, tc.beginColumn, tc.endLine, tc.endColumn, tc.index, tc.connectorOffset);
			try
			{
				placeElement(row,col,ve);
			}
			catch (Exception e)
			{
				// A failed placement only restores the cursor; other cells are still placed by the
				// caller's loop.
				stopWaitCursor();
			}
		}
	}

	/**
	 * Collects the occupied run of column 0 with offset 0; on row 0 it also adds the first three
	 * cells of the first occupied column right of column 0.
	 */
	void draw0Column0RowPackageCol(int rowsOfView, int colsOfView)
	{
		colZeroModelElementsList.clear();
		lines.clear();
		int col=0;
		for (short row=0;row<rowsOfView;row++)
		{
			TreeCell tc = this.aryTree2D.getCell(row,(short)col);
			if (tc==null)
			{
				break;
			}
			tc.connectorOffset=0;
			colZeroModelElementsList.add(tc);
			if (row==0)
			{
				// the first row also shows the first three cells of the first filled column
				short firstCol=0;
				for (short c=1;c<horizontalSize;c++)
				{
					if (null != this.aryTree2D.getCell(row,c))
					{
						firstCol=c;
						break;
					}
				}
				// The offset firstCol-4 shows those cells at view column 4, the last of the five:
				// first column 9 gives offset 5, first column 2 gives offset -2.
				short offset=0;
				if (firstCol>0)
				{
					offset=(short)(firstCol-4);
				}
				// With no occupied column to the right, firstCol stays 0, and the first three
				// column-0 cells are added a second time at the same positions.
				for (short r=0;r<3;r++)
				{
					TreeCell headerCell = this.aryTree2D.getCell(r,firstCol);
					if (headerCell==null)
					{
						break;
					}
					headerCell.connectorOffset=offset;
					colZeroModelElementsList.add(headerCell);
				}
			}
		}
	}

	public void startSwingWorker(String graphString)
	{
		task = new ModelViewerWorker(graphString);
		// The listener is added before start so the STARTED state reaches propertyChange and shows
		// the progress bar.
		task.addPropertyChangeListener(this);
		task.start();
	}

	/**
	 * Places the passed highlights back in the tree model.
	 */
	private void updateButtonBackground(List<Integer> selectedLines)
	{
		// Re-queued onto the event thread when called elsewhere, since it changes button colours.
		if (!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(new Runnable() { @Override public void run() { updateButtonBackground(selectedLines); } });
            return;
        }

		JToggleButton button=null;
		Highlight h=null;

		// Outside an animation a button takes the colour of its highlight's painter when there is
		// one; during an animation, or without a colour, it takes backgroundColor.
		boolean useOrgBack = !isAnimating;

		for  (int i=0; selectedLines.size()>i; i++ )
		{
 			int n = selectedLines.get(i).intValue();

 			button = getButtonByIndex(n);
 			if (button == null)
 			{
 				button = getButtonByIndex(n);
 			}

			if (null != button)
			{
				button.setOpaque(true);

			try {
				h = aggregator.findHighlight(n);
				Color c = null;
	 			if (h != null)
	 			{
	 				c = getButtonBackgroundColor(h);
	 			}

				// An index with no shown button is skipped; getButtonByIndex may have started a
				// redraw for it.
				button.setBackground(c != null && useOrgBack ? c : backgroundColor);

				// Each coloured button is scrolled to in turn, so the view ends on the last one in
				// the list.
				scrollSelectionToMiddle(button);

                                }
                        catch (Exception e) { logger.error(e.toString() + " for index = " + n  + " of class " + aggregator.getFileName() + " method = " + aggregator.getStartLine()); }

			}
		}
		this.repaint();
	}
	/**
	 * A button with height 0 has not been laid out yet, so nothing is scrolled.
	 */
	private void scrollSelectionToMiddle(JToggleButton button)
	{
		if (button == null)
		{
			return;
		}
		int h = button.getHeight();
		if (h==0)
                {
                	return;
                }
        	int w = button.getWidth();
	        int posX = button.getX();
        	int posY = button.getY();
	        // The button centre decides the case; rowStart2, half the button height, shrinks the
	        // visible area's far edges in the visibility tests.
	        int posX2 =  posX+w/2;
        	int posY2 =  posY + h/2;
        	int rowStart2 =  h/2;

		Point viewPosition;
		int viewHeight, viewWidth;
		JViewport viewPort;
		int maxY, maxX;
		Point m;

		viewPort = scrollPane.getViewport();
			viewPosition = viewPort.getViewPosition();
			viewHeight = viewPort.getHeight();
			viewWidth = viewPort.getWidth();
			m = this.getMaxRowAndColumnComponentsBoundInPoint();//Max Column and Row
			maxY = m.y;
			maxX = m.x;
			// A centre inside the first screenful is shown by scrolling to the top-left corner
			// unless it is already visible.
			if (posY2 < viewHeight && posX2 <viewWidth)
			{
				//fits in the first screen, so show it from the top left unless it is visible already
				if(viewPosition.y<posY2 && viewPosition.y+viewHeight-rowStart2>posY2 && viewPosition.x<posX2 && viewPosition.x+viewWidth-rowStart2>posX2)
				{
					return;
				}
				else
				{
					viewPosition.y=0;
					viewPosition.x=0;

					viewPort.setViewPosition(viewPosition);
				}

			}
			else if (viewPosition.y<posY2 && viewPosition.y+viewHeight-rowStart2>posY2 && viewPosition.x <posX2 && viewPosition.x+viewWidth-rowStart2>posX2)
			{
				return;
			}
			else if (viewPosition.x<posX2 && viewPosition.x+viewWidth-rowStart2>posX2)//VERTICAL SCROLL
			{
				// With the centre visible horizontally, only the vertical position moves, centred
				// on the button and kept between 0 and maxY minus viewHeight: height 400 and
				// centre 900 with maxY 1000 give 700, clamped to 600.
				int viewMaxY = maxY - viewHeight;
				int viewCenterItemY = posY2 - viewHeight/2;
                                if (viewCenterItemY - viewMaxY >0)
                                {
                                        viewCenterItemY-=(viewCenterItemY - viewMaxY);

                                }
                                if (viewCenterItemY < 0)
                                {
                                        viewCenterItemY = 0;
                                }

				viewPosition.y = viewCenterItemY;
				viewPort.setViewPosition(viewPosition);
	 		}
			else
			{
				// Otherwise both axes are centred and clamped in the same way, with the width
				// estimate from getMaxRowAndColumnComponentsBoundInPoint.
				int viewMaxY = maxY - viewHeight;
				int viewMaxX = maxX - viewWidth;
				int viewCenterItemY = posY2 - viewHeight/2;
				int viewCenterItemX = posX2 - viewWidth/2;
				if (viewCenterItemY - viewMaxY >0)
				{
					viewCenterItemY-=(viewCenterItemY - viewMaxY);
				}
				if (viewCenterItemY < 0)
				{
					viewCenterItemY = 0;
				}
				viewPosition.y = viewCenterItemY;
				if (viewCenterItemX - viewMaxX >0)
				{
					viewCenterItemX-=(viewCenterItemX - viewMaxX);
				}
				if (viewCenterItemX < 0)
				{
					viewCenterItemX = 0;
				}

				viewPosition.x = viewCenterItemX;
				viewPort.setViewPosition(viewPosition);
			}
                }

	private Color getButtonBackgroundColor(Highlight h)
	{
		Color c = null;
		// The painter must be a DefaultHighlightPainter; another type throws ClassCastException,
		// which updateButtonBackground catches and logs.
		DefaultHighlighter.DefaultHighlightPainter painter = (DefaultHighlighter.DefaultHighlightPainter)h.getPainter();
		if (painter!=null)
		{
			c = painter.getColor();
		}
		return c;
      	}

	/**
	 * Returns the button shown for the given model index. When it is not shown,
	 * the tree holding it is drawn and null is returned.
	 */
	private JToggleButton getButtonByIndex(int sourceIndex)
	{
		// The column-one flag is reset on every call, so a call also changes what the next
		// calledByEDTDrawing includes.
		JToggleButton button=null;
		useColOneModelElementsList=false;
		int modelLinesBindSstartLine=-1;
		int modelLinesBindSendLine=-1;
		int modelLinesBindSendCol=-1;
		// Indices 0 and below never match a button.
		if (sourceIndex>0)
		{
			try
			{
				// Searches the shown grid column by column within the size resetViewer last used,
				// so the top-most match in the left-most column wins.
				short vButtonRows =  this.oldVerticalSizeViewer;
				short vButtonCols = this.oldHorizontalSizeViewer;
				boolean found=false;
				int currRow=-1;
				int currCol=-1;
				int i=-1;
				int j=-1;
				for (i=0;vButtonCols>i;i++)
				{
					for(j=0;vButtonRows>j;j++)
					{
						ViewerEntry viewerEntry = this.elements[j][i];
						if (viewerEntry!=null)
						{
							if (viewerEntry.getCode1() == sourceIndex)
							{
								button=(JToggleButton)viewerEntry.getComponent();
								found=true;
								break;
							}
						}
					}
					if (found)
					{
							break;
					}
				}
				// Not shown: the cell is found in the model grid, and its parents are climbed
				// until column 0 to learn which tree to expand.
				if (!found)
				{
					vButtonRows  = this.verticalSize;
					vButtonCols = this.horizontalSize;
					for (i=0;vButtonCols>i;i++)
					{
						for(j=0;vButtonRows>j;j++)
						{
							TreeCell tc = this.aryTree2D.getCell((short)j,(short)i);
							if (tc!=null && tc.index==sourceIndex)
							{
								found=true;
								break;
							}
						}
						if (found)
						{
							while (i>=0)
							{
								// The sign of the parent's row only marks splits, so it is dropped
								// here.
								FlaggedPoint parentCoordinates = getParent(j,i,false);
								if (parentCoordinates==null)
                            					{
                                					throw new Exception("parent Can not be NULL");
                            					}
								j=(int) parentCoordinates.getY();
								i=(int) parentCoordinates.getX();
								if (j<0)
								{
									j*=-1;
								}
								if (i==0)
								{
									currRow=j;
									currCol=i;
									break;
								}
								TreeCell tcParent = this.aryTree2D.getCell((short)j,(short)i);
								// The first "(" or "K" met on the climb outside column 0 is
								// remembered as the start of the tree, with its connector offset,
								// and switches on the inner class column.
								if (!useColOneModelElementsList)
								{
									if (tcParent.symbol.equals("(") || tcParent.symbol.equals("K"))
									{
										modelLinesBindSstartLine=tcParent.connectorOffset;
										modelLinesBindSendLine=j;
										modelLinesBindSendCol=i;
										if (i!=0)
										{
											useColOneModelElementsList=true;
										}
									}
								}
							}
							// With an inner class, its column is rebuilt from the column-0
							// ancestor and the tree under the remembered cell is added without
							// resetting the maxima; otherwise the tree under the column-0 ancestor
							// is built with a reset.
							if (useColOneModelElementsList)
							{
         					     		if(     colOneModelElementsList!=null)
         					     		{
         					 			colOneModelElementsList.clear();
         					 			innerClassNumOfConnectors = 0;
         					     		}

								buildArrayOfInnerClass(currRow,currCol,true);
								buildTreeUnderButton(modelLinesBindSendLine,modelLinesBindSendCol,false,modelLinesBindSstartLine);
							}
							else
							{
								 innerClassNumOfConnectors = 0;
	 							buildTreeUnderButton(currRow,currCol,true,0);
							}
							// The drawing is done here but the method still returns null, so
							// callers get no button on a call that caused a redraw. Any exception
							// on the way also gives null.
							this.edtDrawing((short)j);
							return button;
						}
					}
				}
				return button;
			}catch(Exception e2)
			{
			}
		}
 		return button;
	}

	/**
	 * Only buttons in buttonToGridMap have a point, so a split or placeholder button throws
	 * NullPointerException here.
	 */
	private short getLineBeg(JToggleButton button)
	{
		Point p = this.buttonToGridMap.get(button);
		int rowIndex  = (int) p.getX();
         	int colIndex = (int) p.getY();
		return this.elements[rowIndex][colIndex].getBounds().getBeginLine();
	}

	/**
	 * Returns null for buttons not in buttonToGridMap, which actionOfMousePressed uses to ignore
	 * splits.
	 */
	Point getPoint(JToggleButton comp)
	{
		return this.buttonToGridMap.get(comp);
	}

	/**
	 * Same lookup as getLineBeg, returning the whole line and column range of the entry.
	 */
	private LineColumnInfo getModelElementLinesColumns(JToggleButton button)
	{
		Point p = this.buttonToGridMap.get(button);
		int rowIndex  = (int) p.getX();
		int colIndex = (int) p.getY();
		return this.elements[rowIndex][colIndex].getBounds();
	}
	/**
	 * Model index of the cell behind a registered button, found through code2 as in
	 * mousePressedOrKeyPressedAction; -1 when that model cell is empty.
	 */
	private int getSelectedIndex(JToggleButton button)
	{
		Point p = this.buttonToGridMap.get(button);
		int rowIndex  = (int) p.getX();
         	int colIndex = (int) p.getY();

		// Named a split width here, code2 is the same column shift used everywhere else to reach
		// the model cell.
		short splitWidthInCol=this.elements[rowIndex][colIndex].getCode2();
		TreeCell tc = this.aryTree2D.getCell((short) rowIndex, (short)(colIndex+splitWidthInCol));
		if (tc==null)
		{
			return -1;
		}
		return tc.index;
	}

	/**
	 * The model cell's rewindIndex names the index of another entry; 0 means none.
	 */
	private ViewerEntry getSelectedRewindModelElement(JToggleButton button)
	{
		ViewerEntry veTarget=null;
		Point p = this.buttonToGridMap.get(button);
		int rowIndex  = (int) p.getX();
         	int colIndex = (int) p.getY();
		short splitWidthInCol=this.elements[rowIndex][colIndex].getCode2();
		TreeCell tc = this.aryTree2D.getCell((short) rowIndex, (short)(colIndex+splitWidthInCol));
		if (tc!=null)
		{
			short lineStart=tc.rewindIndex;

			if (lineStart!=0)
			{
				// Searches every row, but only columns from the button's column leftward, row by
				// row, so the top-most match wins.
				for (int i=0;i<this.elements.length;i++)
				{
					for (int j=colIndex;j>=0;j--)
					{
						veTarget = this.elements[i][j];
						if (veTarget!=null)
						{
							if (veTarget.getCode1()==lineStart)
							{
								return veTarget;
							}
						}
					}
				}
			}
		}
		return null;

	}

	/**
	 * Loads the icon map from the CSV resource. Each line holds a description,
	 * the symbol used as key and the number of the icon file.
	 *
	 * @throws FileNotFoundException if the resource is missing
	 */
	private static void generateIconMap() throws FileNotFoundException
	{
		// The name has no leading slash, so getResourceAsStream looks it up relative to this
		// class's package.
		Class<ModelViewer> cls = ModelViewer.class;
		InputStream inputStream = cls.getResourceAsStream(ICON_MAP_FILE);
		if (null == inputStream)
        {
        	throw new FileNotFoundException(ICON_MAP_FILE);
        }
		Scanner scanner = new Scanner(inputStream);
		try
		{
		// Only lines with exactly three comma-separated fields are mapped: the second is the key
		// symbol, and the third is a number formatted to three digits for the file name. An entry
		// "Class,(,7" loads resources/007.png under key "(".
		while (scanner.hasNext())
		{
			String line = scanner.nextLine();
			String[] elements = line.split(",");
			if (elements.length == 3)
			{
				// A third field that is not a whole number throws NumberFormatException, which the
				// static initializer does not catch, so loading the class fails.
				ImageIcon icon = SumUtil.loadIcon(cls,String.format("resources/%03d.png",Integer.valueOf(elements[2])),elements[0]);
				iconMap.put(elements[1], icon);
			} else {
				if (elements.length > 1 && !elements[1].equals("?"))
				{
					// other entries are not mapped
				}
			}
		}
		}
		finally
		{
			scanner.close();
		}
	}

	/**
	 * Shows legend for the colors and icons displayed in the Viewer.
	 */
	private void showLegend()
	{
		// Nothing is rebuilt without a drawn grid; the legend field then keeps any earlier legend
		// or stays null.
		if (null != elements && elements.length > 0)
		{
			HashMap<Integer, ViewerEntry> legendMap = new HashMap<Integer, ViewerEntry>();
			try
			{
				ViewerEntry[][] gridButtons = elements;
				for (ViewerEntry[] buttonRow : gridButtons)
				{
					for (ViewerEntry ve : buttonRow )
					{
						if (ve != null)
						{
							JToggleButton button = (JToggleButton) ve.getComponent();
							Icon icon = button.getIcon();
							// Entries are deduplicated by icon hash plus 37 times the label hash,
							// so each icon and label pair appears once.
							int iconHash = null == icon ? 0 : icon.hashCode();
							String label = ve.getLabel();
							int mapKey = iconHash + 37* (null == label ? 0 : label.hashCode());
							legendMap.put(mapKey,ve);
						}
					}
				}
			}
			catch (Exception e) { logger.error(e.toString()); }
			Set<Map.Entry<Integer, ViewerEntry>> legendSet = legendMap.entrySet();
			List<ViewerEntry> l2 = new ArrayList<ViewerEntry>();
			for (Map.Entry<Integer, ViewerEntry> entry : legendSet)
			{
				l2.add(entry.getValue());
			}
			// Sorted with ViewerEntry's natural ordering; entries labelled "Empty" are left out of
			// the list.
			Collections.sort(l2);
			DefaultListModel listModel = new DefaultListModel();
			for (ViewerEntry ve: l2)
			{
				if (!ve.getLabel().equals("Empty"))
					listModel.addElement(ve);
			}
			this.legend = new JPanel();
			JList list = new JList(listModel);
			list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			list.setFixedCellHeight(20);
			list.setCellRenderer(new LegendRenderer());
			JScrollPane scrollPane = new JScrollPane();
			int prefWidth = 300;
			// The height counts all distinct entries plus one row, including any "Empty" one left
			// out: 6 entries give 20 × 7 = 140 pixels.
			int prefHeight = list.getFixedCellHeight() * (legendSet.size() + 1);
			scrollPane.setPreferredSize(new Dimension(prefWidth,prefHeight));
			scrollPane.setViewportView(list);
			this.legend.add(scrollPane);

		}

		// The dialog is built on the event thread and is not modal, so the viewer stays usable;
		// without a legend a message asks the user to pick a node first.
		SwingUtilities.invokeLater(new Runnable() { @Override public void run() {
			String title = border.getTitle() + " Model Legends";
			if (null != legend)
			{
				JDialog dialog = new JOptionPane(legend, JOptionPane.PLAIN_MESSAGE).createDialog(ModelViewer.this, title);
				dialog.setModal(false);
				dialog.pack();
				dialog.setVisible(true);
			}
			else
				SumUtil.showMessage(ModelViewer.this, "To see the Graph, first click on the node of the built model", title, JOptionPane.INFORMATION_MESSAGE, null);
		} });
	}

	private void showKeyHelp(){
		MainView.restoreStatusMessageLabelForeground();
		MainView.setStatusText(Const.iconLegendHintFull,Color.BLUE);
	}
	/**
	 * Clearing the help text undoes showKeyHelp when the pointer leaves the panel or a button.
	 */
	private void hideKeyHelp(){
		MainView.setHelpTextMouseSenceHlp("");
	}

	/**
	 * resetViewer and placeElement both call this for each entry, so it adds standardMouseAdapter
	 * only when getListeners does not report it already.
	 */
	private void addMouseAdapterToElement(ViewerEntry ve)
	{
		JToggleButton button = (JToggleButton) ve.getComponent();
		MouseAdapter[] mouseAdapters = button.getListeners(MouseAdapter.class);
		boolean found = false;
		for (MouseAdapter adapter: mouseAdapters)
		{
			if (adapter.equals(standardMouseAdapter))
			{
				found=true;
				break;
			}
		}
		if (!found)
		{
			button.addMouseListener(this.standardMouseAdapter);
		}
	}
	/**
	 * Shared by the panel, the placeholders and every entry: popup clicks open the legend, left
	 * presses select, and entering grabs focus for the key handler.
	 */
	private final  MouseAdapter standardMouseAdapter=new MouseAdapter()
	{

    	// Popup triggering differs by platform, on press for some and release for others, so both
    	// handlers check it.
    	private boolean handlePopupTrigger(MouseEvent me)
    	{
    		boolean handled=false;
        	if(me.isPopupTrigger())
	        {
        		showLegend();
        		handled=true;
        	}
        	return handled;
    	}
		@Override
		public final void mouseReleased(MouseEvent me)
    	{
    		handlePopupTrigger(me);
    	}

		@Override
		public final void mousePressed(MouseEvent me)
    	{
			if (true == handlePopupTrigger(me))
			{
				return;
			}
			// Only a press with the first button held selects; other buttons do nothing unless
			// they are the popup trigger.
			int nInputEventMask=InputEvent.BUTTON1_DOWN_MASK;
			if ((me.getModifiersEx() & nInputEventMask) == nInputEventMask)
			{
				actionOfMousePressed(me);
			}
		}
		@Override
		public void mouseExited(MouseEvent me)
		{
			hideKeyHelp();
		}
		@Override
		public void mouseEntered(MouseEvent me)
		{
			// Taking focus on entry lets the KeyHandler receive keys without a click.
			if (!ModelViewer.this.hasFocus())
			{
				ModelViewer.this.requestFocusInWindow(true);
			}
			// Any rewind marking left from a button is cleared; the key help is shown only with a
			// drawn grid and no progress bar.
			unhighlightRewind();
			if (elements!=null && !MainView.isProgressBarVisible())
			{
				showKeyHelp();
			}
		}
	};

	/**
	 * Added only to non-split entries, for source tooltips, rewind marking and selection on
	 * release.
	 */
	private final MouseAdapter nonblankMouseAdapter=new MouseAdapter()
	{
		// selectedIndexes is reused by every release, cleared and refilled with one index each
		// time. lastToolTipText holds the tooltip to restore on exit and is empty when nothing was
		// replaced.
		private Collection<Integer> selectedIndexes = new HashSet<Integer>();
		String lastToolTipText="";

		@Override
		public void mouseEntered(MouseEvent me)
		{
			super.mouseEntered(me);
			// With Control or Alt held the tooltip and rewind marking are skipped; Alt alone
			// selects the button just entered as if clicked.
			if (!me.isControlDown()&&!me.isAltDown())
			{
				JToggleButton button = (JToggleButton) me.getSource();
				String buttonToolTip=button.getToolTipText();
				// Only tooltips that KeywordFilter calls non-keywords are replaced with the source
				// text of the entry's line and column range.
				if(KeywordFilter.isNonKeyword(buttonToolTip))
				{
					LineColumnInfo linesToBestow = getModelElementLinesColumns(button);

					if (null==linesToBestow)
					{
						return;
					}
					try
					{
						button.setCursor(MainView.HandCursor);
						String srcTip = aggregator.getSourceByLinesColumns(linesToBestow);
						srcTip=srcTip.trim();
						lastToolTipText=buttonToolTip;
						button.setToolTipText(srcTip);
						unhighlightRewind();
						// When the model cell names a rewind index, that entry and the entry under
						// the pointer are marked until the pointer enters another button or the
						// panel.
						ViewerEntry ve = getSelectedRewindModelElement(button);
						if (ve != null)
						{
							rewindModelElement=ve;
							Point p = ModelViewer.this.buttonToGridMap.get(button);
							short colIndex = (short) p.getY();
							short rowIndex  = (short) p.getX();
							terminalModelElement = ModelViewer.this.elements[rowIndex][colIndex];
							highlightRewind();
						}
					}
					catch (Exception exception){}
				}
			}
			if (me.isAltDown())
			{
				actionOfMousePressed(me);
			}
		}
		@Override
		public void mouseExited(MouseEvent me)
		{
			super.mouseExited(me);
			if (lastToolTipText.length()>0)
			{
				((JToggleButton)me.getSource()).setToolTipText(lastToolTipText);
				lastToolTipText="";
			}
		}

        // A release selects the cell's model index in the aggregator; a button with an empty model
        // cell leaves the selection alone.
        @Override
        public final void mouseReleased(MouseEvent me)
        {
        JToggleButton button = (JToggleButton) me.getSource();
        int index = ModelViewer.this.getSelectedIndex(button);
        if (index!=-1)
        {
        	selectedIndexes.clear();
        	selectedIndexes.add(index);
        	updateAggregator(selectedIndexes);
        }
        }
	};

	private final KeyHandler modelViewerKeyAdapter = new KeyHandler();

        /**
         * Replaces the aggregator's selection with a copy of the given indices and notifies with
         * this panel as source, which setAggregator's listener answers by recolouring.
         */
        private void updateAggregator(Collection<Integer> selectedIndexes)
        {
        	if (null != aggregator)
			{
				aggregator.disableAnimateButtonIfVisible2();
				aggregator.setSelectedLines(new ArrayList<Integer>(selectedIndexes));
				aggregator.notifyChange(this);
			}
        }

	public final void setBorderTitle(String title)
	{
		this.border.setTitle(title);
	}

	/**
	 * Connector lines are drawn after the children so they are not painted over.
	 */
	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		if(this.lines.isEmpty())
		{
			return;
		}

		// The first line's split component gives the button size once; every later line uses the
		// same width and height.
		if (mvButtonWidth==0)
		{
			PointPair line=this.lines.get(0);
			Component component = this.gridToSplitComponentMap.get(line.end);
			mvButtonHeight=component.getHeight();
			mvButtonWidth=component.getWidth();
		}
		int midXStopComponent;
		int midYStopComponent;
		for(PointPair line: this.lines)
		{
			Point b=line.end;
			Point stopPoint = gridToSplitComponentMap.get(b).getLocation();

			// Each line runs from the right edge of its start button to the left edge of the split
			// at the split's vertical middle. A start at x 40 with width 30 and a split at
			// (200,120) with height 24 give a line from (70,132) to (200,132).
			midYStopComponent=stopPoint.y+mvButtonHeight/2;
			midXStopComponent=stopPoint.x;
			Component startComponent=this.fetchComponentFromGridMap(line.start);
			if (startComponent==null)
			{
				continue;
			}
			// A line whose start has no registered button is skipped.
			g.drawLine(startComponent.getX()+mvButtonWidth, midYStopComponent,midXStopComponent, midYStopComponent);
		}
	}

	/**
	 * Searches buttonToGridMap linearly for the button at the line point, so the cost grows with
	 * the number of buttons per line drawn.
	 */
	Component fetchComponentFromGridMap(Point point)
	{
		Set<Map.Entry<Component,Point>> gridToSplitComponentMapEntries=buttonToGridMap.entrySet();
		Iterator<Map.Entry<Component,Point>> iterator = gridToSplitComponentMapEntries.iterator();
		Map.Entry<Component,Point> entry;
		while (iterator.hasNext())
		{
			entry=iterator.next();
			Point b = entry.getValue();
			// grid points are stored as (row, column), line points as (column, row)
			if (point.x==b.y && point.y == b.x)
			{
				return entry.getKey();
			}

		}
		return null;
	}

	private void addLine(Point a, Point b)
	{
		PointPair line = new PointPair(a,b);
		lines.add(line);
	}

	/**
	 * Listeners are added before start so they see the worker's state changes from the beginning.
	 */
	public final void animate(long sleepTimeMilliseconds, List<Integer> modelIndices, boolean keepTrace, List<PropertyChangeListener> listeners)
	{
		ModelAnimator worker = new ModelAnimator(sleepTimeMilliseconds,modelIndices, keepTrace);
		for (PropertyChangeListener listener: listeners)
		{
			worker.addPropertyChangeListener(listener);
		}
		worker.start();
	}
	/**
	 * Steps through the given model indices, selecting and scrolling to each with a pause in
	 * between, then blinks the last button.
	 */
	private class ModelAnimator extends JPSwingWorker<Void,Void>
	{
		private final List<Integer> modelIndices;
		private final long sleepTimeMilliseconds;
		protected ModelAnimator(long sleepTimeMilliseconds,List<Integer> modelIndices, boolean keepTrace)
		{
			this.sleepTimeMilliseconds = sleepTimeMilliseconds;
			this.modelIndices = modelIndices;
			this.keepTrace=keepTrace;
		}
		@Override
		protected void done() {
			ModelViewer.this.aggregator.uncheckAnimateButton2();
		}

		@Override
		protected Void doInBackground()
		{
			// While this is set, updateButtonBackground paints backgroundColor, light green here,
			// instead of highlight colours.
			ModelViewer.this.isAnimating = true;
			runOnEdt(new Runnable() { @Override public void run() { resetButtonBackgrounds(); } });
			ModelViewer.this.backgroundColor=new Color(175,255,175);
			int index;
			JToggleButton button = null;
			for (Integer modelIndex : modelIndices)
			{
				index = modelIndex.intValue();

				// The last step uses the default colour; the test compares values, so an earlier
				// step with the same index as the last also gets it.
				if( (index==modelIndices.get(modelIndices.size()-1).intValue()) )
				{
					ModelViewer.this.backgroundColor=defaultBackgroundColor;
				}
				final int step = index;
				// The runnable stores its button in this array because locals it captures must be
				// effectively final; invokeAndWait makes the stored value visible after it
				// returns.
				final JToggleButton[] shown = new JToggleButton[1];
				runOnEdt(new Runnable() { @Override public void run() {
				if (!keepTrace)
				{
					resetButtonBackgrounds();
				}
                ModelViewer.this.aggregator.selectLine(step);
                ModelViewer.this.aggregator.notifyChange(ModelViewer.this);
			    shown[0] = getButtonByIndex(step);
			    scrollSelectionToMiddle(shown[0]);
			    repaint();
				} });
			    button = shown[0];
                // An interrupted sleep is ignored and the next step follows at once.
                try
                {
                	SumUtil.sleepMillis(sleepTimeMilliseconds);
                }
                catch (InterruptedException e) { }
			}

			ModelViewer.this.isAnimating = false;
			if(button!=null)
			{
				// blink the last button
				Color colorOrg = button.getBackground();
				// Five toggles at 100 ms starting from the original colour end on pink: pink,
				// original, pink, original, pink.
				Color colorCurrent=colorOrg;
				Color colorNew = Color.PINK;
				int nMaxTryMax=5;
				for (int nTry=0;nTry<nMaxTryMax; nTry++)
				{
				try
				{
					Thread.sleep(100);
				}
				catch(InterruptedException e)
				{
				}
				if (colorCurrent == colorOrg)
				{
					colorCurrent=colorNew;
				}
				else
				{
					colorCurrent=colorOrg;
				}
				final Color blinkColor = colorCurrent;
				final JToggleButton blinked = button;
				runOnEdt(new Runnable() { @Override public void run() {
				blinked.setBackground(blinkColor);
				repaint();
				} });
                }
			}

			return null;
		}
		/**
		 * When false, every step resets all backgrounds so only the current step stays coloured.
		 */
		private boolean keepTrace=false;
		/**
		 * invokeAndWait keeps each step's changes on the event thread and finished before the
		 * sleep; a failure is logged and the animation goes on.
		 */
		private void runOnEdt(Runnable r)
		{
			try { SwingUtilities.invokeAndWait(r); }
			catch (Exception e) { logger.error(e,e); }
		}
	}

    /**
     * Resets backgrounds of all modelElements buttons to standard.
     */
	private void resetButtonBackgrounds()
	{
		// Only registered buttons are reset, so splits and placeholders keep their colours; any
		// exception is dropped.
		try
		{
			for (Component comp: this.buttonToGridMap.keySet())
			{
				comp.setBackground(ViewerEntry.BACKGROUND_COLOR);
			}
			repaint();
		}
		catch(Exception e) {}
	}
	/**
	 * Estimates the content size from the row pitch: rows at y 10 and 42 give 32, so 20 rows of 30
	 * pixel buttons give 670. The same pitch is used for columns. elements[0][0] must exist, and
	 * without elements[1][0] the button height serves as the pitch.
	 */
	private Point getMaxRowAndColumnComponentsBoundInPoint() // x = width, y = height of all rows and columns
	{
		// Needs at least two rows in elements, as elements[1][0] is read directly.
		Component next = this.elements[0][0].getComponent();
		int currY=next.getY();
                ViewerEntry below = this.elements[1][0];
                int yNext = null != below ? below.getComponent().getY() : currY + next.getHeight();
                int yInc = yNext - currY;
                int xInc = yInc;
                int yMax = this.elements.length*yInc + next.getHeight();
                int xMax = this.elements[0].length*xInc + next.getWidth();
		return new Point(xMax,yMax);
    }
}
