/*
 * Shakes a view sideways with a short translate animation; the swing width is fixed in pixels when
 * the helper is built.
 */
package com.alnevex.FingerPrintLib.util;

import android.content.Context;
import android.view.View;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

/**
 * Shakes a view sideways (a failed fingerprint).
 */
public class ViewShakeHelper {
    private final float distance;

    public ViewShakeHelper(Context context) {
        // 8 dp in pixels; for example a density of 2.0 gives 16 px.
        distance = 8 * context.getResources().getDisplayMetrics().density;
    }

    public void shake(View view) {
        if (view == null) {
            return;
        }
        // Moves only horizontally, between -distance and +distance.
        TranslateAnimation animation = new TranslateAnimation(-distance, distance, 0, 0);
        animation.setDuration(400);
        // CycleInterpolator(3) repeats the movement three times within the 400 ms.
        animation.setInterpolator(new CycleInterpolator(3));
        view.startAnimation(animation);
    }
}
