/*
 * Contract for queued dialogs: build and keep a dialog, show it reporting dismissal, and return it
 * for matching.
 */
package com.pelronor;

import android.app.Dialog;
import android.content.DialogInterface;

public interface DialogItem {
    /**
     * ダイアログを作成
     */
    public abstract Dialog createDialog();

    /**
     * ダイアログの表示
     */
    public abstract void show(DialogInterface.OnDismissListener listener);
    /**
     * ダイアログの取得
     */
    public abstract Dialog getDialog();

}
