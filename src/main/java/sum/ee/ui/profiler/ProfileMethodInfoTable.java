package sum.ee.ui.profiler;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

import sum.ee.ui.AggregatorAware;
import sum.ee.ui.HighlightAggregator;
import sum.ee.ui.RaceCatcher;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.BarChartCellRenderer;
import sum.crypto.util.SumUtil;

/**
 * Holds one row per profiled method. A selection in the dynamic tree selects the matching row, and
 * the popup opens the visualizer for the selected row.
 */
public class ProfileMethodInfoTable extends JTable implements AggregatorAware {
	
	private static final Logger logger = Logger.getLogger(ProfileMethodInfoTable.class.getName());
	
	/** 
	 * the aggregator whose changes select rows in this table
	 */
	private HighlightAggregator aggregator;
	
	/** 
	 * class, method and signature last sent to the visualizer
	 */
	private String prior_klass_method_sig[] = new String[3];
	public ProfileMethodInfoTable() {
			
			super();
			// Field initializers have run after super(), so tableModel already exists here and
			// replaces JTable's default model.
			setModel(tableModel);

		addMouseListener(new PopupMouseListener(this));

	}
	
	public final void addRow(final ProfileRow row) {
		((ProfileMethodInfoTableModel)getModel()).addRow(row);
	}
	
	public final ProfileRow getRow(final int index) {
		return ((ProfileMethodInfoTableModel)getModel()).getRow(index);
	}
	
	private static final TotalTimeCellRenderer totalTimeCellRenderer = new TotalTimeCellRenderer();
	private BarChartCellRenderer barchartCellPercentsRenderer;
	private BarChartCellRenderer barchartCellRenderer;
	    
	/**
	 * Column 0 uses the default renderer. The renderers for columns 1 and 3 stay null until
	 * setPecentBarchartCellRenderer and setBarChartCellRenderer are called.
	 */
	@Override
	public TableCellRenderer getCellRenderer(int row, int column) {		
		if (1 == column) {			
			return barchartCellPercentsRenderer;
		}
		
		if (3 == column) {
			return barchartCellRenderer;
		}
		
		if (2 == column) {
			return totalTimeCellRenderer;
		}
		return super.getCellRenderer(row, column);
	}
	
   // Table model to store and manipulate the data in the table
   private ProfileMethodInfoTableModel tableModel = new ProfileMethodInfoTableModel();
   
   // Variables that are needed to control the format of the charts and percentages
   private long maxExecutionsNr;
   private String countsFormat;
   private String totalTimePercentFormat;
   private double minPercentageValue;
   
   
   // Clear the information aggregated in the Table Model for the methods
   protected void clear() {
   	   ((ProfileMethodInfoTableModel)this.getModel()).deleteAllRows();
   }
   
   
   
   
   // Sort all rows by the given column and direction (ascending or descending)
   // and notify the table that its structure changed.
   //
   public void sortAllRowsBy(int colIndex, boolean ascending) {
   	   // Sorts the model's own list in place, then fires a structure change so the table redraws
   	   // from the reordered data.
   	   Collections.sort(tableModel.getData(), new RowComparator(colIndex, ascending));
   	   tableModel.fireTableStructureChanged();

   }
	
  /**
   * Setter for the bar chart renderer. It should be called after
   * setMaxExecutionsNr.
   */
   void setBarChartCellRenderer() {
   	// The format width is the digit count of maxExecutionsNr, so setMaxExecutionsNr must run
   	// first. A maximum of 12345 gives "%5d".
   	this.setCountsFormat();
    
    this.barchartCellRenderer = new BarChartCellRenderer(this.getCountsFormat());
   }
   
   void setMaxExecutionsNr(long nr) {
   	this.maxExecutionsNr = nr;
   }
   
   // Sets the minimum percentage value that is to be drawn, and
   // Determines the format in which the percentage totals are
   // displayed given; the minimal percentage!
   //
   void setPecentBarchartCellRenderer(double minPct) {
   	this.minPercentageValue = minPct;
    // Decimals are the number of times minPct is multiplied by 10 to reach 1, and the width is 3
    // more. 0.05 takes two steps and gives "%5.2f", while 1 or more gives "%3.0f". minPct must be
    // positive, because zero or less never reaches 1.
    int minPercentageValueDecimalDigitsNr = 0;
    double minPercentageValue = this.minPercentageValue;		
	while (minPercentageValue < 1) {
		minPercentageValue = minPercentageValue * 10;
		minPercentageValueDecimalDigitsNr++;
	}						
	this.totalTimePercentFormat = "%" + String.valueOf(3 + minPercentageValueDecimalDigitsNr) + "." 
								  + String.valueOf(minPercentageValueDecimalDigitsNr) + "f";
	
	this.barchartCellPercentsRenderer = new BarChartCellRenderer(this.totalTimePercentFormat);
	
   }
  
   private void setCountsFormat() {
   	this.countsFormat = "%" + String.valueOf(getDecimalDigitsInMaxExecutionsNr()) + "d";
   }

