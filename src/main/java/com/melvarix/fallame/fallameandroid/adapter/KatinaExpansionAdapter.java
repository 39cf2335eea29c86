/*
 * Lists katina expansions with one row each, showing a header, a body, a circle-cropped image and
 * a select button. The button hands that row's expansion to the listener. The builder sets the
 * context, the list and the listener. setExpansionList swaps the list reference without notifying,
 * while update copies new items into the existing list and redraws.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.KatinaExpansion;

import java.util.List;

import lombok.Builder;

@Builder
public class KatinaExpansionAdapter extends RecyclerView.Adapter {
    
    private Context context;
    private List<KatinaExpansion> expansionList;
    @NonNull
    private KatinaExpansionRowEventListener listener;
    
    /**
     * This is the only view type; the bind switch sends it and any other type to the same holder.
     */
    private static final int VT_GENERIC = 1;
    
    public interface KatinaExpansionRowEventListener {
        void onExpansionSelected(KatinaExpansion expansionSelected);
    }
    
    public void setExpansionList(List<KatinaExpansion> expansionList) {
        this.expansionList = expansionList;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_expansion, parent, false);
        return new KatinaExpansionViewHolder(itemView);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        KatinaExpansion katinaExpansionForCurrentPosition = this.expansionList.get(position);
        
        switch (holder.getItemViewType()) {
            case VT_GENERIC:
            default:
                ((KatinaExpansionViewHolder) holder).bind(katinaExpansionForCurrentPosition, listener);
                break;
        }
        
    }
    
    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be attached before data arrives.
        return (this.expansionList != null) ? this.expansionList.size() : 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        return VT_GENERIC;
    }
    
    public class KatinaExpansionViewHolder extends RecyclerView.ViewHolder {
        View holderView;
        
        public KatinaExpansionViewHolder(@NonNull View itemView) {
            super(itemView);
            // Keeps the row root so bind can look up its child views by id.
            this.holderView = itemView;
        }
        
        public void bind(KatinaExpansion katinaExpansion, KatinaExpansionRowEventListener listener) {
            ((TextView) holderView.findViewById(R.id.txtExpansionHeader)).setText(katinaExpansion.getHeader());
            ((TextView) holderView.findViewById(R.id.txtExpansionBody)).setText(katinaExpansion.getBody());
            
            // A new click listener is set on each bind and captures the expansion passed to it, so
            // a recycled row reports the item it shows now, not the one it showed before.
            holderView.findViewById(R.id.btnSelectExpansion).setOnClickListener(v -> listener.onExpansionSelected(katinaExpansion));
            
            // The image comes from whatever getImage() returns and is cropped to a circle before
            // it is shown.
            Glide.with(holderView.getContext())
                .load(katinaExpansion.getImage())
                .apply(RequestOptions.circleCropTransform())
                .into((ImageView) holderView.findViewById(R.id.imgExpansionType));
        }
        
    }
    
    public void update(List<KatinaExpansion> katinaExpansionList) {
        // The stored list object is changed in place, so it must not be null, and a list handed in
        // through the builder or setter changes with it. If the argument is that same list, clear
        // empties it first and the adapter ends up with no items.
        this.expansionList.clear();
        this.expansionList.addAll(katinaExpansionList);
        // All rows are redrawn because the contents may differ at every position.
        this.notifyDataSetChanged();
    }
}
