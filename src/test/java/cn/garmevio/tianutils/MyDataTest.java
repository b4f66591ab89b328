package cn.garmevio.tianutils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Test;

/**
 * The recording cache (WriteMyData/ReadMyData): items come back in order with their values, the
 * raw data being the rest of each item.
 */
public class MyDataTest
{
	@Test
	public void itemsComeBackAsWritten() throws Exception
	{
		File file = File.createTempFile("mydata", ".cache");
		file.deleteOnExit();
		WriteMyData writer = new WriteMyData();
		writer.Init(file.getPath());
		for(int i = 0; i < 3; i++)
		{
			writer.NewItem();
			writer.WriteInt(i);
			writer.WriteFloat(i + 0.5f);
			writer.WriteData(new byte[i + 1]);
		}
		writer.ClearAll();

		ReadMyData reader = new ReadMyData();
		reader.Init(file.getPath());
		assertEquals(3, reader.GetItemNum());
		for(int i = 0; i < 3; i++)
		{
			reader.ReadOneItem();
			assertEquals(i, reader.ReadInt());
			assertEquals(i + 0.5f, reader.ReadFloat(), 0f);
			assertArrayEquals(new byte[i + 1], reader.ReadData(-1));
		}
		reader.ClearAll();
	}
}
