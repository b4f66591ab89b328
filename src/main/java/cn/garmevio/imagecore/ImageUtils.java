/*
 * Encodes JPEG bytes and PNG files through Bitmap.compress, and writes GIF89a files by hand. The
 * GIF state is shared by the three static steps and guarded by synchronized methods. Step 1 writes
 * the header, the 6×6×6 palette and the loop block. Step 2 maps each frame's pixels to palette
 * indices and LZW-encodes them. Step 3 writes the trailer and closes the file.
 */
package cn.garmevio.imagecore;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Picture files: JPEG bytes, PNG files, and animated GIF files written a frame at a time (step 1
 * opens the file, step 2 adds a frame, step 3 ends it). GIF frames use a fixed 216-colour palette.
 */
public class ImageUtils
{
	public static byte[] JpgEncode(Bitmap bmp, int quality)
	{
		// A null bitmap gives null rather than empty bytes.
		if(bmp == null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, quality, out);
		return out.toByteArray();
	}

	/** False when there is no picture or the file can't be written. */
	public static boolean WritePng(Bitmap bmp, int quality, String path)
	{
		if(bmp == null || path == null) return false;
		FileOutputStream out = null;
		try
		{
			out = new FileOutputStream(path);
			// The result of compress is passed straight back to the caller.
			return bmp.compress(Bitmap.CompressFormat.PNG, quality, out);
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			if(out != null)
			{
				try
				{
					out.close();
				}
				catch(IOException e)
				{
				}
			}
		}
	}

	/**
	 * The open GIF stream; null means no GIF is being written, and step 2 then returns false.
	 */
	private static OutputStream s_gif;
	private static int s_gifW, s_gifH;

	/** Opens the GIF file of width x height (frames are scaled to it) that loops forever. */
	public static synchronized boolean WriteGif_Step1Path(String path, int width, int height)
	{
		// Any GIF still open is finished first, so it is not left without its trailer.
		WriteGif_Step3Finish();
		try
		{
			s_gif = new java.io.BufferedOutputStream(new FileOutputStream(path));
			s_gifW = width;
			s_gifH = height;
			s_gif.write("GIF89a".getBytes("US-ASCII"));
			short16(width);
			short16(height);
			s_gif.write(0xF7); // global colour table of 256 entries
			s_gif.write(0);
			s_gif.write(0);
			for(int i = 0; i < 256; i++)
			{
				// Palette entry c has red c/36, green (c/6)%6 and blue c%6, each times 51. For
				// example c = 215 gives 5, 5, 5, which is 255, 255, 255. Entries 216–255 repeat
				// entry 0.
				int c = i < 216 ? i : 0;
				s_gif.write((c / 36) * 51);
				s_gif.write(((c / 6) % 6) * 51);
				s_gif.write((c % 6) * 51);
			}
			// NETSCAPE2.0: loop forever
			s_gif.write(new byte[]{0x21, (byte)0xFF, 0x0B});
			s_gif.write("NETSCAPE2.0".getBytes("US-ASCII"));
			// Sub-block of 3 bytes, id 1, loop count 0 (forever), then the block terminator.
			s_gif.write(new byte[]{3, 1, 0, 0, 0});
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			// On failure no GIF stays open.
			s_gif = null;
			return false;
		}
	}

