/*
 * Animates a list of bitmap particles that drift down the view, redrawing about every 5 ms. The
 * loop runs only while running is true and particles is non-empty. Each onDraw pass moves every
 * particle sideways by its angle and down by its speed, and sends a particle back to the top once
 * it leaves the bounds. It then posts refreshTask, whose invalidate triggers the next pass.
 * Callers fill particles and set running; onMeasure records the measured size.
 */
package com.jalbero.tasks.clean.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import calmevex.falling.FallingParticle;

public class FallingView extends View {

    public List<FallingParticle> particles;
    /**
     * If this is false or particles is empty, onDraw draws nothing and does not repost, so the
     * animation loop stops.
     */
    public boolean running;
    public int viewWidth;
    public int viewHeight;


    public Runnable refreshTask = new Runnable() {

        @Override
        public void run() {
            invalidate();
        }
    };

    public FallingView(Context context) {
        super(context);
        initParticles();
    }

    public final void initParticles() {
        particles = new ArrayList<>();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (particles.size() > 0 && running) {
            for (int i = 0; i < particles.size(); i++) {
                FallingParticle cur = particles.get(i);
                // Sideways drift is sin(angle) * 10 px per frame; for example, an angle of 0.1
                // moves the particle about 1 px.
                cur.posX += Math.sin(cur.angle) * 10;
                if (cur.sway) {
                    // A swaying particle nudges its angle by a random amount of up to 0.0025
                    // radians, in either direction, each frame.
                    cur.angle += cur.random.nextBoolean() ? -Math.random() * 0.0025 : Math.random() * 0.0025;
                }

                cur.posY += cur.speed;
                // Bounds come from each particle's own viewWidth and viewHeight. Falling past the
                // bottom restarts the particle one particle height above the top, with a fresh
                // speed and angle.
                if (cur.posY > cur.viewHeight) {
                    cur.posY = -(cur.height);
                    cur.initSpeed();
                    cur.initAngle();
                } else if (cur.posX < -cur.bitmap.getWidth() || cur.posX > cur.viewWidth + cur.bitmap.getWidth()) {
                    cur.posY = -cur.height;
                    cur.initSpeed();
                    cur.initAngle();
                }
                canvas.drawBitmap(cur.bitmap, cur.posX, cur.posY, null);
            }
            // Reposting only after a drawn frame keeps the loop going; the first skipped frame
            // ends it.
            getHandler().postDelayed(refreshTask, 5);
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int height, width;
        // EXACTLY specs are used as given. AT_MOST caps the size at 1000 px tall and 600 px wide,
        // and UNSPECIFIED uses those defaults.
        int modeHeight = MeasureSpec.getMode(heightMeasureSpec);
        int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);
        if (modeHeight == MeasureSpec.EXACTLY) {
            height = sizeHeight;
        } else {
            if (modeHeight == MeasureSpec.AT_MOST) {
                height = Math.min(1000, sizeHeight);
            } else {
                height = 1000;
            }
        }
        int modeWidth = MeasureSpec.getMode(widthMeasureSpec);
        int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (modeWidth == MeasureSpec.EXACTLY) {
            width = sizeWidth;
        } else {
            if (modeWidth == MeasureSpec.AT_MOST) {
                width = Math.min(600, sizeWidth);
            } else {
                width = 600;
            }
        }
        setMeasuredDimension(width, height);
        // These are stored for callers; onDraw itself bounds particles by their own fields.
        viewWidth = width;
        viewHeight = height;
    }

    public FallingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initParticles();
    }
}
