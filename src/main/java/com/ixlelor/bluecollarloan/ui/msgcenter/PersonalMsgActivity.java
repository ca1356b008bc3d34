/*
 * Shows the signed-in user's personal messages as a paged list with pull-to-refresh, load-more,
 * and separate login, empty and error states. loadData picks the state from the session.
 * requestMessages then fetches one page through PersonalMsgListScene, starting at offset. Its
 * callback shows cached rows and refetches, shows a hint, or hands the page to updateList, which
 * replaces or appends rows and moves offset. offset, isRequesting, isFirstPage and hasNewPush are
 * shared by the callbacks, the refresh handler and the load-more listener.
 */
package com.ixlelor.bluecollarloan.ui.msgcenter;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.user.UserSession;
import com.ixlelor.bluecollarloan.base.AppLogger;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.base.BaseApp;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.tools.DestroyUtils;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.LoadingListener;
import com.ixlelor.bluecollarloan.view.ptrheader.ClassicHeader;
import com.ixlelor.bluecollarloan.view.recyclerview.CustomRecyclerView;
import com.ixlelor.bluecollarloan.view.recyclerview.DefaultLoadMoreItem;
import com.ixlelor.bluecollarloan.view.recyclerview.LoadMoreItem;
import com.ixlelor.bluecollarloan.view.recyclerview.OnLoadMoreListener;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.List;

