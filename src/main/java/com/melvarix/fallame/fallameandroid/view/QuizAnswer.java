/*
 * One answer option of a quiz question, shown as a code and a text on a card. A tap disables the
 * card, reports this view and its Answer to the listener, then marks the option selected. The
 * caller can later mark it with correct, incorrect or notr; each sets the card colour and
 * clickability, and notr alone makes it tappable again.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.Question;

public class QuizAnswer extends LinearLayout {
    private TypedArray attributes;
    private EventListener eventListener;
    private TextView textAnswerCode;
    private TextView textAnswerDesc;
    private CardView cardViewAnswerOption;
    private Question.Answer answer;

    public interface EventListener {
        void onAnswerSelected(QuizAnswer quizAnswer, Question.Answer answer);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public QuizAnswer(Context context) {
        this(context, null);
    }

    public QuizAnswer(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quiz_answer, this, true);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.QuizQuestion, 0, 0);
        attributes.recycle();

        textAnswerCode = findViewById(R.id.textAnswerCode);
        textAnswerDesc = findViewById(R.id.textAnswerDesc);
        cardViewAnswerOption = findViewById(R.id.cardViewAnswerOption);

        // Clickability is switched off before the listener runs, so a second quick tap cannot
        // report the same answer again. The listener must already be set.
        cardViewAnswerOption.setOnClickListener(v -> {
            v.setClickable(false);
            // This passes the Answer that update last stored, or null if update was never called.
            eventListener.onAnswerSelected(this, this.answer);
            selected();
        });
    }

    /**
     * code is the shown label, kept separate from the answer's own text.
     */
    public void update(String code, Question.Answer answer) {
        this.answer = answer;

        textAnswerCode.setText(code);
        textAnswerDesc.setText(answer.getText());
    }

    public void correct() {
        YoYo.with(Techniques.Tada).duration(500).playOn(this);
        cardViewAnswerOption.setCardBackgroundColor(getResources().getColor(R.color.green));
        clickable(false);
    }

    public void incorrect() {
        // DropOut animates the option out of view; the end callback makes it visible again so it
        // stays on screen with its new colour.
        YoYo.with(Techniques.DropOut).duration(500).onEnd(animator -> {
            setVisibility(VISIBLE);
        }).playOn(this);
        cardViewAnswerOption.setCardBackgroundColor(getResources().getColor(R.color.splashStart));
        clickable(false);
    }
    public void selected() {
        YoYo.with(Techniques.Bounce).duration(200).playOn(this);
        cardViewAnswerOption.setCardBackgroundColor(getResources().getColor(R.color.pinprogress));
        clickable(false);
    }
    public void notr() {
        // This restores visibility, the white background and clickability, resetting the option
        // for reuse.
        cardViewAnswerOption.setVisibility(View.VISIBLE);
        cardViewAnswerOption.setCardBackgroundColor(getResources().getColor(R.color.white));
        clickable(true);
    }

    public void clickable(boolean flag) {
        cardViewAnswerOption.setClickable(flag);
    }
}
