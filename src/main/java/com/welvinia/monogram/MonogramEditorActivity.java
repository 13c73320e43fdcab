/*
 * Runs the monogram design screen on a working Monogram that edits go to. Once the base activity
 * reports ready, onLoad builds that working design, hands its resources to the editor fragment and
 * fills the three catalogue bars from the metadata database. Bar selections reach the editor
 * fragment's setters by bar id, except the photo entry, which chains an image picker (request 3)
 * and the cropper (request 4) through the shared backgroundPath. The busy flag, set through
 * setBusy from any thread, gates the Save item. A non-null saveTask or wallpaperTask blocks a
 * second start.
 */
package com.welvinia.monogram;

import android.app.DialogFragment;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.welvinia.monogram.db.MetadataDatabase;
import com.welvinia.monogram.fragment.DialogResultListener;
import com.welvinia.monogram.fragment.EditorBarsFragment;
import com.welvinia.monogram.fragment.ItemSelectionListener;
import com.welvinia.monogram.fragment.MessageDialogBuilder;
import com.welvinia.monogram.fragment.MonogramEditorFragment;
import com.welvinia.monogram.fragment.PageNavigationListener;
import com.welvinia.monogram.fragment.ProgressDialogFragment;
import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.model.BackgroundResource;
import com.welvinia.monogram.model.ImageResource;
import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.model.TextResource;
import com.welvinia.monogram.resource.BrushResource;
import com.welvinia.monogram.resource.Resource;
import com.welvinia.monogram.resource.StyleResource;
import com.welvinia.monogram.resource2.DescriptorReference;
import com.welvinia.monogram.services.LiveWallpaperService;
import com.welvinia.monogram.store.OwnershipStore;
import com.welvinia.monogram.widget.SoftKeyboardHandledView;
import com.welvinia.monogram.widget.SoftKeyboardVisibilityListener;

import java.io.File;
import java.util.List;

/**
 * Designs a new monogram, or edits the saved one at the "monogramIndex" extra, on a working copy.
 * The bars pick the background (tab 1), sticker (tab 2) and font style (tab 3); tab 4 types the
 * initials. Saving reports result 10 to the caller.
 */
