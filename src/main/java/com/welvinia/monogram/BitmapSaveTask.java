/*
 * Writes a bitmap to a file path on a background thread and passes the saveBitmap result to an
 * optional SaveCallback on the UI thread. The task takes over the given bitmap and recycles it
 * after the save, so callers must not draw it afterwards. The callback must be set before
 * onPostExecute runs, or the result is dropped.
 */
package com.welvinia.monogram;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.welvinia.monogram.util.BitmapUtils;

class BitmapSaveTask extends AsyncTask<Void, Void, Boolean>
{
    private SaveCallback callback;
    private String path;
    private Bitmap bitmap;

    public BitmapSaveTask(String path, Bitmap bitmap)
    {
        this.path = path;
        this.bitmap = bitmap;
    }

    @Override
    protected Boolean doInBackground(Void... nothing)
    {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Bitmap copy = Bitmap.createScaledBitmap(bitmap, width, height, false);
        boolean result = BitmapUtils.saveBitmap(copy, path);

        bitmap.recycle();
        copy.recycle();
        System.gc();

        return result;
    }

    public void setCallback(SaveCallback callback)
    {
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        if(callback != null)
        {
            callback.onResult(result);
        }
    }
}
