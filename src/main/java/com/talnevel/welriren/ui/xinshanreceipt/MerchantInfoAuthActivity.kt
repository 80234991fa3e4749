/*
 * Runs a three-step merchant registration wizard and submits the collected data through the
 * presenter. Step 1 gathers merchant name, region, address and industry. Step 2 uploads both sides
 * of an ID card and fills fields from the upload response. Step 3 covers the bank card, its branch
 * and agreement consent. `step` drives which panel is shown and how `btnNext` is enabled and
 * handled. `picType` is set before an image is picked and read again when the presenter reports
 * the upload, so it must not change between those two points.
 */
package com.talnevel.welriren.ui.xinshanreceipt

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Matrix
import android.net.Uri
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Toast
import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CaptureResult
import com.talnevel.welriren.R
import com.talnevel.welriren.data.api.AddressRepository
import com.talnevel.welriren.data.api.MccMerchantModel
import com.talnevel.welriren.data.response.FileUploadResponse
import com.talnevel.welriren.data.response.MainBankInfoResponse
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.ui.account.ChooseBankBranchActivity
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.webview.CommonH5Activity
import com.talnevel.welriren.ui.webview.H5UrlConfig
import com.talnevel.welriren.utils.AddressHelper
import com.talnevel.welriren.utils.BankCardUtils
import com.talnevel.welriren.utils.ImageSaveUtils
import com.talnevel.welriren.utils.StreamUtils
import com.talnevel.welriren.utils.image.BitmapUtils
import com.talnevel.welriren.utils.image.GalleryUtils
import com.talnevel.welriren.utils.view.ViewUtils
import com.talnevel.welriren.widget.multiPicker.model.PickerItem
import com.talnevel.welriren.widget.multiPicker.view.MultiPicker
import com.talnevel.util.DateUtils
import com.talnevel.utilslib.widget.selAddress.model.AddressItem
import com.talnevel.utilslib.widget.selAddress.view.SelectAddressPop
import kotlinx.android.synthetic.main.merchant_info_auth.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity
import org.jetbrains.anko.startActivityForResult
import org.jetbrains.anko.uiThread
import pub.devrel.easypermissions.EasyPermissions
import views.setVisible
import kotlin.math.max

/**
 * 信闪Base商户入网信息认证页面
 */
open class MerchantInfoAuthActivity : UenBaseActivity(), View.OnClickListener, XinShanContract.View2 {
    /**
     * Created on first use; the presenter reports back through the View2 callbacks
     * `showUploadResult`, `showBankInfo` and the loading and toast methods.
     */
    protected val presenter: XinShanContract.Presenter by lazy {
        XinShanPresenter(this, this)
    }
    override fun getLayoutId(): Int = R.layout.merchant_info_auth
    override fun initData() {

    }

    // persist selected region
    private var province: AddressItem? = null
    private var city: AddressItem? = null
    private var county: AddressItem? = null

    /**
     * Used for the bank-branch lookup. Both region choices write these names, but only the
     * shop-area choice also sets the `AddressItem` fields used for submission codes.
     */
    private var countyName: String? = null
    private var cityName: String? = null
    private var provinceName: String? = null

    // 图片类型
    private var picType: String? = "IDPIC_AUTH"

    /**
     * Third-level industry code from the picker. Step 1 validation requires it, and
     * `submitMerchant` dereferences it with `!!`.
     */
    private var mccCode: String? = null

    /**
     * Comma-joined names of the three picked industry levels, set together with `mccCode`.
     */
    private var mccFullName: String? = null

    /**
     * Current wizard step from 1 to 3. Subclasses read it, and the back handlers and `onNextStep`
     * change it.
     */
    protected var step = 1

    /**
     * Set only by `showBankInfo`. A non-null value is required before the branch chooser can open.
     */
    private var bankInfo: MainBankInfoResponse? = null

    protected val mccMerchantModel: MccMerchantModel by lazy { MccMerchantModel(this) }

    /**
     * Subclasses can read these three values; only this class assigns them.
     */
    protected var bankNo = ""
        private set
    protected var branchNo = ""
        private set
    protected var bankCardUrl = ""
        private set
    /**
     * Each URL stays empty until an upload response for that image type carries a `fileUrl`. Step
     * 2's button needs both ID URLs.
     */
    private var certFrontUrl = ""
    private var certBackUrl = ""
    /**
     * Filled from the back-side ID upload; an absent value becomes an empty string.
     */
    private var certStartTime = ""
    private var certEndTime = ""

