/*
 * Backs the grid of installment counts as single-choice radio buttons, tracking both the chosen
 * value and its position. Each getView checks the button whose option equals selectedCount and
 * records that position. A click notifies the listener and checks the new button. It then unchecks
 * the old button directly, or rebuilds the grid if that button cannot be found, and finally stores
 * the new choice.
 */
package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;

import com.ixlelor.bluecollarloan.R;

/**
 * 展示可以分期的期数
 * <p>
 */
public class InstallmentOptionAdapter extends BaseAdapter {

    /**
     * selectedCount is an option value and selectedIndex its grid position (-1 while no option
     * matches); the two must change together.
     */
    private GridView gridView;
    private int[] options;
    private OnOptionSelectedListener listener;
    /**
     * Starts as the constructor's default even if no option equals it, and getSelectedCount
     * returns it unchanged.
     */
    private int selectedCount;
    private int selectedIndex = -1;

    public InstallmentOptionAdapter(GridView gridView, int[] options, int defaultSelected) {
        this.gridView = gridView;
        this.options = options;
        this.selectedCount = defaultSelected;
    }

    public int getSelectedCount() {
        return selectedCount;
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.length;
    }

    @Override
    public Object getItem(int position) {
        // Items are only positions. The values themselves are read from options in getView.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        if (options == null || options.length == 0) {
            convertView = new View(parent.getContext());
            return convertView;
        }
        // A new view is inflated on each call rather than reusing convertView.
        view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_wallet_borrow_installment_option, parent, false);
        final RadioButton radioButton = (RadioButton) view.findViewById(R.id.mRb);
        final int option = options[position];
        radioButton.setText(option + "期");

        if (option == selectedCount) {
            radioButton.setChecked(true);
            selectedIndex = position;
        } else {
            radioButton.setChecked(false);
        }
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener fires on every click, before selectedCount changes, and even when
                // the option is already chosen.
                if (listener != null) {
                    listener.onOptionSelected(option);
                }

                if (selectedIndex != position) {
                    if (!radioButton.isChecked()) {
                        radioButton.setChecked(true);
                    }
                    // getChildAt returns null for selectedIndex -1 or for a position with no child
                    // view, and that case takes the rebuild branch.
                    View childView = gridView.getChildAt(selectedIndex);
                    if (childView == null || childView.findViewById(R.id.mRb) == null) {
                        // 找不到之前选中的RadioButton时刷新整个列表
                        notifyDataSetChanged();
                    } else {
                        ((RadioButton) childView.findViewById(R.id.mRb)).setChecked(false);
                    }
                    // The rebuild requested above redraws on a later layout pass, after these
                    // fields are set, so it checks the new option.
                    selectedIndex = position;
                    selectedCount = option;
                }
            }
        });


        return view;
    }

    /**
     * Implemented by ConfirmBorrowInfoActivity to refresh the shown monthly payment.
     */
    interface OnOptionSelectedListener {
        void onOptionSelected(int selectedCount);
    }

    public void setOnOptionSelectedListener(OnOptionSelectedListener listener) {
        this.listener = listener;
    }
}