   /**
    * Getter methods needed for drawing
    */
	public final String getCountsFormat() {
     	return countsFormat;
    }
	public final long getMaxExecutionsNr() {
		return maxExecutionsNr;
	}

    /**
     * Length of the decimal text: 12345 gives 5 and 0 gives 1.
     */
    private int getDecimalDigitsInMaxExecutionsNr() {
		String maxVal = String.valueOf(maxExecutionsNr);
		return maxVal.length();
	}
    
	/**
	 * Splits "a.B.m(I)V" into "a.B", "m" and "(I)V" at the first '(' and the last '.' before it.
	 * If either is missing, the error is logged and null is returned.
	 */
	private String[] parse(String parse_string) {
		String[] strings = null;
		try {
			String klass = null;
			String method = null;
			String sig = null;
	           
			int indx = parse_string.indexOf("(");
	           
			String klass_method = parse_string.substring(0, indx);
			sig = 	parse_string.substring(indx);
	           
			// parse off the klass field
			int indx2 = 	klass_method.lastIndexOf(".");
			klass = klass_method.substring(0, indx2);
	           
			// parse off the method field
			method = klass_method.substring(klass.length() + 1);
	           
			// put into strings array
			strings = new String[3];
	           
			strings[0] = klass;
			strings[1] = method;
			strings[2] = sig;
	       
		} catch (Exception ex) {
			logger.error(ex, ex);
		}
		return strings;
	}
	
	
    @Override
	public void setAggregator(HighlightAggregator aggregator) {
		this.aggregator = aggregator;
		ChangeListener changeListener = new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent event) {
				// Any failure is logged here, so nothing propagates back to the aggregator.
				try {
					// only changes coming from the dynamic tree are handled
					if (event == null || ProfileMethodInfoTable.class.isInstance(event.getSource())) {
						return;
					} else if (!DynamicTree.class.isInstance(event.getSource())) {
						return;
					}
					
					// The aggregator's file name, start line and end line are used as class,
					// method and signature. Any empty one stops the update.
					final String fileName = ProfileMethodInfoTable.this.aggregator.getFileName();
					if (fileName.isEmpty()) {
						return;
					}

					final String startLine = ProfileMethodInfoTable.this.aggregator.getStartLine();
					if (startLine.isEmpty()) {
						return;
					}

					final String endLine = ProfileMethodInfoTable.this.aggregator.getEndLine();
					if (endLine.isEmpty()) {
						return;
					}
										
					// a method named like its class is a constructor
					String method_name = startLine;
					// Compares against the last dot-separated part: class "a.b.Foo" with method
					// "Foo" becomes "<init>".
					String[]clazz_parts =  fileName.split("\\.");
					String clazz_name = clazz_parts[clazz_parts.length - 1];
					if (method_name.equals(clazz_name)) {
						method_name = "<init>";
					}
						
					// nothing to do for the method last sent to the visualizer
					if (fileName.equals(prior_klass_method_sig[0])
							&& method_name.equals(prior_klass_method_sig[1])
							&& endLine.equals(prior_klass_method_sig[2])) {
						return;
					}
					
					// Must be built the same way ProfileView builds each row's method name, or no
					// row will match.
					final String candidate_key = SumUtil.buildMethodKey(fileName, method_name, endLine);																	
					find_and_select_row(candidate_key);
					
				} catch (Exception ex) {
					logger.error(ex, ex);
				}					
			}
    	};
		this.aggregator.addChangeListener(changeListener);
	}
    
	/**
	 * Selects and scrolls to the row whose method key equals the given one
	 */
	private void find_and_select_row(String candidate_key) {
		try {
			// Scans column 0 in view order, and the first equal key wins.
			int nrRows = this.getRowCount();
			boolean found = false;
			int i = 0;
			for (; i < nrRows; i++) {
				String key_in_table = (String)this.getValueAt(i, 0);
				if (key_in_table != null && key_in_table.equals(candidate_key)) {
					found = true;
					break; // i is the index of the found row
				}
			}
			if (found) {
				// highlights the row in the table and the row within the JScrollPane
				final int chosen = i;
				// Selection and scrolling run later on the Swing event thread, using the index
				// found now.
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						ProfileMethodInfoTable.this.setRowSelectionInterval(chosen, chosen);
						ProfileMethodInfoTable.this.getSelectionModel().setSelectionInterval(chosen, chosen);
						ProfileMethodInfoTable.this.scrollRectToVisible(ProfileMethodInfoTable.this.getCellRect(chosen, 0, true));
					}
				});				
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}
	
	/**
	 * Table model holding one ProfileRow per method
	 */	
	private class ProfileMethodInfoTableModel extends AbstractTableModel {	
		
		/**
		 * Columns 0 to 3 line up with ProfileRow's METHOD_NAME_INDEX to COUNT_INDEX. The signature
		 * is stored but has no column.
		 */
		protected ProfileMethodInfoTableModel() {
			super();
			addColumnName(0, "Method");
			addColumnName(1, "% Total Running Time");
			addColumnName(2, "Total Running Time");
			addColumnName(3, "Invocation Count");					
		}
		
		@Override
		public boolean isCellEditable(int row, int col) {
			return false; // no cells are editable
		}

		@Override
		public int getColumnCount() {
			return columnNames.size();
		}
		
		@Override
		public int getRowCount() {
			return data.size();
		}	
		
		@Override
		public String getColumnName(final int index) {
			return columnNames.get(index);
		}
		
		@Override
		public Object getValueAt(final int rowIndex, final int colIndex) {
			ProfileRow rowData = data.get(rowIndex);
			Object result = rowData.getValue(colIndex);
			return result;
		}
		
		@Override
		public void setValueAt(final Object value, final int rowIndex, final int colIndex) {			
			ProfileRow rowData = data.get(rowIndex);
			rowData.setValue(colIndex, String.valueOf(value));					
		}	
		//-----------------------------------------------------------------------------------
		// table data methods
		//-----------------------------------------------------------------------------------
		  
		// insert a column name at the given index
		public final void addColumnName(final int index, final String colName) {
			columnNames.add(index, colName);			
		}
		
		// set/replace column name
		public void setColumnName(final int index, final String colName) {
			columnNames.set(index, colName);
		}	
		
		  // Delete rows in the table
		public void deleteRow(final int row) {
			// An index at or past the end is ignored, and no event fires.
			int total = this.getRowCount();
			if (row < total) {		
				data.remove(row);												
				this.fireTableRowsDeleted(row, row);
			}
		}

		public void deleteAllRows() {	
			int total = this.getRowCount();
			while (this.getRowCount() > 0) {
				data.remove(0);
			}
			if (total > 0) {
				this.fireTableRowsDeleted(0, total - 1);
			}
		}		
		  
		public void addRow(final ProfileRow row) {														
			data.add(row);													
			// Rows are only appended, so the new row is always the last index reported.
			this.fireTableRowsInserted(data.size() - 1, data.size() - 1);
		}
		
		public ProfileRow getRow(final int index) {
			return data.get(index);
		}
		  
		// Accessor methods used for sorting
		protected List<ProfileRow> getData() {
			// Returns the live list, not a copy. sortAllRowsBy reorders it in place and fires its
			// own event.
			return data;
		}
		  
		// column names and row data of the table
		private final List<String> columnNames = new ArrayList<String>();
		private final List<ProfileRow> data = new ArrayList<ProfileRow>();
	}
    
	/**
	 * ProfileView re-sorts by these after each reload. The defaults are column 0 with ascending
	 * false.
	 */
	protected void saveSortByColumn(int i) {
		sort_by_column = i;
	}
	protected void saveSortDirection(boolean direction) {
		sort_direction = direction;
	}
	
	private int sort_by_column;
	private boolean sort_direction;
	
	
	protected int getSortByColumn() {
		return sort_by_column;
	}
	protected boolean getSortDirection() {
		return sort_direction;
	}


	protected class PopupMouseListener extends MouseAdapter {
		ProfileMethodInfoTable table;		

		PopupMouseListener(final ProfileMethodInfoTable table) {
			this.table = table;
		}
		
		@Override
		public final void mouseReleased(final MouseEvent me) {
			showPopupIfTriggered(me);
		}
		
		@Override
		public final void mousePressed(final MouseEvent me) {
			showPopupIfTriggered(me);
		}
		
		/**
		 * Checked on both press and release because platforms differ in which one is the popup
		 * trigger.
		 */
		private void showPopupIfTriggered(final MouseEvent me) {
			if (me.isPopupTrigger()) {
				JPopupMenu popup = createPopupMenu();
				if (null != popup) {
					popup.show(ProfileMethodInfoTable.this, me.getX(), me.getY());
				}
			}
		}
		
		private JPopupMenu createPopupMenu() {

			JPopupMenu popupMenu = new JPopupMenu();

			JMenuItem visualizerItem = popupMenu
					.add(new JMenuItem("Switch to Visualizer"));			

			visualizerItem.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(final ActionEvent ae) {
					try {
								
						// Acts on the current selection, not the clicked row. With nothing
						// selected it switches to the other card.
						int row = table.getSelectedRow();
						if (row != -1) {

							// The view row is used as the model index. This holds because sorting
							// reorders the model list itself.
							ProfileRow profileRow = table.tableModel.getData().get(row);
							String methodName = profileRow.getMethodName();
							ProfileMethodInfoTable.this.prior_klass_method_sig = 
								table.parse(methodName);
							// The row's stored signature replaces the parsed one. stateChanged
							// compares this entry with the aggregator's end line.
							ProfileMethodInfoTable.this.prior_klass_method_sig[2] = profileRow.getSignature(); 
							RaceCatcher.getMainView().showVisualizer(
									ProfileMethodInfoTable.this.prior_klass_method_sig);
						} else {
							RaceCatcher.getMainView().showOtherCard();
						}	
					} catch (Exception e) {
						logger.error(e, e);
					} 
				}
			});
			return popupMenu;
		}
		
}
}
