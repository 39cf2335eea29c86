/*
 * Lists products in one standard row layout. The product listener is handed to each holder when it
 * is created. The list is held by reference, and cleanAll and addHolders change it in place before
 * redrawing every row.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.holder.ProductStandartViewHolder;
import com.melvarix.fallame.fallameandroid.api.response.Product;

import java.util.List;

import lombok.Builder;

@Builder
public class ProductsAdapter extends RecyclerView.Adapter {

    private static final int VT_STANDART = 1;

    private Context context;
    private List<Product> holders;
    private ProductListener productListener;

    public void setHolders(List<Product> holders) {
        this.holders = holders;
    }

    public void setProductListener(ProductListener productListener) {
        this.productListener = productListener;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;

        switch (viewType) {
            default:
            case VT_STANDART:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.row_product_layout_new, parent, false);
                // The listener is captured at holder creation, so a later setProductListener
                // reaches only holders created afterwards.
                viewHolder = new ProductStandartViewHolder(view, productListener);
                break;
        }
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        Product holderEntry = holders.get(position);

        switch (holder.getItemViewType()) {
            case VT_STANDART:
                ((ProductStandartViewHolder) holder).bind(holderEntry);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (holders != null) ? holders.size() : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return VT_STANDART;
    }

    /**
     * cleanAll and addHolders need a non-null, modifiable list, and they modify the caller's list.
     */
    public void cleanAll() {
        holders.clear();
        notifyDataSetChanged();
    }

    public void addHolders(List<Product> holdersList) {
        holders.addAll(holdersList);
        notifyDataSetChanged();
    }

    /**
     * Receives the product chosen from a row.
     */
    public interface ProductListener {
        void onSelected(Product product);
    }
}
