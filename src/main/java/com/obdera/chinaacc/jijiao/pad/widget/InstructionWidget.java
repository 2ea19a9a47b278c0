/*
 * Shows training instructions for the course set as this item's group, under a title bar with back
 * and refresh actions. bindData requests the text through a RequestLoader keyed by the group's
 * sid, or shows an error when offline. Here onResume and onPause only show and hide the loading
 * view, and the request callbacks call them directly. showMessage and showError swap the text view
 * and the error view, so only one of them is visible at a time.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.LoadListener;
import com.obdera.chinaacc.jijiao.pad.loader.RequestLoader;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.chinaacc.jijiao.pad.e.parser.ExpandableItem;
import com.obdera.chinaacc.jijiao.pad.e.parser.RequestInfo;
import com.obdera.chinaacc.jijiao.pad.e.parser.UrlBuilder;
import com.obdera.chinaacc.jijiao.pad.model.ChapterInfo;
import com.obdera.chinaacc.jijiao.pad.model.TextPair;
import com.obdera.chinaacc.jijiao.pad.ui.MainActivity;
import com.obdera.lib.util.NetworkUtils;

/**
 * 培训说明
 */
@TypeId(value = R.layout.main_right_fragment_instruction)
public class InstructionWidget extends ExpandableItem<ChapterInfo, Object> implements View.OnClickListener {
    //内容
    @FieldId(value = R.id.content)
    TextView contentText;
    //加载视图
    @FieldId(value = R.id.loadingview)
    LoadingView loadingView;
    //标题
    @FieldId(value = R.id.titlebarholder)
    TitleBar titleBar;
    //错误提示
    @FieldId(value = R.id.loaderrview)
    LoadErrView errView;

    public InstructionWidget(Context context) {
        super(context);
        //绑定标题
        bindTitleBar();
    }

    /**
     * 绑定标题事件
     */
    private void bindTitleBar() {
        //绑定文字
        titleBar.getTitleBarHolder().getTitleText().setText("培训说明");
        //显示返回按钮
        ImageView iconAction = titleBar.getTitleBarHolder().getActionIcon();
        ImageView iconBack = titleBar.getTitleBarHolder().getBackButton();
        // Both icons are made visible. The action slot is then given a refresh image.
        show(iconBack, iconAction);
        iconAction.setImageResource(R.drawable.main_right_title_refresh);
        //事件绑定
        iconBack.setOnClickListener(this);
        iconAction.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        //请求之前显示加载
        show(loadingView);
    }

    @Override
    public void onPause() {
        //请求之后隐藏加载
        hide(loadingView);
    }

    @Override
    protected View inflateLayout(Context context) {
        return createView(context);
    }

    @Override
    public void bindData() {
        // Offline, no request is made and the error view shows instead.
        if (NetworkUtils.isNetworkAvailable(context)) {
            //网络请求
            requestInstructions();
        } else {
            //无网提示
            showError("网络错误,请稍后重试");
        }
    }

    /**
     * 网络请求
     */
    private void requestInstructions() {
        // Loading is shown before the request and hidden again by onPause in both callbacks.
        onResume();
        // The key is written onto the shared REQUEST_INSTRUCTION constant before the loader is
        // built from it, so each request uses the current group's sid. getGroup() must be set
        // before bindData or a refresh.
        UrlBuilder.RequestType.REQUEST_INSTRUCTION.info = new RequestInfo.Builder().
                setKey(getGroup().getSid()).build();
        final RequestLoader<TextPair> loader = new RequestLoader<TextPair>(UrlBuilder.RequestType.REQUEST_INSTRUCTION);
        loader.addListener(new LoadListener() {
            @Override
            public void onError(Throwable e) {
                onPause();
                showError("获取数据失败，请稍后再试~");
            }

            @Override
            public void onComplete() {
                onPause();
                TextPair data = loader.getData();
                // A completed request with no data is treated the same as a failure.
                if (data != null) {
                    //显示数据
                    showMessage(data.text);
                } else {
                    showError("获取数据失败，请稍后再试~");
                }
            }
        });
        loader.reload();
    }

    /**
     * 显示错误
     *
     * @param errText 错误信息
     */
    public void showError(String errText) {
        hide(contentText);
        show(errView);
        errView.setErrText(errText);
    }

    /**
     * 显示一般提示
     *
     * @param message 一般提示信息
     */
    public void showMessage(CharSequence message) {
        hide(errView);
        show(contentText);
        contentText.setText(message);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Back pops the host's fragment back stack. context must be a MainActivity for this
            // cast.
            case R.id.backButton: {
                //回退点击
                ((MainActivity) context).getSupportFragmentManager().popBackStack();
                break;
            }
            // Refresh without a network connection does nothing and shows no error.
            case R.id.bar_action_iv: {
                //刷新点击
                if (NetworkUtils.isNetworkAvailable(context)) {
                    //网络请求
                    requestInstructions();
                }
                break;
            }
        }
    }
}
