/*
 * Collects the photos a shop must provide to open scan payments and shows them in a grid. Each
 * photo is uploaded as soon as it is picked, and the set is submitted at the end. On start the
 * shop audit query goes to the presenter. The list it yields through showImageList, or the four
 * fixed defaults when that list is empty or the request fails, fills picItems, which the grid
 * adapter renders in place. Tapping an item records its position and type, and the later camera or
 * gallery result reuses both to build the upload body and to mark that slot as uploaded.
 */
package com.talnevel.welriren.ui.scan.scanBusinessImage

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.Toast

import com.chad.library.adapter.base.BaseQuickAdapter
import com.h.a.Logger
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.camera.AuthCameraActivity
import com.talnevel.camera.CaptureResult
import com.talnevel.welriren.R
import com.talnevel.welriren.adapter.ScanBusinessFillerGridAdapter
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.api.BankCardApi
import com.talnevel.welriren.data.api.MerchantApi
import com.talnevel.welriren.data.response.BusinesssFillingUploadPicResponse
import com.talnevel.welriren.data.response.ScanUploadImageListResponse
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.ui.scan.PaymentTypeActivity
import com.talnevel.welriren.ui.scan.ScanBusinessCardActivity
import com.talnevel.welriren.utils.ImageSaveUtils
import com.talnevel.welriren.utils.view.ViewUtils
import com.talnevel.welriren.utils.image.BitmapUtils
import com.talnevel.welriren.utils.image.GalleryUtils

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_bussiness_filling_image.*

import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.startActivity

import pub.devrel.easypermissions.EasyPermissions

import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStream

/**
 *  开通扫码：部分图片
 */
class ScanBusinessImageActivity : UenBaseActivity(), BaseQuickAdapter.OnItemClickListener, BusinessImageContract.BusinessImageView {

    /**
     * Request codes passed to startActivityForResult, the gallery helper and EasyPermissions;
     * onActivityResult tells the camera and gallery results apart by the first two.
     */
    companion object {
        private const val TAG = "ScanBusinessImageActivity"
        private const val REQUEST_CAMERA_PERMISSION = 123
        private const val REQUEST_CAMERA = 101
        private const val REQUEST_GALLERY = 103
    }

    private var gridAdapter: ScanBusinessFillerGridAdapter? = null
    private var presenter: BusinessImageContract.BusinessImagePresenter? = null
    /**
     * Position and type of the item tapped last; both are read again when a camera or gallery
     * result arrives, so the upload and the grid update go to whichever item was tapped most
     * recently.
     */
    private var selectedPosition = 0
    private var currentType = ""
    private var statusText: String = ""
    private var reasonText: String = ""

    /**
     * Backing list handed to the adapter in init; the shown code only clears and refills it in
     * place, never reassigns it, so notifyDataSetChanged is enough for the grid to follow it.
     */
    private var picItems: ArrayList<ScanUploadImageListResponse.PicItem> = ArrayList()

    fun showScanResult() {
        // Only the exact value scan_business_image_fail shows the result bar, with a fixed reason;
        // a missing or any other status leaves the layout as it is.
        val status = intent.getStringExtra("ScanBusinessImageStatus")
        if (!TextUtils.isEmpty(status)) {
            if (status == "scan_business_image_fail") { // 认证失败
                llBusinessResult.visibility = View.VISIBLE
                tvBusinessFillingResultReason.text = "图片审核失败,请重新上传"
            }
        }

    }

    override fun initData() {
    }

    override fun init() {
        tvTitleBarCenter?.text = "开通扫码-上传图片"
        // The adapter keeps a reference to picItems, which starts empty and is filled later by
        // showImageList or fillDefaultPicItems.
        gridAdapter = ScanBusinessFillerGridAdapter(picItems)
        rvBusinessFillingUploadImage.adapter = gridAdapter
        gridAdapter?.onItemClickListener = this
        // 提交
        setupSubmitButton()
        // The presenter must exist before the audit query is sent; the shop id is asserted
        // non-null, so a missing id throws here.
        presenter = BusinessImagePresenterImpl(this, this)
        val bodyMap = UenParamServiceProvider.INSTANCE.paramService.queryShopAudit(ShopSession.INSTANCE.shopId!!)
        presenter?.uploadImage(bodyMap)
        showScanResult()
    }

    /**
     * 提交按钮
     */
    private fun setupSubmitButton() {
        btnSubmit.setOnClickListener {
            // 检查是否有填写
            for (info in picItems) {
                // An item counts as missing only when it has no path and uploadPic is false; the
                // first missing item names itself in the toast and ends the check, so at most one
                // message shows per tap.
                if (TextUtils.isEmpty(info.path) && info.uploadPic == false) {
                    ViewUtils.showToast("请上传" + info.name + "照片")
                    return@setOnClickListener
                }
            }
            // 全部填写完整
            submitFillingInfo()
        }

    }

