package com.welvinia.monogram;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;

import com.welvinia.monogram.fragment.AdFragment;
import com.flurry.android.FlurryAgent;

/**
 * Base for activities that need the monogram list loaded. It runs the one-time application load
 * before calling onReady and ties the Flurry session to onStart and onStop.
 */
public abstract class ApplicationActivity extends Activity {
    ApplicationLoadTask initTask;
    private boolean initPending;
    private boolean destroyed;
    /**
     * This is static, so the load runs once per process and activities created later go straight
     * to onReady.
     */
    private static boolean initialized;
    private Fragment currentFragment;

    /*
     * Loads the monograms from the database and removes unused background files. Only the
     * first call per process does any work.
     */
    static synchronized void initializeApplication(MonogramApplication application) {
        if(!initialized) {
            application.loadMonograms();
            application.removeUnusedFiles();

            initialized = true;
        }
    }

    /*
     * Calls onReady if the application is already initialized, otherwise starts the task
     * that initializes it.
     */
    private void initializeActivity() {
        if(initialized) {
            onReady();
        } else {
            initTask = new ApplicationLoadTask(this);
            initTask.execute();
        }
    }

    public void removeFragment() {
        if(currentFragment != null) {
            FragmentManager fm = getFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();

            ft.remove(currentFragment);

            ft.commit();

            // currentFragment holds at most one ad fragment. Clearing it makes getFragmentHeight
            // return 0 and makes the next call here do nothing.
            currentFragment = null;
        }
    }

    public void showFragment(int location) {
        showFragmentOfType(location, 0);
    }

    public void showFragmentOfType(int location, int aboveId) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        if(currentFragment != null) {
            // The old fragment is removed in the same transaction that adds the new one, so two ad
            // fragments are never attached together.
            ft.remove(currentFragment);
        }

        currentFragment = AdFragment.newInstance(aboveId);
        ft.add(location, currentFragment, null);
        ft.commit();
    }

    public int getFragmentHeight() {
        if(currentFragment != null) {
            // The fragment's view must already exist here. Returns 0 when no fragment is shown.
            return currentFragment.getView().getHeight();
        } else {
            return 0;
        }
    }

    protected void onPreLoad() {

    }

    protected void onLoad() {

    }

    /*
     * A function that is called when the activity has been successfully initialized.
     */
    protected void onReady() {

    }

    /*
     * A function that casts the application instance to a MonogramApplication object and returns
     * it.
     */
    public MonogramApplication getMonogramApplication() {
        return (MonogramApplication)getApplication();
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    @Override
    protected void onCreate(Bundle state) {
        super.onCreate(state);
        // Together with the check in onStart, this starts initialization once per activity
        // instance, on its first onStart, and not again after a stop and restart.
        initPending = true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        destroyed = true;

        if(initTask != null) {
            // Cancels the pending load when the activity goes away. Subclasses check
            // isActivityDestroyed in onLoad before touching views.
            initTask.cancel(true);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Flurry Start Session
        FlurryAgent.onStartSession(this, AnalyticsKeys.getFlurryKey());

        if(initPending) {
            initPending = false;
            initializeActivity();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Flurry End Session
        FlurryAgent.onEndSession(this);
    }
}
