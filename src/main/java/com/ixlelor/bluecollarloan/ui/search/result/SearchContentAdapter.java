/*
 * Shows search result items in a RecyclerView and keeps the caller's list by reference. setItems
 * replaces the list and appendItems adds to it, and both redraw the whole list. onBindViewHolder
 * fills each holder and splits the price string into currency sign, amount and remainder across
 * three TextViews. It also stores the position in the holder, which later reads that value on a
 * click to report the item to OnItemClickListener. destroySelf drops the list and the listener;
 * after that the count is zero and clicks do nothing.
 */
package com.ixlelor.bluecollarloan.ui.search.result;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.Destroyable;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 搜索结果列表的 RecyclerView 适配器<p/>
 *
 */
public class SearchContentAdapter extends RecyclerView.Adapter implements Destroyable {

    /**
     * May be null, in which case getItemCount returns 0 and binding does nothing. Because the
     * reference is stored as given, appendItems also adds into the caller's list.
     */
    private List<SearchResultItem> items;

    public SearchContentAdapter(List<SearchResultItem> items) {
        this.items = items;
    }

    /**
     * Passing null is allowed and shows an empty list.
     */
    public void setItems(List<SearchResultItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * A null or empty batch does nothing and causes no redraw; otherwise the whole list is
     * redrawn, not only the new range.
     */
    public void appendItems(List<SearchResultItem> items) {
        if (!ObjectUtil.isEmpty(items)) {
            if (this.items == null) {
                this.items = new ArrayList<>();
            }
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the item view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_search_product_result, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (items == null) {
            return;
        }
        // Guards against a bind arriving for a position the current list no longer has, for
        // example after setItems with a shorter list.
        if (position < 0 || position >= items.size()) {
            return;
        }
        final SearchResultItem item = items.get(position);
        if (item == null) {
            return;
        }
        MyViewHolder viewHolder = (MyViewHolder) holder;
        //记录 position
        viewHolder.position = position;
        viewHolder.mTvProductTitle.setText(item.title);
        viewHolder.mTvProductSubTitle.setText(item.subTitle);
        final String price = item.price;
        //拆分价格：货币符号、金额、其余部分
        try {
            // The full-width yen sign is turned into ¥ so that a single indexOf finds either form.
            String tempPrice = price.replaceAll("￥", "¥");
            int preIndex = tempPrice.indexOf("¥");
            // The amount ends at the first '.', or at the first 'x' if there is no '.'. For
            // "￥12.50/月" this gives preIndex 0 and index 3, which splits into "¥", "12" and
            // ".50/月". For "¥300x12期", index is 4, which gives "¥", "300" and "x12期".
            int index = tempPrice.indexOf(".");
            if (index == -1) {
                index = tempPrice.indexOf("x");
            }
            //如果index = -1，抛出 java.lang.StringIndexOutOfBoundsException 异常
            if (preIndex < 0 || index < 0 || preIndex > index) {
                // Without a ¥, without a split character, or with ¥ after it, the whole text goes
                // in the first view. The other two are cleared because a recycled holder would
                // otherwise still show the previous item's parts.
                viewHolder.mTvPreUnit.setText(tempPrice);
                viewHolder.mTvMidPrice.setText("");
                viewHolder.mTvEndSplitNum.setText("");
            } else {
                viewHolder.mTvPreUnit.setText(tempPrice.substring(0, preIndex + 1));
                viewHolder.mTvMidPrice.setText(tempPrice.substring(preIndex + 1, index));
                viewHolder.mTvEndSplitNum.setText(tempPrice.substring(index, tempPrice.length()));
            }
        } catch (Exception e) {
            // Reached for example when price is null and replaceAll throws; the raw price goes in
            // the first view and the rest are cleared as above.
            viewHolder.mTvPreUnit.setText(price);
            viewHolder.mTvMidPrice.setText("");
            viewHolder.mTvEndSplitNum.setText("");
        }
        //图片
        ImageUtils.loadImage(item.imageUrl, viewHolder.mIvProductImg);
        //图标
        if (item.layerHidden) {
            // INVISIBLE keeps the icon's space in the layout. Both branches are needed, since a
            // recycled holder keeps whatever visibility it had before.
            viewHolder.mIvProductLayer.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.mIvProductLayer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    //listener
    public interface OnItemClickListener {
        /**
         * Gets the position and the item at the moment of the click.
         */
        void onItemClick(int position, SearchResultItem resultItem);
    }

    /**
     * While null, clicks are ignored.
     */
    private OnItemClickListener listener;

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Not static, so it can read the adapter's listener and items when clicked.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * 标识点击条目
         */
        public int position;
        //item rootView
        @BindView(R.id.mSearchItemRootView)
        LinearLayout mSearchItemRootView;
        //搜索结果 图片
        @BindView(R.id.mIvProductImg)
        ImageView mIvProductImg;
        //搜索结果 标题
        @BindView(R.id.mTvProductTitle)
        TextView mTvProductTitle;
        //搜索结果 副标题
        @BindView(R.id.mTvProductSubTitle)
        TextView mTvProductSubTitle;
        //¥ 单位
        @BindView(R.id.mTvPreUnit)
        TextView mTvPreUnit;
        //产品价格
        @BindView(R.id.mTvMidPrice)
        TextView mTvMidPrice;
        //价格其余部分
        @BindView(R.id.mTvEndSplitNum)
        TextView mTvEndSplitNum;
        //图标
        @BindView(R.id.mIvProductLayer)
        ImageView mIvProductLayer;
        //标签容器
        @BindView(R.id.mLlProductTagContainer)
        LinearLayout mLlProductTagContainer;

        public MyViewHolder(View itemView) {
            super(itemView);
            //ButterKnife
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.mSearchItemRootView)
        @Override
        public void onClick(View v) {
            // Checks items for null because destroySelf may have cleared it. The stored position
            // comes from the last bind, so it is tested against the current size.
            if (listener != null && items != null && position < items.size()) {
                listener.onItemClick(position, items.get(position));
            }
        }
    }

    @Override
    public void destroySelf() {
        // Does not call notifyDataSetChanged; getItemCount simply returns 0 from the next query.
        listener = null;
        items = null;
    }
}
