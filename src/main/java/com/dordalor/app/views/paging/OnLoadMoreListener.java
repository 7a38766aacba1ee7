package com.dordalor.app.views.paging;

//@Title : Interface to implement on Load the Events

public interface OnLoadMoreListener {
    /**
     * Called when the list should fetch its next page of events.
     */
    void loadMore();
}
