/*
 * Single-line TextView that scrolls its text as a marquee without end. isFocused always returns
 * true, so the text scrolls even while another view holds focus. It also lets several of these
 * views scroll at once.
 */
package com.dornebex.util.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：单行，一直滚动（始终视为获得焦点）
 */
public class MarqueTextView extends TextView {

    public MarqueTextView(Context context) {
        super(context);
        initMarquee();
    }

    public MarqueTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMarquee();
    }

    private void initMarquee() {
        setSingleLine(true);
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee indefinitely.
        setMarqueeRepeatLimit(-1);
        setHorizontallyScrolling(true);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    @Override
    public boolean isFocused() {
        // TextView runs the marquee only for a focused or selected view, so reporting focus keeps
        // it moving.
        return true;
    }
}
