/*
 * Shows the current shop's trade history as a paged list and a deposit-activity panel. The list
 * can be filtered by trade type and by a year, month or day picked in a wheel date picker. Filter
 * changes, pull-to-refresh, load-more and EventBus events all go through requestDeals, which
 * builds the query string from the filter fields and the page number and passes it to the
 * presenter. The presenter answers through showDealHistory, which replaces the list for page 1 and
 * appends for later pages. showDealHistory reads pageIndex when the response arrives, so each
 * caller sets pageIndex before calling requestDeals.
 */
package com.talnevel.welriren.ui.main.dealing

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.talnevel.baselib.common.event.EventMessage
import com.talnevel.welriren.AppConfig
import com.talnevel.welriren.R
import com.talnevel.welriren.adapter.DealHistoryAdapter
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.display.FilterDialogText
import com.talnevel.welriren.data.response.DealActivityInfoResponse
import com.talnevel.welriren.data.response.DealHistoryResponse
import com.talnevel.welriren.data.session.AppHolder
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.account.DealingDetailActivity
import com.talnevel.welriren.ui.base.LoadingFragment
import com.talnevel.welriren.utils.AddressHelper
import com.talnevel.welriren.utils.AppPreferences
import com.talnevel.welriren.utils.view.ViewUtils.hide
import com.talnevel.welriren.utils.view.ViewUtils.show
import com.talnevel.welriren.widget.dialog.ServiceListDialog
import com.talnevel.welriren.widget.wheel.formatter.WheelDatePickerDialog
import com.h.a.Logger
import org.jetbrains.anko.support.v4.startActivity

import de.greenrobot.event.EventBus

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date

/**
 * Serves as the DealingView for DealingPresenter. It also receives EventBus messages through
 * onEventMainThread while it is registered.
 */
class DealingFragment : LoadingFragment(), DealingContract.DealingView {

    /**
     * Holds the total from the last response, or 0 when the response or its total is null.
     * Load-more stops when this is 0 or when pageIndex * 10 reaches it.
     */
    private var totalCount: Int = 0
    /**
     * Holds the 1-based page sent as the page argument. It is reset to 1 before every full reload
     * so that showDealHistory replaces the list instead of appending to it.
     */
    private var pageIndex = 1
    /**
     * Holds the trade-type code sent with each query. It is set only by the filter listener, and
     * its starting value "0" is the code the listener pairs with the 全部 entry.
     */
    private var typeFilter = "0"
    /**
     * Starts as the current month in yyyyMM form, which matches the label initView writes in
     * yyyy-MM form. It is cleared when a single day is picked, because the day then travels in
     * extraFilter instead.
     */
    private var queryMonth = SimpleDateFormat("yyyyMM").format(java.util.Date())
    /**
     * Holds the picked day in yyyyMMdd form when the picker's day column was used. It is cleared
     * again when a month is picked.
     */
    private var extraFilter = ""
    /**
     * Both formats are replaced on every date selection according to the column the picker
     * reports. displayDateFormat only formats the label, while dateFormat formats the query
     * values.
     */
    private var displayDateFormat: SimpleDateFormat? = null
    private var dateFormat: SimpleDateFormat? = null
    /**
     * Holds the rows the adapter shows. showDealHistory clears and refills this same list and then
     * notifies the adapter.
     */
    private var dealHistoryItems = ArrayList<DealHistoryResponse.DealHistoryItem>()
    /**
     * Holds the type-filter dialog; a new instance replaces it on each tap.
     */
    private var filterDialog: ServiceListDialog? = null

    private var presenter: DealingPresenter? = null
    private var dealHistoryAdapter: DealHistoryAdapter? = null

    /**
     * The layout is set before initView because initView and setupListeners both look up views in
     * it.
     */
    override fun onLazyLoad(savedInstanceState: Bundle?) {
        super.onLazyLoad(savedInstanceState)
        setContentView(layoutInflater.inflate(R.layout.fragment_dealing, null))

        initView()
        setupListeners()
    }

