/*
 * Collects the personal data a Yildizname reading needs, filling each field from AppPreference and
 * writing the user's edits back to it. onCreateView inflates the layout once, binds the views and
 * calls refreshCurrentData, which fills the fields and wires the date and time pickers and the
 * generic setters. The birth date and the birth time share one stored value, PROFILE_BIRTH_DATE,
 * in epoch milliseconds. The date picker writes it first, and the time picker opens only once a
 * birth date is stored. The send button checks UserManager's profile rule for the fortune type and
 * then passes that type to the host activity's listener.
 */
package com.melvarix.fallame.fallameandroid.fragment.yildizname;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.fragment.BaseFragment;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog;
import com.ibotta.android.support.pickerdialogs.SupportedTimePickerDialog;

import org.joda.time.DateTime;

public class YildiznamePersonalDataFragment extends BaseFragment {


    /**
     * The system recreates the fragment through this constructor; the fortune type then comes
     * back from the arguments in onCreate.
     */
    public YildiznamePersonalDataFragment() {
    }

    /**
     * Sets the type directly, but onCreate then replaces it with the value read from the
     * arguments.
     */
    public YildiznamePersonalDataFragment(FortuneType fortuneType) {
        this.fortuneType = fortuneType;
    }

    /**
     * The type is also kept in the arguments, so a recreated fragment gets it back.
     */
    public static YildiznamePersonalDataFragment newInstance(FortuneType type) {
        YildiznamePersonalDataFragment fragment = new YildiznamePersonalDataFragment(type);
        Bundle args = new Bundle();
        // The key "fortuneType" must match the one read in onCreate.
        args.putSerializable("fortuneType", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Whatever the constructor set is replaced here, so the arguments are what decide the
        // type.
        fortuneType = (FortuneType) getArguments().getSerializable("fortuneType");
    }

    /**
     * These views are looked up again on every onCreateView call, so they always point into the
     * current content view.
     */
    private EditText editFatherName;
    private EditText editMotherName;
    private EditText editName;
    private EditText editSurname;

    private TextView editAge;
    private TextView editGender;
    private TextView editJob;
    private TextView editRelation;

    private TextView editBirthTime;
    private Button btnSendPersonalData;

    /**
     * Passed both to the profile-completeness check and to the host listener when sending.
     */
    private FortuneType fortuneType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The content view is inflated only once and reused on later calls, so text that was
        // entered survives a view rebuild.
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.fragment_katina_personal_data, container, false);
        }
        editFatherName = content.findViewById(R.id.editFatherName);
        editMotherName = content.findViewById(R.id.editMotherName);
        editName = content.findViewById(R.id.editName);
        editSurname = content.findViewById(R.id.editSurname);
        editGender = content.findViewById(R.id.editGender);
        editAge = content.findViewById(R.id.editAge);
        editBirthTime = content.findViewById(R.id.editBirthTime);
        editJob = content.findViewById(R.id.editJob);
        editRelation = content.findViewById(R.id.editRelation);

        editFatherName.setVisibility(View.VISIBLE);
        editMotherName.setVisibility(View.VISIBLE);
        editBirthTime.setVisibility(View.VISIBLE);

        // This runs before the send button is bound, so every field holds its stored value before
        // the user can send.
        refreshCurrentData();

        btnSendPersonalData = content.findViewById(R.id.btnSendPersonalData);
        btnSendPersonalData.setOnClickListener(view -> {
            // When the stored profile does not meet the rule for this fortune type, a missing-data
            // dialog is shown and nothing is saved or sent.
            if (!UserManager.getInstance(getContext()).isProfileSendable(fortuneType)) {
                new AlertDialog.Builder(getContext(), R.style.FallameAlertDialog)
                        .setTitle(getString(R.string.missing_data))
                        .setMessage(getString(R.string.missing_message))
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                        })
                        .create()
                        .show();
                return;
            }

            // The topic is written only after the check passes, so a profile that cannot be sent
            // keeps its previous topic.
            AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_FORTUNE_TOPIC, "G");

            // mListener is set in onAttach, so this click assumes the fragment is still attached.
            mListener.onReadyForOfferSelection(fortuneType);
        });
        return content;
    }

    /**
     * Fills the name fields from preferences and hands each field, with its preference key, to
     * BaseFragment's generic setters. It also shows the stored birth date and time and wires the
     * pickers that write them back. onCreateView calls it each time, so the listeners are bound
     * again each time.
     */
    private void refreshCurrentData() {
        editFatherName.setText(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_FATHER_NAME, ""));
        editMotherName.setText(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_MOTHER_NAME, ""));

        setGenericEditTextDataSetter(editFatherName, PreferenceType.PROFILE_FATHER_NAME);
        setGenericEditTextDataSetter(editMotherName, PreferenceType.PROFILE_MOTHER_NAME);


        editName.setText(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_NAME, ""));
        editSurname.setText(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_SURNAME, ""));

        setGenericEditTextDataSetter(editName, PreferenceType.PROFILE_NAME);
        setGenericEditTextDataSetter(editSurname, PreferenceType.PROFILE_SURNAME);

        // When no birth date is stored, both fields keep whatever text the layout or an earlier
        // pass gave them.
        DateTime profileBirthDate = UserManager.getInstance(getContext()).memoryBirthDate();
        if (profileBirthDate != null) {
            editAge.setText(String.format(getString(R.string.dateformat), profileBirthDate.dayOfMonth().get(), profileBirthDate.monthOfYear().get(), profileBirthDate.year().get()));
            editBirthTime.setText(String.format(getString(R.string.timeformat), profileBirthDate.hourOfDay().get(), profileBirthDate.minuteOfHour().get()));
        }

        editAge.setOnClickListener(view -> {
            DateTime now = DateTime.now();

            // This is read on each click, so the picker always starts from the latest stored value
            // and keeps its hour and minute.
            DateTime memoryBirthDate = UserManager.getInstance(getContext()).memoryBirthDate();


            SupportedDatePickerDialog dialog;

            // Start from the stored birth date, or 18 years back when none is stored
            if (memoryBirthDate != null) {
                // The picker month is zero-based, so a stored day 15 of month 3 opens the picker
                // at month index 2, day 15.
                dialog = new SupportedDatePickerDialog(getActivity(), R.style.SpinnerDatePickerDialogTheme,
                        (datePicker, year, month, dayOfMonth) -> {

                            // The picker's month is zero-based, so 1 is added; the birth time
                            // picked earlier is kept.
                            DateTime currentSelection = new DateTime(year, month + 1, dayOfMonth, memoryBirthDate.getHourOfDay(), memoryBirthDate.getMinuteOfHour());

                            editAge.setText(String.format(getString(R.string.dateformat), currentSelection.dayOfMonth().get(), currentSelection.monthOfYear().get(), currentSelection.year().get()));
                            AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, currentSelection.getMillis());
                        }, memoryBirthDate.getYear(), memoryBirthDate.getMonthOfYear() - 1, memoryBirthDate.getDayOfMonth());
            } else {
                // Opens at today's day and month, 18 years back. For example, a current year Y
                // opens at year Y minus 18.
                dialog = new SupportedDatePickerDialog(getActivity(), R.style.SpinnerDatePickerDialogTheme,
                        (datePicker, year, month, dayOfMonth) -> {
                            // With no stored time, the hour and minute default to 1:01 until the
                            // time picker changes them.
                            DateTime currentSelection = new DateTime(year, month + 1, dayOfMonth, 1, 1);
                            editAge.setText(String.format(getString(R.string.dateformat), currentSelection.dayOfMonth().get(), currentSelection.monthOfYear().get(), currentSelection.year().get()));
                            AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, currentSelection.getMillis());
                        }, now.getYear() - 18, now.getMonthOfYear() - 1, now.getDayOfMonth());
            }

            dialog.show();

        });

        editBirthTime.setOnClickListener(view -> {


            // The time picker needs a stored date, because updateTime rebuilds the full timestamp
            // from that date's day, month and year.
            DateTime dateTime = UserManager.getInstance(getContext()).memoryBirthDate();
            if (dateTime != null) {
                int hour = dateTime.getHourOfDay();
                int minute = dateTime.getMinuteOfHour();
                // It opens at the stored hour and minute, and the final true selects 24-hour mode.
                SupportedTimePickerDialog timePickerDialog = new SupportedTimePickerDialog(getActivity(), R.style.SpinnerTimePickerDialogTheme,
                        (timePicker, hourOfDay, minuteOfHour) -> {

                            // This is read again inside the callback, so a date changed after the
                            // dialog opened is still used.
                            DateTime memoryBirthDate = UserManager.getInstance(getContext()).memoryBirthDate();


                            editBirthTime.setText(String.format(getString(R.string.timeformat), hourOfDay, minuteOfHour));

                            // Here the month is Joda's one-based monthOfYear, so no offset is
                            // needed, unlike in the date picker callbacks.
                            updateTime(memoryBirthDate.dayOfMonth().get(), memoryBirthDate.monthOfYear().get(), memoryBirthDate.getYear(), hourOfDay, minuteOfHour);

                        }, hour, minute, true);
                timePickerDialog.show();
            } else {
                // With no stored birth date, the user is told in an error toast to choose the date
                // first.
                GenericUtil.showToasty(getContext(), ToastyType.ERROR, "Lütfen ilk olarak doğum tarihinizi seçin.").show();
            }
        });

        // Each call hands BaseFragment's generic view setup a preference key, a label array, a
        // matching code array, a prompt string and the target view.
        setGenericView(PreferenceType.PROFILE_GENDER, R.array.gender_list, R.array.gender_list_code, R.string.choose_gender, editGender);
        setGenericView(PreferenceType.PROFILE_MARITAL_STATUS, R.array.relation_topic_list, R.array.relation_topic_list_code, R.string.select_marital_status, editRelation);
        setGenericView(PreferenceType.PROFILE_JOB, R.array.job_topic_list, R.array.job_topic_list_code, R.string.select_job, editJob);

        // Writes a fixed question hint, which says a question is required for this fortune, into
        // preferences on each refresh.
        AppPreference.getInstance(getContext()).save(PreferenceType.P_SELECTED_EXPANSION_QUESTION_HINT, "Lütfen oldukça spesifik ve detaylı bir şekilde sorunuzu girin. Yıldızname falında soru girilmesi zorunludur.");

    }

    /**
     * Keeps the stored date and replaces only the time. For example, day 15, month 3 and a picked
     * time of 14:30 become that date at 14:30, saved in epoch milliseconds.
     */
    private void updateTime(int day, int month, int year, int hour, int minute) {
        DateTime newTimeDate = new DateTime(year, month, day, hour, minute);
        AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, newTimeDate.getMillis());
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the listener fails at attach time rather than on the
        // first send.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }


    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that the detached fragment no longer holds on to the activity.
        mListener = null;
    }

    /**
     * Only holds a value between onAttach and onDetach.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * The host activity implements this and is told, with the fortune type, once the profile can
     * be sent.
     */
    public interface OnFragmentInteractionListener {

        void onReadyForOfferSelection(FortuneType fortuneType);


    }
}
