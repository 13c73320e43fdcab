/*
 * Base adapter over a plain Object array. Subclasses supply getView and can swap the array through
 * setItems, which notifies observers.
 */
package com.welvinia.monogram.fragment.widget;

import android.widget.BaseAdapter;

public abstract class ObjectArrayAdapter extends BaseAdapter {
    private Object[] items;

    public ObjectArrayAdapter(Object[] items) {
        this.items = items;
    }

    public void setItems(Object[] items) {
        this.items = items;
        this.notifyDataSetChanged();
    }

    public int getCount() {
        // A null array counts as empty, which lets a subclass start with no items.
        return items == null ? 0 : items.length;

    }

    public Object getItem(int position) {
        return items[position];
    }

    public long getItemId(int position) { return position;};
}
