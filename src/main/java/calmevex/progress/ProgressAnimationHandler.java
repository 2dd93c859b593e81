package calmevex.progress;

import android.animation.TimeInterpolator;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;

import com.jalbero.tasks.third.circleprogress.CircleProgressView;

import java.lang.ref.WeakReference;

/**
 * Handles sweep animations and events that occur over time.
 * Messaging is handled here, the CircleProgressView
 * passes messages into the Progress Handler and the handler modifies
 * the CircleProgressView.
 */
public class ProgressAnimationHandler extends Handler {
    public TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public TimeInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    public final WeakReference<CircleProgressView> viewRef;
    public long animStartTime;
    public long spinStartTime;
    public double duration;//转动一次需要的时间
    public float startSweep;
    public long lastTickTime = 0;
    /**
     * Bound to the main looper, so every message and view change runs on the UI thread. The view
     * is held weakly so queued messages do not keep it alive.
     */
    public ProgressAnimationHandler(CircleProgressView view) {
        super(view.getContext().getMainLooper());
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {


        // Once the view is collected, messages are dropped and no TICK is scheduled, which ends
        // the loop.
        CircleProgressView view = viewRef.get();
        if (view == null) {
            return;
        }
        // msg.what must be a SpinnerAction ordinal; any other value throws.
        SpinnerAction action = SpinnerAction.values()[msg.what];
        //如果Action为刷新,就移除后再计算剩余的时间
        if (action == SpinnerAction.TICK) {
            // Drop queued TICKs so at most one stays pending after this one reschedules.
            removeMessages(SpinnerAction.TICK.ordinal());
        }
        // Each delay below is view.x minus the time spent since here. For example, view.x 16 with
        // 3 ms of work puts the next TICK 13 ms later.
        lastTickTime = SystemClock.uptimeMillis();
        switch (view.A) {
            case IDLE:
                /**
                 * 在转动与动画结束后,都会执行IDLE的逻辑
                 */
                switch (action) {
                    case START_SPINNING:
                        startSpinning(view);
                        break;
                    case STOP_SPINNING:
                        break;
                    case SET_VALUE:
                        setValueImmediately(msg, view);
                        break;
                    case SET_VALUE_ANIMATED:
                        // msg.obj must be a float array; index 0 goes to view.n and index 1 to
                        // view.m.
                        float[] vals = (float[]) msg.obj;
                        view.n = vals[0];
                        view.m = vals[1];
                        // Animation timing uses wall-clock time, while tick delays use uptime.
                        animStartTime = System.currentTimeMillis();
                        view.A = SpinState.ANIMATING;
                        if (view.B != null) {
                            view.B.onStateChanged(view.A);
                        }
                        SpinnerAction tick = SpinnerAction.TICK;
                        sendEmptyMessageDelayed(tick.ordinal(), view.x - (SystemClock.uptimeMillis() - lastTickTime));
                        break;
                    // A TICK while IDLE is not rescheduled, so the tick loop stops here.
                    case TICK:
                        removeMessages(SpinnerAction.TICK.ordinal());

                        break;
                }
                break;
            case ANIMATING:
                switch (action) {
                    case START_SPINNING:
                        startSpinning(view);
                        break;
                    case STOP_SPINNING:
                        break;
                    case SET_VALUE_ANIMATED:
                        // A new target mid-animation restarts the clock from view.l, so the value
                        // continues from where it is shown instead of jumping.
                        animStartTime = System.currentTimeMillis();
                        view.n = view.l;
                        float[] vals = (float[]) msg.obj;
                        view.m = vals[1];
                        break;
                    case SET_VALUE:
                        setValueImmediately(msg, view);
                        break;
                    case TICK:
                        // When done, view.l is set to view.m exactly. A TICK is still scheduled,
                        // and that next TICK in IDLE ends the loop.
                        boolean doneAnimating = animateValue(view);
                        if (doneAnimating) {

                            view.A = SpinState.IDLE;
                            if (view.B != null) {
                                view.B.onStateChanged(view.A);
                            }
                            view.l = view.m;
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.x - (SystemClock.uptimeMillis() - lastTickTime));
                        view.invalidate();
                        break;
                }
                break;
            case SPINNING:
                switch (action) {
                    case START_SPINNING:
                        break;
                    case STOP_SPINNING:
                        // Stopping resets the sweep timers, so the arc shrinks from its current
                        // view.r.
                        view.A = SpinState.END_SPINNING;
                        resetSweepTimers(view);
                        if (view.B != null) {
                            view.B.onStateChanged(view.A);
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.x - (SystemClock.uptimeMillis() - lastTickTime));
                        break;
                    case SET_VALUE:
                        setValueImmediately(msg, view);
                        break;
                    case SET_VALUE_ANIMATED:
                        startEndSpinningAnimation(view, msg);
                        break;
                    case TICK:
                        // view.r eases from startSweep toward view.s; a gap under one degree snaps
                        // straight to view.s.
                        float deltaDegrees = view.r - view.s;
                        double elapsed = (double) (System.currentTimeMillis() - spinStartTime);
                        double x = Double.valueOf(elapsed);
                        float rawProgress = (float) (x / duration);
                        if (rawProgress > 1.0f) {
                            rawProgress = 1.0f;
                        }
                        float interpolatedRatio = decelerateInterpolator
                                .getInterpolation(rawProgress);
                        if (Math.abs(deltaDegrees) < 1.0f) {
                            view.r = view.s;
                        } else {
                            if (view.r < view.s) {
                                view.r = startSweep + (view.s - startSweep) * interpolatedRatio;
                            } else {
                                view.r = startSweep - (startSweep - view.s) * interpolatedRatio;
                            }
                        }
                        // view.t advances by view.u each tick and wraps to 0 once it passes 360.
                        view.t += view.u;
                        if (view.t > 360.0f) {
                            view.t = 0;
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.x - (SystemClock.uptimeMillis() - lastTickTime));
                        view.invalidate();
                        break;
                }
                break;
            case END_SPINNING:
                switch (action) {
                    case START_SPINNING:
                        SpinState state = view.A = SpinState.SPINNING;
                        SpinStateListener listener = view.B;
                        if (listener != null) {
                            listener.onStateChanged(state);
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.x - (SystemClock.uptimeMillis() - lastTickTime));

                        break;
                    case STOP_SPINNING:
                        break;
                    case SET_VALUE:
                        setValueImmediately(msg, view);
                        break;
                    case SET_VALUE_ANIMATED:
                        startEndSpinningAnimation(view, msg);
                        break;
                    case TICK:
                        double elapsed = (double) (System.currentTimeMillis() - spinStartTime);
                        double x = Double.valueOf(elapsed);
                        float rawProgress = (float) (x / duration);

                        if (rawProgress > 1.0f) {
                            rawProgress = 1.0f;
                        }
                        float interpolatedRatio = decelerateInterpolator
                                .getInterpolation(rawProgress);
                        // Shrinks from startSweep toward 0. Below 0.01 the state becomes IDLE, and
                        // the following TICK stops the loop.
                        float rotation = startSweep * (1.0f - interpolatedRatio);
                        view.r = rotation;
                        view.t += view.u;

                        if (rotation < 0.01f) {
                            view.A = SpinState.IDLE;
                            SpinStateListener listener2 = view.B;
                            if (listener2 != null) {
                                listener2.onStateChanged(view.A);
                            }
                        }

                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.x - (SystemClock.uptimeMillis() - lastTickTime));
                        view.invalidate();
                        break;
                }
                break;
            case END_SPINNING_START_ANIMATING:
                switch (action) {
                    case START_SPINNING:
                        // view.y is cleared so a later entry into this state starts without the
                        // extra pass.
                        view.y = false;
                        startSpinning(view);
                        break;
                    case STOP_SPINNING:
                        break;
                    case SET_VALUE:
                        view.y = false;
                        setValueImmediately(msg, view);
                        break;
                    case SET_VALUE_ANIMATED:

                        // view.n is reset to 0 here, so the value animates from 0 to vals[1].
                        view.n = 0;
                        float[] vals = (float[]) msg.obj;
                        view.m = vals[1];
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.x - (SystemClock.uptimeMillis() - lastTickTime));
                        break;
                    case TICK:
                        //如果当前步长大于初始步长,并且不是需要额外动画效果,就执行此步骤
                        if (view.r > view.s && !view.y) {
                            double elapsed = (double) (System.currentTimeMillis() - spinStartTime);
                            double x = Double.valueOf(elapsed);
                            float rawProgress = (float) (x / duration);
                            if (rawProgress > 1.0f) {
                                rawProgress = 1.0f;
                            }
                            float interpolatedRatio = decelerateInterpolator.getInterpolation(rawProgress);

                            view.r = startSweep * (1.0f - interpolatedRatio);
                        }
                        view.t = view.t + view.u;
                        // The first time view.t passes 360, the timers restart and listeners get
                        // START_ANIMATING_AFTER_SPINNING, while view.A itself stays unchanged.
                        if (view.t > 360.0f && !view.y) {
                            animStartTime = System.currentTimeMillis();
                            view.y = true;
                            resetSweepTimers(view);
                            if (view.B != null) {
                                view.B.onStateChanged(SpinState.START_ANIMATING_AFTER_SPINNING);
                            }
                        }
                        if (view.y) {//执行一次额外动画避免出现圆弧断开效果
                            // view.t stays pinned at 360 while the value animates and view.r keeps
                            // shrinking.
                            view.t = 360.0f;
                            view.r = view.r - view.u;
                            animateValue(view);
                            double elapsed = (double) (System.currentTimeMillis() - spinStartTime);
                            double x = Double.valueOf(elapsed);
                            float rawProgress = (float) (x / duration);
                            if (rawProgress > 1.0f) {
                                rawProgress = 1.0f;
                            }
                            float interpolatedRatio = decelerateInterpolator.getInterpolation(rawProgress);
                            view.r = startSweep * (1.0f - interpolatedRatio);
                        }
                        if (view.r < 0.1) {//圆弧无法继续缩小时,结束旋转并重置步长
                            view.A = SpinState.ANIMATING;
                            if (view.B != null) {
                                view.B.onStateChanged(view.A);
                            }
                            view.invalidate();
                            view.y = false;
                            // view.r is restored to view.s so a later spin starts from that size.
                            view.r = view.s;
                        } else {//继续动画
                            view.invalidate();
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.x - (SystemClock.uptimeMillis() - lastTickTime));
                        break;
                }
                break;
        }
    }

    /**
     * Starts from the current view.r as startSweep and restarts the timer, so the arc shrinks
     * while view.m takes vals[1].
     */
    public final void startEndSpinningAnimation(CircleProgressView view, Message msg) {
        view.A = SpinState.END_SPINNING_START_ANIMATING;
        if (view.B != null) {
            view.B.onStateChanged(view.A);
        }
        view.n = 0;
        float[] targetVals = (float[]) msg.obj;
        view.m = targetVals[1];
        spinStartTime = System.currentTimeMillis();
        startSweep = view.r;
        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                view.x - (SystemClock.uptimeMillis() - lastTickTime));

    }

    public final void startSpinning(CircleProgressView view) {
        SpinState state = view.A = SpinState.SPINNING;
        SpinStateListener listener = view.B;
        if (listener != null) {
            listener.onStateChanged(state);
        }
        view.r = 360.0f / view.o * view.l;
        view.t = view.r;
        spinStartTime = System.currentTimeMillis();
        startSweep = view.r;
        // For example, view.s 270, view.u 10 and view.x 16 give 27 * 16 * 2 = 864 ms.
        duration = (view.s / view.u) * view.x * 2.0f;

        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                view.x - (SystemClock.uptimeMillis() - lastTickTime));

    }

    public final void resetSweepTimers(CircleProgressView view) {
        // For example, view.r 180, view.u 6 and view.x 10 give 30 * 10 * 2 = 600 ms.
        duration = (view.r / view.u) * view.x * 2.0f;//圆弧消失的总动画时间
        spinStartTime = System.currentTimeMillis();
        startSweep = view.r;
    }

    /**
     * Moves view.l from view.n to view.m with accelerate-decelerate easing over view.w ms,
     * returning true once that time has passed. Halfway through, the eased ratio is 0.5, so n 0
     * and m 100 give 50.
     */
    public final boolean animateValue(CircleProgressView view) {
        boolean done = false;
        double elapsed = (double) (System.currentTimeMillis() - animStartTime);
        double x = Double.valueOf((double) view.w);

        float elapsedRatio = (float) (elapsed / x);
        if (elapsedRatio > 1.0f) {
            elapsedRatio = 1.0f;
        }
        float interpolatedRatio = accelerateDecelerateInterpolator.getInterpolation(elapsedRatio);
        float delta = view.m - view.n;

        view.l = view.n + (delta * interpolatedRatio);

        if (elapsedRatio >= 1.0f) {
            done = true;
        }
        return done;
    }

    /**
     * Jumps to vals[0], setting both view.l and view.m, and goes IDLE without scheduling a TICK.
     */
    public final void setValueImmediately(Message msg, CircleProgressView view) {
        view.n = view.m;
        float[] vals = (float[]) msg.obj;
        view.l = view.m = vals[0];
        view.A = SpinState.IDLE;
        if (view.B != null) {
            view.B.onStateChanged(view.A);
        }
        view.invalidate();

    }
}
