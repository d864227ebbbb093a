/*
 * Builds a one-lock deadlock report with the generated Deadlocks classes, writes it to XML text
 * with LockMarshaller, then reads it back from that text's UTF-8 bytes and checks that the lock
 * id, thread order and monitor fields survive the round trip.
 */
package sum.util.xml.locks;

import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class LockMarshallerTest {

	@Test
	public void deadlockReportRoundTripsThroughString() throws Exception {
		Deadlocks locks = new ObjectFactory().createDeadlocks();
		locks.setLocks(new Deadlocks.Locks());
		Deadlocks.Locks.Lock lock = new Deadlocks.Locks.Lock();
		lock.setId("1");
		// Each row holds a thread id, thread name, the monitor's toStr and its owner; the two
		// threads each wait on a monitor owned by the other.
		for (String[] t : new String[][] { { "11", "first", "lockB", "second" }, { "12", "second", "lockA", "first" } }) {
			Deadlocks.Locks.Lock.Thread thread = new Deadlocks.Locks.Lock.Thread();
			thread.setId(t[0]);
			thread.setName(t[1]);
			thread.setState("BLOCKED");
			Deadlocks.Locks.Lock.Thread.Object monitor = new Deadlocks.Locks.Lock.Thread.Object();
			monitor.setToStr(t[2]);
			monitor.setThreadOwner(t[3]);
			thread.setObject(monitor);
			lock.getThread().add(thread);
		}
		locks.getLocks().getLock().add(lock);

		String xml = LockMarshaller.write2String(locks);
		Deadlocks back = LockMarshaller.readBytes(xml.getBytes(StandardCharsets.UTF_8));

		Deadlocks.Locks.Lock read = back.getLocks().getLock().get(0);
		assertEquals("1", read.getId());
		// Index 0 must still be "first" and index 1 "second", so the reader has to keep the
		// threads in the order they were written.
		assertEquals(2, read.getThread().size());
		assertEquals("first", read.getThread().get(0).getName());
		assertEquals("lockB", read.getThread().get(0).getObject().getToStr());
		assertEquals("first", read.getThread().get(1).getObject().getThreadOwner());
	}
}
