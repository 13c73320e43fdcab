/*
 * Holds the process-wide, in-memory list of monograms and keeps it in step with MonogramDatabase.
 * loadMonograms replaces the list with the stored rows, addMonogram saves a monogram and puts new
 * ones at the front, and deleteMonograms removes from both. It also builds file paths for
 * previews, thumbnails and saved monograms, shares a preview through a FileProvider URI, and
 * deletes background files that no monogram refers to. Callers pass positions in the same list
 * that getMonograms returns, so indices are only valid against the list as it stands at the call.
 */
package com.welvinia.monogram;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.FileProvider;

import com.welvinia.monogram.model.BackgroundResource;
import com.welvinia.monogram.model.Monogram;
import com.welvinia.monogram.model.Resource;
import com.welvinia.monogram.db.MonogramDatabase;
import com.welvinia.monogram.freemium.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MonogramApplication extends MultiDexApplication {
    /**
     * Set in onCreate to the application context, so it is null until the application has been
     * created.
     */
    public static Context context;

    private List<Monogram> monograms = new ArrayList<Monogram>();

    private String getExternalDirPath() {
        return getExternalFilesDir(null).getAbsolutePath();
    }

    public int getMonogramCount() {
        return monograms.size();
    }

    public Monogram getMonogram(int index) {
        return monograms.get(index);
    }

    public void shareMonograms(Activity activity, int[] indices) {
        // Only the monogram at indices[0] is shared and the other indices are not read; an empty
        // array throws.
        Monogram monogram = monograms.get(indices[0]);
        String path = monogram.getPreviewPath();

        File file = new File(path);
        Uri uri = FileProvider.getUriForFile(activity,
                getResources().getString(R.string.authority_provider), file);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        activity.startActivity(Intent.createChooser(shareIntent, "Share monogram using:"));
    }

    public void assignNewId(Monogram monogram) {
        MonogramDatabase sql = MonogramDatabase.getInstance(this);
        int newId = sql.getNextId();
        monogram.setMonogramId(newId);
    }

    /**
     * The reverse walk removes the intended items only when indices are ascending and distinct;
     * for {1, 3}, position 3 is removed first, so position 1 still names the same monogram.
     */
    public void deleteMonograms(int[] indices) {
        // Create an instance of our database.
        MonogramDatabase sql = MonogramDatabase.getInstance(this);

        // Reverse iteration is used so that removing an element does not shift
        // the positions of the remaining indices.
        for(int i = indices.length - 1; i >= 0; i--) {
            int index = indices[i];
            Monogram monogram = monograms.get(index);

            // Delete the monogram from the SQLite database.
            sql.deleteMonogram(monogram.getMonogramId());

            // Remove the element from the main list
            monograms.remove(index);
        }
    }

    public String nextFilePath(int index) {
        Resources res = getResources();
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() +
                File.separator + res.getString(R.string.dir_monogram) +
                File.separator;
        String format = res.getString(R.string.file_format_monogram);

        // Probes upward from index until a name is free; with files for 4 and 5 already present,
        // nextFilePath(4) returns the name built for 6.
        while(true) {
            String file = path + String.format(format, index);
            if(new File(file).exists()) {
                index++;
            } else {
                return file;
            }
        }
    }

    public List getMonograms() {
        return monograms;
    }

    public void addMonogram(Monogram monogram) {
        MonogramDatabase sql = MonogramDatabase.getInstance(this);
        sql.saveMonogram(monogram);

        // indexOf matches by equals, so saving a monogram already in the list updates the database
        // without adding a duplicate; only new monograms go in at position 0.
        if(monograms.indexOf(monogram) == -1) {
            monograms.add(0, monogram);
        }
    }

    public String getPreviewPath(int index) {
        Resources res = getResources();
        return getExternalDirPath() + File.separator + res.getString(R.string.dir_preview) +
            File.separator + String.format(res.getString(R.string.file_format_preview), index);
    }

    public void loadMonograms() {
        MonogramDatabase sql = MonogramDatabase.getInstance(this);
        List<Monogram> stored = sql.getAllMonograms();
        // The list is cleared and refilled in place rather than replaced, so any holder of the
        // object from getMonograms sees the new contents.
        monograms.clear();
        monograms.addAll(stored);
    }

    public String getThumbnailPath(int index) {
        Resources res = getResources();
        return getExternalDirPath() + File.separator + res.getString(R.string.dir_thumbnail) +
            File.separator + String.format(res.getString(R.string.file_format_thumbnail), index);
    }

    public void removeUnusedFiles() {
        Resources res = getResources();
        String folder = getFilesDir().getAbsolutePath() + File.separator +
                res.getString(R.string.dir_background);

        File backgroundFolder = new File(folder);
        // With no background folder there is nothing to clean up.
        if(!backgroundFolder.exists()) return;

        String[] fileNames = backgroundFolder.list();
        // Every file in the folder is first assumed unused, then each name a background resource
        // refers to is struck off, and whatever remains is deleted.
        ArrayList<String> filesToDelete = new ArrayList<String>(Arrays.asList(fileNames));

        for(Monogram monogram : monograms) {
            List<Resource> resources = monogram.getResources();

            for(Resource resource : resources) {
                if(resource instanceof BackgroundResource) {
                    BackgroundResource background = (BackgroundResource)resource;
                    String backgroundPath = background.getBackgroundPath();

                    if(backgroundPath != null) {
                        // Matching uses only the part after the last separator, so a path with no
                        // separator keeps nothing from deletion.
                        int separatorIndex = backgroundPath.lastIndexOf(File.separator);

                        if(separatorIndex > -1) {
                            String fileName = backgroundPath.substring(separatorIndex + 1);
                            filesToDelete.remove(fileName);
                        }
                    }
                }
            }
        }

        for(String fileName : filesToDelete) {
            File file = new File(folder + File.separator + fileName);
            file.delete();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
    }
}
