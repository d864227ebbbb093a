/*
 * Presents a table of packages with three Boolean flag columns inside a dialog whose buttons
 * change the flags of the selected row and persist them through the table's
 * saveOpenSourcePackages. Construction builds the components, loads the table data and then sizes
 * the columns. The static create methods wrap a new panel in a modal dialog, optionally first
 * passing a package name to the table's showTableRow. They store the dialog in dialogRef before
 * showing it. Each button handler runs on a later event-thread pass, and once a row's column 1
 * flag is true, none of the three flag buttons changes that row.
 */
package sum.ee.ui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.font.FontRenderContext;

import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;

public class OpenSourcePackagesPanel extends JPanel {
	static final Logger logger = Logger.getLogger(OpenSourcePackagesPanel.class.getName());

	/**
     * @param dialogRef the dialogRef to set
     */
    protected void setDialogRef(JDialog dialogRef) {
    	this.dialogRef = dialogRef;
    }

	/**
	 * Set by createAndShow, createAndShowWithShowRow and createAndShowWithShowRowByPackageName;
	 * while it is null, Close does nothing and only Escape closes the dialog.
	 */
	JDialog dialogRef;

	/**
	 * Shown in a cyan, non-wrapping text area above the buttons, so the explicit newlines are its
	 * only line breaks.
	 */
	private final String _helpText =
            "If Open Source, select [Open Source] \n" +
            "If you want to use Your Source, select [I Have Source] and then \"Bring Source\" from the Right Click on the Class List \n" +
            "    (May need to use 'V' Command first to see the Class List) \n";

	private javax.swing.JButton jButtonClose;
	private javax.swing.JButton jButtonOpenSource;
	private javax.swing.JButton jButtonHaveSource;
	private javax.swing.JButton jBtnNoAccess;
	private javax.swing.JScrollPane jScrollPane1;
	/**
	 * Columns 1, 2 and 3 are sized for the headers Open Source, Have Source and No Access, and the
	 * button handlers write Boolean values into them.
	 */
	OpenSourcePackagesTable openSourcePackagesTable;

	/**
	 * The row is requested before the dialog exists. dialogRef is set before setVisible because
	 * setVisible(true) on a modal dialog blocks until it closes, so a later assignment would leave
	 * Close with nothing to dispose. A null package throws inside showTableRow; the exception is
	 * logged and no dialog appears.
	 */
	public static void createAndShowWithShowRow(JFrame mainFrame, final String showRowPackage) {
		try {

			final OpenSourcePackagesPanel contentPane = new OpenSourcePackagesPanel();

			contentPane.showTableRow(showRowPackage);

			final JDialog dialog = new JDialog(mainFrame, "Selection required for package " + showRowPackage);
			dialog.setContentPane(contentPane);
			dialog.setIconImage(Const.iconMainImage);
			dialog.pack();

			dialog.setModal(true);

			dialog.setResizable(true);

			SumUtil.centerOn(dialog, mainFrame);

			SumUtil.installEscapeClose(dialog);

			contentPane.setDialogRef(dialog);
			dialog.setVisible(true);

		} catch (Exception exception) {
			logger.error(exception);
		}
	}
    
    /**
     * Same sequence as createAndShowWithShowRow, with a different title and no window icon.
     */
    public static void createAndShowWithShowRowByPackageName(JFrame mainFrame, final String showRowPackage) {
        try {

            final OpenSourcePackagesPanel contentPane = new OpenSourcePackagesPanel();

            contentPane.showTableRow(showRowPackage);

            final JDialog dialog = new JDialog(mainFrame, "Set as Open Source package " + showRowPackage);
            dialog.setContentPane(contentPane);
            dialog.pack();

            dialog.setModal(true);

            dialog.setResizable(true);

            SumUtil.centerOn(dialog, mainFrame);

            SumUtil.installEscapeClose(dialog);

            contentPane.setDialogRef(dialog);
            dialog.setVisible(true);

        } catch (Exception exception) {
            logger.error(exception);
        }
    }

