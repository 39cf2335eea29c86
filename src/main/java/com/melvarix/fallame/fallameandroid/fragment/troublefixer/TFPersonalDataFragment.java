/*
 * Collects a user's name and profile details for a trouble request, reading saved values from app
 * preferences. onCreateView inflates the layout once, binds the fields, fills them in, and wires
 * the send button. Sending first asks UserManager whether the profile is complete for
 * FortuneType.TROUBLE. If it is, the typed names and the saved gender, birth date, job and marital
 * status are copied onto the shared TroubleRequest and onDataSelected is called. The birth date
 * picker saves its choice straight to preferences. The attaching context must implement
 * EventListener, and it then replaces the listener given to newInstance.
 */
package com.melvarix.fallame.fallameandroid.fragment.troublefixer;

import android.app.AlertDialog;
import android.content.Context;
import android.media.MediaPlayer;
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
import com.melvarix.fallame.fallameandroid.fragment.BaseFragment;
import com.melvarix.fallame.fallameandroid.model.TroubleRequest;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;
import com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog;

import org.joda.time.DateTime;

public class TFPersonalDataFragment extends BaseFragment {

    private EditText editName, editSurname;
    private TextView editAge, editGender, editJob, editRelation;
    private Button btnSendPersonalData;

    private EventListener eventListener;

    private MediaPlayer clickPlayer;
    private TroubleRequest troubleRequest;

    public TFPersonalDataFragment() {
        // Required empty public constructor
    }


    /**
     * The listener set here is replaced in onAttach by the attaching context; the arguments Bundle
     * stays empty.
     */
    public static TFPersonalDataFragment newInstance(TroubleRequest troubleRequest, EventListener eventListener) {
        TFPersonalDataFragment fragment = new TFPersonalDataFragment();
        fragment.setTroubleRequest(troubleRequest);
        fragment.setEventListener(eventListener);
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    public void setTroubleRequest(TroubleRequest troubleRequest) {
        this.troubleRequest = troubleRequest;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is kept across rebuilds, so inflation happens only the first time,
        // while the fields are bound again every time.
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.fragment_katina_personal_data, container, false);
        }
        // A new click player is created each time the view is built and released with the view.
        clickPlayer = MediaPlayer.create(getContext(), R.raw.click);
        editName = content.findViewById(R.id.editName);
        editSurname = content.findViewById(R.id.editSurname);
        editGender = content.findViewById(R.id.editGender);
        editAge = content.findViewById(R.id.editAge);
        editJob = content.findViewById(R.id.editJob);
        editRelation = content.findViewById(R.id.editRelation);
        refreshCurrentData();

        btnSendPersonalData = content.findViewById(R.id.btnSendPersonalData);
        btnSendPersonalData.setOnClickListener(view -> {

            // An incomplete profile only shows a dialog; nothing is played or written to the
            // request.
            if(!UserManager.getInstance(getContext()).isProfileSendable(FortuneType.TROUBLE)){
                new AlertDialog.Builder(getContext(), R.style.FallameAlertDialog)
                        .setTitle(getString(R.string.missing_data))
                        .setMessage(getString(R.string.missing_message))
                        .setPositiveButton(getString(R.string.ok), (dialog, which) -> {
                            dialog.dismiss();
                        }).create().show();
                return;
            }

            clickPlayer.start();
            // Names come from the text fields. Gender, job and marital status fall back to "U",
            // and the birth date to 0, when nothing is saved.
            troubleRequest.setFirstName(editName.getText().toString());
            troubleRequest.setLastName(editSurname.getText().toString());

            troubleRequest.setGender(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_GENDER, "U"));

            troubleRequest.setBirth(AppPreference.getInstance(getContext()).getLong(PreferenceType.PROFILE_BIRTH_DATE, 0));
            troubleRequest.setJob(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_JOB, "U"));
            troubleRequest.setMarital(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_MARITAL_STATUS, "U"));
            eventListener.onDataSelected();
        });

        return content;
    }

    private void refreshCurrentData() {
        editName.setText(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_NAME, ""));
        editSurname.setText(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_SURNAME, ""));

        setGenericEditTextDataSetter(editName, PreferenceType.PROFILE_NAME);
        setGenericEditTextDataSetter(editSurname, PreferenceType.PROFILE_SURNAME);

        // May be null, in which case the age field keeps its layout text until a date is picked.
        DateTime birth = UserManager.getInstance(getContext()).memoryBirthDate();

        if (birth != null) {
            // Fills the dateformat string with day, month and year, in that order.
            editAge.setText(String.format(getString(R.string.dateformat), birth.dayOfMonth().get(), birth.monthOfYear().get(), birth.year().get()));
        }
        editAge.setOnClickListener(view -> {
            DateTime now = DateTime.now();
            DateTime memoryBirth = UserManager.getInstance(getContext()).memoryBirthDate();
            // The two branches build the same callback and differ only in the date the picker
            // first shows: the saved birth date, or today's date 18 years back.
            SupportedDatePickerDialog datePickerDialog = null;

            if (memoryBirth != null) {
                datePickerDialog = new SupportedDatePickerDialog(getActivity(), R.style.SpinnerDatePickerDialogTheme, (datePicker, year, monthOfYear, dayOfMonth) -> {
                    // The picker counts months from 0 and DateTime from 1, so March arrives as 2
                    // and becomes 3; the time is set to 01:01.
                    DateTime selectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 1, 1);
                    editAge.setText(String.format(getString(R.string.dateformat), selectedDate.dayOfMonth().get(), selectedDate.monthOfYear().get(), selectedDate.year().get()));
                    // Saved as milliseconds, and read back with getLong when the user sends.
                    AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, selectedDate.getMillis());
                }, memoryBirth.getYear(), memoryBirth.getMonthOfYear() - 1, memoryBirth.getDayOfMonth());

            } else {
                datePickerDialog = new SupportedDatePickerDialog(getActivity(), R.style.SpinnerDatePickerDialogTheme, (datePicker, year, monthOfYear, dayOfMonth) -> {
                    DateTime selectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 1, 1);
                    editAge.setText(String.format(getString(R.string.dateformat), selectedDate.dayOfMonth().get(), selectedDate.monthOfYear().get(), selectedDate.year().get()));
                    AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, selectedDate.getMillis());
                }, now.getYear() - 18, now.getMonthOfYear() - 1, now.getDayOfMonth());
            }
            datePickerDialog.show();
        });

        // Gender, marital status and job are each tied to their preference key and code array; the
        // send button reads the saved codes.
        GenericUtil.setGenericView(getContext(), PreferenceType.PROFILE_GENDER, R.array.gender_list, R.array.gender_list_code, R.string.choose_gender, editGender);
        GenericUtil.setGenericView(getContext(), PreferenceType.PROFILE_MARITAL_STATUS, R.array.relation_topic_list, R.array.relation_topic_list_code, R.string.select_marital_status, editRelation);
        GenericUtil.setGenericView(getContext(), PreferenceType.PROFILE_JOB, R.array.job_topic_list, R.array.job_topic_list_code, R.string.select_job, editJob);
    }

    @Override
    public void onDestroyView() {
        // onCreateView creates a new player each time the view is built.
        clickPlayer.release();
        super.onDestroyView();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A context that does not implement EventListener makes attaching throw a
        // RuntimeException.
        if (context instanceof EventListener) {
            eventListener = (EventListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach, so the listener lasts only while the fragment is attached.
        eventListener = null;
    }

    public interface EventListener {
        void onDataSelected();
    }
}
