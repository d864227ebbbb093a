package sum.util;

public class TextUtils
{
	/**
	 * Replaces every space with %20.
	 */
	public static String encodeSpaces(String location)
	{
		// The early return skips the regex replace when there is no space; a null location throws.
		if(location.contains(" ") == false)
		{
			return location;
		}
		return location.replaceAll(" ", "%20");
	}

	/*
	* text : This is a test for you
	* array: is
	* array: a
	* array: for
	* result: This test you
	*/
	/**
	 * Removes the words of the text that match one of the given tokens,
	 * keeping leading or trailing dots of a removed word.
	 */
	public static String stripMatchingTokens(String text, String[] stripArray)
	{
		if(stripArray == null)
		{
			return text;
		}
		if(stripArray.length == 0)
		{
			return text;
		}

		// check for presence
		boolean bContains = false;
		// This substring test only decides whether splitting is needed. A hit such as "is" inside
		// "This" removes nothing.
		for(String strip : stripArray)
		{
			if(text.contains(strip))
			{
				bContains = true;
				break;
			}
		}
		if(bContains == false)
		{
			return text;
		}

		StringBuilder buf = new StringBuilder();
		// Splits on each single whitespace character; kept words are rejoined with one space.
		String[] strArray = text.split("\\s");
		for(int i = 0; i < strArray.length; i++)
		{
			boolean bTokenMatches = false;
			boolean bTokenMatchesFirst = false;
			boolean bTokenMatchesLast = false;
			for(String token : stripArray)
			{
				if(strArray[i].equals(token))
				{
					bTokenMatches = true;
					break;
				}
				else if(strArray[i].contains(token))
				{
					// Checked first so that ".is." sets both flags. Results: ".is." gives "..",
					// ".is" gives " ." and "is." gives ".", appended straight after the text so
					// far.
					if(strArray[i].startsWith(".") && strArray[i].endsWith("."))
					{
						String strWord = strArray[i].substring(1, strArray[i].length() - 1);
						if(strWord.equals(token))
						{
							bTokenMatches = true;
							bTokenMatchesLast = true;
							bTokenMatchesFirst = true;
							break;
						}
					}
					if(strArray[i].startsWith("."))
					{
						String strWord = strArray[i].substring(1);
						if(strWord.equals(token))
						{
							bTokenMatches = true;
							bTokenMatchesFirst = true;
							break;
						}
					}
					if(strArray[i].endsWith("."))
					{
						String strWord = strArray[i].substring(0, strArray[i].length() - 1);
						if(strWord.equals(token))
						{
							bTokenMatches = true;
							bTokenMatchesLast = true;
							break;
						}
					}
				}
			}
			if(false == bTokenMatches)
			{
				if(buf.length() > 0)
				{
					buf.append(" ");
				}
				buf.append(strArray[i]);
			}
			else if(bTokenMatchesFirst && bTokenMatchesLast)
			{
				buf.append("..");
			}
			else if(bTokenMatchesFirst)
			{
				buf.append(" .");
			}
			else if(bTokenMatchesLast)
			{
				buf.append(".");
			}
		}

		return buf.toString();
	}

	/**
	 * Checks whether the array contains the given string.
	 */
	public static boolean containsEntry(String strTest, String[] strArray, boolean bIgnoreCase)
	{
		boolean bContains = false;
		int i;
		if(bIgnoreCase)
		{
			// A null array throws; there is no null check.
			for(i = 0; i < strArray.length; i++)
			{
				if(strArray[i].equalsIgnoreCase(strTest))
				{
					return true;
				}
			}
		}
		else
		{
			for(i = 0; i < strArray.length; i++)
			{
				if(strArray[i].equals(strTest))
				{
					bContains = true;
					break;
				}
			}
		}
		return bContains;
	}

}
