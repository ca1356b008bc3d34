/*
 * Adapts one filter group's items to grid cells and tracks at most one selected cell. Clicking a
 * cell toggles it through selectPosition, which redraws the grid. If the cell's context is a
 * SearchResultActivity, the click then passes the group's search key and the selected item's value
 * to putPendingFilter; after a deselect that value is null. setSearchKey must run before any
 * click, or the key sent is null.
 */
package com.ixlelor.bluecollarloan.ui.search.filter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.ui.search.engine.SearchResultActivity;

import java.util.List;

/**
 * 筛选项-组内Adapter
 */

public class FilterTabAdapter extends BaseAdapter {
    private List<FilterItem> items;

    private String searchKey;

    /**
     * -1 means nothing is selected; getValueAt(-1) returns null, which is what a deselect reports.
     */
    private int selectedPosition = -1;

    public FilterTabAdapter(List<FilterItem> items) {
        this.items = items;
    }

    public void setSearchKey(String key) {
        this.searchKey = key;
    }

    /**
     * Toggles the selection. For example, with 2 selected, selectPosition(2) clears it to -1,
     * while selectPosition(3) moves it to 3.
     */
    public void selectPosition(int position) {
        if (selectedPosition == position) {
            selectedPosition = -1;
        } else {
            selectedPosition = position;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public FilterItem getItemAt(int position) {
        return items == null || position < 0 || position >= getCount() ? null : items.get(position);
    }

    public String getValueAt(int position) {
        return items == null || position < 0 || position >= getCount() ? null :
                items.get(position) == null ? null : items.get(position).value;
    }

    /**
     * Gives an empty string instead of null for a bad position or a null item, so such cells show
     * blank text.
     */
    public String getLabelAt(int position) {
        return items == null || position < 0 || position >= getCount() ? "" :
                items.get(position) == null ? "" : items.get(position).label;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TabViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_brand_tab, parent, false);
            holder = new TabViewHolder();
            holder.labelView = convertView.findViewById(R.id.mTvFilterTab);
            convertView.setTag(holder);
        } else {
            holder = (TabViewHolder) convertView.getTag();
        }

        if (holder != null && holder.labelView != null) {
            final TextView labelView = holder.labelView;
            labelView.setText(getLabelAt(position));

            if (position == selectedPosition) {
                labelView.setSelected(true);
            } else {
                labelView.setSelected(false);
            }

            labelView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The selection is updated first so that getValueAt below reads the new
                    // selectedPosition, not the clicked position.
                    selectPosition(position);

                    Context context = labelView.getContext();
                    if (context instanceof SearchResultActivity) {
                        ((SearchResultActivity) context).putPendingFilter(searchKey, getValueAt(selectedPosition));
                    }
                }
            });
        }
        return convertView;
    }

    private static class TabViewHolder {
        TextView labelView;
    }
}
