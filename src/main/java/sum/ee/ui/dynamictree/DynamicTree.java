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
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import sum.ee.ui.LicenseManager;
import sum.crypto.util.NewFileWatcher;
import sum.crypto.util.SourceSiteSearcher;
import sum.ee.xml.XmlMarshaller;
import sum.util.FileUtils;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import sum.crypto.util.SumUtil;
import sum.util.FileReader2;
import sum.util.SumConstants;
import javax.swing.JViewport;
import sum.ee.ui.SourceCodePanel;
import sum.ee.ui.decompiler.DecompilerWrapper;
import sum.ee.ui.modelviewer.ModelViewer;
import sum.crypto.util.CallNativeTask;
import java.awt.Toolkit;
import java.util.Collections;
import sum.ee.ui.FileViewFrame;
import sum.ee.ui.ModelStatistics;
import sum.crypto.util.Const;
import sum.util.FileUtils2;
import sum.util.JavaSourceParser;
import sum.util.OsUtils;
import java.io.FileNotFoundException;
import java.util.HashMap;
import javax.swing.JTextPane;
import sum.util.HttpUtils;
import java.util.Enumeration;
import sum.depends.xml.ClassesContent.ClassContent;
import sum.depends.xml.ClassesContent.ClassContent.Fields;
import sum.depends.xml.ClassesContent.ClassContent.Fields.Field;
import sum.depends.xml.ClassesContent.ClassContent.Methods;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Allocs;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Params;
import sum.depends.xml.ClassesContent.ClassContent.Methods.Method.Params.Param;
import sum.ee.xml.ClassesInfo.XClasses.XClass;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

public class DynamicTree extends JPanel implements PropertyChangeListener, AggregatorAware {

    /**
     * Message from a background task to its process method: a command name, often with a class
     * name appended, and an int payload. The progress loops reuse one instance and bump it with
     * increment, so a single process call may see the same object several times, each time
     * carrying its latest value.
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
    /**
     * Shared ProcessInfoList, set once in the static block at the end of the class; permission
     * checks and records of unavailable packages go through it.
     */
    private static ProcessInfoList processInfoListRef;

    /**
     * SourceCopierTask copies only for OVERWRITE_ALL; any other mode passes through its switch
     * without copying anything.
     */
    public static enum OverwriteMode {
        OVERWRITE_ALL, FAILED_DECOMPILATIONS, ABSENT_ORIG_SOURCE
    };
    /**
     * Bit set shared by the tasks. closed marks a view listing in progress, failed asks that
     * listing to stop, active marks a source copy in progress and paused asks that copy to stop;
     * see the accessors near the end of the class.
     */
    private final StatusFlags sync_flag = new StatusFlags();
    /**
     * The root label starts as the project display name and is given a class count suffix by
     * populateTree; its children are package nodes.
     */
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
    /**
     * Persisted class and library records; every lookup below walks
     * classesInfo.getXClasses().getXClass() linearly by name, and the first record with a name
     * wins.
     */
    private ClassesInfo classesInfo;
    private JScrollPane scrollPane;
    /**
     * True while the wait cursor is on; mouse presses and expand or collapse requests are ignored
     * meanwhile.
     */
    private boolean cursorIsWaiting;
    private boolean swingWorkerFoundChangesInProject;
    private boolean firstTimeDisplayProject;
    /**
     * Static, so one stop request halts build loops and tree expansion in every DynamicTree; the
     * constructor and allowSwingWorkerBuildTask clear it for all of them.
     */
    private static boolean stopSwingWorkerBuild;
    private int numOfClassesInProject;
    /**
     * Volatile guard, so that only one prompt for the original source of an outer class is open at
     * a time across the GUI thread and the workers.
     */
    private volatile boolean outerClassSourceRequested = false;
    /**
     * Counts double-click events; the mouse listener acts on odd counts only.
     */
    private int doubleClickCounter;
    private boolean tree_was_shown;
    /**
     * Message name prefixes. process in WorkerTask matches published names against them, and the
     * class name follows the prefix, as in the literals used in processListOfProjectClasses.
     */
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

    /**
     * Builds the tree and its listeners, then loads the class list from sum_env.xml in the project
     * folder when that file exists, or else starts an empty list with empty class and library
     * sections. processInfo must be non-null. Because the stop flag is static, creating a tree
     * also clears a stop request for every other tree.
     */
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
        processName=processInfo.getName().trim();
        processPath = processInfo.getProjectDir();
        factory = new ObjectFactory();
        // The project folder string is joined to the file name with no separator added, so
        // getProjectDir is expected to end with one; the same holds for every class file path
        // built from processPath below.
        xmlPathAndName = processPath + "sum_env.xml";        
        if(new File(xmlPathAndName).exists()){
            readFromXml();        
        }

