package com.welvinia.monogram.fragment;

/**
 * Receives page selection events and taps on a page.
 */
public interface PageListener {
    void onPageSelected(int position);
    void onPageTapped();
}
