package com.welvinia.monogram;

/**
 * Dummy class for System UI listener (i.e, show/hide navigation bar).
 *
 */
final class NoOpSystemUiListener implements SystemUiListener {

    /**
     * Used when no listener is set, so the helper never needs a null check.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
    }

}
