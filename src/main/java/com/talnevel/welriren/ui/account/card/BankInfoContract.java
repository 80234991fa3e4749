package com.talnevel.welriren.ui.account.card;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.BankInfoResponse;

public interface BankInfoContract {
	/**
	 * Callbacks for binding a bank card: card and bank info, button state, card check and bind
	 * outcome.
	 */
	interface View extends BaseView {
		void showCardInfo(String type, String number);

		void showBankInfo(BankInfoResponse response);

		void setButtonEnabled(boolean enable);

		void onCardVerified();

		void showBindSuccess();
	}
}
