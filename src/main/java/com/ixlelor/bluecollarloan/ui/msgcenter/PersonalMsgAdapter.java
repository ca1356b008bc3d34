/*
 * Backs the message list: it holds the rows the activity supplies, binds each to a row layout, and
 * forwards row taps to an ItemListener. setMessages replaces the list, appendMessages extends it
 * in place, and both repaint every row. Each holder records the position it was last bound to, and
 * its click handlers look up the row at that position in the current list. destroySelf drops the
 * list and listener, after which the adapter reports no rows and ignores clicks.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.Destroyable;
import com.ixlelor.bluecollarloan.tools.DateUtil;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;

import java.util.ArrayList;
import java.util.List;

public class PersonalMsgAdapter extends RecyclerView.Adapter implements Destroyable {
    private List<MessageItem> messages;
    private ItemListener itemListener;

    public PersonalMsgAdapter(List<MessageItem> messages) {
        this.messages = messages;
    }

    /**
     * Keeps the caller's list object itself, so a later append adds to that same object. null is
     * allowed and shows no rows.
     */
    public void setMessages(List<MessageItem> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    public void appendMessages(List<MessageItem> messages) {
        // A null or empty page changes nothing. A new list is created only when none is held.
        if (!ObjectUtil.isEmpty(messages)) {
            if (this.messages == null)
                this.messages = new ArrayList<>();
            this.messages.addAll(messages);
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View rootView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_personal_msg, parent, false);
        return new MyViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (null != messages) {
            final MyViewHolder myViewHolder = (MyViewHolder) holder;
            // Stored for the click handlers, which read the row at this index when tapped.
            myViewHolder.position = position;
            MessageItem message = messages.get(position);
            // A null entry leaves the holder's views as they were.
            if (message != null) {
                ImageUtils.loadImage(message.imgUrl, myViewHolder.mIvMsgPic);
                myViewHolder.mTvMsgDes.setText(message.detail);
                myViewHolder.mTvMsgTime.setText(DateUtil.formatRelativeTime(message.createTime));
                myViewHolder.mTvMsgTitle.setText(message.title);
                // loadImage is still called for an empty url, but the image view is then hidden,
                // so an empty or null url shows no picture.
                if(TextUtils.isEmpty(message.imgUrl)){
                    myViewHolder.mIvMsgPic.setVisibility(View.GONE);
                }else{
                    myViewHolder.mIvMsgPic.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return messages == null ? 0 : messages.size();
    }

    public void setItemListener(ItemListener itemListener) {
        this.itemListener = itemListener;
    }

    @Override
    public void destroySelf() {
        itemListener = null;
        messages = null;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        @BindView(R.id.mTvMsgTime)
        TextView mTvMsgTime;
        @BindView(R.id.mTvMsgTitle)
        TextView mTvMsgTitle;
        @BindView(R.id.mIvMsgPic)
        ImageView mIvMsgPic;
        @BindView(R.id.mTvMsgDes)
        TextView mTvMsgDes;
        @BindView(R.id.mLlMsgContainer)
        LinearLayout mLlMsgContainer;

        int position;

        public MyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mLlMsgContainer.setOnClickListener(this);
            mLlMsgContainer.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The bounds check covers a position recorded before the list shrank or was dropped by
            // destroySelf.
            if (itemListener != null && messages != null && position < messages.size()) {
                itemListener.onItemClick(position, messages.get(position));
            }
        }

        @Override
        public boolean onLongClick(View v) {
            boolean result = false;
            if (itemListener != null && messages != null && position < messages.size()) {
                // Returning true only when a listener received the press tells the view that the
                // long click was handled.
                result = true;
                itemListener.onItemLongClick(position, messages.get(position));
            }
            return result;
        }
    }

    public interface ItemListener {
        void onItemClick(int index, MessageItem message);

        void onItemLongClick(int index, MessageItem message);
    }
}
