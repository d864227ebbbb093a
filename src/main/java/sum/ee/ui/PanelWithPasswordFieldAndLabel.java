/*
 * Shows a label above a password field, both with resource texts, and lets callers replace the
 * label, preset the field and read back what was typed. Both widgets are created in
 * initComponents, so the accessors work as soon as the constructor returns.
 */
package sum.ee.ui;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

/**
 * Panel with a label and password field
 *
 */

public class PanelWithPasswordFieldAndLabel extends JPanel {

    /** Creates new form PanelWithPasswordFieldAndLabel */
    public PanelWithPasswordFieldAndLabel() {
        initComponents();
    }

    public void setLabel(String aLabel) {
        jLabel1.setText(aLabel);
    }

    public void setPasswordField(String aPasswordString) {
        // Replaces the whole field content, discarding anything the user has typed.
        jPasswordField1.setText(aPasswordString);
    }

    public char[] getPassword() {

        // JPasswordField returns a fresh char array on each call, so the caller owns it and can
        // clear it after use without touching the field.
        return jPasswordField1.getPassword();

    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new JLabel();
        jPasswordField1 = new JPasswordField();

        setName("Form");

        ResourceMap resourceMap = Application.getInstance(RaceCatcher.class).getContext().getResourceMap(PanelWithPasswordFieldAndLabel.class);
        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        jPasswordField1.setText(resourceMap.getString("jPasswordField1.text")); // NOI18N
        jPasswordField1.setToolTipText(null);
        jPasswordField1.setName("jPasswordField1"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Label and field share one column that starts at 284 px and stretches with the panel,
        // inset by default container gaps on both sides.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jPasswordField1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE)
                    .addComponent(jLabel1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 284, Short.MAX_VALUE))
                .addContainerGap())
        );
        // Vertically the label sits above the field with a fixed 18 px gap, and the bottom gap is
        // at least 13 px and takes up any extra height.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabel1)
                .addGap(18, 18, 18)
                .addComponent(jPasswordField1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(13, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private JLabel jLabel1;
    private JPasswordField jPasswordField1;
    // End of variables declaration//GEN-END:variables
}
