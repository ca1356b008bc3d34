/*
 * Binder for VideoGuideActivity: bind wraps the target, finder and source in a
 * VideoGuideActivityBinding and returns it as the Unbinder.
 */
package com.ixlelor.bluecollarloan.ui.splash;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class VideoGuideActivity_ViewBinder implements ViewBinder<VideoGuideActivity> {
  @Override
  public Unbinder bind(final Finder finder, final VideoGuideActivity target, Object source) {
    return new VideoGuideActivityBinding<>(target, finder, source);
  }
}
