/*
 * Copies the current monogram's preview image to a new path supplied by the application and asks
 * the media scanner to index it, off the UI thread. doInBackground runs saveCopyToGallery and
 * hands its Boolean to onPostExecute, which calls onCopySaved on the UI thread. The only state
 * shared is the activity: its application and monogramIndex pick the item, and its saveTask field
 * is cleared when the task ends.
 */
package com.welvinia.monogram;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import com.welvinia.monogram.fragment.MessageDialogBuilder;
import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.util.FontAssets;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Task that copies the current design to the gallery.
 *
 */
class SaveCopyTask extends AsyncTask<Void, Void, Boolean> {

    final MonogramViewerActivity activity;

    SaveCopyTask(MonogramViewerActivity activity) {
        this.activity = activity;
    }

    protected Boolean saveCopyToGallery(Void... params) {
        Monogram monogram = activity.application.getMonogram(activity.monogramIndex);
        // The target path comes from nextFilePath for this monogram's id; the preview file is only
        // read, never changed.
        String exportPath = activity.application.nextFilePath(monogram.getMonogramId());
        try (InputStream inputStream = new FileInputStream(monogram.getPreviewPath());
             OutputStream outputStream = new FileOutputStream(exportPath)) {
            Context context = activity.getApplicationContext();
            FontAssets.copyStream(inputStream, outputStream);
            outputStream.flush();
            // Scanning the new file adds it to the media store so gallery apps can list it; with a
            // null callback the scan's result is not awaited.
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

    protected void onCopySaved(Boolean result) {
        // The wallpaper prompt appears only when the copy succeeded and the activity still exists;
        // saveTask is cleared either way.
        if (!activity.isActivityDestroyed() && result) {
            MessageDialogBuilder builder = new MessageDialogBuilder()
                    .setTitle("Design saved")
                    .setMessage("A copy of your design has been saved to your gallery. Set it as your wallpaper?")
                    .setPositiveButtonText("Yes")
                    .setNegativeButtonText("No, thanks");
            builder.show(
                    activity.getFragmentManager(), "prompt_wallpaper_change");
        }
        activity.saveTask = null;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return saveCopyToGallery(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onCopySaved(result);
    }

}
