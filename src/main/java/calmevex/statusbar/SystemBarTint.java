/*
 * Holds an overlay View created for the given activity at construction, plus the navBarAvailable
 * flag, which starts false. Both are public fields.
 */
package calmevex.statusbar;

import android.app.Activity;
import android.view.View;

/**
 * The navigation-bar tint overlay of KitKat (API 19-20), where the platform cannot colour the bar itself. On the
 * app's API 21+ the platform does it, so there is no overlay to tint.
 */
public class SystemBarTint {
    public boolean navBarAvailable;
    public View navBarTintView;

    public SystemBarTint(Activity activity) {
        navBarTintView = new View(activity);
    }
}
