/*
 * Stand-in for XRecyclerView (com.jcodecraeer:xrecyclerview), which no registry serves: a RecyclerView
 * with a refresh/load-more listener. refresh() runs onRefresh; scrolling to the end of the list runs
 * onLoadMore unless a load is running or no-more is set. The library's header and footer views and
 * their progress styles are not rebuilt.
 */
package com.jcodecraeer.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class XRecyclerView extends RecyclerView {

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    private LoadingListener mLoadingListener;
    private boolean isLoading;
    private boolean isNoMore;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    /** The library's progress indicators are not rebuilt, so their style has nothing to change. */
    public void setRefreshProgressStyle(int style) {
    }

    public void setLoadingMoreProgressStyle(int style) {
    }

    public void refresh() {
        if (mLoadingListener != null) {
            isLoading = true;
            isNoMore = false;
            mLoadingListener.onRefresh();
        }
    }

    public void refreshComplete() {
        isLoading = false;
    }

    public void loadMoreComplete() {
        isLoading = false;
    }

    public void setNoMore(boolean noMore) {
        isLoading = false;
        isNoMore = noMore;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE || mLoadingListener == null || isLoading || isNoMore
                || !(getLayoutManager() instanceof LinearLayoutManager) || getAdapter() == null) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        if (manager.findLastVisibleItemPosition() >= getAdapter().getItemCount() - 1) {
            isLoading = true;
            mLoadingListener.onLoadMore();
        }
    }
}
