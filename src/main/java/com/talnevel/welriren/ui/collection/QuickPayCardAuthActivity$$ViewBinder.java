/*
 * Binds seven views of the card-authentication screen into the target's fields and sends clicks on
 * the confirm button to goToCardAuthRequest. Each lookup throws if its id is missing, naming the
 * field or method in the message.
 */
package com.talnevel.welriren.ui.collection;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talnevel.welriren.R;

public class QuickPayCardAuthActivity$$ViewBinder<T extends com.talnevel.welriren.ui.collection.QuickPayCardAuthActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tvBankName, "field 'tvBankName'");
    target.tvBankName = finder.castView(view, R.id.tvBankName, "field 'tvBankName'");
    view = finder.findRequiredView(source, R.id.tvCardNo, "field 'tvCardNo'");
    target.tvCardNo = finder.castView(view, R.id.tvCardNo, "field 'tvCardNo'");
    view = finder.findRequiredView(source, R.id.etName, "field 'etName'");
    target.etName = finder.castView(view, R.id.etName, "field 'etName'");
    view = finder.findRequiredView(source, R.id.etIdNo, "field 'etIdNo'");
    target.etIdNo = finder.castView(view, R.id.etIdNo, "field 'etIdNo'");
    view = finder.findRequiredView(source, R.id.etPhone, "field 'etPhone'");
    target.etPhone = finder.castView(view, R.id.etPhone, "field 'etPhone'");
    view = finder.findRequiredView(source, R.id.tvTitleTip, "field 'tvTitleTip'");
    target.tvTitleTip = finder.castView(view, R.id.tvTitleTip, "field 'tvTitleTip'");
    // The tvTitleBarCenter id is stored in the field tvTitleCenter, so the id and field names
    // differ here.
    view = finder.findRequiredView(source, R.id.tvTitleBarCenter, "field 'tvTitleCenter'");
    target.tvTitleCenter = finder.castView(view, R.id.tvTitleBarCenter, "field 'tvTitleCenter'");
    view = finder.findRequiredView(source, R.id.btnConfirm, "method 'goToCardAuthRequest'");
    // The debouncing listener drops clicks that arrive before the previous click has been handled,
    // which keeps a fast double tap from submitting twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View p0
      ) {
        target.goToCardAuthRequest();
      }
    });
  }

  /**
   * Only the seven fields are cleared; the click listener stays on the button.
   */
  @Override public void unbind(T target) {
    target.tvBankName = null;
    target.tvCardNo = null;
    target.etName = null;
    target.etIdNo = null;
    target.etPhone = null;
    target.tvTitleTip = null;
    target.tvTitleCenter = null;
  }
}
