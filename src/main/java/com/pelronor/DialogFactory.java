/*
 * Builds the engine's alert, progress and date/time picker dialogs. An alert maps its button
 * labels onto the platform's neutral, negative and positive slots and reports a click as the
 * label's position in the list. The pickers start at the current time and are shown at once. The
 * alert and progress dialogs are returned unshown.
 */
package com.pelronor;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.DatePicker;
import android.widget.TimePicker;

import com.pelronor.hybird.md.engine.entity.UIAlertParam;
import com.pelronor.hybird.md.engine.entity.UIDatePickerParam;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

/**
 * Builds the engine's dialogs. An alert has up to three buttons, "确定" when none is given; the
 * index a callback gets is the button's place in the list.
 */
public class DialogFactory {

    /**
     * Receives the clicked label's index in the button list, 0 for the first.
     */
    public interface ButtonCallback {
        void onButtonClick(int index);
    }

    /**
     * In date_time mode, gets one combined result after both the date picker and the time picker
     * have been confirmed.
     */
    public interface DateTimePickListener {
        /**
         * @param month 0-based
         */
        void onDateTimePicked(int year, int month, int dayOfMonth, int hourOfDay, int minute);
    }

    /**
     * Builds the same alert without a callback, so its buttons only close it.
     */
    public static Dialog buildAlertDialog(UIAlertParam param, Context context) {
        return buildAlertDialogWithCallback(param, context, null);
    }

    /**
     * Null when there is nothing to show. The dialog is not shown yet, and its dismiss listener is
     * left to the caller.
     */
    public static Dialog buildAlertDialogWithCallback(UIAlertParam param, Context context, final ButtonCallback callback) {
        if (param == null) {
            return null;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(param.title);
        builder.setMessage(param.msg);
        builder.setCancelable(param.cancelAble);
        // A null or empty list becomes one default label, so the dialog always has a button.
        List<String> buttons = param.buttons == null || param.buttons.isEmpty()
                ? Collections.singletonList("确定") : param.buttons;
        // shown left to right as the list runs
        int[] slots = buttons.size() == 1 ? new int[]{DialogInterface.BUTTON_POSITIVE}
                : buttons.size() == 2 ? new int[]{DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE}
                : new int[]{DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE};
        // setCanceledOnTouchOutside and setButton are called on the dialog, not the builder, so
        // the dialog is created before the buttons are attached.
        AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(param.cancelAble);
        // Only as many labels as slots are used, so a fourth label onward is dropped. For example,
        // labels [A, B] go to the negative and positive slots, and their clicks report 0 and 1.
        for (int i = 0; i < slots.length; i++) {
            // Copied into a final local so that each listener reports its own position.
            final int index = i;
            dialog.setButton(slots[i], buttons.get(i), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int which) {
                    if (callback != null) {
                        callback.onButtonClick(index);
                    }
                }
            });
        }
        return dialog;
    }

    /**
     * Returned unshown; the caller shows it and dismisses it.
     */
    public static ProgressDialog createProgressDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setMessage("加载中...");
        return dialog;
    }

    /**
     * Shows a date picker (type "date", the default), a time picker ("time"), or a date picker and
     * then a time picker ("date_time"), starting at now.
     */
    public static void showDatePicker(UIDatePickerParam param, final Context context,
                                      DatePickerDialog.OnDateSetListener dateListener,
                                      final TimePickerDialog.OnTimeSetListener timeListener,
                                      final DateTimePickListener dateTimeListener) {
        // A null param, a null type or any unknown type behaves as date.
        String type = param == null || param.type == null ? "date" : param.type;
        final Calendar now = Calendar.getInstance();
        if ("time".equals(type)) {
            // A 24-hour picker, seeded with the current hour and minute.
            new TimePickerDialog(context, timeListener, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
        } else if ("date_time".equals(type)) {
            // The time picker opens only after a date is set, so cancelling the date picker fires
            // nothing. dateTimeListener must be non-null here, or the time step throws.
            new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, final int year, final int month, final int dayOfMonth) {
                    new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                            // month stays 0-based as the date picker gives it, for example 0 for
                            // January.
                            dateTimeListener.onDateTimePicked(year, month, dayOfMonth, hourOfDay, minute);
                        }
                    }, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), true).show();
                }
            }, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH)).show();
        } else {
            // dateListener gets the picked date directly.
            new DatePickerDialog(context, dateListener, now.get(Calendar.YEAR), now.get(Calendar.MONTH),
                    now.get(Calendar.DAY_OF_MONTH)).show();
        }
    }
}
