/*
 * Deletes the preview and thumbnail files of the designs at the given indices in the background,
 * then removes those designs from the application on the UI thread. Records are removed only in
 * onPostExecute, after the whole file pass has finished. The grid is refreshed and the view state
 * reset only while the activity still exists, and deleteTask is cleared in every case.
 */
package com.welvinia.monogram;

import android.os.AsyncTask;

import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.util.BitmapUtils;

public class DeleteDesignsTask extends AsyncTask<Void, Void, Void>
{
    final MonogramBrowserActivity activity;
    private int[] indices;

    public DeleteDesignsTask(MonogramBrowserActivity activity, int[] indices)
    {
        this.activity = activity;
        this.indices = indices;
    }

    @Override
    protected void onPreExecute()
    {
        // 1 = busy
        activity.updateViewState(1);
    }

    @Override
    protected Void doInBackground(Void... params)
    {
        int count = indices.length;
        for(int i = 0; i < count; i++)
        {
            // Designs are looked up before deleteMonograms runs, so these indices still resolve.
            Monogram monogram = activity.app.getMonogram(indices[i]);
            BitmapUtils.deleteFile(monogram.getPreviewPath());
            BitmapUtils.deleteFile(monogram.getThumbnailPath());
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void result)
    {
        activity.app.deleteMonograms(indices);
        // The model is updated even when the activity is gone; only the view work is skipped.
        if(!activity.isActivityDestroyed())
        {
            activity.browserFragment.refreshGrid();
            // 2 = inactive
            activity.updateViewState(2);
        }
        activity.deleteTask = null;
    }
}
