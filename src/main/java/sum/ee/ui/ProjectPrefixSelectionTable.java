/*
 * Shows the prefixes of known projects as a four-column table (prefix, active, view, remove) and
 * keeps the shared Projects structure from ProcessInfoList in line with it. load builds the rows
 * from the Projects list and the current prefix list, with row 0 standing for all prefixes at
 * once. updateProject then drops projects that have no row and adds a project, with runs built
 * from its folders, for each row that has none. Edits to the View and Remove checkboxes go through
 * the inner model's setValueAt, which spreads row-0 changes to the other rows, sets run open
 * states and switches the parent panel's Delete button. updateProject and the run open-state
 * changes run while holding the ProcessInfoList projects lock, and saveProjects writes the result
 * out.
 */
package sum.ee.ui;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableCellRenderer;

import org.apache.log4j.Logger;

import sum.ee.ui.proj.Projects;
import sum.ee.ui.proj.Projects.Project;
import sum.ee.ui.proj.Projects.Project.Runs;
import sum.crypto.util.SumUtil;

/**
 * The selection table for the prefixes of known projects.
 */
public class ProjectPrefixSelectionTable extends JTable {
    
    private static final Logger logger = Logger.getLogger(ProjectPrefixSelectionTable.class.getName());
    
    /**
     * Width 150 and height 70 pixels for the scroll viewport; together with setFillsViewportHeight
     * in the constructor, the table background fills the whole viewport even when there are few
     * rows.
     */
    public static final Dimension PREFERRED_SCROLLABLE_VIEWPORT_SIZE = new Dimension( 150, 70 );
    
    /**
     * Reports only whether the table currently holds keyboard focus; the row selection is not
     * consulted.
     */
    boolean isProjectSelected()
    {
        if (hasFocus())
        {
            return true;
        }
        return false;
    }

    /**
     * Requires the prefix to be in the table, because the row index from findPrefixRow is passed
     * straight to deleteRow.
     */
    public void deletePrefixRow( String selectedPrefix )
    {
        int row = tableModel.findPrefixRow( selectedPrefix );
        tableModel.deleteRow( row );
    }
    /**
     * Construct the instance and initialized the record
     * structure. 
     * @param parentPanel
     * @param currentPrefixes  
     */
    protected ProjectPrefixSelectionTable( ProjectViewDeletePanel parentPanel, ArrayList< String > currentPrefixes )
    {
        // Failing to obtain the ProcessInfoList singleton is logged and turned into an unchecked
        // exception, so the table is never built without the reference it needs for every Projects
        // operation.
        super();
        
        try
        {
            processInfoListRef = ProcessInfoList.getInstance();
        }
        catch (Exception ex)
        {
            logger.error("Failed to get instance of processInfoList. " + ex.toString() );
            throw new RuntimeException("ProjectPrefixSelectionTable(): Cannot get instance of ProcessInfoList object!!!");
        }
        // The caller's list is kept by reference, so later changes to it show up the next time
        // load runs.
        this.currentPrefixes = currentPrefixes;
        
        this.parentPanel = parentPanel;
        
        this.setPreferredScrollableViewportSize(PREFERRED_SCROLLABLE_VIEWPORT_SIZE);
        this.setFillsViewportHeight(true);
        
        // Single selection plus cell selection lets the user pick one cell at a time; the same
        // listener is attached to both the row and the column selection models, so moving between
        // columns of one row also refreshes selectedPrefix.
        ListSelectionModel sm = this.getSelectionModel();
        sm.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
        this.setSelectionModel( sm );
        this.getTableHeader().setReorderingAllowed( false );
        this.setCellSelectionEnabled( true );
        SelectionListener listener = new SelectionListener(this);
        this.getSelectionModel().addListSelectionListener(listener);
        this.getColumnModel().getSelectionModel().addListSelectionListener(listener);


        // The model is created last and the field is final, so no listener or renderer callback
        // may read tableModel before this line runs.
        tableModel = new ProjectPrefixSelectionTableModel();
        this.setModel( tableModel );
    }
    
