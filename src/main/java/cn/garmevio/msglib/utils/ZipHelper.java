/*
 * Inflates a zlib stream into one byte array and turns every inflate failure into an
 * IllegalArgumentException.
 */
package cn.garmevio.msglib.utils;

import java.io.ByteArrayOutputStream;
import java.util.zip.DataFormatException;
import java.util.zip.Inflater;

public class ZipHelper {

    /**
     * Inflates zlib data (the compressed block of a subscribeAck). Data that is not zlib throws
     * IllegalArgumentException.
     */
    public static byte[] unZipByte(byte[] data) {
        Inflater inflater = new Inflater();
        inflater.setInput(data);
        // Twice the input size is only the starting capacity, and the stream grows as needed.
        ByteArrayOutputStream out = new ByteArrayOutputStream(data.length * 2);
        byte[] buf = new byte[4096];
        try {
            while (!inflater.finished()) {
                int n = inflater.inflate(buf);
                // No output while more input or a dictionary is needed means the stream ended
                // before its end marker; without this check the loop would spin forever.
                if (n == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
                    throw new IllegalArgumentException("truncated zlib data");
                }
                out.write(buf, 0, n);
            }
        } catch (DataFormatException e) {
            throw new IllegalArgumentException("invalid zlib data", e);
        } finally {
            // Frees the inflater's native memory on both success and failure.
            inflater.end();
        }
        return out.toByteArray();
    }
}
