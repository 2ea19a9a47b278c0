/*
 * Checks that a playlist built over chapters of video details picks the video or the audio address
 * from the stored play mode, and that it walks across chapter boundaries in both directions. The
 * chapter helper builds one chapter per call, with one detail per id whose two addresses are
 * derived from that id, so each expected address can be read straight off the id.
 */
package com.obdera.chinaacc.jijiao.pad.player.playlist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.chinaacc.jijiao.pad.util.AppSettings;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MediaPlaylistTest {

	@Test
	public void onlinePlayModeTakesTheVideoOrTheAudioAddressAndNextGoesOnIntoTheNextChapterUpToTheLast() {
		ArrayList<VideoChapter> chapters = new ArrayList<VideoChapter>(Arrays.asList(chapter("1001", "1002"),
				chapter("1003")));
		// With these arguments the current entry is 1002, the second detail of chapter 0, as the
		// first assertions show.
		MediaPlaylist list = new MediaPlaylist(0, 1, chapters);

		// the setting 在线播放模式: 0 视频, 1 音频
		AppSettings.setPlayMode(0);
		// playWithMode reads the play-mode setting when it is called, so it is called again after
		// each change of the setting.
		list.playWithMode(-1, 0);
		assertEquals(Arrays.asList("/video/1002.mp4", 0), Arrays.asList(list.getFileName(), list.getPosition()));
		AppSettings.setPlayMode(1);
		list.playWithMode(-1, 0);
		assertEquals(Arrays.asList("/audio/1002.mp4", 1), Arrays.asList(list.getFileName(), list.getPosition()));

		// 1002 is the last entry of the first chapter, so next crosses into the second chapter. At
		// 1003 the list is last: a further next returns false and keeps 1003, while previous
		// crosses back to 1002.
		assertTrue(list.moveToNext());
		assertEquals("1003", list.getCurrentVideoId());
		assertTrue(list.isLast());
		assertFalse(list.moveToNext());
		assertEquals("1003", list.getCurrentVideoId());
		assertTrue(list.moveToPrevious());
		assertEquals("1002", list.getCurrentVideoId());
	}

	/**
	 * The file name doubles as the video id, and both addresses embed it, so "1002" yields
	 * /video/1002.mp4 and /audio/1002.mp4.
	 */
	private static VideoChapter chapter(String... vids) {
		ArrayList<VideoDetail> videos = new ArrayList<VideoDetail>();
		for (String vid : vids) {
			VideoDetail video = new VideoDetail();
			video.setFileName(vid);
			video.setVideoUrl("/video/" + vid + ".mp4");
			video.setAudioUrl("/audio/" + vid + ".mp4");
			videos.add(video);
		}
		VideoChapter chapter = new VideoChapter();
		chapter.setVideos(videos);
		return chapter;
	}
}
