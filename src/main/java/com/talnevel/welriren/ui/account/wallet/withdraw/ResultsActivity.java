/*
 * Shows the screen that follows a withdrawal. init sets the title bar text and wires up the return
 * button. Every way out of the screen (the return button, the title-bar back action and the system
 * back key) sets result -1 (Activity.RESULT_OK) before closing. View lookups go through
 * getCachedView, which remembers findViewById results by id.
 */
package com.talnevel.welriren.ui.account.wallet.withdraw;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class ResultsActivity extends UenBaseActivity {
   /**
    * Maps a view id to the View found for it. It stays null until getCachedView first runs.
    */
   private HashMap $_findViewCache;

   private final void setTitle() {
      TextView titleView = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
      if(titleView != null) {
         titleView.setText("提现成功");
      }

   }

   @Override
   public void back(View view) {
      Intrinsics.checkParameterIsNotNull(view, "view");
      // The result is set before super.back, so it is already in place when the screen closes.
      this.setResult(-1);
      super.back(view);
   }

   public final void bindReturnButton() {
      Button button = (Button)this.getCachedView(R.id.btnReturn);
      if(button != null) {
         button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
               ResultsActivity.this.setResult(-1);
               ResultsActivity.this.finish();
            }
         });
      }

   }

   @Override
   public View getCachedView(int id) {
      // The map is created on the first view request, not at construction.
      if(this.$_findViewCache == null) {
         this.$_findViewCache = new HashMap();
      }

      View cached = (View)this.$_findViewCache.get(Integer.valueOf(id));
      View view = cached;
      // A null from findViewById is stored, but it reads back as null, so an id with no view is
      // searched again on every call.
      if(cached == null) {
         view = this.findViewById(id);
         this.$_findViewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_results;
   }

   @Override
   protected void init() {
      // Both steps null-check the view they look up, so a layout without tvTitleBarCenter or
      // btnReturn skips that step instead of failing.
      this.setTitle();
      this.bindReturnButton();
   }

   @Override
   protected void initData() {
   }

   @Override
   public void onBackPressed() {
      // Uses the same -1 as back and the return button, so the caller gets one result whichever
      // way the user leaves.
      this.setResult(-1);
      super.onBackPressed();
   }
}
