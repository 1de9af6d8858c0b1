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
 * The views and the last built dialog are kept in static fields. Each build replaces them for
 * every Builder.
 */
public class ConfirmDialog extends Dialog {

    private static TextView confirmView;

    private static TextView contentView;

    private static ConfirmDialog instance;

    public ConfirmDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        private DialogInterface.OnClickListener onClickListener;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setOnClickListener(DialogInterface.OnClickListener listener) {
            onClickListener = listener;
            return this;
        }

        public ConfirmDialog buildWithMessage(String msg) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            instance = new ConfirmDialog(context, ResourceUtil.getStyleId(context, "yyxx_comm_base_dialog"));

            View layout = inflater.inflate(ResourceUtil.getLayoutId(context, "yyxx_comm_ios_style_dialog"), null);
            instance.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            confirmView = (TextView) instance.findViewById(ResourceUtil.getId(context, "confirm"));
            contentView = (TextView) instance.findViewById(ResourceUtil.getId(context, "content"));
            contentView.setText(msg);
            if (confirmView != null) {
                confirmView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // -1 is DialogInterface.BUTTON_POSITIVE. setOnClickListener must be called
                        // before confirm is tapped.
                        onClickListener.onClick(instance, -1);
                    }
                });
            }
            return instance;
        }

        public void dismiss() {
            // This dismisses the dialog built most recently by any Builder, which is not always
            // the one this Builder made.
            instance.dismiss();
        }
    }
}
