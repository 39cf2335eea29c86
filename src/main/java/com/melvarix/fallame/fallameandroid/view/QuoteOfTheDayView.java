/*
 * Shows a quote as HTML with today's date, lets the user vote agree or disagree, and copies the
 * quote to the clipboard on a tap. The constructor only inflates the layout. render must run
 * first, because it stores the quote, looks up the child views and attaches the click listeners
 * that vote and copyToClipBoard rely on. Votes are not sent from here; they are handed to the
 * EventListener, which has to be set before a vote card is tapped.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.Quote;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;

public class QuoteOfTheDayView extends LinearLayout {
    private CardView cvIAgree;
    private CardView cvIDisagree;
    private TextView tvIAgree;
    private TextView tvIDisagree;
    private TextView quoteDescription;
    private TextView dateOfQuote;

    private EventListener eventListener;
    private TypedArray typedArray;
    private Quote quote;

    /**
     * Receives the rendered quote and a vote code: "U" from the agree card or "D" from the
     * disagree card.
     */
    public interface EventListener {
        void voteRequested(Quote quote, String vote);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public QuoteOfTheDayView(Context context) {
        this(context, null);
    }

    public QuoteOfTheDayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.quote_of_the_day_view, this, true);

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuoteOfTheDayView, 0, 0);
        typedArray.recycle();
    }


    public void render(Quote quote) {
        this.quote = quote;
        quoteDescription = this.findViewById(R.id.quoteDescription);
        // LinkMovementMethod makes links inside the HTML text tappable.
        quoteDescription.setMovementMethod(LinkMovementMethod.getInstance());
        dateOfQuote = this.findViewById(R.id.dateOfQuote);
        tvIAgree = this.findViewById(R.id.tvIAgree);
        tvIDisagree = this.findViewById(R.id.tvIDisagree);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For 24 api and later
            quoteDescription.setText(Html.fromHtml(quote.getMessage(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            // For below 24 api
            quoteDescription.setText(Html.fromHtml(quote.getMessage()));
        }

        // The date shown is the current day taken from GenericUtil, not a date read from the
        // quote.
        dateOfQuote.setText(GenericUtil.todayInString());

        // Only after the user has voted are the two labels replaced with a percentage and a vote
        // count for each side; otherwise they keep the layout's text.
        if (quote.getIsVoted()) {
            tvIAgree.setText("%" + quote.upPercentage() + " (" + quote.getVoteUp() + " kişi)");
            tvIDisagree.setText("%" + quote.downPercentage() + " (" + quote.getVoteDown() + " kişi)");
        }

        this.findViewById(R.id.cvIAgree).setOnClickListener(e -> vote("U"));

        this.findViewById(R.id.cvIDisagree).setOnClickListener(e -> vote("D"));
        // Taps on the root view outside the two vote cards copy the quote.
        this.setOnClickListener(e -> copyToClipBoard());
    }

    /**
     * A quote already voted on only produces an info toast; otherwise the vote goes to
     * eventListener, so a listener must be set by then.
     */
    private void vote(String vote) {
        if (quote.getIsVoted()) {
            GenericUtil.showToasty(getContext(), ToastyType.INFO, "Zaten oyladın :)").show();
        } else {
            eventListener.voteRequested(quote, vote);
        }
    }

    /**
     * Puts the stored message on the clipboard as plain text labelled "Quote of the day", as the
     * unparsed string including any HTML markup, then shows a success toast.
     */
    public void copyToClipBoard() {
        ClipboardManager clipboard = (ClipboardManager) this.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("Quote of the day", quote.getMessage());
        clipboard.setPrimaryClip(clip);

        GenericUtil.showToasty(getContext(), ToastyType.SUCCESS, "Panoya yapıştırıldı.").show();
    }
}
