/*
 * Scroll listener that calls onLoadMore once the list is within two items of its end. It then
 * waits until the layout manager's item count grows before it can fire again.
 */
package com.zallatra.ui.adapters;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private final RecyclerView.LayoutManager mlayoutManager;
    private int previousTotal = 0;
    private boolean loading = true;

    protected EndlessRecyclerOnScrollListener(RecyclerView.LayoutManager mlayoutManager) {
        this.mlayoutManager = mlayoutManager;

    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

        super.onScrolled(recyclerView, dx, dy);

        int visibleItemCount = recyclerView.getChildCount();
        int totalItemCount = mlayoutManager.getItemCount();
        int firstVisibleItem;

        // The array needs one slot per span of the staggered grid. Only the first span's position
        // is used.
        int[] firstVisibleItems = new int[5];

        // Only the exact StaggeredGridLayoutManager class takes this branch. Any other manager,
        // including a subclass, is cast to LinearLayoutManager.
        if (mlayoutManager.getClass().getName().equals(StaggeredGridLayoutManager.class.getName())) {
            ((StaggeredGridLayoutManager) mlayoutManager).findFirstCompletelyVisibleItemPositions(firstVisibleItems);
            firstVisibleItem = firstVisibleItems[0];
        } else {
            firstVisibleItem = ((LinearLayoutManager) mlayoutManager).findFirstVisibleItemPosition();
        }

        // Example: after a first page of 20 items arrives, loading clears and previousTotal
        // becomes 20. With 8 children shown and first item 10, 20 - 8 <= 12 calls onLoadMore.
        // Nothing fires again until the count passes 20.
        if (loading && (totalItemCount > previousTotal)) {
            loading = false;
            previousTotal = totalItemCount;
        }
        if (!loading && (totalItemCount - visibleItemCount)
                <= (firstVisibleItem + 2)) {
            onLoadMore();
            loading = true;
        }
    }

    public abstract void onLoadMore();

    /**
     * Setting this back to 0 lets the next non-empty count end the loading state, as when the list
     * has been cleared and refilled.
     */
    public void setPreviousTotal() {
        this.previousTotal = 0;
    }

}
