/*
 * Binds one offer type row from its "default" translation: title, subtitle, and an image loaded by
 * Glide. A select button and a details button both report the same offer to
 * OfferTypeRowEventListener.
 */
package com.melvarix.fallame.fallameandroid.adapter.holder;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.listener.OfferTypeRowEventListener;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;

public class OfferTypeViewHolder extends RecyclerView.ViewHolder {
    private TextView offerTitle;
    private TextView offerSubtitle;
    private ImageView imageOfferType;
    private Button btnSelect;
    private Button btnDetail;
    protected View holderView;

    /**
     * This is the key into the offer's translation map. bind reads all three fields from this one
     * entry, so every offer shown here needs a "default" translation.
     */
    private static final String TRANSLATION_DEFAULT_KEY = "default";

    public OfferTypeViewHolder(View itemView) {
        super(itemView);
        holderView = itemView;
        offerTitle = itemView.findViewById(R.id.offerTitle);
        offerSubtitle = holderView.findViewById(R.id.offerSubtitle);
        imageOfferType = holderView.findViewById(R.id.imageOfferType);
        btnSelect = holderView.findViewById(R.id.btnSelectOfferType);
        btnDetail = holderView.findViewById(R.id.btnDetailOfferType);

    }

    public void bind(OfferType offerType, OfferTypeRowEventListener offerTypeRowEventListener) {

        offerTitle.setText(offerType.getTranslation().get(TRANSLATION_DEFAULT_KEY).getTitle());
        offerSubtitle.setText(offerType.getTranslation().get(TRANSLATION_DEFAULT_KEY).getSubTitle());
        // Glide ties the load to the view's context and replaces any request already running on
        // imageOfferType, so a recycled row does not end up with an earlier image.
        Glide
                .with(holderView.getContext())
                .load(offerType.getTranslation().get(TRANSLATION_DEFAULT_KEY).getImageUrl())
                .into(imageOfferType);
        btnSelect.setOnClickListener(view -> offerTypeRowEventListener.onClick(offerType));
        btnDetail.setOnClickListener(view -> offerTypeRowEventListener.onShowDetails(offerType));
    }
}
