package sum.core;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * LogPoster: holds log messages until RaceLog has a writer, then sends them in order from its
 * own daemon thread.
 */
class LogPoster extends Thread
{
	private final LinkedBlockingQueue<String> messages = new LinkedBlockingQueue<String>();

	LogPoster()
	{
		super("LogPoster");
		setDaemon(true);
		start();
	}

	void enqueue(String message)
	{
		messages.offer(message);
	}

	public void run()
	{
		try
		{
			while (true)
			{
				while (!RaceLog.isWriterReady())
					Thread.sleep(1000);
				RaceLog.send(messages.take());
			}
		}
		catch (InterruptedException e)
		{
			return;
		}
	}
}
