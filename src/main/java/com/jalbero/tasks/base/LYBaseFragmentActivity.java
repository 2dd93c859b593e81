/*
 * Abstract base activity that removes the window title and records itself as context and activity
 * in onCreate. On every setContentView(int) it first makes the root layout fit system windows and
 * calls the subclass's initViewAndEvent. It then sets a transparent status bar, dark status-bar
 * text, the banner color on the status bar and white on the navigation bar. Subclasses can replace
 * those colors after setContentView returns by calling setStatusBarColor and setNavBarColor. Both
 * of those rely on the activity field set in onCreate.
 */
package com.jalbero.tasks.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.jalbero.tasks.R;

import calmevex.statusbar.SystemBarTint;
import calmevex.util.AppUtils;

public abstract class LYBaseFragmentActivity extends FragmentActivity {



    public String className = "";

    public Context context;
    public Activity activity;

    /**
     * Holds the value returned by AppUtils.applyStatusBarDarkMode, which setContentView also
     * passes to resetStatusBarMode.
     */
    public int statusBarMode;


    public abstract void initViewAndEvent();

    /**
     * Paints the rl_bg view, when the layout has one, and the status bar in the same color so the
     * title area and the status bar match.
     */
    public void setStatusBarColor(int color){

        View bgView=findViewById(R.id.rl_bg);
        if(bgView!=null){
            bgView.setBackgroundColor(color);
        }

        AppUtils.setStatusBarColor(activity,color);

    }


    public void setTitleBarColor(int color) {
        View titleBar = findViewById(R.id.rl_bg);
        if (titleBar != null) titleBar.setBackgroundColor(color);
    }

    public void setNavBarColor(int color){

        View view=findViewById(R.id.root_layout);
        if(view!=null) {
            view.setFitsSystemWindows(true);
            view.setBackgroundColor(color);
        }

        // From Lollipop the window colors the navigation bar directly; below KitKat only the root
        // view's background changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setNavigationBarColor(color);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // older systems: tint the navigation bar through an overlay view
            AppUtils.setTransparentStatusBar(activity);
            SystemBarTint tint = new SystemBarTint(activity);
            if (tint.navBarAvailable) {
                tint.navBarTintView.setBackgroundColor(color);
            }
        }
    }


    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }
    @Override
    public Resources getResources() {
        // Resets the shared Resources to a default Configuration on every call before handing it
        // out, so a system font scale, for example, is replaced by the default scale of 1.
        Resources res = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        res.updateConfiguration(configuration,res.getDisplayMetrics());
        return res;
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        className = this.getClass().getSimpleName();

        context = this;
        activity = this;
        // This must run before any setContentView call, because requesting a window feature after
        // content is set throws; subclasses call setContentView after super.onCreate returns,
        // which keeps that order.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);


    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();

    }



    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);

        View view=findViewById(R.id.root_layout);
        if(view!=null)
            // 关键属性
            view.setFitsSystemWindows(true);

        // Runs after the layout is inflated so the subclass can find its views, and before the bar
        // setup below.
        initViewAndEvent();

        //set status bar transparent
        AppUtils.setTransparentStatusBar(activity);

        //设置状态栏文字颜色及图标为深色
        int result= statusBarMode= AppUtils.applyStatusBarDarkMode(activity);
        //设置状态栏状态
        AppUtils.resetStatusBarMode(activity,result);
        //set status bar color
        AppUtils.setStatusBarColor(activity,getResources().getColor(R.color.main_banner_bg_color));

        //set navigation bar color
        setNavBarColor(getResources().getColor(R.color.white));
    }

}
