/*
 * Draws an icon made of vector paths parsed from path-data strings, each filled with the color at
 * its index. setPathData parses the strings, and updateBounds measures the union of all paths,
 * sizes the drawable to it and records that first size as the base. setBounds rescales from the
 * originally parsed paths by the ratio of the new size to that base. draw fills the paths straight
 * onto the canvas when fully opaque, and otherwise renders them once into a cached bitmap drawn
 * with the paint's alpha.
 */
package calmevex.drawable;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

import calmevex.util.AppUtils;

public class PathIconDrawable extends Drawable {

    /**
     * Shared by all paths: draw sets its color per path, and its alpha selects the direct or the
     * bitmap drawing branch.
     */
    public Paint paint;
    /**
     * Size and top-left corner of the union of the current paths, written by updateBounds; the
     * offsets are subtracted when drawing so the union's corner lands on the bounds' top-left.
     */
    public int width = 1;
    public int height = 1;
    public int offsetX = 0;
    public int offsetY = 0;

    /**
     * paths are what draw uses and may be scaled copies; originalPaths hold the parsed shapes and
     * are what setBounds scales from, so resizes never compound. pathStrings keep the raw text for
     * reparsing on older platforms.
     */
    public List<Path> paths;
    public List<Path> originalPaths;
    public List<String> pathStrings;
    /**
     * Color for each path by index; paths past its end use whatever color the paint last held.
     */
    public List<Integer> colors;

    /**
     * Size measured on the first updateBounds after setPathData, which zeroes these; used as the
     * denominator when scaling.
     */
    public int baseWidth;
    public int baseHeight;

    public PathIconDrawable() {
        paint = new Paint();
        paint.setColor(0xff11bbff);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
    }

    /**
     * Example: two paths with bounds (2,3)-(12,10) and (5,1)-(22,23) give offset (2,1) and size 20
     * by 22. With no paths the size is 0 by 0.
     */
    public void updateBounds() {
        Integer left = null;
        Integer top = null;
        Integer right = null;
        Integer bottom = null;
        if (paths != null) {
            for (Path path : paths) {
                // Region bounds are whole pixels. Clipping against maxRegion, which spans a million
                // pixels each way, keeps every part of the path inside the measured box. (A Region
                // over the full int range is empty, and setPath's work grows with the clip.)
                emptyRegion.setPath(path, maxRegion);
                Rect r = emptyRegion.getBounds();
                top = (top == null) ? (r.top) : Math.min(top, r.top);
                left = (left == null) ? (r.left) : Math.min(left, r.left);
                right = (right == null) ? (r.right) : Math.max(right, r.right);
                bottom = (bottom == null) ? (r.bottom) : Math.max(bottom, r.bottom);
            }
        }
        offsetX = left == null ? 0 : left;
        offsetY = top == null ? 0 : top;
        width = right == null ? 0 : right - offsetX;
        height = bottom == null ? 0 : bottom - offsetY;

        // Only set when zero, so after a rescale the base keeps the unscaled size and the next
        // ratio is still taken against it.
        if (baseWidth == 0) baseWidth = width;
        if (baseHeight == 0) baseHeight = height;

        Rect rect = getBounds();
        int l = rect.left;
        int t = rect.top;
        // Calls the superclass directly to keep the current left and top while adopting the
        // measured size, without the override rescaling the paths again.
        super.setBounds(l, t, l + width, t + height);
    }

