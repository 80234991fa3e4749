/*
 * Drives the shop registration and verification screens. Each public method sends a request
 * string, or a request object built from the current shop id, through one of three lazily created
 * API models, and maps the PosListener callbacks onto the view. The callbacks share one pattern:
 * onStatus shows loading, onData hides it and forwards the result, and onFailure hides it and
 * shows a toast. Some steps continue through view callbacks such as requestSaveShopInfo. Others
 * continue through a lambda supplied by the caller. Raw string responses are parsed with XmlParser
 * into maps, and login also stores credentials and starts the user session.
 */
package com.talnevel.welriren.ui.account.register

import android.graphics.Bitmap
import com.trello.rxlifecycle2.LifecycleProvider
import com.talnevel.baselib.base.BasePresenter
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.util.xml.XmlParser
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.api.AccountModel
import com.talnevel.welriren.data.api.CardAuthApi
import com.talnevel.welriren.data.api.AuthVerifyApi
import com.talnevel.welriren.data.api.ShopApi
import com.talnevel.welriren.data.api.ShopRemoteService
import com.talnevel.welriren.data.response.AuthFaceStatusResponse
import com.talnevel.welriren.data.response.AuthUploadPicResponse
import com.talnevel.welriren.data.response.LoginResponse
import com.talnevel.welriren.data.response.UploadOcrImageResponse
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.AppPreferences
import io.reactivex.disposables.Disposable

/**
 *  认证的presenter
 */