    /**
     * Only `afterTextChanged` does work. It re-checks the button for the current step on every
     * edit of any field it is attached to.
     */
    val addressWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            updateNextButton(step)
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    /**
     * Shows the step-1 panel before wiring listeners, so the button state is computed once with
     * the fields still empty.
     */
    override fun init() {
        tvTitleBarCenter.text = "商户信息认证"
        updateStepView(step)
        bindClickListeners()
    }

    private fun bindClickListeners() {
        btnNext.setOnClickListener(this)
        idCardFront.setOnClickListener(this)
        bankCard.setOnClickListener(this)
        reloadBankCard.setOnClickListener(this)
        reloadCardFront.setOnClickListener(this)
        idCardBack.setOnClickListener(this)
        reloadCardBack.setOnClickListener(this)
        tvShopArea.setOnClickListener(this)
        tvBusinessType.setOnClickListener(this)
        tvCardBankName.setOnClickListener(this)
        tvBranchName.setOnClickListener(this)
        tvAgreement.setOnClickListener(this)
        tvBankBranchArea.setOnClickListener(this)
        etMerchantName.addTextChangedListener(addressWatcher)
        etMerchantShortName.addTextChangedListener(addressWatcher)
        etAddress.addTextChangedListener(addressWatcher)
        etCardNumber.addTextChangedListener(addressWatcher)
        etPhone.addTextChangedListener(addressWatcher)
        etEmail.addTextChangedListener(addressWatcher)
        etIdCardRecogniseArea.addTextChangedListener(addressWatcher)
        // Toggling the agreement checkbox matters only for step 3's enable rule, but the check
        // runs for whatever step is current.
        cbAgreement.setOnCheckedChangeListener { _, _ -> updateNextButton(step) }
    }

    /**
     * Both back paths go back one step; only from step 1 do they close the screen.
     */
    override fun back(view: View) {
        if (step <= 1) finish() else {
            step--
            updateStepView(step)
        }
    }

    override fun onBackPressed() {
        if (step <= 1) finish() else {
            step--
            updateStepView(step)
        }
    }

    /**
     * The three image sources set `picType` first, because the upload request and
     * `showUploadResult` both branch on it.
     */
    override fun onClick(v: View) {
        when (v) {
            btnNext -> onNextStep()
            idCardFront, reloadCardFront -> {
                picType = "IDPIC_AUTH"
                pickImageSource()
            }

            idCardBack, reloadCardBack -> {
                picType = "IDPIC_AUTH2"
                pickImageSource()
            }

            // A null `picType` sends the bank-card upload without an image type and falls into the
            // `else` branch of `showUploadResult`.
            bankCard, reloadBankCard -> {
                picType = null
                pickImageSource()
            }

            tvShopArea -> chooseAddress()
            tvBusinessType -> showMccPicker()
            tvCardBankName -> queryBankInfo()
            tvAgreement -> startActivity<CommonH5Activity>(
                "url" to H5UrlConfig.INSTANCE.agreementUrl,
                "title" to "保障服务协议"
            )

            // Type 2 updates only the branch-area names, not the shop region.
            tvBankBranchArea -> {
                chooseAddress(2)
            }

            // Branch lookup needs the parent bank code from `showBankInfo` and all three region
            // names. The result comes back with request code 100.
            tvBranchName -> {
                if (bankInfo == null) showToast("请选择银行")
                else if (cityName.isNullOrEmpty() || provinceName.isNullOrEmpty() || countyName.isNullOrEmpty()) {
                    showToast("请选择开户地区")
                } else
                    startActivityForResult<ChooseBankBranchActivity>(
                        100, "province_name" to provinceName, "county_name" to countyName, "city_name" to cityName, "parent_bank_code" to bankNo
                    )
            }
        }
    }

