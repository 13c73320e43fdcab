/*
 * Shows the user's monograms in a grid fragment, or a prompt to create one when there are none,
 * with a busy spinner while app data loads; view state 1 means loading and 2 means ready. It opens
 * the editor and viewer for results and handles share and delete requests from the grid's
 * selection mode. While OwnershipStore says ads are shown, it adds an ad fragment and, on every
 * resume, sets up billing and queries the inventory to mark purchased SKUs as owned. If that
 * yields nothing and the "app" preferences hold stored entries, it wipes them down to one key and
 * tells the user. The static visible flag, set in onStart and onResume and cleared in onPause and
 * onStop, lets the billing callbacks skip their work when the browser is not showing.
 */
package com.welvinia.monogram;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.cipher.CipherStorage;
import com.welvinia.monogram.fragment.AboutDialogFragment;
import com.welvinia.monogram.fragment.MonogramBrowserFragment;
import com.welvinia.monogram.fragment.SelectionCallback;
import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.store.OwnershipStore;
import com.welvinia.monogram.store.billing.BillingHelper;
import com.welvinia.monogram.store.billing.BillingResult;
import com.welvinia.monogram.store.billing.Inventory;
import com.welvinia.monogram.store.billing.OnInventoryQueryListener;
import com.welvinia.monogram.store.billing.OnSetupFinishedListener;
import com.welvinia.monogram.store.billing.ProductIdProvider;
import com.welvinia.monogram.store.billing.Purchase;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

public class MonogramBrowserActivity extends ApplicationActivity implements SelectionCallback {
    static final String TAG = MonogramBrowserActivity.class.getName();

    MonogramBrowserActivity activity;
    MonogramApplication app;
    private int viewState;

    MonogramBrowserFragment browserFragment;
    private LinearLayout newMonogramLayout;
    private ProgressBar busyProgressBar;

    /**
     * Static, so it is shared by all instances; the billing listeners read it to return early when
     * the browser is not in front.
     */
    static boolean visible;

    DeleteDesignsTask deleteTask;

    /**
     * State 1 hides the grid and the prompt and shows only the spinner. Any other value shows the
     * grid when monograms exist and the new-monogram prompt when there are none. A repeat of the
     * current state is skipped unless force is set, and the options menu is rebuilt either way,
     * since the edit item depends on both state and count.
     */
    private void setViewState(int viewState, boolean force) {
        if(!force && this.viewState == viewState) return;

        this.viewState = viewState;

        if (this.viewState == 1) {
            invalidateOptionsMenu();

            newMonogramLayout.setVisibility(View.GONE);
            browserFragment.getView().setVisibility(View.GONE);
            busyProgressBar.setVisibility(View.VISIBLE);
        } else {
            busyProgressBar.setVisibility(View.GONE);

            if(app.getMonogramCount() == 0) {
                browserFragment.getView().setVisibility(View.GONE);
                newMonogramLayout.setVisibility(View.VISIBLE);
            } else {
                newMonogramLayout.setVisibility(View.GONE);
                browserFragment.getView().setVisibility(View.VISIBLE);
            }

            invalidateOptionsMenu();
        }
    }

    void updateViewState(int viewState) {
        setViewState(viewState, false);
    }

    private void startDeleteTask(int[] selection) {
        // A new request is ignored while deleteTask holds a task.
        if(deleteTask == null) {
            deleteTask = new DeleteDesignsTask(this, selection);
            deleteTask.execute();
        }
    }

