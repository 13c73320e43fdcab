/*
 * Shows one square thumbnail cell: it inflates cell_monogram_thumbnail, sizes it from
 * ScreenMetrics and shows the bitmap named by setImageName in a SmartImageView, with an overlay
 * layer toggled by setActivated. The bitmap follows window visibility. A new name loads at once
 * only while the window is visible, becoming visible reloads the current name, and becoming hidden
 * recycles the image view's bitmap.
 */
package com.welvinia.monogram.fragment.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.graphics.figure.BitmapFigure;
import com.welvinia.monogram.util.ScreenMetrics;
import com.welvinia.monogram.widget.SmartImageView;

public class MonogramThumbnailView extends FrameLayout {
    private SmartImageView imageView;
    private FrameLayout overlayLayout;

    /**
     * This class keeps its own activated flag; isActivated reports this field, and setActivated
     * keeps the overlay visibility in step with it.
     */
    private boolean activated;

    private String imageName;

    public MonogramThumbnailView(Context context)
    {
        super (context);
        initViews();
    }

    public MonogramThumbnailView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        initViews();
    }

    private void updateFigure() {
        // A fresh BitmapFigure is created on each call, so every return to visibility reloads the
        // image from imageName.
        BitmapFigure figure = new BitmapFigure(getContext(), imageName, false);
        imageView.setFigure(figure);
    }

    public void initViews(){
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.cell_monogram_thumbnail,
                this, false);
        // Inflating against this parent without attaching gives the child FrameLayout params,
        // which are then resized below before the child is added.
        addView(view);

        ScreenMetrics metrics = ScreenMetrics.getInstance(getContext());

        ViewGroup.LayoutParams params =  view.getLayoutParams();
        // Every cell is the grid's square cell size from ScreenMetrics, whatever the image size.
        params.width = metrics.getItemWidth();
        params.height = metrics.getItemWidth();

        imageView = (SmartImageView) view.findViewById(R.id.image_view_monogram);
        imageView.setDisplayAnimation(1);

        overlayLayout = (FrameLayout) view.findViewById(R.id.layout_overlay);
    }

    public void setImageName(String name) {
        if (name != null && !name.equals(imageName)) {
            imageName = name;
            // Only load the bitmap while the window is shown; otherwise it loads on visibility change.
            if (this.getWindowVisibility() == VISIBLE) { updateFigure(); }
        }
    }

    @Override
    public boolean isActivated() { return activated; }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);

        if (visibility == VISIBLE) {
            updateFigure();
        } else {
            imageView.recycleBitmap();
        }
    }

    @Override
    public void setActivated(boolean activated) {
        // Does nothing when the state is unchanged; the overlay is visible only while the cell is
        // activated.
        if (activated != this.activated) {
            this.activated = activated;
            overlayLayout.setVisibility(this.activated ? VISIBLE : INVISIBLE);
        }

    }
}
