package sum.ee.ui.dynamictree;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import sum.depends.TypeUtil;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.HighlightAggregator;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.RaceCatcher;
import sum.ee.ui.SourceCodePanel;
import sum.ee.ui.ThreeChoices;
import sum.ee.ui.decompiler.DecompilerWrapper;
import sum.ee.ui.modelviewer.ModelViewer;
import sum.crypto.util.CallNativeTask;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.SumUtil;
import sum.ee.xml.ClassesInfo;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.SumConstants;

public class DynamicTree extends JPanel implements PropertyChangeListener, AggregatorAware {
    private static final Logger logger = Logger.getLogger(DynamicTree.class.getName());
    private static final DecompilerWrapper decompiler;
    public enum OverwriteMode {OVERWRITE_ALL, FAILED_DECOMPILATIONS, ABSENT_ORIG_SOURCE;   }
    private final JTree tree;
    final ProcessInfo processInfo;
    private final String processName;
    private HighlightAggregator aggregator1;
 
    private JScrollPane scrollPane;

    
    /**
     * Prompts until a package or class node matches or the user cancels (null). Blank input, or
     * input with an inner space, is rejected, and the trimmed text, if non-empty, is offered
     * again. The matched name is stored as the label and becomes the next prompt.
     */
    private void find()  {
        try {
            String promptName;
            String matchingName;
            
            if( processInfo.getLabel() == null) { promptName = "package.";  
            } else promptName =  processInfo.getLabel();
            
            boolean validName = false;
            String enteredName ; 
            while(!validName) {
                enteredName = (String) SumUtil.showSelectionDialog(this, "Enter Package or Package and Class Name", "Input",
                        JOptionPane.QUESTION_MESSAGE, null, null, promptName);
                if (enteredName == null) { return;  }
                String trimmedName = enteredName.trim();
                if( trimmedName.isEmpty() || trimmedName.contains(" ") ) {
                    String txt = "Invalid name: [" + enteredName + "]" + "\n Expected format: 'pack' or 'pack.'  or 'pack1.pack2' or 'pack.class' ";
                    SumUtil.showMessage( RaceCatcher.getMainView().getMainPanel(), txt,  "Information", JOptionPane.INFORMATION_MESSAGE, null );
                    if( trimmedName.length() > 0)  { promptName = trimmedName;}
                    continue;
                }
                TreePath foundPath = this.getNodePathByPartialName( trimmedName );
                if( null != foundPath) {
                    matchingName = trimmedName; 
                    validName = true;  
                    tree.setSelectionPath( foundPath );
                    this.scrollSelectionToMiddle();
                    processInfo.setLabel( matchingName);
                }
                else {
                    String txt = "Package or Class " + trimmedName + " not found.";
                    SumUtil.showMessage( RaceCatcher.getMainView().getMainPanel(), txt, "Package or Class Not Found", JOptionPane.INFORMATION_MESSAGE,  null);
                    promptName = trimmedName;
                }
            }
        }
        catch(Exception ex) { }
    }


/**
 * aNames must hold class name, method name and signature at indexes 0 to 2. For project dir /p and
 * class a.b.C the checked file is /p/a/b/C.class.
 */
public void findAndSelectMethodNode( String[] aNames) {
    String className    = aNames[0];
    String methodName   = aNames[1];
    String methodSign   = aNames[2];
    String projectDir = processInfo.getProjectDir();
    String fileName = projectDir + File.separator + className.replace('.', File.separatorChar) + ".class";
        
    File projFile = new File(fileName);
    if( !projFile.exists() ) {    
        // The status update is queued to the event dispatch thread, so this method can be called
        // from any thread. No worker is started when the class file is missing.
        SwingUtilities.invokeLater( new Runnable() {
           @Override
           public void run() {
              String statusText = "Failed to find class file "+ className +" - Right click on the project and " +
                      "\"Add Classes to Project\" then re-select the method from Profiler View";
              MainView.setStatusText( statusText, Color.RED );
              processInfo.setDisplayInfo(className, methodName);
           }
        });        
        return;
    }
    
    FindAndSelectMethodNodeHelper anODWorker = new FindAndSelectMethodNodeHelper(this, className, methodName, methodSign);
    anODWorker.start();
}



/**
 * Returns 1 when a build was requested through listProjectClasses, 2 when the user must first
 * bring the original source, and 0 otherwise. For Outer$Inner the status and permission checks use
 * Outer, while the full name is kept for attaching the detail.
 */
private int build_extract_activated_from_profiler( String aLoadedClassName ) {
    int lRetVal = 0;
    String detailName = null;
    int idx = aLoadedClassName.indexOf("$");
    if( idx > 0 ) {
        detailName = aLoadedClassName;
        aLoadedClassName = aLoadedClassName.substring( 0, idx );
    }
    int iStatus = this.getStatus( aLoadedClassName );
    boolean bBuildRequired = true;
    // Statuses 3, 7 and 8 start no build; the tree is only listed or the detail attached.
    if( 3 == iStatus || 7 == iStatus || 8 ==  iStatus) bBuildRequired = false;
    
    if( bBuildRequired ) {
        byte flag_forbuild = 1;  
        idx = this.checkDecompilePermittedAndUpdateOpenSourceObject( aLoadedClassName );
        
        // For -1 or -2 the user chooses in ThreeChoices, unless the parent package is empty or a
        // demo package. 0 returns 2, 1 goes on to build, and any other value returns 0 with
        // nothing built.
        if ( idx == -1 || idx == -2 ) {
            String parentName = TypeUtil.parentName(aLoadedClassName);
            if( !parentName.isEmpty() && MainView.isDemoPackage(parentName) == false) {
                byte flag = ThreeChoices.createAndShow( RaceCatcher.getMainView().getFrame(), parentName, true); 
                if( flag == 0 ) {
                    return 2;
                }
                else if( flag != 1 ) {  
                    return 0;
                }
            }
        }
        else if (  idx == 4 || iStatus == 2 ) {
            // Reached for result 4 or status 2. Without the original source the user is told and 2
            // is returned; with it the build runs with flag 2 instead of 1.
            if( !isOriginalSourcePresent( aLoadedClassName) ) {  
                String lMsg = aLoadedClassName + " " + " Class has indication as 'Have Source'. \n Bring Source by Right Click on the Class or Project Node in class Tree View \n or change your selection"; 
                SumUtil.showMessage( RaceCatcher.getMainView().getMainPanel(),  lMsg, "Information", JOptionPane.INFORMATION_MESSAGE, null );                
                RaceCatcher.getMainView().populateClassesTreeOfSelectedProject();
                return 2;
            }
            else {
                 flag_forbuild = 2;
            }
        }
        else if( idx == 5 ) {
            // Result 5 only sets the status text and builds nothing.
            MainView.setStatusText("Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.", Color.BLUE);
            return 0;
        }
 
        final String userWarningText;
        // The warning text follows the class status, not the permission result.
        if( iStatus == 2 ) {
            userWarningText = aLoadedClassName + " " +  "Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.";
        }
        else {
            String msgText2 = "Bring original source for class " + aLoadedClassName +  ", right click on the project, or package, or class node of the Class Tree.";
            userWarningText = msgText2;
        }
        allowSwingWorkerBuildTask();
        this.listProjectClasses( flag_forbuild, aLoadedClassName, userWarningText , null);
        lRetVal = 1;
    }
    else {
        // Without a displayed tree the project is listed with flag 0 and no warning. Otherwise a
        // detail is attached only when it is not attached yet, so repeated selections add no
        // duplicates.
        if( !this.isTreeDisplayed() ) {  
            this.listProjectClasses( 0, aLoadedClassName, null , null);
        }
        else if( detailName != null ) {
            if( ! this.isDetailAttached( detailName ) ) this.addAndAttachDependencies( detailName );
        }
        else {
            if( ! this.isDetailAttached( aLoadedClassName ) ) this.addAndAttachDependencies( aLoadedClassName );
        }
    }
    return lRetVal;
}


class FindAndSelectMethodNodeHelper extends JPSwingWorker<Void, ProgressMessage> {
    private final DynamicTree dtRef;
    private String klassName;
    private String methodName;
    private String sign;

    
    FindAndSelectMethodNodeHelper(DynamicTree aDynamicTree, String aClassName, String aMethodName, String aSign) {
        klassName = aClassName;
        methodName = aMethodName;
        sign = aSign;
        dtRef = aDynamicTree;
    }
    
