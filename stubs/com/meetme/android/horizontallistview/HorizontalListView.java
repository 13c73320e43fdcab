/*
 * Stand-in written for this project for the missing horizontal list library classes: the
 * horizontally scrolling list that GestureListener drives.
 */
package com.meetme.android.horizontallistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.EdgeEffect;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

/**
 * An AdapterView that lays out the adapter's views side by side, left to right, and scrolls them
 * horizontally. Scroll positions are x offsets in pixels from the left end of the content.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    /** The android:requiresFadingEdge flag value for horizontal edges. */
    private static final int FADING_EDGE_HORIZONTAL = 0x1000;

    /** The adapter, or null. */
    ListAdapter adapter;
    /** Gets taps that no item click listener handled; set through setOnClickListener. */
    View.OnClickListener onClickListener;
    /** Set when the current touch stopped a fling, so its tap or long press does not count. */
    boolean touchStoppedFling;
    /** Adapter index of the first child. */
    int firstPosition;
    /** Scroll x the next layout moves to; gestures, flings and scrollTo(int) change it. */
    int nextX;

    private int currentX;       // scroll x of the current layout
    private int firstLeft;      // content x of the first child's left edge
    private int maxX = Integer.MAX_VALUE;   // unknown until the last item has been laid out
    private int selected = INVALID_POSITION;
    private boolean dataChanged = true;
    private View pressedChild;
    private Drawable divider;
    private int dividerWidth;
    private ScrollState scrollState = ScrollState.SCROLL_STATE_IDLE;

    private final Scroller scroller;
    private final GestureDetector gestureDetector;
    private final EdgeEffect leftEdge, rightEdge;
    private final Rect hitRect = new Rect();
    // Views taken off screen, one queue per adapter view type.
    private final List<ArrayDeque<View>> recycled = new ArrayList<>();

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            invalidate();
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            onChanged();
        }
    };

    private final Runnable layoutRunnable = new Runnable() {
        @Override
        public void run() {
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener(this));
        leftEdge = new EdgeEffect(context);
        rightEdge = new EdgeEffect(context);
        setWillNotDraw(false);

        TypedArray values = context.obtainStyledAttributes(attrs, Styleable.HorizontalListView);
        divider = values.getDrawable(Styleable.HorizontalListView_android_divider);
        // Without a dividerWidth the divider's own width is used.
        int intrinsicWidth = divider == null ? 0 : Math.max(0, divider.getIntrinsicWidth());
        dividerWidth = values.getDimensionPixelSize(Styleable.HorizontalListView_dividerWidth, intrinsicWidth);
        if (values.hasValue(Styleable.HorizontalListView_android_fadingEdgeLength)) {
            setFadingEdgeLength(values.getDimensionPixelSize(Styleable.HorizontalListView_android_fadingEdgeLength, 0));
        }
        if (values.hasValue(Styleable.HorizontalListView_android_requiresFadingEdge)) {
            int edges = values.getInt(Styleable.HorizontalListView_android_requiresFadingEdge, 0);
            setHorizontalFadingEdgeEnabled((edges & FADING_EDGE_HORIZONTAL) != 0);
        }
        values.recycle();
    }

    /**
     * Asks the parents not to take the touch events away (GestureListener calls this with true
     * once the finger scrolls the list), or lets them have them again with false.
     */
    void requestParentDisallowIntercept(boolean disallowIntercept) {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(disallowIntercept);
        }
    }

    void setCurrentScrollState(ScrollState state) {
        scrollState = state;
    }

    /**
     * Handles the down event of a gesture: stops a running fling, remembering in touchStoppedFling
     * that this touch did so, and shows the child under the finger as pressed.
     */
    boolean onDown(MotionEvent event) {
        touchStoppedFling = !scroller.isFinished();
        scroller.forceFinished(true);
        setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
        clearPressedChild();
        int index = getChildIndex((int) event.getX(), (int) event.getY());
        if (!touchStoppedFling && index >= 0) {
            pressedChild = getChildAt(index);
            pressedChild.setPressed(true);
        }
        return true;
    }

    /**
     * Starts a fling; velocityX is positive when the finger moves right, which scrolls towards the
     * start of the list.
     */
    boolean onFling(MotionEvent start, MotionEvent end, float velocityX, float velocityY) {
        scroller.fling(nextX, 0, (int) -velocityX, 0, 0, maxX, 0, 0);
        setCurrentScrollState(ScrollState.SCROLL_STATE_FLING);
        requestLayout();
        return true;
    }

    /**
     * Clears the pressed state that the down event gave to a child.
     */
    void clearPressedChild() {
        if (pressedChild != null) {
            pressedChild.setPressed(false);
            pressedChild = null;
        }
    }

    /**
     * Pulls the edge glow when a drag by delta pixels (positive towards the end) has taken nextX
     * past either end of the content.
     */
    void pullEdges(int delta) {
        int width = getWidth();
        if (width <= 0) {
            return;
        }
        if (nextX < 0 && delta < 0) {
            leftEdge.onPull((float) -delta / width);
            postInvalidateOnAnimation();
        } else if (nextX > maxX && delta > 0) {
            rightEdge.onPull((float) delta / width);
            postInvalidateOnAnimation();
        }
    }

    /**
     * Returns the index of the child under the point (in this view's coordinates), or -1 if there
     * is none.
     */
    int getChildIndex(int x, int y) {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).getHitRect(hitRect);
            if (hitRect.contains(x, y)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Jumps to the scroll x offset, clamped to the content at the next layout.
     */
    public void scrollTo(int x) {
        scroller.forceFinished(true);
        setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
        nextX = x;
        requestLayout();
    }

    /**
     * Returns the scroll x offset, including a change that has not been laid out yet, so a value
     * given to scrollTo(int) reads back even while the list is hidden.
     */
    public int getCurrentScrollX() {
        return Math.max(0, Math.min(nextX, maxX));
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(observer);
        }
        this.adapter = adapter;
        recycled.clear();
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
            for (int i = 0; i < adapter.getViewTypeCount(); i++) {
                recycled.add(new ArrayDeque<View>());
            }
        }
        selected = INVALID_POSITION;
        scroller.forceFinished(true);
        setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
        nextX = 0;
        dataChanged = true;
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        int index = selected - firstPosition;
        return selected >= 0 && index >= 0 && index < getChildCount() ? getChildAt(index) : null;
    }

    /**
     * Marks the item as selected; it does not scroll.
     */
    @Override
    public void setSelection(int position) {
        selected = position;
        requestLayout();
    }

    @Override
    public int getSelectedItemPosition() {
        return selected;
    }

    @Override
    public long getSelectedItemId() {
        return selected >= 0 && selected < getCount() ? adapter.getItemId(selected) : INVALID_ROW_ID;
    }

    @Override
    public int getCount() {
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstPosition;
    }

    @Override
    public int getLastVisiblePosition() {
        return firstPosition + getChildCount() - 1;
    }

    @Override
    public int getPositionForView(View view) {
        int index = super.getPositionForView(view);
        return index == INVALID_POSITION ? INVALID_POSITION : firstPosition + index;
    }

    /**
     * Keeps the listener for taps that no item click listener handles (AdapterView itself would
     * throw here).
     */
    @Override
    public void setOnClickListener(View.OnClickListener listener) {
        onClickListener = listener;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            clearPressedChild();
            leftEdge.onRelease();
            rightEdge.onRelease();
            if (scroller.isFinished()) {
                setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
            }
            postInvalidateOnAnimation();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Without an exact height the list takes the height of its first item.
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        if (heightMode != MeasureSpec.EXACTLY && getCount() > 0) {
            boolean bound = getChildCount() == 0;
            View child = bound ? obtainView(0) : getChildAt(0);
            measureItem(child, heightMeasureSpec);
            int height = child.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            if (bound) {
                recycleView(child, 0);
            }
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        // Children are measured with the list's size, so they are built again.
        dataChanged = true;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (dataChanged || adapter == null) {
            // Rebuilt from the first item, keeping the scroll offset.
            dataChanged = false;
            clearPressedChild();
            removeAllViewsInLayout();
            firstPosition = 0;
            firstLeft = 0;
            maxX = Integer.MAX_VALUE;
            if (selected >= getCount()) {
                selected = INVALID_POSITION;
            }
        }
        if (adapter == null) {
            return;
        }

        if (scroller.computeScrollOffset()) {
            nextX = scroller.getCurrX();
        }
        int x = Math.max(0, Math.min(nextX, maxX));
        if (x != nextX) {
            scroller.forceFinished(true);
        }
        currentX = nextX = x;
        fill();
        // The end of the content may only have been found by this fill.
        if (currentX > maxX) {
            scroller.forceFinished(true);
            currentX = nextX = maxX;
            fill();
        }
        positionChildren();

        if (!scroller.isFinished()) {
            postOnAnimation(layoutRunnable);
        } else if (scrollState == ScrollState.SCROLL_STATE_FLING) {
            setCurrentScrollState(ScrollState.SCROLL_STATE_IDLE);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(layoutRunnable);
        super.onDetachedFromWindow();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (divider == null || dividerWidth <= 0) {
            return;
        }
        int count = getCount();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (i == 0 && firstPosition > 0) {
                drawDivider(canvas, child.getLeft() - dividerWidth);
            }
            if (firstPosition + i + 1 < count) {
                drawDivider(canvas, child.getRight());
            }
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        boolean animating = false;
        if (!leftEdge.isFinished()) {
            int saved = canvas.save();
            canvas.rotate(270);
            canvas.translate(-height - getPaddingTop(), 0);
            leftEdge.setSize(height, getWidth());
            animating = leftEdge.draw(canvas);
            canvas.restoreToCount(saved);
        }
        if (!rightEdge.isFinished()) {
            int saved = canvas.save();
            canvas.rotate(90);
            canvas.translate(getPaddingTop(), -getWidth());
            rightEdge.setSize(height, getWidth());
            animating |= rightEdge.draw(canvas);
            canvas.restoreToCount(saved);
        }
        if (animating) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    protected float getLeftFadingEdgeStrength() {
        return Math.min(1.0f, currentX / (float) Math.max(1, getHorizontalFadingEdgeLength()));
    }

    @Override
    protected float getRightFadingEdgeStrength() {
        if (maxX == Integer.MAX_VALUE) {
            return 1.0f;
        }
        float strength = (maxX - currentX) / (float) Math.max(1, getHorizontalFadingEdgeLength());
        return Math.max(0.0f, Math.min(1.0f, strength));
    }

    private void drawDivider(Canvas canvas, int left) {
        divider.setBounds(left, getPaddingTop(), left + dividerWidth, getHeight() - getPaddingBottom());
        divider.draw(canvas);
    }

    /**
     * Removes the children that have scrolled out of sight and adds the items that have come into
     * sight, for the scroll x in currentX.
     */
    private void fill() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        int count = adapter.getCount();

        removeRightChildren(width);
        removeLeftChildren();

        // Content x of the last child's right edge; with no children the next item starts at
        // firstLeft.
        int right = firstLeft - dividerWidth;
        for (int i = 0; i < getChildCount(); i++) {
            right += getChildAt(i).getMeasuredWidth() + dividerWidth;
        }
        while (right + dividerWidth < currentX + width && firstPosition + getChildCount() < count) {
            View child = addItem(firstPosition + getChildCount(), getChildCount());
            right += dividerWidth + child.getMeasuredWidth();
            // After a long jump the items passed on the way are dropped again.
            removeLeftChildren();
        }
        if (firstPosition + getChildCount() == count) {
            maxX = Math.max(0, right - width);
        }

        while (firstLeft - dividerWidth > currentX && firstPosition > 0) {
            View child = addItem(--firstPosition, 0);
            firstLeft -= dividerWidth + child.getMeasuredWidth();
            removeRightChildren(width);
        }
    }

    private void removeLeftChildren() {
        while (getChildCount() > 0 && firstLeft + getChildAt(0).getMeasuredWidth() <= currentX) {
            firstLeft += getChildAt(0).getMeasuredWidth() + dividerWidth;
            recycleChild(0, firstPosition++);
        }
    }

    private void removeRightChildren(int width) {
        int left = firstLeft;
        int index = 0;
        while (index < getChildCount() && left < currentX + width) {
            left += getChildAt(index++).getMeasuredWidth() + dividerWidth;
        }
        // Children from index on start at or past the right edge.
        while (getChildCount() > index) {
            recycleChild(getChildCount() - 1, firstPosition + getChildCount() - 1);
        }
    }

    private void positionChildren() {
        int heightSpec = MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY);
        int left = getPaddingLeft() + firstLeft - currentX;
        int top = getPaddingTop();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.isLayoutRequested()) {
                measureItem(child, heightSpec);
            }
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
            child.setSelected(firstPosition + i == selected);
            left += child.getMeasuredWidth() + dividerWidth;
        }
    }

    private View addItem(int position, int index) {
        View child = obtainView(position);
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
        }
        addViewInLayout(child, index, params, true);
        measureItem(child, MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
        return child;
    }

    /**
     * Measures an item view with the list's height spec; a wrap_content width is unlimited.
     */
    private void measureItem(View child, int heightSpec) {
        ViewGroup.LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = generateDefaultLayoutParams();
            child.setLayoutParams(params);
        }
        int widthSpec;
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            widthSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        } else {
            widthSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
                    getPaddingLeft() + getPaddingRight(), params.width);
        }
        child.measure(widthSpec, getChildMeasureSpec(heightSpec,
                getPaddingTop() + getPaddingBottom(), params.height));
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = type >= 0 && type < recycled.size() ? recycled.get(type).poll() : null;
        return adapter.getView(position, convertView, this);
    }

    private void recycleChild(int index, int position) {
        View child = getChildAt(index);
        if (child == pressedChild) {
            clearPressedChild();
        }
        removeViewInLayout(child);
        recycleView(child, position);
    }

    private void recycleView(View view, int position) {
        int type = adapter.getItemViewType(position);
        if (type >= 0 && type < recycled.size()) {
            recycled.get(type).offer(view);
        }
    }
}
