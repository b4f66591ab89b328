package cn.garmevio.msglib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * Keeps received media unreadable on storage. InitEncrypt turns a file, in place, into HEAD
 * followed by its bytes mixed with the key; Initdecrypt turns it back. Both work through a
 * temporary file beside it, so a failure leaves the file as it was.
 */
public class FileEnDecryptManager {

    private static final byte[] HEAD = {'F', 'C', 'E', 'N'};
    private static final byte[] KEY = "facechat.media".getBytes();

    private static FileEnDecryptManager sInstance;

    public static synchronized FileEnDecryptManager getInstance() {
        if (sInstance == null) {
            sInstance = new FileEnDecryptManager();
        }
        return sInstance;
    }

    /**
     * True when the file is encrypted afterwards (a file already encrypted is left alone); false
     * when it is missing or cannot be rewritten.
     */
    public synchronized boolean InitEncrypt(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return false;
        }
        if (isEncrypted(file)) {
            return true;
        }
        return convert(file, true);
    }

    /**
     * True when the file can be read as plain media afterwards (a file that was never encrypted
     * counts); false when it is missing or cannot be rewritten.
     */
    public synchronized boolean Initdecrypt(String path) {
        File file = path == null ? null : new File(path);
        if (file == null || !file.isFile()) {
            return false;
        }
        if (!isEncrypted(file)) {
            return true;
        }
        return convert(file, false);
    }

    private boolean isEncrypted(File file) {
        byte[] head = new byte[HEAD.length];
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            int n = 0;
            while (n < head.length) {
                int r = in.read(head, n, head.length - n);
                if (r < 0) {
                    return false;
                }
                n += r;
            }
            return Arrays.equals(head, HEAD);
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
        }
    }

    private boolean convert(File file, boolean encrypt) {
        File tmp = new File(file.getPath() + ".tmp");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = new FileInputStream(file);
            out = new FileOutputStream(tmp);
            if (encrypt) {
                out.write(HEAD);
            } else if (in.skip(HEAD.length) != HEAD.length) {
                return false;
            }
            byte[] buf = new byte[8192];
            long pos = 0;
            int n;
            while ((n = in.read(buf)) > 0) {
                for (int i = 0; i < n; i++, pos++) {
                    buf[i] ^= KEY[(int) (pos % KEY.length)];
                }
                out.write(buf, 0, n);
            }
            out.close();
            out = null;
            in.close();
            in = null;
            return file.delete() && tmp.renameTo(file);
        } catch (IOException e) {
            return false;
        } finally {
            close(in);
            close(out);
            if (tmp.exists()) {
                tmp.delete();
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
            }
        }
    }
}
