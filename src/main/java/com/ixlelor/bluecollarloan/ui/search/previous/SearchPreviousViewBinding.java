/*
 * Looks up the views of a SearchPreviousActivity by resource id, stores them in the activity's
 * fields and sends clicks from four of them to the activity's onClick. The constructor does all
 * the lookups and listener wiring at once, so the layout must already be present in source. unbind
 * undoes both: it clears the fields and the listeners and then drops target. Its null check makes
 * later calls do nothing, so the binding can be used only once.
 */
package com.ixlelor.bluecollarloan.ui.search.previous;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.view.CustomImageView;
import com.ixlelor.bluecollarloan.view.InnerListView;
import com.ixlelor.bluecollarloan.view.flowlayout.TagFlowLayout;

public class SearchPreviousViewBinding<T extends SearchPreviousActivity> implements Unbinder {
    /**
     * Set by the constructor and cleared last in unbind; a null value marks the binding as already
     * unbound.
     */
    protected T target;
    /**
     * returnView to clearHistoryView keep the four views that were given click listeners.
     */
    private View returnView;
    private View deleteIconView;
    private View searchClickView;
    private View clearHistoryView;

    /**
     * findRequiredView fails if an id is missing from the layout, and the quoted description is
     * what that failure names. So a renamed or removed view breaks construction.
     */
    public SearchPreviousViewBinding(final T target, Finder finder, Object source) {
        this.target = target;

        // The view is found as a plain View and kept in returnView so its listener can be removed
        // in unbind; castView then checks the type for the activity field.
        returnView = finder.findRequiredView(source, R.id.mIvReturn, "field 'mIvReturn' and method 'onClick'");
        target.mIvReturn = finder.castView(returnView, R.id.mIvReturn, "field 'mIvReturn'", CustomImageView.class);
        // The debouncing base class filters rapid repeat clicks. doClick passes the clicked view
        // on, so the single onClick in the activity has to tell the four sources apart by view id.
        returnView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // Views with no click handler are found and cast in one step and no separate reference is
        // kept, because unbind only needs to null the activity field.
        target.mEtInputText = finder.findRequiredViewAsType(source, R.id.mEtInputText, "field 'mEtInputText'", EditText.class);

        deleteIconView = finder.findRequiredView(source, R.id.mIvDeleteIcon, "field 'mIvDeleteIcon' and method 'onClick'");
        target.mIvDeleteIcon = finder.castView(deleteIconView, R.id.mIvDeleteIcon, "field 'mIvDeleteIcon'", ImageView.class);
        deleteIconView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        searchClickView = finder.findRequiredView(source, R.id.mTvSearchClick, "field 'mTvSearchClick' and method 'onClick'");
        target.mTvSearchClick = finder.castView(searchClickView, R.id.mTvSearchClick, "field 'mTvSearchClick'", TextView.class);
        searchClickView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // Required like the others; a layout without this id fails here, before the later views
        // are bound.
        target.mFlowTagContainer = finder.findRequiredViewAsType(source, R.id.mFlowTagContainer, "field 'mFlowTagContainer'", TagFlowLayout.class);

        clearHistoryView = finder.findRequiredView(source, R.id.mLlClearHistory, "field 'mLlClearHistory' and method 'onClick'");
        target.mLlClearHistory = finder.castView(clearHistoryView, R.id.mLlClearHistory, "field 'mLlClearHistory'", LinearLayout.class);
        clearHistoryView.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });

        // These three views take part only in field binding, so unbind only nulls their fields.
        target.mRlHistorySearchContainer = finder.findRequiredViewAsType(source, R.id.mRlHistorySearchContainer, "field 'mRlHistorySearchContainer'", RelativeLayout.class);
        target.mLvHistorySearch = finder.findRequiredViewAsType(source, R.id.mLvHistorySearch, "field 'mLvHistorySearch'", InnerListView.class);
        target.mTvHotSearchTitle = finder.findRequiredViewAsType(source, R.id.mTvHotSearchTitle, "field 'mTvHotSearchTitle'", TextView.class);
    }

    @Override
    public void unbind() {
        // A local copy lets the guard and the field clearing work on one reference, even though
        // this.target is set to null at the end.
        T target = this.target;
        // Returns on the second and later calls, since this.target is already null then.
        if (target == null) {
            return;
        }
        // Nulling the activity fields lets the views be collected while the activity object lives
        // on.
        target.mIvReturn = null;
        target.mEtInputText = null;
        target.mIvDeleteIcon = null;
        target.mTvSearchClick = null;
        target.mFlowTagContainer = null;
        target.mLlClearHistory = null;
        target.mRlHistorySearchContainer = null;
        target.mLvHistorySearch = null;
        target.mTvHotSearchTitle = null;
        // Each listener is an inner class that holds target, so it is removed before the view
        // reference is dropped. Nulling only the field would leave the view holding the listener.
        returnView.setOnClickListener(null);
        returnView = null;
        deleteIconView.setOnClickListener(null);
        deleteIconView = null;
        searchClickView.setOnClickListener(null);
        searchClickView = null;
        clearHistoryView.setOnClickListener(null);
        clearHistoryView = null;
        // Done last so that the null check at the start of unbind only passes once every field
        // above has been cleared.
        this.target = null;
    }
}
