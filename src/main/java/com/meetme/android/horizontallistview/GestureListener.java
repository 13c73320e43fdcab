package com.meetme.android.horizontallistview;

import android.view.GestureDetector;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Forwards the gestures detected on a HorizontalListView back to that list view.
 */
class GestureListener extends GestureDetector.SimpleOnGestureListener {
	final HorizontalListView listView;

	GestureListener(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return listView.onDown(e);
	}
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,	float velocityY) {
		return listView.onFling(e1, e2, velocityX, velocityY);
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		listView.requestParentDisallowIntercept(true);
		listView.setCurrentScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
		listView.clearPressedChild();
		// distanceX is positive when the finger moves left.
		listView.nextX += (int) distanceX;
		listView.pullEdges(Math.round(distanceX));
		listView.requestLayout();

		return true;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		listView.clearPressedChild();
		int childIndex = listView.getChildIndex((int) e.getX(), (int) e.getY());
		// Long presses and taps are ignored when no child is under the point or touchStoppedFling is set.
		if (childIndex >= 0 && !listView.touchStoppedFling) {
			View itemView = listView.getChildAt(childIndex);
			AdapterView.OnItemLongClickListener longClickListener = listView.getOnItemLongClickListener();
			if (longClickListener != null) {
				// Adapter position is firstPosition plus the child index; for example,
				// firstPosition 10 and child 2 give position 12.
				int position = listView.firstPosition + childIndex;
				// Haptic feedback plays only when the listener reports that it consumed the long
				// press.
				if (longClickListener.onItemLongClick(listView, itemView, position, listView.adapter.getItemId(position))) {
					listView.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS);
				}
			}
		}
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		listView.clearPressedChild();

		AdapterView.OnItemClickListener clickListener = listView.getOnItemClickListener();
		int childIndex = listView.getChildIndex((int) e.getX(), (int) e.getY());
		if (childIndex >= 0 && !listView.touchStoppedFling) {
			View itemView = listView.getChildAt(childIndex);
			int position = listView.firstPosition + childIndex;

			// Returns true only when an item click listener handled the tap; otherwise the list's
			// onClickListener, if set, gets the click and the result is false.
			if (clickListener != null) {
				clickListener.onItemClick(listView, itemView, position, listView.adapter.getItemId(position));
				return true;
			}
		}

		if (listView.onClickListener != null && !listView.touchStoppedFling) {
			listView.onClickListener.onClick(listView);
		}
		return false;
	}
}
