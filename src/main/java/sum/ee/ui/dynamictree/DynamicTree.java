package sum.ee.ui.dynamictree;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import org.apache.log4j.Logger;
import sum.depends.TypeUtil;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.HighlightAggregator;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.ProcessInfoList;
import sum.ee.ui.RaceCatcher;
import sum.ee.ui.ThreeChoices;
import sum.ee.ui.callstack.CallStackPanel;
import sum.ee.ui.contentions.ContentionReportTable;
import sum.crypto.util.DependencyScanner;
import sum.crypto.util.JPSwingWorker;
import sum.crypto.util.StatusFlags;
import sum.ee.xml.ClassesInfo;
import sum.ee.xml.ObjectFactory;
import sum.util.DebugFlags;
import sum.util.SumConfig;

/**
 * Panel that shows the project's classes as a tree and listens to its own worker tasks to drive
 * the main progress bar.
 */
public class DynamicTree extends JPanel implements PropertyChangeListener, AggregatorAware {

    /**
     * Message passed from a background task to process() on the GUI thread; name is either a
     * command or a prefix followed by text, and value carries a number such as a progress step.
     */
    class ProgressMessage {

        String name;
        int value;

        ProgressMessage(String n, int v) {
            name = n;
            value = v;
        }

        String getName() {
            return name;
        }

        int getValue() {
            return value;
        }

        void increment() {
            ++value;
        }
    }
    private static final Logger logger = Logger.getLogger(DynamicTree.class.getName());
    private static ProcessInfoList processInfoListRef;

    public static enum OverwriteMode {
        OVERWRITE_ALL, FAILED_DECOMPILATIONS, ABSENT_ORIG_SOURCE
    };
    private final StatusFlags sync_flag = new StatusFlags();
    private final DefaultMutableTreeNode rootNode;
    private final DefaultTreeModel treeModel;
    private final JTree tree;
    private final DynamicTreeCellRenderer leafRenderer;
    final ProcessInfo processInfo;
    private final String processPath;
    private final String processName;
    private final String xmlPathAndName;
    private final ObjectFactory factory;
    private DependencyScanner dependencyCollector;
    private ClassesInfo classesInfo;
    private JScrollPane scrollPane;
    private boolean cursorIsWaiting;
    private boolean swingWorkerFoundChangesInProject;
    private boolean firstTimeDisplayProject;
    private static boolean stopSwingWorkerBuild;
    private int numOfClassesInProject;
    private static SumConfig cfg = SumConfig.getInstanceQuietly();
    private volatile boolean outerClassSourceRequested = false;
    private int doubleClickCounter;
    private boolean tree_was_shown;
    private static final String ExfromJFailed = "extrfrom_jar_failed";
    private static final String SearchingFor = "searching_for";
    protected static final String FailedToFindClass = "failedToFindClass";
    protected static final String DecompileSuccess = "Decompile allowed";
    protected static final String DecompileFailed = "Failed to decompile";
    public static final String stop_wait_cursor = "stop_wait_cursor";
    public static final String start_wait_cursor = "start_wait_cursor";
    protected static final String SrcCopyCanceled = "src_cpy_cancel";
    private static final String SrcCpyCanceledTxt = "source copy is canceled";
    public static final String DT_RCLICK_BRING_SRC_BEG = "Bring original source for class ";
    public static final String DT_RCLICK_BRING_SRC_END = ", right click on the project, or package, or class node of the Class Tree.";
    private static final String TryNotAutoGrepCode = "Download source and use Attach sources from folder";
    private static final String REPAINT_DT_ADD_CNODE = "repaint_dt_add_class_node";

