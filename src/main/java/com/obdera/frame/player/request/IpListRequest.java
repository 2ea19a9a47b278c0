/*
 * A plain Volley GET of the given address, whose body is handed to the listener as a string.
 * Splitting the ip list is left to the listener.
 */
package com.obdera.frame.player.request;

import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

/**
 * 获取视频服务器ip列表，应答为文本"ip1#ip2#..."，播放出错时按顺序逐个尝试。
 */
public class IpListRequest extends StringRequest {

    public IpListRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, listener, errorListener);
    }
}
