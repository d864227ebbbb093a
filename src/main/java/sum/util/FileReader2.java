package sum.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.log4j.Logger;

/**
 * Reads a whole text file. Callers trim the result at once, so a file that cannot be read gives "".
 */
public class FileReader2
{
	private static final Logger log = Logger.getLogger(FileReader2.class);

	public static String readFile(File file)
	{
		try
		{
			return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		catch (IOException e)
		{
			log.warn("Cannot read " + file + ": " + e);
			return "";
		}
	}

	public static String readText(File file)
	{
		return readFile(file);
	}

	public static String readFileText(File file)
	{
		return readFile(file);
	}

	public static String readFileToString(File file)
	{
		return readFile(file);
	}

	public static String readSource(File file)
	{
		return readFile(file);
	}
}
