/*
 * Collects a destination name and a project version in a modal dialog and returns the filled panel
 * to the caller. createAndShow puts a new panel into the supplied dialog and blocks in setVisible
 * until the Continue button disposes that dialog through the static dlg field. After that,
 * getAccName and getProjectVersion read the trimmed entries. The version field is prefilled by the
 * caller, the name field from the resource map.
 */
package sum.ee.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import org.apache.log4j.Logger;
import org.jdesktop.application.Application;
import org.jdesktop.application.ResourceMap;

import sum.crypto.util.Const;
import sum.util.DebugFlags;

/**
 *
 * Panel for getting the destination name and the project version
 */
public class PopulateOnDemandPanel extends JPanel {

    /**
     * Create and Show
     * @param incomingDlg dialog that shows the panel
     * @param mastVersionName initial project version
     * @return instance of created object
     */
    public static PopulateOnDemandPanel createAndShow(JDialog incomingDlg,
        String mastVersionName) {

    	// Stays null only if the panel constructor throws; a failure after construction still
    	// returns the constructed panel.
    	PopulateOnDemandPanel result = null;
        
        try {
            // The dialog is kept in a static field so the Continue handler can close it; each call
            // overwrites it, so every panel's button reaches only the most recently passed dialog.
            dlg = incomingDlg;
            result = new PopulateOnDemandPanel();
            result.jTextField_ProjVersion.setText(mastVersionName);

            // pack sizes the dialog to the panel's preferred layout size, so it has to follow
            // setContentPane.
            dlg.setContentPane(result);
            dlg.pack();
            // Modality is set before setVisible because for a modal dialog setVisible(true) does
            // not return until the dialog is hidden or disposed, which is what lets the caller
            // read the fields as soon as this method returns.
            dlg.setModal(true);
            dlg.setResizable(false);

            //Put the dialog in the center of the desktop
            dlg.setLocationRelativeTo(null);
            dlg.setIconImage(Const.iconMainImage);
            dlg.setVisible(true);

        }
        catch (Exception ex) {
            // With info debugging on, the full stack trace is logged at error level; otherwise
            // only the exception is logged at info level.
            if (DebugFlags.isInfoEnabled()) {
                logger.error(ex, ex);
            }
            else {
                logger.info(ex);
            }
        }

        return result;

    } /* End of createAndShow() */

    /**
    * Get destination Name
    * @return desitnation name
    */
    protected String getAccName() {

        // Surrounding whitespace is dropped, so "  build01 " yields "build01", and an entry of
        // only spaces yields an empty string.
        return jTextField_DestinatioinAccName.getText().trim();

    }

    /**
    * Get project version
    * @return project version
    */
    protected String getProjectVersion() {

        // Trimmed the same way; it holds the version passed to createAndShow unless the user edits
        // it.
        return jTextField_ProjVersion.getText().trim();

    }

    /** Creates new form PopulateOnDemandPanel */
    public PopulateOnDemandPanel() {
        initComponents();
    }

    //  <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jTextField_DestinatioinAccName = new JTextField();
        jLabel1 = new JLabel();
        jTextField_ProjVersion = new JTextField();
        jLabel2 = new JLabel();
        jButtonContinue = new JButton();
        jLabel3 = new JLabel();

        ResourceMap resourceMap = Application.getInstance(RaceCatcher.class).getContext().getResourceMap(PopulateOnDemandPanel.class);
        setBackground(resourceMap.getColor("Form.background")); // NOI18N
        setName("Form"); // NOI18N

        jTextField_DestinatioinAccName.setText(resourceMap.getString("jTextField_DestinatioinAccName.text")); // NOI18N
        jTextField_DestinatioinAccName.setToolTipText(null);
        jTextField_DestinatioinAccName.setName("jTextField_DestinatioinAccName"); // NOI18N

        jLabel1.setText(resourceMap.getString("jLabel1.text")); // NOI18N
        jLabel1.setToolTipText(null);
        jLabel1.setName("jLabel1"); // NOI18N

        jTextField_ProjVersion.setText(resourceMap.getString("jTextField_ProjVersion.text")); // NOI18N
        jTextField_ProjVersion.setToolTipText(null);
        jTextField_ProjVersion.setName("jTextField_ProjVersion"); // NOI18N

        jLabel2.setText(resourceMap.getString("jLabel2.text")); // NOI18N
        jLabel2.setToolTipText(null);
        jLabel2.setName("jLabel2"); // NOI18N

        jButtonContinue.setText(resourceMap.getString("jButtonContinue.text")); // NOI18N
        jButtonContinue.setToolTipText(null);
        jButtonContinue.setName("jButtonContinue"); // NOI18N
        // Forwards to jButtonContinueActionPerformed, which closes the dialog and so releases the
        // blocked createAndShow call.
        jButtonContinue.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent evt) {
                    jButtonContinueActionPerformed(evt);
                }
            });

        jLabel3.setText(resourceMap.getString("jLabel3.text")); // NOI18N
        jLabel3.setToolTipText(null);
        jLabel3.setName("jLabel3"); // NOI18N

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Horizontally the name field, first label and 108 px Continue button share a
        // right-aligned column, with a row below of the stretchable 98 px version label, a 7 px
        // gap and a fixed 289 px version field; the third label is indented 34 px.
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(jTextField_DestinatioinAccName, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 394, Short.MAX_VALUE)
                            .addComponent(jLabel1, GroupLayout.Alignment.LEADING)
                            .addComponent(jButtonContinue, GroupLayout.PREFERRED_SIZE, 108, GroupLayout.PREFERRED_SIZE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(jLabel2, GroupLayout.DEFAULT_SIZE, 98, Short.MAX_VALUE)
                                .addGap(7, 7, 7)
                                .addComponent(jTextField_ProjVersion, GroupLayout.PREFERRED_SIZE, 289, GroupLayout.PREFERRED_SIZE))))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(34, 34, 34)
                        .addComponent(jLabel3, GroupLayout.DEFAULT_SIZE, 372, Short.MAX_VALUE)))
                .addContainerGap())
        );
        // Vertically: an 18 px top gap, first label, third label, name field, a 35 px gap, the
        // version row aligned on text baseline, a 17 px gap, then the Continue button.
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(18, 18, 18)
                .addComponent(jLabel1)
                .addGap(3, 3, 3)
                .addComponent(jLabel3)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jTextField_DestinatioinAccName, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(35, 35, 35)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(jTextField_ProjVersion, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel2))
                .addGap(17, 17, 17)
                .addComponent(jButtonContinue)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

	private void jButtonContinueActionPerformed(ActionEvent evt) {
		// Disposes the dialog held in the static field, which is the one most recently passed to
		// createAndShow.
		dlg.dispose();
	}

    private static Logger logger = Logger.getLogger(PopulateOnDemandPanel.class.getName());
    private static JDialog dlg;

    private JButton jButtonContinue;
    private JLabel jLabel1;
    private JLabel jLabel2;
    private JLabel jLabel3;
    private JTextField jTextField_DestinatioinAccName;
    private JTextField jTextField_ProjVersion;

}
