/*
 * Builds a frameless dialog from the Builder's texts and listeners. create() inflates
 * jurisdiction_dialog, hides the title when it is empty and hides any button whose text was never
 * set. A button with a listener calls it with the dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE
 * and leaves closing to that listener. A button without a listener just dismisses the dialog.
 */
package cn.com.alnevex.motorcade.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.com.alnevex.nev.R;

/**
 * A prompt with a title, a message and up to two buttons (used to ask for a permission).
 */
public class JurisdictionDialog extends Dialog {

    public JurisdictionDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context context;
        private String title;
        private String message;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        /**
         * Each call builds a new dialog from the builder's current state, and the caller still has
         * to show it.
         */
        public JurisdictionDialog create() {
            final JurisdictionDialog dialog = new JurisdictionDialog(context);
            // Must run before setContentView, because Android throws when a window feature is
            // requested after content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.jurisdiction_dialog);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            TextView titleTv = dialog.findViewById(R.id.jurisdiction_title);
            titleTv.setText(title);
            // A null or empty title hides the view, so a message-only prompt has no blank title
            // area.
            titleTv.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            ((TextView) dialog.findViewById(R.id.jurisdiction_message)).setText(message);
            bindButton(dialog, R.id.jurisdiction_positive, positiveText, positiveListener, DialogInterface.BUTTON_POSITIVE);
            bindButton(dialog, R.id.jurisdiction_negative, negativeText, negativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void bindButton(final Dialog dialog, int id, String text,
                                final DialogInterface.OnClickListener listener, final int which) {
            Button button = dialog.findViewById(id);
            // Only null hides the button; an empty string still shows a blank button.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(v -> {
                // When a listener is set, the dialog stays open until that listener dismisses it.
                if (listener != null) {
                    listener.onClick(dialog, which);
                } else {
                    dialog.dismiss();
                }
            });
        }
    }
}
