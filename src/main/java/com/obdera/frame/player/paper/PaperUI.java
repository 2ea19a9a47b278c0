/*
 * A WebView that shows lecture HTML with a small script appended. The script marks one element
 * when syncPaper is called from Java. On a tap, it walks up to the nearest element that has an id
 * and sends that id through the paperBridge object. The bridge moves the call to the main thread,
 * where SyncPlayerListener receives it, and divID remembers the paragraph last synced from Java.
 */
package com.obdera.frame.player.paper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

/**
 * 讲义视图。显示讲义HTML，段落是带id的元素；播放进度到达某段时高亮并滚动到该段，点击某段时通知播放器定位到该段。
 */
public class PaperUI extends WebView {

    // 高亮段落、把点击的段落id交给页面外
    private static final String SYNC_SCRIPT = "<script>"
            + "var paperCurrent=null;"
            + "function syncPaper(id){var e=document.getElementById(id);if(!e){return;}"
            + "if(paperCurrent){paperCurrent.style.backgroundColor='';}"
            + "e.style.backgroundColor='#FFF2B3';paperCurrent=e;e.scrollIntoView();}"
            + "document.addEventListener('click',function(ev){var n=ev.target;"
            + "while(n&&n!==document.body&&!n.id){n=n.parentNode;}"
            + "if(n&&n.id){paperBridge.onPaperTap(n.id);}},false);"
            + "</script>";

    public PaperHelper paperHelper;
    // 当前讲义所属的视频
    protected String vid;
    /**
     * Cleared by each showPaper, so after new content it stays "" until syncPaper runs again.
     */
    private String divID = "";
    private SyncPlayerListener syncPlayerListener;
    /**
     * Bound to the main looper, so bridge calls, which arrive on a WebView background thread,
     * reach the listener on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public PaperUI(Context context, PaperCallback callback) {
        super(context);
        paperHelper = new PaperHelper(this, callback);
        getSettings().setJavaScriptEnabled(true);
        // The name paperBridge must match the one the script calls, and only methods marked
        // @JavascriptInterface can be reached from the page.
        addJavascriptInterface(new PaperBridge(), "paperBridge");
    }

    public void setOnSyncPlayerListener(SyncPlayerListener listener) {
        this.syncPlayerListener = listener;
    }

    /**
     * 显示讲义
     */
    public void showPaper(String html) {
        divID = "";
        // The script goes after the content, so it runs once the content is already in the
        // document. A null html still loads the script.
        loadDataWithBaseURL(null, (html == null ? "" : html) + SYNC_SCRIPT, "text/html", "utf-8", null);
    }

    /**
     * 当前高亮的段落id
     */
    public String getDivID() {
        return divID;
    }

    /**
     * 高亮并滚动到段落
     */
    public void syncPaper(String divID) {
        // divID is updated even when the page has no element with that id, because the script just
        // returns in that case. divID must not be null, or replace throws.
        this.divID = divID;
        // Backslashes are escaped before quotes so the id stays a single JavaScript string
        // literal; for example, it's becomes it\'s.
        loadUrl("javascript:syncPaper('" + divID.replace("\\", "\\\\").replace("'", "\\'") + "')");
    }

    /**
     * 页面里点击段落的回调，运行在页面的线程上，转到主线程通知播放器
     */
    class PaperBridge {
        @JavascriptInterface
        public void onPaperTap(final String id) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (syncPlayerListener != null) {
                        syncPlayerListener.onPaperSync(id);
                    }
                }
            });
        }
    }

    public interface SyncPlayerListener {
        void onPaperSync(String divID);
    }
}
