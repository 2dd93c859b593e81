/*
 * Shows the task screen: coin totals, a seven-day sign-in strip, novice, daily and recommend task
 * lists, and a floating red packet that wobbles, slides off and slides back. On the first view
 * creation it binds the views and calls refreshLoginState, which either starts a login (stored
 * token or user info request) or, when LYTaskManager.instance already holds a logged-in user,
 * refreshes sign days, tasks and coins from that shared singleton. Broadcasts registered in
 * onCreateView re-run those refreshes, and onActivityResult commits clean, boost or cooler tasks
 * when the matching activity returns. The floating view is driven by handler messages and three
 * ObjectAnimators, whose listeners and the floatHidden flag decide what runs next. A repeating
 * loop started in onCreate and the receiver are released in onDestroy.
 */
package com.jalbero.tasks.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.ads.LYAdManagerFactory;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.base.utils.LYFormatUtils;
import com.jalbero.base.utils.LYImageLoader;
import com.jalbero.base.utils.LYLog;
import com.jalbero.base.utils.LYMd5;
import com.jalbero.base.utils.LYRxJavaUtil;
import com.jalbero.base.web.request.LYBaseRequest;
import com.jalbero.base.web.response.LYBaseResponse;
import com.jalbero.tasks.LYTaskManager;
import com.jalbero.tasks.R;
import com.jalbero.tasks.activity.LYIncomeExpensesActivity;
import com.jalbero.tasks.activity.LYWithdrawalsActivity;
import com.jalbero.tasks.base.LYBaseFragment;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;
import com.jalbero.tasks.clean.activity.MemoryBoostActivity;
import com.jalbero.tasks.impl.OnSucceedListener;
import com.jalbero.tasks.model.LYSignDay;
import com.jalbero.tasks.model.LYTaskInfo;
import com.jalbero.tasks.model.LYUserInfo;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import calmevex.g0.NetworkTimeListener;
import calmevex.listeners.FloatJumpAnimListener;
import calmevex.listeners.SignInCallback;
import calmevex.listeners.SignListCallback;
import calmevex.listeners.TaskActionListener;
import calmevex.listeners.TokenRequestListener;
import calmevex.listeners.TaskRefreshRequestListener;
import calmevex.listeners.TaskResponseListener;
import calmevex.listeners.TaskScrollListener;
import calmevex.listeners.TaskTimerListener;
import calmevex.dialog.FloatRedPacketDialog;
import calmevex.news.NoviceTaskAdapter;
import calmevex.news.SignDayAdapter;
import calmevex.news.TaskAdapter;
import calmevex.order.TaskOrderComparator;
import calmevex.response.UserInfoResponse;
import calmevex.task.TaskCommitter;
import calmevex.util.AppUtils;
import calmevex.withdrawal.LoginRequest;
import calmevex.withdrawal.SignInRequest;
import calmevex.withdrawal.SignTaskListRequest;
import calmevex.withdrawal.TaskListRequest;
import calmevex.withdrawal.UserInfoRequest;

public final class LYTaskFragment extends LYBaseFragment implements View.OnClickListener {

    public String logTag = "TaskFragment";
    /**
     * Views found once in onCreateView; until then they are null, which is why the animation paths
     * check signButton and floatRedPacketView before use.
     */
    public RecyclerView dailyTaskList, noviceTaskList, recommendTaskList, signDayList;
    public TextView signDayText, signButton, dailyTitle;
    public ImageView bannerImage, withdrawalsIcon;
    public TextView todayCoinText, currentCoinText, emptyText;
    public ProgressBar loadingBar;
    public NestedScrollView contentLayout;
    public View rootView, noviceLayout, recommendLayout;
    /**
     * Each adapter gets this fragment through its taskFragment field; refreshTaskList replaces
     * their tasks list and calls notifyDataSetChanged, building a new adapter only when one is
     * null.
     */
    public TaskAdapter dailyAdapter, recommendAdapter;
    public NoviceTaskAdapter noviceAdapter;
    /**
     * Captured once in onCreate and used afterwards for the receiver, preferences, requests and
     * dialogs.
     */
    public Context context;
    public Activity activity;
    /**
     * Handle of the loop started in onCreate; non-null means a loop is running, and onDestroy
     * disposes it and sets it back to null.
     */
    public Disposable timerDisposable;

    /**
     * Set by the first onCreateView; later calls return the cached rootView without binding views
     * or registering the receiver again.
     */
    public boolean initialized = false;
    /**
     * userVisible holds the last value given to setUserVisibleHint and gates the sign button
     * pulse; visibleHint is read back from getUserVisibleHint and gates the floating view. Both
     * start true, so a fragment that never receives the hint still animates.
     */
    public boolean userVisible = true;
    public boolean visibleHint = true;
    /**
     * Replaced on every refreshSignDays; its own animatorSet is started and cancelled together
     * with the sign button pulse.
     */
    public SignDayAdapter signDayAdapter;
    public AnimatorSet signAnimatorSet;//签到按钮动画

    /**
     * Its enabled state decides in onClick whether the floating red packet can be claimed.
     */
    public TextView floatCountText;
    public View floatRedPacketView;
    /**
     * floatJumpAnimator wobbles the view by rotation; showFloatAnimator and hideFloatAnimator
     * slide it along translationX. All three are created on first use and then reused.
     */
    public ObjectAnimator floatJumpAnimator, showFloatAnimator, hideFloatAnimator;

    /**
     * floatShowCancelled and floatHideCancelled let an onAnimationEnd tell a natural finish from a
     * cancel, since a cancel is followed by an end callback. floatHidden is true from the moment a
     * hide starts until the next show.
     */
    public boolean floatShowCancelled, floatHideCancelled, floatHold, floatHidden;