    /**
     * Only step 1 validates here; steps 2 and 3 rely on `updateNextButton` having disabled the
     * button until their fields are filled. Subclasses may override this.
     */
    protected open fun onNextStep() {
        when (step) {
            1 -> {
                if (etMerchantName.text.isEmpty()) {
                    Toast.makeText(this, "请输入商户名称", Toast.LENGTH_SHORT).show()
                    return
                }
                if (etMerchantShortName.text.isEmpty()) {
                    Toast.makeText(this, "请输入商户简称", Toast.LENGTH_SHORT).show()
                    return
                }
                // The text check is in addition to the items, so a region must have come through
                // `chooseAddress` type 1.
                if (province == null || city == null || county == null || tvShopArea.text.isEmpty()) {
                    Toast.makeText(this, "请选择经营地区", Toast.LENGTH_SHORT).show()
                    return
                }
                if (etAddress.text.isEmpty()) {
                    Toast.makeText(this, "请填写经营详细地址", Toast.LENGTH_SHORT).show()
                    return
                }

                if (tvBusinessType.text.isEmpty() || mccCode.isNullOrBlank()) {
                    Toast.makeText(this, "请选择行业类型", Toast.LENGTH_SHORT).show()
                    return
                }
                // Email is not checked here, but `updateNextButton` keeps step 1's button disabled
                // without it.
                step++
                updateStepView(step)
            }

            2 -> {
                step++
                updateStepView(step)
            }

            // Submission happens only from step 3; the step is never increased past 3.
            3 -> {
                submitMerchant()
            }
        }
    }

    /**
     * Card number is trimmed and validated locally before any network call. A valid number leads
     * to `showBankInfo`.
     */
    private fun queryBankInfo() {
        val cardNo = etCardNumber.text.trim().toString()
        if (!BankCardUtils.isValidBankCard(cardNo)) {
            Toast.makeText(this, "请输入正确的银行卡号", Toast.LENGTH_SHORT).show()
            return
        }
        val api = UenParamServiceProvider.INSTANCE.paramService
        presenter.queryBankInfo(api.queryCardInfo(cardNo))
    }

    /**
     * Expects step 1's validation to have set `province`, `city`, `county` and `mccCode`; a null
     * there or in `shopNo` or `mccFullName` throws at the `!!`.
     */
    private fun submitMerchant() {
        val api = UenParamServiceProvider.INSTANCE.paramService
        val token = ShopSession.INSTANCE.buildTag
        val shopNo = ShopSession.INSTANCE.shopNo

        // area codes are zero-padded to 6 digits
        val provinceCode = province!!.code.padStart(6, '0')
        // A code such as "4403" is padded to "004403"; a code that already has six or more
        // characters is left as it is.
        val cityCode = city!!.code.padStart(6, '0')
        val countyCode = county!!.code.padStart(6, '0')

        // 提交信息
        val request = api.registerMerchant(
            token,
            shopNo!!,
            // merchant category: the one registerMerchant's defaults give
            "T",
            AddressHelper.instance.removeWhitespace(etPhone.text.toString()),
            AddressHelper.instance.removeWhitespace(etIdCardRecogniseName.text.toString()),
            AddressHelper.instance.removeWhitespace(tvIdCardRecogniseNumber.text.toString()),
            certFrontUrl,
            certBackUrl,
            AddressHelper.instance.removeWhitespace(etIdCardRecogniseArea.text.toString()),
            certStartTime,
            certEndTime,
            provinceCode,
            cityCode,
            countyCode,
            AddressHelper.instance.removeWhitespace(etCardNumber.text.toString()),
            AddressHelper.instance.removeWhitespace(etPhone.text.toString()),
            "BU",
            AddressHelper.instance.removeWhitespace(etIdCardRecogniseName.text.toString()),
            AddressHelper.instance.removeWhitespace(tvCardBankName.text.toString()),
            AddressHelper.instance.removeWhitespace(tvBranchName.text.toString()),
            branchNo,
            bankNo,
            bankCardUrl,
            etAddress.text.toString().trim(),
            AddressHelper.instance.removeWhitespace(etMerchantName.text.toString()),
            AddressHelper.instance.removeWhitespace(etMerchantShortName.text.toString()),
            mccCode!!,
            AddressHelper.instance.removeWhitespace(etEmail.text.toString()),
            "0.5", "0.5", "0.5", "0.5",
            "0.38", "0.38", "0.5", "0.38",
            province!!.name, city!!.name, county!!.name,
            mccFullName!!
        )
        // The callback runs only on a successful submit response.
        presenter.submitXinShan(request) {
            // Stores the returned merchant code in the session before navigating.
            ShopSession.INSTANCE.setXinshanshopNo(it.merchantCode)
            when (it.merchantStatus) {
                "REGING" -> startActivity<MerchantInfoAuditActivity>(
                    "shopStatus" to "REGING"
                )

                "SUCCESS" -> startActivity<MerchantInfoAuditActivity>(
                    "shopStatus" to "SUCCESS"
                )

                "FAIL" -> startActivity<MerchantInfoAuditActivity>(
                    "shopStatus" to "FAIL"
                )
            }
            // The screen closes after every response, even when the status matches none of the
            // three cases and no audit screen was opened.
            finish()
        }
    }

