package sum.ee.ui.callstack;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.font.FontRenderContext;
import java.awt.geom.Rectangle2D;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.border.LineBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

import sum.ee.ui.HeaderRenderer;
import sum.ee.ui.MainView;
import sum.ee.ui.PasswordCipher;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.RaceCatcher;
import sum.crypto.util.Const;
import sum.crypto.util.Crypter;
import sum.crypto.util.HeaderTooltipHandler;
import sum.crypto.util.SumUtil;
import sum.util.xml.locks.Deadlocks;

/** call stack display table
 * 
 */
public class CallStackTable extends JTable 
{
	CallStackPanel callStackPanel;
	private static final HeaderTooltipHandler tooltips = new HeaderTooltipHandler();
	public static boolean callStackTableClickedIR;  //signal that this one was clicked vs the waterfall
    JDialog locksDialog;
    JDialog refParamInfoDialog;
    static private final String Parameter_Record_Start = "+Parameter ";
	private boolean deadlockAnalysis;  //tracks if set comes from deadlock analysis panel vs stack trace behavior
	
	private static final String java_util_concur = "java.util.concurrent";  //used by deadlock analysis
	private static final String sun_misc_unsafe = "sun.misc.Unsafe";
	
	private	String callStackFileName;  //metrics key field
    
    /** stripe alternate rows */
    private static final Color[] rowColors = {Color.white, Color.LIGHT_GRAY};
    private static final Color rowSelectionBackground = Color.CYAN;
    private static final CallStackTableCellRenderer tableCellRenderer = new CallStackTableCellRenderer();
    private static final CallStackHeaderRenderer headerCellRenderer = new CallStackHeaderRenderer();

    private final CallStackTableModel tableModel;
    private static final Logger logger = Logger.getLogger(CallStackTable.class.getName());
    
    private final String uniqueueFieldName;

	/** create call stack table
	 * @param uniqueFieldTitle passed along with aggregator requests
	 * @param ownerColumn show the owner ("this") column
	 */
	public CallStackTable(String uniqueFieldTitle, boolean ownerColumn)
	{
		uniqueueFieldName = uniqueFieldTitle;
		this.setFillsViewportHeight(true);
		ListSelectionModel selectionModel = this.getSelectionModel();

        selectionModel.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.setSelectionModel(selectionModel);
		// Reordering stays off because the getters pass model column constants to
		// JTable.getValueAt, which takes view indices. The two only agree while the columns keep
		// their order.
		this.getTableHeader().setReorderingAllowed(false); //keep reordering off
		
		this.setCellSelectionEnabled(false);//do not select interior, but selects entire row
		tableModel = new CallStackTableModel(ownerColumn);
		this.setModel(tableModel);
		// A table without the owner column is the deadlock analysis view.
		if (ownerColumn)
			deadlockAnalysis = false;
		else
			deadlockAnalysis = true;
		
		this.setAutoResizeMode(JTable.AUTO_RESIZE_SUBSEQUENT_COLUMNS);
		
		//set class column
		TableColumn column = this.getColumnModel().getColumn(CallStackTableModel.CLASS);
		column.setPreferredWidth(250);
		column.setMinWidth(0);
		
		//set locks column
		column = this.getColumnModel().getColumn(CallStackTableModel.LOCKS);
		column.setMinWidth(0);
        column.setCellRenderer(tableCellRenderer);
		
		//set method column
		column = this.getColumnModel().getColumn(CallStackTableModel.METHOD);
		column.setMinWidth(0);
		column.setPreferredWidth(100);
		tooltips.setTooltip(column, "Click for parameter information");
		
		//set owner column
		column = this.getColumnModel().getColumn(CallStackTableModel.OWNER);
		if (ownerColumn)
		{
			column.setMinWidth(0);
			column.setPreferredWidth(100);
		}
		else
		{
			column.setMinWidth(0);
			// The owner column is squeezed to zero width rather than removed, so the model column
			// constants stay valid.
			column.setMaxWidth(0);
			column.setPreferredWidth(0);
		}

		//set source file column
		column = this.getColumnModel().getColumn(CallStackTableModel.SOURCEFILENAME);
		column.setPreferredWidth(100);
		column.setMinWidth(0);
		
		//set line column
		column = this.getColumnModel().getColumn(CallStackTableModel.LINE);
		column.setMinWidth(0);
		column.setPreferredWidth(80);

		
		CellClickListener listener = new CellClickListener(this);
		// Hover status is wanted only in the deadlock analysis view.
		if (deadlockAnalysis)
			this.addMouseMotionListener(new CellHoverListener(this));//monitor hovering too
		this.addMouseListener(listener);
		this.addKeyListener(new KeyReleaseListener(this));
		 
		//setup header
		JTableHeader header = this.getTableHeader();
		header.addMouseMotionListener(tooltips);
		header.addMouseListener(new HeaderClickListener(this));
		header.setDefaultRenderer(headerCellRenderer);
		
    	this.setCursor(MainView.HandCursor);

	}
	
    /** construction sufficient, save reference for others to use */
	protected void setCallStackPanel(CallStackPanel panel) {callStackPanel = panel;}
    protected CallStackPanel getCallStackPanel() {return callStackPanel;}

	/** return class of row at column index
	 * @param c column index
	 * @return class of column object
	 */
    @Override
	public Class getColumnClass(int c) 
	{
    	// Uses row 0, so there must be at least one row with a non-null value in each cell. The
    	// Locks column then reports the class of its icon.
    	return getValueAt(0, c).getClass();
	}

