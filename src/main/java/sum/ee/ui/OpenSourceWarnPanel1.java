/*
 * Builds a fixed-size warning panel with a label-styled button and a purchase button whose click
 * opens the main view's purchase page. Texts, fonts and colours come from the resource map of the
 * application started for RaceCatcher, and the purchase button is wired to the showPurchasePage
 * action through that application's action map.
 */
package sum.ee.ui;

import java.awt.Dimension;

import javax.swing.ActionMap;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 *
 * Panel with a warning and a button that shows the purchase page
 */

public class OpenSourceWarnPanel1 extends JPanel {

    /** Creates new form OpenSourceWarnPanel1 */
    public OpenSourceWarnPanel1() {
        initComponents();
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jButtonPuchase = new JButton();
        jButton1 = new JButton();

        ResourceMap resourceMap = Application.getInstance(RaceCatcher.class).getContext().getResourceMap(OpenSourceWarnPanel1.class);
        setForeground(resourceMap.getColor("Form.foreground")); // NOI18N
        setFont(resourceMap.getFont("Form.font")); // NOI18N
        // Minimum, preferred and maximum sizes are all 290 by 78, so a surrounding layout can
        // neither stretch nor shrink the panel.
        setMaximumSize(new Dimension(290, 78));
        setMinimumSize(new Dimension(290, 78));
        setName("Form"); // NOI18N
        setPreferredSize(new Dimension(290, 78));

        ActionMap actionMap = Application.getInstance(RaceCatcher.class).getContext().getActionMap(OpenSourceWarnPanel1.class, this);        /* Button to show purchase page */
        // The action is found by the name of the @Action method below, so renaming
        // showPurchasePage without changing this key leaves the button with no action. setAction
        // runs first, so the text and null tooltip set after it override what the action supplies.
        jButtonPuchase.setAction(actionMap.get("showPurchasePage")); // NOI18N
        jButtonPuchase.setFont(resourceMap.getFont("jButtonPuchase.font")); // NOI18N
        jButtonPuchase.setText(resourceMap.getString("jButtonPuchase.text")); // NOI18N
        jButtonPuchase.setToolTipText(null);
        jButtonPuchase.setActionCommand(resourceMap.getString("jButtonPuchase.actionCommand")); // NOI18N
        jButtonPuchase.setName("jButtonPuchase"); // NOI18N

        jButton1.setFont(resourceMap.getFont("jButton1.font")); // NOI18N
        jButton1.setForeground(resourceMap.getColor("jButton1.foreground")); // NOI18N
        jButton1.setText(resourceMap.getString("jButton1.text")); // NOI18N
        // With no border, no content area, no focus painting and no focus, this button renders
        // like a left-aligned label, and no listener or action is attached to it.
        jButton1.setBorderPainted(false);
        jButton1.setContentAreaFilled(false);
        jButton1.setDefaultCapable(false);
        jButton1.setFocusPainted(false);
        jButton1.setFocusable(false);
        jButton1.setHorizontalAlignment(SwingConstants.LEFT);
        jButton1.setHorizontalTextPosition(SwingConstants.LEFT);
        jButton1.setIconTextGap(1);
        jButton1.setMaximumSize(new Dimension(100, 72));
        jButton1.setMinimumSize(new Dimension(90, 72));
        jButton1.setName("jButton1"); // NOI18N
        jButton1.setPreferredSize(new Dimension(100, 72));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the label-style button gets a fixed 175 px, then a related gap, then the
        // purchase button at its preferred width, and a trailing gap of at least 42 px absorbs any
        // extra width.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addComponent(jButton1, GroupLayout.PREFERRED_SIZE, 175, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jButtonPuchase, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(42, Short.MAX_VALUE))
        );
        // Vertically the purchase button is 57 px tall and pushed to the bottom by an expanding
        // top gap, while the other button fills the full height from 81 px upward.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addComponent(jButtonPuchase, GroupLayout.PREFERRED_SIZE, 57, GroupLayout.PREFERRED_SIZE)
                .addContainerGap())
            .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 81, Short.MAX_VALUE)
        );
    }// </editor-fold>//GEN-END:initComponents

    @Action
    public void showPurchasePage() {
        // Runs when the purchase button is clicked and delegates entirely to the main view
        // returned by RaceCatcher.getMainView().
        RaceCatcher.getMainView().purchasePage();
    }

   private JButton jButton1;
    private JButton jButtonPuchase;
  
    // End of variables declaration//GEN-END:variables
}
