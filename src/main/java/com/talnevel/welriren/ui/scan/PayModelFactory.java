/*
 * Supplies the PayApi for PayMentPresenterImpl's lazy model: invoke returns a new PayApi built on
 * the stored activity, and the Lazy calls it on the first getModel() read.
 */
package com.talnevel.welriren.ui.scan;

import com.talnevel.welriren.data.api.PayApi;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Creates the scan pay model bound to the activity's lifecycle.
final class PayModelFactory extends Lambda implements Function0 {
   final UenBaseActivity activity;

   PayModelFactory(UenBaseActivity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public Object invoke() {
      return this.createPayModel();
   }

   public final PayApi createPayModel() {
      return new PayApi(this.activity);
   }
}
