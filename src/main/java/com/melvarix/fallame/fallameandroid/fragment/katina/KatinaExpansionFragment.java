/*
 * Lists the expansions available for the chosen fortune type and passes the one the user taps to
 * the host activity, together with that type. newInstance stores the fortune type in the arguments
 * and onCreate restores it. onCreateView shows a progress message, builds the adapter on an empty
 * list and starts one request whose callback fills it. The host must implement
 * OnFragmentInteractionListener, which onAttach checks and onDetach clears.
 */
package com.melvarix.fallame.fallameandroid.fragment.katina;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.KatinaExpansionAdapter;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.KatinaExpansion;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.fragment.BaseFragment;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class KatinaExpansionFragment extends BaseFragment {

    private RecyclerView rvKatinaExpansion;
    private KatinaExpansionAdapter katinaExpansionAdapter;

    private OnFragmentInteractionListener mListener;
    private FortuneType fortuneType;

    /**
     * The system recreates the fragment through this constructor; fortuneType then comes back
     * from the arguments in onCreate.
     */
    public KatinaExpansionFragment() {
    }

    /**
     * onCreate replaces this value with the one stored in the arguments, so the arguments are what
     * count.
     */
    public KatinaExpansionFragment(FortuneType fortuneType) {
        this.fortuneType = fortuneType;
    }

    public static KatinaExpansionFragment newInstance(FortuneType fortuneType) {
        KatinaExpansionFragment fragment = new KatinaExpansionFragment(fortuneType);
        Bundle args = new Bundle();
        args.putSerializable("fortuneType", fortuneType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; getArguments() returns null when none were set.
        fortuneType = (FortuneType) getArguments().getSerializable("fortuneType");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // content belongs to BaseFragment and is inflated once, then reused on later onCreateView
        // calls.
        if (content == null) {
            content = (ViewGroup) inflater.inflate(R.layout.fragment_katina_expansion, container, false);
        }

        final Snackbar snackbar = showSnackOnTop(getString(R.string.expansions_progressing), R.color.green, R.color.white, Snackbar.LENGTH_INDEFINITE);

        rvKatinaExpansion = content.findViewById(R.id.rvKatinaExpansion);

        // The adapter starts empty and the response callback supplies the expansions. A tap
        // forwards the tapped expansion with this fragment's fortune type.
        katinaExpansionAdapter = KatinaExpansionAdapter.builder()
                .context(getActivity())
                .expansionList(new ArrayList<>())
                .listener(katinaExpansion -> mListener.onKatinaExpansionSelected(fortuneType, katinaExpansion))
                .build();

        rvKatinaExpansion.setLayoutManager(new LinearLayoutManager(getContext()));
        rvKatinaExpansion.setAdapter(katinaExpansionAdapter);


        RequestGenerator requestGenerator = RequestGenerator.builder().context(getContext()).build();
        // KATINA maps to "katina" and every other value, null included, to "tarot".
        addToRequestQueue(requestGenerator.katinaExpansions(FortuneType.KATINA.equals(fortuneType) ? "katina" : "tarot", katinaExpansionResponse -> {
            if (katinaExpansionResponse.isOk()) {
                katinaExpansionAdapter.update(katinaExpansionResponse.getExpansionList());
                rvKatinaExpansion.scheduleLayoutAnimation();
                // The indefinite progress snackbar is dismissed only here, after the list is
                // filled; the failure branch leaves it in place and adds a short error message.
                snackbar.dismiss();
            } else {
                showSnackOnTop(getString(R.string.expansion_failure), R.color.red1, R.color.white, Snackbar.LENGTH_SHORT);
            }
        }));

        return content;
    }

    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        // A host without the interface fails at attach time instead of at the first tap.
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
        void onKatinaExpansionSelected(FortuneType fortuneType, KatinaExpansion katinaExpansion);
    }
}
