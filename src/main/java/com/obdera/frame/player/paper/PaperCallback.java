package com.obdera.frame.player.paper;

/**
 * 讲义内容的回调，内容为服务器给出的编码文本，由调用方解码后显示。
 */
public interface PaperCallback {

    /**
     * 讲义来自网络请求
     */
    void onPaperRequest(String content);

    /**
     * 讲义来自下载时保存在本地的副本
     */
    void onPaperShow(String content);
}
