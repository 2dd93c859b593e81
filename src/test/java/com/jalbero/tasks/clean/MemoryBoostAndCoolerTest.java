/*
 * Launches memory boost and CPU cooler through the intent LYCleanManager builds. Each test waits
 * for the page's finished flags, then checks the result views, the timestamps saved through
 * LYConfigUtils, and the result returned on back. assertFinishedWithResult is shared with
 * JunkCleanActivityTest. A server is started before every test, then stopped and singletons reset
 * after it.
 */
package com.jalbero.tasks.clean;

import static com.jalbero.tasks.clean.JunkCleanActivityTest.launch;
import static com.jalbero.tasks.clean.JunkCleanActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbero.base.utils.LYConfigUtils;
import com.jalbero.base.utils.LYFormatUtils;
import com.jalbero.tasks.R;
import com.jalbero.tasks.clean.activity.CpuCoolerActivity;
import com.jalbero.tasks.clean.activity.JunkCleanActivity;
import com.jalbero.tasks.clean.activity.MemoryBoostActivity;
import com.jalbero.tasks.clean.model.LYCleanType;

import com.fenbebex.supercharge.TestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.server.StandInServer;

/** Memory boost and CPU cooler, started from a fragment as the task list does. */
@RunWith(RobolectricTestRunner.class)
public class MemoryBoostAndCoolerTest {
    StandInServer server;

    @Before
    public void startServer() {
        server = TestSupport.startServer(false);
    }

    @After
    public void stopServer() {
        TestSupport.stopServer(server);
        TestSupport.resetSingletons();
    }

    static void assertFinishedWithResult(Activity activity, String name) throws Exception {
        // Back triggers finishing, and waitFor keeps pumping the looper until isFinishing holds.
        // The result must then be RESULT_OK, with a class extra holding the page's simple class
        // name.
        activity.onBackPressed();
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(name, shadowOf(activity).getResultIntent().getStringExtra("class"));
    }

    @Test
    public void boostShowsTheFreedMemoryThenAlreadyOptimal() throws Exception {
        MemoryBoostActivity boost = launch(LYCleanType.type_boost, MemoryBoostActivity.class);
        waitFor(() -> boost.boostFinished && !boost.cleaning);
        // The size shown on screen is split into tv_process_size and tv_process_unit, so their
        // concatenation must equal the same formatBytesInByte string shown in tv_result_2.
        String freed = LYFormatUtils.formatBytesInByte(boost.cleanedSize);
        assertTrue(boost.cleanedSize > 0);
        assertEquals(freed, ((TextView) boost.findViewById(R.id.tv_process_size)).getText().toString()
                + ((TextView) boost.findViewById(R.id.tv_process_unit)).getText());
        assertEquals(freed, ((TextView) boost.findViewById(R.id.tv_result_2)).getText().toString());
        assertEquals(View.VISIBLE, boost.findViewById(R.id.rv_ad).getVisibility());
        assertFinishedWithResult(boost, "MemoryBoostActivity");

        // A second launch right after the first shows ll_no_clean and frees nothing.
        // boostWaitsThreeMinutes shows this window is measured from last_boost_time.
        MemoryBoostActivity again = launch(LYCleanType.type_boost, MemoryBoostActivity.class);
        assertEquals(View.VISIBLE, again.findViewById(R.id.ll_no_clean).getVisibility());
        assertEquals(0, again.cleanedSize);
    }

    @Test
    public void boostWaitsThreeMinutes() {
        // 181000 ms is 3 min 1 s, just past three minutes, so the boost runs again. cleanedSize is
        // already positive once setup returns, with no waiting.
        LYConfigUtils.setLong(org.robolectric.RuntimeEnvironment.getApplication(), "last_boost_time", System.currentTimeMillis() - 181000);
        MemoryBoostActivity boost = launch(LYCleanType.type_boost, MemoryBoostActivity.class);
        assertTrue(boost.cleanedSize > 0);
        assertEquals(View.GONE, boost.findViewById(R.id.ll_no_clean).getVisibility());
    }

    @Test
    public void coolerCoolsAndShowsTheResultPageWithShortcuts() throws Exception {
        TestSupport.fetchAdSlots(org.robolectric.RuntimeEnvironment.getApplication()); // the cooler loads three ads at once
        CpuCoolerActivity cooler = launch(LYCleanType.type_cooler, CpuCoolerActivity.class);
        // returnResult set and scanning cleared together mark the end of cooling.
        waitFor(() -> cooler.returnResult && !cooler.scanning);
        assertEquals("\u5df2\u8fbe\u5230\u6700\u4f73\u6548\u679c", cooler.statusText.getText().toString());
        assertTrue(LYConfigUtils.getLong(cooler, "last_cooler_time") > 0);
        assertEquals(View.VISIBLE, cooler.findViewById(R.id.ll_result).getVisibility());
        RecyclerView results = cooler.findViewById(R.id.rv_ad);
        View shortcut = JunkCleanActivityTest.row(results, 0);
        assertEquals(cooler.getString(R.string.cpu_list_0_title), ((TextView) shortcut.findViewById(R.id.tv_title)).getText().toString());
        // Two shortcut rows come before one row per loaded native ad. Row 2 is therefore the first
        // ad row, and its ad_container must hold exactly one view.
        assertEquals(2 + cooler.nativeAds.size(), results.getAdapter().getItemCount());
        assertEquals(1, ((ViewGroup) JunkCleanActivityTest.row(results, 2).findViewById(R.id.ad_container)).getChildCount());
        // Clicking the first shortcut must start the junk cleaner before the cooler itself
        // finishes.
        shortcut.findViewById(R.id.content_view).performClick();
        Intent next = shadowOf(cooler).getNextStartedActivity();
        assertEquals(JunkCleanActivity.class.getName(), next.getComponent().getClassName());
        assertFinishedWithResult(cooler, "CpuCoolerActivity");
    }
}
