/*
 * A PaperUI that also knows its courseware id and sets the inherited vid, so each logged study
 * action names the courseware, the video and the current paragraph.
 */
package com.obdera.frame.player.paper;

import android.content.Context;

import com.obdera.frame.log.Logger;

/**
 * 课程播放页的讲义视图，记录学员在各段落上的听课情况。
 */
public class PaperUIForClass extends PaperUI {

    // 在当前段落停留的计时次数
    public int stayCount;
    private String cwareID;

    public PaperUIForClass(Context context, String cwareID, String cwareUrl, String vid, PaperCallback callback) {
        super(context, callback);
        this.cwareID = cwareID;
        this.vid = vid;
    }

    /**
     * 记录离开当前段落的一次听课：段落、离开时的播放秒数及停留次数，然后重新计数
     */
    public void recordStudyAction(int seconds, String uid) {
        Logger.info("PaperUIForClass", "听课记录 uid=" + uid + " cwareID=" + cwareID + " vid=" + vid + " div=" + getDivID()
                + " time=" + seconds + " stay=" + stayCount);
        // The count is reset after logging, so the next record counts only the stay in the
        // following paragraph. Nothing in this class increases stayCount; callers do that.
        stayCount = 0;
    }
}
