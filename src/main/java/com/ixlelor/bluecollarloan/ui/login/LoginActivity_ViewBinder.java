/*
 * Butter Knife entry point that hands binding of a LoginActivity to LoginActivityViewBinder, whose
 * Unbinder releases it.
 */
package com.ixlelor.bluecollarloan.ui.login;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class LoginActivity_ViewBinder implements ViewBinder<LoginActivity> {
  @Override
  public Unbinder bind(Finder finder, LoginActivity target, Object source) {
    return new LoginActivityViewBinder<>(target, finder, source);
  }
}