    /**
     * 提交照片信息
     */
    private fun submitFillingInfo() {
        // The submit body is built from the shop id alone, because each photo was already sent on
        // its own through uploadBitmap.
        val bodyMap = UenParamServiceProvider.INSTANCE.paramService.queryShopAccount(ShopSession.INSTANCE.shopId!!)
        businessModel.uploadBusinessFillingImage(bodyMap, object : PosListener<BusinesssFillingUploadPicResponse> {
            override fun onStatus(disposable: Disposable) {
                showLoadingDialog()
            }

            override fun onData(response: BusinesssFillingUploadPicResponse) {
                dismissLoadingDialog()
                // Only response code 00 moves on to the business card screen; any other code just
                // closes the loading dialog and leaves the user here.
                if (response.rspCod == "00") {
                    val toast = Toast.makeText(this@ScanBusinessImageActivity, "图片提交成功", Toast.LENGTH_SHORT)
                    toast.show()
                    startActivity<ScanBusinessCardActivity>()
                    finish()
                }
            }

            override fun onFailure(throwable: ApiError) {
                dismissLoadingDialog()
                throwable.msg?.let {
                    ViewUtils.showToast(it)
                    // A failure message containing 审核中 closes this screen after the toast; every
                    // other failure message only shows the toast.
                    if (it.contains("审核中")) {
                        val intent = Intent(applicationContext, PaymentTypeActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                        finish()
                    }
                }
               }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_bussiness_filling_image

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
        selectedPosition = position
        // The type is asserted non-null, so an item without a type throws here instead of opening
        // the dialog.
        currentType = picItems[position].type!!
        showImageSourceDialog()
    }

    /**
     * 显示选择图片来源的对话框（拍照/相册）
     */
    private fun showImageSourceDialog() {
        // The source dialog opens only when all three permissions are already held; otherwise the
        // three are requested with the camera rationale and this tap ends without opening it.
        if (EasyPermissions.hasPermissions(this, Manifest.permission.CAMERA,
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            alert("选择图片来源") {
                positiveButton("拍照") { _ ->
                    val intent = Intent(this@ScanBusinessImageActivity, AuthCameraActivity::class.java)
                    startActivityForResult(intent, REQUEST_CAMERA)
                }
                negativeButton("相册") {
                    GalleryUtils.startGallery(this@ScanBusinessImageActivity, REQUEST_GALLERY)
                }
            }.show()
        } else {
            // 没有授权则请求授权
            EasyPermissions.requestPermissions(this, getString(R.string.rationale_camera), REQUEST_CAMERA_PERMISSION,
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Any result other than RESULT_OK, including a cancelled camera or gallery, shows the
        // camera failure toast and returns before the request code is looked at.
        if (resultCode != RESULT_OK) {
            val toast = Toast.makeText(this@ScanBusinessImageActivity, "拍照上传失败，请重新上传", Toast.LENGTH_SHORT)
            toast.show()
            return
        }
        when (requestCode) {
            REQUEST_CAMERA -> { // 拍照返回
                // The camera screen hands back its image through CaptureResult rather than the
                // result Intent; an empty Base64 string means nothing was captured and nothing is
                // uploaded.
                val base64Str = CaptureResult.base64Image
                if (TextUtils.isEmpty(base64Str)) {
                    return
                }
                // The Base64 text goes into the upload body under the tapped item's type, while
                // the captured bitmap is kept only to show in the grid once the server accepts it.
                val bodyMap = UenParamServiceProvider.INSTANCE.paramService.uploadShopFile(currentType, ShopSession.INSTANCE.shopId!!, base64Str)
                Logger.d(TAG, "uploadScanBusinessImage:start")
                uploadBitmap(CaptureResult.bitmap, bodyMap)
            }
            REQUEST_GALLERY -> {
                if (data != null && data.data != null) {
                    // 直接加载图片（不需要转换路径）
                    loadImageFromUri(data.data!!)
                } else {
                    val toast = Toast.makeText(this@ScanBusinessImageActivity, "获取图片失败", Toast.LENGTH_SHORT)
                    toast.show()
                }
            }
        }
    }

    private fun uploadBitmap(bitmap: Bitmap, bodyMap: String) {
        // Both the camera and gallery paths end here; the grid slot changes only when the server
        // answers 00 with a non-null name, otherwise the dialog closes and the slot stays as it
        // was.
        businessModel.uploadBusinessFillingPic(bodyMap, object : PosListener<BusinesssFillingUploadPicResponse> {
            override fun onStatus(disposable: Disposable) {
                showLoadingDialog()
            }

            override fun onData(response: BusinesssFillingUploadPicResponse) {
                dismissLoadingDialog()
                if (response.rspCod == "00") {
                    response.name?.let { setPicItemBitmap(bitmap, it) }
                }

            }

            override fun onFailure(throwable: ApiError) {
                dismissLoadingDialog()
                throwable.message?.let {
                    val toast = Toast.makeText(this@ScanBusinessImageActivity, it, Toast.LENGTH_SHORT)
                    toast.show()
                }
               }
        })
    }

    /**
     * 展示上传成功的图标
     */
    private fun setPicItemBitmap(bitmap: Bitmap, name: String) {
        // A fresh item replaces the one at selectedPosition, copying its name and type and adding
        // the bitmap and the uploaded flag, which is what lets the submit check pass for this
        // slot.
        val picItem = ScanUploadImageListResponse.PicItem()
        picItem.uploadUrl = bitmap
        picItem.uploadPic = true
        picItem.name = picItems[selectedPosition].name
        picItem.type = picItems[selectedPosition].type
        gridAdapter?.setData(selectedPosition, picItem)
        gridAdapter?.notifyDataSetChanged()
    }

    private fun loadImageFromUri(uri: Uri) {
        showLoadingDialog()
        // The first lambda is Anko's exception handler: any exception in the block below, such as
        // a null stream hitting the non-null assertion, closes the loading dialog and shows the
        // failure toast on the UI thread.
        doAsync({
            runOnUiThread {
                dismissLoadingDialog()
                Toast.makeText(this@ScanBusinessImageActivity, "获取图片失败", Toast.LENGTH_SHORT).show()
            }
        }) {
            // 在IO线程处理Bitmap
            val iStream = contentResolver.openInputStream(uri)
            var bitmap = BitmapUtils.bytesToBitmap(getBytes(iStream!!))
            val height = bitmap.height
            val width = bitmap.width
            // Images over 2000 pixels on either side are scaled with 800 and 800 times the
            // height-to-width ratio, so their shape is kept; for a 3000-high, 1500-wide image the
            // ratio is 2.0 and the arguments are 800.0 and 1600.0. Smaller images skip this step.
            if (height > 2000 || width > 2000) {
                val scaleRate: Double = (height.toFloat() / width).toDouble()
                bitmap = BitmapUtils.scaleBitmap(bitmap, 800.00, 800.0 * scaleRate)
            }
            // 压缩图片
            bitmap = BitmapUtils.compressBitmap(bitmap)
            val base64 = ImageSaveUtils.encodeBase64(bitmap?.let { ImageSaveUtils.bitmapToBytes(it) })
            val bodyMap = UenParamServiceProvider.INSTANCE.paramService.uploadShopFile(currentType, ShopSession.INSTANCE.shopId!!, base64)
            uploadBitmap(bitmap, bodyMap)
        }

    }

    /**
     * 读取输入流的全部字节
     */
    @Throws(IOException::class)
    fun getBytes(inputStream: InputStream): ByteArray {
        // Reads in 1024-byte chunks until read returns -1; a 2500-byte stream takes reads of 1024,
        // 1024 and 452 bytes, and the following -1 returns all 2500 collected bytes.
        val byteBuffer = ByteArrayOutputStream()
        val buffer = ByteArray(1024)
        while (true) {
            val len = inputStream.read(buffer)
            if (len == -1) {
                return byteBuffer.toByteArray()
            }
            byteBuffer.write(buffer, 0, len)
        }
    }

    /**
     * These view callbacks let the presenter drive the same loading dialog the rest of the screen
     * uses.
     */
    override fun showLoading() {
        showLoadingDialog()
    }

    override fun hideLoading() {
        dismissLoadingDialog()
    }

    override fun showToast(message: String?) {
        // A null message from the presenter shows no toast at all.
        if (message != null){
            ViewUtils.showToast(message)
        }
    }

    override fun showImageList(data: ScanUploadImageListResponse?) {
        val list = data?.list
        // A null response, a null list or an empty list falls back to the defaults; otherwise the
        // server list replaces picItems in place. The cast expects an ArrayList and throws for any
        // other List type.
        if (list == null || list.isEmpty()) {
            fillDefaultPicItems()
        } else {
            picItems.clear()
            picItems.addAll(list as ArrayList<ScanUploadImageListResponse.PicItem>)
            gridAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * 填充默认的图片项
     */
    private fun fillDefaultPicItems() {
        // Four fixed slots, each a type code with a display name, used when the server offers no
        // list or the list request fails.
        picItems.clear()
        picItems.add(ScanUploadImageListResponse.PicItem("A1", "身份证正面"))
        picItems.add(ScanUploadImageListResponse.PicItem("A2", "身份证背面"))
        picItems.add(ScanUploadImageListResponse.PicItem("A14", "银行卡正面照片（对私)"))
        picItems.add(ScanUploadImageListResponse.PicItem("A15", "手持身份证照片"))
        gridAdapter?.notifyDataSetChanged()
    }

    override fun showUploadFailed() {
        // A failed list request still leaves a usable grid, because it falls back to the same
        // defaults.
        fillDefaultPicItems()
    }

    // Lazy initialization for businessModel
    private val businessModel: MerchantApi by lazy { MerchantApi(this) }

    // Lazy initialization for cardModel
    private val cardModel: BankCardApi by lazy { BankCardApi(this) }
}
