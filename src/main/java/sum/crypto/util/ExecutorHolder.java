package sum.crypto.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Helper class to hold the executor service
 */
public class ExecutorHolder {
	private static final Logger LOG = Logger.getLogger(ExecutorHolder.class.getName());
	private static ExecutorService executor;

	static {
		// A cached pool of daemon threads, so idle or pending tasks do not keep the JVM alive.
		setExecutor(Executors.newCachedThreadPool(new DaemonThreadFactory()));
	}

	/**
	 * Gets the shared executor.
	 *
	 * @return the executor
	 */
	public static ExecutorService getExecutor() {
		return getExecutorField();
	}

	/**
	 * Shutdown executor.
	 */
	public static void shutdownExecutor() {
		getExecutorField().shutdown();
		try {
			// Two-stage shutdown: up to 60 s for tasks to finish, then interrupt them and wait up
			// to another 60 s, so this call can block about 120 s.
			if (!getExecutorField().awaitTermination(60, TimeUnit.SECONDS)) {
				getExecutorField().shutdownNow(); // Cancel currently executing tasks

				// Wait a while for tasks to respond to being cancelled
				if (!getExecutorField().awaitTermination(60, TimeUnit.SECONDS)) {
					LOG.error("Pool did not terminate");
				}
			}
		} catch (InterruptedException ie) {

			// Restoring the interrupt flag lets callers further up still see the interruption.
			LOG.error(ie);
			// (Re-)Cancel if current thread also interrupted
			getExecutorField().shutdownNow();

			// Preserve interrupt status
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Checks if this executor is shutdown already?
	 * 
	 * @return true, if shutdown
	 */
	public final boolean isShutdown2() {
		// These instance methods read the single static pool; once shut down it is never replaced,
		// and getExecutor keeps returning it.
		return getExecutorField().isShutdown();
	}

	/**
	 * Checks if this executor is terminated?
	 * 
	 * @return true, if is terminated
	 */
	public final boolean isTerminated2() {
		return getExecutorField().isTerminated();
	}

	/**
	 * The Class DaemonThreadFactory.
	 */
	private static class DaemonThreadFactory implements ThreadFactory {

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.util.concurrent.ThreadFactory#newThread(java.lang.Runnable)
		 */
		public Thread newThread(Runnable r) {
			Thread thread = Executors.defaultThreadFactory().newThread(r);
			// Yields names like "JPExecutorService-pool-1-thread-1".
			thread.setName("JPExecutorService-" + thread.getName());
			thread.setDaemon(true);
			return thread;
		}
	}

	/**
	 * Getter for executor variable private method.
	 * 
	 * @return executor
	 */
	private static final ExecutorService getExecutorField() {
		return executor;
	}

	/**
	 * Private setter for the executor.
	 * 
	 * @param executor
	 */
	private static final void setExecutor(ExecutorService executor) {
		ExecutorHolder.executor = executor;
	}
}
