/*
 * Wraps one plain alert so the queue can build it on demand, show it with the queue as dismiss
 * listener, and match its dialog back through getDialog.
 */
package com.pelronor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.pelronor.hybird.md.engine.entity.UIAlertParam;

/**
 * アラートボックスの実態
 */
public class AlertDialogEntry implements DialogItem {

    UIAlertParam param;
    Dialog dialog;
    Context context;

    public AlertDialogEntry(UIAlertParam param, Context activity) {
        this.param = param;
        this.context = activity;
    }

    /**
     * アラートボックスを作成
     */
    @Override
    public Dialog createDialog() {
        dialog = DialogFactory.buildAlertDialog(param, context);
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
            // With no dialog built, the listener is told at once with null, so the queue pops this
            // entry and moves on.
            listener.onDismiss(dialog);
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }
}
