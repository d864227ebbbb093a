package sum.core;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import sum.util.DebugFlags;

/**
 * FileWriteHandler handles the file write operation asynchronously
 * 
 * 
 */
public class FileWriteHandler extends Thread {
	private static final String className = FileWriteHandler.class.getName();
	private BlockingQueue<String> messages = null;
	// messages submitted and not yet written, the one being written included (flush)
	private int unwritten = 0;
	/**
	 * Static, so it is shared by every handler. It must be set before any message is processed, or
	 * paths start with "null".
	 */
	private static String baseDir = null;

	/**
	 * Constructor
	 */
	FileWriteHandler() { // package private
		// Bounded at 500 messages. submit drops and logs messages once the queue is full.
		messages = new LinkedBlockingQueue<String>(500);
		this.setDaemon(true);
	}

	/**
	 * Start the handler
	 */
	protected void startHandler() {
		start();
	}

	/**
	 * set the base directory
	 * 
	 * @param dataDirectory
	 */
	protected static void setBaseDir(String dataDirectory) {
		// Keeps the parent of dataDirectory; for example, "/var/app/data" gives "/var/app". A path
		// with no separator makes lastIndexOf return -1, and substring then throws.
		baseDir = dataDirectory.substring(0, dataDirectory.lastIndexOf(File.separator));
	}

	/**
	 * Submit a message to the queue
	 * 
	 * @param message
	 *            in the format of <file> ! <content>
	 */
	void submit(String message) {
		synchronized (this) {
			unwritten++;
		}
		if (false == messages.offer(message)) {
			written();
			RaceLog.log('E', className, null,
					"failed to add element to the queue, remaining capacity=" + messages.remainingCapacity());
		}
	}

	private synchronized void written() {
		unwritten--;
		notifyAll();
	}

	/**
	 * Writes what is still queued in the calling thread and waits for the message the handler is
	 * writing, so that the run can end (RaceTracker.flush).
	 */
	synchronized void flush() throws InterruptedException {
		for (String m; (m = messages.poll()) != null; unwritten--)
			processMessage(m);
		while (unwritten > 0)
			wait();
	}

	/**
	 * Write to an encrypted file.
	 * 
	 * @param filePath
	 * @param data
	 */
	private void writeEncryptedFile(String filePath, String data) {
		FileOutputStream fos = null;
		try {
			CryptoHelper helper = CryptoHelper.getInstance();
			fos = new FileOutputStream(filePath);
			// Text is encoded with the platform default charset, and the encrypted hex replaces
			// any existing file content.
			fos.write(helper.encryptToHex(data.getBytes()).getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			RaceLog.log('E', className, null, e.toString() + " " + filePath);
		} catch (IOException e) {
			RaceLog.log('E', className, null, e.toString());
		}
	}

	/**
	 * Run method
	 */
	@Override
	public void run() {
		if (DebugFlags.isInfoEnabled()) {
			RaceLog.log('I', className, null, "CSTK Handler runs");
		}
		try {
			while (true) {
				String m = messages.take();
				try {
					processMessage(m);
				} finally {
					written();
				}
			}
		} catch (InterruptedException e) {
		} catch (Exception e) {
			RaceLog.log('E', className, null, e.toString());
		}
		if (DebugFlags.isInfoEnabled()) {
			RaceLog.log('I', className, null, "CSTK Handler run ended");
		}
	}

	/**
	 * Process a in-queue message
	 * 
	 * @param message
	 *            the message whose content is persisted to an encrypted file
	 */
	private void processMessage(String message) {
		String[] data = message.split("!");
		if (data.length > 2) {
			RaceLog.log('E', className, null, "Number of separators '!' more than one: " + '[' + message + ']');
			writeEncryptedFile(baseDir + File.separator + data[0], data[1]);
		} else if (data.length == 2) {
			writeEncryptedFile(baseDir + File.separator + data[0], data[1]);
		} else {
			RaceLog.log('E', className, null, "missing data in parameter: " + '[' + message + ']');
		}
	}
}
