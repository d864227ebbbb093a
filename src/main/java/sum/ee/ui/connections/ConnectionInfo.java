/*
 * Holds one connection's machine name, enabled flag and times, which ConnectionManager stores
 * under a connection key. A lost time of zero gives a newly added table row the green icon rather
 * than the red one, and lets removeConnection delete the row. resetTimes zeroes the lost, start
 * and wait times but leaves the total time.
 */
package sum.ee.ui.connections;

public class ConnectionInfo
{
	private String  machineName;
	private long    lostTime;
	private long    startTime;
	private long    waitTime;
	private long    totalTime;
	private boolean enabled;

	public ConnectionInfo()
	{
		super();
		this.machineName = null;
		lostTime      = 0;
		startTime     = 0;
		waitTime      = 0;
		enabled       = false;
	}

	/**
	 * Start, wait and total times stay at Java's default of zero.
	 */
	public ConnectionInfo(final String machineName, final long lostTime, final boolean enabled)
	{
		this.machineName = machineName;
		this.lostTime    = lostTime;
		this.enabled     = enabled;
	}

	public final long getWaitTime()
	{
		return this.waitTime;
	}
	public final void setWaitTime(final long waitTime)
	{
		this.waitTime = waitTime;
	}

	public final long getLostTime()
	{
		return this.lostTime;
	}

	public final void setLostTime(final long lostTime)
	{
		this.lostTime = lostTime;
	}

	public final String getMachineName()
	{
		return this.machineName;
	}

	public final void setMachineName(final String machineName)
	{
		this.machineName = machineName;
	}

	public final boolean isEnabled()
	{
		return this.enabled;
	}

	public final void setEnabled(final boolean enabled)
	{
		this.enabled = enabled;
	}

	/**
	 * Package-private, so only code in this package, such as ConnectionManager's setStartTime and
	 * resetTimes, can change it.
	 */
	final void setStartTime(final long startTime)
	{
		this.startTime = startTime;
	}

	public final long getStartTime()
	{
		return this.startTime;
	}

	public final long getTotalTime()
	{
		return this.totalTime;
	}

	public final void setTotalTime(long totalTime)
	{
		this.totalTime = totalTime;
	}
}
