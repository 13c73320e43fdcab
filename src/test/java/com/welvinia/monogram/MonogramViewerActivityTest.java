/*
 * Robolectric tests for the viewer activity, which pages through saved designs in a ViewPager and
 * offers save, share, delete and edit on the current one. Designs are seeded with
 * MonogramBrowserActivityTest.addDesign, whose second argument is the version the design claims;
 * 16 yields a read-only design. Each test first opens the viewer and waits for its initTask to
 * clear. It then acts through buttons, the options menu or delivered results, and waits through
 * dialog for any tagged dialog fragment. The tests also cover the storage-permission exchange and
 * how nextFilePath picks a free export name.
 */
package com.welvinia.monogram;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welvinia.monogram.db.MonogramDatabase;
import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.services.LiveWallpaperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import static com.welvinia.monogram.MonogramBrowserActivityTest.addDesign;
import static com.welvinia.monogram.MonogramBrowserActivityTest.optionsMenu;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonogramViewerActivityTest {
    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;
    /**
     * Set afresh in setUp after TestApp.reset, so each test works on an empty design list.
     */
    MonogramApplication app;

    @Before
    public void setUp() {
        TestApp.reset();
        app = (MonogramApplication) RuntimeEnvironment.getApplication();
    }

    MonogramViewerActivity open(int monogramIndex) {
        Intent intent = new Intent(app, MonogramViewerActivity.class).putExtra("monogramIndex", monogramIndex);
        MonogramViewerActivity activity = Robolectric.buildActivity(MonogramViewerActivity.class, intent).setup().get();
        // A cleared initTask means the designs are loaded and the pager is populated.
        assertTrue(Settle.until(() -> activity.initTask == null, 5000));
        return activity;
    }

    static ViewPager pager(MonogramViewerActivity activity) {
        // The viewer fragment's root view is the ViewPager itself.
        return (ViewPager) activity.viewerFragment.getView();
    }

    static AlertDialog dialog(MonogramViewerActivity activity, String tag) {
        // Waits up to 5 seconds for the tagged fragment, naming the tag if it fails, then returns
        // the AlertDialog behind it.
        assertTrue(tag, Settle.until(() -> activity.getFragmentManager().findFragmentByTag(tag) != null, 5000));
        return (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    @Test
    public void opensOnTheClampedIndexAndPagingSelectsTheDesign() {
        // The list runs newest first, so the version-16 design, added first, ends up at index 2.
        addDesign(app, 16);
        addDesign(app, 17);
        addDesign(app, 17);

        // An index past the end is clamped to the last page: with 3 designs, 5 becomes 2, which is
        // the read-only design.
        MonogramViewerActivity activity = open(5);
        ViewPager pager = pager(activity);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(2, pager.getCurrentItem());
        assertEquals(2, activity.monogramIndex);
        // The oldest design was made by an older version: read-only.
        TextView title = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.text_view_title);
        assertEquals("Design is read-only", title.getText().toString());
        // The Edit item is disabled while the read-only design is shown and enabled again once
        // paging moves to index 1.
        assertFalse(optionsMenu(activity).findItem(R.id.menu_edit).isEnabled());

        pager.setCurrentItem(1);
        assertEquals(1, activity.monogramIndex);
        assertTrue(optionsMenu(activity).findItem(R.id.menu_edit).isEnabled());

        // An index below zero is clamped to the first page, 0.
        MonogramViewerActivity below = open(-1);
        assertEquals(0, pager(below).getCurrentItem());
        assertEquals(0, below.monogramIndex);
    }

    @Test
    public void tapTogglesTheSystemBarsAndControls() {
        addDesign(app, 17);
        MonogramViewerActivity activity = open(0);
        View content = activity.findViewById(R.id.layout_content);

        // A lone ACTION_UP at (10,10) counts as a tap. The first pass hides the bars and controls,
        // and the second brings them back.
        MotionEvent up = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0);
        for (boolean shown : new boolean[] { false, true }) {
            pager(activity).dispatchTouchEvent(up);
            // The system reports the bars it hid or showed.
            content.dispatchSystemUiVisibilityChanged(content.getSystemUiVisibility());
            // Idling a full second lets the controls' slide animation finish before their
            // translation is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            assertEquals(!shown, (content.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
            assertEquals(shown, activity.getActionBar().isShowing());
            // Hidden controls are shifted down by their own height and shown ones sit at 0; the
            // 0.5 delta allows for float rounding.
            assertEquals(shown ? 0 : activity.controlsLayout.getHeight(), activity.controlsLayout.getTranslationY(), 0.5f);
        }
    }

    @Test
    public void saveCopiesThePreviewAndYesSetsItAsWallpaper() throws Exception {
        // With the permission granted, Save goes straight to copying instead of asking first.
        shadowOf(app).grantPermissions(STORAGE);
        Monogram design = addDesign(app, 17);
        byte[] preview = Files.readAllBytes(new File(design.getPreviewPath()).toPath());
        // The editor's save wrote the first export.
        File first = new File(app.nextFilePath(design.getMonogramId()));
        first.getParentFile().mkdirs();
        Files.write(first.toPath(), preview);
        MonogramViewerActivity activity = open(0);

        activity.findViewById(R.id.button_save).performClick();
        AlertDialog prompt = dialog(activity, "prompt_wallpaper_change");
        File copy = new File(first.getParentFile(), "monogram_" + (design.getMonogramId() + 1) + ".png");
        // The export is a byte-for-byte copy of the preview, not a re-encoded image.
        assertArrayEquals(preview, Files.readAllBytes(copy.toPath()));

        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AlertDialog changing = dialog(activity, "prep_wallpaper_change");
        // Yes copies the same bytes to livewallpaper.png and records its name and a positive
        // timestamp in MonogramItPref.
        assertArrayEquals(preview, Files.readAllBytes(new File(app.getFilesDir(), "livewallpaper.png").toPath()));
        SharedPreferences prefs = app.getSharedPreferences("MonogramItPref", 0);
        assertEquals("livewallpaper.png", prefs.getString("LIVEWALLPAPER_PATH", null));
        assertTrue(prefs.getLong("LIVEWALLPAPER_TIMESTAMP", 0) > 0);

        changing.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Waits up to one second for the wallpaper chooser to start before it is taken from the
        // queue.
        Settle.until(() -> shadowOf(activity).peekNextStartedActivity() != null, 1000);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        ComponentName component = intent.getParcelableExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT");
        assertEquals(LiveWallpaperService.class.getName(), component.getClassName());
    }

    @Test
    public void saveWithoutPermissionAsksAndExplainsADenial() {
        shadowOf(app).denyPermissions(STORAGE);
        addDesign(app, 17);
        MonogramViewerActivity activity = open(0);
        String[] storage = { STORAGE };
        int[] denied = { PackageManager.PERMISSION_DENIED };

        activity.findViewById(R.id.button_save).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Save asks for the storage permission with request code 1, which
        // onRequestPermissionsResult is then called with.
        assertEquals(1, request.requestCode);
        assertArrayEquals(storage, request.requestedPermissions);
        // A first denial makes the rationale due.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        // Robolectric shows no system permission dialog, so the denial is delivered directly.
        activity.onRequestPermissionsResult(1, storage, denied);
        Settle.until(() -> false, 50);
        // While a rationale is still due, a denial shows no permanently-denied dialog.
        assertNull(activity.getFragmentManager().findFragmentByTag("perm_write_ext_storage_permadenied"));

        activity.findViewById(R.id.button_save).performClick();
        // The next Save shows the rationale first, and Yes on it issues a fresh request, a
        // different object from the earlier one.
        dialog(activity, "perm_write_ext_storage_rationale").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(Settle.until(() -> shadowOf(activity).getLastRequestedPermission() != request, 1000));

        // Denied for good: no rationale any more.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        // Once no rationale is due, a denial counts as permanent: that dialog shows and no save
        // task starts.
        activity.onRequestPermissionsResult(1, storage, denied);
        AlertDialog permadenied = dialog(activity, "perm_write_ext_storage_permadenied");
        assertEquals(app.getString(R.string.perm_permadenied_title), shadowOf(permadenied).getTitle());
        assertNull(activity.saveTask);
    }

    @Test
    public void shareSendsThisDesignsPreview() {
        addDesign(app, 17);
        Monogram older = addDesign(app, 17);
        addDesign(app, 17);
        // Index 1 holds the second design added, because the list runs newest first.
        MonogramViewerActivity activity = open(1);

        activity.findViewById(R.id.button_share).performClick();

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the send intent; its stream URI comes from the app's file provider and
        // ends in the preview file's name.
        Uri uri = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(app.getString(R.string.authority_provider), uri.getAuthority());
        assertEquals(new File(older.getPreviewPath()).getName(), uri.getLastPathSegment());
    }

    @Test
    public void deleteStepsBackAndClosesWhenNoneIsLeft() {
        Monogram older = addDesign(app, 17);
        Monogram newer = addDesign(app, 17);
        // Index 1 is the older design, so deleting it steps the view back to index 0.
        MonogramViewerActivity activity = open(1);

        activity.findViewById(R.id.button_delete).performClick();
        assertTrue(Settle.until(() -> activity.deleteTask == null, 5000));
        // Delete removes the design's preview and thumbnail files as well as its database row.
        assertFalse(new File(older.getPreviewPath()).exists());
        assertFalse(new File(older.getThumbnailPath()).exists());
        assertEquals(1, MonogramDatabase.getInstance(app).getAllMonograms().size());
        assertEquals(0, activity.monogramIndex);
        assertEquals(0, pager(activity).getCurrentItem());
        assertEquals(1, pager(activity).getAdapter().getCount());
        assertEquals(10, shadowOf(activity).getResultCode());
        // The viewer stays open while any design remains and finishes once the last one is
        // deleted.
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.button_delete).performClick();
        assertTrue(Settle.until(() -> activity.deleteTask == null, 5000));
        assertFalse(new File(newer.getPreviewPath()).exists());
        assertEquals(0, MonogramDatabase.getInstance(app).getAllMonograms().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void editOpensTheEditorAndItsResultRefreshesThePages() {
        addDesign(app, 17);
        addDesign(app, 17);
        MonogramViewerActivity activity = open(1);
        // Pages are found by an id equal to their position, so this is the view for page 1.
        View page = pager(activity).findViewById(1);
        assertNotNull(page);

        shadowOf(activity).clickMenuItem(R.id.menu_edit);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MonogramEditorActivity.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(1, started.intent.getIntExtra("monogramIndex", -1));

        // The editor's result code 10 is passed on as the viewer's own result. It also rebuilds
        // the pages, so the old page view is detached and a new one takes id 1.
        shadowOf(activity).receiveResult(started.intent, 10, null);
        assertEquals(10, shadowOf(activity).getResultCode());
        assertNull(page.getParent());
        assertNotNull(pager(activity).findViewById(1));
    }

    @Test
    public void nextFilePathSkipsTakenNames() throws Exception {
        // Exports go to a folder on external storage named by the dir_monogram string.
        File folder = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.dir_monogram));
        folder.mkdirs();
        assertTrue(new File(folder, "monogram_5.png").createNewFile());
        assertTrue(new File(folder, "monogram_6.png").createNewFile());

        // nextFilePath starts at the given number and skips taken names: 5 and 6 exist, so 5 gives
        // monogram_7.png, while 4 is free and is returned as it stands.
        assertEquals(new File(folder, "monogram_7.png").getAbsolutePath(), app.nextFilePath(5));
        assertEquals(new File(folder, "monogram_4.png").getAbsolutePath(), app.nextFilePath(4));
    }
}