    /**
     * Keeps selectedPrefix equal to the prefix of the selected row, or null when nothing or the
     * all-prefixes row is selected.
     */
    class SelectionListener implements ListSelectionListener {
        ProjectPrefixSelectionTable table;
        
        // It is necessary to keep the table since it is not possible
        // to determine the table from the event's source
        SelectionListener(ProjectPrefixSelectionTable thisTable) {
            table = thisTable;
        }
        @Override
        public void valueChanged(ListSelectionEvent e) {
            // Intermediate events from a mouse drag are skipped, so only the final selection is
            // recorded.
            if (e.getValueIsAdjusting()) {
                return;
            }

            ProjectPrefixSelectionTable.this.setSelectedPrefix( table.getSelectedPrefix() );
        }
    }

    private static final Color[] rowColors = new Color[] { Color.WHITE, Color.LIGHT_GRAY };
    private static final Color rowSelectionBackground = Color.CYAN;
    @Override
   public Component prepareRenderer( TableCellRenderer renderer, int row, int column) 
   {
        // We want rows striped in two colors.
        Component component = super.prepareRenderer( renderer, row, column);
        // Selected rows get a cyan background with black text; other rows alternate by parity, so
        // row 0 is white, row 1 light gray, row 2 white again.
        if (isRowSelected(row)) 
        {
            component.setBackground( rowSelectionBackground );
            component.setForeground( Color.BLACK);
        } 
        else 
        {
            component.setBackground( rowColors[ row % 2]);
        }
        return component;
    }


    @Override
    public TableCellRenderer getCellRenderer( int row, int column ) 
    {   
        // Each renderer request sets the tooltip of the whole table to the text for the requested
        // column; any column beyond 3 gets an empty tooltip.
        String tt = "";
        switch (column) 
        {
            case 0:
                tt = "List of All Projects";
                 break;
            case 1:
                tt = "Activity";
                break;
             case 2:
                 tt = "Check to view projects";
                 break;
             case 3:
                 tt = "Check to remove projects";
                 break;
             default:;
         }
         setToolTipText( tt);
        return super.getCellRenderer( row, column);
    }
    
    // -----------------------------------------------------------------
    /**
     * Process the Projects list and update the current prefix table 
     * for current the project prefixes.
     */
    public void processProject()
    {
        // The Projects object is expected to exist already, so a null here is treated as a fatal
        // state rather than creating one.
        Projects pjs = processInfoListRef.getProjects();
        if (pjs  == null)
        {
            throw new RuntimeException( "Not found Projects object, which is "
                + " supposed to be created by constr of projectInfoList!");
        }
        
        // The rows are rebuilt without holding the lock, while the change to the shared Projects
        // structure below is made under it.
        load( pjs );
        
        synchronized( processInfoListRef.getProjectsAccessLock() )
         {
             updateProject( pjs );
         }
    }
    
