/*
 * Hosts a web page whose address and title come from intent extras, and exposes H5JsBridge to page
 * scripts under the name "android". getUrl and init read the fields that initData fills, so they
 * see null until it has run. When a title is present it is shown in the title bar, and one
 * specific title with flux permission adds a help button that opens DataRechargeActivity through
 * ServiceManager's full flow. With no title, the whole top bar is hidden. checkWebVersion stores a
 * page version keyed by the URL and clears the WebView cache whenever the reported version
 * differs.
 */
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
import com.talnevel.welriren.utils.view.PermissionUtils
import com.talnevel.welriren.utils.view.ViewUtils

class CommonH5Activity : BaseWebActivity() {

    companion object

    private var title: String? = null
    private var url: String? = null

    /**
     * Returns an empty string when the url extra is missing or empty; otherwise it returns the
     * extra as given.
     */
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
        // The safe calls skip adding the bridge without error if agentWeb or its holder is null.
        agentWeb?.jsInterfaceHolder?.addJavaObject("android", H5JsBridge(this))
        if (!TextUtils.isEmpty(title)) {
            contentView?.let {
                val titleView = it.findViewById<View>(R.id.tvTitleBarCenter) as TextView
                if (title == "我的费率" && PermissionUtils.isFluxEnabled()) {
                    val rightText =
                            it.findViewById<View>(R.id.tvTitleBarRight) as TextView
                    if ("dzgp" == "sxzfm") {
                        ViewUtils.hide(rightText)
                    } else {
                        ViewUtils.show(rightText)
                        ViewUtils.setRightIcon(rightText, R.drawable.ic_help)
                    }
                    rightText.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The click does not open the screen directly: the Action goes to
                            // runFullFlow along with this activity, and the flow decides when
                            // call() runs.
                            ServiceManager.INSTANCE.runFullFlow(object : Action {
                                override fun call() {
                                    org.jetbrains.anko.internals.AnkoInternals.internalStartActivity(
                                        this@CommonH5Activity,
                                        DataRechargeActivity::class.java,
                                        emptyArray()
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
        // Checking repeatCount == 0 means holding Back acts only once. RESULT_OK is set before
        // finishing, and super still handles the key and supplies the return value.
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
        // For example, if the stored value is "3" and the page reports 4, then "3" != "4", so the
        // cache is cleared and "4" is saved; a later call with 4 changes nothing.
        val lastVersion = AppPreferences.getByKey(getUrl())
        val currentVersion = version.toString()
        Logger.i(BaseWebActivity.getTag(), "getUrl() = " + getUrl())
        Logger.i(BaseWebActivity.getTag(), "lastVersion = $lastVersion")
        Logger.i(BaseWebActivity.getTag(), "currentVersion = $currentVersion")
        if (lastVersion != currentVersion) {
            clearWebCache()
            AppPreferences.saveByKey(getUrl(), version.toString())
        }
    }

    private fun clearWebCache() {
        // Passing true also removes the WebView's disk-cached files, not just the in-memory cache.
        agentWeb?.webCreator?.webView?.clearCache(true)
        Logger.i(BaseWebActivity.getTag(), "webView has clear last cache.")
    }
}
