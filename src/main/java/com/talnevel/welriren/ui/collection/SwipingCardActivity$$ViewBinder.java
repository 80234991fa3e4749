/*
 * Binds SwipingCardActivity's view fields to views in its layout and sends clicks from six of them
 * to one handler, onViewClicked. bind looks up each id through the Finder with findRequiredView,
 * which throws if the view is missing, casts it to the field's type with castView, and assigns it.
 * Clickable views get a DebouncingOnClickListener, which suppresses rapid repeat clicks before
 * forwarding. unbind nulls the same thirty fields in the same order, so the activity no longer
 * holds the views.
 */
package com.talnevel.welriren.ui.collection;

import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.LinearLayoutCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.talnevel.welriren.R;
import com.talnevel.welriren.widget.keyboard.MyNumPan;

/**
 * T is bounded by SwipingCardActivity, and its fields are assigned directly, so every field named
 * here must stay visible to this package-level class.
 */
public class SwipingCardActivity$$ViewBinder<T extends SwipingCardActivity> implements ButterKnife.ViewBinder<T> {
  /**
   * Each description string names the field and, for clickable views, the handler method; it
   * appears in the exception message when a required view is missing or of the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    target.tvPaymentAmount = finder.castView((View) finder.findRequiredView(source, R.id.tvPaymentAmount, "field 'tvPaymentAmount'"), R.id.tvPaymentAmount, "field 'tvPaymentAmount'");
    // One lookup serves both the field and the click listener, with view reused as scratch between
    // bindings.
    view = (View) finder.findRequiredView(source, R.id.tvConfirmReceipt, "field 'tvConfirmReceipt' and method 'onViewClicked'");
    target.tvConfirmReceipt = finder.castView(view, R.id.tvConfirmReceipt, "field 'tvConfirmReceipt'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // Every clickable view calls the same method with itself as argument, so onViewClicked has
        // to tell the sources apart, presumably by id.
        target.onViewClicked(p0);
      }
    });
    view = (View) finder.findRequiredView(source, R.id.tvSelectMerchant, "field 'tvSelectMerchant' and method 'onViewClicked'");
    target.tvSelectMerchant = finder.castView(view, R.id.tvSelectMerchant, "field 'tvSelectMerchant'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.tvMerchantName = finder.castView((View) finder.findRequiredView(source, R.id.tvMerchantName, "field 'tvMerchantName'"), R.id.tvMerchantName, "field 'tvMerchantName'");
    target.etPaymentAmount = finder.castView((View) finder.findRequiredView(source, R.id.etPaymentAmount, "field 'etPaymentAmount'"), R.id.etPaymentAmount, "field 'etPaymentAmount'");
    target.tvCollectionCommission = finder.castView((View) finder.findRequiredView(source, R.id.tvCollectionCommission, "field 'tvCollectionCommission'"), R.id.tvCollectionCommission, "field 'tvCollectionCommission'");
    view = (View) finder.findRequiredView(source, R.id.tvFundsSafeguardH5, "field 'tvFundsSafeguardH5' and method 'onViewClicked'");
    target.tvFundsSafeguardH5 = finder.castView(view, R.id.tvFundsSafeguardH5, "field 'tvFundsSafeguardH5'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    // Only tvFundSecurityFee gets a click listener; cbFundSecurityFee, bound further down, is
    // stored as a field only.
    view = (View) finder.findRequiredView(source, R.id.tvFundSecurityFee, "field 'tvFundSecurityFee' and method 'onViewClicked'");
    target.tvFundSecurityFee = finder.castView(view, R.id.tvFundSecurityFee, "field 'tvFundSecurityFee'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.ivCollect = finder.castView((View) finder.findRequiredView(source, R.id.ivCollect, "field 'ivCollect'"), R.id.ivCollect, "field 'ivCollect'");
    // castView converts to the field's declared type, so a layout view of another class fails here
    // at bind time rather than at first use.
    target.numPan = finder.castView((View) finder.findRequiredView(source, R.id.num_pan, "field 'numPan'"), R.id.num_pan, "field 'numPan'");
    target.tvSymbol = finder.castView((View) finder.findRequiredView(source, R.id.tv_symbol, "field 'tvSymbol'"), R.id.tv_symbol, "field 'tvSymbol'");
    target.llAmount = finder.castView((View) finder.findRequiredView(source, R.id.llAmount, "field 'llAmount'"), R.id.llAmount, "field 'llAmount'");
    target.llTradeType = finder.castView((View) finder.findRequiredView(source, R.id.llTradeType, "field 'llTradeType'"), R.id.llTradeType, "field 'llTradeType'");
    // The field llInsurance is bound to the id llIsHide; the names differ, so renaming either side
    // must keep this pairing.
    target.llInsurance = finder.castView((View) finder.findRequiredView(source, R.id.llIsHide, "field 'llInsurance'"), R.id.llIsHide, "field 'llInsurance'");
    target.llSingleLimit = finder.castView((View) finder.findRequiredView(source, R.id.llSingleLimit, "field 'llSingleLimit'"), R.id.llSingleLimit, "field 'llSingleLimit'");
    target.llSelectMerchant = finder.castView((View) finder.findRequiredView(source, R.id.llSelectMerchant, "field 'llSelectMerchant'"), R.id.llSelectMerchant, "field 'llSelectMerchant'");
    view = (View) finder.findRequiredView(source, R.id.ivDelete, "field 'ivDelete' and method 'onViewClicked'");
    target.ivDelete = finder.castView(view, R.id.ivDelete, "field 'ivDelete'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
    target.btnSelect = finder.castView((View) finder.findRequiredView(source, R.id.btnSelect, "field 'btnSelect'"), R.id.btnSelect, "field 'btnSelect'");
    // Both title fields map to ids named tvTitleBar..., not to ids matching the field names.
    target.tvTitleCenter = finder.castView((View) finder.findRequiredView(source, R.id.tvTitleBarCenter, "field 'tvTitleCenter'"), R.id.tvTitleBarCenter, "field 'tvTitleCenter'");
    target.tvTitleRight = finder.castView((View) finder.findRequiredView(source, R.id.tvTitleBarRight, "field 'tvTitleRight'"), R.id.tvTitleBarRight, "field 'tvTitleRight'");
    target.rlMerchantInfo = finder.castView((View) finder.findRequiredView(source, R.id.rlMerchantInfo, "field 'rlMerchantInfo'"), R.id.rlMerchantInfo, "field 'rlMerchantInfo'");
    target.tvMerchantFee = finder.castView((View) finder.findRequiredView(source, R.id.tvMerchantFee, "field 'tvMerchantFee'"), R.id.tvMerchantFee, "field 'tvMerchantFee'");
    target.tvServiceFee = finder.castView((View) finder.findRequiredView(source, R.id.tvServiceFee, "field 'tvServiceFee'"), R.id.tvServiceFee, "field 'tvServiceFee'");
    target.rlSecurityFee = finder.castView((View) finder.findRequiredView(source, R.id.rlSecurityFee, "field 'rlSecurityFee'"), R.id.rlSecurityFee, "field 'rlSecurityFee'");
    target.tvSecurityFee = finder.castView((View) finder.findRequiredView(source, R.id.tvSecurityFee, "field 'tvSecurityFee'"), R.id.tvSecurityFee, "field 'tvSecurityFee'");
    target.llActivityCoupon = finder.castView((View) finder.findRequiredView(source, R.id.llActivityCoupon, "field 'llActivityCoupon'"), R.id.llActivityCoupon, "field 'llActivityCoupon'");
    // Assigned without castView, which compiles only if viewLineDeductFee is declared as a plain
    // View.
    target.viewLineDeductFee = (View) finder.findRequiredView(source, R.id.viewLineDeductFee, "field 'viewLineDeductFee'");
    target.rlDeductCouponFee = finder.castView((View) finder.findRequiredView(source, R.id.rlDeductCouponFee, "field 'rlDeductCouponFee'"), R.id.rlDeductCouponFee, "field 'rlDeductCouponFee'");
    target.tvDeductCoupon = finder.castView((View) finder.findRequiredView(source, R.id.tvDeductCoupon, "field 'tvDeductCoupon'"), R.id.tvDeductCoupon, "field 'tvDeductCoupon'");
    target.cbFundSecurityFee = finder.castView((View) finder.findRequiredView(source, R.id.cbFundSecurityFee, "field 'cbFundSecurityFee'"), R.id.cbFundSecurityFee, "field 'cbFundSecurityFee'");
    // tvCouponsBalance gets a click listener but no field, so the activity holds no reference to
    // it and unbind has nothing to clear for it.
    view = (View) finder.findRequiredView(source, R.id.tvCouponsBalance, "method 'onViewClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked(p0);
      }
    });
  }

  /**
   * Only field references are dropped; click listeners set in bind stay attached to their views,
   * still pointing at target.
   */
  @Override public void unbind(T target) {
    target.tvPaymentAmount = null;
    target.tvConfirmReceipt = null;
    target.tvSelectMerchant = null;
    target.tvMerchantName = null;
    target.etPaymentAmount = null;
    target.tvCollectionCommission = null;
    target.tvFundsSafeguardH5 = null;
    target.tvFundSecurityFee = null;
    target.ivCollect = null;
    target.numPan = null;
    target.tvSymbol = null;
    target.llAmount = null;
    target.llTradeType = null;
    target.llInsurance = null;
    target.llSingleLimit = null;
    target.llSelectMerchant = null;
    target.ivDelete = null;
    target.btnSelect = null;
    target.tvTitleCenter = null;
    target.tvTitleRight = null;
    target.rlMerchantInfo = null;
    target.tvMerchantFee = null;
    target.tvServiceFee = null;
    target.rlSecurityFee = null;
    target.tvSecurityFee = null;
    target.llActivityCoupon = null;
    target.viewLineDeductFee = null;
    target.rlDeductCouponFee = null;
    target.tvDeductCoupon = null;
    target.cbFundSecurityFee = null;
  }
}
