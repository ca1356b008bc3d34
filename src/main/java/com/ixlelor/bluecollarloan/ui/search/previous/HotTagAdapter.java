/*
 * Turns hot search entries into tag views for a FlowLayout, inflating one TextView per entry that
 * shows the entry's title.
 */
package com.ixlelor.bluecollarloan.ui.search.previous;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.view.flowlayout.FlowLayout;
import com.ixlelor.bluecollarloan.view.flowlayout.TagAdapter;

import java.util.List;

public class HotTagAdapter extends TagAdapter<SearchPreviousResponse> {

    public HotTagAdapter(List<SearchPreviousResponse> realDatas) {
        super(realDatas);
    }

    @Override
    public View getView(FlowLayout parent, int position, SearchPreviousResponse data) {
        return createTagView(parent, position, data);
    }

    public View createTagView(FlowLayout container, int position, SearchPreviousResponse item) {
        // Returns null without a container, because inflation needs the container's context.
        if (container == null) {
            return null;
        }

        TextView view = (TextView) LayoutInflater.from(container.getContext()).inflate(R.layout.item_search_hot_tag, container, false);
        // A null entry still yields a tag view, showing the layout's default text.
        if (item != null) {
            view.setText(item.title);
        }

        return view;
    }
}
