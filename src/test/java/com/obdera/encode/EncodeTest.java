package com.obdera.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncodeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void fileIsEncryptedInPlaceAndOnlyTheDeviceKeyDecryptsIt() throws Exception {
        byte[] media = new byte[200 * 1024 + 7];
        new Random(1).nextBytes(media);
        File file = folder.newFile("videofile.mp4");
        Files.write(file.toPath(), media);
        String path = file.getPath();

        assertEquals(0, Encode.isEncode(path));
        assertEquals(0, Encode.Encodefile4self(path, "device-1"));
        assertEquals(1, Encode.isEncode(path));
        assertEquals(1, Encode.Encodefile4self(path, "device-1"));
        assertFalse(Arrays.equals(media,
                Arrays.copyOf(Files.readAllBytes(file.toPath()), media.length)));

        assertEquals(-3, Encode.Decodefile(path, "device-2"));
        assertEquals(0, Encode.Decodefile(path, "device-1"));
        assertArrayEquals(media, Files.readAllBytes(file.toPath()));
        assertEquals(0, Encode.isEncode(path));
    }

    @Test
    public void urlsAndMissingFilesAreNoLocalFiles() {
        assertEquals(-1, Encode.isEncode("http://127.0.0.1:11211/ssec/a.mp4"));
        assertEquals(-1, Encode.Encodefile4self(new File(folder.getRoot(), "none").getPath(), "k"));
    }
}
