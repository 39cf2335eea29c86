/*
 * Shows each offer type of one OfferInformation as a row, using a single view type and binding
 * each row with the shared listener. setOfferInformation only swaps the reference, so rows refresh
 * only after a notify call.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.holder.OfferTypeViewHolder;
import com.melvarix.fallame.fallameandroid.adapter.listener.OfferTypeRowEventListener;
import com.melvarix.fallame.fallameandroid.api.response.OfferInformation;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;

import lombok.Builder;

@Builder
public class OfferTypeAdapter extends RecyclerView.Adapter {

    private static final int VT_GENERIC = 1;

    private Context context;
    private OfferInformation offerInformation;
    /**
     * Lombok's NonNull makes building without a listener throw NullPointerException.
     */
    @lombok.NonNull
    private OfferTypeRowEventListener listener;

    public void setOfferInformation(OfferInformation offerInformation) {
        this.offerInformation = offerInformation;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        switch (viewType) {
            default:
            case VT_GENERIC:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.row_offer_type, parent, false);
                viewHolder = new OfferTypeViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // The adapter position indexes the offer type list directly, so row n shows offer type n.
        OfferType offerType = offerInformation.getOfferTypes().get(position);

        switch (holder.getItemViewType()) {
            case VT_GENERIC:
                ((OfferTypeViewHolder) holder).bind(offerType, listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null OfferInformation gives zero rows. Once it is set, getOfferTypes must return a
        // non-null list.
        return (offerInformation != null) ? offerInformation.getOfferTypes().size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return VT_GENERIC;
    }
}
