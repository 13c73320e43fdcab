package com.meetme.android.horizontallistview;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the gestures detected on a HorizontalListView back to that list view.
 */
class a extends GestureDetector.SimpleOnGestureListener {
	final HorizontalListView a;

	a(HorizontalListView listView) {
		this.a = listView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return a.a(e);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
		return a.a(e1, e2, velocityX, velocityY);
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		HorizontalListView.access$400(a, true);
		a.setCurrentScrollState(e.SCROLL_STATE_TOUCH_SCROLL);
		a.f();
		// distanceX is positive when the finger moves left.
		a.d += (int) distanceX;
		a.j(Math.round(distanceX));
		a.requestLayout();

		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		a.f();
		int childIndex = a.c((int) e.getX(), (int) e.getY());
		// Long presses and taps are ignored when no child is under the point or A is set.
		if (childIndex >= 0 && !a.A) {
			View itemView = a.getChildAt(childIndex);
			AdapterView.OnItemLongClickListener longClickListener = a.getOnItemLongClickListener();
			if (longClickListener != null) {
				// Adapter position is p plus the child index; for example, p 10 and child 2 give
				// position 12.
				int position = a.p + childIndex;
				// Haptic feedback plays only when the listener reports that it consumed the long
				// press.
				if (longClickListener.onItemLongClick(a, itemView, position, a.b_3.getItemId(position))) {
					a.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
			}
		}
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		a.f();

		AdapterView.OnItemClickListener clickListener = a.getOnItemClickListener();
		int childIndex = a.c((int) e.getX(), (int) e.getY());
		if (childIndex >= 0 && !a.A) {
			View itemView = a.getChildAt(childIndex);
			int position = a.p + childIndex;

			// Returns true only when an item click listener handled the tap; otherwise C, if set,
			// gets the click and the result is false.
			if (clickListener != null) {
				clickListener.onItemClick(a, itemView, position, a.b_3.getItemId(position));
				return true;
			}
		}

		if (a.C != null && !a.A) {
			a.C.onClick(a);
		}
		return false;
	}
}
