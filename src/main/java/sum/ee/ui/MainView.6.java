package sum.ee.ui;

import java.awt.CardLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ActionMap;
import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSplitPane;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;

/**
 * Main application window built on the Swing Application Framework's FrameView. Its menu items are
 * bound to named actions in the framework's action map, and its panels are laid out with
 * GroupLayout.
 */
public final class MainView extends FrameView implements LicenseCheckListener {
    /**
     * Shared cursor instances, created once and reused by the panes below.
     */
    public static final Cursor defaultCursor              = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    public static final Cursor South_ResizeCursor         = Cursor.getPredefinedCursor(Cursor.S_RESIZE_CURSOR);
    /**
     * The static fields are assigned in initComponents. Each new MainView repoints them to its own
     * components, so static access always reaches the most recently built view.
     */
    private static JList contentionsList;
    private JMenu fileMenu;
    private JMenuItem helpContentsMenuItem;
    private JMenu helpMenu;
    private static JScrollPane jContentionsScrollPane;
    private static JLabel jLabSvcState;
    private JSplitPane jMachinesProcessSplitPane;
    private JMenu jMenuAccount;
    private JMenu jMenuContectSence;
    private JMenuItem jMenuItemAddPackages;
    private JMenuItem jMenuItemAdminLogin;
    private JMenuItem jMenuItemBackToLogin;
    private JMenuItem jMenuItemBuildProjectModels;
    private static JMenuItem jMenuItemClearKnowledge;
    private JMenuItem jMenuItemCollapseClassTree;
    private JMenuItem jMenuItemCollapseToClasses;
    private JMenuItem jMenuItemContactSupport;
    private JMenuItem jMenuItemCreateProjectManually1;
    private JMenuItem jMenuItemEULA;
    private JMenuItem jMenuItemErrorLog;
    private JMenuItem jMenuItemFileViewRemoveProjects;
    private JMenuItem jMenuItemMyAddress;
    private JMenuItem jMenuItemNextRunFilters;
    private JMenuItem jMenuItemProfile;
    private JMenuItem jMenuItemPurchaseLicense;
    private JMenuItem jMenuItemRestoreKB;
    private JMenuItem jMenuItemRunTimeOpts;
    private JMenuItem jMenuItemSaveKB;
    private JMenuItem jMenuItemStartPage;
    private JMenuItem jMenuItemStatusBar;
    private JMenuItem jMenuItemStopBuildProjectModels;
    private JMenuItem jMenuItemViewLicenseCounts;// license count info dialog
    private JMenuItem jMenuItemViewProjectKlasses;
    private JMenuItem jMenuItemVisualizer;
    private JMenu jMenuProject;
    private JMenu jMenuRun;
    private JSplitPane jProcessesContentionsSplitPane;
    private JMenu licenseMenu;
    private JMenuItem licenseVerifyMenuItem;
    private JScrollPane machineScrollPane;
    private JMenuBar mainMenuBar;
    JPanel mainPanel;
    private JSplitPane mainPanelSplitPane;
    private JList processList;
    private JScrollPane processScrollPane;
    protected static JProgressBar progressBar;
    private JMenuItem sortUpdateMenuItem;
    private static JPanel cardsPanel;
    private static JPanel startPagePanel;
    static JEditorPane startPageEditorPane;
    private static JScrollPane startPageScrollPane;
    /**
     * Public and static, so any code can set the status text. The field is replaced each time
     * initComponents runs.
     */
    public static JLabel statusMessageLabel;
    private JPanel statusPanel;
    private JMenu toolsMenu;
    private static JMenu viewMenu;
    private JSeparator viewMenuSeparator;
    private static JMenuItem mItemViewEntry_proj_or_class;
    private static JMenuItem mItemAccountShowVpcAz;
    private static JMenuItem mItemSendClearKb;
    private static JMenuItem mItemRePub;
    private static JMenuItem mItemToAWSLogin;
    private static JMenuItem mItemIntroWiz;
    private JMenuItem mItemLocalAccount;



