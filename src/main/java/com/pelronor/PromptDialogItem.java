package com.pelronor;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;

/**
 * A prompt in AlertQueue: an alert with a text field, whose text the watcher follows.
 */
public class PromptDialogItem implements DialogItem {

    UIPromptParam param;
    Dialog dialog;
    Context context;
    DialogFactory.ButtonCallback callback;
    TextWatcher textWatcher;

    public PromptDialogItem(UIPromptParam param, Context context, DialogFactory.ButtonCallback callback, TextWatcher textWatcher) {
        this.param = param;
        this.context = context;
        this.callback = callback;
        this.textWatcher = textWatcher;
    }

    @Override
    public Dialog createDialog() {
        UIAlertParam alertParam = null;
        if (param != null) {
            alertParam = new UIAlertParam();
            alertParam.title = param.title;
            alertParam.msg = param.msg;
            alertParam.buttons = param.buttons;
        }
        dialog = DialogFactory.buildAlertDialogWithCallback(alertParam, context, callback);
        if (dialog != null) {
            EditText input = new EditText(context);
            input.addTextChangedListener(textWatcher);
            ((AlertDialog) dialog).setView(input);
        }
        return dialog;
    }

    @Override
    public void show(DialogInterface.OnDismissListener listener) {
        if (dialog != null) {
            dialog.setOnDismissListener(listener);
            dialog.show();
        } else {
            listener.onDismiss(dialog);
        }
    }

    @Override
    public Dialog getDialog() {
        return dialog;
    }
}
