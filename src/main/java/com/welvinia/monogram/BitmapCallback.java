/*
 * Receives ImageImportTask's result, which is null when the import fails.
 */
package com.welvinia.monogram;

import android.graphics.Bitmap;

public interface BitmapCallback
{
    void onResult(Bitmap bitmap);
}