class RegisterPresenter(view: RegisterUploadContract.UploadView, activity: UenBaseActivity)
    : BasePresenter<RegisterUploadContract.UploadView, UenBaseActivity>(view, activity), RegisterUploadContract.UploadPresenter {
    /**
     * Created on first use. The activity is cast to LifecycleProvider, so that cast throws at this
     * point if the activity does not implement it. The same applies to shopModel and accountModel.
     */
    private val authModel: AuthVerifyApi by lazy {
        CardAuthApi(activity as LifecycleProvider<*>)
    }

    private val shopModel: ShopApi by lazy {
        ShopRemoteService(activity as LifecycleProvider<*>)
    }
    private val accountModel by lazy {
        AccountModel(activity as LifecycleProvider<*>)
    }

    /**
     * The full AuthUploadPicResponse goes to the view unchanged. A failure toasts
     * throwable.toString() instead of throwable.msg.
     */
    override fun recognizeIdCard(params: String) {
        authModel.uploadAuthPic(params, object : PosListener<AuthUploadPicResponse> {

            override fun onStatus(disposable: Disposable) {
                view.showLoading()
            }

            override fun onData(t: AuthUploadPicResponse) {
                view.hideLoading()
                view.onIdPicUploaded(t)
            }

            override fun onFailure(throwable: ApiError) {
                view.hideLoading()
                view.showToast(throwable.toString())
            }

        })
    }

    override fun recognizeCreditCard(params: String) {
        authModel.fetchAuthRecord(params, object : PosListener<String> {
            override fun onStatus(disposable: Disposable) {
                view?.showLoading()
            }

            override fun onData(t: String) {
                // The response is a raw XML string. If parsing yields null, the view gets no card
                // callback, but loading is still hidden below.
                val map = XmlParser.parseToMap(t)
                if(map != null) {
                    // Either value is null when its key is missing from the parsed map. The view
                    // must accept nulls.
                    view?.onCreditCardChecked(map["TYPE"], map["CARDNUMBER"])
                }
                view?.hideLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view?.showToast(throwable.toString())
                view?.hideLoading()
            }

        })
    }

    /**
     * Uses the same fetchAuthToken call as verifyRealName, and the response body is ignored.
     * Success only tells the view to go on to the shop-info save step.
     */
    override fun verifyBasicInfo(params: String) {
        authModel.fetchAuthToken(params, object : PosListener<String> {
            override fun onStatus(disposable: Disposable) {
                view?.showLoading()
            }

            override fun onData(t: String) {
                view?.hideLoading()
                view?.requestSaveShopInfo()
            }

            override fun onFailure(throwable: ApiError) {
                view?.hideLoading()
                view?.showToast(throwable.toString())
            }


        })
    }

    /**
     * On success nothing from the response reaches the view; only onSaveSuccess is signalled.
     */
    override fun saveShopInfo(params: String) {
        shopModel.fetchShopText(params, object : PosListener<String> {
            override fun onData(t: String) {
                view?.hideLoading()
                view?.onSaveSuccess()
            }

            override fun onStatus(disposable: Disposable) {
                view?.showLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view?.hideLoading()
                view?.showToast(throwable.toString())
            }
        })
    }

    override fun checkFaceAuthStatus() {
        val shopApi = UenParamServiceProvider.INSTANCE.paramService
        // Requires a shop id in ShopSession. The !! throws NullPointerException before any request
        // is sent if none is set. queryFaceAuthSwitch has the same precondition.
        val request = shopApi.queryShopAudit(ShopSession.INSTANCE.shopId!!)
        authModel.fetchAuthStatus(request, object : PosListener<AuthFaceStatusResponse> {
            override fun onData(t: AuthFaceStatusResponse) {
                view?.hideLoading()
                // onFaceAuthPassed fires only when switchStatus equals "1". For any other value,
                // including null, loading is hidden and nothing else happens.
                if (t.switchStatus == "1") {
                    view?.onFaceAuthPassed(t)
                }
            }

            override fun onStatus(disposable: Disposable) {
                view?.showLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view?.hideLoading()
                view?.showToast(throwable.msg)
            }

        })
    }

    override fun uploadOcrImage(params: String, bitmap: Bitmap) {
        shopModel.uploadOcrImage(params, object : PosListener<UploadOcrImageResponse> {
            override fun onData(t: UploadOcrImageResponse) {
                view?.hideLoading()
                // The bitmap is kept from the call site and returned with the response, so the
                // view can pair the image with its OCR result.
                view?.onOcrResult(bitmap, t)
            }

            override fun onStatus(disposable: Disposable) {
                view?.showLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view?.hideLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Unlike checkFaceAuthStatus, the caller builds the request, and the response is always passed
     * to fillAuthInfo without checking switchStatus.
     */
    override fun checkAuthStatus(params: String) {
        shopModel.fetchShopAuthStatus(params, object : PosListener<AuthFaceStatusResponse> {

            override fun onData(t: AuthFaceStatusResponse) {
                view?.hideLoading()
                view?.fillAuthInfo(t)
            }

            override fun onStatus(disposable: Disposable) {
                view?.showLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view?.hideLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * Fetches the same shop audit request as checkFaceAuthStatus, but through shopModel. The whole
     * response goes to the caller's lambda, which decides what the switch status means.
     */
    override fun queryFaceAuthSwitch(block: (AuthFaceStatusResponse) -> Unit) {
        val shopApi = UenParamServiceProvider.INSTANCE.paramService
        val request = shopApi.queryShopAudit(ShopSession.INSTANCE.shopId!!)
        shopModel.fetchShopFaceStatus(request, object : PosListener<AuthFaceStatusResponse> {
            override fun onData(t: AuthFaceStatusResponse) {
                view?.hideLoading()
                block(t)
            }

            override fun onStatus(disposable: Disposable) {
                view?.showLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view?.hideLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * The AuthFaceStatusResponse is discarded. The lambda is only a signal that submission
     * succeeded.
     */
    override fun submitLegalPersonInfo(params: String, block: () -> Unit) {
        shopModel.fetchShopVerifyStatus(params, object : PosListener<AuthFaceStatusResponse> {
            override fun onData(t: AuthFaceStatusResponse) {
                view?.hideLoading()
                block()
            }

            override fun onStatus(disposable: Disposable) {
                view?.showLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view?.hideLoading()
                view?.showToast(throwable.msg)
            }
        })
    }

    /**
     * The lambda gets the token. Failures and missing tokens are reported to the view instead.
     */
    override fun requestLoginToken(params: String, block: (String) -> Unit) {
        accountModel.getTokenId(params, object : PosListener<String> {
            override fun onData(t: String) {
                val map = XmlParser.parseToMap(t)
                // Succeeds only when the TOKENID key exists. If it exists but maps to null, the
                // lambda gets an empty string.
                if (map != null && map.containsKey("TOKENID")) {
                    // Loading is not hidden on this path, so the indicator stays up while the
                    // lambda runs. The next step is then responsible for hiding it.
                    block(map["TOKENID"] ?: "")
                } else {
                    // Reached when parsing fails or TOKENID is absent. The toast prefers the
                    // server's RSPMSG and falls back to the fixed message.
                    view.hideLoading()
                    view.showToast(map?.get("RSPMSG") ?: "获取TOKEN失败")
                }
            }

            override fun onStatus(disposable: Disposable) {
                view.showLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view.hideLoading()
                view.showToast(throwable.toString())
            }
        })
    }

    /**
     * The same request as verifyBasicInfo, but the step after success is whatever the caller's
     * lambda does.
     */
    override fun verifyRealName(params: String, block: () -> Unit) {
        authModel.fetchAuthToken(params, object : PosListener<String> {
            override fun onData(t: String) {
                view?.hideLoading()
                block()
            }

            override fun onStatus(disposable: Disposable) {
                view?.showLoading()
            }

            override fun onFailure(throwable: ApiError) {
                view?.hideLoading()
                view?.showToast(throwable.toString())
            }
        })
    }

    /**
     * pwd is not sent by this method. It is only stored locally after a successful login.
     */
    override fun login(params: String, pwd: String) {
        accountModel.login(params, object : PosListener<LoginResponse> {
            // No loading is shown when the request starts, yet both outcomes still call
            // hideLoading.
            override fun onStatus(disposable: Disposable) {
            }

            override fun onData(t: LoginResponse) {
                view.hideLoading()
                //完成登录本地记录工作
                AppPreferences.phone = t.phoneNumber!!
                AppPreferences.passWord = pwd
                AppPreferences.lastTime = System.currentTimeMillis()
                // The session is opened before the view is told the bind-check result, so the view
                // can read the logged-in user.
                UserSession.INSTANCE.login(t)
                // The view gets the boolean that isNoActivity computes from the terminal type,
                // terminal number and Bluetooth-support fields.
                view.onAccountBindCheck(AppHolder.INSTANCE.isNoActivity(t.termType, t.termNo, t.btSupport))
            }

            override fun onFailure(throwable: ApiError) {
                view.hideLoading()
                val cause = throwable.cause
                // Only a ServerException cause carries a code here. Network or parsing failures
                // fall through to the plain toast.
                if (cause is ServerException) {
                    when (cause.code) {
                        "4045" -> {
                            view.onAccountUnavailable()
                        }
                        "4048" -> {
                            view.onAccountFrozen()
                        }
                        else -> view.showToast(throwable.toString())
                    }
                } else {
                    view.showToast(throwable.toString())
                }
            }
        })
    }

}
