/*
 * Shows face-down katina or tarot cards and lets the user pick up to maximumSelection of them.
 * fortuneType chooses the row layout and the card-back image. Each tap changes the card's own
 * state to its oppositeState(), keeps pickedCards in pick order and shows the face, animating it
 * in when it turns up. The listener hears every tap and is told separately when a tap would go
 * past the limit. selectedCardsCount counts "SELECTED" cards over cardList, while selectedCards
 * returns them from pickedCards, so both depend on the state each card carries.
 */
package com.melvarix.fallame.fallameandroid.adapter;

import android.animation.Animator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.KatinaCard;
import com.melvarix.fallame.fallameandroid.enums.FortuneType;

import java.util.ArrayList;
import java.util.List;

import lombok.Builder;

@Builder
public class KatinaCardsAdapter extends RecyclerView.Adapter {
    
    private Context context;
    private List<KatinaCard> cardList;
    private FortuneType fortuneType;
    /**
     * The builder leaves this at 0 when it is not set, and with 0 every tap on a "NOT_SELECTED"
     * card is turned away as exceeding the limit.
     */
    private int maximumSelection;
    @NonNull
    private KatinaCardRowEventListener listener;
    /**
     * The selected cards in the order picked; final, so the builder leaves it out.
     */
    private final List<KatinaCard> pickedCards = new ArrayList<>();
    
    /**
     * This is the adapter's only view type; the bind switch sends it and any other type to the
     * same holder.
     */
    private static final int VT_GENERIC = 1;
    
    public interface KatinaCardRowEventListener {
        void onCardSelected(KatinaCard cardSelected);
        
        void onMaximumExceedAttempt();
    }
    
    public void setCardList(List<KatinaCard> cardList) {
        this.cardList = cardList;
    }
    
    public void setFortuneType(FortuneType fortuneType) {
        this.fortuneType = fortuneType;
    }
    
    public void setMaximumSelection(int maximumSelection) {
        this.maximumSelection = maximumSelection;
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        
        // The layout is chosen from fortuneType when a holder is created, and a null type gets the
        // tarot row. Holders made before setFortuneType keep the layout they were inflated with.
        View view = LayoutInflater.from(parent.getContext())
            .inflate(FortuneType.KATINA.equals(fortuneType) ? R.layout.row_katina_card : R.layout.row_tarot_card, parent, false);
        return new KatinaCardViewHolder(view);
    }
    
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        KatinaCard cardForCurrentPosition = this.cardList.get(position);
        
