/*
 * Button whose background is a rounded rectangle filled with SDKSettings.firstColor and a 2 dp
 * corner radius. Every constructor applies it, replacing any background set from XML. The color is
 * read once at construction, so later changes to firstColor leave existing buttons unchanged.
 */
package com.dornebex.util.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.dornebex.util.SDKSettings;

/**
 * 使用 SDK 主题色（SDKSettings.firstColor）圆角背景的按钮
 */
public class ColorButton extends Button {

    public ColorButton(Context context) {
        super(context);
        applyColor(context);
    }

    public ColorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyColor(context);
    }

    public ColorButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyColor(context);
    }

    private void applyColor(Context context) {
        // At density 3.0 the 2 dp radius becomes 6 px.
        setBackground(WidgetUtil.generateButtonShape(DensityUtil.dip2px(context, 2.0F), SDKSettings.firstColor));
    }
}
