/*
 * A modal Swing panel that collects an IP address, a user name and a private key path for a remote
 * machine, stores them as a single line in a text file, and runs a bash utility script against
 * each stored line. createAndShow builds the file path, may fetch an IP over HTTP, and builds the
 * panel; the constructor turns a comma list into a name-to-IP map before load fills the combo box
 * and fields from the file or from that map. save writes the file, and it is the only step that
 * enables the action button, so each dialog session needs a save of a complete entry before an
 * action can run. The action button maps its label to an action type; submitActionToAggregator
 * then reads the file back and queues copyFiltersEtc on the event thread. copyFiltersEtc starts
 * one process per line and hands each one to a SumEnablePainter kept in MainView.SEP.
 */
package sum.ee.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;
import sum.util.FileReader2;
import sum.util.FileUtils;
import sum.util.HttpUtil;
import sum.util.OsUtils;
import sum.util.HttpUtils;
import sum.util.RecordEntry;
import sum.util.SumConfig;

/**
 * Pushes filters and knowledge actions to the cloud AP machine
 */
public class PushFiltersToCloudAggregatorPanel extends javax.swing.JPanel {
    private final static Logger logger = Logger.getLogger(PushFiltersToCloudAggregatorPanel.class.getName());
    /**
     * File name placed under the sum_enable_machines folder of the config directory by
     * createAndShow; that file is the one read by load and submitActionToAggregator and written by
     * save.
     */
    public static final String AggDestFilters = "agg_filter.txt";
    /**
     * Resolved by copyFiltersEtc in the bin folder that sits beside the LIB path.
     */
    private static final String UtilityScrypt = "ssh_utility.sh";
    /**
     * Action types picked by jButtonACTIONActionPerformed from the button label; copyFiltersEtc
     * uses them to choose the progress title, the final trace header and the last script argument.
     */
    protected static final String ActionCopy = "copy";
    protected static final String ActionRepub = "publish";
    protected static final String ActionClear = "clear";
    protected static final String ActionRefreshNm = "refreshNm";

    /**
     * Holds the first field of each agent entry as key and its third field as value; a repeated
     * name keeps the last IP, and because it is a HashMap the IPs reach the combo box in no set
     * order.
     */
    private final HashMap<String, String> sgName_IP_map = new HashMap<String, String>();

    /**
     * Set by setDialog after construction; used as the parent of the save confirmation and the
     * Windows message, and passed on to the progress panel.
     */
    JDialog _dlg;

    private final String dataSourcePath;
    /**
     * Kept as passed, even when null; jButtonACTIONActionPerformed lowercases it, so the button
     * can only be handled when a label was given.
     */
    private final String actionButtonText;

    /**
     * Shared with the combo box, so items added through either one appear in both;
     * jComboIpAddressActionPerformed appends typed values here.
     */
    DefaultComboBoxModel<String> model = new DefaultComboBoxModel<String>();

    public PushFiltersToCloudAggregatorPanel(String dataSourcePath, String actionButton, String agentList) {
        // Must run first, since every widget field used below is created there.
        initComponents();

        jComboIpAddress.removeAllItems();

        actionButtonText = actionButton;
        // A null label keeps the default text set in initComponents.
        if (actionButton != null)
            jButtonACTION.setText(actionButton);

        this.dataSourcePath = dataSourcePath;

        if (agentList != null) {
            String[] lines = agentList.split(",,");
            for (String line : lines) {
                String[] values = line.split(",");
                String name = values[0];
                String ip = values[2];
                sgName_IP_map.put(name, ip);
            }
        }
        // Runs after the map is filled, because load falls back to the map's IPs when the file is
        // missing or empty.
        load(null);
        // Stays disabled until save writes a complete entry, even when load found one in the file.
        jButtonACTION.setEnabled(false);
    }

