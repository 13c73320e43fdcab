/*
 * Saves the editor's current design while a progress dialog is shown. In the background it gives
 * the design an id if it lacks one and logs a Flurry resources event for each resource. It then
 * renders the design once and writes three files from that render: an export copy, a full preview
 * and a cropped thumbnail. On full success the paths and version 17 are stored on the design,
 * which is added to the application, and the export file is scanned into the media store. On any
 * failure all three files are deleted. The UI step dismisses the dialog, offers the wallpaper
 * prompt when saved and clears activity.saveTask.
 */
package com.welvinia.monogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;

import com.welvinia.monogram.model.Resource;
import com.welvinia.monogram.model.TextResource;
import com.welvinia.monogram.fragment.MessageDialogBuilder;
import com.welvinia.monogram.fragment.ProgressDialogBuilder;
import com.welvinia.monogram.resource2.FontDescriptor;
import com.welvinia.monogram.util.BitmapUtils;
import com.welvinia.monogram.util.ScreenMetrics;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

class SaveDesignTask extends AsyncTask<Void, Void, Void>
{
    final MonogramEditorActivity activity;
    /**
     * Set in doInBackground and read in onPostExecute. AsyncTask orders these steps, so no extra
     * synchronization is used.
     */
    private boolean saved;

    SaveDesignTask(MonogramEditorActivity activity)
    {
        this.activity = activity;
    }

    @Override
    protected void onPreExecute()
    {
        ProgressDialogBuilder builder = new ProgressDialogBuilder();
        builder.setMessage("Saving...");

        // The progress dialog handle is kept in progressDialog and dismissed in onPostExecute.
        activity.progressDialog = builder.show(activity.getFragmentManager(), "progress");
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        System.nanoTime();

        // Assign a layout ID and create file paths if necessary
        if(activity.currentMonogram.getMonogramId() == null)
        {
            // The id is assigned once, and later saves of the same design reuse it.
            activity.application.assignNewId(activity.currentMonogram);
        }
        int layoutId = activity.currentMonogram.getMonogramId();

        // Log resource usage
        for(Resource resource : activity.currentMonogram.getResources())
        {
            // Null entries in the resource list are skipped.
            if (resource == null) continue;

            String resourceId;
            Map<String, String> event = new HashMap<String, String>();
            // Text resources are logged by their font's base name and other resources by uid;
            // resources without a uid are not logged.
            if(resource instanceof TextResource)
            {
                FontDescriptor descriptor = (FontDescriptor) resource.getDescriptor().provide();
                resourceId = descriptor.getBaseName();
                event.put("resource_id", resourceId);
            }
            else
            {
                if(resource.getUid() == null) continue;
                resourceId = resource.getUid().toString();
                event.put("resource_id", resourceId);
            }

            FlurryAgent.logEvent("resources", event);
        }


        Context context = activity.getApplicationContext();
        // One render feeds all three files and is recycled below once they are written.
        Bitmap bitmap = activity.editorFragment.renderBitmap(context);
        String exportPath = activity.application.nextFilePath(layoutId);
        String preview = activity.application.getPreviewPath(layoutId);
        String thumbnail = activity.application.getThumbnailPath(layoutId);

        // Each later write runs only if every earlier one succeeded, so the first failure stops
        // the rest and leaves success false.
        boolean success = BitmapUtils.saveBitmap(bitmap, exportPath);

        if(success)
        {
            success &= BitmapUtils.saveBitmap(bitmap, preview);
        }

        if(success)
        {
            // Produce a thumbnail
            ScreenMetrics metrics = ScreenMetrics.getInstance(context);
            // The thumbnail is the render's centred square of getCropSize pixels, scaled to the
            // browser grid's cell width.
            int size = metrics.getCropSize();
            int cell = metrics.getItemWidth();

            // For example, a crop size of 1000 and a cell width of 250 give a 250x250 thumbnail of
            // the render's middle 1000x1000 pixels.
            success &= BitmapUtils.saveBitmap(BitmapUtils.cropCenter(bitmap, size, size, cell, cell), thumbnail);
        }

        // Recycled on both paths before the success check, since only the written files are used
        // from here on.
        bitmap.recycle();
        System.gc(); // This is here to reclaim Bitmap memory as quickly as possible

        if(success)
        {
            activity.currentMonogram.setPreviewPath(preview);
            activity.currentMonogram.setThumbnailPath(thumbnail);
            activity.currentMonogram.setExportPath(exportPath);
            // 17 is the value MonogramViewerActivity requires before it allows editing.
            activity.currentMonogram.setVersionCreated(17);

            // When savedMonogram is set, the working copy is copied into it and that object is
            // passed to addMonogram. Otherwise currentMonogram itself is added.
            if(activity.savedMonogram != null)
            {
                activity.savedMonogram.copyFrom(activity.currentMonogram);
                activity.application.addMonogram(activity.savedMonogram);
            }
            else
            {
                activity.application.addMonogram(activity.currentMonogram);
            }

            // The scan makes the exported image visible to gallery apps. The completion listener
            // does nothing.
            MediaScannerConnection.scanFile(context, new String[]{ exportPath },
                    null, new MediaScannerConnection.OnScanCompletedListener()
                    {
                        public void onScanCompleted(String path, Uri uri)
                        {
                        }
                    });
        }
        else
        {
            // Every file written before the failure is removed, so no partial set of files is
            // left.
            BitmapUtils.deleteFile(exportPath);
            BitmapUtils.deleteFile(preview);
            BitmapUtils.deleteFile(thumbnail);
        }

        saved = success;
        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        // If the activity was destroyed, neither dialog is touched, but saveTask is still cleared
        // below.
        if(!activity.isActivityDestroyed())
        {
            // This is the handle stored in onPreExecute; it is cleared after dismissal.
            activity.progressDialog.dismiss();
            activity.progressDialog = null;


            // The positive button on this tag starts the wallpaper task. It is offered only when
            // every file was written.
            if(saved)
            {
                new MessageDialogBuilder()
                        .setTitle("Design saved")
                        .setMessage("A copy of your design has been saved to your gallery. Set it as your wallpaper?")
                        .setPositiveButtonText("Yes")
                        .setNegativeButtonText("No, thanks")
                        .show(activity.getFragmentManager(), "prompt_wallpaper_change");
            }
        }

        activity.saveTask = null;
    }
}