    /**
     * Shows exactly one step panel, and shows the agreement row only on the last step. It also
     * recomputes the button, since each step has its own rule.
     */
    protected open fun updateStepView(step: Int) {
        llBaseMerchantInfoStep1.setVisible(step == 1)
        llBaseMerchantInfoStep2.setVisible(step == 2)
        llBaseMerchantInfoStep3.setVisible(step == 3)
        ll_agreement.setVisible(step == 3)
        updateNextButton(step)
        when (step) {
            1 -> {
                ivBaseInfoTop.setImageResource(R.drawable.merchant_info_step1)
                btnNext.text = "下一步"
            }

            2 -> {
                ivBaseInfoTop.setImageResource(R.drawable.merchant_info_step2)
                btnNext.text = "下一步"
            }

            3 -> {
                ivBaseInfoTop.setImageResource(R.drawable.merchant_info_step3)
                btnNext.text = "提交"
            }
        }
    }

    /**
     * All three permissions must already be granted. If any is missing, the permission request is
     * made and no source dialog is shown in this call.
     */
    private fun pickImageSource() {
        if (EasyPermissions.hasPermissions(
                this,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        ) {
            alert("选择图片来源") {
                positiveButton("拍照") { _ ->
                    val intent = Intent(this@MerchantInfoAuthActivity, AuthCameraActivity::class.java)
                    intent.putExtra("left_msg", "为提高识别率，仅支持横屏拍照")
                    intent.putExtra("right_msg", "拍摄身份证照片，尝试对齐边缘")
                    // Camera result code 101; the image comes back through `CaptureResult`, not
                    // the intent.
                    startActivityForResult(intent, 101)
                }
                negativeButton("相册") {
                    // Gallery result code 103; the picked URI arrives in the result intent.
                    GalleryUtils.startGallery(this@MerchantInfoAuthActivity, 103)
                }
            }.show()
        } else {
            EasyPermissions.requestPermissions(
                this,
                getString(R.string.rationale_camera),
                123,
                Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
            )
        }
    }

    /**
     * Request codes: 100 is the branch chooser, 101 the camera and 103 the gallery.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any non-OK result, including a cancelled branch selection, shows the photo-upload
        // failure toast and stops here.
        if (resultCode != Activity.RESULT_OK) {
            Toast.makeText(this, "拍照上传失败，请重新上传", Toast.LENGTH_SHORT).show()
            return
        }
        when (requestCode) {
            // Expects the chooser to return extras. A null intent or null extras throws at the
            // `!!`.
            100 -> {
                // branch selection
                tvBranchName.text = data?.extras!!.getString("branchname")
                branchNo = data?.extras!!.getString("branchcode") ?: ""
                updateNextButton(step)
            }

            101 -> {
                // Reads the captured image from the shared `CaptureResult` holder. An empty string
                // means nothing is uploaded and nothing is shown.
                val base64Str = CaptureResult.base64Image
                if (!TextUtils.isEmpty(base64Str)) {
                    val api = UenParamServiceProvider.INSTANCE.paramService
                    val token = ShopSession.INSTANCE.buildTag
                    // The file name is the current time to the second plus ".JPG", so two uploads
                    // within the same second get the same name.
                    val unencryptImgName = DateUtils.formatNow("yyyyMMddHHmmss") + ".JPG"
                    presenter?.uploadImage(api.uploadBase64File(token, picType, unencryptImgName, base64Str), CaptureResult.bitmap)
                }
            }

            103 -> {
                if (data?.data != null) handleImageUri(data.data!!)
                else Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT).show()
            }
        }
    }

    /**
     * Branches on the current `picType`, which is still the value set when the upload started.
     * Every branch rotates the shown preview by 270 degrees with filtering.
     */
    override fun showUploadResult(bitmap: Bitmap, data: FileUploadResponse) {
        when (picType) {
            "IDPIC_AUTH" -> {
                reloadCardFront.setVisible(true)
                idCardFront.setImageBitmap(
                    Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.width,
                        bitmap.height, Matrix().apply { preRotate(270f) }, true
                    )
                )
                tvIdCardRecogniseNumber.text = data.idNumber
                etIdCardRecogniseName.setText(data.name)
                data.fileUrl?.let { certFrontUrl = it }
                llRecogniseIdCardName.setVisible(true)
            }

            "IDPIC_AUTH2" -> {
                reloadCardBack.setVisible(true)
                idCardBack.setImageBitmap(
                    Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.width,
                        bitmap.height, Matrix().apply { preRotate(270f) }, true
                    )
                )
                // The display text is built even when a date is null; the stored fields fall back
                // to an empty string instead.
                tvIdCardRecogniseDate.text = data.certStartTime + " - " + data.certEndTime
                data.fileUrl?.let { certBackUrl = it }
                certStartTime = data.certStartTime ?: ""
                certEndTime = data.certEndTime ?: ""
                llRecogniseIdCardBack.setVisible(true)
            }

            else -> {
                // The bank-card URL is kept only if present; otherwise the earlier value is left
                // unchanged.
                data.fileUrl?.let { bankCardUrl = it }
                bankCard.setImageBitmap(
                    Bitmap.createBitmap(
                        bitmap, 0, 0, bitmap.width,
                        bitmap.height, Matrix().apply { preRotate(270f) }, true
                    )
                )
                reloadBankCard.setVisible(true)
            }
        }
        updateNextButton(step)
    }

    override fun showLoading() = showLoadingDialog()
    override fun hideLoading() = dismissLoadingDialog()

    /**
     * Stores the response so the branch chooser can open, and passes `parentBankNo` on as the
     * parent bank code.
     */
    override fun showBankInfo(data: MainBankInfoResponse) {
        bankInfo = data
        tvCardBankName.text = data.bankName
        bankNo = data.parentBankNo
        updateNextButton(step)
    }

    /**
     * Decodes, optionally downsizes, compresses and Base64-encodes off the main thread, then
     * uploads from the UI thread with the current `picType`.
     */
    private fun handleImageUri(uri: Uri) {
        showLoadingDialog()
        // The first lambda handles exceptions from the background block: it closes the dialog and
        // shows the failure toast.
        doAsync({
            runOnUiThread {
                dismissLoadingDialog()
                ViewUtils.showToast("识别失败，请重新选取照片")
            }
        }) {
            val stream = contentResolver?.openInputStream(uri)
            var bitmap: Bitmap = BitmapUtils.bytesToBitmap(stream?.let { StreamUtils.readBytes(it) })
            val h = bitmap.height
            val w = bitmap.width
            // Only images with a side above 2000 are scaled. The target is 800 with the other
            // dimension kept in ratio, e.g. h=3000, w=4000 gives 800 and 600.
            if (max(h, w) > 2000) {
                bitmap = BitmapUtils.scaleBitmap(bitmap, 800.0, h.toFloat() / w * 800.0)
            }
            // The compressed bitmap, not the original, is passed to the presenter. It is what
            // `showUploadResult` later rotates and displays.
            val compressed = BitmapUtils.compressBitmap(bitmap)
            val b = compressed?.let { ImageSaveUtils.bitmapToBytes(it) }
            val base64 = ImageSaveUtils.encodeBase64(b)
            // Empty Base64 output counts as a recognition failure, and nothing is uploaded.
            uiThread {
                dismissLoadingDialog()
                if (base64.isNullOrEmpty()) {
                    ViewUtils.showToast("识别失败，请重新选取照片")
                } else {
                    val api = UenParamServiceProvider.INSTANCE.paramService
                    val token = ShopSession.INSTANCE.buildTag
                    val unencrypted = DateUtils.formatNow("yyyyMMddHHmmss") + ".JPG"
                    presenter?.uploadImage(api.uploadBase64File(token, picType, unencrypted, base64), compressed)
                }
            }
        }
    }

    /**
     * Type 1 sets the shop region, type 2 the bank-branch area. The popup starts from the saved
     * shop region only when all three levels are set.
     */
    private fun chooseAddress(type: Int = 1) {
        SelectAddressPop().apply {
            setAddressRepository(AddressRepository(this@MerchantInfoAuthActivity))
            if (province != null && city != null && county != null) {
                setSelectedAddress(province, city, county)
            } else {
                setSelectedAddress(null, null, null)
            }
            show(supportFragmentManager, "address")
            setOnAddressSelectedListener(object : SelectAddressPop.OnAddressSelectedListener {
                override fun onAddressSelected(provinceP: AddressItem, cityP: AddressItem, countyP: AddressItem, s: AddressItem?) {
                    // Type 1 also copies the region into the branch-area text and names, so a
                    // shop-area choice overwrites an earlier branch-area choice.
                    when (type) {
                        1 -> {
                            province = provinceP
                            city = cityP
                            county = countyP
                            provinceName = provinceP.name
                            cityName = cityP.name
                            countyName = countyP.name
                            this@MerchantInfoAuthActivity.tvShopArea.text = province?.name + city?.name + county?.name
                            this@MerchantInfoAuthActivity.tvBankBranchArea.text = province?.name + city?.name + county?.name
                            updateNextButton(step)
                        }
                        // Only the names change, so the shop region sent in the submission stays
                        // as chosen in step 1.
                        2 -> {
                            provinceName = provinceP.name
                            cityName = cityP.name
                            countyName = countyP.name
                            this@MerchantInfoAuthActivity.tvBankBranchArea.text = provinceName + cityName + countyName
                        }
                    }
                }
            })
        }
    }

    // 三级行业选择
    protected fun showMccPicker() {
        MultiPicker<PickerItem>().apply {
            setDataSource(mccMerchantModel)
            show(supportFragmentManager, "Mcc")
            // The fourth level is ignored. For levels A, B and C the text becomes "A,B,C" and the
            // code comes from C.
            setOnPickListener { one, two, three, four ->
                mccFullName = "${one.name},${two.name},${three.name}"
                this@MerchantInfoAuthActivity.tvBusinessType.text = mccFullName
                mccCode = three.mcc
                updateNextButton(step)
            }
        }
    }

    /**
     * Sets whether the button is enabled from the fields of the given step; any step outside 1 to
     * 3 disables it. Subclasses may override this.
     */
    protected open fun updateNextButton(step: Int) {
        btnNext.isEnabled = when (step) {
            1 -> {
                // Step 1's rule includes email, which `onNextStep` does not check. It tests only
                // the text views, not the region or MCC fields.
                !etMerchantName.text.isNullOrEmpty() && !etMerchantShortName.text.isNullOrEmpty() &&
                        !tvShopArea.text.isNullOrEmpty() && !etAddress.text.isNullOrEmpty() &&
                        !etEmail.text.isNullOrEmpty() && !tvBusinessType.text.isNullOrEmpty()
            }
            // Both ID image URLs must be present, and the OCR-filled fields must be non-empty.
            2 -> {
                !etIdCardRecogniseName.text.isNullOrEmpty() &&
                        !tvIdCardRecogniseNumber.text.isNullOrEmpty() &&
                        !etIdCardRecogniseArea.text.isNullOrEmpty() &&
                        !tvIdCardRecogniseDate.text.isNullOrEmpty() &&
                        certBackUrl.isNotEmpty() && certFrontUrl.isNotEmpty()
            }
            // Branch name and agreement consent are required. `branchNo` itself is not tested.
            3 -> {
                !etCardNumber.text.isNullOrEmpty() &&
                        !tvCardBankName.text.isNullOrEmpty() &&
                        !tvBranchName.text.isNullOrEmpty() &&
                        !etPhone.text.isNullOrEmpty() && cbAgreement.isChecked
            }
            else -> false
        }
    }

    /**
     * Null messages are dropped silently.
     */
    override fun showToast(msg: String?) {
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show()
        }
    }

    companion object

}
