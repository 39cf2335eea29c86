/*
 * Card that announces a quiz, asks the server to start it and passes the returned booklet code to
 * its listener. update shows the HTML description, makes the whole card a tap target for start,
 * and calls start at once when isActive is true. start sends one request through the view's own
 * queue and ignores further calls until that reply arrives. An ok reply stores the booklet code,
 * readable through getBookletCode, and reports it; any other reply shows an error toast.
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

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.melvarix.fallame.fallameandroid.R;
import com.melvarix.fallame.fallameandroid.api.RequestGenerator;
import com.melvarix.fallame.fallameandroid.api.response.QuizResult;
import com.melvarix.fallame.fallameandroid.api.response.QuizStartResponse;
import com.melvarix.fallame.fallameandroid.enums.ToastyType;
import com.melvarix.fallame.fallameandroid.util.GenericUtil;

/**
 * Each instance creates its own Volley queue in the constructor; it runs while the view is
 * attached to a window.
 */
public class QuizAnnouncementView extends LinearLayout {
    private TypedArray attributes;
    private EventListener eventListener;
    private RequestQueue requestQueue;
    private TextView quizDescription;
    /**
     * Set by update and read by start for the quiz code, so update must run before any start.
     */
    private QuizResult quizResult;
    /**
     * Null until a start reply that is ok arrives.
     */
    private String bookletCode;
    // True while a start request waits for its reply.
    private boolean starting;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {
        void onQuizStartAllowed(String bookletCode);
    }

    public String getBookletCode() {
        return bookletCode;
    }

    public QuizAnnouncementView(Context context) {
        this(context, null);
    }

    public QuizAnnouncementView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quiz_announcement_view, this, true);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.QuizAnnouncementView, 0, 0);
        attributes.recycle();

        requestQueue = Volley.newRequestQueue(context);
        quizDescription = findViewById(R.id.quizDescription);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Requests added while the view is detached stay queued until the queue is started here.
        requestQueue.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        requestQueue.stop();
    }

    /**
     * With isActive true the start request is sent right away; with false it waits for a tap on
     * the card.
     */
    public void update(QuizResult quizResult, boolean isActive) {
        this.quizResult = quizResult;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            quizDescription.setText(Html.fromHtml(quizResult.getDescription(), Html.FROM_HTML_MODE_COMPACT));
        } else {
            quizDescription.setText(Html.fromHtml(quizResult.getDescription()));
        }

        // A tap while a start request waits for its reply sends no second one.
        setOnClickListener(v -> {
            // The toast shows on every tap, including taps that start ignores.
            GenericUtil.showToasty(getContext(), ToastyType.INFO, "Lütfen bekleyin...").show();
            start();
        });

        if (isActive) {
            start();
        }
    }

    private void start() {
        if (starting) {
            return;
        }
        starting = true;
        requestQueue.add(
                RequestGenerator
                        .builder()
                        .context(getContext())
                        .build().quizOfStart(this.quizResult.getCode(), (QuizStartResponse response) -> {
                            // The flag is cleared before checking the result, so after an error
                            // reply another tap can retry.
                            starting = false;
                            if (!response.isOk()) {
                                // Shows the server's error description when there is one,
                                // otherwise a fixed retry message.
                                GenericUtil.showToasty(getContext(), ToastyType.ERROR, response.getError() != null ? response.getError().getDesc() : "Tekrar Deneyin").show();
                            } else {
                                bookletCode = response.getBookletCode();
                                // The listener must be set before an ok reply arrives, since it is
                                // called without a check.
                                eventListener.onQuizStartAllowed(bookletCode);
                            }
                        })
        );
    }
}
