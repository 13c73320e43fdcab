package com.welvinia.monogram;

import android.os.AsyncTask;

import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.util.BitmapUtils;

/**
 * Task to delete the current item and its image files.
 *
 */
class DeleteItemTask extends AsyncTask<Void, Void, Boolean> {

    final MonogramViewerActivity activity;

    DeleteItemTask(MonogramViewerActivity activity) {
        this.activity = activity;
    }

    /**
     * Runs off the UI thread. It deletes only the preview and thumbnail files; the monogram stays
     * in the list until onDeleteFinished removes it on the UI thread. Returns false if the index
     * is out of range.
     */
    protected Boolean deleteItem(Void... params) {
        boolean result = false;
        if (activity.monogramIndex >= 0 && activity.monogramIndex < activity.application.getMonogramCount()) {
            Monogram monogram = activity.application.getMonogram(activity.monogramIndex);
            BitmapUtils.deleteFile(monogram.getPreviewPath());
            BitmapUtils.deleteFile(monogram.getThumbnailPath());
            result = true;
        }
        return result;
    }

    /**
     * Runs on the UI thread. Once the files are deleted the monogram leaves the list, even when
     * the activity is gone; the screen is changed only if the activity is alive.
     */
    protected void onDeleteFinished(Boolean result) {
        if (result) {
            activity.application.deleteMonograms(new int[] { activity.monogramIndex });
        }
        if (!activity.isActivityDestroyed() && result) {
            activity.setResult(10);
            if (activity.application.getMonogramCount() == 0) {
                // Nothing left to see here.
                activity.viewerFragment.setItems(null);
                activity.finish();
            }
            else {
                // Steps back to the previous item. At index 0 it stays at 0, which now holds what
                // was item 1.
                activity.monogramIndex = Math.max(0, activity.monogramIndex - 1);
                activity.viewerFragment.notifyPage(activity.monogramIndex);
            }
        }
        // Cleared in every case so a later delete can start a new task.
        activity.deleteTask = null;
    }

    @Override
    protected Boolean doInBackground(Void[] params) {
        return deleteItem(params);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        onDeleteFinished(result);
    }

}
