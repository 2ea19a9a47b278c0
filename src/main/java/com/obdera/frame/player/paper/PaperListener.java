/*
 * The one callback that loadPaper calls, passing the list that PaperTimeline.parse built.
 */
package com.obdera.frame.player.paper;

/**
 * 讲义段落列表的回调，列表元素为{@link PaperTimeline.PaperItem}（段落id及其开始秒数）。
 */
public interface PaperListener {

    void onPaperList(Object list);
}
