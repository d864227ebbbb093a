package sum.util;

import java.io.Serializable;

/**
 * One message of the console protocol: a text, and up to four byte payloads, sent as a serialized
 * object over ObjectOutputStream between the agent, the node manager and the console.
 */
public class NetworkMessage implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String messageContent;
	private byte[] data;
	private byte[] data1;
	private byte[] data2;
	private byte[] data3;

	public NetworkMessage(String messageContent)
	{
		this.messageContent = messageContent;
	}

	public String getMessageContent()
	{
		return messageContent;
	}

	public void setData(byte[] data)
	{
		this.data = data;
	}

	public byte[] getData()
	{
		return data;
	}

	public void setData1(byte[] data1)
	{
		this.data1 = data1;
	}

	public byte[] getData1()
	{
		return data1;
	}

	public void setData2(byte[] data2)
	{
		this.data2 = data2;
	}

	public byte[] getData2()
	{
		return data2;
	}

	public void setData3(byte[] data3)
	{
		this.data3 = data3;
	}

	public byte[] getData3()
	{
		return data3;
	}

	@Override
	public String toString()
	{
		return messageContent;
	}
}
