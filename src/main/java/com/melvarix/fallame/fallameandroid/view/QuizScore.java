/*
 * Shows a numeric score in a TickerView next to a currency label, inside a ConstraintLayout that
 * inflates quiz_score into itself. The constructor configures the ticker once. Each later
 * updateScore call therefore animates the digits from the old number to the new one instead of
 * swapping the text outright.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.OvershootInterpolator;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvarix.fallame.fallameandroid.R;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

public class QuizScore extends ConstraintLayout {
    private EventListener eventListener;
    private TickerView textScore;
    private TextView textCurrency;
    private TypedArray typedArray;

    public interface EventListener {

    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public QuizScore(Context context) {
        this(context, null);
    }

    public QuizScore(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.quiz_score, this, true);

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuizScore, 0, 0);
        typedArray.recycle();
        textCurrency = this.findViewById(R.id.textCurrency);
        textScore = this.findViewById(R.id.textScore);

        // These settings apply to every later setText: digits roll through the number character
        // list for 200 ms with an overshoot, and the text is aligned to the start edge.
        textScore.setAnimationInterpolator(new OvershootInterpolator());
        textScore.setCharacterLists(TickerUtils.provideNumberList());
        textScore.setAnimationDuration(200);
        textScore.setGravity(Gravity.START);
    }

    /**
     * The Integer becomes text through string concatenation, so 1500 becomes "1500" and a null
     * score becomes the text "null" rather than throwing.
     */
    public void updateScore(Integer score, String currency) {
        textScore.setText(score + "");
        textCurrency.setText(currency);
    }
}
