/*
 * Converts big-endian byte arrays into numbers: byteToInt reads the first four bytes, and
 * byteToLong needs exactly eight.
 */
package cn.garmevio.msglib.utils;

import java.nio.ByteBuffer;

public class ByteUtils {

    public static int byteToInt(byte[] b) {
        // Masking after each shift stops a negative byte's sign extension from setting higher
        // bits.
        return b[0] << 24 & 0xFF000000
                | b[1] << 16 & 0x00FF0000
                | b[2] << 8 & 0x0000FF00
                | b[3] & 0x000000FF;
    }

    public static long byteToLong(byte[] byteNum) {
        ByteBuffer buffer = ByteBuffer.allocate(8);
        // 往buffer里写入数据
        buffer.put(byteNum, 0, byteNum.length);
        // 将buffer总的指针指向0
        buffer.flip();// 将字节转化为long
        return buffer.getLong();
    }
}
