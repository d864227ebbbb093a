/*
 * Writes serialized messages to an object stream set through the protected setter; sends are
 * ignored while no stream is set or after close.
 */
package sum.util;

import java.io.IOException;
import java.io.ObjectOutputStream;

public class MessageWriter {

	private ObjectOutputStream out;

	protected void setOutput(ObjectOutputStream out) {
		this.out = out;
	}

	public void send(NetworkMessage msg) throws IOException {

		if (out != null) {
			out.writeObject(msg);
			out.flush();
		}
	}

	protected void close() throws IOException {
		if (out != null) {
			out.close();
			// Nulling the field makes later send calls no-ops instead of writing to a closed
			// stream.
			out = null;
		}
	}
}
