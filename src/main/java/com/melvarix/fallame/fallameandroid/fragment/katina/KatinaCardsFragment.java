/*
 * Shows the card grid for one chosen expansion, lets the user pick as many cards as that
 * expansion's card count, and hands the picks to the host activity. newInstance stores the fortune
 * type and expansion in the arguments and onCreate reads them back. onCreateView builds the
 * adapter on an empty list and starts one request whose callback fills it. The selection callback
 * keeps the counter text and the next button in step with the number picked. The host must
 * implement OnFragmentInteractionListener, which onAttach checks and onDetach clears.
 */
package com.melvarix.fallame.fallameandroid.fragment.katina;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.KatinaCardsAdapter;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.KatinaCard;
import com.melvarix.fallame.fallameandroid.api.response.KatinaExpansion;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.fragment.BaseFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.List;

public class KatinaCardsFragment extends BaseFragment {

    private RecyclerView rvKatinaCards;
    private KatinaCardsAdapter katinaCardsAdapter;
    private Button btnNextStep;
    private KatinaExpansion selectedExpansion;

    private OnFragmentInteractionListener mListener;
    private FortuneType fortuneType;

    /**
     * The system recreates the fragment through this constructor; both values then come back
     * from the arguments in onCreate.
     */
    public KatinaCardsFragment() {
    }

    /**
     * onCreate overwrites both fields from the arguments, so the Bundle, not these parameters,
     * decides their values.
     */
    public KatinaCardsFragment(FortuneType fortuneType, KatinaExpansion selectedExpansion) {
        this.selectedExpansion = selectedExpansion;
        this.fortuneType = fortuneType;
    }

    public static KatinaCardsFragment newInstance(FortuneType fortuneType, KatinaExpansion selectedExpansion) {
        KatinaCardsFragment fragment = new KatinaCardsFragment(fortuneType, selectedExpansion);
        // fortuneType and selectedExpansion are also kept in the Bundle, so a recreated fragment
        // gets them back.
        Bundle args = new Bundle();
        args.putSerializable("fortuneType", fortuneType);
        args.putSerializable("selectedExpansion", selectedExpansion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; getArguments() returns null when none were set.
        fortuneType = (FortuneType) getArguments().getSerializable("fortuneType");
        selectedExpansion = (KatinaExpansion) getArguments().getSerializable("selectedExpansion");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // content belongs to BaseFragment and is inflated only once, so a later onCreateView call
        // reuses the same view tree instead of inflating again.
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.fragment_katina_cards, container, false);
        }

        // An indefinite snackbar stays up until dismissed, and only the successful response branch
        // below dismisses it.
        final Snackbar snackbar = showSnackOnTop(getString(R.string.cards_progressing), R.color.green, R.color.white, Snackbar.LENGTH_INDEFINITE);

        btnNextStep = content.findViewById(R.id.btnNextStep);
        btnNextStep.setOnClickListener(v -> mListener.onKatinaCardsSelected(fortuneType, selectedExpansion, katinaCardsAdapter.selectedCards()));
        // Must come after setOnClickListener, which makes the view clickable again; the button
        // stays inert until the selection reaches the card count.
        btnNextStep.setClickable(false);

        updateRemainingCards(" %d adet kart seçin ", selectedExpansion.getCardCount());

        rvKatinaCards = content.findViewById(R.id.rvKatinaCards);

        katinaCardsAdapter = KatinaCardsAdapter.builder()
                .fortuneType(fortuneType)
                .context(getActivity())
                .maximumSelection(selectedExpansion.getCardCount())
                .cardList(new ArrayList<>())
                .listener(new KatinaCardsAdapter.KatinaCardRowEventListener() {
                    @Override
                    public void onCardSelected(final KatinaCard card) {
                        // Recomputed from the adapter's count after each pick: with a limit of 3
                        // and 1 picked, the text shows 2 and the button stays unclickable; at 3
                        // picked it becomes clickable.
                        if (katinaCardsAdapter.selectedCardsCount() < selectedExpansion.getCardCount()) {
                            btnNextStep.setClickable(false);
                            updateRemainingCards(" %d kart daha seçin ", selectedExpansion.getCardCount() - katinaCardsAdapter.selectedCardsCount());
                        } else {
                            btnNextStep.setClickable(true);
                            // This format has no placeholder, so String.format ignores the 0
                            // argument.
                            updateRemainingCards(" Gönder ", 0);
                        }
                    }

                    @Override
                    public void onMaximumExceedAttempt() {
                        showSnackOnTop(getString(R.string.cards_ready_max), R.color.red2, R.color.white, Snackbar.LENGTH_SHORT);
                    }
                })
                .build();

        rvKatinaCards.setLayoutManager(new GridLayoutManager(getContext(), 6));
        rvKatinaCards.setAdapter(katinaCardsAdapter);


        RequestGenerator requestGenerator = RequestGenerator.builder().context(getContext()).build();
        // KATINA requests the "katina" set; every other value, null included, requests "tarot".
        addToRequestQueue(requestGenerator.katinaCards(FortuneType.KATINA.equals(fortuneType) ? "katina" : "tarot", katinaCardsResponse -> {
            if (katinaCardsResponse.isOk()) {
                katinaCardsAdapter.update(katinaCardsResponse.getCardList());
                rvKatinaCards.scheduleLayoutAnimation();
                snackbar.dismiss();
            } else {
                // On failure the indefinite progress snackbar is not dismissed; a short error
                // message is added on top.
                showSnackOnTop(getString(R.string.expansion_failure), R.color.red2, R.color.white, Snackbar.LENGTH_SHORT);
            }
        }));

        return content;
    }

    /**
     * Writes the same formatted text to both the counter label and the next button, so the two
     * always read alike.
     */
    private void updateRemainingCards(final String format, final int cardCount) {
        ((TextView) content.findViewById(R.id.tvCardSelection)).setText(String.format(format, cardCount));
        btnNextStep.setText(String.format(format, cardCount));
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time rather than at the first click.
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
        // Released so the fragment holds no reference to the activity once detached.
        mListener = null;
    }

    public interface OnFragmentInteractionListener {
        void onKatinaCardsSelected(FortuneType fortuneType, KatinaExpansion selectedExpansion, List<KatinaCard> katinaCardList);
    }
}
