/*
 * Screen for adding a bank card. On first resume it loads the user's name, masked ID and phone
 * plus the supported bank list, allowing a cached copy, and fills the form. The user then picks a
 * bank and types a card number. Submitting maps the chosen bank name to its code by index and
 * sends a merge-auth request. On success it closes any open MyBankCardsActivity, reloads
 * BorrowCashActivity and finishes itself.
 */
package com.ixlelor.bluecollarloan.ui.wallet.addcard;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.tools.DialogUtils;
import com.ixlelor.bluecollarloan.ui.wallet.cash.BorrowCashActivity;
import com.ixlelor.bluecollarloan.ui.wallet.mycards.MyBankCardsActivity;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;

/**
 * 添加银行卡
 */
public class AddBankCardActivity extends BaseActivity implements TextWatcher, View.OnClickListener, LoadingListener {

    //底按钮
    private Button bottomButton;
    //银行卡提示按钮
    private ImageView cardHintView;
    //手机号提示按钮
    private ImageView mobileHintView;
    //银行类型提示按钮
    private ImageView bankHintView;

    //姓名，身份证，手机号，银行 控件
    private TextView nameView,idNumView,mobileNumView, bankTypeView;
    //银行卡号输入框
    private EditText bankNumInput;
    //手机号，银行类型的容器
    private RelativeLayout mobileContainer,bankContainer;

