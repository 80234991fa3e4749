/*
 * Supplies the MerchantApi for BusinessInfoPresenterImpl's lazy model: invoke returns a new
 * MerchantApi built on the stored activity, and the Lazy wrapper calls it on the first getModel()
 * read.
 */
package com.talnevel.welriren.ui.scan;

import com.talnevel.welriren.data.api.MerchantApi;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

// Creates the business information model bound to the activity's lifecycle.
final class BusinessModelFactory extends Lambda implements Function0 {
   final UenBaseActivity activity;

   BusinessModelFactory(UenBaseActivity activity) {
      super(0);
      this.activity = activity;
   }

   @Override
   public Object invoke() {
      return this.createBusinessModel();
   }

   public final MerchantApi createBusinessModel() {
      return new MerchantApi(this.activity);
   }
}
