/*
 * Binds one store product row, showing its title without a trailing parenthesized suffix plus its
 * price, and reports taps to the ProductsAdapter listener given at construction. The sku type
 * picks the source: "n_inapp" reads the SkuDetails title and price, and "sn_inapp" reads the
 * ProductData title and priceAsText.
 */
package com.melvarix.fallame.fallameandroid.adapter.holder;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.ProductsAdapter;
import com.melvarix.fallame.fallameandroid.api.response.Product;

import java.util.regex.Pattern;

public class ProductStandartViewHolder extends RecyclerView.ViewHolder
{

    private View view;
    private ConstraintLayout productRowLayout;
    private TextView productTitle;
    private TextView productPrice;

    /**
     * An atomic group matches a space, parentheses with text inside, and then the end of the
     * string. "Gold Pack (Shop)" becomes "Gold Pack", and in "A (x) B (y)" only " (y)" is removed.
     */
    String skuTitleAppNameRegex = "(?> \\(.+?\\))$";
    Pattern skuTitleAppNamePattern = Pattern.compile( skuTitleAppNameRegex, Pattern.CASE_INSENSITIVE );
    private ProductsAdapter.ProductListener productListener;

    public ProductStandartViewHolder( View itemView, ProductsAdapter.ProductListener productListener )
    {
        super( itemView );
        this.view = itemView;
        this.productListener = productListener;
        productRowLayout = itemView.findViewById( R.id.productRowLayout );
        productTitle = itemView.findViewById( R.id.productTitle);
        productPrice = itemView.findViewById( R.id.productPrice );
    }

    /**
     * Other sku types leave the title and price texts as they were; only the click listener is
     * reset on every bind.
     */
    public void bind( Product product )
    {
        // Strip the trailing " (app name)" suffix from the store title
        if ( "n_inapp".equals( product.getSkuType() ) )
        {
            String skuTitle = skuTitleAppNamePattern.matcher( product.getSkuDetails().getTitle() ).replaceAll( "" );
            productTitle.setText(skuTitle );
            productPrice.setText( product.getSkuDetails().getPrice() );
        }
        else if ( "sn_inapp".equals( product.getSkuType() ) )
        {
            String skuTitle = skuTitleAppNamePattern.matcher( product.getProductData().getTitle() ).replaceAll( "" );
              productTitle.setText(skuTitle );
            productPrice.setText( product.getProductData().priceAsText() );
        }

        productRowLayout.setOnClickListener( view -> this.productListener.onSelected( product) );
    }


}
