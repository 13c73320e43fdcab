/*
 * Publishes the current design to the live wallpaper, then guides the user to the system wallpaper
 * screen. In the background it copies the design's preview file into private storage as
 * livewallpaper.png. Back on the UI thread, only after a successful copy and while the activity is
 * alive, it records that file name and a timestamp in the MonogramItPref preferences. It then
 * shows a dialog tagged prep_wallpaper_change. activity.wallpaperTask is cleared in every case.
 */
package com.welvinia.monogram;

import android.app.WallpaperInfo;
import android.app.WallpaperManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;
import android.os.Build;

import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.fragment.MessageDialogBuilder;
import com.welvinia.monogram.util.FontAssets;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

class LiveWallpaperTask extends AsyncTask<Void, Void, Boolean>
{
    final MonogramEditorActivity activity;

    LiveWallpaperTask(MonogramEditorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected Boolean doInBackground(Void... nothing)
    {
        Monogram monogram = activity.currentMonogram;
        String exportPath = activity.application.nextFilePath(monogram.getMonogramId());
        boolean ret = false;

        // Copy the preview to internal storage for the live wallpaper
        Context context = activity.getApplicationContext();
        // Any failure while opening, copying or closing leaves ret false, so onPostExecute writes
        // no preferences and shows no dialog.
        try (InputStream in = new FileInputStream(monogram.getPreviewPath());
             FileOutputStream out = context.openFileOutput("livewallpaper.png", Context.MODE_PRIVATE))
        {
            FontAssets.copyStream(in, out);

            out.flush();
            out.close();

            MediaScannerConnection.scanFile(context, new String[] {exportPath}, null, null);

            ret = true;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }

        return ret;
    }

    @Override
    protected void onPostExecute(Boolean saved)
    {
        if(!activity.isActivityDestroyed() && saved)
        {
            SharedPreferences pref = activity.getSharedPreferences(
                    "MonogramItPref", Context.MODE_PRIVATE);

            // Write out preferences to inform live wallpaper service that we've updated the image
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("LIVEWALLPAPER_PATH", "livewallpaper.png");
            editor.putLong("LIVEWALLPAPER_TIMESTAMP", System.currentTimeMillis());
            // commit writes synchronously, so the new path and timestamp are stored before the
            // dialog leads the user on.
            editor.commit();

            // Read back the current wallpaper
            WallpaperManager manager = WallpaperManager.getInstance(activity.getApplicationContext());
            WallpaperInfo currInfo = manager.getWallpaperInfo();

            // Send user to the wallpaper change screen, or wallpaper chooser
            String stage = "prep_wallpaper_change";
            String dialogMessage;

            // Above API 15 (ICE_CREAM_SANDWICH_MR1) the message names the Change Wallpaper screen;
            // older versions get the chooser wording. This matches the two branches that handle
            // this tag in MonogramViewerActivity.onPositiveClick.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
            {
                dialogMessage = "You will now be taken to the 'Change Wallpaper' screen.";
            }
            else
            {
                dialogMessage = "You will now be taken to the 'Wallpaper Chooser' " +
                        "screen. Choose the 'Monogram It' wallpaper to use this design as your wallpaper.";
            }
            // A DialogResultListener matches on the stage tag, as the viewer's onPositiveClick
            // does, to open the wallpaper screen when Ok is pressed.
            new MessageDialogBuilder()
                    .setTitle("Changing wallpaper")
                    .setMessage(dialogMessage)
                    .setPositiveButtonText("Ok")
                    .show(activity.getFragmentManager(), stage);

        }
        activity.wallpaperTask = null;
    }
}
