/*
 * Lists the offer types for one fortune type and reports the user's choice. newInstance stores the
 * OfferInformation as Gson JSON and the FortuneType as a Serializable in the arguments, onCreate
 * restores both, and onCreateView builds the adapter from them. Tapping a row sends the fortune
 * type and offer type to the listener, while the details action opens the default translation's
 * details URL in a web dialog.
 */
package com.melvarix.fallame.fallameandroid.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.OfferTypeAdapter;
import com.melvarix.fallame.fallameandroid.adapter.listener.OfferTypeRowEventListener;
import com.melvarix.fallame.fallameandroid.api.response.OfferInformation;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;
import com.melvarix.fallame.fallameandroid.util.MapperUtil;

public class ChooseOfferTypeFragment extends BaseFragment {

    private FortuneType fortuneType;
    private OfferInformation offerInformation;
    private ChooseOfferTypeListener eventListener;
    private RecyclerView rvOfferTypeLayout;
    private OfferTypeAdapter offerTypeAdapter;

    /**
     * The arguments are kept in the fragment's arguments Bundle, so a fragment the system
     * recreates reads them again in onCreate.
     */
    public static ChooseOfferTypeFragment newInstance(OfferInformation offerInformation,
                                                      FortuneType fortuneType,
                                                      ChooseOfferTypeListener eventListener) {
        ChooseOfferTypeFragment fragment = new ChooseOfferTypeFragment();
        // The listener is not in the Bundle, so a recreated fragment loses it and gets it from the
        // host in onAttach.
        fragment.setEventListener(eventListener);
        Bundle args = new Bundle();
        args.putString("offerInformation", MapperUtil.gson().toJson(offerInformation));
        args.putSerializable("fortuneType", fortuneType);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host implements the listener, so a recreated fragment gets it back from there.
        if (eventListener == null)
            eventListener = (ChooseOfferTypeListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments set by newInstance; a fragment built another way has none.
        setOfferInformation(MapperUtil.gson().fromJson(getArguments().getString("offerInformation"), OfferInformation.class));
        setFortuneType((FortuneType) getArguments().getSerializable("fortuneType"));
    }

    public void setEventListener(ChooseOfferTypeListener eventListener) {
        this.eventListener = eventListener;
    }

    public void setFortuneType(FortuneType fortuneType) {
        this.fortuneType = fortuneType;
    }

    public void setOfferInformation(OfferInformation offerInformation) {
        this.offerInformation = offerInformation;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater,
                             ViewGroup viewGroup,
                             Bundle bundle) {

        // The inflated layout is kept in content and reused when the view is created again;
        // attachToRoot is false because the fragment manager adds the view.
        if (content == null) {
            content = (ViewGroup) layoutInflater.inflate(R.layout.choose_offer_type_layout,
                    viewGroup,
                    false);
        }


        rvOfferTypeLayout = content.findViewById(R.id.rvOfferTypeLayout);
        // The adapter is rebuilt on each view creation from the fields onCreate restored.
        offerTypeAdapter = OfferTypeAdapter.builder()
                .context(getActivity())
                .offerInformation(offerInformation)
                .listener(new OfferTypeRowEventListener() {
                    @Override
                    public void onClick(@NonNull OfferType offerType) {
                        eventListener.onOfferTypeSelected(fortuneType, offerType);
                    }

                    @Override
                    public void onShowDetails(@NonNull OfferType offerType) {
                        // Assumes the translation map has a "default" entry.
                        showWebDialog(offerType.getTranslation().get("default").getDetailsUrl());
                    }
                })
                .build();
        rvOfferTypeLayout.setLayoutManager(new LinearLayoutManager(getContext()));
        rvOfferTypeLayout.setAdapter(offerTypeAdapter);
        return content;
    }


    public interface ChooseOfferTypeListener {

        void onOfferTypeSelected(@NonNull FortuneType fortuneType,
                                 @NonNull OfferType offerType);
    }

}
