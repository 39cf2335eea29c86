/*
 * Collects the user's profile details once the expansion and cards have been chosen. newInstance
 * stores the fortune type, expansion and card list in the arguments, and onCreate restores them.
 * onCreateView fills the form from saved preferences and wires each field so that edits are
 * written back. The send button checks UserManager.isProfileSendable. If the check passes, the
 * expansion id, question hint and card ids are saved to preferences and the host moves on to offer
 * selection; if not, a dialog asks for the missing data.
 */
package com.melvarix.fallame.fallameandroid.fragment.katina;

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
import com.melvarix.fallame.fallameandroid.api.response.KatinaCard;
import com.melvarix.fallame.fallameandroid.api.response.KatinaExpansion;
import com.melvarix.fallame.fallameandroid.application.UserManager;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.fragment.BaseFragment;
import com.ibotta.android.support.pickerdialogs.SupportedDatePickerDialog;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.joda.time.DateTime;

public class KatinaPersonalDataFragment extends BaseFragment {
    private TextView editGender, editAge, editRelation, editJob;
    private EditText editName, editSurname;
    private Button btnSendPersonalData;

    private OnFragmentInteractionListener mListener;
    private KatinaExpansion selectedExpansion;
    private List<KatinaCard> selectedCardList;
    private FortuneType fortuneType;

    /**
     * The system recreates the fragment through this constructor; the selections then come back
     * from the arguments in onCreate.
     */
    public KatinaPersonalDataFragment() {
    }

    /**
     * onCreate overwrites all three fields from the arguments, so only the arguments decide their
     * values.
     */
    public KatinaPersonalDataFragment(FortuneType fortuneType, KatinaExpansion selectedExpansion, List<KatinaCard> selectedCardList) {
        this.selectedExpansion = selectedExpansion;
        this.selectedCardList = selectedCardList;
        this.fortuneType = fortuneType;
    }

