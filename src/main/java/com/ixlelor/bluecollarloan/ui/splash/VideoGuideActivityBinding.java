/*
 * Binds three views of VideoGuideActivity (the surface view, the video cover image and the skip
 * text) into the activity's fields and sends clicks on all three to its single onClick handler.
 * The bound views are also kept in private fields, so unbind can detach their listeners and drop
 * the target.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Finder;

import com.ixlelor.bluecollarloan.R;

public class VideoGuideActivityBinding<T extends VideoGuideActivity> implements Unbinder {
  protected T target;

  private View viewSurface;

  private View viewVideoLayerPre;

  private View viewSkip;

  public VideoGuideActivityBinding(final T target, Finder finder, Object source) {
    this.target = target;

    View view;
    // findRequiredView fails when the id is missing from the layout; the description string names
    // the field and method in that failure message.
    view = finder.findRequiredView(source, R.id.mSurfaceView, "field 'mSurfaceView' and method 'onClick'");
    target.mSurfaceView = finder.castView(view, R.id.mSurfaceView, "field 'mSurfaceView'", SurfaceView.class);
    viewSurface = view;
    // The debouncing listener drops rapid repeat clicks before doClick forwards the click to the
    // activity.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mIvVideoLayerPre, "field 'mIvVideoLayerPre' and method 'onClick'");
    target.mIvVideoLayerPre = finder.castView(view, R.id.mIvVideoLayerPre, "field 'mIvVideoLayerPre'", ImageView.class);
    viewVideoLayerPre = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.mTvSkip, "field 'mTvSkip' and method 'onClick'");
    target.mTvSkip = finder.castView(view, R.id.mTvSkip, "field 'mTvSkip'", TextView.class);
    viewSkip = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onClick(clicked);
      }
    });
  }

  @Override
  public void unbind() {
    // 解除点击事件并释放目标
    viewSurface.setOnClickListener(null);
    viewVideoLayerPre.setOnClickListener(null);
    viewSkip.setOnClickListener(null);
    // Once the listeners are removed, nothing here still references the activity, and target is
    // cleared last.
    this.target = null;
  }

}
