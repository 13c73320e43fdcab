package com.welvinia.monogram.fragment;

/**
 * Hears when the editor becomes busy and when it is idle again.
 */
public interface PageNavigationListener {
    void onBusy();
    void onIdle();
}