    private fun setupListeners() {
        contentView?.findViewById<TextView>(R.id.tvTradeBookDateFilter)?.apply {
            setOnClickListener {
                // The picker range runs from five months before now up to now, using the two cases
                // of computeDate.
                val minDate = computeDate(0)
                val maxDate = computeDate(1)
                val dialog = WheelDatePickerDialog(this@DealingFragment.context!!)
                dialog.show()
                dialog.setNegativeButton("取消", null)
                dialog.setPositiveButton("确定", object : WheelDatePickerDialog.OnDateSelectedListener {
                    override fun onDateSelected(v: View, date: Date, position: Int): Boolean {
                        // The position selects the granularity. Position 1 sets queryMonth and
                        // clears extraFilter, and position 2 sets extraFilter and clears
                        // queryMonth. For example, picking a day writes its yyyyMMdd form into
                        // extraFilter and its yyyy-MM-dd form onto the label. Positions 0 and any
                        // other value only change the two formats.
                        when (position) {
                            0 -> {
                                dateFormat = SimpleDateFormat("yyyy")
                                displayDateFormat = SimpleDateFormat("yyyy")
                            }
                            1 -> {
                                dateFormat = SimpleDateFormat("yyyyMM")
                                displayDateFormat = SimpleDateFormat("yyyy-MM")
                                queryMonth = dateFormat!!.format(date)
                                extraFilter = ""
                            }
                            2 -> {
                                dateFormat = SimpleDateFormat("yyyyMMdd")
                                displayDateFormat = SimpleDateFormat("yyyy-MM-dd")
                                queryMonth = ""
                                extraFilter = dateFormat!!.format(date)
                            }
                            else -> {
                                dateFormat = SimpleDateFormat("yyyyMMdd")
                                displayDateFormat = SimpleDateFormat("yyyy-MM-dd")
                            }
                        }
                        view!!.findViewById<TextView>(R.id.tvTradeBookDateFilter).text =
                                displayDateFormat?.format(date)

                        // Resets to the first page so the response replaces the current rows.
                        pageIndex = 1
                        requestDeals(pageIndex)
                        return false
                    }
                })
                dialog.setDateRange(minDate, maxDate, true)
                dialog.setCurrentDate(maxDate)
                dialog.show()
            }
        }

        // The entries' text must match the labels handled by the listener field, because the
        // selection is decided by string comparison. The 取消 entry alone carries a colour.
        contentView?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)?.apply {
            setOnClickListener {
                val displayData = ArrayList<FilterDialogText>()
                displayData.add(FilterDialogText(0, "全部", null, null))
                displayData.add(FilterDialogText(0, "优选付", null, null))
                displayData.add(FilterDialogText(0, "刷卡T0", null, null))
                displayData.add(FilterDialogText(0, "刷卡T1", null, null))
                displayData.add(FilterDialogText(0, "云闪付", null, null))
                displayData.add(FilterDialogText(0, "微信", null, null))
                displayData.add(FilterDialogText(0, "支付宝", null, null))
                displayData.add(FilterDialogText(0, "取消", "#FF7231", null))

                filterDialog = ServiceListDialog(this@DealingFragment.context!!)
                filterDialog?.apply {
                    show()
                    setCanceledOnTouchOutside(true)

                    updateTitle(false, "")
                    setItems(displayData)
                    setOnFilterSelectListener(listener)
                    show()
                }
            }
        }

        contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
            // Pull-to-refresh reloads page 1, and showDealHistory then finishes the refresh
            // animation.
            setOnRefreshListener {
                pageIndex = 1
                requestDeals(pageIndex)
            }

