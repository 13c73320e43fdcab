// Stand-in for the Google Mobile Ads library: a banner view that never shows an ad. Each load
// reports to the listener that no ad was served.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View
{
    /** The listener told about each load, or null. */
    private AdListener adListener;

    /** Inflates the view from a layout. */
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAdListener(AdListener adListener)
    {
        this.adListener = adListener;
    }

    /** Reports that no ad was served. This is not a network error, so no retry follows. */
    public void loadAd(AdRequest adRequest)
    {
        if (adListener != null)
            adListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
    }

    public void pause()
    {
    }

    public void resume()
    {
    }

    /** Drops the listener. */
    public void destroy()
    {
        adListener = null;
    }
}
