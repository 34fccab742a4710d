/*
 * Builds a rectangle drawable with one corner radius in pixels and a solid color. Each call
 * returns a new drawable, so buttons using it share no drawable state.
 */
package com.dornebex.util.widget;

import android.graphics.drawable.GradientDrawable;

public class WidgetUtil {

    /**
     * 指定圆角半径（px）和颜色的按钮背景
     */
    public static GradientDrawable generateButtonShape(int radius, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        return drawable;
    }
}
