package com.sydato.android.model;

import java.util.List;

/**
 * One page of search results and whether more rows exist beyond it.
 */
public class SectionResult<T> {

    private List<T> items;
    private boolean hasMore;

    public SectionResult() {
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List<T> items) {
        this.items = items;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }
}