    /**
     * Load the table rows from the given Projects structure.
     * Add a row for each prefix found in the Projects structure
     * that is also one of the current prefixes.
     */
    protected void load( Projects projects )
    {
        // The old rows are cleared and the view notified before rebuilding, so a failure part way
        // through leaves a partial table rather than stale rows.
        tableModel.data.clear();
        tableModel.fireTableDataChanged();
        
        try
        {
            List< Project > list = projects.getProject();
            
            // The all-prefixes row is added only when both lists are present; the rest of the
            // class treats row 0 as that row and starts its loops at 1.
            if (list != null && this.currentPrefixes != null)
            {
                /**
                 * Add a special row "All prefixes", with name "".
                 */
                SettingsRecord pr = new SettingsRecord();
                pr.setFlagThree( false );
                pr.setName("");
                pr.setFlagOne( Boolean.valueOf( false ) );
                pr.setFlagTwo( false );
                tableModel.addRow( pr );
            
                for (Project pjiElement : list)
                {
                    String key = pjiElement.getPrefix();  
                    
                    if (this.currentPrefixes.contains( key ))
                    {
                        pr = new SettingsRecord();

                        pr.setName( key );
                        pr.setFlagThree( false );
                        // The Active flag comes from MainView for this prefix, and View is set
                        // true when at least one of the project's runs is open.
                        pr.setFlagOne( Boolean.valueOf( MainView.isKnownActivityForPrefix( key ) ) );
                        boolean allOpen = false;
                        List< Runs > runsList = pjiElement.getRuns();
                        for (Runs runs : runsList)
                        {
                            if (runs.isOpen())
                            {
                                allOpen = true;
                                break;
                            }
                        }
                        pr.setFlagTwo( allOpen ); 
 
                        tableModel.addRow( pr );
                    }
                }
            }
            
            /**
             * Add Rows for any remaining entries in currentPrefixes
             */
            if (this.currentPrefixes != null)
            {
                // Prefixes that are current but have no matching project get a row with View
                // checked; isPrefixPresent stops a prefix already added above from appearing
                // twice.
                for (String currPrefix : this.currentPrefixes)
                {
                    if (!tableModel.isPrefixPresent( currPrefix ))
                    {
                        SettingsRecord ir = new SettingsRecord();
                        ir.setName( currPrefix );
                        ir.setFlagTwo( true );
                        ir.setFlagOne( Boolean.valueOf( MainView.isKnownActivityForPrefix( currPrefix ) ) ); 
                        ir.setFlagThree( false );  
 
                        tableModel.addRow( ir );
                    }
                }
            }
            

        }
        catch (Exception e)
        {
            // Any exception during loading is logged and swallowed, leaving whatever rows were
            // added up to that point.
            logger.error( e, e );
        }

    }
    
    
    /**
     * The data in the table is checked against the given Projects object,
     * and any extra entries in the list that are no longer found in Settings table
     * are removed.  Also, any missing projects, prefix, and run combinations
     * will also be added, with the runs' open state taken from the row's View checkbox.
     * @param np 
     */
    private void updateProject( Projects np )
    {
        if (np == null)
        {
            throw new RuntimeException("Projects object should be initilaized during construction of Project Info List Object");
        }
        
        /**
         * Remove any projects, that are no longer found in Settings table.
         */
        ArrayList< Project > removeList = new ArrayList<>();
        // Projects to drop are collected first and removed after the loop, because removing from
        // pjList while iterating over it would throw ConcurrentModificationException.
        List< Project > pjList = np.getProject();
        for (Project pj : pjList )
        {
            String prefix = pj.getPrefix();
            int row = tableModel.findPrefixRow( prefix );

            if (row == -1)
            {
                removeList.add( pj );
            }
        }
        if (!removeList.isEmpty())
        {
            pjList.removeAll( removeList );
        }
        
        /**
         * Any prefix in settings table, but missing on this Project,
         * create an entry for each project run found from physical folder.
         */
        int nrow = tableModel.getRowCount();
        // Starts at 1 to skip the all-prefixes row. For each remaining row without a project, one
        // run is created per project folder, and its open state copies the row's View checkbox.
        for (int i = 1; i < nrow; i++)
        {
            SettingsRecord sr = tableModel.data.get( i );
            
            String prefix = sr.getName();
            boolean checked = sr.getFlagTwo();

            Project pjNode = findPrefixNodeInProject( np, prefix );
            if ( pjNode == null)
            {
                pjNode = processInfoListRef.getProjectFactory().createProjectsProject();
                
                pjNode.setPrefix( prefix );
                
                List< Runs > runsList = pjNode.getRuns();

                List< File > fSet = processInfoListRef.getProjectFolders( prefix );
                
                for (File file : fSet)
                {
                    String projName = file.getName();
                    String timesDisplay = SumUtil.fileNameToDisplayDate( projName );
                    // The run id is the text after the last underscore of the folder name, for
                    // example "run_A_42" gives "42"; a name with no underscore gives lastIndexOf
                    // -1, so the whole name is used.
                    String pid = projName.substring( projName.lastIndexOf( "_" ) + 1 );

                    Runs runs = processInfoListRef.getProjectFactory().createProjectsProjectRuns();
                    runs.setPid( pid );
                    runs.setTime( timesDisplay );
                    runs.setOpen( checked );

                    runsList.add( runs );
                }
    
                np.getProject().add( pjNode );
            }
        }
    }
    
