/*
 * A Volley GET to a fixed address, whose body is handed to the listener as raw text. Nothing here
 * splits the "ip#msg" answer or applies it; the listener does that.
 */
package com.obdera.frame.player.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * 获取优先播放的单个视频服务器ip。应答为文本"ip#msg"，两部分都可为空：ip替换播放地址的主机，msg作为播放地址的msg参数。
 */
public class SingleIpRequest extends StringRequest {

    private static final String URL = "http://v.videohost.example:8080/getip";

    public SingleIpRequest(Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, URL, listener, errorListener);
    }
}
