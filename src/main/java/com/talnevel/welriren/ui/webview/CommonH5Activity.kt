package com.talnevel.welriren.ui.webview

import android.app.Activity
import android.text.TextUtils
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import com.h.a.Logger
import com.talnevel.welriren.R
import com.talnevel.welriren.service.ServiceManager
import com.talnevel.welriren.service.actionchain.Action
import com.talnevel.welriren.ui.base.BaseWebActivity
import com.talnevel.welriren.ui.dataRecharge.DataRechargeActivity
import com.talnevel.welriren.utils.AppPreferences
import com.talnevel.welriren.utils.helper.PermissionUtils
import com.talnevel.welriren.utils.helper.ViewUtils

class CommonH5Activity : BaseWebActivity() {

    companion object

    private var title: String? = null
    private var url: String? = null

    override fun getUrl(): String {
        if (this.url.isNullOrEmpty()) {
            return ""
        }
        return "$url"
    }

    override fun initData() {
        intent?.let {
            this.url = it.getStringExtra("url")
            this.title = it.getStringExtra("title")
            Logger.d("CommonH5Activity", "title = $title url = $url")
        }
    }

    override fun init() {
        super.init()
        agentWeb?.jsInterfaceHolder?.addJavaObject("android", H5JsBridge(this))
        if (!TextUtils.isEmpty(title)) {
            contentView?.let {
                val titleView = it.findViewById<View>(R.id.tvTitleBarCenter) as TextView
                if (title == "我的费率" && PermissionUtils.hasPermission(this)) {
                    val rightText =
                            it.findViewById<View>(R.id.tvTitleBarRight) as TextView
                    if ("dzgp" == "sxzfm") {
                        ViewUtils.hide(rightText)
                    } else {
                        ViewUtils.show(rightText)
                        ViewUtils.setIcon(rightText, R.drawable.ic_help)
                    }
                    rightText.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            ServiceManager.execute(object : Action {
                                override fun call() {
                                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                                        this@CommonH5Activity,
                                        DataRechargeActivity::class.java
                                    )
                                }
                            }, this@CommonH5Activity)
                        }
                    })
                }
                titleView.text = title
            }
        } else {
            contentView?.let {
                ViewUtils.hide(it.findViewById<View>(R.id.uen_top_title_layout) as RelativeLayout)
            }
        }
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.repeatCount == 0) {
            setResult(Activity.RESULT_OK)
            finish()
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 检查网页版本
     */
    fun checkWebVersion(version: Int) {
        val lastVersion = AppPreferences.getLastVersion(getUrl())
        val currentVersion = version.toString()
        Logger.i(TAG, "getUrl() = " + getUrl())
        Logger.i(TAG, "lastVersion = $lastVersion")
        Logger.i(TAG, "currentVersion = $currentVersion")
        if (lastVersion != currentVersion) {
            clearWebCache()
            AppPreferences.saveVersion(getUrl(), version.toString())
        }
    }

    private fun clearWebCache() {
        agentWeb?.webCreator?.webView?.clearCache(true)
        Logger.i(TAG, "webView has clear last cache.")
    }
}
