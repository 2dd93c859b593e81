/*
 * Drives a CircleProgressView's spin and value animations as a state machine on the main looper.
 * Senders post messages whose what is a SpinnerAction ordinal. handleMessage picks a branch by the
 * view's spinState and the action, changes the view's fields, and invalidates the view. Animation
 * runs as a chain of TICK messages, each posting the next, until the state is IDLE, where a TICK
 * posts nothing. The timing fields (animStartTime, spinStartTime, duration, startSweep) are shared
 * by the ticks and the helper methods. State changes go to view.stateListener when one is set.
 */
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
    /**
     * The decelerate curve eases the arc length, and the accelerate-decelerate curve eases the
     * value.
     */
    public TimeInterpolator decelerateInterpolator = new DecelerateInterpolator();
    public TimeInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

    /**
     * The view is held weakly, so queued messages do not keep it alive. Once it is collected,
     * every message returns at once.
     */
    public final WeakReference<CircleProgressView> viewRef;
    /**
     * This is the wall-clock start of the value animation, read by animateValue.
     */
    public long animStartTime;
    /**
     * spinStartTime, duration and startSweep ease the arc length. startSpinning, resetSweepTimers
     * and startEndSpinningAnimation set them.
     */
    public long spinStartTime;
    public double duration;//转动一次需要的时间
    public float startSweep;
    /**
     * This is the uptime at which the current message began. Each next TICK delay subtracts the
     * work done since then.
     */
    public long lastTickTime = 0;
    public ProgressAnimationHandler(CircleProgressView view) {
        // Using the main looper makes every message run on the UI thread, where the view can be
        // invalidated and listeners called.
        super(view.getContext().getMainLooper());
        viewRef = new WeakReference<>(view);
    }

    @Override
    public void handleMessage(Message msg) {


        CircleProgressView view = viewRef.get();
        if (view == null) {
            return;
        }
        // msg.what must be a valid SpinnerAction ordinal. Any other value throws
        // ArrayIndexOutOfBoundsException.
        SpinnerAction action = SpinnerAction.values()[msg.what];
        //如果Action为刷新,就移除后再计算剩余的时间
        if (action == SpinnerAction.TICK) {
            // Pending TICKs from another action's scheduling are dropped, so only one TICK chain
            // runs at a time.
            removeMessages(SpinnerAction.TICK.ordinal());
        }
        // Each delay below is view.frameDelay minus the time spent since here. For example,
        // view.frameDelay 16 with 3 ms of work puts the next TICK 13 ms later.
        lastTickTime = SystemClock.uptimeMillis();
        switch (view.spinState) {
            case IDLE:
                /**
                 * 在转动与动画结束后,都会执行IDLE的逻辑
                 */
                switch (action) {
                    case START_SPINNING:
                        startSpinning(view);
                        break;
                    // In IDLE a stop request has nothing to stop.
                    case STOP_SPINNING:
                        break;
                    case SET_VALUE:
                        setValueImmediately(msg, view);
                        break;
                    case SET_VALUE_ANIMATED:
                        // msg.obj must be a float array; index 0 goes to view.valueFrom and index 1 to
                        // view.valueTo.
                        float[] vals = (float[]) msg.obj;
                        view.valueFrom = vals[0];
                        view.valueTo = vals[1];
                        // The value clock uses currentTimeMillis, as animateValue does, while the
                        // TICK delays use uptimeMillis.
                        animStartTime = System.currentTimeMillis();
                        view.spinState = SpinState.ANIMATING;
                        if (view.stateListener != null) {
                            view.stateListener.onStateChanged(view.spinState);
                        }
                        // If the work took longer than view.frameDelay, the delay is negative and
                        // the Handler delivers the TICK as soon as it can.
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(), view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));
                        break;
                    case TICK:
                        // Nothing is posted here, which is how the TICK chain ends once the state
                        // is back to IDLE.
                        removeMessages(SpinnerAction.TICK.ordinal());

                        break;
                }
                break;
            case ANIMATING:
                switch (action) {
                    // Spinning interrupts the value animation and starts from the current
                    // view.currentValue.
                    case START_SPINNING:
                        startSpinning(view);
                        break;
                    case STOP_SPINNING:
                        break;
                    case SET_VALUE_ANIMATED:
                        // A new target mid-animation restarts the clock from view.currentValue, so the value
                        // continues from where it is shown instead of jumping.
                        animStartTime = System.currentTimeMillis();
                        view.valueFrom = view.currentValue;
                        float[] vals = (float[]) msg.obj;
                        // Only vals[1] is used here; vals[0] is ignored.
                        view.valueTo = vals[1];
                        break;
                    case SET_VALUE:
                        setValueImmediately(msg, view);
                        break;
                    case TICK:
                        // When done, view.currentValue is set to view.valueTo exactly. A TICK is still
                        // scheduled, and that next TICK in IDLE ends the loop.
                        boolean doneAnimating = animateValue(view);
                        if (doneAnimating) {

                            view.spinState = SpinState.IDLE;
                            if (view.stateListener != null) {
                                view.stateListener.onStateChanged(view.spinState);
                            }
                            view.currentValue = view.valueTo;
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));
                        view.invalidate();
                        break;
                }
                break;
            case SPINNING:
                switch (action) {
                    // A repeated start while spinning is ignored.
                    case START_SPINNING:
                        break;
                    case STOP_SPINNING:
                        // Stopping resets the sweep timers, so the arc shrinks from its current
                        // view.spinBarLength.
                        view.spinState = SpinState.END_SPINNING;
                        resetSweepTimers(view);
                        if (view.stateListener != null) {
                            view.stateListener.onStateChanged(view.spinState);
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));
                        break;
                    case SET_VALUE:
                        setValueImmediately(msg, view);
                        break;
                    case SET_VALUE_ANIMATED:
                        // An animated value while spinning first shrinks the arc and then animates
                        // the value.
                        startEndSpinningAnimation(view, msg);
                        break;
                    case TICK:
                        // view.spinBarLength eases from startSweep toward view.baseSpinBarLength; a gap
                        // under one degree snaps straight to view.baseSpinBarLength.
                        float deltaDegrees = view.spinBarLength - view.baseSpinBarLength;
                        double elapsed = (double) (System.currentTimeMillis() - spinStartTime);
                        // The clamp keeps the interpolator input at most 1, so the length settles
                        // on its target.
                        float rawProgress = (float) (elapsed / duration);
                        if (rawProgress > 1.0f) {
                            rawProgress = 1.0f;
                        }
                        float interpolatedRatio = decelerateInterpolator
                                .getInterpolation(rawProgress);
                        if (Math.abs(deltaDegrees) < 1.0f) {
                            view.spinBarLength = view.baseSpinBarLength;
                        } else {
                            if (view.spinBarLength < view.baseSpinBarLength) {
                                // For example, startSweep 90, view.baseSpinBarLength 270 and ratio
                                // 0.5 give 90 + 180 * 0.5 = 180.
                                view.spinBarLength = startSweep + (view.baseSpinBarLength - startSweep) * interpolatedRatio;
                            } else {
                                view.spinBarLength = startSweep - (startSweep - view.baseSpinBarLength) * interpolatedRatio;
                            }
                        }
                        // view.spinDegrees advances by view.spinSpeed each tick and wraps to 0 once it
                        // passes 360.
                        view.spinDegrees += view.spinSpeed;
                        if (view.spinDegrees > 360.0f) {
                            view.spinDegrees = 0;
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));
                        view.invalidate();
                        break;
                }
                break;
            case END_SPINNING:
                switch (action) {
                    case START_SPINNING:
                        // Going back to SPINNING keeps the timers set when stopping, so the arc
                        // eases back toward view.baseSpinBarLength from there.
                        SpinState state = view.spinState = SpinState.SPINNING;
                        SpinStateListener listener = view.stateListener;
                        if (listener != null) {
                            listener.onStateChanged(state);
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));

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
                        float rawProgress = (float) (elapsed / duration);

                        if (rawProgress > 1.0f) {
                            rawProgress = 1.0f;
                        }
                        float interpolatedRatio = decelerateInterpolator
                                .getInterpolation(rawProgress);
                        // The arc shrinks from startSweep toward 0. For example, startSweep 200
                        // and ratio 0.75 give 50.
                        float barLength = startSweep * (1.0f - interpolatedRatio);
                        view.spinBarLength = barLength;
                        // Unlike in SPINNING, view.spinDegrees is not wrapped here.
                        view.spinDegrees += view.spinSpeed;

                        // An arc under 0.01 degrees counts as gone. The TICK still posted below
                        // then finds IDLE and ends the chain.
                        if (barLength < 0.01f) {
                            view.spinState = SpinState.IDLE;
                            if (view.stateListener != null) {
                                view.stateListener.onStateChanged(view.spinState);
                            }
                        }

                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));
                        view.invalidate();
                        break;
                }
                break;
            // In this state the arc shrinks while it keeps turning until view.spinDegrees passes
            // 360. The value animation then runs with the arc pinned, and the state moves on to
            // ANIMATING.
            case END_SPINNING_START_ANIMATING:
                switch (action) {
                    case START_SPINNING:
                        // view.extraPass is cleared so a later entry into this state starts without the
                        // extra pass.
                        view.extraPass = false;
                        startSpinning(view);
                        break;
                    case STOP_SPINNING:
                        break;
                    case SET_VALUE:
                        view.extraPass = false;
                        setValueImmediately(msg, view);
                        break;
                    case SET_VALUE_ANIMATED:

                        // view.valueFrom is reset to 0 here, so the value animates from 0 to vals[1].
                        view.valueFrom = 0;
                        float[] vals = (float[]) msg.obj;
                        view.valueTo = vals[1];
                        // If a TICK is already pending, the removeMessages at the top drops the
                        // duplicate when the next TICK runs.
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));
                        break;
                    case TICK:
                        //如果当前步长大于初始步长,并且不是需要额外动画效果,就执行此步骤
                        if (view.spinBarLength > view.baseSpinBarLength && !view.extraPass) {
                            double elapsed = (double) (System.currentTimeMillis() - spinStartTime);
                            float rawProgress = (float) (elapsed / duration);
                            if (rawProgress > 1.0f) {
                                rawProgress = 1.0f;
                            }
                            float interpolatedRatio = decelerateInterpolator.getInterpolation(rawProgress);

                            view.spinBarLength = startSweep * (1.0f - interpolatedRatio);
                        }
                        // The head advances every tick in this state, whether or not the arc is
                        // still shrinking.
                        view.spinDegrees = view.spinDegrees + view.spinSpeed;
                        // The first time view.spinDegrees passes 360, the timers restart and listeners get
                        // START_ANIMATING_AFTER_SPINNING, while view.spinState itself stays unchanged.
                        if (view.spinDegrees > 360.0f && !view.extraPass) {
                            animStartTime = System.currentTimeMillis();
                            view.extraPass = true;
                            // resetSweepTimers takes the current view.spinBarLength as the new
                            // startSweep, so the extra pass shrinks from that length.
                            resetSweepTimers(view);
                            if (view.stateListener != null) {
                                view.stateListener.onStateChanged(SpinState.START_ANIMATING_AFTER_SPINNING);
                            }
                        }
                        if (view.extraPass) {//执行一次额外动画避免出现圆弧断开效果
                            // view.spinDegrees stays pinned at 360 while the value animates and
                            // view.spinBarLength keeps shrinking.
                            view.spinDegrees = 360.0f;
                            view.spinBarLength = view.spinBarLength - view.spinSpeed;
                            // The done flag is ignored here; this state ends when the arc length
                            // drops below 0.1.
                            animateValue(view);
                            double elapsed = (double) (System.currentTimeMillis() - spinStartTime);
                            float rawProgress = (float) (elapsed / duration);
                            if (rawProgress > 1.0f) {
                                rawProgress = 1.0f;
                            }
                            float interpolatedRatio = decelerateInterpolator.getInterpolation(rawProgress);
                            view.spinBarLength = startSweep * (1.0f - interpolatedRatio);
                        }
                        if (view.spinBarLength < 0.1) {//圆弧无法继续缩小时,结束旋转并重置步长
                            // ANIMATING goes on calling animateValue with the animStartTime set at
                            // the 360-degree pass, so the value keeps moving where it was.
                            view.spinState = SpinState.ANIMATING;
                            if (view.stateListener != null) {
                                view.stateListener.onStateChanged(view.spinState);
                            }
                            view.invalidate();
                            view.extraPass = false;
                            // view.spinBarLength is restored to view.baseSpinBarLength so a later spin
                            // starts from that size.
                            view.spinBarLength = view.baseSpinBarLength;
                        } else {//继续动画
                            view.invalidate();
                        }
                        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                                view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));
                        break;
                }
                break;
        }
    }

    /**
     * Starts from the current view.spinBarLength as startSweep and restarts the timer, so the arc shrinks
     * while view.valueTo takes vals[1].
     */
    public final void startEndSpinningAnimation(CircleProgressView view, Message msg) {
        // animStartTime is not set here. The TICK that first sees view.spinDegrees pass 360 sets
        // it, so the value starts moving only after that turn.
        view.spinState = SpinState.END_SPINNING_START_ANIMATING;
        if (view.stateListener != null) {
            view.stateListener.onStateChanged(view.spinState);
        }
        // vals[0] is ignored, so the animated value always starts from 0.
        view.valueFrom = 0;
        float[] targetVals = (float[]) msg.obj;
        view.valueTo = targetVals[1];
        spinStartTime = System.currentTimeMillis();
        startSweep = view.spinBarLength;
        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));

    }

    /**
     * Switches to SPINNING with an arc as long as the current value's arc. view.spinDegrees is set
     * to that same length.
     */
    public final void startSpinning(CircleProgressView view) {
        SpinState state = view.spinState = SpinState.SPINNING;
        SpinStateListener listener = view.stateListener;
        if (listener != null) {
            listener.onStateChanged(state);
        }
        // For example, view.maxValue 100 and view.currentValue 25 give 90 degrees. view.maxValue
        // must be non-zero.
        view.spinBarLength = 360.0f / view.maxValue * view.currentValue;
        view.spinDegrees = view.spinBarLength;
        spinStartTime = System.currentTimeMillis();
        startSweep = view.spinBarLength;
        // For example, view.baseSpinBarLength 270, view.spinSpeed 10 and view.frameDelay 16 give
        // 27 * 16 * 2 = 864 ms.
        duration = (view.baseSpinBarLength / view.spinSpeed) * view.frameDelay * 2.0f;

        sendEmptyMessageDelayed(SpinnerAction.TICK.ordinal(),
                view.frameDelay - (SystemClock.uptimeMillis() - lastTickTime));

    }

    /**
     * Restarts the arc-easing clock from the current view.spinBarLength. duration grows with that
     * length, so a longer arc takes longer to shrink. It is used when spinning stops and when the
     * extra pass begins.
     */
    public final void resetSweepTimers(CircleProgressView view) {
        // For example, view.spinBarLength 180, view.spinSpeed 6 and view.frameDelay 10 give
        // 30 * 10 * 2 = 600 ms.
        duration = (view.spinBarLength / view.spinSpeed) * view.frameDelay * 2.0f;//圆弧消失的总动画时间
        spinStartTime = System.currentTimeMillis();
        startSweep = view.spinBarLength;
    }

    /**
     * Moves view.currentValue from view.valueFrom to view.valueTo with accelerate-decelerate easing
     * over view.animationDuration ms, returning true once that time has passed. Halfway through, the
     * eased ratio is 0.5, so 0 to 100 gives 50.
     */
    public final boolean animateValue(CircleProgressView view) {
        boolean done = false;
        double elapsed = (double) (System.currentTimeMillis() - animStartTime);
        
        // The elapsed time is scaled to a 0 to 1 ratio over view.animationDuration and clamped at
        // 1.
        float elapsedRatio = (float) (elapsed / view.animationDuration);
        if (elapsedRatio > 1.0f) {
            elapsedRatio = 1.0f;
        }
        float interpolatedRatio = accelerateDecelerateInterpolator.getInterpolation(elapsedRatio);
        float delta = view.valueTo - view.valueFrom;

        view.currentValue = view.valueFrom + (delta * interpolatedRatio);

        // The animation is done exactly when the ratio has reached its clamp, which also puts
        // view.currentValue on view.valueTo.
        if (elapsedRatio >= 1.0f) {
            done = true;
        }
        return done;
    }

    /**
     * Jumps to vals[0], setting both view.currentValue and view.valueTo, and goes IDLE without
     * scheduling a TICK.
     */
    public final void setValueImmediately(Message msg, CircleProgressView view) {
        // view.valueFrom keeps the old target, and vals[1] is not read. A pending TICK is not
        // removed; it arrives in IDLE and ends the chain.
        view.valueFrom = view.valueTo;
        float[] vals = (float[]) msg.obj;
        view.currentValue = view.valueTo = vals[0];
        view.spinState = SpinState.IDLE;
        if (view.stateListener != null) {
            view.stateListener.onStateChanged(view.spinState);
        }
        view.invalidate();

    }
}
