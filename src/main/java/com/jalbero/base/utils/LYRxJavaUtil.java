/*
 * Runs work off the main thread with RxJava and delivers the results back to the main thread
 * through a Handler-backed scheduler. It also offers a repeating tick on the main thread. Both
 * methods return a Disposable, which the caller disposes to stop further callbacks.
 */
package com.jalbero.base.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.Scheduler;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

public class LYRxJavaUtil {
    public interface OnRxAndroidListener {
        Object doInBackground();

        void onFinish(Object result);

        void onError(Throwable e);
    }

    public interface OnRxLoopListener {
        void onLoop(long tick);
    }

    private static Scheduler mainThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        // Wraps Handler.post on the main looper as a Scheduler, so emissions land on the main
        // thread. Each call creates a new Handler, but all of them post to the same looper.
        return Schedulers.from(handler::post);
    }

    /** doInBackground on an IO thread, then onFinish or onError on the main thread. */
    public static Disposable run(OnRxAndroidListener listener) {
        // fromCallable does not accept null. If doInBackground returns null, onError receives a
        // NullPointerException and onFinish is not called.
        return Observable.fromCallable(listener::doInBackground)
                .subscribeOn(Schedulers.io())
                .observeOn(mainThread())
                .subscribe(listener::onFinish, listener::onError);
    }

    /** Calls the listener on the main thread every periodMs. */
    public static Disposable loop(long periodMs, OnRxLoopListener listener) {
        // The first tick arrives after one full period, and the ticks count 0, 1, 2 and so on.
        // With periodMs 1000, onLoop(0) runs after one second. The timer runs on RxJava's
        // computation scheduler.
        return Observable.interval(periodMs, periodMs, TimeUnit.MILLISECONDS)
                .observeOn(mainThread())
                .subscribe(listener::onLoop);
    }
}
