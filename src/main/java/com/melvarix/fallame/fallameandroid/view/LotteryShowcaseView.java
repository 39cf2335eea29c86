/*
 * Shows a lottery: its featured image, title, an HTML description with tappable links, the total
 * and the user's ticket counts as animated number tickers, and a join button. update looks up its
 * child views on every call and replaces the button's handler. It can therefore be called again
 * with a new Lottery, and a tap reports the lottery from the latest call to the listener, if one
 * is set.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.Lottery;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

public class LotteryShowcaseView extends LinearLayout {
    private TypedArray attributes;
    private EventListener eventListener;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {
        void onLotteryRequestReceived(Lottery lottery);
    }

    public LotteryShowcaseView(Context context) {
        this(context, null);
    }

    public LotteryShowcaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.lottery_showcase_layout_new, this, true);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.LotteryShowcaseView, 0, 0);
        attributes.recycle();
    }

    public void update(Lottery lottery) {
        ImageView imageView = findViewById(R.id.imgFeatured);
        // The featured image URL is loaded by Glide straight into the view, with no placeholder or
        // transformation.
        Glide.with(getContext()).load(lottery.getImage().getFeatured()).into(imageView);

        TextView header = findViewById(R.id.txtLotteryHeader);
        header.setText(lottery.getTitle());

        TextView desc = findViewById(R.id.txtLotteryBody);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            desc.setText(Html.fromHtml(lottery.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            desc.setText(Html.fromHtml(lottery.getDescription()));
        }
        // Without LinkMovementMethod, links in the parsed HTML are drawn but do not respond to
        // taps.
        desc.setMovementMethod(LinkMovementMethod.getInstance());

        TickerView tickerView = findViewById(R.id.txtActiveTickets);
        tickerView.setAnimationInterpolator(new OvershootInterpolator());
        // The ticker animates a change by scrolling through this digit list.
        tickerView.setCharacterLists(TickerUtils.provideNumberList());
        // The total count settles after 3 seconds and the user's own count after 5, so the two
        // tickers finish at different times.
        tickerView.setAnimationDuration(3000);
        tickerView.setGravity(Gravity.START);
        // The count is turned into text with a trailing space, so 42 becomes "42 ".
        tickerView.setText(lottery.getTicketCount() + " ");

        CardView btnJoinLotteryNow = findViewById(R.id.btnJoinLotteryNow);
        // The button is made visible on every update, whatever state the layout started in.
        btnJoinLotteryNow.setVisibility(VISIBLE);
        btnJoinLotteryNow.setOnClickListener(clickedView -> {
            // The null check makes a tap before setEventListener do nothing instead of failing.
            if (eventListener != null) {
                eventListener.onLotteryRequestReceived(lottery);
            }
        });

        TickerView numberOfLottery = findViewById(R.id.txtNumOfTickets);
        numberOfLottery.setAnimationInterpolator(new OvershootInterpolator());
        numberOfLottery.setCharacterLists(TickerUtils.provideNumberList());
        numberOfLottery.setAnimationDuration(5000);
        numberOfLottery.setGravity(Gravity.START);
        numberOfLottery.setText(lottery.getNumberOfTicketOfUser() + " ");
    }
}
