/*
 * Fluent builder that collects title, message and button texts into a Bundle under the string keys
 * MessageDialogFragment reads, plus an optional result listener. build() creates the fragment, and
 * show() also shows it under a tag, which the listener can read back from the fragment to tell
 * dialogs apart. A button label left unset means that button is not added.
 */
package com.welvinia.monogram.fragment;

import android.app.FragmentManager;
import android.os.Bundle;

public class MessageDialogBuilder {

    /**
     * Every build() passes a copy of this Bundle, so later setter calls do not reach fragments
     * that were built earlier.
     */
    private Bundle arguments = new Bundle();
    /**
     * Stays null unless set, and the fragment then falls back to its host activity as listener
     * when attached.
     */
    private DialogResultListener listener = null;

    public MessageDialogFragment build() {
        return MessageDialogFragment.newInstance(new Bundle(arguments), listener);
    }

    public MessageDialogFragment show(FragmentManager fm, String tag) {
        MessageDialogFragment frag = build();
        frag.show(fm, tag);
        return frag;
    }

    public MessageDialogBuilder setListener(DialogResultListener listener) {
        this.listener = listener;
        return this;
    }

    public MessageDialogBuilder setTitle(String title) {
        arguments.putString("title", title);
        return this;
    }
    public MessageDialogBuilder setMessage(String message) {
        arguments.putString("message", message);
        return this;
    }
    public MessageDialogBuilder setPositiveButtonText(String text) {
        arguments.putString("positive_button_text", text);
        return this;
    }
    public MessageDialogBuilder setNegativeButtonText(String text) {
        arguments.putString("negative_button_text", text);
        return this;
    }
    public MessageDialogBuilder setNeutralButtonText(String text) {
        arguments.putString("neutral_button_text", text);
        return this;
    }
}
