/*
 * Converts rows of the metadata tables into Resource subclasses, Palette objects and InAppPurchase
 * objects. readResourcesOfType selects ZRESOURCE rows of one entity code, builds the matching
 * subclass and runs a nested ZPALETTE query for each row. readPurchases reads purchase codes and
 * collects the resource ids linked to each one through a join table. The caller owns the database
 * handle and closes it, while this class closes only its cursors. The order of palettes depends on
 * OwnershipStore's purchase state at the moment of reading.
 */
package com.welvinia.monogram.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.monogram.resource.BrushResource;
import com.welvinia.monogram.resource.ImageResource;
import com.welvinia.monogram.resource.InAppPurchase;
import com.welvinia.monogram.resource.Palette;
import com.welvinia.monogram.resource.Resource;
import com.welvinia.monogram.resource.StyleResource;
import com.welvinia.monogram.store.OwnershipStore;
import com.welvinia.monogram.util.ColorUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Package-private and used by MetadataDatabase.
 */
class ResourceReader {

    /**
     * Kept for the OwnershipStore lookup in readPalettes.
     */
    private Context context;

    ResourceReader(Context context) {
        this.context = context.getApplicationContext();
    }

    /**
     * -1 turns off the Z_PK filter, so every row of the entity is returned. The raw List holds
     * whichever subclass the code maps to.
     */
    List readResourcesOfType(SQLiteDatabase db, int entity) {
        return readResources(db, entity, -1);
    }

    /**
     * Builds one InAppPurchase per ZINAPPPURCHASE row, in the order the query returns them, since
     * it has no ORDER BY.
     */
    List readPurchases(SQLiteDatabase db) {
        List<InAppPurchase> purchases = new ArrayList<>();

        Cursor cursor = db.rawQuery("SELECT Z_PK, ZIAPCODE FROM ZINAPPPURCHASE", null);

        int id;

        if(cursor.moveToFirst()) {

            do {

                id = cursor.getInt(0);

                // Runs a nested query per purchase while the outer cursor stays open.
                List<Integer> resourceIds = readPurchaseResourceIds(db, id);

                int size = resourceIds.size();

                // Converts to an int array. A purchase with no linked rows gets a zero-length
                // array, not null.
                int[] resIds = new int[size];

                for(int i = 0; i < size; ++i) {
                    resIds[i] = resourceIds.get(i);
                }

                InAppPurchase iap = new InAppPurchase();
                iap.setCode(cursor.getString(1));
                iap.setResourceIds(resIds);

                purchases.add(iap);

            } while(cursor.moveToNext());
        }

        cursor.close();

        return purchases;
    }

    /**
     * Returns the Z_4RESOURCES values of the join rows whose Z_2INAPPPURCHASES equals the
     * purchase's Z_PK.
     */
    private List<Integer> readPurchaseResourceIds(SQLiteDatabase db, int id) {

        List<Integer> resourceIds = new ArrayList<>();

        Cursor cursor = db.rawQuery(
                "SELECT Z_4RESOURCES FROM Z_4INAPPPURCHASES WHERE Z_2INAPPPURCHASES = " + id,
                null
        );

        if(cursor.moveToFirst()) {

            do {
                resourceIds.add(cursor.getInt(0));

            } while(cursor.moveToNext());
        }

        cursor.close();

        return resourceIds;
    }

