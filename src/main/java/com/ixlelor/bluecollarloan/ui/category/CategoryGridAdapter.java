/*
 * Fills the right-hand grid with subcategory tiles, each showing a caption and an image loaded
 * through ImageUtils. Rows are recycled through a ViewHolder. Tapping a tile asks the hosting
 * BaseActivity to open the tile's link, passing its title under the key search_big_title.
 */
package com.ixlelor.bluecollarloan.ui.category;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseListAdapter;
import com.ixlelor.bluecollarloan.tools.ImageUtils;

import java.util.HashMap;
import java.util.Map;

public class CategoryGridAdapter  extends BaseListAdapter<CategoryBanner> {

    /**
     * Kept as a Context, but the click handler casts it to BaseActivity, so the Activity passed in
     * must be one or a tap throws ClassCastException.
     */
    private Context context;

    public CategoryGridAdapter(Activity activity) {
        super(activity);
        this.context = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Views are looked up once per inflated row and cached in the tag, so recycled rows reuse
        // the holder instead of searching again.
        if (null == convertView) {
            holder = new ViewHolder();
            convertView = View.inflate(activity, R.layout.item_category_right_gridview, null);
            holder.icon = ((ImageView) convertView.findViewById(R.id.mIvCategoryGridViewImg));
            holder.titleView = ((TextView) convertView.findViewById(R.id.mTvCategoryGridViewText));
            holder.rootView = (LinearLayout) convertView.findViewById(R.id.mLlItemCategoryRoot);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final CategoryBanner banner = getItem(position);
        holder.titleView.setText(banner.title);
        ImageUtils.loadImage(banner.picUrl, holder.icon);

        // The listener is replaced on every bind so that a recycled row opens the banner now at
        // its position, not the one it was first built for.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Map<String, String> exInfoMap = new HashMap<>();
                exInfoMap.put("search_big_title", banner.title);
                ((BaseActivity) context).startWebViewByRouter(banner.adUrl,
                        47, exInfoMap);
            }
        });
        return convertView;
    }

    class ViewHolder {
        public ImageView icon;
        public TextView titleView;
        public LinearLayout rootView;
    }
}