    /**
     * Server sign-day list; while it is empty, refreshSignDays shows a default seven-day list and
     * requests the real one.
     */
    public List<LYSignDay> signDays = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read once here; onCreateView, the receiver and the request callbacks use these fields
        // instead of asking again.
        context = getContext();
        activity = getActivity();

        // Runs a NetworkTimeListener; when it reports success, FloatRedPacketDialog.resetIfNewDay
        // is called with the saved context, and errors are ignored.
        LYRxJavaUtil.run(new NetworkTimeListener(new OnSucceedListener() {
            @Override
            public void onError(String msg) {
            }

            @Override
            public void onSucceed() {
                FloatRedPacketDialog.resetIfNewDay(context);
            }
        }));

        // Guarded so that a second onCreate on the same instance does not start another loop;
        // TaskTimerListener is given this fragment and is driven with the 1000 interval.
        if (timerDisposable == null) {
            timerDisposable = LYRxJavaUtil.loop(1000, new TaskTimerListener(this));
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            // attachToRoot is false because the fragment machinery adds the returned view to the
            // container itself.
            rootView = inflater.inflate(R.layout.ly_fragment_task, container, false);
        }
        // The inflated view is kept across view recreations. A view can have only one parent, so
        // it is detached from any previous one before being returned again.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }

        // Everything below runs once per instance, so click listeners, adapters and the receiver
        // are never added twice.
        if (initialized) {
            return rootView;
        }
        initialized = true;

        // These four actions are exactly the ones updateReceiver branches on; an action added here
        // needs a matching branch there.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("LOGIN_SUCCEED");
        intentFilter.addAction("UPDATE_TASK_COUNT");
        intentFilter.addAction("UPDATE_COIN");
        intentFilter.addAction("ACTION_UPDATE_SIGN_DAY_LIST");
        context.registerReceiver(updateReceiver, intentFilter);

        bannerImage = rootView.findViewById(R.id.iv_banner);
        bannerImage.setOnClickListener(this);

        dailyTitle = rootView.findViewById(R.id.tv_daily_task_title);

        dailyTaskList = rootView.findViewById(R.id.rv_daily_task);
        // Daily tasks use a vertical list with ly_item_task; the novice and recommend lists below
        // use two-column grids with ly_item_task_novice.
        dailyTaskList.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        dailyTaskList.setLayoutManager(linearLayoutManager);
        dailyAdapter = new TaskAdapter(activity, R.layout.ly_item_task, new ArrayList<>());
        dailyAdapter.taskFragment = this;
        dailyTaskList.setAdapter(dailyAdapter);

