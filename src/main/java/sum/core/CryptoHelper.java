package sum.core;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of the report files (.rol, .dlk, .cstk) and of the values the console stores:
 * AES/GCM under a key derived from a text, written as hex of the IV followed by the cipher text.
 * The runtime writes with the shared instance, the console reads with sum.crypto.util.Crypter
 * (the same key) or with sum.ee.ui.PasswordCipher (a key the caller gives).
 */
public class CryptoHelper
{
	protected static final String SHARED_KEY = "sum.reports";
	private static final int IV_LENGTH = 12;
	private static final CryptoHelper instance = new CryptoHelper(SHARED_KEY);
	private static final SecureRandom random = new SecureRandom();

	private final SecretKeySpec key;

	public CryptoHelper(String keyText)
	{
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyText.getBytes(StandardCharsets.UTF_8));
			key = new SecretKeySpec(digest, 0, 16, "AES");
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static CryptoHelper getInstance()
	{
		return instance;
	}

	public String encryptToHex(byte[] data)
	{
		try {
			byte[] iv = new byte[IV_LENGTH];
			random.nextBytes(iv);
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, key, new GCMParameterSpec(128, iv));
			byte[] encrypted = cipher.doFinal(data);
			StringBuilder sb = new StringBuilder((iv.length + encrypted.length) * 2);
			for (byte b : iv) {
				sb.append(String.format("%02x", b));
			}
			for (byte b : encrypted) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain bytes, or null when the text is not hex or was not encrypted under this key. */
	public byte[] decryptHexToBytes(String hex)
	{
		if (hex == null) {
			return null;
		}
		String text = hex.trim();
		if (text.length() % 2 != 0 || text.length() < IV_LENGTH * 2) {
			return null;
		}
		try {
			byte[] all = new byte[text.length() / 2];
			for (int i = 0; i < all.length; i++) {
				all[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE, key, new GCMParameterSpec(128, all, 0, IV_LENGTH));
			return cipher.doFinal(all, IV_LENGTH, all.length - IV_LENGTH);
		} catch (Exception e) {
			return null;
		}
	}

	/** The plain text, or null when it does not decrypt. */
	public String decryptHexToString(String hex)
	{
		byte[] data = decryptHexToBytes(hex);
		return data == null ? null : new String(data, StandardCharsets.UTF_8);
	}
}
