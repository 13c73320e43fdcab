/*
 * Wraps a ProgressDialog in a DialogFragment, configured from its arguments Bundle.
 */
package com.welvinia.monogram.fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;

public class ProgressDialogFragment extends DialogFragment {
    static ProgressDialogFragment newInstance(Bundle args) {
        ProgressDialogFragment frag = new ProgressDialogFragment();
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = getArguments();
        String title = args.getString("title");
        String message = args.getString("message");
        // Defaults to false when absent, and only decides whether a touch outside the dialog
        // closes it.
        boolean cancelable = args.getBoolean("cancelable", false);

        ProgressDialog dialog = new ProgressDialog(getActivity());
        // TextUtils.isEmpty treats null and the empty string alike, so a missing title or message
        // is simply not set; ProgressDialogBuilder sets only the message, so its Bundles carry no
        // title.
        if (! TextUtils.isEmpty(title))
            dialog.setTitle(title);
        if (! TextUtils.isEmpty(message))
            dialog.setMessage(message);
        dialog.setCanceledOnTouchOutside(cancelable);
        return dialog;
    }
}
