// Stand-in for ibrahimsn98's SmoothBottomBar (not served); a plain bar whose items are the child
// views declared inside it in the layout XML (the real one reads them from a menu resource).
package me.ibrahimsn.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Tapping item i selects it, or reselects it when it is already active. The active item is
 * shown selected and opaque, the others dimmed.
 */
public class SmoothBottomBar extends LinearLayout {

    private int activeItem = 0;
    private OnItemSelectedListener onItemSelectedListener;
    private OnItemReselectedListener onItemReselectedListener;

    public SmoothBottomBar(Context context) {
        super(context);
    }

    public SmoothBottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setOnClickListener(v -> onItemClicked(indexOfChild(v)));
        }
        updateItems();
    }

    /**
     * Marks the item active without telling the listeners.
     */
    public void setActiveItem(int pos) {
        activeItem = pos;
        updateItems();
    }

    public int getActiveItem() {
        return activeItem;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener) {
        onItemSelectedListener = listener;
    }

    public void setOnItemReselectedListener(OnItemReselectedListener listener) {
        onItemReselectedListener = listener;
    }

    private void onItemClicked(int pos) {
        if (pos == activeItem) {
            if (onItemReselectedListener != null) {
                onItemReselectedListener.onItemReselect(pos);
            }
            return;
        }
        setActiveItem(pos);
        if (onItemSelectedListener != null) {
            onItemSelectedListener.onItemSelect(pos);
        }
    }

    private void updateItems() {
        for (int i = 0; i < getChildCount(); i++) {
            View item = getChildAt(i);
            item.setSelected(i == activeItem);
            item.setAlpha(i == activeItem ? 1f : 0.5f);
        }
    }
}