        switch (holder.getItemViewType()) {
            case VT_GENERIC:
            default:
                ((KatinaCardViewHolder) holder).bind(cardForCurrentPosition, listener);
                break;
        }
    }
    
    @Override
    public int getItemCount() {
        return (this.cardList != null) ? this.cardList.size() : 0;
    }
    
    @Override
    public int getItemViewType(int position) {
        return VT_GENERIC;
    }
    
    public class KatinaCardViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds the row root; the card image is looked up from it on each use.
         */
        View holderView;
        
        public KatinaCardViewHolder(@NonNull View itemView) {
            super(itemView);
            holderView = itemView;
        }
        
        public void bind(KatinaCard katinaCard, KatinaCardRowEventListener listener) {
            // Mode 1 shows the card's current side without animation, so a recycled view matches
            // the state of its new card.
            updateImage(katinaCard, 1);
            // Setting the listener on each bind replaces the one left by the card this view showed
            // before.
            holderView.findViewById(R.id.imgKatinaCard).setOnClickListener(v -> {
                // A tap goes ahead unless the limit is reached and this card is not already
                // "SELECTED". With a limit of 3 and 3 selected, tapping a selected card lets it
                // change state, while tapping a fourth falls to the else branch.
                if (!(selectedCardsCount() >= maximumSelection && !"SELECTED".equals(katinaCard.getState()))) {
                    // Cards that are not selectable keep their state, but the listener below still
                    // hears the tap.
                    if (katinaCard.isSelectable()) {
                        katinaCard.setState(katinaCard.oppositeState());
                        // The card is removed and then added again only if its new state is
                        // "SELECTED", so pickedCards holds it at most once, placed at the end in
                        // pick order.
                        pickedCards.remove(katinaCard);
                        if ("SELECTED".equals(katinaCard.getState())) {
                            pickedCards.add(katinaCard);
                        }
                        // Mode 2 plays the reveal animation when the card now shows its face; a
                        // card back is drawn at once.
                        updateImage(katinaCard, 2);
                    }
                } else if ("NOT_SELECTED".equals(katinaCard.getState())) {
                    listener.onMaximumExceedAttempt();
                }
                // This fires for every tap, after any state change, including taps that were
                // turned away or on cards that cannot be selected.
                listener.onCardSelected(katinaCard);
            });
        }
        /**
         * A "NOT_SELECTED" state shows the card back, and any other state shows the face from
         * getImageURL(). Mode 2 animates the face in, and any other mode shows it at once.
         */
        private void updateImage(KatinaCard katinaCard, int mode) {
            RequestOptions requestOptions;
            if ("NOT_SELECTED".equals(katinaCard.getState())) {
                requestOptions = new RequestOptions()
                    .centerInside()
                    .placeholder(FortuneType.KATINA.equals(fortuneType) ? R.drawable.catinacard2 : R.drawable.tarot)
                    .transform(new CenterInside());
                // The card back stands upright, also on a view that showed a turned card.
                holderView.findViewById(R.id.imgKatinaCard).setRotation(0F);
                
                // The image loaded and the placeholder both use the back image: catinacard2 for
                // KATINA and tarot for every other type.
                Glide.with(holderView.getContext()).load(!FortuneType.KATINA.equals(fortuneType) ? R.drawable.tarot : R.drawable.catinacard2).apply(requestOptions).into((ImageView)holderView.findViewById(R.id.imgKatinaCard));
            } else {
                requestOptions = new RequestOptions()
                    .centerInside()
                    .placeholder(!FortuneType.KATINA.equals(fortuneType) ? R.drawable.tarot : R.drawable.catinacard2)
                    .transform(new CenterInside());
                // The reveal runs in sequence: a 1000 ms wobble repeated once, then a 300 ms tada,
                // and only after both does the face load with a 200 ms cross-fade.
                if (mode == 2) {
                    ImageView image = holderView.findViewById(R.id.imgKatinaCard);
                    YoYo.with(Techniques.Wobble)
                        .duration(1000)
                        .repeat(1)
                        .onEnd(new YoYo.AnimatorCallback() {
                            @Override
                            public void call(Animator animator) {
                                YoYo.with(Techniques.Tada)
                                    .duration(300)
                                    .onEnd(new YoYo.AnimatorCallback() {
                                        @Override
                                        public void call(Animator animator) {
                                            Glide.with(holderView.getContext())
                                                .load(katinaCard.getImageURL())
                                                .transition(DrawableTransitionOptions.withCrossFade(200))
                                                .apply(requestOptions)
                                                .addListener(new RequestListener<Drawable>() {
                                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                                                        return false;
                                                    }
                                                    
                                                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                                                        // Direction 2 turns the face upside down once the
                                                        // image is ready; the animations end upright.
                                                        if (katinaCard.getDirection() == 2) {
                                                            image.setRotation(180.0F);
                                                        }
                                                        // Returning false lets Glide still place the loaded
                                                        // image into the view.
                                                        return false;
                                                    }
                                                }).into(image);
                                        }
                                    }).playOn(image);
                            }
                        }).playOn(holderView.findViewById(R.id.imgKatinaCard));
                } else {
                    // A shown face is turned by its direction, also on a reused view.
                    holderView.findViewById(R.id.imgKatinaCard).setRotation(katinaCard.getDirection() == 2 ? 180.0F : 0F);
                    Glide.with(holderView.getContext())
                        .load(katinaCard.getImageURL())
                        .apply(requestOptions)
                        .into((ImageView)holderView.findViewById(R.id.imgKatinaCard));
                }
            }
        }
    }
    
    /**
     * This replaces the list reference and redraws every row; pickedCards is left as it is.
     */
    public void update(List<KatinaCard> katinaCardList){
        this.cardList = katinaCardList;
        this.notifyDataSetChanged();
    }
    
    /**
     * This counts over cardList, not pickedCards, so a card whose state was set to "SELECTED"
     * outside a tap counts too; cardList must not be null.
     */
    public int selectedCardsCount() {
        int selectedCardsCount = 0;
        for (KatinaCard card : this.cardList) {
            if ("SELECTED".equals(card.getState())) {
                selectedCardsCount++;
            }
        }
        return selectedCardsCount;
    }
    
    /**
     * Returns a new list in pick order, checking state again so that picked cards whose state has
     * since changed are left out.
     */
    public List<KatinaCard> selectedCards() {
        List<KatinaCard> selectedCards = new ArrayList<>();
        for (KatinaCard card : this.pickedCards) {
            if ("SELECTED".equals(card.getState())) {
                selectedCards.add(card);
            }
        }
        return selectedCards;
    }
    
}
