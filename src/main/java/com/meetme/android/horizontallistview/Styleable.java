/*
 * Holds an attribute array and each attribute's position within it, so values resolved against
 * this array can be read by index; every index constant must match the array order.
 */
package com.meetme.android.horizontallistview;

public final class Styleable {
	public static final int[] HorizontalListView;
	public static final int HorizontalListView_android_divider;
	public static final int HorizontalListView_android_fadingEdgeLength = 0;
	public static final int HorizontalListView_android_requiresFadingEdge = 2;
	public static final int HorizontalListView_dividerWidth;
	
	static {
		HorizontalListView_android_divider = 1;
		HorizontalListView_dividerWidth = 3;
		HorizontalListView = new int[] {
			android.R.attr.fadingEdgeLength,
			android.R.attr.divider,
			android.R.attr.requiresFadingEdge,
			2130837511
		};
	}
}
