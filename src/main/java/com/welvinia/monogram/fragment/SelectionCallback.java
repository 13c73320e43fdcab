package com.welvinia.monogram.fragment;

/**
 * Reports share requests for a selection, taps and removals by grid position.
 */
public interface SelectionCallback {
    void onShareRequested(int[] positions);
    void onItemTapped(int position);
    void onItemsRemoved(int[] positions);
}
