/*
 * Shows a CPU-cooling screen: once the scan image is laid out, it sweeps up and down while a
 * background thread waits three seconds. The UI thread then hides the scan image, starts the
 * falling particle view and runs an 800 ms color animation. Full-screen video, reward video and
 * native feed ads start loading during setup. The system back key and the back arrow both go
 * through tryExitWithAd. It does nothing while scanning is true, otherwise shows a pending reward
 * video or else a pending full video, and finishes only when neither is pending. Callers open the
 * activity for result with request code 9001.
 */
package com.jalbero.tasks.clean.activity;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.ads.model.NativeAdInfo;
import com.jalbero.ads.view.LYFullVideoView;
import com.jalbero.ads.view.LYNativeAdView;
import com.jalbero.ads.view.LYRewardVideoView;
import com.jalbero.base.utils.LYDeviceUtils;
import com.jalbero.tasks.R;
import com.jalbero.tasks.base.LYBaseFragmentActivity;
import com.jalbero.tasks.clean.view.FallingView;
import com.jalbero.tasks.clean.view.RippleView;
import com.jalbero.tasks.utils.LYAdConfigUtils;

import java.util.List;

import calmevex.cooler.ColorTransitionListener;
import calmevex.cooler.CoolerAnimatorListener;
import calmevex.cooler.FullVideoAdListener;
import calmevex.cooler.NativeAdLoadListener;
import calmevex.cooler.NoopColorListener;
import calmevex.cooler.RewardVideoAdListener;
import calmevex.falling.FallingParticle;
import calmevex.falling.ParticleSpawner;
import calmevex.util.AppUtils;

public class CpuCoolerActivity extends LYBaseFragmentActivity implements View.OnClickListener{

    public View headerView;
    public ImageView scanImage;
    public FallingView fallingView;
    public TextView statusText;
    public View resultLayout;
    /**
     * Set true when the scan starts; while it is true every exit request is ignored, and nothing
     * in this class sets it back to false except the static setScanning.
     */
    public boolean scanning;
    public RippleView rippleView;

    public RecyclerView adRecycler;
 

    public LYFullVideoView fullVideoAd;
 

    public LYRewardVideoView rewardVideoAd;

    /**
     * These flags mark an ad to show on the next exit attempt; tryExitWithAd clears each one after
     * showing its ad.
     */
    public boolean rewardVideoPending;
    public boolean fullVideoPending;
 

    public List<NativeAdInfo> nativeAds;
 
    public boolean adShown;

    public boolean rippleReady = false;

    /**
     * When true, finishWithResult sets RESULT_OK with the class name before finishing; otherwise
     * the caller gets no result data.
     */
    public boolean returnResult=false;

    // static field accessors
    public static boolean setScanning(CpuCoolerActivity activity, boolean scanning) {
        activity.scanning = scanning;
        return scanning;
    }

    public static boolean setRewardVideoPending(CpuCoolerActivity activity, boolean rewardVideoPending) {
        activity.rewardVideoPending = rewardVideoPending;
        return rewardVideoPending;
    }

    public static boolean setFullVideoPending(CpuCoolerActivity activity, boolean fullVideoPending) {
        activity.fullVideoPending = fullVideoPending;
        return fullVideoPending;
    }

    public static boolean setReturnResult(CpuCoolerActivity activity, boolean returnResult) {
        activity.returnResult = returnResult;
        return returnResult;
    }

    public static boolean setRippleReady(CpuCoolerActivity activity, boolean rippleReady) {
        activity.rippleReady = rippleReady;
        return rippleReady;
    }

    public static Context getContext(CpuCoolerActivity activity) {
        return activity.context;
    }
 

    /**
     * Waits off the main thread so the scan animation keeps running, then moves the UI from
     * scanning to cooling; the caller must set scanAnimator before start, because run ends it.
     */
    public class CoolingThread extends Thread{
        public ObjectAnimator scanAnimator;

        @Override
        public void run() {
            super.run();

            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                // An interrupt only cuts the wait short; the cooling step below still runs.
                e.printStackTrace();
            }

            // Views may only be changed on the main thread, so the switch to the cooling state is
            // posted back to it.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    scanAnimator.end();
                    scanImage.clearAnimation();
                    scanImage.setVisibility(View.GONE);
                    fallingView.setVisibility(View.VISIBLE);
                    fallingView.running = true;
                    fallingView.invalidate();
                    statusText.setText("正在降温...");
                    int loadingColor=context.getResources().getColor(R.color.cpu_loading_color);
                    int finishColor=context.getResources().getColor(R.color.cpu_cool_finish_color);
                    ValueAnimator animator = ValueAnimator.ofFloat(0.0f,1.0f);
                    animator.setDuration(800);
                    animator.addUpdateListener(new ColorTransitionListener(CpuCoolerActivity.this,loadingColor,finishColor));
                    animator.addListener(new  CoolerAnimatorListener(CpuCoolerActivity.this));
                    // Two reverse repeats give three 800 ms passes (0 to 1, 1 to 0, 0 to 1), so
                    // the animation lasts 2400 ms and ends at 1.
                    animator.setRepeatCount(2);
                    animator.setRepeatMode(ObjectAnimator.REVERSE);
                    animator.start();

                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        tryExitWithAd();
    }

