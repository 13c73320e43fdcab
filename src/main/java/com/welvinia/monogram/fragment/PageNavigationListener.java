package com.welvinia.monogram.fragment;

/**
 * Receives requests to move to the previous or the next page.
 */
public interface PageNavigationListener {
    void onPrevious();
    void onNext();
}
