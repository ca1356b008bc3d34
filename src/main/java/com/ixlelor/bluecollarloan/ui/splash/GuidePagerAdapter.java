/*
 * Feeds a ViewPager with four full-screen guide pages. Each page is built the first time the pager
 * asks for it and then cached in pageViews, so later instantiateItem calls reuse the same View.
 * Every page takes its background colour from a pixel of its own bitmap. The last page is inflated
 * from a layout that holds an enter button, whose click goes to the controller's
 * pageClickListener. release() clears the activity so getCount drops to 0, then notifies the
 * pager.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ixlelor.bluecollarloan.R;
import com.ixlelor.bluecollarloan.base.BaseActivity;

/**
 * 新手引导页面适配器
 */
public class GuidePagerAdapter extends PagerAdapter {
    /**
     * 需要展示的新手引导图片
     */
    private final int[] guideImages = new int[]{
            R.drawable.img_guide_1, R.drawable.img_guide_2,
            R.drawable.img_guide_3, R.drawable.img_guide_4};

    /**
     * Null when the constructor got a null argument or after release(); getCount reports zero
     * pages in that state.
     */
    private BaseActivity activity;
    private GuidePagerController pageActions;

    /**
     * 创建好的页面
     */
    private View[] pageViews;

    /**
     * With either argument null the constructor returns early, leaving pageViews null as well as
     * activity, so the adapter shows no pages.
     */
    public GuidePagerAdapter(BaseActivity baseActivity, GuidePagerController pageActions) {
        if (baseActivity == null || pageActions == null) {
            return;
        }
        this.activity = baseActivity;
        this.pageActions = pageActions;
        this.pageViews = new View[guideImages.length];
    }

    @Override
    public int getCount() {
        // Returns 4 while an activity is held, one page per entry in guideImages.
        return activity == null || guideImages == null ? 0 : guideImages.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the View itself, because instantiateItem returns the page view as its
        // object.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (position < 0 || position >= pageViews.length) {
            return;
        }

        // This only detaches the view; the cached page stays in pageViews and is added again when
        // the pager re-instantiates this position.
        container.removeView(pageViews[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < 0 || position >= pageViews.length) {
            return null;
        }
        // createPageView returns null for an out-of-range position, a finishing activity or any
        // exception, and then nothing is added to the container.
        View pagerView = createPageView(position);
        if (pagerView != null) {
            container.addView(pagerView);
            return pagerView;
        }
        return null;
    }


    /**
     * 根据位置创建页面表现
     */
    private View createPageView(int position) {
        try {
            if (position < 0 || position >= pageViews.length
                    || activity == null || activity.isFinishing()) {
                return null;
            }

            //----- 创建好页面  ----
            if (pageViews[position] == null) {
                // The cast expects every guide resource to be a bitmap; any other drawable throws
                // ClassCastException, which the catch below turns into a null page.
                BitmapDrawable drawable =
                        (BitmapDrawable)activity.getResources().getDrawable(guideImages[position]);
                int bgColor = 0;
                if (drawable != null) {
                    // Reads the pixel at (3, 3), near the top-left corner, so the area the
                    // FIT_CENTER image leaves uncovered matches the picture's edge colour; bgColor
                    // stays 0 if the drawable is null.
                    bgColor = drawable.getBitmap().getPixel(3, 3);
                }

                //最后一张作为特殊处理
                if (position == guideImages.length - 1) {
                    View view = LayoutInflater.from(activity).inflate(R.layout.layout_guide_enter_page,
                            null, false);
                    view.setBackgroundColor(bgColor);

                    ImageView ivImage = (ImageView) view.findViewById(R.id.mIvGuideEnterPage);
                    loadGuideImage(ivImage, guideImages[position]);


                    //设置点击事件
                    if (pageActions.pageClickListener != null) {
                        // The button listener is attached only when the controller supplies one,
                        // so without it the enter button does nothing.
                        view.findViewById(R.id.mBtnEnter).setOnClickListener(pageActions.pageClickListener);
                    }
                    pageViews[position] = view;
                } else {
                    ImageView ivIamge = new ImageView(activity);
                    ivIamge.setBackgroundColor(bgColor);
                    ivIamge.setScaleType(ImageView.ScaleType.FIT_CENTER);

                    //加载图片
                    loadGuideImage(ivIamge, guideImages[position]);

                    pageViews[position] = ivIamge;
                }
            }

            //---- 返回创建好的页面 -----
            return pageViews[position];
        } catch (Exception e) {

            return null;
        }
    }

    private void loadGuideImage(ImageView displayImageView, int resourceId) {
        displayImageView.setImageResource(resourceId);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Clearing activity first makes getCount return 0, so notifyDataSetChanged lets the pager
        // drop every page before pageActions is cleared.
        activity = null;
        pageViews = null;
        notifyDataSetChanged();
        pageActions = null;
    }

}
