/*
 * Robolectric tests that drive the editor activity through its own buttons, lists and menu, then
 * check what a save leaves behind: the preview and thumbnail bitmaps, the exported PNG, the
 * database row, the wallpaper prompt and the activity result. The helpers below share one
 * sequence. First open the activity and wait for its working design, then type text around two
 * keyboard-button clicks, then pick Save and wait for saveTask to clear. Settle.until pumps the
 * main looper between checks so that tasks and dialogs can finish. Each test starts from
 * TestApp.reset, so counts such as "one design after one save" hold per test.
 */
package com.welvinia.monogram;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.welvinia.monogram.db.MetadataDatabase;
import com.welvinia.monogram.db.MonogramDatabase;
import com.welvinia.monogram.fragment.EditorBarsFragment;
import com.welvinia.monogram.model.BackgroundResource;
import com.welvinia.monogram.services.LiveWallpaperService;

import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.model.Monogram;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MonogramEditorActivityTest {
    @Before
    public void setUp() {
        TestApp.reset();
    }

    /** How many colours the middle row of a bitmap shows. */
    static int colours(Bitmap bitmap) {
        // A set collapses repeats, so the result counts distinct colours along the single row at
        // height/2; a flat fill gives 1, and a 96-pixel-wide thumbnail gives at most 96.
        Set<Integer> colours = new HashSet<>();
        for (int x = 0; x < bitmap.getWidth(); x++) colours.add(bitmap.getPixel(x, bitmap.getHeight() / 2));
        return colours.size();
    }

    static MonogramEditorActivity open(android.content.Intent intent) {
        // With no intent the editor starts on a new design; an intent carrying monogramIndex opens
        // an existing one, as editIsSavedInPlace does.
        ActivityController<MonogramEditorActivity> controller = intent == null
                ? Robolectric.buildActivity(MonogramEditorActivity.class)
                : Robolectric.buildActivity(MonogramEditorActivity.class, intent);
        // setup() takes the activity through create, start, resume and visible; the wait below
        // then fails the test if currentMonogram is still null after 5 seconds.
        MonogramEditorActivity activity = controller.setup().get();
        assertTrue(Settle.until(() -> activity.currentMonogram != null, 5000));
        return activity;
    }

    static void type(MonogramEditorActivity activity, String text) {
        // Sets the text between two clicks on the keyboard button, the same order a user follows:
        // open the keyboard, type, close it.
        activity.findViewById(R.id.button_keyboard).performClick();
        ((EditText) activity.findViewById(R.id.text_view_dummy)).setText(text);
        activity.findViewById(R.id.button_keyboard).performClick();
    }

    static void save(MonogramEditorActivity activity) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // A cleared saveTask marks the end of the save, and the long limit allows for rendering
        // and file writes. If no task was ever started the condition holds at once, so callers
        // must check the outcome themselves.
        assertTrue(Settle.until(() -> activity.saveTask == null, 20000));
    }

    @Test
    public void newDesignIsSavedWithItsFilesAndRow() {
        MonogramEditorActivity activity = open(null);
        // Unpaid, the ad sits under the bars.
        View bars = activity.findViewById(R.id.fragment_editor_bars);
        // getRule(ABOVE) returns the anchor view's id, so this asserts the bars are laid out
        // directly above layout_ad.
        assertEquals(R.id.layout_ad, ((RelativeLayout.LayoutParams) bars.getLayoutParams()).getRule(RelativeLayout.ABOVE));
        type(activity, "abc");
        save(activity);

        MonogramApplication app = activity.getMonogramApplication();
        assertEquals(1, app.getMonogramCount());
        Monogram saved = app.getMonogram(0);
        for (String path : new String[] { saved.getPreviewPath(), saved.getThumbnailPath() }) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            assertNotNull(path, bitmap);
            // The render shows the design: not one flat colour.
            assertTrue(path, colours(bitmap) > 3);
        }
        // The export lands in the folder that nextFilePath uses, named from the design's id; a
        // design with id 1 would be exported as monogram_1.png.
        File export = new File(new File(app.nextFilePath(0)).getParentFile(), "monogram_" + saved.getMonogramId() + ".png");
        assertNotNull(BitmapFactory.decodeFile(export.getPath()));
        assertEquals(1, MonogramDatabase.getInstance(app).getAllMonograms().size());
        // The thumbnail is scaled to a fixed width of 96 pixels, whatever the preview's size.
        assertEquals(96, BitmapFactory.decodeFile(saved.getThumbnailPath()).getWidth());
        assertNotNull(activity.getFragmentManager().findFragmentByTag("prompt_wallpaper_change"));
        // A successful save leaves result code 10 for the caller; the viewer tests expect the same
        // code after a delete or an edit.
        assertEquals(10, shadowOf(activity).getResultCode());
    }

    @Test
    public void failedWriteKeepsNoDesignAndOffersNoWallpaper() throws Exception {
        MonogramEditorActivity activity = open(null);
        MonogramApplication app = activity.getMonogramApplication();
        // A folder with a file in it where the new design's preview goes makes that write fail.
        assertTrue(new File(app.getPreviewPath(1), "taken").mkdirs());
        type(activity, "abc");
        save(activity);

        assertNull(activity.getFragmentManager().findFragmentByTag("prompt_wallpaper_change"));
        assertEquals(0, app.getMonogramCount());
        assertEquals(0, MonogramDatabase.getInstance(app).getAllMonograms().size());
    }

    @Test
    public void replacingTheOpenTabsItemsSelectsOnce() {
        MonogramEditorActivity activity = open(null);
        activity.findViewById(R.id.button_background).performClick();
        // The bars fragment is looked up by its container id, and its background list is replaced
        // while the background tab is open.
        EditorBarsFragment bars = (EditorBarsFragment) activity.getFragmentManager().findFragmentById(R.id.fragment_editor_bars);

        // The photo entry has no palettes: its default shade is -1.
        bars.setBackgrounds(MetadataDatabase.getInstance(activity).getImageResources(), 3);

        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(activity).getNextStartedActivity().getAction());
        // A second started activity would mean the replacement fired the photo entry's selection
        // twice; null proves it fired only once.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void savedDesignBecomesTheLiveWallpaper() throws Exception {
        MonogramEditorActivity activity = open(null);
        type(activity, "abc");
        save(activity);

        // Yes on the first prompt writes the live wallpaper file and then shows the
        // prep_wallpaper_change dialog, so the wait below gives that work up to 10 seconds.
        positive(activity, "prompt_wallpaper_change");
        assertTrue(Settle.until(() -> activity.getFragmentManager().findFragmentByTag("prep_wallpaper_change") != null, 10000));
        // The preference holds only the file name, relative to getFilesDir, and the file there
        // must decode as an image.
        assertEquals("livewallpaper.png", activity.getSharedPreferences("MonogramItPref", 0).getString("LIVEWALLPAPER_PATH", null));
        assertNotNull(BitmapFactory.decodeFile(new File(activity.getFilesDir(), "livewallpaper.png").getPath()));

        positive(activity, "prep_wallpaper_change");
        Intent screen = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, screen.getAction());
        ComponentName service = screen.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT);
        assertEquals(LiveWallpaperService.class.getName(), service.getClassName());
    }

    private static void positive(Activity activity, String tag) {
        // Finds the dialog fragment by its tag and presses the positive button of its AlertDialog.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the dismissal and any work the click posted to the main thread before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void editIsSavedInPlace() {
        MonogramEditorActivity first = open(null);
        type(first, "abc");
        save(first);
        MonogramApplication app = first.getMonogramApplication();
        Monogram saved = app.getMonogram(0);
        // Resource index 2 is the one the font list changes, as the comparison at the end shows;
        // its JSON is kept to prove the edit took effect.
        String styleBefore = saved.getResources().get(2).getDescriptor().getJson();

        MonogramEditorActivity editor = open(new Intent(app, MonogramEditorActivity.class).putExtra("monogramIndex", 0));
        // The editor keeps the stored design as savedMonogram and edits a separate
        // currentMonogram, so the stored object is untouched until the save.
        assertTrue(editor.savedMonogram == saved && editor.currentMonogram != saved);
        editor.findViewById(R.id.button_font).performClick();
        AdapterView<?> list = (AdapterView<?>) editor.findViewById(R.id.list_resources);
        list.performItemClick(null, 1, 1);
        save(editor);
        assertEquals(1, app.getMonogramCount());
        // Saving in place updates the same object at index 0, and the database row keeps its id;
        // no second design or row appears.
        assertTrue(saved == app.getMonogram(0));
        List rows = MonogramDatabase.getInstance(app).getAllMonograms();
        assertEquals(1, rows.size());
        Monogram row = (Monogram) rows.get(0);
        assertEquals(saved.getMonogramId(), row.getMonogramId());
        String styleAfter = row.getResources().get(2).getDescriptor().getJson();
        assertNotEquals(styleBefore, styleAfter);
        assertEquals(styleAfter, saved.getResources().get(2).getDescriptor().getJson());
    }

    @Test
    public void emptyTextIsRefused() {
        MonogramEditorActivity activity = open(null);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_save));
        // The condition is always false, so this pumps the main looper for a fixed 200 ms to let a
        // refusal dialog show.
        Settle.until(() -> false, 200);

        assertNotNull(activity.getFragmentManager().findFragmentByTag("empty_text"));
        // With empty text no save task is started at all.
        assertNull(activity.saveTask);
        assertEquals(0, activity.getMonogramApplication().getMonogramCount());
    }

    @Test
    public void photoBackgroundGoesThroughTheCropper() throws Exception {
        MonogramEditorActivity activity = open(null);
        activity.findViewById(R.id.button_background).performClick();
        AdapterView<?> list = (AdapterView<?>) activity.findViewById(R.id.list_resources);
        // Position 3 is the photo entry; picking it launches a content picker rather than applying
        // a palette.
        list.performItemClick(null, 3, 3);

        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        Uri photo = Uri.parse("content://photos/1");
        // Returns a picked photo URI to the activity as if the picker had answered with RESULT_OK.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));

        Intent crop = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageCropperActivity.class.getName(), crop.getComponent().getClassName());
        assertEquals(photo, crop.getParcelableExtra("srcUri"));
        String dstPath = crop.getStringExtra("dstPath");
        // The cropper writes its output under the app's files/backgrounds folder, with a path the
        // editor chooses.
        assertTrue(dstPath.startsWith(new File(activity.getFilesDir(), "backgrounds").getPath()));
        // The test plays the cropper: it writes a 50×50 red PNG to dstPath and then reports result
        // code 11.
        Bitmap square = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
        square.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(dstPath)) {
            square.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(activity).receiveResult(crop, 11, null);

        BackgroundResource background = (BackgroundResource) activity.currentMonogram.getResources().get(0);
        assertEquals(dstPath, background.getBackgroundPath());
        // A photo background keeps its file path and has no descriptor JSON, since it has no
        // palette.
        assertNull(background.getDescriptor().getJson());
    }
}