    //加载器控件
    private LoadingHelper loader;
    //银行卡信息
    private BankCardInfo cardInfo;
    //银行名称数组
    private String[] bankNames;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card);
        setBaseTitleVisibility(true);
        bindViews();
        setupListeners();
    }

    private void bindViews() {
        this.bottomButton = (Button) findViewById(R.id.mBtnBottom);

        this.cardHintView = (ImageView) findViewById(R.id.mIvCardHint);
        this.bankNumInput = (EditText) findViewById(R.id.mEtBankNum);
        this.bankContainer = (RelativeLayout) findViewById(R.id.mRlBankContainer);
        this.bankHintView = (ImageView) findViewById(R.id.mIvBankHint);
        this.bankTypeView = (TextView) findViewById(R.id.mTvBankType);

        this.mobileContainer = (RelativeLayout) findViewById(R.id.mRlMobileContainer);
        this.mobileHintView = (ImageView) findViewById(R.id.mIvMobileHint);
        this.mobileNumView = (TextView) findViewById(R.id.mTvMobileNum);
        this.idNumView = (TextView) findViewById(R.id.mTvIdNum);
        this.nameView = (TextView) findViewById(R.id.mTvName);
        this.loader = (LoadingHelper) findViewById(R.id.mLhAddCardLoader);
    }

    private void setupListeners() {
        setTitle("新增银行卡");



        this.mobileContainer.setOnClickListener(this);
        this.bankContainer.setOnClickListener(this);
        this.cardHintView.setOnClickListener(this);
        this.bankNumInput.setOnClickListener(this);

        this.bankNumInput.addTextChangedListener(this);
        this.bottomButton.setOnClickListener(this);
        this.bottomButton.setBackgroundResource(R.drawable.shape_unclickable_btn_bg);
        this.loader.setListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // cardInfo stays null until the first successful load, so coming back to this screen after
        // a load does not fetch again.
        if (this.cardInfo == null) {
            this.loader.showLoading();
            // A cached copy is used if one exists; onSuccess then fetches again without cache when
            // the response sets skipSession.
            loadCardInfo(UseCacheType.USE_IF_EXIST);
        }
    }

    @Override
    public void onRetryClick() {
        this.loader.showLoading();
        // A retry always goes to the network and never reads the cache.
        loadCardInfo(UseCacheType.DO_NOT);
    }


    /**
     * 加载银行卡信息
     * @param cacheType 缓存策略
     */
    private void loadCardInfo(UseCacheType cacheType) {
        AddBankCardRequest request = new AddBankCardRequest();
        request.setUseCacheType(cacheType);

        NetCallBack callBack = new NetCallBack() {
            @Override
            public void onFailed(int resultCode, String resultInfo, NetSceneBase request) {
                // Before any data has arrived, the loader shows the error in place of the form;
                // once data is on screen, a failed refresh only hides the loader and shows a
                // toast.
                if (cardInfo == null) {
                    loader.showErrorInfo(resultInfo, resultCode);
                } else {
                    loader.hide();
                    BaseActivity.toastShort(resultInfo);
                }
            }
            @Override
            public void onSuccess(JsonResolver responseData, NetSceneBase request) {
                loader.hide();
                // cardInfo is replaced on every success, including a refresh, so fillCardInfo
                // rebuilds bankNames from the newest list.
                AddBankCardActivity.this.cardInfo = ((BankCardListResponse) responseData).cardInfo;
                fillCardInfo();

                if (responseData.skipSession) {

                    AddBankCardRequest uncachedRequest = new AddBankCardRequest();
                    uncachedRequest.setUseCacheType(UseCacheType.DO_NOT);
                    // The refetch reuses this same callback, so its result goes through onSuccess
                    // again and repeats only if that response also sets skipSession.
                    uncachedRequest.doScene(this);

                }
            }
        };
        request.doScene(callBack);
    }

    private void fillCardInfo() {
        this.nameView.setText(cardInfo.userName);
        this.idNumView.setText(cardInfo.maskedCreditId);
        this.mobileNumView.setText(cardInfo.maskedMobile);

        // toArray fills the presized array, giving the picker a String[] in the same order as
        // cardInfo.bankNames and bankCodes.
        this.bankNames = new String[cardInfo.bankNames.size()];
        this.bankNames = cardInfo.bankNames.toArray(this.bankNames);
    }

    @Override
    public void onClick(View view) {
        // Taps on bankNumInput, though it is registered as a click source, match no case and fall
        // to default.
        switch (view.getId()) {
            case R.id.mRlMobileContainer:
                String name = getResources().getString(R.string.wallet_add_card_mobile_hint);
                showHint(name);
                break;
            case R.id.mRlBankContainer:
                showBankPicker();
                break;
            case R.id.mIvCardHint:
                String str = getResources().getString(R.string.wallet_add_card_bank_hint);
                showHint(str);
                break;
            case R.id.mBtnBottom:
                if (isClickTimeOk()) {
                    submitBankCard();
                }
                break;
            default:
                return;
        }
    }

    /**
     * 添加银行卡
     */
    private void submitBankCard() {
        String bankName = bankTypeView.getText().toString().trim();
        //选择银行为空，未选择银行
        if (bankName.equals("请选择银行") || TextUtils.isEmpty(bankName)) {
            toastShort("请选择所属银行");
            return;
        }

        //银行卡号
        String cardNo = bankNumInput.getText().toString().trim();
        if (TextUtils.isEmpty(cardNo)) {
            toastShort("请填写银行卡号");
            return;
        }

        // The shown name is looked up in the loaded list and the code at the same index is sent;
        // for example, picking the second bank sends bankCodes.get(1). Both sides were trimmed, so
        // the match is exact.
        int idx = cardInfo.bankNames.indexOf(bankName);
        if (idx < 0) {
            toastShort("请重新选择所属银行");
            return;
        }

        //银行代码
        String bankType = cardInfo.bankCodes.get(idx);

        showProgress();

        BankCardMergeAuthRequest request = new BankCardMergeAuthRequest();
        NetCallBack callBack = new NetCallBack() {

            @Override
            public void onFailed(int resultCode, String resultInfo, NetSceneBase request) {
                hideProgress();
                BaseActivity.toastLong(resultInfo);
            }

            @Override
            public void onSuccess(JsonResolver responseData, NetSceneBase request) {
                hideProgress();

                BaseActivity myBankActivity = BaseActivity.findActivity(MyBankCardsActivity.class);
                if (myBankActivity != null) {
                    // Closes the card list screen if it is open, while an open BorrowCashActivity
                    // is reloaded in place instead.
                    myBankActivity.finishNoMatterHome();
                }
                BaseActivity borrowCashActivity = BaseActivity.findActivity(BorrowCashActivity.class);
                if(borrowCashActivity != null && borrowCashActivity instanceof BorrowCashActivity){
                    ((BorrowCashActivity) borrowCashActivity).reload();
                }
                finishNoMatterHome();
                // Applies the backward slide animation to this screen's own finish.
                overridePendingTransition(R.anim.slide_previous_enter, R.anim.slide_previous_exit);


            }
        };

        //请求
        request.submit(callBack, bankType, cardNo);
    }

    /**
     * 提示信息
     */
    private void showHint(String hint) {
        DialogUtils.showMessage(this, hint).show();
    }

    /**
     * 展示银行类型选择器
     */
    private void showBankPicker() {
        // bankNames is null until card info has loaded, so taps on the bank row before that do
        // nothing.
        if (bankNames == null) {
            return;
        }

        String title = "请选择所属银行";
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface,int which) {
                // A negative which comes from a dialog button rather than a list item, so only
                // indexes 0 and up set the bank label.
                if (which >= 0) {
                    bankTypeView.setText(bankNames[which].trim());
                }
            }
        };
        DialogUtils.showListDialog(this, title, bankNames, listener).show();
    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
    }

    //判断是否为空，改变按钮背景颜色
    @Override
    public void afterTextChanged(Editable editable) {
        // Only the background changes; the button still takes clicks with an empty field, and
        // submitBankCard reports the missing card number.
        if (this.bankNumInput.length() > 0) {
            this.bottomButton.setBackgroundResource(R.drawable.selector_base_btn_red_bg);
        }else {
            this.bottomButton.setBackgroundResource(R.drawable.shape_unclickable_btn_bg);
        }
    }
}
