// Stand-in for Shreyas Patil's MaterialDialog (not served under this package); a centred
// android.app.AlertDialog holding the content of AbstractDialog.
package com.shreyaspatil.MaterialDialog;

import android.app.Activity;
import android.app.AlertDialog;

/**
 * A dialog in the middle of the screen.
 */
public class MaterialDialog extends AbstractDialog {

    private MaterialDialog(Builder builder) {
        mDialog = new AlertDialog.Builder(builder.activity)
                .setView(createView(builder))
                .setCancelable(builder.cancelable)
                .create();
    }

    public static class Builder extends AbstractDialog.Builder<MaterialDialog> {

        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }
}
