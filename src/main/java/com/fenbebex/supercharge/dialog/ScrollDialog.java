/*
 * A dialog that cannot be cancelled, built from the dialog_protocol layout: body text, a line
 * holding two coloured clickable spans, and agree and disagree buttons. The content and both
 * listeners are read only in onCreate, so setContent and the listener setters take effect only if
 * called before the dialog is first shown. The listeners are attached to the buttons as given, so
 * a null listener leaves that button without a click handler.
 */
package com.fenbebex.supercharge.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.fenbebex.supercharge.R;

public class ScrollDialog extends Dialog {

    /**
     * Non-null after construction, since the constructor turns a null argument into the empty
     * string. setContent does not make that substitution.
     */
    String mContent;

    private Activity mActivity;
    private TextView tvContent;
    private View.OnClickListener confirmClickListener;
    private View.OnClickListener cancelClickListener;
    private boolean tipsShown = false;

    public ScrollDialog(Activity activity, String content) {
        super(activity, R.style.td);
        this.mActivity=activity;

        if(content == null)
            content = "";
        mContent = content;
    }

    public void setContent(String content) {
        this.mContent = content;
    }

    /**
     * Returns this so setter calls can be chained.
     */
    public ScrollDialog setOnConfirmClick(View.OnClickListener onClickListener) {
        this.confirmClickListener = onClickListener;
        return this;
    }

    public ScrollDialog setOnCancelClick(View.OnClickListener onClickListener) {
        this.cancelClickListener = onClickListener;
        return this;
    }

    private TextView tvLink;

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, which is why the view is set last in this
        // method.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        // Both calls are needed. setCancelable(false) blocks dismissal by the back key and the
        // next call blocks outside taps, so only the buttons can close the dialog.
        setCancelable(false); //点击其它不dismiss
        setCanceledOnTouchOutside(false);
        View view = LayoutInflater.from(mActivity).inflate(R.layout.dialog_protocol, null, false);


        tvLink = view.findViewById(R.id.protocol_link_tv);
        tvContent = view.findViewById(R.id.content_tv);

        tvContent.setText(mContent);

        View agreeButton = view.findViewById(R.id.agree_btn);
        agreeButton.setOnClickListener(confirmClickListener);
        View disagreeButton = view.findViewById(R.id.disagree_btn);
        disagreeButton.setOnClickListener(cancelClickListener);
        // init fills tvLink, so it must run after the view lookups above.
        init();
        setContentView(view);
    }


    /**
     * 初始化(隐私协议和用户协议的响应处理)
     */
    private void init() {
        // The span offsets below are char indices into this exact string, so any wording change
        // before or inside the bracketed titles means moving them. For example, 15 − 11 = 4
        // characters covers the agreement title without its brackets.
        String text = "你可以通过阅读完整版《用户协议》和《隐私协议》了解详细信息。" +
                "如你同意，请点击“同意”开始接受我们的服务";
        /**
         * 这里的下标顺序是
         * |你|可|以|通|过|阅|读|完|整|版|《|用|户|协|议|》|和|《|隐|私|协|议|》
         *  0 1 2 3 4 5 6 7 8 9 10 11 12 13 14 15 16 17 18 19 20 21 22 23 24
         *
         *  这里用户协议是从11-15，左包含 右不包含
         *  隐私协议是从18-22
         */
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // With INCLUSIVE_EXCLUSIVE, text inserted at a span's start joins the span and text
        // inserted at its end does not.
        spannable.setSpan(new ProtocolSpan(), 11, 15,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new PrivacySpan(), 18, 22,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        // The movement method set next is what routes taps to each span's onClick; without it the
        // spans would not respond to touch.
        tvLink.setText(spannable);
        //设置内容可点击
        tvLink.setMovementMethod(LinkMovementMethod.getInstance());
        //设置高亮文本词背景为透明
        tvLink.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Styles the user-agreement title. super.updateDrawState applies the default link styling
     * first, then underline and colour are overridden.
     */
    private class ProtocolSpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            //设置颜色
            paint.setUnderlineText(false);
            paint.setColor(Color.parseColor("#ff4918"));
        }

        @Override
        public void onClick(View widget) {
        }
    }

    /**
     * Same styling as ProtocolSpan, applied to the privacy title.
     */
    private class PrivacySpan extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint paint) {
            super.updateDrawState(paint);
            //设置颜色
            paint.setUnderlineText(false);
            paint.setColor(Color.parseColor("#ff4918"));
        }

        @Override
        public void onClick(View widget) {
        }
    }
}
