// Stand-in for UltimateRecyclerView's UltimateViewAdapter: a RecyclerView adapter that also
// reports its own data row count (getAdapterItemCount), which UltimateRecyclerView uses for its
// empty view. The header members are the ones subclasses must provide; nothing here uses
// sticky headers.
package com.marshalchen.ultimaterecyclerview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public abstract class UltimateViewAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public abstract VH getViewHolder(View view);

    /**
     * Nothing here calls this, unlike the library's adapter, whose two-argument onCreateViewHolder
     * hands normal rows to it.
     */
    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract int getAdapterItemCount();

    public abstract long generateHeaderId(int position);

    public abstract RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent);

    public abstract void onBindHeaderViewHolder(RecyclerView.ViewHolder holder, int position);
}