    /**
     * Linear search returning the first project whose prefix equals the argument, or null when
     * none matches.
     */
    private Project findPrefixNodeInProject( Projects np, String prefix )
    {
        Project childNode = null;
        for (Project pjElement : np.getProject())
        {
            if (pjElement.getPrefix().equals( prefix ))
            {
                childNode = pjElement;
                break;
            }
        }
        return childNode;
    }
    
    /**
     * Whole project runs deletion for the prefixes marked for removal.
     */
    void deleteProjectsMarked()
    {
        ArrayList< String > list = new  ArrayList<>();
        ArrayList< Integer > rowList = new  ArrayList();
        
        int nrow = tableModel.getRowCount();
        // Walks from the last row down to row 1, so the all-prefixes row is never marked and
        // rowList holds indexes in descending order; deleting in that order keeps the remaining
        // indexes valid as rows shift up.
        for (int i = nrow - 1; i > 0; i--)
        {
            SettingsRecord rec = tableModel.data.get( i );
            boolean remove = rec.getFlagThree();
            if (remove)
            {
                list.add( rec.getName() );
                rowList.add( i );
            }
        }        
        
        List< String > baseProjects = new ArrayList<>();
        for (String prefix : list)
        {
            // Prefixes starting with "00_" are the ones the dialog below calls base projects, and
            // only their presence triggers a confirmation.
            if (prefix.startsWith( "00_" ))
                baseProjects.add( prefix );
        }
        
        if (!baseProjects.isEmpty())
        {
            StringBuilder sb = new StringBuilder();
            String what;
            String title;
            sb.append( "You are deleting base ");
            // The message, title and question switch between singular and plural forms according
            // to how many base projects are listed.
            if (baseProjects.size() > 1)
            {
                sb.append(  "projects: \n" );
                title = "Confirm Deletion of Base Projects";
                what = "these projects?";
            }
            else
            {
                 sb.append( "project: \n" );
                 title = "Confirm Deletion of Base Project";
                 what = "this project?";
            }
            for (String bp : baseProjects)
            {
                sb.append( bp );
                sb.append( "\n" );
            }
            sb.append( "\nBase Project is aggregated knowledge of multiple runs.\n" );
            sb.append( "Are you sure you want to remove " );
            sb.append( what );
            
            int iChose = SumUtil.showDialogWithIcon( parentPanel,
                sb.toString(),
                title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.QUESTION_MESSAGE, null      );
            // With OK_CANCEL_OPTION, OK returns the same value as YES_OPTION, so any other answer
            // returns before anything is deleted.
            if ( iChose != JOptionPane.YES_OPTION)
            {
                return;
            }            
        }
        
        // Projects are deleted before their rows are removed, so rowList and list still match the
        // table at this point.
        processInfoListRef.silentlyDeleteProjectsByBaseName( list );
        
        for (int row : rowList)
        {
            tableModel.deleteRow( row );
        }           
        
        // If only the "all prefixes" row is left, remove it
        // and disable the Delete and Update buttons
        int len = tableModel.getRowCount();
        // A single remaining row can only be the all-prefixes row, so it is removed and both
        // Delete and Update are disabled.
        if (len == 1 )  // only have row with prefix ""
        {
            tableModel.deleteRow( 0 );
            parentPanel.enableDeleteButton( false );
            parentPanel.enableUpdateButton( false );
        }
        
        try
        {
            saveProjects();
            
            // Clearing the Remove box of the "all prefixes" row unchecks
            // the remaining rows and updates the Delete button
            if (len > 1 )
            {
                // Only done when more than one row was left, since otherwise row 0 was just
                // deleted. Going through setValueAt triggers the row-0 Remove handling, which
                // clears Remove on every non-active row and turns off the Delete button.
                tableModel.setValueAt( false, 0, 3 );
            }
        }
        catch (Exception ignore)
        {
            // A failure while saving or clearing the checkboxes is only logged; the deletion and
            // row removal above have already taken place.
            logger.error(ignore);
        }
    }
    
