/*
 * Binds Monogram items to square MonogramThumbnailView cells for an adapter-backed list or grid,
 * and reuses a recycled cell when the framework passes one.
 */
package com.welvinia.monogram.fragment.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.welvinia.monogram.model.Monogram;

import java.util.List;

public class MonogramThumbnailAdapter extends ArrayAdapter {

    public MonogramThumbnailAdapter(Context context, List objects) {
        super(context, 0, objects);
    }

    public View getView (int position, View convertView, ViewGroup parent) {
        MonogramThumbnailView itemView = null;

        if (convertView == null) {
            itemView = new MonogramThumbnailView(getContext());
        } else {
            itemView = (MonogramThumbnailView) convertView;
        }

        Monogram monogram = (Monogram) getItem(position);
        // setImageName ignores a name equal to the current one, so rebinding a reused cell to the
        // same monogram does not reload its bitmap.
        itemView.setImageName(monogram.getThumbnailPath());

        return itemView;
    }
}