    public static KatinaPersonalDataFragment newInstance(FortuneType fortuneType, KatinaExpansion selectedExpansion, List<KatinaCard> selectedCardList) {
        KatinaPersonalDataFragment fragment = new KatinaPersonalDataFragment(fortuneType, selectedExpansion, selectedCardList);
        Bundle args = new Bundle();
        args.putSerializable("fortuneType", fortuneType);
        args.putSerializable("selectedExpansion", selectedExpansion);
        // Copied into an ArrayList because the Bundle needs a Serializable value and the List
        // interface is not Serializable; the copy also keeps later changes to the caller's list
        // out of the arguments.
        args.putSerializable("selectedCardList", new ArrayList<>(selectedCardList));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fortuneType = (FortuneType) getArguments().getSerializable("fortuneType");
        selectedExpansion = (KatinaExpansion) getArguments().getSerializable("selectedExpansion");
        // Unchecked cast that relies on newInstance having stored a list of KatinaCard under this
        // key.
        selectedCardList = (List<KatinaCard>) getArguments().getSerializable("selectedCardList");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.fragment_katina_personal_data, container, false);
        }

        // The views must be looked up before refreshCurrentData fills them.
        initializeViews();
        refreshCurrentData();

        btnSendPersonalData = content.findViewById(R.id.btnSendPersonalData);

        btnSendPersonalData.setOnClickListener(v -> {
            // The profile check depends on the fortune type, and nothing is saved unless it
            // passes.
            if (UserManager.getInstance(getContext()).isProfileSendable(fortuneType)) {
                AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_FORTUNE_TOPIC, "L");

                // These values are saved before the host is notified, so all of them are already
                // stored when onReadyForOfferSelection runs.
                AppPreference.getInstance(getContext()).save(PreferenceType.P_SELECTED_EXPANSION, selectedExpansion.getId());
                AppPreference.getInstance(getContext()).save(PreferenceType.P_SELECTED_EXPANSION_QUESTION_HINT, selectedExpansion.getQuestionTint());
                // Card ids are stored as one comma-separated string in the order picked; duplicate
                // ids collapse into one entry.
                AppPreference.getInstance(getContext()).save(PreferenceType.P_SELECTED_CARDS, String.join(",", cardsToStringSet()));

                mListener.onReadyForOfferSelection(fortuneType);
            } else {
                // The dialog only informs; the user stays on this form to complete the data.
                AlertDialog dialog = new AlertDialog.Builder(getContext(), R.style.FallameAlertDialog)
                        .setTitle(getString(R.string.missing_data))
                        .setMessage(getString(R.string.missing_message))
                        .setPositiveButton(getString(R.string.ok), (dialogInterface, which) -> dialogInterface.dismiss()).create();

                dialog.show();
            }
        });

        return content;
    }

    /**
     * Example: selected cards with ids "5", "2", "5" give the set ["5", "2"], which the click
     * handler joins to "5,2".
     */
    private Set<String> cardsToStringSet() {
        // LinkedHashSet keeps the order in which the cards were selected.
        Set<String> cardIds = new LinkedHashSet<>();
        for (KatinaCard card : selectedCardList) {
            cardIds.add(card.getId());
        }
        return cardIds;
    }

    private void initializeViews() {
        editName = content.findViewById(R.id.editName);
        editSurname = content.findViewById(R.id.editSurname);
        editGender = content.findViewById(R.id.editGender);
        editAge = content.findViewById(R.id.editAge);
        editJob = content.findViewById(R.id.editJob);
        editRelation = content.findViewById(R.id.editRelation);
    }

    private void refreshCurrentData() {
        // Both fields start from the stored name and surname, or blank when none is saved. Each is
        // then passed to setGenericEditTextDataSetter with the same key it was read from.
        editName.setText(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_NAME, ""));
        editSurname.setText(AppPreference.getInstance(getContext()).getStr(PreferenceType.PROFILE_SURNAME, ""));
        setGenericEditTextDataSetter(editName, PreferenceType.PROFILE_NAME);
        setGenericEditTextDataSetter(editSurname, PreferenceType.PROFILE_SURNAME);

        DateTime dateTime = UserManager.getInstance(getContext()).memoryBirthDate();
        // With no stored birth date the field is left untouched; the format takes day, month and
        // year in that order.
        if (dateTime != null) {
            editAge.setText(String.format(getString(R.string.dateformat), dateTime.dayOfMonth().get(), dateTime.monthOfYear().get(), dateTime.year().get()));
        }

        editAge.setOnClickListener(v -> {
            DateTime now = DateTime.now();
            // Read again on each click, so the picker opens on the current value rather than one
            // captured when the form was filled.
            DateTime memoryBirthDate = UserManager.getInstance(getContext()).memoryBirthDate();

            SupportedDatePickerDialog datePickerDialog;

            // Both branches build the same picker and handler. They differ only in the starting
            // date: the stored birth date, or today's day and month eighteen years back.
            if (memoryBirthDate != null) {
                datePickerDialog = new SupportedDatePickerDialog(getActivity(),
                        R.style.SpinnerDatePickerDialogTheme,
                        (view, year, monthOfYear, dayOfMonth) -> {
                            // The picker's months run 0 to 11 and Joda's run 1 to 12, hence +1
                            // here and -1 when opening: choosing March arrives as 2 and becomes
                            // month 3. The time is fixed at 01:01 and the result is stored as
                            // epoch milliseconds.
                            DateTime selectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 1, 1);
                            editAge.setText(String.format(getString(R.string.dateformat), selectedDate.dayOfMonth().get(), selectedDate.monthOfYear().get(), selectedDate.year().get()));
                            AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, selectedDate.getMillis());
                        }, memoryBirthDate.getYear(), memoryBirthDate.getMonthOfYear() - 1, memoryBirthDate.getDayOfMonth());
            } else {
                datePickerDialog = new SupportedDatePickerDialog(getActivity(),
                        R.style.SpinnerDatePickerDialogTheme,
                        (view, year, monthOfYear, dayOfMonth) -> {
                            DateTime selectedDate = new DateTime(year, monthOfYear + 1, dayOfMonth, 1, 1);
                            editAge.setText(String.format(getString(R.string.dateformat), selectedDate.dayOfMonth().get(), selectedDate.monthOfYear().get(), selectedDate.year().get()));
                            AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, selectedDate.getMillis());
                        }, now.getYear() - 18, now.getMonthOfYear() - 1, now.getDayOfMonth());
            }

            datePickerDialog.show();
        });

        // Each call passes a preference key, two array resources, a prompt string and the view to
        // fill; gender, marital status and job are all handled this way.
        setGenericView(PreferenceType.PROFILE_GENDER, R.array.gender_list, R.array.gender_list_code, R.string.choose_gender, editGender);
        setGenericView(PreferenceType.PROFILE_MARITAL_STATUS, R.array.relation_topic_list, R.array.relation_topic_list_code, R.string.select_marital_status, editRelation);
        setGenericView(PreferenceType.PROFILE_JOB, R.array.job_topic_list, R.array.job_topic_list_code, R.string.select_job, editJob);
    }


    /**
     * Takes month as 1 to 12, Joda's numbering, unlike the picker callback; the value goes to the
     * same preference key as the picker's result.
     */
    private void updateTime(final int day, final int month, final int year, final int hour, final int minute) {
        final DateTime dt = new DateTime(year, month, day, hour, minute);
        AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_BIRTH_DATE, dt.getMillis());
    }

    /**
     * Formats the count into the given format string and shows it in the tvCardSelection view of
     * this fragment's layout.
     */
    private void updateRemainingCards(final String format, final int cardCount) {
        ((TextView) content.findViewById(R.id.tvCardSelection)).setText(String.format(format, cardCount));
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            // A host without the interface fails at attach time rather than when the send button
            // is pressed.
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Released so the fragment holds no reference to the activity once detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        /**
         * Called once the profile check passes and the selection has been saved.
         */
        void onReadyForOfferSelection(FortuneType fortuneType);
    }
}
