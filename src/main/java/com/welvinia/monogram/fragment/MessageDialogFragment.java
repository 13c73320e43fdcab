/*
 * Shows an AlertDialog built from string arguments and forwards each button press, cancel and
 * dismiss to a DialogResultListener, passing itself. The listener comes from newInstance or, if
 * none was given, from the host activity when attached. onDetach clears it, so a later attach
 * looks to the activity again.
 */
package com.welvinia.monogram.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

public class MessageDialogFragment extends DialogFragment {
    DialogResultListener listener;

    /**
     * Package-level factory used by MessageDialogBuilder; args is the builder's copy of its
     * Bundle.
     */
    static MessageDialogFragment newInstance(Bundle args, DialogResultListener listener) {
        MessageDialogFragment frag = new MessageDialogFragment();
        frag.setArguments(args);
        frag.setListener(listener);
        return frag;
    }

    public void setListener(DialogResultListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Fills in only when no explicit listener was given; the cast requires the activity to
        // implement DialogResultListener or it throws ClassCastException.
        if (listener == null)
            listener = (DialogResultListener)activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        listener.onCancelled(this);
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
        // Cancelable defaults to true when the key is absent.
        boolean cancelable = args.getBoolean("cancelable", true);
        String positiveText = args.getString("positive_button_text");
        String negativeText = args.getString("negative_button_text");
        String neutralText = args.getString("neutral_button_text");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title)
               .setMessage(message)
               .setCancelable(cancelable);

        // Each button is added only when its label is present, so a dialog given only
        // setPositiveButtonText has a single button.
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The fragment, not the DialogInterface, is passed on so the receiver can read
                    // its tag.
                    listener.onPositiveClick(MessageDialogFragment.this);
                }
            });
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNegativeClick(MessageDialogFragment.this);
                }
            });
        }
        if (neutralText != null) {
            builder.setNeutralButton(neutralText, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    listener.onNeutralClick(MessageDialogFragment.this);
                }
            });
        }
        return builder.create();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        listener.onDismissed(this);
    }
}
