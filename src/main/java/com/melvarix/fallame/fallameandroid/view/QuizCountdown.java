/*
 * Countdown shown in whole seconds on a ticker, reporting the time left to a listener on each tick
 * and 0 at the end. startCountingFrom begins a fresh count, stopCounting pauses and records what
 * remained, and resumeCounting starts again from that amount. endsAt and remainingMillis carry
 * this state between calls, so these methods can be called in any order.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.animation.OvershootInterpolator;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;

import com.melvarix.fallame.fallameandroid.R;
import com.robinhood.ticker.TickerUtils;
import com.robinhood.ticker.TickerView;

public class QuizCountdown extends LinearLayout {
    private TypedArray attributes;
    private EventListener eventListener;
    private TickerView textRemainingTime;
    private CardView cardQuizTimer;
    private CountDownTimer countDownTimer;
    // The time left when counting stopped, and while counting the moment it ends (0 otherwise).
    private long remainingMillis;
    private long endsAt;

    public interface EventListener {
        void onRemainingUpdate(long remaining);
    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public QuizCountdown(Context context) {
        this(context, null);
    }

    public QuizCountdown(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.quiz_countdown, this, true);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.QuoteOfTheDayView, 0, 0);
        attributes.recycle();

        cardQuizTimer = findViewById(R.id.cardQuizTimer);
        textRemainingTime = findViewById(R.id.textRemainingTime);
        textRemainingTime.setAnimationInterpolator(new OvershootInterpolator());
        textRemainingTime.setCharacterLists(TickerUtils.provideNumberList());
        textRemainingTime.setAnimationDuration(250);
        textRemainingTime.setGravity(Gravity.FILL_VERTICAL);
    }

    /**
     * A timer still running from an earlier call is cancelled first.
     */
    public void startCountingFrom(int countMillis) {
        stopCounting();
        // elapsedRealtime ignores wall-clock changes and keeps running in deep sleep, so the
        // stored end time stays valid across a pause.
        endsAt = SystemClock.elapsedRealtime() + countMillis;
        // Integer division truncates, so 30500 ms first shows "30".
        textRemainingTime.setText((countMillis/1000) + "");
        cardQuizTimer.setCardBackgroundColor(getResources().getColor(R.color.splashText));

        // Ticks arrive about once per second until countMillis runs out.
        countDownTimer = new CountDownTimer(countMillis, 1000) {

            public void onTick(long millisUntilFinished) {
                // Below 11 seconds the card switches to the warning colour; only the next
                // startCountingFrom sets it back.
                if (millisUntilFinished < 11000) {
                    cardQuizTimer.setCardBackgroundColor(getResources().getColor(R.color.splashStart));
                }
                textRemainingTime.setText((millisUntilFinished / 1000) + "");

                // The listener must be set before counting starts, since each tick calls it.
                eventListener.onRemainingUpdate(millisUntilFinished);
            }

            public void onFinish() {
                // Clearing both values makes a later resumeCounting do nothing and a later
                // stopCounting record nothing.
                endsAt = 0;
                remainingMillis = 0;
                eventListener.onRemainingUpdate(0);
            }
        }.start();
    }

    public void stopCounting() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (endsAt != 0) {
            // For example, endsAt 50000 and a current clock of 42000 give 8000 ms remaining.
            // endsAt is then zeroed, so a second stop keeps that value.
            remainingMillis = endsAt - SystemClock.elapsedRealtime();
            endsAt = 0;
        }
    }

    /**
     * Counts on from the time that was left when counting stopped; a running or finished count is
     * left as it is.
     */
    public void resumeCounting() {
        if (endsAt == 0 && remainingMillis > 0) {
            // The cast cannot overflow, because remainingMillis comes from an int count minus
            // elapsed time.
            startCountingFrom((int) remainingMillis);
        }
    }
}
