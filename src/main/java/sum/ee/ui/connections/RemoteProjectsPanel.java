package sum.ee.ui.connections;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics2D;
import java.awt.font.FontRenderContext;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.table.TableColumn;

import org.apache.log4j.Logger;

import sum.ee.ui.MainView;
import sum.crypto.util.Const;
import sum.crypto.util.SumUtil;

/**
 * A panel containing a list of projects with a certain machine name prefix
 * and a list of users on that remote machine for whose projects there is matching data
 * on this Knowledge Station
 *
 *
 */
public class RemoteProjectsPanel extends javax.swing.JPanel
{
	private String             remoteHostName;
	private String             remoteAddress;
	private MainView           mainViewRef;
	private ConnectionTable    connectionTable;

	// UI Builder part of ////////////////////
	private javax.swing.JPanel jPanel1;
	private javax.swing.JScrollPane projectsPane;
	private javax.swing.JScrollPane usersPane;

	/** Creates new form RemoteProjectsPanel
	 */
	public RemoteProjectsPanel(MainView mainViewRef,
	                           ConnectionTable connectionTable,
	                           String remoteHostName,
	                           String remoteAddress)
	{
		// Both tables are created here, so this must run before finishInitialization, which fills
		// them. The fields below must also be set before that call, because it reads
		// remoteHostName.
		initComponents();
		this.remoteHostName  = remoteHostName;
		this.remoteAddress   = remoteAddress;
		this.mainViewRef     = mainViewRef;
		this.connectionTable = connectionTable;
		finishInitialization();
		// Until this line the flag is false, so startWaitCursor does nothing if it is called
		// during construction.
		cursorIsDefault = true;
	}

	/** This method is called from within the constructor to
	 * initialize the form.
	 */
	private void initComponents()
	{
		jPanel1 = new javax.swing.JPanel();
		projectsPane = new javax.swing.JScrollPane();
		projPrefixTable = new RemoteProjectPrefixTable(this);
		usersPane = new javax.swing.JScrollPane();
		userTable = new UserTable(this);

		setBorder(javax.swing.BorderFactory.createLineBorder(Color.BLACK,1));
		setName("Form");

		final javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
		        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		        .addGroup(layout.createSequentialGroup()
		                .addContainerGap()
		                .addComponent(projectsPane,
		                              javax.swing.GroupLayout.PREFERRED_SIZE,
		                              382,
		                              javax.swing.GroupLayout.PREFERRED_SIZE)
		                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
		                .addComponent(usersPane,
		                              javax.swing.GroupLayout.PREFERRED_SIZE,
		                              201,
		                              javax.swing.GroupLayout.PREFERRED_SIZE)
		                .addContainerGap(javax.swing.GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
		);
		layout.setVerticalGroup(
		        layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		        .addGroup(layout.createSequentialGroup()
		                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
		                          .addComponent(projectsPane,
		                                        javax.swing.GroupLayout.DEFAULT_SIZE,
		                                        305,
		                                        Short.MAX_VALUE)
		                          .addComponent(usersPane,
		                                        javax.swing.GroupLayout.PREFERRED_SIZE,
		                                        305,
		                                        javax.swing.GroupLayout.PREFERRED_SIZE))
		                .addContainerGap())
		);
	}

	protected final RemoteProjectPrefixTable getProjectPrefixTable()
	{
		return projPrefixTable;
	}

	/** @return whether the selected connection is connected
	 */
	public boolean isConnected()
	{
		return connectionTable.isSelectionConnected();
	}

	/** Return the name of the only user if the user table holds just one user
	 * besides the 'All Users' row.
	 * Otherwise return the name of the user selected in the table.
	 */
	public String getUserName()
	{
		// Row 0 is always the 'All Users' row that load adds first, so a count of 2 means exactly
		// one real user. Otherwise the result is null when no row is selected, and "All Users"
		// when row 0 is selected.
		if (userTable.getModel().getRowCount() == 2)
		{
			// use the one that's not default all
			return (String) userTable.getModel().getValueAt(1, 0);
		}
		return userTable.getSelectedUser();
	}

	public String getMachineName()
	{
		return connectionTable.getSelectionMachineName();
	}

