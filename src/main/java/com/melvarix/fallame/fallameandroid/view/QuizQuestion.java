/*
 * Shows one quiz question in a compound view: it inflates the quiz_question layout into itself and
 * renders the question text as HTML in a single TextView. The view can be built in code or from
 * XML. Callers then call updateQuestion each time the question changes, and each call replays a
 * one-second fade-in on the text as the new text is set.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.response.Question;

public class QuizQuestion extends LinearLayout {
    private EventListener eventListener;
    private TextView textQuestion;
    private TypedArray typedArray;

    public interface EventListener {

    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Used when the view is built in code; it passes null attributes to the two-argument
     * constructor, which does all the setup.
     */
    public QuizQuestion(Context context) {
        this(context, null);
    }

    /**
     * Inflating with attachToRoot true puts the layout's children directly under this
     * LinearLayout, so the findViewById for textQuestion must come after the inflate or it would
     * find nothing.
     */
    public QuizQuestion(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.quiz_question, this, true);

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuizQuestion, 0, 0);
        typedArray.recycle();
        textQuestion = this.findViewById(R.id.textQuestion);
    }

    public void updateQuestion(Question question) {
        YoYo.with(Techniques.FadeIn)
                .duration(1000)
                .playOn(textQuestion);

        // The Html.fromHtml overload that takes a mode flag only exists from API 24 (N), so older
        // devices use the single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // For 24 api and later
            textQuestion.setText(Html.fromHtml(question.getText(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            // For below 24 api
            textQuestion.setText(Html.fromHtml(question.getText()));
        }

    }
}
