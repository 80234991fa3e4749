/*
 * Shows the shop's receiving bank card and lets the user add or change it. init wires the add
 * button and the title-bar right button to open ReceiveCardAddActivity with request code 100, then
 * loads the cards through BankCardApi. The listener shows a loading dialog, and on data it
 * dismisses the dialog and calls updateCardView, which shows the first card or the no-card layout.
 * When the started activity returns RESULT_OK for code 100, the cards are loaded again. Views are
 * looked up once and kept in viewCache.
 */
package com.talnevel.welriren.ui.account.card;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.util.CollectionUtils;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.data.api.BankCardApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BankCardListResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.BankCardUtils;
import com.talnevel.welriren.utils.view.ImageLoader;
import com.talnevel.welriren.utils.view.ViewUtils;
import com.talnevel.welriren.utils.widget.CircleImageView;

import io.reactivex.disposables.Disposable;

import org.jetbrains.anko.internals.AnkoInternals;

import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.List;

/**
 * 入账卡页面
 */
public final class ReceiveCardActivity extends UenBaseActivity {
  /**
   * Maps view ids to the views found by getCachedView; created on the first lookup.
   */
  private HashMap viewCache;

  private BankCardApi presenter;

  public static final Companion companion = new Companion(null);

  @Override
  protected void init() {
    TextView addView = (TextView) this.getCachedView(R.id.tvReceiveCardAdd);
    if (addView != null) {
      addView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          // The add button sends openType 0 and the title-bar change button sends 1; both use
          // request code 100, so onActivityResult reloads after either.
          AnkoInternals.internalStartActivityForResult(ReceiveCardActivity.this,
              ReceiveCardAddActivity.class, 100, new Pair[]{TuplesKt.to("openType", Integer.valueOf(0))});
        }
      });
    }
    TextView titleView = (TextView) this.getCachedView(R.id.tvTitleBarCenter);
    if (titleView != null) {
      titleView.setText("入账卡");
    }
    TextView rightTextView = (TextView) this.getCachedView(R.id.tvTitleBarRight);
    if (rightTextView != null) {
      rightTextView.setText("变更入账卡");
    }
    // The right button starts hidden and is shown only when updateCardView finds a card.
    TextView rightHideView = (TextView) this.getCachedView(R.id.tvTitleBarRight);
    if (rightHideView != null) {
      ViewUtils.hide(rightHideView);
    }
    TextView rightClickView = (TextView) this.getCachedView(R.id.tvTitleBarRight);
    if (rightClickView != null) {
      rightClickView.setOnClickListener(new View.OnClickListener() {
        @Override
        public final void onClick(View it) {
          AnkoInternals.internalStartActivityForResult(ReceiveCardActivity.this,
              ReceiveCardAddActivity.class, 100, new Pair[]{TuplesKt.to("openType", Integer.valueOf(1))});
        }
      });
    }
    // The BankCardApi must exist before loadReceiveCards runs, since that method skips the request
    // when it is null.
    this.presenter = new BankCardApi(this);
    this.loadReceiveCards();
  }

  /**
   * Requires a shop id in ShopSession; without one a NullPointerException is thrown before any
   * request. The string returned by queryShopDetail for a fixed code and the shop id is the
   * request argument.
   */
  private final void loadReceiveCards() {
    ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
    String shopId = ShopSession.INSTANCE.getShopId();
    if (shopId == null) {
      Intrinsics.throwNpe();
    }

    String sign = paramService.queryShopDetail("20170805BANK002", shopId);
    BankCardApi model = this.presenter;
    if (model != null) {
      model.getUserReceiveCard(sign, (new PosListener() {
        @Override
        public void onStatus(Disposable d) {
          Intrinsics.checkParameterIsNotNull(d, "d");
          showLoadingDialogDefault(ReceiveCardActivity.this, (String) null, false, 3, (Object) null);
        }

        @Override
        public void onFailure(ApiError throwable) {
          Intrinsics.checkParameterIsNotNull(throwable, "throwable");
          // The dialog is dismissed on failure as well, so it does not stay open once the request
          // has ended.
          dismissLoading(ReceiveCardActivity.this);
          Toast toast = Toast
              .makeText(ReceiveCardActivity.this, throwable.getMsg(), Toast.LENGTH_SHORT);
          toast.show();
        }

        @Override
        public void onData(Object obj) {
          handleCardList((BankCardListResponse) obj);
        }

        public void handleCardList(BankCardListResponse t) {
          Intrinsics.checkParameterIsNotNull(t, "t");
          dismissLoading(ReceiveCardActivity.this);
          renderCardList(ReceiveCardActivity.this, t);
        }
      }));
    }

  }

  /**
   * Only the first account card is shown, even if several are returned. With cards, the card
   * layout and the change button are shown and the no-card layout is hidden; with an empty list it
   * is the reverse.
   */
  private final void updateCardView(BankCardListResponse response) {
    if (!CollectionUtils.isEmpty(response.getAccountCards())) {
      LinearLayout noCardLayout = (LinearLayout) this.getCachedView(R.id.llNoReceiveCard);
      if (noCardLayout != null) {
        ViewUtils.hide(noCardLayout);
      }
      LinearLayout cardLayout = (LinearLayout) this.getCachedView(R.id.llHaveReceiveCard);
      if (cardLayout != null) {
        ViewUtils.show(cardLayout);
      }
      TextView rightView = (TextView) this.getCachedView(R.id.tvTitleBarRight);
      if (rightView != null) {
        ViewUtils.show(rightView);
      }
      List<BankCardListResponse.AccountCardInfo> accountCards = response.getAccountCards();
      if (accountCards == null) {
        Intrinsics.throwNpe();
      }

      BankCardListResponse.AccountCardInfo info = accountCards
          .get(0);
      TextView bankNameView = (TextView) this.getCachedView(R.id.tvBankName);
      if (bankNameView != null) {
        bankNameView.setText(BankCardUtils
            .INSTANCE.getShortBankName(info.getBankName()));
      }
      TextView cardTypeView = (TextView) this.getCachedView(R.id.tvCardType);
      if (cardTypeView != null) {
        cardTypeView.setText("储蓄卡");
      }
      TextView cardNumView = (TextView) this.getCachedView(R.id.tvCardNum);
      if (cardNumView != null) {
        cardNumView.setText(BankCardUtils
            .INSTANCE.maskCardNumber(info.getBankCardNo()));
      }
      CircleImageView logoView = (CircleImageView) this.getCachedView(R.id.ivBankLogo);
      if (logoView != null) {
        ImageLoader.showBankCardImage(logoView,
            "WithdrawActivity", info.getBankPicUrl(), R.drawable.wallet_bank_logo);
      }
      // The card background comes from the bank name; a null name falls back to bg_card_blue.
      String bankName = info.getBankName();
      int iconRes;
      if (bankName != null) {
        BankCardUtils bankCardUtils = BankCardUtils.INSTANCE;
        String cardName = bankName;
        iconRes = bankCardUtils.getBankCardColor(cardName);
      } else {
        iconRes = R.drawable.bg_card_blue;
      }
      ((ImageView) this.getCachedView(R.id.iv_card_bg))
          .setBackgroundResource(iconRes);
    } else {
      LinearLayout noCardLayout = (LinearLayout) this.getCachedView(R.id.llNoReceiveCard);
      if (noCardLayout != null) {
        ViewUtils.show(noCardLayout);
      }
      LinearLayout cardLayout = (LinearLayout) this.getCachedView(R.id.llHaveReceiveCard);
      if (cardLayout != null) {
        ViewUtils.hide(cardLayout);
      }
      TextView rightView = (TextView) this.getCachedView(R.id.tvTitleBarRight);
      if (rightView != null) {
        ViewUtils.hide(rightView);
      }
    }

  }

  @Override
  protected int getLayoutId() {
    return R.layout.account_activity_receive_card;
  }

  @Override
  protected void initData() {
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
      Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // -1 is Activity.RESULT_OK, so a cancelled add screen causes no reload; only request code 100
    // is handled.
    if (resultCode == -1) {
      switch (requestCode) {
        case 100:
          this.loadReceiveCards();
          break;
      }

    }
  }

  /**
   * Looks the id up in viewCache and on a miss calls findViewById and stores the result. A null
   * result is stored too, so a missing id is looked up again on every call.
   */
  @Override
  public View getCachedView(int id) {
    if (this.viewCache == null) {
      this.viewCache = new HashMap();
    }

    View view = (View) this.viewCache.get(Integer.valueOf(id));
    if (view == null) {
      view = this.findViewById(id);
      this.viewCache.put(Integer.valueOf(id), view);
    }

    return view;
  }

  /**
   * Static helpers take the activity as a receiver; the anonymous PosListener uses them to reach
   * dismissLoadingDialog and updateCardView.
   */
  public static final void dismissLoading(ReceiveCardActivity $receiver) {
    $receiver.dismissLoadingDialog();
  }

  public static final void renderCardList(ReceiveCardActivity $receiver,
      BankCardListResponse response) {
    $receiver.updateCardView(response);
  }

  /**
   * Holds no state; the public constructor only delegates to the private one.
   */
  public static final class Companion {
    private Companion() {
    }

    public Companion(DefaultConstructorMarker $constructor_marker) {
      this();
    }
  }
}
