package com.obdera.chinaacc.jijiao.pad.player.playlist;

import com.obdera.chinaacc.jijiao.pad.util.AppSettings;
import com.obdera.chinaacc.jijiao.pad.model.VideoChapter;
import com.obdera.chinaacc.jijiao.pad.model.VideoDetail;
import com.obdera.frame.cwarepackage.CwareInfo;
import com.obdera.frame.log.Logger;
import com.obdera.lib.util.StringUtils;

import java.util.ArrayList;

/**
 * Cursor over chapters (groups) and their videos. current is the selected VideoDetail, and most
 * getters read it.
 */
public class MediaPlaylist extends CwareInfo {

    private int groupIndex;
    private int itemIndex;
    private int playMode;
    private int resumeIndex = -1;

    private ArrayList<VideoChapter> groups;
    private ArrayList<VideoDetail> episodes;

    private VideoChapter currentGroup;
    private VideoDetail current;

    /**
     * An out-of-range item index leaves current null, while an out-of-range group index makes
     * groups.get throw.
     */
    public MediaPlaylist(int groupIndex, int itemIndex, ArrayList<VideoChapter> videoGroups) {
        this.groupIndex = groupIndex;
        this.itemIndex = itemIndex;
        this.groups = videoGroups;
        current = selectItem(this.groupIndex, this.itemIndex);
        currentGroup = groups.get(this.groupIndex);
        Logger.debug("test", "Media------------------");
    }

    public VideoDetail getCurrentItem() {
        return current;
    }

    public String getCurrentVideoId() {
        return current != null ? StringUtils.normalize(current.getFileName()) : "";
    }

    @Override
    public String getName() {
        return current != null ? current.getName() : "";
    }

    @Override
    public String getVideoUrl() {
        return current != null ? current.getVideoUrl() : "";
    }

    /**
     * What takeLocalPath plays when the online play mode (AppSettings.getPlayMode) is
     * audio: the item's audio address. A downloaded item plays from getVideoPath.
     */
    @Override
    public String getLocalPath() {
        return current != null ? current.getAudioUrl() : "";
    }

    /**
     * The player treats 0 as video. A null current throws.
     */
    public int getMediaType() {
        return current.getMediaType();
    }

    public int getPosition() {
        return current.getPosition();
    }

    public String getFileName() {
        return current.getDownloadUrl();
    }

    /**
     * Indexes out of range leave current unchanged and return it, which is null if nothing was
     * ever selected. episodes is replaced whenever the group index is valid.
     */
    public VideoDetail selectItem(int groupIdx, int itemIdx) {
        if ((groups != null) && (groupIdx > -1) && (groupIdx < groups.size())) {
            episodes = groups.get(groupIdx).getVideos();
            if ((episodes != null) && (itemIdx > -1) && (itemIdx < episodes.size())) {
                current = episodes.get(itemIdx);
            }
        }
        return current;
    }

    public String getVideoPath() {
        return null != current ? current.getPath() : "";
    }

    public void setPosition(int position) {
        if (null != current) {
            current.setPosition(position);
        }
    }

    /**
     * position is stored as the resume index. In mode 0 with -1, the last-play setting chooses: 0
     * means the online video, anything else the audio (getLocalPath). Any other value is saved as
     * the position, and the online URL is used. Mode 1 is local, mode 3 is online, and any other
     * mode stores null. The result becomes the download URL that getFileName returns.
     */
    public void playWithMode(int position, int mode) {
        String url = null;
        playMode = mode;
        setResumeIndex(position);
        if (playMode == 0) {
            if (-1 == position) {
                if (AppSettings.getPlayMode() == 0) {
                    url = takeUrl();
                } else {
                    url = takeLocalPath();
                }
            } else {
                setPosition(position);
                url = getVideoUrl();
            }
        } else if (playMode == 1) {
            url = takeLocalPath();
        } else if (playMode == 3) {
            url = takeUrl();
        }
        current.setDownloadUrl(url);
    }

    /**
     * Position 1 marks the item as played from getLocalPath; takeUrl sets 0 for the online video.
     */
    private String takeLocalPath() {
        String path = getLocalPath();
        setPosition(1);
        return path;
    }

    private String takeUrl() {
        String url = getVideoUrl();
        setPosition(0);
        return url;
    }

    /**
     * Steps back within the chapter, or to the last video of the previous chapter. At the very
     * first item nothing moves, yet true is still returned. false means only that the groups or
     * the chapter's list are missing.
     */
    public boolean moveToPrevious() {
        if ((groups != null) && (groupIndex > -1) && (groupIndex < groups.size())) {
            episodes = groups.get(groupIndex).getVideos();
            if (episodes != null) {
                if ((itemIndex > 0) && (itemIndex < episodes.size())) {
                    itemIndex -= 1;
                } else if ((itemIndex == 0) && (groupIndex > 0)) {
                    groupIndex -= 1;
                    episodes = groups.get(groupIndex).getVideos();
                    itemIndex = (episodes.size() - 1);
                    currentGroup = groups.get(groupIndex);
                }
                current = selectItem(groupIndex, itemIndex);
                return true;
            }
        }
        return false;
    }

    /**
     * From a chapter's last video this moves to the next chapter's first video. At the last video
     * of the last chapter (isLast) nothing moves and false is returned.
     */
    public boolean moveToNext() {
        if ((groups != null) && (groupIndex > -1) && (groupIndex <= (groups.size() - 1))) {
            episodes = groups.get(groupIndex).getVideos();
            if (episodes != null) {
                if ((itemIndex > -1) && (itemIndex < (episodes.size() - 1))) {
                    itemIndex += 1;
                } else if (itemIndex == (episodes.size() - 1)) {
                    if (groupIndex == groups.size() - 1) {
                        return false;
                    }
                    groupIndex += 1;
                    episodes = groups.get(groupIndex).getVideos();
                    itemIndex = 0;
                    currentGroup = groups.get(groupIndex);
                }
                current = selectItem(groupIndex, itemIndex);
                return true;
            }
        }
        return false;
    }

    public boolean isLast() {
        return (groupIndex == groups.size() - 1) && (itemIndex == groups.get(groupIndex).getVideos().size() - 1);
    }

    public boolean isFirst() {
        return (itemIndex == 0) && (groupIndex == 0);
    }

    public int getResumeIndex() {
        return resumeIndex;
    }

    public void setResumeIndex(int resumeIndex) {
        this.resumeIndex = resumeIndex;
    }
}
