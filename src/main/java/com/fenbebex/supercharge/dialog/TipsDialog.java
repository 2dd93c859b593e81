/*
 * Builds a non-cancelable, fixed-width prompt dialog. Setters store the title, body, tips line,
 * captions and listeners in fields, and onCreate applies them to the inflated layout; Dialog runs
 * onCreate once, so later setter calls do not change views that are already built. Body and tips
 * may be plain, HTML or a caller-built CharSequence. setContent swaps each URLSpan in spanned text
 * for a coloured TipsSpan, which passes the URL to an OnUrlClickListener instead of opening it.
 * Both buttons dismiss by default, and the back key routes to the cancel listener.
 */
package com.fenbebex.supercharge.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenbebex.supercharge.R;

public class TipsDialog extends Dialog {

    /**
     * Receives the URLs of links in the body; when null, the links are still drawn but a tap does
     * nothing, because TipsSpan checks for null.
     */
    private OnUrlClickListener contentOnClick;
    private OnUrlClickListener tipsOnClick;
    private String title = "";
    private Activity mActivity;
    /**
     * Only a Spanned value keeps its links; a plain String is shown as is.
     */
    private CharSequence textContent = "";
    private String confirmCaption = "";
    private String cancelCaption = "";
    private CharSequence tips;
    /**
     * If this is true while tips is null, setContent returns early and the tips view keeps its
     * text from the layout.
     */
    private boolean showTips = true;
    private boolean showCancel = true;
    private View.OnClickListener confirmClickListener;
    private View.OnClickListener cancelClickListener;
    private boolean contentAlignCenter = false;
    private int textSpanColor = Color.parseColor("#ff0000");
    private int tipsSpanColor = Color.parseColor("#0000ff");
    /**
     * Height in pixels forced onto the body container; the default 0, or any negative value, keeps
     * the layout's own height.
     */
    private int textHeight;

