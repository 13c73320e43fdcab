/*
 * Runs ImageCropperActivity under Robolectric on real files. open starts the cropper with a source
 * URI and a destination path, shows the progress fragment while the image loads, then waits for
 * loading to end. Each test then presses Done and checks the result code and the output. Code 11
 * means the file was written and 10 means it was not. sidewaysPhoto makes a JPEG whose EXIF asks
 * for rotation, so the saved pixels show whether orientation was applied. assertNear compares
 * colours with a tolerance.
 */
package com.welvinia.monogram;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;

import com.welvinia.monogram.freemium.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageCropperActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** Starts the cropper and, as on a device, lets the screen lay out before the image comes in. */
    private ImageCropperActivity open(Uri source, File destination) {
        Intent intent = new Intent(context, ImageCropperActivity.class)
                .putExtra("srcUri", source)
                .putExtra("dstPath", destination.getPath());
        TestApp.reset();
        CountDownLatch gate = new CountDownLatch(1);
        // AsyncTask.execute queues on the serial executor. This blocking task holds the executor,
        // so the cropper's load cannot start until the gate opens, and the progress fragment can
        // be checked first.
        AsyncTask.execute(() -> {
            try {
                gate.await();
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        });
        ImageCropperActivity activity;
        try {
            activity = Robolectric.buildActivity(ImageCropperActivity.class, intent).setup().get();
            assertNotNull(activity.getFragmentManager().findFragmentByTag("progress"));
        } finally {
            // Opening the gate in finally keeps a failed assertion from leaving the shared
            // executor blocked for later tests.
            gate.countDown();
        }
        // The progress fragment must be gone once loading clears.
        assertTrue(Settle.until(() -> !activity.loading, 10000));
        assertNull(activity.getFragmentManager().findFragmentByTag("progress"));
        return activity;
    }

    /** A photo stored sideways, 400 wide and 800 tall, red on top and blue below, whose EXIF says to turn it clockwise. */
    private File sidewaysPhoto() throws Exception {
        // 400 by 800, with rows 0 to 400 red and rows 400 to 800 blue.
        Bitmap bitmap = Bitmap.createBitmap(400, 800, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.RED);
        Paint blue = new Paint();
        blue.setColor(Color.BLUE);
        canvas.drawRect(0, 400, 400, 800, blue);
        File file = new File(context.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // ROTATE_90 tells readers to turn the stored image 90 degrees clockwise for display.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        return file;
    }

    private static void assertNear(int expected, int actual) {
        // Each channel may differ by less than 40, which absorbs JPEG artefacts. The failure
        // message shows the actual colour in hex.
        assertTrue(Integer.toHexString(actual), Math.abs(Color.red(expected) - Color.red(actual)) < 40
                && Math.abs(Color.green(expected) - Color.green(actual)) < 40
                && Math.abs(Color.blue(expected) - Color.blue(actual)) < 40);
    }

    @Test
    public void rotatedPhotoIsSavedUprightAndSquare() throws Exception {
        File destination = new File(context.getFilesDir(), "backgrounds/custom.png");
        ImageCropperActivity activity = open(Uri.fromFile(sidewaysPhoto()), destination);

        // Saving runs in the background, so the test waits for the activity to finish.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertTrue(Settle.until(activity::isFinishing, 10000));

        assertEquals(11, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(destination.getPath());
        // Decoded down-sampled towards the 320x470 screen, turned upright, then cropped square.
        assertEquals(saved.getWidth(), saved.getHeight());
        // A side under 400 shows that the decode was down-sampled; a positive side shows that
        // something was written.
        assertTrue(String.valueOf(saved.getWidth()), saved.getWidth() > 0 && saved.getWidth() < 400);
        // Turned clockwise, the photo's top (red) is on the right and its bottom (blue) on the left.
        int side = saved.getWidth();
        // Sampling the middle row at a quarter and three quarters of the side lands in the left
        // and right halves; with side 200 that is pixels (50,100) and (150,100).
        assertNear(Color.BLUE, saved.getPixel(side / 4, side / 2));
        assertNear(Color.RED, saved.getPixel(side * 3 / 4, side / 2));
    }

    @Test
    public void unreadableSourceFinishesWith10AndWritesNothing() {
        File destination = new File(context.getFilesDir(), "custom.png");
        ImageCropperActivity activity = open(Uri.fromFile(new File(context.getCacheDir(), "missing.jpg")), destination);
        // A missing source file leaves no bitmap after loading.
        assertNull(activity.bitmap);

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        // With no bitmap, Done finishes at once, without a background save.
        assertTrue(activity.isFinishing());
        assertEquals(10, shadowOf(activity).getResultCode());
        assertFalse(destination.exists());
    }

    @Test
    public void failedWriteFinishesWith10() throws Exception {
        // The blocker is a plain file, so a destination inside it cannot be created and the write
        // fails.
        File blocker = new File(context.getFilesDir(), "blocker");
        assertTrue(blocker.createNewFile());
        ImageCropperActivity activity = open(Uri.fromFile(sidewaysPhoto()), new File(blocker, "custom.png"));

        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_done));
        assertTrue(Settle.until(activity::isFinishing, 10000));
        assertEquals(10, shadowOf(activity).getResultCode());
    }
}
