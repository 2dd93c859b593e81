/*
 * Builds a news tab page. On its first view creation it reads a channel list from an asset JSON
 * file and makes or reuses one read fragment per channel. It shows them in a ViewPager tied to a
 * tab indicator, and overlays a circular progress badge while the daily read-article task is
 * unfinished. On resume, if an article is pending, it credits one read toward a five-article goal
 * stored under read_progress. The read counts only if readLongEnough was set by handler message 1
 * and the article id has no earlier reward. The inflated view and its setup are cached across
 * calls through rootView and initialized.
 */
package com.jalbero.tasks.fragment;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.jalbero.base.utils.LYAssetsUtils;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYJson;
import com.jalbero.base.utils.LYLog;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragment;
import com.jalbero.tasks.model.LYChannelInfo;
import com.jalbero.tasks.model.LYTaskInfo;
import com.jalbero.tasks.third.circleprogress.CircleProgressView;
import com.jalbero.tasks.third.magicindicator.MagicIndicator;
import com.jalbero.tasks.third.magicindicator.buildins.commonnavigator.CommonNavigator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import calmevex.indicator.IndicatorPageChangeListener;
import calmevex.news2.ArticleRewardDb;
import calmevex.listeners.CountAnimListener;
import calmevex.listeners.NewsTabAdapter;
import calmevex.listeners.NewsPageChangeListener;
import calmevex.listeners.NewsTouchListener;
import calmevex.listeners.ProgressAnimListener;
import calmevex.util.AppUtils;

/**
 * 百度频道列表
 */
public final class LYBaiDuNewsFragment extends LYBaseFragment {

