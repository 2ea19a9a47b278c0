/*
 * Checks that CryptoUtils round-trips text under the key KeyUtils gives for the device, and that
 * VideoFileDecrypter uses the same cipher to write a decrypted head back over the start of a video
 * file.
 */
package com.obdera.lib.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.util.Base64;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.player.playback.VideoFileDecrypter;
import com.obdera.lib.util.KeyUtils;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CryptoUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void textEncryptedWithTheDeviceKeyComesBackOnlyWithIt() throws Exception {
		String key = KeyUtils.getKey(context);
		// The key must be the same on every call, or text stored earlier could not be read back.
		assertEquals(key, KeyUtils.getKey(context));
		String url = "http://v.videohost.example:8080/sec/视频/1.mp4";

		String stored = CryptoUtils.encrypt(key, url);

		assertFalse(stored.contains("videohost"));
		assertEquals(url, CryptoUtils.decrypt(key, stored));
		// A wrong key may throw or yield different text; both pass.
		try {
			assertNotEquals(url, CryptoUtils.decrypt(key + "x", stored));
		} catch (Exception expected) {
		}
	}

	@Test
	public void theSameCipherDecryptsAVideoHeadOverTheFileStart() throws Exception {
		String key = KeyUtils.getKey(context);
		File dir = folder.getRoot();
		// The .dat holds the encrypted head as raw bytes, which is why the Base64 text from
		// encrypt is decoded; only the four leading bytes of the .mp4 should change.
		Files.write(new File(dir, "videofile.mp4").toPath(), "????-rest".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "videofile.dat").toPath(),
				Base64.decode(CryptoUtils.encrypt(key, "HEAD"), Base64.DEFAULT));

		assertTrue(VideoFileDecrypter.decryptVideo(context, dir.getPath(), key));

		assertEquals("HEAD-rest", new String(Files.readAllBytes(new File(dir, "videofile.mp4").toPath()),
				StandardCharsets.UTF_8));
	}
}
