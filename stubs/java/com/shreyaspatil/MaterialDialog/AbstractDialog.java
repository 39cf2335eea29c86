// Stand-in for Shreyas Patil's MaterialDialog (not served under this package); plain dialogs
// with a title, a message and up to two buttons, built in code. Lottie animations are not played.
package com.shreyaspatil.MaterialDialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.shreyaspatil.MaterialDialog.interfaces.DialogInterface;

/**
 * Shared part of MaterialDialog and BottomSheetMaterialDialog. A button press calls its listener
 * and leaves closing the dialog to that listener.
 */
public abstract class AbstractDialog implements DialogInterface {

    public interface OnClickListener {
        void onClick(DialogInterface dialogInterface, int which);
    }

    protected Dialog mDialog;

    /**
     * Builds the content: title, message, then the negative and positive buttons; a part that
     * was not given is left out.
     */
    protected View createView(Builder<?> builder) {
        Activity activity = builder.activity;
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, activity.getResources().getDisplayMetrics());
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        if (builder.title != null) {
            TextView titleView = new TextView(activity);
            titleView.setText(builder.title);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            titleView.setTypeface(Typeface.DEFAULT_BOLD);
            titleView.setGravity(Gravity.CENTER);
            layout.addView(titleView);
        }
        if (builder.message != null) {
            TextView messageView = new TextView(activity);
            messageView.setText(builder.message);
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            messageView.setGravity(Gravity.CENTER);
            messageView.setPadding(0, padding / 2, 0, padding / 2);
            layout.addView(messageView);
        }

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        if (builder.negativeText != null) {
            buttons.addView(createButton(activity, builder.negativeText, builder.negativeListener,
                    android.content.DialogInterface.BUTTON_NEGATIVE));
        }
        if (builder.positiveText != null) {
            buttons.addView(createButton(activity, builder.positiveText, builder.positiveListener,
                    android.content.DialogInterface.BUTTON_POSITIVE));
        }
        layout.addView(buttons);
        return layout;
    }

    private Button createButton(Activity activity, String text, OnClickListener listener, int which) {
        Button button = new Button(activity);
        button.setText(text);
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
        });
        return button;
    }

    public void show() {
        mDialog.show();
    }

    @Override
    public void dismiss() {
        mDialog.dismiss();
    }

    @Override
    public void cancel() {
        mDialog.cancel();
    }

    /**
     * Collects what the dialog shows; build() makes the dialog.
     */
    public abstract static class Builder<D extends AbstractDialog> {

        protected final Activity activity;
        protected String title;
        protected String message;
        protected boolean cancelable = true;
        protected String positiveText;
        protected OnClickListener positiveListener;
        protected String negativeText;
        protected OnClickListener negativeListener;

        protected Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder<D> setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder<D> setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Takes the raw id of a Lottie animation; this stand-in shows none.
         */
        public Builder<D> setAnimation(int animationResId) {
            return this;
        }

        public Builder<D> setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder<D> setPositiveButton(String text, OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder<D> setNegativeButton(String text, OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        public abstract D build();
    }
}
