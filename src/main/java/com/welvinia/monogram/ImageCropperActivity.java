/*
 * Lets the user crop an image into a square, reading it from the "srcUri" intent extra and writing
 * the crop to the "dstPath" extra, then finishing with result 11 on a successful save or 10
 * otherwise. onCreate sets up a hidden 1:1 cropper and starts an import task. That task's callback
 * dismisses the progress dialog and shows the view. The done menu item starts a save task whose
 * callback sets the result and finishes. The loading and saving flags allow one task of each kind
 * at a time, and the destroyed flag keeps late callbacks off a dead activity's views.
 */
package com.welvinia.monogram;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.edmodo.cropper.CropImageView;
import com.welvinia.monogram.fragment.ProgressDialogBuilder;
import com.welvinia.monogram.fragment.ProgressDialogFragment;
import com.welvinia.monogram.freemium.R;

public class ImageCropperActivity extends Activity {
    private String destinationPath;
    private Uri sourceUri;

    ProgressDialogFragment progressDialog;
    CropImageView cropImageView;
    Bitmap bitmap;

    boolean loading;
    boolean destroyed;
    boolean saving;

    private void loadImage() {
        // Guard so a repeated call while the import runs starts no second task or progress dialog.
        if(loading) return;
        loading = true;

        ProgressDialogBuilder builder = new ProgressDialogBuilder();
        builder.setMessage("Loading image...");
        progressDialog = builder.show(getFragmentManager(), "progress");

        ImageImportTask task = new ImageImportTask(this, sourceUri);
        task.setCallback(new BitmapCallback() {
            @Override
            public void onResult(Bitmap loaded) {
                // The import can finish after onDestroy, so the dialog and view are touched only
                // while the activity lives; loading is cleared in both cases.
                if(!destroyed) {
                    progressDialog.dismiss();
                    progressDialog = null;

                    bitmap = loaded;
                    cropImageView.setImageBitmap(bitmap);
                    cropImageView.setVisibility(View.VISIBLE);
                }
                loading = false;
            }
        });
        task.execute();
    }

    private void saveImage() {
        // A save is refused while the bitmap is loading. A second tap while saving is also refused.
        if(loading || saving) return;
        // When the import delivered no bitmap there is nothing to crop, so the caller gets the
        // failure code.
        if(bitmap == null) {
            setResult(10);
            finish();
            return;
        }
        saving = true;

        ProgressDialogBuilder builder = new ProgressDialogBuilder();
        builder.setMessage("Saving image...");
        progressDialog = builder.show(getFragmentManager(), "progress");

        BitmapSaveTask task = new BitmapSaveTask(destinationPath, cropImageView.getCroppedImage());
        task.setCallback(new SaveCallback() {
            @Override
            public void onResult(boolean success) {
                // Same rule as the import callback: after onDestroy no result is set and finish is
                // not called, but saving is still cleared.
                if(!destroyed) {
                    progressDialog.dismiss();
                    progressDialog = null;

                    // 11 reports success and 10 failure, the same failure code returned when no
                    // bitmap was loaded.
                    setResult(success ? 11 : 10);

                    bitmap.recycle();
                    finish();
                }
                saving = false;
            }
        });
        task.execute();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_cropper);

        Intent intent = getIntent();

        if(intent != null) {
            // Either extra may be absent, which leaves sourceUri or destinationPath null for the
            // tasks.
            sourceUri = intent.getParcelableExtra("srcUri");
            destinationPath = intent.getStringExtra("dstPath");
        }

        cropImageView = (CropImageView)findViewById(R.id.image_view_cropper);
        cropImageView.setFixedAspectRatio(true);
        cropImageView.setAspectRatio(1, 1);
        // Measured with no image, the cropper sets its frame over an empty rect and loses the
        // 1:1 ratio, so the view is left out of layout until the image is in.
        cropImageView.setVisibility(View.GONE);

        getActionBar().setDisplayUseLogoEnabled(true);

        loadImage();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.image_cropper, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_done) {
            saveImage();
        } else if(item.getItemId() == R.id.menu_cancel) {
            finish();
        }

        return true;
    }
}