        // readFromXml leaves classesInfo null when no file exists or reading fails, so a fresh
        // empty structure is made here; later methods rely on the class section being non-null.
        if(classesInfo==null){
            classesInfo = factory.createClassesInfo();
            classesInfo.setXClasses(factory.createClassesInfoXClasses());
            classesInfo.setXLibs(factory.createClassesInfoXLibs());
        }
        // A failed scanner is only logged and leaves dependencyCollector null; scans in
        // addClassDependencies then raise inside its own handler, which logs and reports no
        // dependencies.
        try {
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
     * True as soon as one class is marked hidden; attachClassDetails uses it to turn on the
     * process filter when a package node is missing because its classes were hidden.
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

    public List<String> getFilteredInKlassNames(List<String> filterIn, List<String> filterOut) {
        // Class names are tested in slash form, so a.b.C is checked as a/b/C against the include
        // and exclude lists. The result is null rather than an empty list when nothing matches.
        List<ClassesInfo.XClasses.XClass> xClasses = classesInfo.getXClasses().getXClass();
        List<String> filteredIn = new ArrayList();
        for (ClassesInfo.XClasses.XClass xClass : xClasses) {
            String klassName = xClass.getName();
            String itClass = klassName.replace('.', '/');
            if (DebugFlags.matchesIncludeExclude(itClass, filterIn, filterOut)) {
                filteredIn.add(klassName);
            }
        }
        return filteredIn.isEmpty() ? null : filteredIn;
    }

    public final void setHideFIlteredOutKlassNames(List<String> filterIn, List<String> filterOut) {
        // Marks each class hidden (1) or shown (0) by the same slash-form include and exclude
        // test; populateTree skips hidden classes when it rebuilds the tree.
        List<ClassesInfo.XClasses.XClass> xClasses = classesInfo.getXClasses().getXClass();        
        for (ClassesInfo.XClasses.XClass xClass : xClasses) {
            String klassName = xClass.getName();
            String itClass = klassName.replace('.', '/');
            if (!DebugFlags.matchesIncludeExclude(itClass, filterIn, filterOut)) {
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
        if(0==buildMode){
            sync_flag.setClosed(true);
        }
        WorkerTask task = new WorkerTask(buildMode, dss, msg, aggregator, this, null);
        task.addPropertyChangeListener(this);
        // Marks the process busy; WorkerTask.done clears the flag.
        processInfo.setDirty(true);
        task.start();
    }
    //</editor-fold>

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Receives the bound properties of the workers it listens to: progress values fired from
        // WorkerTask.process, and SwingWorker state changes, which show the bar when a worker
        // starts and hide it when it is done.
        String propName = evt.getPropertyName();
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
        // Prefixes are collected in first-seen order without repeats and joined with commas. Names
        // for which TypeUtil.parentPrefix yields an empty string are left out, so a list holding
        // only such names gives an empty string.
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
        // Deferred to the GUI thread because populateTree with an empty name clears and rebuilds
        // the whole model.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                populateTree("", -1, false);
            }
        });
    }

    public final void bringSourceCodeDialog2(HighlightAggregator aggregator) {
        // Prompts for the original source of the outer class when the package of the aggregator's
        // class is not marked unavailable. For a.b.C$D the outer name is a.b.C. A permission
        // result of 5, a class with no parent name, a demo package or a prompt already open each
        // skip the dialog.
        String klassName = aggregator.getFileName();
        if (processInfoListRef.isPackageAvailalble(klassName)) {
            int ix = klassName.indexOf('$');
            String cname;
            if (ix == -1) {
                cname = klassName;
            } else {
                cname = klassName.substring(0, ix);
            }
            String parent = TypeUtil.parentName(klassName);
            int errorVal = checkDecompilePermittedAndUpdateOpenSourceObject(klassName);
            if (errorVal != 5 && !parent.isEmpty() && !MainView.isDemoPackage(parent) && !outerClassSourceRequested) {
                try {
                    // The guard is set before the check and cleared in finally, so an exception
                    // cannot leave it stuck, and a request arriving meanwhile cannot open a second
                    // dialog.
                    outerClassSourceRequested = true;
                    boolean originSourcePresent = isOriginalSourcePresent(cname);
                    if (!originSourcePresent) {
                        ThreeChoices.createAndShow(RaceCatcher.getMainView().getFrame(), parent, false);
                    }
                } finally {
                    outerClassSourceRequested = false;
                }
            }
        }
    }

    public final void set_isig(Map<String, String> isig_map) {
        // Copies each mapped value into the S attribute of the class with that name. n_remaining
        // counts the map entries not yet applied, so the walk stops once all are used; with a
        // two-entry map whose classes are both early in the list, the rest of the list is not
        // visited.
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
        // Names arrive in slash form and are compared in dotted form, so a/b/C matches class
        // a.b.C. Each listed class that matches a name and has a non-empty original path sets the
        // next flag in ready. The result is true only when every flag was set, so it needs as many
        // such matches as names given. Empty input gives true, and any exception gives false.
        try {
            String[] fileNames2=new String[fileNames.length];
            for(int j=0;j<fileNames.length;++j){
                fileNames2[j]=fileNames[j].replace('/','.');
            }
            boolean[] ready=new boolean[fileNames.length];
            int nflags=0;

            List<ClassesInfo.XClasses.XClass> xClasses = getXClassesList();
            for (ClassesInfo.XClasses.XClass xClass : xClasses) {
                if (DebugFlags.equalsAnyValue(xClass.getName(), fileNames2)) {
                    String srcpath = xClass.getOrigSrcP();
                    if (!srcpath.isEmpty()) {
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
        // Clears a static stop request first; otherwise the listing loop would end at its first
        // stop check.
        allowSwingWorkerBuildTask();
        listProjectClasses1(isig_map);
    }

    public void listProjectClasses1(Map<String, String> isig_map) {
        // A mode 0 listing of every class; once the walk is over, processListOfProjectClasses
        // writes the map into the class records through set_isig before saving.
        WorkerTask task = new WorkerTask(0, null, null, null, this, isig_map);
        task.addPropertyChangeListener(this);
        processInfo.setDirty(true);
        task.start();
    }

    /**
     * Exact name match; null when the class is not listed.
     */
    private ClassesInfo.XClasses.XClass getXClassNode(String fileName) {
        List<ClassesInfo.XClasses.XClass> xClasses = getXClassesList();
        for (ClassesInfo.XClasses.XClass xClass : xClasses) {
            if (fileName.equals(xClass.getName())) {
                return xClass;
            }
        }
        return null;
    }

    private boolean isSupportedOpenSource(final String fileName) {
        // Decides whether the class belongs to an open source library that the service supports.
        // It takes the S value of the class record, or resolves the class bytes and caches entry 1
        // as S. A cached TRUE flag from queryClassFlags answers at once. Otherwise the product
        // version is needed, resolving the project path once if it is missing, and the service is
        // queried with entry 0; the answer is reported back through sendFlags. Only TRUE gives
        // true; null, FALSE and errors give false.
        String srcN = null;
        String[] classBytes = null;
        ClassesInfo.XClasses.XClass xc = getXClassNode(fileName);
        if (xc != null) {
            srcN = xc.getS();
            if (srcN == null || srcN.isEmpty()) {
                // resolveClassBytes takes the slash form of the name. Entry 0 goes to the service
                // as the class digest, and entry 1 is kept as the S value.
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
            // Compared by reference with Boolean.TRUE, so a missing entry or a null value falls
            // through to the remote query.
            if (results.get(fileName) == Boolean.TRUE) {
                return true;
            }
            String ver = processInfo.getVersion();
            if (ver == null) {
                processInfo.resolveProjectPath();
                ver = processInfo.getVersion();
                if (ver == null) {
                    logger.info("Could not get product version");
                    return false;
                }
            }
            // classBytes is still null here when S was already cached on the class record, so the
            // bytes are resolved now for their digest.
            if (classBytes == null) {
                classBytes = processInfo.resolveClassBytes(fileName.replace('.', '/'));
                if (classBytes == null) {
                    if (DebugFlags.isInfoEnabled()) {
                        logger.info("Could not find class file " + fileName);
                    }
                    return false;
                }
            }
            try {
                Boolean cmp = queryOsdbForSuppOSClass(ver, fileName, classBytes[0]);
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

    /**
     * Background pass over the class list, started by listProjectClasses or listProjectClasses1.
     * doInBackground runs processListOfProjectClasses in the mode given and then serves the
     * aggregator that asked for it. done repopulates the tree on the GUI thread and wakes any
     * thread waiting on the owning DynamicTree.
     */
    class WorkerTask extends JPSwingWorker<Void, ProgressMessage> {

        private final String selectedKlassName_;
        private final int decompileBuild_;
        private String popupMsg;
        int progressOldValue;
        int progressMaximum;
        /**
         * True for build modes started with neither a target class nor a message, that is, whole
         * project builds, which always refresh the tree when done.
         */
        boolean allowRefreshWhenDone;
        private final HighlightAggregator update_me;
        final DynamicTree notifyMeObj;
        /**
         * Optional map from class name to S value, written into the class records once the listing
         * finishes.
         */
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
            if (decompileBuild_ != 0 && selectedKlassName_ == null && popupMsg == null) {
                allowRefreshWhenDone = true;
            }
            // The wait cursor goes on as soon as the task is created; process turns it off when
            // the stop_wait_cursor message published in the finally block of doInBackground
            // arrives.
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
                        // A timed wait of up to two seconds on this task's own monitor; after it
                        // the class is processed whatever the seen state.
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
                // ermode is the processListOfProjectClasses result in modes 1 and 2. Values below
                // 3 mean no model was built for the target, and then the message is queued for the
                // GUI thread, where process selects the class node and shows popupMsg in the
                // status bar.
                if (popupMsg != null && ermode < 3) {
                    // shown on the GUI thread
                    String className = "popupMsg:" + selectedKlassName_;
                    publish(new ProgressMessage(className, 0));
                }
            } catch (Exception ex) {
                logger.error(ex, ex);
                return null;
            } finally {
                // Runs even after an exception, so the waiting panel always gets its delayed
                // update. The payload type decides the follow-up: a contention table with
                // delayedAggregatorUpdate or getVmsMapSetQ_Highlighting, or a call stack panel. A
                // result of 3 means the target model was built, and the source prompt is then
                // skipped.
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

                // Sorting replaces the class list with sorted copies, so it runs only when the
                // tree will be repopulated and the relevant flag is clear: the view cancel flag
                // for listings, the static build stop flag for builds.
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
                // Published rather than applied directly because doInBackground runs off the GUI
                // thread.
                toPublish(new ProgressMessage(stop_wait_cursor, 0));
            }
            return null;
        }

        @Override
        public void done() {
            // Runs on the GUI thread. A listing (mode 0) always repopulates; builds repopulate
            // only on first display, after changes, or for whole project builds.
            // expandTreeToClassLevel with level 2 then opens every package node.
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
            // Pairs with processInfo.addSeen in doInBackground, so the next request for the same
            // class does not wait.
            if (selectedKlassName_ != null && decompileBuild_ == 1) {
                processInfo.removeSeen(selectedKlassName_);
            }
            tree_was_shown = true;

            // notifyAll wakes FindAndSelectMethodNodeHelper, which waits on this same DynamicTree,
            // up to five seconds, for a build it started.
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
         * Prompts for original source when the aggregator lacks source for its class. In an
         * available package the dialog opens only if the outer class, the name cut at the first
         * '$', has no attached source; its last argument is true for any permission result other
         * than 0. In a package marked unavailable, a status message chosen by whether the class
         * file exists is published instead, and an aggregator cursor of 0 or below gets the
         * context string _cst_0_row_.
         */
        public final void bringSourceCodeDialog(HighlightAggregator agg, boolean mouseClicked) {
            boolean processSrcReq = true;
            String klassName = agg.getFileName();
            // A class whose source the aggregator already holds needs no prompt.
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
                                    if (errorVal == 0) {
                                        ThreeChoices.createAndShow(RaceCatcher.getMainView().getFrame(), parent, false);
                                    } else {
                                        ThreeChoices.createAndShow(RaceCatcher.getMainView().getFrame(), parent, true);
                                    }
                                }
                            } finally {
                                outerClassSourceRequested = false;
                            }
                        }
                    }
                } else {
                    try {
                        // Checks selectedKlassName_, the task's target, rather than the
                        // aggregator's class name.
                        boolean haveClassFile = agg.hasClassFile(selectedKlassName_);
                        if (haveClassFile) {
                            popupMsg = "Decompiler failed while "
                                    + " the Original Source is marked Unavailable; See Menu: Tools->List of Unavailable Source Packages";
                        } else {
                            popupMsg = "The Original Source is marked Unavailable; See Menu: Tools->List of Unavailable Source Packages";
                        }
                        String className = "popupMsg:" + selectedKlassName_;
                        publish(new ProgressMessage(className, 0));
                        if (agg.getCursor() <= 0) {
                            agg.setContextX("_cst_0_row_");
                        }
                    } catch (Exception ex) {
                        logger.error(ex, ex);
                    }
                }
            }
        }

        /**
         * Dispatches by message name. Names that start with a prefix carry a class name after it,
         * so searching_for followed by a.b.C shows "Searching for class a.b.C". popupMsg is read
         * from the field at delivery time, after bringSourceCodeDialog may have replaced it.
         */
        @Override
        public void process(List<ProgressMessage> chunks) {
            // runs on the GUI thread with the messages published by doInBackground()
            try {
                for (ProgressMessage mn : chunks) {
                    int msgValue = mn.getValue();
                    String msgCmd = mn.getName();
                    if (msgCmd.startsWith("popupMsg:")) {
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
                        // Forwarded as a bound property, so DynamicTree.propertyChange moves the
                        // main progress bar; the previous value is kept so that each event carries
                        // a change.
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

	// the first and the second aggregator passed to setAggregator
	private HighlightAggregator aggregator1, aggregator2;
	private String actionString; // "K" class, "M" method, "F" field
	/**
	 * Non-null while the folder watcher runs; stopNewFilesTimer cancels it and resets it to null.
	 */
	private Timer getNewFilesTimer;

	/**
	 * Walks the class list of the project, decompiling missing sources and building models. With a target
	 * name only that class is handled; if it is not listed, the list is refreshed and scanned once more.
	 * Returns a status code, -11 if the class could not be extracted from its jar, -1 on error.
	 */
	private int processListOfProjectClasses(Boolean decompileMode, String targetName, WorkerTask task) {
		byte result = 0;
		swingWorkerFoundChangesInProject = false;
		boolean targetHasPackage = false;
		if (targetName != null) {
			targetHasPackage = targetName.contains(".");
		}
		try {
			boolean openSourceChanged = false;
			// At most two passes. When a target is not listed after the first pass, its name is
			// written through FileUtils.writeClassNameFile and the pass repeats, starting again
			// with getNewFilesOneTime, which merges pending list files into the class list.
			int attempts = 2;
			scan: while (attempts-- > 0) {
				getNewFilesOneTime(processPath);
				int size = getXClassesSize();
				numOfClassesInProject = size;
				// The bar maximum is the class count of this pass; the single progress message is
				// bumped and republished for every class, target or not.
				task.toPublish(new ProgressMessage("setMaxProgress", size));
				ProgressMessage progress = new ProgressMessage("progress", 0);
				boolean targetFound = false;
				for (int index = 0; index < size; index++) {
					progress.increment();
					task.toPublish(progress);
					String className = getClassNameByIndex(index);
					// A target matches its exact name, or, when it has no dot, a default package
					// entry: target Foo matches default.Foo but not a.Foo. Classes that do not
					// match are skipped before any stop check.
					if (targetName != null) {
						if (!className.equals(targetName) && (targetHasPackage || !className.startsWith("default.")
								|| !className.substring("default.".length()).equals(targetName))) {
							continue;
						}
						targetFound = true;
					}
					boolean stop;
					if (decompileMode != null) {
						stop = getStopSwingWorkerBuildTask();
					} else {
						stop = getCancelViewTask();
					}
					if (stop) {
						break scan;
					}
					boolean collectDependencies = false;
					if (decompileMode != null && !MainView.getReexamine()) {
						boolean originalSourcePresent = isOriginalSourcePresent(className);
						boolean decompiled = false;
						if (!originalSourcePresent && decompileMode == Boolean.TRUE) {
							try {
								// A missing class file is pulled from its jar first; if that
								// fails, the whole walk ends with -11 and the XML save is skipped.
								if (!processInfo.hasClassFile(className)) {
									task.toPublish(new ProgressMessage("searching_for" + className, 0));
									if (!processInfo.extractClassFromJar(className)) {
										task.toPublish(new ProgressMessage("extrfrom_jar_failed" + className, 0));
										return -11;
									}
								}
								switch (decompileClassByIndex(index, task)) {
								case -2:
									openSourceChanged = true;
									break;
								case 1:
									decompiled = true;
									collectDependencies = true;
									break;
								case 2:
									collectDependencies = true;
									break;
								default:
									break;
								}
								if (decompiled) {
									swingWorkerFoundChangesInProject = true;
									result = 1;
								}
							} catch (Throwable t) {
							}
						}
						if (getStopSwingWorkerBuildTask()) {
							break scan;
						}
						if (decompiled || originalSourcePresent) {
							collectDependencies = true;
							if (buildNextModel(index)) {
								swingWorkerFoundChangesInProject = true;
								result = 3;
							} else if (targetName != null) {
								result = getStatus(targetName);
							}
						}
					}
					// Without a target every class is visited. The permission check here also
					// refreshes the open source records, and results -2 or 3 mark them for saving.
					if (targetName == null) {
						int permitted = checkDecompilePermittedAndUpdateOpenSourceObject(className);
						if (permitted == -2 || permitted == 3) {
							openSourceChanged = true;
						}
						continue;
					}
					if (collectDependencies) {
						addClassDependencies(className, null);
					}
					// With a target, the loop ends after the one matching class.
					break;
				}
				if (targetName != null && !targetFound) {
					FileUtils.writeClassNameFile(processPath, targetName);
					continue;
				}
				break;
			}
			// The list is saved after builds that changed something and after full listings. The
			// save is synchronized on the panel, matching the edits processFile makes from the
			// watcher timer thread.
			if (decompileMode != null && swingWorkerFoundChangesInProject || decompileMode == null && targetName == null) {
				try {
					if (task.isig_map_ref != null) {
						set_isig(task.isig_map_ref);
					}
					synchronized (this) {
						saveToXml();
					}
				} catch (Exception e) {
				}
			}
			// Open source package records are written once per walk rather than once per class.
			if (openSourceChanged) {
				processInfoListRef.saveOpenSourcePackagesObject(null);
			}
			return result;
		} catch (Exception e) {
			logger.error(e, e);
			return -1;
		}
	}

	public void addAndAttachDependencies(String extraString) {
		// Flags {true, false}: element 0 asks for the permission check, element 1 is the result
		// slot. Details are attached only when the class file was scanned.
		boolean[] checkDecompPermitted = new boolean[] { true, false };
		if (true == addClassDependencies(extraString, checkDecompPermitted)) {
			try {
				attachClassDetails(extraString);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

	/**
	 * Static and synchronized on the class, so any thread can stop or allow every build loop and
	 * expand operation.
	 */
	public static synchronized void stopSwingWorkerBuildTask() {
		stopSwingWorkerBuild = true;
	}

	public static synchronized void allowSwingWorkerBuildTask() {
		stopSwingWorkerBuild = false;
	}

	public static synchronized boolean getStopSwingWorkerBuildTask() {
		return stopSwingWorkerBuild;
	}

	/**
	 * The first aggregator passed in is kept as aggregator1, the second as aggregator2; later ones are
	 * ignored.
	 */

	@Override
	public final void setAggregator(final HighlightAggregator aggregator1) {
		// Events whose source is a DynamicTree, as raised by notifyChange(this), are ignored, so a
		// tree selection does not bounce back from the aggregator. Other changes map the
		// aggregator's selected lines to tree paths, select them and centre the selection.
		if (null == this.aggregator1) {
			this.aggregator1 = aggregator1;
			this.aggregator1.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {

					if (null != e && !DynamicTree.class.isInstance(e.getSource())) {
						determineNodes(DynamicTree.this.aggregator1);
						tree.setSelectionPaths(DynamicTree.this.aggregator1.getSelectedPaths()
								.toArray(new TreePath[0]));
						scrollSelectionToMiddle();
					}
				};
			});
		} else if (null == aggregator2) {
			aggregator2 = aggregator1;
			aggregator2.addChangeListener(new ChangeListener() {

				@Override
				public void stateChanged(ChangeEvent e) {
					if (null != e && !DynamicTree.class.isInstance(e.getSource())) {
						determineNodes(aggregator2);
						tree.setSelectionPaths(aggregator2.getSelectedPaths().toArray(new TreePath[0]));
						scrollSelectionToMiddle();
					}
				};
			});
		}
	}

	/**
	 * Sends the tree selection to the first aggregator as a source location and a mode.
	 * actionString is set as a side effect by getClassName (K), getFieldName (F) and getMethodName
	 * (M), so the mode sent is the last one assigned. An empty class name, as for the root or a
	 * package node, sends nothing.
	 */
	final void updateAggregator() {
		if (null != aggregator1) {
			aggregator1.disableAnimateButtonIfVisible2();

			String className = getClassName();
			if (className.isEmpty()) {
				return;
			}
			String fieldName = getFieldName();
			if (0 != fieldName.length()) {
				aggregator1.setSource(className, fieldName, "", "", "");
			} else {
				String methodName = getMethodName();
				String methodSignature = getMethodSignature();

				if (0 == methodName.length() && 0 == methodSignature.length()) {

					// Neither a field nor a method is selected, for example a parameters or
					// allocations node or one of their items. The walk goes back in preorder with
					// getPreviousNode to the nearest MethodNodeInfo, which for those nodes is the
					// owning method, and switches the mode to M. The selection path is non-null
					// here because getClassName found a class in it.
					DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) tree.getSelectionPath()
							.getLastPathComponent();
					boolean found = false;
					Object userObject = null;

					while (true) {
						childNode = childNode.getPreviousNode();
						if (null != childNode) {
							userObject = childNode.getUserObject();
							found = userObject instanceof MethodNodeInfo;
						}
						if (null == childNode || found) {
							break;
						}
					}
					if (found) {
						MethodNodeInfo methodInfo = (MethodNodeInfo) userObject;
						methodName = checkForConstructor(methodInfo.getName());
						methodSignature = methodInfo.getSignature();
						actionString = "M";
					}
				}
				aggregator1.setSource(className, methodName, methodSignature, "", "");
			}
			aggregator1.setMode(actionString);

			try {
				// highlightWithError gets a blank message; notifyChange then passes this panel as
				// the source, which the listeners set in setAggregator ignore.
				aggregator1.highlightWithError(" ");
				aggregator1.notifyChange(this);
			} catch (Exception e) {
				logger.error(e, e);
			}
		}
	}

	/**
	 * Maps the selected lines of the aggregator to tree paths and hands them back to it.
	 */
	private void determineNodes(HighlightAggregator aggregator) {
		// For each selected line the aggregator is put in mode T with ",line" as extra info; its
		// highlighted source then tells the node kind. Empty text means the class; text with '('
		// means a method, split there into name and signature; other text is a field name. A null
		// text ends the call without changing the selection. The set drops duplicate paths.
		TreePath path;

		Collection<TreePath> paths = new HashSet<TreePath>();

		for (Integer beginLine : aggregator.getSelectedLines()) {

			aggregator.setExtraInfo("," + beginLine.toString());
			aggregator.setMode("T");

			path = null;

			String highlightingAtLine = aggregator.getHighlightedSource();
			if (null == highlightingAtLine) {
				return;
			}
			if (0 == highlightingAtLine.length()) {
				path = getNodePathByClassName(aggregator.getFileName());
			} else if (highlightingAtLine.contains("(")) {
				int indexOfLparen = highlightingAtLine.indexOf("(");
				String methodName = highlightingAtLine.substring(0, indexOfLparen).trim();
				String methodSignature = highlightingAtLine.substring(indexOfLparen).trim();

				path = getNodePathByMethod(aggregator.getFileName(), methodName, methodSignature);
			} else {
				path = getNodePathByFieldName(aggregator.getFileName(), highlightingAtLine);
			}
			if (null != path) {
				paths.add(path);
			}
		}
		if (!paths.isEmpty()) {
			aggregator.setSelectedPaths(paths);
		}
	}

	/**
	 * Walks the selected path from the root and takes the first node that yields a class name,
	 * which is the ClassEntry node at depth 2. Default package entries come back as default.Name,
	 * which is why several callers strip that prefix.
	 */
	private String getClassName() {
		TreePath path = tree.getSelectionPath();
		String className = "";

		if (null != path) {
			String packageName = getPackageFromTreePath(path);
			Object[] nodes = path.getPath();
			for (Object object : nodes) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) object;
				className = getClassNameFromNode(packageName, node);
				if (className.isEmpty()) {
					continue;
				}
				actionString = "K";
				break;
			}
		}
		return className;
	}

	private String getMethodName() {

		String methodName = "";
		TreePath path = tree.getSelectionPath();
		if (null != path) {
			methodName = checkForConstructor(getMethodNameFromNode((DefaultMutableTreeNode) path.getLastPathComponent()));
			if (0 != methodName.length()) {
				actionString = "M";
			}
		}
		return methodName;
	}

	/**
	 * Replace <init> with the short class name.
	 * @param methodName is the name of method node
	 * @return methodName if not init; otherwise, return classname without the package
	 */
	private String checkForConstructor(String methodName) {
		// Also resets actionString to K through getClassName, which is why callers assign M after
		// calling it. Example: <init> under a.b.Foo gives Foo.
		String initName = methodName;
		if ("<init>".equals(initName)) {
			String classNameWPackage = getClassName();
			initName = classNameWPackage.substring(classNameWPackage.lastIndexOf('.') + 1);
		}
		return initName;
	}

	private String getMethodSignature() {
		String methodSignature = "";
		TreePath path = tree.getSelectionPath();
		if (null != path) {
			methodSignature = getMethodSignatureFromNode((DefaultMutableTreeNode) path.getLastPathComponent());
		}
		return methodSignature;
	}

	private String getFieldName() {
		String fieldName = "";
		TreePath path = tree.getSelectionPath();
		if (null != path) {
			fieldName = getFieldNameFromNode((DefaultMutableTreeNode) path.getLastPathComponent());
			if (0 != fieldName.length()) {
				actionString = "F";
			}
		}
		return fieldName;
	}

	public final void readFromXml() {
		try {
			// On failure classesInfo keeps its previous value, which is null during construction.
			classesInfo = XmlMarshaller.read(xmlPathAndName);
		} catch (Exception e) {

			logger.error(e, e);
		}
	}

	/**
	 * Writes classesInfo to the XML file, if a path is set.
	 */
	public void saveToXml() {
		try {
			// Write errors are logged with the path and not rethrown, so callers cannot tell that
			// a save failed.
			if (xmlPathAndName.length() > 0) {

				XmlMarshaller.write(classesInfo, xmlPathAndName);
			}
		} catch (Exception e) {

			logger.error(e.toString() + ", path=" + xmlPathAndName);
		}
	}

	public List<ClassesInfo.XClasses.XClass> getXClassesList() {
		return classesInfo.getXClasses().getXClass();
	}

	/**
	 * Returns the source file path of a class: under the class path root if an original source is known,
	 * else under the process path; null if the class is not listed.
	 * @param name  original class
	 */
	public String getSourcePath(String name) {
		// Example: for a.b.C$D with original source /x/C.java the result is the class path root
		// plus the project name plus /a/b/C.java. With no original, or with the grepcode marker,
		// it is processPath plus a/b/C.java. The record is found by the outer name, but the
		// package part is taken from the full name.
		String allpath = null;
		if (!name.isEmpty()) {

			String packageName = "";
			int ix = name.lastIndexOf("."); // pck.nam.classNam
			if (ix != -1) {
				packageName = name.substring(0, ix); // pck.nam
			}

			try {

				String key = name;
				if (name.contains("$")) {
					key = name.substring(0, name.indexOf("$"));
				}

				for (ClassesInfo.XClasses.XClass proc : getXClassesList()) {
					boolean res = false;
					if (key.equals(proc.getName())) {
						res = true;
					}
					if (res) {
						String path = proc.getOrigSrcP();
						if (path.length() > 0) {
							if (!path.equals("grepcode")) {
								File file = new File(path);
								StringBuilder sbbb = new StringBuilder();
								sbbb.append(MainView.getClassPathRoot());
								sbbb.append(processInfo.getName().trim());
								if (ix != -1) {
									sbbb.append(File.separator).append(packageName.replace(".", File.separator));
								}
								sbbb.append(File.separator).append(file.getName());
								allpath = sbbb.toString();
							} else {
								allpath = processPath + "" + key.replace(".", File.separator) + ".java";
							}
						} else {

							allpath = processPath + "" + key.replace(".", File.separator) + ".java";
						}
						break;
					}
				}
			} catch (Exception e) {}
		}
		return allpath;
	}

	public int getXClassesSize() {
		return getXClassesList().size();
	}

	public final boolean isEmptyXClassesList() {
		return getXClassesList().isEmpty();
	}

	private Boolean analysisPerformedBySameAccount() {

		return processInfo.isLicensedUser();
	}

	/**
	 * Whether the class tree of this process may be shown.
	 */
	public final boolean canViewClassTree() {
		// Order matters, since each test can decide alone. Allowed: open source projects, explicit
		// grants, and, unless the license check is FALSE, attached or matched project source. The
		// owner is allowed for a package in the open source list or with a known source site only
		// when no grant decision exists (null), and is refused otherwise. Other users are allowed
		// for such packages. They are refused only when a rol file exists, the class list is empty
		// and owner verification is not FALSE, and allowed in every other case.
		LicenseManager lmr = LicenseManager.getInstance();

		if (processInfo.isOpenSource()) {
			return true;
		}

		Boolean viewGranted = processInfo.isTreeViewGranted();
		if (viewGranted == Boolean.TRUE) {
			return true;
		}

		Boolean jarMatchesAccount = processInfo.isLicensedUser();

		// Compared by reference, so only an explicit FALSE refuses here; null goes on to the next
		// checks.
		if (Boolean.FALSE == jarMatchesAccount) {
			return false;
		}

		if (processInfo.hasProjectSource()) {
			return true;
		}

		if (processInfo.isSourceMatched()) {
			return true;
		}

		String name = processInfo.getPackageName();
		boolean canViewBasedOnOpenPackage = DebugFlags.startsWithAnyEntry(name, MainView.getOpenSourcePackages());

		if (lmr.isOwner()) {
			if (canViewBasedOnOpenPackage) {

				return viewGranted == null ? true : false;
			} else if (isOpenSource(name)) {

				return viewGranted == null ? true : false;
			} else {

				return false;
			}
		}

		if (canViewBasedOnOpenPackage) {

			return true;
		}

		if (isOpenSource(name)) {

			return true;
		}

		if (processInfo.hasRolFile()) {

			int count = getXClassesSize();
			if (count == 0) {
				if (Boolean.FALSE == processInfo.getOwnerVerified()) {

					return true;
				} else {

					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Reads the pending files in the given folder: each line is either a class name or a library entry
	 * md5=name=ver=grp=art.
	 */
	public final void getNewFilesOneTime(String path) {
		// Pending files come from the folder listing filtered by sumxclFilter; processFile reads,
		// merges and deletes each one. Nothing is read while the tree may not be viewed.
		if (!canViewClassTree()) {
			return;
		}

		File[] files = new File(path).listFiles(sum.util.SumConstants.sumxclFilter);
		try {
			// Any exception ends the loop over the remaining files and is only logged as a
			// warning.
			for (File file : files) {
				processFile(file);
			}
		} catch (Exception ignore) {

			logger.warn(ignore.toString());
		}
	}

	/**
	 * Whether a source site is known for the given name.
	 * @param name not blank
	 */
	protected static boolean isOpenSource(String name) {

		if (SourceSiteSearcher.findSourceSite(name) != null) {

			return true;
		}
		return false;
	}

	/**
	 * Starts a timer that checks the folder for new files every 2 seconds; does nothing if one runs
	 * already.
	 * @param path is the folder in which to look for new class files
	 * @param ext  is the extension
	 */
	public void getNewFilesOnDirectory(String path, String ext) {

		// Schedules NewFileWatcher as a TimerTask on a new Timer thread, so processFile runs off
		// the GUI thread; its list edits and saves synchronize on this panel.
		if (getNewFilesTimer != null) {
			return;
		}
		NewFileWatcher nfw = new NewFileWatcher(path, ext) {

			@Override
			protected void onNewFile(File file) {
				if (processFile(file)) {
				}
			}
		};
		getNewFilesTimer = new Timer();

		getNewFilesTimer.schedule(nfw, new Date(), 2000); // repeat task at every 2 seconds
	}

	public void stopNewFilesTimer() {

		if (getNewFilesTimer != null) {
			getNewFilesTimer.cancel();
		}
		getNewFilesTimer = null;
	}

	private boolean namePresentInXClassesList(String className) {
		boolean found = false;
		for (ClassesInfo.XClasses.XClass proc : getXClassesList()) {
			if (proc.getName().equals(className)) {
				found = true;
				break;
			}
		}
		return found;
	}

	/**
	 * Merges one pending list file into the records, then saves the XML and deletes the file. A
	 * class line takes the id of the last library line above it. With two libraries already known,
	 * a library line followed by a.b.C adds library id 3 and class a.b.C with id "3". Returns true
	 * when at least one class was added.
	 */
	private boolean processFile(File file) {

		String name = "";
		boolean lib = false;
		boolean success = false;
		int id = 0;

		try {
			BufferedReader input = new BufferedReader(new FileReader(file));
			String line = null;
			String[] tokens = null;

			while ((line = input.readLine()) != null) {
				if (line.trim().isEmpty()) {
					continue;
				}
				line = line.trim();
				synchronized (this) {
					// Trimmed lines of 32 or more characters that contain '=' are library records,
					// split on '=' into digest, name, version, group and artifact, of which the
					// last three are optional. All other lines are class names.
					if (line.length() >= 32 && line.contains("=")) {
						lib = true;
						tokens = line.split("="); // md5, name, ver, grp, art
					} else {
						lib = false;
					}
					if (lib) {
						List<ClassesInfo.XLibs.XLib> libs = classesInfo.getXLibs().getXLib();
						id = libs.size() + 1;
						ClassesInfo.XLibs.XLib xlib = factory.createClassesInfoXLibsXLib();
						xlib.setMd5(tokens[0]);
						xlib.setName(tokens[1]);
						if (tokens.length > 2) {
							xlib.setVer(tokens[2]);
							if (tokens.length > 3) {
								xlib.setGrp(tokens[3]);
								if (tokens.length > 4) {
									xlib.setArt(tokens[4]);
								}
							}
						}
						xlib.setId(id);

						libs.add(xlib);
					} else {
						// Class lines holding a path separator, names already listed and
						// package-info entries are skipped. A default. prefix is dropped, so
						// default.Foo is stored as Foo.
						if (line.contains(File.separator)) {
							continue;
						}
						name = line;

						boolean found = namePresentInXClassesList(name);

						if (found) {
							continue;
						}
						if (name.endsWith("package-info.java")) {
							continue;
						}
						if (name.startsWith("default.")) {
							name = name.substring(8);
						}
						ClassesInfo.XClasses.XClass xclass = factory.createClassesInfoXClassesXClass();
						xclass.setName(name);
						xclass.setOrigSrcP("");
						xclass.setS("");
						if (id > 0) {
							xclass.setId(String.valueOf(id));
						}
						getXClassesList().add(xclass);
						success = true;
					}
				}
			}
			input.close();
			synchronized (this) {
				saveToXml();
			}
			// If the file cannot be deleted now, the JVM deletes it at exit.
			boolean deleted = file.delete();
			if (!deleted) {
				file.deleteOnExit();
			}
		} catch (IOException ignore) {
		} catch (Exception ignore) {
			logger.error(ignore, ignore);
		}
		return success;
	}

	public Rectangle getDynamicTreeBounds() {
		return this.getBounds();
	}

	/**
	 * True if the tree shows more than one row.
	 */
	public boolean isTreeDisplayed() {
		// More than one row means at least one package row besides the root.
		return tree.getRowCount() > 1;
	}

	/**
	 * Check for attached nodes.
	 * @return true if the class node has child nodes
	 */
	public boolean isDetailAttached(String packagedClassName) {
		// The class is found by package and simple-name prefix (see getNodePathByClassName). It
		// counts as attached once its node has any child, which attachClassDetails adds as the
		// type node.
		boolean status = false;
		TreePath tpath = getNodePathByClassName(packagedClassName);
		if (tpath != null) {
			status = ((DefaultMutableTreeNode) tpath.getLastPathComponent()).getChildCount() > 0;
		}
		return status;
	}

	/**
	 * Scans the class file of the given class for its dependencies. If checkIt_and_rlt is given, its first
	 * element asks for the decompile permission check and the second receives the result.
	 */
	private synchronized boolean addClassDependencies(String classNameLow, boolean[] checkIt_and_rlt) {

		// Scans processPath plus the slash path plus .class, for example processPath +
		// a/b/C.class. Without flags the scan always runs. With flags, element 1 starts true and
		// is replaced by the shared permission check only when element 0 asks for it and no
		// original source is attached; the scan runs only if element 1 is still true. In reexamine
		// mode nothing is scanned and the result is false.
		boolean rlt = false;
		try {
			if (!MainView.getReexamine()) {
				if (checkIt_and_rlt == null) {
					String className = classNameLow.replace(".", File.separator);
					StringBuffer fname = new StringBuffer();
					fname.append(processPath).append(className);
					fname.append(".class");
					rlt = dependencyCollector.scanFile(fname.toString());
				} else {
					checkIt_and_rlt[1] = true;
					if (checkIt_and_rlt[0]) {
						if (!isOriginalSourcePresent(classNameLow)) {
							checkIt_and_rlt[1] = processInfoListRef.checkDecompilePermitted(classNameLow);
						}
					}
					if (checkIt_and_rlt[1]) {
						String className = classNameLow.replace(".", File.separator);
						StringBuffer fname = new StringBuffer();
						fname.append(processPath).append(className);
						fname.append(".class");
						rlt = dependencyCollector.scanFile(fname.toString());
					}
				}
			}
		} catch (Exception e) {
			logger.error("can't get class details. " + e);
		}
		return rlt;
	}

	/**
	 * Only the first record with the name is changed; an unknown name is ignored.
	 */
	public void setPathToOriginalSource(String className, String sourcePath) {
		try {

			for (ClassesInfo.XClasses.XClass proc : getXClassesList()) {
				if (className.equals(proc.getName())) {
					proc.setOrigSrcP(sourcePath);
					break;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * An unknown class gets a new record, which goes into classesInfoBackup when one is passed,
	 * instead of into the live list. SourceCopierTask passes one because it is iterating the live
	 * list while copying, and it appends the collected records after its loop.
	 */
	public void setPathToOriginalSourceAndStatus(String className, String sourcePath, byte status,
			ArrayList<ClassesInfo.XClasses.XClass> classesInfoBackup) {
		try {

			boolean res = false;
			for (ClassesInfo.XClasses.XClass proc : getXClassesList()) {
				if (className.equals(proc.getName())) {
					res = true;
					proc.setOrigSrcP(sourcePath);
					proc.setState(status);
					break;
				}
			}
			if (!res) {
				ClassesInfo.XClasses.XClass saveExists = factory.createClassesInfoXClassesXClass();
				saveExists.setName(className);
				saveExists.setOrigSrcP(sourcePath);
				saveExists.setState(status);
				if (classesInfoBackup != null) {
					classesInfoBackup.add(saveExists);
				} else {

					logger.info("added 'missing' " + className + " to XClasses.");
					getXClassesList().add(saveExists);
				}
			}
		} catch (Exception e) {
		}
	}


    /**
     * Configuration lookup for the NEXT_RUN folder, where the filter files read by the popup menu
     * are kept.
     */
    private static SumConfig cfg = SumConfig.getInstance();

    
    /**
     * Strips default. and any inner-class suffix, so default.Foo$1 is looked up as Foo. Returns
     * the stored path or the grepcode marker, or an empty string when nothing is stored or the
     * class is missing; a missing class is logged as a warning.
     */
    public String getPathToOriginalSource(String className) {
        String origPath = "";
        try {
          boolean found = false;
          String xClassName = className;
          if(className.startsWith("default.")) {
              xClassName = className.substring("default.".length());
          }

          // omit inner classes
          int dollarIndex = xClassName.indexOf('$');
          if(dollarIndex > 0) {
            xClassName = xClassName.substring(0, dollarIndex);
          }

          List<ClassesInfo.XClasses.XClass> classesList = this.getXClassesList();
          for(ClassesInfo.XClasses.XClass xc : classesList){
            if(!xClassName.equals(xc.getName())) {
                continue;
            }
            found = true;
            origPath = ((xc.getOrigSrcP() != null) ? xc.getOrigSrcP() : "");
            break;
          }

          if(!found) {
            logger.warn("4: XClasses missing class = " + xClassName);
          }
        }
        catch(Exception e) {
          // ignore
        }
        return origPath;
    }

    /**
     * Same inner-class rule as getPathToOriginalSource, but a default. prefix is kept, so callers
     * pass list names. True only for a non-empty stored path, the grepcode marker included.
     */
    public final boolean isOriginalSourcePresent(String className) {
        boolean present = false;
        try {
          // removes trailing $ inner class ref
          String xName = className;
          int dIndex = className.indexOf('$');
          if(dIndex > 0) {
            xName = className.substring(0, dIndex);
          }
          List<ClassesInfo.XClasses.XClass> classesList = this.getXClassesList();
          for(ClassesInfo.XClasses.XClass xc : classesList){
            if(!xName.equals(xc.getName())) {
                continue;
            }
            if(! xc.getOrigSrcP().isEmpty()) {
              present = true;
            }
            break;
          }
        }
        catch(Exception e) {
          // ignore
        }
        return present;
    }
    
    // common routine for tree mouse double-click
    private boolean doubleClickExpansion(String className, String methodName, String methodSignature) {
        boolean valid = false;
        try {
          
          ProcessInfoList procInfoList = ProcessInfoList.getInstance();
          
          if(procInfoList.checkDecompilePermitted(className)) {
            valid = true;
          }
          else if(false != isOriginalSourcePresent(className)) {
            valid = true;
          }
          
          if(valid) {
            if(!className.equals(getSelectedClass())) {
              findNoPrompt(className, methodName, methodSignature);
            }  // select & scroll 
            if(SwingUtilities.isEventDispatchThread()) {
              expandTree();
            }
          }
          else {
            MainView.setStatusText("Attach available Source", Color.RED);
          }
        }
        catch(Exception e) {
          logger.error(e);
        }
        return valid;
    }
    
    // Set listener that clicks on nodes to do stuff
    private void configureMouseListener() {
        tree.addMouseListener(new MouseAdapter() {
            
            @Override
            public void mouseClicked(MouseEvent e) {       
              if (e.getClickCount() == 2) { // double 

                doubleClickCounter++;

                // only every other double-click event is handled
                if(doubleClickCounter%2 == 1){ // odd
                  String className = getSelectedClass();
                  doubleClickExpansion(className, null, null);
                }
              }
            }

            @Override
            public void mouseEntered(MouseEvent e) {

              // Entering the tree takes focus so that the key shortcuts in the help text work
              // without a click. The help text is shown only while no progress bar runs, and
              // mouseExited clears it only if the status still shows it.
              if(!hasFocus()) {
                requestFocusInWindow(true);
              }

              if(!MainView.isProgressBarVisible()) {
                String statusText = "'V'(or space)-View project classes;'B'-Build project models;<Esc>-stop Build;'Z'-view Packages;'C'-view Classes;'X'-eXpand classes;Right Click on class node to see options";
                MainView.setHelpTextMouseSenceHlp(statusText);
                MainView.setStatusText(statusText, Color.BLUE);
              }
            }

            @Override
            public void mouseExited(MouseEvent e) {
              if(MainView.statusMessageLabel.getText().startsWith("'V'")) {
                MainView.setStatusText("");
              }
            } 

            @Override
            public void mousePressed(MouseEvent e) {
              // Presses are ignored while a background job holds the wait cursor. Popup triggers
              // are checked on both press and release because platforms differ in which event is
              // the trigger.
              if(!isCursorWaiting()) {
                updateAggregator();
                showPopupIfTriggered(e);
              }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
              showPopupIfTriggered(e);
            }

            private void showPopupIfTriggered(MouseEvent e) {
                  
                if (e.isPopupTrigger()) {
                    
                  JPopupMenu popup = getPopupMenu();
                  if (null != popup) {
                    // The popup is shown on this panel, so the viewport's scroll offset is
                    // subtracted from the tree's y coordinate: a click at tree y 900 with the view
                    // scrolled to 600 opens the menu 300 pixels down the panel.
                    Point vPort = scrollPane.getViewport().getViewPosition();
                    int mouseX = e.getX();
                    int mouseY = e.getY();
                    popup.show(DynamicTree.this,
                      mouseX, mouseY - vPort.y);
                  }
                }
            }
          }
        );

        tree.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // Not used (Required by the MouseMotionListener interface.)
            }

            @Override
            public void mouseMoved(MouseEvent e) {

              // While busy, the wait cursor is forced on both panel and tree; otherwise a hand
              // cursor marks positions inside a row's bounds.
              if(cursorIsWaiting) {
                setCursor(MainView.waitCursor);
                tree.setCursor(MainView.waitCursor);
              }
              else {
                // hand cursor while over a row
                int x = e.getX();
                int y = e.getY();
                int row = tree.getRowForLocation(x, y);
                Rectangle rect = tree.getRowBounds(row);
                if (rect != null && rect.contains(x, y)) {
                    tree.setCursor(MainView.HandCursor);
                } else {
                    tree.setCursor(MainView.defaultCursor);
                }
              }
            }
        });
    }

    /**
     * Builds the context menu for the current selection. A class or type node gives the class
     * items; otherwise the number of path components decides: 1 for the root, 2 for a package, 5
     * for a member (root, package, class, type, member). The result is null for the root when the
     * account check fails or when an owner has nothing to attach, and also for selections that
     * match no case.
     */
    private JPopupMenu getPopupMenu() {

        JPopupMenu pop = null;

        String selectedClass = getSelectedClass();
        final String className;
        // Default package classes arrive as default.Name from the tree and are handled by their
        // bare name.
        if(selectedClass.startsWith("default.")) {
          className = selectedClass.substring("default.".length());
        }
        else {
          className = selectedClass;
        }
        
        boolean added = false;
        boolean attachable = false;
        boolean removeOrigSrc = false;

        boolean openSourceOwnerPerspective = MainView.getReexamine(); 
        
        if(!className.isEmpty()) { // creation of popup for class level
            
            int lastPeriod = className.lastIndexOf(".");
            String pkg = null;
            if(lastPeriod != -1) {
              pkg = className.substring(0, lastPeriod);  
            }
            else {
              pkg = "";
            }
            
            pop =  new JPopupMenu();

            int flag = 0;

            added = false;
            flag = checkDecompilePermittedAndUpdateOpenSourceObject(className);
            if(flag == 0 ||
               flag == 3) {

              boolean decompilePermitted = 
                      isDecomplePermitted(className);

              if(!className.contains("$")) {

                attachable = true;
                // For a class outside the project's class set, attaching depends on the process
                // allowing it. Outside UI mode the class must also be a supported open source
                // class, which isSupportedOpenSource may confirm with a remote query.
                boolean classFound = processInfo.containsClass(className);
                if(!classFound) {
                  attachable = processInfo.isSourceAttachable();
                }

                if(attachable && !MainView.getUiMode() && !isSupportedOpenSource(className)) {
                  attachable = false;
                }

                if(attachable) {

                  if(decompilePermitted && !MainView.isDemoPackage(pkg)) {

                    JMenuItem grepcodeItem = pop.add(new JMenuItem("Auto-attach Source from grepcode.com"));
                    grepcodeItem.addActionListener(new ActionListener() {
                      @Override
                      public void actionPerformed(ActionEvent e) {
                        attachClassSourceGrepcode(className);
                      }
                    });
                    grepcodeItem.setToolTipText("When version resolved automatically");

                    JMenuItem downloadItem = pop.add(new JMenuItem("Download Source from grepcode.com"));
                    downloadItem.addActionListener(new ActionListener() {
                      @Override
                      public void actionPerformed(ActionEvent e) {
                        downloadClassSourceGrepcode(className);
                      }
                    });
                    downloadItem.setToolTipText("When version not resolved automatically, Download, then Attach");
                  }

                  JMenuItem attachItem = pop.add(new JMenuItem("Attach available Source"));
                  attachItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                      attachAvailableSrcCode(className);
                    }
                  });
                  added = true;                   // source options shown

                  // add decompile to source submenu
                  JMenuItem  decompileItem = pop.add(new JMenuItem(
                          "Decompile and Build Model"));

                  decompileItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {

                        boolean doDecompile = true;
                        // A class already in the project needs confirmation first. Option index 1
                        // is OK; any other answer, closing the dialog included, cancels.
                        if(classFound){// present in .proj_list
                          String hdr = "Warning!!!";

                          String mess = "<html>Target class <B>" + className + "</B> will be decompiled " +
                                 "by Avatar " +
                                 "<P>Decompiled entities may share same names with preserved original source entities "+
                                 "<P>Do you want to continue?";
                          Object[] options = { "Cancel", "OK"};
                          int result =  SumUtil.showOptionDialog(RaceCatcher.getMainView().getMainPanel(), mess, hdr,
                                  JOptionPane.WARNING_MESSAGE, JOptionPane.DEFAULT_OPTION, null, options, options[0]);
                          if(1 != result){
                            doDecompile = false;
                          }
                        }

                        if(doDecompile) {
                          new DecompileListener(DynamicTree.this, false, className).actionPerformed(e);
                        }
                    }
                  });
                  boolean decompileEnabled = openSourceOwnerPerspective ? false : decompilePermitted;
                  decompileItem.setEnabled(decompileEnabled);
                  removeOrigSrc = !decompileEnabled;
                }
                else {
                  removeOrigSrc = !(openSourceOwnerPerspective ? false : decompilePermitted);
                }
              }
              else { // is inner class of open package
          
                // Inner classes get only the auto-attach item, and only when the class is in the
                // project and its package is not a demo package.
                if(decompilePermitted) {
                  boolean classFound = processInfo.containsClass(className);
                  if(classFound) { // ONLY IF outerClass already exists
                    if(!MainView.isDemoPackage(pkg)) {

                      JMenuItem grepcodeItem = pop.add(new JMenuItem("Auto-attach Source from grepcode.com"));
                      grepcodeItem.addActionListener(new ActionListener() {
                        @Override
                        public void actionPerformed(ActionEvent e) {
                          attachClassSourceGrepcode(className);
                        }
                      });
                      added = true;
                    }
                  }
                }
              }           
            }

            // Attaching from disk is always offered for a class, even when the permission checks
            // produced no other source item.
            if(!added) {
              JMenuItem attachItem = pop.add(new JMenuItem("Attach available Source"));
              attachItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {

                  attachAvailableSrcCode(className);
                }
              });
              added = true;
            }

            if(!className.contains("$")) {

              String origSrcPath = getPathToOriginalSource(className);
              String decomplSrcPath = processPath + className.replace(".", File.separator)+".java";
              if(new File(decomplSrcPath).exists() ||
                (origSrcPath != null && origSrcPath.length() > 0)){
                pop.add(new JPopupMenu.Separator());
                JMenuItem classBuildItem = pop.add(
                        new JMenuItem("Build Model"));
                classBuildItem.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                    runClassAvatarBuild(className);
                  }
                });
                classBuildItem.setEnabled(!openSourceOwnerPerspective);
              }
            }
            
            // Hidden while a build stop request is pending.
            if(removeOrigSrc &&
               false == getStopSwingWorkerBuildTask()) {
              JMenuItem removeItem = pop.add(
                      new JMenuItem("Remove Original Source"));

              removeItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                  removeOrigSourceReference(className);
                }
              });
            }
          
            // offer to add or remove the class in the Do Not Study filter
            final String dnsKey = className.replace('.', '/') + "/";
            // The filter key is the slash form with a trailing slash, so a.b.C becomes a/b/C/. The
            // .proj_dns file in the NEXT_RUN folder is split into entries by
            // SumConstants.separatorsSemicolonComma[0] and each entry into fields by [1]. The
            // first field is compared with the key to choose between the add and remove items.
            final String nextRunBasePath = cfg.getCommonValue("NEXT_RUN");
            final String dnsFname = nextRunBasePath + File.separator + ".proj_dns";
            boolean presentInDns = false;
            final File dnsFile = new File(dnsFname);
            if(dnsFile.exists()) {
              String dnsStr = FileReader2.readFile(dnsFile);
                  dnsStr = dnsStr.trim();
                  String[] dnsLines = dnsStr.split(SumConstants.separatorsSemicolonComma[0]);
                  String[] tokens;
                  for(String ln : dnsLines) {
                    tokens = ln.split(SumConstants.separatorsSemicolonComma[1]);
                    if(!tokens[0].equals(dnsKey)) {
                        continue;
                    }
                    presentInDns = true;
                    break;
                  }
            }
            if(presentInDns){
            
              JMenuItem removeFromDnsItem = pop.add(new JMenuItem("Remove from DNS"+SeeCtl_F));
              removeFromDnsItem.setToolTipText("Remove from Do Not Study filter for Next Run");
              removeFromDnsItem.addActionListener(new ActionListener(){
                @Override
                public void actionPerformed(ActionEvent e) {            
                  removePackageFromFilterFile(dnsKey, dnsFile);
                }
              });
            }
            else {

              JMenuItem addToDnsItem = pop.add(new JMenuItem("Include in DNS"+SeeCtl_F));
              addToDnsItem.setToolTipText("Include in Do Not Study filter for Next Run");
              addToDnsItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                  addPackageToFilterFile(dnsKey, dnsFile);
                }
              });
            }
        }
        else {  // popup for the model root, a package or a method

          LicenseManager lMgr = LicenseManager.getInstance();
          String[] path = null;

          try {
            // TreePath.toString lists the components in brackets separated by commas, so the split
            // count equals the path depth as long as no label contains a comma. With no selection,
            // path stays null and no menu is built.
            path = tree.getSelectionPath().toString().split(",");
          }
          catch(Exception ee) {
            // ignore
          }

          if(path != null) {

            final ArrayList<String> openSourcePkgs = MainView.getOpenSourcePackages(); 

            if(path.length == 1) {
              
              Object root = tree.getModel().getRoot();
              // An empty tree offers ways to attach source before any class is listed, unless the
              // model is already built; in that case the usual root items follow.
              if(0 == tree.getModel().getChildCount(root)) {// no folder presented
                if(Boolean.FALSE == analysisPerformedBySameAccount()) {
                  return null;
                }

                attachable = false;

                boolean isOwner = lMgr.isOwner();

                boolean canAttachProtected = processInfo.canAttachProtected();
                boolean canAttachOriginal = processInfo.canAttachOriginal();
                
                String rPkg = processInfo.getRootPackage();
                
                // For an open source root package, attachable means a supported open source class,
                // possibly confirmed remotely. An owner gets no menu when nothing is attachable.
                boolean openPkg = DebugFlags.startsWithAnyEntry(rPkg, openSourcePkgs);
                if(openPkg) {
                  attachable = isSupportedOpenSource(rPkg);
                }

                if(!attachable) {
                  if(isOwner) {
                    return null;
                  }
                }
                
                if(!processInfo.isModelBuilt()) {
                  
                  pop =  new JPopupMenu();

                  if(!attachable) {
                    if(!openPkg) {
                      if(canAttachProtected || canAttachOriginal) {
                        String statusStr = "Attach Source to prove ownership";
                        JMenuItem buildItem = pop.add(new JMenuItem(statusStr));

                        buildItem.addActionListener(new ActionListener() {
                          @Override
                          public void actionPerformed(ActionEvent e) {
                            attachSrcCodeProveOwnership();
                          }
                        });
                      }
                    }
                    else { // open source package
                      if(canAttachProtected) {

                        String[] cList = processInfo.getOpenSourceClasses();
                        if(cList != null) {

                          JMenuItem attachOpenItem = pop.add(
                            new JMenuItem("Auto-attach Source from grepcode.com"));

                          attachOpenItem.addActionListener(new ActionListener() {
                            @Override
                            public void actionPerformed(ActionEvent e) {
                                attachOpenSourceGrepcode(cList);
                            }
                          });

                          attachOpenItem.setToolTipText("When version resolved automatically");
                        }
                      }
                    }
                  }
                  // Before a model is built, the root menu holds only the attach items chosen
                  // above, possibly none.
                  return pop;
                }
              }

              pop =  new JPopupMenu();
              
              JMenuItem findItem = pop.add(new JMenuItem("Find"));
              findItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                  find();
                }
              });

              // Bulk auto-attach is offered only while no open source is attached and the project
              // holds open source packages.
              if(!processInfo.isOpenSourceAttached()) {
                
                boolean lCodeEvaluation = processInfo.hasOpenSourcePackages(openSourcePkgs);
                if(lCodeEvaluation) {
                  JMenuItem grcodePackagesItem = pop.add(new JMenuItem("Auto-attach Sources from grepcode.com"));
                  grcodePackagesItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        bringSourceOfAllPackagesFromGrepcode();
                    }
                  });
                  grcodePackagesItem.setToolTipText("When version resolved automatically");
                }
              }
              
              JMenuItem attachAllItem = pop.add(new JMenuItem("Attach Sources from Folder"));
              attachAllItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                  if(!copyOriginalSourceFilesOfAllPackages(OverwriteMode.OVERWRITE_ALL, null, null)) {
                    return;
                  }
                }
              });
              
              JMenuItem reattachAllItem = pop.add(new JMenuItem("Re-Attach all Sources"));
              reattachAllItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                  if(!copyOriginalSourceFilesOfAllPackages(OverwriteMode.OVERWRITE_ALL, null, null)) {
                    return;
                  }
                }
              });
            }
            else if(path.length == 2) {
              
              // getSelectedPackage returns the path text after the root, which for this
              // two-component path is the package name.
              final String pkg = getSelectedPackage();
              pop =  new JPopupMenu();
              JMenuItem findItem = pop.add(new JMenuItem("Find"));
              findItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                  find();
                }
              });
              
              if(!MainView.isDemoPackage(pkg)) {

                boolean found = false;
                for(String openPkg : openSourcePkgs) {
                  // Tested with startsWith against each open source prefix, so a.b.c counts when
                  // a.b is listed.
                  if(pkg.startsWith(openPkg)) {
                    found = true;
                    break;
                  }
                }

                if(found) {

                  JMenuItem openPkgItem = pop.add(
                    new JMenuItem("Auto-attach Sources from grepcode.com"));

                  openPkgItem.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                      attachOpenSourcePackagesGrepcode(pkg);
                    }
                  });
                  openPkgItem.setToolTipText("When version resolved automatically");
                }
              }
              
              JMenuItem attachPkgItem = pop.add(new JMenuItem("Attach Sources from Folder"));
              attachPkgItem.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                  // 0 means sources were copied, so a new listing reloads the tree; 1 means the
                  // folder held no matching sources; -1, a cancelled or refused folder, shows
                  // nothing.
                  final int flag = copyOriginalPackageSourceFiles(pkg);
                  if(0 == flag) {
                    DynamicTree.allowSwingWorkerBuildTask();
                    listProjectClasses(0, null, null, null);
                  }
                  else if(1 == flag){
                    SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
                      "Can't find any sources for this package in the location provided.\n" +
                                     "   Source files not copied.", "Information",
                                      JOptionPane.INFORMATION_MESSAGE, null);
                  }
                }
              });
              
              // The second component still carries the closing bracket of the path text, which is
              // cut off here.
              String pkgStr = path[1];
              if(pkgStr.endsWith("]")) {
                pkgStr = pkgStr.substring(0, pkgStr.length()-1).trim(); 
              }
              
              boolean noOpenPackages = true;

              if(!openSourcePkgs.isEmpty()) {
                noOpenPackages = false;
                String pkgData = null;
                pkgData = pkgStr + ".";
                for(String pckg : openSourcePkgs){
                  if(!pkgData.startsWith(pckg)) {
                    continue;
                  }
                  noOpenPackages = true;
                  break;
                }
              }

              // Same key form and file check as for a class, then repeated against .proj_filter_in
              // for the Packages IN filter.
              final String dnsKey = pkgStr.replace('.', '/') + "/";
              boolean presentInDns = false;
              final String nextRunBasePath = cfg.getCommonValue("NEXT_RUN");
              final String dnsFname = nextRunBasePath + File.separator + ".proj_dns";
             final File dnsFile = new File(dnsFname);
              if(dnsFile.exists()) {
                String dnsStr = FileReader2.readFile(dnsFile);
                dnsStr = dnsStr.trim();
                String[] dnsLines = dnsStr.split(SumConstants.separatorsSemicolonComma[0]);
                String[] tokens;
                for(String ln : dnsLines) {
                  tokens = ln.split(SumConstants.separatorsSemicolonComma[1]);
                  if(!tokens[0].equals(dnsKey)) {
                      continue;
                  }
                  presentInDns = true;
                  break;
                }
              }
              if(presentInDns){
                JMenuItem removeFromDnsItem = pop.add(new JMenuItem("Remove from DNS"+SeeCtl_F));
                removeFromDnsItem.setToolTipText("Remove from Do Not Study filter for Next Run");
                removeFromDnsItem.addActionListener(new ActionListener(){
                  @Override
                  public void actionPerformed(ActionEvent e) {            
                    removePackageFromFilterFile(dnsKey, dnsFile);
                  }
                });
              }
              else {

                JMenuItem addToDnsItem = pop.add(new JMenuItem("Include in DNS"+SeeCtl_F));
                addToDnsItem.setToolTipText("Include in Do Not Study filter for Next Run");
                addToDnsItem.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                    addPackageToFilterFile(dnsKey, dnsFile);
                  }
                });
              }

              // same check against the Packages IN filter
              presentInDns = false;
              final String filterInFname = nextRunBasePath + File.separator + ".proj_filter_in";
              final File filterInFile = new File(filterInFname);
              if(filterInFile.exists()) {
                String pkgFilterStr = FileReader2.readFile(filterInFile);
                pkgFilterStr = pkgFilterStr.trim();
                String[] pkgLines = pkgFilterStr.split(SumConstants.separatorsSemicolonComma[0]);
                String[] tokens;
                for(String ln : pkgLines) {
                  tokens = ln.split(SumConstants.separatorsSemicolonComma[1]);
                  if(!tokens[0].equals(dnsKey)) {
                      continue;
                  }
                  presentInDns = true;
                  break;
                }
              }
              if(presentInDns){
                JMenuItem removeFromDnsItem = pop.add(new JMenuItem("Remove from Packages IN"+SeeCtl_F));
                removeFromDnsItem.setToolTipText("Remove from Packages IN filter for Next Run");
                removeFromDnsItem.addActionListener(new ActionListener(){
                  @Override
                  public void actionPerformed(ActionEvent e) {            
                    removePackageFromFilterFile(dnsKey, filterInFile);
                  }
                });
              }
              else {

                JMenuItem addToDnsItem = pop.add(new JMenuItem("Include in Packages IN"+SeeCtl_F));
                addToDnsItem.setToolTipText("Include in Packages IN filter for Next Run");
                addToDnsItem.addActionListener(new ActionListener() {
                  @Override
                  public void actionPerformed(ActionEvent e) {
                    addPackageToFilterFile(dnsKey, filterInFile);
                  }
                });
              }
            }
            else if(path.length == 5) {// method
              
              try {
                pop =  new JPopupMenu();

                // Five components mean a member node below a type node. Only a method node yields
                // a name; a field node leaves the menu empty.
                final String method = getMethodName();

                if(!method.isEmpty()) {
                  
                  final String klass = getClassName(); 
                  final String sig   = getMethodSignature();
                  final String nextRunBasePath = cfg.getCommonValue("NEXT_RUN");

                  // The key is the method name, the signature, a comma and the slash form of the
                  // class: for method run with signature S in a.b.C it is runS,a/b/C. The
                  // .method_dns file is split using SumConstants.methodFilterSeparators.
                  final String methodKey = new StringBuilder().append(method)
                                                            .append(sig)
                                                            .append(",")
                                                            .append(klass.replace('.', '/'))
                                                            .toString();

                  boolean presentInDns = false;

                  final String dnsFname = nextRunBasePath + File.separator + ".method_dns";
                  final File dnsFile = new File(dnsFname);
                  if(dnsFile.exists()) {
                    String dnsStr = FileReader2.readFile(dnsFile);
                        dnsStr = dnsStr.trim();
                        String[] dnsLines = dnsStr.split(SumConstants.methodFilterSeparators[0]);
                        String[] tokens;
                        for(String ln : dnsLines) {
                          tokens = ln.split(SumConstants.methodFilterSeparators[1]);
                          if(!tokens[0].equals(methodKey)) {
                              continue;
                          }
                          presentInDns = true;
                          break;
                        }
                  }
                  if(presentInDns){
                    JMenuItem removeFromDnsItem = pop.add(new JMenuItem("Remove from Method DNS"));
                    removeFromDnsItem.addActionListener(new ActionListener(){
                      @Override
                      public void actionPerformed(ActionEvent e) {            
                        removeMethodSigKlassFromFilterFile(methodKey, dnsFile);
                      }
                    });
                  }
                  else {

                    JMenuItem addToDnsItem = pop.add(new JMenuItem("Include in Method DNS"));
                    addToDnsItem.addActionListener(new ActionListener() {
                      @Override
                      public void actionPerformed(ActionEvent e) {
                        addMethodSigKlassToFilterFile(methodKey, dnsFile);
                      }
                    });
                  }



                  if(processInfo.isProfilerEnabled()) {

                    JMenuItem profilerItem = pop.add(new JMenuItem("Profile"));
                    profilerItem.addActionListener(new ActionListener() {
                      @Override
                      public void actionPerformed(ActionEvent e) {
                        RaceCatcher.getMainView().showOtherCard();
                      }
                    });
                  }
                }
              }
              catch(Exception exc) {
                logger.error(exc, exc);
              }
            }
          }
        }

        return pop;
    }

    // selects and scrolls to the class node, or to the method node when a method is given
    private void findNoPrompt(String className, String methodName, String methodSignature) {
        // Without a method name the class is looked up by partial name, which may also match a
        // package node. Selection and scrolling happen only on the GUI thread.
        try {
          TreePath nodePath;
          if(methodName == null) {
            nodePath = getNodePathByPartialName(className);
          }
          else {
            nodePath = getNodePathByMethod(className, methodName, methodSignature);
          }
          if(nodePath != null && SwingUtilities.isEventDispatchThread()) {
            tree.setSelectionPath(nodePath);
            scrollSelectionToMiddle();
          }
        }
        catch(Exception e) {
          logger.error(e, e);
        }
    }

    private void attachSrcCodeProveOwnership() {
      browsePointToMatchingSrcCode();
    }

    // The popup items hand on to the listeners of this package.
    private void attachClassSourceGrepcode(String className) {
      // Each of these helpers builds the matching listener and calls it directly with a null
      // event.
      new GrepcodeSourceListener(this, className).actionPerformed(null);
    }

    private void downloadClassSourceGrepcode(String className) {
      new GrepcodeSearchListener(this, className).actionPerformed(null);
    }

    private void attachAvailableSrcCode(String className) {
      new BrowseCopyListener(this, className).actionPerformed(null);
    }

    private void runClassAvatarBuild(String className) {
      new BuildModelListener(this, className).actionPerformed(null);
    }

    private void attachOpenSourceGrepcode(String[] classNames) {
      new GrepcodeMakeListener(this, classNames).actionPerformed(null);
    }

    private void attachOpenSourcePackagesGrepcode(String packageName) {
      new PackageSourceListener(this, packageName).actionPerformed(null);
    }

    
    /**
     * Asks for a package or class name until one matches a node or the dialog is cancelled. The
     * prompt starts from the label stored on the process, or "package." when there is none;
     * rejected and unmatched names become the next prompt. A match is selected, centred and stored
     * as the new label.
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
                // Blank names and names with spaces are refused before any lookup.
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
 * class a.b.C the checked file is /p/a/b/C.class, taken from where the run loaded it when it is not there.
 */
