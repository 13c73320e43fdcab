package com.welvinia.monogram.fragment;

import com.welvinia.monogram.resource.Resource;

/**
 * Mutable holder with package-level fields. anchor and previous start at -1, outside any array
 * index, while the other ints start at 0.
 */
class SelectionState {
    Resource[] items;
    int count;
    int position;
    int target;
    int anchor = -1;
    int previous = -1;
    boolean dirty;
    boolean locked = false;
}
