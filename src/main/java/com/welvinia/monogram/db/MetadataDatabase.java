/*
 * Provides lazily loaded resource metadata from a prepackaged SQLite database managed by
 * SQLiteAssetHelper. A single shared instance delegates row reading to ResourceReader, passing the
 * entity codes 5, 7 and 6 for image, brush and style resources. Each resource array is read once
 * and cached in a field. Purchases are re-read on every call. Every read opens a readable
 * database, reads through it and closes it before returning.
 */
package com.welvinia.monogram.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.welvinia.monogram.resource.BrushResource;
import com.welvinia.monogram.resource.ImageResource;
import com.welvinia.monogram.resource.InAppPurchase;
import com.welvinia.monogram.resource.StyleResource;

import java.util.List;

public class MetadataDatabase extends com.readystatesoftware.sqliteasset.SQLiteAssetHelper {

    /**
     * Created on the first getInstance call and shared by all later callers.
     */
    private static MetadataDatabase instance;

    private ResourceReader reader;

    private ImageResource[] imageResources;
    private BrushResource[] brushResources;
    private StyleResource[] styleResources;

    /**
     * The application context is passed on, so the long-lived instance never holds the caller's
     * own context.
     */
    public static MetadataDatabase getInstance(Context context) {

        if(instance == null) {
            instance = new MetadataDatabase(context.getApplicationContext());
        }

        return instance;
    }

    private MetadataDatabase(Context context) {
        super(context, "metadata", null, 17);

        reader = new ResourceReader(context);
    }

    /**
     * A table with no rows still yields a non-null zero-length array, so it is cached and not
     * queried again.
     */
    public ImageResource[] getImageResources() {

        if(imageResources == null) {
            SQLiteDatabase db = getReadableDatabase();

            List<ImageResource> resList = reader.readResourcesOfType(db, 5);

            imageResources = new ImageResource[resList.size()];

            resList.toArray(imageResources);

            // The reader closes only its cursors, so the database handle is closed here after the
            // rows are copied into the array.
            db.close();
        }

        return imageResources;
    }

    public BrushResource[] getBrushResources() {
        if(brushResources == null) {
            SQLiteDatabase db = getReadableDatabase();

            List<BrushResource> resList = reader.readResourcesOfType(db, 7);

            brushResources = new BrushResource[resList.size()];

            resList.toArray(brushResources);

            db.close();
        }

        return brushResources;
    }

    public StyleResource[] getStyleResources() {
        if(styleResources == null) {
            SQLiteDatabase db = getReadableDatabase();

            List<StyleResource> resList = reader.readResourcesOfType(db, 6);

            styleResources = new StyleResource[resList.size()];

            resList.toArray(styleResources);

            db.close();
        }

        return styleResources;
    }

    /**
     * Not cached, unlike the resource arrays: each call runs the queries again and returns a new
     * list.
     */
    public List getPurchases() {
        SQLiteDatabase db = getReadableDatabase();

        List<InAppPurchase> purchases = reader.readPurchases(db);

        db.close();

        return purchases;
    }
}
