/*
 * Shows the available terminal types in a pull-to-refresh list and sends the user into a binding
 * flow for the type they tap. init wires the adapter to the shared terminals list and then calls
 * loadTerminalTypes, whose callback replaces that list and hands it to the adapter. A tapped type
 * with btSupport "1" opens ConnectTerminalActivity for a result; any other type shows a dialog
 * that leads to manual entry in BindTerminalActivity. Both paths end with this activity setting
 * RESULT_OK and finishing, so its own caller gets the outcome.
 */
package com.talnevel.welriren.ui.terminal

import android.app.Activity
import android.content.Intent
import android.support.v7.widget.LinearLayoutManager
import android.widget.TextView
import android.widget.Toast

import io.reactivex.disposables.Disposable
import com.chad.library.adapter.base.BaseQuickAdapter
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.welriren.R
import com.talnevel.welriren.adapter.TerminalTypesAdapter
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.api.TerminalApi
import com.talnevel.welriren.data.api.TerminalRemoteService
import com.talnevel.welriren.data.response.Terminal
import com.talnevel.welriren.data.response.TerminalTypeInfo
import com.talnevel.welriren.global.TradeType
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.widget.dialog.UenCommonDialog
import kotlinx.android.synthetic.main.terminal_activity_terminal_types.*
import org.jetbrains.anko.internals.AnkoInternals

class TerminalTypesActivity : UenBaseActivity() {

    companion object

    private val terminalModel: TerminalApi by lazy { TerminalRemoteService(this) }
    /**
     * This field is reassigned on every successful load, so the click handler's
     * terminals[position] indexes the same list that was last passed to setNewData.
     */
    private var terminals: ArrayList<Terminal> = ArrayList()
    private var adapter: TerminalTypesAdapter? = null
    /**
     * The dialog is created once and reused, and its text and callbacks are set again on every
     * show.
     */
    private var dialog: UenCommonDialog? = null

    override fun getLayoutId(): Int {
        return R.layout.terminal_activity_terminal_types
    }

    override fun initData() {

    }

    override fun init() {
        // 标题
        val tvTitle = findViewById<TextView>(R.id.tvTitleBarCenter)
        tvTitle?.text = "我的机具"

        refreshLayout?.setOnRefreshListener { loadTerminalTypes() }
        refreshLayout?.setEnableLoadMore(false)
        rcvTerminalTypes?.layoutManager =
                LinearLayoutManager(this)
        adapter = TerminalTypesAdapter(terminals)
        rcvTerminalTypes?.adapter = adapter
        refreshLayout?.setOnRefreshListener { loadTerminalTypes() }
        adapter?.onItemClickListener = BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
            val terminal = terminals[position]
            // This is a string comparison, so any value other than "1", including null, falls
            // through to the manual-entry dialog.
            if (terminal.btSupport == "1") {
                // Request code 101 must match the check in onActivityResult, or a successful
                // connection would not close this screen.
                AnkoInternals.internalStartActivityForResult(
                    this@TerminalTypesActivity,
                    ConnectTerminalActivity::class.java,
                    101,
                    arrayOf("operate_type" to TradeType.TYPE_BIND,
                    "terminal_type" to terminal.type,
                    "terminal_prefix" to terminal.preName)
                )
            } else {
                showBindDialog()
            }
        }
        loadTerminalTypes()
    }

    private fun showBindDialog() {
        if (dialog == null) {
            dialog = UenCommonDialog()
        }
        dialog?.setCancelText("取消")
        dialog?.setConfirmText("前往录入")
        dialog?.setContent("该机具型号不支持蓝牙绑定，请录入机具号进行绑定")
        // Confirm opens manual entry, then reports RESULT_OK and finishes at once, so the caller
        // gets success without waiting for BindTerminalActivity to return.
        dialog?.onConfirm = {
            AnkoInternals.internalStartActivity(this@TerminalTypesActivity, BindTerminalActivity::class.java, emptyArray())
            setResult(Activity.RESULT_OK)
            finish()
        }
        dialog?.onCancel = {
            dialog?.dismiss()
        }
        dialog?.show(supportFragmentManager, this::class.java.simpleName)
    }

    private fun loadTerminalTypes() {
        val request =
                UenParamServiceProvider.INSTANCE.paramService.queryOdName("300143", "dzgp")
        terminalModel.fetchTerminalTypeInfo(request, object : PosListener<TerminalTypeInfo> {
            override fun onStatus(d: Disposable) {
            }

            override fun onData(t: TerminalTypeInfo) {
                // The refresh indicator is stopped on both success and failure, so a failed load
                // never leaves the spinner running.
                refreshLayout?.finishRefresh()
                // This unchecked cast needs t.data to be an ArrayList at runtime, and the
                // reference is swapped rather than filled in place.
                terminals = t.data as ArrayList<Terminal>
                adapter?.setNewData(terminals)

            }

            override fun onFailure(throwable: ApiError) {
                refreshLayout?.finishRefresh()
                Toast.makeText(this@TerminalTypesActivity, throwable.toString(), Toast.LENGTH_SHORT)
                    .show()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a RESULT_OK from the request-101 connect flow closes this screen; a cancelled
        // connect leaves the list open so the user can pick another type.
        if (requestCode == 101 && resultCode == Activity.RESULT_OK) {
            setResult(Activity.RESULT_OK)
            finish()
        }
    }
}
