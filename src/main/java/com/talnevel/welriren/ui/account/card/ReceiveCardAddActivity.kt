/*
 * Walks a shop user through binding a debit card for settlements (openType 0) or changing it
 * (openType 1). The card number comes from typing or from a camera photo sent to the OCR call. The
 * bank lookup, area picker and branch chooser then fill the nullable fields shared by every
 * callback. On submit, binding first runs a location risk check. It uses the location cached in
 * HomeFragment or asks LocationManager2 for a fresh one. setButtonEnabled then calls submitCard,
 * which sends verifyCardInfo, and onCardVerified sends the add or change request. showBindSuccess
 * closes the screen with RESULT_OK.
 */
package com.talnevel.welriren.ui.account.card

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.text.Editable
import android.text.TextUtils
import android.widget.Toast

import com.talnevel.location.LocationError
import com.talnevel.location.LocationInfo
import com.talnevel.location.LocationListener
import com.talnevel.location.LocationManager2
import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CaptureResult
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.api.AddressRepository
import com.talnevel.welriren.data.response.BankInfoResponse
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.data.session.UserSession
import com.talnevel.welriren.ui.account.ChooseBankBranchActivity
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.main.home.HomeFragment
import com.talnevel.welriren.utils.AddressHelper
import com.talnevel.welriren.utils.PasswordChecker
import com.talnevel.welriren.widget.text.SimpleTextWatcher
import com.talnevel.utilslib.widget.selAddress.model.AddressItem
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop

import kotlinx.android.synthetic.main.account_activity_receive_card_add.*

import org.jetbrains.anko.startActivityForResult

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.AppSettingsDialog
import pub.devrel.easypermissions.EasyPermissions

/**
 * 绑定借记卡
 */
