/*
 * Wraps a FortuneTellerView as a RecyclerView row. Each bind pushes one FortuneTellerSummary into
 * the view and then attaches the listener, so a recycled view gets the new data and the new
 * handler together.
 */
package com.melvarix.fallame.fallameandroid.adapter.holder;

import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.api.response.FortuneTellerSummary;
import com.melvarix.fallame.fallameandroid.view.FortuneTellerView;

public class FortuneTellerViewHolder extends RecyclerView.ViewHolder {

    protected FortuneTellerView fortuneTellerView;

    public FortuneTellerViewHolder(FortuneTellerView fortuneTellerView) {
        super(fortuneTellerView);
        this.fortuneTellerView = fortuneTellerView;
    }

    public void bind(FortuneTellerSummary fortuneTellerSummary, FortuneTellerView.EventListener eventListener) {
        this.fortuneTellerView.update(fortuneTellerSummary);
        this.fortuneTellerView.setEventListener(eventListener);
    }
}