public class MonogramEditorActivity extends ApplicationActivity implements PageNavigationListener,
        ItemSelectionListener, DialogResultListener, SoftKeyboardVisibilityListener {
    /**
     * Set in onCreate; onLoad reads the saved designs through it.
     */
    MonogramApplication application;
    /**
     * Null until onLoad runs, which keeps Save disabled in onCreateOptionsMenu.
     */
    Monogram currentMonogram;
    /**
     * Null for a new design; positionOf switches its matching rule on this.
     */
    Monogram savedMonogram;
    MonogramEditorFragment editorFragment;
    private EditorBarsFragment barsFragment;
    ProgressDialogFragment progressDialog;
    SaveDesignTask saveTask;
    LiveWallpaperTask wallpaperTask;

    /** True while figures load; Save waits for it to clear. */
    private boolean busy;
    /** True while the bars are filled for a saved design, whose own colours must stay. */
    private boolean restoring;
    /** The file that the cropper writes the user's photo to. */
    private String backgroundPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monogram_editor);

        application = getMonogramApplication();
        // Both fragments come from the layout and must be found here, because onLoad and every bar
        // or tab callback dereference them.
        editorFragment = (MonogramEditorFragment) getFragmentManager().findFragmentById(R.id.fragment_monogram_editor);
        barsFragment = (EditorBarsFragment) getFragmentManager().findFragmentById(R.id.fragment_editor_bars);
        ((SoftKeyboardHandledView) findViewById(R.id.view_keyboard_handler)).setOnSoftKeyboardVisibilityChangeListener(this);

        // The ad sits at the bottom, with the bars moved above it.
        if (OwnershipStore.getInstance(this).showsAds()) {
            showFragmentOfType(R.id.layout_monogram_editor, R.id.fragment_editor_bars);
        }
    }

    @Override
    protected void onReady() {
        // The ready callback runs the same load as onLoad, so both entry points build the design
        // the same way.
        onLoad();
    }

    @Override
    protected void onLoad() {
        // The base class may call back after the activity is gone; returning early keeps the
        // fragments from being touched then.
        if (isActivityDestroyed()) return;

        // Any index outside 0 to count-1, including the default -1, starts a new design; for
        // example, index 2 with two saved designs gives a new one.
        int index = getIntent().getIntExtra("monogramIndex", -1);
        if (index >= 0 && index < application.getMonogramCount()) {
            savedMonogram = application.getMonogram(index);
            // savedMonogram stays as it was loaded, for positionOf to match against, while
            // currentMonogram is handed to the editor.
            currentMonogram = new Monogram(savedMonogram);
        } else {
            currentMonogram = new Monogram();
            // The order background, image, text matters: the bars below read entries 0, 1 and 2 in
            // that order.
            List resources = currentMonogram.getResources();
            resources.add(new BackgroundResource());
            resources.add(new ImageResource());
            resources.add(new TextResource());
        }
        // get(0), get(1) and get(2) below need at least three resources in that order, for saved
        // designs as well as new ones.
        List<com.welvinia.monogram.model.Resource> resources = currentMonogram.getResources();
        editorFragment.setItems(resources);

        MetadataDatabase metadata = MetadataDatabase.getInstance(this);
        com.welvinia.monogram.resource.ImageResource[] backgrounds = metadata.getImageResources();
        BrushResource[] stickers = metadata.getBrushResources();
        StyleResource[] fonts = metadata.getStyleResources();

        // Selections the bars report while being filled are dropped by onItemSelected, so a saved
        // design is not reset to the bars' defaults. For a new design the flag stays false, and
        // the preselected items are applied to the editor.
        restoring = savedMonogram != null;
        barsFragment.setBackgrounds(backgrounds, positionOf(backgrounds, resources.get(0)));
        barsFragment.setStickers(stickers, positionOf(stickers, resources.get(1)));
        barsFragment.setFonts(fonts, positionOf(fonts, resources.get(2)));
        restoring = false;
    }

    /**
     * A saved design selects the catalogue item it was made from; a new one the first item that
     * is free to use and not the photo entry. -1 selects nothing.
     */
    private int positionOf(Resource[] items, com.welvinia.monogram.model.Resource chosen) {
        // A null descriptor, or one without JSON, never matches in saved mode, so that bar gets
        // -1.
        DescriptorReference reference = chosen.getDescriptor();
        OwnershipStore store = OwnershipStore.getInstance(this);

        for (int i = 0; i < items.length; i++) {
            // Saved mode compares descriptor JSON text exactly, so a design built from item 3
            // returns 3. New mode skips the dummy photo entry and any item the store does not
            // report as available.
            if (savedMonogram != null
                    ? reference != null && reference.getJson() != null && reference.getJson().equals(items[i].getReference().getJson())
                    : !items[i].isDummy() && store.isIdAvailable(items[i].getUid())) {
                return i;
            }
        }
        // Reached when nothing matches, for example an empty catalogue or every item locked.
        return -1;
    }

    @Override
    public void onItemSelected(int itemId, Resource ref, int[] selection, boolean toggled) {
        // Set only while onLoad fills the bars for a saved design.
        if (restoring) return;

        // Bar 1 is the background bar, and its dummy entry is the photo. The dummy test comes
        // first so that the photo entry never reaches the ImageResource cast below.
        if (itemId == 1 && ref.isDummy()) {
            // The user's own photo: pick an image, then crop it.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            // Request 3 is matched in onActivityResult, which then starts the cropper.
            startActivityForResult(intent, 3);
        } else if (itemId == 1) {
            editorFragment.setBitmapSource((com.welvinia.monogram.resource.ImageResource) ref, selection);
        } else if (itemId == 2) {
            editorFragment.setSvgSource((BrushResource) ref, selection);
        } else if (itemId == 3) {
            editorFragment.setTextSource((StyleResource) ref, selection);
        }
    }

    @Override
    public void onTabChanged(int oldTab, int newTab) {
        // Tab 4 is the keyboard: opening it starts editing, leaving it keeps the edit.
        if (newTab == 4) {
            // Opening tab 4 starts from an empty text field.
            editorFragment.clearText();
        } else if (oldTab == 4) {
            editorFragment.setEditing(false);
        }
    }

    @Override
    public void onSoftKeyboardShown() {
        // The bars hide while the soft keyboard is up and come back when it closes.
        barsFragment.setBarsVisible(false);
    }

    @Override
    public void onSoftKeyboardHidden() {
        barsFragment.setBarsVisible(true);
    }

    @Override
    public void onBackPressed() {
        // Back while typing restores the text from before the edit.
        if (barsFragment.getCurrentTab() == 4) {
            // While tab 4 is current, Back only ends editing and the activity stays open.
            editorFragment.setEditing(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onBusy() {
        setBusy(true);
    }

    @Override
    public void onIdle() {
        setBusy(false);
    }

    private void setBusy(final boolean busy) {
        // onBusy and onIdle may arrive off the main thread; posting here keeps the field write and
        // the menu rebuild on the UI thread. invalidateOptionsMenu reruns onCreateOptionsMenu,
        // which reads the new value.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The parameter shadows the field, hence the qualified this.
                MonogramEditorActivity.this.busy = busy;
                invalidateOptionsMenu();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A picker result without a URI is ignored, as is a cancelled pick.
        if (requestCode == 3 && resultCode == RESULT_OK && data != null && data.getData() != null) {
            File folder = new File(getFilesDir(), getString(R.string.dir_background));
            // mkdirs makes sure the background folder exists before the cropper writes into it.
            folder.mkdirs();
            // Naming the file by the current time in milliseconds gives each photo a new file. The
            // path is kept in a field because request 4's result comes back without it.
            backgroundPath = new File(folder, System.currentTimeMillis() + ".png").getAbsolutePath();

            Intent intent = new Intent(this, ImageCropperActivity.class);
            intent.putExtra("srcUri", data.getData());
            intent.putExtra("dstPath", backgroundPath);
            startActivityForResult(intent, 4);
        } else if (requestCode == 4 && resultCode == 11) {
            // The cropper finishes with 11 once the file is written and with 10 on failure, so
            // only a written file is loaded.
            editorFragment.setBitmapFile(backgroundPath);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.monogram_editor, menu);
        // Save is enabled only after onLoad has built the design and while no figures are loading.
        menu.findItem(R.id.menu_save).setEnabled(!busy && currentMonogram != null);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_save) {
            saveDesign();
        }
        return true;
    }

    final void saveDesign() {
        // Text typed on the keyboard tab counts as kept.
        if (barsFragment.getCurrentTab() == 4) {
            editorFragment.setEditing(false);
        }

        // Empty initials show a dialog instead of saving, so no save task starts.
        if (editorFragment.isTextEmpty()) {
            new MessageDialogBuilder()
                    .setTitle("No initials")
                    .setMessage("Type your initials before saving the design.")
                    .setPositiveButtonText("Ok")
                    .show(getFragmentManager(), "empty_text");
        } else if (saveTask == null) {
            setResult(10);
            // The null check lets only one save run even if Save is tapped again.
            saveTask = new SaveDesignTask(this);
            saveTask.execute();
        }
    }

    @Override
    public void onPositiveClick(DialogFragment dialog) {
        String tag = dialog.getTag();

        // The wallpaper prompt starts at most one LiveWallpaperTask, by the same null check as
        // saving.
        if (tag.equals("prompt_wallpaper_change")) {
            if (wallpaperTask == null) {
                wallpaperTask = new LiveWallpaperTask(this);
                wallpaperTask.execute();
            }
        } else if (tag.equals("prep_wallpaper_change")) {
            // This opens the system live-wallpaper chooser with this app's LiveWallpaperService
            // preselected, under request 1.
            Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
            intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT,
                    new ComponentName(getPackageName(), LiveWallpaperService.class.getCanonicalName()));
            startActivityForResult(intent, 1);
        }
    }

    /**
     * Other dialog outcomes need no action on this screen.
     */
    @Override
    public void onNegativeClick(DialogFragment dialog) {
    }

    @Override
    public void onNeutralClick(DialogFragment dialog) {
    }

    @Override
    public void onCancelled(DialogFragment dialog) {
    }

    @Override
    public void onDismissed(DialogFragment dialog) {
    }
}
