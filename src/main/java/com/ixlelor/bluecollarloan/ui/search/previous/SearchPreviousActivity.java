/*
 * Search entry screen with a keyword box, the stored search history and a row of hot words fetched
 * from the network. The keyboard search key, the search button, a history row and a hot tag
 * without a link all lead to submitKeyword. submitKeyword trims the input, falls back to the
 * configured default keyword when the input is empty, and hands off to startResult. startResult
 * records typed keywords in SearchHistory, launches SearchResultActivity with the keyword and
 * finishes this screen. onDestroy then persists the history.
 */
package com.ixlelor.bluecollarloan.ui.search.previous;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.AppPreferences;
import com.ixlelor.bluecollarloan.base.BaseActivity;
import com.ixlelor.bluecollarloan.network.NetCallBack;
import com.ixlelor.bluecollarloan.network.NetSceneBase;
import com.ixlelor.bluecollarloan.network.base.JsonResolver;
import com.ixlelor.bluecollarloan.network.cache.UseCacheType;
import com.ixlelor.bluecollarloan.tools.ObjectUtil;
import com.ixlelor.bluecollarloan.tools.ViewUtils;
import com.ixlelor.bluecollarloan.ui.search.engine.SearchResultActivity;
import com.ixlelor.bluecollarloan.view.CustomImageView;
import com.ixlelor.bluecollarloan.view.InnerListView;
import com.ixlelor.bluecollarloan.view.flowlayout.FlowLayout;
import com.ixlelor.bluecollarloan.view.flowlayout.TagFlowLayout;

import java.util.HashMap;
import java.util.List;

/**
 * 商品搜索
 */

public class SearchPreviousActivity extends BaseActivity implements View.OnClickListener {

    @BindView(R.id.mIvReturn)
    CustomImageView mIvReturn;

    @BindView(R.id.mEtInputText)
    EditText mEtInputText;

    @BindView(R.id.mIvDeleteIcon)
    ImageView mIvDeleteIcon;

    @BindView(R.id.mTvSearchClick)
    TextView mTvSearchClick;

    // 底部搜索历史记录
    @BindView(R.id.mRlHistorySearchContainer)
    RelativeLayout mRlHistorySearchContainer;
    @BindView(R.id.mLlClearHistory)
    LinearLayout mLlClearHistory;
    @BindView(R.id.mLvHistorySearch)
    InnerListView mLvHistorySearch;

    // 热搜
    @BindView(R.id.mTvHotSearchTitle)
    TextView mTvHotSearchTitle;
    @BindView(R.id.mFlowTagContainer)
    TagFlowLayout mFlowTagContainer;

    // 检索框默认文字和不为空则跳转的关键字
    private String defaultKeyword = "";
    /**
     * Both come from AppPreferences' search params, index 0 for the hint and index 1 for the
     * default keyword; the hint also becomes the result title when the default keyword is used.
     */
    private String hintText = "";

    private HistoryAdapter historyAdapter;