	/** Adds a frame shown for delayMs milliseconds. */
	public static synchronized boolean WriteGif_Step2AddImage(Bitmap bmp, int delayMs)
	{
		if(s_gif == null || bmp == null) return false;
		try
		{
			Bitmap frame = bmp.getWidth() == s_gifW && bmp.getHeight() == s_gifH ? bmp : Bitmap.createScaledBitmap(bmp, s_gifW, s_gifH, true);
			int[] argb = new int[s_gifW * s_gifH];
			frame.getPixels(argb, 0, s_gifW, 0, 0, s_gifW, s_gifH);
			byte[] indexed = new byte[argb.length];
			for(int i = 0; i < argb.length; i++)
			{
				int p = argb[i];
				// Each channel is rounded to the nearest of 6 levels, e.g. 200 → 225/51 = 4 (204).
				// The index r*36+g*6+b matches the palette, so pure red gives 5*36 = 180.
				int r = (((p >> 16) & 0xFF) + 25) / 51;
				int g = (((p >> 8) & 0xFF) + 25) / 51;
				int b = ((p & 0xFF) + 25) / 51;
				indexed[i] = (byte)(r * 36 + g * 6 + b);
			}
			// Graphic control extension: 4 data bytes, flags 0, then the delay in hundredths of a
			// second (100 ms → 10).
			s_gif.write(new byte[]{0x21, (byte)0xF9, 4, 0});
			short16(Math.max(0, delayMs / 10));
			s_gif.write(new byte[]{0, 0});
			// The image descriptor covers the whole canvas from 0,0, with no local palette.
			s_gif.write(0x2C);
			short16(0);
			short16(0);
			short16(s_gifW);
			short16(s_gifH);
			s_gif.write(0);
			lzw(indexed);
			return true;
		}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
	}

	public static synchronized void WriteGif_Step3Finish()
	{
		if(s_gif == null) return;
		try
		{
			// The trailer byte ends the file before the stream is closed.
			s_gif.write(0x3B);
			s_gif.close();
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
		s_gif = null;
	}

	private static void short16(int v) throws IOException
	{
		s_gif.write(v & 0xFF);
		s_gif.write((v >> 8) & 0xFF);
	}

	/** GIF LZW data of 8-bit pixels, in sub-blocks. */
	private static void lzw(byte[] pixels) throws IOException
	{
		final int minCodeSize = 8;
		// With 8-bit pixels the clear code is 256, end is 257, the first free code is 258, and
		// codes start at 9 bits.
		final int clear = 1 << minCodeSize;
		final int end = clear + 1;
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		java.util.HashMap<Integer, Integer> table = new java.util.HashMap<Integer, Integer>();
		int codeSize = minCodeSize + 1;
		int next = end + 1;
		int bitBuf = 0, bitCount = 0;
		int[] state = {bitBuf, bitCount};
		emit(data, state, clear, codeSize);
		// An empty frame still emits code 0 as its only pixel.
		int prefix = pixels.length > 0 ? (pixels[0] & 0xFF) : 0;
		for(int i = 1; i < pixels.length; i++)
		{
			int k = pixels[i] & 0xFF;
			// Keys pack the current code (below 4096) with the next byte, so each string in the
			// table has a unique key.
			int key = (prefix << 8) | k;
			Integer code = table.get(key);
			if(code != null)
			{
				prefix = code;
				continue;
			}
			emit(data, state, prefix, codeSize);
			if(next < 4096)
			{
				table.put(key, next++);
				// The code width grows once next passes 2^codeSize, e.g. at 513 codes go from 9 to
				// 10 bits, up to at most 12.
				if(next > (1 << codeSize) && codeSize < 12) codeSize++;
			}
			else
			{
				// When all 4096 codes are used, a clear code is sent and the table starts over at
				// 9 bits.
				emit(data, state, clear, codeSize);
				table.clear();
				codeSize = minCodeSize + 1;
				next = end + 1;
			}
			prefix = k;
		}
		emit(data, state, prefix, codeSize);
		emit(data, state, end, codeSize);
		// Leftover bits that do not fill a byte are written as a final byte.
		if(state[1] > 0) data.write(state[0] & 0xFF);
		s_gif.write(minCodeSize);
		byte[] bytes = data.toByteArray();
		// The data is cut into sub-blocks of at most 255 bytes, each led by its length; a 0 byte
		// ends them.
		for(int off = 0; off < bytes.length; off += 255)
		{
			int len = Math.min(255, bytes.length - off);
			s_gif.write(len);
			s_gif.write(bytes, off, len);
		}
		s_gif.write(0);
	}

	private static void emit(ByteArrayOutputStream out, int[] state, int code, int codeSize)
	{
		// Codes are packed least significant bit first, which is the order GIF expects.
		state[0] |= code << state[1];
		state[1] += codeSize;
		while(state[1] >= 8)
		{
			out.write(state[0] & 0xFF);
			state[0] >>>= 8;
			state[1] -= 8;
		}
	}
}
