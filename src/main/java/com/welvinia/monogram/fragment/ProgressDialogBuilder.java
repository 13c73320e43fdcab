/*
 * Builds a ProgressDialogFragment from a Bundle holding only an optional message; each build()
 * gets its own copy of the Bundle, and show() also shows it under a tag.
 */
package com.welvinia.monogram.fragment;

import android.app.FragmentManager;
import android.os.Bundle;

public class ProgressDialogBuilder {
    private Bundle arguments = new Bundle();

    public ProgressDialogFragment build() {
        return ProgressDialogFragment.newInstance(new Bundle(arguments));
    }
    public ProgressDialogFragment show(FragmentManager fm, String tag) {
        ProgressDialogFragment frag = build();
        frag.show(fm, tag);
        return frag;
    }
    public ProgressDialogBuilder setMessage(String message) {
        arguments.putString("message", message);
        return this;
    }

}
