/*
 * Wraps a dialog's content view and caches findViewById results in a SparseArray keyed by id. The
 * click and visibility helpers go through getView, so an id that is not in the layout is ignored
 * instead of throwing.
 */
package com.dornebex.util.widget;

import android.util.SparseArray;
import android.view.View;

/**
 * 对话框内容 View 的包装：按 id 查找（带缓存）并设置点击、可见性
 */
public class SHDialogView {

    private final View contentView;
    private final SparseArray<View> views = new SparseArray<>();

    public SHDialogView(View contentView) {
        this.contentView = contentView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = contentView.findViewById(id);
            // Misses are not cached, so an absent id is searched again on each call.
            if (view != null) {
                views.put(id, view);
            }
        }
        // The cast is unchecked: asking for the wrong type throws ClassCastException where the
        // caller assigns the result.
        return (T) view;
    }

    public void setOnClickListener(int id, View.OnClickListener listener) {
        View view = getView(id);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    public void setInVisible(int id) {
        View view = getView(id);
        if (view != null) {
            // INVISIBLE keeps the view's space in the layout, unlike GONE.
            view.setVisibility(View.INVISIBLE);
        }
    }
}