    /**
     * Set by the network callback; the tag click listener indexes it by position, so it must be
     * the same list given to HotTagAdapter.
     */
    private List<SearchPreviousResponse> hotWords;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_search);
        setBaseTitleVisibility(false);
        ButterKnife.bind(this);

        initSearchViews();
        // Loads hot words with UseCacheType.DO_NOT; onFailed does nothing, so on failure the hot
        // section stays as the layout sets it.
        loadHotWords(UseCacheType.DO_NOT);
    }

    private void initSearchViews() {
        String[] searchParams = AppPreferences.getInstance().getSearchParams();
        hintText = searchParams[0];
        defaultKeyword = searchParams[1];
        mEtInputText.setHint(hintText);
        showSoftKeyBoard(mEtInputText, 300L);

        // The delete icon is shown by hand because this setText runs before the TextWatcher below
        // is registered.
        String lastKey = getIntent().getStringExtra("search_last");
        if (!TextUtils.isEmpty(lastKey)) {
            mEtInputText.setText(lastKey);
            ViewUtils.focusAndSelectEnd(mEtInputText);
            mIvDeleteIcon.setVisibility(View.VISIBLE);
        }

        historyAdapter = new HistoryAdapter();

        // Hides the history block when nothing is stored.
        updateHistoryVisibility();

        mLvHistorySearch.setAdapter(historyAdapter);

        mLvHistorySearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (historyAdapter != null) {
                    // History rows go through submitKeyword like typed text, so they are trimmed
                    // and moved back to the top of the history.
                    String keyword = historyAdapter.getKeywordAt(position);
                    submitKeyword(keyword);
                }
            }
        });

        mEtInputText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = mEtInputText.getText().toString();
                    submitKeyword(keyword);
                    handled = true;
                }
                return handled;
            }
        });

        mEtInputText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // INVISIBLE keeps the icon's space reserved, so the layout does not shift as text
                // comes and goes.
                mIvDeleteIcon.setVisibility(TextUtils.isEmpty(s) ? View.INVISIBLE : View.VISIBLE);
            }
        });

    }

    private void updateHistoryVisibility() {
        if (historyAdapter != null && historyAdapter.getCount() > 0) {
            if (mRlHistorySearchContainer.getVisibility() != View.VISIBLE) {
                mRlHistorySearchContainer.setVisibility(View.VISIBLE);
            }
        } else {
            // An empty history keeps its space reserved, as INVISIBLE rather than GONE.
            if (mRlHistorySearchContainer.getVisibility() != View.INVISIBLE) {
                mRlHistorySearchContainer.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 加载热词
    private void loadHotWords(UseCacheType cacheType) {
        HotWordsRequest request = new HotWordsRequest();
        request.setUseCacheType(cacheType);
        request.requestHotWords(new NetCallBack() {
            @Override
            public void onSuccess(JsonResolver jsonResolver, NetSceneBase netScene) {
                // The parsed response object is the result here; its items list holds the hot
                // entries.
                SearchPreviousResponse response = (SearchPreviousResponse) jsonResolver;
                hotWords = response.items;
                showHotWords();
            }

            @Override
            public void onFailed(int error, String retMsg, NetSceneBase netScene) {

            }
        });
    }

    private void showHotWords() {
        // The hot title is made visible only here, and only when entries exist.
        if (!ObjectUtil.isEmpty(hotWords)) {
            mTvHotSearchTitle.setVisibility(View.VISIBLE);
            mFlowTagContainer.setMaxLineNum(2);
            mFlowTagContainer.setIsLayoutWithAnim(false);
            mFlowTagContainer.setAdapter(new HotTagAdapter(hotWords));
            mFlowTagContainer.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                @Override
                public boolean onTagClick(View view, int position, FlowLayout parent) {
                    boolean handled = false;
                    if (!ObjectUtil.isEmpty(hotWords)) {
                        // The position indexes hotWords directly and relies on the tags being laid
                        // out in list order.
                        SearchPreviousResponse item = hotWords.get(position);
                        if (item != null) {
                            // An entry with an adUrl opens a web view instead of searching for its
                            // title.
                            if (!TextUtils.isEmpty(item.adUrl)) { // 有效链接，跳转
                                startWebView(item.adUrl);
                            } else { // 无效链接，关键字搜索
                                submitKeyword(item.title);
                            }
                            handled = true;
                        }
                    }
                    return handled;
                }
            });
        }
    }

    @OnClick({R.id.mIvReturn, R.id.mIvDeleteIcon, R.id.mTvSearchClick, R.id.mLlClearHistory})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mIvReturn:
                finishSlippy();
                break;
            case R.id.mIvDeleteIcon:
                // Refocuses the box after clearing it so typing can continue.
                mEtInputText.setText("");
                ViewUtils.focusAndSelectEnd(mEtInputText);
                mIvDeleteIcon.setVisibility(View.INVISIBLE);
                break;
            case R.id.mTvSearchClick:
                String input = mEtInputText.getText().toString();
                submitKeyword(input);
                break;
            case R.id.mLlClearHistory:
                if (historyAdapter != null) {
                    historyAdapter.clearHistory();
                }
                // The history block is hidden even when there is no adapter to clear.
                mRlHistorySearchContainer.setVisibility(View.INVISIBLE);

                break;
        }
    }

    private void submitKeyword(String input) {
        if (input != null) {
            // Trimming first makes whitespace-only input count as empty; for example, "  " becomes
            // "" and the default keyword is used.
            input = input.trim();
        }
        if (TextUtils.isEmpty(input)) { // 未输入关键字
            if (!TextUtils.isEmpty(defaultKeyword)) { // 有效默认关键字
                startResult(defaultKeyword, true);
            } else {
                toastShort("请输入关键词！");
            }
        } else {
            startResult(input, false);
        }
    }

    private void startResult(String input, boolean isDefault) {
        Intent intent = new Intent(this, SearchResultActivity.class);
        if (isDefault) {
            // With the default keyword, the result screen gets the hint as its title and the box
            // is left unchanged.
            intent.putExtra("search_title", hintText);
        } else {
            // Otherwise the box is rewritten with the trimmed keyword before leaving.
            mEtInputText.setText(input);
            ViewUtils.focusAndSelectEnd(mEtInputText);
        }

        // Only typed or picked keywords enter the history; addKeyword ignores blanks and moves
        // repeats to the front.
        if (!isDefault && historyAdapter != null) {
            historyAdapter.addKeyword(input);
        }

        finishActivityByClass(SearchResultActivity.class);
        HashMap<String, String> params = new HashMap<>();
        // The keyword reaches the result screen as the search_keyword entry of the params map
        // passed to startActivity.
        params.put("search_keyword", input);
        startActivity(intent, params);
        finishNoMatterHome();
    }

    @Override
    protected void finalFinish() {
        super.finalFinish();
        // The soft keyboard is hidden as the screen finishes.
        hideSoftKeyBoard(mEtInputText);
    }

    @Override
    public void onDestroy() {
        // Persists the history before teardown; this also drops SearchHistory's cache, so the next
        // HistoryAdapter reloads from preferences.
        SearchHistory.save();
        super.onDestroy();
    }
}
