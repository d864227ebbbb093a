/*
 * Builds a fixed-size panel holding one button that serves only as a text display, telling the
 * user what transmitted data contains; the constructor lays it out once through initComponents.
 */
package sum.ee.ui;

import javax.swing.GroupLayout;

/**
 * Provides information to the user about
 * the data that is transmitted
 */
public class AboutTransportPanel extends javax.swing.JPanel {
    private javax.swing.JButton jButton1;
    
    /**
     * Creates new form AboutTransportPanel
     */
    public AboutTransportPanel() {
        initComponents();
    }

    private void initComponents() {
      	jButton1 = new javax.swing.JButton();
        setMinimumSize(new java.awt.Dimension(400, 198));
        setPreferredSize(new java.awt.Dimension(400, 198));

         // The button shows HTML-formatted text, and with its border, fill and default role turned
         // off it looks like a plain label rather than a clickable control.
         jButton1.setText("<html> "
  					+ "<strong>TRANSMITTED DATA:</strong>"
   					+ " Transmitted data does not include any input data or source code constructs. It represents specific signatures known only to this algorithm and is understood only by automatically matching"
    				+ " to the models automatically built from your code on your machine. <br><br>"
    				+ " The data is additionally encrypted based on the account login, which is under your control. <br> " 		
    		 		+ " </html> ");
              	jButton1.setToolTipText(null);
              	jButton1.setBorderPainted(false);
             	jButton1.setContentAreaFilled(false);
                jButton1.setDefaultCapable(false);
                jButton1.setFocusCycleRoot(true);
                
        // GroupLayout gives the button a preferred width of 376 that can stretch to fill the
        // panel, with standard container gaps around it.
        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton1, GroupLayout.DEFAULT_SIZE, 376, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jButton1)                
                .addContainerGap())
        );
        
    }   
}