    /** set background for a single row, selected row is highlighted
     * @return the row cell object
     */
	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) 
	{
		Component component = super.prepareRenderer(renderer, row, column);
		component.setForeground( Color.BLACK );
		// Stripes follow the view row: even rows white, odd rows light gray, and the selected row
		// cyan. The foreground is forced to black above.
		if (isRowSelected(row))
			component.setBackground( rowSelectionBackground );
		else
			component.setBackground(rowColors[row % 2]);

		return component;
	}

	/**
	 *  Return the renderer for the specified cell
	 * @param row object row
	 * @param column object column
	 * @return the cell renderer providing content
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) 
	{ 
		this.setToolTipText(null);  //renderer responsible for tool tip
		if ( isCellSelected(row, column) )
			return CallStackTable.tableCellRenderer; //show icons now
		else
			return super.getCellRenderer(row, column); //return default OBJECT
	}

	/** Load the model with call stack information from the call stack file
	 * @param processInfo data holder
	 * @param eventKey call stack file name, parent to this one
	 * @return true if loaded OK 
	 */
	public boolean load(ProcessInfo processInfo, String eventKey)
    {
    	
        callStackFileName = eventKey;
        boolean ok = false;
    
    	// A leading "-" is stripped, so "-k1" and "k1" both open "k1.cstk". The stripped key is
    	// what stays in callStackFileName.
    	if (callStackFileName.startsWith("-"))
    			callStackFileName = callStackFileName.substring(1);
    
        // No separator is inserted here, so getProjectDir must already end with one.
        String fileName = processInfo.getProjectDir() + callStackFileName + ".cstk";
        
        // A missing file returns false and leaves the model and the selection as they were.
        if (false == (new File(fileName).exists()))
        {
            return ok;
        }
        
        
        try 
        {
	    	BufferedReader dsBR  = new BufferedReader(new FileReader(fileName));

	    	String stkInput = null;
        	try  
        	{
        		// The whole stack is a single hex line. Entries are separated by "\n" only after
        		// decryption.
        		stkInput = dsBR.readLine(); //only the first record is read
        		dsBR.close();
        	} 
        	catch (Exception e) 
        	{
        		//unreadable record is treated as no record
        	}
        	String stkFileLines[] = null;
        	if (stkInput != null)
        	{
        		// Any non-null error code refuses the load even though the record was read. Codes
        		// other than 1 and 2 log an empty reason.
        		Integer errorCode = processInfo.getErrorCode();
        		if (errorCode != null)
        		{
        			String errorMsg = "";
        			switch (errorCode.intValue())
        			{
        			case 1:
        				errorMsg = "contention discovered while running unlicensed product.";
        				break;
        			case 2:
        				errorMsg = "contention discovered while agent ran using different account name.";
        				break;
        			default:
        				break;
        			}
        			logger.info("could not load stk file " + fileName + ": " + errorMsg);
        			return false;
        		}
        		
        		// The hex record is first decrypted with Crypter. If that gives null, or text that
        		// is not printable Latin-1, the same hex input is tried again with the main view's
        		// license cipher when one exists. If both fail, StkIt stays null and the load
        		// returns false.
        		String StkIt = Crypter.getInstance().decryptHexToString(stkInput);
        		if (StkIt == null)
        		{
            		PasswordCipher cipher = RaceCatcher.getMainView().getLicCipher();
            		
            		if (cipher != null)
            			StkIt = cipher.decryptHex(stkInput);//carried from "archive" stream, decrypt
        		}
        		else if (!SumUtil.isPrintableLatin1(StkIt))
        		{
            		PasswordCipher cipher = RaceCatcher.getMainView().getLicCipher();
            		
            		if (cipher != null)
            			StkIt = cipher.decryptHex(stkInput);//carried from "archive" stream, decrypt
        		}
        		
            	if (StkIt != null)
            		stkFileLines = StkIt.split("\n");
            	
            	
            	if (stkFileLines == null)
            	{
            		logger.info("could not load stk file " + fileName);
            		return false;
            	}
        	}

	    	// Reached with null when the first line was absent or could not be read.
	    	if (stkFileLines == null)
	    	{
	    		logger.info("could not load stk file " + fileName);
	    		return false;
	    	}

	    	boolean first = true;
	    	String parameterRecord = null; //only zero or 1
	       	 for (int j = 0; j < stkFileLines.length; j++)
	    	  {
	    		  	String StkEntry = stkFileLines[j];
	    		  	
		        	// Each entry is read as "package.Class.method(File:line)trailing{locks}". For
		        	// example "a.b.C.run(C.java:42) txt{L1`L2}" gives class "a.b.C", method "run",
		        	// file "C.java", line "42", tooltip " txt" and hint "L1`L2". The first "(" and
		        	// the first ":" in the entry are the ones used.
		        	int lparen_pos = StkEntry.indexOf("(");
		        	
		        	int colon_pos = StkEntry.indexOf(":");
	    			SlotHolder rowBlock = new SlotHolder();
		        	
		        	if (lparen_pos != -1)
		        	{
						String fileName_noPath = "";
						// If the colon is missing or comes before the parenthesis, the substring
						// throws. The error is logged and setFooter is not called for this row.
						try
						{
							fileName_noPath = StkEntry.substring(lparen_pos+1, colon_pos);
							//if field is "null" change it now
							if (fileName_noPath.equals("null"))
								rowBlock.setFooter("NA");
							else
								rowBlock.setFooter(fileName_noPath);
							
						}
						catch (Exception ex)
						{
							logger.error(ex, ex);	
						}
						
						int rparen_pos = StkEntry.indexOf(")");
						
			        	int reference_pos = -1;
						// Only the first entry can carry the parameter record, and it never shows
						// a line number.
						if (first)
						{
							first = false;
							rowBlock.setLabel("");//no lineNr, null may cause error when no line number, clear block as well
							if (StkEntry.contains(Parameter_Record_Start))
							{
								reference_pos = StkEntry.indexOf(Parameter_Record_Start);
								// Keeps the text from just after the "+" of the marker up to the
								// last "-" in the entry. For example "... +Parameter p0 ref-"
								// gives "Parameter p0 ref".
								parameterRecord = StkEntry.substring(reference_pos+1, StkEntry.lastIndexOf("-"));
							}
						}
						else 
						{
							String lineNr = "";
							try
							{
								lineNr = StkEntry.substring(colon_pos + 1, rparen_pos);
								// A line value starting with "-" (for example "-1") is shown
								// blank.
								if (false == lineNr.startsWith("-"))
								{
									rowBlock.setLabel(lineNr);
								}
								else
								{
									rowBlock.setLabel("");//no lineNr, null may cause error when no line number, clear block as well
								}
							}
							catch (Exception ex)
							{
								logger.error(ex, ex);	
							}
							
						}
						// The record taken from the first entry is copied into the extra slot of
						// every row. hasParameterInfo and the header click only look at row 0.
						if (parameterRecord == null)
							parameterRecord = "";
						rowBlock.setExtra(parameterRecord);
		        	   String StkFqmethod = StkEntry.substring(0, lparen_pos);
		        	   int namepart = StkFqmethod.lastIndexOf(".");
		        	   rowBlock.setTitle(StkFqmethod.substring(0,namepart));
		        	   rowBlock.setDescription(StkFqmethod.substring(namepart+1));	
		        	   String bString = null;
		        	   int lockbrace = StkEntry.indexOf("{"); //indicates locks are being detailed
		        	   // reference_pos is set only on a first entry that holds the marker. In that
		        	   // case the trailing text ends at the marker, or at "{" when locks follow.
		        	   if (reference_pos == -1)//otherwise handled in begin
		        	   {
			        	   if (StkEntry.length() > rparen_pos + 1)
			        	   {
			        		   // Only a "{" after position 0 counts as the start of a lock list.
			        		   if (lockbrace > 0)
			        			   bString = StkEntry.substring(rparen_pos + 1, lockbrace);
			        		   else
					        	   bString = StkEntry.substring(rparen_pos + 1);
			        	   }
		        	   }
		        	   else //reference info may be present, stop short
		        	   {
		        		   if (lockbrace > 0)
		        			   bString = StkEntry.substring(rparen_pos + 1, lockbrace);
		        		   else
		        			   bString = StkEntry.substring(rparen_pos + 1, reference_pos);
		        	   }
		        		   
		        	   if (bString == null)
		        		   bString = "NA";
		        	   else if (bString.isEmpty())
		        		   bString = "NA";
		        	   //text following the closing parenthesis
		        	   rowBlock.setTooltip(bString);
		        	   //locks encoding appended in braces
		        	   if (lockbrace > 0)
					   {
		        		  rowBlock.setIcon(ProcessInfo.iconDeadlock);
		        		  // Drops the "{" and the last character, which is expected to be the
		        		  // closing "}".
		        		  rowBlock.setHint(StkEntry.substring(lockbrace+1, StkEntry.length()-1));
					   }
		        	   else 
		        	   		rowBlock.setIcon((ImageIcon)null);
		        	   
		        	   tableModel.addRow(rowBlock);
		        	  }
		        	else
		        	{ 
	    				// Entries with no "(" carry only class and method; every other slot is set
	    				// to an empty string.
	    				rowBlock.setFooter("");
	    				rowBlock.setLabel("");
	    				rowBlock.setTooltip("");
	    				rowBlock.setIcon((ImageIcon)null);
	    				rowBlock.setExtra("");
 			        	String StkFqmethod = StkEntry;
		        		int namepart = StkFqmethod.lastIndexOf(".");
		        		rowBlock.setTitle(StkFqmethod.substring(0,namepart));
		        		rowBlock.setDescription(StkFqmethod.substring(namepart+1));
		        		tableModel.addRow(rowBlock);
		        	}		
	    		  
	    	  }
	    	 
	    	 // ok turns true only after every entry has been parsed. Only FileNotFoundException is
	    	 // caught here, and it is thrown when the reader is opened, before any row is added.
	    	 ok = true;
	    	
	    } //end of file list
        catch (FileNotFoundException e)  
        {
			logger.error(e, e);
        }
        
       // The model only grows, so a later load appends below earlier rows. Row 0 is selected
       // whenever any row exists, even when this load returned false.
       if (tableModel.getRowCount() > 0)
       	this.setRowSelectionInterval(0,0); //always give focus because new tab created
       	return ok; 

	}
    
    /** load the model from the stack of a deadlock thread, filling the Locks Owned column
     * @param TheThreadObject has everything we need
     * @return true if loaded OK
     */
    @SuppressWarnings("unchecked")
	public boolean load1(Deadlocks.Locks.Lock.Thread TheThreadObject)
    {
    	boolean ok = false;
    	try
    	{
    		StringBuilder sb = null;
    		java.util.List lockMsgs = null;

    		//grab synchronizer names
        	Deadlocks.Locks.Lock.Thread.Synchronizers synchronizerList = TheThreadObject.getSynchronizers();
        	// lockMsgs exists only when synchronizers are present, and it is only added to inside
        	// that same branch.
        	if (synchronizerList != null)
        		lockMsgs = new ArrayList<String>();

        	sb = new StringBuilder();
        	
    		java.util.List methodList = TheThreadObject.getStack().getMethod();
        	int methodCount = methodList.size();
        	for (int index = 0; index < methodCount; index++)
        	{
        		SlotHolder rowBlock = new SlotHolder();
    			//set all slots to "", clear avoids null
    			rowBlock.setFooter("");
    			rowBlock.setLabel("");
    			rowBlock.setTooltip("");
    			rowBlock.setIcon((ImageIcon)null);
    			rowBlock.setExtra("");
        		Deadlocks.Locks.Lock.Thread.Stack.Method threadMethod = 
        				(Deadlocks.Locks.Lock.Thread.Stack.Method)methodList.get(index);
        		rowBlock.setTitle(threadMethod.getOwner());
        		rowBlock.setDescription(threadMethod.getName());
        		//file/line
        		String fileName_noPath = threadMethod.getFile();
        		if (fileName_noPath == null)
        			fileName_noPath = "";
        		rowBlock.setFooter(fileName_noPath);
        		String lineNr = threadMethod.getLine();
        		if (lineNr == null)
        			lineNr = "";
        		rowBlock.setLabel(lineNr);
        		
        		java.util.List objectList = threadMethod.getObject();
        		
        		// The builder is reused for every frame and emptied first, so fragments do not
        		// carry over between rows.
        		sb.delete(0, sb.length());
        		for (Deadlocks.Locks.Lock.Thread.Stack.Method.Object lock : (java.util.List<Deadlocks.Locks.Lock.Thread.Stack.Method.Object>)objectList)
        		{
        			// Only the top frame (index 0) skips objects whose access mentions "waiting"
        			// or "blocked"; deeper frames list every object.
        			if (index == 0)
                 	{
                			String access = lock.getAccess();
                			if (access.contains("waiting") || access.contains("blocked"))
                				continue; //deadlock shows the "waiting to lock <> line, but that info is redundant here
                	}
        			// Fragments are joined with a backtick, the delimiter that
        			// createAndShowLocksListDialog splits on.
        			if (sb.length() > 0)
        				sb.append("`");
        			String toStr = lock.getToStr();
        			sb.append(toStr);
        			
        		}
        		
           		if (synchronizerList != null)
        		{
	        		//entries are formatted as "name+class method [offset]"
	        		java.util.List synchronizerMembers = synchronizerList.getToStr();
	        		String SynchronizerTemplate = threadMethod.getName();
	        				
	        		for (String synchElem : (java.util.List<String>)synchronizerMembers)
	        		{
	        			// Entries read "name+class method [offset]". An entry matches when its
	        			// class equals the frame's owner and its method equals the frame's name.
	        			// For example "S1+a.B run 7" on frame a.B.run appends "S1 offset=7";
	        			// without a third token only "S1" is appended.
	        			String[] synchlockrec = synchElem.split("\\+");
	        			String method_class = synchlockrec[1];
	        			String[] classMethodOffset = method_class.split(" ");
						if (SynchronizerTemplate.equals(classMethodOffset[1])
		        				&& threadMethod.getOwner().equals(classMethodOffset[0]))
		        		{
							if (sb.length() > 0)
								sb.append("`");
							
							sb.append(synchlockrec[0]);
							//put offset here when present
							if (classMethodOffset.length > 2)
							{
								sb.append(" offset=").append(classMethodOffset[2]);
							}
							lockMsgs.add(synchlockrec[0]);
		        		} //if synchronizer for method
	        		} //for synchers
	        	} //if synchronizers present
        		
	        	//put content off to the side for later
        		if (sb.length() > 0)
        		{
        			// The icon is set only when at least one fragment was collected. A non-null
        			// icon is what lets a click in the Locks column open the dialog.
        			rowBlock.setIcon(ProcessInfo.iconOwnedLock);
        			String hint = sb.toString();
        			rowBlock.setHint(hint);//fragments delimited by `
        		}
        		else
        		{
        			rowBlock.setIcon((ImageIcon)null);
        		}

        		tableModel.addRow(rowBlock);
        		
        	} //all stack method nodes, owner/methodname/filename/{locks owned}
        	
        	ok = true;
    	}
    	catch (Exception e)
    	{
			// Any failure is logged and false is returned; frames added before the failure stay in
			// the model.
			logger.error(e, e);
    	}
        
       if (tableModel.getRowCount() > 0)
       	this.setRowSelectionInterval(0,0); //always give focus because new tab created
       	return ok; 
    	
    }
	
    /**
     * @param row
     * @return class name including package
     */
    protected String getClassName(int row) {return (String)this.getValueAt(row, CallStackTableModel.CLASS);}
    
	/**
	 * @param row
	 * @return icon representing locks are owned
	 */
	protected ImageIcon getLocksPresentIcon(int row) {return (ImageIcon)this.getValueAt(row, CallStackTableModel.LOCKS);}

    /**
     * @param row
     * @return String name of method
     */
    protected String getMethodName(int row) {return (String)this.getValueAt(row, CallStackTableModel.METHOD);}
    
    /**
     * @param row
     * @return String file name where method is defined
     */
    protected String getSourceFileName(int row) {return (String)this.getValueAt(row, CallStackTableModel.SOURCEFILENAME);}
 
    /**
     * @param row 
     * @return String line number of this method in the source file
     */

    public final String getLineNr(int row) {return (String)this.getValueAt(row, CallStackTableModel.LINE);}
    
    /**
     * @param row
     * @return Hashcode of owning object if not null
     */
    protected String getOwnerHashValue(int row) {return (String)this.getValueAt(row, CallStackTableModel.OWNER);}
    
    /**
     * The hidden slots lie past the six table columns, so they are read from the model directly.
     * JTable.getValueAt would map the index through the column model and fail.
     */
    protected String getLocksHashList(int row) {return (String)this.getModel().getValueAt(row, CallStackTableModel.NONDISPLAYSTART);}         
    protected String getReferenceParameterInfo(int row) {return (String)this.getModel().getValueAt(row, CallStackTableModel.NONDISPLAYSTART+1);}         

	/** return true if reference parameter information is present */
	public final boolean hasParameterInfo()
	{
		boolean hasInfo = false;
		// Looks only at row 0 and reports no information while there are no rows. The header
		// renderer calls it on every header paint.
		if (this.getModel().getRowCount() > 0 && this.getReferenceParameterInfo(0).length() > 0)
		{
			hasInfo = true;
		}
		return hasInfo;
	}

    /** ask enclosing the question
     * @return true if the source file was decompiled and offsets cannot be trusted
     */
    protected boolean isSourceDecompiled() {return getCallStackPanel().getDecompiledIr();}

    /** update correlation ("aggragator") data based on the current selection
     */
    private void updateAggregator()
    {
    	updateAggregator(getSelectedRow(), getSelectedColumn());
    }
    
    /** update correlation ("aggragator") data based on the current row selection
     * @param row selected row
     * @param column selected column
     */
    public boolean updateAggregator(int row, int column)
    {
    	return getCallStackPanel().updateAggregator(
    			row, getClassName(row), getMethodName(row), getSourceFileName(row), uniqueueFieldName, this);
    }
	    
    /** update correlation ("aggragator") data based on the current row selection
     * @param row selected row
     * @param instanceVMS instance containing variable meaning string corresponding to current row
     */
    public void loadModelPrepareFieldInfoWithVMS(int row, String instanceVMS)
    {
    	getCallStackPanel().loadModelPrepareFieldInfoWithVMS(row,
    			getClassName(row), getMethodName(row), getSourceFileName(row), uniqueueFieldName, instanceVMS, this);
    }
         
	/** use renderer to wrap Icons on the JTable 
	 *
	 */
	public static class CallStackTableCellRenderer extends DefaultTableCellRenderer 
	{
		/**
		 * shows icons as icons and anything else as text
		 * @param value the current object to render the value from
		 */
		@Override
		protected void setValue(Object value) 
		{
			if (value instanceof Icon) 
			{
				setIcon((Icon)value);
				super.setValue(null); // clear any old text
			} 
			else 
			{
				setIcon(null);        	
				super.setValue(value);
			}
		}
		
	 
	}	
	
	static class CallStackHeaderRenderer extends HeaderRenderer
	{
		  /** 
		 * Return the header component, the Method header is highlighted
		 * when parameter information is present
		 * */ 
		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus,  row,  column);
			// The renderer instance is static and shared by every call stack table, so the
			// background is set on every call rather than left over from the last one.
			Color headerGround = table.getTableHeader().getBackground();
			Color get = headerGround;
			if (((CallStackTable)table).hasParameterInfo())
				get = Color.YELLOW;
			if (column == CallStackTableModel.METHOD)
				component.setBackground( get);
			else 
				component.setBackground(headerGround);
			return component;
		}
	}

	