public class PersonalMsgActivity extends BaseActivity implements PersonalMsgAdapter.ItemListener, LoadingListener {
    @BindView(R.id.mLoaderMsg)
    LoadingHelper mLoaderMsg;
    @BindView(R.id.mBtnLoginClick)
    Button mBtnLoginClick;
    @BindView(R.id.mLlHintLayer)
    LinearLayout mLlHintLayer;
    @BindView(R.id.mRvMsgContent)
    CustomRecyclerView mRvMsgContent;
    @BindView(R.id.mTvMsgEmpty)
    TextView mTvMsgEmpty;
    @BindView(R.id.mPtrPersonalMsg)
    PtrFrameLayout mPtrPersonalMsg;
    private PersonalMsgAdapter adapter;
    /**
     * The most recent page returned by the server. updateList reads it, and the refresh handler
     * shows it again when isFirstPage is false.
     */
    private List<MessageItem> messages;
    /**
     * Re-read from the launching intent's is_have_new_push extra on every loadData. When true, the
     * first non-empty network page is routed through an automatic refresh instead of being shown
     * directly.
     */
    private boolean hasNewPush = false;
    /**
     * Set to false only by the new-push path, so the next refresh shows the page already fetched
     * instead of sending another request.
     */
    private boolean isFirstPage = true;
    /**
     * Number of rows already shown, and the paging offset sent to the server; 0 means the next
     * reply replaces the list. Example: a first page of 20 rows sets it to 20, so load-more
     * requests offset 20 and appends.
     */
    private int offset = 0;
    /**
     * Reported to the load-more listener so it does not start a second request while one is
     * running.
     */
    private boolean isRequesting = false;
    /**
     * The total the server reports. It starts unbounded so load-more is not capped before the
     * first reply arrives.
     */
    private int maxItemCount = Integer.MAX_VALUE;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_msg);
        ButterKnife.bind(this);

        initViews();
        loadData(true);
    }

    private void initViews() {
        setTitle("消息中心");
        MessageCenterNotifier.setFlagAndNotify(false);
        mLoaderMsg.setListener(this);
        mRvMsgContent.setVerticalLinearLayout();
        in.srain.cube.views.ptr.util.PtrLocalDisplay.init(this);
        ClassicHeader header = new ClassicHeader(this);
        mPtrPersonalMsg.setHeaderView(header);
        mPtrPersonalMsg.addPtrUIHandler(header);
        mPtrPersonalMsg.setPtrHandler(new in.srain.cube.views.ptr.PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                boolean result = false;
                try {
                    result = mRvMsgContent.isOnTop();
                } catch (Exception e) {
                    AppLogger.logError("checkCanDoRefresh----->", "type_caught_exception", e);
                }
                return result;
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                offset = 0;
                // When isFirstPage is false, the new-push path has already fetched the first page
                // into messages. That page is shown without another request, and the flag is
                // restored.
                if (isFirstPage) {
                    onRetryClick();
                } else {
                    isFirstPage = true;
                    updateList(false);
                }
                // The spinner is dismissed after 1200 ms whether or not the request has finished.
                mPtrPersonalMsg.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mPtrPersonalMsg.refreshComplete();
                    }
                }, 1200);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent is needed so loadData reads the new intent's push extra rather than the one
        // the activity was created with.
        setIntent(intent);
        loadData(false);
    }

    private void loadData(boolean isUseCache) {
        hasNewPush = getIntent().getBooleanExtra("is_have_new_push", false);
        if (UserSession.getInstance().isLoggedIn()) {
            hideHintLayer();
            mLoaderMsg.showLoading();
            offset = 0;
            requestMessages(isUseCache ? UseCacheType.USE_IF_EXIST : UseCacheType.DO_NOT);
        } else {
            showLoginHint();
        }
    }

    private void hideHintLayer() {
        if (mLlHintLayer.getVisibility() == View.VISIBLE)
            mLlHintLayer.setVisibility(View.GONE);
    }

    private void showLoginHint() {
        mLoaderMsg.hide();
        mLlHintLayer.setVisibility(View.VISIBLE);
        mBtnLoginClick.setVisibility(View.VISIBLE);
        mTvMsgEmpty.setVisibility(View.GONE);
    }

    private void showEmptyHint() {
        mLoaderMsg.hide();
        mLlHintLayer.setVisibility(View.VISIBLE);
        mBtnLoginClick.setVisibility(View.GONE);
        mTvMsgEmpty.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRetryClick() {
        requestMessages(UseCacheType.DO_NOT);
    }

    private void requestMessages(UseCacheType useCacheType) {
        isRequesting = true;
        PersonalMsgListScene scene = new PersonalMsgListScene();
        ((PersonalMsgListScene) scene.setUseCacheType(useCacheType)).loadMessages(new NetCallBack() {
            @Override
            public void onFailed(int errorCode, String msg, NetSceneBase scene) {
                isRequesting = false;
                // A first-page failure replaces the screen with the loader's error view, whose
                // retry calls onRetryClick. A failed load-more only toasts and marks the list
                // footer as failed; tapping the footer retries from the current offset.
                if (offset == 0) {
                    mLoaderMsg.showErrorInfo(msg, errorCode);
                } else {
                    mLoaderMsg.hide();
                    toastShort(msg);
                    if (null != mRvMsgContent) {
                        mRvMsgContent.setFail();
                    }
                }
            }

            @Override
            public void onSuccess(JsonResolver resolver, NetSceneBase scene) {
                isRequesting = false;
                mLoaderMsg.hide();
                MessageListResponse response = (MessageListResponse) resolver;
                messages = response.items;
                maxItemCount = response.total;
                boolean isEmpty = ObjectUtil.isEmpty(messages);
                // With skipSession set, the rows are shown with isCache true, which keeps offset
                // at 0, and the same page is requested again without cache. An empty result keeps
                // the loader spinning until that second reply. Example: 15 cached rows appear,
                // then the offset-0 network reply replaces them and offset becomes 15.
                if (resolver.skipSession) {
                    if (isEmpty) {
                        mLoaderMsg.showLoading();
                    } else {
                        updateList(true);
                    }
                    requestMessages(UseCacheType.DO_NOT);
                } else if (isEmpty) {
                    // An empty first page shows the empty hint. An empty later page only toasts
                    // the server error text and leaves the existing rows in place.
                    if (offset == 0) {
                        showEmptyHint();
                    } else {
                        toastShort(BaseApp.getInstance().getString(R.string.error_network_server));
                    }
                } else {
                    if (hasNewPush) { //在有新推送的情况下打开此页面 则不显示缓存 直接显示网络数据
                        hasNewPush = false; //只进行一次新推送更新
                        isFirstPage = false;
                        // Nothing is shown here. The auto refresh calls onRefreshBegin, which sees
                        // isFirstPage false and displays this page.
                        mPtrPersonalMsg.autoRefresh(true, 500);
                    } else {
                        updateList(false);
                    }
                }
            }
        }, offset + "");
    }

    private void updateList(boolean isCache) {
        if (mRvMsgContent != null && !isFinishing()) {
            // The adapter and the load-more listener are created once, on the first page that
            // reaches this method.
            if (mRvMsgContent.getAdapter() == null) {
                adapter = new PersonalMsgAdapter(null);
                adapter.setItemListener(this);
                mRvMsgContent.setAdapter(adapter);
            }
            if (mRvMsgContent.getOnLoadMoreListener() == null) {
                mRvMsgContent.setOnLoadMoreListener(new OnLoadMoreListener() {
                    @NonNull
                    @Override
                    public LoadMoreItem getLoadMoreItem() {
                        return new DefaultLoadMoreItem().setEndText("").setMinRootViewHeight(12);
                    }

                    @Override
                    public void onLoadMore() {
                        requestMessages(UseCacheType.DO_NOT);
                    }

                    @Override
                    public boolean isOnRequestData() {
                        return isRequesting;
                    }

                    @Override
                    public void onLoadMoreItemClickWhenFail() {
                        onRetryClick();
                    }
                });
            }

            mRvMsgContent.setMaxContentItemCount(maxItemCount);
            if (offset == 0) {
                adapter.setMessages(messages);
            } else {
                adapter.appendMessages(messages);
            }
            // Cached rows keep offset at 0 so the follow-up network page replaces them. Otherwise
            // offset becomes the adapter's row count, which is where the next page starts.
            offset = isCache ? 0 : adapter.getItemCount();
        }
    }

    @Override
    public void onItemClick(int position, MessageItem message) {
        if (message != null) {
            startWebView(message.url);
        }
    }

    @Override
    public void onItemLongClick(int position, MessageItem message) {
        //do nothing
    }

    @OnClick(R.id.mBtnLoginClick)
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mBtnLoginClick:
                startLogin("http://m.app.example/schema/pop/");
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (isResult4LoginSuccess(requestCode, resultCode)) {
            loadData(false);
        }
    }

    @Override
    public void onDestroy() {
        // The adapter and list are handed to DestroyUtils before the base class tears the activity
        // down. adapter is still null if no page ever reached updateList.
        DestroyUtils.destroy(adapter, mRvMsgContent);
        super.onDestroy();
    }
}
