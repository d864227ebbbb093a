package sum.ee.ui;

/**
 * Receives the result of AccLogin.sendAccountCredentialsCheck: whether the credentials are valid
 * and the key size the server gave.
 */
public class LicenseCallback {

	private boolean valid;
	private int keySize;

	public void setValid(boolean valid) {
		this.valid = valid;
	}

	public void setKeySize(int keySize) {
		this.keySize = keySize;
	}
}
