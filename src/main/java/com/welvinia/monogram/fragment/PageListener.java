package com.welvinia.monogram.fragment;

/**
 * Receives page selection events, plus a hook to initialize the host activity.
 */
public interface PageListener {
    void onPageSelected(int position);
    void initializeActivity();
}
