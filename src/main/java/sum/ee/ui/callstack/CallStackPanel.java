/*
 * Swing panel that stacks call-stack tables as cards in a CardLayout, one card per key, and links
 * table selections to a shared HighlightAggregator. populate builds a card from a jstack file and
 * populate2 builds one from a thread in the deadlocks XML. Both go through a configure method that
 * loads a CallStackTable, wraps it in a named CallStackScrollPane and adds it under the key, which
 * showCard, cardExists and getCallStackTable later look up. Keys whose load failed are remembered,
 * and showCard refuses them. setAggregator must run before the aggregator-driven methods.
 */
package sum.ee.ui.callstack;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.util.HashMap;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.log4j.Logger;

import sum.depends.TypeUtil;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.HighlightAggregator;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.RaceCatcher;
import sum.ee.ui.ThreeChoices;
import sum.ee.ui.contentions.ContentionReportTablePane;
import sum.ee.ui.dynamictree.DynamicTree;
import sum.crypto.util.SumUtil;
import sum.util.xml.locks.Deadlocks;

@SuppressWarnings("serial")
public class CallStackPanel extends JPanel implements AggregatorAware{
   
    /**
     * Does nothing for a key whose jstack load failed. It also does nothing for a key that was
     * never added, because CardLayout.show ignores unknown names.
     */
    public final void showCard(String key) {
        boolean isValid = true;
        if (cardKeyAndFileName_loadFailedMap != null) {
            String fileName = cardKeyAndFileName_loadFailedMap.get(key);
            if (fileName != null) {
                isValid = false;
            }
        }
        if (isValid) {
            cardLayout.show(this, key);
        } 
    }

    /**
     * Linear scan for the component name set in configure; returns null when no card has that
     * name. Every child is treated as a CallStackScrollPane.
     */
    public final CallStackTable getCallStackTable(String callStackPaneName) {
        CallStackTable cst = null;

        int cnt = getComponentCount();
        for (int k = 0; k < cnt; k++) {
            Component component = getComponent(k);
            if (component.getName().equals(callStackPaneName)) {
                cst = ((CallStackScrollPane)component).getTable();
                break;
            }
        }
        return cst;
    }

    /**
     * Unlike getCallStackTable, this calls equals on key, so children without a name are just
     * skipped; key must not be null.
     */
    public final boolean cardExists(String key) {
        boolean rc = false;
        
        int cnt = getComponentCount();
        for (int k = 0; k < cnt; k++) {
            if (key.equals(getComponent(k).getName())) {
                rc = true;
                break;
            }
        }
        return rc;
    }

    /**
     * Only sets the layout and the ProcessInfo; the aggregator arrives later through
     * setAggregator.
     */
    public CallStackPanel(ProcessInfo pi){
        super();
        setLayout(cardLayout);
        processInfo = pi;
    }
     
    /**
     * Cards are keyed by theNodeToExpand. A failed load adds no card and records key → path.
     * Nothing in this class removes that entry, so showCard keeps refusing the key even after a
     * later successful populate for it.
     */
    public void populate(String absoluteJstackPath, String theNodeToExpand) {

        boolean isValid = configure(absoluteJstackPath, theNodeToExpand);
        if (false == isValid) {
            if (cardKeyAndFileName_loadFailedMap == null) {
                cardKeyAndFileName_loadFailedMap = new HashMap<String, String>();
            }
            
            cardKeyAndFileName_loadFailedMap.put(theNodeToExpand, absoluteJstackPath);
        }
    }
    
