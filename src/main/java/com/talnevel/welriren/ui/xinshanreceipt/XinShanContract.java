/*
 * Declares the view and presenter pair for the XinShan screens. The presenter starts each request
 * from a prepared parameter string, then reports either to View2 or to the callback passed with
 * the call.
 */
package com.talnevel.welriren.ui.xinshanreceipt;

import android.graphics.Bitmap;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.FileUploadResponse;
import com.talnevel.welriren.data.response.MainBankInfoResponse;
import com.talnevel.welriren.data.response.MerchantInfoResponse;
import com.talnevel.welriren.data.response.XinShanSubmitResponse;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

public interface XinShanContract {

	/**
	 * Adds bank info and upload result display to BaseView; the presenter also calls loading and
	 * toast methods on this view.
	 */
	public interface View2 extends BaseView {
		public void showBankInfo(MainBankInfoResponse bankInfo);

		public void showUploadResult(Bitmap bitmap, FileUploadResponse response);
	}


	/**
	 * Methods that take a block deliver success to that block rather than to the view.
	 */
	public interface Presenter {
		public void queryBankInfo(String params);

		public void submitXinShan(String params, Function1<? super XinShanSubmitResponse, Unit> block);

		public void modifyMerchantInfo(String params, Function0<Unit> block);

		public void queryMerchantInfo(String params, Function1<? super MerchantInfoResponse, Unit> block);

		public void saveMerchantInfo(String params, Function0<Unit> block);

		public void uploadImage(String params, Bitmap bitmap);
	}

}
