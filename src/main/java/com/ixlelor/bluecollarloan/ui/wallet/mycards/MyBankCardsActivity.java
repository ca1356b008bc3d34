/*
 * Screen that lists the user's bank cards and hands one back to the caller. onResume starts a
 * BankCardsScene load whenever no cards are held. The callback either fills the list through
 * showCards or switches the LoadingHelper to its error or empty state. Tapping a card returns it
 * as the activity result and closes the screen. The cards field stays null until a non-empty list
 * arrives, and that is what makes later resumes load again.
 */
package com.ixlelor.bluecollarloan.ui.wallet.mycards;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.ui.wallet.addcard.AddBankCardActivity;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;

import java.util.ArrayList;

/**
 * 银行卡管理
 */
public class MyBankCardsActivity extends BaseActivity implements LoadingListener {

    private RecyclerView cardList;
    private BankCardAdapter adapter;

    private LoadingHelper loadingHelper;

    private ArrayList<BankCard> cards;
    /**
     * True until the first load, which may be served from cache; later reloads go to the network.
     */
    private boolean firstLoad = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_card);
        setBaseTitleVisibility(true);

        bindViews();
        initCardList();
    }

    private void bindViews() {
        cardList = (RecyclerView) findViewById(R.id.mRvCardsList);
        loadingHelper = (LoadingHelper) findViewById(R.id.mLhBankCardLoader);
    }

    private void initCardList(){
        setTitle("我的银行卡");
        loadingHelper.setListener(this);
        cardList.setHasFixedSize(true);
        cardList.setVerticalScrollBarEnabled(false);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        cardList.setLayoutManager(manager);
        cardList.setItemAnimator(new DefaultItemAnimator());
    }

    @Override
    public void onResume() {

        super.onResume();

        // Loads only while no cards are held, so an empty or failed load is tried again on the
        // next resume, while a list that is already shown is kept as is.
        if(cards == null) {

            loadingHelper.showLoading();
            if(firstLoad){
                loadCards(UseCacheType.USE_IF_EXIST);
                firstLoad = false;
            }else{
                loadCards(UseCacheType.DO_NOT);
            }
        }
    }





    @Override
    public void onRetryClick() {
        loadingHelper.showLoading();
        // A retry always bypasses the cache.
        loadCards(UseCacheType.DO_NOT);
    }

    private void loadCards(UseCacheType cache){
        BankCardsScene scene = new BankCardsScene();
        scene.setUseCacheType(cache);
        scene.doScene(new NetCallBack() {

            @Override
            public void onFailed(int tipsId, String tips, NetSceneBase netScene) {
                // With nothing shown yet, the failure replaces the list with the error view and
                // its retry; otherwise the existing list stays and the message is only toasted.
                if(cards == null){
                    loadingHelper.showErrorInfo(tips,tipsId);
                }else{
                    loadingHelper.hide();
                    toastShort(tips);
                }
            }

            @Override
            public void onSuccess(JsonResolver response, NetSceneBase netScene) {

                loadingHelper.hide();
                // The add button is set only after a successful answer, so the screen offers it
                // only once the server has replied.
                setTitleRightParams(true, "text", "新增", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        startActivity(new Intent(MyBankCardsActivity.this,AddBankCardActivity.class));
                    }
                });
                ArrayList<BankCard> cardsList = ((BankCardsResponse)response).cards;

                //session过期重新请求
                if(response.skipSession){
                    BankCardsScene s = new BankCardsScene();
                    s.setUseCacheType(UseCacheType.DO_NOT);
                    // On session expiry the same request is sent again with this callback and
                    // without cache, so the retry's result comes back into this method.
                    s.doScene(this);
                }else if(cardsList == null || cardsList.size() == 0){
                    // Returning here keeps cards null so the next onResume reloads.
                    loadingHelper.showEmptyInfo("您暂未绑定银行卡哦");
                    return;
                }

                cards = cardsList;
                showCards();

            }
        });
    }


    private void showCards(){
        adapter = new BankCardAdapter(cards);
        cardList.setAdapter(adapter);

        adapter.setOnCardSelectListener(new BankCardAdapter.OnCardSelectListener() {
            @Override
            public void onCardSelected(BankCard bankCard) {
                //选中银行卡，返回已选数据
                Bundle b = new Bundle();
                b.putParcelable("bank_data",bankCard);
                // The chosen card travels as a Parcelable under "bank_data" with result code 307,
                // and the calling screen must read it with those same values.
                setResult(307,new Intent().putExtras(b));
                finishSlippy();
            }

        });
    }
}
