/*
 * Builds a guide screen from a ViewPager of pages and a row of dot indicators kept in step with
 * it. show either installs the guide layout as the activity's content or inflates it into a
 * container. initViews then finds the pager and dots in that root, sets the adapter and makes one
 * dot per page. Swipes and dot taps both go through highlightPoint, which moves the highlight and
 * updates currentPage. release drops the adapter and every held view.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;

/**
 * 引导页逻辑控制
 */

public class GuidePagerController implements ViewPager.OnPageChangeListener{

    private int pageCount;
    private int currentPage;
    private BaseActivity activity;
    private ImageView[] pointViews;
    private ViewPager pager;
    private LinearLayout pointsContainer;
    private GuidePagerAdapter adapter;
    private View rootView;


    public View.OnClickListener pageClickListener;

    private RelativeLayout container;
    private View inflatedView;

    public GuidePagerController(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * When isActivity is true the guide replaces the activity's content and container is ignored.
     * Otherwise it is inflated into container at full size, but only if container belongs to this
     * activity; if not, nothing appears. After release, activity is null and calls do nothing.
     */
    public void show (boolean isActivity, RelativeLayout container, View.OnClickListener pageClickListener) {
        if (activity != null) {
            this.pageClickListener = pageClickListener;

            if (isActivity) {
                activity.setContentView(R.layout.activity_guide);
                initViews(isActivity);
            } else {
                if (container != null && container.getContext() == activity) {
                    this.container = container;
                    inflatedView = LayoutInflater.from(this.container.getContext()).inflate(R.layout.activity_guide, null, false);
                    this.container.addView(inflatedView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                    initViews(isActivity);
                }
            }

        }

    }

    /**
     * Searches whichever root received the guide layout.
     */
    private void initViews(boolean isActivity) {
        if (isActivity) {
            rootView = activity.findViewById(R.id.mVRootView);
            pager = (ViewPager) activity.findViewById(R.id.mVpGuideSpotImgs);
            pointsContainer = (LinearLayout)activity.findViewById(R.id.mVGuidePoints);
        } else {
            rootView = inflatedView.findViewById(R.id.mVRootView);
            pager = (ViewPager) inflatedView.findViewById(R.id.mVpGuideSpotImgs);
            pointsContainer = (LinearLayout)inflatedView.findViewById(R.id.mVGuidePoints);
        }
        pager.setOffscreenPageLimit(1);
        adapter = new GuidePagerAdapter(activity, this);
        pager.setAdapter(adapter);
        pager.setOnPageChangeListener(this);
        pageCount = pager.getAdapter().getCount();//引导页页码
        createPointIndicators();//创建点

    }

    /**
     * Each dot keeps its index as its tag for the click handler. The disabled state is the
     * highlight: every dot starts enabled and dot 0 is then disabled, so this step expects at
     * least one page.
     */
    private void createPointIndicators(){
        // create the indicator;
        pointViews = new ImageView[pageCount];
        for (int i = 0; i < pageCount; i++) {
            pointViews[i] = new ImageView(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.setMargins(10, 10, 10, 10);
            pointViews[i].setLayoutParams(layoutParams);
            pointViews[i].setClickable(true);
            pointViews[i].setBackgroundResource(R.drawable.selector_point_orange);
            pointViews[i].setEnabled(true);

            pointViews[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The tag is the Integer index set below, so tapping the third dot gives 2.
                    // Both this highlightPoint call and the onPageSelected caused by moving the
                    // pager receive 2. Whichever runs second finds currentPage already 2 and does
                    // nothing.
                    int point = (Integer)v.getTag();
                    goToPage(point);
                    highlightPoint(point);
                }
            });
            pointViews[i].setTag(i);

            pointsContainer.addView(pointViews[i]);
        }
        //高亮第一个点
        currentPage = 0;
        pointViews[currentPage].setEnabled(false);
    }

    /**
     * Out-of-range pages are ignored; with 4 pages only 0 to 3 move the pager.
     */
    private void goToPage(int page){
        if (page >= 0 && page <= pageCount - 1) {
            pager.setCurrentItem(page);
        }
    }

    /**
     * Moves the disabled (highlighted) state from the old dot to the new one. The currentPage !=
     * point guard matters for a repeated call with the same page: without it, the dot just
     * highlighted would be disabled and then re-enabled, losing the highlight.
     */
    private void highlightPoint(int point){
        if(point >= 0 && point < pageCount && currentPage != point){
            pointViews[point].setEnabled(false);
            pointViews[currentPage].setEnabled(true);
            currentPage = point;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        highlightPoint(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /**
     * Afterwards show does nothing, because activity is null, and the controller holds no view or
     * activity reference.
     */
    public void release(){
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        pager = null;
        pointsContainer = null;
        rootView = null;
        pointViews = null;
        activity = null;

        container = null;
        inflatedView = null;

        pageClickListener = null;
    }
}
