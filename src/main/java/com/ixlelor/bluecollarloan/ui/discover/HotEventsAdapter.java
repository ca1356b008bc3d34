/*
 * Binds hot events to cards showing a background image, a subtitle and an overlay shown only for
 * expired events, and reports card clicks to a listener. The image size is computed once from the
 * screen width and applied through one LayoutParams object shared by every holder. The list is
 * held by reference, and addItem inserts into it during the fragment's load-more.
 */
package com.ixlelor.bluecollarloan.ui.discover;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.Destroyable;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;

import java.util.List;

public class HotEventsAdapter extends RecyclerView.Adapter implements Destroyable {

    private OnItemClickListener itemClickListener;
    private List<HotEvent> events;
    private float imageWidth = 0, imageHeight = 0;
    private ViewGroup.LayoutParams imageLayoutParams;

    public HotEventsAdapter(List<HotEvent> events) {
        this.events = events;
    }

    public void setData(List<HotEvent> events) {
        // The list is held, not copied, so later changes by the caller show on the next bind.
        this.events = events;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_hotevents, parent, false);
        //控件的宽高总是固定的，仅需确定一次
        if(imageWidth==0)
            imageWidth = ScreenUtils.getScreenWidth()-ScreenUtils.dp2px(parent.getContext(),44);//左右各内缩22
        if(imageHeight==0)
            imageHeight = imageWidth/670*268;//宽高比 670:268
        return new EventViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (events != null) {
            EventViewHolder viewHolder = ((EventViewHolder) holder);
            // The holder keeps its bound position for onClick.
            viewHolder.position = position;
            HotEvent event = events.get(position);
            if (event != null) {
                ImageUtils.loadImage(event.imgUrl, viewHolder.imgBg);
                viewHolder.subTitle.setText(event.detail);
                if (event.isExpired) {
                    viewHolder.imgLayer.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.imgLayer.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return events == null ? 0 : events.size();
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addItem(int position, HotEvent entity) {
        // No notify happens here, so the caller must notify after inserting; with a null list
        // after destroySelf, the insert is ignored.
        if (events != null) {
            events.add(position, entity);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, HotEvent item);
    }

    @Override
    public void destroySelf() {
        itemClickListener = null;
        imageLayoutParams = null;
        // After this, getItemCount returns 0 and binds and clicks do nothing.
        events = null;
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imgBg, imgLayer, iconNext;
        public int position;
        public TextView subTitle, seeDetails;
        public View rootView;

        public EventViewHolder(View itemView) {
            super(itemView);

            rootView = itemView.findViewById(R.id.mRlRootView);

            iconNext = (ImageView) itemView.findViewById(R.id.mIvIconNext);

            seeDetails = (TextView) itemView.findViewById(R.id.mTvSeeDetails);

            subTitle = (TextView) itemView.findViewById(R.id.mTvSubTitle);

            imgLayer = (ImageView) itemView.findViewById(R.id.mIvImageLayer);

            imgBg = (ImageView) itemView.findViewById(R.id.mIvImageBg);

            rootView.setOnClickListener(this);

            // The first holder captures its image's LayoutParams and sizes it, and every later
            // holder reuses that same object for both images.
            if(imageLayoutParams == null){
                imageLayoutParams = imgBg.getLayoutParams();
                imageLayoutParams.width =(int) imageWidth;
                imageLayoutParams.height = (int) imageHeight;
            }
            imgBg.setLayoutParams(imageLayoutParams);
            imgLayer.setLayoutParams(imageLayoutParams);
        }

        @Override
        public void onClick(View v) {
            // position comes from the last bind, and the bounds check drops clicks past the
            // current list.
            if (itemClickListener != null && events != null && position < events.size()) {
                itemClickListener.onItemClick(position, events.get(position));
            }
        }
    }
}