     /**
      * Handles the tokens published by doInBackground in arrival order. "bring_source" returns at
      * once and drops any later tokens of the same batch. Any exception is logged and ends the
      * batch.
      */
     @Override
     public void process(List<ProgressMessage> msgList) { 
         String statusText;  
         TreePath treePath; 
         try {
            for(ProgressMessage nextMsg : msgList ) {
                String token = nextMsg.getName3();
                if( token.equals("instruction") ) {
                   statusText = "Expand class Node " + klassName + " by double click, and re-select the method  from Profiler View";
                    MainView.setStatusText( statusText, Color.RED );
                  continue;
                }
                if( token.equals("bring_source") ) {
                    return;
                }
                if( token.equals("expand") ) {
                    doubleClickExpansion( klassName, methodName, sign );   
                    treePath = getNodePathByMethod( klassName, methodName, sign);  
                    // When the method node is still missing after the expansion, the user is told
                    // to expand the class node by hand.
                    if( null == treePath ) {   
                        treePath = getNodePathByPartialName( klassName );  
                        statusText = "Expand class Node " + klassName + " by double click, and re-select the method  from Profiler View";
                        MainView.setStatusText( statusText, Color.RED );
                    }
                    continue;
                }
                if( token.equals("done") ) {  
                     // Selection, scrolling, the stored label and the aggregator update happen
                     // only when the method node is found.
                     treePath = getNodePathByMethod( klassName, methodName, sign);  
                     if( treePath != null ) { 
                         tree.setSelectionPath( treePath);
                         scrollSelectionToMiddle();
                         processInfo.setLabel(klassName );
                         updateAggregator();
                     }
                }
            }
         }
         catch( Exception anEx)  {
                 logger.error( anEx.toString() );
         }
     }

