/*
 * Checks that text the runtime encrypts with CryptoHelper decrypts through Crypter, and that
 * Crypter gives null for input that is not hex or was encrypted under another key.
 */
package sum.crypto.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

import sum.core.CryptoHelper;
import sum.ee.ui.PasswordCipher;
import sum.util.xml.locks.Deadlocks;
import sum.util.xml.locks.LockMarshaller;

public class CrypterTest {

	@Test
	public void deadlockWrittenByTheRuntimeReadsBackInTheConsole() throws Exception {
		Deadlocks locks = new Deadlocks();
		locks.setLocks(new Deadlocks.Locks());
		Deadlocks.Locks.Lock lock = new Deadlocks.Locks.Lock();
		lock.setId("7");
		locks.getLocks().getLock().add(lock);
		// as DeadlockMonitor writes a .dlk
		String hex = CryptoHelper.getInstance().encryptToHex(LockMarshaller.write2String(locks).getBytes());

		// The hex goes back through Crypter and the XML through LockMarshaller, so the lock id set
		// above must survive both steps.
		String xml = Crypter.getInstance().decryptHexToString(hex);
		Deadlocks back = LockMarshaller.readBytes(xml.getBytes(StandardCharsets.UTF_8));
		assertEquals("7", back.getLocks().getLock().get(0).getId());
	}

	@Test
	public void textThatIsNotHexOrUnderAnotherKeyGivesNull() {
		assertNull(Crypter.getInstance().decryptHexToString("not hex at all"));
		// A PasswordCipher with the same key reads this back, as the last assertion shows, but
		// Crypter does not.
		String other = new PasswordCipher("a licence key").encryptToHex("secret".getBytes());
		assertNull(Crypter.getInstance().decryptHexToString(other));
		assertEquals("secret", new PasswordCipher("a licence key").decryptHex(other));
	}
}
