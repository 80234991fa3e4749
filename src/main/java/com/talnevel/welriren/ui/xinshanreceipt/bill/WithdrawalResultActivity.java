/*
 * Shows the result of a withdrawal from two intent extras: a "success" flag chooses the icon and
 * result label, and "amount" is formatted into tvAmount through AddressHelper. Both extras sit
 * behind lazy properties set up in the constructor and read on first access in init, when the
 * intent is available. The confirm button starts MainActivity and finishes this screen.
 */
package com.talnevel.welriren.ui.xinshanreceipt.bill;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.main.MainActivity;
import com.talnevel.welriren.utils.AddressHelper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Pair;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class WithdrawalResultActivity extends UenBaseActivity {
  static final KProperty[] delegatedProperties = {Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WithdrawalResultActivity.class), "success", "getSuccess()Z")),
  Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(WithdrawalResultActivity.class), "amount", "getAmount()Ljava/lang/String;"))};
  private HashMap viewCache;
  private final Lazy success;
  private final Lazy amount;

  /**
   * Empty because the extras are read lazily by isSuccess and getAmount instead of here.
   */
  @Override
  protected void initData() {
  }

  public WithdrawalResultActivity() {
    final class _$SuccessExtraProvider extends Lambda implements Function0 {
      @Override
      public Object invoke() {
        return readSuccessExtra();
      }

      public final boolean readSuccessExtra() {
        Intent intent = WithdrawalResultActivity.this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // A missing "success" key yields false, which shows the failure result; an intent with no
        // extras makes getExtras return null and this call throw.
        return intent.getExtras().getBoolean("success");
      }

      _$SuccessExtraProvider() {
        super(0);
      }
    }

    success = LazyKt.lazy(new _$SuccessExtraProvider());
    final class _$AmountExtraProvider extends Lambda implements Function0 {
      @Override
      public Object invoke() {
        return readAmountExtra();
      }

      public final String readAmountExtra() {
        Intent intent = WithdrawalResultActivity.this.getIntent();
        Intrinsics.checkExpressionValueIsNotNull(intent, "intent");
        // Falls back to "0.00" when the key is missing or maps to null, so the amount view never
        // receives null from here.
        return intent.getExtras().getString("amount", "0.00");
      }

      _$AmountExtraProvider() {
        super(0);
      }
    }

    amount = LazyKt.lazy(new _$AmountExtraProvider());
  }

  @Override
  protected void init() {
    TextView textView = (TextView) getCachedView(R.id.tvAmount);
    Intrinsics.checkExpressionValueIsNotNull(textView, "tvAmount");
    textView.setText(AddressHelper.instance.formatAmount(getAmount()));

    // Both branches set the same two views, so the layout's own icon and text are always replaced;
    // for example, success false loads the fail icon and the failure label.
    if (isSuccess()) {
      ((ImageView) getCachedView(R.id.icon)).setImageResource(R.drawable.ic_change_device_acitivity_success);
      TextView textView1 = (TextView) getCachedView(R.id.tvResult);
      Intrinsics.checkExpressionValueIsNotNull(textView1, "tvResult");
      textView1.setText("收款成功");
    } else {
      ((ImageView) getCachedView(R.id.icon)).setImageResource(R.drawable.ic_change_device_acitivity_fail);
      TextView textView2 = (TextView) getCachedView(R.id.tvResult);
      Intrinsics.checkExpressionValueIsNotNull(textView2, "tvResult");
      textView2.setText("收款失败");
    }

    setupSureButton();
  }

  private final void setupSureButton() {
    ((Button) getCachedView(R.id.btnSure)).setOnClickListener(new View.OnClickListener() {
      @Override
      public final void onClick(View v) {
        // The empty Pair array starts MainActivity with no extras.
        AnkoInternals.internalStartActivity(WithdrawalResultActivity.this, MainActivity.class, new Pair[0]);
        // Finishing removes the result screen, so back navigation from MainActivity does not
        // return to it.
        WithdrawalResultActivity.this.finish();
      }
    });
  }

  private final boolean isSuccess() {
    // Forces the lazy read on the first call; unboxing the stored Boolean gives the primitive
    // result.
    return (Boolean) success.getValue();
  }

  private final String getAmount() {
    return (String) amount.getValue();
  }

  // Looks up a view by id once and caches it.
  @Override
  public View getCachedView(int i) {
    if (viewCache == null) {
      viewCache = new HashMap();
    }

    View view = (View) viewCache.get(Integer.valueOf(i));

    // A null result for an absent id is stored too, so later calls look it up again.
    if (view == null) {
      view = findViewById(i);
      viewCache.put(i, view);
    }

    return view;
  }

  @Override
  protected int getLayoutId() {
    return R.layout.layout_withdrawal_result;
  }
}
