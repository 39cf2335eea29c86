/*
 * Shows a list of zodiac comments, all in one row layout, each bound through ZodiacViewHolder.
 * setHolders replaces the list without notifying. addHolders appends to the list and cleanAll
 * empties it, and both then redraw through notifyDataSetChanged.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.ZodiacComment;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;

@Builder
public class HoroscopeAdapter extends RecyclerView.Adapter {
    
    private Context context;
    private List<ZodiacComment> holders;
    
    public void setHolders(List<ZodiacComment> holders) {
        this.holders = holders;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_zodiac_comment, parent, false);
        return new ZodiacViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ZodiacComment holderThisPosition = this.holders.get(position);
        ((ZodiacViewHolder) holder).bind(holderThisPosition);
    }
    
    @Override
    public int getItemCount() {
        return (this.holders != null) ? this.holders.size() : 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        ZodiacComment holderThisPosition = this.holders.get(position);
        // Every row uses type 0; the get still throws for a position outside the list.
        return 0;
    }
    public void cleanAll() {
        // This clears the stored list object itself, so a list passed in through the builder or
        // setter is emptied as well; the list must not be null here.
        this.holders.clear();
        notifyDataSetChanged();
    }
    public void addHolders(List<ZodiacComment> holders){
        // On the first add to an adapter built without a list, a new one is created so appending
        // works from empty.
        if (this.holders == null) {
            this.holders = new ArrayList<>();
        }
        // New items are appended after the existing ones and duplicates are kept.
        this.holders.addAll(holders);
        notifyDataSetChanged();
    }
    
}