    protected String getSelectedPrefix()
    {
        String key = null;
        int row = this.getSelectedRow();
        // Row 0 (all prefixes) and -1 (no selection) both yield null, so callers only ever receive
        // a real prefix.
        if (row > 0)
        {
            key = (String)tableModel.getValueAt( row, 0 );
        }
        
        return key;       
    }
    
    /** 
     * Set the checkbox view state for prefix entry of this project node
     * @param prefix
     * @param view 
     */
    protected void setCheckViewForPrefix( String prefix, boolean view )
    {
        int row = tableModel.findPrefixRow( prefix );
        if (row != -1)
        {
            // Goes through the model's setValueAt, so a change here also updates the runs' open
            // state unless the parent panel is blocking that.
            tableModel.setValueAt(  view, row, 2 );
        }
    }
    
    /**
     * Return checked boolean value or null if prefix is not found in the list
     * @param prefix
     * @return 
     */
    protected Boolean getCheckViewForPrefix( String prefix )
    {
        Boolean checked = null;
        int row = tableModel.findPrefixRow( prefix );
        if (row != -1)
        {
            // Null means the prefix has no row, which callers can tell apart from an unchecked
            // View box.
            checked = (Boolean) tableModel.getValueAt(  row, 2 );
        }
        
        return checked;
    }
    
    /**
     * Update the Projects node according to the current settings shown in this table
     * and save them.
     */
    public void saveProjects()
    {
        Projects projects = processInfoListRef.getProjects();
        synchronized( processInfoListRef.getProjectsAccessLock() )
         {
             // Syncs the shared Projects structure with the current rows under the lock; the write
             // to storage afterwards happens outside it.
             updateProject( projects );
         }

        processInfoListRef.saveProjects();
    }
    
    protected void setSelectedPrefix( String key )
    {
        selectedPrefix = key;
    }
    
    public String getSelectedProjectPrefix( )
    {
        return selectedPrefix;
    }
    
    public boolean getSelectedProjectViewCheckState()
    {
        boolean state = false;
        int row = this.getSelectedRow();
        // Returns false when no row or the all-prefixes row is selected; otherwise it returns the
        // View checkbox of the selected row.
        if (row > 0)
        {
            state = (Boolean)tableModel.getValueAt( row, 2 );
        }
        
        return state;
    }
    
    public void updateProjectRunsViewForRow( boolean state, int row )
    {
        Object unused = null;
        // The column-0 value of the row is used as the prefix to look up; rows at or below 0, and
        // prefixes without a project, change nothing.
        if (row > 0)
        {
            String pid = (String)tableModel.getValueAt( row, 0 );
            
            Projects prj = processInfoListRef.getProjects();
            synchronized (processInfoListRef.getProjectsAccessLock())
            {   
                Project project = findPrefixNodeInProject( prj, pid );
                if (project != null)
                {
                    List< Runs > runsList = project.getRuns();
                    for (Runs runs : runsList)
                    {
                        runs.setOpen( state );
                    }
                }
            }
        }
    }
    
    /**
     * Backs the table with one SettingsRecord per row. Column 0 is read as the prefix name, column
     * 1 as the active flag, column 2 as View and column 3 as Remove.
     */
    public class ProjectPrefixSelectionTableModel extends AbstractTableModel {

        private final List< String > columnNames = new ArrayList<>();
        private final List< SettingsRecord > data = new ArrayList<>();

