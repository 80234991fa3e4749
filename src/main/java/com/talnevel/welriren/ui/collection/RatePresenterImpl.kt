package com.talnevel.welriren.ui.collection

import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.util.xml.XmlParser
import com.talnevel.welriren.data.api.BuySecurityRequest
import com.talnevel.welriren.data.model.IInsuranceModel
import com.talnevel.welriren.data.model.IMerchantModel
import com.talnevel.welriren.data.model.IOrderModel
import com.talnevel.welriren.data.model.IPosTransactionModel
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

    private val merchantModel: IMerchantModel by lazy { BuySecurityRequest(activity) }
    private val orderModel: IOrderModel by lazy { OrderModel(activity) }
    private val posTransactionModel: IPosTransactionModel by lazy { TradeModel(activity) }
    private val insuranceModel: IInsuranceModel by lazy { SecurityOpenRequester(activity) }

    override fun saveSecurity(shopId: String, code: String, selectFlag: String, tradeType: String) {
        if (null == getMvpView()) {
            return
        }
        getMvpView().showLoading()
        merchantModel.fetchMerchantInfo2("201708081049", code, shopId, selectFlag, tradeType, object : PosListener<MerchantInfo2Response> {
            override fun onData(t: MerchantInfo2Response) {
                getMvpView().hideLoading()
                getMvpView().hideEmpty()
            }

            override fun onStatus(d: Disposable) {
            }

            override fun onFailure(throwable: ApiError) {
                getMvpView().hideLoading()
                getMvpView().showMessage(throwable.toString())
            }
        })
    }

    override fun submitResult(showAll: Boolean, shopId: String) {
        getMvpView()?.showLoading()
        orderModel.fetchIndustryList(shopId, object : PosListener<IndustryListResponse> {
            override fun onData(t: IndustryListResponse) {
                getMvpView()?.hideLoading()
                getMvpView()?.showIndustryList(t.datas, showAll)
            }

            override fun onStatus(d: Disposable) {
            }

            override fun onFailure(throwable: ApiError) {
                getMvpView()?.hideLoading()
                getMvpView()?.showMessage(throwable.toString())
            }
        })
    }

    override fun loadIndustry(shopId: String) {
        posTransactionModel.fetchShopRateText(
                shopId,
                object : PosListener<String> {
                    override fun onData(t: String) {
                        if (null == getMvpView()) return
                        val xmlMap = XmlParser.parseToMap(t)
                        if (xmlMap != null) {
                            val result = xmlMap["CLOUDQUICKPAYSWITCH"]
                            val rate = xmlMap["CLOUDQUICKPAYPREAMOUNTLIMIT"]
                            val top = xmlMap["CLOUDQUICKPAYFEE"]
                            //转换结果
                            getMvpView().showRateStatus("1" == result, rate, top)
                        }
                    }

                    override fun onStatus(d: Disposable) {
                    }

                    override fun onFailure(throwable: ApiError) {
                        if (null == getMvpView()) return
                        val exception = throwable.cause
                        exception?.let {
                            if (exception is ServerException) {
                                if (exception.code == "01") {
                                    getMvpView().showEmpty2()
                                } else {
                                    getMvpView().showMessage(throwable.toString())
                                }
                            }
                        }
                    }
                })
    }

    override fun loadRate(shopId: String) {
        posTransactionModel.fetchShopRate(
                "199038",
                shopId,
                object : PosListener<ShopRateResponse> {
                    override fun onData(t: ShopRateResponse) {
                        if (null == getMvpView()) return
                        getMvpView().showShopRate(t)
                    }

                    override fun onFailure(throwable: ApiError) {
                        if (null == getMvpView()) return
                        getMvpView().showMessage(throwable.toString())
                    }

                    override fun onStatus(d: Disposable) {
                    }
                })
    }

    override fun updateShop(tradeAmount: String, shopId: String, odName: String) {
        merchantModel.buySecurity(tradeAmount, shopId, odName, object : PosListener<BuySecurityResponse> {
            override fun onData(t: BuySecurityResponse) {
                getMvpView().showSecurityInfo(t)
            }

            override fun onStatus(d: Disposable) {
            }

            override fun onFailure(throwable: ApiError) {
                getMvpView().showRateError(throwable)
            }
        })
    }

}
