/*
 * Presenter for the rate and security screen: each public method fires one request on a lazily
 * created model and sends its callback to the SecurityRateView. Results come back through
 * PosListener, whose onData and onFailure drive the view's loading, empty-state, toast and data
 * display, while onStatus is ignored everywhere. The methods treat a detached view differently:
 * some check getView() first, others use safe calls, and updateShop calls the view directly.
 */
package com.talnevel.welriren.ui.collection

import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.util.xml.XmlParser
import com.talnevel.welriren.data.api.BuySecurityRequest
import com.talnevel.welriren.data.api.MerchantRateApi
import com.talnevel.welriren.data.api.SecurityMerchantApi
import com.talnevel.welriren.data.api.ShopRateApi
import com.talnevel.welriren.data.api.OrderModel
import com.talnevel.welriren.data.api.SecurityOpenRequester
import com.talnevel.welriren.data.api.TradeModel
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.response.BuySecurityResponse
import com.talnevel.welriren.data.response.IndustryListResponse
import com.talnevel.welriren.data.response.MerchantInfo2Response
import com.talnevel.welriren.data.response.ShopRateResponse
import com.talnevel.welriren.ui.base.UenBaseActivity
import io.reactivex.disposables.Disposable

class RatePresenterImpl(
        private val view: SecurityRateContract.SecurityRateView,
        val activity: UenBaseActivity) :
        BasePresenter<SecurityRateContract.SecurityRateView, UenBaseActivity>(view, activity),
        SecurityRateContract.SecurityRatePresenter {

    /**
     * Each model is built from the activity on first use, so a request object is created only when
     * a method needs it.
     */
    private val merchantModel: SecurityMerchantApi by lazy { BuySecurityRequest(activity) }
    private val orderModel: MerchantRateApi by lazy { OrderModel(activity) }
    private val posTransactionModel: ShopRateApi by lazy { TradeModel(activity) }
    private val insuranceModel: SecurityOpenRequester by lazy { SecurityOpenRequester(activity) }

    /**
     * Returns before any request when no view is attached, so nothing is fetched or shown.
     */
    override fun saveSecurity(shopId: String, code: String, selectFlag: String, tradeType: String) {
        if (null == getView()) {
            return
        }
        getView().showLoading()
        // The fixed leading identifier is sent as given, together with the caller's code, shop,
        // flag and trade type.
        merchantModel.fetchMerchantInfo2("201708081049", code, shopId, selectFlag, tradeType, object : PosListener<MerchantInfo2Response> {
            // The response body is not read; success only clears the loading and empty states.
            override fun onData(t: MerchantInfo2Response) {
                getView().hideLoading()
                getView().hideEmpty()
            }

            override fun onStatus(d: Disposable) {
            }

            override fun onFailure(throwable: ApiError) {
                getView().hideLoading()
                getView().showToast(throwable.toString())
            }
        })
    }

    /**
     * Loads the industry list for a shop; the safe calls mean a detached view drops the result or
     * error without effect.
     */
    override fun submitResult(showAll: Boolean, shopId: String) {
        getView()?.showLoading()
        orderModel.fetchIndustryList(shopId, object : PosListener<IndustryListResponse> {
            override fun onData(t: IndustryListResponse) {
                getView()?.hideLoading()
                // showAll is passed through unchanged, so the view decides how much of the list to
                // display.
                getView()?.showIndustryList(t.datas, showAll)
            }

            override fun onStatus(d: Disposable) {
            }

            override fun onFailure(throwable: ApiError) {
                getView()?.hideLoading()
                getView()?.showToast(throwable.toString())
            }
        })
    }

    /**
     * Fetches the shop's rate settings as raw XML text and turns three of its keys into the view's
     * rate status; no loading indicator is shown for this request.
     */
    override fun loadIndustry(shopId: String) {
        posTransactionModel.fetchShopRateText(
                shopId,
                object : PosListener<String> {
                    override fun onData(t: String) {
                        if (null == getView()) return
                        // If the text cannot be parsed into a map, the view is left unchanged.
                        val xmlMap = XmlParser.parseToMap(t)
                        if (xmlMap != null) {
                            // Example: a switch value of "1" yields true, while "0" or a missing
                            // key yields false; missing rate or fee keys reach the view as null.
                            val result = xmlMap["CLOUDQUICKPAYSWITCH"]
                            val rate = xmlMap["CLOUDQUICKPAYPREAMOUNTLIMIT"]
                            val top = xmlMap["CLOUDQUICKPAYFEE"]
                            //转换结果
                            getView().showRateStatus("1" == result, rate, top)
                        }
                    }

                    override fun onStatus(d: Disposable) {
                    }

                    override fun onFailure(throwable: ApiError) {
                        if (null == getView()) return
                        // Only a ServerException cause produces feedback: code "01" puts the view
                        // in its empty state, and any other code shows the error text.
                        val exception = throwable.cause
                        exception?.let {
                            if (exception is ServerException) {
                                if (exception.code == "01") {
                                    getView().showEmpty()
                                } else {
                                    getView().showToast(throwable.toString())
                                }
                            }
                        }
                    }
                })
    }

    /**
     * Requests the shop rate with a fixed leading identifier and hands the whole response to the
     * view on success.
     */
    override fun loadRate(shopId: String) {
        posTransactionModel.fetchShopRate(
                "199038",
                shopId,
                object : PosListener<ShopRateResponse> {
                    override fun onData(t: ShopRateResponse) {
                        if (null == getView()) return
                        getView().showShopRate(t)
                    }

                    override fun onFailure(throwable: ApiError) {
                        if (null == getView()) return
                        getView().showToast(throwable.toString())
                    }

                    override fun onStatus(d: Disposable) {
                    }
                })
    }

    /**
     * Submits a purchase with amount, shop and name; the result goes to showSecurityInfo, and a
     * failure is passed as the ApiError to showRateError instead of a toast.
     */
    override fun updateShop(tradeAmount: String, shopId: String, odName: String) {
        merchantModel.buySecurity(tradeAmount, shopId, odName, object : PosListener<BuySecurityResponse> {
            override fun onData(t: BuySecurityResponse) {
                getView().showSecurityInfo(t)
            }

            override fun onStatus(d: Disposable) {
            }

            override fun onFailure(throwable: ApiError) {
                getView().showRateError(throwable)
            }
        })
    }

}
