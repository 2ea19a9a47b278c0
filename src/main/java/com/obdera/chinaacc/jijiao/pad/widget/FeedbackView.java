/*
 * Reads a contact entry and a feedback message from two text fields and checks them in
 * buildFeedbackParams. That method returns either a single error message under infoKey or the
 * cleaned phone and content under their own keys, never both. getPhone and getContent supply the
 * values trimmed and with every inner space removed, so all length limits count characters without
 * spaces.
 */
package com.obdera.chinaacc.jijiao.pad.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.obdera.chinaacc.jijiao.pad.R;
import com.obdera.chinaacc.jijiao.pad.loader.FieldId;
import com.obdera.chinaacc.jijiao.pad.loader.TypeId;
import com.obdera.lib.util.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 自定义的意见反馈框
 */
@TypeId(value = R.layout.feedback_layout)
public class FeedbackView extends BaseContentView {
    /**
     * These are the map keys used by buildFeedbackParams; a caller tells a failed check by the
     * presence of infoKey.
     */
    public static String phoneKey = "phone";
    public static String contentKey = "content";
    public static String infoKey = "info";

    @FieldId(value = R.id.titlebarholder)
    TitleBar titleBar;
    @FieldId(value = R.id.ed_phone)
    EditText phoneEdit;
    @FieldId(value = R.id.ed_content)
    EditText contentEdit;

    /**
     * 获取标题栏
     */
    public TitleBarHolder getTitleBarHolder() {
        return titleBar.getTitleBarHolder();
    }

    @Override
    public View createView(Context context)
    {
      View view= super.createView(context);
        phoneEdit.requestFocusFromTouch();
        return view;
    }

    // 5到10位数字，不能以0开头
    private boolean isValidPhone(String phone)
    {

        // Example: "12345" passes, "01234" fails on the leading zero, and an 11-digit string fails
        // here on length.
        return StringUtils.isNotEmpty(phone) && phone.length() >= 5 && phone.length() <= 10
                && !phone.startsWith("0") && isNumeric(phone);

    }

    private boolean isNumeric(String str)
    {
        // The pattern also matches an empty string, which isValidPhone rules out before calling
        // this.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    /**
     * 构建参数
     *
     */
    public Map<String, String> buildFeedbackParams()

    {
        Map<String, String> feedParams = new HashMap<String, String>();
        String phone = getPhone();
        String content = getContent();
        // Checks run in a fixed order and stop at the first failure: contact empty, contact
        // format, content empty, content over 300, content under 6.
        if (TextUtils.isEmpty(phone)) {
            feedParams.put(infoKey, "请填写联系方式");
        } else if (StringUtils.isEmail(phone) || StringUtils.isMobile(phone)
                || isValidPhone(phone)) {// 联系方式格式校验
          if (TextUtils.isEmpty(content)) {
              feedParams.put(infoKey, "请填写反馈信息，谢谢您的支持");
            } else if (300 < content.length()) {
              feedParams.put(infoKey, "内容字数不能大于300个");
            } else if (6 > content.length()) {
              feedParams.put(infoKey, "内容字数不能小于6个");
            } else {
                feedParams.put(phoneKey, phone);
                feedParams.put(contentKey, content);
            }
        } else {
            feedParams.put(infoKey, "请输入正确的联系方式");
        }
        return feedParams;
    }

    /**
     * 获取联系手机或邮箱
     */
    public String getPhone()
    {
        String phone = phoneEdit.getEditableText().toString().trim();
        // Removes spaces inside the value too, so a number typed in groups is sent as one run of
        // digits.
        if (phone.contains(" ")) {
            phone = phone.replace(" ", "");
        }
        return phone;
    }

    /**
     * 获取反馈内容
     */
    public String getContent()
    {

        String content = contentEdit.getEditableText().toString().trim();
        if (content.contains(" ")) {
            content = content.replace(" ", "");
        }
        return content;
    }

}