    private void openViewer(int monogramIndex) {
        Intent intent = new Intent(this, MonogramViewerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("monogramIndex", monogramIndex);
        // Request code 1 marks the viewer, while openEditor uses 0.
        startActivityForResult(intent, 1);
    }

    BillingHelper billingHelper = null;
    /**
     * Prepares the "app" preferences through CipherStorage, then reports true only when that file
     * holds more than two entries.
     */
    final boolean hasStoredPurchases() {
        boolean result;

        CipherStorage.prepare(this, "app");

        result = getSharedPreferences("app", 0).getAll().size() > 2;

        Log.i(TAG, "DCDEBUG: C STATUS: " + Boolean.toString(result));

        return result;
    }

    /**
     * Clears every entry in the "app" preferences and writes back only the value stored under the
     * key name that CipherStorage returns. Nothing is written until commit, so an exception thrown
     * before it is logged and leaves the prefs as they were.
     */
    final void wipeSecurePrefs() {
        SharedPreferences sp = getSharedPreferences("app", 0);
        try {
            String lastValidPaidKey = CipherStorage.getKeyName(this, "app");
            String subPurchased = sp.getString(lastValidPaidKey, null);
            SharedPreferences.Editor editor = sp.edit();
            editor.clear();
            editor.putString(lastValidPaidKey, subPurchased);
            editor.commit();
        } catch (Exception e) {
            Log.e(TAG, "Error encountered while wiping and re-setting secure preferences: " + e.getMessage());
        }
    }

    private void showAboutDialog() {
        AboutDialogFragment fragment = new AboutDialogFragment();
        fragment.show(getFragmentManager(), null);
    }

    private void showBrowserIfPurchased() {
        // The ad fragment goes into the browser layout only while OwnershipStore reports that ads
        // are shown.
        if(OwnershipStore.getInstance(this).showsAds()) {
            showFragment(R.id.layout_monogram_browser);
        }
    }

    private void refreshViewState() {
        // During loading nothing is forced, so the spinner stays until onLoad moves to state 2. In
        // state 2 the forced call redraws for a monogram count that may have changed, for example
        // after an edit or delete.
        if(viewState != 1) {
            setViewState(viewState, true);
        }
    }

    private void refreshBrowser() {
        browserFragment.refreshGrid();
        refreshViewState();
    }

    private void openEditor() {
        Intent editorIntent = new Intent(this, MonogramEditorActivity.class);
        editorIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        startActivityForResult(editorIntent, 0);
    }

    @Override
    public void onShareRequested(int[] indices) {
        app.shareMonograms(this, indices);
        browserFragment.finishSelection();
    }

    @Override
    public void onItemTapped(int monogramIndex) {
        openViewer(monogramIndex);
    }

    @Override
    public void onItemsRemoved(final int[] selection) {
        // The delete only starts when the user confirms; selection mode is ended first, then the
        // captured selection goes to the task.
        new AlertDialog.Builder(this)
            .setTitle("Delete designs")
            .setMessage("Are you sure you want to delete the selected designs?")
            .setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    browserFragment.finishSelection();
                    startDeleteTask(selection);
                }
            })
            .setNegativeButton("Don't Delete", null)
            .show();
    }

    @Override
    protected void onPreLoad() {
        updateViewState(1);
    }

    @Override
    protected void onLoad() {
        // Loading can finish after the activity is destroyed, in which case the views are left
        // alone.
        if(!isActivityDestroyed()) {
            updateViewState(2);
        }
    }

    @Override
    protected void onReady() {
        // When the app is already initialized, ApplicationActivity calls onReady directly instead
        // of running the load task, so this path also ends in state 2.
        onLoad();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_monogram_browser);

        showBrowserIfPurchased();

        activity = this;
        app = getMonogramApplication();
        browserFragment = (MonogramBrowserFragment)getFragmentManager()
            .findFragmentById(R.id.fragment_user_monograms);
        newMonogramLayout = (LinearLayout)findViewById(R.id.layout_new_monogram);
        busyProgressBar = (ProgressBar)findViewById(R.id.progress_bar_busy);
        // The fragment receives the application's own list object, so loads and deletes done in
        // MonogramApplication appear once the grid is refreshed.
        browserFragment.setMonograms(app.getMonograms());

        getActionBar().setDisplayUseLogoEnabled(true);

        // viewState starts at 0, so this switch to 1 always runs; state 2 follows once
        // ApplicationActivity's initialization reaches onLoad or onReady.
        updateViewState(1);

        visible = true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.monogram_browser, menu);

        // The edit item is dropped while loading or when no monograms exist.
        if(viewState == 1 || app.getMonogramCount() == 0) {
            menu.removeItem(R.id.menu_edit);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId() == R.id.menu_about) {
            showAboutDialog();
        } else if(item.getItemId() == R.id.menu_edit) {
            browserFragment.startSelection();
        } else if(item.getItemId() == R.id.menu_new) {
            openEditor();
        }

        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        visible = false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        visible = true;

        // Once ads are no longer shown, the ad fragment is removed. Otherwise purchases are
        // queried again, and the inventory listener may restore ownership and remove the fragment
        // then.
        if(!OwnershipStore.getInstance(this).showsAds()) {
            removeFragment();
        } else {
            Log.i(TAG, "DCDEBUG: ATTEMPTING RESTORE");
            // A new helper is built on every resume while ads are shown, and its setup result
            // arrives in setupListener.
            billingHelper = new BillingHelper(activity, ProductIdProvider.decode(OwnershipStore.keyData));
            billingHelper.startSetup(setupListener);
        }

        refreshBrowser();
    }

    @Override
    protected void onStart() {
        super.onStart();
        visible = true;

        // Flurry Start Session
        FlurryAgent.onStartSession(this, AnalyticsKeys.getFlurryKey());
    }

    @Override
    protected void onStop() {
        super.onStop();
        visible = false;

        // Flurry End Session
        FlurryAgent.onEndSession(this);
    }

    private OnSetupFinishedListener setupListener = new OnSetupFinishedListener() {
        @Override
        public void onSetupFinished(BillingResult result) {
            // Setup can finish after the user has left the browser, in which case no inventory
            // query is started.
            if(!visible) {
                Log.i(TAG, "DCDEBUG: CALLBACK EXECUTING OUTSIDE BROWSER. SKIPPING EXECUTION.");
                return;
            }

            // Any exception from queryInventoryAsync counts as failed setup; the helper is then
            // disposed and dropped.
            boolean setUpSuccessful = true;
            try {
                billingHelper.queryInventoryAsync(true, inventoryListener);
                Log.i(TAG, "DCDEBUG: IAB SETUP FINISHED, LAUNCHING QIA");
            } catch (Exception mIAPHelperException) {
                setUpSuccessful = false;
            }

            if(!setUpSuccessful) {
                billingHelper.dispose();
                billingHelper = null;
            }
        }
    };

    OnInventoryQueryListener inventoryListener = new OnInventoryQueryListener() {
        @Override
        public void onQueryInventoryFinished(BillingResult result, Inventory inventory) {
            if(!visible) {
                Log.i(TAG, "DCDEBUG: CALLBACK EXECUTING OUTSIDE BROWSER. SKIPPING EXECUTION.");
                return;
            }

            Log.i(TAG, "DCDEBUG: QUERYINVENTORY FINISHED, DECODING RESLTS");
            boolean successful = false;

            // Only a response of 0 is read as a usable inventory; any other response leaves
            // successful false.
            if(result.getResponse() == 0) {
                List skus = inventory.getAllPurchases();
                List skusList = new ArrayList(skus.size());
                for(Object object : skus) {
                    Purchase purchase = (Purchase)object;
                    skusList.add(purchase.getSku());
                }
                // An empty purchase list is treated as a failure, just like a failed query.
                if(skusList.size() > 0) {
                    OwnershipStore store = OwnershipStore.getInstance(activity);
                    store.markPurchased(skusList);
                    successful = true;
                    Log.i(TAG, "DCDEBUG: RESTORE SUCCESSFUL");
                }
            }

            // The ad fragment goes only if marking the SKUs made OwnershipStore stop showing ads.
            if(successful && !OwnershipStore.getInstance(activity).showsAds()) {
                removeFragment();
            }

            // For example, if the query fails while the "app" prefs hold three entries, they are
            // wiped down to one key and the dialog is shown; with two or fewer entries the failure
            // is only logged.
            if(!successful && hasStoredPurchases()) { // Wipe and show dialog
                Log.i(TAG, "DCDBUG: FAILED RESTORE & CORRUPT SECUREPREFS, WIPE AND SHOW DIALOG");
                wipeSecurePrefs();
                // The dialog is not cancelable, so the user has to press Continue to dismiss it.
                AlertDialog.Builder builder = new AlertDialog.Builder(activity).setTitle("Error: Unable to verify purchases").setCancelable(false)
                    .setMessage("Monogram It! encountered an error while attempting to verify your purchases. The app has been returned to free mode. " +
                        "To restore your purchases, please connect to the internet, tap on any locked item, and press the \"Already Purchased?\" button.")
                    .setNeutralButton("Continue", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                builder.create().show();
            }

            if(!successful) {
                Log.i(TAG, "DCDEBUG: RESTORE FAILED");
            }
        }
    };
}
