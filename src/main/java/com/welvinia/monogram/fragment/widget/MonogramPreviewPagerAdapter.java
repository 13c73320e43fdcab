/*
 * Supplies ViewPager pages, each showing one Monogram's preview image, from the list passed to the
 * constructor. instantiateItem inflates a page, attaches a BitmapFigure for the monogram's preview
 * path and records the page's SmartImageView in itemViews. destroyItem and recycleAll release
 * those views' bitmaps and drop them from the list. Because getItemPosition always returns
 * POSITION_NONE, a data change makes the pager rebuild every page rather than keep old ones.
 */
package com.welvinia.monogram.fragment.widget;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.graphics.figure.BitmapFigure;
import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.widget.SmartImageView;

import java.util.ArrayList;
import java.util.List;

public class MonogramPreviewPagerAdapter extends PagerAdapter {

    private List items;
    /**
     * SmartImageViews of the pages currently instantiated, kept so recycleAll can release them
     * all; entries are added in instantiateItem and removed in destroyItem or recycleAll.
     */
    private ArrayList itemViews;
    private Context context;
    private LayoutInflater inflater;

    public MonogramPreviewPagerAdapter(Context context, List items) {
        itemViews = new ArrayList();
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        this.items = items;
    }

    private void recycleView(SmartImageView view) {
        view.recycleBitmap();
        view.setFigure(null);
    }

    public void recycleAll() {
        // Walks from the end so that removing index i never shifts an entry that is still to be
        // visited.
        for (int i=itemViews.size() - 1; i>=0; i--) {
            SmartImageView view = (SmartImageView)itemViews.get(i);
            recycleView(view);
            itemViews.remove(i);
        }
    }

    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        SmartImageView imageView = (SmartImageView) view.findViewById(R.id.image_view_monogram_preview);

        recycleView(imageView);
        itemViews.remove(imageView);
        ((ViewPager) container).removeView(view);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // This works because instantiateItem returns the page's root view itself as the key
        // object.
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = inflater.inflate(R.layout.cell_monogram_preview,
                container, false);
        itemView.setId(position);
        Monogram monogram = (Monogram) items.get(position);
        BitmapFigure figure = new BitmapFigure(context, monogram.getPreviewPath(), false);
        SmartImageView imageView = (SmartImageView) itemView.findViewById(R.id.image_view_monogram_preview);
        imageView.setDisplayAnimation(1);
        imageView.setFigure(figure);
        itemViews.add(imageView);

        ((ViewPager) container).addView(itemView, 0);
        return itemView;
    }
}
