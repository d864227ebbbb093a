package sum.ee.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

import sum.crypto.util.SumUtil;
import sum.util.CodedException;
import sum.util.HttpUtils;
import sum.util.SumConfig;

/**
 * Licence state of this console. It is filled by the licence server's reply to startServer and by
 * the node manager's "r_pls_co" messages (MonitorConnection). Until a server grants a licence the
 * status stays refused.
 */
public final class LicenseManager {

	private static final Logger logger = Logger.getLogger(LicenseManager.class.getName());

	private static LicenseManager instance;

	private final List<LicenseCheckListener> listeners = new ArrayList<LicenseCheckListener>();

	// 0 (and -1) mean licensed for MainView.LicenseValidator; anything else is a refusal.
	private int licenseStatus = CodedException.CODE_ONE;
	private boolean verified;
	private String licenseText;
	private String licenseInfo;
	private int checkMode;
	private String serverName;
	private String licenseKey;
	private long lastCheckTime;
	private boolean showProgressByDefaultOnCollectorPage;

	private LicenseManager() {
	}

	public static synchronized LicenseManager getInstance() {
		if (instance == null) {
			instance = new LicenseManager();
		}
		return instance;
	}

	/**
	 * Asks the licence server for the licence of the configured account. Its answer, 0 (granted)
	 * included, is thrown as a CodedException carrying the status and the server's message, as
	 * MainView.LicenseValidator reads it.
	 */
	public synchronized void startServer(String jarPath) throws CodedException {
		SumConfig cfg = SumConfig.getInstance();
		SumUtil.initLicenseServerUrl();
		String url = SumUtil.getLicenseServerUrl();
		logger.info("license check for " + jarPath);

		Map<String, String> params = new HashMap<String, String>();
		params.put("todo", "check_license");
		params.put("user", cfg.getServerValue("LICENSE_SRV_IUSER"));
		params.put("pwd", cfg.getServerValue("LICENSE_SRV_IUSERPWD"));
		params.put("domain", cfg.getServerValue("LICENSE_SRV_USERDOM"));
		params.put("ui", "true");

		licenseInfo = null;
		int status;
		String msg;
		try {
			String[] lines = HttpUtils.requestLines(url, "POST", params);
			status = SumUtil.getStatusCode(lines);
			msg = SumUtil.getStatusMessage(lines);
		} catch (IOException e) {
			logger.error(e);
			status = 102;
			msg = "License Server is not available.";
			licenseInfo = msg;
		}
		licenseStatus = status;
		licenseText = msg;
		CodedException ce = new CodedException(msg);
		ce.setCode(status);
		throw ce;
	}

	/** Asks every registered listener (the main view) to run the licence check again. */
	public void requestLicenseInfo() {
		LicenseCheckEvent event = new LicenseCheckEvent(this);
		for (LicenseCheckListener l : new ArrayList<LicenseCheckListener>(listeners)) {
			l.performLicenseCheck(event);
		}
	}

	public void addListener(LicenseCheckListener listener) {
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void recordCheckTime() {
		lastCheckTime = System.currentTimeMillis();
	}

	public boolean isOwner() {
		return verified && licenseStatus == 0;
	}

	public boolean isUnlicensed() {
		return licenseStatus != 0;
	}

	/** A licensed console runs in UI mode: it adds classes to projects and attaches any source. */
	public boolean isUiMode() {
		return !isUnlicensed();
	}

	/** The server's reply carries no agent restriction; refusals are read from the status. */
	public boolean isAgentAllowed() {
		return true;
	}

	public boolean isExpired() {
		return licenseText != null && licenseText.toLowerCase().contains("expired");
	}

	public int getLicenseStatus() {
		return licenseStatus;
	}

	public void setLicenseStatus(String status) {
		licenseStatus = Integer.parseInt(status.trim());
	}

	public void setVerified(String verified) {
		this.verified = Boolean.parseBoolean(verified.trim());
	}

	public String getLicenseText(boolean activatedByMenu) {
		return licenseText;
	}

	public void setLicenseText(String licenseText) {
		this.licenseText = licenseText;
	}

	public String getLicenseInfo() {
		return licenseInfo;
	}

	public int getCheckMode() {
		return checkMode;
	}

	public void setCheckMode(String checkMode) {
		this.checkMode = Integer.parseInt(checkMode.trim());
	}

	public String getServerName() {
		return serverName;
	}

	public void setServerName(String serverName) {
		this.serverName = serverName;
	}

	public String getLicenseKey() {
		return licenseKey;
	}

	public void setLicenseKey(String licenseKey) {
		this.licenseKey = licenseKey;
	}

	public void setShowProgressByDefaultOnCollectorPage(boolean show) {
		showProgressByDefaultOnCollectorPage = show;
	}
}
