package sum.ee.ui;

import sum.core.CryptoHelper;

/**
 * The report cipher under a key that the caller gives (a licence's key).
 */
public class PasswordCipher extends CryptoHelper
{
	public PasswordCipher(String key)
	{
		super(key);
	}

	/** The plain text, or null when it does not decrypt. */
	public String decryptHex(String hex)
	{
		return decryptHexToString(hex);
	}
}
