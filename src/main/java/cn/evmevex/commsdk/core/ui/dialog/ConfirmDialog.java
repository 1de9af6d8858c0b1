/*
 * Builds a one-button confirmation dialog. Builder inflates the message layout into a new
 * ConfirmDialog, sets the content text and wires the confirm button either to the caller's
 * listener or to dismiss. Builder.dismiss closes the dialog most recently built, so
 * buildWithMessage must have run first.
 */
package cn.evmevex.commsdk.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.evmevex.commsdk.core.utils.ResourceUtil;

/**
 * Each Builder keeps the views and the dialog that it built.
 */
public class ConfirmDialog extends Dialog {

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener onClickListener;

        private TextView confirmView;

        private TextView contentView;

        /**
         * Set on each buildWithMessage call, replacing any earlier dialog; the confirm handler and
         * dismiss act on whatever this holds at that time.
         */
        private ConfirmDialog instance;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * The listener field is read when confirm is clicked, so setting it after buildWithMessage
         * still takes effect.
         */
        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            onClickListener = listener;
            return this;
        }

        public ConfirmDialog buildWithMessage(String msg) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            instance = new ConfirmDialog(context, ResourceUtil.getStyleId(context, "yyxx_comm_base_dialog"));

            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "yyxx_comm_ios_style_dialog"), null);
            // The layout is added before the findViewById calls, because the dialog only finds
            // views once its content is in place.
            instance.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            confirmView = instance.findViewById(ResourceUtil.getId(context, "confirm"));
            contentView = instance.findViewById(ResourceUtil.getId(context, "content"));
            contentView.setText(msg);
            // confirmView is checked for null but contentView is not, so the layout must provide a
            // view with the content id.
            if (confirmView != null) {
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Without a listener, confirm only closes the dialog.
                        if (onClickListener != null) {
                            onClickListener.onClick(instance, DialogInterface.BUTTON_POSITIVE);
                        } else {
                            instance.dismiss();
                        }
                    }
                });
            }
            return instance;
        }

        public void dismiss() {
            instance.dismiss();
        }
    }
}