        protected ProjectPrefixSelectionTableModel()
        {
            // addColumnName inserts at the given index, so these calls must go in ascending order
            // from 0.
            addColumnName( 0, "List of All Projects" );
            addColumnName( 1, "Active" );
            addColumnName( 2, "View" );
            addColumnName( 3, "Remove" );
        }


        @Override
        public int getColumnCount()
        {
            return columnNames.size();
        }


        @Override
        public int getRowCount()
        {
            return data.size();
        }


        @Override
        public String getColumnName( int col )
        {
            return columnNames.get(col);
        }


        @Override
        public Object getValueAt( int row, int col )
        {
            return data.get( row ).getValue( col );
        }


        @Override
        public Class getColumnClass( int c )
        {
            // The class of the row-0 value decides the column class, which makes JTable show the
            // Boolean columns as checkboxes; this needs row 0 to exist.
            return getValueAt( 0, c ).getClass();
        }


        @Override
        public boolean isCellEditable( int row, int col )
        {
            // Only View (2) and Remove (3) are editable; the prefix and Active columns are display
            // only.
            if (col == 0 || col == 1)
            {
                return false;
            }
            else
            {
                return true;
            }
        }


        /**
         * Save the value to the record in the cell's column.
         * A Remove or View change on the first row applies to all rows;
         * an active prefix cannot be marked for removal, and the
         * Delete button follows whether any row is marked for removal.
         * A View change on another row updates the open state of its runs.
         * @param value
         * @param row
         * @param col
         */
        @Override
        public void setValueAt( Object value, int row, int col )
        {
            SettingsRecord rec = data.get( row );

            rec.setValue( col, value );
            this.fireTableCellUpdated( row, col );
            
            // The column is picked by its header text, so renaming a column through setColumnName
            // also changes which handling applies to it.
            String name = getColumnName(col);
            if (name.equals("Remove"))
            {
                if (row == 0)
                {  // All prefixes
                    // Ticking Remove on row 0 ticks every non-active row. The Delete button is
                    // then enabled when any row, row 0 included, has Remove checked.
                    checkAll( col, ((Boolean) value).booleanValue() );
                    boolean enable = false;
                    if (this.findRowWithBooleanCellChecked( col ) != -1)
                    {
                        enable = true;
                    }
                    ProjectPrefixSelectionTable.this.parentPanel.enableDeleteButton( enable );
                }
                else if (((Boolean) value).booleanValue())
               {
                    // An active prefix cannot be marked: the value is reset to false through this
                    // same method. That nested call lands in the unchecked branch below and
                    // disables Delete if no other row is still marked.
                    if (((Boolean)(ProjectPrefixSelectionTable.this.tableModel.getValueAt( row, 1 ))))
                    {
                        // Do not allow selection for deletion
                        Boolean bodge = Boolean.FALSE;
                        ProjectPrefixSelectionTable.this.tableModel.setValueAt( bodge, row, col );
                    }
                    else
                    {
                        ProjectPrefixSelectionTable.this.parentPanel.enableDeleteButton( true );
                    }
                }
                else if (this.findRowWithBooleanCellChecked( col ) == -1)
                {
                    ProjectPrefixSelectionTable.this.parentPanel.enableDeleteButton( false );
                }
            }
            else if (name.equals("View"))
            {
                if (row == 0)
                {  // All prefixes
                    // Each per-row setValueAt made by checkAll takes the non-zero branch below, so
                    // every row's runs are updated one by one.
                    checkAll( col, ((Boolean) value).booleanValue() );
                }
                else
                {
                    boolean state = false;
                    if ((Boolean) value)
                    {
                        state = true;
                    }
                    // The parent panel can suppress the run update, leaving the run open states
                    // unchanged while only the checkbox changes.
                    if (false == ProjectPrefixSelectionTable.this.parentPanel.getPreventTimesTableViewCheck())
                    { 
                    // changing status of project runs of this prex accuringly
                    updateProjectRunsViewForRow( state, row );
                }
            }
        }
    }
   
