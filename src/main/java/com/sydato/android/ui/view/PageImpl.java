package com.sydato.android.ui.view;

import android.view.View;

/**
 * One ViewPagerAdapter page: its layout, and its view once the adapter instantiated it.
 */
public class PageImpl {

    private final int layoutResId;
    private View view;

    public PageImpl(int layoutResId) {
        this.layoutResId = layoutResId;
    }

    public int getLayoutResId() {
        return layoutResId;
    }

    /**
     * null until the page is instantiated, and again after it is destroyed.
     */
    public View getView() {
        return view;
    }

    void setView(View view) {
        this.view = view;
    }
}
