/*
 * Launches the app from a freshly reset state and checks that it opens on the monogram browser,
 * with the action bar showing, the new-design prompt visible and the busy progress bar hidden.
 */
package com.welvinia.monogram;

import android.app.Activity;

import com.welvinia.monogram.freemium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void startShowsTheBrowserWithTheNewDesignPrompt() throws Exception {
        // The reset clears static singletons from any earlier test, so the launch starts as a new
        // process would.
        TestApp.reset();
        Activity activity = StartApp.launch();

        assertTrue(activity instanceof MonogramBrowserActivity);
        assertTrue(activity.getActionBar().isShowing());
        assertTrue(activity.findViewById(R.id.layout_new_monogram).isShown());
        assertFalse(activity.findViewById(R.id.progress_bar_busy).isShown());
    }
}