    @Override
    public void onClick(View v) {
        // Only the back arrow is handled here; it exits the same way as the system back key.
        if (v.getId()==R.id.iv_back){
            tryExitWithAd();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_ly_activity_cpu_cooler);

        //show title and back event
        AppUtils.showTitleWithBack(activity,R.string.activity_cooler);
        findViewById(R.id.iv_back).setOnClickListener(this);
        // Called after setContentView, so these cooling colors replace the banner and white colors
        // the base class applied.
        setStatusBarColor(getResources().getColor(R.color.cpu_loading_color));
        setNavBarColor(getResources().getColor(R.color.cpu_loading_color));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // fallingView is assigned in initViewAndEvent, which runs inside setContentView during
        // onCreate; clearing running here undoes the flag that the cooling step set.
        fallingView.running = false;
    }

    @Override
    public void initViewAndEvent() {
        headerView = findViewById(R.id.rl_header);

        scanImage = findViewById(R.id.cpu_scan);
        statusText = findViewById(R.id.tv_scan_status);
        fallingView = findViewById(R.id.falling_view);

        FallingParticle.ParticleConfig particleConfig = new FallingParticle.ParticleConfig(getResources().getDrawable(R.drawable.clean_falling_snow));
        // A base fall speed of 7 px per frame, each bitmap scaled to 50x50 px.
        particleConfig.baseSpeed = 7;
        particleConfig.randomSpeed = true;
        particleConfig.bitmap = FallingParticle.scaleBitmap(particleConfig.bitmap,50,50);
        particleConfig.randomScale = true;
        particleConfig.randomAngle = true;
        particleConfig.sway = true;
        FallingParticle prototype = new FallingParticle(particleConfig);
        // The spawner is added as a pre-draw listener, so it is called before each draw of
        // fallingView.
        ParticleSpawner spawner = new ParticleSpawner(fallingView,50,prototype);
        ViewTreeObserver viewTreeObserver = fallingView.getViewTreeObserver();
        viewTreeObserver.addOnPreDrawListener(spawner);

        resultLayout = findViewById(R.id.ll_result);

        rippleView = findViewById(R.id.ripple_view);

        


        adRecycler=findViewById(R.id.rv_ad);


          // Ad ids come from LYAdConfigUtils by key, and each ad listener receives this activity.
          fullVideoAd = new LYFullVideoView(activity, LYAdConfigUtils.getAdId(context,"full_video"), new FullVideoAdListener(this));
          fullVideoAd.loadAd(false);

          rewardVideoAd = new LYRewardVideoView(activity, LYAdConfigUtils.getAdId(context,"reward_video"), new RewardVideoAdListener(this));
          rewardVideoAd.loadRewardVideoAd(false,false);




            LYNativeAdView ad = new LYNativeAdView(context, LYAdConfigUtils.getAdId(context,"feeds"), new NativeAdLoadListener(this));
            ad.loadAd(3);



        scanImage.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
              @Override
              public void onGlobalLayout() {
                  // The listener is removed first because layout passes repeat; otherwise each
                  // pass would start another thread and another animator.
                  scanImage.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                  CoolingThread thread = new CoolingThread();
                  scanning = true;
                  int distance = LYDeviceUtils.dip2px(context,55);
                  // Moves scanImage from -distance to +distance, where distance is 55 dp converted
                  // to pixels, taking 1000 ms per direction. It repeats until the thread ends it,
                  // so about three sweeps fit in the 3000 ms wait.
                  thread.scanAnimator = ObjectAnimator.ofFloat(scanImage,"translationY",-distance,distance).setDuration(1000);
                  thread.scanAnimator.addUpdateListener(new NoopColorListener(thread));
                  thread.scanAnimator.setRepeatCount(ObjectAnimator.INFINITE);
                  thread.scanAnimator.setRepeatMode(ObjectAnimator.REVERSE);
                  thread.scanAnimator.start();
                  thread.start();
              }
          });

    }

    public final void tryExitWithAd() {
        // Example: with both ads pending, the first call shows the reward video, the second shows
        // the full video, and the third finishes.
        if (scanning) return;
        if (rewardVideoPending && rewardVideoAd != null) {
            adShown = true;
            rewardVideoAd.showVideo();
            rewardVideoPending = false;
        } else if (fullVideoPending && fullVideoAd != null) {
            adShown = true;
            fullVideoAd.show();
            fullVideoPending = false;
        } else {
            finishWithResult();
        }
    }

    public static void startCooler(Activity activity) {
        Intent intent = new Intent(activity,CpuCoolerActivity.class);
        // Request code 9001 is the code the caller receives in onActivityResult.
        activity.startActivityForResult(intent,9001);
    }

    /**
     * Starting through the fragment delivers the result to that fragment's onActivityResult;
     * context is used only to build the intent.
     */
    public static void startCoolerFromFragment(Context context, Fragment fragment) {
        Intent intent = new Intent(context, CpuCoolerActivity.class);
        fragment.startActivityForResult(intent, 9001);
    }

 

    public void finishWithResult() {
        // Without returnResult no result is set, so the caller receives RESULT_CANCELED with no
        // data.
        if (returnResult) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra("class", CpuCoolerActivity.class.getSimpleName());
            setResult(RESULT_OK, resultIntent);
        }
        finish();
    }
 


}
