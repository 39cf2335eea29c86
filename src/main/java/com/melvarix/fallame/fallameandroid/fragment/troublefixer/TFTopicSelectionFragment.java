/*
 * Lets the user pick one of four topic tiles and write a description, recording both on the
 * TroubleRequest handed in through newInstance. Each tile's click handler plays the click sound,
 * highlights its own tile and text, resets the other three, and writes a one-letter topic code
 * onto the request. The description is restored from preferences when the view is built and saved
 * back on every text change, so a draft survives leaving the screen. The Next button checks that a
 * topic is set and that the description has at least 20 words. It then copies the text into the
 * request, saves topic and question to preferences and notifies the listener.
 */
package com.melvarix.fallame.fallameandroid.fragment.troublefixer;

import android.media.MediaPlayer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.application.preferences.AppPreference;
import com.melvarix.fallame.fallameandroid.application.preferences.PreferenceType;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.fragment.FallameBaseFragment;
import com.melvarix.fallame.fallameandroid.model.TroubleRequest;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class TFTopicSelectionFragment extends FallameBaseFragment {
    private ConstraintLayout tfTopicLCLayout;
    private ConstraintLayout tfTopicMCLayout;
    private ConstraintLayout tfHealthCL;
    private ConstraintLayout tfOtherCL;
    private Button troubleNextButton;
    private TextView myHealthDesc;
    private TextView myMoneyText;
    private TextView myLoveText;
    private TextView myOtherDesc;
    private EditText troubleDescriptionInput;

    /**
     * Set only through newInstance and called only after both checks on the Next button pass.
     */
    private EventListener eventListener;
    private MediaPlayer clickPlayer;
    /**
     * The same object the caller passed in; the handlers write topic and question into it, so the
     * caller reads them back after onTopicSelected.
     */
    private TroubleRequest troubleRequest;

    public void setTroubleRequest(TroubleRequest troubleRequest) {
        this.troubleRequest = troubleRequest;
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Single callback fired once the topic and description are accepted and stored.
     */
    public interface EventListener {
        void onTopicSelected();
    }

    /**
     * Both arguments are dereferenced later inside click handlers without checks, so a null fails
     * here at creation with a NullPointerException instead.
     */
    public static TFTopicSelectionFragment newInstance(TroubleRequest troubleRequest, EventListener eventListener) {
        Objects.requireNonNull(troubleRequest, "troubleRequest is marked non-null but is null");
        Objects.requireNonNull(eventListener, "eventListener is marked non-null but is null");
        TFTopicSelectionFragment fragment = new TFTopicSelectionFragment();
        fragment.setEventListener(eventListener);
        fragment.setTroubleRequest(troubleRequest);
        return fragment;
    }

    @Override
    public int getLayout() {
        return R.layout.fragment_t_f_topic_selection;
    }

    @Override
    public void constructViews() {
        // The click sound is created once per view construction, replayed by every topic
        // handler and released with the view.
        clickPlayer = MediaPlayer.create(getContext(), R.raw.click);
        tfTopicLCLayout = content.findViewById(R.id.tfTopicLCLayout);
        tfTopicMCLayout = content.findViewById(R.id.tfTopicMCLayout);
        tfHealthCL = content.findViewById(R.id.tfHealthCL);
        tfOtherCL = content.findViewById(R.id.tfOtherCL);
        troubleNextButton = content.findViewById(R.id.troubleNextButton);
        myOtherDesc = content.findViewById(R.id.myOtherDesc);
        myLoveText = content.findViewById(R.id.myLoveText);
        myMoneyText = content.findViewById(R.id.myMoneyText);
        myHealthDesc = content.findViewById(R.id.myHealthDesc);

        // Wired after all four layouts and texts are found, since each handler touches every one
        // of them.
        setTopicClicks();

        troubleDescriptionInput = content.findViewById(R.id.troubleDescriptionInput);

        // Restores the last saved draft; with nothing saved the field starts empty.
        troubleDescriptionInput.setText(AppPreference.getInstance(getContext()).getStr(PreferenceType.TROUBLE_DESC, ""));
        troubleDescriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Saves on each change rather than on leaving, so the draft restored above is
                // always the latest text.
                AppPreference.getInstance(getContext()).save(PreferenceType.TROUBLE_DESC, charSequence.toString());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // The Next handler reads the topic and text only at click time, so the user may change
        // both any number of times first.
        troubleNextButton.setOnClickListener(onTroubleNextButtonClicked());
    }

    private void setTopicClicks() {
        tfTopicLCLayout.setOnClickListener(onTopicLClicked());

        tfTopicMCLayout.setOnClickListener(onTopicMClicked());

        tfHealthCL.setOnClickListener(onTopicHClicked());

        tfOtherCL.setOnClickListener(onTopicOtherClicked());
    }

    /**
     * Applies one drawable to every layout in the list; handlers pass the chosen tile alone with
     * the selected drawable and the other three with the plain one.
     */
    private void topicBackgroundUpdate(List<ConstraintLayout> selectedTopics, int drawable) {
        for (ConstraintLayout selectedTopic : selectedTopics) {
            selectedTopic.setBackground(getContext().getDrawable(drawable));
        }
    }

    /**
     * Colour is resolved from resources per call; same pattern as the background helper, one black
     * text and three in the default colour.
     */
    private void topicTextColorChange(List<TextView> updatedTextColors, int color) {
        for (TextView selectedTopic : updatedTextColors) {
            selectedTopic.setTextColor(getResources().getColor(color));
        }
    }

    /**
     * After any tile handler runs, exactly one tile shows the selected drawable and black text,
     * because the other three are always reset in the same click.
     */
    private View.OnClickListener onTopicLClicked() {
        return view -> {
            clickPlayer.start();
            // Only this handler also plays the view's system click effect in addition to the media
            // player.
            tfTopicLCLayout.playSoundEffect(SoundEffectConstants.CLICK);
            topicBackgroundUpdate(Arrays.asList(tfTopicLCLayout), R.drawable.main_menu_selector_selected);
            topicBackgroundUpdate(Arrays.asList(tfTopicMCLayout, tfHealthCL, tfOtherCL), R.drawable.main_menu_selector);
            topicTextColorChange(Arrays.asList(myLoveText), R.color.black);
            topicTextColorChange(Arrays.asList(myHealthDesc, myMoneyText, myOtherDesc), R.color.splashText);

            // Overwrites any earlier choice; the Next check only needs some non-empty topic.
            troubleRequest.setTopic("L");
        };
    }

    /**
     * Same pattern as the first handler, selecting the money tile and setting code "M".
     */
    private View.OnClickListener onTopicMClicked() {
        return view -> {
            clickPlayer.start();
            topicBackgroundUpdate(Arrays.asList(tfTopicMCLayout), R.drawable.main_menu_selector_selected);
            topicBackgroundUpdate(Arrays.asList(tfTopicLCLayout, tfHealthCL, tfOtherCL), R.drawable.main_menu_selector);
            topicTextColorChange(Arrays.asList(myMoneyText), R.color.black);
            topicTextColorChange(Arrays.asList(myHealthDesc, myLoveText, myOtherDesc), R.color.splashText);

            troubleRequest.setTopic("M");
        };
    }

    /**
     * Same pattern, selecting the health tile and setting code "H".
     */
    private View.OnClickListener onTopicHClicked() {
        return view -> {
            clickPlayer.start();
            topicBackgroundUpdate(Arrays.asList(tfHealthCL), R.drawable.main_menu_selector_selected);
            topicBackgroundUpdate(Arrays.asList(tfTopicMCLayout, tfTopicLCLayout, tfOtherCL), R.drawable.main_menu_selector);
            topicTextColorChange(Arrays.asList(myHealthDesc), R.color.black);
            topicTextColorChange(Arrays.asList(myLoveText, myMoneyText, myOtherDesc), R.color.splashText);

            troubleRequest.setTopic("H");
        };
    }

    /**
     * Same pattern, selecting the last tile and setting code "G".
     */
    private View.OnClickListener onTopicOtherClicked() {
        return view -> {
            clickPlayer.start();
            topicBackgroundUpdate(Arrays.asList(tfOtherCL), R.drawable.main_menu_selector_selected);
            topicBackgroundUpdate(Arrays.asList(tfTopicMCLayout, tfHealthCL, tfTopicLCLayout), R.drawable.main_menu_selector);
            topicTextColorChange(Arrays.asList(myOtherDesc), R.color.black);
            topicTextColorChange(Arrays.asList(myHealthDesc, myMoneyText, myLoveText), R.color.splashText);

            troubleRequest.setTopic("G");
        };
    }

    private View.OnClickListener onTroubleNextButtonClicked() {
        return view -> {
            // StringUtils.isEmpty is true for null as well as "", so no tile having been clicked
            // stops here with an error toast.
            if (StringUtils.isEmpty(troubleRequest.getTopic())) {
                GenericUtil.showToasty(getContext(), ToastyType.ERROR, "Lütfen konu seçin.").show();
                return;
            }
            // Words are counted by splitting the trimmed text on any run of spaces, newlines or
            // tabs. Text with no spaces counts as one word, including empty text.
            int wordCount = troubleDescriptionInput.getText().toString().trim().split("\\s+").length;
            // For example, 15 words fails and the message asks for 20 − 15 = 5 more; empty text
            // counts as 1 and asks for 19.
            if (wordCount < 20) {
                GenericUtil.showToasty(getContext(), ToastyType.ERROR, "Açıklama en az 20 kelime olmalıdır. Lütfen " + (20 - wordCount) + " kelime daha girin.").show();
                return;
            }
            // The untrimmed text is stored as typed; trimming was only for counting.
            troubleRequest.setQuestion(troubleDescriptionInput.getText().toString());
            // Saved to preferences only after validation, so these keys hold the last accepted
            // topic and question.
            AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_FORTUNE_TOPIC, troubleRequest.getTopic());
            AppPreference.getInstance(getContext()).save(PreferenceType.PROFILE_QUESTION, troubleRequest.getQuestion());

            // Called last, so the listener sees the request and preferences already updated.
            eventListener.onTopicSelected();
        };
    }

    @Override
    public void onDestroyView() {
        // Released here to match its creation in constructViews, so each rebuilt view gets a new
        // player and the old one is freed.
        clickPlayer.release();
        super.onDestroyView();
    }
}
