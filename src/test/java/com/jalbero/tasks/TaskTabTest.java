/*
 * Checks that MainActivity's second tab hosts LYTaskFragment when GlobalData.showTask is set. The
 * server starts in a field initializer, which JUnit runs for each test instance, so before every
 * test; tearDown stops it and clears the singletons. wall finds the fragment by searching
 * MainActivity's fragments for a Fragment2 with a child.
 */
package com.jalbero.tasks;

import android.view.View;

import androidx.fragment.app.Fragment;

import com.fenbebex.supercharge.R;
import com.fenbebex.supercharge.TestSupport;
import com.fenbebex.supercharge.activity.MainActivity;
import com.fenbebex.supercharge.fragment.Fragment2;
import com.fenbebex.supercharge.utils.GlobalData;
import com.jalbero.tasks.fragment.LYTaskFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

import static org.junit.Assert.assertEquals;

/** With the showtask flag on, tab 2 of the main screen is the task wall. */
@RunWith(RobolectricTestRunner.class)
public class TaskTabTest {
    StandInServer server = TestSupport.startServer(true);

    @After
    public void tearDown() {
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    @Test
    public void theSecondTabShowsTheWall() {
        // Set before the activity is built, so its tabs are made with the flag on.
        GlobalData.getInstance().showTask = true;
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tab_2).performClick();
        // wall gives null until the child fragment is attached, so it is checked before its views.
        TestSupport.waitFor(() -> wall(activity) != null && wall(activity).contentLayout != null
                && wall(activity).contentLayout.getVisibility() == View.VISIBLE);
        // The user starts with 1000 coins, which the coin text shows once loaded.
        assertEquals("1000", wall(activity).currentCoinText.getText().toString());
    }

    static LYTaskFragment wall(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // Takes the first Fragment2 that has any child and casts its first child; another
            // fragment type there throws ClassCastException.
            if (f instanceof Fragment2 && !f.getChildFragmentManager().getFragments().isEmpty()) {
                return (LYTaskFragment) f.getChildFragmentManager().getFragments().get(0);
            }
        }
        return null;
    }
}
