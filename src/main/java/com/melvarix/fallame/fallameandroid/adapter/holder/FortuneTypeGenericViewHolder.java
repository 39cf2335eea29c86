/*
 * Binds one fortune-teller row: a dimmed or active look, click handlers for the free and paid
 * price cards, the cheapest price of each kind, the title, description, circular avatar and an
 * optional rating. bind first decides availability through isAllDisabled. It then sets card
 * visibility from the first offer's prices, while pricePaidText and priceFreeText scan every offer
 * for the minimum. Every branch writes alpha, icon, listeners and visibility both ways, because
 * RecyclerView reuses a holder for other rows.
 */
package com.melvarix.fallame.fallameandroid.adapter.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.adapter.listener.FortuneTypeRowEventListener;
import com.melvarix.fallame.fallameandroid.api.response.FortuneTellerSummary;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;
import com.melvarix.fallame.fallameandroid.enums.OfferPaymentType;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class FortuneTypeGenericViewHolder extends RecyclerView.ViewHolder {


    protected ConstraintLayout mainLayout;
    protected TextView tvPricePaidText, tvPriceFreeText, textFTDesc, tvFLTitle;
    protected ImageView imgTF, onlineshape;
    protected View holderView;
    protected CardView cvPaidLayout, cvFreeLayout, cvVotePointLayout;
    protected TextView tvPoint;
    private LinearLayout lnrPricing;
    private View dividerFalcikAndGold;


    /**
     * Looks up every child view once, so bind only writes to cached references; the item layout
     * must contain all these ids.
     */
    public FortuneTypeGenericViewHolder(View itemView) {
        super(itemView);
        holderView = itemView;
        mainLayout = itemView.findViewById(R.id.mainLayout);
        tvPricePaidText = itemView.findViewById(R.id.tvPricePaidText);
        tvPriceFreeText = itemView.findViewById(R.id.tvPriceFreeText);
        textFTDesc = itemView.findViewById(R.id.textFTDesc);
        tvFLTitle = itemView.findViewById(R.id.tvFLTitle);
        imgTF = itemView.findViewById(R.id.imgTF);
        cvPaidLayout = itemView.findViewById(R.id.cvPaidLayout);
        cvFreeLayout = itemView.findViewById(R.id.cvFreeLayout);
        onlineshape = itemView.findViewById(R.id.onlineshape);
        tvPoint = itemView.findViewById(R.id.tvPoint);
        cvVotePointLayout = itemView.findViewById(R.id.cvVotePointLayout);
        lnrPricing = itemView.findViewById(R.id.lnrPricing);
        dividerFalcikAndGold = itemView.findViewById(R.id.dividerFalcikAndGold);
    }

    /**
     * Click handlers are tied to the first enabled offer and to a payment type chosen by the card,
     * not to the offer whose price is shown. For example, offers [disabled A, enabled B] send B
     * from both cards, with FREE or PAID.
     */
    public void bind(FortuneTellerSummary fortuneTellerSummary, FortuneTypeRowEventListener fortuneTypeRowEventListener) {
        if (isAllDisabled(fortuneTellerSummary)) {
            // When nothing can be ordered, both cards stay clickable but only show a toast with
            // the teller's title and a fixed offline message. The row is drawn at 40% opacity with
            // the red status shape.
            cvFreeLayout.setOnClickListener(view -> {
                Toast.makeText(holderView.getContext(), fortuneTellerSummary.getTitle() + " şu an çevrimdışı.", Toast.LENGTH_LONG).show();
            });
            cvPaidLayout.setOnClickListener(view -> {
                Toast.makeText(holderView.getContext(), fortuneTellerSummary.getTitle() + " şu an çevrimdışı.", Toast.LENGTH_LONG).show();
            });
            mainLayout.setAlpha(0.4f);
            onlineshape.setImageDrawable(holderView.getContext().getDrawable(R.drawable.ic_redshape));
            lnrPricing.setVisibility(View.VISIBLE);
        } else {
            // Clicks use the first enabled offer; isAllDisabled is false here, so one exists.
            int enabled = 0;
            while (!fortuneTellerSummary.getOffers().get(enabled).isEnabled()) enabled++;
            OfferType offerType = fortuneTellerSummary.getOffers().get(enabled);

            mainLayout.setAlpha(1f);
            onlineshape.setImageDrawable(holderView.getContext().getDrawable(R.drawable.ic_greenshape));
            // The lambdas capture this bind's summary and offerType, and a later bind replaces
            // them, so a recycled row never reports an old teller.
            cvFreeLayout.setOnClickListener(view -> {
                fortuneTypeRowEventListener.onClick(fortuneTellerSummary, offerType, OfferPaymentType.FREE);
            });
            cvPaidLayout.setOnClickListener(view -> {
                fortuneTypeRowEventListener.onClick(fortuneTellerSummary, offerType, OfferPaymentType.PAID);
            });
            lnrPricing.setVisibility(View.VISIBLE);
        }
        // Which cards show depends only on the first offer's price fields, while the texts come
        // from the minimum over all offers. An empty offer list hides both cards and the divider.
        if (fortuneTellerSummary.getOffers().size() > 0) {
            OfferType offerType = fortuneTellerSummary.getOffers().get(0);
            if (offerType.getPrice().getFree() == null) {

                cvFreeLayout.setVisibility(View.GONE);
            } else {
                cvFreeLayout.setVisibility(View.VISIBLE);
                // This offer has a non-null free price, so priceFreeText returns a real price here
                // rather than its Integer.MAX_VALUE start.
                tvPriceFreeText.setText(priceFreeText(fortuneTellerSummary.getOffers()));

            }
            if (offerType.getPrice().getPaid() == null) {

                cvPaidLayout.setVisibility(View.GONE);
            } else {
                cvPaidLayout.setVisibility(View.VISIBLE);
                tvPricePaidText.setText(pricePaidText(fortuneTellerSummary.getOffers()));
            }

            // The divider separates the two cards, so it appears only when both are visible.
            if (offerType.getPrice().getPaid() != null && offerType.getPrice().getFree() != null) {
                dividerFalcikAndGold.setVisibility(View.VISIBLE);
            } else {
                dividerFalcikAndGold.setVisibility(View.GONE);
            }
        } else {
            cvFreeLayout.setVisibility(View.GONE);
            cvPaidLayout.setVisibility(View.GONE);
            dividerFalcikAndGold.setVisibility(View.GONE);
        }


        textFTDesc.setText(fortuneTellerSummary.getDescription());
        tvFLTitle.setText(fortuneTellerSummary.getTitle());
        // An empty URL clears the recycled image view, so the previous row's avatar does not stay.
        if (!StringUtils.isEmpty(fortuneTellerSummary.getImageUrl())) {
            Glide
                    .with(holderView.getContext())
                    .load(fortuneTellerSummary.getImageUrl())
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .apply(RequestOptions.circleCropTransform())
                    .into(imgTF);
        } else {
            Glide.with(holderView.getContext()).clear(imgTF);
        }
        // The rating card is hidden when the point is null, so a recycled row does not keep a
        // previous rating.
        if (fortuneTellerSummary.getPoint() != null) {
            cvVotePointLayout.setVisibility(View.VISIBLE);
            // Rounded half up to two decimals, for example 4.125 shows 4.13.
            BigDecimal point = BigDecimal.valueOf(fortuneTellerSummary.getPoint().doubleValue());
            tvPoint.setText("" + point.setScale(2, RoundingMode.HALF_UP));
        } else {
            cvVotePointLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Returns true when the teller itself is disabled or no offer is enabled. An empty offer list
     * therefore counts as all disabled, which keeps bind's search for an enabled offer from
     * running on an empty list.
     */
    private boolean isAllDisabled(FortuneTellerSummary fortuneTellerSummary) {

        if (!fortuneTellerSummary.isEnabled()) {
            return true;
        }

        for (OfferType offerType : fortuneTellerSummary.getOffers()) {
            if (offerType.isEnabled()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Minimum paid price over the offers that have one; a zero minimum shows "Ücretsiz".
     */
    private String pricePaidText(List<OfferType> offers) {
        // Null paid prices are skipped. For paid prices 30, null and 15 the minimum is 15 and the
        // text reads "15 falcık", while any 0 wins and gives the free label.
        int minPrice = Integer.MAX_VALUE;
        for (OfferType offerType : offers) {
            if (offerType.getPrice().getPaid() != null && minPrice > offerType.getPrice().getPaid()) {
                minPrice = offerType.getPrice().getPaid();

            }
        }
        if (minPrice == 0) {
            return "Ücretsiz";
        }
        return String.format("%d falcık", minPrice);
    }

    /**
     * Does the same minimum scan as pricePaidText, but over the free prices and with the altın
     * suffix. For free prices 20 and 5 it returns "5 altın", and a 0 returns the free label.
     */
    private String priceFreeText(List<OfferType> offerTypes) {
        int minPrice = Integer.MAX_VALUE;
        for (OfferType offerType : offerTypes) {
            if (offerType.getPrice().getFree() != null && minPrice > offerType.getPrice().getFree()) {
                minPrice = offerType.getPrice().getFree();
            }
        }
        if (minPrice == 0) {
            return "Ücretsiz";
        }
        return String.format("%d altın", minPrice);
    }


    public void bindNew(FortuneTellerSummary fortuneTeller, FortuneTypeRowEventListener eventListener) {
    }
}
