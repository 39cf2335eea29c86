/*
 * Chip showing an icon, an amount, a currency label and an optional per-unit suffix.
 * FortuneTellerView uses it for its gold, paid and free pills. Both layouts the constructor can
 * choose must contain the textScore, textUnitDesc, textCurrency and imgIcon ids, since the lookups
 * run after either branch. update rewrites all four parts on each call.
 */
package com.melvarix.fallame.fallameandroid.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;

import com.bumptech.glide.Glide;
import com.melvarix.fallame.fallameandroid.R;

import org.apache.commons.lang3.StringUtils;

/**
 * A price chip whose layout, big or small, is fixed at construction by the bigPill attribute.
 */
public class PricePill extends ConstraintLayout {
    private TypedArray attributes;
    private EventListener eventListener;
    private TextView textScore;
    private TextView textCurrency;
    private TextView textUnitDesc;
    private ImageView imgIcon;

    public interface EventListener {

    }

    public void setEventListener(EventListener eventListener) {
        this.eventListener = eventListener;
    }

    public PricePill(Context context) {
        this(context, null);
    }

    public PricePill(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        attributes = context.obtainStyledAttributes(attrs, R.styleable.PricePill, 0, 0);

        // The small layout is the default when the attribute is absent. This is the only value
        // read, so recycle follows at once.
        boolean bigPill = attributes.getBoolean(R.styleable.PricePill_bigPill, false);
        attributes.recycle();
        if (bigPill) {
            inflater.inflate(R.layout.price_pill_big, this, true);

            textScore = findViewById(R.id.textScore);
            // Only the big layout gets the montserrat font applied in code.
            textScore.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat));
        } else {
            inflater.inflate(R.layout.price_pill, this, true);

            textScore = findViewById(R.id.textScore);
        }

        textUnitDesc = findViewById(R.id.textUnitDesc);
        textCurrency = findViewById(R.id.textCurrency);

        textScore.setGravity(Gravity.START);
        imgIcon = findViewById(R.id.imgIcon);
    }

    /**
     * count must not be null, because it is unboxed for the comparison. A negative count, such as
     * the free pill's -1, blanks the number; 0 or more is shown as text, so 25 becomes "25".
     */
    public void update(int icon, Integer count, String currency, String unitDesc) {
        if (count < 0) {
            textScore.setText("");
        } else {
            textScore.setText(count + "");
        }
        textCurrency.setText(currency);

        // icon is a drawable resource id, loaded through Glide like any other source.
        Glide
                .with(getContext())
                .load(icon)
                .into(imgIcon);

        // An empty unitDesc clears the unit text, so "/ay" from an earlier call does not remain.
        if (StringUtils.isNotEmpty(unitDesc)) {
            // The slash is added here, so callers pass the bare unit.
            textUnitDesc.setText("/" + unitDesc);
        } else {
            textUnitDesc.setText("");
        }
    }
}
