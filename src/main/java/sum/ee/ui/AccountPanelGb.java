/*
 * Builds a Swing panel, hosted in a dialog, that shows the license account name and its
 * total/available license counts, plus fixed text on licensed and unlicensed accounts. The counts
 * come from a POST to an endpoint derived once from the license-server URL, and their reply drives
 * the counts button, status fields and the purchase tracker. Buttons hand their work to the event
 * queue to activate a purchased key, refresh the counts, change the password or open the pricing
 * page. A successful key activation chains into tryAvalableWithCreds, which stores a domain value,
 * notifies the local node manager and disposes the shared static dialog. The static helpers reach
 * that node manager on a localhost port read from the PORT setting.
 */
package sum.ee.ui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.ws.Action;

import org.apache.log4j.Logger;

import sum.crypto.util.Const;
import sum.crypto.util.Crypter;
import sum.crypto.util.SumUtil;
import sum.util.DebugFlags;
import sum.util.HttpUtil;
import sum.util.HttpUtils;
import sum.util.SumConfig;

/*
 * Account panel laid out with a GridBagLayout (GB).
 * Adding licenses opens the pricing page in the browser.
 */
public class AccountPanelGb extends JPanel {

	private static final Logger logger = Logger.getLogger(AccountPanelGb.class.getName());

	/**
	 * Text used both for the error dialog and for the stored status whenever the availability
	 * check of the endpoint does not answer "Success".
	 */
	private static final String unAvailMsg = "Server is unavailable";

	protected final static String KEY_IP = "ip=";
	protected final static String KEY_NAME = "name=";
	protected final static String KEY_PRIVATE = "key=";
	/**
	 * Static, so every panel instance shares the last status text written by setStatusMessage.
	 */
	private static String status_msg = null;
	private static final String sup_open_link = "https://vendor.example/#supported_open_source";
	/**
	 * The one dialog currently hosting a panel; each constructor overwrites it, isShown reads it,
	 * and tryAvalableWithCreds disposes it and resets it to null.
	 */
	private static JDialog _dlg = null;

	/**
	 * Returns false when no dialog is recorded; createAndShow1 uses this to refuse to open a
	 * second console while one is visible.
	 */
	private static boolean isShown() {
		if (_dlg != null) {
			return _dlg.isVisible();
		}
		return false;
	}

	/**
	 * Stays null until tryAvalableWithCreds sets "startUI"; createAndShow reads it through getRC
	 * once its modal dialog has closed.
	 */
	private String exitCode = null;
	/**
	 * Account user name read from config at construction and sent as "user" in the add_purch and
	 * add_license requests.
	 */
	private String email_cfg;
	private static final SumConfig sumConfig = SumConfig.getInstance();
	/**
	 * Starts from the constructor argument (0 in the one-argument constructor) and is overwritten
	 * by any "status:" token handled in refreshCounts.
	 */
	private int last_known_status = 0;

	private int host_match_ir = 0;

	static String tmpDirPath = System.getProperty("java.io.tmpdir");
	private final static String Purchase_Local_Licenses_Link = "/race-catcher-pricing/";
	protected final static String LINUX_AND_MAC_SUPPORTED = "This functionality is available only from Linux or MAC machines";
	/**
	 * Endpoint for every HTTP request in this class, built by setUrl in the static initializer
	 * before any panel exists.
	 */
	private static String _url = null;

	static {
		// Runs once at class load: the node manager is pinged only if the license URL could be
		// initialised, but setUrl runs either way, so a null URL would throw here and the class
		// would fail to load.
		if (SumUtil.initLicenseServerUrl()) {
			refreshNodeManager(null);
		}
		setUrl(SumUtil.getLicenseServerUrl());
	}

	/**
	 * Both fonts are static and reset by initFonts in each constructor, so the most recently built
	 * panel decides the fonts for any panel built later.
	 */
	private static Font buttonFont = null;
	private static Font fatFont = null;
	private final static String REFRESH = "Refresh License Count";
	private final static String ADD_TEXT = "Add Licenses";
	private final static String TOTAL_AVAIL = "      Total / Available";
	private final static String WRKSTATION_AGGR = "Workstation";
	private final static String ACCOUNT_NAME = "                Account:";
	private final static String LOCAL_MACHINES = "                  Licenses";
	private final static String ListMachinesTxt = "List Machines";
	private final static String ActivatePurchaseTxt = "Activate Purchased Licenses";
	/**
	 * The 30-pixel left inset is used only for the refresh button, pushing it away from the
	 * activate button beside it.
	 */
	private final static Insets button_insets_left = new Insets(10, 30, 10, 10);
	private final static Insets button_insets = new Insets(10, 10, 10, 10);
	private final static Insets label_insets = new Insets(0, 0, 0, 0);
	private final static Insets label_insets_bottom = new Insets(0, 0, 5, 0);
	private final static Insets label_insets_bottom_bottom = new Insets(0, 0, 10, 0);
	private final static Insets label_insets_top_bot = new Insets(5, 0, 5, 0);

	private final static Color blue_back_color = new Color(203, 229, 247);

	private static final String Unlic_Hdr = "   UNLICENSED ACCOUNT:";
	private static final String unlic_B = "            Any software is diagnosed for the presence of multithreading issues, while providing only flags indicating the presence of the issues in the executable";
	private static final String unlic_B_2 = "            code and not explaining the issues. Converting account to the LICENSED status will explain already diagnosed issues.";
	private static final String unlic_B_3 = "            (Note, that the presence of the source code on your machine will be required in order to map on it earlier performed run-time analysis of byte code.";

	private static final String Lic_Hdr = "   LICENSED ACCOUNT:";
	private static final String lic_A = "            Immediate explanation of automatically flagged issues is provided on source code and on automatically built graphical models of methods responsible";
	private static final String lic_A_2 = "            for the issues. The presence of the source code is required (Open Source or your own) in order to map on it the performed run time analysis of the byte code.";

	final static boolean RIGHT_TO_LEFT = false;

	public final static String TRADEMARK = "\u2122";

	JButton refresh_btn;

