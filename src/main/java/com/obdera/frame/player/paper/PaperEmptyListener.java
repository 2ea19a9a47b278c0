package com.obdera.frame.player.paper;

/**
 * 视频没有讲义时的监听器。
 */
public interface PaperEmptyListener {
}
