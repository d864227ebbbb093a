package sum.ee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import sum.crypto.util.Crypter;
import sum.util.CodedException;

/**
 * The licence check and the sign-in against the licence/account stand-in (stubs/licence) on
 * loopback, reached through the shipped Sum.cfg's encrypted ls_u: both are refused.
 */
public class LicenceRefusalTest {

	private static Process standIn;

	@BeforeClass
	public static void startStandIn() throws Exception {
		File dir = new File("target/licence-test");
		File store = new File(dir, "standin.p12");
		new File(dir, "config").mkdirs();
		Files.copy(new File("src/main/install/config/Sum.cfg").toPath(), new File(dir, "config/Sum.cfg").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		System.setProperty("SUMDIR", dir.getPath());
		String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
		standIn = new ProcessBuilder(java, "stubs/licence/LicenceStandIn.java", "8443", store.getPath())
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		String line;
		while ((line = out.readLine()) != null && !line.startsWith("licence stand-in")) {
		}
		assertTrue("stand-in did not start", line != null);
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	@AfterClass
	public static void stopStandIn() {
		if (standIn != null) {
			standIn.destroy();
		}
	}

	@Test
	public void licenceCheckIsRefused() {
		LicenseManager lm = LicenseManager.getInstance();
		try {
			lm.startServer(null);
			fail("the licence check passed");
		} catch (CodedException e) {
			assertEquals(9, e.getCode());
		}
		assertTrue(lm.isUnlicensed());
		assertFalse(lm.isOwner());
	}

	@Test
	public void signInWithUnknownAccountIsRefused() {
		final boolean[] valid = { false };
		String hexPwd = Crypter.getInstance().encryptToHex("madeUp123".getBytes());
		int rc = AccLogin.sendAccountCredentialsCheck(new String[] { "nobody@example.com", hexPwd }, new LicenseCallback() {
			@Override
			public void setValid(boolean v) {
				valid[0] = v;
			}
		});
		assertEquals(9, rc);
		assertFalse(valid[0]);
	}
}