    /**
     * Set when paths or colors change; a size change also forces a repaint because a new bitmap is
     * created.
     */
    public boolean bitmapDirty;
    public Bitmap cachedBitmap;
    @Override
    public void draw(@NonNull Canvas canvas) {
        Rect rect = getBounds();
        int width = rect.width();
        int height = rect.height();
        int alpha = paint.getAlpha();
        int n;
        if (alpha == 255) {
            canvas.save();
            // Shifts the canvas so the path union's top-left corner (offsetX, offsetY) is drawn at
            // the bounds' top-left.
            canvas.translate(rect.left - offsetX, rect.top - offsetY);
            if (paths != null) {
                for (n = 0; n < paths.size(); n++) {
                    if (colors != null && n < colors.size()) paint.setColor(colors.get(n));
                    canvas.drawPath(paths.get(n), paint);
                }
                paint.setAlpha(255);
            }
            canvas.restore();
        } else {
            Bitmap bitmap = cachedBitmap;
            // The cache is reused only while its size matches the bounds; otherwise a new
            // ARGB_8888 bitmap is made and must be repainted.
            boolean sameSize = bitmap != null && (width == bitmap.getWidth() && height == bitmap.getHeight());
            if (!sameSize) {
                cachedBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmapDirty = true;
            }
            if (bitmapDirty) {
                cachedBitmap.eraseColor(Color.TRANSPARENT);
                Canvas bitmapCanvas = new Canvas(cachedBitmap);
                // The bitmap's origin is the path union's corner, so it is later drawn at the
                // bounds' left and top with no further shift.
                bitmapCanvas.translate(-offsetX, -offsetY);
                if (paths != null) {
                    for (n = 0; n < paths.size(); n++) {
                        if (colors != null && n < colors.size()) paint.setColor(colors.get(n));
                        bitmapCanvas.drawPath(paths.get(n), paint);
                    }
                    // setColor also sets alpha from each color, so the requested alpha is put back
                    // for the bitmap below and for the next draws.
                    paint.setAlpha(alpha);
                }
                bitmapDirty = false;
            }
            // Drawing through the paint applies its alpha and color filter to the whole cached
            // image at once.
            canvas.drawBitmap(cachedBitmap, rect.left, rect.top, paint);
        }
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    public void setPathData(String... data) {
        // Zeroing the base size makes updateBounds record the new icon's size as the base.
        baseHeight = 0;
        baseWidth = 0;
        bitmapDirty = true;
        pathStrings = new ArrayList<>();
        paths = new ArrayList<>();
        originalPaths = paths;
        for (String pathString : data) {
            pathStrings.add(pathString);
            Path path;
            PathCommand[] commands = AppUtils.parsePathData(pathString);
            if (commands != null) {
                path = new Path();
                try {
                    PathCommand.toPath(commands, path);
                } catch (RuntimeException e) {
                    // The failure is rethrown with the offending string attached so the bad input
                    // can be found.
                    throw new RuntimeException("Error in parsing " + pathString, e);
                }
            } else path = null;
            originalPaths.add(path);
        }
        updateBounds();
    }

    public void setColors(int... colors) {
        // New colors only reach the cache through a repaint, so the bitmap is marked stale.
        bitmapDirty = true;
        this.colors = new ArrayList<>();
        for (int c : colors) this.colors.add(c);
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        int width = right - left;
        int height = bottom - top;

        // With no paths, or when only the position changes, the bounds just move and nothing is
        // rescaled.
        if ((originalPaths == null || originalPaths.size() <= 0) || (width == this.width && height == this.height)) {
            super.setBounds(left, top, right, bottom);
            return;
        }
        // Scale is taken against the base size: base 24 by 24 and new bounds 48 by 36 give scaleX
        // 2 and scaleY 1.5.
        float scaleX = width * 1.0f / baseWidth;
        float scaleY = height * 1.0f / baseHeight;

        List<Path> paths = originalPaths;
        List<String> pathData = pathStrings;
        Path path;
        Matrix matrix = new Matrix();
        matrix.setScale(scaleX, scaleY);

        ArrayList<Path> arrayList = new ArrayList<>();
        // Above JELLY_BEAN each parsed path is transformed by the matrix; otherwise the strings
        // are reparsed and their numbers scaled by hand.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            for (Path p : paths) {
                path = new Path();
                p.transform(matrix, path);
                arrayList.add(path);
            }
        } else {
            // Scale the parsed command parameters directly and rebuild each path.
            for (String d : pathData) {
                path = new Path();
                PathCommand[] commands = AppUtils.parsePathData(d);
                for (int i = 0; i < commands.length; i++) {
                    char cmd = commands[i].type;
                    float[] datas = commands[i].params;
                    // Numbers per repetition of each command: H and V take 1, A takes 7, C takes
                    // 6, Q and S take 4, and the rest take 2 coordinate values.
                    int size = cmd == 'H' || cmd == 'h' || cmd == 'V' || cmd == 'v' ? 1 : cmd == 'A' || cmd == 'a' ? 7 : (cmd == 'Q' || cmd == 'q') ? 4 : (cmd == 'C' || cmd == 'c') ? 6 : (cmd == 'S' || cmd == 's') ? 4 : 2;
                    for (int p = 0; p < datas.length; p += size) {
                        switch (cmd) {
                            case 'A':
                            case 'a':
                                // For arcs only the radii and end point are scaled; indexes 2 to 4
                                // hold the rotation and the two flags, which stay as they are.
                                datas[p] *= scaleX;
                                datas[p + 1] *= scaleY;
                                datas[p + 5] *= scaleX;
                                datas[p + 6] *= scaleY;
                                break;
                            case 'C':
                            case 'c':
                                datas[p] *= scaleX;
                                datas[p + 1] *= scaleY;
                                datas[p + 2] *= scaleX;
                                datas[p + 3] *= scaleY;
                                datas[p + 4] *= scaleX;
                                datas[p + 5] *= scaleY;
                                break;
                            case 'Q':
                            case 'q':
                            case 'S':
                            case 's':
                                datas[p] *= scaleX;
                                datas[p + 1] *= scaleY;
                                datas[p + 2] *= scaleX;
                                datas[p + 3] *= scaleY;
                                break;
                            case 'H':
                            case 'h':
                                datas[p] *= scaleX;
                                break;
                            case 'v':
                            case 'V':
                                datas[p] *= scaleY;
                                break;
                            case 'L':
                            case 'M':
                            case 'T':
                            case 'l':
                            case 'm':
                            case 't':
                                datas[p] *= scaleX;
                                datas[p + 1] *= scaleY;
                                break;
                        }
                    }
                }
                PathCommand.toPath(commands, path);
                arrayList.add(path);
            }
        }
        // The rescaled paths replace the drawn list, and updateBounds then sets the real bounds
        // from their measured size, keeping left and top.
        this.paths = arrayList;
        updateBounds();
    }

    @Override
    public void setBounds(@NonNull Rect rect) {
        setBounds(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * Scratch region shared by every instance for measuring paths; maxRegion is the clip limit
     * used in updateBounds.
     */
    public static final Region emptyRegion = new Region();
    public static final Region maxRegion = new Region(-(1 << 20), -(1 << 20), 1 << 20, 1 << 20);
}