    public DynamicTree(ProcessInfo processInfo) {

        super();
        numOfClassesInProject = 0;
        stopSwingWorkerBuild = false;
        firstTimeDisplayProject = true;
        swingWorkerFoundChangesInProject = false;

        setLayout(new GridLayout(1, 0));
        setPreferredSize(new Dimension(50, 150));
        setMinimumSize(new Dimension(0, 25));

        rootNode = new DefaultMutableTreeNode("");        
        treeModel = new DefaultTreeModel(rootNode);

        tree = new JTree(treeModel);
        tree.setEditable(true);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        tree.setShowsRootHandles(true);
        leafRenderer = new DynamicTreeCellRenderer(processInfoListRef, processInfo);
        tree.setCellRenderer(leafRenderer);

        scrollPane = new JScrollPane(tree);
        add(scrollPane);
        cursorIsWaiting = false;
        configureKeyAdapter();
        configureMouseListener();
        rootNode.setUserObject(processInfo.getFullDisplayName());
        this.processInfo = processInfo;
        processName=processInfo.getName2().trim();
        processPath = processInfo.getProjectDir();
        factory = new ObjectFactory();
        // No separator is inserted, so the project directory must already end with one: "/w/p/"
        // gives "/w/p/sum_env.xml".
        xmlPathAndName = processPath + "sum_env.xml";        
        if(new File(xmlPathAndName).exists()){
            readFromXml();        
        }

        // readFromXml may leave classesInfo unset; empty lists are created so later
        // getXClasses().getXClass() calls always have a list.
        if(classesInfo==null){
            classesInfo = factory.createClassesInfo();
            classesInfo.setXClasses(factory.createClassesInfoXClasses());
            classesInfo.setXLibs(factory.createClassesInfoXLibs());
        }
        try {
            // A failed scanner creation is only logged, leaving dependencyCollector null.
            dependencyCollector = new DependencyScanner(processName);
        } catch (Exception ex) {
            logger.error(ex.toString());
        }

        setBorder(BorderFactory.createTitledBorder("Class Tree"));
    }

    public final boolean wasTreeShown() {
        return tree_was_shown;
    }

    /**
     * True as soon as one class has a nonzero hide value; an empty list gives false.
     */
    private boolean checkIfFilterUsed() {
        boolean usingFilter = false;
        List<ClassesInfo.XClasses.XClass> xClasses = classesInfo.getXClasses().getXClass();
        for (ClassesInfo.XClasses.XClass xClass : xClasses) {
            if (xClass.getHide() != 0) {
                usingFilter = true;
                break;
            }
        }
        return usingFilter;
    }

    /**
     * Filters are matched on slash-separated names, but dotted names are returned; null, not an
     * empty list, is returned when nothing passes.
     */
    public List<String> getFilteredInKlassNames(List<String> filterIn, List<String> filterOut) {
        List<ClassesInfo.XClasses.XClass> xClasses = classesInfo.getXClasses().getXClass();
        List<String> filteredIn = new ArrayList();
        for (ClassesInfo.XClasses.XClass xClass : xClasses) {
            String klassName = xClass.getName();
            String itClass = klassName.replace('.', '/');
            if (DebugFlags.passesFilter(itClass, filterIn, filterOut)) {
                filteredIn.add(klassName);
            }
        }
        return filteredIn.isEmpty() ? null : filteredIn;
    }

    /**
     * Every class gets hide 1 or 0, so earlier hide values are always overwritten.
     */
    public final void setHideFIlteredOutKlassNames(List<String> filterIn, List<String> filterOut) {
        List<ClassesInfo.XClasses.XClass> xClasses = classesInfo.getXClasses().getXClass();        
        for (ClassesInfo.XClasses.XClass xClass : xClasses) {
            String klassName = xClass.getName();
            String itClass = klassName.replace('.', '/');
            if (!DebugFlags.passesFilter(itClass, filterIn, filterOut)) {
                xClass.setHide(1);
            } else {
                xClass.setHide(0);
            }
        }
    }

    public void setShowAllKlassNames() {
        List<ClassesInfo.XClasses.XClass> xClasses = classesInfo.getXClasses().getXClass();
        if (xClasses != null) {
            for (ClassesInfo.XClasses.XClass xClass : xClasses) {
                xClass.setHide(0);
            }
        }
    }

