package com.welvinia.monogram;

/**
 * Receives on the UI thread whether the bitmap file was written.
 */
public interface SaveCallback
{
    void onResult(boolean saved);
}
