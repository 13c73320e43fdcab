/*
 * Runs the unlock-everything purchase flow inside a dialog with Unlock and Restore buttons. A
 * click claims the state lock and calls OwnershipStore. storeListener then either reports success,
 * which notifies the PaywallListener and closes the dialog after half a second, or branches on the
 * error code into follow-up MessageDialogFragments whose results return through dialogListener.
 * Those results either restart the store call as a retry, which keeps the lock held, or end in
 * onPurchaseAborted, which restores the buttons and releases the lock. The view fields exist only
 * after onCreateDialog, and the helpers switch between a buttons panel and a status panel.
 */
package com.welvinia.monogram.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welvinia.monogram.freemium.R;
import com.welvinia.monogram.store.OwnershipStore;
import com.welvinia.monogram.store.PurchaseListener;

public class PaywallDialogFragment extends DialogFragment {
    /**
     * Listener and payload go into plain fields rather than the arguments Bundle; the fragment is
     * shown under the fixed tag "paywall".
     */
    public static void showPaywall(FragmentManager fm, Object payload, PaywallListener listener) {
        PaywallDialogFragment frag = new PaywallDialogFragment();
        frag.setListener(listener);
        frag.setPayload(payload);
        frag.show(fm, "paywall");
    }

    private FrameLayout statusLayout;
    private ProgressBar progressBar;
    private TextView statusText;

    private LinearLayout buttonsLayout;
    private Button restoreButton;
    private Button unlockButton;

    // 0 = idle, 1 = purchasing, 2 = restoring
    int state;
    /**
     * Set true at the start of each onErrorWithRetry and cleared for the codes that get their own
     * handling; while true, onPurchaseAborted turns the matching button into "Try Again" and
     * disables the other.
     */
    boolean busy;
    /**
     * Guards the idle check and state change in tryLock and the reset in releaseLock; the retry
     * paths write state without it.
     */
    private Object lock = new Object();

    private PaywallListener listener;
    /**
     * Opaque value from showPaywall, handed back unchanged through getPayload for the
     * PaywallListener.
     */
    private Object payload;

    /**
     * commitAllowingStateLoss lets a follow-up dialog be added even when a store callback arrives
     * after the activity has saved its state, where commit() would throw.
     */
    private void showDialog(DialogFragment dialog, String tag) {
        FragmentTransaction trans = getFragmentManager().beginTransaction();
        trans.add(dialog, tag);
        trans.commitAllowingStateLoss();
    }

    private void showStatus(String status) {
        setStatus(status, true);
    }

    /**
     * Only the first switch away from the buttons panel hides the buttons and makes the dialog
     * non-cancelable, so repeated status updates just change the text and spinner; showButtons
     * undoes both.
     */
    private void setStatus(String status, boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        statusText.setText(status);
        if (statusLayout.getVisibility() != View.VISIBLE) {
            setCancelable(false);

            buttonsLayout.setVisibility(View.GONE);
            statusLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A retry comes from a positive click in a follow-up dialog while the attempt still holds the
     * lock, so it sets state directly instead of calling tryLock, which would fail on a non-zero
     * state. For example, Yes on buy_request sets state 1 and calls the store again.
     */
    private void startPurchase(boolean retry) {
        if (retry)
            state = 1;

        if (retry || tryLock(1)) {
            Activity activity = getActivity();
            OwnershipStore.getInstance(activity).startPurchase(activity, 4000, storeListener);
        }
    }

    /**
     * Moves from idle to newState atomically and returns false when a purchase or restore is
     * already running, so a second tap is ignored.
     */
    private boolean tryLock(int newState) {
        synchronized (lock) {
            if (state == 0) {
                state = newState;
                return true;
            }
            return false;
        }
    }

    private void releaseLock() {
        synchronized (lock) {
            state = 0;
        }
    }

    /**
     * Leaves only the restore button usable, relabelled, and brings the buttons panel back.
     */
    private void showRestoreRetry(String text) {
        unlockButton.setEnabled(false);
        restoreButton.setText(text);
        showButtons();
    }

    /**
     * Same lock handling as startPurchase, but with state 2 and the store's startDefaultPurchase
     * call.
     */
    private void startRestore(boolean retry) {
        if (retry)
            state = 2;

        if (retry || tryLock(2)) {
            Activity activity = getActivity();
            OwnershipStore.getInstance(activity).startDefaultPurchase(activity, storeListener);
        }
    }

    final void onUnlockClicked() {
        startPurchase(false);
    }

    private void showUnlockRetry(String text) {
        restoreButton.setEnabled(false);
        unlockButton.setText(text);
        showButtons();
    }

    final void onRestoreClicked() {
        startRestore(false);
    }

    /**
     * Reverses the switch made by setStatus; skipped when the status panel is already gone, so a
     * second call in a row changes nothing.
     */
    private void showButtons() {
        if (statusLayout.getVisibility() != View.GONE) {

            statusLayout.setVisibility(View.GONE);
            buttonsLayout.setVisibility(View.VISIBLE);

            setCancelable(true);
        }
    }

    /**
     * Ends the current attempt. After a generic error (busy true), state 2 relabels Restore and
     * any other state relabels Unlock. Either way the buttons return and state goes back to 0,
     * letting the next tap claim the lock.
     */
    final void onPurchaseAborted() {
        if (busy) {
            if (state == 2)
                showRestoreRetry("Try Again");
            else
                showUnlockRetry("Try Again");
        }

        showButtons();
        releaseLock();
    }

    /**
     * Results of the follow-up message dialogs, told apart by the tag each was shown with. OK on
     * purchase_error, No on buy_request and cancelling any of them all end the attempt through
     * onPurchaseAborted.
     */
    DialogResultListener dialogListener = new DialogResultListener() {
        @Override
        public void onPositiveClick(DialogFragment dialog) {
            String tag = dialog.getTag();

            if (tag.equals("buy_request"))
                startPurchase(true);
            else if (tag.equals("already_purchased"))
                startRestore(true);
            else if (tag.equals("purchase_error"))
                onPurchaseAborted();
        }

        @Override
        public void onNegativeClick(DialogFragment dialog) {
            onPurchaseAborted();
        }

        @Override
        public void onNeutralClick(DialogFragment dialog) { }

        @Override
        public void onCancelled(DialogFragment dialog) {
            onPurchaseAborted();
        }

        @Override
        public void onDismissed(DialogFragment dialog) { }
    };

    /**
     * OK restarts the flow as a restore; with no negative button, the only other way out is
     * cancelling the dialog.
     */
    final void showAlreadyPurchased() {
        MessageDialogBuilder builder = new MessageDialogBuilder();
        builder.setMessage("Premium content already unlocked. No additional purchase is necessary. Your purchase will now be restored.")
               .setTitle("Restoring purchase")
               .setPositiveButtonText("OK")
               .setListener(dialogListener);
        showDialog(builder.build(), "already_purchased");
    }

    final void showBuyRequest() {
        MessageDialogBuilder builder = new MessageDialogBuilder();
        builder.setMessage("You have not unlocked this app before. Would you like to unlock all backgrounds, stickers, and fonts for only USD$0.99?")
               .setTitle("Unlock everything")
               .setPositiveButtonText("Yes")
               .setNegativeButtonText("No")
               .setListener(dialogListener);
        showDialog(builder.build(), "buy_request");
    }

    /**
     * Callbacks from OwnershipStore for whichever call startPurchase or startRestore made.
     */
    private PurchaseListener storeListener = new PurchaseListener() {
        @Override
        public void onUpdate() {
            // Switches to the status panel with the spinner hidden, so the dialog is
            // non-cancelable during the 500 ms before it dismisses itself.
            setStatus("Purchase successful", false);
            notifyComplete();

            // The Handler uses the looper of the thread running this callback.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    dismissAllowingStateLoss();
                }
            }, 500);
        }

