/*
 * A compound view that inflates quiz_which_question into itself and shows a single integer in one
 * TextView, set through updateWhichQuestion.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvarix.fallame.fallameandroid.R;

public class QuizWhichQuestion extends ConstraintLayout {
    private EventListener eventListener;
    private TextView whichQuestionTextView;
    private TypedArray typedArray;

    public interface EventListener {

    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public QuizWhichQuestion(Context context) {
        this(context, null);
    }

    /**
     * The TextView lookup follows the inflate, which attaches the layout's children directly to
     * this ConstraintLayout.
     */
    public QuizWhichQuestion(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.quiz_which_question, this, true);

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuoteOfTheDayView, 0, 0);
        typedArray.recycle();
        whichQuestionTextView = this.findViewById(R.id.whichQuestionTextView);
    }

    /**
     * Concatenating with an empty string gives the decimal text, so 3 becomes "3"; passing a bare
     * int to setText would instead be read as a string resource id.
     */
    public void updateWhichQuestion(int whichQuestion) {
        whichQuestionTextView.setText(whichQuestion + "");
    }
}
