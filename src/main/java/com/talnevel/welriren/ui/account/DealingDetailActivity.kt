/*
 * Shows the details of one payment transaction. initData reads the log number, type, status and
 * date from the launching intent. init then fills the header and calls loadDealDetail, which has
 * the parameter service build a query and sends it through the deal API. On success, the
 * response's JSON string is parsed into a BillDetail, and showBillDetail reveals the optional fee,
 * deposit and bank rows and decides whether the title-bar ticket button is visible. The msg field
 * carries a value from that response to the click handler set up in init.
 */
package com.talnevel.welriren.ui.account

import android.graphics.Paint
import android.view.View
import android.widget.Toast
import com.google.gson.Gson
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.api.DealApi
import com.talnevel.welriren.data.api.DealApi2
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.response.BillDetail
import com.talnevel.welriren.data.response.DealDetailResponse
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.security.InsuranceDetailsActivity
import com.talnevel.welriren.utils.view.ViewUtils
import com.talnevel.util.DateUtils
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.account_activity_dealing_detail.*
import org.jetbrains.anko.startActivity
import java.text.SimpleDateFormat
import java.util.Locale

class DealingDetailActivity : UenBaseActivity() {

    /**
     * Created on first use, which is the call in loadDealDetail.
     */
    private val dealModel: DealApi2 by lazy {
        DealApi(this)
    }

    private var logNo: String? = null       //流水号
    private var date: String? = null        //日期
    private var status: Int = 0             //订单状态
    private var type: String? = null        //交易类型
    /**
     * Stays empty until a detail response arrives, so tapping the ticket button earlier passes an
     * empty message.
     */
    private var msg: String = ""
    /**
     * Holds the response's insurance fee as text; showBillDetail compares it with "0" to choose
     * whether the insurance link is visible.
     */
    private var insFee = ""

    companion object {
        /**
         * Intent extra keys that callers must use when starting this screen; TIP_CONTENT is the
         * key for the message passed to the ticket screen.
         */
        const val LogNo = "logNo"
        const val Type = "type"
        const val Status = "status"
        const val Date = "date"
        const val TIP_CONTENT = "msg"
    }

    override fun getLayoutId(): Int {
        return R.layout.account_activity_dealing_detail
    }

    override fun initData() {
        intent?.run {
            this@DealingDetailActivity.logNo = getStringExtra(LogNo)
            this@DealingDetailActivity.type = getStringExtra(Type)
            // A missing status becomes 0, which shows the failure icon and an empty status text.
            this@DealingDetailActivity.status = getIntExtra(Status, 0)
            this@DealingDetailActivity.date = getStringExtra(Date)
        }
    }

    override fun init() {
        tvTitleBarCenter.text = "收款详情"

        ivDealingStatus.setImageResource(if (status == 1)
            R.drawable.ic_trade_success
        else
            R.drawable.ic_trade_fail)

        tvDealingOrderCode.text = logNo

        tvDeductedOrderFee.paint.flags = tvDeductedOrderFee.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
        loadDealDetail()

        tvTitleBarRight?.setOnClickListener {
            //交易小票
            startActivity<OrderTicketActivity>(
                    "trade_no" to logNo,
                    TIP_CONTENT to msg
            )
        }

        tvCheckInsurance.setOnClickListener {
            startActivity<InsuranceDetailsActivity>(
                    "trade_no" to logNo
            )
        }
    }

    /**
     * 加载流水详情
     */
    private fun loadDealDetail() {
        val shopApi = UenParamServiceProvider.INSTANCE.paramService
        // The !! throws if the session has no shop id.
        val data = shopApi.queryTradeReceipt(type, logNo, ShopSession.INSTANCE.shopId!!, AppHolder.INSTANCE.activityCode)
        dealModel.fetchDealDetail(data, object : PosListener<DealDetailResponse> {
            override fun onData(t: DealDetailResponse) {
                // data is a JSON string; when it is null, showBillDetail is not called and the
                // title-bar button keeps its current visibility.
                val data = t.data
                if (data != null) {
                    showBillDetail(data)
                }
            }

            override fun onFailure(error: ApiError) {
                Toast.makeText(this@DealingDetailActivity, error.toString(), Toast.LENGTH_SHORT).show()
            }

            override fun onStatus(d: Disposable) {
            }
        })
    }