//__MOUSE LISTENERS___________________________________________________________________
   protected class CellClickListener extends MouseAdapter
    {
    	CallStackTable table;
    	CellClickListener(CallStackTable table){this.table = table;}
    	
        public void mouseClicked(MouseEvent arg0) {}
    			public final void mouseReleased(MouseEvent e) 
    			{
    				table.getCallStackPanel().setMouseClickedTime();

    				//synchronize aggregator with correlated method
    				table.updateAggregator();
    				
        	        // Row and column come from the selection, not from the click point. The
        	        // aggregator has already been updated before the lock check.
        	        final int column = table.getSelectedColumn();
        	        final int row = table.getSelectedRow();
        	        final String methodName = table.getMethodName(row);
        	        final String tableClassName = table.getClassName(row);
        	        
    				//check for locks and pop up list dialog on hit
        	        //did they click a lock?
    	            if ((column == CallStackTableModel.LOCKS) && (null != getLocksPresentIcon(row))) 
    	            {
    	                
    	                SwingUtilities.invokeLater(new Runnable() 
    	                {
    	                	public void run() 
    	                	{
    	                		// Any locks dialog this table already shows is disposed, so each
    	                		// table has at most one open. This runs after the current event
    	                		// has been handled.
    	                		if (locksDialog != null)
    	        					locksDialog.dispose();
    	                		
    	                		boolean rightSide = true; //put dialog next to primary stack
    	            			if (CellClickListener.this.table.getCallStackPanel().getRightSide() == false)
    	            				rightSide = false;
    	            			String locksHashList = getLocksHashList(row);
    	                		createAndShowLocksListDialog(locksHashList, tableClassName, methodName, rightSide);
    	                    }
    	                });
    	            }
    			}
    			
    			public final void mousePressed(final java.awt.event.MouseEvent mouseEvent) 
    			{
    				MainView.setStatusText("", Color.black); //wipe after any status messages when menu selected
    			}

    			public void mouseEntered(MouseEvent e)
    	        {
    	        	if (table.isSourceDecompiled())
    	        		SumUtil.showStatus("Line numbers will not correspond, the code was decompiled", Color.BLUE, 0);
    	        	
    	        }
    		}//end MouseListener