	/**
	 * The only component that enableAddButtons switches on or off.
	 */
	JButton stdAddBtn_1;

	JButton cloud_stdAddBtn_1;

	JButton cloud_std_edit_sum_enable;
	JButton cloud_std_submit_sum_enable;
	JButton cloud_agent_edit_sum_enable;
	JButton cloud_agent_submit_sum_enable;

	JButton enterLicenseKey_button;
	JButton change_pwd_button;
	/**
	 * Its "total / available" text is the state that tryToFindAvailDomain and parseCounts read
	 * back; it starts as "0 / 0" and is rewritten only by formatAndSetCounts.
	 */
	JButton std_total_avail_button;

	JLabel labWorkstations;

	private static Color txtColor = Color.BLACK;
	private static Color warnTxtRedColor = Color.RED;

	final static boolean shouldFill = true;
	final static boolean shouldWeightX = true;
	/**
	 * Decides in addComponentsToPane whether the red warning label is created;
	 * checkAndClearRedMessage resets it to null once the matching condition has passed.
	 */
	private String warning_msg_or_null = null;
	/**
	 * Created only when a warning was given; checkAndClearRedMessage clears it only while the
	 * warning is non-null, so it is never touched while unset.
	 */
	private JLabel labErrorReadText6;

	protected final JDialog getDlg() {
		return _dlg;
	}

	/**
	 * initFonts must come before addComponentsToPane because every label takes its font from the
	 * static fonts, and the warning must be stored first because it decides whether the red label
	 * is built.
	 */
	public AccountPanelGb(int last_known_status, String warning_msg_or_null, JDialog dlg_in) {

		initFonts(dlg_in);
		this.warning_msg_or_null = warning_msg_or_null;
		addComponentsToPane();
		this._dlg = dlg_in;
		enableAddButtons(false);
		change_pwd_button.setEnabled(false);
		this.email_cfg = sumConfig.getServerValue("LICENSE_SRV_IUSER");
		this.last_known_status = last_known_status;
		// refreshCounts only queues its work on the event queue, so the add button is re-enabled
		// below before the counts actually arrive.
		refreshCounts();

		// The password button is enabled only when the main view reports admin validation as 0;
		// the main view's admin login and counts view are switched off while this panel is built.
		final MainView mv = RaceCatcher.getMainView();
		if (mv != null) {
			if (mv.getAdminValidated() == 0) {
				this.change_pwd_button.setEnabled(true);
			}
			mv.enableAdminLoginAndViewCounts(false);
		}

		enableAddButtons(true);
		if (this.last_known_status != 2)
			enableEditSubmitButtons(true);
	}

	/**
	 * Variant with no warning text, so no red label is built and last_known_status stays 0; unlike
	 * the other constructor it enables the activate-key button explicitly.
	 */
	AccountPanelGb(JDialog dlg_in) {
		initFonts(dlg_in);
		addComponentsToPane();
		this._dlg = dlg_in;
		enableAddButtons(false);
		change_pwd_button.setEnabled(false);
		this.email_cfg = sumConfig.getServerValue("LICENSE_SRV_IUSER");
		refreshCounts();

		enterLicenseKey_button.setEnabled(true);
		final MainView mv = RaceCatcher.getMainView();

		if (mv != null) {
			if (mv.getAdminValidated() == 0) {
				change_pwd_button.setEnabled(true);
			}
			mv.enableAdminLoginAndViewCounts(false);
		}

		enableAddButtons(true);
		if (this.last_known_status != 2)
			enableEditSubmitButtons(true);
	}