            setOnLoadMoreListener {
                // The page size of 10 here must match pagePerCount in buildQueryParams. For
                // example, with totalCount 25, pageIndex 2 gives 20 < 25, so page 3 is requested.
                // At pageIndex 3, 30 >= 25, so the spinner is closed without a request.
                if (totalCount == 0 || pageIndex * 10 >= totalCount) {
                    this@DealingFragment.view!!.findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMore()
                    return@setOnLoadMoreListener
                }

                pageIndex += 1
                requestDeals(pageIndex)
            }
        }

        // Sets the starting icon from the stored preference before the click handler below starts
        // toggling it.
        if (AppPreferences.voice) {
            contentView?.findViewById<ImageView>(R.id.ivPromptVoiceStatus)?.apply {
                setBackgroundResource(R.drawable.ic_dealing_prompt_voice_open)
            }
        } else {
            contentView?.findViewById<ImageView>(R.id.ivPromptVoiceStatus)?.apply {
                setBackgroundResource(R.drawable.ic_dealing_prompt_voice_close)
            }
        }
        contentView?.findViewById<ImageView>(R.id.ivPromptVoiceStatus)?.apply {
            // toggles the voice prompt setting and its icon
            setOnClickListener {
                val voiceOn = !AppPreferences.voice
                AppPreferences.voice = voiceOn
                it.setBackgroundResource(
                        if (voiceOn) R.drawable.ic_dealing_prompt_voice_open
                        else R.drawable.ic_dealing_prompt_voice_close)
            }
        }
    }

    /**
     * Runs the same steps as event 110 in onEventMainThread: it posts message 401 and then reloads
     * page 1.
     */
    fun onRefreshData() {
        EventBus.getDefault().post(EventMessage(401))
        pageIndex = 1
        requestDeals(pageIndex)
    }

    private fun initView() {
        // Registration here is matched by the unregister in onLazyDestroy. EventBus delivers to
        // onEventMainThread only while the fragment is registered.
        EventBus.getDefault().register(this)
        // This placeholder name is overwritten further down by the shop name or phone number.
        contentView?.apply {
            findViewById<TextView>(R.id.tvAccountName)?.setText("商户名称")
        }
        // Matches the label to the default queryMonth, that is, the current month.
        view!!.findViewById<TextView>(R.id.tvTradeBookDateFilter).text =
            SimpleDateFormat("yyyy-MM").format(java.util.Date())

        contentView?.findViewById<RecyclerView>(R.id.rvDealHistory)?.apply {
            layoutManager = LinearLayoutManager(this@DealingFragment.context)
        }
        // The adapter is built over dealHistoryItems, which showDealHistory updates before calling
        // notifyDataSetChanged on it.
        dealHistoryAdapter = DealHistoryAdapter(dealHistoryItems)
        contentView?.findViewById<RecyclerView>(R.id.rvDealHistory)?.apply {
            adapter = dealHistoryAdapter
        }
        dealHistoryAdapter?.apply {
            // The empty view is attached to the RecyclerView's parent and is used while the list
            // has no rows.
            setEmptyView(R.layout.common_empty_view, contentView?.findViewById<RecyclerView>(R.id.rvDealHistory)?.parent as ViewGroup?)
        }

        // The presenter must exist before requestDeals, because requestDeals calls it through a
        // safe call and would otherwise send nothing.
        presenter = DealingPresenter(this, this)
        requestDeals(pageIndex)

        EventBus.getDefault().post(EventMessage(401))

        // Falls back to the user's phone number when the shop session has no name.
        val shopName = ShopSession.INSTANCE.shopName
        if (shopName != null) {
            contentView!!.findViewById<TextView>(R.id.tvAccountName).text = shopName
        } else {
            contentView!!.findViewById<TextView>(R.id.tvAccountName).text = UserSession.INSTANCE.phoneNumber
        }

        // Opens the detail screen for the tapped row. Null tradeNo, tradeType and tradeDate are
        // sent as empty strings, while tradeStatus is passed as it is.
        dealHistoryAdapter?.setOnItemClickListener { adapter, _, position ->
            val item = adapter?.getItem(position) as DealHistoryResponse.DealHistoryItem
            val logNo = item.tradeNo ?: ""
            val type = item.tradeType ?: ""
            val date = item.tradeDate ?: ""
            val deductRemark = item?.deductRemark
            startActivity<DealingDetailActivity>("logNo" to logNo, "type" to type, "status" to item.tradeStatus, "date" to date)
        }
    }

    /**
     * Every reload and page load reaches the presenter through here, always using the current
     * filter fields.
     */
    private fun requestDeals(page: Int) {
        val params = buildQueryParams(page.toString())
        presenter?.loadDealHistory(params)
    }

    /**
     * The query string is produced by the shared parameter service from the type code, shop id,
     * activity code, page values and the date filters. shopId uses !!, so this throws when the
     * shop session has no id.
     */
    private fun buildQueryParams(pageIndex: String): String {
        val shopSession = UenParamServiceProvider.INSTANCE.paramService
        val tradeType = typeFilter
        val shopId = ShopSession.INSTANCE.shopId!!
        val uId = AppHolder.INSTANCE.activityCode
        val curPage = "0"
        // Must stay equal to the 10 used in the load-more check, or paging will stop early or run
        // past the end.
        val pagePerCount = "10"
        val queryTime = queryMonth
        return shopSession.queryTradeList(tradeType, shopId, uId, curPage, pageIndex, pagePerCount, queryTime, extraFilter)
    }

    /**
     * Undoes the registration made in initView.
     */
    override fun onLazyDestroy() {
        super.onLazyDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    /**
     * A null message shows nothing.
     */
    override fun showToast(msg: String?) {
        msg?.let {
            val toast = Toast.makeText(activity, it, Toast.LENGTH_SHORT)
            toast.show()
        }
    }

    /**
     * Replaces or appends rows based on pageIndex at the time the response arrives. It finishes
     * whichever refresh or load-more animation matches that page. A null list leaves the current
     * rows as they are but still updates totalCount.
     */
    override fun showDealHistory(response: DealHistoryResponse?) {
        totalCount = response?.total ?: 0
        if (pageIndex == 1) {
            contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
                finishRefresh()
            }
            response?.list?.let {
                dealHistoryItems.clear()
                dealHistoryItems.addAll(it)
            }
        } else {
            contentView?.findViewById<SmartRefreshLayout>(R.id.refreshLayout)?.apply {
                finishLoadMore()
            }
            response?.list?.let {
                dealHistoryItems.addAll(it)
            }
        }
        dealHistoryAdapter?.notifyDataSetChanged()
    }

    /**
     * Position 0 returns the date five months before now, and position 1 returns now. Any other
     * position also returns the current time, because the Calendar starts at now.
     */
    private fun computeDate(position: Int): Date {
        var startDate = Calendar.getInstance()
        val nowDate = java.util.Date()
        when (position) {
            0 -> {
                startDate.time = nowDate
                startDate.add(Calendar.MONTH, -5)
            }
            1 -> {
                startDate = Calendar.getInstance()
                startDate.time = nowDate
                startDate.add(Calendar.MONTH, 0)
            }
        }
        return startDate.time
    }

    /**
     * Maps the selected entry's text to a type code and a label. An entry whose text matches no
     * branch changes neither.
     */
    private val listener = object : ServiceListDialog.ItemClickListener {
        override fun onFilterSelected(item: FilterDialogText, position: Int) {
            when (item.text) {
                "全部" -> {
                    typeFilter = "0"
                    view?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)
                            ?.setText("全部类型")
                }
                "优选付" -> {
                    typeFilter = "5"
                    view?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)
                            ?.setText("优选付")
                }
                "刷卡T0" -> {
                    typeFilter = "3"
                    view?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)
                            ?.setText("刷卡T0")
                }
                "刷卡T1" -> {
                    typeFilter = "1"
                    view?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)
                            ?.setText("刷卡T1")
                }
                "云闪付" -> {
                    typeFilter = "8"
                    view?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)
                            ?.setText("云闪付")
                }
                "银联" -> {
                    typeFilter = "90"
                    view?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)
                            ?.setText("银联")
                }
                "微信" -> {
                    typeFilter = "9"
                    view?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)
                            ?.setText("微信")
                }
                "支付宝" -> {
                    typeFilter = "6"
                    view?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)
                            ?.setText("支付宝")
                }
                "抵扣消费" -> {
                    typeFilter = ""
                    view?.findViewById<TextView>(R.id.tvTradeBookTypeFilter)
                            ?.setText("抵扣消费")
                }
                "取消"->{}
            }
            // Picking 取消 only closes the dialog path; every other entry reloads from page 1 with
            // the new type code.
            if (item.text != "取消") {
                pageIndex = 1
                requestDeals(pageIndex)
            }
        }
    }

    /**
     * EventBus calls this method by its name on the main thread for each EventMessage posted while
     * the fragment is registered. Code 402 redraws the activity panel from AppHolder's stored
     * info, and code 110 repeats the onRefreshData steps.
     */
    fun onEventMainThread(event: EventMessage) {
        when (event.code) {
            402 -> {
                val dealineActivityInfo = AppHolder.INSTANCE.dealActivityInfo
                if (dealineActivityInfo != null) {
                    showTerminalDepositStatus(dealineActivityInfo)
                }
            }
            110 -> {
                EventBus.getDefault().post(EventMessage(401))
                pageIndex = 1
                requestDeals(pageIndex)
            }
        }
    }

    /**
     * Always writes the formatted total amount. The deposit panel is shown only when AppConfig is
     * initialized and mark is "1". Within the panel, targetStatus "0" or "1" shows the status row
     * with the remaining amount, "2" shows the expiry text and hides the row, and any other value
     * leaves both as they were.
     */
    private fun showTerminalDepositStatus(data: DealActivityInfoResponse) {
        Logger.d("DealingFragment", "[showTerminalDepositStatus]")
        contentView?.findViewById<TextView>(R.id.tvDealingTradeAmount)?.apply {
            text = AddressHelper.instance.formatAmount(data.totalAmount)
        }

        if (AppConfig.INSTANCE.isInitialized && data.mark == "1") {
            view!!.findViewById<FrameLayout>(R.id.flDepositActivity).apply {
                show(this)
            }

            when (data.targetStatus) {
                "0" -> {
                    view?.findViewById<TextView>(R.id.tvActivityExpire)?.apply {
                        hide(this)
                    }

                    view?.findViewById<LinearLayout>(R.id.llActivityStatus)?.apply {
                        show(this)
                    }
                    // Status "0" writes a fixed text, while status "1" writes the deposit_back
                    // string resource; both show the same remaining amount.
                    contentView?.findViewById<TextView>(R.id.tvDealingAccountActivityStatus)?.text = "未达标"
                    contentView?.findViewById<TextView>(R.id.tvDealingAccountActivityUnReach)?.apply {
                        text = AddressHelper.instance.formatAmount(data.remainAmount)
                    }
                }
                "1" -> {
                    view?.findViewById<TextView>(R.id.tvActivityExpire)?.apply {
                        hide(this)
                    }

                    view?.findViewById<LinearLayout>(R.id.llActivityStatus)?.apply {
                        show(this)
                    }
                    contentView?.findViewById<TextView>(R.id.tvDealingAccountActivityStatus)?.text = getString(R.string.deposit_back)
                    contentView?.findViewById<TextView>(R.id.tvDealingAccountActivityUnReach)?.apply {
                        text = AddressHelper.instance.formatAmount(data.remainAmount)
                    }
                }
                "2" -> {
                    //活动已过期
                    view?.findViewById<TextView>(R.id.tvActivityExpire)?.apply {
                        show(this)
                    }
                    view?.findViewById<LinearLayout>(R.id.llActivityStatus)?.apply {
                        hide(this)
                    }
                }
            }
        } else {
            // When the panel is not shown, its expiry text and status row are hidden as well.
            view!!.findViewById<FrameLayout>(R.id.flDepositActivity).apply {
                hide(this)
            }

            view?.findViewById<TextView>(R.id.tvActivityExpire)?.apply {
                hide(this)
            }

            view?.findViewById<LinearLayout>(R.id.llActivityStatus)?.apply {
                hide(this)
            }
        }
    }
}
