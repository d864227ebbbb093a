package sum.crypto.util;

/**
 * Flags shared between the class tree and its background tasks: active while a source copy runs,
 * paused when the copy is cancelled, closed while the view task runs, failed when it is cancelled.
 */
public class StatusFlags {
	private volatile boolean active;
	private volatile boolean paused;
	private volatile boolean closed;
	private volatile boolean failed;

	public boolean getActive() { return active; }
	public void setActive(boolean value) { active = value; }
	public boolean getPaused() { return paused; }
	public void setPaused(boolean value) { paused = value; }
	public boolean getClosed() { return closed; }
	public void setClosed(boolean value) { closed = value; }
	public boolean getFailed() { return failed; }
	public void setFailed(boolean value) { failed = value; }

	/**
	 * True while a view task or a source copy is running.
	 */
	public boolean isSet() { return closed || active; }
}
