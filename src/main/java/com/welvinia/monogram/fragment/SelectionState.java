package com.welvinia.monogram.fragment;

import com.welvinia.monogram.resource.Resource;

/**
 * Mutable holder with package-level fields. selectedItem and selectedSubItem start at -1,
 * outside any array index, while the other ints start at 0.
 */
class SelectionState {
    Resource[] items;
    int resourcesScrollX;
    int colorsScrollX;
    int defaultItem;
    int selectedItem = -1;
    int selectedSubItem = -1;
    boolean subItemPicked;
    boolean locked = false;
}
