// Stand-in for UltimateRecyclerView: a layout-inflatable FrameLayout holding a RecyclerView and an
// optional empty view laid over it. The empty view follows the adapter's row count on each data
// change and can also be shown or hidden directly.
package com.marshalchen.ultimaterecyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.marshalchen.ultimaterecyclerview.ui.DividerItemDecoration;

public class UltimateRecyclerView extends FrameLayout {
    private final RecyclerView mRecyclerView;
    private View mEmptyView;

    public UltimateRecyclerView(Context context) {
        this(context, null);
    }

    public UltimateRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only a bare RecyclerView is added here, unlike the library's view, which inflates its
        // own layout with a pull-to-refresh wrapper around the list.
        mRecyclerView = new RecyclerView(context);
        addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        mRecyclerView.setLayoutManager(layoutManager);
    }

    public void setAdapter(final UltimateViewAdapter adapter) {
        mRecyclerView.setAdapter(adapter);
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                if (mEmptyView == null) return;
                if (adapter.getAdapterItemCount() == 0) {
                    showEmptyView();
                } else {
                    hideEmptyView();
                }
            }
        });
    }

    public void addItemDividerDecoration(Context context) {
        mRecyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
    }

    /**
     * Inflates the layout as the empty view, hidden until shown.
     */
    public void setEmptyView(int layoutId) {
        if (mEmptyView != null) removeView(mEmptyView);
        mEmptyView = LayoutInflater.from(getContext()).inflate(layoutId, this, false);
        mEmptyView.setVisibility(GONE);
        addView(mEmptyView);
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public void showEmptyView() {
        if (mEmptyView == null) return;
        mEmptyView.setVisibility(VISIBLE);
        mRecyclerView.setVisibility(INVISIBLE);
    }

    public void hideEmptyView() {
        if (mEmptyView == null) return;
        mEmptyView.setVisibility(GONE);
        mRecyclerView.setVisibility(VISIBLE);
    }
}
