/*
 * Lets the user confirm a loan of a fixed amount and then submits the order. The user picks either
 * an installment count from a grid or a short-term day count on a seek bar. onCreate reads the
 * amount, fee id, card index, SKU id and purpose from the intent, shows a loader and fetches a
 * BorrowConfig, using a cached copy if one exists. Once the config has loaded, refreshView fills
 * the page and starts in installment mode. After that, updateBorrowType, the seek bar callbacks
 * and onOptionSelected keep the shown repayment figure in step with the current choice. A protocol
 * overlay can slide in over the page, and the main controls are disabled while it shows.
 */
package com.ixlelor.bluecollarloan.ui.wallet.confirm;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.anim.AnimatorTool;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.tools.DateUtil;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.tools.StringUtils;
import com.ixlelor.bluecollarloan.view.MGridView;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;

import java.util.ArrayList;

/**
 * 确认借款信息
 * <p>
 */
public class ConfirmBorrowInfoActivity extends BaseActivity implements View.OnClickListener, SeekBar.OnSeekBarChangeListener, InstallmentOptionAdapter.OnOptionSelectedListener, LoadingListener {


    /**
     * Chosen tab. It decides whether submit sends an installment count or a day count, and whether
     * showRepayDetail acts at all.
     */
    private boolean isInstallmentMode;
    private int[] installmentOptions;
    /**
     * Used only for the "最大支持N期" label. It is 0 when the list is empty.
     */
    private int maxInstallmentNum;
    private MGridView installmentGrid;
    private LinearLayout installmentTabsContainer;
    private LinearLayout seekBarContainer;
    private LinearLayout agreeProtocol;
    private TextView repayTime;
    private TextView repayDetail;
    private TextView repayNum;
    private TextView repayNumTitle;
    private SeekBar daysSeekBar;
    private TextView borrowDays;
    private LinearLayout installmentTabBg;
    private LinearLayout shortTabBg;
    private TextView useTitleView;
    private TextView borrowNumView;
    private TextView maxSplitView;
    private ImageView installmentIconView;
    private ImageView shortIconView;
    private RelativeLayout installmentTab;
    private RelativeLayout shortTab;
    private Button cancelButton;
    private Button readProtocolButton;
    private Button bottomButton;
    private RelativeLayout protocolBtnsContainer;
    private LoadingHelper loadingHelper;
    private RelativeLayout protocolPageContainer;


