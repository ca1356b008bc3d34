/*
 * Static helpers that each install a new layout manager on the given RecyclerView, replacing any
 * it had.
 */
package com.ixlelor.bluecollarloan.view.recyclerview;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * Sets a RecyclerView's layout manager.
 */
public class RecyclerViewUtils {

    public static void setVerticalLinearLayout(RecyclerView recyclerView) {
        // Vertical orientation with no reverse layout, so items start at the top.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext(), LinearLayoutManager.VERTICAL, false));
    }

    public static void setGridLayout(RecyclerView recyclerView, int spanCount) {
        recyclerView.setLayoutManager(new GridLayoutManager(recyclerView.getContext(), spanCount));
    }

    public static void setStaggeredGridLayoutManager(RecyclerView recyclerView, int spanCount) {
        // Unlike the other two helpers, this one needs no context. In vertical orientation,
        // spanCount is the number of columns.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL));
    }
}
