/*
 * A compound row view that inflates quiz_report_item into itself and holds two TextViews, a left
 * label and a description, which are always set together through update.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvarix.fallame.fallameandroid.R;

public class QuizReportItem extends LinearLayout {
    private EventListener eventListener;
    private TextView textReportItemLeft;
    private TextView textReportItemDesc;
    private TypedArray typedArray;

    public interface EventListener {

    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public QuizReportItem(Context context) {
        this(context, null);
    }

    /**
     * Both TextViews are looked up only after the inflate attaches the layout's children to this
     * view.
     */
    public QuizReportItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        layoutInflater.inflate(R.layout.quiz_report_item, this, true);

        typedArray = context.obtainStyledAttributes(attrs, R.styleable.QuizQuestion, 0, 0);
        typedArray.recycle();
        textReportItemLeft = this.findViewById(R.id.textReportItemLeft);
        textReportItemDesc = this.findViewById(R.id.textReportItemDesc);
    }

    /**
     * Overwrites both texts on every call, so a caller that wants to change only one must pass the
     * other's current value again.
     */
    public void update(String left, String desc) {
        textReportItemLeft.setText(left);
        textReportItemDesc.setText(desc);
    }
}
