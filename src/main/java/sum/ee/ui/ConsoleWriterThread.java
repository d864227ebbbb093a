/*
 * A daemon thread named "LS" drains a bounded queue and writes each item to MainView's shared
 * console stream. Producers call enqueue, which never blocks; run takes items one at a time until
 * the thread is interrupted. Strings are wrapped into NetworkMessage, NetworkMessage objects pass
 * through unchanged, and anything else is logged and dropped. Each write happens under a
 * caller-supplied lock that setLock can replace, so other code holding the same lock can share the
 * stream.
 */
package sum.ee.ui;

import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.log4j.Logger;

import sum.util.DebugFlags;
import sum.util.NetworkMessage;

/**
 * Thread that writes queued messages to the console socket.
 */

public class ConsoleWriterThread extends Thread {

	private static final Logger LOG = Logger.getLogger(ConsoleWriterThread.class.getName());
	private BlockingQueue<Object> queue = null;
	private volatile Object lock;
	
	// ********************************************************************
	// Constructor
	ConsoleWriterThread(Object lock) {

		super();
		this.setName("LS");
		this.lock = lock;
		// Holds at most 300 items; once it is full, enqueue drops new items instead of waiting.
		queue = new LinkedBlockingQueue<>(300);
		this.setDaemon(true);
	}
	
	private void writeMessage(Object msg) {
		
		// Items taken while there is no socket, the socket is closed, or there is no output stream
		// are discarded without any log.
		if (MainView.ConsoleSocket != null && ! MainView.ConsoleSocket.isClosed() &&
				MainView.consoleOutput != null) {
			
			try {
				
				NetworkMessage data = null;
				
				if (msg instanceof NetworkMessage)
					data = (NetworkMessage)msg;
				else if (msg instanceof String)
					data = new NetworkMessage((String)msg);
				else {
					LOG.warn("unexpected data type, will not process it.");
					return;
				}
				
				// Holding the lock keeps this writeObject and flush pair from interleaving with
				// other writers that use the same lock object.
				synchronized (lock) {
					
					MainView.consoleOutput.writeObject(data);
					MainView.consoleOutput.flush();
				}
			} catch (IOException e) {
				
				LOG.error(e);
			}
		}
	}
	
	void enqueue(Object obj) {
		
		// offer returns false at once when the queue is full, so callers are never blocked and the
		// item is lost.
		if (false == queue.offer(obj))
			LOG.error("failed to add element to the queue, remaining capacity=" + queue.remainingCapacity());
	}
	
	@Override
	public void run() {

		if (DebugFlags.isInfoEnabled())
			LOG.info("LS runs");
		try {
			// take blocks while the queue is empty; an interrupt leaves the loop quietly, and any
			// other exception is logged and ends the thread.
			while (true)
				writeMessage(queue.take());
		}catch (InterruptedException e) {
			
		/* nothing to do */
		}
		catch (Exception t) {
			
			LOG.error(t, t);
		}
		
		
	}
	
	void setLock(Object lock) {
		
		// Taking the current lock first makes the swap wait for a write that is in progress on the
		// old lock.
		synchronized (this.lock) {
			this.lock = lock;
		}
	}

}
