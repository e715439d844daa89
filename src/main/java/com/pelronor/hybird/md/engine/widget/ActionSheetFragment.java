/*
 * A Builder collects titles and listeners; show() creates the fragment, hands it the builder and
 * shows it under the tag. onCreateDialog builds a vertical list of text rows inside a
 * BottomSheetDialog, in this order: title, destructive choice, the other choices, and cancel last.
 * A row with an action sets chosen before running that action and then dismisses the sheet.
 * onDismiss calls the cancel listener only when no action ran, so the cancel row, the back key and
 * a tap outside all end as cancel.
 */
package com.pelronor.hybird.md.engine.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelronor.hybird.md.engine.util.DensityUtil;

import java.util.List;

/**
 * A sheet of choices from the bottom of the screen: a title, a destructive choice (red), the
 * other choices and a cancel choice. Leaving it without a choice counts as cancel.
 */
public class ActionSheetFragment extends DialogFragment {

    public interface OnCancelListener {
        void onCancel();
    }

    public interface OnDestructiveListener {
        void onDestructive();
    }

    public interface OnItemClickListener {
        /**
         * @param index the choice's place among the other choices, from 0
         */
        void onItemClick(int index);
    }

    /**
     * Set by Builder.show before the fragment is shown; onCreateDialog and onDismiss both read it.
     */
    private Builder builder;
    /**
     * Becomes true once an action has run or a cancel has been reported, which keeps the cancel
     * listener from firing after a choice or firing twice.
     */
    private boolean chosen;

    public static Builder createBuilder(FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A context given to the builder takes precedence over the hosting activity.
        Context context = builder.context != null ? builder.context : getActivity();
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        sheet.setBackgroundColor(Color.WHITE);
        if (builder.title != null) {
            // The title row gets no action and is gray rather than dark gray, so row() leaves it
            // unclickable.
            sheet.addView(row(context, builder.title, Color.GRAY, null));
        }
        if (builder.destructiveTitle != null) {
            sheet.addView(row(context, builder.destructiveTitle, Color.RED, new Runnable() {
                @Override
                public void run() {
                    if (builder.destructiveListener != null) {
                        builder.destructiveListener.onDestructive();
                    }
                }
            }));
        }
        if (builder.otherTitles != null) {
            for (int i = 0; i < builder.otherTitles.size(); i++) {
                // Each row captures its own index among the other choices, e.g. titles ["A", "B"]
                // give B the index 1 whether or not a title or destructive row sits above it.
                final int index = i;
                sheet.addView(row(context, builder.otherTitles.get(i), Color.BLACK, new Runnable() {
                    @Override
                    public void run() {
                        if (builder.itemClickListener != null) {
                            builder.itemClickListener.onItemClick(index);
                        }
                    }
                }));
            }
        }
        // When no cancel title is set, a fixed label is used. This row has no action, so tapping
        // it only dismisses the sheet and onDismiss then reports cancel.
        sheet.addView(row(context, builder.cancelTitle != null ? builder.cancelTitle : "取消", Color.DKGRAY, null));
        BottomSheetDialog dialog = new BottomSheetDialog(context);
        dialog.setContentView(sheet);
        return dialog;
    }

    private TextView row(Context context, String text, int color, final Runnable choice) {
        TextView row = new TextView(context);
        row.setText(text);
        row.setTextColor(color);
        row.setTextSize(17);
        row.setGravity(Gravity.CENTER);
        row.setMinHeight(DensityUtil.dip2px(context, 50));
        // Clickability is chosen by color as well as by action: a dark gray row, which is the
        // cancel row, gets a listener even though it has no action.
        if (choice != null || color == Color.DKGRAY) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (choice != null) {
                        // chosen is set before the action runs and before dismiss() triggers
                        // onDismiss, so cancel is not also reported. This holds even when the
                        // matching listener is null, e.g. a destructive row tapped with no
                        // destructive listener reports nothing.
                        chosen = true;
                        choice.run();
                    }
                    // Every clickable row dismisses the sheet, whether or not it has an action.
                    dismiss();
                }
            });
        }
        return row;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // Setting chosen here means a second onDismiss call will not call cancel again.
        if (!chosen && builder.cancelListener != null) {
            chosen = true;
            builder.cancelListener.onCancel();
        }
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private Context context;
        private String tag;
        private String title;
        private String cancelTitle;
        private String destructiveTitle;
        private List<String> otherTitles;
        private OnCancelListener cancelListener;
        private OnDestructiveListener destructiveListener;
        private OnItemClickListener itemClickListener;

        /**
         * Not public; callers get a Builder through createBuilder.
         */
        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setTag(String tag) {
            this.tag = tag;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setCancelButtonTitle(String cancelTitle) {
            this.cancelTitle = cancelTitle;
            return this;
        }

        public Builder setDestructiveButtonTitle(String destructiveTitle) {
            this.destructiveTitle = destructiveTitle;
            return this;
        }

        public Builder setOtherButtonTitles(List<String> otherTitles) {
            this.otherTitles = otherTitles;
            return this;
        }

        public Builder setCancelListener(OnCancelListener cancelListener) {
            this.cancelListener = cancelListener;
            return this;
        }

        public Builder setDestructiveListener(OnDestructiveListener destructiveListener) {
            this.destructiveListener = destructiveListener;
            return this;
        }

        public Builder setItemClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
            return this;
        }

        public ActionSheetFragment show() {
            ActionSheetFragment fragment = new ActionSheetFragment();
            fragment.builder = this;
            // The tag, which is null when unset, is the name the fragment manager files the sheet
            // under.
            fragment.show(fragmentManager, tag);
            return fragment;
        }
    }
}
