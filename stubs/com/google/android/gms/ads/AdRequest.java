// Stand-in for the Google Mobile Ads library: an ad request and its error codes.
package com.google.android.gms.ads;

public class AdRequest
{
    /** The ad request failed for lack of a network connection. */
    public static final int ERROR_CODE_NETWORK_ERROR = 2;

    /** The ad request succeeded, but no ad was served. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest()
    {
    }

    /** Builds an ad request. */
    public static class Builder
    {
        public AdRequest build()
        {
            return new AdRequest();
        }
    }
}
