package sum.crypto.util;

import sum.core.CryptoHelper;

/**
 * The console's side of the report and settings cipher: the same key as the runtime's CryptoHelper.
 */
public class Crypter extends CryptoHelper
{
	private static final Crypter instance = new Crypter();

	private Crypter()
	{
		super(SHARED_KEY);
	}

	public static Crypter getInstance()
	{
		return instance;
	}
}