	/**
	 * One GridBagConstraints object is reused for every add, so each block sets every field it
	 * depends on; gridwidth, insets and fill otherwise carry over from the block before. The row
	 * counter i grows as blocks are added, and a double increment leaves an empty row as a gap.
	 */
	private void addComponentsToPane() {

		JButton btn;
		int i = 0;
		setBackground(blue_back_color);
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		if (shouldFill) {
			// natural height, maximum width
			c.fill = GridBagConstraints.HORIZONTAL;
		}
		if (shouldWeightX) {
			c.weightx = 0.5;
		}
		c.gridwidth = 1;

		c.fill = GridBagConstraints.HORIZONTAL;
		c.gridx = 0;
		c.gridy = i;
		// Row 0 holds only a 22 by 22 rigid area, giving a fixed top margin.
		add(Box.createRigidArea(new Dimension(22, 22)), c);
		c.gridwidth = 1;

		i++;

		// invisible buttons that fix the column layout
		btn = new JButton("Button 10");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 0;
		c.gridy = i;
		btn.setVisible(false);
		add(btn, c);

		btn = new JButton("Button 11");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = i;
		btn.setVisible(false);
		add(btn, c);

		btn = new JButton("Button 12");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 2;
		c.gridy = i;
		btn.setVisible(false);
		add(btn, c);

		btn = new JButton("Button 13");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 3;
		c.gridy = i;
		btn.setVisible(false);
		add(btn, c);

		btn = new JButton("Button 14");
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 4;
		c.gridy = i;
		btn.setVisible(false);
		add(btn, c);

		i++;

		JLabel lab_gr = null;

		// The account caption sits in column 0 with its icon; TRAILING puts the text after the
		// icon.
		lab_gr = new JLabel(ACCOUNT_NAME);
		lab_gr.setHorizontalTextPosition(SwingConstants.TRAILING);
		lab_gr.setIcon(Const.accountIcon);
		lab_gr.setHorizontalAlignment(SwingConstants.LEFT);
		c.fill = GridBagConstraints.HORIZONTAL;
		c.insets = button_insets;
		lab_gr.setFont(fatFont);
		c.gridx = 0;
		c.gridy = i;
		c.weightx = 0.5;
		add(lab_gr, c);
		i++;

		// Goes into column 1 of the same row as the caption, hence gridy i - 1 after i was already
		// advanced.
		final String loggedin_user_nodomain = sumConfig.getServerValue("LICENSE_SRV_IUSER");

		lab_gr = new JLabel(loggedin_user_nodomain);
		lab_gr.setFont(buttonFont);
		c.insets = label_insets;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 0.5;
		c.gridx = 1;
		c.gridy = i - 1;
		c.gridwidth = 1;
		lab_gr.setForeground(Color.BLACK);
		add(lab_gr, c);
		{
			// Activate-key button in column 2 of the account row; a click queues
			// addPurchaseToAccount, and the mouse listener switches to the hand cursor while
			// hovering.
			enterLicenseKey_button = new JButton(ActivatePurchaseTxt);
			enterLicenseKey_button.setFont(buttonFont);
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.5;
			c.gridx = 2;
			c.gridy = i - 1;
			c.gridwidth = 1;
			c.insets = button_insets;
			add(enterLicenseKey_button, c);

			enterLicenseKey_button.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Deferring with invokeLater lets the click event finish before the input
					// dialog opens.
					javax.swing.SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							addPurchaseToAccount();
						}
					});

				}
			});
			enterLicenseKey_button.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent me) {
					enterLicenseKey_button.setCursor(MainView.HandCursor);
				}

				public void mouseExited(MouseEvent me) {
					enterLicenseKey_button.setCursor(MainView.defaultCursor);
				}
			});
		}
		{
			// Refresh button in column 3; a click queues another counts request.
			refresh_btn = new JButton(REFRESH);
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.5;
			c.gridx = 3;
			c.gridy = i - 1;
			c.insets = button_insets_left;
			c.gridwidth = 1;
			refresh_btn.setFont(buttonFont);
			add(refresh_btn, c);

			refresh_btn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					javax.swing.SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							refreshCounts();
						}
					});

				}
			});
			refresh_btn.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent me) {
					refresh_btn.setCursor(MainView.HandCursor);
				}

				public void mouseExited(MouseEvent me) {
					refresh_btn.setCursor(MainView.defaultCursor);
				}
			});
		}

		{
			// Password button in column 4 of the account row; the constructors decide whether it
			// is enabled.
			change_pwd_button = new JButton("Change Password");
			change_pwd_button.setToolTipText("Change account login password");
			c.fill = GridBagConstraints.NONE;
			c.weightx = 0.5;
			c.gridx = 4; // 4
			c.gridy = i - 1;
			c.insets = button_insets;
			change_pwd_button.setVisible(true);
			change_pwd_button.setFont(buttonFont);
			add(change_pwd_button, c);
			change_pwd_button.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					javax.swing.SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							changeAccountPassword();
						}
					});

				}
			});
			change_pwd_button.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent me) {
					change_pwd_button.setCursor(MainView.HandCursor);
				}

				public void mouseExited(MouseEvent me) {
					change_pwd_button.setCursor(MainView.defaultCursor);
				}
			});
		}

		{
			// The "Licenses" caption and the "(Admin Required)" note share the next row, under
			// columns 1 and 4.
			lab_gr = new JLabel(LOCAL_MACHINES);
			lab_gr.setFont(buttonFont);
			c.insets = label_insets;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 1;
			c.gridy = i;
			lab_gr.setForeground(txtColor);
			add(lab_gr, c);
		}

		{
			lab_gr = new JLabel();
			lab_gr.setFont(buttonFont);

			lab_gr.setText("     (Admin Required)");
			lab_gr.setForeground(txtColor);
			c.insets = button_insets;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 4; // 4
			c.gridy = i;
			add(lab_gr, c);
		}

		i++;

		{
			// Painted as a flat, unfocusable caption button reading "Total / Available", to head
			// the counts shown below it; no listener is attached.
			JButton std_count_button_total = new JButton(TOTAL_AVAIL);
			std_count_button_total.setFont(buttonFont);
			c.fill = GridBagConstraints.NONE;

			c.gridwidth = 1;

			std_count_button_total.setFocusPainted(false);
			std_count_button_total.setBorderPainted(false);
			std_count_button_total.setFocusable(false);
			std_count_button_total.setRolloverEnabled(false);
			std_count_button_total.setOpaque(true);
			std_count_button_total.setContentAreaFilled(false);
			c.weightx = 0.5;
			c.gridx = 1;
			c.gridy = i;

			c.gridheight = 1;
			c.insets = button_insets;
			add(std_count_button_total, c);
		}

		{
			i++;
			// A click queues addLicensesWorkstation, which only opens the pricing page in the
			// browser.
			stdAddBtn_1 = new JButton(ADD_TEXT);
			stdAddBtn_1.setFont(buttonFont);
			c.fill = GridBagConstraints.NONE;
			c.gridwidth = 1;

			c.weightx = 0.5;
			c.gridx = 1;
			c.gridy = i;
			c.gridheight = 1;

			c.insets = button_insets;
			add(stdAddBtn_1, c);
			stdAddBtn_1.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					javax.swing.SwingUtilities.invokeLater(new Runnable() {

						@Override
						public void run() {
							addLicensesWorkstation();
						}
					});

				}
			});
			stdAddBtn_1.addMouseListener(new MouseAdapter() {
				public void mouseEntered(MouseEvent me) {
					stdAddBtn_1.setCursor(MainView.HandCursor);
				}

				public void mouseExited(MouseEvent me) {
					stdAddBtn_1.setCursor(MainView.defaultCursor);
				}
			});
		}

		{
			c.gridwidth = 1;
			i++;
			// The "Workstation" label in column 0 and the counts button in column 1 form the row
			// that refreshCounts updates.
			labWorkstations = new JLabel(WRKSTATION_AGGR);
			labWorkstations.setText(WRKSTATION_AGGR);
			labWorkstations.setBackground(blue_back_color);
			labWorkstations.setForeground(txtColor);
			c.insets = button_insets;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = i;
			add(labWorkstations, c);
			std_total_avail_button = createCountsButton("0 / 0");

			c.insets = button_insets;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 1;
			c.gridy = i;

			add(std_total_avail_button, c);

		}

		{
			c.fill = GridBagConstraints.HORIZONTAL;
			c.gridheight = 1;
			c.gridwidth = 1;
			i++;
			i++;

			lab_gr = new JLabel(Lic_Hdr);

			lab_gr.setForeground(txtColor);
			lab_gr.setFont(fatFont);
			c.insets = label_insets_top_bot;

			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = i;
			// A gridwidth of 5 makes the header and the text lines span all five layout columns.
			c.gridwidth = 5;
			add(lab_gr, c);
		}

		{
			c.gridwidth = 5;
			i++;
			lab_gr = new JLabel(lic_A);
			lab_gr.setForeground(txtColor);
			lab_gr.setFont(buttonFont);
			c.insets = label_insets;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = i;
			c.gridwidth = 5;
			add(lab_gr, c);

			i++;
			lab_gr = new JLabel(lic_A_2);
			lab_gr.setForeground(txtColor);
			lab_gr.setFont(buttonFont);
			c.insets = label_insets_bottom;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = i;
			c.gridwidth = 5;
			add(lab_gr, c);
		}

		// Resets the width so the next block does not inherit the five-column span.
		c.gridwidth = 1;

		{
			i++;
			i++;

			lab_gr = new JLabel(Unlic_Hdr);
			lab_gr.setForeground(txtColor);
			lab_gr.setFont(fatFont);
			c.insets = label_insets_top_bot;

			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = i;
			c.gridwidth = 5;
			add(lab_gr, c);
		}

		{
			i++;

			lab_gr = new JLabel(unlic_B);
			lab_gr.setFont(buttonFont);
			lab_gr.setForeground(txtColor);

			c.insets = label_insets;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = i;
			c.gridwidth = 5;

			add(lab_gr, c);

			i++;

			lab_gr = new JLabel(unlic_B_2);
			lab_gr.setFont(buttonFont);
			lab_gr.setForeground(txtColor);

			c.insets = label_insets;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = i;
			c.gridwidth = 5;
			add(lab_gr, c);

			i++;

			lab_gr = new JLabel(unlic_B_3);
			lab_gr.setFont(buttonFont);
			lab_gr.setForeground(txtColor);
			c.insets = label_insets_bottom;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = i;
			c.gridwidth = 5;
			add(lab_gr, c);
		}

		{
			// An empty, borderless button placed in column 5, to the right of the five columns
			// that the text rows span.
			i++;
			btn = new JButton("");
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 5;
			c.gridy = i;
			btn.setBorderPainted(false);
			btn.setContentAreaFilled(false);
			add(btn, c);

			i++;
			i++;
		}

		c.fill = GridBagConstraints.NONE;

		String msg = "";
		String err_msg = null;
		// The red warning is added at the bottom only when a warning was passed, spanning all five
		// columns in bold.
		if (warning_msg_or_null != null) {
			err_msg = warning_msg_or_null;

			i++;

			labErrorReadText6 = new JLabel(err_msg);
			labErrorReadText6.setFont(fatFont);
			labErrorReadText6.setForeground(warnTxtRedColor);
			c.insets = label_insets_bottom;
			c.fill = GridBagConstraints.HORIZONTAL;
			c.weightx = 0.5;
			c.gridx = 0;
			c.gridy = i;
			c.gridwidth = 5;
			add(labErrorReadText6, c);
		}
	}

	/**
	 * Create the GUI and show it. For thread safety, this method should be invoked
	 * from the event-dispatching thread.
	 */

	protected static void createAndShow1() {

		// Opens the console as a non-modal, always-on-top dialog and returns at once. If a console
		// is already visible it logs and returns; the constructor stores the new dialog in the
		// static field, so later calls see it. Any exception is logged and no dialog stays open.
		try {

			if (isShown()) {
				logger.error("Unexpected condition");
				return;
			}

			JDialog dlg = null;
			dlg = new MyDialogClosingEventListener();

			AccountPanelGb newContentPane = null;

			newContentPane = new AccountPanelGb(dlg);
			dlg.setTitle("Race Catcher Account Command Console");
			dlg.setIconImage(Const.iconMainImage);
			dlg.setContentPane(newContentPane);
			dlg.pack();
			dlg.setAlwaysOnTop(true);
			dlg.setModal(false);

			dlg.setResizable(false);
			dlg.setLocationRelativeTo(null);

			dlg.setVisible(true);
		} catch (Exception ex) {
			logger.error(ex, ex);
		}
	}

	protected String getRC() {
		return exitCode;
	}

	// shows the panel in a modal dialog and returns its exit code
	protected static String createAndShow(int last_known_status, String warning_msg_or_null, JFrame frame) {

		// Because the dialog is modal, setVisible blocks until it closes, and only then is the
		// exit code read. With no exit code and a warning longer than 10 characters the result
		// becomes "toLogin": for example, closing the dialog that shows "Server is unavailable"
		// (21 characters) returns "toLogin", while with no warning it returns null. An exception
		// also yields null.
		String rc = null;

		try {

			JDialog dlg = null;
			dlg = new JDialog(frame);

			AccountPanelGb newContentPane = null;

			newContentPane = new AccountPanelGb(last_known_status, warning_msg_or_null, dlg);
			dlg.setTitle("Race Catcher Command Console");
			dlg.setIconImage(Const.iconMainImage);
			dlg.setContentPane(newContentPane);

			dlg.pack();
			dlg.setModal(true);
			dlg.setResizable(false);
			dlg.setLocationRelativeTo(null); // center
			dlg.setVisible(true);
			rc = newContentPane.getRC();
			if ((rc == null) && (warning_msg_or_null != null) && (warning_msg_or_null.length() > 10)) {
				rc = "toLogin";
			}

		} catch (Exception ex) {
			logger.error(ex, ex);
		}
		return rc;
	}

	/**
	 * A flat, borderless button used only to display the counts text.
	 */
	private static JButton createCountsButton(String text_in) {
		JButton b;

		b = new JButton(text_in);
		b.setBorderPainted(false);
		b.setContentAreaFilled(false);
		b.setForeground(txtColor);

		return b;
	}

	/**
	 * Keeps everything up to and including the last slash and appends the fixed endpoint name:
	 * "a/b/c" becomes "a/b/valaccacc". A value with no slash gives lastIndexOf -1, so only the
	 * endpoint name remains.
	 */
	private static void setUrl(String scheme_host) {
		String tmp = scheme_host.substring(0, scheme_host.lastIndexOf("/") + 1);
		_url = tmp + "valaccacc";
	}

	final void enableAddButtons(boolean enable) {

		stdAddBtn_1.setEnabled(enable);
	}

	private void enableEditSubmitButtons(boolean enable) {

	}

	/**
	 * Returns the reply text only for status code 0. Codes 9 and 32 are logged, other codes give
	 * null silently, and a null reply is logged as the server being down. refreshCounts treats any
	 * null as the server being unavailable.
	 */
	private String sendCountsRequestMessage() {
		String ret_txt = null;
		int ret_code = -1;

		try {
			String encCounts[] = sendCountsRequestMessage1();
			if (encCounts != null) {
				ret_code = SumUtil.getStatusCode(encCounts);
				final String counts = SumUtil.getStatusMessage(encCounts);

				switch (ret_code) {
				case 0:
					ret_txt = counts;
					break;
				case 9:
					logger.error(counts);
					break;
				case 32:
					logger.error(counts);
					break;

				}

			} else {
				logger.warn("server is down");
			}

		} catch (IOException e1) {
			logger.error(e1);
		} catch (Exception e1) {
			logger.error(e1, e1);
		}
		return ret_txt;
	}

	protected String[] sendCountsRequestMessage1() throws IOException {

		final String status_is = HttpUtil.checkUrlAvailable(_url);
		if (status_is.equals("Success") == false) {
			return null;
		}

		String userName = sumConfig.getServerValue("LICENSE_SRV_IUSER");
		final Map<String, String> data = new HashMap<String, String>();
		data.put("todo", "get_acc_counts");
		data.put("user", userName);
		data.put("ui", "true");

		String encCounts[] = HttpUtils.requestLines(_url, "POST", data);
		return encCounts;
	}

	protected static String getAccountPanelGbUrlValue() {
		return _url;
	}

	/**
	 * A cancelled input (null) ends here, while any other text, even empty, is sent as PP_PID. On
	 * code 0 the counts refresh is queued before tryAvalableWithCreds, and since the event queue
	 * runs in order, the availability check there reads the updated counts.
	 */
	final void addPurchaseToAccount() {

		String key = SumUtil.showInputDialog(this, "Provide the License Key sent to your email address you specified during the purchase", "Enter License Key", JOptionPane.QUESTION_MESSAGE);
		if (key == null) {
			return;
		}

		final String status_is = HttpUtil.checkUrlAvailable(_url);
		if (status_is.equals("Success") == false) {

			SumUtil.showMessage(this, unAvailMsg, "Race Catcher Error", JOptionPane.ERROR_MESSAGE, null);
			setStatusMessage(unAvailMsg);
			return;
		}

		final Map<String, String> data = new HashMap<String, String>();
		data.put("todo", "add_purch");
		data.put("user", email_cfg);
		data.put("ui", "true");
		data.put("PP_PID", key);

		String[] encCounts = null;
		int code = -1;
		String msg = "";
		try {

			encCounts = HttpUtils.requestLines(_url, "POST", data);

			code = SumUtil.getStatusCode(encCounts);
			msg = SumUtil.getStatusMessage(encCounts);
			if (code == 0) {
				refreshCounts();

				logger.info(msg);
				String str = "Success adding licenses to account " + email_cfg;

				setStatusMessage(str);
				SumUtil.showMessage(this, str, "Information", JOptionPane.INFORMATION_MESSAGE, null);
				SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						tryAvalableWithCreds();
					}
				});

			} else {
				logger.warn(msg);
				String str = "Failed to add licenses to account " + email_cfg + ".\n" + msg;
				setStatusMessage("Failed to add licenses to account " + email_cfg);
				SumUtil.showMessage(this, str, "Information", JOptionPane.WARNING_MESSAGE, null);

			}

		} catch (FileNotFoundException e1) {
			// Sets only the status text here; unlike the failure branch above, no dialog is shown.
			code = -6;
			setStatusMessage("Failed to add licenses for user. \nServer is unavailable");
		} catch (Exception e1) {
			logger.error(e1);
			setStatusMessage("Failed to add licenses for user. " + e1.getMessage());

		}
	}

	/**
	 * The whole request runs as one queued task, with the wait cursor restored in finally. The
	 * reply is split on ";" and each token is matched by prefix: "std:5,2;status:1" sets the
	 * counts button to "5 / 2" and last_known_status to 1. The age, cstd, cage and msta tokens are
	 * ignored, and "open:" is used only to clear its warning. A non-numeric number throws into the
	 * outer catch, so the tokens after it are not processed.
	 */
	@Action
	public final void refreshCounts() {
		javax.swing.SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setCursor(MainView.waitCursor);
				try {
					String ret_txt = sendCountsRequestMessage();
					if (ret_txt != null) {
						String tok[] = ret_txt.split(";");

						for (String ttok : tok) {
							if (ttok.startsWith("std:")) {
								ttok = ttok.substring("std:".length());

								String subt[] = ttok.split(",");

								// use this method to set counts
								formatAndSetCounts(std_total_avail_button, subt);
								checkAndClearRedMessage(subt, "    All licenses are currently in use. You can Add Licenses or exit from Race Catcher on another machine");

							} else if (ttok.startsWith("age:") || ttok.startsWith("cstd:") || ttok.startsWith("cage:")) {

							} else if (ttok.startsWith("open:")) {
								ttok = ttok.substring("open:".length());
								String subt[] = ttok.split(",");

								checkAndClearRedMessage(subt, "    Only one machine at a time per account for unlicensed Enterprise / Workstation");

							} else if (ttok.startsWith("status:")) {
								ttok = ttok.substring("status:".length());
								if (ttok.length() > 0) {
									last_known_status = Integer.valueOf(ttok);
								}
							} else if (ttok.startsWith("host_match:")) {
								ttok = ttok.substring("host_match:".length());
								if (ttok.length() > 0) {
									host_match_ir = Integer.valueOf(ttok);
								}
							} else if (ttok.startsWith("msta:")) {

							} else if (ttok.startsWith("purchased=")) {
								ttok = ttok.substring("purchased=".length());
								if (ttok.length() > 0) {
									PurchaseTracker.setPurchased(ttok);
								}
							} else if (ttok.startsWith("recv=")) {
								ttok = ttok.substring("recv=".length());
								if (ttok.length() > 0) {
									PurchaseTracker.setReceived(ttok);
								}
							} else {
								if (DebugFlags.isInfoEnabled()) {
									logger.info("uknown prefix : " + ttok);
								}
							}
						}

					} else {

						// A null reply, whether the server could not be reached or the code was
						// not 0, shows the error over the static dialog.
						SumUtil.showMessage(_dlg, unAvailMsg, "Error", JOptionPane.ERROR_MESSAGE, null);

					}
				} catch (Exception ex) {
					logger.error(ex, ex);
				} finally {
					setCursor(MainView.defaultCursor);
				}
			}
		});

	}

	/**
	 * The second field is taken as the available count; when it is above zero and the current
	 * warning is exactly the given text, the warning and its label are cleared. For ["5","2"], 2 >
	 * 0 qualifies. A missing or non-numeric field is caught and leaves everything unchanged.
	 */
	private void checkAndClearRedMessage(String[] subt, String cons_str2) {
		int licInUse = -1;
		try {
			licInUse = Integer.valueOf(subt[1]);
			if (licInUse > 0) {
				if (warning_msg_or_null != null && warning_msg_or_null.equals(cons_str2)) {
					warning_msg_or_null = null;
					clearComponent(labErrorReadText6);
				}
			}
		} catch (Exception ex) {

		}
	}

	/**
	 * Reverses formatAndSetCounts and relies on exactly one space on each side of the slash: for
	 * "5 / 2", indexOf gives 2, so the parts are substring(0,1) "5" and substring(4) "2".
	 */
	String[] parseCounts(JButton button_) {
		String str = button_.getText();
		int i_1 = str.indexOf("/");

		String tts[] = new String[2];
		tts[0] = str.substring(0, i_1 - 1);
		tts[1] = str.substring(i_1 + 2);

		return tts;
	}

	/**
	 * Writes fields 0 and 1 as "total / available"; a token such as "std:5" with a single field
	 * throws and ends refreshCounts' loop through its catch.
	 */
	private void formatAndSetCounts(JButton button_, String subt[]) {
		StringBuilder builder = new StringBuilder();

		builder.append(subt[0]).append(" ").append("/").append(" ").append(subt[1]);

		button_.setText(builder.toString());
	}

	/**
	 * Both entries are validated separately and then compared by length and then character by
	 * character, with one error text for any mismatch. The server call is queued: the stored
	 * encrypted password is decrypted (an empty stored value means an empty old password), and the
	 * old and new passwords are sent. Code 0 saves the new password locally, code 9 shows an
	 * invalid-user message, and any other code is only logged.
	 */
	@Action
	public void changeAccountPassword() {

		final char[] pwd_1, pwd_2;
		pwd_1 = getValidateNewPassword("Enter New Account Password");
		if (pwd_1 == null) {
			return;
		}
		pwd_2 = getValidateNewPassword("Confirm password");
		if (pwd_2 == null) {
			return;
		}

		final String err_msg = "Values of new and confirm fields must match";
		if (pwd_1.length != pwd_2.length) {
			SumUtil.showMessage(this, err_msg, "Race Catcher Error", JOptionPane.ERROR_MESSAGE, null);
			return;
		}

		for (int i = 0; i < pwd_1.length; i++) {
			if (pwd_1[i] != pwd_2[i]) {
				SumUtil.showMessage(this, err_msg, "Race Catcher Error", JOptionPane.ERROR_MESSAGE, null);
				return;
			}
		}

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				setCursor(MainView.waitCursor);
				try {

					final String ERROR = "Password update operation has failed.";

					final String localce = sumConfig.getServerValue("LICENSE_SRV_IUSER");
					final String prevce = sumConfig.getServerValue("LICENSE_SRV_IUSERPWD");

					String prevt = "";

					if (prevce.length() > 0)
						prevt = Crypter.getInstance().decryptHexToString(prevce);

					int ec = sendAccountPwdChangeMessage(localce, prevt.getBytes(), String.valueOf(pwd_1).getBytes());

					if (ec == 9) {
						logger.warn(ERROR);
						SumUtil.showMessage(AccountPanelGb.this, ERROR + " invalid user.", "Information", JOptionPane.INFORMATION_MESSAGE, null);
					} else if (ec == 0) {
						// persist new password

						saveNewPassword(pwd_1);

						logger.info("password updated.");
						SumUtil.showMessage(AccountPanelGb.this, "Password is changed", "Information", JOptionPane.INFORMATION_MESSAGE, null);

					} else {
						String error = ERROR + " error code =" + ec;

						logger.error(error);
					}
				} finally {
					setCursor(MainView.defaultCursor);
				}
			}
		});

	}

	/**
	 * Returns null when the user picks "Cancel" (option index 1) or closes the dialog, or when a
	 * rule fails. The password must contain no spaces, must hold both a letter and a digit, and
	 * must be 7 to 45 characters long inclusive, so a 6-character entry is refused and a
	 * 7-character one passes.
	 */
	char[] getValidateNewPassword(final String title_in) {
		PanelWithPasswordFieldAndLabel pan = new PanelWithPasswordFieldAndLabel();
		pan.setLabel(title_in);

		Object ttt[] = new Object[2];
		ttt[0] = "Continue";
		ttt[1] = "Cancel";
		int n = SumUtil.showOptionDialog(this, pan, "Change Password", JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE, null, ttt, ttt[1]);
		if ((1 == n) || (JOptionPane.CLOSED_OPTION == n))
			return null;

		String title = "Invalid Password";
		char[] pwd_1 = pan.getPassword();

		if (SumUtil.containsSpace(pwd_1)) {
			SumUtil.showMessage(this, "Space characters should not be used in password", title, JOptionPane.ERROR_MESSAGE, null);
			return null;
		}

		if (SumUtil.hasDigitAndLetter(pwd_1) == false) {
			SumUtil.showMessage(this, "Both alpha and numeric characters are required.", title, JOptionPane.ERROR_MESSAGE, null);
			return null;
		}

		if (pwd_1.length <= 6 || pwd_1.length > 45) {
			SumUtil.showMessage(this, "Expected password length from 7 to 45 characters", title, JOptionPane.ERROR_MESSAGE, null);
			return null;
		}

		return pwd_1;
	}

	/**
	 * Stores the new password encrypted as hex under the same key that changeAccountPassword
	 * decrypts and sendMessage_AddLicenses sends.
	 */
	private void saveNewPassword(char[] pwd) {
		final String tmp1 = Crypter.getInstance().encryptToHex(String.valueOf(pwd).getBytes());
		sumConfig.setServerValue("LICENSE_SRV_IUSERPWD", tmp1);
	}

	/**
	 * Sends without the availability pre-check. It returns the server code, or -1 when the request
	 * throws; both passwords pass through the platform default charset on the way to and from
	 * bytes.
	 */
	private int sendAccountPwdChangeMessage(final String user, final byte[] prev, final byte[] newt) {

		final Map<String, String> data = new HashMap<String, String>();

		data.put("todo", "upd_my_pwd");
		data.put("user", user);
		data.put("pwd", new String(prev));
		data.put("newp", new String(newt));

		int ret_code = -1;
		String[] encCounts;
		try {
			encCounts = HttpUtils.requestLines(_url, "POST", data);
			ret_code = SumUtil.getStatusCode(encCounts);
			final String counts = SumUtil.getStatusMessage(encCounts);

			switch (ret_code) {
			case 0:

				break;
			case 9:
				logger.error(counts);
				break;
			case 32:
				logger.error(counts);
				break;

			}

		} catch (IOException e1) {
			logger.error(e1);
		} catch (Exception e1) {
			logger.error(e1, e1);
		}
		return ret_code;
	}

	/**
	 * The exit code is set before anything else, so it is "startUI" even when no license is
	 * available and the method returns early. Otherwise it records "PSTA" as the user domain,
	 * refreshes the node manager and disposes the dialog; disposing ends the blocking setVisible
	 * in createAndShow, and nulling the field lets isShown report false again.
	 */
	protected void tryAvalableWithCreds() {
		boolean stop = false;
		this.exitCode = "startUI";

		final SumConfig sumConfig = SumConfig.getInstance();
		String IDvalue = "";
		String IDType = null;
		final String ss = tryToFindAvailDomain();
		if (ss == null) {
			return;
		}

		if (ss.equals("S")) {
			IDType = "PSTA";
		} else
			IDType = "";
		if (stop == false) {
			sumConfig.setServerValue("LICENSE_SRV_USERDOM", IDType);

			refreshNodeManager(this);

			_dlg.dispose();
			_dlg = null;
		}
	}

	/**
	 * Reads the available half of the counts text: "5 / 2" splits on "/" into " 2", trimmed to
	 * "2", which gives "S"; "5 / 0" gives null. The text always contains a slash because it is
	 * written only as "0 / 0" or by formatAndSetCounts.
	 */
	private String tryToFindAvailDomain() {
		StringBuilder c = new StringBuilder();
		boolean available = true;
		String cc = std_total_avail_button.getText().split("/")[1].trim();

		if (!cc.equals("0")) {
			c.append("S");
		} else {
			return null;
		}

		return c.toString();
	}

	/**************************************************
	 * Asks the node manager whether login to the given account is allowed.
	 * 
	 * @param account_
	 * @param opt_owner
	 *            - panel waited on for the reply
	 * @return status reported by the node manager, or null
	 **************************************************/
	protected static String askNodeManagerOnAccountChange(String account_, JPanel opt_owner) {
		// Only the first comma-separated entry of PORT is used, so "50000,50001" gives 50000; a
		// non-numeric entry is logged and yields null. The client is started, and the caller then
		// waits on the owner's monitor for at most 3000 ms, or less if notified, before reading
		// whatever status the client holds.
		int port_is = -1;
		logger.info("UI confirms if login to account " + account_ + " is allowed");

		final String port = sumConfig.getServerValue("PORT");
		final String tok_[] = port.split(",");
		String msg = "";
		String rc = null;

		try {
			port_is = Integer.parseInt(tok_[0].trim());
		} catch (NumberFormatException ex) {
			msg = "Invalid setting for SRV/PORT: [" + port + "] integer expected";
			logger.error(msg);
			return null;
		}

		// Accepts only the dynamic/private port range 49152 to 65535; anything outside it is shown
		// to the user and yields null.
		if ((port_is == -1) || (port_is < 49152) || (port_is > 65535)) {
			msg = "Expected range for port is 49152 - 65535";
			SumUtil.showMessage((opt_owner != null) ? opt_owner : null, msg, "Port problem", JOptionPane.INFORMATION_MESSAGE, Const.infoIcon);
			return null;
		}

		MonitorConnection tClient = new MonitorConnection("localhost", port_is, opt_owner);
		tClient.setIdentifier("NmChk_an," + account_);
		try {
			tClient.start();

			synchronized (opt_owner) {
				opt_owner.wait(3000);
			}

		} catch (Exception e) {
			logger.error(e, e);
		}
		rc = tClient.getStatus();

		return rc;
	}

	// tells the node manager to refresh
	protected static void refreshNodeManager(JPanel perform_wait_on_this_pan_or_null) {

		// Uses the same PORT parsing and range rules as askNodeManagerOnAccountChange, but talks
		// to the node manager synchronously: connect, open streams, send hello, and close the
		// streams in finally. Nothing is sent when connect fails, and errors are only logged; the
		// panel argument serves only as the owner of the port message.
		int port_is = -1;
		logger.info("UI is refreshing Nodemanager");

		final String port = sumConfig.getServerValue("PORT");
		final String tok_[] = port.split(",");
		String msg = "";

		try {
			port_is = Integer.parseInt(tok_[0].trim());
		} catch (NumberFormatException ex) {
			msg = "Invalid setting for SRV/PORT: [" + port + "] integer expected";
			logger.error(msg);
			return;
		}

		if ((port_is == -1) || (port_is < 49152) || (port_is > 65535)) {
			msg = "Expected range for port is 49152 - 65535";
			SumUtil.showMessage((perform_wait_on_this_pan_or_null != null) ? perform_wait_on_this_pan_or_null : null, msg, "Port problem", JOptionPane.INFORMATION_MESSAGE, Const.infoIcon);
			return;
		}

		MonitorConnection tClient = new MonitorConnection("localhost", port_is, null);
		tClient.setIdentifier("NmRefre$h");
		{
			try {
				if (tClient.connect()) {
					try {
						tClient.openStreams();
						tClient.sendHello();
					} finally {
						tClient.closeStreams();
					}
				}

			} catch (Exception e) {
				logger.error("Nodemanager message was not sent: " + e.getMessage());
			}
		}

	}

	/**
	 * Adding licenses does not contact the server; it only opens the pricing page.
	 */
	public void addLicensesWorkstation() {
		purchaseLocal();
	}

	/**
	 * Returns -6 when the availability check fails or the request throws FileNotFoundException, -1
	 * for any other exception, and otherwise the server's status code. The stored password is sent
	 * still in its encrypted hex form.
	 */
	int sendMessage_AddLicenses(final int number, final String domain_nm_in) {

		final String status_is = HttpUtil.checkUrlAvailable(_url);
		if (status_is.equals("Success") == false) {
			SumUtil.showMessage(this, unAvailMsg, "Race Catcher Error", JOptionPane.ERROR_MESSAGE, null);
			setStatusMessage(unAvailMsg);
			return -6;
		}

		final String pwde = sumConfig.getServerValue("LICENSE_SRV_IUSERPWD");
		final Map<String, String> data = new HashMap<String, String>();
		data.put("todo", "add_license");
		data.put("user", email_cfg);
		data.put("domain", domain_nm_in);
		data.put("pwd", pwde);
		data.put("ui", "true");
		data.put("number", String.valueOf(number));
		String[] encCounts = null;
		int code = -1;
		String msg = "";
		try {
			encCounts = HttpUtils.requestLines(_url, "POST", data);

			code = SumUtil.getStatusCode(encCounts);
			msg = SumUtil.getStatusMessage(encCounts);
			if (code == 0) {
				logger.info(msg);
				setStatusMessage("Success adding licenses to account " + email_cfg);
			} else {
				logger.warn(msg);
				setStatusMessage("Failed to add licenses to account " + email_cfg);
			}

		} catch (FileNotFoundException e1) {
			code = -6;
			setStatusMessage("Failed to add licenses for user. \nServer is unavailable");
		} catch (Exception e1) {
			logger.error(e1);
			setStatusMessage("Failed to add licenses for user. " + e1.getMessage());
		}
		return code;
	}

	/**
	 * The URI is the site base joined with the pricing path, and the browser is opened from a
	 * queued task rather than inside the click handler.
	 */
	private void purchaseLocal() {

		final String uri = "https://vendor.example" + Purchase_Local_Licenses_Link;

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				SumUtil.openUri(uri);
			}
		});
	}

	/**
	 * Writes the shared static status field, so the text is visible to every panel instance.
	 */
	private void setStatusMessage(String msg) {
		this.status_msg = msg;
	}

	/**
	 * Opens the same pricing URI as purchaseLocal.
	 */
	void purchasePage() {
		final String uri = "https://vendor.example/race-catcher-pricing/";

		SwingUtilities.invokeLater(new Runnable() {

			@Override
			public void run() {
				SumUtil.openUri(uri);
			}
		});
	}

	/**
	 * The text is cleared from a queued task; the label stays in the layout, now empty.
	 */
	private void clearComponent(final JLabel err_label) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				err_label.setText("");
			}
		});

	}

	/**
	 * Uses the dialog's font when it has one and the default font otherwise, then derives the bold
	 * variant from it; an exception is logged and leaves the previous fonts in place.
	 */
	private void initFonts(JDialog dlg) {
		try {
			Font font = dlg.getFont();
			if (font == null) {
				buttonFont = Const.defaultFont;
			} else {
				buttonFont = font;
			}
			fatFont = buttonFont.deriveFont(Font.BOLD);
		} catch (Exception ex) {
			logger.error(ex, ex);
		}
	}

	/*********************************************************************
	 * Asks the node manager to reset counts and check in after an account switch.
	 *********************************************************************/
	protected static String forceCountsResetAndCheckIn(JPanel dlg_in) {

		// Follows the same pattern as askNodeManagerOnAccountChange with its own identifier: port
		// checks, start the client, wait up to 3000 ms on the panel's monitor, then return the
		// client's status, or null when the port setting is rejected.
		int port_is = -1;
		String msg;
		if (DebugFlags.isInfoEnabled()) {
			logger.info("ask NM to reset counts and perform check in due to account switch");
		}
		final String port = sumConfig.getServerValue("PORT");
		final String tok_[] = port.split(",");

		try {
			port_is = Integer.parseInt(tok_[0].trim());
		} catch (NumberFormatException ex) {
			msg = "Invalid setting for SRV/PORT: [" + port + "] integer expected";
			logger.error(msg);
			return null;
		}
		String rc = null;

		if ((port_is == -1) || (port_is < 49152) || (port_is > 65535)) {
			String m0 = "Expected range for port is 49152 - 65535";
			SumUtil.showMessage((dlg_in != null) ? dlg_in : null, m0, "Port problem", JOptionPane.INFORMATION_MESSAGE, Const.infoIcon);
			return null;
		}

		MonitorConnection tClient = new MonitorConnection("localhost", port_is, dlg_in);
		tClient.setIdentifier("Nm_force_cntreset_chk_in");
		try {

			tClient.start();

			synchronized (dlg_in) {
				dlg_in.wait(3000);
			}

		} catch (Exception e) {
			logger.error(e, e);
		}
		rc = tClient.getStatus();
		return rc;
	}

}
