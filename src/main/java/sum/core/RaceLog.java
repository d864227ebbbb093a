/*
 * Formats log records as "MsgToLog=level,category,subcategory,message" and delivers them as
 * NetworkMessages through the static writer, a caller-given target, or the LogPoster queue. A null
 * category or subcategory is left out together with its comma, so log('W', "Core", null, "x")
 * sends "MsgToLog=W,Core,x". Without a writer, only level 'E' messages are printed to stderr. Send
 * failures are printed rather than thrown.
 */
package sum.core;

import java.io.IOException;

import sum.util.MessageWriter;
import sum.util.NetworkMessage;

/**
 * Utility class to send log messages through a {@link MessageWriter}.
 * 
 */
public class RaceLog {

	private static MessageWriter writer = null;
	private static LogPoster queue = new LogPoster();
	/**
	 * Volatile so other threads see the result of setWriter. It becomes true on any setWriter
	 * call, even one passing null.
	 */
	private static volatile boolean writerReady = false;

	/**
	 * Set the writer to use when sending notifications.
	 * 
	 * @param newWriter
	 */
	public static void setWriter(MessageWriter newWriter) {
		writer = newWriter;
		writerReady = true;
	}

	public static MessageWriter getWriter() {
		return writer;
	}

	/**
	 * Builds the same format as log, but sends through target instead of the static writer.
	 */
	public static void logTo(MessageWriter target, char level, String category,
			String subcategory, String message) {
		try {
			if (target != null) {
				StringBuilder data = new StringBuilder(100);
				data.append("MsgToLog=");
				data.append(level);
				data.append(",");
				if (category != null) {
					data.append(category);
					data.append(",");
				}
				if (subcategory != null) {
					data.append(subcategory);
					data.append(",");
				}
				data.append(message);

				target.send(new NetworkMessage(data.toString()));
			} else {
				if (level == 'E') {
					System.err.println(category + subcategory + " " + message);
				}
			}
		} catch (IOException ex) {
			// Can't log... eat it.
			System.err.println("RaceCatcher: failed to send log message: "
					+ ex);
		}
	}

	public static void log(char level, String category, String subcategory,
			String message) {
		try {
			if (writer != null) {
				StringBuilder data = new StringBuilder(100);
				data.append("MsgToLog=");
				data.append(level);
				data.append(",");
				if (category != null) {
					data.append(category);
					data.append(",");
				}
				if (subcategory != null) {
					data.append(subcategory);
					data.append(",");
				}
				data.append(message);

				writer.send(new NetworkMessage(data.toString()));
			} else {
				if (level == 'E') {
					System.err.println(category + subcategory + " " + message);
				}
			}
		} catch (IOException ex) {
			// Can't log... eat it.
			System.err.println("RaceCatcher: failed to send log message: "
					+ ex);
		}
	}

	public static void send(String message) {
		try {
			if (writer != null) {
				writer.send(new NetworkMessage(message));
			} else if (!message.contains(",I2P,")) {
				System.err
						.println("RaceCatcher: message not sent: writer not "
								+ "available yet. Message: " + message);
			}
		} catch (IOException ex) {
			// Can't log... eat it.
			System.err.println("RaceCatcher: failed to send log message: "
					+ ex);
		}
	}

	/**
	 * Builds the same line as log but hands it to the LogPoster queue instead of sending it
	 * directly.
	 */
	public static void enqueue(char level, String category,
			String subcategory, String message) {
		StringBuilder data = new StringBuilder(100);
		data.append("MsgToLog=");
		data.append(level);
		data.append(",");
		if (category != null) {
			data.append(category);
			data.append(",");
		}
		if (subcategory != null) {
			data.append(subcategory);
			data.append(",");
		}
		data.append(message);

		queue.enqueue(data.toString());
	}

	protected static boolean isWriterReady() {
		return writerReady;
	}

}
