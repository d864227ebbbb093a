package sum.core;

import java.io.FileWriter;
import java.io.IOException;

/**
 * TimeLog: appends timing values, one a line, to the file given to open.
 */
class TimeLog
{
	private String path = null;

	void open(String fileName)
	{
		path = fileName;
	}

	synchronized void write(long time)
	{
		if (path == null)
			return;
		try (FileWriter out = new FileWriter(path, true))
		{
			out.write(String.valueOf(time) + "\n");
		}
		catch (IOException e)
		{
			RaceLog.log('E', "TimeLog", "write", e.toString());
		}
	}
}
