package sum.core;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * TraceLog: writes the race report (<base>.rol). Each write replaces the whole file with the
 * newest report, as "[" + encrypted hex + "]"; the log's own thread does the writing.
 */
class TraceLog extends Thread
{
	private static String path = null;
	private String pending = null;
	private long length = 0;

	TraceLog()
	{
		super("TraceLog");
		setDaemon(true);
	}

	static void setDirectory(String logFile)
	{
		path = logFile;
	}

	String getPath()
	{
		return path;
	}

	synchronized long getLength()
	{
		return length;
	}

	synchronized void write(String text)
	{
		pending = text;
		notifyAll();
	}

	public void run()
	{
		while (true)
		{
			try
			{
				synchronized(this)
				{
					while (pending == null)
						wait();
				}
				flush();
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}

	synchronized void flush()
	{
		if (pending == null || path == null)
			return;
		String text = "[" + CryptoHelper.getInstance().encryptToHex(pending.getBytes()) + "]";
		pending = null;
		try (FileOutputStream out = new FileOutputStream(new File(path)))
		{
			out.write(text.getBytes());
			length = text.length();
		}
		catch (IOException e)
		{
			RaceLog.log('E', "TraceLog", "write", e.toString());
		}
	}
}
