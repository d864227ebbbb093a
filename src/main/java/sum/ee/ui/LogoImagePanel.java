/*
 * Fixed-size panel that centers the application logo in a single label. The constructor builds the
 * layout first and then loads the icon from the class's resources. Background colors and the
 * label's text come from the resource map for this class.
 */
package sum.ee.ui;

import javax.swing.ImageIcon;

import sum.crypto.util.SumUtil;

public class LogoImagePanel extends javax.swing.JPanel {

    public LogoImagePanel() {
        initComponents();
        // Set after initComponents because the label does not exist before it; the path is
        // resolved relative to this class by SumUtil.loadIcon.
        ImageIcon icon = SumUtil.loadIcon(this.getClass(), "resources/RaceCatcherLogo_378_62.png", null);
        jLabelImage.setIcon(icon);
    }

    private void initComponents() {

        jLabelImage = new javax.swing.JLabel();

        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getResourceMap(LogoImagePanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        // Maximum and preferred size are both 669 by 175, so layouts that honor them keep the
        // panel from growing.
        setMaximumSize(new java.awt.Dimension(669, 175));
        setName("Form"); // NOI18N
        setPreferredSize(new java.awt.Dimension(669, 175));

        jLabelImage.setBackground(resourceMap.getColor("jLabelImage.background")); // NOI18N
        jLabelImage.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
        jLabelImage.setText(resourceMap.getString("jLabelImage.text")); // NOI18N
        jLabelImage.setName("jLabelImage"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelImage, javax.swing.GroupLayout.DEFAULT_SIZE, 645, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jLabelImage, javax.swing.GroupLayout.DEFAULT_SIZE, 151, Short.MAX_VALUE)
                .addContainerGap())
        );
    }

    private javax.swing.JLabel jLabelImage;
}