    /**
     * Guards the one-time channel and badge setup in onCreateView; it is never reset, so later
     * calls return the same configured view.
     */
    public boolean initialized = false;
    public View rootView;
    /**
     * Keyed by channel name so that a rebuilt channel list reuses the fragment already made for a
     * name instead of creating another.
     */
    public HashMap<String, LYBaiDuReadFragment> fragmentHashMap = new HashMap<>();
    public ViewPager viewPager;
    public ArrayList<LYBaseFragment> fragments = new ArrayList<>();
    public ArrayList<String> channelTags = new ArrayList<>();
    /**
     * Holds one id per page, in page order, and ChannelPagerAdapter.getItemId reads it; it must
     * stay the same length as fragments.
     */
    public ArrayList<Integer> channelIds = new ArrayList<>();
    public boolean loading = false;
    /**
     * Message 1 is the only one handled: delivering it marks the current article as read long
     * enough. Any further copies of message 1 still queued are dropped.
     */
    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                LYBaiDuNewsFragment.this.messageHandler.removeMessages(1);
                LYBaiDuNewsFragment.this.readLongEnough = true;
            }
        }
    };
    public boolean timerShown;
    public FrameLayout redPacketContainer;
    public FrameLayout.LayoutParams timerParams;
    public View timerView;
    public ImageView redBagIcon;
    public TextView goldText;
    public CircleProgressView circleProgress;
    public int timerLeftMargin;
    public int timerTopMargin;
    /**
     * Set by message 1 and cleared after each pending reward is settled in onResume.
     */
    public boolean readLongEnough;
    /**
     * Together with pendingArticleId, this marks an article whose reward is decided on the next
     * onResume.
     */
    public boolean hasPendingReward;
    public String pendingArticleId;
    public boolean articleOpened;
    public ImageView clickPrompt;

    /**
     * The static accessors and setters take the fragment as an argument; each setter returns the
     * value it stored.
     */
    public static String getClassName(LYBaiDuNewsFragment fragment) {
        return fragment.className;
    }

    public static boolean setLoading(LYBaiDuNewsFragment fragment, boolean loading) {
        fragment.loading = loading;
        return loading;
    }

    public static boolean setReadLongEnough(LYBaiDuNewsFragment fragment, boolean readLongEnough) {
        fragment.readLongEnough = readLongEnough;
        return readLongEnough;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing the inflated root keeps the pager, indicator and badge built once rather than
        // rebuilding them each time the view is recreated.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.ly_fragment_news, container, false);
        }
        ViewGroup parent = (ViewGroup) rootView.getParent();
        // A view can have only one parent. The cached root is detached from any earlier container
        // before it is returned; the old parent's other children stay.
        if (parent != null) {
            parent.removeView(rootView);
        }
        if (!initialized) {
            initialized = true;
            // The lists are cleared before parsing so their positions match the parsed channel
            // order exactly.
            String channelJson = LYAssetsUtils.getAssetsFileString(context, "article_channel_bd.json");
            fragments.clear();
            channelTags.clear();
            channelIds.clear();
            List<LYChannelInfo> channelList = LYJson.parseArray(channelJson, LYChannelInfo[].class);
            for (int i = 0; i < channelList.size(); i++) {
                LYChannelInfo channel = channelList.get(i);
                LYBaiDuReadFragment fragment = fragmentHashMap.get(channel.channel_name);
                if (fragment == null) {
                    fragment = new LYBaiDuReadFragment();
                    Bundle args = new Bundle();
                    // The arguments are fixed when the fragment is first created, so a reused
                    // fragment keeps its original position even if the asset order changes.
                    args.putInt("position", i);
                    args.putString("channelName", channel.channel_name);
                    args.putString("channelId", String.valueOf(channel.channel_id));
                    fragment.setArguments(args);
                    fragmentHashMap.put(channel.channel_name, fragment);
                }
                fragments.add(fragment);
                channelTags.add(channel.channel_name);
                // The item id is the hash of the channel id's text, for example channel_id 1 gives
                // "1".hashCode() = 49. FragmentPagerAdapter uses these ids to name the child
                // fragments it attaches, so each channel needs a distinct value.
                channelIds.add(String.valueOf(channel.channel_id).hashCode());
            }
            viewPager = rootView.findViewById(R.id.viewpager);
            ChannelPagerAdapter pagerAdapter = new ChannelPagerAdapter(getChildFragmentManager(), fragments);
            viewPager.setAdapter(pagerAdapter);
            MagicIndicator indicator = rootView.findViewById(R.id.magic_indicator);
            CommonNavigator navigator = new CommonNavigator(context);
            // With more than four channels, the tabs are not squeezed to fit; four or fewer use
            // adjust mode.
            if (channelTags.size() > 4) {
                navigator.setAdjustMode(false);
            } else {
                navigator.setAdjustMode(true);
            }
            navigator.setAdapter(new NewsTabAdapter(this));
            indicator.setNavigator(navigator);
            viewPager.setOnPageChangeListener(new NewsPageChangeListener(this));
            viewPager.addOnPageChangeListener(new IndicatorPageChangeListener(indicator));
            redPacketContainer = rootView.findViewById(R.id.ll_redpacket_container);
            timerView = LayoutInflater.from(context).inflate(R.layout.ly_layout_timer, null);
            redBagIcon = timerView.findViewById(R.id.iv_redbag);
            goldText = timerView.findViewById(R.id.tv_gold);
            clickPrompt = timerView.findViewById(R.id.iv_click_text);
            circleProgress = timerView.findViewById(R.id.circle_progress);
            circleProgress.setBarStrokeCap(Paint.Cap.ROUND);
            // Five reads fill the circle, and the reward goal in onResume uses the same count.
            float maxValue = 5;
            circleProgress.setMaxValue(maxValue);
            float progress = LYConfigUtils.getFloat(context, "read_progress");
            // The stored progress can exceed the maximum. It is capped to 5 for display, and the
            // click prompt shows once the goal is met.
            if (progress >= maxValue) {
                clickPrompt.setVisibility(View.VISIBLE);
                progress = maxValue;
            } else {
                clickPrompt.setVisibility(View.GONE);
            }
            circleProgress.setValueAnimated(progress);
            LYTaskInfo readTask = LYTaskManager.instance.dailyTasks.get(LYTaskInfo.task_read_article);
            // The loop body runs once; each break skips the badge when there is no read task or
            // its count has reached its max.
            do
            {
                if (readTask == null)
                {
                    break;
                }
                if (readTask.count >= readTask.max)
                {
                    break;
                }
                timerShown = true;
                redPacketContainer.setVisibility(View.VISIBLE);
                if (timerShown)
                {
                    ViewGroup viewGroup = (ViewGroup)timerView.getParent();
                    // This detaches the timer view from any earlier parent. It clears every child
                    // of that parent, not only the timer.
                    if (viewGroup != null && viewGroup.getChildCount() > 0)
                    {
                        viewGroup.removeAllViews();
                    }
                    int viewWidth = LYDeviceUtils.dip2px(context, 66);
                    int viewHeight = LYDeviceUtils.dip2px(context, 66);
                    int screenWidth = LYDeviceUtils.getDeviceWidth(context);
                    int screenHeight = LYDeviceUtils.getDeviceHeight(context);
                    timerParams = new FrameLayout.LayoutParams(viewWidth, viewHeight);
                    // Saved margins take priority. The default puts the 66dp badge 16dp from the
                    // right edge and 80dp plus its height above the bottom, for example 1080 - 48
                    // - 198 = 834 px at density 3.
                    timerLeftMargin = LYConfigUtils.getInt(context, "timer_left_margin", screenWidth - LYDeviceUtils.dip2px(context, 16) - viewWidth);
                    timerTopMargin = LYConfigUtils.getInt(context, "timer_top_margin", screenHeight - LYDeviceUtils.dip2px(context, 80) - viewHeight);
                    // Only the top margin is clamped, to between 60dp and the default bottom
                    // position. At density 3 on a 1920 px screen that range is 180 to 1920 - 240 -
                    // 198 = 1482 px.
                    if (timerTopMargin < LYDeviceUtils.dip2px(context, 60))
                    {
                        timerTopMargin = LYDeviceUtils.dip2px(context, 60);
                    } else if (timerTopMargin > screenHeight - LYDeviceUtils.dip2px(context, 80) - viewHeight)
                    {
                        timerTopMargin = screenHeight - LYDeviceUtils.dip2px(context, 80) - viewHeight;
                    }
                    timerParams.setMargins(timerLeftMargin, timerTopMargin, 0, 0);
                    redPacketContainer.addView(timerView, timerParams);
                    // The screen and badge sizes are passed along with the fragment, so the touch
                    // listener can work with the same bounds used to place the badge.
                    timerView.setOnTouchListener(new NewsTouchListener(this, screenHeight, screenWidth, viewWidth, viewHeight));
                }
                break;
            }while (true);
        }
        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        LYLog.d(className, "onPause");
    }

    @Override
    public void onResume() {
        super.onResume();
        LYLog.d(className, "onResume");
        // Cancelling an undelivered message 1 means only a message that arrived before this resume
        // counts as a long enough read.
        messageHandler.removeMessages(1);
        if (this.hasPendingReward && !TextUtils.isEmpty(this.pendingArticleId)) {
            if (this.readLongEnough) {
                final String articleId = this.pendingArticleId;
                // Each article id is rewarded at most once; a repeat read only shows a toast and
                // leaves the progress unchanged.
                boolean hasArticleReward = ArticleRewardDb.hasArticleReward(this.context, articleId);
                if (hasArticleReward) {
                    AppUtils.showToast(this.context, "重复阅读无法获得奖励");
                } else {
                    ArticleRewardDb.saveArticleReward(this.context, articleId);
                    float progress = LYConfigUtils.getFloat(context, "read_progress");
                    // The progress is re-read after writing so the toast and circle use the stored
                    // value. For example, 3 becomes 4 and the toast asks for 5 - 4 = 1 more
                    // article.
                    LYConfigUtils.setFloat(context, "read_progress", progress + 1);
                    progress = LYConfigUtils.getFloat(context, "read_progress");
                    if (progress < 5) {
                        AppUtils.showToast(this.context, "再阅读" + ((int) (5 - progress)) + "篇文章就可以领取阅读奖励了");
                    } else {
                        AppUtils.showToast(this.context, "已经阅读5篇文章，可以领取奖励了");
                    }
                    if (progress >= 5) {
                        clickPrompt.setVisibility(View.VISIBLE);
                        progress = 5;
                    } else {
                        clickPrompt.setVisibility(View.GONE);
                    }
                    // The circle animates over 500 ms to the capped value.
                    circleProgress.setValueAnimated(progress,500);
                    PropertyValuesHolder scaleXHolderShow = PropertyValuesHolder.ofFloat("scaleX",0, 1);
                    PropertyValuesHolder scaleYHolderShow = PropertyValuesHolder.ofFloat("scaleY", 0, 1);
                    // These three animators are built here, but only animHide is started directly.
                    // The gold-text fade and the red bag reappearing are passed to the listeners
                    // on the animators before them.
                    ObjectAnimator animShow = ObjectAnimator.ofPropertyValuesHolder(redBagIcon, scaleXHolderShow,scaleYHolderShow);
                    animShow.setDuration(300);
                    final PropertyValuesHolder propertyHolderAlpha = PropertyValuesHolder.ofFloat("alpha",1, 0.2f);
                    // The gold text fades to 20% alpha while moving up 40dp over one second.
                    final PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0, LYDeviceUtils.dip2px(this.context, -40));
                    final ObjectAnimator anim = ObjectAnimator.ofPropertyValuesHolder(goldText, propertyHolderAlpha, translationY);
                    anim.setDuration(1000);
                    anim.addListener(new ProgressAnimListener(this, animShow));
                    PropertyValuesHolder scaleXHolderHide = PropertyValuesHolder.ofFloat("scaleX",1, 0);
                    PropertyValuesHolder scaleYHolderHide = PropertyValuesHolder.ofFloat("scaleY", 1, 0);
                    ObjectAnimator animHide = ObjectAnimator.ofPropertyValuesHolder(redBagIcon, scaleXHolderHide,scaleYHolderHide);
                    animHide.setDuration(400);
                    animHide.addListener(new CountAnimListener(this, 1, anim));
                    animHide.start();
                }
            } else {
                 AppUtils.showToast(this.context, "阅读太短无法获得阅读奖励哦~");
            }
            // The pending state is cleared on every path, including too-short reads and repeats,
            // so each pending article is judged once.
            this.hasPendingReward = false;
            this.pendingArticleId = "";
            this.readLongEnough = false;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The stored flag is read back from getUserVisibleHint rather than taken from the
        // argument.
        this.userVisible = getUserVisibleHint();
        LYLog.d(className, "getUserVisibleHint: " + this.userVisible);
    }

    public static boolean setArticleOpened(LYBaiDuNewsFragment fragment, boolean articleOpened) {
        fragment.articleOpened = articleOpened;
        return articleOpened;
    }

    /**
     * Zeroing the stored progress hides the click prompt and sets the circle to 0 with no
     * animation.
     */
    public static void resetReadProgress(LYBaiDuNewsFragment fragment) {
        LYConfigUtils.setFloat(fragment.context, "read_progress", 0);
        fragment.clickPrompt.setVisibility(View.GONE);
        fragment.circleProgress.setValueAnimated(0, 0);
    }

    public static Context getFragmentContext(LYBaiDuNewsFragment fragment) {
        return fragment.context;
    }

    /**
     * The adapter holds the same fragments list the outer fragment fills, so the page count and
     * pages follow that list. getItemId reads the outer channelIds at the same index.
     */
    public class ChannelPagerAdapter extends FragmentPagerAdapter {
        public ArrayList<LYBaseFragment> fragments;

        public ChannelPagerAdapter(FragmentManager fragmentManager, ArrayList<LYBaseFragment> fragments) {
            super(fragmentManager);
            this.fragments = fragments;
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public long getItemId(int position) {
            return channelIds.get(position);
        }
    }
}
