/*
 * Inflates its layout into itself and keeps every child view in a public field, so that callers
 * can fill and show or hide them. bindContent shows or hides one view depending on a value.
 * formatUpdateTime reduces a full timestamp to the time of day. openUrl hands a link to whatever
 * app handles it.
 */
package com.jalbero.tasks.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.jalbero.base.utils.LYDateUtils;
import com.jalbero.tasks.R;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * One Baidu content item: title, one large or three small images, author and subtitle, and for
 * ads the union logo and the app's name, version, publisher, privacy and permission links.
 */
public class LYBaiduNewsView extends LinearLayout {
    public String contentType, title, firstImageUrl, secondImageUrl, thirdImageUrl, author, subtitle;
    public View adLogoView, newsInfoLayout, appInfoLayout, privacyView, permissionView;
    public TextView subtitleView, appNameView, appVersionView, appPublisherView, titleView, authorView;
    public ImageView firstImageView, secondImageView, thirdImageView, largeImageView, videoIconView;

    public LYBaiduNewsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Makes the children inflated into this LinearLayout stack from top to bottom.
        setOrientation(VERTICAL);
        // Passing attachToRoot as true adds the layout's views under this view, which is why
        // findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.ly_view_baidu_news, this, true);
        titleView = findViewById(R.id.tv_news_title);
        firstImageView = findViewById(R.id.iv_news_image1);
        secondImageView = findViewById(R.id.iv_news_image2);
        thirdImageView = findViewById(R.id.iv_news_image3);
        largeImageView = findViewById(R.id.iv_news_large);
        videoIconView = findViewById(R.id.iv_news_video);
        newsInfoLayout = findViewById(R.id.ll_news_info);
        authorView = findViewById(R.id.tv_news_author);
        subtitleView = findViewById(R.id.tv_news_subtitle);
        adLogoView = findViewById(R.id.iv_news_ad_logo);
        appInfoLayout = findViewById(R.id.ll_news_app_info);
        appNameView = findViewById(R.id.tv_news_app_name);
        appVersionView = findViewById(R.id.tv_news_app_version);
        appPublisherView = findViewById(R.id.tv_news_app_publisher);
        privacyView = findViewById(R.id.tv_news_privacy);
        permissionView = findViewById(R.id.tv_news_permission);
    }

    /** "yyyy-MM-dd HH:mm:ss" as the SDK gives it, shown as the time of day. */
    public String formatUpdateTime(String updateTime) {
        try {
            // Parses with the US locale and prints through LYDateUtils as HH:mm, so a value at
            // 14:05:30 becomes "14:05".
            return LYDateUtils.parseArticleTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(updateTime).getTime());
        } catch (Exception e) {
            // Null text or a value that doesn't parse falls back to the original text, or to ""
            // when it is null.
            return updateTime == null ? "" : updateTime;
        }
    }

    /** kind 1 puts value as text, kind 2 loads it as an image url; an empty value hides the view. */
    public void bindContent(View target, AQuery aq, String value, int kind) {
        // gone hides the view and also frees the space it took in the layout.
        if (TextUtils.isEmpty(value)) {
            aq.id(target).gone();
        } else if (kind == 1) {
            aq.id(target).text(value).visible();
        } else {
            // Any kind other than 1, such as 0 or 2, is treated as an image URL.
            aq.id(target).image(value).visible();
        }
    }

    public static void openUrl(LYBaiduNewsView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK is needed because the view's context may not be an activity. A URL that no app
        // can handle throws ActivityNotFoundException to the caller.
        view.getContext().startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