    private String walletSkuId;
    /**
     * Read from the intent with a default of 0, and submit treats 0 as missing.
     */
    private int borrowCardIndex;
    private int amount;
    private String feeId;
    /**
     * Null until the first successful response. Several callbacks check it before using it.
     */
    private BorrowConfig borrowConfig;
    private int defaultInstallmentNum;
    private TextView maxDays;
    private String cashUse;
    private InstallmentOptionAdapter installmentAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_borrow_info);

        // Views must be looked up before initListeners attaches handlers to them and before the
        // loader is shown.
        initViews();
        initIntentData();
        initListeners();

        loadingHelper.showLoading();
        // The first load may come from the cache, while a retry later forces the network with
        // DO_NOT.
        requestConfirmInfo(UseCacheType.USE_IF_EXIST);
    }


    private void initViews() {
        loadingHelper = (LoadingHelper) findViewById(R.id.mLhConfirmLoader);
        protocolPageContainer = (RelativeLayout) findViewById(R.id.mRlProtocolPageContainer);

        protocolBtnsContainer = (RelativeLayout) findViewById(R.id.mRlProtocolBtnsContainer);
        readProtocolButton = (Button) findViewById(R.id.mBtnReadProtocol);
        cancelButton = (Button) findViewById(R.id.mBtnCancel);
        bottomButton = (Button) findViewById(R.id.mBtnBottom);

        agreeProtocol = (LinearLayout) findViewById(R.id.mLlAgreeProtocol);
        repayTime = (TextView) findViewById(R.id.mTvRepayTime);
        repayDetail = (TextView) findViewById(R.id.mTvRepayDetail);
        repayNum = (TextView) findViewById(R.id.mTvRepayNum);
        repayNumTitle = (TextView) findViewById(R.id.mTvRepayNumTitle);
        seekBarContainer = (LinearLayout) findViewById(R.id.mLlSeekBarContainer);
        daysSeekBar = (SeekBar) findViewById(R.id.mSbBorrowDays);
        borrowDays = (TextView) findViewById(R.id.mTvBorrowDays);
        shortTabBg = (LinearLayout) findViewById(R.id.mLlBorrowShortTabBg);
        installmentTab = (RelativeLayout) findViewById(R.id.mRlBorrowInstallmentTab);
        installmentIconView = (ImageView) findViewById(R.id.mIvBorrowInstallment);
        borrowNumView = (TextView) findViewById(R.id.mTvBorrowNum);
        useTitleView = (TextView) findViewById(R.id.mTvUseTitle);
        maxSplitView = (TextView) findViewById(R.id.mTvMaxSplit);
        shortTab = (RelativeLayout) findViewById(R.id.mRlBorrowShortTab);
        shortIconView = (ImageView) findViewById(R.id.mIvBorrowShort);
        installmentTabBg = (LinearLayout) findViewById(R.id.mLlBorrowInstallmentTabBg);
        installmentTabsContainer = (LinearLayout) findViewById(R.id.mLlInstallmentTabsContainer);
        installmentGrid = (MGridView) findViewById(R.id.mGvInstallmentOptions);
        maxDays = (TextView) findViewById(R.id.mTvMaxDays);
    }

    private void initIntentData() {
        Intent intent = getIntent();
        borrowCardIndex = intent.getIntExtra("wallet_card_index", 0);

        amount = intent.getIntExtra("wallet_amount", 0);
        feeId = intent.getStringExtra("fee_id");
        walletSkuId = intent.getStringExtra("wallet_sku_id");
        cashUse = intent.getStringExtra("wallet_cash_use");
    }

    private void initListeners() {

        setTitle("确认借款信息");

        loadingHelper.setListener(this);


        daysSeekBar.setOnSeekBarChangeListener(this);
        agreeProtocol.setOnClickListener(this);
        readProtocolButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
        installmentTab.setOnClickListener(this);
        shortTab.setOnClickListener(this);
        repayDetail.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
    }

    @Override
    public void onRetryClick() {
        // Reached from the loader's error view, which only appears while no config has loaded. It
        // bypasses the cache.
        loadingHelper.showLoading();
        requestConfirmInfo(UseCacheType.DO_NOT);
    }

    private void requestConfirmInfo(UseCacheType cacheType) {
        ConfirmBorrowRequest request = new ConfirmBorrowRequest();
        request.setUseCacheType(cacheType);
        request.requestConfirmCase(new NetCallBack() {
            @Override
            public void onFailed(int errorCode, String errorMsg, NetSceneBase baseScene) {
                // With no config the page has nothing to show, so the loader becomes an error view
                // with a retry. If an earlier config is already on screen, the failure is only
                // toasted.
                if (borrowConfig == null) {
                    loadingHelper.showErrorInfo(errorMsg, errorCode);
                } else {
                    loadingHelper.hide();
                    toastShort(errorMsg);
                }
            }

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase baseScene) {
                loadingHelper.hide();
                borrowConfig = ((ConfirmBorrowResponse) response).borrowConfig;
                // When the response sets skipSession, a fresh network request is sent. The page is
                // still drawn now from this response and drawn again when that request returns.
                if (response.skipSession) {
                    requestConfirmInfo(UseCacheType.DO_NOT);
                }
                refreshView();
            }
        }, String.valueOf(amount), feeId);
    }

    /**
     * Rebuilds the page from borrowConfig and the intent values. It does nothing if any of them is
     * missing, and it stops after the amount lines with a toast if the installment list is absent.
     */
    private void refreshView() {
        if (borrowConfig == null || TextUtils.isEmpty(walletSkuId) || TextUtils.isEmpty(cashUse) || amount == 0) {
            return;
        }
        useTitleView.setText(cashUse);
        String formatAmount = StringUtils.formatAmount(String.valueOf(amount));
        borrowNumView.setText(formatAmount);
        installmentOptions = borrowConfig.fqList;
        if (installmentOptions == null) {
            toastShort("数据异常，请稍后重新打开页面尝试");
            return;
        }
        if (installmentOptions.length == 0) {
            maxInstallmentNum = 0;
        } else {
            // The last entry is shown as the maximum, so fqList [3, 6, 12] shows 12 periods.
            maxInstallmentNum = installmentOptions[installmentOptions.length - 1];
        }

        defaultInstallmentNum = borrowConfig.defaultFqNum;

        // A new adapter is built on each refresh and seeded with the server default, so that
        // option starts checked.
        installmentAdapter = new InstallmentOptionAdapter(installmentGrid, installmentOptions, defaultInstallmentNum);
        installmentAdapter.setOnOptionSelectedListener(this);
        installmentGrid.setAdapter(installmentAdapter);


        maxSplitView.setText("最大支持" + maxInstallmentNum + "期");

        // Max is set before progress because SeekBar clamps progress to the current max. The
        // progress change also runs onProgressChanged, which fills the day and date labels.
        daysSeekBar.setMax(borrowConfig.maxDays);
        daysSeekBar.setProgress(borrowConfig.defaultDays);
        maxDays.setText("最长支持" + borrowConfig.maxDays + "天");

        // Every refresh returns the page to installment mode.
        updateBorrowType(true);
    }

    /**
     * Switches the two tabs' icons, backgrounds and panels, then recomputes repayNum for the
     * chosen mode. Installment mode reads installmentAdapter, so refreshView must have built it
     * first.
     */
    private void updateBorrowType(boolean isInstallment) {
        isInstallmentMode = isInstallment;

        installmentIconView.setSelected(isInstallment);
        if (isInstallment) {
            installmentTabsContainer.setVisibility(View.VISIBLE);

            installmentTabBg.setBackgroundResource(R.drawable.shape_wallet_borrow_type_tab_bg_checked);
            repayNumTitle.setText("月供：");
            repayDetail.setVisibility(View.VISIBLE);
            repayTime.setVisibility(View.GONE);

            shortIconView.setSelected(false);
            seekBarContainer.setVisibility(View.GONE);
            shortTabBg.setBackgroundResource(R.drawable.shape_wallet_borrow_type_tab_bg_normal);


            int selectedCount = installmentAdapter.getSelectedCount();
            // Reads the monthly payment for the adapter's current count, so amount 3000 with 6
            // periods reads key 3000_0_6.
            String monthPayNum = borrowConfig.getMonthPay(amount, selectedCount);
            repayNum.setText(monthPayNum + "元");
        } else {
            installmentTabsContainer.setVisibility(View.GONE);

            installmentTabBg.setBackgroundResource(R.drawable.shape_wallet_borrow_type_tab_bg_normal);
            repayNumTitle.setText("还款金额：");
            repayDetail.setVisibility(View.GONE);
            repayTime.setVisibility(View.VISIBLE);
            // Both the last repay date and the fee use the seek bar's current progress as the day
            // count.
            String dayOfMonthAfter = DateUtil.getDayOfMonthAfter(daysSeekBar.getProgress());
            repayTime.setText("最低收取1%的手续费，最后还款日：" + dayOfMonthAfter);

            shortIconView.setSelected(true);
            seekBarContainer.setVisibility(View.VISIBLE);
            shortTabBg.setBackgroundResource(R.drawable.shape_wallet_borrow_type_tab_bg_checked);

            String dayFee = borrowConfig.getDayFee(amount, daysSeekBar.getProgress());
            repayNum.setText(dayFee + "元");
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRlBorrowInstallmentTab:
                // No installments to show until refreshView has built their adapter.
                if (installmentAdapter != null)
                    updateBorrowType(true);
                break;
            case R.id.mRlBorrowShortTab:
                updateBorrowType(false);
                break;
            case R.id.mTvRepayDetail:
                showRepayDetail();
                break;
            case R.id.mLlAgreeProtocol:
                if (isClickTimeOk()) {
                    showProtocolPage();
                }
                break;
            case R.id.mBtnReadProtocol:
                readProtocol();
                break;
            case R.id.mBtnCancel:
            // A tap on the dimmed backdrop closes the overlay the same way the cancel button does.
            // Its click listener is set in showProtocolPage.
            case R.id.mRlProtocolPageContainer:
                if (isClickTimeOk()) {
                    // Controls are re-enabled before the fade starts, so they respond as soon as
                    // the overlay begins to leave.
                    setControlsEnabled(true);
                    AnimatorTool.alphaDismiss(protocolPageContainer, 300, View.GONE, null);
                }
                break;
            case R.id.mBtnBottom:
                submit();
                break;
        }
    }

    /**
     * Acts only in installment mode. It opens FeeDialogActivity with the schedule and monthly
     * payment for the selected count, or shows a toast when no schedule exists for that key.
     */
    private void showRepayDetail() {
        if (isInstallmentMode && borrowConfig != null) {
            int selectedCount = installmentAdapter.getSelectedCount();
            ArrayList<RepayItem> repayList = borrowConfig.getRepayList(amount, selectedCount);
            if (repayList == null) {
                toastShort("数据异常，请重新打开页面尝试");
                return;
            }
            Intent intent = new Intent(this, FeeDialogActivity.class);
            intent.putParcelableArrayListExtra("repay_list", repayList);
            String monthPay = borrowConfig.getMonthPay(amount, selectedCount);
            intent.putExtra("month_pay", monthPay);
            startActivity(intent);
            // With no transition animation, the fee page appears directly over this one.
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Validates the intent values first, then the current choice, and only after that sends the
     * order request.
     */
    private void submit() {
        if (borrowCardIndex == 0 || TextUtils.isEmpty(walletSkuId) || amount == 0) {
            toastShort("数据异常，请重新打开页面尝试");
            return;
        }
        if (borrowConfig == null) {
            return;
        }

        // Holds the installment count in installment mode or the day count in short mode. The
        // request tells them apart by isInstallmentMode.
        int selectedCount;
        if (isInstallmentMode) {
            selectedCount = installmentAdapter.getSelectedCount();
            if (selectedCount == 0) {
                toastShort("请重新选择分期数");
                return;
            }
        } else {
            selectedCount = daysSeekBar.getProgress();
            // A day count below the server minimum is refused here, as well as being snapped back
            // in onStopTrackingTouch.
            if (selectedCount < borrowConfig.minDays) {
                toastShort("请重新选择借款天数");
                return;
            }
        }

        // The progress dialog is hidden in both callbacks.
        showProgress();
        VerifyOrderScene scene = new VerifyOrderScene();
        scene.requestVerifyOrder(new NetCallBack() {
            @Override
            public void onFailed(int errorCode, String errorMsg, NetSceneBase baseScene) {
                hideProgress();
                toastLong(errorMsg);
            }

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase baseScene) {
                hideProgress();
                String url = ((VerifyOrderResponse) response).url;
                // A success without a url is reported as a server error. Otherwise the order
                // continues in a web view.
                if (TextUtils.isEmpty(url)) {
                    toastShort(getString(R.string.error_network_server));
                } else {
                    startWebView(url);
                }
            }
        }, walletSkuId, String.valueOf(amount), borrowCardIndex, isInstallmentMode, selectedCount);

    }

    /**
     * Closes the overlay at once, with no animation, and opens the agreement in a web view when
     * the config has a url.
     */
    private void readProtocol() {
        protocolPageContainer.setVisibility(View.GONE);
        setControlsEnabled(true);
        if (!TextUtils.isEmpty(borrowConfig.protocolUrl))
            startWebView(borrowConfig.protocolUrl);
    }

    /**
     * Slides the button bar up from 110dp below its resting place while the backdrop fades from
     * transparent to translucent black. Both animations run together over 300 ms.
     */
    private void showProtocolPage() {
        float btnHeight = ScreenUtils.dp2px(this, 110.0F);
        ObjectAnimator translationY = ObjectAnimator.ofFloat(protocolBtnsContainer, "translationY", new float[]{btnHeight, 0});

        ObjectAnimator animator = ObjectAnimator.ofInt(protocolPageContainer, "backgroundColor", 0x00000000, 0x55000000);
        // ArgbEvaluator blends each colour channel separately. Plain int interpolation between two
        // packed colours would pass through unrelated colours.
        animator.setEvaluator(new ArgbEvaluator());

        final AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.setDuration(300);
        animatorSet.playTogether(animator, translationY);
        animatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The overlay becomes visible and the page controls are disabled as soon as the
                // animation begins, not when it ends.
                protocolPageContainer.setVisibility(View.VISIBLE);
                setControlsEnabled(false);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // A new set is built on each call, so its listener is removed once the animation
                // finishes.
                animatorSet.removeListener(this);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animatorSet.start();
        // Lets a tap on the backdrop reach onClick, which closes the overlay.
        protocolPageContainer.setOnClickListener(this);
    }

    /**
     * Switches the tab icons, grid, seek bar, agreement row and submit button together as the
     * protocol overlay opens and closes.
     */
    private void setControlsEnabled(boolean enabled) {
        installmentIconView.setEnabled(enabled);
        shortIconView.setEnabled(enabled);
        installmentGrid.setEnabled(enabled);
        daysSeekBar.setEnabled(enabled);
        agreeProtocol.setEnabled(enabled);
        bottomButton.setEnabled(enabled);
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        String dayOfMonthAfter = DateUtil.getDayOfMonthAfter(progress);
        borrowDays.setText(progress + "天");
        repayTime.setText("最低收取1%的手续费，最后还款日：" + dayOfMonthAfter);
        if (borrowConfig == null || progress < borrowConfig.minDays) {
            return;
        }

        String dayFee = borrowConfig.getDayFee(amount, progress);
        repayNum.setText(dayFee + "元");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // On release below the minimum the bar snaps to minDays and a toast appears, so minDays 7
        // and a drag to 3 give 7. That setProgress runs onProgressChanged again, which refreshes
        // the fee.
        if (seekBar.getProgress() < borrowConfig.minDays) {
            seekBar.setProgress(borrowConfig.minDays);
            toastShort("借款天数不能少于" + borrowConfig.minDays + "天");
        }
    }


    @Override
    public void onBackPressed() {
        // Back closes an open protocol overlay before it leaves the page.
        if (protocolPageContainer.getVisibility() == View.VISIBLE) {
            protocolPageContainer.setVisibility(View.GONE);
            setControlsEnabled(true);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onOptionSelected(int selectedCount) {
        if (borrowConfig != null) {
            String monthPayNum = borrowConfig.getMonthPay(amount, selectedCount);
            repayNum.setText(monthPayNum + "元");
        }
    }


}
