/*
 * Read-only panel showing explanatory text about license choices in a scrolling text area, laid
 * out with GroupLayout. The colors and font come from the application's resource map for this
 * class. setTextAreaText replaces the default text with spaced-out content.
 */
package sum.ee.ui;

import javax.swing.JPanel;

public class LicenseChoicePanel extends JPanel {

    public LicenseChoicePanel() {
        initComponents();
    }

    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        jTextArea1 = new javax.swing.JTextArea();

        setBorder(javax.swing.BorderFactory.createEmptyBorder(1, 1, 1, 1));
        setName("Form"); // NOI18N

        jScrollPane1.setName("jScrollPane1"); // NOI18N

        // Background, foreground and font are looked up under keys prefixed "jTextArea1." in this
        // panel's resource map.
        org.jdesktop.application.ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(RaceCatcher.class).getContext().getResourceMap(LicenseChoicePanel.class);
        jTextArea1.setBackground(resourceMap.getColor("jTextArea1.background")); // NOI18N
        jTextArea1.setColumns(20);
        jTextArea1.setEditable(false);
        jTextArea1.setFont(resourceMap.getFont("jTextArea1.font")); // NOI18N
        jTextArea1.setForeground(resourceMap.getColor("jTextArea1.foreground")); // NOI18N
        // Seven rows and twenty columns only size the text area itself; the layout gives the
        // scroll pane a preferred 520 by 144 and lets it grow without limit.
        jTextArea1.setRows(7);
        jTextArea1.setText("\nFree for open source - select if you want to analyze open source only. You will receive free license configuration.\n\nPurchase license - select to purchase license to analyze a proprietary code.\n\nEnter license - select to enter the license parameters you received in email.");
        jTextArea1.setToolTipText(null);
        jTextArea1.setName("jTextArea1"); // NOI18N
        jScrollPane1.setViewportView(jTextArea1);

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap().addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 520, Short.MAX_VALUE)
                        .addContainerGap()));
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addContainerGap().addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 144, Short.MAX_VALUE)
                        .addContainerGap()));
    }

    // doubles every line break and prepends two empty lines
    void setTextAreaText(String text) {
        jTextArea1.setText("");
        // For input "a\nb" the built text is "\n\na\n\nb", and an empty input leaves just the two
        // leading line breaks.
        StringBuilder sb = new StringBuilder("\n\n");
        for (char c : text.toCharArray()) {
            // Only '\n' is doubled; in a "\r\n" pair the '\r' is kept in front of the doubled
            // break.
            if (c == '\n') {
                sb.append("\n\n");
            } else {
                sb.append(c);
            }
        }
        jTextArea1.setText(sb.toString());
    }

    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextArea jTextArea1;
}