//__HOVER LISTENERS___________________________________________________________________
  /** observe cursor moving while deadlock display is up */
   protected class CellHoverListener extends MouseMotionAdapter
    {
    	CallStackTable table;
    	CellHoverListener(CallStackTable table){this.table = table;}

        public void mouseMoved(MouseEvent e) 
        {
        	if (deadlockAnalysis)  //only monitor the deadlock analysis table
        	{
        		final Point p = e.getPoint();
        		final int row = table.rowAtPoint(p);
        		// rowAtPoint returns -1 below the last row.
        		if (row < 0)
        			return;//off the first row, must be some kind of glitch
        		// Rows whose class contains java.util.concurrent or sun.misc.Unsafe count as lock
        		// implementation frames. For example, with rows [java.util.concurrent.X, app.A,
        		// app.B], hovering app.A shows the monitor message and the other two clear the
        		// status.
        		boolean previousIsLock = false;
        		int previousRow = row - 1;
        		if (previousRow >= 0)
        		{
        			final String previousClassName = table.getClassName(previousRow);
        			if (previousClassName.contains(java_util_concur) || previousClassName.contains(sun_misc_unsafe))
        				previousIsLock = true;
        		}
        		//the first row, or a row following a java lock row, is the one requesting the monitor
        		final String classNameOfLine = table.getClassName(row);
        		if (classNameOfLine.contains(java_util_concur) || classNameOfLine.contains(sun_misc_unsafe))
        		{
        			//ignore java lock rows
        			SumUtil.showStatus("", Color.BLACK, 0);
        		}
        		else if (row == 0 || previousIsLock)
        		{
            		SumUtil.showStatus("This call is requesting a monitor that is presently held by another thread", Color.BLUE, 0);
        		}
        		else
        		{
        			SumUtil.showStatus("", Color.BLACK, 0);
        		}
        	}
        }

        
        
        public void clearStatus(MouseEvent e)
        {
			SumUtil.showStatus("", Color.BLACK, 0);
        }
        
    }//end MouseMotionListener