        @Override
        public void onError(int error, String description) {
            // Shows the description in the status panel; the buttons stay hidden and the dialog
            // non-cancelable.
            showStatus(description);
        }


        @Override
        public void onErrorWithRetry(int error, String description, boolean report) {
            busy = true;
            switch (error) {
                case 1005: // already owned: restore instead
                    busy = false;
                    showAlreadyPurchased();
                    break;
                case 1006: // not owned yet: offer to buy
                    busy = false;
                    showBuyRequest();
                    break;
                default:
                    if (report) {
                        // Read here so a generic failure message names restoring (state 2) or
                        // purchasing.
                        boolean restoring = (state == 2);

                        String title = null;
                        String message = null;

                        switch (error) {
                            case 1000:
                                busy = false;
                                title = "Unable to contact play store";
                                message = "Please make sure that your device has internet access before trying again.";
                                break;
                            case 1001:
                                busy = false;
                                title = "No support for purchases";
                                message = "In-App purchases are not supported on this device.\n" +
                                        "Please make sure that your account is set up on the Google Play Store, and that your device has internet access.";
                                break;
                            case 1002: // no message shown
                                busy = false;
                                break;
                            default:
                                if (restoring) {
                                    title = "Unable to restore purchases";
                                    message = "Purchases could not be restored due to the following error: '" + description + "'.\n\n" +
                                            "Please ensure your device is connected to the internet, and is properly set up to make In-App Purchases.";
                                } else {
                                    title = "Unable to make purchase";
                                    message = "Purchase request could not be completed due to the following error: '" + description + "'.\n\n" +
                                            "Please ensure your device is connected to the internet, and is properly set up to make In-App Purchases.";
                                }
                                break;
                        }
                        // With message still null, as for 1002, no dialog is shown.
                        if (message != null) {
                            MessageDialogBuilder builder = new MessageDialogBuilder();
                            builder.setTitle(title)
                                    .setMessage(message)
                                    .setPositiveButtonText("OK")
                                    .setListener(dialogListener);
                            showDialog(builder.build(), "purchase_error");
                        }
                    } else
                        onPurchaseAborted();
                    break;
            }
        }
    };

    final void notifyComplete() {
        if (listener != null)
            listener.onPurchaseComplete(this);
    }

    public Object getPayload() {
        return payload;
    }
    public void setListener(PaywallListener listener) {
        this.listener = listener;
    }
    public void setPayload(Object payload) {
        this.payload = payload;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Views are looked up once here, and every status and button helper relies on these
        // fields.
        View contentView = View.inflate(getActivity(), R.layout.dialog_paywall, null);

        statusLayout = (FrameLayout)contentView.findViewById(R.id.layout_status);
        progressBar = (ProgressBar)contentView.findViewById(R.id.progress_bar_busy);
        statusText = (TextView)contentView.findViewById(R.id.text_view_status);

        buttonsLayout = (LinearLayout)contentView.findViewById(R.id.layout_buttons);

        restoreButton = (Button)contentView.findViewById(R.id.button_restore);
        unlockButton = (Button)contentView.findViewById(R.id.button_unlock_everything);

        restoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onRestoreClicked();
            }
        });
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onUnlockClicked();
            }
        });

        Dialog dialog = new Dialog(getActivity(), R.style.PayWallTheme);
        dialog.setContentView(contentView);
        // Starts cancelable; setStatus and showButtons toggle this while a store call is in
        // progress.
        dialog.setCancelable(true);
        return dialog;
    }
}
