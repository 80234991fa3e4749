/*
 * Lets the user type or scan a terminal serial number and bind it to the current shop. Scanning
 * first gets the camera permission through EasyPermissions, then opens the barcode capture screen
 * and writes the returned code into the input field. Binding cleans up the serial and asks the
 * presenter to run a device query. The query result arrives in showTerminalType, which either
 * submits the bind request or reports that the terminal is taken. bindTerminalResult then opens
 * the next screen and closes this one, and serialNo carries the same value through these
 * callbacks.
 */
package com.talnevel.welriren.ui.terminal

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.support.v7.app.AlertDialog
import android.view.View
import android.widget.Toast
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.api.TerminalRemoteService
import com.talnevel.welriren.data.response.BindTerminalResponse
import com.talnevel.welriren.data.response.TerminalTypeResponse
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.account.card.ReceiveCardAddActivity
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.SecretTransformationMethod
import com.talnevel.zxing.client.android.DefaultCaptureActivity
import com.talnevel.zxing.client.android.ScanConfig
import kotlinx.android.synthetic.main.terminal_activity_bind.*
import org.jetbrains.anko.startActivity
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

class BindTerminalActivity : UenBaseActivity(), View.OnClickListener, TerminalBindContract.TerminalBindView,
    EasyPermissions.PermissionCallbacks {
    companion object

    /**
     * Set by submitBind and read again by showTerminalType, so the non-null assertions there
     * depend on submitBind having run first.
     */
    private var serialNo: String? = null
    private var terminalType: String? = null

    /** 终端资源模型 */
    private val terminalModel: TerminalRemoteService by lazy { TerminalRemoteService(this) }

    /** 终端绑定Presenter */
    private val presenter: TerminalBindContract.TerminalBindPresenter by lazy { TerminalBindPresenterImpl(this, this) }

    override fun getLayoutId(): Int {
        return R.layout.terminal_activity_bind
    }

    override fun initData() {
    }

    override fun init() {
        tvTitleBarCenter.text = "我的机具"
        etTerminalNum.transformationMethod = SecretTransformationMethod()
        btnScan.setOnClickListener(this)
        btnBind.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        when (view) {
            btnScan -> scanTerminalCode()
            btnBind -> submitBind()
        }
    }

    /** 扫描终端绑定码 */
    @AfterPermissionGranted(100)
    fun scanTerminalCode() {
        // A missing permission is requested with code 100, which matches @AfterPermissionGranted,
        // so EasyPermissions calls this method again once the permission is granted; the early
        // return keeps the scanner closed until then.
        if (!EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA)) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), 100, Manifest.permission.CAMERA)
            return
        }
        val intent = Intent(this, DefaultCaptureActivity::class.java)
        // Sets up one-dimensional barcode scanning, and the code comes back to onActivityResult
        // under request code 200.
        val scanConfig = ScanConfig.Builder()
            .setScanType(ScanConfig.ScanType.ONE_D)
            .setColor(resources.getColor(R.color.colorAccent))
            .setEnabled(true)
            .setTip("扫描机身或机具包装盒上条形码")
            .build()
        intent.putExtra("scan_config", scanConfig)
        startActivityForResult(intent, 200)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result other than RESULT_OK is ignored, whether it comes from the scanner or from
        // the settings screen.
        if (resultCode != Activity.RESULT_OK) return
        when (requestCode) {
            200 -> {
                data ?: return
                val result = data.getStringExtra("result_scan_code")
                // Puts the scanned code into the field and moves the cursor to its end; for
                // example, a 12-character code puts the cursor at position 12.
                etTerminalNum.setText(result)
                etTerminalNum.setSelection(result!!.length)
            }
            // 101 is the request code given to the settings dialog in onPermissionsDenied, so
            // coming back from there with RESULT_OK closes this screen.
            101 -> {
                this.finish()
            }
        }
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        // When a permission is permanently denied, a dialog leads to the system settings with
        // request code 101; otherwise a plain dialog only explains the denial.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                .setRationale(getString(R.string.rationale_location))
                .setTitle("温馨提示")
                .setNegativeButton("取消")
                .setPositiveButton("前往设置")
                .setRequestCode(101)
                .build()
                .show()
        } else {
            AlertDialog.Builder(this).setTitle("温馨提示")
                .setMessage(getString(R.string.denied_location))
                .setPositiveButton("我知道了", null)
                .create()
                .show()
        }
        tvLocation.text = "定位失败，点击重试"
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    /** 提交绑定 */
    private fun submitBind() {
        // Trims the text, removes inner spaces and uppercases it; for example, " ab 12 cd "
        // becomes "AB12CD". An empty result shows a toast and stops before any request is made.
        serialNo = etTerminalNum.text.toString().trim().replace(" ", "").toUpperCase()
        if (serialNo.isNullOrEmpty()) {
            Toast.makeText(this, "机具序列号不能为空", Toast.LENGTH_SHORT).show()
            return
        }

        // The query request is only built here; the presenter runs it and reports the result
        // through the view callbacks.
        val shopApi = UenParamServiceProvider.INSTANCE.paramService
        val queryRequest = shopApi.queryDevice(serialNo!!)
        presenter.loadTerminalType(queryRequest)
    }

    override fun showTerminalType(resp: TerminalTypeResponse) {
        // Only devStatus "0" goes on to the bind request, and any other value, null included,
        // shows the already-bound toast. The non-null assertions on the phone number and shop id
        // throw if the session does not have them.
        if (resp.devStatus == "0") {
            val activateDevice = UenParamServiceProvider.INSTANCE.paramService
                .submitRecommendation(
                    "199010",
                    UserSession.INSTANCE.phoneNumber!!,
                    terminalType,
                    serialNo!!,
                    ShopSession.INSTANCE.shopId!!,
                    UserSession.INSTANCE.tradeFlag ?: "")
            presenter.bindTerminal(activateDevice, serialNo!!)
        } else {
            Toast.makeText(applicationContext, "该终端已被绑定", Toast.LENGTH_SHORT).show()
        }
    }

    override fun bindTerminalResult(success: Boolean, response: BindTerminalResponse?, message: String?) {
        if (!success) {
            // Shows the server message when there is one, and otherwise a default failure text.
            Toast.makeText(applicationContext, message ?: "终端绑定失败", Toast.LENGTH_SHORT).show()
            return
        }

        if ("dzgp" == "sxzf" && UserSession.INSTANCE.isBankCardBound.not()) {
            Toast.makeText(applicationContext, "终端绑定成功，请绑定入账卡", Toast.LENGTH_SHORT).show()
            startActivity<ReceiveCardAddActivity>("openType" to 0)
            setResult(Activity.RESULT_OK)
            finish()
            return
        }

        // On success, opens MyTerminalInfoActivity and returns RESULT_OK to whichever screen
        // started this one.
        Toast.makeText(applicationContext, "终端绑定成功", Toast.LENGTH_SHORT).show()
        startActivity<MyTerminalInfoActivity>()
        setResult(Activity.RESULT_OK)
        finish()
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showToast(s: String?) {
        // A null message shows nothing.
        s?.let {
            Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
        }
    }
}
