/*
 * Stand-in written for this project for the missing horizontal list library classes: the scroll
 * states of HorizontalListView.
 */
package com.meetme.android.horizontallistview;

/**
 * What a HorizontalListView is doing with its scroll position.
 */
enum ScrollState {
    /** Not moving. */
    SCROLL_STATE_IDLE,
    /** Following a finger that drags the list. */
    SCROLL_STATE_TOUCH_SCROLL,
    /** Moving on its own after a fling. */
    SCROLL_STATE_FLING
}
