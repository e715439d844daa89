/*
 * Same role as the plain alert entry, but the dialog is built with a button callback, so the queue
 * handles it alike while button presses reach the caller.
 */
package com.pelronor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelronor.hybird.md.engine.entity.UIAlertParam;

/**
 * コールバック付きアラート
 */
public class AlertDialogWithCallback implements DialogItem {

    UIAlertParam param;
    Dialog dialog;
    Context context;
    DialogFactory.ButtonCallback callback;

    public AlertDialogWithCallback(UIAlertParam param, Context activity, DialogFactory.ButtonCallback callback) {
        this.param = param;
        this.context = activity;
        this.callback = callback;
    }

    /**
     * アラートボックスを作成
     */
    @Override
    public Dialog createDialog() {
        dialog = DialogFactory.buildAlertDialogWithCallback(param, context, this.callback);
        return dialog;
    }

    /**
     * アラートボックスの表示
     */
    @Override
    public void show(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
            dialog.show();
        } else {
            // If building gave no dialog, the listener gets null right away, so the queue drops
            // this entry instead of waiting for a dismissal that never comes.
            listener.onDismiss(dialog);
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }
}
