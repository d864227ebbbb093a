package sum.ee.ui;

import java.awt.Cursor;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JSplitPane;
import org.jdesktop.application.FrameView;
import sum.util.OsUtils;

/**
 * The application's main frame.
 */

public final class MainView extends FrameView implements  LicenseCheckListener {

    private static JList contentionsList;
    public static final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
    public static final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
    public static final Cursor HandCursor = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
    private static boolean cursorIsWaiting = false;

    private void enableAddPackagesToProject(boolean enabled){
        // Guarded because this item may be null.
        if(jMenuItemAddPackages != null){
            jMenuItemAddPackages.setEnabled(enabled);
        }
    }

    private void enableFileMenu(boolean enabled){
        fileMenu.setEnabled(enabled);
    }

    private void enableRunMenu(boolean enabled){
        if(jMenuRun != null){
            jMenuRun.setEnabled(enabled);
        }
    }

     private void enableToolsMenu(boolean enabled){
        toolsMenu.setEnabled(enabled);
    }

     private void enableReportingMachinesView1(boolean enabled){
        double d = 0;
        if(enabled) {
            d = .5;
        }
        jMachinesProcessSplitPane.setEnabled(enabled);
        // The double overload takes a proportion: 0 collapses the first pane and .5 splits the
        // pane evenly.
        jMachinesProcessSplitPane.setDividerLocation(d);
        loadOldConnectionsInfo(enabled);
    }

     private void enableHelp(boolean enabled){
        helpContentsMenuItem.setEnabled(enabled);
        jMenuItemEULA.setEnabled(enabled);
    }

    private void initComponents1() {
        // initComponents must run first because every later step uses the menus and lists it
        // creates.
        initComponents();
        enableResetRepubSubMenus(false);
        // On macOS, About and Quit are set up by the two classes created here, so those menu items
        // are added only on other platforms.
        if (OsUtils.isMac()) {
            new LicenseApplication();
            new MacQuitMenuSetup();
        } else {
            // WINDOW-LINUX MENU
            JMenuItem item = new JMenuItem();
            javax.swing.ActionMap actionMap = org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getActionMap(MainView.class, this);
            item.setAction(actionMap.get("showAboutBox"));
            item.setName("aboutMenuItem");
            helpMenu.add(item);

            item = new JMenuItem();
            item.setAction(actionMap.get("quit"));
            item.setAccelerator(getAcceleratorWithCtrl(KeyEvent.VK_Q));
            item.setName("exitMenuItem");
            // The quit action and this listener both run when Exit is chosen.
            item.addActionListener(new ActionListener() {

                @Override
                public void actionPerformed(ActionEvent e) {
                    exitMenuItemActionPerformed(e);
                }
            });
            fileMenu.add(item);
        }


        processList.addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {}
            
            @Override
            public void mouseMoved(MouseEvent e) {
                int mouse_x = e.getX();
                int mouse_y = e.getY();
                // An empty model gives lastIndex -1, an invalid range, so getCellBounds returns
                // null and the cursor falls back to the default. Otherwise the rectangle is the
                // union of all cells, so the cursor reverts to the default only below the last
                // row.
                int lastIndex = processList.getModel().getSize() -1;
                int firstIndex = 0;
                Rectangle rect = processList.getCellBounds(firstIndex, lastIndex);
                if (rect != null && rect.contains(mouse_x, mouse_y)) {
                    // cursorIsWaiting is static and shared by both lists, so both show the wait
                    // cursor together.
                    if(cursorIsWaiting) {
                        processList.setCursor(waitCursor);
                    } else {
                        processList.setCursor(HandCursor);
                    }
                } else {
                    processList.setCursor(defaultCursor);
                }
            }
        });

        // contentionsList is static and must already be set here.
        contentionsList.addMouseMotionListener(new MouseMotionListener(){
            @Override
            public void mouseDragged(MouseEvent e) {}

            @Override
            public void mouseMoved(MouseEvent e) {
                int mouse_x = e.getX();
                int mouse_y = e.getY();
                int firstIndex =0;
                int lastIndex = contentionsList.getModel().getSize() -1;
                Rectangle rect = contentionsList.getCellBounds(firstIndex, lastIndex);
                if (rect != null && rect.contains(mouse_x, mouse_y)) {
                    if (cursorIsWaiting) {
                        contentionsList.setCursor(waitCursor);
                    } else {
                        contentionsList.setCursor(HandCursor);
                    }
                } else {
                    contentionsList.setCursor(defaultCursor);
                }
            }
        });
    }   

                        
    private JMenu fileMenu;
    private JSplitPane jMachinesProcessSplitPane;
    private JList processList;
    private JMenu toolsMenu;
    private JMenu helpMenu;
    private JMenuItem helpContentsMenuItem;
    private JMenuItem jMenuItemEULA;
    private JMenuItem jMenuItemAddPackages;
    private JMenu jMenuRun;
    
}