//__HEADER LISTENER___________________________________________________________________
   /** show parameter reference information when the Method header is clicked */
   protected class HeaderClickListener extends MouseAdapter
    {
    	protected CallStackTable table;
    	public HeaderClickListener(CallStackTable table){this.table = table;}

    	@Override
    	public void mouseClicked(MouseEvent e)
    	{
    		TableColumnModel columnModel = table.getColumnModel();
    		int viewColumn = columnModel.getColumnIndexAtX(e.getX());
    		if (viewColumn < 0)
    			return;
    		int modelIndex = columnModel.getColumn(viewColumn).getModelIndex();
    		if (modelIndex < 0)
    			return;
    		// Only the first frame can carry the parameter record, so row 0's record and method
    		// name are shown.
    		if (CallStackTableModel.METHOD == modelIndex && table.hasParameterInfo())
    		{
    			final String parameterInfo = getReferenceParameterInfo(0);
    			if (parameterInfo.length() > 0)
    			{
    				final String methodName = table.getMethodName(0);
    				SwingUtilities.invokeLater(new Runnable() 
    				{
    					public void run() 
    					{
    						if (refParamInfoDialog != null)
    							refParamInfoDialog.dispose();
    						
    						boolean rightSide = HeaderClickListener.this.table.getCallStackPanel().getRightSide();
    						createAndShowParameterDialog(parameterInfo, methodName, rightSide);
    					}
    				});
    			}
    		}
    	}
    }//end header MouseListener
    
    
   //_______________________________________________________________
   
	 public class CallStackTableModel extends AbstractTableModel
	 {

		   private final List<String> columnNames = new ArrayList<String>();
		   private final List<SlotHolder> data = new ArrayList<SlotHolder>();	

		    public static final int CLASS = 0; 
		    public static final int LOCKS = 1; 
		    public static final int METHOD = 2; 
		    public static final int OWNER = 3; 
		    public static final int SOURCEFILENAME = 4; 
		    public static final int LINE = 5;
		    
		    //first of the slots held in the row but not displayed: locks list, then parameter reference information
		    private static final int NONDISPLAYSTART =  LINE + 1; 
		    
		    protected CallStackTableModel(boolean ownerColumn)
		    {
		    	addColumnName(CLASS, "Class");
		    	addColumnName(LOCKS, "Locks Owned");
		    	addColumnName(METHOD, "Method");
		    	if (ownerColumn)
		    	{
			    	addColumnName(OWNER, "this");
		    	}
		    	else
		    	{
			    	// The hidden owner column gets an empty header.
			    	addColumnName(OWNER, "");
		    	}
		    	addColumnName(SOURCEFILENAME, "Source File");
		    	addColumnName(LINE, "Line");
		    }
	 
			@Override
			public int getColumnCount() {return columnNames.size();}
	 
			@Override
			public int getRowCount() {return data.size();}
			
			 // method to get proper name for each column, required by JTable
		    @Override
		    public String getColumnName(int col) {return columnNames.get(col);}
		    
		    /** gets data of a cell in glance
		     * @param rowIndex
		     * @param columnIndex
		     * @return the cell object saved */
		    @Override
		    public Object getValueAt(int rowIndex, int columnIndex) 
		    {
		        return data.get(rowIndex).getSlot(columnIndex);
		    }
            
		    /** stores the given value at the given object
		     * @param aValue
		     * @param rowIndex
		     * @param colIndex
		     */
			@Override
		    public void setValueAt(Object aValue, int rowIndex, int colIndex)
		    {
				data.get(rowIndex).setSlot(colIndex, aValue);
		        fireTableCellUpdated(rowIndex, colIndex);
		    }
			
			
		    /** adds a column name while leaving existing column names preserved
		     * @param column ordinal of column 
		     * @param columnName logical name of column
		     */
		    public final void addColumnName(int column, String columnName) 
		    {
		    	// Inserts at the given index. The constructor adds names in ascending constant
		    	// order, so each name lands at its constant.
		    	columnNames.add(column, columnName);
		    }
			
			
		    /** Sets a column name at an ordinal place
		     * @param column ordinal of column 
		     * @param columnName logical name of column
		     */
			public void setColumnName(int column, String columnName)
			{
				columnNames.set(column, columnName);
			}
			
		    
			/** deletes a row
			 * @param rowNumber
			 */
			public void deleteRow(int rowNumber) 
		    {
		    	// Indexes past the end are ignored.
		    	if (rowNumber < this.getRowCount())
		    	{
		    		data.remove(rowNumber);
				    fireTableRowsDeleted(rowNumber, rowNumber);
		    	}
		    }

			/** adds a row to the end
			 */
			public void addRow(SlotHolder rowBlock) 
		    {
		    	data.add(rowBlock);
			    fireTableRowsInserted(data.size()-1, data.size() - 1);		    	
		    }
	 }
	 

    /** show the locks owned by the method in a modeless dialog */
    
    private void createAndShowLocksListDialog(String list, String className, String methodname,
    		boolean rightSide)

        {

		    try
		    {
	            String title = "Locks Owned";
	
		    	final JPanel panel = new javax.swing.JPanel();
		    	
	            panel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true));
	            StringBuilder sb = new StringBuilder();
	            sb.append("Class name: ").append(className).append("\n");            
	            sb.append("method name: ").append(methodname).append("\n");

	            //locks string with delimiters is available in call stack table and passed as argument

	            //dialog is sized to display widest string
            
	            String mostTitle = "";
	            for (String headerLine : sb.toString().split("\n"))
	            	if (mostTitle.length() < headerLine.length())
	            		mostTitle = headerLine;
	            
	            String locks[] = list.split("`");
	            for (String locksOwned : locks)
	            {
	            	int offset = locksOwned.indexOf("offset=");
	            	if (offset != -1)
	            	{
		            	// The "offset=" part and everything after it is not shown. For "S1
		            	// offset=7" the line becomes "S1 ", keeping its trailing space.
		            	String s_offset = locksOwned.substring(offset + "offset=".length());
	            		//offset is not displayed
	            		locksOwned = locksOwned.substring(0, offset);
	            	}
	            	if (mostTitle.length() < locksOwned.length())
	            		mostTitle = locksOwned;
	            	sb.append(locksOwned).append("\n");
	            }
	            
                final Graphics2D graphics2D = (Graphics2D) this.getGraphics();
                final FontRenderContext fontRenderContext = graphics2D.getFontRenderContext();
                // Width comes from the longest text plus five "W" widths as margin.
                final Rectangle2D bounds = graphics2D.getFont().getStringBounds(mostTitle + "WWWWW", fontRenderContext); // some space
                graphics2D.dispose();
	            
                final double width = bounds.getWidth();
                final double height = bounds.getHeight();
                
                //calculate content size for display
                
                final double totalHeight = height * (locks.length + 3); //just to be safe
                
                
                int titleWidth = (int)width; //must be at least width of widest panel
                
            	JTextPane textPane = new JTextPane();
                Dimension fixedSize = new Dimension((int)width, (int)totalHeight);
            	textPane.setMinimumSize(fixedSize);
            	textPane.setPreferredSize(fixedSize);
            	textPane.setText(sb.toString());
            	textPane.setEditable(false);

	            // Creates and arranges the components
	            // Layout code
	            GroupLayout layout = new GroupLayout(panel);
	            panel.setLayout(layout);
	            layout.setHorizontalGroup(
	                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                .addGroup(layout.createSequentialGroup()
	                    .addContainerGap()
	                    .addComponent(textPane, javax.swing.GroupLayout.DEFAULT_SIZE, titleWidth, Short.MAX_VALUE)
	                    .addContainerGap())
	            );
	            layout.setVerticalGroup(
	                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
	                    .addContainerGap()
	                    .addComponent(textPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	                    .addContainerGap())
	            );
	            
	            //build the frame for dialog
	            JFrame mainFrame = RaceCatcher.getMainView().getFrame();
	            
	        	// The field keeps the newest dialog so the next click can dispose it.
	        	locksDialog = new JDialog(mainFrame);
	        	
	        	locksDialog.setIconImage(Const.iconMainImage);
	            locksDialog.setTitle(title);
	            locksDialog.setContentPane(panel);
	            locksDialog.pack();
	            // Modeless, so the table stays usable while it is open. MainView keeps track of
	            // it, and Escape closes it.
	            locksDialog.setModal(false); //note carefully that this is MODELESS 
	            locksDialog.setResizable(false);
	
	            SumUtil.placeBeside(locksDialog, (JFrame)mainFrame, rightSide);
				//escape close dialog
				 SumUtil.installEscapeClose(locksDialog);
				 MainView.addModelessDialogs(locksDialog);
		    	 locksDialog.setVisible(true);
	
		    }
		    catch (Exception e)
		    {
		    	logger.error(e, e);
		    }
        }

    /** show the parameter reference information of the method in a modeless dialog */
    private void createAndShowParameterDialog(String parameterInfo, String methodname, boolean rightSide)
        {
		    try
		    {
	            String title = "Parameter reference information";
	
		    	final JPanel panel = new javax.swing.JPanel();
		    	
	            panel.setBorder(new javax.swing.border.LineBorder(new java.awt.Color(0, 0, 0), 1, true));
	            StringBuilder sb = new StringBuilder();
	            sb.append("method name: ").append(methodname).append("\n");
	            sb.append(parameterInfo);
	            sb.append("\n");

	            //dialog is sized to display widest line
	            String mostTitle = "";
	            String lines[] = sb.toString().split("\n");
	            for (String line : lines)
	            {
	            	if (mostTitle.length() < line.length())
	            		mostTitle = line;
	            }
	            
                final Graphics2D graphics2D = (Graphics2D) this.getGraphics();
                final FontRenderContext fontRenderContext = graphics2D.getFontRenderContext();
                final Rectangle2D bounds = graphics2D.getFont().getStringBounds(mostTitle + "W", fontRenderContext); // some space
                graphics2D.dispose();
	            
                final double width = bounds.getWidth();
                final double height = bounds.getHeight();
                
                // One line height per text line plus two spare. split drops the trailing empty
                // line, so for a method line and 3 parameter lines at 15 px this is 6 × 15 = 90
                // px.
                final double totalHeight = height * (lines.length + 2);
                
                int titleWidth = (int)width; //must be at least width of widest line
                
            	JTextPane textPane = new JTextPane();
                Dimension fixedSize = new Dimension((int)width, (int)totalHeight);
            	textPane.setMinimumSize(fixedSize);
            	textPane.setPreferredSize(fixedSize);
            	textPane.setText(sb.toString());
            	textPane.setEditable(false);
            	textPane.setToolTipText("Note: in static method parameter count starts from zero");

	            // Layout code
	            GroupLayout layout = new GroupLayout(panel);
	            panel.setLayout(layout);
	            layout.setHorizontalGroup(
	                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                .addGroup(layout.createSequentialGroup()
	                    .addContainerGap()
	                    .addComponent(textPane, javax.swing.GroupLayout.DEFAULT_SIZE, titleWidth, Short.MAX_VALUE)
	                    .addContainerGap())
	            );
	            layout.setVerticalGroup(
	                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
	                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
	                    .addContainerGap()
	                    .addComponent(textPane, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
	                    .addContainerGap())
	            );
	            
	            //build the frame for dialog
	            JFrame mainFrame = RaceCatcher.getMainView().getFrame();
	            
	        	refParamInfoDialog = new JDialog(mainFrame);
	        	
	        	refParamInfoDialog.setIconImage(Const.iconMainImage);
	            refParamInfoDialog.setTitle(title);
	            refParamInfoDialog.setContentPane(panel);
	            refParamInfoDialog.pack();
	            refParamInfoDialog.setModal(false); //note carefully that this is MODELESS 
	            refParamInfoDialog.setResizable(false);
	
	            SumUtil.placeBeside(refParamInfoDialog, mainFrame, rightSide);
				 MainView.addModelessDialogs(refParamInfoDialog);
				//escape close dialog
				 SumUtil.installEscapeClose(refParamInfoDialog);
		    	 refParamInfoDialog.setVisible(true);
	
		    }
		    catch (Exception e)
		    {
		    	logger.error(e, e);
		    }
        }

//__KEY LISTENER___________________________________________________________________
    /** keep the aggregator in step when moving through rows with the arrow keys */
    private static class KeyReleaseListener extends KeyAdapter
    {
    	CallStackTable table;
    	public KeyReleaseListener(CallStackTable table){this.table = table;}

    	@Override
    	public void keyReleased(KeyEvent e)
    	{
    		// Only the up and down arrows (keypad included) refresh the aggregator. This happens
    		// on release, so the selection has already moved; other keys do nothing.
    		if (KeyEvent.VK_DOWN != e.getKeyCode() && KeyEvent.VK_KP_DOWN != e.getKeyCode())
    		{
    			if (KeyEvent.VK_UP == e.getKeyCode() || KeyEvent.VK_KP_UP == e.getKeyCode())
    				table.updateAggregator();
    		}
    		else
    		{
    			table.updateAggregator();
    		}
    	}
    }
}
