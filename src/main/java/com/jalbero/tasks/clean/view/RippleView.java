/*
 * Draws a filled circle growing out from the centre of another view, as a ripple effect.
 * startRipple takes the target's centre in its parent's coordinates and animates the radius up to
 * 1.1 times the parent's height over rippleDuration ms. Each animation step triggers a redraw, and
 * the callback runs when the animation ends. The started flag gates both drawing and any further
 * start, and nothing here clears it, so setStart(false) must be called before another ripple.
 */
package com.jalbero.tasks.clean.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.jalbero.tasks.R;

public class RippleView extends View {

    /**
     * This default colour is replaced by the RippleColor attribute when the view is inflated with
     * attributes.
     */
    public int rippleColor = 0xff4ba5fd;
    public int centerX;
    public int centerY;
    public float radius;
    public Paint paint; // 画笔
    public boolean started;
    public int rippleDuration = 400;//默认400ms
    public RippleCallback listener;

    public RippleView(Context context) {
        super(context);
        initAttributes(context, null);
    }

    public RippleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
    }

    public RippleView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(context, attrs);
    }

    public void initAttributes(Context context, AttributeSet attrs){

        // A view created in code keeps the field defaults; the paint is built in every case, so
        // setColor and onDraw can use it.
        if(attrs!=null){
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RippleView);
            rippleColor = typedArray.getColor(R.styleable.RippleView_RippleColor, 0xff4ba5fd);
            rippleDuration = typedArray.getInt(R.styleable.RippleView_RippleTime, 400);
            typedArray.recycle();
        }
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setDither(true);
        paint.setColor(rippleColor);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (started) {
            canvas.drawCircle(centerX, centerY, radius, paint);
            canvas.save();
        }
    }

    /**
     * 设置水波纹的颜色
     * @param color 颜色值
     */
    public void setColor(int color) {
        rippleColor = color;
        paint.setColor(color);
    }

    /**
     * 开始或停止水波纹的扩散。
     * @param start true开始，false停止
     */
    public void setStart(boolean start) {
        // This only sets the flag, and the circle shows or hides at the next redraw. Passing false
        // lets startRipple run again.
        started = start;
    }

    /**
     * 启动扩散效果
     * @param view 扩散效果开始的位置（View中心点）
     * @param listener 扩散完成后的回调
     */
    public void startRipple(final View view, RippleCallback listener) {
        // While started is set, the call does nothing and the previous listener is kept.
        if(started)return;
        this.listener = listener;
        // The listener is stored before these null checks, so an early return still replaces it.
        if(view == null)return;
        centerX = view.getLeft() + view.getWidth() / 2;
        centerY = view.getTop() + view.getHeight() / 2;

        ViewGroup parent = (ViewGroup) view.getParent();
        if(parent == null)return;
        // For example, a parent 1000 px tall gives a final radius of 1100 px.
        float endRadius = parent.getHeight() * 1.1f;// 扩散的半径
        started = true;
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(endRadius);
        valueAnimator.setDuration(rippleDuration);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                radius = (float) animation.getAnimatedValue();
                // The redraw is skipped while the radius is still zero.
                if (radius > 0)
                    invalidate();
            }
        });
        valueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The stored listener must be non-null here, or this call throws.
                RippleView.this.listener.onFinished();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        valueAnimator.start();
    }

    public interface RippleCallback {
        void onFinished();
    }
}
