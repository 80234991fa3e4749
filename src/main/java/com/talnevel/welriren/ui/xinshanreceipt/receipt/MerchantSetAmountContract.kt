/*
 * Declares both sides of the amount screen: the Presenter does the network work and reports
 * through lambdas, and View2 is the screen part it drives.
 */
package com.talnevel.welriren.ui.xinshanreceipt.receipt

import com.talnevel.welriren.data.response.MerchantQrCodeResponse

/**
 * The receipt code for an amount: the code is requested, then the trade is polled until it ends.
 */
interface MerchantSetAmountContract {

    interface Presenter {
        /** Requests the receipt code for the request body [data]; [result] gets the reply. */
        fun getQrCode(data: String, result: (MerchantQrCodeResponse) -> Unit)

        /**
         * Queries the trade once: [success] when it is paid, [error] when it failed; neither while
         * it is still open.
         */
        fun queryTradeResult(data: String, success: () -> Unit, error: () -> Unit)
    }

    /**
     * The presenter calls showLoading when a code request starts and hideLoading when it ends,
     * either way; showMessage takes the failure text, which may be null.
     */
    interface View2 {
        fun showLoading()

        fun hideLoading()

        fun showMessage(message: String?)
    }
}
