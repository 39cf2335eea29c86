// Stand-in for youkai's SimpleRatingView (not served); a row of four rating buttons built in
// code.
package app.youkai.simpleratingview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * Lets the user pick one of four ratings; nothing is picked at first.
 */
public class SimpleRatingView extends LinearLayout {

    public enum Rating {
        AWFUL, MEH, GOOD, AMAZING, NO_RATING
    }

    private static final String[] LABELS = {"Awful", "Meh", "Good", "Amazing"};

    private final Button[] buttons = new Button[LABELS.length];
    private Rating rating = Rating.NO_RATING;

    public SimpleRatingView(Context context) {
        this(context, null);
    }

    public SimpleRatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < LABELS.length; i++) {
            final Rating buttonRating = Rating.values()[i];
            buttons[i] = new Button(context);
            buttons[i].setText(LABELS[i]);
            buttons[i].setOnClickListener(v -> select(buttonRating));
            addView(buttons[i], new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        }
        select(Rating.NO_RATING);
    }

    public Rating getRating() {
        return rating;
    }

    /**
     * The picked button is shown selected and opaque, the others dimmed.
     */
    private void select(Rating rating) {
        this.rating = rating;
        for (int i = 0; i < buttons.length; i++) {
            boolean picked = Rating.values()[i] == rating;
            buttons[i].setSelected(picked);
            buttons[i].setAlpha(picked || rating == Rating.NO_RATING ? 1f : 0.5f);
        }
    }
}
