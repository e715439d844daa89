/*
 * Collects the texts, the cancel rules and a listener through chained setters, then builds and
 * shows an AlertDialog in show. The click handlers are put on the two buttons after the dialog is
 * shown, which replaces their closing behaviour. A click therefore calls onAgree or onDisagree and
 * leaves the dialog open until dismiss is called. Cancelling with back or an outside touch goes to
 * onDismiss instead.
 */
package com.pelronor;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.View;

/**
 * A message with an agree (positive) and a disagree (negative) button, such as the privacy
 * agreement. Built when shown.
 */
public class MessageDialog {

    public interface AlertButtonListener {
        void onAgree();

        void onDisagree();

        void onDismiss();
    }

    private final Context context;
    private String title;
    private String message;
    private String positiveButton;
    private String negativeButton;
    /**
     * Both default to true, so back and an outside touch close the dialog unless they are turned
     * off.
     */
    private boolean cancelable = true;
    private boolean canceledOnTouchOutside = true;
    private AlertButtonListener listener;
    /**
     * Set by show and null until then, which dismiss allows for.
     */
    private AlertDialog dialog;

    public MessageDialog(Context context) {
        this.context = context;
    }

    public MessageDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public MessageDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public MessageDialog setPositiveButton(String text) {
        positiveButton = text;
        return this;
    }

    public MessageDialog setNegativeButton(String text) {
        negativeButton = text;
        return this;
    }

    public MessageDialog setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public MessageDialog setCanceledTouchOutside(boolean canceledOnTouchOutside) {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
        return this;
    }

    public MessageDialog setAlertButtonListener(AlertButtonListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * The buttons don't close the dialog by themselves; the listener decides.
     */
    public void show() {
        // A null or empty button text leaves that button hidden.
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(positiveButton, null)
                .setNegativeButton(negativeButton, null)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        if (listener != null) {
                            listener.onDismiss();
                        }
                    }
                });
        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
        // The button views exist only once the dialog is shown, so the handlers are set after
        // show.
        dialog.show();
        onClick(DialogInterface.BUTTON_POSITIVE, true);
        onClick(DialogInterface.BUTTON_NEGATIVE, false);
    }

    private void onClick(int which, final boolean agree) {
        // The null check skips a button that getButton does not return.
        View button = dialog.getButton(which);
        if (button != null) {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener is read at click time, so a listener set after show still hears
                    // the click.
                    if (listener == null) {
                        return;
                    }
                    if (agree) {
                        listener.onAgree();
                    } else {
                        listener.onDisagree();
                    }
                }
            });
        }
    }

    /**
     * Does nothing before show, and nothing once the dialog is no longer showing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
