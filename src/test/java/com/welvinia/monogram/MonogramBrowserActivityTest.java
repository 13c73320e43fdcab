/*
 * Tests the design browser and the storage behind it under Robolectric. addDesign writes a design
 * the way the editor leaves it: an id, preview and thumbnail files, and a row. open builds
 * MonogramBrowserActivity and waits until loading ends and the grid has one cell per design. tap
 * and long-press drive the grid, and actionMode reads the fragment's private action mode. Tests
 * cover loading order and the removal of unused background files, the empty state, opening the
 * viewer, sharing and deleting through the action mode, and the about dialog's links. They also
 * cover MonogramDatabase id allocation, updates and an upgrade.
 */
package com.welvinia.monogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.ActionMode;
import android.view.Menu;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvinia.monogram.db.MonogramDatabase;
import com.welvinia.monogram.fragment.MonogramBrowserFragment;
import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.model.BackgroundResource;
import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.util.BitmapUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonogramBrowserActivityTest {
    MonogramApplication app;

    /** Saves a design as the editor leaves it: a row plus its preview and thumbnail files. */
    static Monogram addDesign(MonogramApplication app, int versionCreated) {
        Monogram monogram = new Monogram();
        // The id comes first because the preview and thumbnail paths are derived from it.
        app.assignNewId(monogram);
        monogram.setPreviewPath(app.getPreviewPath(monogram.getMonogramId()));
        monogram.setThumbnailPath(app.getThumbnailPath(monogram.getMonogramId()));
        monogram.setVersionCreated(versionCreated);
        // Any small bitmap will do; the files only need to exist and decode.
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff336699);
        assertTrue(BitmapUtils.saveBitmap(bitmap, monogram.getPreviewPath()));
        assertTrue(BitmapUtils.saveBitmap(bitmap, monogram.getThumbnailPath()));
        app.addMonogram(monogram);
        return monogram;
    }

    @Before
    public void setUp() {
        TestApp.reset();
        app = (MonogramApplication) RuntimeEnvironment.getApplication();
    }

    MonogramBrowserActivity open() {
        MonogramBrowserActivity activity = Robolectric.buildActivity(MonogramBrowserActivity.class).setup().get();
        GridView grid = grid(activity);
        // Waits until the load task has cleared and the grid shows every design; with three
        // designs that means three cells.
        assertTrue(Settle.until(() -> activity.initTask == null && grid.getChildCount() == app.getMonogramCount(), 5000));
        return activity;
    }

    /** The options menu as the window builds it when the menu is invalidated. */
    static Menu optionsMenu(Activity activity) {
        // Calling onCreateOptionsMenu on a fresh RoboMenu shows the items the activity would build
        // at this moment.
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        return menu;
    }

    static GridView grid(MonogramBrowserActivity activity) {
        return (GridView) activity.browserFragment.getView();
    }

    /**
     * Reflection reads the fragment's private action mode, which is null when no mode is active.
     */
    static ActionMode actionMode(MonogramBrowserFragment fragment) throws Exception {
        Field field = MonogramBrowserFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        return (ActionMode) field.get(fragment);
    }

    static void tap(GridView grid, int position) {
        // The position doubles as the child index, which holds while every cell is on screen.
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));
    }

    @Test
    public void startLoadsSavedDesignsNewestFirstAndRemovesUnusedBackgrounds() throws Exception {
        // used.png is referenced by a design and unused.png by none, so only unused.png should be
        // removed at start.
        File folder = new File(app.getFilesDir(), app.getString(R.string.dir_background));
        File used = new File(folder, "used.png");
        File unused = new File(folder, "unused.png");
        folder.mkdirs();
        assertTrue(used.createNewFile() && unused.createNewFile());
        Monogram first = addDesign(app, 17);
        BackgroundResource background = new BackgroundResource();
        background.setBackgroundPath(used.getAbsolutePath());
        first.getResources().add(background);
        // Saving the same id again updates that design's row; the ids checked below stay 1 to 3.
        app.addMonogram(first);
        addDesign(app, 17);
        addDesign(app, 17);
        // A new process starts with an empty list and reads the rows back.
        app.getMonograms().clear();

        MonogramBrowserActivity activity = open();
        GridView grid = grid(activity);

        assertEquals(3, app.getMonogramCount());
        // Newest first: the design with id 3 is at index 0 and the one with id 1 at index 2.
        assertEquals(3, (int) app.getMonogram(0).getMonogramId());
        assertEquals(1, (int) app.getMonogram(2).getMonogramId());
        assertEquals(View.VISIBLE, grid.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.layout_new_monogram).getVisibility());
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertEquals(cell.getWidth(), cell.getHeight());
            ImageView image = (ImageView) cell.findViewById(R.id.image_view_monogram);
            // Thumbnails load asynchronously, so each cell is waited on in turn.
            assertTrue(Settle.until(() -> image.getDrawable() instanceof BitmapDrawable, 5000));
        }
        assertTrue(used.exists());
        assertFalse(unused.exists());
    }

    @Test
    public void startWithNoDesignsShowsTheNewDesignPrompt() {
        MonogramBrowserActivity activity = open();

        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_new_monogram).getVisibility());
        assertEquals(View.GONE, activity.browserFragment.getView().getVisibility());
        // With no designs the edit item is absent from the options menu.
        assertNull(optionsMenu(activity).findItem(R.id.menu_edit));
    }

    @Test
    public void tapOpensTheViewerOnThatDesign() {
        addDesign(app, 17);
        addDesign(app, 17);
        MonogramBrowserActivity activity = open();

        tap(grid(activity), 1);

        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MonogramViewerActivity.class.getName(), started.intent.getComponent().getClassName());
        // The tapped position is passed as monogramIndex, under request code 1.
        assertEquals(1, started.intent.getIntExtra("monogramIndex", -1));
        assertEquals(1, started.requestCode);
    }

    @Test
    public void longPressSelectsAndShareSendsTheFirstSelectedPreview() throws Exception {
        addDesign(app, 17);
        Monogram second = addDesign(app, 17);
        addDesign(app, 17);
        MonogramBrowserActivity activity = open();
        GridView grid = grid(activity);

        // A long press on position 2 starts the action mode; tapping position 1 adds it. The list
        // runs ids 3, 2, 1, so the share should send id 2's preview, at the lowest selected
        // position, even though position 2 was selected first.
        grid.getChildAt(2).performLongClick();
        ActionMode mode = actionMode(activity.browserFragment);
        assertEquals("One item selected", mode.getSubtitle());
        tap(grid, 1);
        assertEquals("2 item selected", mode.getSubtitle());
        activity.browserFragment.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_share));

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The preview goes out as a content URI from the app's provider, named by the preview's
        // file name.
        assertEquals("content", uri.getScheme());
        assertEquals(app.getString(R.string.authority_provider), uri.getAuthority());
        assertEquals(new File(second.getPreviewPath()).getName(), uri.getLastPathSegment());
        // Sharing ends the action mode.
        assertNull(actionMode(activity.browserFragment));
    }

    @Test
    public void deleteAsksFirstThenRemovesFilesRowsAndCells() throws Exception {
        Monogram oldest = addDesign(app, 17);
        Monogram kept = addDesign(app, 17);
        Monogram newest = addDesign(app, 17);
        MonogramBrowserActivity activity = open();
        GridView grid = grid(activity);
        // The edit item starts selection mode without a long press.
        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        tap(grid, 0);
        // Positions 0 and 2 hold the newest and oldest designs.
        tap(grid, 2);
        // Checked, then unchecked again: kept.
        tap(grid, 1);
        tap(grid, 1);
        ActionMode mode = actionMode(activity.browserFragment);

        activity.browserFragment.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Don't Delete", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // A condition that never holds makes Settle.until wait out its full limit, giving any
        // removal time to show.
        Settle.until(() -> false, 200);
        assertEquals(3, app.getMonogramCount());
        assertTrue(new File(newest.getPreviewPath()).exists());

        // The action mode survives the declined dialog, so Delete can be asked again.
        activity.browserFragment.onActionItemClicked(mode, mode.getMenu().findItem(R.id.menu_delete));
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion ends when the task clears and only the kept design's cell is left.
        assertTrue(Settle.until(() -> activity.deleteTask == null && grid.getChildCount() == 1, 5000));

        for (Monogram gone : new Monogram[] { oldest, newest }) {
            assertFalse(new File(gone.getPreviewPath()).exists());
            assertFalse(new File(gone.getThumbnailPath()).exists());
        }
        assertTrue(new File(kept.getThumbnailPath()).exists());
        // Only the kept design's row is left in the database.
        List rows = MonogramDatabase.getInstance(app).getAllMonograms();
        assertEquals(1, rows.size());
        assertEquals(kept.getMonogramId(), ((Monogram) rows.get(0)).getMonogramId());
        assertEquals(View.VISIBLE, grid.getVisibility());
    }

    @Test
    public void aboutShowsVersionAndYearAndItsButtonsOpenThePages() {
        MonogramBrowserActivity activity = open();
        String[] buttons = { "button_terms_of_service", "button_privacy_policy", "button_rate_app" };
        int[] ids = { R.id.button_terms_of_service, R.id.button_privacy_policy, R.id.button_rate_app };
        String[] pages = { "http://www.studio.example/monogram-it/eula.html",
                "http://www.studio.example/monogram-it/privacy.html",
                "https://play.google.com/store/apps/details?id=com.example.monogram" };
        // Only the web address finds an app, so the store's market link falls back to it.
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse(pages[2]));
        // Only the web intent gets a resolving app here.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);

        for (int i = 0; i < ids.length; i++) {
            shadowOf(activity).clickMenuItem(R.id.menu_about);
            // Waits briefly for the dialog to show; the menu item is clicked again each round
            // because every button closes the dialog.
            Settle.until(() -> false, 50);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            String message = ((TextView) dialog.findViewById(R.id.text_view_message)).getText().toString();
            assertTrue(message, message.contains("17.0"));
            assertTrue(message, message.contains(String.valueOf(Calendar.getInstance().get(Calendar.YEAR))));

            // Activity checking is on only for the rate button, so its unresolvable store link
            // fails and the code falls back to the web address. For the other buttons, checking is
            // off and their intents start without a resolving app.
            shadowOf(app).checkActivities(i == 2);
            dialog.findViewById(ids[i]).performClick();
            Settle.until(() -> false, 50);

            assertFalse(buttons[i], dialog.isShowing());
            Intent opened = shadowOf(activity).getNextStartedActivity();
            assertEquals(buttons[i], Intent.ACTION_VIEW, opened.getAction());
            assertEquals(buttons[i], pages[i], opened.getDataString());
        }
    }

    @Test
    public void deleteMonogramsRemovesAscendingIndicesFromTheListAndRows() {
        for (int i = 0; i < 4; i++) addDesign(app, 17);

        // List order is ids 4, 3, 2, 1.
        app.deleteMonograms(new int[] { 1, 3 });

        assertEquals(2, app.getMonogramCount());
        assertEquals(4, (int) app.getMonogram(0).getMonogramId());
        assertEquals(2, (int) app.getMonogram(1).getMonogramId());
        List rows = MonogramDatabase.getInstance(app).getAllMonograms();
        assertEquals(2, rows.size());
        assertEquals(4, (int) ((Monogram) rows.get(0)).getMonogramId());
        assertEquals(2, (int) ((Monogram) rows.get(1)).getMonogramId());
    }

    @Test
    public void databaseHandsOutTheNextIdAndUpdatesOrInsertsById() {
        MonogramDatabase db = MonogramDatabase.getInstance(app);
        // An empty table hands out id 1.
        assertEquals(1, db.getNextId());

        Monogram three = new Monogram();
        three.setMonogramId(3);
        db.saveMonogram(three);
        Monogram seven = new Monogram();
        seven.setMonogramId(7);
        db.saveMonogram(seven);
        // The next id is the highest id plus one: with 3 and 7 saved it is 8, not the row count
        // plus one.
        assertEquals(8, db.getNextId());

        seven.setPreviewPath("changed.png");
        db.saveMonogram(seven);
        List rows = db.getAllMonograms();
        assertEquals(2, rows.size());
        // Saving seven again updates its row, so there are still two rows. Rows come highest id
        // first, so seven is first.
        assertEquals("changed.png", ((Monogram) rows.get(0)).getPreviewPath());

        db.deleteMonogram(7);
        // With 7 gone, the highest id is 3, so the next is 4.
        assertEquals(4, db.getNextId());
    }

    @Test
    public void upgradeLeavesAnEmptyTableThatStillWorks() throws Exception {
        Monogram one = new Monogram();
        one.setMonogramId(1);
        MonogramDatabase.getInstance(app).saveMonogram(one);
        Field version = MonogramDatabase.class.getDeclaredField("databaseVersion");
        Field instance = MonogramDatabase.class.getDeclaredField("instance");
        version.setAccessible(true);
        instance.setAccessible(true);
        // Raising the static version to 2 and clearing the singleton makes the next getInstance
        // open the database at the new version, which runs the upgrade.
        version.set(null, 2);
        instance.set(null, null);
        try {
            MonogramDatabase db = MonogramDatabase.getInstance(app);
            assertEquals(0, db.getAllMonograms().size());
            db.saveMonogram(one);
            assertEquals(1, db.getAllMonograms().size());
        } finally {
            // Restoring version 1 and clearing the singleton again lets later tests open the
            // database at the normal version.
            version.set(null, 1);
            instance.set(null, null);
        }
    }
}
