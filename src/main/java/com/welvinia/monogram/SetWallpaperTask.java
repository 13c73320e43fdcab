/*
 * Copies the current monogram's preview into the app's private file "livewallpaper.png" on a
 * background thread. Then, on the UI thread, it records that file name with a timestamp in shared
 * preferences and shows a dialog telling the user they are about to pick a wallpaper.
 * doInBackground delegates to saveWallpaperImage, and onPostExecute delegates to onWallpaperSaved.
 * The activity supplies the monogram index and the application, and its wallpaperTask field is
 * reset once the task finishes, whether or not it succeeded.
 */
package com.welvinia.monogram;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;

import com.welvinia.monogram.fragment.MessageDialogBuilder;
import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.util.FontAssets;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Task to save the item as wallpaper.
 *
 */
class SetWallpaperTask extends AsyncTask<Void, Void, Boolean> {

    final MonogramViewerActivity activity;

    SetWallpaperTask(MonogramViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs off the UI thread. Copies the preview image into the app's private file
     * "livewallpaper.png", replacing any earlier copy (Context.MODE_PRIVATE). Returns
     * false if the preview cannot be opened or the copy fails.
     */
    protected Boolean saveWallpaperImage(Void... params) {
        Monogram monogram = activity.application.getMonogram(activity.monogramIndex);
        String exportPath = activity.application.nextFilePath(monogram.getMonogramId());
        Context context = activity.getApplicationContext();
        try (InputStream inputStream = new FileInputStream(monogram.getPreviewPath());
             FileOutputStream outputStream = context.openFileOutput(
                    "livewallpaper.png", Context.MODE_PRIVATE)) {
            FontAssets.copyStream(inputStream, outputStream);
            outputStream.flush();
            MediaScannerConnection.scanFile(context, new String[] { exportPath }, null, null);
            return true;
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        }
        catch (IOException ex) {
            ex.printStackTrace();
        }
        return false;
    }

    protected void onWallpaperSaved(Boolean result) {
        // Preferences are written and the dialog shown only if the image was saved and the
        // activity is alive; otherwise only wallpaperTask is reset.
        if (!activity.isActivityDestroyed() && result) {
            SharedPreferences preferences = activity.getSharedPreferences(
                    "MonogramItPref", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putString("LIVEWALLPAPER_PATH",
                    "livewallpaper.png");
            // The file name is fixed, so the timestamp is the only value that differs between two
            // successful saves.
            editor.putLong("LIVEWALLPAPER_TIMESTAMP", System.currentTimeMillis());
            // commit writes the preferences synchronously on the UI thread and returns before the
            // dialog is built.
            editor.commit();
            // Now ask the user to change the current wallpaper.
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(activity.getApplicationContext());
            wallpaperManager.getWallpaperInfo();
            String title = "Changing wallpaper";
            String text;
            // Devices above ICE_CREAM_SANDWICH_MR1 get the short message; older ones get
            // instructions naming the wallpaper to pick in the chooser.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                text = "You will now be taken to the 'Change Wallpaper' screen.";
            }
            else {
                text = "You will now be taken to the 'Wallpaper Chooser' screen. Choose the 'Monogram It' wallpaper to use this design as your wallpaper.";

            }
            MessageDialogBuilder builder = new MessageDialogBuilder()
                    .setTitle(title)
                    .setMessage(text)
                    .setPositiveButtonText("Ok");
            // The tag "prep_wallpaper_change" identifies this dialog in the fragment manager.
            builder.show(
                    activity.getFragmentManager(), "prep_wallpaper_change");
        }
        activity.wallpaperTask = null;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return saveWallpaperImage(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onWallpaperSaved(result);
    }

}
