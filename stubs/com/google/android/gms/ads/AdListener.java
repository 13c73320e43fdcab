// Stand-in for the Google Mobile Ads library: the listener an AdView reports to.
package com.google.android.gms.ads;

public abstract class AdListener
{
    /** Called when an ad has loaded. */
    public void onAdLoaded()
    {
    }

    /** Called when no ad could be loaded, with one of the AdRequest error codes. */
    public void onAdFailedToLoad(int errorCode)
    {
    }
}
