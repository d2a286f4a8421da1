// Stand-in for UltimateRecyclerView's ui.DividerItemDecoration: a theme listDivider line between
// rows, drawn by recyclerview-v7's own DividerItemDecoration.
package com.marshalchen.ultimaterecyclerview.ui;

import android.content.Context;

public class DividerItemDecoration extends android.support.v7.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
