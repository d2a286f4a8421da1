/*
 * Base adapter for ListViews. getView inflates a row only when the ListView offers no recycled
 * one, choosing the layout by the row's view type, and then always calls the subclass's setItem to
 * fill it. Subclasses choose the type per item, and getChildView caches child lookups in each
 * row's tag so refilling a recycled row is cheap. refresh swaps the list and tells the view to
 * redraw.
 */
package com.cysarex.ichebao.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Base list adapter over a List of items. Rows are inflated from one layout, or from one layout
 * per view type, and filled by setItem.
 */
public abstract class ListAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private List<T> mItems;
    /**
     * View type to row layout. Types must run from 0 to size - 1.
     */
    private Map<Integer, Integer> mLayouts;

    public ListAdapter(Context context, List<T> items, @LayoutRes int layoutId) {
        // A single layout is stored under type 0, which matches the default getItemViewType and
        // gives a view type count of 1.
        this(context, items, Collections.singletonMap(0, layoutId));
    }

    public ListAdapter(Context context, List<T> items, Map<Integer, Integer> layouts) {
        mContext = context;
        // The list is kept by reference, so later changes to it show after the next notify or
        // redraw.
        mItems = items;
        mLayouts = layouts;
    }

    protected abstract void setItem(View view, T item, int position);

    /**
     * The view type of a row; 0 unless a subclass tells the kinds apart.
     */
    protected int getItemViewType(int position, T item) {
        return 0;
    }

    /**
     * Replaces the whole list.
     */
    public void refresh(List<T> items) {
        mItems = items;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so refresh(null) clears the view and getItem is never asked
        // for a row.
        return mItems == null ? 0 : mItems.size();
    }

    @Override
    public T getItem(int position) {
        // A position outside the list throws, as List.get does.
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return mLayouts.size();
    }

    @Override
    public int getItemViewType(int position) {
        return getItemViewType(position, getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled row comes from a row of the same view type, so only fresh rows need the
            // type's layout. A type with no entry in the map fails here when its null layout id is
            // unboxed.
            convertView = LayoutInflater.from(mContext).inflate(mLayouts.get(getItemViewType(position)), parent, false);
        }
        // This runs for new and recycled rows alike, so setItem must set every view it uses.
        setItem(convertView, getItem(position), position);
        return convertView;
    }

    /**
     * findViewById on a row, remembered in the row's tag so later binds skip the search.
     */
    @SuppressWarnings("unchecked")
    protected View getChildView(View parent, int id) {
        // The cache takes over the row's tag, so a subclass that sets its own tag on a row breaks
        // this cast.
        SparseArray<View> views = (SparseArray<View>) parent.getTag();
        if (views == null) {
            views = new SparseArray<>();
            parent.setTag(views);
        }
        View child = views.get(id);
        if (child == null) {
            child = parent.findViewById(id);
            // A null result is stored as well, but it reads as a miss next time, so an absent id
            // is searched on every call.
            views.put(id, child);
        }
        return child;
    }
}
