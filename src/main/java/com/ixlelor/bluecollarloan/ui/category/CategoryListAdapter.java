/*
 * Draws the left category list and marks the row at selectedPosition as selected. Callers move the
 * highlight with setSelectedPosition, which redraws the visible rows.
 */
package com.ixlelor.bluecollarloan.ui.category;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseListAdapter;

/**
 * Description: 侧边栏类别数据
 */

public class CategoryListAdapter extends BaseListAdapter<CategoryGroup> {

    /**
     * Starts at 0, so the first row is highlighted before any tap.
     */
    private int selectedPosition = 0;

    public CategoryListAdapter(Activity activity) {
        super(activity);
    }

    /**
     * 选中的索引号
     */
    public void setSelectedPosition(int selectedPostion) {
        // There is no range check: a position outside the list matches no row, so nothing is
        // highlighted.
        this.selectedPosition = selectedPostion;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(activity,
                    R.layout.item_category_left_list, null);
            holder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.mRlCategoryListItem);
            // 标题
            holder.titleView = ((TextView) convertView.findViewById(R.id.mTvCategoryListItemTitle));
            // 右侧蓝线
            holder.blueLine = convertView.findViewById(R.id.mVCategoryListItemBlueLine);
            // 下方灰线
            holder.grayLine = convertView.findViewById(R.id.mVCategoryListItemGrayLine);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CategoryGroup group = getItem(position);
        holder.titleView.setText(group.title);
        // Enabled and selected state both follow the position == selectedPosition test, so any
        // state-based styling in the row layout tracks the highlight.
        holder.itemLayout.setEnabled(selectedPosition == position);
        holder.titleView.setSelected(selectedPosition == position);
        // The blue marker and the gray divider never show together. The selected row shows only
        // the blue line and every other row only the gray one. INVISIBLE keeps the space, so row
        // height does not change.
        holder.blueLine.setVisibility(selectedPosition == position ? View.VISIBLE
                : View.INVISIBLE);
        holder.grayLine.setVisibility(selectedPosition != position ? View.VISIBLE
                : View.INVISIBLE);
        return convertView;
    }

    class ViewHolder {
        private RelativeLayout itemLayout;
        private TextView titleView;
        private View blueLine;
        private View grayLine;
    }
}
