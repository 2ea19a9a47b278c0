package com.obdera.frame.player.listener;

/**
 * 控制面板显示/隐藏的监听器。播放器在单击画面时请求显示，在定时隐藏时请求隐藏。
 */
public interface ControlListener {

    /**
     * @param show true显示控制面板，false隐藏
     */
    void showControls(boolean show);
}
