/*
 * Static helpers that rearrange raw YUV 4:2:0 frames held in byte arrays: a nearest-neighbour YV12
 * resize, conversions between the planar YV12 or I420 layouts and interleaved NV21, and centred
 * width crops for NV21 and I420. Each method writes into an output array the caller supplies,
 * which must already hold width times height times 3/2 bytes for the sizes involved; none of them
 * allocates.
 */
package cn.garmevio.live;

import android.graphics.Point;

public class YuvUtils
{
    /**
     * 只是用来压缩效果图
     *
     * @param pSrc
     * @param szSrc 原始图像大小
     * @param pDst
     * @param szDst 目标图像大小
     */
    public static void YV12Resize(byte[] pSrc, Point szSrc, byte[] pDst, Point szDst)
    {
        int srcPitchY = szSrc.x;
        int srcPitchUV = szSrc.x / 2;
        int dstPitchY = szDst.x;
        int dstPitchUV = szDst.x / 2;
        // Scale factors in 16.16 fixed point: 640 to 320 gives 131072, so destination x = 5 reads
        // source x = 10. The shift needs source sizes below 32768 to stay inside int.
        int rateX = (szSrc.x << 16) / szDst.x;
        int rateY = (szSrc.y << 16) / szDst.y;

        int dst_y;
        int src_y;
        int src_x;
        for(int y = 0; y < szDst.y; y++) //Y
        {
            dst_y = y;
            src_y = (y * rateY) >> 16;
            for(int x = 0; x < szDst.x; x++)
            {
                src_x = (x * rateX) >> 16;
                pDst[(dst_y * dstPitchY + x)] = pSrc[src_y * srcPitchY + src_x];
            }
        }

        // Chroma rows reuse the luma factors on half-size planes; the second plane starts a
        // quarter frame after the first, at szDst.y * dstPitchUV / 2.
        for(int y = 0; y < szDst.y / 2; y++) //UV
        {
            dst_y = y;
            src_y = (y * rateY) >> 16;
            for(int x = 0; x < szDst.x / 2; x++)
            {
                src_x = (x * rateX) >> 16;
                pDst[szDst.y * dstPitchY + dst_y * dstPitchUV + x] = pSrc[szSrc.y * srcPitchY + src_y * srcPitchUV + src_x];
                pDst[szDst.y * dstPitchY + dst_y * dstPitchUV + szDst.y * dstPitchUV / 2 + x] = pSrc[szSrc.y * srcPitchY + src_y * srcPitchUV + szSrc.y * srcPitchUV / 2 + src_x];
            }
        }
    }

    // YV12 to YUV420PackedSemiPlanar（NV21）
    public static void YV12toNV21(final byte[] input, byte[] output, final int width, final int height)
    {
        final long s1 = System.currentTimeMillis();
        final int frameSize = width * height;
        final int qFrameSize = frameSize / 4;
        final int tempFrameSize = frameSize * 5 / 4;

        System.arraycopy(input, 0, output, 0, frameSize); // Y

        // YV12 stores V before U, and NV21 interleaves V then U after the luma: in a 4 by 4 frame,
        // V at 16..19 and U at 20..23 become V0, U0, V1, U1 at 16..23.
        for(int i = 0; i < qFrameSize; i++)
        {
            output[i * 2 + frameSize] = input[frameSize + i];			// Cr (V)
            output[i * 2 + frameSize + 1] = input[tempFrameSize + i];	// Cb (U)
        }
    }

    // I420 to YUV420PackedSemiPlanar（NV21）
    public static byte[] I420ToNV21(final byte[] input, byte[] output, final int width, final int height)
    {
        // Null input returns null and leaves output untouched.
        if(input == null) return null;

        final int frameSize = width * height;
        final int qFrameSize = frameSize / 4;
        final int tempFrameSize = frameSize * 5 / 4;

        System.arraycopy(input, 0, output, 0, frameSize); // Y

        // I420 keeps U first, so V is read from the 5/4 offset and U from frameSize.
        for(int i = 0; i < qFrameSize; i++)
        {
            output[i * 2 + frameSize] = input[tempFrameSize + i];			// Cr (V)
            output[i * 2 + frameSize + 1] = input[frameSize + i];	// Cb (U)
        }

        return output;
    }

    public static byte[] NV21ToI420(final byte[] input, byte[] output, final int width, final int height)
    {
        // Null input returns output unchanged.
        if(input == null) return output;

        final int frameSize = width * height;
        final int qFrameSize = frameSize / 4;
        final int tempFrameSize = frameSize * 5 / 4;

        System.arraycopy(input, 0, output, 0, frameSize); // Y
        int u = frameSize;
        int v = tempFrameSize;
        // Even interleaved bytes are V and fill from the 5/4 offset; odd ones are U and fill from
        // frameSize.
        for(int i = 0; i < qFrameSize * 2; i++)
        {
            if((i % 2) == 0)
            {
                // Cr (V)
                output[v++] = input[frameSize + i];

            }

            else
            {
                // Cb (U)
                output[u++] = input[frameSize + i];
            }
        }

        return output;
    }

    // 居中裁剪 NV21 的宽度
    public static byte[] cutNV21(final byte[] input, byte[] output, final int srcWidth, final int srcHeight, final int destWidth, final int destHeight)
    {
        if(input == null) return output;
        // Left offset of the kept columns; cropping 640 to 480 keeps columns 80 to 559.
        int y = (srcWidth - destWidth) / 2;
        int w = srcWidth - y;
        // NV21 chroma rows are as wide as luma rows, so the same columns are cut over destHeight *
        // 3/2 rows (720 for 480); the source height is taken to be destHeight.
        final int rows = destHeight / 2 * 3;
        for(int i = 0, k = 0; i < rows; i++)
        {
            for(int j = y; j < w; j++)
            {
                output[k++] = input[i * srcWidth + j];
            }
        }
        return output;
    }

    // 居中裁剪 I420 的宽度
    public static byte[] cutI420(final byte[] input, byte[] output, final int srcWidth, final int srcHeight, final int destWidth, final int destHeight)
    {
        if(input == null) return output;
        int y = (srcWidth - destWidth) / 2;
        int w = srcWidth - y;
        int k = 0;
        for(int i = 0; i < destHeight; i++)
        {
            for(int j = y; j < w; j++)
            {
                output[k++] = input[i * srcWidth + j];
            }
        }

        // Each run of srcWidth chroma bytes holds two half-width chroma rows, so both halves are
        // cut at half the luma offset: 640 to 480 gives columns 40 to 279 and 360 to 599, 480
        // bytes per run.
        int y2 = srcWidth / 2;
        y = (int)(y * 1.0f / srcWidth * y2);
        w = y2 - y;
        for(int i = 0; i < destHeight / 2; i++)
        {
            for(int j = y; j < w; j++)
            {
                // Chroma starts after destHeight luma rows, so srcHeight, which is not read, must
                // equal destHeight.
                output[k++] = input[(destHeight + i) * srcWidth + j];
            }
            for(int j = y2 + y; j < srcWidth - y; j++)
            {
                output[k++] = input[(destHeight + i) * srcWidth + j];
            }
        }

        return output;
    }
}
