package sum.core;

/**
 * Hit: one call-stack entry of the profiler (Tracer): the method and the time it was entered.
 */
class Hit
{
	private final LockState session;
	private final long timestamp;

	Hit(LockState session)
	{
		this.session = session;
		this.timestamp = System.nanoTime();
	}

	LockState getSession()
	{
		return session;
	}

	long getTimestamp()
	{
		return timestamp;
	}
}
