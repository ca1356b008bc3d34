/*
 * Adapts a list of filter groups to list rows, each row showing a title above a grid of selectable
 * tabs. getView builds one FilterTabAdapter per group position on first bind, caches it in
 * tabAdapters and hands it to that row's grid. Tab selections therefore live in the cached
 * adapters, not in the recycled views. setGroups and notifyDataSetChanged both empty that cache,
 * which is how a reset clears every selection at once.
 */
package com.ixlelor.bluecollarloan.ui.search.filter;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;

import java.util.List;

/**
 * 筛选项适配器
 */

public class FilterGroupAdapter extends BaseAdapter {
    /**
     * May be null; getCount then reports zero and getGroup returns null.
     */
    private List<FilterGroup> groups;
    /**
     * Each group's tab adapter, kept by position so a tab's selection outlives its row being
     * rebound by scrolling; notifyDataSetChanged (new groups, or reset) drops them.
     */
    private SparseArray<FilterTabAdapter> tabAdapters = new SparseArray<>();

    public FilterGroupAdapter(List<FilterGroup> groups) {
        this.groups = groups;
    }

    public void setGroups(List<FilterGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetChanged() {
        tabAdapters.clear();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return groups == null ? 0 : groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FilterGroup getGroup(int position) {
        // Range-checks the position, so a negative or too-large index yields null instead of
        // throwing.
        return groups == null || position < 0 || position >= getCount() ? null : groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GroupViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_filter_group, parent, false);
            holder = new GroupViewHolder();
            holder.titleView = convertView.findViewById(R.id.mTvGroupTitle);
            holder.tabsView = convertView.findViewById(R.id.mGvTabs);
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        if (groups != null) {
            // Indexes the list directly, unlike getGroup, because ListView asks only for positions
            // below getCount; a null entry in the list is skipped below and leaves the row's old
            // content.
            FilterGroup group = groups.get(position);
            if (group != null) {
                holder.titleView.setText(group.title);
                // A group's tab adapter is built on its first bind and reused on later ones, so its
                // tab selection lasts until notifyDataSetChanged.
                FilterTabAdapter tabAdapter = tabAdapters.get(position);
                if (tabAdapter == null) {
                    tabAdapter = new FilterTabAdapter(group.items);
                    tabAdapter.setSearchKey(group.key);
                    tabAdapters.put(position, tabAdapter);
                }
                // The adapter is set on every bind because a recycled row's grid may still hold
                // another group's adapter.
                holder.tabsView.setAdapter(tabAdapter);
            }
        }

        return convertView;
    }

    private static class GroupViewHolder {
        TextView titleView;
        GridView tabsView;
    }
}
