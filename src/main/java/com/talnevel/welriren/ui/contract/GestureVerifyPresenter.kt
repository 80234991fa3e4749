/*
 * Presenter for gesture verification that drives two account calls: fetching a token and logging
 * in. A token reply is parsed from XML and either handed to the view or turned into a toast. A
 * login reply stores the phone, password and login time in AppPreferences, starts the UserSession
 * and sets the view's loading state from the terminal fields. A login failure first turns off
 * gesture-fingerprint login, then maps server codes to view outcomes.
 */
package com.talnevel.welriren.ui.contract

import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.util.xml.XmlParser
import com.talnevel.welriren.data.api.AccountModel
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.response.LoginResponse
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.AppPreferences
import io.reactivex.disposables.Disposable

class GestureVerifyPresenter(val view: ViewContract.ContractView, val activity: UenBaseActivity) : BasePresenter<ViewContract.ContractView, UenBaseActivity>(view, activity), ViewContract.ContractCallback {

    private val accountModel: AccountModel by lazy { AccountModel(activity) }

    override fun onError(params: String) {
        accountModel.getTokenId(params, object : PosListener<String> {
            override fun onData(t: String) {
                handleTokenResponse(t)
            }

            override fun onStatus(d: Disposable) {
                // Loading is shown once the request is subscribed, not when onError is called.
                view.showLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view.hideLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    override fun onResult(params: String, pwd: String) {
        accountModel.login(params, object : PosListener<LoginResponse> {
            override fun onData(t: LoginResponse) {
                handleLoginResponse(t, pwd)
            }

            override fun onStatus(d: Disposable) {
            }

            override fun onFailure(throwable: ApiError) {
                view.hideLoading()
                // This is cleared on every login failure, before the error code is examined.
                AppPreferences.gestureFingerprintLogin = false
                val serverException = throwable.cause
                if (serverException is ServerException) {
                    // Codes "4048" and "4045" map to the view's onFailure and onSuccess; other
                    // codes and non-server causes show the error text.
                    when (serverException.code) {
                        "4048" -> view.onFailure()
                        "4045" ->
                            view.onSuccess()
                        else -> view.showToast(throwable.toString())
                    }
                } else {
                    view.showToast(throwable.toString())
                }
            }
        })
    }

    /**
     * 从TOKEN接口返回中获取TOKENID
     */
    private fun handleTokenResponse(t: String) {
        val tokenResponse = XmlParser.parseToMap(t)
        // The TOKENID value goes to view.showError; without that key, the server's RSPMSG is
        // shown, or a fixed message when parsing failed.
        if (tokenResponse != null && tokenResponse.containsKey("TOKENID")) {
            view.showError(tokenResponse["TOKENID"] ?: "")
        } else {
            val msg = tokenResponse?.get("RSPMSG") ?: "获取TOKEN失败"
            view.hideLoading()
            view.showToast(msg)
        }
    }

    private fun handleLoginResponse(t: LoginResponse, pwd: String) {
        view.hideLoading()
        // The non-null assertion throws if the response has no phone number, before anything is
        // stored or the session starts.
        AppPreferences.phone = t.phoneNumber!!
        AppPreferences.passWord = pwd
        AppPreferences.lastTime = System.currentTimeMillis()

        UserSession.INSTANCE.login(t)

        // The loading flag is the result of AppHolder.isNoActivity applied to the response's
        // termType, termNo and btSupport fields.
        getView().setLoading(AppHolder.INSTANCE.isNoActivity(t.termType, t.termNo, t.btSupport))
    }

    companion object
}
