package calmevex.falling;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import java.util.Random;

import calmevex.util.AppUtils;

/**
 * One falling particle of a FallingView. The config's baseSpeed is the fall speed in pixels per
 * frame; how many particles fall is up to the ParticleSpawner.
 */
public class FallingParticle {
    public final ParticleConfig config;
    public Random random = new Random();
    public Bitmap bitmap;
    public float posX, posY, speed, angle;
    public boolean sway;
    public int viewWidth, viewHeight, height;

    public FallingParticle(ParticleConfig config) {
        this.config = config;
        this.bitmap = config.bitmap;
        this.height = bitmap.getHeight();
        this.sway = config.sway;
    }

    /** A particle like the prototype for a view of this size, placed at random above the view. */
    public FallingParticle(FallingParticle prototype, int viewWidth, int viewHeight) {
        this(prototype.config);
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        if (config.randomScale) {
            float scale = 0.3f + random.nextFloat() * 0.7f;
            bitmap = scaleBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)), Math.max(1, (int) (height * scale)));
            height = bitmap.getHeight();
        }
        posX = random.nextInt(viewWidth);
        posY = -random.nextInt(viewHeight) - height;
        initSpeed();
        initAngle();
    }

    public void initSpeed() {
        speed = config.randomSpeed ? config.baseSpeed * (1.1f + random.nextInt(3) * 0.1f) : config.baseSpeed;
    }

    public void initAngle() {
        angle = config.randomAngle ? (float) ((random.nextBoolean() ? -1 : 1) * Math.random() * 0.3) : 0;
    }

    public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    public static class ParticleConfig {
        public Bitmap bitmap;
        public int baseSpeed;
        public boolean randomSpeed, randomScale, randomAngle, sway;

        public ParticleConfig(Drawable drawable) {
            bitmap = AppUtils.drawableToBitmap(null, drawable);
        }
    }
}
