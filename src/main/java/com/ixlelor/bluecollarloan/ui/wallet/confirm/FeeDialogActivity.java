/*
 * Shows the repayment schedule for one installment choice: the monthly payment above a vertical
 * list of per-period rows. Both values come from the intent sent by ConfirmBorrowInfoActivity. The
 * close icon finishes the page, and neither opening nor closing plays a transition animation.
 */
package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.view.CustomImageView;

import java.util.ArrayList;

public class FeeDialogActivity extends Activity {

    private CustomImageView closeIcon;
    private RecyclerView feeList;
    private ArrayList<RepayItem> repayList;
    private TextView monthPayView;
    private String monthPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fee_dialog);


        feeList = (RecyclerView) findViewById(R.id.mRvFeeDetail);
        monthPayView = (TextView) findViewById(R.id.mTvMonthPay);
        closeIcon = (CustomImageView) findViewById(R.id.mIvClose);
        closeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // readIntent must run before showFeeDetail, which reads the fields it sets.
        readIntent();
        showFeeDetail();
    }

    public void readIntent() {
        Intent intent = getIntent();
        monthPay = intent.getStringExtra("month_pay");
        repayList = intent.getParcelableArrayListExtra("repay_list");
    }

    private void showFeeDetail() {
        // If either extra is missing, the list stays empty and the payment label keeps its layout
        // text.
        if (repayList != null && !TextUtils.isEmpty(monthPay)) {
            monthPayView.setText(monthPay + "元");
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            feeList.setLayoutManager(layoutManager);

            FeeDetailAdapter adapter = new FeeDetailAdapter(repayList);
            feeList.setAdapter(adapter);
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so the closing transition is also suppressed.
        overridePendingTransition(0, 0);
    }
}
