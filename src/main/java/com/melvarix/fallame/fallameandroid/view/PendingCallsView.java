/*
 * Badge showing the number of pending calls, which hides itself entirely when that number is zero.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvarix.fallame.fallameandroid.R;

public class PendingCallsView extends ConstraintLayout {
    private TypedArray attributes;
    private TextView textPendingCallCount;
    private PricePill.EventListener eventListener;

    public interface EventListener {

    }

    public void setEventListener(PricePill.EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public PendingCallsView(Context context) {
        this(context, null);
    }

    public PendingCallsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.PendingCallsView, 0, 0);
        // The layout is attached to this ConstraintLayout, so textPendingCallCount can be found
        // below.
        inflater.inflate(R.layout.pending_calls_layout, this, true);

        textPendingCallCount = findViewById(R.id.textPendingCallCount);
    }

    public void update(int count) {
        // Only exactly zero hides the view. Any other value, negative included, shows it; for
        // example, update(3) shows "3".
        if (count == 0) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
        }

        // The text is set even while hidden, so it is already current when a later update shows
        // the view again.
        textPendingCallCount.setText(String.valueOf(count));
    }
}
