/*
 * Paging for a list: when the last row comes into view, onLoadMore is called once for that row
 * count, so the screen can append the next page; it is called again only after rows were added.
 */
package adapters;

import android.widget.AbsListView;

public abstract class ContactScrollListener implements AbsListView.OnScrollListener {
    int loadedAt = -1;

    public abstract void onLoadMore(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && totalItemCount != loadedAt) {
            loadedAt = totalItemCount;
            onLoadMore(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