    private List readPalettes(SQLiteDatabase db, int resourceId) {

        List<Palette> palettes = new ArrayList<>();

        // with nothing purchased, free palettes are listed first
        boolean freeFirst = !OwnershipStore.getInstance(context).hasAnyPurchased();

        // When freeFirst is true the clause is "ORDER BY ZISFREE DESC, ZORDER", so free palettes
        // come first and each group is sorted by ZORDER. Otherwise only ZORDER applies.
        Cursor cursor = db.rawQuery(
                "SELECT " +
                "ZCOLOR0, ZCOLOR1, ZCOLOR2, ZCOLOR3, ZCOLOR4, ZCOLOR5, ZCOLOR6, ZCOLOR7, ZCOLOR8, ZISFREE, ZISDEFAULT, ZCOUNTNEW, ZORDER" +
                " FROM ZPALETTE WHERE ZRESOURCE = " + resourceId + " ORDER BY " + (freeFirst ? "ZISFREE DESC, " : "") + "ZORDER",
                null);

        if(cursor.moveToFirst()) {

            do {
                Palette palette = new Palette();

                // The nine color columns fill slots 0 to 8. Palette allocates ten slots, so slot 9
                // keeps 0.
                palette.setColor(0, ColorUtils.parseColor(cursor.getString(0)));
                palette.setColor(1, ColorUtils.parseColor(cursor.getString(1)));
                palette.setColor(2, ColorUtils.parseColor(cursor.getString(2)));
                palette.setColor(3, ColorUtils.parseColor(cursor.getString(3)));
                palette.setColor(4, ColorUtils.parseColor(cursor.getString(4)));
                palette.setColor(5, ColorUtils.parseColor(cursor.getString(5)));
                palette.setColor(6, ColorUtils.parseColor(cursor.getString(6)));
                palette.setColor(7, ColorUtils.parseColor(cursor.getString(7)));
                palette.setColor(8, ColorUtils.parseColor(cursor.getString(8)));

                // Any value above zero counts as true.
                palette.setFree(cursor.getInt(9) > 0);
                palette.setDefault(cursor.getInt(10) > 0);
                palette.setCountNew(cursor.getInt(11));
                palette.setOrder(cursor.getInt(12));

                palettes.add(palette);

            } while(cursor.moveToNext());
        }

        cursor.close();

        return palettes;

    }

    /**
     * Callers pass resourceId -1, which omits the Z_PK filter. Rows are ordered by ZORDER.
     */
    private List readResources(SQLiteDatabase db, int entity, int resourceId) {

        List resources = new ArrayList();

        int id;

        Cursor cursor = db.rawQuery("SELECT " +
                "Z_PK, ZCOUNTNEW, ZISDUMMY, ZISSLOW, ZJSONPROPERTIES, ZORDER, ZTHUMBNAILWIDTH, ZUID, ZUSESSHAREDPALETTES" +
                " FROM ZRESOURCE"
                + " WHERE Z_ENT = " + entity
                + (resourceId > -1 ? " AND Z_PK = " + resourceId : "")
                + " ORDER BY ZORDER",
                null);

        if(cursor.moveToFirst()) {

            do {
                // Only entity codes 5, 6 and 7 produce an object. MetadataDatabase passes only
                // these codes.
                Resource res = null;

                // Z_ENT values of the resource entities
                switch (entity) {

                    case 5:
                        res = new ImageResource();
                        break;

                    case 6:
                        res = new StyleResource();
                        break;

                    case 7:
                        res = new BrushResource();
                        break;
                }

                // Cursor indexes follow the SELECT column order. Index 0, Z_PK, is read further
                // down for the palette lookup.
                res.setCountNew(cursor.getInt(1));
                res.setDummy(cursor.getInt(2) > 0);
                res.setSlow(cursor.getInt(3) > 0);
                // The blob is decoded with the platform default charset, and the subclass wraps
                // the text in its descriptor reference.
                res.setJsonProperties(new String(cursor.getBlob(4)));
                res.setOrder(cursor.getInt(5));
                res.setThumbnailWidth(cursor.getFloat(6));
                res.setUid(cursor.getInt(7));
                res.setUsesSharedPalettes(cursor.getInt(8) > 0);

                id = cursor.getInt(0);

                // ZPALETTE rows are matched by their ZRESOURCE column against this Z_PK.
                List<Palette> palettesList = readPalettes(db, id);

                Palette[] palettes = new Palette[palettesList.size()];

                palettesList.toArray(palettes);

                res.setPalettes(palettes);

                resources.add(res);

            } while(cursor.moveToNext());
        }

        cursor.close();

        return resources;
    }
}
