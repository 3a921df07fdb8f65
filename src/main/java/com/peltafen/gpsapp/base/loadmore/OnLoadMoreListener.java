package com.peltafen.gpsapp.base.loadmore;

/**
 * Called by a list adapter when the user scrolls near the end of the list, so the next page can
 * be appended.
 */
public interface OnLoadMoreListener {
    void onLoadMore();
}
