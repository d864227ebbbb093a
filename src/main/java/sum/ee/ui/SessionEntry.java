package sum.ee.ui;

/**
 * The last profile request of a project: its time, sender, path and allowed interval (s).
 */
public class SessionEntry {
	private long timestamp;
	private String name;
	private String data;
	private int status;

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
