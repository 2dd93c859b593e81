/*
 * Static helpers shared across the app: toasts, text highlighting, drawable and colour conversion,
 * status-bar and title-bar setup, empty and error pages, cleaning bookkeeping, and SVG path
 * parsing. None of them holds state of its own. Persisted values live in LYConfigUtils under
 * "rubbish_size" and under "clean_process_" followed by a package name. The page and title helpers
 * look up views by fixed ids in the activity and skip the work when a view is absent.
 */
package calmevex.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import android.animation.ArgbEvaluator;

import com.fenbebex.utils.BarUtils;
import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.tasks.R;

import androidx.core.graphics.PathParser;

import java.util.List;
import java.util.Map;

import calmevex.drawable.PathCommand;
import calmevex.files.FileFinder;
import calmevex.g0.CallbackClickListener;
import calmevex.g0.ClickAction;
import calmevex.g0.FinishClickListener;
import calmevex.model.JunkRule;

public class AppUtils {
    /** How long a cleaned process counts as clean. */
    public static final long CLEAN_COOLDOWN_MS = 3 * 60 * 1000L;

    public static void showToast(Context context, String text) {
        if (context == null || TextUtils.isEmpty(text)) return;
        // The application context is used so the toast does not hold on to the caller's activity.
        // A null context or empty text shows nothing.
        Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static SpannableString highlightFirstMatch(int color, String text, String target) {
        SpannableString span = new SpannableString(text);
        // Only the first occurrence is coloured. An empty target or no match returns the text
        // unstyled.
        int start = TextUtils.isEmpty(target) ? -1 : text.indexOf(target);
        if (start >= 0) span.setSpan(new ForegroundColorSpan(color), start, start + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    public static SpannableString highlightAllMatches(int color, String text, String target) {
        SpannableString span = new SpannableString(text);
        if (TextUtils.isEmpty(target)) return span;
        // The search resumes after each match, so matches never overlap. For example, "aaa" with
        // target "aa" colours only the span from 0 to 2.
        for (int i = text.indexOf(target); i >= 0; i = text.indexOf(target, i + target.length())) {
            span.setSpan(new ForegroundColorSpan(color), i, i + target.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return span;
    }

    public static SpannableString highlightText(int color, String text, String target) {
        // Colours only the first match, like highlightFirstMatch.
        return highlightFirstMatch(color, text, target);
    }

    public static Bitmap drawableToBitmap(Context context, Drawable drawable) {
        if (drawable == null) return null;
        // A BitmapDrawable's own bitmap is returned as it is, without being drawn again.
        if (drawable instanceof BitmapDrawable) return ((BitmapDrawable) drawable).getBitmap();
        // Drawables without an intrinsic size report -1, so each side is raised to at least 1 px
        // to give createBitmap a valid size.
        int w = Math.max(1, drawable.getIntrinsicWidth()), h = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Adds the found or cleaned bytes to the running total. */
    public static void recordRubbishSize(Context context, long bytes) {
        // Reads the stored total and writes back the sum, so the total only grows while bytes is
        // non-negative.
        LYConfigUtils.setLong(context, "rubbish_size", LYConfigUtils.getLong(context, "rubbish_size") + bytes);
    }

    public static boolean isCleanCooldownPassed(Context context, String pkg) {
        // For example, with a clean at time t, this is false at t + 179999 ms and true at t +
        // 180000 ms.
        return System.currentTimeMillis() - LYConfigUtils.getLong(context, "clean_process_" + pkg) >= CLEAN_COOLDOWN_MS;
    }

    /** Two hex digits. */
    public static String toHexByte(int value) {
        // The mask keeps the low byte, so 255 and -1 both give "FF", and 0x1A3 gives "A3". %02X
        // pads 5 to "05".
        return String.format("%02X", value & 0xff);
    }

    public static int blendColor(float fraction, int from, int to) {
        // ArgbEvaluator blends each channel linearly: fraction 0 gives from, and 1 gives to.
        return (Integer) new ArgbEvaluator().evaluate(fraction, from, to);
    }

    public static void setStatusBarColor(Activity activity, int color) {
        BarUtils.setStatusBarColor(activity, color);
    }

    public static void setTransparentStatusBar(Activity activity) {
        BarUtils.transparentStatusBar(activity);
    }

    /** Dark status-bar icons; returns the mode used (3: the platform's light status bar). */
    public static int applyStatusBarDarkMode(Activity activity) {
        // Always mode 3, which sets the light-status-bar flag. The returned value can be passed
        // back to resetStatusBarMode.
        resetStatusBarMode(activity, 3);
        return 3;
    }

    public static void resetStatusBarMode(Activity activity, int type) {
        // Any other type leaves the window untouched. The flag is OR-ed in, so the other system UI
        // flags stay as they are.
        if (type != 3) return;
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    public static void showTitle(Activity activity, String title) {
        TextView titleView = activity.findViewById(R.id.tv_title);
        if (titleView != null) titleView.setText(title);
        View back = activity.findViewById(R.id.iv_back);
        // A back view, when present, gets a FinishClickListener for this activity.
        if (back != null) back.setOnClickListener(new FinishClickListener(activity));
    }

    public static void showTitleRes(Activity activity, int strRes) {
        showTitle(activity, activity.getString(strRes));
    }

    public static void showTitleWithBack(Activity activity, int strRes) {
        // Sets the title from a string resource and shows the back view.
        setupTitleBar(activity, activity.getString(strRes), true, false);
    }

    public static void setupTitleBar(Activity activity, String title, boolean showBack, boolean showRight) {
        showTitle(activity, title);
        View back = activity.findViewById(R.id.iv_back);
        // Runs after showTitle, so the back view keeps its click listener and only its visibility
        // changes.
        if (back != null) back.setVisibility(showBack ? View.VISIBLE : View.GONE);
    }

    public static void showEmptyPage(Activity activity, String text, int drawableRes) {
        View page = activity.findViewById(R.id.ll_empty_page_layout);
        // Without the page root nothing happens. When the root is present, the image and text
        // views are looked up by their own ids.
        if (page == null) return;
        page.setVisibility(View.VISIBLE);
        ((ImageView) activity.findViewById(R.id.iv_empty_page)).setImageResource(drawableRes);
        ((TextView) activity.findViewById(R.id.tv_empty_page)).setText(text);
    }

    /** Shows the error page; a tap on it runs the action, which hides the page and loads again. */
    public static void showErrorPage(Activity activity, ClickAction action) {
        View page = activity.findViewById(R.id.ll_error_page_layout);
        if (page == null) return;
        page.setVisibility(View.VISIBLE);
        // A tap anywhere on the page runs the action through CallbackClickListener.
        page.setOnClickListener(new CallbackClickListener(action));
    }

    public static void showEmptyState(Activity activity, ClickAction action) {
        // Uses the error page, not the empty page.
        showErrorPage(activity, action);
    }

    /** Junk rules by package name, from the shipped junk data. */
    public static Map<String, List<JunkRule>> loadJunkRules(Context context) {
        // Read from FileFinder's singleton for this context and returned as its own map.
        return FileFinder.getInstance(context).getJunkData().rules;
    }

    /** SVG path data as commands; null for null. */
    public static PathCommand[] parsePathData(String data) {
        if (data == null) return null;
        // PathParser turns the string into nodes, and each node is wrapped, so the result has the
        // same length and order as the parsed nodes.
        PathParser.PathDataNode[] nodes = PathParser.createNodesFromPathData(data);
        PathCommand[] commands = new PathCommand[nodes.length];
        for (int i = 0; i < nodes.length; i++) commands[i] = new PathCommand(nodes[i]);
        return commands;
    }
}
