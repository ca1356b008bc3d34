/*
 * Shows stored search keywords as list rows. It holds the same LinkedList that SearchHistory
 * caches, so clearHistory empties the list SearchHistory sees. addKeyword writes through
 * SearchHistory without refreshing this adapter.
 */
package com.ixlelor.bluecollarloan.ui.search.previous;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;

import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    /**
     * The instance SearchHistory.getHistory returned, not a copy; it stays shared until
     * SearchHistory.save drops its cache.
     */
    List<String> history;

    public HistoryAdapter() {
        loadHistory();
    }

    private void loadHistory() {
        history = SearchHistory.getHistory();
    }

    @Override
    public int getCount() {
        return history == null ? 0 : history.size();
    }

    public String getKeywordAt(int position) {
        // Positions must be below getCount; unlike the filter adapters, this method does no range
        // check.
        return history == null ? null : history.get(position);
    }

    @Override
    public Object getItem(int position) {
        return getKeywordAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        HistoryViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_history, parent, false);
            holder = new HistoryViewHolder();
            holder.keywordView = convertView.findViewById(R.id.mTvSearchStr);
            convertView.setTag(holder);
        } else {
            holder = (HistoryViewHolder) convertView.getTag();
        }

        holder.keywordView.setText(history.get(position));
        return convertView;
    }

    public void addKeyword(String keyword) {
        SearchHistory.addKeyword(keyword);
    }

    // 清除历史记录
    public void clearHistory() {
        // Clears the shared list in place and refreshes the view, then wipes the stored
        // preferences as well.
        if (!ObjectUtil.isEmpty(history)) {
            history.clear();
            notifyDataSetChanged();
        }
        SearchHistory.clearAll();
    }

    private static class HistoryViewHolder {
        TextView keywordView;
    }
}
