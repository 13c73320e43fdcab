/*
 * Imports an image from a content Uri as a Bitmap sized to the screen. In the background it copies
 * the stream to a file named custom_image in the app's files directory. It then reads the EXIF
 * orientation from that copy, decodes it subsampled against the screen size, rotates it upright
 * and deletes the copy. The result, or null when the copy fails, goes to the optional
 * BitmapCallback on the UI thread.
 */
package com.welvinia.monogram;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.welvinia.monogram.util.BitmapUtils;
import com.welvinia.monogram.util.FontAssets;
import com.welvinia.monogram.util.ScreenMetrics;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

class ImageImportTask extends AsyncTask<Void, Void, Bitmap>
{
    private Context context;
    private Uri uri;
    private BitmapCallback callback;

    public ImageImportTask(Context context, Uri uri)
    {
        this.context = context;
        this.uri = uri;
    }

    /**
     * Returns original unchanged for rotation 0. Otherwise it returns a new rotated bitmap and
     * recycles original, so callers must use only the returned value.
     */
    private Bitmap rotateBitmap(Bitmap original, int rotation)
    {
        if(rotation > 0)
        {
            // The bitmap is rotated so rotate it back
            Matrix matrix = new Matrix();
            matrix.postRotate(rotation);
            // The last argument turns on filtering to smooth the resampled pixels. For 90 or 270
            // degrees the result's width and height are swapped relative to original.
            Bitmap rotated = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), matrix, true);
            original.recycle();

            return rotated;
        }
        else
        {
            return original;
        }
    }

    /**
     * The screen size bounds the decoded size, with the width and height targets arranged by
     * rotation before sampling; the decoded bitmap is then rotated by the same degrees.
     */
    private Bitmap decodeScaled(String path, int rotation)
    {
        // Load the bitmap
        ScreenMetrics metrics = ScreenMetrics.getInstance(context);
        int targetWidth = metrics.getWidth();
        int targetHeight = metrics.getHeight();

        // For rotation 0 or 180 the targets are swapped. On a 1080x1920 screen, targetWidth
        // becomes 1920 and targetHeight 1080.
        if(rotation != 90 && rotation != 270)
        {
            int temp = targetHeight;
            targetHeight = targetWidth;
            targetWidth = temp;
        }

        Bitmap bitmap = BitmapUtils.loadFileSampled(path, targetHeight, targetWidth, BitmapUtils.SCALE_FLOOR, false);
        bitmap = rotateBitmap(bitmap, rotation);

        return bitmap;
    }

    /**
     * Maps the EXIF orientation tag to clockwise degrees: 90, 180 or 270. Any other tag value, a
     * missing tag (which reads as normal) or an IOException gives 0, so mirrored orientations are
     * decoded without rotation.
     */
    private int readRotation(String path)
    {
        try
        {
            ExifInterface exif = new ExifInterface(path);
            final int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            if (orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                return 270;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_180)
            {
                return 180;
            }
            else if (orientation == ExifInterface.ORIENTATION_ROTATE_90)
            {
                return 90;
            }
        }
        catch (IOException e)
        {}

        return 0;
    }

    /**
     * try-with-resources closes both streams. Any IOException, including a failed open of either
     * stream, makes the method return false.
     */
    private boolean copyToFile(String path)
    {
        boolean ret;

        try (InputStream input = context.getContentResolver().openInputStream(uri);
             OutputStream output = new FileOutputStream(path))
        {
            FontAssets.copyStream(input, output);
            ret = true;
        }
        catch (IOException e)
        {
            ret = false;
        }

        return ret;
    }

    @Override
    protected Bitmap doInBackground(Void... params)
    {
        // readRotation and decodeScaled both work from a file path, so the Uri content is first
        // copied to this fixed file.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + "custom_image";
        Bitmap bitmap = null;

        if(copyToFile(path))
        {
            int rotation = readRotation(path);
            bitmap = decodeScaled(path, rotation);
            // The copy is removed once it has been decoded. When copying failed, bitmap stays
            // null.
            BitmapUtils.deleteFile(path);
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap bitmap)
    {
        if(callback != null)
        {
            callback.onResult(bitmap);
        }
    }

    public void setCallback(BitmapCallback callback)
    {
        this.callback = callback;
    }
}
