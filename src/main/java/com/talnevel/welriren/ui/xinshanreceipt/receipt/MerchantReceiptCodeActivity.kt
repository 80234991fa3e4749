package com.talnevel.welriren.ui.xinshanreceipt.receipt

import android.graphics.drawable.BitmapDrawable
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.response.MerchantQrCodeResponse
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.global.WelriRenApplication
import com.talnevel.welriren.global.WebViewLauncher
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.webview.H5UrlConfig
import com.talnevel.welriren.ui.xinshanreceipt.MerchantInfoModifyActivity
import com.talnevel.welriren.ui.xinshanreceipt.bill.MerchantBillActivity
import com.talnevel.welriren.utils.AddressHelper
import com.talnevel.welriren.utils.IpUtils
import com.talnevel.welriren.utils.QrCodeUtils
import com.talnevel.utilslib.common.DensityUtils
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import org.jetbrains.anko.startActivity
import java.util.concurrent.TimeUnit

class MerchantReceiptCodeActivity : UenBaseActivity(), View.OnClickListener, MerchantSetAmountContract.View2 {

    companion object

    var amount: String? = null


    override fun getLayoutId(): Int {
        return R.layout.merchant_receipt_code
    }

    /**
     * The amount comes only from the "receiptcodemount" extra; the QR request below depends on it
     * being present.
     */
    override fun initData() {
        intent?.apply {
            amount = this.getStringExtra("receiptcodemount")
        }
        val amountFormat = AddressHelper.instance.formatAmount(amount)
        val tvAmount = findViewById<TextView>(R.id.tvAccountNumber)
        tvAmount.text = "￥${amountFormat}"
        requestQrCode()
    }

    /**
     * 轮询支付结果
     */
    private var timerDisposable: Disposable? = null

    private fun pollPayResult(tradeNo: String) {
        // Polls every 10 seconds, first tick after 10 seconds; keeps going until a success or
        // error callback or onDestroy disposes it.
        timerDisposable = Observable.interval(10, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe { time ->

                    val data1 = UenParamServiceProvider.INSTANCE.paramService
                            .queryXinshanTrade(tradeNo)

                    // Either outcome ends polling and replaces this screen with the result screen,
                    // passing the same amount string that was shown.
                    presenter.queryTradeResult(data1,
                            success = {
                                stopPolling()
                                startActivity<MerchantReceiptResultActivity>(
                                        "receipt_result" to "receipt_result_success",
                                        "receipt_result_amount" to amount)
                                finish()

                            },

                            error = {
                                stopPolling()
                                startActivity<MerchantReceiptResultActivity>(
                                        "receipt_result" to "receipt_result_fail",
                                        "receipt_result_amount" to amount)
                                finish()

                            })


                }

    }

    /**
     * 设置停止轮训
     */
    private fun stopPolling() {
        // Safe to call more than once and before polling has started, since the disposable may be
        // null or already disposed.
        timerDisposable?.apply {
            if (!isDisposed) {
                dispose()
            }
        }
    }

    /**
     * Throws if shopNo or amount is null, so initData must have read the amount extra first.
     */
    private fun requestQrCode() {
        val ip = IpUtils.getIpAddress(WelriRenApplication.getAppContext())
        val data = UenParamServiceProvider.INSTANCE.paramService.run {
            // app id, receipt shop number, pay tool, amount, requesting IP
            requestPayment(
                    ShopSession.INSTANCE.appId,
                    ShopSession.INSTANCE.xinshanshopNo!!,
                    "XSPAY",
                    amount!!,
                    ip)
        }
        presenter.getQrCode(data,
                result = {
                    showQrCode(it)
                })
    }


    val presenter: MerchantSetAmountContract.Presenter by lazy {
        MerchantSetAmountPresenter(context = this@MerchantReceiptCodeActivity,
                view = this@MerchantReceiptCodeActivity)
    }

    /**
     * The code is drawn at 160dp square with the logo overlaid in the middle.
     */
    private fun showQrCode(response: MerchantQrCodeResponse) {
        val context = WelriRenApplication.getAppContext()
        val qrCodeSize = DensityUtils.dp2px(context, 160f)

        val resultBitmap = QrCodeUtils.createQrCode(response.qrCodeUrl, qrCodeSize, qrCodeSize)
        val drawable = ContextCompat.getDrawable(context!!, R.drawable.ic_xinshan_logo) as BitmapDrawable

        val centerBitmap = drawable.bitmap
        val finalBitmap = QrCodeUtils.addLogo(resultBitmap, centerBitmap)

        val ivQrCode = findViewById<ImageView>(R.id.ivQrCode)
        ivQrCode.setImageBitmap(finalBitmap)

        // 实现轮询二维码请求
        response.tradeNo?.run(this@MerchantReceiptCodeActivity::pollPayResult)
    }

    override fun init() {
        val tvTitleBarRight = findViewById<TextView>(R.id.tvTitleBarRight)
        tvTitleBarRight.text = "商户信息变更"
        findViewById<TextView>(R.id.tvTitleBarRight).setOnClickListener(this)
        findViewById<RelativeLayout>(R.id.rlToBill).setOnClickListener(this)
        findViewById<TextView>(R.id.tvBackToSetMount).setOnClickListener(this)
        findViewById<ImageView>(R.id.ivXianshanBanner).setOnClickListener(this)
    }


    override fun onClick(v: View?) {
        // Matches by view identity against findViewById, so each branch fires only for the exact
        // view registered in init.
        when (v) {
            findViewById<TextView>(R.id.tvTitleBarRight) -> {
                startActivity<MerchantInfoModifyActivity>()
            }
            findViewById<RelativeLayout>(R.id.rlToBill) -> {

                startActivity<MerchantBillActivity>()
            }
            findViewById<TextView>(R.id.tvBackToSetMount) -> {
                finish()

            }
            findViewById<ImageView>(R.id.ivXianshanBanner) -> {
                WebViewLauncher.INSTANCE.openWebPage(this@MerchantReceiptCodeActivity, "新闪支付", H5UrlConfig.INSTANCE.xinshanPayUrl)
            }
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    /**
     * A null message shows nothing.
     */
    override fun showMessage(message: String?) {
        message?.let {
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
        }
    }


    /**
     * Disposing here stops the interval from firing callbacks that would start activities after
     * this screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        stopPolling()
    }


}