class ReceiveCardAddActivity : UenBaseActivity(), LocationListener,
        BankInfoContract.View, EasyPermissions.PermissionCallbacks {

    companion object

    //打开方式（0：绑定入帐卡，1：变更入帐卡）
    private var openType:Int = 0
    /**
     * Card number with all spaces removed, updated on each edit of etCardNumber.
     */
    private var strValue:String? = null
    /**
     * Taken from ShopSession's authUserName; the name field is disabled, so this value never
     * changes after init.
     */
    private var nameValue:String? =null
    /**
     * Mirrors the chosen branch name; it is read only by the enable checks in the text watchers.
     */
    private var strBank:String? =null
    /**
     * Province, city and area names joined with no separator, e.g. "A", "B", "C" give "ABC".
     */
    private var strArea:String? =null
    private var phone:String? = null
    private var contactPresenter: BindCardPresenter? = null
    /**
     * First item of the last bank lookup. It is reset whenever the card number changes, so a new
     * number needs a new lookup.
     */
    private var bankInfo: BankInfoResponse.BankInfoItem? = null
    private var province: AddressItem? = null
    private var city: AddressItem? =null
    private var area: AddressItem? = null
    /**
     * Set by showBankInfo only when the card type is "0". Unlike bankInfo, the card-number watcher
     * does not reset it.
     */
    private var bankName:String? = null
    private var branchName:String? = null
    /**
     * Branch code returned by ChooseBankBranchActivity under "branchcode".
     */
    private var bankCode:String? = null
    private var addressRepository: AddressRepository? = null
    private var isChecked = false  //是否通过了风控校验
    private var isFirst = false  //定位回调后是否需要继续提交
    private var tag = false  //是否已点击提交
    override fun getLayoutId(): Int = R.layout.account_activity_receive_card_add

    override fun initData() {}

    override fun init() {
        // openType defaults to 0 (bind) when the extra is absent.
        val extras = intent
        if(extras !=null){
            openType = extras.getIntExtra("openType",0)
        }
        AddressHelper.instance.addBankCardFormatter(etCardNumber)

        tvTitleBarCenter?.let {
            it.text = when (openType) {
                0 -> "绑定入账卡"
                1 -> "变更入账卡"
                else -> ""
            }

        }
        etCardAccountName?.let {
            it.setText(ShopSession.INSTANCE.authUserName)
        }
        nameValue = ShopSession.INSTANCE.authUserName
        etCardAccountName?.let {
            it.isEnabled = false
        }
            // Each edit can only enable the submit button, once all six fields are non-empty.
            // Nothing here disables it again.
            etCardNumber?.addTextChangedListener(object :SimpleTextWatcher(){
                override fun afterTextChanged(s: Editable?) {
                    strValue = s.toString().replace(" ","")
                    if (!AddressHelper.instance.anyEmpty(nameValue, strValue, bankName, phone, strArea, strBank)) {
                        btnReceiveCardAdd?.isEnabled = true
                    }

                    // Bank and branch data belong to the previous number, so they are dropped
                    // along with their labels.
                    bankInfo = null
                    strBank = null
                    branchName = null
                    bankCode = null

                    tvCardBankName?.let {
                        it.text = ""
                    }
                    tvCardOpenBranch?.let {
                        it.text = ""
                    }
                }

            })
        tvCardBankName?.setOnClickListener {
            queryBankInfo()
        }

       // Same enable rule as the card-number watcher, keyed on the typed phone number.
       etCardPhone?.addTextChangedListener(object : SimpleTextWatcher(){
            override fun afterTextChanged(s: Editable?) {
                phone = s.toString()
                if (!AddressHelper.instance.anyEmpty(nameValue, strValue, bankName, phone, strArea, strBank)) {
                    btnReceiveCardAdd?.isEnabled = true
                }
            }
        })

        llCardOpenArea?.setOnClickListener {
            showAddressPicker()
        }

        llCardOpenBranch?.setOnClickListener {
            openBranchChooser()
        }
        // tag records that submit was pressed. getLocationInfo, onLocationFailed and the risk
        // check read it later.
        btnReceiveCardAdd?.setOnClickListener {
            tag = true
            //风控校验 --> 风险定位 --> 提交
            if (openType == 0) {
                submitWithLocation()
            } else {
                submitCard()
            }
        }
        ivCardScanOcr?.setOnClickListener{
            ocrBankCard()
        }


        // This activity listens for location updates from the shared manager until onDestroy.
        LocationManager2.getInstance().addListener(this)
        contactPresenter = BindCardPresenter(this, this)
    }

    /**
     * EasyPermissions calls this method again after permission request 123 is granted. The photo
     * result comes back under request code 101.
     */
    @AfterPermissionGranted(123)
    private fun ocrBankCard() {
        if (EasyPermissions.hasPermissions(this, "android.permission.CAMERA")) {
            val intent = Intent(this, AuthCameraActivity::class.java)
            intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照")
            intent.putExtra("right_msg", "拍摄银行卡照片，尝试对齐边缘")
            startActivityForResult(intent, 101)
        } else {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera),
                    123, "android.permission.CAMERA")
        }
    }

    /**
     * The number is validated before the lookup is sent. The answer arrives in showBankInfo.
     */
    private fun queryBankInfo() {
        if (!PasswordChecker.isBankCardNumber(strValue)) {
            Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show()
            return
        }
        contactPresenter?.queryBankInfo(UenParamServiceProvider.INSTANCE.getParamService()
                .checkBankCard("199035", strValue!!))
    }

    private fun showAddressPicker() {
        val addressPop = SelectAddressPop()
        // Created on first use and reused by every later picker.
        if(addressRepository == null)addressRepository = AddressRepository(this)
        addressPop.setAddressRepository(addressRepository)
        // A previous choice is preselected only if all three levels are set; otherwise the picker
        // starts empty.
        if (province != null && city != null && area != null) {
            addressPop.setSelectedAddress(province, city, area)
        } else {
            addressPop.setSelectedAddress(null, null, null)
        }
        addressPop.show(supportFragmentManager, "address")
        addressPop.setOnAddressSelectedListener { provinceItem, cityItem, areaItem, _ ->
            province = provinceItem
            city = cityItem
            area = areaItem
            strArea = province?.name + city?.name + area?.name

            tvCardOpenArea?.let {
                it.text = province?.name + city?.name + area?.name
            }
        }
    }

    /**
     * Checks run in order: a bank lookup with a name and parent code must exist, then all three
     * area levels. The chosen branch returns under request code 100.
     */
    private fun openBranchChooser() {
        if (bankInfo == null || TextUtils.isEmpty(bankInfo?.bankName) || TextUtils.isEmpty(bankInfo?.parentBankCode)) {
            Toast.makeText(this, "总行不能为空", Toast.LENGTH_SHORT).show()
        } else if (province != null && city != null && area != null) {

            // 跳转到选择支行页面
            startActivityForResult<ChooseBankBranchActivity>(
                    100, ("province_name" to province?.name), ("county_name" to area?.name),
                    ("city_name" to city?.name), ("parent_bank_code" to bankInfo?.parentBankCode))
        } else {
            Toast.makeText(this, "请选择开户地点", Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Three paths: an already passed risk check submits at once, a cached location is checked with
     * submission requested, and otherwise a location fix is started. isFirst is set so the fix's
     * callback continues the submission.
     */
    private fun submitWithLocation() {
        if (isChecked) {
            submitCard()
        } else if (HomeFragment.getLocation() != null) {
            // 使用本地缓存的定位数据进行风控校验
            val locationInfo = HomeFragment.getLocation()!!
            checkIfBeyondRisks(locationInfo, true)
        } else {
            // 启动定位
            isFirst = true
            getLocationInfo()
        }
    }

    /**
     * Checks run in order: name, number and phone; head office; area; branch and code. Only then
     * is verifyCardInfo sent. The last changeBankCard argument is "1" for binding and "0" for
     * changing.
     */
    private fun submitCard() {
        if (AddressHelper.instance.anyEmpty(nameValue, strValue, phone)) {
            Toast.makeText(this, "请将信息填写完整", Toast.LENGTH_SHORT).show()
            return
        }
        if (bankInfo == null || TextUtils.isEmpty(bankInfo?.bankName) || TextUtils.isEmpty(bankInfo?.parentBankCode)) {
            Toast.makeText(this, "总行不能为空", Toast.LENGTH_SHORT).show()
        } else if (province != null && city != null && area != null) {
            if (AddressHelper.instance.anyEmpty(bankCode, branchName)) {
                Toast.makeText(this, "银行网点不能为空", Toast.LENGTH_SHORT).show()
                return
            }
            contactPresenter?.verifyCardInfo(UenParamServiceProvider.INSTANCE.getParamService()
                    .changeBankCard(UserSession.INSTANCE.phoneNumber!!, ShopSession.INSTANCE.shopId!!, nameValue!!, strValue!!,
                            "1", phone!!, if (openType == 0) "1" else "0"))


        } else {
            Toast.makeText(this, "开户地点不能为空", Toast.LENGTH_SHORT).show()
        }
    }

    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }


    /**
     * Card type "1" is refused with a debit-card hint. Any other type fills the number field,
     * which fires the watcher and clears earlier bank data.
     */
    override fun showCardInfo(cardType: String?, cardNo: String?) {
        if (cardType == "1") {
            Toast.makeText(this, "请绑定借记卡（储蓄卡）", Toast.LENGTH_SHORT).show()
        } else {
            //自动带入借记卡
            etCardNumber?.setText(cardNo)
        }
    }

    /**
     * Only the first entry is used, and only card type "0" fills bankName and its label.
     */
    override fun showBankInfo(data: BankInfoResponse) {
        val list = data.list
        // Only the first entry of the list is used; a null list counts as empty.
        if(!list.isNullOrEmpty()){
            bankInfo = data.list?.get(0)
            if("0" == bankInfo?.cardType) {
                bankName = bankInfo?.bankName
                tvCardBankName?.let {
                    it.text = bankName
                }
            } else {showToast("入账卡仅支持绑定借记卡")}
        } else {
            showToast("暂不支持此卡")
        }
    }

    /**
     * The non-null assertions rely on submitCard having checked the bank, area, branch and code.
     * The address is the three area names joined with no separator.
     */
    override fun onCardVerified() {
        when(openType){
            0->{
                contactPresenter?.changeCardInfo(UenParamServiceProvider.INSTANCE.getParamService()
                        .addSettlementCard("199012", ShopSession.INSTANCE.shopId!!, nameValue!!, strValue!!,
                                bankInfo?.cardType!!, bankInfo?.bankName!!, bankCode!!,
                                "${province?.name}${city?.name}${area?.name}", branchName!!,
                                bankInfo?.parentBankCode!!))
            }
            // The change request also carries "1", an empty string and the typed phone, which the
            // bind request does not.
            1->{
                contactPresenter?.submitCardInfo(UenParamServiceProvider.INSTANCE.getParamService()
                        .changeSettlementCard("199012", ShopSession.INSTANCE.shopId!!, nameValue!!, strValue!!,
                                bankInfo?.cardType!!, bankInfo?.bankName!!, bankCode!!,
                                "${province?.name}${city?.name}${area?.name}", branchName!!,
                                bankInfo?.parentBankCode!!, "1", "", phone!!))
            }
        }
    }

    /**
     * isChecked becomes true even when success is false, so a later submit skips the risk check.
     * success alone decides whether to submit now.
     */
    override fun setButtonEnabled(success: Boolean) {
        //保存定位校验成功
        isChecked = true
        //是否需要执行提交操作
       if (success) {
           submitCard()
       }
    }

    /**
     * The session is marked as bound before RESULT_OK returns control to the caller.
     */
    override fun showBindSuccess() {
        UserSession.INSTANCE.isBankCardBound = true
        setResult(Activity.RESULT_OK)
        finish()
    }



    override fun onResume() {
        super.onResume()
    }

    /**
     * Removes the listener added in init, so the shared location manager no longer calls this
     * activity.
     */
    override fun onDestroy() {
        super.onDestroy()
        LocationManager2.getInstance().removeListener(this)
    }

    /**
     * Entered from submitWithLocation, and rerun by EasyPermissions after request 223 is granted.
     * The GPS toast applies only after submit has been pressed.
     */
    @AfterPermissionGranted(223)
    fun getLocationInfo() {
        if (tag && !isGpsEnable()) {
            Toast.makeText(this, "请先打开定位服务", Toast.LENGTH_SHORT).show()
            return
        }
        // 获取定位
        if (!EasyPermissions.hasPermissions(this, "android.permission.ACCESS_FINE_LOCATION")) {
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_location),
                    223, "android.permission.ACCESS_FINE_LOCATION")
            return
        }
        LocationManager2.getInstance().startLocation()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {}

    /**
     * Request 123 is the camera; anything else is treated as location. A permanent denial opens a
     * settings dialog with request code 124 or 224, which onActivityResult does not handle.
     * Otherwise a toast is shown.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {
        var msg1: String
        var msg2: String
        if (requestCode == 123) {
            msg1 = getString(R.string.rationale_camera)
            msg2 = getString(R.string.denied_camera_ocr)
        } else {
            msg1 = getString(R.string.rationale_location)
            msg2 = getString(R.string.denied_location_1)
        }
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder(this)
                    .setRationale(msg1)
                    .setTitle("温馨提示")
                    .setNegativeButton("取消")
                    .setPositiveButton("前往设置")
                    .setRequestCode(if (requestCode == 123) 124 else 224)
                    .build()
                    .show()
        } else {
            showToast(msg2)
        }
    }
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // -1 is Activity.RESULT_OK; cancelled or other results are ignored.
        if (resultCode != -1) return
        when (requestCode) {
            100 -> {
                // The branch name also goes into strBank so the text watchers' enable check can
                // see it.
                branchName = data?.extras!!.getString("branchname")
                bankCode = data?.extras!!.getString("branchcode")
                tvCardOpenBranch?.let {
                    it.text = branchName
                }
                strBank = branchName
            }
            101 -> {
                // The photo is read from CaptureResult's static field, not from the result intent.
                val base64 = CaptureResult.base64Image
                if (!TextUtils.isEmpty(base64)) {
                    contactPresenter?.queryCardInfo(
                            UenParamServiceProvider.INSTANCE.getParamService().uploadPhotos("199021", base64)
                    )
                }
            }
        }
    }

    // ---- LocationListener ----

    override fun onLocationSuccess(platform: LocationError?, info: LocationInfo?) {
        // The fix is stored in HomeFragment's cache and read back, so later submits can reuse it.
        HomeFragment.setLocationInfo(info)
        val cached = HomeFragment.getLocation()
        if (cached != null) {
            checkIfBeyondRisks(cached, isFirst)
        }
        // Reset so that later updates from the still-registered listener only run the risk check
        // without submitting.
        isFirst = false
    }

    override fun onLocationFailed(platform: LocationError?, errCode: Int, errInfo: String?) {
        // With GPS on and submit already pressed, the card is submitted without the location risk
        // check.
        isFirst = false
        if (!isGpsEnable()) {
            Toast.makeText(this, "请先打开定位服务", Toast.LENGTH_SHORT).show()
            return
        }
        if(tag){
            submitCard()
        }
    }

    /**
     * Returns silently when no shop id is set. Latitude and longitude are sent as their default
     * string forms.
     */
    private fun checkIfBeyondRisks(locationInfo: LocationInfo, needSubmit: Boolean) {
        val shopId = ShopSession.INSTANCE.shopId
        if (shopId == null) {
            return
        }
        contactPresenter?.checkPassword(UenParamServiceProvider.INSTANCE.getParamService()
                .checkLocation("2019121101", shopId,
                        "${locationInfo.latitude}", "${locationInfo.longitude}")
                ,needSubmit,tag)
    }

    /**
     * 检测GPS是否打开
     *
     * @return true:GPS已打开 false:GPS未打开
     */
    @SuppressLint("ServiceCast")
    private fun isGpsEnable(): Boolean {
        val locationManager = this.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        locationManager.allProviders
        // Only the GPS provider is checked; a network-only location setting counts as off.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
    }

    /**
     * Null messages are dropped instead of showing an empty toast.
     */
    override fun showToast(msg: String?) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

}