    /**
     * Builds a card for one thread of one lock in the deadlocks XML that processInfo points to. It
     * returns silently when the path is null, the file is absent, or loading yields no Deadlocks
     * or no locks. A missing lock or thread is logged and also returns, so no card is added in any
     * of these cases.
     */
    public void populate2(String theLockKey, String theThreadKey) {

        String deadlocksXmlFullPath = processInfo.getDlkPath();
        if (null != deadlocksXmlFullPath) {
            File deadlocksXmlFile = new File(deadlocksXmlFullPath);
            if (deadlocksXmlFile.exists()) {
                Deadlocks deadlocks = processInfo.loadDeadlocks(deadlocksXmlFile);
                if (deadlocks != null) {
                    // The lock id is the second space-separated token: a key "monitor 42" matches
                    // the lock whose id is "42". The key therefore needs at least one space.
                    String[] lArr = theLockKey.split(" ");
                    Deadlocks.Locks locks = deadlocks.getLocks();
                    if (null != locks) {
                        List<Deadlocks.Locks.Lock> ll = locks.getLock();
                        Deadlocks.Locks.Lock lock = null;
                        for (Deadlocks.Locks.Lock l : ll) {
                            if (l.getId().equals(lArr[1])) {
                                lock = l;
                                break;
                            }
                        }
                        if (lock == null) {
                            logger.error("Failed to find lock with lock key = " + theLockKey + " in the Deadlocks object!");
                            return;
                        }
                        
                        List<Deadlocks.Locks.Lock.Thread> tl = lock.getThread();
                        
                        Deadlocks.Locks.Lock.Thread thread = null;
                        if (theThreadKey != null) {
                            for (Deadlocks.Locks.Lock.Thread t : tl) {
                                if (t.getId().equals(theThreadKey)) {
                                    thread = t;
                                    break;
                                }
                            }
                        } else {
                            // With no thread key, the lock's first thread is taken, so the thread
                            // list must not be empty.
                            thread = tl.get(0);
                        }
                        if (thread == null) {
                            logger.error("Failed to find thread with thread key = " + theThreadKey + " in lock with lock key = " + theLockKey + "!");
                            return;
                        }

                        // The card key is the lock key when the first thread was taken by default,
                        // and the thread id otherwise, so each named thread gets its own card.
                        String jTableKey = theLockKey;
                        if (theThreadKey != null) {
                            jTableKey = thread.getId();
                        }
                        configure4Deadlock(thread, jTableKey);
                    }
                } 
            }
        }
    }

  
    private static final Logger logger = Logger.getLogger(CallStackPanel.class.getName());  
    
