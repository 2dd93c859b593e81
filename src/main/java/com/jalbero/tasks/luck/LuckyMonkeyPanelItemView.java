/*
 * One prize cell of the lucky panel: it inflates its own layout, binds a background, an image and
 * a name, and lets the panel highlight it through FocusTarget.
 */
package com.jalbero.tasks.luck;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jalbero.tasks.R;

import calmevex.lucky.FocusTarget;
import calmevex.lucky.PrizeItem;

public class LuckyMonkeyPanelItemView extends RelativeLayout implements FocusTarget {

    public View background;
    public ImageView image;
    public TextView nameText;

    public LuckyMonkeyPanelItemView(Context context) {
        this(context, null);
    }

    public LuckyMonkeyPanelItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LuckyMonkeyPanelItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.ly_view_panel_item, this);

        background = findViewById(R.id.item_bg);
        nameText = findViewById(R.id.item_name);
        image = findViewById(R.id.item_image);
    }

    @Override
    public void setFocus(boolean focus) {
        // Switches between the focused and normal backgrounds, and does nothing if the layout has
        // no item_bg view.
        if (background != null) {
            background.setBackgroundResource(focus ? R.drawable.lucky_prize_bg_focused : R.drawable.lucky_prize_bg_normal);
        }
    }

    public void setResource(PrizeItem item) {
        nameText.setText(item.text);
        // A positive drawable id wins over the bitmap; with neither, the previous image stays,
        // while the name text is always replaced.
        if (item.imageRes > 0) {
            image.setImageResource(item.imageRes);
        } else {
            Bitmap bitmap = item.bitmap;
            if (bitmap != null) {
                image.setImageBitmap(bitmap);
            }
        }
    }
}
