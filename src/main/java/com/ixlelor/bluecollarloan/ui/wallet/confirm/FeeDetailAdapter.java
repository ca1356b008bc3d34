/*
 * Binds a list of RepayItem rows to a RecyclerView. It inflates item_fee_detail for each row and
 * copies the period, capital and fee strings into that row's three text views.
 */
package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;

import java.util.ArrayList;

/**
 * 还款明细列表：每行显示期数、本金、手续费
 */
public class FeeDetailAdapter extends RecyclerView.Adapter {

    /**
     * The constructor stores the caller's list itself, so later changes to that list show only
     * after the caller notifies the adapter.
     */
    private ArrayList<RepayItem> items;

    public FeeDetailAdapter(ArrayList<RepayItem> items) {
        this.items = items;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_fee_detail, parent, false);
        return new FeeViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FeeViewHolder itemHolder = (FeeViewHolder) holder;
        RepayItem item = items.get(position);
        itemHolder.periodText.setText(item.period);
        itemHolder.capitalText.setText(item.capital);
        itemHolder.feeText.setText(item.fee);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return items != null ? items.size() : 0;
    }

    /**
     * Looks up the three text views once per inflated row, so binding never searches the view tree
     * again.
     */
    private static class FeeViewHolder extends RecyclerView.ViewHolder {
        private final TextView periodText, capitalText, feeText;

        public FeeViewHolder(View itemView) {
            super(itemView);
            periodText = (TextView) itemView.findViewById(R.id.mTvFeePeriod);
            capitalText = (TextView) itemView.findViewById(R.id.mTvFeeCapital);
            feeText = (TextView) itemView.findViewById(R.id.mTvFeeAmount);
        }
    }
}
