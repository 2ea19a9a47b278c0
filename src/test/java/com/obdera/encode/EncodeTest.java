/*
 * Encodes a random file in place with key device-1 and serves it through EncodeServer set to the
 * same key, so a range request returns plain bytes from the asked offset. The server is stopped in
 * finally, so it is released even when an assertion fails. Decoding with another key must return
 * -3. Decoding with the right key must then restore the file byte for byte.
 */
package com.obdera.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** What offline play rests on beside VideoDownloadTest's whole-file read: a seek's range, and another device's key. */
public class EncodeTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theServerSendsFromTheAskedOffsetAndOnlyTheDeviceKeyDecrypts() throws Exception {
        // 204807 bytes, a length that is not a whole multiple of 1024.
        byte[] media = new byte[200 * 1024 + 7];
        // A fixed seed keeps the contents the same on every run.
        new Random(1).nextBytes(media);
        File file = folder.newFile("videofile.mp4");
        Files.write(file.toPath(), media);
        String path = file.getPath();
        assertEquals(0, Encode.Encodefile4self(path, "device-1"));

        EncodeServer server = new EncodeServer(null);
        server.init(false);
        server.setKey("device-1");
        server.start();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:11211" + path)
                    .openConnection();
            // An open range from offset 1001 should get 206 and "bytes 1001-204806/204807".
            connection.setRequestProperty("Range", "bytes=1001-");
            assertEquals(206, connection.getResponseCode());
            assertEquals("bytes 1001-" + (media.length - 1) + "/" + media.length,
                    connection.getHeaderField("Content-Range"));
            assertArrayEquals(Arrays.copyOfRange(media, 1001, media.length),
                    connection.getInputStream().readAllBytes());
        } finally {
            server.stop();
        }

        // The wrong key gets -3 and leaves the file such that device-1 still decodes it
        // afterwards.
        assertEquals(-3, Encode.Decodefile(path, "device-2"));
        assertEquals(0, Encode.Decodefile(path, "device-1"));
        assertArrayEquals(media, Files.readAllBytes(file.toPath()));
    }
}
