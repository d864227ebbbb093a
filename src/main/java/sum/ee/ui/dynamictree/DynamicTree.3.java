package sum.ee.ui.dynamictree;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreePath;

import org.apache.log4j.Logger;
import sum.ee.ui.AggregatorAware;
import sum.ee.ui.LicenseManager;
import sum.ee.ui.MainView;
import sum.ee.ui.ProcessInfo;
import sum.ee.ui.ProcessInfoList;
import sum.ee.ui.RaceCatcher;
import sum.crypto.util.SumUtil;
import sum.ee.xml.ClassesInfo;
import sum.util.DebugFlags;
import sum.util.FileReader2;
import sum.util.SumConfig;
import sum.util.SumConstants;

/**
 * Panel holding the project JTree. It handles double-click expansion, cursor and status-bar
 * feedback, and per-level popup menus that change the Next Run filter files.
 */
public class DynamicTree extends JPanel implements PropertyChangeListener,
        AggregatorAware {

    /**
     * Pairs a name with a counter that only moves up through increment.
     */
    class ProgressMessage {
        String name;
        int value;

        ProgressMessage(String newName, int newIndex) {
            name = newName;
            value  = newIndex;
        }

        String getName(){
            return name;
        }

        int getValue() {
            return value;
        }

        void increment() {
            value++;
        }
    }

    /**
     * Holds a class name, its index and a digest, which in the code shown are set only by the
     * constructor.
     */
    class ClassEntry {
        String name;
        int index;
        String digest;

        ClassEntry(String newName, int newIndex, String newDigest) {
            name   = newName;
            index  = newIndex;
            digest = newDigest;
        }

        String getName(){
            return name;
        }

        int getIndex() {
            return index;
        }

        String getDigest() {
            return digest;
        }
    }


    private static SumConfig cfg = SumConfig.getInstance();     

    private static final Logger logger =
            Logger.getLogger(DynamicTree.class.getName());

    // suffix appended to the labels of the filter menu items
    private static String SeeCtl_F;

    public enum OverwriteMode {
         OVERWRITE_ALL,
         FAILED_DECOMPILATIONS,
         ABSENT_ORIG_SOURCE
    }

    /**
     * Counts every double-click so that handling can alternate.
     */
    private int doubleClickCounter;
    private final JTree tree;
    final ProcessInfo processInfo;
    private final String processPath;
    private JScrollPane scrollPane;

    /**
     * While true, mouse motion shows the wait cursor instead of the hand cursor.
     */
    private boolean cursorIsWaiting;

    
    public String getPathToOriginalSource(String className) {
        String origPath = "";
        try {
          boolean found = false;
          String xClassName = className;
          // Class list entries are matched without the "default." prefix that tree names may
          // carry.
          if(className.startsWith("default.")) {
              xClassName = className.substring("default.".length());
          }

          // omit inner classes
          int dollarIndex = xClassName.indexOf('$');
          // Only a '$' after the first character cuts the name. For example, "default.Foo$Bar"
          // ends up as "Foo".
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
        // Returns "" when the class is not listed, when its path is null, or when any exception
        // occurs.
        return origPath;
    }

    /**
     * Strips only the '$' inner part, not a "default." prefix. An unlisted class or any exception
     * gives false.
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
            // A null path throws here. The catch below then leaves present false.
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
            // Skipping reselection for the current class keeps the user's selection and scroll
            // position.
            if(!className.equals(getSelectedClass())) {
              findNoPrompt(className, methodName, methodSignature);
            }  // select & scroll 
            // Tree changes are made only on the event dispatch thread. Off it, expansion is
            // skipped.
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

              // Taking focus on entry lets the key shortcuts listed in the status text reach this
              // component.
              if(!hasFocus()) {
                requestFocusInWindow(true);
              }

              // Help text is not shown while the progress bar is visible, so build status stays on
              // screen.
              if(!MainView.isProgressBarVisible()) {
                String statusText = "'V'(or space)-View project classes;'B'-Build project models;<Esc>-stop Build;'Z'-view Packages;'C'-view Classes;'X'-eXpand classes;Right Click on class node to see options";
                MainView.setHelpTextMouseSenceHlp(statusText);
                MainView.setStatusText(statusText, Color.BLUE);
              }
            }

            @Override
            public void mouseExited(MouseEvent e) {
              // Only the help text set on entry, recognised by its leading "'V'", is cleared.
              // Other status messages are left alone.
              if(MainView.statusMessageLabel.getText().startsWith("'V'")) {
                MainView.setStatusText("");
              }
            } 

            @Override
            public void mousePressed(MouseEvent e) {
              // Popup triggers come on press on some platforms and on release on others, so both
              // handlers check. Only press refreshes the aggregator, and it does nothing while the
              // wait cursor is up.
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
                    
                  // getPopupMenu can return null, and then nothing is shown.
                  JPopupMenu popup = getPopupMenu();
                  if (null != popup) {
                    // Mouse coordinates are in the tree's space, but the popup is shown on this
                    // panel, so the viewport's vertical scroll offset is subtracted to keep the
                    // menu under the pointer.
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

              // The wait cursor is set on both this panel and the tree, because the tree's own
              // cursor would otherwise show over its rows.
              if(cursorIsWaiting) {
                setCursor(MainView.waitCursor);
                tree.setCursor(MainView.waitCursor);
              }
              else {
                // hand cursor while over a row
                int x = e.getX();
                int y = e.getY();
                // When no row is under the pointer, row is -1 and getRowBounds gives null, so the
                // default cursor is used.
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
     * Builds the context menu for the current selection. A selected class gets the class menu.
     * Otherwise the path length picks the menu: 1 for the root, 2 for a package, 5 for a method.
     * Any other length returns null, and so do some root cases.
     */
    private JPopupMenu getPopupMenu() {

        JPopupMenu pop = null;

        String selectedClass = getSelectedClass();
        // Final so the menu listeners below can capture it.
        final String className;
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
            // Only flags 0 and 3 lead to the source options. Any other value leaves added false,
            // and the menu gets only the plain attach item below.
            flag = checkDecompilePermittedAndUpdateOpenSourceObject(className);
            if(flag == 0 ||
               flag == 3) {

              boolean decompilePermitted = 
                      isDecomplePermitted(className);

              // Names containing '$' get the reduced inner-class menu. Its only possible item
              // needs permission and an already listed class.
              if(!className.contains("$")) {

                attachable = true;
                boolean classFound = processInfo.containsClass(className);
                // A class not in processInfo takes its attachability from the project-wide setting
                // instead of defaulting to true.
                if(!classFound) {
                  attachable = processInfo.isSourceAttachable();
                }

                // Outside UI mode, a class stays attachable only if it is a supported open-source
                // class.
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
                        if(classFound){// present in .proj_list
                          String hdr = "Warning!!!";

                          String mess = "<html>Target class <B>" + className + "</B> will be decompiled " +
                                 "by Avatar " +
                                 "<P>Decompiled entities may share same names with preserved original source entities "+
                                 "<P>Do you want to continue?";
                          Object[] options = { "Cancel", "OK"};
                          int result =  SumUtil.showMessage(MainView.getMainPanel(), mess, hdr, JOptionPane.WARNING_MESSAGE, options);
                          // Options are {"Cancel", "OK"}, so 1 means OK. Cancel (0) or closing the
                          // dialog stops the action.
                          if(1 != result){
                            doDecompile = false;
                          }
                        }

                        if(doDecompile) {
                          CreateClassesListMessage classesCreationListMessage = new CreateClassesListMessage();
                          classesCreationListMessage.setTargetClass(className);
                          classesCreationListMessage.setSource(DynamicTree.this);

                          try {
                            List<MessageEvent> eventList = new ArrayList<MessageEvent>();
                            eventList.add(classesCreationListMessage);
                            sendMessage(eventList);
                            MainView.setProgressBarVisible(true, Avatar.Status.DECOMPILE);
                          }
                          catch(Exception e1) {
                            e1.printStackTrace();
                          }
                        }
                    }
                  });
                  // In reexamine mode the item is disabled whatever the permission. "Remove
                  // Original Source" is then offered exactly when this item is disabled.
                  boolean decompileEnabled = openSourceOwnerPerspective ? false : decompilePermitted;
                  decompileItem.setEnabled(decompileEnabled);
                  removeOrigSrc = !decompileEnabled;
                }
                else {
                  removeOrigSrc = !(openSourceOwnerPerspective ? false : decompilePermitted);
                }
              }
              else { // is inner class of open package
          
                if(decompilePermitted) {
                  boolean classFound = processInfo.containsClass(className);
                  // The source item is offered only when the class is already in processInfo.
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

            // Guarantees every class menu offers at least "Attach available Source".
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

            // "Build Model" appears only when a generated source file or an original source path
            // exists.
            if(!className.contains("$")) {

              String origSrcPath = getPathToOriginalSource(className);
              // processPath is joined with no separator, so it must already end with one. On Unix,
              // "a.b.C" maps to processPath + "a/b/C.java".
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
            
            // Removal is offered only when no stop of the build task is pending.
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
            final String nextRunBasePath = cfg.getCommonValue("NEXT_RUN");
            final String dnsFname = nextRunBasePath + File.separator + ".proj_dns";
            boolean presentInDns = false;
            final File dnsFile = new File(dnsFname);
            if(dnsFile.exists()) {
              String dnsStr = FileReader2.readFile(dnsFile);
                  dnsStr = dnsStr.trim();
                  // Entries are split by the first separator set, and only each entry's first
                  // token is compared. The match is exact, so a parent package entry does not
                  // count as this class.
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
            // TreePath.toString gives a bracketed, comma-joined list such as "[Model, org.foo]",
            // which splits into two elements. With no selection this call throws, path stays null,
            // and null is returned.
            path = tree.getSelectionPath().toString().split(",");
          }
          catch(Exception ee) {
            // ignore
          }

          if(path != null) {

            final ArrayList<String> openSourcePkgs = MainView.getOpenSourcePackages(); 

            if(path.length == 1) {
              
              Object root = tree.getModel().getRoot();
              // An empty tree gets its own root menu. If a model is already built, the code falls
              // through to the normal root menu below.
              if(0 == tree.getModel().getChildCount(root)) {// no folder presented
                if(Boolean.FALSE == analysisPerformedBySameAccount()) {
                  return null;
                }

                attachable = false;

                boolean isOwner = lMgr.isOwner();

                boolean canAttachProtected = processInfo.canAttachProtected();
                boolean canAttachOriginal = processInfo.canAttachOriginal();
                
                String rPkg = processInfo.getRootPackage();
                
                boolean openPkg = DebugFlags.containsPackage(rPkg, openSourcePkgs);
                if(openPkg) {
                  attachable = isSupportedOpenSource(rPkg);
                }

                // An owner with nothing attachable gets no menu at all.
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
                  // This menu may have no items when none of the attach conditions hold.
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
                  // This is a plain prefix match on the package name.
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
                  // Flag 0 re-enables the build task before relisting the classes. Flag 1 shows a
                  // message. Any other value gives no feedback.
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
              
              String pkgStr = path[1];
              // Because the path text is split on ",", the last element keeps the closing bracket
              // and a leading space. For example, " org.foo]" becomes "org.foo".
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
              // presentInDns is reused here for the Packages IN file, with the same key and the
              // same split rules.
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

                final String method = getMethodName();

                // With an empty method name the menu is returned with no items.
                if(!method.isEmpty()) {
                  
                  final String klass = getClassName(); 
                  final String sig   = getMethodSignature();
                  final String nextRunBasePath = cfg.getCommonValue("NEXT_RUN");

                  // For method "run", signature "()V" and class "a.b.C", the key is
                  // "run()V,a/b/C". Since the key holds a comma, .method_dns entries are split
                  // with methodFilterSeparators rather than separatorsSemicolonComma.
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
 
}