    private fun showBillDetail(jsonData: String) {
        // If Gson yields null, the field filling is skipped but the title-bar decision below still
        // runs.
        val result = Gson().fromJson(jsonData, BillDetail::class.java)

        result?.let {
            insFee = it.insFee.toString()
            tvDealingAmount.text = it.tradeAmount                           //订单金额
            tvDealingRealAmount.text = it.payAmount                         //实收金额
            tvDealingOrderBankName.text = it.bankName                       //打款银行
            // The time comes from the intent's date, not from the response.
            tvDealingOrderDate.text = formatDate(date ?: "")           //交易时间
            tvDealingOrderType.text = it.tradeType                          //交易方式
            // The deposit row is shown only when the amount is non-empty and not exactly "0"; a
            // value such as "0.00" still shows it.
            if (it.depositAmount.isNullOrEmpty() || "0" == it.depositAmount) {
            } else {
                ViewUtils.show(rlDepositWallet)
                tvDepositWalletFee.text = it.depositAmount
            }
            tvDealingOrderStatus.text = statusText(status)                            //交易状态
            tvDealingOrderBankNumber.text = "尾号${it.tradeCard}"           //银行账号
            if (it.deductRemark == "1") {
                ViewUtils.show(imgDeduction)
            }
            tvDealingOrderFee.text = it.tradeFee                            //原手续费
            if (it.fee.isNullOrEmpty() || "0" == it.fee) {
                //无需结算费
            } else {
                ViewUtils.show(rlFee)

                // The session flag, not the response, decides whether the settlement fee is shown
                // as waived.
                if (ShopSession.INSTANCE.feeTipFlag == "1") {
                    //手续费减免
                    tvDealingTakeCashFee.text = "已减免"
                } else {
                    tvDealingTakeCashFee.text = it.fee              //结算手续费
                }
            }
            if ("Y" == it.haveServiceFee) {
                ViewUtils.show(rlDataServiceFee)
                tvDataServiceFee.text = it.serviceFee               //服务费
            }

            // For types 0501 and 0503 the bank name and number rows are not revealed.
            if ("0501" == type || "0503" == type) {

            } else {
                ViewUtils.show(rlDealingOrderBankName)
                ViewUtils.show(rlDealingOrderBankNumber)
            }

            msg = it.msg ?: ""
            // Only an exact "0" hides the insurance link; any other text shows it.
            if (insFee == "0") {
                tvCheckInsurance.visibility = View.GONE
            } else {
                tvCheckInsurance.visibility = View.VISIBLE
            }
        }

        // The ticket button is shown only for a successful trade whose type is not blank and whose
        // first two characters are not 05, 02 or 90; for example, type "0101" shows it. Every
        // other case hides it below.
        if (status == 1) {
            if (!type.isNullOrBlank()) {
                if (type?.substring(0, 2)?.startsWith("05") == true) {

                } else if (type?.substring(0, 2)?.startsWith("02") == true) {

                } else if (type?.substring(0, 2)?.startsWith("90") == true) {

                } else {
                    tvTitleBarRight.text = "电签小票"
                    ViewUtils.show(tvTitleBarRight)
                    // Returning here skips the hide call below.
                    return
                }
            }
        }

        ViewUtils.hide(tvTitleBarRight)
    }

    /**
     * 格式化交易时间
     */
    private fun formatDate(originDateString: String): String {
        if (originDateString.isEmpty()) {
            return ""
        }
        // The input is expected as a 14-digit yyyyMMddHHmmss string and is re-rendered with
        // dashes, a space and colons.
        val originDateFormat = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
        val originDate = DateUtils.string2Date(originDateString, originDateFormat)
        return DateUtils.date2String(originDate, "yyyy-MM-dd HH:mm:ss")
    }

    /**
     * 交易状态
     */
    private fun statusText(i: Int): String {
        // Codes 3 to 6 all map to the same pending-payout text; any other code, including the
        // default 0, gives an empty string.
        when (i) {
            1    //成功
            -> return "交易成功"
            2    //失败
            -> return "交易失败"
            7    //待支付
            -> return "待支付"
            3, 4, 5, 6
            -> return "待出款"
        }
        return ""
    }
}
