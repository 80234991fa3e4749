/*
 * Binds the password screen's title-bar text and left icon into the target's fields. Each lookup
 * throws if the id is missing from the source, and the message names the field.
 */
package com.talnevel.welriren.ui.collection;

import android.view.View;

import butterknife.ButterKnife;

import com.talnevel.welriren.R;

public class InputPwdNewActivity$$ViewBinder<T extends com.talnevel.welriren.ui.collection.InputPwdNewActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvTitleBarCenter, "field 'top_title_center_tv'");
    target.top_title_center_tv = finder.castView(view, R.id.tvTitleBarCenter, "field 'top_title_center_tv'");
    view = finder.findRequiredView(source, R.id.ivTitleBarLeft, "field 'top_title_left_iv'");
    target.top_title_left_iv = finder.castView(view, R.id.ivTitleBarLeft, "field 'top_title_left_iv'");
  }

  /**
   * Clears both fields so the target stops holding the views once unbinding runs.
   */
  @Override public void unbind(T target) {
    target.top_title_center_tv = null;
    target.top_title_left_iv = null;
  }
}
