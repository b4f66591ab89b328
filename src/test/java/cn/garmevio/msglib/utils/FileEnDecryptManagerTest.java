package cn.garmevio.msglib.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Received media is encrypted in place after download and decrypted in place before the viewer
 * shows it: the bytes must come back unchanged.
 */
public class FileEnDecryptManagerTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void encryptThenDecryptGivesTheFileBack() throws Exception {
        byte[] original = new byte[20000];
        for (int i = 0; i < original.length; i++) {
            original[i] = (byte) (i * 31 + 7);
        }
        File file = tmp.newFile("photo.jpg");
        Files.write(file.toPath(), original);
        FileEnDecryptManager manager = FileEnDecryptManager.getInstance();

        assertTrue(manager.InitEncrypt(file.getPath()));
        byte[] stored = Files.readAllBytes(file.toPath());
        assertFalse(Arrays.equals(original, Arrays.copyOfRange(stored, stored.length - original.length, stored.length)));

        // A second download callback on the same file must not scramble it twice.
        assertTrue(manager.InitEncrypt(file.getPath()));
        assertTrue(manager.Initdecrypt(file.getPath()));
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));

        // A file that was never encrypted (an official sender's) is shown as it is.
        assertTrue(manager.Initdecrypt(file.getPath()));
        assertArrayEquals(original, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void missingFileFails() {
        String path = new File(tmp.getRoot(), "gone.mp4").getPath();
        assertFalse(FileEnDecryptManager.getInstance().InitEncrypt(path));
        assertFalse(FileEnDecryptManager.getInstance().Initdecrypt(path));
    }
}