    /**
     * Returns false and adds nothing when the table load reports failure or any step throws; the
     * exception is logged. On success, the table is wrapped in a scroll pane sized by
     * fitColumnWidths, named with the key so the lookups find it, and added as a card under that
     * same key.
     */
    private boolean configure(String absoluteJstackPath, String theNodeToExpand) {
        boolean rc = true;
        try {
            CallStackTable jTable = new CallStackTable(theNodeToExpand, true);
            rc = jTable.load(processInfo, absoluteJstackPath);

            if (rc) {
                jTable.setCallStackPanel(this);
                
                CallStackScrollPane jScrollPane = new CallStackScrollPane(
                          SumUtil.fitColumnWidths(jTable), 
                          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                jScrollPane.add(jTable);
                jScrollPane.setViewportView(jTable);
                jScrollPane.setName(theNodeToExpand);
                // getCallStackTable reads the table from here rather than from the viewport.
                jScrollPane.setTable(jTable); 
                add(jScrollPane, theNodeToExpand);
            } 
        } 
        catch (Exception e) {
            rc = false;
            logger.error(e, e);
        }
        return rc;
    }

    /**
     * Same steps as configure, but the table is filled from a single deadlock thread through
     * load1. Its only caller, populate2, ignores the returned flag.
     */
    private boolean configure4Deadlock(Deadlocks.Locks.Lock.Thread thread, String theNodeToExpand) {
        boolean rc = true;
        try {
            CallStackTable jTable = new CallStackTable(theNodeToExpand, false);
            rc = jTable.load1(thread);

            if (rc) {
                jTable.setCallStackPanel(this);
                
                CallStackScrollPane jScrollPane = new CallStackScrollPane(
                          SumUtil.fitColumnWidths(jTable), 
                          JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, 
                          JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
                jScrollPane.add(jTable);
                jScrollPane.setViewportView(jTable);
                jScrollPane.setName(theNodeToExpand);
                jScrollPane.setTable(jTable); 
                add(jScrollPane, theNodeToExpand);
            } 
        } 
        catch (Exception e) {
            rc = false;
            logger.error(e, e);
        }
        return rc;
    }

    
    /**
     * Only side 0 does anything. It forwards the node key and node type to the contention pane,
     * passing whichSide 0 while the aggregator runs and 1 once it has stopped. Exceptions are
     * logged, not rethrown.
     */
    protected void loadModelPrepareFieldInfoWithVMS(int side, String theLockKey, 
                                                    String theActiveLockKey, String theThreadKey, 
                                                    String theNodeToExpand, String theNodeType, 
                                                    CallStackTable jTable) {
        try {
            if (side == 0) {
                ContentionReportTablePane contentionPane = aggregator.getContentionPane();
                int whichSide = 1;
                if (!aggregator.isStopped()) {
                    whichSide = 0;
                }
                
                contentionPane.loadModelPrepareFieldInfoWithVMS(theNodeToExpand, whichSide, theNodeType);
            }
        } catch (Exception e1) {
            logger.error(e1, e1);
        }
    }
    
    /**
     * Side 0 hands the node to the contention pane, with the same running/stopped mapping to
     * whichSide as above. Any other side drives highlights and the class tree from this table's
     * rows. Returns false when a check stops the update or anything throws, and true otherwise,
     * including when the update is deferred.
     */
    protected boolean updateAggregator(int side, String theLockKey, 
                                       String theActiveLockKey, String theThreadKey, 
                                       String theNodeToExpand, 
                                       CallStackTable jTable) {
        boolean rc = true;
        
        try {
            List classesXml = null;  //ALWAYS
            if (side == 0) {
                ContentionReportTablePane contentionReportTablePane = aggregator.getContentionPane();

                int whichSide = 1;
                if (!aggregator.isStopped()) {
                    whichSide = 0;
                }
                contentionReportTablePane.updateAggregatorCalledFromCallStackPane(theNodeToExpand, whichSide);
            } 
            else {
                aggregator.disableAnimateButtonIfVisible2();
                
                // Runs before the class-tree checks, so highlights are set even on paths that
                // later return false.
                aggregator.setSourceWithHighlights(theLockKey, theActiveLockKey, theThreadKey, classesXml);
                
                boolean doRest = true;
                DynamicTree classTree = aggregator.getDynamicTree();
                if (classTree != null) {
                    String theJClassName = theLockKey;
                    // The name is cut at the first "$" past index 0 only when this list is
                    // non-empty: "a.B$C" becomes "a.B", while "$X" stays whole. An empty list also
                    // skips the status check, so doRest stays true.
                    if (!classTree.isEmptyXClassesList()) {
                        int indx = theLockKey.indexOf("$");
                        if (indx > 0) {
                            theJClassName = theLockKey.substring(0, indx);
                        }
                        final byte stat = classTree.getStatus(theJClassName);
                        // Status 3, 7 or 8 skips the tree build; the class is then shown or
                        // attached in the tree and the aggregator is updated immediately below.
                        if (stat == 3 || stat == 7 || stat == 8) {
                            doRest = false;
                        }
                    }

                    if (doRest) {
                        int classTreeToggle = 1;
                        // This check and the ones below use the full theLockKey, not the trimmed
                        // name. The result picks the path: -1 or -2 may ask the user about the
                        // package, 4 requires the original source and sets classTreeToggle to 2,
                        // and 5 posts a status message and stops. Any other value goes straight
                        // on.
                        int XClasses = classTree.checkDecompilePermittedAndUpdateOpenSourceObject(theLockKey);
                        int allowDecompile = XClasses;
                        if (allowDecompile == -1 || allowDecompile == -2 ) {
                            String packageName = TypeUtil.parentName(theLockKey);
                            // An empty parent package, or one that MainView counts as a demo
                            // package, skips the dialog and continues. Otherwise any choice but 1
                            // returns false.
                            if (!packageName.isEmpty()) {
                                boolean isDemoPackage = MainView.isDemoPackage(packageName);
                                if (!isDemoPackage) {
                                    byte ret = ThreeChoices.createAndShow(
                                        RaceCatcher.getMainView().getFrame(), packageName, true);
                                    if (ret == 0) {
                                        return false;
                                    }
                                    if (ret != 1) {
                                        return false;
                                    }
                                }
                            }
                        } else if (allowDecompile == 4) {
                            // Without the original source, the user is told, the tree of the
                            // selected project is rebuilt, and the update is dropped.
                            if (!classTree.isOriginalSourcePresent(theLockKey)) {
                                SumUtil.showMessage(
                                    RaceCatcher.getMainView().getMainPanel(),
                                    " Class has indication as 'Have Source'. \n" + 
                                    " Bring Source by Right Click on the Class or Project Node in class Tree View \n" + 
                                    " or change your selection",
                                    "Information",
                                    JOptionPane.INFORMATION_MESSAGE,
                                    null
                                );
                                RaceCatcher.getMainView().populateClassesTreeOfSelectedProject();
                                return false; //bail out
                            }
                            classTreeToggle = 2;
                        } else if (XClasses == 5) { //failed decompile
                            String msg = "Building Model. Failed to decompile. " +
                                         "Bring original source: right click on the parent of class node in Class Tree.";
                            MainView.setStatusText(msg, Color.BLUE);
                            return false; //bail out
                        }
                        
                        // Method and class come from the table's side - 1 entries, while getLineNr
                        // receives side itself; for side 1, method and class come from entry 0.
                        aggregator.setContextX(jTable.getMethodName(side - 1));
                        aggregator.setContextY(jTable.getClassName(side - 1));
                        aggregator.setContextLine(jTable.getLineNr(side));
                        // The payload names this panel's delayedAggregatorUpdate instead of
                        // calling notifyChange here. The aggregator is passed to
                        // listProjectClasses, whereas the two branches below pass none and fall
                        // through to the immediate update.
                        aggregator.setPayload(this, -1, -1, side, "delayedAggregatorUpdate");

                        DynamicTree.allowSwingWorkerBuildTask();
                        classTree.listProjectClasses(classTreeToggle, theJClassName, null, aggregator);
                    } else if (!classTree.isTreeDisplayed()) {
                        classTree.listProjectClasses(0, theJClassName, null, null);
                    } else if (!classTree.isDetailAttached(theJClassName)) {
                        classTree.addAndAttachDependencies(theJClassName);
                    }
                } else {
                    // Having no class tree at all also leads to an immediate update.
                    doRest = false;
                }
                
                if (!doRest) {
                    // no class tree build pending, so update the aggregator right away
                    aggregator.setContextX(jTable.getMethodName(side - 1));
                    aggregator.setContextY(jTable.getClassName(side - 1));
                    aggregator.setContextLine(jTable.getLineNr(side));

                    aggregator.notifyChange(this);
                }
            }
        } catch (Exception e) {
            rc = false;
            logger.error(e, e);
        }

        return rc;
    }
  
    /**
     * True once the aggregator reports stopped, which matches the whichSide 1 case above.
     */
    protected boolean getRightSide(){
        return aggregator.isStopped();
    }

    /**
     * Links both ways, so the aggregator gets this panel back. The aggregator field is null until
     * this runs, so the aggregator-driven methods need it first.
     */
    @Override
    public final void setAggregator(HighlightAggregator aggregator) {
        this.aggregator = aggregator;
        this.aggregator.setCallStackPanel(this);
    }

    /**
     * Target named by the payload set in updateAggregator; it notifies through the aggregator
     * passed in, not through the field.
     */
    public void delayedAggregatorUpdate(HighlightAggregator aggr) {
        aggr.notifyChange(this);
    }
    
    

    private final CardLayout cardLayout = new CardLayout();
    private final ProcessInfo processInfo;
    private HighlightAggregator aggregator;
    
    /**
     * Card key → jstack path for loads that failed; created on the first failure.
     */
    private HashMap<String, String> cardKeyAndFileName_loadFailedMap = null;
    
    
    void setMouseClickedTime() { _clickedTimeMs = System.currentTimeMillis(); }
    /**
     * True only within 1000 ms of the last setMouseClickedTime: after a click at time t, a call at
     * t+1000 returns true and a call at t+1001 returns false. A stored time of 0 means there has
     * been no click yet.
     */
    public boolean getMouseClickedLately() {
        if (_clickedTimeMs == 0) {
            return false;
        }
        if (System.currentTimeMillis() - _clickedTimeMs > 1000) {
            return false;
        }
        return true;
    }
    private long _clickedTimeMs = 0;


    boolean getDecompiledIr() {
        return aggregator.isFlag();
    }
    
}
