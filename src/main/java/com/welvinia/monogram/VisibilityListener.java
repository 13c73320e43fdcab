/*
 * Turns the system's reported UI visibility into SystemUiHelper state. It hides the action bar and
 * makes the window fullscreen only when the helper last asked to hide and a trigger flag is set;
 * in every other case it restores the bars.
 */
package com.welvinia.monogram;

import android.view.View;
import android.view.WindowManager;

/**
 * Listens for change in visibility of system UI elements.
 *
 */
class VisibilityListener implements View.OnSystemUiVisibilityChangeListener {

    final SystemUiHelper helper;

    VisibilityListener(SystemUiHelper helper) {
        this.helper = helper;
    }

    @Override
    public void onSystemUiVisibilityChange(int visibility) {
        if (!this.helper.toggled && (visibility & this.helper.triggerFlags) != 0) {
            this.helper.activity.getActionBar().hide();
            this.helper.activity.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The listener is called before visible is updated, so a listener that calls isVisible
            // still sees the previous value.
            this.helper.listener.onVisibilityChanged(false);
            this.helper.visible = false;
            this.helper.toggled = false;
        }
        else {
            this.helper.view.setSystemUiVisibility(this.helper.showFlags);
            this.helper.activity.getActionBar().show();
            // Passing 0 as the value with FLAG_FULLSCREEN as the mask clears that one window flag
            // and leaves the others.
            this.helper.activity.getWindow().setFlags(
                    0,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            this.helper.listener.onVisibilityChanged(true);
            this.helper.visible = true;
            this.helper.toggled = true;
        }
    }

}
