package cn.garmevio.tianutils;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads back, item by item, a cache file written by WriteMyData.
 */
public class ReadMyData
{
	protected String m_path;
	protected DataInputStream m_in;
	protected ByteBuffer m_item;

	public void Init(String path)
	{
		ClearAll();
		m_path = path;
		try
		{
			m_in = new DataInputStream(new BufferedInputStream(new FileInputStream(path), 1 << 16));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * How many items the file holds.
	 */
	public int GetItemNum()
	{
		int n = 0;
		DataInputStream in = null;
		try
		{
			in = new DataInputStream(new BufferedInputStream(new FileInputStream(m_path)));
			while(true)
			{
				int len = in.readInt();
				in.skipNBytes(len);
				n++;
			}
		}
		catch(EOFException e)
		{
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if(in != null)
			{
				try
				{
					in.close();
				}
				catch(IOException e)
				{
				}
			}
		}
		return n;
	}

	/**
	 * Moves to the next item; the Read calls then read its values.
	 */
	public void ReadOneItem() throws IOException
	{
		byte[] data = new byte[m_in.readInt()];
		m_in.readFully(data);
		m_item = ByteBuffer.wrap(data);
	}

	public int ReadInt()
	{
		return m_item.getInt();
	}

	public float ReadFloat()
	{
		return m_item.getFloat();
	}

	/**
	 * The next size bytes of the item, or all it has left when size &lt; 0.
	 */
	public byte[] ReadData(int size)
	{
		byte[] out = new byte[size < 0 ? m_item.remaining() : size];
		m_item.get(out);
		return out;
	}

	public void ClearAll()
	{
		if(m_in != null)
		{
			try
			{
				m_in.close();
			}
			catch(IOException e)
			{
				e.printStackTrace();
			}
		}
		m_in = null;
		m_item = null;
	}
}
