package com.welvinia.monogram.fragment;

import com.welvinia.monogram.resource.Resource;

/**
 * Callbacks for changes to a selection of Resource items: selecting or toggling an item, and
 * moving an item to a new position.
 */
public interface ItemSelectionListener {
    /**
     * Called when the selection has changed.
     *
     * @param itemId the item Id
     * @param ref the reference to the item that has been selected
     * @param selection the current selection
     * @param toggled whether or not the selection has been toggled.
     */
    void onItemSelected(int itemId, Resource ref, int[] selection, boolean toggled);

    /**
     * Called when the position has been moved.
     *
     * @param oldPosition the old position of the object
     * @param newPosition the new position of the object
     */
    void onItemMoved(int oldPosition, int newPosition);
}
