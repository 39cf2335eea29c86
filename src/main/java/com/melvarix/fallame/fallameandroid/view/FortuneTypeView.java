/*
 * Fixed tile that shows a fortune type's name and icon, read from the fortuneName and fortuneSrc
 * XML attributes in the constructor; nothing changes them later.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.R;

public class FortuneTypeView extends LinearLayout {
    private TypedArray attributes;
    private TextView textFortuneName;
    private ImageView imgRequestType;
    private EventListener eventListener;

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public interface EventListener {}

    public FortuneTypeView(Context context) {
        this(context, null);
    }

    public FortuneTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.fortune_type_view, this, true);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.FortuneTypeView, 0, 0);
        imgRequestType = findViewById(R.id.imgRequestType);
        textFortuneName = findViewById(R.id.textFortuneName);

        // Both values are read before recycle, since a recycled TypedArray must not be used. A
        // missing attribute yields null, which leaves the text empty and the image cleared.
        String fortuneName = attributes.getString(R.styleable.FortuneTypeView_fortuneName);
        imgRequestType.setImageDrawable(attributes.getDrawable(R.styleable.FortuneTypeView_fortuneSrc));
        attributes.recycle();
        textFortuneName.setText(fortuneName);
    }
}
