/*
 * Builds a fixed-size settings panel that chooses how the agent starts: with analysis, plus a
 * production or test overhead choice, or with profiling, plus a UI refresh interval. The
 * constructor reads AGENT_START_OPTION and p_interval from the shared SumConfig singleton, selects
 * the matching check boxes and enables only the controls that belong to that mode. The two mode
 * check boxes share one button group, and their click handlers swap tooltips and enabled controls.
 * save then reads those enabled and selected states back and writes the config keys. createAndShow
 * wraps a new panel in a modal dialog owned by the given frame.
 */
package sum.ee.ui;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.SumConfig;

public class AgentStartOpts extends javax.swing.JPanel {
    /**
     * Source of both keys this panel reads in the constructor and writes in save.
     */
    private static final SumConfig sumConfig = SumConfig.getInstance();

    private static final Logger logger = Logger.getLogger(AgentStartOpts.class.getName());

    /**
     * Tooltip texts for the two mode boxes, used as On/Off pairs. The constructor and both click
     * handlers set the tooltips of both boxes at once, so each always reads as the opposite of the
     * other.
     */
    private final String mouseOverTxtStartNewProjAnalysisOptionOn = "Next Project will start with Analysis On";
    private final String mouseOverTxtStartNewProjAnalysisOptionOff = "Next Project will start with Analysis Off";
    private final String mouseOverTxtProfileOptionOn = "Profile";
    private final String mouseOverTxtProfileOptionOff = "Profile is Off";

    /**
     * Mode flags loaded from AGENT_START_OPTION by the constructor. Both stay false when the
     * option is neither 1 nor 2.
     */
    private boolean prevAnalysisOnState;
    private boolean prevProfileState;

    /**
     * Holds the most recent dialog built by createAndShow. Each call replaces it.
     */
    private static javax.swing.JDialog dlg = null;

