/*
 * Shows an array of Resource items as thumbnail cells, each with a new badge, a paid badge and an
 * image named from the resource uid plus a density suffix. Cells are 80 dp tall, and their width
 * defaults to 80 dp unless the resource gives its own thumbnail width in dp. The new badge uses
 * the same SharedPreferences countdown as PaletteAdapter. The paid badge follows OwnershipStore's
 * availability check for the uid.
 */
package com.welvinia.monogram.fragment.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.graphics.figure.BitmapFigure;
import com.welvinia.monogram.resource.Resource;
import com.welvinia.monogram.store.OwnershipStore;
import com.welvinia.monogram.widget.SmartImageView;

import java.util.ArrayList;

public class ResourceAdapter extends ObjectArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    /**
     * Resources that have shown the new badge while this adapter lives; they stay badged after
     * their stored counter reaches zero.
     */
    private ArrayList newResources;

    private int defaultWidth;
    private int itemHeight;

    public ResourceAdapter(Context context, Resource[] resources) {
        super(resources);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        newResources = new ArrayList();

        defaultWidth = Math.round(dpToPx(80.0f));
        itemHeight = Math.round(dpToPx(80.0f));
    }

    /**
     * Rounds the pixel value, and callers round it again into ints; for example, 80 dp at density
     * 1.5 gives 120.
     */
    private float dpToPx(float dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics()));
    }

    @SuppressLint("InlinedApi")
    @Override
    public View getView (int position, View convertView, ViewGroup parent) {
        View itemView = null;

        int width = defaultWidth;

        if (convertView == null) {
            itemView = inflater.inflate(R.layout.cell_resource_thumbnail,
                    parent, false);
            // The height is set only on freshly inflated cells, because reused cells already carry
            // it.
            itemView.getLayoutParams().height = itemHeight;

        } else {
            itemView = convertView;
        }

        Resource resource = (Resource) getItem(position);
        // A thumbnail width of zero or less keeps the 80 dp default.
        if (resource.getThumbnailWidth() > 0.0f) {
            width = Math.round(dpToPx(resource.getThumbnailWidth()));
        }

        ImageView imageView = (ImageView) itemView.findViewById(R.id.image_view_new_resource);

        if (consumeNewBadge(resource)) {
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setVisibility(View.GONE);
        }

        imageView = (ImageView) itemView.findViewById(R.id.image_view_paid_resource);
        // The paid badge is hidden exactly when OwnershipStore reports the uid as available.
        if (OwnershipStore.getInstance(context).isIdAvailable(resource.getUid())) {
            imageView.setVisibility(View.GONE);
        } else {
            imageView.setVisibility(View.VISIBLE);
        }

        SmartImageView smartImageView =
                (SmartImageView) itemView.findViewById(R.id.image_view_resource);

        smartImageView.setContentDescription("Resource-" + position);

        ViewGroup.LayoutParams params = itemView.getLayoutParams();
        // Only a changed width triggers requestLayout, so rebinding a cell to a resource of the
        // same width avoids a layout pass.
        if (params.width != width) {
            params.width = width;
            smartImageView.requestLayout();
        }
        // Pick the image density suffix from the cell height in pixels.
        String suffix = "@3x.png";
        switch(params.height) {
            case 80:
                suffix = ".png";
                break;
            case 160:
                suffix = "@2x.png";
                break;
        }
        String imageName = resource.getUid() + suffix;

        BitmapFigure figure = new BitmapFigure(smartImageView.getContext(), imageName,
                true);
        figure.setScale(1.0f);
        smartImageView.loadFigureWithPlaceholder(figure,
                R.drawable.placeholder);

        return itemView;
    }

    // Decrements the stored "new" counter of the resource; returns whether the new badge is shown.
    private boolean consumeNewBadge(Resource resource) {
        // Each bind while the stored counter is positive lowers it by one and marks the resource
        // new for this adapter's lifetime; when countNew is 0, no preferences are read.
        int count = resource.getCountNew();

        boolean isNew = newResources.contains(resource);

        if (count > 0) {
            SharedPreferences prefs =
                    context.getSharedPreferences("Resources",
                            Context.MODE_PRIVATE);

            // The key is the uid and the order, e.g. uid 12 and order 3 give "12_3", in the same
            // "Resources" preferences that PaletteAdapter uses.
            String key = resource.getUid() + "_" + resource.getOrder();
            count = prefs.getInt(key, count);

            if (count > 0) {
                if (!isNew) {
                    newResources.add(resource);
                    isNew = true;
                }

                count -= 1;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, count);
                editor.commit();
            }

            resource.setCountNew(count);
        }

        return count > 0 || isNew;
    }
}