     public void toPublish( ProgressMessage statusMsg ) { 
        publish( statusMsg );
     }

    /**
     * Every result except 2 publishes "expand". "done" is published from finally only after
     * "expand", so process never sees "done" alone. An exception before that point publishes
     * neither.
     */
    @Override
    protected Void doInBackground()  {
        int iBuild = 0;
        boolean expand = false;
        try {
            iBuild = build_extract_activated_from_profiler( klassName );
            if( iBuild == 1 ) {   
                // give the started build task time to finish
                synchronized( dtRef ) {
                    dtRef.wait( 5000 );
                } 
                // A nested name such as Outer$Inner is run through again so that, once the outer
                // class is built, the inner detail gets attached. The second return value is
                // ignored.
                if( klassName.contains("$")) {
                    build_extract_activated_from_profiler( klassName );
                }
            }
            if( iBuild == 2 ) { 
                 toPublish( new ProgressMessage( "bring_source", 1 ) );
                 return null;
            }
            else {
                toPublish( new ProgressMessage( "expand", 1 ) );
                expand = true;
            }
        }
        catch(Exception anEx)  {
            logger.error( anEx, anEx );
        }
        finally {
            if( expand ) toPublish( new ProgressMessage( "done", 2 ) );
        }
        return null;
    }
}


/**
 * Only the name is read by process; the value (1 or 2) is set but not consulted there.
 */
class ProgressMessage  {
    ProgressMessage( String aName, int aValue) { name = aName; value = aValue; }
    
    String getName3() { return name; }
    int getValue() { return value; }
    void increment() { value++; }
    
