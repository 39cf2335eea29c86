/*
 * Lists fortune teller summaries and picks one of two row kinds per view type: a FortuneTellerView
 * built in code and wrapped in FortuneTellerViewHolder, or an inflated generic row in
 * FortuneTypeGenericViewHolder. Lombok's builder sets the list and both listeners, and
 * setFortuneTellers can swap the list later, leaving change notification to the caller.
 * getItemViewType returns VT_FORTUNE_TELLER_VIEW for every position, so every row is a fortune
 * teller view bound with ftListener. The generic row and its listener are reached only through the
 * default branches.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.holder.FortuneTellerViewHolder;
import com.melvarix.fallame.fallameandroid.adapter.holder.FortuneTypeGenericViewHolder;
import com.melvarix.fallame.fallameandroid.adapter.listener.FortuneTypeRowEventListener;
import com.melvarix.fallame.fallameandroid.api.response.FortuneTellerSummary;
import com.melvarix.fallame.fallameandroid.view.FortuneTellerView;

import java.util.List;

import lombok.Builder;

@Builder
public class FortuneTypeAdapter extends RecyclerView.Adapter {
    
    private Context context;
    private List<FortuneTellerSummary> fortuneTellers;
    @NonNull
    private FortuneTypeRowEventListener listener;
    @NonNull
    private FortuneTellerView.EventListener ftListener;
    
    /**
     * No position is given this type; any view type other than 1 falls into the default branches.
     */
    private final static int VT_GENERIC = 4;
    private final static int VT_FORTUNE_TELLER_VIEW = 1;
    
    
    public void setFortuneTellers(List<FortuneTellerSummary> fortuneTellers) {
        this.fortuneTellers = fortuneTellers;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        switch (viewType) {
            case VT_FORTUNE_TELLER_VIEW:
                viewHolder = new FortuneTellerViewHolder(new FortuneTellerView(parent.getContext()));
                break;
            default:
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_generic_fortune_new, parent, false);
                viewHolder = new FortuneTypeGenericViewHolder(view);
                break;
        }
        return viewHolder;
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // This switches on the holder's own view type, which is the type it was created for in
        // onCreateViewHolder, so each cast matches the class built there.
        switch (holder.getItemViewType()) {
            case VT_FORTUNE_TELLER_VIEW:
                ((FortuneTellerViewHolder) holder).bind(this.fortuneTellers.get(position), this.ftListener);
                break;
            default:
                ((FortuneTypeGenericViewHolder) holder).bind(this.fortuneTellers.get(position), this.listener);
                break;
        }
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built and attached before any data
        // arrives.
        return (this.fortuneTellers != null) ? this.fortuneTellers.size() : 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        // Every position gets type 1 whatever its data holds.
        return VT_FORTUNE_TELLER_VIEW;
    }
}