	/**
	 * initComponents must create the table before finishInitialization loads its data and sizes
	 * its columns.
	 */
	public OpenSourcePackagesPanel() {
		initComponents();
		finishInitialization();
	}

	private void initComponents() {

		jScrollPane1 = new javax.swing.JScrollPane();
		openSourcePackagesTable = new OpenSourcePackagesTable(this);
        // One row of four equal-width cells, filled in the order Open Source, I Have Source, No
        // Access, Close.
        JPanel jbuttonPanel = new JPanel(new GridLayout(1, 4));
		jButtonOpenSource = new javax.swing.JButton();
		jButtonHaveSource = new javax.swing.JButton();
		jBtnNoAccess = new javax.swing.JButton();
		jBtnNoAccess.setVisible(true);
		jBtnNoAccess.setEnabled(true);
		jButtonClose = new javax.swing.JButton();
		
        jbuttonPanel.add(jButtonOpenSource);
        jbuttonPanel.add(jButtonHaveSource);
        jbuttonPanel.add(jBtnNoAccess);
        jbuttonPanel.add(jButtonClose);

		setBorder(null);
		setName("Form"); // NOI18N

		jScrollPane1.setName("jScrollPane1"); // NOI18N

		openSourcePackagesTable.setFillsViewportHeight(true);
		openSourcePackagesTable.setName("openSourcePackagesTable"); // NOI18N
		openSourcePackagesTable.getTableHeader().setReorderingAllowed(false);
		jScrollPane1.setViewportView(openSourcePackagesTable);

		jButtonOpenSource.setText("Open Source");

		jButtonHaveSource.setText("I Have Source");

		jBtnNoAccess.setText("No Access");

		JPanel jHelpPanel = new JPanel();
		jHelpPanel.setLayout(new BoxLayout(jHelpPanel, BoxLayout.Y_AXIS));

		JTextArea jTextArea = new JTextArea();
        jTextArea.setText(_helpText);
        jTextArea.setLineWrap(false);
        jTextArea.setBackground(Color.CYAN);
        
        JPanel jPanelHelpTextWrapper = new JPanel(new GridLayout(1, 0));
        
        jPanelHelpTextWrapper.add(jTextArea);

        jHelpPanel.add(jPanelHelpTextWrapper);
        jHelpPanel.add(jbuttonPanel);
        
		// Marks the selected row as have-source, clears the other two flags and saves. A row
		// already flagged in column 1 is left untouched, and with no selection the handler only
		// shows a prompt.
		jButtonHaveSource.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SwingUtilities.invokeLater(new Runnable() {
					@Override
					public void run() {
					try {
						String selectedPackageName = openSourcePackagesTable.getSelectedPackageName();
						if (selectedPackageName == null) {
							showDialog("Please make a selection first");
							return;
						}

						// JTable's getSelectedRow returns a view index, and getValueAt and
						// setValueAt also take view indices, so the row stays consistent after
						// sorting.
						int selectedRow = openSourcePackagesTable.getSelectedRow();
						// Doesn't make sense to set Open Source
						// and Has Source at the same time.
						if (!(boolean) openSourcePackagesTable.getValueAt(selectedRow, 1)) {
							openSourcePackagesTable.setValueAt(false, selectedRow, 1);
							openSourcePackagesTable.setValueAt(true, selectedRow, 2);
							openSourcePackagesTable.setValueAt(false, selectedRow, 3);
							openSourcePackagesTable.saveOpenSourcePackages(selectedPackageName);
						}
					} catch (Exception exception) {
						logger.error(exception, exception);
					}
				}});
			}
		});

		jButtonOpenSource.setEnabled(true);
		// Open source is set only when an online check of the selected package succeeds; otherwise
		// the user sees why, or nothing when the check returns -3.
		jButtonOpenSource.addActionListener(new java.awt.event.ActionListener() {
			@Override
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
					try {
						String selectedPackageName = openSourcePackagesTable.getSelectedPackageName();
						if (selectedPackageName == null) {
							showDialog("Please make a selection first");
							return;
						}

						// Unlike the other handlers, the guard below compares by reference with
						// Boolean.TRUE, so a null cell lets the check proceed instead of throwing
						// on unboxing.
						int selectedRow = openSourcePackagesTable.getSelectedRow();

						// Doesn't make sense to set Open Source
						// and Has Source at the same time.
						if (openSourcePackagesTable.getValueAt(selectedRow, 1) != Boolean.TRUE) {
							
							// Stays null for outcomes that show no dialog: 0, -3 and any unlisted
							// code.
							String message = null;

                            // The package name is searched with a trailing dot, so "a.b" is looked
                            // up as "a.b.". Codes -1, 1 and -2 produce a message (-2 is also
                            // logged), 0 applies and saves, -3 only logs, and other values do
                            // nothing.
                            switch (SumUtil.searchGrepcode(selectedPackageName + "."))
							{
								case -1:
									message = "Cannot verify Open Source status: \n no Internet connection.";
									break;
								case 0:
									logger.info("package added to OS list " + selectedPackageName);
									// Leaves the row with only the open-source flag true before it
									// is saved.
									openSourcePackagesTable.setValueAt(true, selectedRow, 1);
									openSourcePackagesTable.setValueAt(false, selectedRow, 2);
									openSourcePackagesTable.setValueAt(false, selectedRow, 3);
									openSourcePackagesTable.saveOpenSourcePackages(selectedPackageName);
									break;
								case 1:
									message = "Selection could not be verified.\nIf you are sure about your selection, send email to \nsupport@vendor.example";
									break;
								case -2:
								    message = "Cannot verify Open Source status, please try later.";
                                    logger.info(message); 
								    break;
								case -3:
                                    message = null;
								    logger.error("Cannot verify Open Source status: error -3");
								    break;
								default:
									break;
							}
							if (message != null) {
								showDialog(message);
							}
						}
					} catch (Exception exception) {
						logger.error(exception, exception);
					}
				}});
			}
		});

		jBtnNoAccess.setToolTipText(null);
		// Sets no-access, clears have-source and saves. Column 1 needs no write because the guard
		// already requires it to be false.
		jBtnNoAccess.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
					try {
						String selectedPackageName = openSourcePackagesTable.getSelectedPackageName();
						if (selectedPackageName == null) {
							showDialog("Please make a selection first");
							return;
						}
						int selectedRow = openSourcePackagesTable.getSelectedRow();

						// Doesn't make sense to set Open Source
						// and No Access at the same time.
						if (!(boolean) openSourcePackagesTable.getValueAt(selectedRow, 1)) {
							openSourcePackagesTable.setValueAt(true, selectedRow, 3);
							openSourcePackagesTable.setValueAt(false, selectedRow, 2);
							openSourcePackagesTable.saveOpenSourcePackages(selectedPackageName);
						}
					} catch (Exception exception) {
						logger.error(exception, exception);
					}
				}});
			}
		});

		jButtonClose.setText("Close");
		jButtonClose.setToolTipText(null);
		jButtonClose.setName("jButtonClose"); // NOI18N
		jButtonClose.setEnabled(true);
		jButtonClose.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				SwingUtilities.invokeLater(new Runnable() {
					public void run() {
					// Disposes the dialog once and clears the reference, so further clicks do
					// nothing; the reference exists only if a create method called setDialogRef.
					if (dialogRef != null) {
						dialogRef.dispose();
						dialogRef = null;
					}
				}});
			}
		});

		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);

		setLayout(layout);

		// Table and help panel share one column. The table stretches horizontally from a preferred
		// width of 483, and the help panel follows an 18-pixel gap, aligned to the trailing edge.
		layout.setHorizontalGroup(
				layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(layout.createSequentialGroup().addContainerGap().addGroup(
								layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
										.addGroup(
												javax.swing.GroupLayout.Alignment.TRAILING,
												layout.createSequentialGroup().addGap(18, 18, 18).addComponent(jHelpPanel,
														javax.swing.GroupLayout.DEFAULT_SIZE, 76,
														javax.swing.GroupLayout.PREFERRED_SIZE))
										.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 483, Short.MAX_VALUE))
								.addContainerGap()));
		// The table absorbs extra height, while the help panel below it is capped at 60 pixels
		// tall.
		layout.setVerticalGroup(layout.createParallelGroup(
				javax.swing.GroupLayout.Alignment.LEADING).addGroup(
						javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup().addContainerGap()
						.addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 204, Short.MAX_VALUE)
								.addGap(18, 18, 18).addComponent(jHelpPanel, javax.swing.GroupLayout.DEFAULT_SIZE, 60, 60)
								.addContainerGap()));
	}

	/**
	 * Queues the message box for a later event-thread pass, parented to the main frame rather than
	 * this dialog, so callers return at once.
	 */
	final void showDialog(final String message) {
		SwingUtilities.invokeLater(new Runnable()
	    {
	        public void run()
	        {
	    		SumUtil.showMessage(RaceCatcher.getMainView().getFrame(), message, "Open Source Verification", JOptionPane.INFORMATION_MESSAGE, null);
	        }
	    });
	}

	/**
	 * Variant with no preselected row; dialogRef is again set before the blocking setVisible of
	 * the modal dialog.
	 */
	public static void createAndShow(final JFrame mainFrame) {
		try {
			final OpenSourcePackagesPanel contentPane = new OpenSourcePackagesPanel();
			JDialog dialog = new JDialog(mainFrame, "Selection required");
			dialog.setContentPane(contentPane);
			dialog.pack();
			dialog.setModal(true);
			dialog.setResizable(true);
			SumUtil.centerOn(dialog, mainFrame);
			contentPane.setDialogRef(dialog);
			SumUtil.installEscapeClose(dialog);
			dialog.setVisible(true);
		} catch (Exception exception) {
			logger.error(exception, exception);
		}
	}

	/**
	 * Data is loaded before configureTable addresses columns 0 to 3. An exception from either step
	 * is only logged, and construction still completes with whatever was set up.
	 */
	private void finishInitialization() {
		try {
			openSourcePackagesTable.processOpenSourcePackages();
			configureTable();
		} catch (Exception exception) {
			logger.error(exception, exception);
		}
	}
	
	/**
	 * Measures the three header words in the font of the main view's status label, so columns 1 to
	 * 3 get just their text width. getGraphics returns null unless that label is displayable; the
	 * resulting exception is caught by finishInitialization. The graphics object is disposed once
	 * measuring is done.
	 */
	private void configureTable() {

		Graphics2D gg = (Graphics2D)MainView.statusMessageLabel.getGraphics();
		
		final FontRenderContext frc = gg.getFontRenderContext();
		
		int openSourceStringWidth  = (int)gg.getFont().getStringBounds("Open Source", frc).getWidth();
		int haveSourceStringWidth  = (int)gg.getFont().getStringBounds("Have Source", frc).getWidth();
		int noAccessStringWidth    = (int)gg.getFont().getStringBounds("No Access", frc).getWidth();
		gg.dispose();
		
		openSourcePackagesTable.getColumnModel().getColumn(0).setPreferredWidth(160);
		openSourcePackagesTable.getColumnModel().getColumn(1).setPreferredWidth(openSourceStringWidth);
		openSourcePackagesTable.getColumnModel().getColumn(2).setPreferredWidth(haveSourceStringWidth);
		openSourcePackagesTable.getColumnModel().getColumn(3).setPreferredWidth(noAccessStringWidth);
		
		ColumnSortListener columnSortListener = new ColumnSortListener(openSourcePackagesTable);
		// Header clicks go to a ColumnSortListener bound to this table.
		openSourcePackagesTable.getTableHeader().addMouseListener(columnSortListener);

		// Set after the widths, so a later structure change in the model does not recreate the
		// columns and discard the widths set above.
		openSourcePackagesTable.setAutoCreateColumnsFromModel(false);
	}

	/**
	 * An empty name is logged and ignored. A null name throws on isEmpty, and the calling create
	 * method catches and logs the exception.
	 */
	private void showTableRow(String showRowPackage) {
		
		if (showRowPackage.isEmpty()) {
			logger.error("Unexpected: package name is empty string");
			return;
		}

		openSourcePackagesTable.showTableRow(showRowPackage);

	}

}
