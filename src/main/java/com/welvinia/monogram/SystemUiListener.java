package com.welvinia.monogram;

/**
 * Listener for changes in visibility of system UI (i.e., navigation bar).
 *
 */
public interface SystemUiListener {
    /**
     * Receives false after the bars are hidden and true after they are shown.
     */
    void onVisibilityChanged(boolean visible);
}
