/*
 * Builds a non-cancelable dialog from the fumo_exit_game_dialog layout and the
 * yyxx_comm_base_dialog style, looking both up by name. create() inflates the layout, keeps its
 * four TextViews in the Builder and wires confirm and cancel to the stored listeners. The text
 * setters write straight into those views, so they work only after create().
 */
package com.taltazo.fumo;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.evmevex.support.ResUtils;

/**
 * The game's own two-button dialog: title, text, confirm and cancel. Its texts may be set after
 * create(), and then change the dialog on show.
 */
public class FumoCustomExitGameDialog extends Dialog {

    public FumoCustomExitGameDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        /**
         * Serves as the dialog's context and for every resource lookup.
         */
        private final Activity activity;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;
        private TextView titleView;
        private TextView contentView;
        private TextView confirmView;
        private TextView cancelView;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        public FumoCustomExitGameDialog create() {
            FumoCustomExitGameDialog dialog = new FumoCustomExitGameDialog(activity, ResUtils.getResId(activity, "yyxx_comm_base_dialog", "style"));
            View layout = LayoutInflater.from(activity).inflate(ResUtils.getResId(activity, "fumo_exit_game_dialog", "layout"), null);
            dialog.setContentView(layout);
            // Back and outside touches do not close it; only the listeners can, through the dialog
            // they are given.
            dialog.setCancelable(false);
            // The views are found by the id names title, content, confirm and cancel. A layout
            // lacking one of them leaves that field null.
            titleView = layout.findViewById(ResUtils.getResId(activity, "title", "id"));
            contentView = layout.findViewById(ResUtils.getResId(activity, "content", "id"));
            confirmView = layout.findViewById(ResUtils.getResId(activity, "confirm", "id"));
            cancelView = layout.findViewById(ResUtils.getResId(activity, "cancel", "id"));
            // The listener fields are read at click time, not when wired. A listener set after
            // create() therefore still takes effect.
            confirmView.setOnClickListener(v -> positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE));
            cancelView.setOnClickListener(v -> negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE));
            return dialog;
        }

        /**
         * Needs create() first, because titleView is assigned there.
         */
        public void setTitle(String title) {
            titleView.setText(title);
        }

        public void setContentText(String content) {
            contentView.setText(content);
        }

        public void setConfirmText(String text) {
            confirmView.setText(text);
        }

        public void setCancelText(String text) {
            cancelView.setText(text);
        }
    }
}
