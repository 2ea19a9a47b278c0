/*
 * Opens one of four informational web pages in WebViewActivity when its link text is tapped, and
 * uses the tapped text as the page title. The address comes from a DisplayLabels config. A stored
 * copy from WebUrlHelper.loadWebUrlConfig is used if present; otherwise the config is fetched, and
 * if the fetch returns null a fixed default site opens. Without a network connection only a short
 * toast appears. resolveUrl maps each LinkType to one url field of the config.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.util.WebUrlHelper;
import com.obdera.chinaacc.jijiao.pad.model.DisplayLabels;
import com.obdera.chinaacc.jijiao.pad.ui.WebViewActivity;
import com.obdera.frame.request.RequestLimiter;
import com.obdera.lib.util.NetworkUtils;

/**
 * 通知中心我要找的相关链接
 */
@TypeId(value = R.layout.main_right_fragment_find)
public class FindLinksWidget extends ExpandableItem<Object,Object> implements View.OnClickListener{
    //快计网页
    @FieldId(value = R.id.kuaiji_link_web)
    TextView chinaccWebLink;
    //继续网页
    @FieldId(value = R.id.jixu_link_web)
    TextView jixuWebLink;
    //继续电话
    @FieldId(value = R.id.jixu_link_phone)
    TextView jixuPhoneLink;
    //手机商店
    @FieldId(value = R.id.link_more)
    TextView moreLink;

    public FindLinksWidget(Context context) {
        super(context);
        //绑定点击事件
        bindLinks();
    }

    /**
     * 绑定点击事件
     */
    private void bindLinks(){
        // The four link views must already be bound here, since the constructor calls this right
        // after super(context).
        chinaccWebLink.setOnClickListener(this);
        jixuWebLink.setOnClickListener(this);
        jixuPhoneLink.setOnClickListener(this);
        // This widget is the single click listener for all four links; onClick tells them apart by
        // view id.
        moreLink.setOnClickListener(this);
    }

    @Override
    protected View inflateLayout(Context context) {
        return createView(context);
    }

    @Override
    public void bindData() {
        //do nothing here
    }

    @Override
    public void onClick(View v) {
        // Views with any other id match no case, and nothing opens.
        switch (v.getId()){
            case R.id.kuaiji_link_web : {
                openLink(chinaccWebLink.getText().toString(), LinkType.CHINACC_WEB);
                break;
            }
            case R.id.jixu_link_web : {
                openLink(jixuWebLink.getText().toString(), LinkType.JIXU_WEB);
                break;
            }
            case R.id.jixu_link_phone : {
                openLink(jixuPhoneLink.getText().toString(), LinkType.JIXU_PHONE);
                break;
            }
            case R.id.link_more : {
                openLink(moreLink.getText().toString(), LinkType.PHONE_SHOP);
                break;
            }
        }
    }
    //打开的链接类型
    public enum LinkType {
        /**
         * Each constant carries a code from 0 to 3 in declaration order. resolveUrl switches on
         * the constant itself, not on the code.
         */
        CHINACC_WEB(0),
        JIXU_WEB(1),
        JIXU_PHONE(2),
        PHONE_SHOP(3);

        int code = 0;

        LinkType(int code) {
            this.code = code;
        }
    }

    /**
     * 打开指定的链接
     * @param title 标题
     * @param linkType 链接类型
     */
    private void openLink(final String title, final LinkType linkType){
        // The network is checked first, so no config lookup or fetch happens offline.
        if(NetworkUtils.isNetworkAvailable(context)){
            //有网络尝试拿取链接列表
            DisplayLabels displayLabels = WebUrlHelper.loadWebUrlConfig();
            // When loadWebUrlConfig gives null, the config is requested from the network instead.
            if(displayLabels != null) {
                //存在配置信息
                String url = resolveUrl(displayLabels,linkType);
                openWebView(title, url);
            }else{
                //否则网络请求一次
                RequestLimiter.clearRecord(WebUrlHelper.buildWebUrl(context));
                WebUrlHelper.fetchWebUrl(context, new WebUrlHelper.ResultCallback<DisplayLabels>() {
                    @Override
                    public void onResult(DisplayLabels result) {
                        // With no config from the fetch, the page still opens with the tapped
                        // title, pointed at the fixed default address.
                        if (result == null) {
                            openWebView(title, "http://www.school.example");
                        } else {
                            //打开对应的链接
                            String url = resolveUrl(result,linkType);
                            openWebView(title, url);
                        }
                    }
                });
            }
        }else{
            //无网提示
            Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开指定的地址
     * @param title 标题
     * @param url 地址
     */
    private void openWebView(String title,String url){
        // context is cast to Activity at the end to set the enter and exit animations, so this
        // must run with an Activity context.
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("EXTRA_URL", url);
        intent.putExtra("EXTRA_TITLE", title);
        //打开界面
        context.startActivity(intent);
        //动画
        ((Activity)context).overridePendingTransition(R.anim.activity_bottom_in, R.anim.activity_exit_out);
    }

    /**
     * 解析地址
     * @param displayLabels 显示地址
     * @param linkType 类型
     * @return 解析出来的地址
     */
    private String resolveUrl(final DisplayLabels displayLabels, final LinkType linkType) {
        // url starts empty, so a type with no matching case returns an empty address.
        String url = "";
        switch(linkType) {
            case CHINACC_WEB:{
                url = displayLabels.url1;
                break;
            }
            case JIXU_WEB:{
                url = displayLabels.url2;
                break;
            }
            // The pairing does not follow the field order: JIXU_PHONE reads url4 and PHONE_SHOP
            // reads url3.
            case JIXU_PHONE: {
                url = displayLabels.url4;
                break;
            }
            case PHONE_SHOP: {
                url = displayLabels.url3;
                break;
            }
            default:{
                break;
            }
        }
        return url;
    }
}
