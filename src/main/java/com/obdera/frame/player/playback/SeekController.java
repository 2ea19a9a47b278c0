package com.obdera.frame.player.playback;

/**
 * 在画面上横向滑动时的拖动定位。滑动中不断给出相对位移，抬起手指时确认定位，最后结束本次手势。
 */
public interface SeekController {

    /**
     * @param delta 横向滑动距离占窗口宽度的比例，向右为正
     */
    void onSeekGesture(float delta);

    /**
     * 确认定位到滑动所选的位置
     */
    void onSeekConfirm();

    /**
     * 本次手势结束（无论是否定位）
     */
    void onSeekEnd();
}
