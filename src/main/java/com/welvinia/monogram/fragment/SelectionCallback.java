package com.welvinia.monogram.fragment;

/**
 * Reports selection changes, taps and removals by item id.
 */
public interface SelectionCallback {
    void onSelectionChanged(int[] selectedIds);
    void onItemTapped(int itemId);
    void onItemsRemoved(int[] removedItems);
}
