/*
 * Decodes a subscribe acknowledgement made of one qos byte, an eight-byte big-endian sequence
 * number, a four-byte length and a compressed body that ZipHelper.unZipByte expands. The expanded
 * body holds a four-byte message count, then for each message a four-byte length and its bytes.
 * Only the message strings are returned.
 */
package cn.garmevio.msglib.utils;

public class MsgHandleUtils {

    public static String[] subscribeAck(byte[] b) {//subscribeAck<qos,peerSeq,zlibLength,zlibMsg>
        int length = b.length;
        int pos = 0;
        byte[] qosByte = new byte[1];
        System.arraycopy(b, pos, qosByte, 0, 1);
        pos += 1;

        byte[] peerSeqByte = new byte[8];
        System.arraycopy(b, pos, peerSeqByte, 0, 8);
        pos += 8;
        long peerSeq = ByteUtils.byteToLong(peerSeqByte);

        byte[] zlibLengthByte = new byte[4];
        System.arraycopy(b, pos, zlibLengthByte, 0, 4);
        pos += 4;
        int zlibLength = ByteUtils.byteToInt(zlibLengthByte);
        // Each length is checked against the bytes still available before it is used to allocate
        // or copy, so corrupt input raises IllegalArgumentException.
        checkLength(zlibLength, length - pos);

        byte[] zlibContent = new byte[zlibLength];
        System.arraycopy(b, pos, zlibContent, 0, zlibLength);
        pos += zlibLength;

        zlibContent = ZipHelper.unZipByte(zlibContent);
        pos = 0;

        byte[] unReadCountByte = new byte[4];
        System.arraycopy(zlibContent, pos, unReadCountByte, 0, 4);
        pos += 4;
        int unReadCount = ByteUtils.byteToInt(unReadCountByte);
        // Each message needs at least its four-byte prefix, so 20 remaining bytes allow a count of
        // at most 5.
        checkLength(unReadCount, (zlibContent.length - pos) / 4);

        String[] msgArray = new String[unReadCount];
        for (int i = 0; i < unReadCount; ++i) {
            byte[] msgLengthByte = new byte[4];
            System.arraycopy(zlibContent, pos, msgLengthByte, 0, 4);
            int msgLength = ByteUtils.byteToInt(msgLengthByte);
            pos += 4;
            checkLength(msgLength, zlibContent.length - pos);
            byte[] msgByte = new byte[msgLength];
            System.arraycopy(zlibContent, pos, msgByte, 0, msgLength);
            pos += msgLength;
            // Decoded with the platform default charset.
            String msgBody = new String(msgByte);
            msgArray[i] = msgBody;
        }

        return msgArray;
    }

    private static void checkLength(int len, int available) {
        if (len < 0 || len > available) {
            throw new IllegalArgumentException("invalid length: " + len);
        }
    }
}