	// End UI Builder Part of class ////////////////////////

	private static final Logger logger =
	        Logger.getLogger(RemoteProjectsPanel.class.getName());

	private RemoteProjectPrefixTable projPrefixTable;
	private UserTable               userTable;

	private boolean cursorIsDefault;

	private void finishInitialization()
	{
		try
		{
			// The user table has not been filled yet, so null is passed in its place.
			// refreshProjectsTable later passes the filled table.
			projPrefixTable.processMachineProjects(remoteHostName, null);
			userTable.processMachineUsers(remoteHostName);
			configureTables(projPrefixTable, userTable);
		}
		catch (Exception e)
		{
			// If either load throws, configureTables is skipped and both scroll panes stay empty,
			// but the dialog is still shown.
			logger.error(e, e);
		}
	}

	public void refreshProjectsTable()
	{
		projPrefixTable.processMachineProjects(remoteHostName, userTable);
	}

	/** Do stuff to configure the JTables.
	 * @param projectTable the project table to show in the projects pane.
	 * @param userTable the user table to show in the users pane.
	 */
	private void configureTables(final RemoteProjectPrefixTable projectTable,
	                             final UserTable userTable)
	{
		// set layout to border
		jPanel1.setLayout(new BorderLayout());

		// getGraphics gives null while the label is not displayable. The resulting exception is
		// caught and logged by finishInitialization.
		Graphics2D g2d = (Graphics2D) MainView.statusMessageLabel.getGraphics();
		FontRenderContext frc = g2d.getFontRenderContext();
		// Column 1 is capped at the pixel width of this sample string in the status label's font,
		// so its size follows the font rather than a fixed pixel count.
		final int percentSize =
		        (int) g2d.getFont().getStringBounds("ContentionWW", frc).getWidth();
		g2d.dispose();

		final TableColumn percentCol = projectTable.getColumnModel().getColumn(1);
		// set width
		percentCol.setMaxWidth(percentSize);
		percentCol.setPreferredWidth(percentSize);
		projectsPane.setViewportView(projectTable);

		// add the userTable to the scroll pane
		usersPane.setViewportView(userTable);
	}

	public static void createAndShow(MainView parentFrameView,
	                                 ConnectionTable connectionTable,
	                                 String remoteHostName,
	                                 String remoteAddress)
	{
		try
		{
			final RemoteProjectsPanel remoteProjectsPanel =
			        new RemoteProjectsPanel(parentFrameView,
			                                connectionTable,
			                                remoteHostName,
			                                remoteAddress);

			final JFrame parentFrame = parentFrameView.getFrame();

			final String title = remoteHostName +
			                     " projects with Threads Contention known to this Knowledge Station";
			final JDialog projectsWithContDlg = new JDialog(parentFrame, title);
			projectsWithContDlg.setIconImage( Const.iconMainImage);

			projectsWithContDlg.setContentPane(remoteProjectsPanel);

			// set size to its preferred size
			projectsWithContDlg.pack();
			// A modal dialog makes setVisible block until the dialog is closed, so createAndShow
			// returns only after the user dismisses it.
			projectsWithContDlg.setModal(true);
			projectsWithContDlg.setResizable(false);
			// This comes after pack, so centering uses the final packed size.
			SumUtil.centerOn(projectsWithContDlg, parentFrame);
			projectsWithContDlg.setVisible(true);
		}
		catch (Exception e)
		{
			logger.error(e, e);
		}
	}

	/**
	 * Calls are idempotent: repeated starts do nothing until stopWaitCursor restores the default
	 * cursor.
	 */
	public void startWaitCursor()
	{
		if (!cursorIsDefault)
		{
			//nothing to do
			return;
		}
		cursorIsDefault = false;
		final Cursor waitCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
		setCursor(waitCursor);
	}

	protected String getRemoteHostName()
	{
		return remoteHostName;
	}

	public void stopWaitCursor()
	{
		if (cursorIsDefault)
		{
			//nothing to do since wait cursor was not enabled
			return;
		}
		final Cursor defaultCursor = Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR);
		setCursor(defaultCursor);
		cursorIsDefault = true;
	}
}
