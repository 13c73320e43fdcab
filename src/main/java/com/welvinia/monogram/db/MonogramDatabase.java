/*
 * Stores user monograms as serialized text in one local table keyed by integer id. Access goes
 * through a single shared helper. getNextId supplies an id one above the current maximum.
 * saveMonogram updates the row with that id if it exists, or inserts it otherwise. getAllMonograms
 * parses every row back, with the newest id first. Each method opens and closes its own database
 * handle.
 */
package com.welvinia.monogram.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.welvinia.monogram.model.Monogram;

import java.util.ArrayList;
import java.util.List;

public class MonogramDatabase extends SQLiteOpenHelper {

    private static String databaseName = "monogram_db";
    /**
     * Raising this version runs onUpgrade, which discards all saved monograms.
     */
    private static int databaseVersion = 1;

    private static MonogramDatabase instance;

    public static MonogramDatabase getInstance(Context context) {
        if(instance == null) {
            instance = new MonogramDatabase(context.getApplicationContext());
        }

        return instance;
    }

    private MonogramDatabase(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * A negative monoId drops the WHERE clause and returns every row. Rows whose text
     * Monogram.parse rejects with null are skipped. An empty table gives an empty list.
     */
    private List<Monogram> queryMonograms(int monoId) {

        List<Monogram> monos = new ArrayList<Monogram>();

        // Ids are in descending order, so with ids 1, 3 and 7 the list comes back as 7, 3, 1.
        String query = "SELECT MonogramData" +
                " FROM Monogram" +
                (monoId > -1 ? " WHERE MonogramID = " + monoId : "") +
                " ORDER BY MonogramID DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst()) {

            do {
                String monoString = cursor.getString(0);

                Monogram mono = Monogram.parse(monoString);

                if(mono != null) {
                    monos.add(mono);
                }

            } while(cursor.moveToNext());
        }

        cursor.close();
        db.close();

        return monos;
    }

    /**
     * MAX yields one row even on an empty table, and its NULL is read by the SQLite cursor as 0,
     * so the first id handed out is 1.
     */
    public int getNextId() {

        String query = "SELECT MAX(MonogramID) AS MaxID" +
                " FROM Monogram";

        SQLiteDatabase db = getReadableDatabase();

        int id = 0;

        Cursor cursor = db.rawQuery(query, null);

        if(cursor.moveToFirst() ) {
            id = cursor.getInt(0);
        }

        cursor.close();

        db.close();

        // With ids 1, 2 and 5 this returns 6. Deleting 5 first would make it return 3, so the
        // highest id can be handed out again.
        return id + 1;
    }

    /**
     * An id with no matching row deletes nothing and raises no error.
     */
    public void deleteMonogram(int monoId) {
        String query = "DELETE FROM Monogram" +
                " WHERE MonogramID = " + monoId;

        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(query);
        db.close();
    }

    /**
     * The text written by Monogram.toString is what queryMonograms later passes to Monogram.parse,
     * so the two must round-trip. VersionCreated is set to 17 on both insert and update, replacing
     * any earlier value.
     */
    public void saveMonogram(Monogram monogram) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("MonogramID", monogram.getMonogramId());
        values.put("MonogramData", monogram.toString());
        values.put("VersionCreated", 17);

        String query = "SELECT MonogramID" +
                " FROM Monogram WHERE MonogramID = " + monogram.getMonogramId();

        Cursor cursor = db.rawQuery(query, null);

        // The existence check runs on the same writable handle, just before the update or insert.
        if(cursor.moveToFirst()) {
            //if monogram exists, update it instead
            db.update(
                    "Monogram",
                    values,
                    "MonogramID = ?",
                    new String[]{String.valueOf(monogram.getMonogramId())});
        }
        else {
            // The insert keeps the caller's MonogramID rather than letting SQLite assign one.
            db.insert(
                    "Monogram",
                    null,
                    values);
        }

        cursor.close();

        db.close();
    }

    public List<Monogram> getAllMonograms() {
        // -1 selects every row.
        return queryMonograms(-1);
    }

    @Override
    public void onCreate( SQLiteDatabase db) {

        // MonogramID INTEGER PRIMARY KEY aliases the rowid, and ids are supplied explicitly
        // through getNextId.
        String query = "CREATE TABLE Monogram (" +
                "MonogramID INTEGER PRIMARY KEY, " +
                "MonogramData TEXT, " +
                "VersionCreated INTEGER" +
                ")";

        db.execSQL(query);
    }

    /**
     * Any version change drops the Monogram table, and every saved monogram with it, then
     * creates it again empty.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {

        String query = "DROP TABLE Monogram";

        db.execSQL(query);
        onCreate(db);
    }
}
