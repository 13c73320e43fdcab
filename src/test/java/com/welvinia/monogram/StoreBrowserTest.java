/*
 * Drives the browser activity to check its ad fragment and the purchase restore that runs on
 * resume. setUp resets the app's singletons, builds and starts the activity, and fails unless the
 * busy bar is reported gone within 5000 ms. Each test then finds the ad fragment through ad() and
 * replays pause and resume through resume(). Paid state comes from StoreState.setPaid, which
 * writes the store's preferences and clears the cached OwnershipStore, so the next read uses the
 * new values.
 */
package com.welvinia.monogram;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.cipher.CipherStorage;
import com.welvinia.monogram.fragment.AdFragment;
import com.welvinia.monogram.freemium.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The browser's ad while unpaid, and its restore on resume, against the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreBrowserTest {
    private ActivityController<MonogramBrowserActivity> controller;
    private MonogramBrowserActivity browser;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        controller = Robolectric.buildActivity(MonogramBrowserActivity.class).setup();
        browser = controller.get();
        // The busy bar reaching GONE is taken as the end of the browser's load, and setup fails if
        // Settle.until reports false.
        assertTrue(Settle.until(() -> browser.findViewById(R.id.progress_bar_busy).getVisibility() == View.GONE, 5000));
    }

    private AdFragment ad() {
        // Returns the first AdFragment the manager holds, or null when none is attached, which is
        // how the tests tell whether ads are on.
        for (Fragment fragment : browser.getFragmentManager().getFragments()) {
            if (fragment instanceof AdFragment) return (AdFragment) fragment;
        }
        return null;
    }

    private void resume() {
        // A pause followed by a resume replays the activity's resume path, which the tests rely on
        // for both ad removal and the restore. Idling the main looper runs anything that path
        // posted before the assertions run.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void adShowsWhileUnpaidAndGoesOnceAPurchaseIsRecorded() throws Exception {
        AdFragment ad = ad();
        assertNotNull(ad);
        // The ad's view must sit directly inside the browser layout.
        assertSame(browser.findViewById(R.id.layout_monogram_browser), ad.getView().getParent());
        // No ad is served, so the banner stays hidden and no reload (due in 60 ms) waits.
        assertEquals(View.GONE, browser.findViewById(R.id.ad_view).getVisibility());
        // A zero time means the main looper has nothing queued. In either case, no task may fall
        // within the next 60 ms.
        Duration next = shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime();
        assertTrue(next.isZero() || next.toMillis() > SystemClock.uptimeMillis() + 60);

        // Once a purchase is recorded, a single resume must remove both the fragment and its ad
        // view.
        StoreState.setPaid(browser);
        resume();
        assertNull(ad());
        assertNull(browser.findViewById(R.id.ad_view));
    }

    @Test
    public void restoreOnResumeWipesPurchasesBillingCannotVerify() {
        // Nothing stored: the unpaid answer shows nothing.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Mode 0 is MODE_PRIVATE. The same "app" file also holds the entry whose name
        // CipherStorage gives for the key.
        SharedPreferences prefs = browser.getSharedPreferences("app", 0);
        String keyName = CipherStorage.getKeyName(browser, "app");
        String key = prefs.getString(keyName, null);
        // The key entry must exist before the resume, because the final check expects it to be the
        // only entry left.
        assertNotNull(key);
        // A purchase stored in the "app" store that billing does not confirm.
        prefs.edit().putBoolean("unlock_everything", true).commit();

        resume();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals("Error: Unable to verify purchases", shadowOf(dialog).getTitle());
        // After the failed verification, the store holds just the key entry under its name with
        // its value unchanged, and the unconfirmed flag is gone.
        assertEquals(Collections.singletonMap(keyName, key), prefs.getAll());
        // The ad stays, because the wiped purchase no longer counts as paid.
        assertNotNull(ad());
    }
}
