/*
 * Drawer panel for filtering search results: a price-range header above a list of tab groups, with
 * reset and confirm buttons. It expects a SearchResultActivity host, which onAttach casts to. It
 * calls that host to size the status-bar background, close the drawer and clear pending filters,
 * while tab selections reach the host from FilterTabAdapter clicks. The host supplies groups
 * through setFilterGroups and reads the price bounds back through getLowerPrice and getUpperPrice.
 */
package com.ixlelor.bluecollarloan.ui.search.filter;

import android.app.Activity;
import android.os.Bundle;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseFragment;
import com.ixlelor.bluecollarloan.ui.search.engine.SearchResultActivity;

import java.util.List;

public class SearchFilterFragment extends BaseFragment {
    private View rootView;

    private SearchResultActivity resultActivity;
    private FilterGroupAdapter filterAdapter;

    @BindView(R.id.mSearchFilterStatusBarBg)
    View mSearchFilterStatusBarBg;

    @BindView(R.id.mLvFilterGroup)
    ListView mLvFilterGroup;

    @BindView(R.id.mBtnReset)
    Button mBtnReset;

    @BindView(R.id.mBtnConfirm)
    Button mBtnConfirm;

    EditText lowerPriceEditText;
    EditText upperPriceEditText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        resultActivity = (SearchResultActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated and bound only once per fragment instance, so a recreated view
        // keeps typed prices and tab selections.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_search_result_filter, container, false);
            ButterKnife.bind(this, rootView);
            initFilterHeader();
        }

        // A retained rootView may still be attached to its previous container; it is detached
        // first, because returning a view that already has a parent makes adding it throw.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    private void initFilterHeader() {
        // When this returns early, filterAdapter stays null and setFilterGroups creates it later.
        if (rootView == null || !isHostActive()) {
            return;
        }

        resultActivity.setViewStatusBarHeight(mSearchFilterStatusBarBg);

        View headerView = LayoutInflater.from(resultActivity).inflate(R.layout.layout_filter_header, mLvFilterGroup, false);

        lowerPriceEditText = ButterKnife.findById(headerView, R.id.mEtLowerPrice);
        upperPriceEditText = ButterKnife.findById(headerView, R.id.mEtUpperPrice);
        // The header is added before setAdapter below, which ListView required on older platform
        // versions.
        mLvFilterGroup.addHeaderView(headerView);

        // Starts with no groups; data arrives later through setFilterGroups.
        filterAdapter = new FilterGroupAdapter(null);
        mLvFilterGroup.setAdapter(filterAdapter);

        //---- 最高价@最低价两个input添加listener 支持搜索键--收起抽屉
        TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Keeps a late editor action from reaching the host after the fragment is
                    // detached.
                    if (isAdded()) {
                        resultActivity.setDrawerOpen(false);
                    }
                    handled = true;
                }
                return handled;
            }
        };

        lowerPriceEditText.setOnEditorActionListener(onEditorActionListener);
        upperPriceEditText.setOnEditorActionListener(onEditorActionListener);
    }

    public void setFilterGroups(List<FilterGroup> groups) {
        // The view must already be bound, since both paths use mLvFilterGroup.
        if (filterAdapter == null) {
            filterAdapter = new FilterGroupAdapter(groups);
            mLvFilterGroup.setAdapter(filterAdapter);
        } else {
            filterAdapter.setGroups(groups);
        }
    }

    @OnClick({R.id.mBtnReset, R.id.mBtnConfirm})
    public void onClick(View v) {
        if (!isHostActive()) {
            return;
        }
        switch (v.getId()) {
            case R.id.mBtnReset:
                // 重置，滚动回第一项，清除数据
                mLvFilterGroup.smoothScrollToPosition(0);
                lowerPriceEditText.setText("");
                upperPriceEditText.setText("");
                if (filterAdapter != null) {
                    // Rebuilding the list drops every cached FilterTabAdapter, which clears all
                    // tab selections.
                    filterAdapter.notifyDataSetChanged();
                }
                // Pending filters on the host are cleared to match the emptied panel.
                resultActivity.clearPendingFilters();
                break;
            case R.id.mBtnConfirm:
                // 确定，直接关闭抽屉，执行过滤等操作
                resultActivity.setDrawerOpen(false);
                break;
        }
    }

    /**
     * Returns an empty string, never null, when the header was not built or holds no text; the raw
     * text is not parsed here.
     */
    public String getLowerPrice() {
        String s = "";
        if (lowerPriceEditText != null) {
            Editable editable = lowerPriceEditText.getText();
            if (editable != null) {
                s = editable.toString();
            }
        }
        return s;
    }

    public String getUpperPrice() {
        String s = "";
        if (upperPriceEditText != null) {
            Editable editable = upperPriceEditText.getText();
            if (editable != null) {
                s = editable.toString();
            }
        }
        return s;
    }
}
