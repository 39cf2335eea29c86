// Stand-in for wooplr's Spotlight (not served); a plain overlay that masks the screen around
// each target in turn and shows its title and subtitle. Each usage id is shown once; the shown
// ids are kept in SharedPreferences.
package com.wooplr.spotlight.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wooplr.spotlight.SpotlightConfig;

import java.util.ArrayDeque;
import java.util.Queue;

/**
 * Shows the added spotlights one after the other; closing one shows the next.
 */
public class SpotlightSequence {

    private static final String PREFS_NAME = "spotlight_usage_ids";

    private final Activity activity;
    private final SpotlightConfig config;
    private final Queue<Target> targets = new ArrayDeque<>();

    private SpotlightSequence(Activity activity, SpotlightConfig config) {
        this.activity = activity;
        this.config = config;
    }

    public static SpotlightSequence getInstance(Activity activity, SpotlightConfig config) {
        return new SpotlightSequence(activity, config);
    }

    public SpotlightSequence addSpotlight(View target, int titleResId, int subTitleResId, String usageId) {
        targets.add(new Target(target, activity.getString(titleResId), activity.getString(subTitleResId), usageId));
        return this;
    }

    public void startSequence() {
        showNext();
    }

    private void showNext() {
        SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        Target target;
        do {
            target = targets.poll();
        } while (target != null && prefs.getBoolean(target.usageId, false));
        if (target == null || activity.isFinishing()) {
            return;
        }
        prefs.edit().putBoolean(target.usageId, true).apply();
        show(target);
    }

    private void show(Target target) {
        final ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        final float density = activity.getResources().getDisplayMetrics().density;
        int[] location = new int[2];
        target.view.getLocationInWindow(location);
        // The lit area is the target's bounding rectangle, outlined with a stroked frame, where
        // Spotlight itself reveals a circle around the target and draws a line and arc from it to
        // the text.
        final Rect hole = new Rect(location[0], location[1],
                location[0] + target.view.getWidth(), location[1] + target.view.getHeight());

        final Paint maskPaint = new Paint();
        maskPaint.setColor(config.getMaskColor());
        final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        framePaint.setColor(config.getLineAndArcColor());
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setStrokeWidth(2 * density);

        final FrameLayout overlay = new FrameLayout(activity) {
            @Override
            protected void dispatchDraw(Canvas canvas) {
                int width = getWidth();
                int height = getHeight();
                canvas.drawRect(0, 0, width, hole.top, maskPaint);
                canvas.drawRect(0, hole.bottom, width, height, maskPaint);
                canvas.drawRect(0, hole.top, hole.left, hole.bottom, maskPaint);
                canvas.drawRect(hole.right, hole.top, width, hole.bottom, maskPaint);
                canvas.drawRect(hole, framePaint);
                super.dispatchDraw(canvas);
            }
        };

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * density);
        texts.setPadding(padding, padding, padding, padding);
        TextView heading = new TextView(activity);
        heading.setText(target.title);
        heading.setTextColor(config.getHeadingTvColor());
        heading.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getHeadingTvSize());
        texts.addView(heading);
        TextView subHeading = new TextView(activity);
        subHeading.setText(target.subTitle);
        subHeading.setTextColor(config.getSubHeadingTvColor());
        subHeading.setTextSize(TypedValue.COMPLEX_UNIT_SP, config.getSubHeadingTvSize());
        texts.addView(subHeading);

        // The text goes below a target in the upper half of the screen, above one in the lower.
        FrameLayout.LayoutParams textParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (hole.centerY() < decor.getHeight() / 2) {
            textParams.gravity = Gravity.TOP;
            textParams.topMargin = hole.bottom;
        } else {
            textParams.gravity = Gravity.BOTTOM;
            textParams.bottomMargin = decor.getHeight() - hole.top;
        }
        overlay.addView(texts, textParams);

        Runnable dismiss = () -> {
            decor.removeView(overlay);
            if (config.isPerformClick()) {
                target.view.performClick();
            }
            showNext();
        };
        overlay.setClickable(true);
        if (config.isDismissOnTouch()) {
            overlay.setOnClickListener(v -> dismiss.run());
        }
        overlay.setFocusableInTouchMode(true);
        overlay.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode != KeyEvent.KEYCODE_BACK || !config.isDismissOnBackpress()) {
                return false;
            }
            if (event.getAction() == KeyEvent.ACTION_UP) {
                dismiss.run();
            }
            return true;
        });

        decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        overlay.requestFocus();
        if (config.isRevealAnimationEnabled()) {
            overlay.setAlpha(0f);
            overlay.animate().alpha(1f).setDuration(config.getIntroAnimationDuration()).start();
        }
        texts.setAlpha(0f);
        texts.animate().alpha(1f).setDuration(config.getFadingTextDuration()).start();
    }

    private static class Target {
        final View view;
        final String title;
        final String subTitle;
        final String usageId;

        Target(View view, String title, String subTitle, String usageId) {
            this.view = view;
            this.title = title;
            this.subTitle = subTitle;
            this.usageId = usageId;
        }
    }
}