        noviceLayout = rootView.findViewById(R.id.ll_novice_task_layout);
        noviceTaskList = rootView.findViewById(R.id.rv_novice_task);
        noviceTaskList.setHasFixedSize(true);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 2);
        noviceTaskList.setLayoutManager(gridLayoutManager);
        noviceAdapter = new NoviceTaskAdapter(activity, R.layout.ly_item_task_novice, new ArrayList<>());
        noviceAdapter.taskFragment = this;
        noviceTaskList.setAdapter(noviceAdapter);

        recommendLayout = rootView.findViewById(R.id.ll_recommend_task_layout);
        recommendTaskList = rootView.findViewById(R.id.rv_recommend_task);
        recommendTaskList.setHasFixedSize(true);
        GridLayoutManager recommendLayoutManager = new GridLayoutManager(context, 2);
        recommendTaskList.setLayoutManager(recommendLayoutManager);
        recommendAdapter = new TaskAdapter(activity, R.layout.ly_item_task_novice, new ArrayList<>());
        recommendAdapter.taskFragment = this;
        recommendTaskList.setAdapter(recommendAdapter);

        // The sign strip gets no adapter here; refreshSignDays sets a new SignDayAdapter each time
        // it runs.
        signDayList = rootView.findViewById(R.id.rv_sign_days);
        LinearLayoutManager signDayLayoutManager = new LinearLayoutManager(context);
        signDayLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        signDayList.setHasFixedSize(true);
        signDayList.setLayoutManager(signDayLayoutManager);

        signDayText = rootView.findViewById(R.id.tv_sign_day);
        signButton = rootView.findViewById(R.id.btn_sign);
        signButton.setOnClickListener(this);

        withdrawalsIcon = rootView.findViewById(R.id.iv_withdrawals);
        withdrawalsIcon.setOnClickListener(this);

        rootView.findViewById(R.id.ll_today).setOnClickListener(this);
        rootView.findViewById(R.id.ll_current).setOnClickListener(this);

        todayCoinText = rootView.findViewById(R.id.tv_today_coin);
        currentCoinText = rootView.findViewById(R.id.tv_current_coin);

        contentLayout = rootView.findViewById(R.id.ll_content_layout);
        emptyText = rootView.findViewById(R.id.tv_empty);
        emptyText.setOnClickListener(this);
        loadingBar = rootView.findViewById(R.id.loading_progressbar);

        // An empty set exists from the start, so cancelSignAnims and the cancel at the top of
        // playSignButtonAnim have an object to work on before any pulse has run.
        signAnimatorSet = new AnimatorSet();

        floatCountText = rootView.findViewById(R.id.tv_float_count);
        floatRedPacketView = rootView.findViewById(R.id.rl_float_redpacket);
        floatRedPacketView.setOnClickListener(this);

        // Called only after all views are bound, because it sets visibility on emptyText,
        // loadingBar and contentLayout and may fill the lists.
        refreshLoginState();

        // Scroll changes of the content go to TaskScrollListener, which is given this fragment.
        contentLayout.setOnScrollChangeListener(new TaskScrollListener(this));
        return rootView;
    }

    /**
     * Copies todayCoin and coin from the shared user info into the two texts; it runs from
     * refreshLoginState and on UPDATE_COIN and needs onCreateView to have bound the views.
     */
    public void refreshCoins() {
        LYUserInfo userInfo = LYTaskManager.instance.getUserInfo();
        todayCoinText.setText(String.valueOf(userInfo.todayCoin));
        currentCoinText.setText(String.valueOf(userInfo.coin));
    }

    /**
     * 登录成功刷新登陆状态
     */
    public final void refreshLoginState() {
        // Not logged in: the loading bar shows while a login runs. A stored user_token is tried
        // first through loginWithToken; without one, a user info request is sent and
        // TokenRequestListener, given this fragment, handles the reply.
        if (!LYTaskManager.instance.getUserInfo().isLogin) {
            emptyText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.VISIBLE);
            contentLayout.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(LYConfigUtils.getString(context, "user_token"))) {
                loginWithToken(LYConfigUtils.getString(context, "user_token"));
            } else {
                UserInfoRequest.Builder builder = new UserInfoRequest.Builder(context);
                UserInfoRequest userInfoRequest = new UserInfoRequest(builder.context, builder);
                userInfoRequest.request(new TokenRequestListener(this));
            }
        } else {
            // Logged in: content is shown and filled from LYTaskManager.instance at once; only
            // refreshTaskList goes to the network, and only when no tasks are cached.
            emptyText.setVisibility(View.GONE);
            loadingBar.setVisibility(View.GONE);
            contentLayout.setVisibility(View.VISIBLE);
            refreshSignDays();
            refreshTaskList();
            refreshCoins();
        }
    }

    /**
     * 获取签到天数和签到状态
     */
    public void refreshSignDays() {
        // Day count for the text; forced to 0 when logged out so the text shows zero days.
        int signDay = LYTaskManager.instance.getUserInfo().signDay;
        if (!LYTaskManager.instance.getUserInfo().isLogin) {
            signDay = 0;
        }

        // signStatus 1 means today is signed, so the button is disabled and its pulse stopped; any
        // other value enables it and starts the pulse.
        if (LYTaskManager.instance.getUserInfo().signStatus == 1) {
            signButton.setText("已签到");
            signButton.setEnabled(false);
            cancelSignAnims();
        } else {
            signButton.setText("签到");
            signButton.setEnabled(true);
            playSignButtonAnim();
        }
        // The style follows the enabled state just set, so a signed day gets the gray background
        // and the secondary text colour.
        if (signButton.isEnabled()) {
            signButton.setBackgroundResource(R.drawable.ic_task_btn_bg);
            signButton.setTextColor(getResources().getColor(R.color.white));
        } else {
            signButton.setBackgroundResource(R.drawable.ic_task_btn_bg_gray);
            signButton.setTextColor(getResources().getColor(R.color.secondary_textcolor_2));
        }

        // The count is formatted into task_login_desc and AppUtils.highlightFirstMatch colours the
        // match of its digits yellow; with signDay 3 the text of 3 is highlighted.
        String desc = getString(R.string.task_login_desc, signDay);
        String highlightStr = "" + signDay;
        SpannableString spannableString = AppUtils.highlightFirstMatch(getResources().getColor(R.color.yellow), desc, highlightStr);
        signDayText.setText(spannableString);

        // Default strip: days 1 to 7 with reward 50 + 25 × index, giving 50, 75 up to 200, and day
        // n signed when the raw signDay is at least n, so signDay 3 marks days 1 to 3. The server
        // list is requested only when logged in, with SignListCallback given this fragment.
        if (signDays.size() == 0) {
            List<LYSignDay> list = new ArrayList<>();
            int loginDay = LYTaskManager.instance.getUserInfo().signDay;
            for (int i = 0; i < 7; i++) {
                LYSignDay dayItem = new LYSignDay();
                dayItem.day = i + 1;
                dayItem.isSign = (loginDay >= i + 1);
                dayItem.reward = i * 25 + 50;
                list.add(dayItem);
            }
            signDayAdapter = new SignDayAdapter(activity, list);
            signDayList.setAdapter(signDayAdapter);
            if (LYTaskManager.instance.getUserInfo().isLogin) {
                SignTaskListRequest.Builder builder = new SignTaskListRequest.Builder(activity);
                SignTaskListRequest signTaskListRequest = new SignTaskListRequest(builder.context, builder);
                signTaskListRequest.request(new SignListCallback(this));
            }
        } else {
            // Cached server list: only isSign is recomputed, from signDay after the logout
            // override, so a logged-out user sees no signed days; the same list object is handed
            // to a new adapter.
            for (int i = 0; i < signDays.size(); i++) {
                LYSignDay dayItem = signDays.get(i);
                dayItem.isSign = (signDay >= dayItem.day);
            }
            signDayAdapter = new SignDayAdapter(activity, signDays);
            signDayList.setAdapter(signDayAdapter);
        }
    }

    /**
     * 获取任务列表
     */
    public final void refreshTaskList() {
        if (LYTaskManager.instance.getUserInfo().isLogin) {
            LYLog.d(logTag, "task count : " + LYTaskManager.instance.dailyTasks.size());
            // A non-empty dailyTasks map means a task list is cached, so every list below is built
            // locally without a request.
            if (LYTaskManager.instance.dailyTasks.size() > 0) {
                List<LYTaskInfo> noviceTasks = new ArrayList<>();
                List<LYTaskInfo> recommendTasks = new ArrayList<>();
                List<LYTaskInfo> dailyTasks = new ArrayList<>();
                int status = 0;//新手任务状态
                // 新手任务
                boolean isCompleted = true;
                // Novice tasks live in noviceTasks under keys 1001 to 1004, and entries with
                // max 0 are left out. If none are present, isCompleted stays true and the banner
                // and novice section are hidden.
                for (int key = LYTaskInfo.task_novice_clean; key <= LYTaskInfo.task_novice_max; key++) {
                    LYTaskInfo taskInfo = LYTaskManager.instance.noviceTasks.get(key);
                    if (taskInfo != null && taskInfo.max > 0) {
                        // done is recomputed on each refresh: count 1 with max 1 gives true, count
                        // 0 with max 1 gives false and keeps the novice section shown.
                        taskInfo.done = taskInfo.count >= taskInfo.max;
                        if (!taskInfo.done) {
                            isCompleted = false;
                        }
                        noviceTasks.add(taskInfo);
                    }
                }

                if (isCompleted) {
                    status = 2;//新手任务是否已完成
                }

                bannerImage.setTag(R.id.iv_tag_status, status);

                if (status == 2) {
                    bannerImage.setVisibility(View.GONE);
                    noviceLayout.setVisibility(View.GONE);
                } else {
                    bannerImage.setVisibility(View.VISIBLE);
                    // The gif is loaded again on every refresh while the novice section is
                    // visible.
                    LYImageLoader.with(context).loadGif(R.drawable.banner_novice_withdrawals).into(bannerImage);
                    if (noviceAdapter == null) {
                        noviceAdapter = new NoviceTaskAdapter(activity, R.layout.ly_item_task_novice, new ArrayList<>());
                        noviceAdapter.taskFragment = this;
                        noviceTaskList.setAdapter(noviceAdapter);
                    }
                    // Sorted with TaskOrderComparator, then the adapter's tasks reference is
                    // replaced by this new list rather than copied into.
                    Collections.sort(noviceTasks, new TaskOrderComparator());
                    noviceAdapter.tasks = noviceTasks;
                    noviceAdapter.notifyDataSetChanged();
                    noviceLayout.setVisibility(View.VISIBLE);
                    // The recommend section is hidden here; the block further down shows it again
                    // when it collects any tasks.
                    recommendLayout.setVisibility(View.GONE);
                }

                // 日常任务
                List<LYTaskInfo> allTasks = LYTaskManager.instance.taskList;
                // taskList entries go into the daily list unfiltered, each labelled 已完成 when count
                // has reached max and 去完成 otherwise.
                if (allTasks != null && allTasks.size() > 0) {

                    for (LYTaskInfo taskInfo : allTasks) {
                        if (taskInfo.count >= taskInfo.max) {
                            taskInfo.action = "已完成";
                            taskInfo.done = true;
                        } else {
                            taskInfo.action = "去完成";
                        }
                        dailyTasks.add(taskInfo);
                    }
                }

                //推荐任务
                for (int key = LYTaskInfo.task_read_article; key <= LYTaskInfo.task_max; key++) {
                    // Types 1 to 19 from dailyTasks. Entries with max 0 and the task types listed
                    // below are never added here.
                    LYTaskInfo taskInfo = LYTaskManager.instance.dailyTasks.get(key);
                    if (taskInfo != null && taskInfo.max > 0) {
                        if (taskInfo.task_type != LYTaskInfo.task_sign_double
                                && taskInfo.task_type != LYTaskInfo.task_lottery_box
                                && taskInfo.task_type != LYTaskInfo.task_floatball
                                && taskInfo.task_type != LYTaskInfo.task_float_redpacket
                                && taskInfo.task_type != LYTaskInfo.task_bind_wechat
                                && taskInfo.task_type != LYTaskInfo.task_luck_video_click
                                && taskInfo.task_type != LYTaskInfo.task_charge
                                && taskInfo.task_type != LYTaskInfo.task_app_wakeup
                                && taskInfo.task_type != LYTaskInfo.task_idiom
                                && taskInfo.task_type != LYTaskInfo.task_answer) {
                            if (taskInfo.count >= taskInfo.max) {
                                taskInfo.action = "已完成";
                                taskInfo.done = true;
                            } else {
                                if (taskInfo.task_type == LYTaskInfo.task_read_article) {
                                    taskInfo.action = getString(R.string.btn_go_read);
                                } else if (taskInfo.task_type == LYTaskInfo.task_watch_shortvideo) {
                                    taskInfo.action = getString(R.string.btn_go_watch);
                                } else if (taskInfo.task_type == LYTaskInfo.task_luck_draw) {
                                    taskInfo.action = getString(R.string.btn_go_luck);
                                } else if (taskInfo.task_type == LYTaskInfo.task_h5) {
                                    taskInfo.action = getString(R.string.btn_go_done);
                                } else if (taskInfo.task_type == LYTaskInfo.task_watch_reward_video) {
                                    taskInfo.action = getString(R.string.btn_go_watch);
                                } else if (taskInfo.task_type == LYTaskInfo.task_app_download) {
                                    taskInfo.action = getString(R.string.btn_go_play);
                                } else {
                                    taskInfo.action = getString(R.string.btn_go_done);
                                }
                            }
                            // order_id 100 chooses between the recommend list and the daily list
                            // from status; entries with any other order_id always join the daily
                            // list.
                            if (taskInfo.order_id == 100) {
                                if (status == 3) {
                                    recommendTasks.add(taskInfo);
                                } else {
                                    dailyTasks.add(taskInfo);
                                }
                            } else {
                                dailyTasks.add(taskInfo);
                            }
                        }
                    }
                }
                // With recommend tasks the section is shown and the daily title becomes 更多任务; with
                // none the section is hidden and the title is 日常任务.
                if (recommendTasks.size() > 0) {
                    if (recommendAdapter == null) {
                        recommendAdapter = new TaskAdapter(activity, R.layout.ly_item_task_novice, new ArrayList<>());
                        recommendAdapter.taskFragment = this;
                        recommendTaskList.setAdapter(recommendAdapter);
                    }

                    Collections.sort(recommendTasks, new TaskOrderComparator());
                    recommendAdapter.tasks = recommendTasks;
                    recommendAdapter.notifyDataSetChanged();
                    recommendLayout.setVisibility(View.VISIBLE);
                } else {
                    recommendLayout.setVisibility(View.GONE);
                }
                if (recommendTasks.size() > 0) {
                    dailyTitle.setText("更多任务");
                } else {
                    dailyTitle.setText("日常任务");
                }

                if (dailyAdapter == null) {
                    dailyAdapter = new TaskAdapter(activity, R.layout.ly_item_task, new ArrayList<>());
                    dailyAdapter.taskFragment = this;
                    dailyTaskList.setAdapter(dailyAdapter);
                }

                // The daily list mixes taskList entries and dailyTasks entries, so it is sorted
                // once after both have been added.
                Collections.sort(dailyTasks, new TaskOrderComparator());

                dailyAdapter.tasks = dailyTasks;
                dailyAdapter.notifyDataSetChanged();

            } else {
                // An empty dailyTasks map means nothing has been fetched yet; the login broadcast also
                // clears it. The list is then requested with the stored token.
                TaskListRequest.Builder builder = new TaskListRequest.Builder(context);
                builder.token = LYConfigUtils.getString(context, "user_token");
                TaskListRequest taskListRequest = new TaskListRequest(builder.context, builder);
                taskListRequest.request(new TaskResponseListener(this));
            }
        } else {
            // Logged out: each existing adapter gets a fresh empty list and the banner, novice and
            // recommend sections are hidden.
            if (dailyAdapter != null) {
                dailyAdapter.tasks = new ArrayList<>();
                dailyAdapter.notifyDataSetChanged();
            }
            if (noviceAdapter != null) {
                noviceAdapter.tasks = new ArrayList<>();
                noviceAdapter.notifyDataSetChanged();
            }
            if (recommendAdapter != null) {
                recommendAdapter.tasks = new ArrayList<>();
                recommendAdapter.notifyDataSetChanged();
            }
            recommendLayout.setVisibility(View.GONE);
            noviceLayout.setVisibility(View.GONE);
            bannerImage.setVisibility(View.GONE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // userVisible takes the new value directly, and visibleHint is read back after super has
        // stored it. Shown: the wobble is queued for one second later, or a slid-out view slides
        // back. Hidden: the wobble stops and the view slides out.
        super.setUserVisibleHint(isVisibleToUser);
        userVisible = isVisibleToUser;
        visibleHint = getUserVisibleHint();
        if (isVisibleToUser) {
            playSignButtonAnim();
        } else {
            cancelSignAnims();
        }

        // Any pending wobble start is dropped first, so at most one message 1 is queued.
        handler.removeMessages(1);
        if (visibleHint) {
            if (floatRedPacketView != null && floatRedPacketView.getVisibility() == View.VISIBLE) {
                if (!floatHidden) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    stopFloatJump();
                    showFloatView();
                }
            }
        } else {
            if (floatRedPacketView != null && floatRedPacketView.getVisibility() == View.VISIBLE) {
                stopFloatJump();
                hideFloatView();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 9001 with RESULT_OK and data is handled; the class extra is compared
        // with the simple names of JunkCleanActivity, MemoryBoostActivity and CpuCoolerActivity.
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 9001) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                String clazz = data.getStringExtra("class");
                // A logged-out user gets nothing committed and no message.
                if (LYTaskManager.instance.getUserInfo().isLogin) {
                    LYLog.d(logTag, "commitCleanTask: " + clazz);
                    int taskType = -1;
                    String clickId = "";
                    if (JunkCleanActivity.class.getSimpleName().equals(clazz)) {
                        taskType = LYTaskInfo.task_clean;
                        // The timestamp makes each regular clickId distinct per commit. The
                        // novice clickId below uses only the user id, so it is the same on every
                        // attempt by that user.
                        clickId = LYMd5.md5("clean_" + System.currentTimeMillis() + LYTaskManager.instance.getUserInfo().user_id);//垃圾清理，提交参数
                        // A user who has never withdrawn and still has the novice clean task open
                        // gets the novice type instead: count 0 with max 1 switches to novice,
                        // count 1 with max 1 keeps the regular clean type.
                        int isWithdrawals = LYTaskManager.instance.getUserInfo().isWithdrawals ? 1 : 0;
                        if (isWithdrawals == 0) {//1有提取过现金；0没提渠过现金
                            LYTaskInfo noviceTask = LYTaskManager.instance.noviceTasks.get(LYTaskInfo.task_novice_clean);//新手垃圾清理
                            if (noviceTask != null && noviceTask.count < noviceTask.max) {
                                taskType = LYTaskInfo.task_novice_clean;
                                clickId = LYMd5.md5("novice_clean_" + LYTaskManager.instance.getUserInfo().user_id);
                            }
                        }
                    } else if (MemoryBoostActivity.class.getSimpleName().equals(clazz)) {
                        taskType = LYTaskInfo.task_boost;
                        clickId = LYMd5.md5("boost_" + System.currentTimeMillis() + LYTaskManager.instance.getUserInfo().user_id);
                        // Same choice as for cleaning, with the novice boost task.
                        int isWithdrawals = LYTaskManager.instance.getUserInfo().isWithdrawals ? 1 : 0;
                        if (isWithdrawals == 0) {//1有提取过现金；0没提渠过现金
                            LYTaskInfo noviceTask = LYTaskManager.instance.noviceTasks.get(LYTaskInfo.task_novice_boost);
                            if (noviceTask != null && noviceTask.count < noviceTask.max) {
                                taskType = LYTaskInfo.task_novice_boost;
                                clickId = LYMd5.md5("novice_boost_" + LYTaskManager.instance.getUserInfo().user_id);
                            }
                        }
                    } else if (CpuCoolerActivity.class.getSimpleName().equals(clazz)) {
                        taskType = LYTaskInfo.task_cooler;
                        clickId = LYMd5.md5("cooler_" + System.currentTimeMillis() + LYTaskManager.instance.getUserInfo().user_id);
                        // Same choice as for cleaning, with the novice cooler task.
                        int isWithdrawals = LYTaskManager.instance.getUserInfo().isWithdrawals ? 1 : 0;//1有提取过现金；0没提渠过现金
                        if (isWithdrawals == 0) {
                            LYTaskInfo noviceTask = LYTaskManager.instance.noviceTasks.get(LYTaskInfo.task_novice_cooler);
                            if (noviceTask != null && noviceTask.count < noviceTask.max) {
                                taskType = LYTaskInfo.task_novice_cooler;
                                clickId = LYMd5.md5("novice_cooler_" + LYTaskManager.instance.getUserInfo().user_id);
                            }
                        }
                    }

                    // An unrecognised or null class leaves clickId empty, so nothing is
                    // committed.
                    if (!TextUtils.isEmpty(clickId)) {

                        // The type is first looked up in noviceTasks, which is where novice tasks
                        // 1001 to 1003 live. It falls back to dailyTasks when that entry is
                        // missing or already at its max.
                        LYTaskInfo taskInfo = LYTaskManager.instance.noviceTasks.get(taskType);
                        if (taskInfo == null || taskInfo.count >= taskInfo.max) {
                            taskInfo = LYTaskManager.instance.dailyTasks.get(taskType);
                        }

                        // A commit is sent only when the chosen entry still has room, else a toast
                        // says the reward is used up. The taskType sent is the one chosen above,
                        // even when the lookup fell back to dailyTasks.
                        if (taskInfo != null && taskInfo.count < taskInfo.max) {
                            TaskCommitter taskCommitter = new TaskCommitter(context);
                            // TaskActionListener receives the commit result and is given this
                            // fragment.
                            taskCommitter.commitTask(taskType, clickId, 0, new TaskActionListener(this));
                        } else {
                            AppUtils.showToast(context, "此任务奖励已领完");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // tv_empty is shown after a failed login, so tapping it runs the whole login path again.
        if (id == R.id.tv_empty) {
            refreshLoginState();
        } else if (id == R.id.btn_sign) {
            // Disabled before the request so a second tap cannot send another sign-in;
            // refreshSignDays later sets the state again from signStatus.
            signButton.setEnabled(false);
            // Reward handed to SignInCallback: the first unsigned day's reward, or the last day's
            // when every day is signed. With the default list and days 1 to 3 signed, the loop
            // stops at day 4 and gives 125.
            int coin = signDayAdapter.days.get(signDayAdapter.days.size() - 1).reward;
            for (int i = 0; i < signDayAdapter.days.size(); i++) {
                LYSignDay signDay = signDayAdapter.days.get(i);
                if (!signDay.isSign) {
                    coin = signDay.reward;
                    break;
                }
            }
            SignInRequest.Builder builder = new SignInRequest.Builder(activity);
            builder.token = LYTaskManager.instance.getUserInfo().token;
            SignInRequest signInRequest = new SignInRequest(builder.context, builder);
            signInRequest.request(new SignInCallback(this, coin));
        } else if (id == R.id.rl_float_redpacket) {
            // A tap on a slid-out view only brings it back; a tap on a shown view tries to claim.
            if (floatHidden) {
                showFloatView();
            } else {
                // The enabled state of the count text gates claiming. Claims are also limited by
                // count and max of the red-packet task.
                if (floatCountText.isEnabled()) {
                    LYTaskInfo taskInfo = LYTaskManager.instance.dailyTasks.get(LYTaskInfo.task_float_redpacket);
                    if (taskInfo != null && taskInfo.count < taskInfo.max) {
                        FloatRedPacketDialog dialog = new FloatRedPacketDialog(activity);
                        // The dialog shows the task reward and the balance with its money value,
                        // coin divided by coinRate: 3000 coins at a coinRate of 10000 give 0.3
                        // before formatFloatRound and the 元 suffix.
                        dialog.rewardText.setText(String.format("+%d金币", taskInfo.reward));
                        int coin = LYTaskManager.instance.getUserInfo().coin;
                        String money = LYFormatUtils.formatFloatRound(LYTaskManager.instance.getUserInfo().coin * 1.0f
                                / LYTaskManager.instance.getUserInfo().coinRate) + "元";
                        dialog.coinText.setText(String.format("我的金币：%d≈%s", coin, money));
                        dialog.show();
                    } else {
                        AppUtils.showToast(activity, "今日次数已用完，明日继续");
                    }
                } else {
                    AppUtils.showToast(activity, "倒计时结束后可领取");
                }
            }
        } else if (id == R.id.iv_banner) {
            int status = (int) v.getTag(R.id.iv_tag_status);
            Intent intent = new Intent(context, LYWithdrawalsActivity.class);
            startActivity(intent);
        } else if (id == R.id.ll_today) {
            Intent intent = new Intent(context, LYIncomeExpensesActivity.class);
            startActivity(intent);
        } else if (id == R.id.ll_current || id == R.id.iv_withdrawals) {
            Intent intent = new Intent(context, LYWithdrawalsActivity.class);
            startActivity(intent);
        }
    }

    /**
     * The sign-day adapter's own animatorSet is started whatever the button state; the button
     * itself pulses only when it exists, is enabled and the fragment is marked visible.
     */
    public final void playSignButtonAnim() {
        if (signDayAdapter != null) {
            AnimatorSet animatorSet = signDayAdapter.animatorSet;
            if (animatorSet != null) {
                animatorSet.start();
            }
        }
        if (signButton == null) {
            return;
        }
        if (!signButton.isEnabled()) {
            return;
        }
        if (!userVisible) {
            return;
        }
        signButton.clearAnimation();
        // Each axis goes from 1 to 0.9 and back in 1000 ms and restarts forever, so the pulse runs
        // until cancelSignAnims or the next call cancels it.
        ObjectAnimator scaleXAnimator = ObjectAnimator.ofFloat(signButton, "scaleX", 1, 0.9f, 1);
        scaleXAnimator.setDuration(1000);
        scaleXAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleXAnimator.setRepeatMode(ValueAnimator.RESTART);
        ObjectAnimator scaleYAnimator = ObjectAnimator.ofFloat(signButton, "scaleY", 1, 0.9f, 1);
        scaleYAnimator.setDuration(1000);
        scaleYAnimator.setRepeatCount(ValueAnimator.INFINITE);
        scaleYAnimator.setRepeatMode(ValueAnimator.RESTART);
        // A fresh set each call, so earlier calls' animators and listeners don't pile up in it.
        signAnimatorSet.cancel();
        signAnimatorSet = new AnimatorSet();
        signAnimatorSet.playTogether(scaleXAnimator, scaleYAnimator);
        signAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        signAnimatorSet.start();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (userVisible) {
            playSignButtonAnim();
        }
        if (visibleHint) {
            if (floatRedPacketView != null && floatRedPacketView.getVisibility() == View.VISIBLE) {
                handler.removeMessages(1);
                if (!floatHidden) {
                    handler.sendEmptyMessageDelayed(1, 1000);
                } else {
                    showFloatView();
                }
            }
        }
    }

    @Override
    public void onPause() {
        // Stops both sign animations and, for a shown floating view, the wobble and its queued
        // start; a slid-out view stays as it is.
        super.onPause();
        cancelSignAnims();
        if (floatRedPacketView != null && floatRedPacketView.getVisibility() == View.VISIBLE && !floatHidden) {
            stopFloatJump();
        }
    }

    @Override
    public void onDestroy() {
        // Releases what outlives the view: the loop, the receiver, the wobble and all three
        // handler message kinds.
        super.onDestroy();
        if (timerDisposable != null) {
            timerDisposable.dispose();
            timerDisposable = null;
        }
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as when onCreateView never ran; the catch lets the rest of onDestroy still
        // run.
        if (updateReceiver != null) {
            try {
                context.unregisterReceiver(updateReceiver);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only a running wobble is cancelled and cleared; the slide animators are left untouched.
        if (floatJumpAnimator != null && floatJumpAnimator.isRunning()) {
            floatJumpAnimator.cancel();
            floatJumpAnimator = null;
        }
        handler.removeMessages(1);
        handler.removeMessages(2);
        handler.removeMessages(3);
    }

    /**
     * Cancels the button pulse and the sign-day adapter's set, skipping each that does not exist
     * yet, so it can run before the view is created.
     */
    public final void cancelSignAnims() {
        if (signButton != null && signAnimatorSet != null) {
            signAnimatorSet.cancel();
        }
        if (signDayAdapter != null) {
            AnimatorSet animatorSet = signDayAdapter.animatorSet;
            if (animatorSet != null) {
                animatorSet.cancel();
            }
        }
    }

    /**
     * Created with the fragment, registered in the first onCreateView and unregistered in
     * onDestroy. Each handled action maps to one refresh; other actions are ignored.
     */
    public BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("UPDATE_TASK_COUNT".equals(action)) {
                refreshTaskList();
            } else if ("UPDATE_COIN".equals(action)) {
                refreshCoins();
            } else if ("ACTION_UPDATE_SIGN_DAY_LIST".equals(action)) {
                refreshSignDays();
            } else if ("LOGIN_SUCCEED".equals(action)) {
                // 重置之前获取的缓存
                LYTaskManager.instance.dailyTasks.clear();
                LYTaskManager.instance.noviceTasks.clear();
                LYTaskManager.instance.taskList.clear();
                refreshLoginState();
            }
        }
    };

    /**
     * Message 1 starts the wobble, 2 slides the view out and 3 slides it back. The no-argument
     * Handler constructor binds to the Looper of the thread that creates the fragment.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // Removing its own kind before acting drops any duplicate queued before this
                    // one ran.
                    handler.removeMessages(1);
                    startFloatJumpAnim();
                    break;
                case 2:
                    handler.removeMessages(2);
                    hideFloatView();
                    break;
                case 3:
                    showFloatView();
                    break;
            }
        }
    };

    /**
     * 开始悬浮球摇动动画
     */
    private void startFloatJumpAnim() {
        if (floatRedPacketView == null) {
            return;
        }
        // Any running slide is cancelled and the view is reset to full alpha, no rotation and no
        // offset, so the wobble always starts from the resting position.
        if (showFloatAnimator != null && showFloatAnimator.isRunning()) {
            showFloatAnimator.cancel();
        }
        if (hideFloatAnimator != null && hideFloatAnimator.isRunning()) {
            hideFloatAnimator.cancel();
        }

        stopFloatJump();

        LYLog.d(logTag, "startFloatJumpAnim");
        floatRedPacketView.setAlpha(1f);
        floatRedPacketView.setRotation(0);
        floatRedPacketView.setTranslationX(0);
        if (floatJumpAnimator == null) {
            // Built once: rotation swings 0, -10, 10, 0 three times within 1500 ms, and
            // repeatCount 2 plays that three times, 4500 ms in all. FloatJumpAnimListener, given
            // this fragment, is attached only at creation.
            floatJumpAnimator = ObjectAnimator.ofFloat(floatRedPacketView, "rotation", 0f, -10f, 10, 0, -10f, 10, 0, -10f, 10, 0).setDuration(1500);
            floatJumpAnimator.setRepeatCount(2);
            floatJumpAnimator.setRepeatMode(ValueAnimator.RESTART);
            floatJumpAnimator.addListener(new FloatJumpAnimListener(this));
        }
        floatJumpAnimator.start();
    }

    /**
     * 停止悬浮球摇摆动画
     */
    public final void stopFloatJump() {
        // Also drops a queued start, so a pending message cannot undo the stop. cancel leaves
        // rotation where the animation was, so it is reset again afterwards.
        handler.removeMessages(1);
        if (floatRedPacketView != null) {
            floatRedPacketView.setRotation(0);
            if (floatJumpAnimator != null && floatJumpAnimator.isRunning()) {
                LYLog.d(logTag, "stopFloatAnim");
                floatJumpAnimator.cancel();
                floatRedPacketView.setRotation(0);
            }
        }
    }

    /**
     * 显示悬空宝藏
     */
    public final void showFloatView() {
        LYLog.d(logTag, "showFloatView");
        if (floatRedPacketView == null) {
            return;
        }
        // A running show is left alone; a running hide is cancelled, which sets floatHideCancelled
        // so its end handler skips the half-alpha step.
        if (showFloatAnimator != null && showFloatAnimator.isRunning()) {
            return;
        }
        if (hideFloatAnimator != null && hideFloatAnimator.isRunning()) {
            hideFloatAnimator.cancel();
        }

        // Full alpha and floatHidden false are set before the slide, so a tap during it is treated
        // as a tap on a shown view.
        floatRedPacketView.setAlpha(1f);
        floatHidden = false;
        if (showFloatAnimator == null) {
            // Built once, from the translationX at that first call to 0, and reused by every later
            // show.
            showFloatAnimator = ObjectAnimator.ofFloat(floatRedPacketView, "translationX", floatRedPacketView.getTranslationX(), 0).setDuration(500);
            showFloatAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    floatShowCancelled = false;
                    LYLog.d(logTag, "showFloatView onAnimationStart");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    floatShowCancelled = true;
                    LYLog.d(logTag, "showFloatView onAnimationCancel");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LYLog.d(logTag, "showFloatView onAnimationEnd: " + floatShowCancelled);
                    if (!floatShowCancelled) {
                        // restart the jump animation one second after the view is shown
                        handler.removeMessages(1);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    }
                    floatShowCancelled = false;
                }

            });
        }
        showFloatAnimator.start();

    }

    public final void hideFloatView() {
        if (floatRedPacketView == null) {
            return;
        }
        // Mirror of showFloatView: a running hide is left alone, and a running show is cancelled
        // so its end handler does not queue a wobble.
        if (hideFloatAnimator != null && hideFloatAnimator.isRunning()) {
            return;
        }
        if (showFloatAnimator != null && showFloatAnimator.isRunning()) {
            showFloatAnimator.cancel();
        }

        LYLog.d(logTag, "hideFloatView");

        // Slide of 50 dp to the left, or to the right when the view's left edge is at or past half
        // the device width. The direction is decided once when the animator is built, so every
        // later hide uses it.
        if (hideFloatAnimator == null) {
            int left = LYDeviceUtils.dip2px(activity, -50);
            if (floatRedPacketView.getLeft() >= LYDeviceUtils.getDeviceWidth(context) / 2) {
                left = LYDeviceUtils.dip2px(activity, 50);
            }
            hideFloatAnimator = ObjectAnimator.ofFloat(floatRedPacketView, "translationX", 0, left).setDuration(500);
            hideFloatAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    floatHideCancelled = false;
                    LYLog.d(logTag, "hideFloatView onAnimationStart");
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    floatHideCancelled = true;
                    LYLog.d(logTag, "hideFloatView onAnimationCancel");
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    LYLog.d(logTag, "hideFloatView onAnimationEnd: " + floatHideCancelled);
                    // Only a completed hide dims the view to half alpha; showFloatView restores
                    // full alpha.
                    if (!floatHideCancelled) {
                        floatRedPacketView.setAlpha(0.5f);
                    }
                    floatHideCancelled = false;
                }
            });
        }
        // Set before the slide starts, so taps during it already count as hidden and bring the
        // view back.
        floatHidden = true;
        hideFloatAnimator.start();
    }

    /**
     * Logs in with a stored token. On success the returned user info is marked logged in with that
     * token, stored in LYTaskManager.instance, passed to the ad manager and saved as user_token,
     * and a task list is then requested for TaskRefreshRequestListener, given this fragment.
     */
    public final void loginWithToken(String token) {
        LoginRequest.Builder builder = new LoginRequest.Builder(context);
        builder.token = token;
        LoginRequest loginRequest = new LoginRequest(builder.context, builder);
        loginRequest.request(new LYBaseRequest.RequestListener() {
            @Override
            public void onPretreatment(LYBaseResponse response) {

            }

            @Override
            public void onResponse(LYBaseResponse response) {
                if (response.isSuccess()) {
                    // The response is cast to UserInfoResponse only after isSuccess.
                    LYUserInfo userInfo = ((UserInfoResponse) response).getData();
                    userInfo.isLogin = true;
                    userInfo.isLogout = false;
                    userInfo.token = token;
                    LYTaskManager.instance.userInfo = userInfo;
                    LYAdManagerFactory.getLYAdManager().setUserInfo(userInfo.user_id, userInfo.token);
                    LYConfigUtils.setString(context, "user_token", userInfo.token);

                    TaskListRequest.Builder builder = new TaskListRequest.Builder(context);
                    // Reads user_token back right after saving it, so the request carries the
                    // token just stored.
                    builder.token = LYConfigUtils.getString(context, "user_token");
                    TaskListRequest taskListRequest = new TaskListRequest(builder.context, builder);
                    taskListRequest.request(new TaskRefreshRequestListener(LYTaskFragment.this));
                } else {
                    // A failed or errored login swaps the loading bar for the tap-to-retry text;
                    // contentLayout stays hidden.
                    emptyText.setVisibility(View.VISIBLE);
                    loadingBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onError(Exception e) {
                emptyText.setVisibility(View.VISIBLE);
                loadingBar.setVisibility(View.GONE);
            }
        });
    }
}
