/*
 * Implements the receipt contract on top of MerchantRepository: each call passes a PosListener
 * whose onStatus, onData and onFailure callbacks drive the view and the caller's lambdas.
 * getQrCode wraps its request in the view's loading state and sends failures to showMessage.
 * queryTradeResult stays silent and calls one of its lambdas only for a final status. No state is
 * kept between calls, so each query stands alone.
 */
package com.talnevel.welriren.ui.xinshanreceipt.receipt

import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.welriren.data.api.MerchantRepository
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.response.MerchantQrCodeResponse
import com.talnevel.welriren.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

/**
 * Requests the receipt code and the trade's state through the receipt platform's endpoints; the
 * requests live as long as [context].
 */
class MerchantSetAmountPresenter(context: UenBaseActivity, private val view: MerchantSetAmountContract.View2) :
        MerchantSetAmountContract.Presenter {

    private val repository = MerchantRepository(context)

    override fun getQrCode(data: String, result: (MerchantQrCodeResponse) -> Unit) {
        repository.xinShanScanPay(data, object : PosListener<MerchantQrCodeResponse> {
            // onStatus hands over the request's Disposable before any reply arrives, so the
            // loading shows first; the Disposable is not kept.
            override fun onStatus(data: Disposable) {
                view.showLoading()
            }

            override fun onData(data: MerchantQrCodeResponse) {
                // hideLoading runs before result, so the caller's handling of the reply, such as
                // drawing the code, starts with the loading already gone.
                view.hideLoading()
                result(data)
            }

            override fun onFailure(apiError: ApiError) {
                view.hideLoading()
                // apiError.msg may be null, which the nullable showMessage parameter accepts.
                view.showMessage(apiError.msg)
            }
        })
    }

    /**
     * Runs on every poll, so it shows no loading; a failed query leaves the trade open and the next
     * poll asks again.
     */
    override fun queryTradeResult(data: String, success: () -> Unit, error: () -> Unit) {
        repository.queryTrade(data, object : PosListener<MerchantQrCodeResponse> {
            override fun onStatus(data: Disposable) {
            }

            override fun onData(data: MerchantQrCodeResponse) {
                // Only the two final statuses act. Any other value, null included, matches no
                // branch of the when, so nothing is called and the trade counts as still open.
                when (data.tradeStatus) {
                    "SUCCESS" -> success()
                    "FAIL" -> error()
                }
            }

            override fun onFailure(apiError: ApiError) {
            }
        })
    }
}