        /**
         * Returns the first row, row 0 included, whose Boolean cell in the column is true, or -1
         * when none is.
         */
        public int findRowWithBooleanCellChecked( int col )
        {
            int checkedRow = -1;
            int len = ProjectPrefixSelectionTable.this.tableModel.getRowCount();
            for (int i = 0; i < len; i++)
            {
                if (((Boolean)ProjectPrefixSelectionTable.this.tableModel.getValueAt( i, col )).booleanValue())
                {
                    checkedRow = i;
                    break;
                }
            }
            
            return checkedRow;
        }
        
        /**
         * Skips row 0. For the Remove column, active rows keep their current value. Returns true
         * when there is at least one row beyond the first.
         */
        private boolean checkAll( int col, boolean value )
        {
            int len = ProjectPrefixSelectionTable.this.tableModel.getRowCount();
            for (int i = 1; i < len; i++)
            {
                if ( col == 3) // remove
                {
                    if ( !(Boolean) ProjectPrefixSelectionTable.this.tableModel.getValueAt( i, 1 ))// active
                    {
                        ProjectPrefixSelectionTable.this.tableModel.setValueAt( value, i, col );
                    }
                }
                else
                {
                    ProjectPrefixSelectionTable.this.tableModel.setValueAt( value, i, col );
                }
            }
            
            return len > 1;
        }
        
        public final void addColumnName( int col, String ucaseKey )
        {
            columnNames.add( col, ucaseKey );
        }

        public void setColumnName( int col, String ucaseKey )
        {
            columnNames.set( col, ucaseKey );
        }

        /**
         * Delete the row from the table model and underlying data vector.
         *
         * @param row
         */
        public void deleteRow( int row )
        {
            // An index at or past the end is ignored; a matching deleted-rows event is sent only
            // when a row is actually removed.
            if (row < this.getRowCount())
            {
                this.data.remove( row );
                this.fireTableRowsDeleted( row, row );
            }
        }

        public void addRow( SettingsRecord rec )
        {
            this.data.add( rec );
            // The new record always lands at the end, so the inserted-rows event covers just the
            // last index, for example index 3 when the list grows to four rows.
            this.fireTableRowsInserted( this.data.size() - 1, this.data.size() - 1 );
        }
        
        public boolean isPrefixPresent( String prefix )
        {
            boolean found = false;

            for (SettingsRecord sr : data)
            {
                // Compares by equals on the given prefix, so the argument must not be null; an
                // empty row list gives false.
                if (prefix.equals( (String)(sr.getName())) )
                {
                    found = true;
                    break;
                }
            }
            
            return found;
        }


        /**
         * Search the prefix column for the given prefix.
         * @param prefix
         * @return the row number of the first instance of the string, or -1 if not found.
         */
        public int findPrefixRow( String prefix )
        {          
            int row = -1;

            // Scans through the outer table's model reference, which is this same model instance,
            // and returns the first matching row.
            int len = ProjectPrefixSelectionTable.this.tableModel.getRowCount();
            for (int i = 0; i < len; i++)
            {
                String value = (String)ProjectPrefixSelectionTable.this.tableModel.getValueAt( i, 0 );
                if (value.equals( prefix ))
                {
                    row = i;
                    break;
                }
            }
            
            return row;
        }

}  // ----------------------------- End inner class TableModel ---------------------------
   
    // ---------------------------------- class variables -------------------------------------------
    
    private final ProjectPrefixSelectionTableModel tableModel;
    /**
     * Set once in the constructor and used for every Projects lookup, lock and save.
     */
    private final ProcessInfoList processInfoListRef;
    /**
     * Receives the Delete and Update button state changes and the view-check blocking flag.
     */
    private ProjectViewDeletePanel parentPanel;
    private ArrayList< String > currentPrefixes;
    /**
     * Written only by the selection listener through setSelectedPrefix and read by
     * getSelectedProjectPrefix.
     */
    private String selectedPrefix;
}