    public final long getLastModified() {
        File f = new File(xmlPathAndName);
        if(f.exists()){
            return f.lastModified();
        } 
        // 0 when the file does not exist
        return 0L;
    }

    //<editor-fold defaultstate="collapsed" desc=" Process  list source code and decompile ">    
    public void listProjectClasses(int buildMode, String dss, String msg, HighlightAggregator aggregator) {
        // Mode 0 lists the project, mode 1 and mode 2 handle one class with TRUE and FALSE; only
        // mode 0 closes the sync flag first.
        if(0==buildMode){
            sync_flag.setClosed(true);
        }
        WorkerTask task = new WorkerTask(buildMode, dss, msg, aggregator, this, null);
        task.addPropertyChangeListener(this);
        // Dirty stays set until done() clears it.
        processInfo.setDirty(true);
        task.start();
    }
    //</editor-fold>

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        String propName = evt.getPropertyName();
        // "progress" and "state" are the SwingWorker bound properties; the bar is reset when a
        // task starts and hidden when it finishes.
        if (propName.equals("progress")) {
            int progress = (Integer) evt.getNewValue();
            MainView.setProgressBarValue(progress);
        } else if (propName.equals("state")) {
            SwingWorker.StateValue newValue = (SwingWorker.StateValue) evt.getNewValue();
            if (newValue == SwingWorker.StateValue.STARTED) {
                MainView.setProgressBarValue(0);
                MainView.setProgressBarVisible(true);
            } else if (newValue == SwingWorker.StateValue.DONE) {
                MainView.setProgressBarValue(0);
                MainView.setProgressBarVisible(false);
            }
        }
    }

    public void clearClassesInfo() {
        if (classesInfo != null) {
            ClassesInfo.XClasses xClasses = classesInfo.getXClasses();
            if (xClasses != null) {
                xClasses.getXClass().clear();
            }
        }
    }

    // comma-separated list of the distinct package names of the project classes
    public String getCS_XClassPackageNamesWithDot() {
        List<ClassesInfo.XClasses.XClass> xClasses = classesInfo.getXClasses().getXClass();
        List<String> parentNames = new ArrayList();
        for (ClassesInfo.XClasses.XClass xClass : xClasses) {
            String name = xClass.getName();
            String parent = TypeUtil.parentPrefix(name);
            if (!parent.isEmpty()) {
                if (!parentNames.contains(parent)) {
                    parentNames.add(parent);
                }
            }
        }
        StringBuilder bildr = new StringBuilder();
        for (String parent : parentNames) {
            if (bildr.length() > 0) {
                bildr.append(",");
            }
            bildr.append(parent);
        }
        return bildr.toString();
    }

    public void sortAndPopulate() {
        // Deferred to the GUI thread so the tree model is only changed there.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                populateTree("", -1, false);
            }
        });
    }

    public final void bringSourceCodeDialog2(HighlightAggregator aggregator) {
        String klassName = aggregator.getFileName();
        if (processInfoListRef.isPackageAvailalble(klassName)) {
            // Only the text before the first '$' is kept, so for "a.B$C$1" source is asked for the
            // outer class "a.B".
            int ix = klassName.indexOf('$');
            String cname;
            if (ix == -1) {
                cname = klassName;
            } else {
                cname = klassName.substring(0, ix);
            }
            String parent = TypeUtil.parentName(klassName);
            int errorVal = checkDecompilePermittedAndUpdateOpenSourceObject(klassName);
            // A check result of 5, a class without a package, a demo package, or a dialog already
            // open each suppress the dialog.
            if (errorVal != 5 && !parent.isEmpty() && !MainView.isDemoPackage(parent) && !outerClassSourceRequested) {
                try {
                    // The flag keeps a second dialog from opening while one is showing; finally
                    // clears it even if the dialog throws.
                    outerClassSourceRequested = true;
                    boolean originSourcePresent = isOriginalSourcePresent(cname);
                    if (!originSourcePresent) {
                        ThreeChoices.createAndShow(RaceCatcher.getMainView().getFrame(), klassName, false);
                    }
                } finally {
                    outerClassSourceRequested = false;
                }
            }
        }
    }

    public final void set_isig(Map<String, String> isig_map) {
        // Counts down matched entries so the scan stops once every map key has been found; a key
        // with no matching class forces a full scan.
        int n_remaining = isig_map.size();
        List<ClassesInfo.XClasses.XClass> xClasses = classesInfo.getXClasses().getXClass();
        for (ClassesInfo.XClasses.XClass xClass : xClasses) {
            String fname = isig_map.get(xClass.getName());
            if (fname != null) {
                xClass.setS(fname);
                --n_remaining;
            }
            if (0 == n_remaining) {
                break;
            }
        }
    }

    // true when every named class has an original source path
    public final boolean checkIfOwnerSourceMatch(String[] fileNames) {
        try {
            // Slash names are turned into dotted form to compare with the stored class names.
            String[] fileNames2=new String[fileNames.length];
            for(int j=0;j<fileNames.length;++j){
                fileNames2[j]=fileNames[j].replace('/','.');
            }
            boolean[] ready=new boolean[fileNames.length];
            int nflags=0;

            List<ClassesInfo.XClasses.XClass> xClasses = getXClassesList();
            for (ClassesInfo.XClasses.XClass xClass : xClasses) {
                if (DebugFlags.containsName(xClass.getName(), fileNames2)) {
                    String srcpath = xClass.getOrigSrcP();
                    if (!srcpath.isEmpty()) {
                        // Flags are filled in match order rather than by name position, and the
                        // scan stops after as many matches as names; an empty array returns true.
                        ready[nflags++]=true;
                    }
                }
                if (nflags >= fileNames.length) {
                    break;
                }
            }
            for(boolean bflag:ready){
                if(!bflag)return false;
            }
             return true;
        } catch (Exception ex) {
            logger.error(ex, ex);
        }
        return false;
    }

    public final void executeViewTreeAddIsigMap(Map<String, String> isig_map) {
        allowSwingWorkerBuildTask();
        listProjectClasses1(isig_map);
    }

    public void listProjectClasses1(Map<String, String> isig_map) {
        WorkerTask task = new WorkerTask(0, null, null, null, this, isig_map);
        task.addPropertyChangeListener(this);
        processInfo.setDirty(true);
        task.start();
    }

    private ClassesInfo.XClasses.XClass getXClassNode(String fileName) {
        List<ClassesInfo.XClasses.XClass> xClasses = getXClassesList();
        for (ClassesInfo.XClasses.XClass xClass : xClasses) {
            if (fileName.equals(xClass.getName())) {
                return xClass;
            }
        }
        return null;
    }

    /**
     * The source name comes from the stored class entry or from resolveClassBytes, where index 1
     * is that name and index 0 is sent to the query; a resolved name is saved on the entry.
     */
    private boolean isSupportedOpenSource(final String fileName) {
        String srcN = null;
        String[] classBytes = null;
        ClassesInfo.XClasses.XClass xc = getXClassNode(fileName);
        if (xc != null) {
            srcN = xc.getS();
            if (srcN == null || srcN.isEmpty()) {
                classBytes = processInfo.resolveClassBytes(fileName.replace('.', '/'));
                if (classBytes != null) {
                    srcN = classBytes[1];
                    xc.setS(srcN);
                }
            }
        } else {
            classBytes = processInfo.resolveClassBytes(fileName.replace('.', '/'));
            if (classBytes != null) {
                srcN = classBytes[1];
            }
        }
        if (srcN != null) {
            Map<String, Boolean> results;
            results = processInfo.queryClassFlags(fileName, srcN);
            // A cached TRUE skips the version lookup and query; null or FALSE falls through to
            // them.
            if (results.get(fileName) == Boolean.TRUE) {
                return true;
            }
            String ver = processInfo.getVersion();
            if (ver == null) {
                // The version is looked up once more after resolving the project path; if it is
                // still null the answer is false.
                processInfo.resolveProjectPath();
                ver = processInfo.getVersion();
                if (ver == null) {
                    logger.info("Could not get product version");
                    return false;
                }
            }
            if (classBytes == null) {
                classBytes = processInfo.resolveClassBytes(fileName.replace('.', '/'));
                if (classBytes == null) {
                    if (DebugFlags.isDebug()) {
                        logger.info("Could not find class file " + fileName);
                    }
                    return false;
                }
            }
            try {
                Boolean cmp = queryOsdbForSuppOSClass(ver, fileName, classBytes[0]);
                // The query result is reported back even when it is null or FALSE.
                processInfo.sendFlags(fileName, classBytes[1], cmp);
                if (cmp != Boolean.TRUE) {
                    return false;
                } else {
                    return true;
                }
            } catch (Exception ex) {
                logger.error(ex, ex);
            }
        }
        return false;
    }

    public final void removePackageNodes() {
        this.rootNode.removeAllChildren();
        this.treeModel.reload();
    }

    class WorkerTask extends JPSwingWorker<Void, ProgressMessage> {

        private final String selectedKlassName_;
        private final int decompileBuild_;
        private String popupMsg;
        int progressOldValue;
        int progressMaximum;
        boolean allowRefreshWhenDone;
        private final HighlightAggregator update_me;
        final DynamicTree notifyMeObj;
        Map<String, String> isig_map_ref = null;

        WorkerTask(int buildMode, String dss, String msg, HighlightAggregator agg, DynamicTree anyMeObj, Map<String, String> isig_map) {
            isig_map_ref = isig_map;
            decompileBuild_ = buildMode;
            selectedKlassName_ = dss;
            popupMsg = msg;
            update_me = agg;
            progressOldValue = 0;
            progressMaximum = 0;
            notifyMeObj = anyMeObj;
            // Refresh on completion is forced only for the per-class modes when no class name and
            // no message were given.
            if (decompileBuild_ != 0 && selectedKlassName_ == null && popupMsg == null) {
                allowRefreshWhenDone = true;
            }
            startWaitCursor();
        }

        public void toPublish(ProgressMessage msg) {
            publish(msg);
        }

        @Override
        public Void doInBackground() {
            int ermode = 0;
            try {
                processInfo.refreshStatus(false);

                if (decompileBuild_ == 0) {
                    DynamicTree.this.processListOfProjectClasses(null, selectedKlassName_, this);
                } else if (decompileBuild_ == 1) {
                    // class already being handled: wait briefly
                    if (false == processInfo.addSeen(selectedKlassName_)) {
                        try {
                            synchronized (this) {
                                wait(2000L);
                            }
                        } catch (InterruptedException ex) {
                        }
                    }
                    ermode = DynamicTree.this.processListOfProjectClasses(Boolean.TRUE, selectedKlassName_, this);
                } else if (decompileBuild_ == 2) {
                    ermode = DynamicTree.this.processListOfProjectClasses(Boolean.FALSE, selectedKlassName_, this);
                }
                // Mode 0 leaves ermode at 0, so its popup depends only on popupMsg; a result of 3
                // or more suppresses it.
                if (popupMsg != null && ermode < 3) {
                    // shown on the GUI thread
                    String className = "popupMsg:" + selectedKlassName_;
                    publish(new ProgressMessage(className, 0));
                }
            } catch (Exception ex) {
                logger.error(ex, ex);
                return null;
            } finally {
                // This block also runs after an exception returns null, so the aggregator is still
                // updated and the wait cursor is still stopped.
                if (update_me != null && decompileBuild_ != 0) {
                    Object update_obj = update_me.getPayload();
                    if (update_obj instanceof ContentionReportTable) {
                        ContentionReportTable incData = (ContentionReportTable) update_obj;
                        String probableActionOption = update_me.getPayloadText();
                        if (probableActionOption.equals("delayedAggregatorUpdate")) {
                            // only do the blocking call if we have something to work with
                            if (ermode != 3) {
                                bringSourceCodeDialog(update_me, false);
                            }
                            incData.delayedAggregatorUpdate(update_me);
                        } else if (probableActionOption.equals("getVmsMapSetQ_Highlighting")) {
                            // only do the blocking call if we have something to work with
                            if (ermode != 3) {
                                bringSourceCodeDialog(update_me, false);
                            }
                            String hint = incData.getVmsMapSetQuestionableHighlighting(update_me);
                            if (hint != null) {
                                update_me.setCachedResult(hint);
                            }
                        }
                    } else if (update_obj instanceof CallStackPanel) {
                        CallStackPanel incDataCstp = (CallStackPanel) update_obj;
                        boolean mouseClicked = incDataCstp.getMouseClickedLately();
                        // only do the blocking call if we have something to work with
                        if (ermode != 3) {
                            bringSourceCodeDialog(update_me, mouseClicked);
                        }
                        incDataCstp.delayedAggregatorUpdate(update_me);
                    }
                }

                // Mode 0 obeys the tree's own cancel flag, while the other modes obey the static
                // stop flag shared by every tree.
                if (firstTimeDisplayProject || swingWorkerFoundChangesInProject || allowRefreshWhenDone) {
                    boolean not_cancel_view_task;
                    if (decompileBuild_ == 0) {
                        not_cancel_view_task = !notifyMeObj.getCancelViewTask();
                    } else {
                        not_cancel_view_task = !getStopSwingWorkerBuildTask();
                    }
                    if (not_cancel_view_task) {
                        sortXClasses();
                    }
                }
                // Published from finally so the wait cursor set in the constructor is cleared even
                // when the task failed.
                toPublish(new ProgressMessage(stop_wait_cursor, 0));
            }
            return null;
        }

        @Override
        public void done() {
            // Mode 0 always rebuilds the tree; the other modes rebuild only on first display, on
            // detected changes or when a refresh was requested.
            if (firstTimeDisplayProject || swingWorkerFoundChangesInProject || allowRefreshWhenDone || decompileBuild_ == 0) {
                try {
                    if (!isCancelled()) {
                        startWaitCursor();
                        populateTree("", -1, false);
                        expandTreeToClassLevel(2, tree, rootNode);
                    }
                } finally {
                    stopWaitCursor();
                }
                MainView.showProgress();
                firstTimeDisplayProject = false;
            }
            MainView.setProgressBarVisible(false);
            if (selectedKlassName_ != null && decompileBuild_ == 1) {
                processInfo.removeSeen(selectedKlassName_);
            }
            tree_was_shown = true;

            // The cancel and in-progress flags are reset before notifyAll, so a thread woken on
            // this tree sees them cleared.
            if (notifyMeObj != null) {
                if (decompileBuild_ == 0) {
                    notifyMeObj.setCancelViewTask(false);
                    notifyMeObj.setViewTaskInProgress(false);
                }
                processInfo.setDirty(false);
                synchronized (notifyMeObj) {
                    notifyMeObj.notifyAll();
                }
            }
        }

        /**
         * Nothing is done when the aggregator already holds source for the class.
         */
        public final void bringSourceCodeDialog(HighlightAggregator agg, boolean mouseClicked) {
            boolean processSrcReq = true;
            String klassName = agg.getFileName();
            if (agg.isSourcePresent(klassName)) {
                processSrcReq = false;
            }
            if (processSrcReq) {
                if (processInfoListRef.isPackageAvailalble(klassName)) {
                    String parent = TypeUtil.parentName(klassName);
                    int errorVal = checkDecompilePermittedAndUpdateOpenSourceObject(klassName);
                    if (errorVal != 5 && !parent.isEmpty() && !MainView.isDemoPackage(parent)) {
                        int ix = klassName.indexOf('$');
                        String cname;
                        if (ix == -1) {
                            cname = klassName;
                        } else {
                            cname = klassName.substring(0, ix);
                        }
                        if (!outerClassSourceRequested) {
                            outerClassSourceRequested = true;
                            try {
                                boolean originSourcePresent = isOriginalSourcePresent(cname);
                                if (!originSourcePresent) {
                                    // A check result of 0 passes false to the dialog, any other
                                    // allowed result passes true.
                                    if (errorVal == 0) {
                                        ThreeChoices.createAndShow(RaceCatcher.getMainView().getFrame(), cname, false);
                                    } else {
                                        ThreeChoices.createAndShow(RaceCatcher.getMainView().getFrame(), cname, true);
                                    }
                                }
                            } finally {
                                outerClassSourceRequested = false;
                            }
                        }
                    }
                } else {
                    try {
                        boolean haveClassFile = agg.hasClassFile(selectedKlassName_);
                        if (haveClassFile) {
                            // The message goes into the shared popupMsg field; process() reads
                            // that field when the chunk arrives, so a later assignment replaces
                            // the text shown.
                            popupMsg = "Decompiler failed while "
                                    + " the Original Source is marked Unavailable; See Menu: Tools->List of Unavailable Source Packages";
                        } else {
                            popupMsg = "The Original Source is marked Unavailable; See Menu: Tools->List of Unavailable Source Packages";
                        }
                        String className = "popupMsg:" + selectedKlassName_;
                        publish(new ProgressMessage(className, 0));
                        // A cursor of zero or less sets the row context.
                        if (agg.getCursor() <= 0) {
                            agg.setContextX("_cst_0_row_");
                        }
                    } catch (Exception ex) {
                        logger.error(ex, ex);
                    }
                }
            }
        }

        @Override
        public void process(List<ProgressMessage> chunks) {
            // runs on the GUI thread with the messages published by doInBackground()
            try {
                for (ProgressMessage mn : chunks) {
                    int msgValue = mn.getValue();
                    String msgCmd = mn.getName();
                    if (msgCmd.startsWith("popupMsg:")) {
                        // Everything after the first ':' is the class name; the tree is searched
                        // for a partial match, and the status line still updates when no node is
                        // found.
                        String nodeName = msgCmd.substring(msgCmd.indexOf(":") + 1);
                        TreePath tNode = getNodePathByPartialName(nodeName);
                        if (tNode != null) {
                            tree.setSelectionPath(tNode);
                        }
                        scrollSelectionToMiddle();
                        MainView.setStatusText(popupMsg, Color.BLUE);
                    } else if (msgCmd.equals("setMaxProgress")) {
                        progressMaximum = msgValue;
                        MainView.setProgressBarMax(msgValue);
                    } else if (msgCmd.equals("update")) {
                        try {
                            startWaitCursor();
                            update("", -1, false);
                        } finally {
                            stopWaitCursor();
                        }
                    } else if (msgCmd.equals("progress")) {
                        // Re-fired as the "progress" property so propertyChange moves the progress
                        // bar; the old value is kept for the event.
                        firePropertyChange(msgCmd, progressOldValue, msgValue);
                        progressOldValue = msgValue;
                    } else if (msgCmd.equals(stop_wait_cursor)) {
                        stopWaitCursor();
                    } else if (msgCmd.startsWith(ExfromJFailed)) {
                        String libName = msgCmd.substring(ExfromJFailed.length());
                        MainView.setStatusText("Failed to find class " + libName);
                    } else if (msgCmd.startsWith(SearchingFor)) {
                        String aName = msgCmd.substring(SearchingFor.length());
                        MainView.setStatusText("Searching for class " + aName);
                    } else if (msgCmd.startsWith(DecompileSuccess)) {
                        MainView.setStatusText(msgCmd);
                    } else if (msgCmd.startsWith(DecompileFailed)) {
                        MainView.setStatusText(msgCmd);
                    }
                }
            } catch (Exception ex) {
                logger.error(ex, ex);
            }
        }
    }
}
