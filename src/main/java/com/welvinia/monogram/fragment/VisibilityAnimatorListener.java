/*
 * Animator listener that makes a view visible while it animates and hides it with GONE afterwards
 * unless keepVisible is set.
 */
package com.welvinia.monogram.fragment;

import android.animation.Animator;
import android.view.View;

class VisibilityAnimatorListener implements Animator.AnimatorListener {
    private View view;
    private boolean keepVisible;
    private int savedVisibility;

    public VisibilityAnimatorListener(View view, boolean keepVisible) {
        this.view = view;
        this.keepVisible = keepVisible;
    }

    @Override
    public void onAnimationCancel(Animator animation) {
        // Puts back the visibility recorded at start; Animator.cancel() then also calls
        // onAnimationEnd, so without keepVisible the view still ends up GONE.
        view.setVisibility(savedVisibility);
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (! keepVisible)
            view.setVisibility(View.GONE);
    }

    @Override
    public void onAnimationRepeat(Animator animation) { }

    @Override
    public void onAnimationStart(Animator animation) {
        savedVisibility = view.getVisibility();
        view.setVisibility(View.VISIBLE);
    }
}