    /**
     * Creates and lays out the form's components, menus and status bar.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        // Every component is created before any is configured, because later steps refer across
        // them. Examples are the nested split panes and
        // statusMessageLabel.setLabelFor(statusPanel).
        mainPanel = new JPanel();
        mainPanelSplitPane = new JSplitPane();
        jMachinesProcessSplitPane = new JSplitPane();
        jProcessesContentionsSplitPane = new JSplitPane();
        processScrollPane = new JScrollPane();
        processList = new JList<String>();
        jContentionsScrollPane = new JScrollPane();
        contentionsList = new JList<String>();
        machineScrollPane = new JScrollPane();
        cardsPanel = new javax.swing.JPanel();
        startPagePanel = new javax.swing.JPanel();
        startPageScrollPane = new javax.swing.JScrollPane();
        startPageEditorPane = new javax.swing.JEditorPane();
        mainMenuBar = new JMenuBar();
        fileMenu = new JMenu();
        jMenuProject = new JMenu();
        jMenuItemCreateProjectManually1 = new JMenuItem();
        jMenuItemAddPackages = new JMenuItem();
        jMenuItemFileViewRemoveProjects = new JMenuItem();
        viewMenu = new javax.swing.JMenu();
        viewMenuSeparator = new JSeparator();
        mItemViewEntry_proj_or_class = new javax.swing.JMenuItem();
        sortUpdateMenuItem = new JMenuItem();
        jMenuItemCollapseClassTree = new JMenuItem();
        jMenuItemViewProjectKlasses = new JMenuItem();
        jMenuItemCollapseToClasses = new JMenuItem();
        jMenuItemProfile = new javax.swing.JMenuItem();
        jMenuItemVisualizer = new javax.swing.JMenuItem();
        jMenuRun = new JMenu();
        jMenuItemRunTimeOpts = new JMenuItem();
        jMenuItemNextRunFilters = new JMenuItem();
        toolsMenu = new JMenu();
        jMenuItemBuildProjectModels = new JMenuItem();
        jMenuItemStopBuildProjectModels = new JMenuItem();
        jMenuItemSaveKB =  new JMenuItem();
        jMenuItemRestoreKB =  new JMenuItem();
        jMenuItemClearKnowledge =  new JMenuItem();
        mItemSendClearKb = new javax.swing.JMenuItem();
        mItemRePub = new javax.swing.JMenuItem();
        jMenuAccount = new JMenu();
        jMenuItemAdminLogin = new JMenuItem();
        jMenuItemViewLicenseCounts = new JMenuItem();
        jMenuItemBackToLogin = new JMenuItem();
        mItemToAWSLogin = new javax.swing.JMenuItem();
        jMenuItemPurchaseLicense = new JMenuItem();
        mItemLocalAccount = new JMenuItem();
        jMenuItemMyAddress = new JMenuItem();
        mItemAccountShowVpcAz = new javax.swing.JMenuItem();
        helpMenu = new JMenu();
        mItemIntroWiz = new javax.swing.JMenuItem();
        jMenuItemStartPage = new JMenuItem();
        helpContentsMenuItem = new JMenuItem();
        jMenuContectSence = new JMenu();
        jMenuItemStatusBar = new JMenuItem();
        licenseMenu = new JMenu();
        licenseVerifyMenuItem = new JMenuItem();
        jMenuItemContactSupport = new JMenuItem();
        jMenuItemErrorLog = new JMenuItem();
        jMenuItemEULA = new JMenuItem();
        statusPanel = new JPanel();
        JSeparator statusPanelSeparator = new JSeparator();
        statusMessageLabel = new JLabel();
        progressBar = new JProgressBar();
        jLabSvcState = new JLabel();

        // A null cursor means the panel shows whatever cursor its container uses.
        mainPanel.setCursor(null);
        mainPanel.setName("mainPanel"); // NOI18N

        mainPanelSplitPane.setDividerSize(2);
        mainPanelSplitPane.setContinuousLayout(true);
        // Keeps the outer split pane at least 50x113 even when the window shrinks.
        mainPanelSplitPane.setMinimumSize(new Dimension(50, 113));
        mainPanelSplitPane.setName("mainPanelSplitPane"); // NOI18N

        // Location 0 starts the machine pane fully collapsed, leaving all the width to the
        // processes/contentions pane. Its minimum width of 0 below lets the divider sit there.
        jMachinesProcessSplitPane.setDividerLocation(0);
        jMachinesProcessSplitPane.setDividerSize(2);
        jMachinesProcessSplitPane.setContinuousLayout(true);
        jMachinesProcessSplitPane.setCursor(defaultCursor);
        jMachinesProcessSplitPane.setName("jMachinesProcessSplitPane"); // NOI18N

        jProcessesContentionsSplitPane.setDividerSize(5);
        jProcessesContentionsSplitPane.setOrientation(JSplitPane.VERTICAL_SPLIT);
        jProcessesContentionsSplitPane.setContinuousLayout(true);
        // Records no earlier divider position for the pane to return to.
        jProcessesContentionsSplitPane.setLastDividerLocation(-1);
        jProcessesContentionsSplitPane.setName("jProcessesContentionsSplitPane"); // NOI18N
        // Children whose cursor is null, such as the two scroll panes, inherit this resize cursor.
        // The lists inside set their own, so the resize cursor shows only over borders and the
        // divider.
        jProcessesContentionsSplitPane.setCursor(South_ResizeCursor);

        // One resource map, keyed by MainView, supplies text, fonts, colors and icons for every
        // lookup below. The keys must match entries in the resources for that class.
        ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getResourceMap(MainView.class);
        processScrollPane.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("processScrollPane.border.title"))); // NOI18N
        // A null cursor inherits from the parent, which here is the split pane's south-resize
        // cursor.
        processScrollPane.setCursor(null);
        // The 40x55 minimum limits how far the inner divider can squeeze the process list, and the
        // preferred size 130x189 sets its starting share.
        processScrollPane.setMinimumSize(new Dimension(40, 55));
        processScrollPane.setName("processScrollPane"); // NOI18N
        processScrollPane.setPreferredSize(new Dimension(130, 189));

        processList.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        // A fixed 20 px height makes every row the same size, so JList does not measure each cell
        // through the renderer.
        processList.setFixedCellHeight(20);
        processList.setName("processList"); // NOI18N
        processList.setSelectionBackground(resourceMap.getColor("processList.selectionBackground")); // NOI18N
        processScrollPane.setViewportView(processList);

        // On a vertical split the left component is the top one, so the process list sits above
        // the contentions list.
        jProcessesContentionsSplitPane.setLeftComponent(processScrollPane);

        jContentionsScrollPane.setBorder(BorderFactory.createTitledBorder(resourceMap.getString("jContentionsScrollPane.border.title"))); // NOI18N
        jContentionsScrollPane.setCursor(null);
        jContentionsScrollPane.setName("jContentionsScrollPane"); // NOI18N

        // Set explicitly so the list does not inherit the south-resize cursor from the split pane
        // around it.
        contentionsList.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
        contentionsList.setName("contentionsList"); // NOI18N
        jContentionsScrollPane.setViewportView(contentionsList);

        jProcessesContentionsSplitPane.setRightComponent(jContentionsScrollPane);

        // This split pane keeps the default horizontal orientation, so the bottom component is
        // placed on the right, the same as setRightComponent.
        jMachinesProcessSplitPane.setBottomComponent(jProcessesContentionsSplitPane);

        machineScrollPane.setBorder(BorderFactory.createTitledBorder(
                BorderFactory.createTitledBorder(""),
                resourceMap.getString("machineScrollPane.border.title"))); // NOI18N
        // A minimum width of 0 lets the outer divider hide this pane completely; the height never
        // drops below 41 px.
        machineScrollPane.setMinimumSize(new Dimension(0, 41));
        machineScrollPane.setName("machineScrollPane"); // NOI18N
        jMachinesProcessSplitPane.setLeftComponent(machineScrollPane);

        mainPanelSplitPane.setLeftComponent(jMachinesProcessSplitPane);
        jMachinesProcessSplitPane.getAccessibleContext().setAccessibleName(resourceMap.getString("jMachinesProcessSplitPane.AccessibleContext.accessibleName")); // NOI18N
        jMachinesProcessSplitPane.getAccessibleContext().setAccessibleDescription(resourceMap.getString("jMachinesProcessSplitPane.AccessibleContext.accessibleDescription")); // NOI18N

        cardsPanel.setName("cardsPanel"); // NOI18N
        // Only one child of a CardLayout is visible at a time, and children are addressed by the
        // name given to add.
        cardsPanel.setLayout(new java.awt.CardLayout());

        startPagePanel.setName("startPagePanel"); // NOI18N

        startPageScrollPane.setName("startPageScrollPane"); // NOI18N

        startPageEditorPane.setName("startPageEditorPane"); // NOI18N
        startPageScrollPane.setViewportView(startPageEditorPane);

        GroupLayout startPagePanelLayout = new GroupLayout(startPagePanel);
        startPagePanel.setLayout(startPagePanelLayout);
        startPagePanelLayout.setHorizontalGroup(
                startPagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(startPageScrollPane)
        );
        // 671 is the preferred height. Short.MAX_VALUE lets the scroll pane grow without limit,
        // and DEFAULT_SIZE keeps the component's own minimum.
        startPagePanelLayout.setVerticalGroup(
                startPagePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(startPageScrollPane, GroupLayout.DEFAULT_SIZE, 671, Short.MAX_VALUE)
        );

        // "card2" is the name CardLayout.show needs to bring the start page forward. Renaming it
        // here means renaming it wherever the card is shown.
        cardsPanel.add(startPagePanel, "card2");

        mainPanelSplitPane.setRightComponent(cardsPanel);

        GroupLayout mainPanelLayout = new GroupLayout(mainPanel);
        mainPanel.setLayout(mainPanelLayout);
        // Container gaps give look-and-feel margins on both sides. The split pane prefers 979 px
        // and may grow to fill the window.
        mainPanelLayout.setHorizontalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(mainPanelSplitPane, GroupLayout.DEFAULT_SIZE, 979, Short.MAX_VALUE)
                                .addContainerGap())
        );
        // Same margins vertically, with a preferred height of 671 px that can grow.
        mainPanelLayout.setVerticalGroup(
                mainPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(mainPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(mainPanelSplitPane, GroupLayout.DEFAULT_SIZE, 671, Short.MAX_VALUE)
                                .addContainerGap())
        );

        // Menus appear in the order they are added to the bar: File, View, Run, Tools, Account,
        // Help.
        mainMenuBar.setName("mainMenuBar");

        fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N

        jMenuProject.setText(resourceMap.getString("jMenuProject.text")); // NOI18N
        jMenuProject.setToolTipText(null);

        // Actions are looked up by name in the framework's ActionMap for MainView, bound to this
        // instance. The name must match an action on this class exactly, including case. Otherwise
        // get returns null and the item is left with no action.
        jMenuItemCreateProjectManually1.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("newProject"));
        jMenuItemCreateProjectManually1.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_N));
        jMenuItemCreateProjectManually1.setFont(resourceMap.getFont("jMenuItemCreateProjectManually1.font")); // NOI18N
        // setAction copies the action's name and short description into the item. Text and tooltip
        // set after it override those, so these calls must stay below setAction.
        jMenuItemCreateProjectManually1.setText(resourceMap.getString("jMenuItemCreateProjectManually1.text")); // NOI18N
        jMenuItemCreateProjectManually1.setToolTipText(resourceMap.getString("jMenuItemCreateProjectManually1.toolTipText")); // NOI18N
        jMenuItemCreateProjectManually1.setName("jMenuItemCreateProjectManually1"); // NOI18N
        jMenuProject.add(jMenuItemCreateProjectManually1);

        fileMenu.add(jMenuProject);

        jMenuItemAddPackages.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("addToProject"));
        jMenuItemAddPackages.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_B));
        jMenuItemAddPackages.setText(resourceMap.getString("jMenuItemAddPackages.text")); // NOI18N
        // Clears any tooltip that setAction copied from the action's short description.
        jMenuItemAddPackages.setToolTipText(null);
        // Set after setAction, so this command string replaces the one taken from the action.
        jMenuItemAddPackages.setActionCommand(resourceMap.getString("jMenuItemAddPackages.actionCommand")); // NOI18N
        jMenuItemAddPackages.setName("jMenuItemAddPackages"); // NOI18N
        fileMenu.add(jMenuItemAddPackages);

        jMenuItemFileViewRemoveProjects.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showProjectsDialog"));
        jMenuItemFileViewRemoveProjects.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_E));
        jMenuItemFileViewRemoveProjects.setText(resourceMap.getString("jMenuItemFileViewRemoveProjects.text")); // NOI18N
        jMenuItemFileViewRemoveProjects.setToolTipText(null);
        jMenuItemFileViewRemoveProjects.setActionCommand(resourceMap.getString("jMenuItemFileViewRemoveProjects.actionCommand")); // NOI18N
        jMenuItemFileViewRemoveProjects.setName("jMenuItemFileViewRemoveProjects"); // NOI18N
        fileMenu.add(jMenuItemFileViewRemoveProjects);

        mainMenuBar.add(fileMenu);

        viewMenu.setText(resourceMap.getString("viewMenu.text")); // NOI18N

        // A literal string rather than a resource key, so this label is not looked up with the
        // others.
        mItemViewEntry_proj_or_class.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("proj_view_or_class_view"));
        mItemViewEntry_proj_or_class.setText("Show Class Names");
        mItemViewEntry_proj_or_class.setToolTipText(null);
        mItemViewEntry_proj_or_class.setName("mItemViewEntry_proj_or_class");
        viewMenu.add(mItemViewEntry_proj_or_class);

        viewMenuSeparator.setName("viewMenuSeparator"); // NOI18N
        viewMenu.add(viewMenuSeparator);

        sortUpdateMenuItem.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("expandClassTree"));
        sortUpdateMenuItem.setText(resourceMap.getString("sortUpdateMenuItem.text")); // NOI18N
        sortUpdateMenuItem.setToolTipText(null);
        sortUpdateMenuItem.setName("sortUpdateMenuItem"); // NOI18N
        // This item has both the expandClassTree action and this listener. setAction registers the
        // action as a listener, and Swing notifies the most recently added listener first, so
        // sortUpdateMenuItemActionPerformed runs before the action on every click.
        sortUpdateMenuItem.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                sortUpdateMenuItemActionPerformed(evt);
            }
        });
        viewMenu.add(sortUpdateMenuItem);

        jMenuItemCollapseClassTree.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("CollapseClassTree"));
        jMenuItemCollapseClassTree.setText(resourceMap.getString("jMenuItemCollapseClassTree.text"));  // NOI18N
        jMenuItemCollapseClassTree.setToolTipText(resourceMap.getString("jMenuItemCollapseClassTree.toolTipText"));   // NOI18N
        jMenuItemCollapseClassTree.setName("jMenuItemCollapseClassTree"); // NOI18N
        viewMenu.add(jMenuItemCollapseClassTree);

        jMenuItemViewProjectKlasses.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("viewProjectClasses"));
        jMenuItemViewProjectKlasses.setText(resourceMap.getString("jMenuItemViewProjectKlasses.text")); // NOI18N
        jMenuItemViewProjectKlasses.setToolTipText(null);
        jMenuItemViewProjectKlasses.setName("jMenuItemViewProjectKlasses"); // NOI18N
        viewMenu.add(jMenuItemViewProjectKlasses);

        jMenuItemCollapseToClasses.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("CollapseTreeToClasses"));
        jMenuItemCollapseToClasses.setText(resourceMap.getString("jMenuItemCollapseToClasses.text"));   // NOI18N
        jMenuItemCollapseToClasses.setToolTipText(resourceMap.getString("jMenuItemCollapseToClasses.toolTipText")); // NOI18N
        jMenuItemCollapseToClasses.setName("jMenuItemCollapseToClasses"); // NOI18N
        viewMenu.add(jMenuItemCollapseToClasses);

        // Profile and Visualizer share the showOtherCard action. Enabling or disabling that action
        // changes both items at once, and a later change of its name would relabel both.
        jMenuItemProfile.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showOtherCard"));
        jMenuItemProfile.setText(resourceMap.getString("jMenuItemProfile.text")); // NOI18N
        jMenuItemProfile.setToolTipText(resourceMap.getString("jMenuItemProfile.toolTipText")); // NOI18N
        jMenuItemProfile.setName("jMenuItemProfile"); // NOI18N
        viewMenu.add(jMenuItemProfile);

        jMenuItemVisualizer.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showOtherCard"));
        jMenuItemVisualizer.setText(resourceMap.getString("jMenuItemVisualizer.text")); // NOI18N
        jMenuItemVisualizer.setToolTipText(resourceMap.getString("jMenuItemVisualizer.toolTipText")); // NOI18N
        jMenuItemVisualizer.setName("jMenuItemVisualizer"); // NOI18N
        viewMenu.add(jMenuItemVisualizer);

        mainMenuBar.add(viewMenu);

        jMenuRun.setText(resourceMap.getString("jMenuRun.text"));
        jMenuRun.setName("jMenuRun");

        jMenuItemRunTimeOpts.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("agentStartOptions"));
        jMenuItemRunTimeOpts.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_R));
        jMenuItemRunTimeOpts.setText(resourceMap.getString("jMenuItemRunTimeOpts.text"));
        jMenuItemRunTimeOpts.setToolTipText(null);
        jMenuItemRunTimeOpts.setName("jMenuItemRunTimeOpts");
        jMenuRun.add(jMenuItemRunTimeOpts);

        // show and enable the filters for the next run
        jMenuItemNextRunFilters.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showAndEnableNextRunFilter"));
        jMenuItemNextRunFilters.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_F));
        jMenuItemNextRunFilters.setText(resourceMap.getString("jMenuItemNextRunFilters.text"));
        jMenuItemNextRunFilters.setToolTipText(null);
        jMenuItemNextRunFilters.setName("jMenuItemNextRunFilters");
        jMenuRun.add(jMenuItemNextRunFilters);
        
        mainMenuBar.add(jMenuRun);

        toolsMenu.setText(resourceMap.getString("toolsMenu.text")); // NOI18N

        jMenuItemBuildProjectModels.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("buildProjectModels"));
        jMenuItemBuildProjectModels.setText(resourceMap.getString("jMenuItem_buildProjectModels.text")); // NOI18N
        jMenuItemBuildProjectModels.setToolTipText(resourceMap.getString("jMenuItem_buildProjectModels.toolTipText")); // NOI18N
        jMenuItemBuildProjectModels.setActionCommand(resourceMap.getString("jMenuItem_buildProjectModels.actionCommand")); // NOI18N
        jMenuItemBuildProjectModels.setName("jMenuItem_buildProjectModels"); // NOI18N
        toolsMenu.add(jMenuItemBuildProjectModels);
        jMenuItemBuildProjectModels.getAccessibleContext().setAccessibleName(resourceMap.getString("jMenuItem2.AccessibleContext.accessibleName")); // NOI18N

        jMenuItemStopBuildProjectModels.setAction(org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("stopBuildingProjectModels"));
        jMenuItemStopBuildProjectModels.setText(resourceMap.getString("jMenuItem_stopBuildingProjectClassesModels.text")); // NOI18N
        jMenuItemStopBuildProjectModels.setToolTipText(resourceMap.getString("jMenuItem_stopBuildingProjectClassesModels.toolTipText")); // NOI18N
        jMenuItemStopBuildProjectModels.setName("jMenuItem_stopBuildingProjectClassesModels"); // NOI18N
        toolsMenu.add(jMenuItemStopBuildProjectModels);
        jMenuItemStopBuildProjectModels.getAccessibleContext().setAccessibleName(resourceMap.getString("jMenuItem_stopBuildingProjectClassesModels.AccessibleContext.accessibleName")); // NOI18N

        jMenuItemSaveKB.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("backupKnowledgeBaseAndStartFresh"));
        jMenuItemSaveKB.setText("Backup and Reset Local Knowledge Base");
        jMenuItemSaveKB.setToolTipText(null);
        jMenuItemSaveKB.setName("jMenuItemSaveKB");
        toolsMenu.add(jMenuItemSaveKB);

        jMenuItemRestoreKB.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("restoreKnowledgeBaseFromBackup"));
        jMenuItemRestoreKB.setText("Restore Local Knowledge Base from Backup");
        jMenuItemRestoreKB.setToolTipText(null);
        jMenuItemRestoreKB.setName("jMenuItemRestoreKB");
        toolsMenu.add(jMenuItemRestoreKB);

        jMenuItemClearKnowledge.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("clearCurrentKnowledge"));
        jMenuItemClearKnowledge.setText("Clear all Local Knowledge");
        jMenuItemClearKnowledge.setToolTipText(null);
        jMenuItemClearKnowledge.setName("jMenuItemClearKnowledge");
        toolsMenu.add(jMenuItemClearKnowledge);

        // A plain listener rather than a named action, so the item has no enabled state from the
        // ActionMap. Its text is only what is set below.
        mItemSendClearKb.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                sendClearKb1(evt);
            }
        });
        // Fixed English labels, not read from the resource map.
        final String mItemSendClearKbName = "Request for remote Aggregator/Publisher to reset its ARM-CM knowledge";
        mItemSendClearKb.setText(mItemSendClearKbName);
        mItemSendClearKb.setToolTipText(null);
        mItemSendClearKb.setName("mItemSendClearKb");
        toolsMenu.add(mItemSendClearKb);

        final String mItemRePubText = "Request for remote Aggregator/Publisher to republish its ARM-CM knowledge";
        mItemRePub.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("rePublish"));
        mItemRePub.setText(mItemRePubText);
        mItemRePub.setToolTipText(null);
        mItemRePub.setName("mItemRePub");
        toolsMenu.add(mItemRePub);

        jMenuItemMyAddress.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showConsoleConnectionInfo"));
        jMenuItemMyAddress.setText(resourceMap.getString("jMenuItemMyAddress.text")); // NOI18N
        jMenuItemMyAddress.setToolTipText(null);
        jMenuItemMyAddress.setName("jMenuItemMyAddress"); // NOI18N
        toolsMenu.add(jMenuItemMyAddress);

        mainMenuBar.add(toolsMenu);

        jMenuAccount.setText(resourceMap.getString("jMenuAccount.text")); // NOI18N
        jMenuAccount.setName("jMenuAccount"); // NOI18N
        mItemLocalAccount.setText("Local Account");
        mItemLocalAccount.setToolTipText(null);
        mItemLocalAccount.setName("mItemLocalAccount");
        // Listener-based like mItemSendClearKb; it is the first entry in the Account menu.
        mItemLocalAccount.addActionListener(new java.awt.event.ActionListener() {
            @Override
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jMenuItemActivityLocalAccountActionPerformed(evt);
            }
        });

        jMenuAccount.add(mItemLocalAccount);

        jMenuItemAdminLogin.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("adminLoginAction"));
        jMenuItemAdminLogin.setText(resourceMap.getString("jMenuItemAdminLogin.text")); // NOI18N
        jMenuItemAdminLogin.setToolTipText(null);
        jMenuItemAdminLogin.setName("jMenuItemAdminLogin"); // NOI18N
        jMenuAccount.add(jMenuItemAdminLogin);

        jMenuItemViewLicenseCounts.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("viewLicenseCount"));
        jMenuItemViewLicenseCounts.setText(resourceMap.getString("jMenuItemViewLicenseCounts.text")); // NOI18N
        jMenuItemViewLicenseCounts.setToolTipText(null);
        jMenuItemViewLicenseCounts.setName("jMenuItemViewLicenseCounts"); // NOI18N
        jMenuAccount.add(jMenuItemViewLicenseCounts);

        jMenuItemBackToLogin.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("backToLogin"));
        jMenuItemBackToLogin.setText("Back to login");
        jMenuItemBackToLogin.setToolTipText(null);
        jMenuItemBackToLogin.setName("jMenuItemBackToLogin");
        jMenuAccount.add(jMenuItemBackToLogin);

        mainMenuBar.add(jMenuAccount);

        helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
        helpMenu.setName("helpMenu"); // NOI18N
        mItemIntroWiz.setText("Introduction");
        mItemIntroWiz.setName("mItemIntroWiz");
        // setAction runs after setText here, so the action's own name and tooltip replace the
        // "Introduction" text set two lines above. The other items call setText after setAction,
        // so their own text wins.
        mItemIntroWiz.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("Introduction"));
        helpMenu.add(mItemIntroWiz);

        jMenuItemStartPage.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showStartPage"));
        jMenuItemStartPage.setText(resourceMap.getString("jMenuItemStartPage.text")); // NOI18N
        jMenuItemStartPage.setToolTipText(null);
        jMenuItemStartPage.setName("jMenuItemStartPage"); // NOI18N
        helpMenu.add(jMenuItemStartPage);

        helpContentsMenuItem.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("helpContents"));
        helpContentsMenuItem.setText(resourceMap.getString("helpContentsMenuItem.text")); // NOI18N
        helpContentsMenuItem.setToolTipText(null);
        helpContentsMenuItem.setName("helpContentsMenuItem"); // NOI18N
        helpMenu.add(helpContentsMenuItem);

        // A submenu placed inside Help, holding the status bar item.
        jMenuContectSence.setText(resourceMap.getString("jMenuContectSence.text")); // NOI18N
        jMenuContectSence.setToolTipText(null);
        jMenuContectSence.setName("jMenuContectSence"); // NOI18N

        jMenuItemStatusBar.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showStatusBarInfo"));
        jMenuItemStatusBar.setText(resourceMap.getString("jMenuItemStatusBar.text")); // NOI18N
        jMenuItemStatusBar.setToolTipText(null);
        jMenuItemStatusBar.setName("jMenuItemStatusBar"); // NOI18N
        jMenuContectSence.add(jMenuItemStatusBar);

        helpMenu.add(jMenuContectSence);

        licenseMenu.setText(resourceMap.getString("licenseMenu.text")); // NOI18N
        licenseMenu.setToolTipText(null);
        licenseMenu.setName("licenseMenu"); // NOI18N

        jMenuItemPurchaseLicense.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("purchasePage"));
        jMenuItemPurchaseLicense.setText(resourceMap.getString("jMenuItemPurchaseLicense.text")); // NOI18N
        jMenuItemPurchaseLicense.setToolTipText(null);
        jMenuItemPurchaseLicense.setName("jMenuItemPurchaseLicense"); // NOI18N
        licenseMenu.add(jMenuItemPurchaseLicense);

        licenseVerifyMenuItem.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("licenseVerify"));
        licenseVerifyMenuItem.setText(resourceMap.getString("licenseVerifyMenuItem.text")); // NOI18N
        licenseVerifyMenuItem.setToolTipText(null);
        licenseVerifyMenuItem.setName("licenseVerifyMenuItem"); // NOI18N
        licenseMenu.add(licenseVerifyMenuItem);

        // The license submenu is nested in Help, after the submenu above.
        helpMenu.add(licenseMenu);

        jMenuItemErrorLog.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("viewLog"));
        jMenuItemErrorLog.setText(resourceMap.getString("jMenuItemErrorLog.text")); // NOI18N
        jMenuItemErrorLog.setToolTipText(null);
        jMenuItemErrorLog.setName("jMenuItemErrorLog"); // NOI18N
        helpMenu.add(jMenuItemErrorLog);

        jMenuItemEULA.setAction(org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getActionMap(MainView.class, this).get("showEULA"));
        jMenuItemEULA.setText(resourceMap.getString("jMenuItemEULA.text")); // NOI18N
        jMenuItemEULA.setToolTipText(resourceMap.getString("jMenuItemEULA.toolTipText")); // NOI18N
        jMenuItemEULA.setName("jMenuItemEULA"); // NOI18N
        helpMenu.add(jMenuItemEULA);

        mainMenuBar.add(helpMenu);

        statusPanel.setName("statusPanel"); // NOI18N

        statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

        statusMessageLabel.setFont(resourceMap.getFont("statusMessageLabel.font")); // NOI18N
        // Ties the label to the status panel for accessibility and for mnemonic focus.
        statusMessageLabel.setLabelFor(statusPanel);
        statusMessageLabel.setName("statusMessageLabel"); // NOI18N

        progressBar.setForeground(resourceMap.getColor("progressBar.foreground")); // NOI18N
        progressBar.setToolTipText(resourceMap.getString("progressBar.toolTipText")); // NOI18N
        progressBar.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
        // Minimum, preferred and maximum are all 48x12, so no layout can stretch or shrink the
        // bar. The status layout also bounds it at PREFERRED_SIZE on both sides.
        progressBar.setMaximumSize(new java.awt.Dimension(48, 12));
        progressBar.setMinimumSize(new java.awt.Dimension(48, 12));
        progressBar.setName("progressBar"); // NOI18N
        progressBar.setPreferredSize(new java.awt.Dimension(48, 12));
        // Clicking the bar does not take keyboard focus from the component that has it.
        progressBar.setRequestFocusEnabled(false);
        // With string painting on, the bar draws this text instead of a percentage.
        progressBar.setString(resourceMap.getString("progressBar.string")); // NOI18N
        progressBar.setStringPainted(true);
        // mouseReleased fires even if the pointer moved between press and release, which
        // mouseClicked would not.
        progressBar.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseReleased(MouseEvent e) {
                progressBarMouseReleased(e);
            }
        });

        jLabSvcState.setFont(resourceMap.getFont("jLabSvcState.font")); // NOI18N
        jLabSvcState.setIcon(resourceMap.getIcon("jLabSvcState.icon")); // NOI18N
        jLabSvcState.setText(resourceMap.getString("jLabSvcState.text")); // NOI18N
        jLabSvcState.setToolTipText(null);
        // The label draws its text before the icon, on the leading side.
        jLabSvcState.setHorizontalTextPosition(SwingConstants.LEADING);
        jLabSvcState.setName("jLabSvcState"); // NOI18N
        // A JLabel is transparent by default; opaque makes it paint its own background.
        jLabSvcState.setOpaque(true);
        // Reacts to the pointer entering the label, not to a click.
        jLabSvcState.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                jLabSvcStateMouseEntered(e);
            }
        });

        GroupLayout statusPanelLayout = new GroupLayout(statusPanel);
        statusPanel.setLayout(statusPanelLayout);
        // The separator spans the full width. The label, progress bar and state label are aligned
        // to the trailing edge. The message label takes the spare width (preferred 764, growing),
        // while the bar and state label keep their preferred widths.
        statusPanelLayout.setHorizontalGroup(
                statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(statusPanelSeparator, GroupLayout.DEFAULT_SIZE, 1003, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.TRAILING, statusPanelLayout.createSequentialGroup()
                                .addContainerGap()
                                .addComponent(statusMessageLabel, GroupLayout.DEFAULT_SIZE, 764, Short.MAX_VALUE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabSvcState)
                                .addContainerGap())
        );
        // The separator is fixed at 2 px high. The message and state labels share a baseline and
        // are pushed down by a related gap (preferred 8, growing), with 3 px below them. The
        // progress bar sits in a parallel branch just after a related gap, measured from the top.
        statusPanelLayout.setVerticalGroup(
                statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(statusPanelLayout.createSequentialGroup()
                                .addComponent(statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2, GroupLayout.PREFERRED_SIZE)
                                .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(statusPanelLayout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 8, Short.MAX_VALUE)
                                                .addGroup(statusPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(statusMessageLabel, GroupLayout.PREFERRED_SIZE, 19, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jLabSvcState, GroupLayout.PREFERRED_SIZE, 16, GroupLayout.PREFERRED_SIZE))
                                                .addGap(3, 3, 3)
                                        )
                                        .addGroup(statusPanelLayout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                                .addComponent(progressBar, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addContainerGap()
                                        )
                                )
                        )
        );

        // FrameView installs these into its frame. This runs last so it receives fully built
        // components.
        setComponent(mainPanel);
        setMenuBar(mainMenuBar);
        setStatusBar(statusPanel);
    }


}
