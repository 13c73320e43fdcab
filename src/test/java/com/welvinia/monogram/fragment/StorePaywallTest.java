/*
 * Opens the editor, switches it to the background bar, and taps bar items to check which ones
 * raise the paywall and how the paywall's unlock and restore buttons behave when billing cannot
 * serve purchases. Each button starts ProxyActivity. runToError builds that activity by hand from
 * the recorded intent, waits for the "purchase_error" dialog, and checks that the paywall moved to
 * its status view. The tests then either dismiss the error and check that the buttons return and
 * the store stays unpaid, or mark the store paid and call notifyComplete to check that the locked
 * item gets selected.
 */
package com.welvinia.monogram.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.meetme.android.horizontallistview.HorizontalListView;
import com.welvinia.monogram.MonogramEditorActivity;
import com.welvinia.monogram.Settle;
import com.welvinia.monogram.StoreState;
import com.welvinia.monogram.TestApp;
import com.welvinia.monogram.db.MetadataDatabase;
import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.store.OwnershipStore;
import com.welvinia.monogram.store.ProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;


import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The paywall opened from the editor's bars, run through the unpaid billing stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StorePaywallTest {
    private MonogramEditorActivity editor;
    private HorizontalListView resources;
    private HorizontalListView colors;

    @Before
    public void setUp() throws Exception {
        TestApp.reset();
        editor = Robolectric.buildActivity(MonogramEditorActivity.class).setup().get();
        // The bars can only be used once currentMonogram is set, and setup allows up to 10000 ms
        // for that.
        assertTrue(Settle.until(() -> StoreState.loaded(editor), 10000));
        // Switching to the background bar fills list_resources with backgrounds and list_colors
        // with the palettes of the selected one, three of them here.
        editor.findViewById(R.id.button_background).performClick();
        resources = (HorizontalListView) editor.findViewById(R.id.list_resources);
        colors = (HorizontalListView) editor.findViewById(R.id.list_colors);
        assertEquals(3, colors.getCount());
    }

    private PaywallDialogFragment paywall() {
        return (PaywallDialogFragment) editor.getFragmentManager().findFragmentByTag("paywall");
    }

    /** Taps the bar item as a tap on the list does; returns the paywall, if one opened. */
    private PaywallDialogFragment tap(HorizontalListView list, int position) {
        // performItemClick takes the child view, the position and an id, and the position also
        // serves as the id here. Idling lets the transaction that adds the paywall commit before
        // the tag lookup.
        list.performItemClick(list.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
        return paywall();
    }

    private void closePaywall() {
        paywall().dismiss();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a paywall button, starts the proxy as the system would and returns the error dialog. */
    private AlertDialog runToError(Dialog dialog, int buttonId) {
        dialog.findViewById(buttonId).performClick();
        // Robolectric records started activities instead of launching them, so the test takes the
        // intent and builds the proxy from it.
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(ProxyActivity.class.getName(), intent.getComponent().getClassName());
        ProxyActivity proxy = Robolectric.buildActivity(ProxyActivity.class, intent).setup().get();
        // The proxy must pass its failure back to the editor as a "purchase_error" fragment and
        // finish itself.
        assertTrue(Settle.until(() -> editor.getFragmentManager().findFragmentByTag("purchase_error") != null, 2000));
        assertTrue(proxy.isFinishing());

        // While the error dialog is up, the paywall keeps its busy state, with the status text
        // shown and the buttons hidden.
        assertEquals("Contacting Google Play", ((TextView) dialog.findViewById(R.id.text_view_status)).getText().toString());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_buttons).getVisibility());
        AlertDialog error = (AlertDialog) ((MessageDialogFragment) editor.getFragmentManager()
                .findFragmentByTag("purchase_error")).getDialog();
        assertEquals("No support for purchases", shadowOf(error).getTitle());
        return error;
    }

    /**
     * Checks the idle paywall: buttons visible and enabled, status hidden.
     */
    private void assertButtonsShown(Dialog dialog) {
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.layout_buttons).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.layout_status).getVisibility());
        assertTrue(dialog.findViewById(R.id.button_unlock_everything).isEnabled());
        assertTrue(dialog.findViewById(R.id.button_restore).isEnabled());
    }

    /**
     * Resource 1003 is the one the catalogue's only purchase locks. It must stay locked, nothing
     * may count as purchased, and ads must stay on.
     */
    private void assertStillUnpaid() {
        OwnershipStore store = OwnershipStore.getInstance(editor);
        assertFalse(store.isIdAvailable(1003));
        assertFalse(store.hasAnyPurchased());
        assertTrue(store.showsAds());
    }

    @Test
    public void lockedItemAndPaidPaletteOpenThePaywall() {
        // Position 1 in each bar opens no paywall, while position 2 in either bar does.
        assertNull(tap(colors, 1));
        assertNull(tap(resources, 1));

        PaywallDialogFragment paywall = tap(resources, 2);
        assertNotNull(paywall);
        assertButtonsShown(paywall.getDialog());
        // The payload records which bar opened the paywall. For an item, width holds the position
        // and height is -1; for a palette it is the reverse.
        assertEquals(2, ((Dimensions) paywall.getPayload()).width);
        assertEquals(-1, ((Dimensions) paywall.getPayload()).height);
        // The paywall is dismissed before the next tap, so paywall() finds the new one rather than
        // the old one.
        closePaywall();

        paywall = tap(colors, 2);
        assertNotNull(paywall);
        assertEquals(-1, ((Dimensions) paywall.getPayload()).width);
        assertEquals(2, ((Dimensions) paywall.getPayload()).height);
    }

    @Test
    public void unlockRunsToNoSupportAndOkLetsItStartAgain() {
        Dialog dialog = tap(resources, 2).getDialog();
        AlertDialog error = runToError(dialog, R.id.button_unlock_everything);

        // Pressing OK on the error returns the paywall to its buttons without recording any
        // purchase.
        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertButtonsShown(dialog);
        assertStillUnpaid();

        // A second tap must start the proxy again, so the failed request leaves nothing that
        // blocks a retry.
        dialog.findViewById(R.id.button_unlock_everything).performClick();
        assertNotNull(shadowOf(editor).getNextStartedActivity());
    }

    @Test
    public void restoreRunsToNoSupport() {
        Dialog dialog = tap(resources, 2).getDialog();
        AlertDialog error = runToError(dialog, R.id.button_restore);

        error.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertButtonsShown(dialog);
        // The restore button keeps its label after the failed restore.
        assertEquals("Already purchased?", ((TextView) dialog.findViewById(R.id.button_restore)).getText().toString());
        assertStillUnpaid();
    }

    @Test
    public void purchaseCompleteSelectsTheItemThatOpenedThePaywall() throws Exception {
        PaywallDialogFragment paywall = tap(resources, 2);
        // The store must already report ownership when the paywall reports completion to the
        // editor, so the paid state is written first.
        StoreState.setPaid(editor);
        paywall.notifyComplete();
        shadowOf(Looper.getMainLooper()).idle();

        // The colour bar now shows the palettes of the once locked item.
        assertSame(MetadataDatabase.getInstance(editor).getImageResources()[2].getPalettes()[0], colors.getAdapter().getItem(0));
        closePaywall();
        // With the purchase recorded, the third palette no longer opens the paywall.
        assertNull(tap(colors, 2));
    }
}
