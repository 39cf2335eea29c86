// Stand-in for Shreyas Patil's MaterialDialog (not served under this package); see AbstractDialog.
package com.shreyaspatil.MaterialDialog.interfaces;

/**
 * What a button's listener may do with the dialog it sits on.
 */
public interface DialogInterface {

    void dismiss();

    void cancel();
}