    /**
     * The default listeners only dismiss. The setOn…Click methods replace them entirely, so a
     * replacement listener must call dismiss itself if the dialog should close.
     */
    public TipsDialog(Activity activity) {
        super(activity);
        mActivity = activity;
        confirmClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
        cancelClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootView = LayoutInflater.from(mActivity).inflate(R.layout.dialog_with_tips_scroll, null);

        setContentView(rootView);
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            // A transparent window background leaves only the inflated layout visible.
            dialogWindow.setBackgroundDrawableResource(android.R.color.transparent);
            WindowManager.LayoutParams lp = dialogWindow.getAttributes();
            // 305dp is converted with the system density, for example to 839px at density 2.75.
            lp.width = pixelFromDip(305f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.gravity = Gravity.CENTER;
            dialogWindow.setAttributes(lp);
        }
        // Outside taps and back never cancel the dialog, so the back key reaches only
        // onBackPressed below.
        setCanceledOnTouchOutside(false);
        setCancelable(false);

        if (!isEmpty(title)) {
            TextView titleView = rootView.findViewById(R.id.tv_title);
            titleView.setText(title);
        }
        TextView contentView = rootView.findViewById(R.id.tv_content);
        setContent(contentView, textContent, textSpanColor, contentOnClick);
        if (contentAlignCenter) {
            contentView.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        }
        // The height applies only when the container's parent is a LinearLayout; any other parent
        // ignores textHeight.
        if (textHeight > 0) {
            ViewGroup contentContainer = rootView.findViewById(R.id.tv_content_container);
            ViewGroup.LayoutParams p = contentContainer.getLayoutParams();
            if (p instanceof LinearLayout.LayoutParams) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)p;
                lp.height = textHeight;
                contentContainer.setLayoutParams(lp);
            }
        }
        TextView confirmBtn = rootView.findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(confirmClickListener);
        if (!isEmpty(confirmCaption)) {
            confirmBtn.setText(confirmCaption);
        }
        TextView cancelBtn = rootView.findViewById(R.id.btn_cancel);
        // GONE removes the button from the layout, so it takes no space and its listener is never
        // attached.
        if (showCancel) {
            cancelBtn.setOnClickListener(cancelClickListener);
            if (!isEmpty(cancelCaption)) {
                cancelBtn.setText(cancelCaption);
            }
        } else {
            cancelBtn.setVisibility(View.GONE);
        }

        TextView tipsView = rootView.findViewById(R.id.tv_tips);
        if (showTips) {
            setContent(tipsView, tips, tipsSpanColor, tipsOnClick);
        } else {
            tipsView.setVisibility(View.GONE);
        }
    }

    /**
     * With setCancelable(false), the super call does not cancel the dialog. The cancel listener
     * then runs with a null view, so a replacement listener must not use its argument. If the
     * listener was set to null, the dialog is dismissed directly.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (cancelClickListener != null) {
            cancelClickListener.onClick(null);
        } else {
            dismiss();
        }
    }

    /**
     * Draws a link underlined in its own colour and, on a tap, reports the link's URL to the
     * dialog's listener.
     */
    private class TipsSpan extends ClickableSpan {
        private String url;
        private int spanColor;
        private OnUrlClickListener spanOnClick;

        TipsSpan(String url, int color, OnUrlClickListener onClick) {
            this.url = url;
            this.spanColor = color;
            this.spanOnClick = onClick;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setUnderlineText(true);
            ds.setColor(spanColor);
        }

        @Override
        public void onClick(View widget) {
            if (spanOnClick != null) {
                spanOnClick.onClick(url);
            }
        }
    }

    /**
     * A null view or null content leaves the layout's text unchanged. For spanned text that
     * contains links, the method copies the text and clears every span from the copy, which also
     * drops other styling. It then places a TipsSpan on each old link's range, reading the
     * positions from the original text. For example, HTML "Read <a href='x'>terms</a>" yields
     * "Read terms" with a span over 5–10 that carries "x".
     */
    private void setContent(TextView textView, CharSequence content, int color, OnUrlClickListener onClick) {
        if (textView == null || content == null) {
            return;
        }
        // 点击时不显示高亮背景
        textView.setHighlightColor(Color.TRANSPARENT);
        // 设置span的点击事件必须调用此方法
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        if (content instanceof Spanned) {
            Spanned text = (Spanned) content;
            int len = content.length();
            URLSpan[] urlSpans = text.getSpans(0, len, URLSpan.class);
            if (urlSpans != null && urlSpans.length > 0) {
                SpannableStringBuilder ssb = new SpannableStringBuilder(content);
                ssb.clearSpans();// should clear old spans
                for (URLSpan span : urlSpans) {
                    TipsSpan link = new TipsSpan(span.getURL(), color, onClick);
                    ssb.setSpan(link, text.getSpanStart(span), text.getSpanEnd(span), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                textView.setText(ssb);
            } else {
                textView.setText(content);
            }
        } else {
            textView.setText(content);
        }
    }

    public void setText(String content) {
        this.textContent = content;
    }

    public void setTextAlignCenter(boolean alignCenter) {
        this.contentAlignCenter = alignCenter;
    }

    /**
     * A null htmlContent keeps the previous body text but still replaces the listener.
     */
    public void setHtmlText(String htmlContent, OnUrlClickListener onClick) {
        if (htmlContent != null) {
            this.textContent = Html.fromHtml(htmlContent);
        }
        this.contentOnClick = onClick;
    }

    public void setCharSequenceText(CharSequence content, OnUrlClickListener onClick) {
        this.textContent = content;
        this.contentOnClick = onClick;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCancelCaption(String caption) {
        cancelCaption = caption;
    }

    public void setConfirmCaption(String caption) {
        confirmCaption = caption;
    }

    /**
     * Plain tips have no links, so the tips listener is cleared.
     */
    public void setTips(String content) {
        this.tips = content;
        this.tipsOnClick = null;
    }

    public void setHtmlTips(String tips, OnUrlClickListener onClick) {
        this.tips = Html.fromHtml(tips);
        this.tipsOnClick = onClick;
    }

    public void setShowTips(boolean show) {
        showTips = show;
    }

    public void setShowCancel(boolean show) {
        showCancel = show;
    }

    /**
     * Uses the system density rather than the activity's. Adding 0.5 before truncating rounds to
     * the nearest pixel: 305 × 2.75 = 838.75, plus 0.5, gives 839.
     */
    public static int pixelFromDip(float dpValue) {
        final float scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    private boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /**
     * Returns this so calls can be chained; a null listener leaves the confirm button with no
     * action.
     */
    public TipsDialog setOnConfirmClick(View.OnClickListener listener) {
        this.confirmClickListener = listener;
        return this;
    }

    /**
     * A null listener makes back fall through to dismiss, but leaves the cancel button with no
     * action.
     */
    public TipsDialog setOnCancelClick(View.OnClickListener listener) {
        this.cancelClickListener = listener;
        return this;
    }

    public void setTextHeight(int textHeight) {
        this.textHeight = textHeight;
    }

    public interface OnUrlClickListener {
        void onClick(String url);
    }
}
