// Stand-in for Ibotta's Supported-Picker-Dialogs (not served); the platform DatePickerDialog,
// themed by the caller.
package com.ibotta.android.support.pickerdialogs;

import android.app.DatePickerDialog;
import android.content.Context;

/**
 * A date picker dialog whose look comes from the given theme, e.g. a spinner-mode theme.
 */
public class SupportedDatePickerDialog extends DatePickerDialog {

    public SupportedDatePickerDialog(Context context, int themeResId, OnDateSetListener listener,
                                     int year, int monthOfYear, int dayOfMonth) {
        super(context, themeResId, listener, year, monthOfYear, dayOfMonth);
    }

    /**
     * Told the date that was set; the month counts from 0.
     */
    public interface OnDateSetListener extends DatePickerDialog.OnDateSetListener {
    }
}
