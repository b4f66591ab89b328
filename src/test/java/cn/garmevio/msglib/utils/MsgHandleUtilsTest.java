/*
 * Builds subscribeAck packets by hand and checks that a zlib body is inflated back into the
 * message strings, and that a body that is not zlib is rejected with IllegalArgumentException.
 */
package cn.garmevio.msglib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.Deflater;

import org.junit.Test;

/**
 * subscribeAck carries its unread messages zlib-compressed; ZipHelper inflates them.
 */
public class MsgHandleUtilsTest {

    /**
     * Packet layout: the byte 1, the long 42, the body length as a big-endian int, then the body.
     * A 5-byte body gives an 18-byte packet.
     */
    private static byte[] ack(byte[] zlib) {
        ByteBuffer b = ByteBuffer.allocate(1 + 8 + 4 + zlib.length);
        b.put((byte) 1).putLong(42L).putInt(zlib.length).put(zlib);
        return b.array();
    }

    /**
     * Deflater's default output carries the zlib header; it is drained 64 bytes at a time until
     * finished.
     */
    private static byte[] deflate(byte[] data) {
        Deflater deflater = new Deflater();
        deflater.setInput(data);
        deflater.finish();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[64];
        while (!deflater.finished()) {
            out.write(buf, 0, deflater.deflate(buf));
        }
        return out.toByteArray();
    }

    @Test
    public void unreadMessagesAreInflated() {
        String[] msgs = {"{\"msg_id\":\"1\",\"type\":\"text\"}", "{\"msg_id\":\"2\",\"txt_content\":\"你好\"}"};
        ByteArrayOutputStream inner = new ByteArrayOutputStream();
        // The inflated body is a big-endian message count, followed by each message as its length
        // and then its bytes.
        inner.write(ByteBuffer.allocate(4).putInt(msgs.length).array(), 0, 4);
        for (String m : msgs) {
            byte[] bytes = m.getBytes();
            inner.write(ByteBuffer.allocate(4).putInt(bytes.length).array(), 0, 4);
            inner.write(bytes, 0, bytes.length);
        }
        assertArrayEquals(msgs, MsgHandleUtils.subscribeAck(ack(deflate(inner.toByteArray()))));
    }

    @Test
    public void dataThatIsNotZlibIsRejected() {
        try {
            MsgHandleUtils.subscribeAck(ack(new byte[]{1, 2, 3, 4, 5}));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }
}
