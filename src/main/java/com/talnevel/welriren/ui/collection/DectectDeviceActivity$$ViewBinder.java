/*
 * Binds the views of DectectDeviceActivity for ButterKnife. bind looks up fourteen required views
 * by resource id, casts each one and stores it in the field of the same name. unbind sets the same
 * fields back to null so the activity stops holding its views.
 */
package com.talnevel.welriren.ui.collection;

import android.view.View;

import butterknife.ButterKnife;

import com.talnevel.welriren.R;

/**
 * The type parameter lets one binder serve DectectDeviceActivity or any subclass, because the
 * fields are written through T.
 */
public class DectectDeviceActivity$$ViewBinder<T extends com.talnevel.welriren.ui.collection.DectectDeviceActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup, and the cast result is what gets stored.
    View view;
    // The quoted description names the target field in the error that ButterKnife raises when a
    // required id is not in the inflated layout.
    view = finder.findRequiredView(source, R.id.tv_device_type, "field 'tvDeviceType'");
    target.tvDeviceType = finder.castView(view, R.id.tv_device_type, "field 'tvDeviceType'");
    view = finder.findRequiredView(source, R.id.tv_device_id, "field 'tvDeviceId'");
    target.tvDeviceId = finder.castView(view, R.id.tv_device_id, "field 'tvDeviceId'");
    view = finder.findRequiredView(source, R.id.ll_device_id, "field 'llDeviceId'");
    target.llDeviceId = finder.castView(view, R.id.ll_device_id, "field 'llDeviceId'");
    view = finder.findRequiredView(source, R.id.llContent, "field 'llContent'");
    target.llContent = finder.castView(view, R.id.llContent, "field 'llContent'");
    view = finder.findRequiredView(source, R.id.rl_no_connect, "field 'rlNoConnect'");
    target.rlNoConnect = finder.castView(view, R.id.rl_no_connect, "field 'rlNoConnect'");
    view = finder.findRequiredView(source, R.id.ll_swipe_card_anim, "field 'llSwipeCardAnim'");
    target.llSwipeCardAnim = finder.castView(view, R.id.ll_swipe_card_anim, "field 'llSwipeCardAnim'");
    view = finder.findRequiredView(source, R.id.ll_animation_contact_less, "field 'llAnimationContactLess'");
    target.llAnimationContactLess = finder.castView(view, R.id.ll_animation_contact_less, "field 'llAnimationContactLess'");
    // The ids and field names do not always match: tvTitle comes from tvTitleBarCenter, and the
    // next pair binds tvNFCNote to P84NFCNotes.
    view = finder.findRequiredView(source, R.id.tvTitleBarCenter, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitleBarCenter, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.P84NFCNotes, "field 'tvNFCNote'");
    target.tvNFCNote = finder.castView(view, R.id.P84NFCNotes, "field 'tvNFCNote'");
    view = finder.findRequiredView(source, R.id.pos_anim1_txt, "field 'tvPosAnim1'");
    target.tvPosAnim1 = finder.castView(view, R.id.pos_anim1_txt, "field 'tvPosAnim1'");
    view = finder.findRequiredView(source, R.id.llTradingAnimation, "field 'llTradingAnim'");
    target.llTradingAnim = finder.castView(view, R.id.llTradingAnimation, "field 'llTradingAnim'");
    view = finder.findRequiredView(source, R.id.dealing_anim_image, "field 'ivTradingAnim'");
    target.ivTradingAnim = finder.castView(view, R.id.dealing_anim_image, "field 'ivTradingAnim'");
    // castView returns the view typed as the field, so the custom scanning and ripple widgets need
    // no explicit cast here.
    view = finder.findRequiredView(source, R.id.btScanningView, "field 'btScanningView'");
    target.btScanningView = finder.castView(view, R.id.btScanningView, "field 'btScanningView'");
    view = finder.findRequiredView(source, R.id.btConnectRippleLayout, "field 'btConnectRippleLayout'");
    target.btConnectRippleLayout = finder.castView(view, R.id.btConnectRippleLayout, "field 'btConnectRippleLayout'");
  }

  /**
   * Clears every field that bind set, in the same order; a new field in bind needs a matching line
   * here.
   */
  @Override
  public void unbind(T target) {
    target.tvDeviceType = null;
    target.tvDeviceId = null;
    target.llDeviceId = null;
    target.llContent = null;
    target.rlNoConnect = null;
    target.llSwipeCardAnim = null;
    target.llAnimationContactLess = null;
    target.tvTitle = null;
    target.tvNFCNote = null;
    target.tvPosAnim1 = null;
    target.llTradingAnim = null;
    target.ivTradingAnim = null;
    target.btScanningView = null;
    target.btConnectRippleLayout = null;
  }
}
