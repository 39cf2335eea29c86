/*
 * Shows one commenter card: a circle-cropped image, a title, an HTML description and, unless the
 * commenter and all its offers are disabled, price pills and tap targets for sending, loading
 * credit and reading comments. Callers inflate it once, register an EventListener, then call
 * update for each summary. update sets every visibility it touches on each call, so the same
 * instance can show another summary. Only the first offer in the summary drives the prices and the
 * click handlers, and each tap goes to the listener with that offer or summary.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.FortuneTellerSummary;
import com.melvarix.fallame.fallameandroid.api.response.OfferType;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;

import org.apache.commons.lang3.StringUtils;

import java.util.List;

public class FortuneTellerView extends LinearLayout {
    private TextView textCommenter;
    private CardView cvCommenterInfo;
    private CardView cvLoadCredit;
    private TextView textDescription;
    private PricePill paidPricePill;
    private PricePill freePill;
    private PricePill freePricePill;
    private TypedArray attributes;
    private CardView cvSendLayout;
    private ImageView imgCommenter;
    private LinearLayout lnrInactiveCommenter;
    private LinearLayout lnrCommenterMenu;
    private TextView priceOrText;
    /**
     * Must be set before the user taps a card that update has wired, because the handlers call it
     * directly.
     */
    private EventListener eventListener;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Callbacks for the three tap targets. The offer passed is the summary's first offer, or null
     * from onPaymentRequested when the summary has no offers.
     */
    public interface EventListener {
        void onSendRequested(FortuneTellerSummary fortuneTellerSummary, OfferType offerType);
        void onCommentsRequested(FortuneTellerSummary fortuneTellerSummary);
        void onPaymentRequested(OfferType offerType);
    }

    public FortuneTellerView(Context context) {
        this(context, null);
    }

    public FortuneTellerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view makes the layout's widgets children of it, so the findViewById
        // calls below resolve them.
        inflater.inflate(R.layout.row_generic_fortune_new, this, true);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.FortuneTellerView, 0, 0);
        attributes.recycle();
        imgCommenter = findViewById(R.id.imgCommenter);
        textCommenter = findViewById(R.id.textCommenter);
        cvSendLayout = findViewById(R.id.cvSendLayout);
        cvCommenterInfo = findViewById(R.id.cvCommenterInfo);
        cvLoadCredit = findViewById(R.id.cvLoadCredit);
        paidPricePill = findViewById(R.id.paidPricePill);
        freePricePill = findViewById(R.id.freePricePill);
        freePill = findViewById(R.id.freePill);
        priceOrText = findViewById(R.id.priceOrText);

        textDescription = findViewById(R.id.textDescription);

        lnrInactiveCommenter = findViewById(R.id.lnrInactiveCommenter);
        lnrCommenterMenu = findViewById(R.id.lnrCommenterMenu);
    }

    /**
     * The image is loaded only for a non-empty URL; an empty one clears the image, so a recycled
     * view does not keep the one it last showed.
     */
    public void update(FortuneTellerSummary summary) {
        if (!StringUtils.isEmpty(summary.getImageUrl())) {
            Glide
                    .with(getContext())
                    .load(summary.getImageUrl())
                    .transition(DrawableTransitionOptions.withCrossFade(200))
                    .apply(RequestOptions.circleCropTransform())
                    .into(imgCommenter)
            ;
        } else {
            Glide.with(getContext()).clear(imgCommenter);
        }

        // The fade-in plays on every update, including when the image was just cleared.
        YoYo.with(Techniques.FadeIn).duration(700).playOn(imgCommenter);
        textCommenter.setText(summary.getTitle());

        // When the summary is disabled or no offer is enabled, only the inactive notice shows, and
        // all price pills and the "or" text are hidden.
        if (isAllDisabled(summary)) {
            paidPricePill.setVisibility(GONE);
            freePricePill.setVisibility(GONE);
            freePill.setVisibility(GONE);
            priceOrText.setVisibility(GONE);

            lnrInactiveCommenter.setVisibility(VISIBLE);
            lnrCommenterMenu.setVisibility(GONE);
        } else {
            lnrInactiveCommenter.setVisibility(GONE);
            lnrCommenterMenu.setVisibility(VISIBLE);

            // Only the first offer is read here, whether or not that offer itself is enabled.
            if (summary.getOffers().size() > 0) {
                OfferType offer = summary.getOffers().get(0);

                // A null or zero free price hides the gold pill. For example, free = 0 and paid =
                // 5 shows only the paid pill.
                if (offer.getPrice().getFree() == null || offer.getPrice().getFree() == 0) {
                    freePricePill.setVisibility(GONE);
                } else {
                    freePricePill.update(R.drawable.gold_icon, offer.getPrice().getFree(), "altın", summary.getUnitDesc());
                    freePricePill.setVisibility(VISIBLE);
                }

                if (offer.getPrice().getPaid() == null || offer.getPrice().getPaid() == 0) {
                    paidPricePill.setVisibility(GONE);
                } else {
                    paidPricePill.update(R.drawable.ic_falcik_icon, offer.getPrice().getPaid(), "falcık", summary.getUnitDesc());
                    paidPricePill.setVisibility(VISIBLE);
                }

                // The "or" text shows only between two visible price pills.
                if (paidPricePill.getVisibility() == VISIBLE && freePricePill.getVisibility() == VISIBLE) {
                    priceOrText.setVisibility(VISIBLE);
                } else {
                    priceOrText.setVisibility(GONE);
                }

                // These lambdas capture this call's summary and offer, so each update replaces the
                // handlers set for an earlier summary.
                cvLoadCredit.setOnClickListener(view -> eventListener.onPaymentRequested(offer));
                cvSendLayout.setOnClickListener(view -> eventListener.onSendRequested(summary, offer));
                cvCommenterInfo.setOnClickListener(view -> eventListener.onCommentsRequested(summary));
            } else {
                // With no offers, credit loading passes a null offer and sending only shows a
                // warning toast.
                cvLoadCredit.setOnClickListener(view -> eventListener.onPaymentRequested(null));
                cvSendLayout.setOnClickListener(view -> GenericUtil.showToasty(getContext(), ToastyType.WARNING, "Üzgünüm, şu an bu yorumcuya gönderemezsiniz").show());
            }

            // When neither price pill is visible, because there are no offers or both prices are
            // null or zero, the free-send pill shows. Its -1 count makes PricePill leave the
            // number blank.
            if (freePricePill.getVisibility() == GONE && paidPricePill.getVisibility() == GONE) {
                freePill.update(R.drawable.ic_free, -1, "Ücretsiz Gönderi", summary.getUnitDesc());
                freePill.setVisibility(VISIBLE);
            } else {
                freePill.setVisibility(GONE);
            }
        }

        // The flags overload of Html.fromHtml exists from API 24 (N); older versions use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textDescription.setText(Html.fromHtml(summary.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            textDescription.setText(Html.fromHtml(summary.getDescription()));
        }
    }

    /**
     * Returns true for a disabled summary, or when no offer is enabled, which includes an empty
     * offer list.
     */
    private boolean isAllDisabled(FortuneTellerSummary summary) {
        if (!summary.isEnabled()) {
            return true;
        }
        List<OfferType> offers = summary.getOffers();

        for (OfferType offerType : offers) {
            if (offerType.isEnabled()) {
                return false;
            }
        }
        return true;
    }
}
