/*
 * Builds a panel that announces an available upgrade and shows the license string, the installed
 * version, the upgrade target and a link-styled button. createAndShow is the entry point. It
 * constructs the panel, whose initComponents first fills every label from the application resource
 * map. It then overwrites three labels with caller data and a fixed installed-version string, and
 * wraps the panel in a dialog. The button handler only schedules a SumUtil.openUri call with a
 * fixed download address.
 */
package sum.ee.ui;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.jdesktop.application.ResourceMap;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;

public class NewVersionAvailPanel extends javax.swing.JPanel {

	private static final Logger logger = Logger.getLogger(NewVersionAvailPanel.class.getName());

	public NewVersionAvailPanel() {
		initComponents();
	}

	/**
	 * Replaces the resource-map text in the installed-version label with a fixed string; it must
	 * run after construction, or the resource text would remain.
	 */
	private void setInstalledText() {

		StringBuilder s = new StringBuilder();
		s.append("Installed version 14.0 build 2");

		jLabelInstalledVer.setText(s.toString());
	}

	/**
	 * Prefixes the caller's text, so "X" becomes "Upgrade to X"; through string concatenation a
	 * null argument gives "Upgrade to null".
	 */
	protected void setAvailText(final String availText) {
		jLabelUpdateToVersion.setText("Upgrade to " + availText);
	}

    protected void setLicenseText(final String licenseText) {
    	jLabelLicenseStr.setText( licenseText);
    }

	/**
	 * Returns the dialog, or null after logging when any step throws. A modal dialog's
	 * setVisible(true) blocks until the dialog is closed, so when modal is true the returned
	 * dialog has already been dismissed.
	 */
	public static JDialog createAndShow(final String title, final String licenseText, final String availText, final JFrame parent, 
			final boolean modal) {
		try {

			final NewVersionAvailPanel contentPane = new NewVersionAvailPanel();
			contentPane.setLicenseText(licenseText);
			contentPane.setInstalledText();
			contentPane.setAvailText(availText);
			final JDialog dialog = new JDialog(parent, title);
			
			dialog.setIconImage(Const.iconMainImage);
			dialog.setContentPane(contentPane);
			// pack runs before positioning so that setLocationRelativeTo(null) centres the final
			// size on the screen rather than on parent.
			dialog.pack();

			
			
			dialog.setModal(modal);

			dialog.setResizable(false);

			dialog.setLocationRelativeTo(null);
			
			SumUtil.installEscapeClose(dialog);

			dialog.setVisible(true);
			return dialog;
		} catch (Exception exception) {
			logger.error(exception, exception);
		}
		return null;
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		jLabelInstalledVer = new javax.swing.JLabel();
		jLabelUpdateToVersion = new javax.swing.JLabel();
		jButtonLink = new javax.swing.JButton();
		jLabelLicenseStr = new javax.swing.JLabel();

		// Resources are looked up for this class within the RaceCatcher application context; each
		// key below starts with the name given to its component.
		ResourceMap resourceMap = org.jdesktop.application.Application.getInstance(
				RaceCatcher.class).getContext().getResourceMap(NewVersionAvailPanel.class);
		setBackground(resourceMap.getColor("Form.background")); // NOI18N
		setToolTipText(null);
		setName("Form"); // NOI18N

		jLabelInstalledVer.setText(resourceMap.getString("jLabelInstalledVer.text")); // NOI18N
		jLabelInstalledVer.setName("jLabelInstalledVer"); // NOI18N

		jLabelUpdateToVersion.setFont(resourceMap.getFont("jLabelUpdateToVersion.font")); // NOI18N
		jLabelUpdateToVersion.setText(resourceMap.getString("jLabelUpdateToVersion.text")); // NOI18N
		jLabelUpdateToVersion.setToolTipText(null);
		jLabelUpdateToVersion.setHorizontalTextPosition(javax.swing.SwingConstants.CENTER);
		jLabelUpdateToVersion.setName("jLabelUpdateToVersion"); // NOI18N

		jButtonLink.setText(resourceMap.getString("jButtonLink.text")); // NOI18N
		jButtonLink.setToolTipText(null);
		// No border, no fill and a hand cursor make the button look like a hyperlink.
		jButtonLink.setBorderPainted(false);
		jButtonLink.setContentAreaFilled(false);
		jButtonLink.setCursor(new java.awt.Cursor(java.awt.Cursor.HAND_CURSOR));
		jButtonLink.setHorizontalAlignment(javax.swing.SwingConstants.TRAILING);
		jButtonLink.setName("jButtonLink"); // NOI18N
		jButtonLink.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				jButtonLinkActionPerformed(evt);
			}
		});

		jLabelLicenseStr.setText(resourceMap.getString("jLabelLicenseStr.text")); // NOI18N
		jLabelLicenseStr.setToolTipText(null);
		jLabelLicenseStr.setName("jLabelLicenseStr"); // NOI18N

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		// All four components share one column that stretches with the panel, each with a
		// preferred width of 411.
		layout.setHorizontalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addGroup(
						layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
								.addComponent(jLabelUpdateToVersion, javax.swing.GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
								.addComponent(jLabelInstalledVer, javax.swing.GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
								.addComponent(jButtonLink, javax.swing.GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)
								.addComponent(jLabelLicenseStr, javax.swing.GroupLayout.DEFAULT_SIZE, 411, Short.MAX_VALUE)).addContainerGap()));
		// Top to bottom: license, installed version, upgrade target, then a flexible gap that
		// absorbs extra height and keeps the link button at the bottom edge.
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(jLabelLicenseStr).addGap(18, 18, 18)
						.addComponent(jLabelInstalledVer).addGap(18, 18, 18).addComponent(jLabelUpdateToVersion).addPreferredGap(
								javax.swing.LayoutStyle.ComponentPlacement.RELATED, javax.swing.GroupLayout.DEFAULT_SIZE,
								Short.MAX_VALUE).addComponent(jButtonLink, javax.swing.GroupLayout.PREFERRED_SIZE, -1,
										javax.swing.GroupLayout.PREFERRED_SIZE).addContainerGap()));

	}

	/**
	 * Defers the open call to a later event-thread pass, so the click handler returns first.
	 */
	private void jButtonLinkActionPerformed(java.awt.event.ActionEvent evt) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				SumUtil.openUri("http://vendor.example/#download");
			}
		});
	}

	private javax.swing.JButton jButtonLink;
	private javax.swing.JLabel jLabelInstalledVer;
	private javax.swing.JLabel jLabelLicenseStr;
	/**
	 * Protected, so subclasses can reach this label directly as well as through setAvailText.
	 */
	protected javax.swing.JLabel jLabelUpdateToVersion;
}
