/*
 * Hides and shows the status and navigation bars for one view by setting its system UI visibility
 * flags, and tracks whether they are visible. The constructor turns requestedFlags into three
 * masks. hide and show apply hideFlags or showFlags and record the request in toggled, while the
 * VisibilityListener built here reacts to the system's reply, updates visible and notifies the
 * SystemUiListener. attach must be called for that reply to arrive, and toggle decides by visible.
 */
package com.welvinia.monogram;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

/**
 * Helper class for system UI (i.e., visibility of navigation bar).
 *
 */
public class SystemUiHelper {

    private static SystemUiListener noOpListener = new NoOpSystemUiListener();

    Activity activity;
    View view;
    SystemUiListener listener;
    private int requestedFlags;
    int showFlags;
    int hideFlags;
    int triggerFlags;
    boolean visible = true;
    boolean toggled = true;
    private View.OnSystemUiVisibilityChangeListener visibilityListener;

    @SuppressLint("InlinedApi")
    private SystemUiHelper(Activity activity, View view, int requestedFlags) {
        this.listener = noOpListener;
        this.activity = activity;
        this.view = view;
        this.requestedFlags = requestedFlags;
        this.visibilityListener = new VisibilityListener(this);

        // With requestedFlags 0 the masks stay minimal: showing clears every flag, and hiding only
        // dims the bars with LOW_PROFILE.
        showFlags = 0;
        hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
        triggerFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

        if ((this.requestedFlags & 0x2) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN;
            triggerFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        // The mask 0x6 also matches bit 0x2, so requestedFlags 0x2 sets both the fullscreen and
        // the navigation flags, while 0x4 sets only the navigation ones.
        if ((this.requestedFlags & 0x6) != 0) {
            showFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            hideFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            triggerFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }
    }

    public static SystemUiHelper create(Activity activity, View view, int requestedFlags) {
        return new SystemUiHelper(activity, view, requestedFlags);
    }

    public void attach() {
        this.view.setOnSystemUiVisibilityChangeListener(visibilityListener);
    }

    public void setListener(SystemUiListener newListener) {
        // A null listener is replaced by the shared no-op one, so listener is never null when
        // VisibilityListener calls it.
        this.listener = newListener != null ? newListener : noOpListener;
    }

    public boolean isVisible() {
        return this.visible;
    }

    public void hide() {
        this.toggled = false;
        this.view.setSystemUiVisibility(this.hideFlags);
    }

    public void show() {
        this.toggled = true;
        this.view.setSystemUiVisibility(this.showFlags);
    }

    public void notifyVisibilityChanged() {
        this.toggled = true;
        visibilityListener.onSystemUiVisibilityChange(this.showFlags);
    }

    public void toggle() {
        if (isVisible()) {
            hide();
            return;
        }
        show();
    }

}