public void findAndSelectMethodNode( String[] aNames) {
    // When the class file is missing and cannot be extracted from a jar, the status bar tells the
    // user, the class and method are stored for display and nothing else happens. Otherwise the
    // build decision and the selection run in FindAndSelectMethodNodeHelper, off the GUI thread.
    String className    = aNames[0];
    String methodName   = aNames[1];
    String methodSign   = aNames[2];
    String projectDir = processInfo.getProjectDir();
    String fileName = projectDir + File.separator + className.replace('.', File.separatorChar) + ".class";
        
    File projFile = new File(fileName);
    if( !projFile.exists() && !processInfo.extractClassFromJar(className) ) {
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
 * Returns 0 when nothing was started or the user declined, 1 when a build task was started, and 2
 * when the user must bring source first. An inner class a.b.C$D is judged by the status of a.b.C,
 * while details are attached for the inner name. States 3, 7 and 8, those set after a model build,
 * need no build: the tree is listed if not yet shown, else missing details are attached.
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
    if( 3 == iStatus || 7 == iStatus || 8 ==  iStatus) bBuildRequired = false;
    
    if( bBuildRequired ) {
        byte flag_forbuild = 1;  
        idx = this.checkDecompilePermittedAndUpdateOpenSourceObject( aLoadedClassName );
        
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
            MainView.setStatusText("Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.", Color.BLUE);
            return 0;
        }
 
        // WorkerTask shows this message after the build only when the build did not produce the
        // model.
        final String userWarningText;
        if( iStatus == 2 ) {
            userWarningText = aLoadedClassName + " " +  "Building Model. Failed to decompile. Bring original source: right click on the parent of class node in Class Tree.";
        }
        else {
            String msgText2 = "Bring original source for class " + aLoadedClassName +  ", right click on the project, or package, or class node of the Class Tree.";
            userWarningText = msgText2;
        }
        // A stale stop request would otherwise end the new build at its first check.
        allowSwingWorkerBuildTask();
        this.listProjectClasses( flag_forbuild, aLoadedClassName, userWarningText , null);
        lRetVal = 1;
    }
    else {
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


/**
 * Runs the build decision off the GUI thread and then selects the method node. A started build is
 * awaited on the DynamicTree monitor, which WorkerTask.done notifies, for at most five seconds.
 * Messages: bring_source ends the work, expand expands the class node and looks for the method,
 * and done schedules the final selection.
 */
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
    
     @Override
     public void process(List<ProgressMessage> msgList) { 
         String statusText;  
         TreePath treePath; 
         try {
            for(ProgressMessage nextMsg : msgList ) {
                String token = nextMsg.getName();
                if( token.equals("instruction") ) {
                   statusText = "Expand class Node " + klassName + " by double click, and re-select the method  from Profiler View";
                    MainView.setStatusText( statusText, Color.RED );
                  continue;
                }
                if( token.equals("bring_source") ) {
                    return;
                }
                if( token.equals("expand") ) {
                    // Expansion attaches details on first use, so the method node may exist only
                    // after this call. If it is still missing, the class node is looked up and the
                    // user is asked to expand it by hand.
                    doubleClickExpansion( klassName, methodName, sign );   
                    treePath = getNodePathByMethod( klassName, methodName, sign);  
                    if( null == treePath ) {   
                        treePath = getNodePathByPartialName( klassName );  
                        statusText = "Expand class Node " + klassName + " by double click, and re-select the method  from Profiler View";
                        MainView.setStatusText( statusText, Color.RED );
                    }
                    continue;
                }
                if( token.equals("done") ) {  
                     // Selection, scrolling, the stored label and the aggregator update happen
                     // only when the method node is found. They are queued behind the restore of
                     // the prior selection that the expansion queued, so that restore does not undo them.
                     SwingUtilities.invokeLater( new Runnable() {
                        @Override
                        public void run() {
                           try {
                              TreePath treePath = getNodePathByMethod( klassName, methodName, sign);  
                              if( treePath != null ) { 
                                  tree.setSelectionPath( treePath);
                                  scrollSelectionToMiddle();
                                  processInfo.setLabel(klassName );
                                  updateAggregator();
                              }
                           }
                           catch( Exception anEx)  {
                              logger.error( anEx.toString() );
                           }
                        }
                     });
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
                // For an inner class the first call may have built only the outer class; the
                // second call then attaches the inner class details.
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
            // done is published only after expand, so it arrives in the same or a later process
            // call, after the expansion.
            if( expand ) toPublish( new ProgressMessage( "done", 2 ) );
        }
        return null;
    }
}



/**
 * Rewrites the filter file without the entries whose first field equals the key, joining the rest
 * with the entry separator; bFirst records whether an entry was already written. Every '.' in the
 * rewritten text becomes '/'.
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
    FileUtils.writeStringToFile(  aFilterFile, sbPath.toString().replace(".", "/") );   
}



/**
 * Appends the key, the field separator and 1 as a new entry, after the existing trimmed text and
 * an entry separator when the file has content. The whole text is written back with dots turned
 * into slashes.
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
 * Same as addPackageToFilterFile but with SumConstants.commentMarkers as separators; any dot in
 * the signature also becomes a slash on write.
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
 * Counterpart of removePackageFromFilterFile, using the commentMarkers separators.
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
 * Rows between the viewport top and the row of the path: row y 280, view y 200 and row height 20
 * give 4. The result is -1 when the path has no visible row, a null path included.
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
 * Scrolls so the row of the path sits about aRowsNrFromTop rows below the viewport top again, then
 * selects it. With row height 20, view y 200 (first row 10), 15 visible rows, the path at row 14
 * and a target offset of 6, diff is 4, so row 8 is scrolled into view and the view moves up. For
 * rows above or below the view, row minus offset is used, clamped to the tree.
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
 * Scrolls toward the selected row when it is not fully visible. With 30 visible rows, a row at
 * index 100 above the view scrolls to row 75 (100 - 15 - 10); a row below the view scrolls to row
 * 115, clamped to the last row. A partly visible row is simply made visible.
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




private boolean isDecomplePermitted( String aClassName ) {
    boolean bDecompilePermitted = false;
    if( !this.isOriginalSourceCopyPresent(aClassName)) {
        bDecompilePermitted = true;
    }
    return bDecompilePermitted;
}


/**
 * The grepcode marker counts as present. For a file path, a file with the same name is looked for
 * in the folder where getPathToJavaFile places the class: an original /home/x/C.java for a.b.C is
 * checked as the class path root plus project plus /a/b/C.java. No stored path gives false.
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
 * Detaches the original source from one class. When the stored file is the class's own file (its
 * path ends with a/b/C.java for a.b.C) and other classes share it, the user confirms first, since
 * those classes keep pointing at it. The class then gets an empty path and state -4, the views
 * showing its model and source are cleared, and its node is refreshed with an empty detail
 * (emulate true).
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
 * The class path root, the project name and the slash path of the class with default. removed:
 * a.b.C gives root + name + /a/b/C.java.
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
                    // With an 80-character first part and the 45-character second sentence, offset
                    // is 40 - 22 = 18 spaces; a negative offset adds none.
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
        
        // When the cleared path was the class's own source file, every class sharing that path is
        // detached as well.
        if(oldSourceTobeUpdated != null && !oldSourceTobeUpdated.isEmpty() ) {
            if( oldSourceTobeUpdated.endsWith( loadedClassName.replace('.', File.separatorChar)+".java" ) ) {
                for( ClassesInfo.XClasses.XClass nextClass :  this.getXClassesList() ) {
                    if( nextClass.getOrigSrcP().equals(oldSourceTobeUpdated)) nextClass.setOrigSrcP("");
                }
            }
        }
        
        if(  bModelHaveBeenBuilt == true ) { 
            populateTree( className, -1, true );
        }
    }
    catch( Exception anEx) { logger.error( "decompile one class: " + anEx.toString() ); }
  return ;
}

	private String getPathToClassFile(final String className) {
		String name;
		StringBuilder builder = new StringBuilder();
		builder.append(MainView.getClassPathRoot());
		builder.append(processName);
		builder.append(File.separator);
		name = className;
		if (name.startsWith("default.")) {
			name = name.substring(8, name.length());
		}
		String classNameSegment = name.replace(".", File.separator);
		builder.append(classNameSegment);
		builder.append(".class");
		name = builder.toString();
		return name;
	}

	/**
	 * Decompiles the class at the given index via DecompilerWrapper if that is permitted
	 * @param index
	 * @param task
	 * @return 1 if decompiled, 2 if decompiling failed, else the permission status
	 */
	private int decompileClassByIndex(final int index, WorkerTask task) {
		int status = -1;
		ClassesInfo.XClasses.XClass xc;
		xc = getXClassesList().get(index);

		status = checkDecompilePermittedAndUpdateOpenSourceObject(xc.getName());

		// only 0 and 3 permit decompiling, any other status is returned as is
		if (status == 0 || status == 3) {
			if (decompiler.decompileIfNeeded(xc, processName)) {
				status = 1;
				task.toPublish(new ProgressMessage("Decompile allowed " + xc.getName(), 0));
			} else {
				status = 2;
				task.toPublish(new ProgressMessage("Failed to decompile " + xc.getName(), 0));
			}
		}
		return status;
	}

	/**
	 * Checks if this is to effectively overwrite existing status.
	 * @param minStatus status from which on the existing one counts as overwritten
	 * @param newSource the code semantics behind the change in status
	 * @param className looking for.
	 * @return warning message, empty if nothing is overwritten
	 */
	private String isCurrentStatusSameOrHigher(final byte minStatus, final String newSource, final String className) {
		// Example: minStatus 1 with a stored state of 2, or the state -3, gives the warning;
		// states 0 and -1 give an empty string. A missing class is logged and also gives an empty
		// string.
		String msg = "";
		boolean flag = false;
		byte actualSourceStatus;
		try {
			for (ClassesInfo.XClasses.XClass xclass : getXClassesList()) {
				//checks if name is same
				if (!className.equals(xclass.getName())) {
					continue;
				}

				actualSourceStatus = xclass.getState();
				flag = true;
				if (actualSourceStatus >= minStatus || -3 == actualSourceStatus) {
					msg = "You are about to overwrite a state " + Const.describeState(false, actualSourceStatus)
							+ "\nwith a result of new " + newSource + ".\nDo you want to proceed?";
				}
				break;
			}
			if (!flag) {
				logger.error("Not found class with name: " + className);
			}

		} catch (Exception e) {
		}
		return msg;
	}

	/**
	 * Attaches the details of all classes if no class is selected
	 * @param name not used
	 * @param details not used
	 */
	private void showClassDetails(String name, String details) {
		// Called at the end of every populateTree. With no class selected, details are attached
		// for every listed class, and attachClassDetails leaves alone each class node that already
		// has children.
		try {
			int n = getXClassesList().size();
			if (0 == n) {
				return;
			}
			String selectedClassName = getSelectedClass();
			if (null == selectedClassName || 0 >= selectedClassName.length()) {
				for (int i = 0; i < n; i++) {
					String nameStr = getXClassesList().get(i).getName();
					attachClassDetails(nameStr);
				}
			}
		} catch(Exception e) {
			logger.error(e);
		}			
	} //showClassDetails

	/**
	 * Returns ClassEntry holding the status of the original source and its location
	 * @param itemName
	 * @return null if the class is not found
	 */
	ClassEntry getStatusOrigSourcePath(String itemName) {
		ClassEntry classEntry = null;
		try {
			for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
				String name = xc.getName();
				if (itemName.equals(name)) {
					classEntry = new ClassEntry(itemName, xc.getState(), xc.getOrigSrcP(), xc.getLines(), xc.getNodes());
					break;
				}
			}
		} catch (Exception e) {
		}
		return classEntry;

	}

	/**
	 * @param className
	 * @return status of the class, -99 if not found
	 */
	public byte getStatus(String className) {
		byte status = -99;
		try {
			for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
				if (className.equals(xc.getName())) {
					status = xc.getState();
					break;
				}
			}
		} catch (Exception e) {
		}
		return status;
	}

	public void setStatus(String className, byte status) {
		try {
			if (0 == getXClassesList().size()) {
				logger.error("could not set status of " + className + " xClasses list is empty.");
				return;
			}
			for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
				if (className.equals(xc.getName())) {
					xc.setState(status);
					break;
				}
			}
		} catch (Exception e) {
			logger.error(e, e);
		}
	}

	/**
	 * Populates one class, or the whole tree for an empty name, attaches the class details when
	 * the permission check passes, expands or collapses to class level and saves. Nothing happens
	 * while sync_flag.isSet() is true.
	 */
	public void update(String className, int index, boolean expand) {
		if (!sync_flag.isSet()) {
			populateTree(className, index, false);
			if (className.length() > 0) {
				boolean[] flags = new boolean[2];
				flags[0] = true;
				boolean added = addClassDependencies(className, flags);
				try {
					if (added) {
						attachClassDetails(className);
					}
				} catch (Exception e) {
				}
			}
			if (expand) {
				expandTree();
			} else {
				collapseTreeToClasses();
			}
			saveToXml();
		}
	}

	/**
	 * Replaces the XClasses of classesInfo by copies sorted by class name
	 */
	private void sortXClasses() {
		// Needs at least two names. The new section holds copies in name order, made by
		// findMatchingXClass, which carry name, id, original path, state, S and the nodes and
		// lines counts.
		try {
			List<String> sortedNames = getSortedNames();
			if (null != sortedNames && 1 < sortedNames.size()) {
				ClassesInfo.XClasses classes = factory.createClassesInfoXClasses();
				for (String name : sortedNames) {
					ClassesInfo.XClasses.XClass xc = findMatchingXClass(name);
					if (xc != null) {
						classes.getXClass().add(xc);
					}
				}
				classesInfo.setXClasses(classes);
			}
		} catch (Exception e) {
			logger.error("Failed to insert sorted collection into empty xClasses object. " + e.toString());
		}
	}

	private List<String> getSortedNames() {
		List<String> list = new ArrayList<String>();
		for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
			list.add(xc.getName());
		}
		if (!list.isEmpty()) {
			Collections.sort(list);
		}
		return list;
	}

	/**
	 * @param className
	 * @return a new copy of the XClass with the given name, null if not found
	 */
	private ClassesInfo.XClasses.XClass findMatchingXClass(String className) {
		// Counts are copied only for ModelStatistics headers without spaces whose lower-case form
		// is nodes or lines.
		ClassesInfo.XClasses.XClass copy = null;
		for (ClassesInfo.XClasses.XClass xc : getXClassesList()) {
			String name = xc.getName();
			if (!className.equals(name)) {
				continue;
			}
			copy = factory.createClassesInfoXClassesXClass();
			copy.setName(name);
			copy.setId(xc.getId());
			copy.setOrigSrcP(xc.getOrigSrcP());
			copy.setState(xc.getState());
			copy.setS(xc.getS());
			for (String header : ModelStatistics.HEADERS) {
				if (!header.contains(" ")) {
					try {
						String lowerHeader = header.toLowerCase();
						if (lowerHeader.equals("nodes")) {
							copy.setNodes(xc.getNodes());
							continue;
						}
						if (lowerHeader.equals("lines")) {
							copy.setLines(xc.getLines());
						}
					} catch (Exception e) {
						logger.error(e, e);
					}
				}
			}
			break;
		}
		return copy;
	}

	/**
	 * Lets the user select the java source of the class and copies it into the project
	 * @param className
	 * @return success
	 */
	final boolean browseCopyOriginalSource(String className) {
		// The chosen file must declare the class's package and contain the class; a cancelled
		// chooser gives false. The parent folder is remembered for the next chooser.
		String lastOpenPath = "";
		FileViewFrame fileViewFrame = new FileViewFrame(lastOpenPath);
		File selectedFile = fileViewFrame.bringSource(className);
		if (null == selectedFile) {
			return false;
		}
		String parent = selectedFile.getParent();
		if (parent != null) {
			MainView.saveLastFileOpenPath(parent);
		}
		boolean isCheckedPackage = true;
		boolean isCheckedClass = true;
		boolean success = copyOriginalSource(selectedFile, className, isCheckedPackage, isCheckedClass, null, null);
		return success;
	}

	/**
	 * Copies a java source file into the project, sets path and status of the classes it contains
	 * and clears the views that show the affected source.
	 * @param srcFile corresponding to class and potentially packaged, single java source file
	 * @param className qualified classname
	 * @param isCheckedPackage whether or not to check package
	 * @param isCheckedClass whether or not to check class
	 * @param entries
	 * @param packageName package used when className is null
	 * @return success
	 */
	private boolean copyOriginalSource(File srcFile, String className, boolean isCheckedPackage, boolean isCheckedClass,
			ArrayList<ClassesInfo.XClasses.XClass> entries, String packageName) {
		// Checks, copies and registers one source file. For a.b.C the simple name C and package
		// a.b are derived, and default.C gives an empty package. With isCheckedPackage the
		// declared package must match; with isCheckedClass the class must be among the file's
		// classes. The file is copied to the class path root plus project plus /a/b/ and its file
		// name. Returns false on refused checks and I/O errors.
		try {
			String srcPath = srcFile.getCanonicalPath();
			String queriedClassName = null;
			String pack = "";
			if (null != className) {
				final int packageDelim = className.lastIndexOf(".");
				if (packageDelim > 0) {
					queriedClassName = className.substring(packageDelim + 1);
					if (!className.startsWith("default.")) {
						pack = className.substring(0, packageDelim);
					}
				} else {
					queriedClassName = className;
				}
			} else if (null != packageName) {
				pack = packageName;
			}
			// A file with no package statement passes this check.
			if (isCheckedPackage) {
				String recordedPackage = JavaSourceParser.getPackageName(srcPath);
				String eemsg;
				if (null != recordedPackage && !pack.equals(recordedPackage)) {
					eemsg = "The selected file: " + recordedPackage + " belongs to package different from the " + className;
					SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
						eemsg, "Invalid Source File for Selected Class", JOptionPane.ERROR_MESSAGE, null);
					return false;
				}
			}
			ArrayList<String> classes = null;
			try {
				classes = JavaSourceParser.listClassNames(srcPath);
			} catch (IOException e1) {
				logger.error(srcPath + " " + e1.toString());
				return false;
			}

			if (isCheckedClass) {
				if (!classes.contains(queriedClassName)) {
					if (isCheckedPackage) {
						String msg = "cannot find class " + queriedClassName
								+ " in selected source file.";
						SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(), msg,
								"Invalid Source File for Selected Class", JOptionPane.ERROR_MESSAGE,
								null);
					}
					return false;
				}
			}

			ClassEntry statusPath;
			if (null != className) {
				statusPath = getStatusOrigSourcePath(className);
				// The state of a ClassEntry and its detail, the original source path; the copy is
				// skipped when state 2 already points at this same file.
				if (null != statusPath && 2 == statusPath.getState()
						&& srcFile.getCanonicalPath().equals(statusPath.getDetail())) {
					return true; // same source already attached
				}
			}

			int status;
			String targetPath = pack.replace(".", File.separator);
			try {
				StringBuilder builder = new StringBuilder();
				builder.append(MainView.getClassPathRoot()).append(processName).append(File.separator);
				if (!targetPath.isEmpty()) {
					builder.append(targetPath).append(File.separator);
				}
				String destinationBasePath = builder.toString();
				String destPath = destinationBasePath;
				String destName = srcFile.getName();
				destPath += destName;
				File destinationFile = new File(destPath);
				// Marks a copy as in progress for the ESC handler; the package copy loops raise
				// the same flag around their repeated calls.
				setSourceCopyInProgress(true);
				SumUtil.copyFile(srcFile, destinationFile);
				status = 2;
				// Every class listed in the file, qualified with the package, is registered. For a
				// file C.java declaring C and Helper in a.b, both a.b.C and a.b.Helper point at
				// the source with state 2; names with '$' are skipped.
				for (String srcClassName : classes) {
					if (srcClassName.contains("$")) { // skip all internal/inner classes
						continue;
					}
					String classNameQualified;
					if (!pack.isEmpty()) {
						classNameQualified = pack + "." + srcClassName;
					} else {
						classNameQualified = srcClassName;
					}
					setPathToOriginalSourceAndStatus(classNameQualified, srcFile.getCanonicalPath(), (byte) status, entries);
					CallNativeTask.queryUser(destinationBasePath);
					SumUtil.deleteProjectFiles(destinationBasePath + "SE", srcClassName);
				} // for classes
				// Uses a local copy of the field. Views showing the copied file, or the
				// aggregator's class source, are reset so the next update reloads them from the
				// new source.
				HighlightAggregator aggregator1 = this.aggregator1;
				if (null != aggregator1) {
					ModelViewer modelViewerInstance = aggregator1.getModelViewer();
					if (null != modelViewerInstance) {
						modelViewerInstance.clearClassGraphView();
					} else {
						logger.error("copyOriginalSource: Can't find instance of ModelViewer");
					}
					SourceCodePanel sourceCodePanelInstance = aggregator1.getSourcePanel();
					if (null != sourceCodePanelInstance) {
						String filename = sourceCodePanelInstance.getLoadedFilename();
						if (null != filename) {
							if (filename.equals(destPath)) {
								// null the loaded file of source code panel and repeat the global update of the aggregator
								sourceCodePanelInstance.setNullLoadedFile();
								updateAggregator();
							} else {
								// The aggregator's class name in path form; a loaded file ending
								// with it shows this class's source.
								String suffix = aggregator1.getFileName().replace('.', File.separatorChar);
								if (filename.endsWith(suffix + ".java")) { // ends with class name
									sourceCodePanelInstance.setNullLoadedFile();
									updateAggregator();
								}
							}
						}
					}
				}
				setSourceCopyInProgress(false);
				return true;
			} catch (IOException ioex) {
				String xpmsg = "Failed to bring java source  file for [" + className + " ] Exception: " + ioex;
				logger.error("(-) " + xpmsg);
				return false;
			}
		} catch (IOException e) {
			logger.error(e, e);
			return false;
		}
	}

	/**
	 * User selects a folder, then the sources of the given package found in it are attached
	 * via copyOriginalPackageSourceFiles3
	 * @param className package name
	 * @return -1 if nothing was selected or on error, 0 on success, 1 on failure
	 */
	private int copyOriginalPackageSourceFiles(String className) {
		int flag = -1;

		String lastPath = "";
		try {
			String memoryTitle = "Attach Sources from Folder";
			FileViewFrame fileViewFrame = new FileViewFrame(lastPath);
			File selectedFile = fileViewFrame.addPackage(memoryTitle);
			if (null == selectedFile) {
				return flag;
			}

			// a root directory is refused
			if (OsUtils.isWindows()) {
				// Length limits of 3 on Windows, such as C:\, and 4 elsewhere refuse drive roots
				// and very short paths.
				if (selectedFile.getAbsolutePath().length() <= 3) {
					Toolkit.getDefaultToolkit().beep();
					return flag;
				}
			} else {
				if (selectedFile.getAbsolutePath().length() <= 4) {
					Toolkit.getDefaultToolkit().beep();
					return flag;
				}
			}

			ArrayList<String> list = new ArrayList<String>();
			// Collects every directory under the chosen folder; copyOriginalPackageSourceFiles3
			// keeps those whose path ends with the package path.
			FileUtils2.collectDirectoryPaths(selectedFile, list);
			String parent;
			if (null != selectedFile) {
				parent = selectedFile.getPath();
				MainView.saveLastFileOpenPath(parent);
			}
			boolean success = copyOriginalPackageSourceFiles3(className, list);
			if (success){
				flag = 0;
			} else {
				flag = 1;
			}
		} catch (Exception e) {
			logger.error(e,e);
		}

		return flag;
	}

	/**
	 * Copies the java sources found in the given paths whose package is the package of the class.
	 * @param className qualified classname
	 * @param list collected paths
	 * @param isCheckedClass whether or not to check class
	 * @param entries
	 * @return true if sources of the package were found
	 */
	private boolean copyOriginalPackageSourceFiles2(String className, List<String> list, boolean isCheckedClass, ArrayList<ClassesInfo.XClasses.XClass> entries) {
		// Example: for a.b.C with collected folders /s/a/b and /t/x/a/b, both folders are used
		// because each ends in a/b. Their .java files are gathered and those declaring package a.b
		// are kept. Each file is copied with className set, so with isCheckedClass only a file
		// that lists C is registered.
		boolean isSated = false;
		try {
			int begArtifDelim = className.lastIndexOf(".");
			String pack = className.substring(0, begArtifDelim);

			// gather the directories of this package
			ArrayList<String> reducedList = new ArrayList<String>();
			String pathToMatch = pack.replace('.', File.separatorChar);
			for (String path : list) {
				if (path.endsWith(pathToMatch)) {
					reducedList.add(path);
				}
			}
			if (reducedList.isEmpty()) {
				return isSated;
			}
			// scan the reduced list for java sources
			ArrayList<String> listJavaLocatedInPackageDirectory = new ArrayList<String>();
			for (String path : reducedList) {
				FileUtils.collectFilesEndingWith(new File(path), ".java", listJavaLocatedInPackageDirectory);
			}
			if (listJavaLocatedInPackageDirectory.isEmpty()) {
				return isSated;
			}
			ArrayList<String> listJavaPackageMatchesPath = new ArrayList<String>();
			for (String path : listJavaLocatedInPackageDirectory) {
				String packageNameOfFile = JavaSourceParser.getPackageName(path.toString());
				if (null != packageNameOfFile && packageNameOfFile.equals(pack)) {
					listJavaPackageMatchesPath.add(path);
				}
			}
			if (listJavaPackageMatchesPath.isEmpty()) {
				return isSated;
			}
			setSourceCopyInProgress(true);
			for (String path : listJavaPackageMatchesPath) {
				if (path.endsWith("package-info.java")) {
					// skip package-info!
					continue;
				}
				File srcFile2 = new File(path);
				copyOriginalSource(srcFile2, className, false, isCheckedClass, entries, null);
			}
			setSourceCopyInProgress(false);
			isSated = true;
		} catch (Exception e) {
			logger.error(e, e);
		}
		return isSated;
	}

	/**
	 * Copies the java sources found in the given paths whose package is the given package.
	 * @param packageName
	 * @param list collected paths
	 * @return true if sources of the package were found
	 */
	private boolean copyOriginalPackageSourceFiles3(String packageName, List<String> list){
		// Same search as copyOriginalPackageSourceFiles2, but for a package name; files are copied
		// without class checks and registered under that package.
		boolean isSated = false;
		try {
			// gather the directories of this package
			ArrayList<String> reducedList = new ArrayList<String>();
			String pathToMatch = packageName.replace('.', File.separatorChar);
			for (String path : list) {
				if (path.endsWith(pathToMatch)) {
					reducedList.add(path);
				}
			}
			if (reducedList.isEmpty()) {
				return isSated;
			}
			// scan the reduced list for java sources
			ArrayList<String> listJavaLocatedInPackageDirectory = new ArrayList<String>();
			for (String path : reducedList) {
				FileUtils.collectFilesEndingWith(new File(path), ".java", listJavaLocatedInPackageDirectory);
			}
			if (listJavaLocatedInPackageDirectory.isEmpty()) {
				return isSated;
			}
			ArrayList<String> listJavaPackageMatchesPath = new ArrayList<String>();
			for (String path : listJavaLocatedInPackageDirectory) {
				String packageNameOfFile = JavaSourceParser.getPackageName(path.toString());
				if (null != packageNameOfFile && packageNameOfFile.equals(packageName)) {
					listJavaPackageMatchesPath.add(path);
				}
			}
			if (listJavaPackageMatchesPath.isEmpty()) {
				return isSated;
			}
			setSourceCopyInProgress(true);
			boolean register = false;
			for (String path : listJavaPackageMatchesPath) {
				if (path.endsWith("package-info.java")) {
					// skip package-info!
					continue;
				}
				File srcFile2 = new File(path);
				String filterClassname = null;
				copyOriginalSource(srcFile2, filterClassname, false, register, null, packageName);
			}
			setSourceCopyInProgress(false);
			isSated = true;
		} catch (Exception e) {
			logger.error(e, e);
		}
		return isSated;
	}

	/**
	 * Background task copying the original sources of the project classes from a selected folder
	 */
	class SourceCopierTask extends JPSwingWorker<Void, ProgressMessage>{
		/**
		 * Copies original sources for every class off the GUI thread. Under OVERWRITE_ALL, the
		 * collected folders are searched for each top-level class's package. New records go into
		 * entries and are appended only after the loop, because adding to the list being iterated
		 * would fail. A successful copy starts a new listing; otherwise a message says nothing was
		 * added.
		 */
		File selectedFile;
		OverwriteMode action;
		String instructionToUser;
		private int progressOldValue;

		/**
		 * Constructor
		 * @param file
		 * @param overwriteMode
		 * @param instructionToUser 
		 */
		SourceCopierTask(File file, OverwriteMode overwriteMode, String instructionToUser) {
			this.selectedFile = file;
			this.action = overwriteMode;
			this.instructionToUser = instructionToUser;
		}

		@Override
		public void process(List<ProgressMessage> progressMessages) {
			try {
				for (ProgressMessage progressMessage : progressMessages) {
					int value = progressMessage.getValue();
					String name = progressMessage.getName();
					if (name.equals("progress")) {
						MainView.setProgressBarValue(value);
						firePropertyChange(name, progressOldValue, value);
						progressOldValue = value;
						continue;
					} else if (name.equals("instructionToUser")) {
						// Sent when the task was given an instruction; the GUI then reselects the
						// contention list.
						RaceCatcher.getMainView().clickContentionListSelection();
					} else if (name.equals("progressMax")) {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {
						} //let progressMax show.
						MainView.setProgressBarVisible(false);
						MainView.setStatusText("");
					} else if (name.equals("setMaxProgress")) {
						MainView.setStatusText("");
						MainView.statusMessageLabel.setForeground(Color.BLACK);
						String string = "Synchronizing project with original sources";
						MainView.setStatusText(string);
						MainView.setProgressBarVisible(true);
						MainView.setProgressBarMax(value);
					}
				} //loop through progressMessages
			} catch (Exception e) {
				logger.error(e.toString());
			}
		} //process List<ProgressMessage> progressMessages

		/**
		 * @param progressMessage
		 */
		public void toPublish(ProgressMessage progressMessage) {
			publish(progressMessage);
		}

		@Override
		protected Void doInBackground() {
			try {
				ArrayList<String> packageSourcesCollected = new ArrayList<String>(); 
				FileUtils2.collectDirectoryPaths(selectedFile, packageSourcesCollected);
				ArrayList<ClassesInfo.XClasses.XClass> entries = new ArrayList<ClassesInfo.XClasses.XClass>();
				int itemTotal = getXClassesList().size();
				toPublish(new ProgressMessage("setMaxProgress", itemTotal)); 
				boolean copied = false;
				int counter = 0;
				
				ProgressMessage progressMessage = new ProgressMessage("progress", 0);
				// One progress message is reused; its value is the number of classes handled
				// before this one.
				for (ClassesInfo.XClasses.XClass xc : getXClassesList() ) {
					progressMessage.value = counter++;
					toPublish(progressMessage);

					String name = xc.getName();
					if (name.contains("$")) { // skip all inner classes
						continue;
					}

					switch (action) {
					case OVERWRITE_ALL:
						if(copyOriginalPackageSourceFiles2(name, packageSourcesCollected, true, entries)) {
							copied = true;
						}
						break;
					default:
						break;
					}
				}
				for(ClassesInfo.XClasses.XClass clazz : entries) {
					getXClassesList().add(clazz);
				}
				if (copied) {
					allowSwingWorkerBuildTask();
					listProjectClasses(0, null, null, null);
				} else {
					MainView.setProgressBarVisible(false);
					SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(), 
							"No new sources were added.", "Information", JOptionPane.INFORMATION_MESSAGE, null);
				}
				if (null != instructionToUser) {
					toPublish(new ProgressMessage("instructionToUser", 0));
				}
			} catch (Exception e) {
			}
			toPublish(new ProgressMessage("progressMax", 0));
			return null;
		}

	}

	/**
	 * Looks up the xlib record with lib.getId() == id
	 * @param id of an already known external library
	 * @return null if not found
	 */
	private ClassesInfo.XLibs.XLib getXlib_NodeReference_ForLibId(int id) {
		ClassesInfo.XLibs.XLib xlib = null;
		for (ClassesInfo.XLibs.XLib lib : classesInfo.getXLibs().getXLib()) {
			if (lib.getId() == id)
				return lib;
		}
		return xlib;
	}

	/**
	 * Gets the source of the class from grepcode, locating it by the library coordinates
	 * @param targetPath
	 * @param xc
	 * @param coordinates
	 * @param lib
	 * @param whetherToSaveXML
	 */
	private void getSourceFromGrepCodeDotCom(final String targetPath, final ClassesInfo.XClasses.XClass xc, String[] coordinates, ClassesInfo.XLibs.XLib lib, boolean whetherToSaveXML) {
		// Builds the source URL for one class and fetches it into targetPath. Coordinates come
		// from the library record when group, artifact and version are all set, else from the
		// queried array (entries 3, 4 and 2 as group, artifact and version). For a.b.C this gives
		// host/file/ plus the repository path, group/artifact/version and a/b/C.java?v=source.
		// Failing both, entry 1 follows host/file/. On success the class gets state 2 and the
		// grepcode marker; the XML is saved only when asked.
		String host = SumUtil.getAddress("SRC_SEARCH_URL", "http://grepcode.com") + "/file/";
		StringBuilder builder = new StringBuilder();
		String selectedKey = xc.getName();
		String fileSource = selectedKey.replace('.', '/');
		boolean addedBehavedLibraryVersion = false;
		String group = null, artifact = null, version = null;
		if (null != lib) {
			group = lib.getGrp();
			artifact = lib.getArt();
			version = lib.getVer();
			if (null != group && null != artifact && null != version) {
				addedBehavedLibraryVersion = true;
			}
		}
		// fall back to the coordinates
		if (!addedBehavedLibraryVersion && null != coordinates) {
			group = coordinates[3];
			artifact = coordinates[4];
			version = coordinates[2];
			// Group and artifact must be non-empty, while the version need only be non-null.
			if (null != group && !group.isEmpty() && null != artifact && !artifact.isEmpty() && null != version) {
				addedBehavedLibraryVersion = true;
			}
		}
		if (addedBehavedLibraryVersion) {
			String repo = "repo1.maven.org/maven2/";
			builder.append(host);
			builder.append(repo);
			builder.append(group);
			builder.append("/");
			builder.append(artifact);
			builder.append("/");
			builder.append(version);
			builder.append("/");
			builder.append(fileSource);
			builder.append(".java");
			builder.append("?v=source");
		}
		if (0 == builder.length()) {
			if (null != coordinates && 1 < coordinates.length) {
				if (null != coordinates[1] && !coordinates[1].isEmpty()) {
					builder.append(host);
					builder.append(coordinates[1]);
					builder.append("/");
					builder.append(fileSource);
					builder.append(".java");
					builder.append("?v=source");
				}
			}
		}
		if (0 < builder.length()) {
			if (SumUtil.checkRemoteJavaSource(builder.toString(), targetPath, selectedKey)) {
				String outmsg = "Success getting source of " + selectedKey;
				logger.info(outmsg);
				byte sourceStatus = 2;
				xc.setState(sourceStatus);
				xc.setOrigSrcP("grepcode");
				if (whetherToSaveXML) {
					outmsg += ". Now click on the Contentions List entry";
					synchronized (this) {
						saveToXml();
					}
				}
				MainView.setStatusText(outmsg);
			} else {
				String outmsg = "could not get source of " + selectedKey;
				logger.warn(outmsg);
				MainView.setStatusText(outmsg);
			}
		} else {
			String outmsg = "Could not resolve library version for class " + selectedKey + ". Cannot get source from grepcode";
			logger.warn(outmsg);
			MainView.setStatusText(outmsg);
		}
	}

	/**
	 * Needs the class file, fetched through a run snapshot when missing, to compute its digest;
	 * with a digest, a single-class SourceCodeRetriever is started. A library id stored on the
	 * record is not consulted here.
	 */
	protected void bringSourceFromGrepcodeMake_DT_Node(final String className) {
		int found = 0;
		String md5 = null;
		boolean hasInfo = processInfo.hasClassFile(className);
		if(!hasInfo) {
		  hasInfo = processInfo.sendRunSnapshot(className);
		}
		if(hasInfo) {
			String classPath = this.processPath + File.separator +
					className.replace('.', File.separatorChar) + ".class";
			File file = new File(classPath);
				md5 = FileUtils.md5FileEncoded(file);
			if(md5 != null) {
				found = 1;
			}
		}
		if(0 == found) {
			String message = "Cannot bring source from grepcode: no info on the library of the class. Use other option.";
			logger.info(message);
			MainView.setStatusText(message);
		}
		if(found != 0) {
			processInfo.setDirty(true);
			SourceCodeRetriever srcR = new SourceCodeRetriever(this.processInfo.getProjectDir(),
				this, className, null, md5);
			srcR.start();
		}
	}

	/**
	 * A class with a library id goes straight to the retriever with no digest; otherwise the
	 * digest of its class file is computed as in bringSourceFromGrepcodeMake_DT_Node. A class that
	 * is not listed starts nothing and shows no message.
	 */
	protected void bringSourceFromGrepcode(final String className) {
		String project_directory_path = this.processInfo.getProjectDir();
		List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
		int found = 0; String md5 = null;
		for (ClassesInfo.XClasses.XClass xc : xClassList) {
			if(className.equals(xc.getName())) {
				String id = xc.getId();
				if(null != id && !id.isEmpty()) {
					found = 1;
				} else {
				  boolean hasInfo = processInfo.hasClassFile(className);
				  if(!hasInfo) {
				    hasInfo = processInfo.sendRunSnapshot(className);
				  }
				  if(hasInfo) {
					String classPath = this.processPath + File.separator +
						className.replace('.', File.separatorChar) + ".class";
					File file = new File(classPath);
						md5 = FileUtils.md5FileEncoded(file);
					if(md5 != null) {
						found = 1;
					}
			      }
				  if(0 == found) {
					 String message = "Cannot bring source from grepcode: no info on the library of the class. Use other option.";
					 logger.info(message);
					 MainView.setStatusText(message);
				  }
				}
				  break;
			}
		}//for
		if(found != 0) {
			processInfo.setDirty(true);
		   SourceCodeRetriever srcR = new SourceCodeRetriever(project_directory_path,
			this, className, null, md5);
		   srcR.start();
		}
	}

	/**
	 * Posts the class name, digest, version, main project name and the type "class" to the
	 * service. Status 3 gives TRUE and 4 gives FALSE; other statuses and errors give null, which
	 * isSupportedOpenSource treats as unsupported.
	 */
	private Boolean queryOsdbForSuppOSClass(String ver, String class_name, String class_digest) {
		String path = "https://osdb.example/osdb/csuos";Map params;
		params = new HashMap<String, String>();
		params.put("class_name", class_name);
		params.put("class_md5", class_digest);
		params.put("version", ver);
		params.put("proj_main_name", this.processInfo.getProjectMainName());
		params.put("type", "class");
		String[] message = null;
	    try {
			message = HttpUtils.requestLines(path, "POST", params);
			int rc = SumUtil.getStatusCode(message);
			if(rc == 3) {
				return true;
			} else if(rc == 4) {
				return false;
			} else {
				logger.error("error during request processing, status = "+rc);
				return null;
			}
	    } catch (FileNotFoundException e) {
	    	logger.info(e);
		} catch (Exception e) {
			logger.error(e,e);
		}
	    return null;
	}

	/**
	 * Asks the service for the library of a class. On status 0 the message is split on ';', and
	 * prefixes of 5, 4, 4, 12 and 15 characters are cut from the first five parts.
	 * getSourceFromGrepCodeDotCom later reads part 1 as a path, part 2 as the version, part 3 as
	 * the group and part 4 as the artifact. Any other status or an error returns null and puts a
	 * message in the status bar.
	 */
	private String[] queryOsdbForLibrary(String class_name, String class_digest) {
		String path = "https://osdb.example/osdb/LibFind";Map params;
		params = new HashMap<String, String>();
		params.put("class_name", class_name);
		params.put("class_md5", class_digest);
		String[] message = null;String[] verArr = null;
		final String msgSuffix = ". Download source and use Attach sources from folder";
		final String msg = "Not found data on library version for class "+class_name;
	    try {
			message = HttpUtils.requestLines(path, "POST", params);
			int rc = SumUtil.getStatusCode(message);
			String msgNew = SumUtil.getStatusMessage(message);
			if(rc == 0) {
			  logger.info(msgNew);
			  verArr = msgNew.split(";");
			  verArr[0] = verArr[0].substring(5);
			  verArr[1] = verArr[1].substring(4);
			  verArr[2] = verArr[2].substring(4);
			  verArr[3] = verArr[3].substring(12);
			  verArr[4] = verArr[4].substring(15);
			}
			  else {
			  if(DebugFlags.isInfoEnabled()) {
			    logger.warn(msgNew);
			  } else {
				logger.warn(msg);
			  }
			  MainView.setStatusText(msg + msgSuffix);
			}
	    } catch (FileNotFoundException e) {
	    	if(DebugFlags.isInfoEnabled()) {
	    		logger.warn(e);
	    	} else {
	    	  String s = "Auto-attach Sources is currently unavailable. Please try later";
	    	  MainView.setStatusText(s);logger.warn(s);
	    	}
	    } catch (Exception e) {
			logger.error(e,e);
			MainView.setStatusText(msg);
		}
		 return verArr;
	}

	/**
	 * Package mode of the retriever; it later picks the package's class with
	 * getClassNameOfaPackage.
	 */
	protected void bringPackageSourceFromGrepcode(String package_name) {
		String project_directory_path = this.processInfo.getProjectDir();
		processInfo.setDirty(true);
		SourceCodeRetriever srcR = new SourceCodeRetriever(project_directory_path, this, null, package_name, null);
		srcR.start();
	}

	/**
	 * All-packages mode: every package is processed, but only classes under open source prefixes
	 * are requested.
	 */
	protected void bringSourceOfAllPackagesFromGrepcode() {
		String project_directory_path = this.processInfo.getProjectDir();
		processInfo.setDirty(true);
		SourceCodeRetriever srcR = new SourceCodeRetriever(project_directory_path, this, null, null, null);
		srcR.start();
	}

	/**
	 * Distinct parent names, in first-seen order.
	 */
	private List<String> getAllPackages() {
		List<String> packageList = new ArrayList<String>();
		List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
		for (ClassesInfo.XClasses.XClass xc : xClassList) {
			String java_name = xc.getName();
			String package_name = TypeUtil.parentName(java_name);
			if(!packageList.contains(package_name)) {
				packageList.add(package_name);
			}
		}
		return packageList;
	}

	  /**
	   * Returns the first top-level class whose name starts with the package plus a dot, which
	   * takes in subpackages as well: for a.b, a.b.c.D qualifies if it comes first.
	   */
	  private String getClassNameOfaPackage(String package_name) {
	  	List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
	  	String prefName = package_name +".";
	  	for (ClassesInfo.XClasses.XClass xc : xClassList) {
	  		String class_name = xc.getName();
	  		if(!class_name.contains("$")) { // skip inner classes
	  		 if(class_name.startsWith(prefName)) {
	  			return class_name;
	  		 }
	  		}
	  	}
	  	return null;
	  }

    /**
     * Fetches sources from the remote site in one of three modes set by its fields: one class
     * (bringOneClassName), one package (package_name), or all packages (both null). doInBackground
     * first resolves library coordinates through a class digest and queryOsdbForLibrary, then
     * iterateOnce fetches each matching class. ESC, through the paused bit of sync_flag, cancels
     * between classes.
     */
    class SourceCodeRetriever extends JPSwingWorker<Void, ProgressMessage> {
    	String project_directory_path;
    	DynamicTree dtRef;
    	String bringOneClassName;
    	String package_name;
    	String klass_md5;
    	String[] libName_libMd5_ver_group_artifact;
    	/** pull source only for open source packages */
        ArrayList<String> openSourcePackages = MainView.getOpenSourcePackages();

        /**
         * One progress message reused for every fetched class; its value counts fetches starting
         * from 1.
         */
        ProgressMessage progPE = new ProgressMessage("progress", 1);
        /**
         * Library record kept across consecutive classes that share the same id.
         */
        ClassesInfo.XLibs.XLib last_XLib_node_ref = null;

        SourceCodeRetriever(String project_directory_path, DynamicTree dtRef, String bringOneClassName, String package_name,
        		            String klass_md5) {
        	this.project_directory_path = project_directory_path;
        	this.dtRef = dtRef;
        	this.bringOneClassName = bringOneClassName;
        	this.package_name = package_name;
        	this.klass_md5 = klass_md5;
        }

        /**
         * showLastProgress ends a run. A single class refreshes its node, the outer node for an
         * inner class; any other run clears the view cancel flag and starts a full listing. Busy
         * flag, cursor and bar are then reset, and a leftover "Prepare data" status is cleared.
         */
        @Override
        public void process(List<ProgressMessage> items) {
          try {
            for(ProgressMessage item : items) {
              String item_name = item.getName();
              int item_val = item.getValue();
              if(item_name.equals("progress")) {
                if(item_val == -1) {
                  MainView.showProgress();
                } else {
                  MainView.setProgressBarValue(item_val);
                }
              } else if(item_name.equals("showProgress")) {
                MainView.setProgressBarValue(0);
              MainView.setProgressBarVisible(true);
              dtRef.startWaitCursor();
              } else if(item_name.equals("setMaxProgress")) {
                MainView.setProgressBarMax(item_val);
                MainView.setProgressBarValue(1);
              } else if(item_name.equals("showLastProgress")) {
                if(bringOneClassName != null) {
                  if(!bringOneClassName.contains("$")) {
                    DynamicTree.this.populateTree(bringOneClassName, -1, false);
                  } else {
                    int dollarIndex = bringOneClassName.indexOf("$");
                    String outerClassName = bringOneClassName.substring(0, dollarIndex);
                    DynamicTree.this.populateTree(outerClassName, -1, false);
                  }
                  SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                       DynamicTree.this.tree.getParent().repaint();
                    }
                  }
                   );
                } else {
                  /** redraw the whole Dynamic tree from the tree model */
                  DynamicTree.this.setCancelViewTask(false);
                  DynamicTree.this.listProjectClasses(0, null, null, null);
                }
                processInfo.setDirty(false);
                dtRef.stopWaitCursor();
                MainView.setProgressBarVisible(false);
                if(MainView.statusMessageLabel.getText().contains("Prepare data for")) {
                  MainView.setStatusText("");
                }
              }  else if(item_name.startsWith("repaint_dt_add_class_node")) {
                /** populate Dynamic tree with missing Class node */
                String class_name = item_name.substring("repaint_dt_add_class_node".length());
                dtRef.populateTree(class_name, -1, false);
              }
              else if(item_name.startsWith("Prep")) {
                MainView.setStatusText(item_name);
              } else if(item_name.startsWith("failedToFindClass")) {
            	  MainView.setStatusText(item_name.substring("failedToFindClass".length()));
            	  } else if(item_name.startsWith("src_cpy_cancel")) {
            		MainView.setStatusText(item_name.substring("src_cpy_cancel".length()));
              } else {
                MainView.showProgress();
              }
            }
            } catch(Exception e) {}
        }

        /** check for class node and insert it if not found in the Tree model */
        private void checkAndInsertClassNode(String bringOneClassName) {
        	// Adds a record for a class the list does not hold yet, so the fetched source has a
        	// node. It saves the list and asks process to add the node through the
        	// repaint_dt_add_class_node message.
        	boolean classFound = false;
          for (ClassesInfo.XClasses.XClass xc : classesInfo.getXClasses().getXClass()) {
        	  boolean gotCancel = dtRef.getCancelSourceCopy();
        	  if(gotCancel) {
        		  break;
        	  }
        	  String name = xc.getName();
        	  if(name.equals(bringOneClassName)) {
        	    classFound = true;
        	    break;
        	  }
        	}
        	if(!classFound) {
        		ClassesInfo.XClasses.XClass xClass = factory.createClassesInfoXClassesXClass();
        		xClass.setName(bringOneClassName);
        		xClass.setOrigSrcP("");
        		xClass.setS("");
    			getXClassesList().add(xClass);
    			/** Save model */
    			synchronized(this) {
    			  saveToXml();
    			}
    			// repaint this node only
        		ProgressMessage pm = new ProgressMessage("repaint_dt_add_class_node"+bringOneClassName, 0);
        		publish(pm);
        	}
        }

        private void checkAndInsertOuterClassNode(String bringOneClassName) {
			int dollarIndex = bringOneClassName.indexOf("$");
			String outerClassName = bringOneClassName.substring(0, dollarIndex);
			checkAndInsertClassNode(outerClassName);
        }

    	/**
    	 * Fetches sources for the classes matching the mode, in list order, and returns true when
    	 * cancelled. Any class matches when no single class is set. Otherwise a class matches by
    	 * its exact top-level name; for an inner class a.B$C, a top-level class whose name is a
    	 * prefix of it, such as a.B, matches. Package mode also requires the parent name to equal
    	 * package_name. The loop stops at the first match that has neither a library id nor
    	 * queried coordinates.
    	 */
    	private boolean iterateOnce() {
    		boolean gotCancel = false;
    		List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
      	  int lastClassId = -1;
          for (ClassesInfo.XClasses.XClass xc : xClassList) {
        	  gotCancel = dtRef.getCancelSourceCopy();
        	  if(gotCancel) {
        		  ProgressMessage pm = new ProgressMessage("src_cpy_cancel"+"source copy is canceled", 0);
                  publish(pm);
        		  break;
        	  }
        	  String java_name = xc.getName();
        	  if((bringOneClassName == null
        	  	|| (bringOneClassName.contains("$") ? (bringOneClassName.startsWith(java_name) && !java_name.contains("$"))
        	  			                        : java_name.equals(bringOneClassName) && !java_name.contains("$")))
        	    && (package_name == null || TypeUtil.parentName(java_name).equals(package_name))) {
	        	  String strId = xc.getId();
                  if (strId == null && libName_libMd5_ver_group_artifact == null) {
                      break;
                  }
                  // In all-packages mode only classes under an open source prefix are requested.
                  if(bringOneClassName == null && package_name == null) {
                	boolean toRequest = false;
                    /** pull source only for open source packages */
                	for(String openSrcName : openSourcePackages) {
                		if(java_name.startsWith(openSrcName)) {
                		    toRequest = true;
                		    break;
                		}
                	}
                    if (!toRequest) {
                      logger.info("Skipping bring source for class "+java_name + " - not open source");
                      continue;
                    }
                  }
                  int classId = -1;
                    // The library record is looked up only when no coordinates were queried and
                    // the id differs from the previous class's id.
                    if (libName_libMd5_ver_group_artifact == null && strId != null && (classId = Integer.valueOf(strId)) != lastClassId) {
                        last_XLib_node_ref = getXlib_NodeReference_ForLibId(classId);
                        lastClassId = classId;
                    }
	        	    if (libName_libMd5_ver_group_artifact != null || last_XLib_node_ref != null) {
	        	     boolean singleClass = bringOneClassName != null;
	        	     /** pull a source file for a given class from Grepcode */
	        	     getSourceFromGrepCodeDotCom(project_directory_path, xc, libName_libMd5_ver_group_artifact, last_XLib_node_ref, singleClass);
	        	     /** increment progress bar*/
	        	     progPE.increment();
	        	     publish(progPE);
				    }
	        	   // A single class request stops after its first match.
	        	   if( bringOneClassName != null) {
	        		   break;
	        	   }
                }
        	}//for
          return gotCancel;
    	}

      /**
       * Prepares the coordinates for package mode. It takes the package's first top-level class,
       * gets its class file (through a run snapshot if needed), digests it and queries the
       * library. With no such class, or no class file, a failedToFindClass message goes to the
       * status bar.
       */
      private void getDataToPullSourceFromGrepCodeByPackage() {
        /** get first existing class name for the package name */
        String bringOneClassName = getClassNameOfaPackage(package_name);
        if(bringOneClassName == null) {
          String m = "In Class Tree view: In case of Inner class, right click on the class node to auto-attach source.";
          logger.warn(m);
          ProgressMessage pm = new ProgressMessage("failedToFindClass"+m, 0);
          publish(pm);
          return;
        }
		boolean hasInfo = DynamicTree.this.processInfo.hasClassFile(bringOneClassName);
		if(!hasInfo) {
		  hasInfo = DynamicTree.this.processInfo.sendRunSnapshot(bringOneClassName);
		}
		if(hasInfo) {
		   String classPath = dtRef.processPath + File.separator +
			  bringOneClassName.replace('.', File.separatorChar) + ".class";
		   File file = new File(classPath);
		    /** generate class file digest */
			klass_md5 = FileUtils.md5FileEncoded(file);
		    if(klass_md5 != null) {
		    /** query OSDB */
			libName_libMd5_ver_group_artifact = DynamicTree.this
				    .queryOsdbForLibrary(bringOneClassName, klass_md5);
		    }
        }// if(hasInfo)
		if(!hasInfo) {
          String m = "failed to find class "+bringOneClassName + " - failed to prepare data for grepcode request";
		  logger.warn(m);
		  ProgressMessage pm = new ProgressMessage("failedToFindClass"+m, 0);
		  publish(pm);
	    }
      }// getDataToPullSourceFromGrepCodeByPackage

        @Override
        public Void doInBackground() {
        	List<String> packageList = null;
    	    dtRef.setSourceCopyInProgress(true);
            try {
            	ProgressMessage pm = new ProgressMessage("Prepare data for grepcode.com request", 0);
        		publish(pm);
      		  List<ClassesInfo.XClasses.XClass> xClassList = classesInfo.getXClasses().getXClass();
              // show progress bar slider
              pm = new ProgressMessage("showProgress", 0);
    	      publish(pm);
    	      /** if only single class set progress bar maximum to 1 */
    	      int progress_max = 1;
    	      if(bringOneClassName == null) {
    	    	 progress_max = xClassList.size();
    	      }
              ProgressMessage mpm = new ProgressMessage("setMaxProgress", progress_max);
              publish(mpm);
              if(bringOneClassName != null) {
        		  if(klass_md5 == null) {
        			  boolean hasInfo = DynamicTree.this.processInfo.hasClassFile(bringOneClassName);
            		  if(!hasInfo) {
            		    hasInfo = DynamicTree.this.processInfo.sendRunSnapshot(bringOneClassName);
            		  }
            		  if(hasInfo) {
        			  String classPath = dtRef.processPath + File.separator +
						bringOneClassName.replace('.', File.separatorChar) + ".class";
        			  File file = new File(classPath);
        				klass_md5 = FileUtils.md5FileEncoded(file);
            		  }
        		  }
        		  if(klass_md5 != null) {
					 libName_libMd5_ver_group_artifact = DynamicTree.
					  this.queryOsdbForLibrary(bringOneClassName, klass_md5);
				  }
        	   }
        	   else if(package_name != null) {
        		   boolean gotCancel = dtRef.getCancelSourceCopy();
            	   if(gotCancel) {
            		   ProgressMessage pme = new ProgressMessage("src_cpy_cancel"+"source copy is canceled", 0);
            		   publish(pme);
            		   return null;
            	   }
        		   getDataToPullSourceFromGrepCodeByPackage();
        	   }
        	   else {
        		   packageList = getAllPackages();
        	   }
        	   // In all-packages mode package_name is set for each package in turn, so
        	   // getDataToPullSourceFromGrepCodeByPackage and iterateOnce work on it.
        	   if(package_name == null && packageList != null) {
        	    for (String package_name : packageList) {
        	      this.package_name = package_name;
        	      boolean gotCancel = dtRef.getCancelSourceCopy();
            	   if(gotCancel) {
            		   ProgressMessage pme = new ProgressMessage("src_cpy_cancel"+"source copy is canceled", 0);
            		   publish(pme);
            		   return null;
            	   }
            	   /** get first existing class name for the package name */
            	   getDataToPullSourceFromGrepCodeByPackage();
        	      if(this.iterateOnce()) {
        	    	  return null;
        	      }
        	    }
        	    return null;
        	   }

          	// The record is made to exist before fetching, so the fetched source has a node to
          	// attach to.
          	if(bringOneClassName != null) {
          	    if(bringOneClassName.contains("$")) {
          	      checkAndInsertOuterClassNode(bringOneClassName);
          	    } else {
          	      checkAndInsertClassNode(bringOneClassName);
          	    }
          	}

        	this.iterateOnce();

            } catch (Exception e) {
            	logger.error(e,e);
            } finally {
      		  // show last progress value in progress bar and exit GUI spin
        	    ProgressMessage pme = new ProgressMessage("showLastProgress", 0);
    	        publish(pme);
    	        dtRef.setSourceCopyInProgress(false);
    	        dtRef.setCancelSourceCopy(false);
            }
            return null;
        }
    }//cls SourceCodeRetriever

    /**
     * Browse (Point) To Matching Src Code
     */
	private void browsePointToMatchingSrcCode() {
		// The chosen folder must match the process's class files through
		// processInfo.matchSourceFiles. Pending list files are then merged, and the sources of all
		// classes are copied by a SourceCopierTask.
		FileViewFrame fileViewFrame = new FileViewFrame("");
		File folder = fileViewFrame.addPackage("Select a Folder");
		if(null == folder) {
			return;
		}
		if(processInfo.matchSourceFiles(folder)) {
			getNewFilesOneTime(this.processPath);
		    String last_file_open_path = folder.getParent();
		    if(last_file_open_path != null) {
		       MainView.saveLastFileOpenPath(last_file_open_path);
		    }
		    SourceCopierTask task = new SourceCopierTask(folder, OverwriteMode.OVERWRITE_ALL, null);
		    task.start();
		}
	}

    /**
     * Lets the user pick a folder and starts a SourceCopierTask on it; returns false for a
     * cancelled or refused folder. On cancel with a package name, the user may mark the parent
     * package as having no available source; the first option, "Source not Available", is the one
     * that answers YES_OPTION. package_name is passed to the task as its instruction, which makes
     * it reselect the contention list at the end.
     */
    public boolean copyOriginalSourceFilesOfAllPackages(OverwriteMode overwriteMode, String title, String package_name) {
		FileViewFrame fileViewFrame = new FileViewFrame("");
		String title1 = (title != null)
			? title : "SELECT a FOLDER";
		File folder = fileViewFrame.addPackage(title1);
		if(null == folder) {
			if(package_name != null) {
			  String formattedPack = TypeUtil.parentName(package_name);
			  StringBuilder sb = new StringBuilder();
			  sb.append("You have canceled Bring Source Code operation.\n");
			  sb.append("If you don't have original source for package ");
			  sb.append(formattedPack );sb.append(",\n");
			  sb.append("press 'Source not Available' button. \n");
			  sb.append("\n");
		      sb.append("You can later undo this action using <Shift>+U keys \n");
			  sb.append("or corresponding command in Tools drop down menu.\n");
			  String message = sb.toString();
			  Object[] options = {"Source not Available", "Cancel"};
			  int answer = SumUtil.showOptionDialog(RaceCatcher.getMainView().getMainPanel(), message,
					  "Do you want be prompted for Original Source?",
				           JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE,
				           null, options, options[1]);
			  if(JOptionPane.YES_OPTION == answer) {
				processInfoListRef.addToUnavailablePackages(formattedPack);
			  }
			}
			return false;
		}
		if(OsUtils.isWindows()) {
			if(folder.getAbsolutePath().length() <= 3) {
				Toolkit.getDefaultToolkit().beep();
				return false;
			}
		} else { // Mac OS, Unix
			if(folder.getAbsolutePath().length() <= 4) {
				Toolkit.getDefaultToolkit().beep();
				return false;
			}
		}
	    String last_file_open_path = folder.getParent();
	    if(last_file_open_path != null) {
	       MainView.saveLastFileOpenPath(last_file_open_path);
	    }
	    SourceCopierTask task = new SourceCopierTask(folder, overwriteMode, package_name);
	    task.start();
	    return true;
	}

    /**
   	 * Build the model by Class node
   	 * @param className - the full name of the class - package name + simple name
   	 */
   	final void buildOneModel(String className) {
   		// Builds one model on request. A state of -1 with no original source shows an error and
   		// stops. States 3, 7 and 8 ask before rebuilding, and answer 1 (No) stops. The native task
   		// is created once if it is not loaded. The build is forced with return code -1, which
   		// skips the built-model check in buildModelByReturnCode; a result of -100 means no reply
   		// could be read.
   		byte rc = getStatus(className);
   		if(-1 == rc) {
   			String path = getPathToOriginalSource(className);
   			if(path.isEmpty()) {
   		        String message = "Can't build model. Decompilation failed for class\n"
   					+className+"\n"+"Locate original source.";
   		        logger.info("[ -- ] "+message);
					JTextPane textPane = new JTextPane();
					Dimension dim = new Dimension(360, 50);
					textPane.setMinimumSize(dim);
					textPane.setPreferredSize(dim);
					textPane.setText(message);
					textPane.setEditable(false);
					SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
							textPane, "Race Catcher", JOptionPane.ERROR_MESSAGE, null);
   				return;
   			}
   		}
   		String msg = null;
   		if(3 == rc ||8 == rc || 7 == rc) {
   		  msg = "This model was built successfully, rebuild?";
   		  int answer = SumUtil.showDialogWithIcon(RaceCatcher.getMainView().getMainPanel(),
                    msg, "Confirmation", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null);
      			if(1 == answer) {
      				return;
      			}
      	}
   		if(!CallNativeTask.loaded) {
   			new CallNativeTask();
   		}
   		if(-100 == buildModelByReturnCode(className, -1)) {
   			SumUtil.showMessage(RaceCatcher.getMainView().getMainPanel(),
   					"Bring original source to build this model",
   			         "Decompilation error",// error title message
			         JOptionPane.ERROR_MESSAGE, null);
   		}
   	}

   	/**
   	 * Build step of the listing walk for the class at idx. States -101, -3, and 3 and above are
   	 * skipped; the result is true only when buildModelByReturnCode reports 3. Synchronized like
   	 * the other list writers.
   	 */
   	private synchronized boolean buildNextModel(int idx) {
   		boolean rc = false;
  		ClassesInfo.XClasses.XClass xc = null;
  		String prefix = "skipping Build Model for class ";
  		xc = getXClassesList().get(idx);
  	    byte status = xc.getState();
  	    String className = xc.getName();
  		if(-101 == status) {
  			if(DebugFlags.isInfoEnabled())
  		      { logger.info("[ ==//==> ] Deactivated Model Construction for class  "+className); }
   			return rc;
  		} else if(3 <= status) {// if successfully processed already
  			String message = prefix+className;
  			if(DebugFlags.isInfoEnabled())
  		      { logger.info(message); }
  			if(SwingUtilities.isEventDispatchThread()) {
  			  MainView.setStatusText(message);
  			}
        	return rc;
  		} else  if(-3 == status) {
  			String message = prefix+className;
   		    if(DebugFlags.isInfoEnabled())
  		      { logger.info(message); }
            if(SwingUtilities.isEventDispatchThread()) {
  			  MainView.setStatusText(message);
  			}
        	return rc;
   		}
		rc = 3 == buildModelByReturnCode(className, idx);
		return rc;
   	}

	/**
	 * Example for a.b.C: the model file checked is processPath + a/b/SE/C/C.mdl. If it exists and
	 * the call is not forced (returnCode -1), the state becomes 8 when an original source is
	 * stored and 7 otherwise, counts are read and that value is returned. Otherwise the source to
	 * build is processPath + a/b/ plus the original file name, or C.java for the grepcode marker
	 * or no original, and the native reply is parsed.
	 */
	private byte buildModelByReturnCode(final String name, int returnCode) {
		String std = "";
		final StringBuilder nameChain = new StringBuilder(processPath);
		int partSep = name.lastIndexOf(".");

		String packageName;
		String fileName;

		if (partSep == -1) {
			packageName = "";
			fileName = name;
		} else {
			packageName = name.substring(0, partSep);
			fileName = name.substring(partSep + 1);
			nameChain.append(packageName.replace('.', File.separatorChar)).append(File.separator);
		}

		// Test if the Model is already built.
		StringBuffer sbFile = new StringBuffer(nameChain.toString());
		sbFile.append("SE").append(File.separator);
		sbFile.append(fileName).append(File.separator);
		sbFile.append(fileName).append(".mdl");

		File mdlPath = new File(sbFile.toString());
		if (mdlPath.exists() && -1 != returnCode) {
			std = "Model is previously built for " + name;
			if (DebugFlags.isInfoEnabled())
				logger.info(std);
			if (SwingUtilities.isEventDispatchThread())
				MainView.setStatusText(std);

			int b = 0 == getPathToOriginalSource(name).length() ? 7 : 8;

			updateModelCountsByClassName(name, sbFile.toString());
			if (getStatus(name) != b)
				setStatus(name, (byte) b);

			return (byte) b;
		}

		// Not built
		String path = getPathToOriginalSource(name);
		if (!path.isEmpty()) {
			if (!path.equals("grepcode"))
				nameChain.append(path.substring(path.lastIndexOf(File.separator) + 1));
			else {
				nameChain.append(fileName);
				nameChain.append(".java");
			}
		} else {
			nameChain.append(fileName);
			nameChain.append(".java");
		}

		String sourceFile = nameChain.toString();

		String retval;
		// A forced build uses queryBuildArg with the simple name; the walk uses queryBuild.
		if (-1 != returnCode)
			retval = CallNativeTask.queryBuild(sourceFile);
		else
			retval = CallNativeTask.queryBuildArg(sourceFile, fileName);

		// A null reply is read as ",-1".
		if (null == retval)
			retval = ",-1";

		int res = -100;
		// Replies are name,code pairs, separated by ';' when there are several. "Foo,0;Bar,1" in
		// package a.b sets a.b.Foo to 3 and a.b.Bar to 6 and returns 6, the result of the last
		// pair. In the list form, pairs with an empty name are skipped.
		if (retval.contains(";")) { // interface name, status
			String[] lines = retval.split(";");
			for (String line : lines) {
				String[] arr = line.split(",");
				if (0 == arr[0].trim().length())
					continue;
				int code = Integer.valueOf(arr[1]);
				res = digestResults(packageName, arr[0], code, sourceFile);
			}
		} else if (retval.contains(",")) {
			String[] arr = retval.split(",");
			int code = Integer.valueOf(arr[1]);
			res = digestResults(packageName, arr[0], code, sourceFile);
		}

		// Notify the aggregators of the change in model status.
		if (null != aggregator1)
			aggregator1.notifyChange(this);
		if (null != aggregator2)
			aggregator2.notifyChange(this);

		// With no readable pair the result stays -100, and the class state then becomes -1 unless
		// it is 2.
		if (res == -100)
			if (2 != getStatus(name))
				setStatus(name, (byte) -1); // Failed. Retry.
		return (byte) res;
	}

	/**
	 * Maps a native code to a state for the named type: 0 built (3, counts refreshed), 1 interface
	 * not built (6), -1 or -2 not built (-3), -3 built with errors (-33), -4 retry (-1). Other
	 * codes change nothing and return -100. A state is written only when it differs from the
	 * stored one.
	 */
	private byte digestResults(String packageName, String interfaceName, int status, String sourceFile) {
		String finaltd = null;
        int code = -100;
		String ifcFullName;
		if (packageName.isEmpty()) // cannot be null
			ifcFullName = interfaceName; // like Request
		else
			ifcFullName = packageName + "." + interfaceName; // like javax.servlet.http.HttpServletRequestWrapper

		if (0 == status) {
			finaltd = "Model is built for " + ifcFullName;
			if (DebugFlags.isInfoEnabled())
				logger.info(finaltd);
			code = 3;

			updateModelCounts(sourceFile);
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		} else if (1 == status) {
			if (DebugFlags.isInfoEnabled())
				logger.info("[ ++ ] Not Building Models for Interface " + ifcFullName);
			code = 6;
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		} else if (-1 == status || -2 == status) { // from CallNative
			finaltd = "Model is not built for " + ifcFullName;
			logger.info(finaltd);
			code = -3;
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		} else if (-3 == status) { // Errors when built
			finaltd = "Model is built with errors for " + ifcFullName;
			logger.error(finaltd);
			code = -33;
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		} else if (-4 == status) { // Retry requested
			logger.info("Retry Model build. ");
			code = -1;
			if (getStatus(ifcFullName) != code)
				setStatus(ifcFullName, (byte) code);
		}

        if (null != finaltd && SwingUtilities.isEventDispatchThread())
			MainView.setStatusText(finaltd);
		
		return (byte)code;
	}

	/**
	 * Finds the record by source path, zeroes its counts, and reads nodes and lines from
	 * counts.txt beside the model; a missing counts file leaves them at zero.
	 */
	private void updateModelCounts(String sourceFile) {
		int index = findXClassIndexByName(sourceFile);

		if (-1 != index) {
			zeroModelCounts(index);

			String[] linesOfCount = readCountsLine(sourceFile);
			if (null == linesOfCount)
				return;

			for (String str : linesOfCount) {
				String[] arr = str.split("=");
				setXClassCountsField(index, arr[0], arr[1]);
			}
		}
	}

	private void updateModelCountsByClassName(String xClassName, String modelPath) {
		int xClassIndex = -1;

		int numOfClasses = getXClassesSize();
		for (int i = 0; i < numOfClasses; i++) {
			String name = getClassNameByIndex(i);
			if (xClassName.equals(name)) {
				xClassIndex = i;
				break;
			}
		}

		if (-1 != xClassIndex) {
			zeroModelCounts(xClassIndex);

			String[] linesOfCount = readCountsLineByModelPath(modelPath);
			if (null == linesOfCount)
				return;

			for (String str : linesOfCount) {
				String[] arr = str.split("=");
				setXClassCountsField(xClassIndex, arr[0], arr[1]);
			}
		}
	}

	/**
	 * Turns a source path into a class name. With class path root /r/ and project p,
	 * /r/p/a/b/C.java becomes a/b/C, then a.b.C. Paths outside the root are only stripped of .java
	 * and dotted. Returns -1 when no record matches.
	 */
	private int findXClassIndexByName(String sourceFile) {
		String strFix = "";
		String sourceFileNormalized = sourceFile;
		String classRoot = MainView.getClassPathRoot();

		if (sourceFile.startsWith(classRoot))
			sourceFileNormalized = sourceFile.substring(classRoot.length()).substring(processName.length() + 1);

		if (sourceFileNormalized.endsWith(".java"))
			sourceFileNormalized = sourceFileNormalized.substring(0, sourceFileNormalized.length() - 5);

		sourceFileNormalized = sourceFileNormalized.replace(File.separator, ".");
		sourceFileNormalized = sourceFileNormalized.replace('/', '.');

		int xClassIndex = -1;

		int numOfClasses = getXClassesSize();
		for (int i = 0; i < numOfClasses; i++) {
			String xclassName = getClassNameByIndex(i);
			if (sourceFileNormalized.equals(xclassName)) {
				xClassIndex = i;
				break;
			}
		}
		return xClassIndex;
	}

	private String getClassNameByIndex(int index) {
		String xclassName = "";
		
		try {
			XClass xc = getXClassesList().get(index);
			xclassName = xc.getName();
		} catch (Exception e) {
			logger.error("Invalid Index: " + index + " Exception: " + e.toString());
		}

		return xclassName;
	}

	private String[] readCountsLine(String sourceFile) {
		String[] arrAll = null;
		// /p/a/b/C.java is read as /p/a/b/SE/C/counts.txt: .java (5 characters) is removed, and SE
		// and the simple name are put in before the file name. Only the first line is read, and it
		// is split on ';' into key=value pairs.
		String temp = sourceFile.substring(0, sourceFile.length() - 5);
		int pos = temp.lastIndexOf(File.separator);
		String baseFileName = temp.substring(pos + 1);
		StringBuilder sb = new StringBuilder(temp.substring(0, pos));
		sb.append(File.separator);
		sb.append("SE");
		sb.append(File.separator);
		sb.append(baseFileName);
		sb.append(File.separator);
		sb.append("counts.txt");
		File srcfile = new File(sb.toString());
		try {
			BufferedReader in = new BufferedReader(new FileReader(srcfile));
			String line = in.readLine();
			in.close();
			if (line != null && line.length() > 0)
				arrAll = line.split(";");
		} catch (IOException e) {
			// no counts available
		}
		return arrAll;
	}

	private String[] readCountsLineByModelPath(String modelPath) {
		String[] arrAll = null;
		// Drops ".mdl" (4 chars) and then the file name. "/p/a/SE/C/C.mdl" reads
		// "/p/a/SE/C/counts.txt".
		String temp = modelPath.substring(0, modelPath.length() - 4);
		int pos = temp.lastIndexOf(File.separator);
		StringBuilder sb = new StringBuilder(temp.substring(0, pos));
		sb.append(File.separator).append("counts.txt");
		File srcfile = new File(sb.toString());
		try {
			BufferedReader in = new BufferedReader(new FileReader(srcfile));
			String line = in.readLine();
			in.close();
			if (line != null && line.length() > 0)
				arrAll = line.split(";");
		} catch (IOException e) {
			// no counts available
		}
		return arrAll;
	}

	private void setXClassCountsField(int xClassIndex, String key, String value) {
		try {
			setXClassCountToValue(getXClassesList().get(xClassIndex), key, Integer.parseInt(value));
		} catch (NumberFormatException e) {
			logger.error(e.toString());
		}
	}

	private void setXClassCountToValue(XClass xc, String key, int val) {
		try {
			if (key.equals("nodes")) {
				xc.setNodes(val);
			} else if (key.equals("lines")) {
				xc.setLines(val);
			}
		} catch (Exception e) {
			logger.error(e.toString());
		}
	}

	/**
	 * Only single-word ModelStatistics headers are zeroed, and setXClassCountToValue acts only on
	 * nodes and lines.
	 */
	private void zeroModelCounts(int idx) {
		XClass xc;
		xc = getXClassesList().get(idx);
		for (String str : ModelStatistics.HEADERS)
			if (!str.contains(" ")) // only single-word keys
				setXClassCountToValue(xc, str, 0);
	}

	/**
	 * Works in two modes. A non-empty name updates or adds that one class node; an index of -1
	 * makes it look the class up and return false when the class is not listed. An empty name
	 * rebuilds all package and class nodes from the list. showClassDetails runs at the end of
	 * either mode. Synchronized, since the GUI and worker threads both call it.
	 */
	public synchronized boolean populateTree(String xClassName, int xClassIdx, boolean emulate) {
		boolean succ = false;
		try {
			String path = "";
			String name = "";

			if (!xClassName.isEmpty()) {
				String sourcePath = "";
				int lines = 0;
				int nodes = 0;

                // a.b.C gives package a.b and simple name C; a name with no dots goes under
                // default.
                String[] arr = xClassName.split("\\.");
				int sz = arr.length;
				String className = arr[sz - 1];
				if (sz > 1)
					path = xClassName.substring(0, xClassName.length() - className.length() - 1);
				else
					path = "default";

				if (-1 == xClassIdx) {
					xClassIdx = findXClassIndexByName(xClassName);
					if (-1 == xClassIdx)
						return succ;
				}

				name = className;

				byte status = getXClassesList().get(xClassIdx).getState();
				sourcePath = getXClassesList().get(xClassIdx).getOrigSrcP();
				lines = getXClassesList().get(xClassIdx).getLines();
				nodes = getXClassesList().get(xClassIdx).getNodes();

				DefaultMutableTreeNode childNode;
				DefaultMutableTreeNode existName = null;
				DefaultMutableTreeNode existPath = null;
				boolean foundPath = false;
				boolean foundName = false;

				// Look up for a path from children
				for (Enumeration enumPath = this.rootNode.children(); enumPath.hasMoreElements();) {
					existPath = (DefaultMutableTreeNode) enumPath.nextElement();
					if (path.equals(existPath.toString())) {
						foundPath = true;
						break;
					}
				}

				if (false == foundPath) {
					// The package node is added under the root, and the new class node is scrolled
					// into view.
					DefaultMutableTreeNode pathNode = this.addObject(null, path);
					childNode = this.addObject(pathNode, new ClassEntry(name, status, sourcePath, lines, nodes), true);
				} else if (null != existPath) {
					existName = null;
					foundName = false;
					// Look up for a name from children
					for (Enumeration<?> enumName = existPath.children(); enumName.hasMoreElements();) {
						existName = (DefaultMutableTreeNode) enumName.nextElement();
						if (name.equals(((ClassEntry) existName.getUserObject()).getName())) {
							foundName = true;
							break;
						}
					}
					if (false == foundName) { // generate name node
						childNode = this.addObject(existPath, new ClassEntry(name, status, sourcePath, lines, nodes), true);
					} else { // replace properties of a name node with the new ones.
						// For an existing node the detail is chosen apart from the list: emulate
						// clears it, the grepcode marker is kept, no path gives an empty string,
						// and any other stored path, empty included, keeps the node's current
						// detail.
						if (emulate)
							sourcePath = "";
						else {
							if (null == sourcePath)
								sourcePath = "";
							else if (sourcePath.equals("grepcode"))
								sourcePath = "grepcode";
							else
                                sourcePath = ((ClassEntry) existName.getUserObject()).getDetail();
						}

						existName.setUserObject(new ClassEntry(((ClassEntry) existName.getUserObject()).getName(), status, sourcePath, lines, nodes));
					}
				}
			} else { // generate from scratch
				// reload tells JTree the root is empty before the nodes are added back one by one.
				this.rootNode.removeAllChildren();
				this.treeModel.reload();
				int sz;

				// The root label gets the count from the last listing pass: "proj [12 classes]"
				// becomes "proj [15 classes]" when 15 classes were counted, keeping the text
				// before the first '['.
				String str = this.rootNode.getUserObject().toString();
				if (str.contains("[")) {
					String[] str1 = str.split("\\[");
					str1[0] = str1[0].trim();
					str1[0] += " [" + Integer.toString(numOfClassesInProject) + " classes]";
					this.rootNode.setUserObject(str1[0]);
				} else
					this.rootNode.setUserObject(str + " [" + Integer.toString(numOfClassesInProject) + " classes]");

				for (XClass xc : getXClassesList()) {
					// Hidden classes get no node, though they still count in the root label.
					if (xc.getHide() != 0)
						continue;

					xClassName = xc.getName();
					byte status = xc.getState();
					String sourcePath = xc.getOrigSrcP();
					int lines = xc.getLines();
					int nodes = xc.getNodes();
                    String[] arr = xClassName.split("\\.");
					sz = arr.length;
					String className = arr[sz - 1];
					if (sz == 1) {
						path = "default";
					} else {
						path = xClassName.substring(0, xClassName.length() - className.length() - 1);
					}
					name = className;

					DefaultMutableTreeNode childNode;
					DefaultMutableTreeNode existPath = null;
					boolean foundPath = false;
					for (Enumeration<?> enumPath = this.rootNode.children(); enumPath.hasMoreElements();) {
						existPath = (DefaultMutableTreeNode) enumPath.nextElement();
						if (path.equals(existPath.toString())) {
							foundPath = true;
							break;
						}
					}

					if (false == foundPath) {
						DefaultMutableTreeNode pathNode = this.addObject(null, path);
						childNode = this.addObject(pathNode, new ClassEntry(name, status, sourcePath, lines, nodes));
					} else if (null != existPath) {
						childNode = this.addObject(existPath, new ClassEntry(name, status, sourcePath, lines, nodes));
					}
				}
			}

			succ = true;
		} catch (Exception e) {
			logger.error(e, e);
		}
		showClassDetails("", "");

		return succ;
	}

	/**
	 * Adds type, field and method nodes under a class node from the scanned class content, once
	 * per class; a node that already has children is left alone. A missing package node is
	 * expected when classes are hidden, so the process filter is turned on instead of logging.
	 * Nothing is added when the scan has no content for the slash name.
	 */
	private void attachClassDetails(String className) {
		String simpleTypeName;
		String packageName;

		int lastSlash = className.lastIndexOf(".");
		if (-1 != lastSlash) {
			simpleTypeName = className.substring(lastSlash + 1);
			packageName = className.substring(0, lastSlash);
		} else {
			simpleTypeName = className;
			packageName = "default";
		}

		DefaultMutableTreeNode childNode = null;
		boolean foundPackage = false;
		for (Enumeration<?> enumPackage = this.rootNode.children(); enumPackage.hasMoreElements();) {
			childNode = (DefaultMutableTreeNode) enumPackage.nextElement();
			if (packageName.equals(childNode.toString())) {
				foundPackage = true;
				break;
			}
		}

		if (!foundPackage) {
			if (!processInfo.isFilterEnabled()) {
				if (checkIfFilterUsed()) {
					processInfo.enableFilter();
				} else
					logger.info("Failed to find a package " + packageName + ", class' normalized name: " + className);
			}
			return;
		}

		boolean foundClass = false;
		DefaultMutableTreeNode classNode = null;
		for (Enumeration<?> enumClass = childNode.children(); enumClass.hasMoreElements();) {
			classNode = (DefaultMutableTreeNode) enumClass.nextElement();

			if (!simpleTypeName.equals(((ClassEntry) classNode.getUserObject()).getName()))
				continue;
			else {
				foundClass = true;
				try {
					DefaultMutableTreeNode tn = (DefaultMutableTreeNode) classNode.getFirstChild();
				} catch (Exception e) {
				}
				break;
			}
		} // for ClassNode
		
		if (!foundClass)
			return;
		
		if (0 < classNode.getChildCount())
			return;
		
		ClassContent sig_classObj = dependencyCollector.getResult().findClassContent(className.replace(".", "/"));
		if (sig_classObj == null) {
			return;
		}

		DefaultMutableTreeNode typeNode = null;
		String className2 = sig_classObj.getName();
		String superTypeName = sig_classObj.getSuperName();
		// A class whose super type is java/lang/Enum gets an EnumNodeInfo type node; every other
		// class gets a ClassNodeInfo holding the super name.
		if (superTypeName.equals("java/lang/Enum")) { // specific for enumerations.
			typeNode = addObject(classNode, new EnumNodeInfo(className2, sig_classObj.getAccess()));
		} else { // all other classes and interfaces.
			typeNode = addObject(classNode, new ClassNodeInfo(className2, superTypeName, sig_classObj.getAccess()));
		}

		Fields fields = sig_classObj.getFields();
		if (null != fields) {
			for (Field fld : fields.getFieldList()) {
				DefaultMutableTreeNode fldN = addObject(typeNode,
						new VariableNodeInfo(fld.getName(), fld.getType(), fld.getAccess()));
			}
		}

		Methods methods = sig_classObj.getMethods();
		if (null != methods) {
			DefaultMutableTreeNode existMN = null;
			// A method repeating the name, signature and return type of an existing node is
			// skipped. Each new method gets a parameters node with dotted parameter types and an
			// allocations node with dotted allocated types, when the scan lists them.
			for (Method mtd : methods.getMethodList()) {
				existMN = null;
				existMN = findMethodNode(typeNode, mtd.getName(), mtd.getSign(), mtd.getReturnType());
				if (null == existMN) {
					DefaultMutableTreeNode mtdNode = addObject(typeNode,
							new MethodNodeInfo(mtd.getName(), mtd.getSign(), mtd.getReturnType(), mtd.getAccess()));

					Params params = mtd.getParams();
					if (null != params) {
						DefaultMutableTreeNode parNode = addObject(mtdNode, "parameters");
						for (Param prm : params.getParamList()) {
							DefaultMutableTreeNode parameterNode = addObject(parNode,
									new LabelNode(prm.getType().replace("/", ".")));
						}
					}

					Allocs allocs = mtd.getAllocs();
					if (null != allocs) {
						DefaultMutableTreeNode allN = addObject(mtdNode, "allocations");
						for (String val : allocs.getNewList()) {
							DefaultMutableTreeNode allocNode = addObject(allN,
									new TypeNode(val.replace("/", ".")));
						}
					}

				}
			}
		}
	}

	/**
	 * mtd may use slashes; it is compared in dotted form. Only FieldInfo children are
	 * considered.
	 */
	private DefaultMutableTreeNode findMethodAccessingNodeByName(DefaultMutableTreeNode firstChild, String mtd) {
		DefaultMutableTreeNode exist = null;
		for (Enumeration<?> enumAM = firstChild.children(); enumAM.hasMoreElements();) {
			DefaultMutableTreeNode mnc = (DefaultMutableTreeNode) enumAM.nextElement();
			Object uobj = mnc.getUserObject();
			if (uobj instanceof FieldInfo) {
				String name = ((FieldInfo) uobj).getName();
				if (name.equals(mtd.replace("/", "."))) {
					exist = mnc;
					break;
				}
			}
		}
		return exist;
	}

	/**
	 * Finds a direct child whose user object is a String equal to accName, such as the parameters
	 * or allocations label nodes.
	 */
	private DefaultMutableTreeNode findChildNodeByName(DefaultMutableTreeNode firstChild, String accName) {
		DefaultMutableTreeNode exist = null;
		for (Enumeration<?> enumAM = firstChild.children(); enumAM.hasMoreElements();) {
			DefaultMutableTreeNode mnc = (DefaultMutableTreeNode) enumAM.nextElement();
			Object uobj = mnc.getUserObject();
			if (uobj instanceof String) {
				String name = (String) uobj;
				if (name.equals(accName)) {
					exist = mnc;
					break;
				}
			}
		}
		return exist;
	}

	/**
	 * Exact match of name, signature and return type among direct MethodNodeInfo children.
	 */
	private DefaultMutableTreeNode findMethodNode(DefaultMutableTreeNode parent, String mtdName,
			String sign, String returnType) {
		DefaultMutableTreeNode exist = null;
		for (Enumeration<?> enumChildren = parent.children(); enumChildren.hasMoreElements(); ) {
			DefaultMutableTreeNode mnc = (DefaultMutableTreeNode) enumChildren.nextElement();
			Object uobj = mnc.getUserObject();
			if (uobj instanceof MethodNodeInfo) {
				MethodNodeInfo n = (MethodNodeInfo) uobj;
				String name = n.getName();
				String snt = n.getSignature();
				String ret = n.getReturnType();
				if (name.equals(mtdName) && snt.equals(sign) && ret.equals(returnType)) {
					exist = mnc;
					break;
				}
			}
		}
		return exist;
	}

	/**
	 * Returns the selected node for any selection but the root. Class and deeper paths and package
	 * paths return their last node; only the root gives null.
	 */
	private DefaultMutableTreeNode getDefaultMutableTreeNodePackageOrClassFromPath(TreePath tp) {
		DefaultMutableTreeNode clonenodeTmp = null;
		try {
			String pkg = getPackageFromTreePath(tp);
			if (0 != pkg.length())
				clonenodeTmp = (DefaultMutableTreeNode) tp.getLastPathComponent();
			else {
				if (tp.getParentPath() != null)
					clonenodeTmp = (DefaultMutableTreeNode) tp.getLastPathComponent();
			}
		} catch (Exception e) {
			logger.error("getDefaultMutableTreeNodePackageOrClassFromPath: " + e.toString());
		}

		return clonenodeTmp;
	}

	/**
	 * Expands everything under the selected node. For a node with no children yet, the class file
	 * is fetched through a run snapshot if missing, and details are attached when the permission
	 * check passes; a refused check, outside reexamine mode, explains how to prove ownership. A
	 * package selection skips the attach step because no class name is selected.
	 */
	public void expandTree() {
		DefaultMutableTreeNode clonenode = null;
		TreePath tp = tree.getSelectionPath();
		if (tp != null) {
			clonenode = getDefaultMutableTreeNodePackageOrClassFromPath(tp);
			if (clonenode == null)
				return;
			else {
				if (0 == clonenode.getChildCount()) {
					// Class is expanded for the first time.
					String cname = getSelectedClass();
					if (cname.startsWith("default."))
						cname = cname.substring("default.".length());

					if (null != cname && !cname.isEmpty()) {
						if (!processInfo.hasClassFile(cname)) {
							if (!processInfo.sendRunSnapshot(cname)) {
								String std = "Failed to find class file " + cname;
								logger.warn(std);
								MainView.setStatusText(std +
										" - Right click on the project and \"Add Classes to Project\"", Color.BLUE);
								return;
							}
						}

						// Prepare the flags for addClassDependencies() call:
						boolean[] arrFlag = new boolean [2];
						arrFlag[0] = true;
						if (true == addClassDependencies(cname, arrFlag)) {
							try {
								// Populate the node with the class details.
								attachClassDetails(cname);
							} catch (Exception e) {
							}
						} else {
							if (!MainView.getReexamine() && false == arrFlag[1])
								SumUtil.showMessage(
										RaceCatcher.getMainView().getMainPanel(),
										"This project is not known as Open Source. Attach source to prove ownership: \n"
												+ "select and right click on Class Tree node of the package",
										"Unknown package", 1, null);
						}
					}
				}
				expandOrCollapseTree(true, tree, clonenode);
			}
		}
	}

	public void collapseTree() {
		expandOrCollapseTree(false, tree, this.rootNode);
	}

	/**
	 * Collapses the tree to the class level.
	 */
	public void collapseTreeToClasses() {
		collapseTreeToClasses2(tree, this.rootNode);
	}

	/**
	 * Only the root's direct children, the package nodes at level 1, are visited, so level 2
	 * expands every package to show its classes.
	 */
	private static void expandTreeToClassLevel(int expandedLevel, JTree tree, DefaultMutableTreeNode node) {
		TreePath path;
		for (Enumeration<?> e = node.children(); e.hasMoreElements();) {
			try {
				DefaultMutableTreeNode n = (DefaultMutableTreeNode) e.nextElement();
				int nodeLevel = n.getLevel();
				if (nodeLevel < expandedLevel) {
					path = new TreePath(n.getPath());
					tree.expandPath(path);
				}
			} catch (Exception e1) {
				logger.error(e1, e1);
			}
		}
	}

	/**
	 * Expansion recurses into every non-leaf descendant; collapse acts only on the direct
	 * children.
	 */
	private static void expandOrCollapseTreeInLine(final boolean expand,
			final JTree tree, DefaultMutableTreeNode parent) {
		Enumeration enumChilds = parent.children();
		while (enumChilds.hasMoreElements()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChilds
					.nextElement();
			if (expand) {
				if (!child.isLeaf()) {
					tree.expandPath(new TreePath(child.getPath()));
					DynamicTree.expandOrCollapseTreeInLine(expand, tree, child);
				}
			} else
				try {
					tree.collapsePath(new TreePath(child.getPath()));
				} catch (Exception e) {}
		}
	}

	/**
	 * Skipped while busy. A pending build stop request is cleared first, because the expansion
	 * loop checks it between children. Runs on the GUI thread, and is queued there when called
	 * from another thread.
	 */
	private void expandOrCollapseTree(final boolean expand, final JTree tree,
			final DefaultMutableTreeNode parent) {
		if (isCursorWaiting())
			return;
		allowSwingWorkerBuildTask();
		if (SwingUtilities.isEventDispatchThread()) {
			runExpandOrCollapseMethod(expand, tree, parent);
		} else {
			SwingUtilities.invokeLater(new Runnable() { // based on AWT event
															// queue
						public void run() {
							runExpandOrCollapseMethod(expand, tree, parent);
						}
					});
		}
	}

	/**
	 * The selected row's distance from the viewport top is measured before expanding and restored
	 * in a later event, after the tree has laid out the new rows; the wait cursor is released
	 * there too.
	 */
	private void runExpandOrCollapseMethod(boolean expand, JTree tree,
			DefaultMutableTreeNode parent) {
		startWaitCursor();
		Enumeration enumChilds = parent.children();
		final TreePath selectedPath = tree.getSelectionPath();
		final int rowNr = getRowsNrFromViewPortTop(selectedPath);
		while (enumChilds.hasMoreElements()
				&& !getStopSwingWorkerBuildTask()) {
			DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChilds
					.nextElement();
			if (expand) {
				if (!child.isLeaf()) {
					tree.expandPath(new TreePath(child.getPath()));
					DynamicTree.expandOrCollapseTreeInLine(expand, tree, child);
				} // if NOT leaf
			} // if expand
			else
				try {
					tree.collapsePath(new TreePath(child.getPath()));
				} catch (Exception e) {}
		}
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				restoreRowInView(selectedPath, rowNr);
				stopWaitCursor();
			}
		});
	}

	/**
	 * Collapses every child of each child of the given parent.
	 * @param tree
	 * @param parent
	 */
	void collapseTreeToClasses2(final JTree tree,
			final DefaultMutableTreeNode parent) {
		// Packages stay open: for each child of parent, its own children are collapsed, which for
		// the root are the class nodes. Queued on the GUI thread.
		if (isCursorWaiting())
			return;
		SwingUtilities.invokeLater(new Runnable() { // based on AWT event
			// queue
			public void run() {
				Enumeration enumChilds = parent.children();
				while (enumChilds.hasMoreElements()) {
					DefaultMutableTreeNode child = (DefaultMutableTreeNode) enumChilds
							.nextElement();
					DynamicTree.expandOrCollapseTreeInLine(false, tree, child);
				}
			}
		});
	}

	private String getSelectedClass() {
		TreePath selectedPath = tree.getSelectionPath();
		return getClassNameFromPath(selectedPath);
	}

	/**
	 * Meant for a package selection: for "[proj, a.b]" it returns a.b. For deeper selections the
	 * rest of the path text follows, such as "a.b, C".
	 */
	private String getSelectedPackage() {
		TreePath selectedPath = tree.getSelectionPath();
		String ret = "";
		try {
			if (null == selectedPath)
				return ret;
			/**
			 * tree's path structure is: "[root,packagename,classname]", so we
			 * skip what is before ',' and return what is between ',' and "]".
			 */
			String[] tokens = selectedPath.toString().split(",", 2);
			if (tokens.length < 2)
				return ret;
			String tmp = tokens[1].trim();
			ret = (tmp.endsWith("]") ? tmp.substring(0, (tmp.length() - 1))
					: tmp);
		} catch (Exception e) {
			logger.error("getSelectedPackage: " + e.toString());
		}
		return ret;
	}

	/**
	 * Handles only full class name.
	 */
	private TreePath getNodePathByClassName(final String tempClassName) {
		// For a.b.Foo the package node a.b is searched for the first class whose simple name
		// starts with Foo, so FooBar listed earlier would match as well. Only the first package
		// with that label is searched.
		final String className = tempClassName.replace('/', '.');
		final int lastIndex = className.lastIndexOf(".");
		final String packageName, partialClassName;
		if (lastIndex == -1) {
			packageName = "default";
			partialClassName = className;
		} else {
			packageName = className.substring(0, lastIndex);
			partialClassName = className.substring(lastIndex + 1);
		}
		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			if (pkgNode.toString().equals(packageName)) {
				Enumeration enumClasses = pkgNode.children();
				while (!found && enumClasses.hasMoreElements()) {
					DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) enumClasses
							.nextElement();
					Object uo = classNode.getUserObject();
					if (uo instanceof ClassEntry) {
						String name = ((ClassEntry) uo).getName();
						if (name.startsWith(partialClassName)) {
							found = true;
							ret = new TreePath(classNode.getPath());
						}
					}
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * First package node whose label starts with the given name.
	 */
	private TreePath getNodePathByPackageName(final String tempPackageName) {
		final String packageName = tempPackageName.replace('/', '.');
		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			if (pkgNode.toString().startsWith(packageName)) {
				found = true;
				ret = new TreePath(pkgNode.getPath());
			}
		}
		return ret;
	}

	/**
	 * Handles partial class name
	 */
	private TreePath getNodePathByPartialName(
			final String tempPartialClassName) {
		// First tries package labels starting with the text, so a.b finds package a.b or a.bc,
		// whichever comes first. Failing that, the text is split at its last dot and the class
		// prefix is searched in that package: a.b.Fo finds a.b.Foo, and a name without a dot is
		// looked up in default.
		final String partialClassName = tempPartialClassName.replace('/', '.');
		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			if (pkgNode.toString().startsWith(partialClassName)) {
				found = true;
				ret = new TreePath(pkgNode.getPath());
			}
		}
		if (ret == null) {
			final int lastIndex = partialClassName.lastIndexOf(".");
			final String packageName, partialName;
			if (lastIndex == -1) {
				packageName = "default";
				partialName = partialClassName;
			} else {
				packageName = partialClassName
						.substring(0, lastIndex);
				partialName = partialClassName
						.substring(lastIndex + 1);
			}
			enumPkgs = rootNode.children();
			found = false;
			while (!found && enumPkgs.hasMoreElements()) {
				DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
						.nextElement();
				if (pkgNode.toString().equals(packageName)) {
					Enumeration enumClasses = pkgNode.children();
					while (!found && enumClasses.hasMoreElements()) {
						DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) enumClasses
								.nextElement();
						Object uo = classNode.getUserObject();
						if (uo instanceof ClassEntry) {
							String name = ((ClassEntry) uo).getName();
							if (name.startsWith(partialName)) {
								found = true;
								ret = new TreePath(classNode.getPath());
							}
						}
					}
					break;
				}
			}
		}
		return ret;
	}

	/**
	 * Exact simple class name, then checkMethodNodes; the search stops at the first package with
	 * the right label.
	 */
	private TreePath getNodePathByMethod(final String tempClassName, String methodName, final String signature) {
		final String className = tempClassName.replace('/', '.');
		final int lastIndex = className.lastIndexOf(".");
		final String packageName, partialClassName;
		if (lastIndex != -1) {
			packageName = className.substring(0, lastIndex);
			partialClassName = className.substring(lastIndex + 1);
		} else {
			packageName = "default";
			partialClassName = className;
		}
		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			if (pkgNode.toString().equals(packageName)) {
				Enumeration enumClasses = pkgNode.children();
				while (!found && enumClasses.hasMoreElements()) {
					DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) enumClasses
							.nextElement();
					Object uo = classNode.getUserObject();
					if (uo instanceof ClassEntry) {
						String name = ((ClassEntry) uo).getName();
						if (partialClassName.equals(name)) {
							ret = checkMethodNodes(classNode, partialClassName,
									methodName, signature);
							found = null != ret;
						}
					}
				}
				break;
			}
		}
		return ret;
	}

	/**
	 * Searches the grandchildren of the class node, the members of its type node. A constructor
	 * node, named <init>, matches when the requested method name equals the simple class name. A
	 * null signature accepts the first name match; otherwise the stored signature must equal it
	 * exactly or after SumUtil.simplifySignature.
	 */
	private TreePath checkMethodNodes(DefaultMutableTreeNode classNode, String className,
			final String methodName, final String signature) {
		TreePath ret = null;
		boolean found = false;
		Enumeration enumCategory = classNode.children();
		while (!found && enumCategory.hasMoreElements()) {
			DefaultMutableTreeNode categoryNode = (DefaultMutableTreeNode) enumCategory
					.nextElement();
			Enumeration enumMethods = categoryNode.children();
			while (!found && enumMethods.hasMoreElements()) {
				DefaultMutableTreeNode methodNode = (DefaultMutableTreeNode) enumMethods
						.nextElement();
				Object uo = methodNode.getUserObject();
				if (uo instanceof MethodNodeInfo) {
					MethodNodeInfo mri = (MethodNodeInfo) uo;
					String name = mri.getName();
					boolean isSameMethod = false;
					if (name.equals(methodName))
						isSameMethod = true;
					else if (name.equals("<init>")) // a constructor is asked for by its class name
						isSameMethod = methodName.equals(className);
					if (isSameMethod) {
						if (signature == null) {
							ret = new TreePath(methodNode.getPath());
							found = true;
						}
						else {
							String methodSignature = mri.getSignature();
							boolean areSame = signature.equals(methodSignature);
							if (!areSame)
								areSame = signature.equals(SumUtil.simplifySignature(methodSignature));
							if (areSame) {
								ret = new TreePath(methodNode.getPath());
								found = true;
							}
						}
					}
				} // if MethodNodeInfo
			}
		}
		return ret;
	}

	/**
	 * Same traversal as getNodePathByMethod, but checkFieldNodes compares VariableNodeInfo member
	 * names exactly.
	 */
	private TreePath getNodePathByFieldName(final String tempClassName, String fieldName) {
		final String className = tempClassName.replace('/', '.');
		final int lastIndex = className.lastIndexOf(".");
		final String packageName, partialClassName;
		if (lastIndex != -1) {
			packageName = className.substring(0, lastIndex);
			partialClassName = className.substring(lastIndex + 1);
		} else {
			packageName = "default";
			partialClassName = className;
		}

		TreePath ret = null;
		boolean found = false;
		Enumeration enumPkgs = rootNode.children();
		while (!found && enumPkgs.hasMoreElements()) {
			DefaultMutableTreeNode pkgNode = (DefaultMutableTreeNode) enumPkgs
					.nextElement();
			if (pkgNode.toString().equals(packageName)) {
				Enumeration enumClasses = pkgNode.children();
				while (!found && enumClasses.hasMoreElements()) {
					DefaultMutableTreeNode classNode = (DefaultMutableTreeNode) enumClasses
							.nextElement();
					Object uo = classNode.getUserObject();
					if (uo instanceof ClassEntry) {
						String name = ((ClassEntry) uo).getName();
						if (partialClassName.equals(name)) {
							ret = checkFieldNodes(classNode, fieldName);
							found = null != ret;
						}
					}
				}
				break;
			}
		}
		return ret;
	}

	private TreePath checkFieldNodes(DefaultMutableTreeNode classNode,
			final String fieldName) {
		TreePath ret = null;
		boolean found = false;
		Enumeration enumCategory = classNode.children();
		while (!found && enumCategory.hasMoreElements()) {
			DefaultMutableTreeNode categoryNode = (DefaultMutableTreeNode) enumCategory
					.nextElement();
			Enumeration enumMethods = categoryNode.children();
			while (!found && enumMethods.hasMoreElements()) {
				DefaultMutableTreeNode methodNode = (DefaultMutableTreeNode) enumMethods
						.nextElement();
				Object uo = methodNode.getUserObject();
				if (uo instanceof VariableNodeInfo) {
					VariableNodeInfo vni = (VariableNodeInfo) uo;
					String name = vni.getName();
					if (fieldName.equals(name)) {
						ret = new TreePath(methodNode.getPath());
						found = true;
					}
				}
			}
		}
		return ret;
	}

	private DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
			Object child) {
		return addObject(parent, child, false);
	}

	/**
	 * Inserts through the model so that JTree receives the structure event; a null parent means
	 * the root. shouldBeVisible scrolls to the new node.
	 */
	private DefaultMutableTreeNode addObject(DefaultMutableTreeNode parent,
			Object child, boolean shouldBeVisible) {
		DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(child);
		if (null == parent)
			parent = rootNode;
		treeModel.insertNodeInto(childNode, parent, parent.getChildCount());
		if (shouldBeVisible) {
			tree.scrollPathToVisible(new TreePath(childNode.getPath()));
		}
		return childNode;
	}

	/**
	 * Empty for paths shorter than three components, that is, the root and package nodes.
	 */
	private String getClassNameFromPath(TreePath tp) {
		String ret = "";
		try {
			String packageName = getPackageFromTreePath(tp);
			if (0 != packageName.length()) {
				DefaultMutableTreeNode classChild = (DefaultMutableTreeNode)tp
						.getLastPathComponent();
				ret = getClassNameFromNode(packageName, classChild);
			}
		} catch (Exception e) {
			logger.error("getClassNameFromPath: " + e.toString());
		}
		return ret;
	}

	/**
	 * Splits the path text into at most three parts and returns the second, so the result is empty
	 * for root and package paths and is the package label for class and deeper paths.
	 */
	private String getPackageFromTreePath(TreePath tp) {
		String packageName = "";
		if (null != tp) {
			/**
			 * tree's path structure is: "[root,packagename,classname]", so we
			 * return the packagename part.
			 */
			String[] tokens = tp.toString().split(",", 3);
			if (tokens.length < 3)
				return packageName;
			packageName = tokens[1].trim();
		}
		return packageName;
	}

	/**
	 * ClassEntry nodes give the package plus the simple name (default.Foo in the default package);
	 * type nodes give their slash name in dotted form; other nodes give an empty string.
	 */
	private String getClassNameFromNode(String packageName,
			DefaultMutableTreeNode classChild) {
		String className = "";
		Object uo = classChild.getUserObject();
		if (uo instanceof ClassEntry) {
			ClassEntry ce = (ClassEntry) uo;
			className = packageName + "." + ce.getName();
		}
		else if (uo instanceof ClassNodeInfo) {
			ClassNodeInfo cni = (ClassNodeInfo) uo;
			className = cni.getName().replace("/", ".");
		}
		return className;
	}

	private String getMethodNameFromNode(DefaultMutableTreeNode methodChild) {
		return getNameFromNode(methodChild, MethodNodeInfo.class);
	}

	private String getMethodSignatureFromNode(DefaultMutableTreeNode methodChild) {
		String ret = "";
		Object uo = methodChild.getUserObject();
		if (uo instanceof MethodNodeInfo) {
			MethodNodeInfo mni = (MethodNodeInfo) uo;
			ret = mni.getSignature();
		}
		return ret;
	}

	private String getFieldNameFromNode(DefaultMutableTreeNode methodChild) {
		return getNameFromNode(methodChild, VariableNodeInfo.class);
	}

	/**
	 * The node's NodeInfo name when it is of the given class, else an empty string.
	 */
	private String getNameFromNode(DefaultMutableTreeNode tempNode, Class<? extends NodeInfo> tempclass) {
		String ret = "";
		Object uo = tempNode.getUserObject();
		if ((tempclass).isInstance(uo)) {
			NodeInfo mni = (NodeInfo) uo;
			ret = mni.getName();
		}
		return ret;
	}

	/**
	 * Space updates the aggregator and toggles the selected node. Esc, key code 27, asks a running
	 * source copy of the process's tree to stop by setting its cancel flag, which
	 * SourceCodeRetriever polls between classes.
	 */
	private void configureKeyAdapter() {
		tree.addKeyListener(new KeyAdapter() {

			private static final String SPACE = " ";

			@Override
			public void keyTyped(KeyEvent e) {
				String char_ = String.valueOf(e.getKeyChar());
				if (SPACE.equals(char_)) {
					updateAggregator();
					TreePath path = tree.getSelectionPath();
					if (null != path) {
						if (tree.isCollapsed(path)) {
							tree.expandPath(path);
						} else {
							tree.collapsePath(path);
						}
					}
				}
			}

			@Override
			public void keyReleased(KeyEvent e) {
				if (27 == e.getKeyCode()) { //KeyEvent.VK_ESCAPE
					if (processInfo.getClassTree().isSrcCpyInProgress()) {
						processInfo.getClassTree().setCancelSourceCopy(true);
					}
				}
			}
		});
	}

	/**
	 * Cleared again at the end of each copy loop and in the finally block of SourceCodeRetriever.
	 */
	public synchronized void setSourceCopyInProgress(boolean value) {
		sync_flag.setActive(value);
	}

	/**
	 * @return true if user pressed ESC key,
	 * stop source copying
	 * @see processInfo.getClassTree().setCancelSourceCopy()
	 */
	public boolean getCancelSourceCopy() {
		return sync_flag.getPaused();
	}

	public void setCancelSourceCopy(boolean value) {
		sync_flag.setPaused(value);
	}

	public void setCancelViewTask(boolean value) {
		sync_flag.setFailed(value);
	}

	public boolean getCancelViewTask() {
		return sync_flag.getFailed();
	}

	protected void setViewTaskInProgress(boolean value) {
		sync_flag.setClosed(value);
	}

	/**
	 * Shortcut hint appended to the filter menu items; the static block picks the Mac form on
	 * macOS.
	 */
	private static final String SEE_CTL_F = " (See <Ctl>+F)";
	private static final String SEE_CTL_CMD_F = " (See <Ctl>+<Cmd>+F)";
	private static String SeeCtl_F = "";

	static {
		// Runs at class load, before any constructor, so processInfoListRef is ready when the
		// constructor hands it to the cell renderer; a failure is only logged and leaves it null.
		try {
			if (OsUtils.isMac())
				SeeCtl_F = SEE_CTL_CMD_F;
			else
				SeeCtl_F = SEE_CTL_F;

			processInfoListRef = ProcessInfoList.getInstance();
		}
		catch (Exception e) {
			logger.error("failed to get instance of ProcessInfoList object: " + e);
		}
	}

	private static final String DECOMPILE_AND_BUILD = "Decompile and Build Model";
	private static final String REMOVE_ORIGINAL_SOURCE = "Remove Original Source";

	private static final String FIND = "Find";

	private static final String AttachOwnedSource = "Attach Source to prove ownership";

	private static final String INCLUDE_IN_DNS = "Include in DNS";
	private static final String REMOVE_FROM_DNS = "Remove from DNS";
	private static final String RemoveFromDnsTooltip = "Remove from Do Not Study filter for Next Run";
	private static final String IncludeInDnsTooltip = "Include in Do Not Study filter for Next Run";

	private static final String INCLUDE_IN_PackagesIN = "Include in Packages IN";
	private static final String REMOVE_from_PackagesIN = "Remove from Packages IN";
	private static final String Incl_IN_Pack_IN_Tooltip = "Include in Packages IN filter for Next Run";
	private static final String Remove_from_Pack_IN_Tooltip = "Remove from Packages IN filter for Next Run";

	private static final String REMOVE_from_MethodDnsFilter = "Remove from Method DNS";
	private static final String INCLUDE_InMethodDnsFilter = "Include in Method DNS";
	private static final String ShowMethodInProfilerView = "Profile";

	private static final String BUILD_MODEL = "Build Model";

	private static final DecompilerWrapper decompiler = DecompilerWrapper.getInstance();

	/**
	 * A second start or stop does nothing, so after nested start calls the first stop releases the
	 * cursor.
	 */
	public void startWaitCursor() {
		if (cursorIsWaiting)
			return;
		cursorIsWaiting = true;
		setCursor(MainView.waitCursor);
	}

	public void stopWaitCursor() {
		if (!cursorIsWaiting)
			return;
		setCursor(MainView.defaultCursor);
		cursorIsWaiting = false;
	}

	/**
	 * @see #startWaitCursor()
	 * @see #stopWaitCursor()
	 */
	private boolean isCursorWaiting() {
		return cursorIsWaiting;
	}

	public final void addItoObserveable() {
		processInfo.getPanel().addItoObservable();
	}

	public final int checkDecompilePermittedAndUpdateOpenSourceObject (String className) {
		return processInfoListRef.checkDecompilePermittedAndUpdateOpenSourceObject(className);
	}

	public final boolean isSrcCpyInProgress () {
		return sync_flag.getActive();
	}

	public final boolean isViewTaskInProgress () {
		return sync_flag.getClosed();
	}

	private static final String IS_NOT_KNOWN_AS_OPENSOURCE_OR_YOUROWNPACKAGE =
			"This project is not known as Open Source. Attach source to prove ownership: \n"
			+ "select and right click on Class Tree node of the package";
}
