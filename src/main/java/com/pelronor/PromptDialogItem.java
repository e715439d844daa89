/*
 * Turns a prompt's title, message and buttons into an alert parameter for the parent class. It
 * then adds a text field to the dialog the parent builds and attaches the caller's text watcher to
 * that field.
 */
package com.pelronor;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextWatcher;
import android.widget.EditText;

import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;

/**
 * A prompt in AlertQueue: an alert with a text field, whose text the watcher follows.
 */
public class PromptDialogItem extends AlertDialogWithCallback {

    TextWatcher textWatcher;

    public PromptDialogItem(UIPromptParam param, Context context, DialogFactory.ButtonCallback callback, TextWatcher textWatcher) {
        // The conversion is static because it has to run before the super constructor.
        super(toAlertParam(param), context, callback);
        this.textWatcher = textWatcher;
    }

    private static UIAlertParam toAlertParam(UIPromptParam param) {
        if (param == null) {
            return null;
        }
        UIAlertParam alertParam = new UIAlertParam();
        alertParam.title = param.title;
        alertParam.msg = param.msg;
        // Only title, message and buttons carry over; the other UIAlertParam fields keep the
        // values a new instance has.
        alertParam.buttons = param.buttons;
        return alertParam;
    }

    @Override
    public Dialog createDialog() {
        Dialog dialog = super.createDialog();
        // The field is added only when the parent returns a dialog.
        if (dialog != null) {
            // A new field is made on each createDialog, so text typed in an earlier dialog is not
            // kept.
            EditText input = new EditText(context);
            input.addTextChangedListener(textWatcher);
            ((AlertDialog) dialog).setView(input);
        }
        return dialog;
    }
}
