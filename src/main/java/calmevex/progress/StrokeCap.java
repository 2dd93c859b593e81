package calmevex.progress;

import android.graphics.Paint;

/**
 * The stroke cap passed to the Paint for the outline and progress stroke.
 *
 */
public enum StrokeCap {
    /**
     * Each constant carries the Paint.Cap of the same name, ready to set on a Paint.
     */
    BUTT(Paint.Cap.BUTT),
    ROUND(Paint.Cap.ROUND),
    SQUARE(Paint.Cap.SQUARE);

    public final Paint.Cap paintCap;

    StrokeCap(Paint.Cap cap) {
        this.paintCap = cap;
    }
}
