/*
 * Shows bank cards in a RecyclerView and reports taps to a listener. Each row view is inflated
 * once per holder and filled in onBindViewHolder from the card at its position. The holder keeps
 * that position so its click handler can look the same card up in the list. The list is held by
 * reference, so changes the caller makes to it show up here.
 */
package com.ixlelor.bluecollarloan.ui.wallet.mycards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.tools.ImageUtils;

import java.util.ArrayList;

public class BankCardAdapter extends RecyclerView.Adapter {

    private ArrayList<BankCard> cards;
    private OnCardSelectListener listener;
    /**
     * Overwritten on every bind, so it holds only the most recently bound card, not the tapped
     * one.
     */
    private BankCard bankCard;

    public BankCardAdapter(ArrayList<BankCard> cards) {
        this.cards = cards;
    }

    public void setOnCardSelectListener(OnCardSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_bank_card, parent, false);
        return new CardViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CardViewHolder itemHolder = (CardViewHolder) holder;
        bankCard = cards.get(position);
        // Updated on every bind, so a recycled holder's click reports the card it now shows.
        itemHolder.position = position;
        itemHolder.nameText.setText(bankCard.bankName);
        itemHolder.typeText.setText(bankCard.cardType);
        itemHolder.numberText.setText(bankCard.maskedNumber);
        ImageUtils.loadImage(bankCard.backgroundUrl, itemHolder.bgImage);
        ImageUtils.loadImage(bankCard.iconUrl, itemHolder.iconImage);
        itemHolder.rootView.setBackgroundDrawable(ImageUtils.createSelectorDrawable(bankCard.style));
    }

    @Override
    public int getItemCount() {
        // A null list shows as an empty list rather than failing.
        return cards != null ? cards.size() : 0;
    }

    public interface OnCardSelectListener {
        public void onCardSelected(BankCard bankCard);
    }


    private class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private final ImageView iconImage;
        private final TextView nameText, typeText, numberText;
        private final View rootView;
        public final ImageView bgImage;
        public int position;

        public CardViewHolder(View itemView) {
            super(itemView);
            bgImage = (ImageView) itemView.findViewById(R.id.mIvBankBg);
            iconImage = (ImageView) itemView.findViewById(R.id.mIvBankIcon);
            nameText = (TextView) itemView.findViewById(R.id.mTvBankName);
            typeText = (TextView) itemView.findViewById(R.id.mTvBankType);
            numberText = (TextView) itemView.findViewById(R.id.mTvBankNum);
            rootView = itemView.findViewById(R.id.mRlRootView);
            // Clicks are taken on the root row view, the same view that gets the style-based
            // selector background.
            rootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps are ignored until a listener has been set.
            if (listener != null) {
                listener.onCardSelected(cards.get(position));
            }
        }
    }
}
