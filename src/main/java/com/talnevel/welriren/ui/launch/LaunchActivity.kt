/*
 * Runs the launch screen: it fades in the logo, then asks the server for version information and,
 * depending on the returned state, shows an update prompt, shows the privacy policy dialog, or
 * goes straight on to AdActivity. Privacy consent is kept in AppPreferences.privacyPolicy, so the
 * dialog appears only while that flag is false. A failed version request is retried against the
 * next host in the shared RequestConfig, with the position tracked in index. Closing the update
 * prompt leads to the same privacy-or-ad step.
 */
package com.talnevel.welriren.ui.launch

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.SystemClock
import android.widget.Toast
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.baselib.net.exception.ServerException
import com.talnevel.baselib.net.RequestConfig
import com.talnevel.baselib.net.RxHttpManager
import com.talnevel.welriren.AppConfig
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.api.VersionRemoteService
import com.talnevel.welriren.data.response.VersionInfoResponse
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.global.SystemInfoHolder
import com.talnevel.welriren.global.WebViewLauncher
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.webview.H5UrlConfig
import com.talnevel.welriren.utils.AppPreferences
import com.talnevel.welriren.utils.view.ColorUtils
import com.talnevel.welriren.widget.dialog.UenCommonDialog
import com.talnevel.welriren.widget.dialog.privacy.PrivacyPolicyDialog
import com.talnevel.utilslib.common.RootChecker
import com.talnevel.welriren.global.WelriRenApplication
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.launch_activity.*
import org.jetbrains.anko.startActivity
import update.b_2
import kotlin.system.exitProcess

class LaunchActivity : UenBaseActivity() {
    /**
     * Position in the host list of httpConfig; it starts at 0, so the first retry moves straight
     * to the second host.
     */
    private var index = 0
    private var currentDomain: String = ""
    /**
     * Read once when the activity is constructed; if it is null, a failed request only shows a "no
     * domain" toast and is not retried.
     */
    private var httpConfig: RequestConfig? = RxHttpManager.getConfig()
    private val versionModel by lazy { VersionRemoteService(this) }
    /**
     * Uptimes of the five most recent logo clicks, oldest at index 0 and newest at index 4.
     */
    private var clickTimes = LongArray(5)