    /**
     * Builds <configDir>/sum_enable_machines/agg_filter.txt and opens a modal dialog holding a new
     * panel; the button text serves both as the dialog title and as the action label.
     */
    protected static void createAndShow(String actionButtonText) {
        try {
            SumConfig sumConfig = SumConfig.getInstance();
            String cfgDir = sumConfig.getConfigDir();
            String cfgFile = cfgDir + File.separator + "sum_enable_machines" + File.separator + PushFiltersToCloudAggregatorPanel.AggDestFilters;

            JFrame parentFrame = RaceCatcher.getMainView().getFrame();

            String pubIP = null;
            String srvAdmin = sumConfig.getServerValue("LICENSE_SRV_IUSER");

            // The remote lookup runs only when the LICENSE_SRV_IUSER value has no "@"; otherwise
            // pubIP stays null and the panel gets no agent map.
            if (!srvAdmin.contains("@"))
                pubIP = getPubIPAddressOfAPMachine(srvAdmin, sumConfig.getServerValue("LICENSE_SRV_IUSERPWD"));

            final PushFiltersToCloudAggregatorPanel panel = new PushFiltersToCloudAggregatorPanel(cfgFile, actionButtonText, pubIP);
            final JDialog dlg = new JDialog(parentFrame, actionButtonText);
            dlg.setIconImage(Const.iconMainImage);
            dlg.setContentPane(panel);
            dlg.pack();
            // Because the dialog is modal, setVisible below blocks until it closes, so setDialog
            // has to happen before it.
            dlg.setModal(true);
            dlg.setResizable(false);
            SumUtil.centerOn(dlg, parentFrame);
            SumUtil.installEscapeClose(dlg);
            panel.setDialog(dlg);
            dlg.setVisible(true);
        } catch (Exception e) {
            // Any failure, such as a missing server value or a lookup error, is only logged and no
            // dialog appears.
            logger.error(e, e);
        }
    }

