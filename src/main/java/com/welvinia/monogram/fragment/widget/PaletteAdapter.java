/*
 * Lists the palettes of one Resource category as cells with a "new" badge, a paid badge and a
 * tiled colour preview. The item array always comes from the category through setCategory, and a
 * direct setItems call throws. Each bind of a cell runs consumeNewBadge, which counts down a
 * per-palette counter stored in SharedPreferences. A palette is therefore marked new for a limited
 * number of binds that carries across runs, and a palette once marked stays marked for this
 * adapter's lifetime.
 */
package com.welvinia.monogram.fragment.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.fragment.shaping.TileLayout;
import com.welvinia.monogram.resource.Palette;
import com.welvinia.monogram.resource.Resource;
import com.welvinia.monogram.store.OwnershipStore;
import com.welvinia.monogram.widget.PaletteView;

import java.util.ArrayList;

public class PaletteAdapter extends ObjectArrayAdapter {
    private Context context;
    private LayoutInflater inflater;
    private Resource category;
    /**
     * Palettes that have shown the badge while this adapter lives; they keep the badge even after
     * their stored counter reaches zero.
     */
    private ArrayList newPalettes;

    private boolean allUnlocked;

    public PaletteAdapter(Context context, Resource category) {
        // Starts with no array and fills it from the category; setCategory calls the base setItems
        // directly and so bypasses the throwing override below.
        super(null);
        setCategory(category);
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        newPalettes = new ArrayList();
    }

    // Decrements the stored "new" counter of the palette; returns whether the new badge is shown.
    private boolean consumeNewBadge(Palette palette) {
        if (category == null) { return false; }

        // Example: with countNew 2 and no stored key, the default 2 is read, the palette joins
        // newPalettes, 1 is stored and true is returned. The next bind stores 0 and still returns
        // true through newPalettes. Later binds skip the block, because countNew is then 0.
        int count = palette.getCountNew();

        boolean isNew = newPalettes.contains(palette);

        if (count > 0) {
            SharedPreferences prefs =
                    context.getSharedPreferences("Resources",
                            Context.MODE_PRIVATE);

            // The key is the category uid and the palette order, e.g. uid 12 and order 3 give
            // "12p3", apart from the resource keys that ResourceAdapter keeps in the same file.
            String key = category.getUid() + "p" + palette.getOrder();
            // A stored value replaces the palette's own count, so the countdown carries on across
            // runs.
            count = prefs.getInt(key, count);

            if (count > 0) {
                if (!isNew) {
                    newPalettes.add(palette);
                    isNew = true;
                }

                count -= 1;

                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt(key, count);
                editor.commit();
            }

            // Writes the count back even when the stored value was already zero, so later binds
            // skip the preferences read.
            palette.setCountNew(count);
        }

        return count > 0 || isNew;
    }

    public void setCategory(Resource category) {
        this.category = category;
        super.setItems(category == null ? null : category.getPalettes());
    }

    public void setAllUnlocked(boolean value) {
        allUnlocked = value;
        // Notifies observers so that visible cells are rebound and their paid badges are
        // recomputed.
        notifyDataSetInvalidated();
    }

    public void setItemsUnsupported(Palette[] palettes)
    {
        String message = "The " + PaletteAdapter.class.getSimpleName() +
                " does not support direct item setting.";
        throw new IllegalStateException(message);
    }

    @Override
    public void setItems(Object[] palettes)
    {
        setItemsUnsupported((Palette[])palettes);
    }

    public View getView (int position, View convertView, ViewGroup parent) {
        View itemView = null;

        if (convertView == null) {
            itemView = inflater.inflate(R.layout.cell_palette_thumbnail,
                    parent, false);
        } else {
            itemView = convertView;
        }

        Palette palette = (Palette) getItem(position);

        ImageView newImageView = (ImageView) itemView.findViewById(R.id.image_view_new_palette);
        if (consumeNewBadge(palette)) {
            newImageView.setVisibility(View.VISIBLE);
        } else {
            newImageView.setVisibility(View.GONE);
        }

        ImageView paidImageView = (ImageView) itemView.findViewById(R.id.image_view_paid_palette);
        // The paid badge shows only when nothing is unlocked, no purchase exists and the palette
        // is not free.
        if (!allUnlocked && !OwnershipStore.getInstance(context).hasAnyPurchased() && !palette.isFree()) {
            paidImageView.setVisibility(View.VISIBLE);
        } else {
            paidImageView.setVisibility(View.GONE);
        }

        PaletteView paletteView = (PaletteView) itemView.findViewById(R.id.palette_view_color);
        paletteView.setPalette(TileLayout.layoutTiles(palette));

        return itemView;
    }

}
