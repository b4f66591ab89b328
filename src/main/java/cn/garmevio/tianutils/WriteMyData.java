package cn.garmevio.tianutils;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes a cache file of items, each a run of ints, floats and bytes, that ReadMyData reads back
 * in the same order. In the file each item is its length (int) and its bytes.
 */
public class WriteMyData
{
	protected DataOutputStream m_out;
	protected ByteArrayOutputStream m_item;
	protected DataOutputStream m_itemOut;

	/**
	 * Starts a new, empty file at path.
	 */
	public void Init(String path)
	{
		ClearAll();
		try
		{
			m_out = new DataOutputStream(new BufferedOutputStream(new FileOutputStream(path), 1 << 16));
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Ends the item written so far (if any) and starts the next one.
	 */
	public void NewItem() throws IOException
	{
		EndItem();
		m_item = new ByteArrayOutputStream(1 << 16);
		m_itemOut = new DataOutputStream(m_item);
	}

	protected void EndItem() throws IOException
	{
		if(m_item != null && m_out != null)
		{
			m_itemOut.flush();
			m_out.writeInt(m_item.size());
			m_item.writeTo(m_out);
		}
		m_item = null;
		m_itemOut = null;
	}

	public void WriteInt(int value) throws IOException
	{
		m_itemOut.writeInt(value);
	}

	public void WriteFloat(float value) throws IOException
	{
		m_itemOut.writeFloat(value);
	}

	public void WriteData(byte[] data) throws IOException
	{
		if(data != null)
		{
			m_itemOut.write(data);
		}
	}

	/**
	 * Ends the last item and closes the file.
	 */
	public void ClearAll()
	{
		try
		{
			try
			{
				EndItem();
			}
			finally
			{
				if(m_out != null)
				{
					m_out.close();
				}
			}
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		m_out = null;
	}
}
