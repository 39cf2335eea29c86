package com.melvarix.fallame.fallameandroid.util;

import static java.util.Arrays.asList;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.TextView;
import android.widget.Toast;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import es.dmoral.toasty.Toasty;

/**
 * Small helpers shared by activities, fragments and views.
 */
public final class GenericUtil {

    private GenericUtil() {
    }

    /**
     * A Toasty toast styled by type; the caller shows it.
     */
    public static Toast showToasty(Context context, ToastyType type, String message) {
        // type must not be null, because a switch on null throws. Any type without its own case
        // gets the info style.
        switch (type) {
            case ERROR:
                return Toasty.error(context, message);
            case SUCCESS:
                return Toasty.success(context, message);
            case WARNING:
                return Toasty.warning(context, message);
            default:
                return Toasty.info(context, message);
        }
    }

    /**
     * Today's date in Turkish, e.g. "5 Mayıs 2024".
     */
    public static String todayInString() {
        // SimpleDateFormat is not thread-safe, so one is made per call rather than shared. The
        // Turkish locale supplies the month names.
        return new SimpleDateFormat("d MMMM yyyy", new Locale("tr", "TR")).format(new Date());
    }

    /**
     * Like BaseFragment.setGenericView, for callers that only have a context: shows the label of
     * the saved code, and on click lets the user pick another one, which is saved as a string.
     */
    public static void setGenericView(Context context, PreferenceType preferenceType, int entries,
                                      int entryValues, int title, TextView targetTextView) {
        final String[] entryArray = context.getResources().getStringArray(entries);
        final List<String> entryValueList = asList(context.getResources().getStringArray(entryValues));
        // A saved code missing from entryValues, or no saved code at all, leaves the text as it
        // was.
        int index = entryValueList.indexOf(AppPreference.getInstance(context).getStr(preferenceType, ""));
        if (index != -1)
            targetTextView.setText(entryArray[index]);

        targetTextView.setOnClickListener(e -> new AlertDialog.Builder(context, R.style.FallameAlertDialog)
                .setTitle(title)
                .setSingleChoiceItems(entries,
                        entryValueList.indexOf(AppPreference.getInstance(context).getStr(preferenceType, "")),
                        (dialog, which) -> {
                            // entries and entryValues must share length and order, because which
                            // indexes both.
                            AppPreference.getInstance(context).save(preferenceType, entryValueList.get(which));
                            targetTextView.setText(entryArray[which]);
                            dialog.dismiss();
                        })
                .create()
                .show());
    }
}
