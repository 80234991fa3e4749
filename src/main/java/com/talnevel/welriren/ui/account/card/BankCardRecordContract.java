/*
 * Declares the view callbacks for the bank-card record list: show the records, or an empty state.
 */
package com.talnevel.welriren.ui.account.card;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.BankCardRecordResponse;

import java.util.List;

public interface BankCardRecordContract {
	interface View2 extends BaseView {
		void showCardRecords(List<BankCardRecordResponse.CardInfo> records);

		void showEmptyState();
	}
}
