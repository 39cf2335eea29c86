// Stand-in for Ibotta's Supported-Picker-Dialogs (not served); the platform TimePickerDialog,
// themed by the caller.
package com.ibotta.android.support.pickerdialogs;

import android.app.TimePickerDialog;
import android.content.Context;

/**
 * A time picker dialog whose look comes from the given theme, e.g. a spinner-mode theme.
 */
public class SupportedTimePickerDialog extends TimePickerDialog {

    public SupportedTimePickerDialog(Context context, int themeResId, OnTimeSetListener listener,
                                     int hourOfDay, int minute, boolean is24HourView) {
        super(context, themeResId, listener, hourOfDay, minute, is24HourView);
    }

    /**
     * Told the time that was set.
     */
    public interface OnTimeSetListener extends TimePickerDialog.OnTimeSetListener {
    }
}
