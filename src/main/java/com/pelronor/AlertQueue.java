/*
 * Shows alert and prompt dialogs one at a time. Entries sit on a stack, so the newest waiting
 * entry is shown next, not the oldest. The top is built and shown with this queue as its dismiss
 * listener, and each dismissal removes the matching entry and shows the new top. Example: A is
 * shown, then B and C are pushed; when A closes, C appears, then B.
 */
package com.pelronor;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextWatcher;

import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIPromptParam;

import java.util.Iterator;
import java.util.Stack;

/**
 * 提示信息队列
 * 続くダイアログを表示するための処理
 */
public class AlertQueue implements DialogInterface.OnDismissListener {

    Stack<DialogItem> dialogs = new Stack<>();

    /**
     * アラートボックスを作成して呼び出し済みのキューに追加
     *
     * @param alertParam アラートパラメータ
     * @param activity   Activity
     * @param pushAlert  直ちに表示するなら true
     */
    public void enqueueAlert(UIAlertParam alertParam, Context activity, boolean pushAlert) {
        DialogItem item = new AlertDialogEntry(alertParam, activity);
        dialogs.push(item);
        if (pushAlert) {
            showIfOnly();
        }
    }

    /**
     * ボックスが閉じた後に処理するコールバック入りアラートボックスを作成して呼び出し済みのキューに追加
     *
     * @param alertParam アラートパラメータ
     * @param activity   Activity
     * @param callback   リスナ
     */
    public void enqueueAlertWithCallback(UIAlertParam alertParam, Context activity, DialogFactory.ButtonCallback callback, boolean pushAlert) {
        DialogItem item = new AlertDialogWithCallback(alertParam, activity, callback);
        dialogs.push(item);
        if (pushAlert) {
            showIfOnly();
        }
    }

    /**
     * プロンプトボックスを作成して呼び出し済みのキューに追加
     *
     * @param alertParam アラートパラメータ
     * @param activity   Activity
     * @param callback   リスナ
     */
    public void enqueuePrompt(UIPromptParam alertParam, Context activity, DialogFactory.ButtonCallback callback, TextWatcher textWatcher, boolean pushAlert) {
        DialogItem item = new PromptDialogItem(alertParam, activity, callback, textWatcher);
        dialogs.push(item);
        if (pushAlert) {
            showIfOnly();
        }
    }

    /**
     * 表示するアイテムが一つのときだけ、画面に表示
     */
    public void showIfOnly() {
        // A size of one means no other queued dialog can be on screen; with more entries the new
        // one waits for the current dialog's dismissal.
        if (dialogs.size() == 1) {
            showTop();
        }
    }

    /**
     * トップを表示
     */
    public void showTop() {
        if (dialogs == null || dialogs.empty()) {
            return ;
        }
        DialogItem popItem = dialogs.peek();
        if (popItem != null) {
            // The dialog is rebuilt each time the entry reaches the top, so getDialog returns the
            // one actually on screen.
            popItem.createDialog();
            popItem.show(this);
        }
    }

    /**
     * メッセージボックスを閉じる時もキューから取り除く
     *
     * @param dialogInterface 閉じたダイアログ
     */
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        if (dialogs != null && !dialogs.empty()) {

            boolean removed = removeDismissed(dialogInterface);

            // No entry owns the dismissed dialog, as when show reported null, so the top entry is
            // taken as the one that closed.
            if(!removed){
                //先頭にあるアイテムをダイアログを削除
                dialogs.pop();
            }
        }
        //次に表示するモーダル
        showTop();
    }

    /**
     * 閉じたダイアログのアイテムをスタックから取り除く
     * @param dialogInterface 閉じたダイアログ
     * @return 取り除いた場合は true
     */
    public boolean removeDismissed(DialogInterface dialogInterface){

        DialogItem target = null;
        for(DialogItem item : dialogs){
            // Matching is by identity, and a null interface never matches.
            if(dialogInterface != null && item.getDialog() == dialogInterface){
                target = item;
                break;
            }
        }

        if(target != null){
            dialogs.remove(target);
            return true;
        }
        return false;
    }

    /**
     * 全てのダイアログを消す
     */
    public void clearAll() {
        // Entries are dropped without dismissing a dialog on screen; its later dismissal finds an
        // empty stack and shows nothing.
        dialogs.clear();
    }
}
