package sum.core;

/**
 * Daemon thread, so it never keeps the JVM alive.
 */
public class MonitorThread extends Thread {

	protected MonitorThread( ) {
		super( );
		setDaemon(true);
		setName("Actv");
	}
	
	protected void startThread() {
		start( );
	}
	
	@Override
	public void run( ) {
		while (true) {
			try { 
				if (RaceTracker.isDisabled()) {
					// re-enable tracking before waiting for the next notification
					RaceTracker.setDisabled(false);
				}
				synchronized (this) {
					this.wait( );
					double overhead = RaceTracker.overheadNanos.doubleValue();
					// poll until the overhead ratio no longer exceeds the threshold
					while (true) {
						// Nanoseconds of overhead per elapsed millisecond, e.g. 2,000,000 ns after
						// 1000 ms gives 2000. Zero elapsed time gives Infinity or NaN, and both
						// keep it polling.
						double threshold = 
								overhead / (System.currentTimeMillis( ) 
										- RaceTracker.startTime );
						if (threshold <= RaceTracker.thresholds[0]) {
							RaceTracker.resetOverhead();

							break;
						}
						else {
							// This wait releases the monitor between polls.
							wait(500);
						}
					}
				}
			}
			catch (InterruptedException ie) { }
			catch (Exception e) { }
		}
	}
	
}
