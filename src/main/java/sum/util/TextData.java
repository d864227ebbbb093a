/*
 * Holds an optional string and an optional byte array side by side; both start null, and the
 * length getters report 0 for a null value rather than failing.
 */
package sum.util;

public class TextData
{
	private String text = null;
	private byte[] data = null;

	public void setText(String text)
	{
		this.text = text;
	}
	public void setData(byte[] data)
	{
		this.data = data;
	}
	public String getText()
	{
		return text;
	}
	public int getTextLength()
	{
		int nSize = 0;
		if(null != text)
		{
			nSize = text.length();
		}
		return nSize;
	}

	public byte[] getData()
	{
		return data;
	}
	public int getDataLength()
	{
		int nSize = 0;
		if(null != data)
		{
			nSize = data.length;
		}
		return nSize;
	}
}