    /**
     * A non-null second text marks an error: both labels turn red; otherwise the second label is
     * cleared and both turn blue. The progress panel's dialog is then disposed later on the event
     * thread, after the labels are set.
     */
    protected void setResultLabelText(String text, final String text2, final SumEn_FiltersCpyPanel copyFiltersPanel) {
        jLabelResult.setText(text);
        if (text2 != null) {
            jLabResult2.setText(text2);
            jLabelResult.setForeground(Color.red);
            jLabResult2.setForeground(Color.red);
        } else {
            jLabResult2.setText("");
            jLabelResult.setForeground(Color.BLUE);
            jLabResult2.setForeground(Color.BLUE);
        }
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                JDialog dlg = copyFiltersPanel.getDlg();
                if (dlg != null)
                    dlg.dispose();
            }
        });
    }

    /**
     * Builds the widgets, wires each button to its handler and lays them out with a GroupLayout in
     * a fixed 864x290 area.
     */
    private void initComponents() {
        jLabel_IP = new JLabel();
        jLabelUserName = new JLabel();
        jLabelExamplename = new JLabel();
        jTextFieldUser = new JTextField();
        jLabel_PrivateKey = new JLabel();
        jTextFieldPrivateKey = new JTextField();
        jButtonClear = new JButton();
        jButtonReload = new JButton();
        jButtonBrowseprivateKey = new JButton();
        jButtonSave = new JButton();
        jButtonACTION = new JButton();
        jLabelResult = new JLabel();
        jLabResult2 = new JLabel();
        filler1 = new javax.swing.Box.Filler(new Dimension(0, 0), new Dimension(0, 0), new Dimension(32767, 32767));
        jComboIpAddress = new JComboBox<String>();

        setBorder(BorderFactory.createTitledBorder("AP Machine (Aggregator - Publisher) information"));
        setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        // Equal minimum, maximum and preferred sizes fix the panel size, which matches the dialog
        // being set non-resizable.
        setMaximumSize(new Dimension(864, 290));
        setMinimumSize(new Dimension(864, 290));
        setPreferredSize(new Dimension(864, 290));

        jLabel_IP.setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        jLabel_IP.setText("IP address:");
        jLabel_IP.setToolTipText(null);

        jLabelUserName.setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        jLabelUserName.setText("User name:");
        jLabelUserName.setToolTipText(null);

        jLabelExamplename.setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        jLabelExamplename.setText("examples: ubuntu, ec2-user");

        jTextFieldUser.setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        jTextFieldUser.setToolTipText(null);

        jLabel_PrivateKey.setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        jLabel_PrivateKey.setText("Private key path:");
        jLabel_PrivateKey.setToolTipText(null);

        jButtonClear.setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        jButtonClear.setText("Clear");
        jButtonClear.setToolTipText(null);
        jButtonClear.setMaximumSize(new Dimension(57, 27));
        jButtonClear.setMinimumSize(new Dimension(57, 27));
        jButtonClear.setPreferredSize(new Dimension(57, 27));
        jButtonClear.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonClearActionPerformed(evt);
            }
        });

        jButtonReload.setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        jButtonReload.setText("Reload saved values");
        jButtonReload.setToolTipText(null);
        jButtonReload.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonReloadActionPerformed(evt);
            }
        });

        jButtonBrowseprivateKey.setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        jButtonBrowseprivateKey.setText("Browse");
        jButtonBrowseprivateKey.setToolTipText(null);
        jButtonBrowseprivateKey.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonBrowseprivateKeyActionPerformed(evt);
            }
        });

        jButtonSave.setFont(new Font("DejaVu Sans", 0, 12));// NOI18N
        jButtonSave.setText("Save");
        jButtonSave.setToolTipText(null);
        jButtonSave.setMaximumSize(new Dimension(57, 27));
        jButtonSave.setMinimumSize(new Dimension(57, 27));
        jButtonSave.setPreferredSize(new Dimension(57, 27));
        jButtonSave.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonSaveActionPerformed(evt);
            }
        });

        jButtonACTION.setFont(new Font("DejaVu Sans", 1, 12));// NOI18N
        // Default label; it maps to the clear action in jButtonACTIONActionPerformed and is
        // replaced whenever the constructor gets a non-null label.
        jButtonACTION.setText("      Reset Cloud Reliability Knowledge      ");
        jButtonACTION.setToolTipText(null);
        // The handler does not use this command string; it chooses the action from
        // actionButtonText.
        jButtonACTION.setActionCommand("Copy filters to Cloud machine(s)\nReset Cloud Reliability Knowledge");
        jButtonACTION.setMaximumSize(new Dimension(322, 27));
        jButtonACTION.setMinimumSize(new Dimension(322, 27));
        jButtonACTION.setPreferredSize(new Dimension(322, 27));

        jButtonACTION.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jButtonACTIONActionPerformed(evt);
            }
        });

        jLabelResult.setForeground(Color.blue);
        // Starting hint, split over two labels, about the SSH host-key prompt on the console;
        // setResultLabelText overwrites both.
        jLabelResult.setText(" Look for \"continue connecting (yes/no)?\" prompt on the command console ");
        jLabelResult.setToolTipText(null);

        jLabResult2.setForeground(Color.blue);
        jLabResult2.setText("  where you typed \"sumui\" if the remote  machine was not yet authorized by you");
        jLabResult2.setToolTipText(null);

        // Editable so a new IP can be typed; the listener below adds the typed value to the model
        // so that save can find it by index.
        jComboIpAddress.setEditable(true);
        jComboIpAddress.setModel(model);
        jComboIpAddress.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                jComboIpAddressActionPerformed(evt);
            }
        });


        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        // Columns: labels on the left; combo, user field and key path with their buttons in the
        // middle; the action button centred below and the second result label across the bottom.
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(layout.createSequentialGroup()
                                .addContainerGap()
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addComponent(jLabel_IP, GroupLayout.PREFERRED_SIZE, 112, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabelUserName, GroupLayout.PREFERRED_SIZE, 106, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabel_PrivateKey, GroupLayout.PREFERRED_SIZE, 110, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                .addGroup(layout.createSequentialGroup().addComponent(jLabelResult, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                                                .addGap(155, 155, 155))
                                                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 40, Short.MAX_VALUE)
                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                                                .addGroup(layout.createSequentialGroup()
                                                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
                                                                                        .addComponent(jTextFieldUser)
                                                                                        .addComponent(jComboIpAddress, 0, 201, Short.MAX_VALUE))
                                                                        .addGap(18, 18, 18)
                                                                        .addComponent(jLabelExamplename, GroupLayout.PREFERRED_SIZE, 243, GroupLayout.PREFERRED_SIZE))
                                                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                                                .addGroup(layout.createSequentialGroup()
                                                                                        .addComponent(jButtonReload, GroupLayout.PREFERRED_SIZE, 169, GroupLayout.PREFERRED_SIZE)
                                                                                        .addGap(86, 86, 86)
                                                                                        .addComponent(jButtonSave, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE))
                                                                                .addGroup(layout.createSequentialGroup()
                                                                                        .addComponent(jTextFieldPrivateKey, GroupLayout.PREFERRED_SIZE, 454, GroupLayout.PREFERRED_SIZE)
                                                                                        .addGap(86, 86, 86)
                                                                                        .addComponent(jButtonBrowseprivateKey, GroupLayout.PREFERRED_SIZE, 99, GroupLayout.PREFERRED_SIZE)))
                                                                .addComponent(jButtonClear, javax.swing.GroupLayout.Alignment.TRAILING, GroupLayout.PREFERRED_SIZE, 100, GroupLayout.PREFERRED_SIZE))
                                                        .addGap(43, 43, 43)))
                                )
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(223, 223, 223)
                                        .addComponent(jButtonACTION, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(filler1, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                                        .addContainerGap()
                                )
                                .addGroup(layout.createSequentialGroup().addContainerGap().addComponent(jLabResult2, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
        // Rows from top to bottom: IP with Reload and Save, user name, key path with Browse, Clear
        // beside the first result label, the second result label, then the action button.
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                .addGap(27, 27, 27)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabel_IP)
                                                .addComponent(jButtonReload)
                                                .addComponent(jButtonSave, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jComboIpAddress, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                .addComponent(jLabelUserName)
                                                .addComponent(jTextFieldUser, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabelExamplename)
                                )
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addComponent(jButtonBrowseprivateKey, javax.swing.GroupLayout.Alignment.TRAILING)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                                        .addComponent(jLabel_PrivateKey, GroupLayout.PREFERRED_SIZE, 23, GroupLayout.PREFERRED_SIZE)
                                                        .addComponent(jTextFieldPrivateKey, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                                .addGap(18, 18, 18)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(jButtonClear, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(jLabelResult, GroupLayout.PREFERRED_SIZE, 26, GroupLayout.PREFERRED_SIZE))
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                .addComponent(jLabResult2, GroupLayout.PREFERRED_SIZE, 25, GroupLayout.PREFERRED_SIZE)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                        .addGroup(layout.createSequentialGroup()
                                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 11, Short.MAX_VALUE)
                                                .addComponent(jButtonACTION, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                                                .addGap(9, 9, 9))
                                        .addGroup(layout.createSequentialGroup().addGap(18, 18, 18)
                                                .addComponent(filler1, GroupLayout.DEFAULT_SIZE, 17, Short.MAX_VALUE)
                                                .addContainerGap())
                                )
                        )
        );
    }

    /**
     * Clears only the on-screen fields; the saved file and the action button state stay as they
     * were.
     */
    private void jButtonClearActionPerformed(ActionEvent evt) {
        nextAction();
    }

    private void jButtonReloadActionPerformed(ActionEvent evt) {
        reload();
    }

    /**
     * A null result leaves the key path unchanged; otherwise the chosen file's path replaces it.
     */
    private void jButtonBrowseprivateKeyActionPerformed(ActionEvent evt) {
        String title = "Select Private Key File";
        File fl = (new FileViewFrame("")).selectSingleFile(title);
        if (fl != null)
            jTextFieldPrivateKey.setText(fl.getPath());
    }

    private void jButtonSaveActionPerformed(ActionEvent evt) {
        save();
    }

    /**
     * The lowercased label is tested in order: "filters" or "copy" gives copy, then "publish",
     * then "refresh", and anything else gives clear. For example, "Re-Publish Knowledge" becomes
     * "re-publish knowledge", which contains "publish", so ActionRepub is chosen; a label holding
     * both "copy" and "publish" maps to copy.
     */
    private void jButtonACTIONActionPerformed(ActionEvent evt) {
        String actionType = null;
        String a = actionButtonText.toLowerCase();

        if (a.contains("filters") || a.contains("copy"))
            actionType = ActionCopy;
        else if (a.contains("publish"))
            actionType = ActionRepub;
        else if (a.contains("refresh"))
            actionType = ActionRefreshNm;
        else
            actionType = ActionClear;
        submitActionToAggregator(actionType);

    }

    /**
     * Fires on selection changes and on Enter in the editable field; a value not already in the
     * model is appended, so typing the same IP twice adds it only once.
     */
    private void jComboIpAddressActionPerformed(ActionEvent evt) {
        String selected = (String) jComboIpAddress.getSelectedItem();
        if (selected == null || selected.isEmpty())
            return;

        boolean found = false;
        for (int i = 0, cnt = model.getSize(); i < cnt; i++)
            if (model.getElementAt(i).equals(selected)) {
                found = true;
                break;
            }

        if (!found)
            model.addElement(selected);
    }

    /**
     * Leaves the file and the enabled state of the action button untouched.
     */
    public void nextAction() {
        jTextFieldUser.setText("");
        jComboIpAddress.removeAllItems();
        jTextFieldPrivateKey.setText("");
    }

    private void reload() {
        // load only appends to the combo box, so it is emptied first; otherwise each reload would
        // duplicate the IPs.
        jComboIpAddress.removeAllItems();
        load(null);
    }

    /**
     * Shows one message and returns false at the first failing check, in this order: empty fields
     * (all listed together, one per line), IPv4 format, a path ending in a separator, and a key
     * file that does not exist or is not a regular file.
     */
    private boolean validateFields(String userIp, String user, String filePath) {
        if (userIp.isEmpty() || user.isEmpty() || filePath.isEmpty()) {
            StringBuilder sb = new StringBuilder();

            if (userIp.isEmpty()) {
                sb.append("Missing entry - IP address");
            }
            if (user.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append("Missing entry - User name");
            }
            if (filePath.isEmpty()) {
                if (sb.length() > 0) {
                    sb.append("\n");
                }
                sb.append("Missing entry - Private key path");
            }

            SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), sb.toString(), "Information", JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }

        if (!ipValidator(userIp)) {
            SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), "IP address does not match to IPv4 format", "Information", JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }

        if (filePath.endsWith("/") || filePath.endsWith("\\")) {
            SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), "Path to private key entry is invalid: file name is missing.", "Information", JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }

        File fl = new File(filePath);
        if (!(fl.exists() && fl.isFile())) {
            SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), "Private key entry is invalid - file not found on this machine.", "Information", JOptionPane.INFORMATION_MESSAGE, null);
            return false;
        }
        return true;
    }

    /**
     * Three cases: a missing file or a file with only whitespace lists the map's IPs; otherwise
     * the first line that parses fills the fields. A null argument means the panel's own data
     * file.
     */
    private void load(File fl) {
        String data;

        try {
            if (fl == null)
                fl = new File(dataSourcePath);

            if (fl.exists()) {
                // Trimming makes a file that holds only whitespace or newlines count as empty.
                data = FileReader2.readFile(fl).trim();

                if (data.isEmpty()) {
                    if (!sgName_IP_map.isEmpty()) {
                        for (String key : sgName_IP_map.keySet()) {
                            String ip = sgName_IP_map.get(key);
                            jComboIpAddress.addItem(ip);
                        }
                    }
                    return;
                }
                String[] lines = data.split("\n");

                int ll = lines.length;
                for (int i = 0; i < ll; i++) {
                    String line = lines[i];
                    String[] values = line.split(",");

                    int size = values.length;

                    // A line without a comma yields one value and is skipped; if that happens on
                    // the first line, nothing fills the fields.
                    if (size > 1) {
                        RecordEntry nameTriple = new RecordEntry();

                        // Fields may appear in any order here. Unknown prefixes are ignored, and a
                        // missing field leaves its value at the RecordEntry default.
                        for (String value : values) {
                            if (value.startsWith("ip=")) {
                                nameTriple.setPrimary(value.substring("ip=".length()));
                            } else if (value.startsWith("name=")) {
                                nameTriple.setSecondary(value.substring("name=".length()));
                            } else if (value.startsWith("key=")) {
                                nameTriple.setTertiary(value.substring("key=".length()));
                            }
                        }
                        // only the first saved entry fills the fields
                        if (i == 0) {
                            // When agent IPs are known they replace the saved IP in the combo box,
                            // while the saved user name and key path are still shown.
                            if (sgName_IP_map.isEmpty()) {
                                jComboIpAddress.addItem(nameTriple.getPrimary());
                            } else {
                                for (String key : sgName_IP_map.keySet()) {
                                    String ip = sgName_IP_map.get(key);
                                    jComboIpAddress.addItem(ip);
                                }
                            }

                            jTextFieldUser.setText(nameTriple.getSecondary());
                            jTextFieldPrivateKey.setText(nameTriple.getTertiary());
                        }
                    }
                }
            } else if (!sgName_IP_map.isEmpty()) {
                for (String key : sgName_IP_map.keySet()) {
                    String ip = sgName_IP_map.get(key);
                    jComboIpAddress.addItem(ip);
                }
            }
        } catch (Exception e) {
            // A failure while reading is only logged, which can leave the fields partly filled.
            logger.error(e, e);
        }
    }

    protected final JDialog getDlg() {
        return _dlg;
    }

    private void setDialog(JDialog dlg) {
        _dlg = dlg;
    }

    private boolean ipValidator(String ipAddr) {
        if (ipAddr.isEmpty())
            return false;

        // Checked before splitting because split drops trailing empty strings: "1.2.3.4." would
        // otherwise give four valid parts.
        if (ipAddr.startsWith(".") || ipAddr.endsWith(".")) {
            return false;
        }

        String[] parts = ipAddr.split("\\.");
        if (parts.length != 4) {
            return false;
        }

        try {
            for (String s : parts) {
                // Integer.valueOf throws NumberFormatException for an empty part, as in "1..2.3",
                // or for non-digits; the catch below turns that into false.
                int i = Integer.valueOf(s);

                if ((i < 0) || (i > 255)) {
                    return false;
                }
            }
        } catch (Exception ex) {
            return false;
        }
        return true;
    }


    /**
     * Writes either one complete line or empty content to the data file, then enables the action
     * button only when a line was written.
     */
    public void save() {
        StringBuilder sb = new StringBuilder();
        File fl = new File(dataSourcePath);

        // getSelectedIndex looks for the selected item in the model; -1 leaves the IP empty, which
        // leads to the overwrite prompt below.
        int index = jComboIpAddress.getSelectedIndex();
        String ip = "";
        if (index != -1)
            ip = jComboIpAddress.getItemAt(index);

        String user = jTextFieldUser.getText().trim();
        String privateKey = jTextFieldPrivateKey.getText().trim();

        // With any field empty the user must confirm; any answer other than 0 (Yes) returns
        // without writing, and confirming writes empty content.
        if (ip.isEmpty() || user.isEmpty() || privateKey.isEmpty()) {
            if (0 != SumUtil.showDialogWithIcon(_dlg, "At least one of entry fields is empty. \nOld data if existed, will be removed.\n Proceed ?", "Confirm overwrite", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null)) {
                return;
            }
            sb.append("");
        } else {
            if (!validateFields(ip, user, privateKey))
                return;

            sb.append("ip=").append(ip).append(",");
            sb.append("name=").append(user).append(",");
            sb.append("key=").append(privateKey).append("\n");
        }

        // Parent folders are created only when the file itself does not exist yet.
        if (!fl.exists()) {
            File dir = fl.getParentFile();
            if (!dir.exists()) {
                dir.mkdirs();
                dir.setWritable(true);
                dir.setReadable(true);
            }
        }

        FileUtils.writeStringToFile(fl, sb.toString());

        // A non-empty write is the only way the action button becomes enabled.
        if (sb.toString().length() > 0) {
            jButtonACTION.setEnabled(true);
        } else {
            jButtonACTION.setEnabled(false);
        }
    }

    /**
     * Works from the saved file, not from the on-screen fields, so unsaved edits are not used;
     * with empty content it only logs a warning.
     */
    public void submitActionToAggregator(String actionType) {
        final String content;

        final File fl = new File(dataSourcePath);
        content = FileReader2.readFile(fl).trim();

        if (content.isEmpty()) {
            logger.warn("No data to access cloud AP machine was found in " + fl.getPath());
            return;
        }

        // The work is queued on the event thread; the finally block restores the cursor even after
        // the early return on Windows.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                setCursor(MainView.waitCursor);
                try {
                    if (OsUtils.isWindows()) {
                        SumUtil.showMessage(_dlg, "This functionality is available only from Linux or MAC machines", "Information", JOptionPane.INFORMATION_MESSAGE, null);
                        return;
                    }

                    copyFiltersEtc(content, actionType);

                } finally {
                    setCursor(MainView.defaultCursor);
                }
            }
        });
    }

    /**
     * Chooses the progress texts for the action, finds the utility script, and then for each saved
     * line starts "/bin/bash script key user ip arg" in the temp directory, with a painter
     * watching each process.
     */
    protected final void copyFiltersEtc(String content, String actionType) {
        SumConfig conf = null;
        String tmpDir = System.getProperty("java.io.tmpdir");
        String title;
        String traceFinalHeader;

        conf = SumConfig.getInstance();

        if (actionType.equalsIgnoreCase(ActionCopy)) {
            title = "Copy progress";
            traceFinalHeader = "Race Catcher filters copy has ended";
        } else if (actionType.equalsIgnoreCase(ActionRepub)) {
            title = "Re-Publish Knowledge Progress";
            traceFinalHeader = "Republish Knowledge has ended";
        } else if (actionType.equals(ActionClear)) {
            title = "Reset Knowledge Progress";
            traceFinalHeader = "Reset Knowledge has ended";
        } else if (actionType.equals(ActionRefreshNm)) {
            title = "Refresh  Node Progress";
            traceFinalHeader = "Refresh Node has ended";
        } else {
            logger.error("Unknown condition: acton type = " + actionType);
            return;
        }

        String libPath = conf.getCommonValue("LIB");
        // Drops the last four characters of LIB and appends "bin": "/opt/rc/lib/" becomes
        // "/opt/rc/bin"; this assumes LIB ends with a four-character piece such as "lib/".
        String binPath = libPath.substring(0, libPath.length() - 4) + "bin";
        String script = binPath + File.separator + UtilityScrypt;

        File flScript = new File(script);

        if (!flScript.exists()) {
            SumUtil.showMessage(this, script, "Error: Script not found", JOptionPane.ERROR_MESSAGE, null);
            return;
        }

        // Execute permission is set when missing, although the script is run through /bin/bash
        // below.
        if (!flScript.canExecute())
            flScript.setExecutable(true);

        // A single progress panel is shared by every line processed below.
        SumEn_FiltersCpyPanel copyFiltersPanel = SumEn_FiltersCpyPanel.createAndShow(this, title, getDlg());

        String[] lines = content.split("\n");
        // Counts down once per line, so only the last line's painter gets true: with three lines
        // the counter reads 2, 1, then 0.
        int counter = lines.length;

        for (String aContent : lines) {
            String userIp;
            --counter;

            // Fields are read by position here (0 = ip, 1 = name, 2 = key), unlike load, which
            // accepts any order; a missing prefix gives an empty string, and fewer than three
            // fields throws, which is logged and skips that line.
            String[] values = aContent.split(",");

            try {
                // For a three-field line this gives six slots: bash, script, key, user, ip and the
                // action argument; k starts at 1, so each ++k fills slots 2 to 5.
                int len = 2 + values.length + 1;
                String[] cmd = new String[len];

                cmd[0] = "/bin/bash";
                cmd[1] = script;
                int k = 1;

                String value = values[0];
                userIp = "";
                if (value.startsWith("ip=")) {
                    userIp = value.substring("ip=".length());
                }

                value = values[1];
                String user = "";
                if (value.startsWith("name=")) {
                    user = value.substring("name=".length());
                }

                value = values[2];
                String prvKey = "";
                if (value.startsWith("key=")) {
                    prvKey = value.substring("key=".length());
                }

                cmd[++k] = prvKey;
                cmd[++k] = user;
                cmd[++k] = userIp;

                String successMsg;
                String failureMsg;

                if (actionType.equalsIgnoreCase(ActionCopy)) {
                    // The copy action passes the NEXT_RUN folder as its last argument and first
                    // makes sure the three marker files exist there; createNewFile throws if that
                    // folder is missing.
                    String nextRunPath = conf.getCommonValue("NEXT_RUN");
                    cmd[++k] = nextRunPath;

                    File trg = new File(nextRunPath + File.separator + ".proj_dns");
                    if (!trg.exists()) {
                        trg.createNewFile();
                    }

                    trg = new File(nextRunPath + File.separator + ".proj_filter_in");
                    if (!trg.exists()) {
                        trg.createNewFile();
                    }

                    trg = new File(nextRunPath + File.separator + ".method_dns");
                    if (!trg.exists()) {
                        trg.createNewFile();
                    }

                    successMsg = "Process Copy filters has started";
                    failureMsg = "Failed to start process to 'Copy filters to cloud server'";
                } else if (actionType.equalsIgnoreCase(ActionClear)) {
                    cmd[++k] = "clearkb";
                    successMsg = "Process Clear knowledge has started";
                    failureMsg = "Failed to start process to 'Clear knowledge on cloud server'";
                } else if (actionType.equalsIgnoreCase(ActionRepub)) {
                    cmd[++k] = "republish";
                    successMsg = "Process Re-Publish knowledge has started";
                    failureMsg = "Failed to start process to 'Republish knowledge on cloud server'";
                } else if (actionType.equalsIgnoreCase(ActionRefreshNm)) {
                    cmd[++k] = "refreshNm";
                    successMsg = "Process Refresh Node has started";
                    failureMsg = "Failed to start process to 'Refresh Node on cloud server'";
                } else {
                    logger.error("unknown action type " + actionType);
                    return;
                }

                // Each process runs with the system temp directory as its working directory.
                ProcessBuilder processBuilder = new ProcessBuilder(cmd);
                File dir = new File(tmpDir);

                processBuilder.directory(dir);

                // start throws an IOException when the process cannot be launched; that is caught
                // below and only logged.
                Process process = processBuilder.start();

                if (process == null) {
                    logger.error(failureMsg);
                    continue;
                }

                // Calls stopWatcher on the painter stored before, which includes the one started
                // for the previous line of this same loop.
                if (MainView.SEP != null) {
                    MainView.SEP.stopWatcher();
                }
                logger.info(successMsg);

                // Only the painter for the last line gets true for its third argument, together
                // with the final trace header.
                MainView.SEP = new SumEnablePainter(process, copyFiltersPanel, (counter == 0), traceFinalHeader);
                MainView.SEP.start();
            } catch (Exception e1) {
                logger.error(e1, e1);
            } catch (Error e1) {
                logger.error(e1.toString());
            }
        }
    }

    // Variables declaration
    private Box.Filler filler1;
    /**
     * Enabled only by save after it writes a complete entry.
     */
    private JButton jButtonACTION;
    private JButton jButtonBrowseprivateKey;
    private JButton jButtonClear;
    private JButton jButtonReload;
    private JButton jButtonSave;
    protected JComboBox<String> jComboIpAddress;
    private JLabel jLabResult2;
    private JLabel jLabelExamplename;
    private JLabel jLabelResult;
    private JLabel jLabelUserName;
    private JLabel jLabel_IP;
    private JLabel jLabel_PrivateKey;
    private JTextField jTextFieldPrivateKey;
    private JTextField jTextFieldUser;

    private static String getPubIPAddressOfAPMachine(String user, String pwd) {
        String url = SumUtil.buildLicenseUrl("upipoap");

        // Any result other than "Success" counts as unavailable.
        if (!HttpUtil.checkUrlAvailable(url).equals("Success")) {
            String text = "Server is unavailable";
            logger.warn(text);
            SumUtil.showStatus(text, Color.RED, 2000);
            return null;
        }
        String pubIP = null;
        Map<String, String> formParam = new HashMap<String, String>();
        formParam.put("todo", "get_ip");
        formParam.put("user", user);
        formParam.put("pwd", pwd);

        try {
            String reply[];
            // Starts at -1 so that no switch case matches if it is never set.
            int status = -1;
            String msg;

            reply = HttpUtils.requestLines(url, "POST", formParam);
            status = SumUtil.getStatusCode(reply);
            msg = SumUtil.getStatusMessage(reply);
            switch (status) {
                case 0:
                    // process reply
                    pubIP = msg;
                    break;
                case 32:
                    logger.error("invalid input");
                    break;
                case 102:
                    logger.warn(msg);
                    break;
            }
        } catch (IOException e4) {
            logger.error(e4);
        } catch (Exception e5) {
            logger.error(e5);
        }

        return pubIP;
    }
}
