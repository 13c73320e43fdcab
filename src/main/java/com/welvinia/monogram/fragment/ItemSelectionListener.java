package com.welvinia.monogram.fragment;

import com.welvinia.monogram.resource.Resource;

/**
 * Callbacks for changes to a selection of Resource items: selecting or toggling an item, and
 * changing the open tab.
 */
public interface ItemSelectionListener {
    /**
     * Called when the selection has changed.
     *
     * @param tab the tab the item belongs to
     * @param resource the item that has been selected
     * @param colors the colors of the selected palette, or null
     * @param changed whether or not the selection has changed.
     */
    void onItemSelected(int tab, Resource resource, int[] colors, boolean changed);

    /**
     * Called when the open tab has changed.
     *
     * @param oldTab the tab that was open before
     * @param newTab the tab that is open now, or 0 for none
     */
    void onTabChanged(int oldTab, int newTab);
}
