/*
 * Declares the view callbacks a card-authentication screen implements: upload and OCR results,
 * card type and number, and a success signal after authentication is submitted.
 */
package com.talnevel.welriren.ui.account.card;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.AuthUploadPicResponse;
import com.talnevel.welriren.data.response.CardAuthOcrResponse;

public interface AuthCardContract  {
	interface View2 extends BaseView {
		void showUploadResult(AuthUploadPicResponse response);

		void showOcrResult(CardAuthOcrResponse response);

		void showCardInfo(String type, String number);

		void onAuthSuccess();
	}
}
