/*
 * Lets the user pick a bank branch. It queries branches under the parent bank code by the
 * narrowest region given in the launching extras, widens from county to city to province while
 * results come back empty, and can also query by a typed keyword. searchStage is the state shared
 * by searchByRegion, the search button and showSortedList, so the result handler can tell which
 * fallback comes next. Tapping a row returns that branch's name and code as the activity result
 * and closes the screen.
 */
package com.talnevel.welriren.ui.account

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.AdapterView
import android.widget.Toast
import com.h.a.Logger
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.widget.sortlistview.PinyinComparator
import com.talnevel.welriren.widget.sortlistview.SortAdapter
import com.talnevel.welriren.widget.sortlistview.SortItem
import kotlinx.android.synthetic.main.bank_activity_branch.*

class ChooseBankBranchActivity : UenBaseActivity(), AccountContract.AccountView {

    // Receives each request that queryBranches builds; this class does not wait for an answer
    // after handing it over.
    private var presenter: AccountContract.TextCallback? = null
    private var adapter: SortAdapter? = null
    private var characterParser: PinyinComparator? = null
    private var branchList: List<SortItem>? = null

    private var provinceName: String? = null
    private var cityName: String? = null
    private var countyName: String? = null
    private var parentBankCode: String? = null

    /*
    searchStage
    0: 未根据区县、城市、省份搜索过
    1: 已根据区县、城市信息搜索过
    2: 已根据省份信息搜索过
    10:已搜索过关键词
     */
    private var searchStage = 0

    override fun getLayoutId(): Int {
        return R.layout.bank_activity_branch
    }

    // Uses the region fields that initData fills from the intent, then starts the region search at
    // stage 0.
    override fun init() {
        initView()

        presenter = BankBranchPresenter(this, this)
        Logger.d("ChooseBankBranchActivity", "before: cityName:$cityName countyName:$countyName parentBankCode:$parentBankCode")
        // Drops the last character only when it is one of the three listed suffixes, so a
        // three-character county name ending in one of them is queried by its first two
        // characters; any other name is left whole.
        if (!TextUtils.isEmpty(countyName)) {
            if (countyName?.substring(countyName!!.length-1) == "市" ||
                countyName?.substring(countyName!!.length-1) == "县" ||
                countyName?.substring(countyName!!.length-1) == "区")
                countyName = countyName?.substring(0, countyName!!.length-1)
        }
        if (!TextUtils.isEmpty(cityName)) {
            if (cityName?.substring(cityName!!.length-1) == "市" ||
                cityName?.substring(cityName!!.length-1) == "县" ||
                cityName?.substring(cityName!!.length-1) == "区")
                cityName = cityName?.substring(0, cityName!!.length-1)
        }
        Logger.d("ChooseBankBranchActivity", "after: cityName:$cityName countyName:$countyName parentBankCode:$parentBankCode")
        searchByRegion()
    }

    // A key missing from the extras leaves its field null, which the TextUtils.isEmpty checks in
    // init and searchByRegion treat as empty.
    override fun initData() {
        if (intent.extras != null) {
            val bundle = intent.extras!!
            provinceName = bundle.getString("province_name")
            cityName = bundle.getString("city_name")
            countyName = bundle.getString("county_name")
            parentBankCode = bundle.getString("parent_bank_code")
            Logger.d("ChooseBankBranchActivity", "cityName:$cityName countyName:$countyName parentBankCode:$parentBankCode")
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showSortedList(list: ArrayList<SortItem>?) {
        when {
            // A null list and an empty list are handled the same way; what happens depends on the
            // stage that produced the query.
            list == null || list.size == 0 -> {
                when {
                    searchStage == 10 -> {
                        val toast = Toast.makeText(this, "未查询到相关支行信息", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                    searchStage == 2 -> {
                        val toast = Toast.makeText(this, "未查询到相关支行信息,请输入关键字搜索", Toast.LENGTH_SHORT)
                        toast.show()
                    }
                    // Widens the search one step: a failed county query at stage 0 moves to stage
                    // 1 and searchByRegion tries the city, and a failed city query moves to stage
                    // 2 and the province is tried.
                    searchStage < 2 -> {
                        searchStage++
                        searchByRegion()
                    }
                }
            }
            else -> {
                // Only a non-empty result replaces the adapter, so an empty answer leaves the
                // previous list on screen.
                branchList = list
                adapter = SortAdapter(this, list)
                lvBranchList?.adapter = adapter
                adapter?.notifyDataSetChanged()
            }
        }
    }

    private fun initView() {
        tvTitleBarCenter.text = "选择网点"
        characterParser = PinyinComparator()
        //获取右侧提示文字控件
        sbChar?.setTextView(tvCenterDialog)

        lvBranchList?.onItemClickListener = object : AdapterView.OnItemClickListener{
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Reads the row from the current adapter at the tapped position; its name and code
                // are returned under the keys below.
                val selectBranchName = (adapter?.getItem(position) as SortItem).name
                val selectBranchCode = (adapter?.getItem(position) as SortItem).code
                //把选择的支行返回
                val intent = Intent()
                val bundle = Bundle()
                bundle.putString("branchname", selectBranchName)
                bundle.putString("branchcode", selectBranchCode)
                intent.putExtras(bundle)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }
        }

        btnSearch.run {
            setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    val editBranchName = ctClearEditText
                    // Removes every space, not only the ends, so input made only of spaces counts
                    // as empty.
                    val keyword = editBranchName.text!!.trim().toString().replace(" ", "")
                    // Empty input restarts the county-city-province chain; any other input sets
                    // stage 10, so an empty answer only shows a toast and does not widen.
                    if (keyword.isEmpty()) {
                        searchStage = 0
                        searchByRegion()
                    } else {
                        searchStage = 10
                        queryBranches(keyword)
                    }
                }
            })
        }
    }

    // Picks the region for the current stage and may advance the stage to match the field it
    // actually used.
    private fun searchByRegion() {
        val keyword = when (searchStage) {
            0 -> {
                when {
                    // With no county but a city, the stage jumps to 1 and the city is queried;
                    // with neither, it jumps to 2 and the province is queried.
                    TextUtils.isEmpty(countyName) -> {
                        when {
                            TextUtils.isEmpty(cityName) -> {
                                searchStage = 2
                                provinceName
                            }
                            else -> {
                                searchStage = 1
                                cityName
                            }
                        }
                    }
                    else -> {
                        countyName
                    }
                }
            }

            1 -> {
                when {
                    TextUtils.isEmpty(cityName) -> {
                        searchStage = 2
                        provinceName
                    }
                    else -> {
                        searchStage = 1
                        cityName
                    }
                }
            }
            2 -> provinceName
            else -> {
                showToast("暂无支行信息")
                return
            }
        }
        queryBranches(keyword!!)
    }

    // Builds the request from the parameter service with the fixed business id, the parent bank
    // code and the given region string, then passes it to the presenter.
    private fun queryBranches(region: String) {
        val businessId = "199039"
        val shopParamApi = UenParamServiceProvider.INSTANCE.getParamService()
        val reqdata = shopParamApi.queryBankBranches(businessId, parentBankCode!!, region)
        presenter?.onTextResult(reqdata)
    }

    override fun showToast(msg: String) {
        val toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
        toast.show()
    }

    companion object
}
