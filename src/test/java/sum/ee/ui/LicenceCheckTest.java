/*
 * Runs the console's licence check and sign-in against a local licence server process. Before the
 * tests, it copies the shipped Sum.cfg into target/licence-test, points SUMDIR there and starts
 * the server in a child JVM on port 8443. It waits for the server's startup line, then makes the
 * server's keystore the TLS trust store. The validator is run on the test thread, and its popup
 * names are caught through process. One test makes HttpUtils.requestLines return a granted answer.
 * The child process is destroyed after all tests.
 */
package sum.ee.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.mockito.ArgumentMatchers;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

import sum.crypto.util.Crypter;
import sum.util.HttpUtils;
import sum.util.NamedCount;

/**
 * The licence check and the sign-in against the licence/account stand-in (stubs/licence) on
 * loopback, reached through the shipped Sum.cfg's encrypted ls_u: both are refused. A granted
 * licence begins behind the server's answer, handed in here.
 */
public class LicenceCheckTest {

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
		// The java launcher runs the .java source file directly. Stderr is merged into the stream
		// read below, so error output cannot fill an unread pipe.
		standIn = new ProcessBuilder(java, "stubs/licence/LicenceStandIn.java", "8443", store.getPath())
				.redirectErrorStream(true).start();
		BufferedReader out = new BufferedReader(new InputStreamReader(standIn.getInputStream()));
		String line;
		// Output is skipped until the startup line; if the stream ends first, line is null and the
		// assertion fails.
		while ((line = out.readLine()) != null && !line.startsWith("licence stand-in")) {
		}
		assertTrue("stand-in did not start", line != null);
		// This is the same keystore file handed to the server, so HTTPS calls made in this JVM
		// accept its certificate.
		System.setProperty("javax.net.ssl.trustStore", store.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
	}

	@AfterClass
	public static void stopStandIn() {
		if (standIn != null) {
			standIn.destroy();
		}
	}

	/** Runs the console's licence validator; returns the popup it asks for (the restart dialog or the licensed info). */
	private static String validate() throws Exception {
		// Popups are queued so a process call made on another thread still reaches the caller.
		final BlockingQueue<String> popups = new LinkedBlockingQueue<String>();
		MainView view = MainViewMenuActionsTest.initializedView();
		// doInBackground is called directly, so the check runs on this thread. Only names
		// beginning with Popup are kept.
		view.new LicenseValidator(true, true) {
			@Override
			public void process(List<NamedCount> ncs) {
				for (NamedCount nc : ncs) {
					if (nc.getName().startsWith("Popup")) {
						popups.add(nc.getName());
					}
				}
			}
		}.doInBackground();
		// Gives the first popup, or null if none arrives within 10 seconds.
		return popups.poll(10, TimeUnit.SECONDS);
	}

	@Test
	public void licenceCheckIsRefused() throws Exception {
		assertEquals("PopupErrorNo account with these credentials is known and no licence is granted.", validate());
		assertFalse(MainView.getUiMode());
	}

	@Test
	public void grantedLicenceOpensTheConsoleInUiMode() throws Exception {
		// The static mock lasts only inside this try. Any requestLines call returns status 0 with
		// the message "Race Catcher", which the validator shows as "PopupInfoRace Catcher".
		try (MockedStatic<HttpUtils> answer = Mockito.mockStatic(HttpUtils.class)) {
			answer.when(() -> HttpUtils.requestLines(ArgumentMatchers.anyString(), ArgumentMatchers.anyString(), ArgumentMatchers.anyMap()))
					.thenReturn(new String[] { "<status>", "0", "<msg>", "Race Catcher" });
			assertEquals("PopupInfoRace Catcher", validate());
		}
		// UI mode is checked after the mock is closed, so it stays set without it.
		assertTrue(MainView.getUiMode());
	}

	@Test
	public void signInWithUnknownAccountIsRefused() {
		// A one-element array lets the anonymous callback write a result the test can read.
		final boolean[] valid = { false };
		// The password is sent as the hex form of its encrypted bytes.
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
