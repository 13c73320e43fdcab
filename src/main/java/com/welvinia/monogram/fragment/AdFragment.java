package com.welvinia.monogram.fragment;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.welvinia.monogram.freemium.R;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * A fragment that shows an ad banner at the bottom of its container.
 * 
 * Loading is retried after a network error.
 *
 */
public class AdFragment extends Fragment
{

    /**
     * The banner ad that is shown at the bottom of the screen.
     */
    AdView adView;

    /**
     * A handler used to schedule pending reloads.
     */
    private Handler handler = new Handler();

    /**
     * True if an ad has been successfully loaded.
     */
    boolean adLoaded = false;

    /**
     * A view above ad view (Note: may be null).
     * 
     * Its layout is changed to sit above the ad.
     */
    private View aboveView;

    /**
     * The original layout parameters of the view above the ad.
     */
    private RelativeLayout.LayoutParams originalLayoutParams;

    /**
     * True if activity has been paused.
     */
    private boolean paused = false;

    /**
     * A runnable used to reload the ad.
     */
    private Runnable refreshRunnable = new Runnable() {

        @Override
        public void run() {
            loadAd();
        }
    };

    /**
     * A listener that shows the banner once loaded and retries after network
     * errors.
     */
    private AdListener adListener = new AdListener()
    {
        @Override
        public void onAdFailedToLoad(int errorCode)
        {
            adLoaded = false;

            // Only network errors are retried. Other failures leave the banner hidden until the
            // next onStart.
            boolean internetUnavailable = (errorCode == AdRequest.ERROR_CODE_NETWORK_ERROR);

            if (internetUnavailable)
                scheduleRefresh();
        } 

        @Override
        public void onAdLoaded()
        {
            adLoaded = true;
            // The banner is hidden in onCreateView and shown only once an ad arrives, so no empty
            // space is kept.
            adView.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Create a new instance of this fragment using the provided parameters.
     * 
     * The argument aboveId is set to the id of a view directly above the ad,
     * or 0 if there is none.
     * 
     * @param aboveId identifies the view placed above the ad.
     * @return a new instance of this fragment
     */
    public static AdFragment newInstance(int aboveId)
    {
        Bundle args = new Bundle();
        // Read back in onCreateView. 0 means no view is moved.
        args.putInt("above_id", aboveId);

        AdFragment fragment = new AdFragment();
        fragment.setArguments(args);
        
        return fragment;
    }

    /**
     * Schedule a refresh request.
     */
    final void scheduleRefresh()
    {
        // No retries while paused or destroyed. The delay is 60 milliseconds.
        if (!paused)
            handler.postDelayed(refreshRunnable, 60);
    }

    /**
     * Cancel a pending refresh request.
     */
    private void cancelRefresh()
    {
        handler.removeCallbacks(refreshRunnable);
    }

    /**
     * Load an ad.
     */
    final void loadAd()
    { 
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /*
     * Overrides Fragment.
     */

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_ad, container, false);

        adView = (AdView) view.findViewById(R.id.ad_view);
        adView.setVisibility(View.GONE);
        adView.setAdListener(adListener);

        // The container must be a RelativeLayout. The fragment's root is pinned to the bottom at
        // full width.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        Bundle args = getArguments();
        int aboveId = args.getInt("above_id");

        if (aboveId != 0)
        {
            aboveView = container.findViewById(aboveId);
            // Kept so onDestroyView can restore the neighbouring view's layout.
            originalLayoutParams = (RelativeLayout.LayoutParams) aboveView.getLayoutParams();
            // Changes a copy, leaving the original params for the restore.
            RelativeLayout.LayoutParams aboveLayoutParams = new RelativeLayout.LayoutParams(aboveView.getLayoutParams());
            // A value of 0 removes bottom alignment. The view then sits above the ad instead of
            // overlapping it.
            aboveLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, 0);
            aboveLayoutParams.addRule(RelativeLayout.ABOVE, view.getId());
            aboveView.setLayoutParams(aboveLayoutParams);
        }

        return view;
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        // Also set here so a network failure reported after destroy schedules no reload.
        paused = true;
        cancelRefresh();
        adView.destroy();
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (aboveView != null)
            aboveView.setLayoutParams(originalLayoutParams);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        paused = true;
        cancelRefresh();
        // Pausing cancels pending retries; onResume does not schedule them again.
        adView.pause();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        paused = false;
        adView.resume();
    }

    @Override
    public void onStart()
    {
        super.onStart();

        paused = false;

        // Requests again on every start until an ad has loaded.
        if (!adLoaded)
            loadAd();
    }

}