    /**
     * Creates new form AgentStartOpts
     */
    public AgentStartOpts() {
        initComponents();

        jCheckBoxProfile.setEnabled(true);
        jCheckBoxProfile.setVisible(true);

        String mouseOverTxt1 = null;
        String mouseOverTxt2 = null;
        // Expected forms are a mode number optionally followed by a comma and an overhead letter,
        // for example "1,p" or "2".
        String value = sumConfig.getCommonValue("AGENT_START_OPTION");
        // An empty value shows a warning and then throws, which createAndShow catches and logs, so
        // no dialog opens.
        if (value.isEmpty()) {
            final String message = "Not valid value for a key AGENT_START_OPTION";

            SumUtil.showMessage(null, message + ".\nCheck configuration file or repair installation", "Race Catcher", JOptionPane.WARNING_MESSAGE, null);
            throw new RuntimeException(message);
        }

        boolean enableOverheadCheckBox = false;
        byte option = 0;
        int runOverheadType = 0;
        // "1,p" parses to option 1 with runOverheadType 1 (production). "1,t" gives option 1 with
        // runOverheadType left at 0 (test). "2" gives option 2. A non-numeric mode makes
        // Byte.valueOf throw NumberFormatException out of the constructor.
        if (value.contains(",")) {
            String[] strs = value.split(",");
            option = Byte.valueOf(strs[0]);
            // Only "p", in any letter case, counts as production. Any other suffix leaves 0, and
            // that selects the Test box further down.
            if (strs[1].equalsIgnoreCase("p")) {
                runOverheadType = 1;
            }
        } else {
            option = Byte.valueOf(value);
        }
        // Restores the interval before the switch, so the stored choice stays selected even in
        // analysis mode, where the combo is then disabled.
        setComboBoxValue();
        switch (option) {
            case 1: {
                prevAnalysisOnState = true;
                mouseOverTxt1 = mouseOverTxtStartNewProjAnalysisOptionOn;

                prevProfileState = false;
                mouseOverTxt2 = mouseOverTxtProfileOptionOff;
                jComboProfileDumpInterval.setEnabled(false);
                enableOverheadCheckBox = true;
                break;
            }
            case 2: {
                prevProfileState = true;
                mouseOverTxt2 = mouseOverTxtProfileOptionOn;

                prevAnalysisOnState = false;
                mouseOverTxt1 = mouseOverTxtStartNewProjAnalysisOptionOff;
                jComboProfileDumpInterval.setEnabled(true);
                break;
            }

            // For any other number the code warns and carries on. Both flags stay false, the
            // tooltips stay null, the overhead boxes are disabled and the combo keeps its default
            // enabled state.
            default: {
                SumUtil.showMessage(null, "Not valid value for a key AGENT_START_OPTION", "Race Catcher", JOptionPane.WARNING_MESSAGE, null);
                break;
            }
        }

        jCheckBoxAnalysisON.setSelected(prevAnalysisOnState);
        jCheckBoxAnalysisON.setToolTipText(mouseOverTxt1);

        jCheckBoxProfile.setSelected(prevProfileState);
        jCheckBoxProfile.setToolTipText(mouseOverTxt2);

        // The overhead choice belongs to analysis mode only. save uses this enabled state to
        // decide whether to append an overhead letter.
        jCheckBoxProdOverhead.setEnabled(enableOverheadCheckBox);
        jCheckBoxTestOverhead.setEnabled(enableOverheadCheckBox);

        // Exactly one of the pair is always selected, so save finds a definite type. In profile
        // mode the selection is still set, just disabled.
        if (runOverheadType != 0) {
            jCheckBoxProdOverhead.setSelected(true);
        } else {
            jCheckBoxTestOverhead.setSelected(true);
        }
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        buttonGroup1 = new javax.swing.ButtonGroup();
        buttonGroup2 = new javax.swing.ButtonGroup();
        jCheckBoxAnalysisON = new javax.swing.JCheckBox();
        jCheckBoxProfile = new javax.swing.JCheckBox();
        jCheckBoxProdOverhead = new javax.swing.JCheckBox();
        jCheckBoxTestOverhead = new javax.swing.JCheckBox();
        jButtonOverheadProd = new javax.swing.JButton();
        jButtonTest = new javax.swing.JButton();
        jComboProfileDumpInterval = new javax.swing.JComboBox<>();
        jButtonSave = new javax.swing.JButton();

        setBackground(new java.awt.Color(240, 240, 240));
        setBorder(javax.swing.BorderFactory.createEtchedBorder());
        setForeground(java.awt.Color.black);
        setToolTipText(null);
        setFont(new java.awt.Font("DejaVu Sans", 0, 12)); // NOI18N
        // Minimum and maximum are equal and the dialog is made non-resizable, so the layout below
        // always works within 474 by 242.
        setMaximumSize(new java.awt.Dimension(474, 242));
        setMinimumSize(new java.awt.Dimension(474, 242));

        jCheckBoxAnalysisON.setBackground(new java.awt.Color(240, 240, 240));
        // buttonGroup1 makes Analysis On and Profile mutually exclusive. Clicking the already
        // selected box does not clear it, so the handlers see a selected box on every click.
        buttonGroup1.add(jCheckBoxAnalysisON);
        jCheckBoxAnalysisON.setFont(new java.awt.Font("DejaVu Sans", 0, 12)); // NOI18N
        jCheckBoxAnalysisON.setForeground(java.awt.Color.black);
        jCheckBoxAnalysisON.setText("Analysis On");
        jCheckBoxAnalysisON.setToolTipText(null);
        jCheckBoxAnalysisON.setBorder(javax.swing.BorderFactory.createCompoundBorder());
        jCheckBoxAnalysisON.setContentAreaFilled(false);
        jCheckBoxAnalysisON.setFocusPainted(false);
        jCheckBoxAnalysisON.setName("jCheckBoxAnalysisON"); // NOI18N
        jCheckBoxAnalysisON.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxAnalysisONActionPerformed(evt);
            }
        });

        jCheckBoxProfile.setBackground(new java.awt.Color(240, 240, 240));
        buttonGroup1.add(jCheckBoxProfile);
        jCheckBoxProfile.setFont(new java.awt.Font("DejaVu Sans", 0, 12)); // NOI18N
        jCheckBoxProfile.setForeground(java.awt.Color.black);
        jCheckBoxProfile.setText("Profile         UI Refresh Rate ");
        jCheckBoxProfile.setToolTipText(null);
        jCheckBoxProfile.setBorder(javax.swing.BorderFactory.createCompoundBorder());
        jCheckBoxProfile.setContentAreaFilled(false);
        jCheckBoxProfile.setFocusPainted(false);
        jCheckBoxProfile.setName("jCheckBoxProfile"); // NOI18N
        jCheckBoxProfile.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jCheckBoxProfileActionPerformed(evt);
            }
        });

        jCheckBoxProdOverhead.setBackground(new java.awt.Color(240, 240, 240));
        // buttonGroup2 pairs Production and Test the same way, so selecting one clears the other.
        buttonGroup2.add(jCheckBoxProdOverhead);
        jCheckBoxProdOverhead.setFont(new java.awt.Font("DejaVu Sans", 0, 12)); // NOI18N
        jCheckBoxProdOverhead.setForeground(java.awt.Color.black);
        jCheckBoxProdOverhead.setText("Production:");
        jCheckBoxProdOverhead.setToolTipText(null);
        jCheckBoxProdOverhead.setBorder(javax.swing.BorderFactory.createCompoundBorder());
        jCheckBoxProdOverhead.setContentAreaFilled(false);
        jCheckBoxProdOverhead.setName("jCheckBoxProdOverhead"); // NOI18N
        jCheckBoxProdOverhead.setOpaque(true);

        jCheckBoxTestOverhead.setBackground(new java.awt.Color(240, 240, 240));
        buttonGroup2.add(jCheckBoxTestOverhead);
        jCheckBoxTestOverhead.setFont(new java.awt.Font("DejaVu Sans", 0, 12)); // NOI18N
        jCheckBoxTestOverhead.setForeground(java.awt.Color.black);
        jCheckBoxTestOverhead.setText("Test:");
        jCheckBoxTestOverhead.setToolTipText(null);
        jCheckBoxTestOverhead.setBorder(javax.swing.BorderFactory.createCompoundBorder());
        jCheckBoxTestOverhead.setContentAreaFilled(false);
        jCheckBoxTestOverhead.setName("jCheckBoxTestOverhead"); // NOI18N
        jCheckBoxTestOverhead.setOpaque(true);

        jButtonOverheadProd.setBackground(new java.awt.Color(240, 240, 240));
        jButtonOverheadProd.setFont(new java.awt.Font("DejaVu Sans", 0, 12)); // NOI18N
        jButtonOverheadProd.setForeground(java.awt.Color.black);
        // The HTML underline, with no painted border or fill, makes this button look like a link.
        // The mouse listeners swap the cursor to match.
        jButtonOverheadProd.setText("<html><U>More information</U></html>");
        jButtonOverheadProd.setToolTipText(null);
        jButtonOverheadProd.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jButtonOverheadProd.setBorderPainted(false);
        jButtonOverheadProd.setContentAreaFilled(false);
        jButtonOverheadProd.setFocusPainted(false);
        jButtonOverheadProd.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
        jButtonOverheadProd.setName("jButtonOvereadProd"); // NOI18N
        jButtonOverheadProd.addMouseListener(new java.awt.event.MouseAdapter() {
            public void mouseExited(java.awt.event.MouseEvent evt) {
                jButtonOverheadProdMouseExited(evt);
            }
            public void mouseEntered(java.awt.event.MouseEvent evt) {
                jButtonOverheadProdMouseEntered(evt);
            }
        });
        jButtonOverheadProd.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonOverheadProdActionPerformed(evt);
            }
        });

        jButtonTest.setBackground(new java.awt.Color(240, 240, 240));
        jButtonTest.setFont(new java.awt.Font("DejaVu Sans", 0, 12)); // NOI18N
        jButtonTest.setForeground(java.awt.Color.black);
        // This button has no listeners and cannot take focus, so it only serves as a text note
        // beside the Test box.
        jButtonTest.setText("<html><left><xx>Overhead depends on application</xx></left></html>");
        jButtonTest.setToolTipText(null);
        jButtonTest.setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        jButtonTest.setBorderPainted(false);
        jButtonTest.setContentAreaFilled(false);
        jButtonTest.setFocusPainted(false);
        jButtonTest.setFocusable(false);
        jButtonTest.setName("jButtonTest"); // NOI18N

        jComboProfileDumpInterval.setBackground(java.awt.Color.white);
        jComboProfileDumpInterval.setFont(new java.awt.Font("DejaVu Sans", 0, 12)); // NOI18N
        jComboProfileDumpInterval.setForeground(java.awt.Color.black);
        jComboProfileDumpInterval.setMaximumRowCount(4);
        // The order of these entries is the contract with setComboBoxValue's index mapping. save
        // stores the selected text itself into p_interval. Adding, removing or reordering entries
        // means updating that mapping too.
        jComboProfileDumpInterval.setModel(new javax.swing.DefaultComboBoxModel<>(new String[] { "10 sec", "30 sec", "1 min", "2 min", "3 min", "4 min", "5 min", "10 min", "20 min", "30 min" }));
        jComboProfileDumpInterval.setToolTipText(null);
        jComboProfileDumpInterval.setMinimumSize(new java.awt.Dimension(70, 25));

        jButtonSave.setBackground(new java.awt.Color(240, 240, 240));
        jButtonSave.setFont(new java.awt.Font("DejaVu Sans", 0, 12)); // NOI18N
        jButtonSave.setForeground(java.awt.Color.black);
        jButtonSave.setText("Save"); // NOI18N
        jButtonSave.setToolTipText(null);
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                    .addComponent(jCheckBoxAnalysisON)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jCheckBoxProfile)
                        .addGap(29, 29, 29)
                        .addComponent(jComboProfileDumpInterval, javax.swing.GroupLayout.PREFERRED_SIZE, 109, javax.swing.GroupLayout.PREFERRED_SIZE)))
                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(jButtonSave, javax.swing.GroupLayout.PREFERRED_SIZE, 94, javax.swing.GroupLayout.PREFERRED_SIZE))
                    .addGroup(layout.createSequentialGroup()
                        .addGap(56, 56, 56)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addComponent(jCheckBoxProdOverhead)
                            .addComponent(jCheckBoxTestOverhead))
                        .addGap(18, 18, 18)
                        .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addGap(12, 12, 12)
                                .addComponent(jButtonTest, javax.swing.GroupLayout.DEFAULT_SIZE, 276, Short.MAX_VALUE))
                            .addComponent(jButtonOverheadProd))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(jCheckBoxAnalysisON)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxProdOverhead)
                    .addComponent(jButtonOverheadProd, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxTestOverhead)
                    .addComponent(jButtonTest, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 30, Short.MAX_VALUE)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(jCheckBoxProfile)
                    .addComponent(jComboProfileDumpInterval, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addGap(42, 42, 42)
                .addComponent(jButtonSave)
                .addContainerGap())
        );
    }// </editor-fold>//GEN-END:initComponents

    private void jCheckBoxAnalysisONActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxAnalysisONActionPerformed
        analysisCheckBoxClicked();
    }//GEN-LAST:event_jCheckBoxAnalysisONActionPerformed

    private void jCheckBoxProfileActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jCheckBoxProfileActionPerformed
        profileChecked();
    }//GEN-LAST:event_jCheckBoxProfileActionPerformed

    /**
     * Shows MainView's hand cursor while the pointer is over the link-style button. The exit
     * handler below restores the default cursor.
     */
    private void jButtonOverheadProdMouseEntered(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jButtonOverheadProdMouseEntered
        jButtonOverheadProd.setCursor(MainView.HandCursor);
    }//GEN-LAST:event_jButtonOverheadProdMouseEntered

    private void jButtonOverheadProdMouseExited(java.awt.event.MouseEvent evt) {//GEN-FIRST:event_jButtonOverheadProdMouseExited
        jButtonOverheadProd.setCursor(MainView.defaultCursor);
    }//GEN-LAST:event_jButtonOverheadProdMouseExited

    private void jButtonOverheadProdActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonOverheadProdActionPerformed
        showRaceCatcherOverheadPage();
    }//GEN-LAST:event_jButtonOverheadProdActionPerformed

    private void jButtonSaveActionPerformed(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_jButtonSaveActionPerformed
        save();

    }//GEN-LAST:event_jButtonSaveActionPerformed

    /**
     * Posts the open call with invokeLater, so it runs after the current event handling finishes
     * rather than inside the click.
     */
    public void showRaceCatcherOverheadPage() {
        final String url = "https://www.vendor.example/race-catcher-overhead";
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                SumUtil.openUri("https://www.vendor.example/race-catcher-overhead");
            }
        });
    }

    /**
     * Acts only when the box ends up selected. It turns off the interval combo, enables the
     * overhead pair and sets Profile's tooltip to its Off text.
     */
    public void analysisCheckBoxClicked() {
        if (jCheckBoxAnalysisON.isSelected()) {
            jCheckBoxAnalysisON.setToolTipText(mouseOverTxtStartNewProjAnalysisOptionOn);
            jCheckBoxProfile.setToolTipText(mouseOverTxtProfileOptionOff);

            jComboProfileDumpInterval.setEnabled(false);
            jCheckBoxProdOverhead.setEnabled(true);
            jCheckBoxTestOverhead.setEnabled(true);

        }
    }

    /**
     * Mirror of analysisCheckBoxClicked for profile mode. It enables the interval combo and
     * disables the overhead pair, which is also what tells save to write no overhead letter.
     */
    public void profileChecked() {
        if (jCheckBoxProfile.isSelected()) {
            jCheckBoxProfile.setToolTipText(mouseOverTxtProfileOptionOn);

            jCheckBoxAnalysisON.setToolTipText(mouseOverTxtStartNewProjAnalysisOptionOff);
            jComboProfileDumpInterval.setEnabled(true);
            jCheckBoxProdOverhead.setEnabled(false);
            jCheckBoxTestOverhead.setEnabled(false);

        }
    }

    /**
     * Builds a fresh panel each call, so the config is re-read every time the dialog opens.
     */
    public static void createAndShow(JFrame topWindow) {
        try {
            AgentStartOpts form = new AgentStartOpts();
            dlg = new javax.swing.JDialog(topWindow, "Agent Start Options");
            dlg.setIconImage(Const.iconMainImage);
            dlg.setContentPane(form);

            // Display the window.
            dlg.pack();
            // Because the dialog is modal, setVisible(true) below blocks the caller until the
            // dialog is closed.
            dlg.setModal(true);
            dlg.setResizable(false);
            SumUtil.centerOn(dlg, topWindow);
            SumUtil.getCenterPoint(dlg);
            dlg.setVisible(true);
        } catch (Exception e) {
            logger.error("Could not show agent start options", e);

        }

    }

    /**
     * Writes the current selection back to config. For example, Analysis On with Production writes
     * AGENT_START_OPTION "1,p". Profile with "30 sec" writes AGENT_START_OPTION "2" and p_interval
     * "30 sec".
     */
    private void save() {
        try {
            String start_option_val = "-1";
            String profile_option_val = "";
            String runOveheadType = "";

            // The enabled state of the overhead pair stands for analysis mode. When disabled, the
            // overhead letter stays empty.
            if (jCheckBoxProdOverhead.isEnabled()) {
                runOveheadType = "t"; // test
                if (jCheckBoxProdOverhead.isSelected()) {
                    runOveheadType = "p"; // production type
                }

            }

            if (jCheckBoxAnalysisON.isSelected()) {
                start_option_val = String.valueOf(1);
                // Writes "1,t" or "1,p", the comma form that the constructor splits on.
                sumConfig.setCommonValue("AGENT_START_OPTION", start_option_val + "," + runOveheadType);

            } else if (jCheckBoxProfile.isSelected()) {

                start_option_val = String.valueOf(2);
                profile_option_val = (String) jComboProfileDumpInterval.getSelectedItem();
                // Profile mode writes a bare "2" with no letter, so the next load falls back to
                // selecting Test. The interval is stored as the visible combo text, for example "2
                // min".
                sumConfig.setCommonValues(new String[] { "AGENT_START_OPTION", "p_interval" }, new String[] { start_option_val, profile_option_val });

            } else {
                // Reached when neither mode box is selected, for example after a load with an
                // unknown option. Nothing is written in that case.
                logger.error("unknown selection");
            }

        } catch (Exception e) {
            logger.error(e);
        }
    }

    /**
     * Maps the stored p_interval text back to a combo index, the reverse of what save stores.
     */
    private void setComboBoxValue() {
        // Index 2 is the "1 min" entry.
        int index = 2; // default
        String value = SumConfig.getInstance().getCommonValue("p_interval");
        if (value.isEmpty()) {
            index = 2; // default 1 min
        } else {
            try {
                // Splits on whitespace. For example, "10 min" becomes ["10", "min"], so len is 10
                // and the min branch picks index 7.
                String[] tmpA = value.split("\\s+");
                int len = Integer.valueOf(tmpA[0]);
                // Units are compared case-sensitively. Numbers that are not listed, such as "15
                // sec", leave index at 2.
                if (tmpA[1].equals("sec")) {
                    switch (len) {
                        case 10:
                            index = 0;
                            break;
                        case 30:
                            index = 1;
                            break;
                    }
                } else if (tmpA[1].equals("min")) {
                    switch (len) {
                        case 1:
                            index = 2;
                            break;
                        case 2:
                            index = 3;
                            break;
                        case 3:
                            index = 4;
                            break;
                        case 4:
                            index = 5;
                            break;
                        case 5:
                            index = 6;
                            break;
                        case 10:
                            index = 7;
                            break;
                        case 20:
                            index = 8;
                            break;
                        case 30:
                            index = 9;
                            break;
                    }
                } else { // default
                    logger.warn("unexpected format value on profile interval. Setting to default 1 min");
                    index = 2;
                }
            } catch (Exception e) {
                index = 2;
            }
        }
        // Runs before the constructor's switch decides whether the combo is enabled.
        jComboProfileDumpInterval.setSelectedIndex(index);

    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.ButtonGroup buttonGroup1;
    private javax.swing.ButtonGroup buttonGroup2;
    private javax.swing.JButton jButtonOverheadProd;
    private javax.swing.JButton jButtonSave;
    private javax.swing.JButton jButtonTest;
    private javax.swing.JCheckBox jCheckBoxAnalysisON;
    private javax.swing.JCheckBox jCheckBoxProdOverhead;
    private javax.swing.JCheckBox jCheckBoxProfile;
    private javax.swing.JCheckBox jCheckBoxTestOverhead;
    /**
     * Declared as a raw JComboBox, so save casts getSelectedItem to String.
     */
    private javax.swing.JComboBox jComboProfileDumpInterval;
    // End of variables declaration//GEN-END:variables
}
