/*
 * Resumes a selection in the editor bars after a paywall purchase. The adapters are refreshed so
 * newly available items redraw. Then the payload's width replays an item pick and its height
 * replays a shade pick, where -1 means none.
 */
package com.welvinia.monogram.fragment;

import android.app.DialogFragment;

/**
 * Specialized paywall callback for {@link EditorBarsFragment}
 */
class EditorBarsPaywallListener implements PaywallListener {
    final EditorBarsFragment editorBars;

    EditorBarsPaywallListener(EditorBarsFragment editorBars) {
        this.editorBars = editorBars;
    }

    @Override
    public void onPurchaseComplete(DialogFragment origin) {
        editorBars.refreshAdapters();

        Object payload = ((PaywallDialogFragment) origin).getPayload();
        Dimensions dimensions = (Dimensions) payload;

        if (dimensions.width > -1)
            editorBars.selectItem(dimensions.width, true);
        if (dimensions.height > -1)
            editorBars.selectColor(dimensions.height, true);
    }
}
