/*
 * Connects ProductCategoryFragment's fields to views found in the inflated layout and sends clicks
 * on the scan and search views to the fragment's onClick. The constructor does every lookup at
 * once. unbind reverses this, nulling the fields and removing both click listeners so the views
 * stop referencing the fragment.
 */
package com.ixlelor.bluecollarloan.ui.category;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.view.LoadingHelper;
import com.ixlelor.bluecollarloan.view.MGridView;

public class ProductCategoryFragmentUnbinder<T extends ProductCategoryFragment> implements Unbinder {
    protected T target;

    /**
     * Kept only so that unbind can detach the listeners set on these two views.
     */
    private View scanView;

    private View searchView;

    public ProductCategoryFragmentUnbinder(final T target, Finder finder, Object source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is absent from the layout, and the message names the
        // field and the method.
        view = finder.findRequiredView(source, R.id.mVCategoryScan, "field 'mVCategoryScan' and method 'onClick'");
        target.mVCategoryScan = finder.castView(view, R.id.mVCategoryScan, "field 'mVCategoryScan'", LinearLayout.class);
        scanView = view;
        // DebouncingOnClickListener ignores repeat clicks until a reset posted to the main thread
        // runs, so a quick double tap reaches onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        view = finder.findRequiredView(source, R.id.mRlProductCategorySearch, "field 'mRlProductCategorySearch' and method 'onClick'");
        target.mRlProductCategorySearch = finder.castView(view, R.id.mRlProductCategorySearch, "field 'mRlProductCategorySearch'", RelativeLayout.class);
        searchView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
        // Views without listeners are only located and cast to the field's type; a view of the
        // wrong type in the layout throws here.
        target.mLlCategoryTitleContainer = finder.findRequiredViewAsType(source, R.id.mLlCategoryTitleContainer, "field 'mLlCategoryTitleContainer'", LinearLayout.class);
        target.mLhProductCategory = finder.findRequiredViewAsType(source, R.id.lhProductCategory, "field 'mLhProductCategory'", LoadingHelper.class);
        target.mLvCategoryListView = finder.findRequiredViewAsType(source, R.id.mLvCategoryListView, "field 'mLvCategoryListView'", ListView.class);
        target.mLlCategoryBanner = finder.findRequiredViewAsType(source, R.id.mLlCategoryBanner, "field 'mLlCategoryBanner'", LinearLayout.class);
        target.mGvCategoryShow = finder.findRequiredViewAsType(source, R.id.mGvCategoryShow, "field 'mGvCategoryShow'", MGridView.class);
        target.mTvCategoryTitle = finder.findRequiredViewAsType(source, R.id.mTvCategoryTitle, "field 'mTvCategoryTitle'", TextView.class);
        target.mSvCategoryItemContain = finder.findRequiredViewAsType(source, R.id.mSvCategoryItemContain, "field 'mSvCategoryItemContain'", ScrollView.class);
    }

    @Override
    public void unbind() {
        T target = this.target;
        // A second unbind finds target null and returns without doing anything.
        if (target == null) {
            return;
        }
        target.mVCategoryScan = null;
        target.mRlProductCategorySearch = null;
        target.mLlCategoryTitleContainer = null;
        target.mLhProductCategory = null;
        target.mLvCategoryListView = null;
        target.mLlCategoryBanner = null;
        target.mGvCategoryShow = null;
        target.mTvCategoryTitle = null;
        target.mSvCategoryItemContain = null;
        // Clearing the listeners drops their references to the fragment.
        scanView.setOnClickListener(null);
        scanView = null;
        searchView.setOnClickListener(null);
        searchView = null;
        this.target = null;
    }
}
