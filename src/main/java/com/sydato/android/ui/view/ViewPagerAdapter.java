/*
 * Keeps an ordered list of pages and inflates a page's layout only when the pager instantiates its
 * position. The view is recorded on the page and cleared when the pager destroys it. Subclasses
 * add pages through addPage, which tells the pager the count changed. The inflated view is also
 * the key object the pager hands back, which is why isViewFromObject compares identity.
 */
package com.sydato.android.ui.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A pager of layout pages: each page's layout is inflated when the pager instantiates it.
 */
public abstract class ViewPagerAdapter extends PagerAdapter {

    private final LayoutInflater inflater;
    private final List<PageImpl> pages = new ArrayList<>();

    public ViewPagerAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    protected void addPage(PageImpl page) {
        pages.add(page);
        notifyDataSetChanged();
    }

    /**
     * Throws IndexOutOfBoundsException for a position without a page.
     */
    public PageImpl getItem(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        PageImpl page = pages.get(position);
        // The view is inflated without attaching and then added by hand, so the returned view is
        // the page root rather than the container.
        View view = inflater.inflate(page.getLayoutResId(), container, false);
        page.setView(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The reference is cleared only while the page still points at this view, so a newer view
        // of the same page is kept.
        if (position < pages.size() && pages.get(position).getView() == object) {
            pages.get(position).setView(null);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
