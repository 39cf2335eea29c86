/*
 * Lists fortune summaries. A request type of "AR" picks one row layout and every other type picks
 * the standard one; both are bound by MyFortunesStandartViewHolder with the shared event listener.
 * The list is held by reference, and cleanAll and addHolders change it in place and then redraw
 * every row.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.holder.MyFortunesStandartViewHolder;
import com.melvarix.fallame.fallameandroid.adapter.listener.MyFortuneEventListener;
import com.melvarix.fallame.fallameandroid.api.response.FortuneSummary;

import java.util.List;

import lombok.Builder;

@Builder
public class MyFortunesAdapter extends RecyclerView.Adapter {

    private static final int VT_STANDART = 1;
    private static final int VT_AR = 2;

    private Context context;
    private List<FortuneSummary> holders;
    /**
     * Lombok's NonNull adds a null check, so building the adapter without a listener throws
     * NullPointerException.
     */
    @lombok.NonNull
    private MyFortuneEventListener listener;

    public void setHolders(List<FortuneSummary> holders) {
        this.holders = holders;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        switch (viewType) {
            // default comes before VT_STANDART, so any unknown type also gets the standard layout.
            default:
            case VT_STANDART:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.row_my_fortune_layout_new, parent, false);
                viewHolder = new MyFortunesStandartViewHolder(view);
                break;
            case VT_AR:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.row_my_fortune_layout_ar_new, parent, false);
                viewHolder = new MyFortunesStandartViewHolder(view);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        FortuneSummary holderEntry = holders.get(position);

        // Both types share one holder class, so they bind the same way.
        switch (holder.getItemViewType()) {
            case VT_STANDART:
            case VT_AR:
                ((MyFortunesStandartViewHolder) holder).bind(holderEntry, listener);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return (holders != null) ? holders.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {

        FortuneSummary fortuneSummary = holders.get(position);

        // Calling equals on the literal makes a null request type fall through to the standard
        // layout.
        if ("AR".equals(fortuneSummary.getRequestType())) {
            return VT_AR;
        }
        return VT_STANDART;
    }

    /**
     * cleanAll and addHolders need a non-null, modifiable list. They modify the same list passed
     * to setHolders or the builder.
     */
    public void cleanAll() {
        holders.clear();
        notifyDataSetChanged();
    }

    public void addHolders(List<FortuneSummary> holdersList) {
        holders.addAll(holdersList);
        notifyDataSetChanged();
    }
}
