package com.obdera.encode;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EncodeServerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void servesAnEncryptedFileDecryptedFromTheAskedOffset() throws Exception {
        byte[] media = new byte[100 * 1024];
        new Random(2).nextBytes(media);
        File file = folder.newFile("videofile.mp4");
        Files.write(file.toPath(), media);
        Encode.Encodefile4self(file.getPath(), "device-1");

        EncodeServer server = new EncodeServer(null);
        server.init(false);
        server.setKey("device-1");
        server.start();
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(
                    "http://127.0.0.1:11211" + file.getPath()).openConnection();
            connection.setRequestProperty("Range", "bytes=1001-");
            assertEquals(206, connection.getResponseCode());
            assertEquals("bytes 1001-" + (media.length - 1) + "/" + media.length,
                    connection.getHeaderField("Content-Range"));
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = connection.getInputStream();
            byte[] buffer = new byte[8192];
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                body.write(buffer, 0, n);
            }
            assertArrayEquals(Arrays.copyOfRange(media, 1001, media.length), body.toByteArray());
        } finally {
            server.stop();
        }
    }
}
