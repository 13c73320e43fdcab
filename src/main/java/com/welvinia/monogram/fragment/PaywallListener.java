/*
 * Called when a paywall purchase succeeds, receiving the paywall dialog itself.
 */
package com.welvinia.monogram.fragment;

import android.app.DialogFragment;

public interface PaywallListener {
    void onPurchaseComplete(DialogFragment dialog);
}