    String name;
    int value;
}



/**
 * Entries are separated by separatorsSemicolonComma[0]; each is a name,
 * separatorsSemicolonComma[1] and a count. Every entry whose name equals aPackageName is dropped.
 * bFirst marks that something was already written, so no leading separator appears.
 */
private void removePackageFromFilterFile( String aPackageName, File aFilterFile) {
    String lFileUncompressed = FileReader2.readFileText(aFilterFile).trim();
    String[] splits = lFileUncompressed.split( SumConstants.separatorsSemicolonComma[0]);
    StringBuilder sbPath = new StringBuilder();
    boolean bFirst = false;
    for(String nextDouble : splits ) {
        String packageName = nextDouble.split( SumConstants.separatorsSemicolonComma[1])[0];
        if( !packageName.equals( aPackageName ) ){
            if( bFirst) sbPath.append( SumConstants.separatorsSemicolonComma[0]);
            sbPath.append( nextDouble );
            bFirst = true;
        } 
    }
    // Every '.' in the whole text becomes '/' on write, so a.b is stored as a/b.
    FileUtils.writeStringToFile(  aFilterFile, sbPath.toString().replace(".", "/") );   
}



/**
 * Appends name, separatorsSemicolonComma[1] and "1". A missing or blank file gets this entry
 * alone, without a leading separator.
 */
private void addPackageToFilterFile( String aPackageName, File aFilterFile) {
    StringBuilder sbPath = new StringBuilder();
    if( aFilterFile.exists() ) {
        String lFileUncompressed = FileReader2.readFileText(aFilterFile).trim();
        if( !lFileUncompressed.isEmpty()) { 
            sbPath.append( lFileUncompressed); 
            sbPath.append( SumConstants.separatorsSemicolonComma[0]);
            sbPath.append( aPackageName);  
            sbPath.append( SumConstants.separatorsSemicolonComma[1]);
            sbPath.append( "1" );
        }
        else {
            sbPath.append( aPackageName);  
            sbPath.append( SumConstants.separatorsSemicolonComma[1]);
            sbPath.append( "1" );
        }
    }
    else {
        sbPath.append( aPackageName);  
        sbPath.append( SumConstants.separatorsSemicolonComma[1]);
        sbPath.append( "1" );
    }
     FileUtils.writeStringToFile(  aFilterFile, sbPath.toString().replace(".", "/") );   
}



/**
 * Same layout as the package filter, but entries are joined by commentMarkers[0], and a signature
 * is separated from its count by commentMarkers[1].
 */
private void addMethodSigKlassToFilterFile( String aMethodSigKlass, File aFilterFile) {
    StringBuilder sbPath = new StringBuilder();
    if( aFilterFile.exists() ) {
        String lFileUncompressed = FileReader2.readFileText(aFilterFile).trim();
        if( !lFileUncompressed.isEmpty()) { 
            sbPath.append( lFileUncompressed); 
            sbPath.append( SumConstants.commentMarkers[0]); 
            sbPath.append( aMethodSigKlass);
            sbPath.append( SumConstants.commentMarkers[1]);
            sbPath.append( "1" );
        }
        else {
            sbPath.append( aMethodSigKlass);
            sbPath.append( SumConstants.commentMarkers[1]);
            sbPath.append( "1" );
        }
    }
    else {
        sbPath.append( aMethodSigKlass);
        sbPath.append( SumConstants.commentMarkers[1]);
        sbPath.append( "1" );
    }
     FileUtils.writeStringToFile(  aFilterFile, sbPath.toString().replace(".", "/") );   
}


/**
 * Drops every entry whose signature equals aSig and rejoins the rest with commentMarkers[0].
 */
private void removeMethodSigKlassFromFilterFile( String aSig, File aFilterFile) {
    String lFileUncompressed = FileReader2.readFileText(aFilterFile).trim();
    String[] splits = lFileUncompressed.split( SumConstants.commentMarkers[0]);
    StringBuilder sbPath = new StringBuilder();
    boolean bFirst = false;
    for(String nextDouble : splits ) {
        String sig = nextDouble.split(SumConstants.commentMarkers[1])[0];
        if( !sig.equals( aSig ) ){
            if( bFirst) sbPath.append( SumConstants.commentMarkers[0]);
            sbPath.append( nextDouble );
            bFirst = true;
        } 
    }
    FileUtils.writeStringToFile(  aFilterFile, sbPath.toString().replace(".", "/") );   
}


/**
 * Counts whole rows between the viewport top and the row. For example, row y 200, view y 140 and
 * height 20 give 3. Returns -1 when the path has no shown row or on error. All rows are assumed to
 * share this row's height.
 */
private int getRowsNrFromViewPortTop(TreePath aTreePath ) {
    int lRowsNr = -1;
    try {
        int rowIndx1 = tree.getRowForPath( aTreePath );
        Rectangle tmp = tree.getRowBounds( rowIndx1);
        if( null != tmp) {
            int lRowHeight = tmp.height; 
            Point viewPoint = scrollPane.getViewport().getViewPosition();
            lRowsNr = (tmp.y - viewPoint.y) / lRowHeight;
        }
    }
    catch(Exception anEx) {
       logger.error( anEx, anEx );
    }
    return lRowsNr;
}


/**
 * Scrolls so the row sits again aRowsNrFromTop rows below the viewport top, then selects it.
 * scrollRowToVisible moves the view only as far as needed, so the target is picked above or below
 * the current view to pull the row to that spot. For example, inside the view, first row 10, row
 * 15 and wanted 3 give target 12. Targets are clamped to 0 .. rowCount-1.
 */
void restoreRowInView( TreePath aTreePath, int aRowsNrFromTop ) {
    try {
        int lRowIndx1 = tree.getRowForPath( aTreePath );
        Rectangle tmp = tree.getRowBounds( lRowIndx1);
        if( null != tmp) {
            int lRowHeight = tmp.height; 
            JViewport viewPort = scrollPane.getViewport();  
            int firstRowIndx = (viewPort.getViewPosition().y/lRowHeight); 
            int nrOfVisibleRows = viewPort.getHeight()/lRowHeight;  
            int nrOfRowsAfter = 0;  
            int iAppliedRowsFromTop;  
            int iTotalTreeRows = tree.getRowCount();
            
            if( lRowIndx1 <= firstRowIndx ) {
                iAppliedRowsFromTop = lRowIndx1 - aRowsNrFromTop;
                if( iAppliedRowsFromTop < 0)  iAppliedRowsFromTop = 0;
            }
            else if( lRowIndx1 > firstRowIndx + nrOfVisibleRows) {  
                iAppliedRowsFromTop = lRowIndx1 - aRowsNrFromTop;
                if( iAppliedRowsFromTop >= iTotalTreeRows) iAppliedRowsFromTop = iTotalTreeRows - 1;
            }
            else {
                int diff = lRowIndx1 - firstRowIndx;
                if(diff == aRowsNrFromTop ) {
                   iAppliedRowsFromTop = firstRowIndx;
                }
                else if( diff < aRowsNrFromTop ) {
                   iAppliedRowsFromTop = firstRowIndx - (aRowsNrFromTop - diff);
                   if( iAppliedRowsFromTop < 0) iAppliedRowsFromTop = 0;
                }
                else {  
                    iAppliedRowsFromTop = firstRowIndx + (diff - aRowsNrFromTop );
                   if( iAppliedRowsFromTop >= iTotalTreeRows) iAppliedRowsFromTop = iTotalTreeRows - 1;
                }
            }

            tree.scrollRowToVisible( iAppliedRowsFromTop);
            tree.setSelectionPath( aTreePath);
        }
    }
    catch(Exception anEx) {
       logger.error( anEx, anEx );
    }
}



/**
 * A fully visible selection stays put, since scrollRowToVisible on a visible row does not move.
 * With 30 visible rows, a row 100 above the view scrolls to row 100 - 15 - 10 = 75, and one below
 * scrolls to 115, clamped to the last row.
 */
public void scrollSelectionToMiddle() {  
     TreePath currPath = tree.getSelectionPath();
     if( currPath != null ) {
        try {
            int lRowIndx1 = tree.getRowForPath( currPath );
            Rectangle tmp = tree.getRowBounds( lRowIndx1);
            if( null != tmp) {
                int lRowHeight = tmp.height; 
                JViewport viewPort = scrollPane.getViewport();  
                Point pt = viewPort.getViewPosition();
                int iVisibleHeight = viewPort.getHeight();
                int iVisibleWidth =  viewPort.getWidth();
                int nrOfVisibleRows = iVisibleHeight/lRowHeight;  
                int iMiddleLength = nrOfVisibleRows/2;
                
                int iResulting_FirstRowIndx = lRowIndx1;
                int iThird = nrOfVisibleRows/3;

                // the selected row is not fully inside the viewport
                if( pt.y >= tmp.y || pt.y + iVisibleHeight <= tmp.y + lRowHeight)  {
                    // A row only partly cut at the bottom matches neither inner branch, so it
                    // keeps its own index and scrolls just enough to show it.
                    if( pt.y > tmp.y ) {
                       iResulting_FirstRowIndx = lRowIndx1 - iMiddleLength - iThird; 
                       if( iResulting_FirstRowIndx < 0 ) { iResulting_FirstRowIndx = 0;   }
                    }
                    else if(pt.y + iVisibleHeight < tmp.y ) {
                        int iTotalTreeRows = tree.getRowCount();
                        iResulting_FirstRowIndx = lRowIndx1 + iMiddleLength;
                        if( iResulting_FirstRowIndx  >= iTotalTreeRows ) { iResulting_FirstRowIndx = iTotalTreeRows - 1;   }
                    }
                }
               tree.scrollRowToVisible(iResulting_FirstRowIndx);
            }
        }
        catch(Exception anEx) { }
     }
}




/**
 * True exactly when no copy of the original source is present.
 */
private boolean isDecomplePermitted( String aClassName ) {
    boolean bDecompilePermitted = false;
    if( !this.isOriginalSourceCopyPresent(aClassName)) {
        bDecompilePermitted = true;
    }
    return bDecompilePermitted;
}


/**
 * The value "grepcode" counts as present without a file check. Otherwise the original file's name
 * is looked for in the directory of the class's expected .java file; origName keeps its extension.
 */
private boolean isOriginalSourceCopyPresent( String aClassName ) {
    boolean bDecompilePermitted = false;
    
    try {
        String origPathName = this.getPathToOriginalSource(aClassName);
        if( origPathName == null || origPathName.isEmpty() ) { return false; }
        if( origPathName.equals("grepcode")) {
            bDecompilePermitted = true;
        }
        else {
            String origName =  (new File(origPathName)).getName();
            String expectedJavaPathName = getPathToJavaFile(aClassName);
            File parentDir = (new File(expectedJavaPathName)).getParentFile();
            String expectedJavaOrigPathNameWithoutExtension = parentDir.getPath() + File.separator + origName;
            File file = new File(expectedJavaOrigPathNameWithoutExtension);
            if( file.exists()) { bDecompilePermitted = true; }
        }
    }
    catch( Exception anEx) {
            logger.error( anEx, anEx );
    }
    return bDecompilePermitted;
}



/**
 * The confirmation appears only when the original path ends with this class's own path and other
 * classes reference the same file. Only a NO answer aborts.
 */
private void removeOrigSourceReference( final String className ) {
    try {
        String origPathName = getPathToOriginalSource(className);
        if( origPathName.length() <= 0 ) return;

        if( origPathName.endsWith( className.replace('.', File.separatorChar) + ".java" ) ) {
            ArrayList<String> influencedClasses = new ArrayList<>();
            for( ClassesInfo.XClasses.XClass nextClass :  this.getXClassesList() ) {
                if( nextClass.getOrigSrcP().equals( origPathName ) &&  !className.equals(nextClass.getName())   ) {
                    influencedClasses.add(  nextClass.getName()  );
                }
            }
            if( !influencedClasses.isEmpty() ) {
                StringBuilder lSB = new StringBuilder("Selected class matches to original source file.\n");
                lSB.append("Removing reference to it would allow you to decompile class file.\n");
                lSB.append("And overwrite copy of original source.\n");
                
                lSB.append("Other classes: \n");
                for( String nextClass: influencedClasses ) {
                     lSB.append( nextClass).append("\n");
                }
                lSB.append("reference same original source file.\n");
                lSB.append("Their models will not match to the decompiled source until rebuild.\n");
                lSB.append("     Would you like to continue?");
                int dialogResult = SumUtil.showDialogWithIcon(this.tree.getParent(), lSB, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
                 if(dialogResult == JOptionPane.NO_OPTION) { return;   }
            }
        }
 
        boolean bModified = false;
        // Only this class's entry loses its reference and gets state -4; other classes sharing the
        // file keep theirs.
        for( ClassesInfo.XClasses.XClass nextClass :  this.getXClassesList() ) {
            if( className.equals( nextClass.getName() ) && nextClass.getOrigSrcP().equals( origPathName) ) {
                nextClass.setOrigSrcP("");
                nextClass.setState((byte) -4);
                bModified = true;
            }
        }
        
        if( bModified ) {
            String projName = this.processName;
            CallNativeTask.queryUser( projName );
            HighlightAggregator ag = aggregator1;
            if( null != ag) {
                ModelViewer classGraphCtrl  =  ag.getModelViewer();
                if( classGraphCtrl != null ) { classGraphCtrl.clearClassGraphView();    
                } else {
                    logger.error("removeOrigSourceReference: Can't find instance of ModelViewer");
                }
                SourceCodePanel codePanel = ag.getSourcePanel();
                if( codePanel != null ) {
                    codePanel.setNullLoadedFile();
                }
            }
            populateTree( className, -1, true );
            this.tree.getParent().repaint();
        }
    } catch( Exception anEx) { }
}

    
/**
 * The root is used as a prefix with no separator added. Root /r/, process p and class a.b.C give
 * /r/p/a/b/C.java. A "default." prefix is stripped first.
 */
private String getPathToJavaFile( String className ) {
    StringBuilder classPathName = new StringBuilder();
    classPathName.append(MainView.getClassPathRoot());
    classPathName.append(this.processName);  
    classPathName.append(File.separator);
    if( className.startsWith("default.")) className = className.substring("default.".length(), className.length());
    classPathName.append(className.replace(".", File.separator));
    classPathName.append(".java");
    return classPathName.toString();
}

    
final synchronized void decompileOneClass( String className ) {
    String decompileClassName;
    String loadedClassName;
    if( className.startsWith("default.")) {
        decompileClassName = className.substring("default.".length() );
        loadedClassName = decompileClassName;
    }
    else {
        int idx = className.lastIndexOf(".");
        decompileClassName = className.substring(idx + 1);
        loadedClassName = className;
    }

    if( decompileClassName.contains("$") )  {
        setStatus( loadedClassName, (byte) -1);
        return;
    }
     
    try {
        if( isOriginalSourceCopyPresent(loadedClassName)) {
            String statusWarning = isCurrentStatusSameOrHigher( (byte) 1, "decompile", loadedClassName );
            String origPathName = getPathToOriginalSource(loadedClassName);
            long origModTime;
            if( origPathName.length() > 0 ) { 
                origModTime = new File(origPathName).lastModified();
                String pathToClassFile = getPathToClassFile(loadedClassName);  
                long classModTime = new File(pathToClassFile).lastModified();

                StringBuilder lSB = new StringBuilder();
                String localMsgText;
                // The wording depends on whether the original file is newer than the class file.
                if( origModTime > classModTime ) {
                    lSB.append("Copy of the source file ").append(origPathName);
                    lSB.append("\n is available. It will be overwritten.\n");
                    lSB.append("The class file is older than existing source file. ");
                    lSB.append("You can bring new class files using \"Add Classes to Project\".\n");
                    lSB.append("Proceed to decompile?");
                    localMsgText = lSB.toString();
                }
                else {
                    lSB.append("Copy of source file ").append(origPathName).append(" is available;\n");
                    final String msgTxt2 = "It will be overwritten. Proceed to decompile?";
                    // pad so the second sentence sits roughly centered under the first line
                    int middleLen = lSB.length()/2;
                    // A 60-char first part and a 46-char question give 30 - 23 = 7 spaces; a
                    // negative offset adds none.
                    int stringMid = msgTxt2.length()/2;
                    int offset = middleLen - stringMid;
                    for(int kk=0; kk < offset; kk++ ) { lSB.append(" ");  }
                    lSB.append(msgTxt2);
                    localMsgText = lSB.toString();
                }
                int dialogResult = SumUtil.showDialogWithIcon(RaceCatcher.getMainView().getMainPanel(), localMsgText, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
                if(dialogResult == JOptionPane.NO_OPTION) {  return; }
            }
            else if( statusWarning.length() > 0 ) {
                int dialogResult = SumUtil.showDialogWithIcon(RaceCatcher.getMainView().getMainPanel(), statusWarning, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
                if(dialogResult == JOptionPane.NO_OPTION) {  return; }
            }
        }

        // The views are cleared before the permission check, so a refusal below still leaves them
        // empty.
        String projName = this.processName;
        CallNativeTask.queryUser( projName );
        HighlightAggregator ag = aggregator1;
        if( null != ag) {
            ModelViewer classGraphCtrl  =  ag.getModelViewer();
            if( classGraphCtrl != null ) {
                classGraphCtrl.clearClassGraphView();
            } else {
                logger.error("decompileOneClass: Can't find instance of ModelViewer");
            }
            SourceCodePanel codePanel = ag.getSourcePanel();
            if( codePanel != null ) {
                codePanel.setNullLoadedFile();
            }
        }
        
        int iOrigStatus;
        iOrigStatus = checkDecompilePermittedAndUpdateOpenSourceObject( loadedClassName );
        if( iOrigStatus == -1 || iOrigStatus == -2 ) {
            String msgText2 = "This project is not known as Open Source. Attach source to prove ownership: \n" +
                "select and right click on Class Tree node of the package";
            SumUtil.showMessage( RaceCatcher.getMainView().getMainPanel(), msgText2, "Unknown package", JOptionPane.INFORMATION_MESSAGE, null );
            return;
        }
        
        if (SwingUtilities.isEventDispatchThread()) {
          MainView.setStatusText("Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.", Color.BLUE);
        }
        
        byte brandNewStatus = decompiler.decompileClass( processName, loadedClassName );
        boolean bModelHaveBeenBuilt = false;   
        
        String oldSourceTobeUpdated = null;
        // Only the first entry with this name is updated. Its details are attached only when
        // addClassDependencies returns true.
        for( ClassesInfo.XClasses.XClass PA : this.getXClassesList() ) {
            if( loadedClassName.equals( PA.getName() ) ) {
                PA.setState( brandNewStatus );
                bModelHaveBeenBuilt = true; 
                oldSourceTobeUpdated = PA.getOrigSrcP();
                PA.setOrigSrcP("");
                buildOneModel(PA.getName() );
                if( true == this.addClassDependencies( loadedClassName, null ) ) {
                    this.attachClassDetails( PA.getName() ); 
                }
                break;
            }
        }
        
        // When the old original path was the class's own file, every other entry pointing at it is
        // cleared too, matching the warning in removeOrigSourceReference.
        if(oldSourceTobeUpdated != null && !oldSourceTobeUpdated.isEmpty() ) {
            if( oldSourceTobeUpdated.endsWith( loadedClassName.replace('.', File.separatorChar)+".java" ) ) {
                for( ClassesInfo.XClasses.XClass nextClass :  this.getXClassesList() ) {
                    if( nextClass.getOrigSrcP().equals(oldSourceTobeUpdated)) nextClass.setOrigSrcP("");
                }
            }
        }
        
        // The tree is repopulated with the name as given, including any "default." prefix, and
        // only when an entry matched.
        if(  bModelHaveBeenBuilt == true ) { 
            populateTree( className, -1, true );
        }
    }
    catch( Exception anEx) { logger.error( "decompile one class: " + anEx.toString() ); }
  return ;
}


}
