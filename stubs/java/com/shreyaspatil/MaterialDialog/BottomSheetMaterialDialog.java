// Stand-in for Shreyas Patil's MaterialDialog (not served under this package); a material
// BottomSheetDialog holding the content of AbstractDialog.
package com.shreyaspatil.MaterialDialog;

import android.app.Activity;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * A dialog that slides up from the bottom of the screen.
 */
public class BottomSheetMaterialDialog extends AbstractDialog {

    private BottomSheetMaterialDialog(Builder builder) {
        BottomSheetDialog dialog = new BottomSheetDialog(builder.activity);
        dialog.setContentView(createView(builder));
        dialog.setCancelable(builder.cancelable);
        mDialog = dialog;
    }

    public static class Builder extends AbstractDialog.Builder<BottomSheetMaterialDialog> {

        public Builder(Activity activity) {
            super(activity);
        }

        @Override
        public BottomSheetMaterialDialog build() {
            return new BottomSheetMaterialDialog(this);
        }
    }
}