    override fun onCreate(savedInstanceState: Bundle?) {
        // The status bar flag is set before super.onCreate(), so it is already in place when the
        // base class's onCreate runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setStatusBarEnabled(false)
        }
        super.onCreate(savedInstanceState)
    }

    override fun getLayoutId(): Int = R.layout.launch_activity

    override fun initData() {

    }

    override fun init() {
        // 检测是否ROOT
        if (RootChecker.isRoot()) {
            Toast.makeText(this, "您的手机已进行过ROOT，可能存在安全风险", Toast.LENGTH_SHORT).show()
        }
        // 渐显动画
        ivLogo.animate()
            .alpha(1f)
            .setDuration(1000)
            .setListener(object : AnimatorListenerAdapter() {
                // The version check starts only once the one-second fade to full opacity has
                // finished.
                override fun onAnimationEnd(animation: Animator) {
                    startVersionCheck()
                }
            }).start()
        ivLogo.setOnClickListener {
            onLogoClick()
        }
    }

    /**
     * 显示隐私政策弹框
     */
    private fun showPrivacyDialog() {
        val dialog = PrivacyPolicyDialog()
        dialog.setListener(object : PrivacyPolicyDialog.PrivacyPolicyListener {
            override fun onPrivacyPolicyClick() {
                WebViewLauncher.INSTANCE.openWebPage(this@LaunchActivity, "隐私政策", H5UrlConfig.INSTANCE.privacyUrl)
            }

            override fun onUserAgreementClick() {
                WebViewLauncher.INSTANCE.openWebPage(this@LaunchActivity, "注册协议", AppConfig.INSTANCE.agreementUrl)
            }

            // Consent is saved before leaving, so later launches skip this dialog and go straight
            // to navigateToAd().
            override fun confirm() {
                AppPreferences.privacyPolicy = true
                navigateToAd()
            }

            // Refusing clears the flag, closes every activity, releases the user session and ends
            // the process with exit code 0.
            override fun cancel() {
                AppPreferences.privacyPolicy = false
                WelriRenApplication.getInstance().finishAllActivities()
                UserSession.INSTANCE.release()
                exitProcess(0)
            }
        })
        dialog.show(supportFragmentManager, "TAG")
    }

    private fun startVersionCheck() {
        //之后检查版本
        fetchVersion(true)
    }

    private fun fetchVersion(showLoading: Boolean) {
        val data = UenParamServiceProvider.INSTANCE.getParamService()
            .checkAppUpdate("199015", "1", "dzgp", SystemInfoHolder.SystemInfo.INSTANCE.appVersion, currentDomain)
        // A first call passes showLoading as true and gets a loading dialog from onStatus. Retries
        // pass false, so no second loading dialog is opened.
        versionModel.getVersionInfo(data, object : PosListener<VersionInfoResponse> {
            override fun onData(t: VersionInfoResponse) {
                val state = t.state
                if (showLoading) {
                    dismissLoadingDialog()
                }
                // States "0" and "1" both show the update prompt, and "2" moves on to the privacy
                // check. Any other state does nothing, which leaves the user on the logo screen.
                when (state) {
                    "0"
                    -> {
                        showUpdateDialog(t)
                    }
                    "1"
                    -> {
                        showUpdateDialog(t)
                    }
                    "2"
                    -> {
                        if (!AppPreferences.privacyPolicy) {
                            showPrivacyDialog()
                        } else {
                            navigateToAd()
                        }
                    }

                    else -> {

                    }
                }
            }

            override fun onStatus(d: Disposable) {
                if (showLoading) {
                    showLoadingDialog("", false)
                }
            }

            override fun onFailure(e: ApiError) {
                if (showLoading) {
                    dismissLoadingDialog()
                }
                // A ServerException with code "66" ends the flow in a dialog whose confirm and
                // cancel both finish the activity. The return skips the host retry.
                if (e.cause is ServerException) {
                    if ((e.cause as ServerException).code == "66") {
                        UenCommonDialog().apply {
                            setContent("App存在风险,请重新下载")
                            setConfirmText("确定")
                            onConfirm = {
                                finish()
                            }

                            onCancel = {
                                finish()
                            }
                        }.show(supportFragmentManager, "LaunchActivity")
                        return
                    }
                }
                retryWithNextDomain(e.toString())
            }
        })
    }

    // 切换到下一个域名重试版本检查，域名用尽时提示错误信息
    fun retryWithNextDomain(msg: String) {
        val domains = httpConfig?.getHosts() ?: run {
            Toast.makeText(this, "未获取到域名", Toast.LENGTH_SHORT).show()
            return
        }
        // With three hosts, successive failures move index to 1 and then 2. The next failure makes
        // it 3, which is greater than 2, so the last error message is shown as a toast and
        // retrying stops.
        index += 1
        if (index > domains.size - 1) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
            return
        }
        // The next host is written into the shared config before fetchVersion runs again.
        httpConfig?.host(domains[index])
        fetchVersion(false)
    }

    // 记录最近5次点击时间，1秒内连续点击5次时重置
    private fun onLogoClick() {
        // Shifts the window left by one, dropping the oldest time so the newest can go in the last
        // slot.
        System.arraycopy(clickTimes, 1, clickTimes, 0, clickTimes.size - 1) // 数组元素复制
        //SystemClock.uptimeMillis() 开机到现在的毫秒，不包括系统休眠到唤醒的这段时间。
        clickTimes[clickTimes.size - 1] = SystemClock.uptimeMillis()

        // The window holds five clicks, so this is true when the oldest of the last five clicks
        // happened within 1000 ms. Clearing the array means the next four clicks can't meet the
        // test again.
        if (SystemClock.uptimeMillis() - clickTimes[0] <= 1000) {
            clickTimes = LongArray(5)
        }
    }

    // 显示更新对话框
    private fun showUpdateDialog(response: VersionInfoResponse) {
        val cancelBtnUI = f.a_2()
        cancelBtnUI.lA("PLENTIFUL")
        cancelBtnUI.h("暂不更新")
        cancelBtnUI.f(R.drawable.ic_update)
        cancelBtnUI.i(R.drawable.shape_update)
        cancelBtnUI.g(ColorUtils.colorOf(this, R.color.text_common))
        cancelBtnUI.a(18f)
        cancelBtnUI.h(ColorUtils.colorOf(this, R.color.text_common))
        val uiConfig = f.b_2()
        // Receives true only when the server state is "1"; for state "0" it receives false.
        uiConfig.ca(response.state == "1")
        uiConfig.cc(true)
        uiConfig.cb(true)
        uiConfig.fS(R.mipmap.ic_launcher)
        //设置 apk 的保存路径
        val externalFilesDir = getExternalFilesDir("apk")
        uiConfig.lB(externalFilesDir?.absolutePath)
        // For versionName "2.3.0" this gives "dzgp_2.3.0".
        uiConfig.lC("dzgp_" + response.versionName)
        b_2.UK()
            .mv(response.downloadUrl ?: "")
            .k("发现新版本V" + response.versionName)
            .l(response.versionDetail.toString()) //这个是更新内容
            .b(uiConfig)
            .b(cancelBtnUI)
            .a(object : e.c_2 {
                // The 500 ms delay posts on the main looper, after which the same privacy-or-ad
                // choice used for state "2" runs.
                override fun cancel() {
                    Handler().postDelayed({
                        if (!AppPreferences.privacyPolicy) {
                            showPrivacyDialog()
                        } else {
                            navigateToAd()
                        }
                    }, 500)
                }
            })
            .a(object : e.a_2 {
                override fun aU(isSignatureValid: Boolean) {
                    // When isSignatureValid is false, a toast is shown after 500 ms and this
                    // activity finishes. A valid result does nothing here.
                    if (!isSignatureValid) {// 签名不一致时提示并退出
                        Handler()
                            .postDelayed(Runnable {
                                Toast.makeText(applicationContext, "下载文件签名不一致", Toast.LENGTH_SHORT).show()
                                finish()
                            }, 500)
                    }
                }
            })
            .update()
    }

    private fun navigateToAd() {
        // The launch screen finishes after starting AdActivity, so back navigation does not return
        // to it.
        startActivity<AdActivity>()
        finish()
    }

    override fun onDestroy() {
        super.onDestroy()
        b_2.UJ()
    }

    companion object
}
