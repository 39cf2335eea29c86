/*
 * A compound view whose only work is to inflate the waw_announcement_view layout into itself. It
 * has no update method, so its content is whatever that layout defines.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.melvarix.fallame.fallameandroid.R;

public class WatchAndWinView extends ConstraintLayout {
    private EventListener eventListener;
    private TypedArray typedArray;

    public interface EventListener {

    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public WatchAndWinView(Context context) {
        this(context, null);
    }

    /**
     * Both constructors end here; the one-argument form passes null attributes, which is how
     * instances created in code are built.
     */
    public WatchAndWinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.waw_announcement_view, this, true);

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.WatchAndWinView, 0, 0);
        typedArray.recycle();
    }
}
