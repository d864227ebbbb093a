/*
 * Shows a small panel with an instruction label, a second label whose text comes from the
 * application resource map, and a link-styled Help button. Clicking Help opens a help page through
 * SumUtil.openUri, posted with invokeLater so it runs after the click handling finishes. The panel
 * holds no state beyond its three generated components.
 */
package sum.ee.ui;

import javax.swing.SwingUtilities;

import sum.crypto.util.SumUtil;

public class AssociatedAccountSwithInfo extends javax.swing.JPanel {

    /**
     * Creates new form AssociatedAccountSwithInfo
     */
    public AssociatedAccountSwithInfo() {
	initComponents();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jLabel1 = new javax.swing.JLabel();
        jButton1 = new javax.swing.JButton();
        jLabel2 = new javax.swing.JLabel();

        setName("Form"); // NOI18N

        // Clears the italic and bold bits from the label's current font style, keeps any other
        // style bits and sets the size to 12.
        jLabel1.setFont(jLabel1.getFont().deriveFont(jLabel1.getFont().getStyle() & ~java.awt.Font.ITALIC & ~java.awt.Font.BOLD, 12));
        jLabel1.setText("In the next dialog specify the requested information [If not populated automatically];"); // NOI18N
        jLabel1.setName("jLabel1"); // NOI18N

        // The HTML underline, with no painted border or content fill, makes the button look like a
        // link.
        jButton1.setText("<html><U>Help</U></html>");
        jButton1.setBorderPainted(false);
        jButton1.setContentAreaFilled(false);
        jButton1.setName("jButton1"); // NOI18N
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButton1ActionPerformed(evt);
            }
        });

        jLabel2.setFont(jLabel2.getFont().deriveFont(jLabel2.getFont().getStyle() & ~java.awt.Font.ITALIC & ~java.awt.Font.BOLD, 12));
        // The text comes from the resource map for this class in the context of the RaceCatcher
        // application instance, looked up by the key jLabel2.text.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(sum.ee.ui.RaceCatcher.class).getContext().getResourceMap(AssociatedAccountSwithInfo.class);
        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setToolTipText(null);
        jLabel2.setName("jLabel2"); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // Horizontally, jLabel1 stretches across the row, and jLabel2 (117 wide) is followed after
        // an 18 gap by the 52-wide button.
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jLabel1, javax.swing.GroupLayout.DEFAULT_SIZE, javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jLabel2, javax.swing.GroupLayout.PREFERRED_SIZE, 117, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addGap(18, 18, 18)
                        .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, 52, javax.swing.GroupLayout.PREFERRED_SIZE)
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addComponent(jLabel1)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jButton1, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jButton1ActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButton1ActionPerformed
	openHelpPage();
    }//GEN-LAST:event_jButton1ActionPerformed

    /**
     * url is final so the anonymous Runnable can capture it.
     */
    private void openHelpPage() {
	final String url = "https://vendor.example/Aggregator-Publisher";
	// Defers the open call to the event queue, so it runs after the current action handling
	// completes.
	SwingUtilities.invokeLater(new Runnable() {
	    public void run() {

		SumUtil.openUri(url);
	    }
	});
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton jButton1;
    private javax.swing.JLabel jLabel1;
    private javax.swing.JLabel jLabel2;
    // End of variables declaration//GEN-END:variables
}
