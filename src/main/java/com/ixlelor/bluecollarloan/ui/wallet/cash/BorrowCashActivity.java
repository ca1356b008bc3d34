/*
 * Shows the borrowing form. loadCashInfo fetches the loan configuration through BorrowCashScene,
 * and refreshView turns cashInfo into purpose tabs, an amount seek bar in steps of 100 and a bank
 * card row. When there are five or more names, those from the fourth on go into a list dialog
 * opened from the fourth tab. Click handlers return early while cashInfo is null. Submitting maps
 * the checked tab's text back to its sku and fee ids and opens the confirm screen; login and
 * card-picker results come back through onActivityResult.
 */
package com.ixlelor.bluecollarloan.ui.wallet.cash;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.tools.ScreenUtils;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.tools.ImageUtils;
import com.ixlelor.bluecollarloan.ui.wallet.confirm.ConfirmBorrowInfoActivity;
import com.ixlelor.bluecollarloan.ui.wallet.mycards.BankCard;
import com.ixlelor.bluecollarloan.ui.wallet.mycards.MyBankCardsActivity;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BorrowCashActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener, LoadingListener {

    private LoadingHelper loader;
    private RadioGroup tabGroup;
    private RadioButton firstRadio, secondRadio, thirdRadio, otherUseRadio;
    private SeekBar borrowSeekBar;
    private TextView borrowNumText, partnerText, bankNameText, bankEndNumText;
    private RelativeLayout bankLayout;
    private String[] otherUseItems;
    private Button bottomButton;
    private ArrayList<String> productNames, skuIds;
    /**
     * Number of product names from the last refresh; exactly 4 means the fourth tab holds a real
     * name instead of opening the dialog.
     */
    private int productCount;
    /**
     * Id of the last confirmed purpose tab; it is 0 until the first refresh and is re-checked when
     * the purpose dialog closes without a pick.
     */
    private int checkedUseId;

    private ImageView bankIcon;
    private int iconSize;
    private int iconLeftMargin;
    private int iconRightMargin;

    /**
     * Index of the card to borrow to; 0 means no card, which blocks submission.
     */
    private int cardIndex;
    private String bankEndNum, bankName, bankIconUrl;
    /**
     * When true, the next refresh keeps the seek bar where the user left it if it is still in
     * range; it is cleared only when that happens.
     */
    private boolean keepProgress;

    private BorrowCashItem cashInfo;//借款信息

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash);
        setBaseTitleVisibility(true);

        bindViews();
        initViews();

        loader.showLoading();

        // Cached data is accepted here for a fast first paint; retries and reloads always ask with
        // DO_NOT.
        loadCashInfo(UseCacheType.USE_IF_EXIST);
    }

    final private void bindViews() {
        loader = (LoadingHelper) findViewById(R.id.mLhCashLoader);
        partnerText = (TextView) findViewById(R.id.mTvPartner);
        bottomButton = (Button) findViewById(R.id.mBtnBottom);

        bankLayout = (RelativeLayout) findViewById(R.id.mRlBank);
        bankEndNumText = (TextView) findViewById(R.id.mTvBankEndNum);
        bankNameText = (TextView) findViewById(R.id.mTvBankName);
        bankIcon = (ImageView) findViewById(R.id.mIvBankIcon);

        borrowSeekBar = (SeekBar) findViewById(R.id.mSbBorrowNum);
        borrowNumText = (TextView) findViewById(R.id.mTvBorrowNum);

        tabGroup = (RadioGroup) findViewById(R.id.mRgTabs);
        otherUseRadio = (RadioButton) findViewById(R.id.mRbOtherUse);
        thirdRadio = (RadioButton) findViewById(R.id.mRbThird);
        secondRadio = (RadioButton) findViewById(R.id.mRbSecond);
        firstRadio = (RadioButton) findViewById(R.id.mRbFirst);
    }

    final private void initViews() {
        setTitle("借款");

        tabGroup.setOnCheckedChangeListener(this);

        otherUseRadio.setOnClickListener(this);
        bankLayout.setOnClickListener(this);
        bottomButton.setOnClickListener(this);
        loader.setListener(this);
        borrowSeekBar.setOnSeekBarChangeListener(this);

        // Pixel sizes for the bank icon: the add-card state uses iconSize, a bound card twice
        // that.
        iconSize = ScreenUtils.dp2px(this, 20f);
        iconLeftMargin = ScreenUtils.dp2px(this, 16f);
        iconRightMargin = ScreenUtils.dp2px(this, 10f);
    }

    @Override
    public void onRetryClick() {
        loader.showLoading();

        loadCashInfo(UseCacheType.DO_NOT);
    }

    private void loadCashInfo(UseCacheType cacheType) {
        BorrowCashScene scene = new BorrowCashScene();
        scene.setUseCacheType(cacheType);
        scene.doScene(new NetCallBack() {
            @Override
            public void onFailed(int errorCode, String errorStr, NetSceneBase scene) {
                // With nothing shown yet, the failure replaces the page with the error view, whose
                // retry calls onRetryClick; otherwise the old data stays and only a toast appears.
                if (cashInfo == null) {
                    loader.showErrorInfo(errorStr, errorCode);
                } else {
                    loader.hide();

                    BaseActivity.toastShort(errorStr);
                }
            }

            @Override
            public void onSuccess(JsonResolver jsonResolver, NetSceneBase scene) {
                loader.hide();

                cashInfo = ((CashInfoResponse) jsonResolver).cashInfo;

                refreshView();

                // When the response sets skipSession, a second request that bypasses the cache
                // runs with this same callback, so refreshView runs again with the fresh data.
                if (jsonResolver.skipSession) {
                    BorrowCashScene cashInfoScene = new BorrowCashScene();
                    cashInfoScene.setUseCacheType(UseCacheType.DO_NOT);
                    cashInfoScene.doScene(this);
                }
            }
        });
    }

    /**
     * 刷新页面
     */
    private void refreshView() {
        if (cashInfo == null)
            return;
        // skuIds and productNames are filled in the same pass, so index i of one matches index i
        // of the other; goToConfirm relies on this.
        skuIds = new ArrayList<>();
        productNames = new ArrayList<>();
        for (Map.Entry<String, String> entry : cashInfo.skuNames.entrySet()) {
            if (entry != null) {
                skuIds.add(entry.getKey());
                productNames.add(entry.getValue());
            }
        }

        productCount = productNames.size();

        // With three or fewer names, the first three tabs keep their previous texts and the fourth
        // tab is disabled.
        if (productCount <= 3) {
            toastShort("服务器数据异常，请稍候再试");
            otherUseRadio.setEnabled(false);
        } else if (productCount > 3) {
            otherUseRadio.setEnabled(true);
            firstRadio.setText(productNames.get(0));
            secondRadio.setText(productNames.get(1));
            thirdRadio.setText(productNames.get(2));
            if (productCount == 4) {
                otherUseRadio.setText(productNames.get(3));
            } else {
                // For five or more names, those from the fourth on become the dialog items; e.g.
                // seven names give four items, from indexes 3 to 6.
                List<String> otherNameList = productNames.subList(3, productCount);

                otherUseItems = otherNameList.toArray(new String[productCount - 3]);

                String selectedCashUse = otherUseRadio.getText().toString();
                // A purpose picked from the dialog stays only if the new list still has it;
                // otherwise the first tab is checked.
                if (tabGroup.getCheckedRadioButtonId() == R.id.mRbOtherUse) {
                    if (!otherNameList.contains(selectedCashUse)) {
                        tabGroup.check(R.id.mRbFirst);

                        checkedUseId = R.id.mRbFirst;
                    }
                } else {
                    otherUseRadio.setText("其他用途");
                }
            }
        }

        int id = tabGroup.getCheckedRadioButtonId();
        // On the first refresh checkedUseId is still 0, so the first tab is always checked then.
        if (id == -1 || checkedUseId == 0) {
            tabGroup.check(R.id.mRbFirst);

            checkedUseId = R.id.mRbFirst;
        }

        // Server amounts are divided by 100 to get seek bar steps, e.g. maxAmount 3000 gives max
        // 30; integer division drops any remainder below 100.
        int max = cashInfo.maxAmount / 100;
        int min = cashInfo.minAmount / 100;
        int progress = borrowSeekBar.getProgress();
        borrowSeekBar.setMax(max);
        // The old position is kept only after a login or reload asked for it and it lies within
        // min..max; otherwise the default amount is shown.
        if (keepProgress && progress != 0 && progress >= min && progress <= max) {
            borrowSeekBar.setProgress(progress);
            keepProgress = false;
        } else {
            borrowSeekBar.setProgress(cashInfo.defaultAmount / 100);
        }

        // Without login or a card, the row prompts to add a card with the small icon and the
        // inactive button background; cardIndex is set to 0, so submitBorrow still refuses.
        if (!cashInfo.loggedIn || cashInfo.cardIndex == 0) {
            bankEndNumText.setVisibility(View.GONE);
            bankNameText.setText("添加银行卡");
            cardIndex = 0;
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(iconSize, iconSize);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            lp.leftMargin = iconLeftMargin;
            lp.rightMargin = iconRightMargin;
            bankIcon.setLayoutParams(lp);
            bankIcon.setImageResource(R.drawable.icon_add);
            bottomButton.setBackgroundResource(R.drawable.shape_unclickable_btn_bg);
        }

        //if bind card,fill data
        if (cashInfo.loggedIn && cashInfo.cardIndex != 0) {
            cardIndex = cashInfo.cardIndex;
            bankName = cashInfo.bankName;
            bankEndNum = cashInfo.bankEndNum;
            bankIconUrl = cashInfo.bankIconUrl;

            showBankCard();
        }

        partnerText.setText(cashInfo.tips);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mRbOtherUse:
                showUseDialog();
                break;
            case R.id.mRlBank:
                openBankCards();
                break;
            case R.id.mBtnBottom:
                submitBorrow();
                break;
        }
    }

    private void openBankCards() {
        if (cashInfo == null)
            return;
        // Anonymous users go to login first; its result returns through onActivityResult and
        // reloads with the slider position kept.
        if (cashInfo.loggedIn) {
            Intent intent = new Intent(this, MyBankCardsActivity.class);
            // Request code 307 is matched in onActivityResult, where a result code of 307 carries
            // the chosen card.
            startActivityForResult(intent, 307);
        } else {
            startLogin("http://m.app.example/schema/pop/");
        }
    }

    /**
     * 提交借款按钮触发事件
     */
    private void submitBorrow() {
        if (cashInfo == null)
            return;
        //已经登陆，并绑定银行卡
        if (cashInfo.loggedIn && cardIndex != 0) {
            // pocketStatus 1 only shows a waiting toast, 2 goes on to confirmation, and any other
            // value opens activeUrl in a web view.
            switch (cashInfo.pocketStatus) {
                case 1:
                    toastShort("信用钱包正在开通中，请耐心等待~");
                    break;
                case 2:
                    goToConfirm();
                    break;
                default:
                    startWebView(cashInfo.activeUrl);
                    break;
            }
        } else {
            toastShort("请绑定银行卡");
        }
    }

    /**
     * 前往确认借款页面
     */
    private void goToConfirm() {

        // The purpose is read back from the checked tab's label, so the placeholder label, or a
        // label not in productNames, stops here with a toast.
        String cashUse = ((RadioButton) findViewById(tabGroup.getCheckedRadioButtonId())).getText().toString();
        if (TextUtils.isEmpty(cashUse) || "其他用途".equals(cashUse)) {
            toastShort("请重新选择借款用途");
            return;
        }
        int index = productNames.indexOf(cashUse);
        if (index < 0) {
            toastShort("数据异常，请重新打开页面尝试");
            return;
        }
        String sku = skuIds.get(index);
        if (TextUtils.isEmpty(sku)) {
            toastShort("数据异常，请重新打开页面尝试");
            return;
        }

        // Seek bar steps are turned back into server units, e.g. progress 12 gives 1200, which
        // must be nonzero and at least minAmount.
        int cashAmount = borrowSeekBar.getProgress() * 100;
        if (cashAmount == 0 || cashAmount < cashInfo.minAmount) {
            toastShort("请重新选择借款金额");
            return;
        }

        // The fee id is looked up by sku in a separate map from the same response; an empty one
        // stops the flow.
        String feeSku = cashInfo.feeIds.get(sku);
        if (TextUtils.isEmpty(feeSku)) {
            toastShort("数据异常，请重新打开页面尝试");
            return;
        }

        Intent intent = new Intent(this, ConfirmBorrowInfoActivity.class);
        intent.putExtra("wallet_card_index", cardIndex);
        intent.putExtra("wallet_sku_id", sku);
        intent.putExtra("wallet_amount", cashAmount);
        intent.putExtra("wallet_cash_use", cashUse);
        intent.putExtra("fee_id", feeSku);
        startActivityForResult(intent, 327);
    }

    private void showUseDialog() {
        // otherUseItems is built only when there are five or more names, so with four or fewer the
        // dialog never opens.
        if (otherUseItems == null)
            return;
        DialogUtils.buildListDialog(this, "请选择用途", otherUseItems,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A negative index re-checks the previously confirmed tab; a real pick
                        // puts that name on the fourth tab and makes it the confirmed choice.
                        if (which < 0) {
                            tabGroup.check(checkedUseId);
                        } else {
                            otherUseRadio.setText(otherUseItems[which].trim());
                            checkedUseId = otherUseRadio.getId();
                        }
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Dismissing by button or by cancel both re-check the last confirmed tab,
                        // undoing the check on the fourth tab.
                        tabGroup.check(checkedUseId);
                    }
                },
                new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface dialog) {
                        tabGroup.check(checkedUseId);
                    }
                })
                .show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Each step is 100, e.g. progress 15 shows 1500元.
        borrowNumText.setText(progress * 100 + "元");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Dragging below the minimum snaps back to minAmount / 100 steps, and a toast states the
        // minimum.
        if (seekBar.getProgress() < cashInfo.minAmount / 100) {
            borrowSeekBar.setProgress(cashInfo.minAmount / 100);
            toastShort("借款金额不能低于" + cashInfo.minAmount + "元");
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Checking "other" leaves checkedUseId unchanged until a dialog item is picked. With
        // exactly four products "other" carries the fourth name, which stays.
        if (checkedId != otherUseRadio.getId()) {
            if (productCount != 4)
                otherUseRadio.setText("其他用途");
            checkedUseId = checkedId;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After a successful login the data is fetched again without cache, and keepProgress asks
        // refreshView to keep the slider position.
        if (isResult4LoginSuccess(requestCode,resultCode)) {
            loader.showLoading();
            keepProgress = true;
            loadCashInfo(UseCacheType.DO_NOT);
        } else if (requestCode == 307) {
            if (resultCode == 307) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    return;
                }
                BankCard card = bundle.getParcelable("bank_data");
                if (card != null) {
                    cardIndex = card.index;
                    bankName = card.bankName;
                    // Only the last four characters of the masked number are shown.
                    bankEndNum = card.maskedNumber.substring(card.maskedNumber.length() - 4, card.maskedNumber.length());
                    bankIconUrl = card.iconUrl;

                    showBankCard();
                }
            }
        }
    }

    /**
     * Unlike onRetryClick, reload shows no loading view and keeps the slider position.
     */
    public void reload() {
        keepProgress = true;
        loadCashInfo(UseCacheType.DO_NOT);
    }

    private void showBankCard() {
        bankNameText.setText(bankName);
        bankEndNumText.setVisibility(View.VISIBLE);
        bankEndNumText.setText("尾号" + bankEndNum);
        // A bound card uses an icon twice the add-card size, and the button switches to the active
        // background.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(2 * iconSize, 2 * iconSize);
        lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
        lp.leftMargin = iconLeftMargin;
        lp.rightMargin = iconRightMargin;
        bankIcon.setLayoutParams(lp);
        ImageUtils.loadImage(bankIconUrl, bankIcon);
        bottomButton.setBackgroundResource(R.drawable.selector_base_btn_red_bg);
    }
}
