/*
 * Receives button clicks, cancel and dismiss from a dialog fragment, which passes itself so one
 * receiver can tell dialogs apart.
 */
package com.welvinia.monogram.fragment;

import android.app.DialogFragment;

public interface DialogResultListener {
    void onPositiveClick(DialogFragment dialog);
    void onNegativeClick(DialogFragment dialog);
    void onNeutralClick(DialogFragment dialog);
    void onCancelled(DialogFragment dialog);
    void onDismissed(DialogFragment dialog);
}
