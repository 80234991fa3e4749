/*
 * Builds share images by drawing a QR code of a share link onto each background picture, shows
 * them as cards in a pager and hands the selected one to a share dialog. init lays out the pager,
 * binds listeners and asks the share API for a relative URL, which is joined to the HTTP base URL.
 * Once storage permission is held, a worker thread renders and saves one JPEG per background and
 * posts each file path as a what-10 message. ActivityHandler takes that message on the main
 * thread, appends the path, refreshes the adapter and redraws the indicator, and the selected page
 * decides which file the share button sends.
 */
package com.talnevel.welriren.ui.share

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Handler
import android.os.Message
import android.support.v4.view.ViewPager
import android.view.View
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.h.a.Logger
import com.squareup.picasso.Picasso
import com.talnevel.baselib.net.exception.ApiError
import com.talnevel.baselib.net.RxHttpManager
import com.talnevel.welriren.AppConfig
import com.talnevel.welriren.R
import com.talnevel.welriren.core.UenParamServiceProvider
import com.talnevel.welriren.data.api.ShareApi
import com.talnevel.welriren.data.api.ShareApi2
import com.talnevel.welriren.data.callback.PosListener
import com.talnevel.welriren.data.response.ShareResponse
import com.talnevel.welriren.data.session.ShopSession
import com.talnevel.welriren.ui.base.UenBaseActivity
import com.talnevel.welriren.utils.QrCodeUtils
import com.talnevel.welriren.utils.view.ImageLoader.dpToPx
import com.talnevel.welriren.widget.bezierViewPager.CardPagerAdapter
import com.talnevel.welriren.widget.dialog.DialogHelper
import com.talnevel.sharelib.ShareContentType
import com.talnevel.sharelib.ui.ShareController
import com.talnevel.utilslib.common.DensityUtils
import com.talnevel.utilslib.common.DeviceUtils
import com.talnevel.utilslib.common.FileUtils
import com.talnevel.utilslib.common.Md5Util
import com.talnevel.utilslib.common.BitmapUtils

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_share.*
import kotlinx.android.synthetic.main.uen_top_title_layout.*

import java.io.File
import java.io.IOException
import java.lang.ref.WeakReference

import pub.devrel.easypermissions.EasyPermissions

class SCodeShareActivity : UenBaseActivity(), ViewPager.OnPageChangeListener, View.OnClickListener, EasyPermissions.PermissionCallbacks {

    companion object

    /**
     * Index of the selected card; it sets both the highlighted indicator dot and the path that
     * onClick shares.
     */
    private var currentPage = 0
    /**
     * The same list instance is given to CardPagerAdapter, so appending a path and then calling
     * notifyDataSetChanged is enough to show a new card.
     */
    private val shareImagePaths = ArrayList<Any>()
    private lateinit var cardAdapter: CardPagerAdapter
    /**
     * Created while the activity is constructed, so the Handler binds to the main thread's looper;
     * it holds the activity only through a weak reference.
     */
    private val handler = ActivityHandler(WeakReference(this))
    private val presenter: ShareApi2 = ShareApi(this)
    private var shareDialog: ShareController? = null
    /**
     * URL kept while the storage permission request is open; onPermissionsGranted consumes it and
     * retries genPic.
     */
    private var pendingShareUrl: String? = null

    override fun getLayoutId(): Int = R.layout.activity_share

    /**
     * initViewPager must run before any addShareImage call because cardAdapter is lateinit; the
     * network request comes last so the adapter exists when paths arrive.
     */
    override fun init() {
        tvTitleBarCenter.text = "推广"
        initViewPager()
        bindListeners()
        requestShareUrl()
    }

    private fun bindListeners() {
        bezierViewPager.addOnPageChangeListener(this)
        btnShare.setOnClickListener(this)
    }

    private fun initViewPager() {

        // Example with a screen 1080 px wide: width 972, maxElevation 972/25 = 38, widthPadding
        // 972/8 = 121, height (972 - 242) * 1.5 = 1095, and the pager becomes 972 x 1314 px.
        val screenWidth = windowManager.defaultDisplay.width
        val width = (screenWidth * 0.9).toInt()
        cardAdapter = CardPagerAdapter(applicationContext, shareImagePaths)
        val maxElevation = width / 25
        cardAdapter.setMaxElevation(maxElevation)
        val widthPadding = width / 8
        val heightPadding = (widthPadding * 1.5f - ((maxElevation * 1.5f + dpToPx(3, this)) - (maxElevation + dpToPx(3, this)) * 1.5f)).toInt()
        val height = (width - widthPadding * 2) * 1.5f
        val finalHeight = height * 1.2
        bezierViewPager.layoutParams = RelativeLayout.LayoutParams(width, finalHeight.toInt()).let {
            it.addRule(RelativeLayout.BELOW, rlTitle.id)
            it.addRule(RelativeLayout.CENTER_HORIZONTAL)
            it
        }
        Logger.d("SCodeShareActivity", "width = ${width} height = ${width * 1.5f}")

        // Top and bottom padding are each a tenth of the pager height (131 px in the 1080
        // example); with clipToPadding off, neighbouring cards show through the side padding.
        bezierViewPager.setPadding(widthPadding, (height * 1.2 * 0.1).toInt(), widthPadding, (height * 1.2 * 0.1).toInt())
        Logger.d("SCodeShareActivity", "widthPadding = $widthPadding  heightPadding = $heightPadding")
        bezierViewPager.clipToPadding = false
        bezierViewPager.adapter = cardAdapter
        bezierViewPager.attachShadow(0.2f)
    }

    /**
     * Rebuilds every dot on each call: the selected dot is 22 dp wide and the others 10 dp, all 5
     * dp tall with 5 dp margins on each side.
     */
    private fun refreshIndicator() {
        indicator.removeAllViews()
        val radius = dpToPx(5, this)
        shareImagePaths.indices.forEach {
            val dot = View(this)
            val params: LinearLayout.LayoutParams
            if (it == currentPage) {
                params = LinearLayout.LayoutParams(dpToPx(22, this), radius)
                dot.setBackgroundResource(R.drawable.saffron_round)
            } else {
                params = LinearLayout.LayoutParams(dpToPx(10, this), radius)
                dot.setBackgroundResource(R.drawable.grey_round)

            }
            params.leftMargin = radius
            params.rightMargin = radius
            dot.layoutParams = params
            indicator.addView(dot)
        }
    }

    private fun requestShareUrl() {
        val shareParams = UenParamServiceProvider.INSTANCE.paramService.querySharing(
                "2017007",
                ShopSession.INSTANCE.shopId ?: "",
                "2",
                "dzgp")
        // Only a response with a non-null url leads to image generation; a failure or a null url
        // leaves the pager empty.
        presenter.fetchShareInfo(shareParams, object : PosListener<ShareResponse> {
            override fun onFailure(throwable: ApiError) {
            }

            override fun onData(t: ShareResponse) {
                Logger.d("SCodeShareActivity", "[getShareUrl] url = ${t.url}")
                t.url?.let {
                    genPic(resolveShareUrl(it))
                }
            }

            override fun onStatus(d: Disposable) {
            }
        })
    }

    private fun resolveShareUrl(url: String): String {
        // Plain string joining with no separator added, so any slash between the base URL and the
        // path must come from one of them.
        return "${RxHttpManager.getConfig().baseUrl}${url}"
    }


    /**
     * The request code 123 passed to requestPermissions below must match the one
     * onPermissionsGranted checks.
     */
    private fun genPic(url: String) {

        Logger.d("SCodeShareActivity", "[genPic] url = $url")
        // With permission, generation starts at once; otherwise the URL is parked and the request
        // result later re-enters genPic through onPermissionsGranted.
        if (hasStoragePermission()) {
            PicGenerateThread(WeakReference(this), url).start()
        } else {
            pendingShareUrl = url
            EasyPermissions.requestPermissions(this,
                    getString(R.string.rationale_write_storage),
                    123,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
        }
    }


    /**
     * Acts only on what 10 carrying a String path, and drops the message if the activity has
     * already been collected.
     */
    class ActivityHandler(private val weakActivity: WeakReference<SCodeShareActivity>) : Handler() {
        override fun handleMessage(msg: Message?) {

            if (msg?.what != null && msg.what == 10) {
                if (msg.obj is String) {
                    weakActivity.get()?.addShareImage(msg.obj as String)
                }

            }
        }
    }

    class PicGenerateThread(private val weakActivity: WeakReference<SCodeShareActivity>, private val shareUrl: String) : Thread() {
        override fun run() {

            val activity = weakActivity.get()
            val context = activity?.applicationContext
            // The QR code is rendered 500 dp square in pixels before being scaled down in
            // composeWatermark.
            val shareQrSize = DensityUtils.dp2px(context, 500f)
            val codeBitmap = QrCodeUtils.createQrCode(shareUrl, shareQrSize, shareQrSize)
            try {
                val internalDirPath = FileUtils.getInternalDirPath(context)
                val shareImagesDir = "$internalDirPath${File.separator}share"
                // The whole share directory is deleted first, so files from an earlier run do not
                // remain next to the new ones.
                if (FileUtils.isFileExists(shareImagesDir)) {
                    FileUtils.deleteDir(shareImagesDir)
                }
                // One image per background; alphas is read with the same index, so it needs at
                // least as many entries as qrCodeImages.
                AppConfig.INSTANCE.qrCodeImages.indices.forEach {
                    val shareName = shareUrl.buildShareImageName(it)
                    // 分享图片具体路径
                    val cursorFileName = "$shareImagesDir${File.separator}$shareName"
                    // Picasso's get() loads synchronously, which is why this runs on a worker
                    // thread; an IOException here ends the loop, and the remaining images are not
                    // made.
                    val pic = Picasso.get().load(AppConfig.INSTANCE.qrCodeImages[it]).get()
                    val shareImage = composeWatermark(pic, codeBitmap!!, AppConfig.INSTANCE.alphas[it])
                    // Bitmaps are recycled and the path is posted only when the save succeeds.
                    val result = BitmapUtils.saveToPath(shareImage, cursorFileName, Bitmap.CompressFormat.JPEG)
                    if (result) {
                        pic.recycle()
                        shareImage.recycle()
                        // 通知 app 展示图片
                        Message().let { message ->
                            message.what = 10
                            message.obj = cursorFileName
                            weakActivity.get()?.handler?.sendMessage(message)
                        }
                    }
                }
                codeBitmap?.recycle()
            } catch (e: IOException) {

            }
        }


        /**
         * MD5 of url, device id and index, so each background gets a distinct name that stays the
         * same for the same URL on the same device.
         */
        private fun String.buildShareImageName(index: Int): String? {
            return weakActivity.get()?.let {
                Md5Util.md5String("${this}_${DeviceUtils.getDeviceId(it.applicationContext)}_${index}")
            }
        }

        /**
         * Example: a 1500 px QR code becomes 1500 * 13 / 40 = 487 px, is centred horizontally, and
         * its top sits at height * alpha, so on a 2000 px background with alpha 0.7 it starts at y
         * = 1400.
         */
        private fun composeWatermark(shareBackground: Bitmap, qR: Bitmap, alpha: Float): Bitmap {
            val bitmap = Bitmap.createBitmap(shareBackground.width, shareBackground.height, shareBackground.config)
            val canvas = Canvas(bitmap)
            if (!shareBackground.isRecycled) {
                canvas.drawBitmap(shareBackground, 0f, 0f, null)
            }
            if (!qR.isRecycled) {
                val finalCodeSize = BitmapUtils.scale(qR, qR.width * 13 / 40, qR.height * 13 / 40)
                canvas.drawBitmap(finalCodeSize, ((shareBackground.width - finalCodeSize.width) / 2).toFloat(), shareBackground.height * alpha, null)

            }
            // The background is recycled here, so the caller must not draw from it after this
            // returns.
            shareBackground.recycle()
            return bitmap
        }


    }

    /**
     * Runs on the main thread through ActivityHandler, so the list and the adapter change only on
     * that thread.
     */
    private fun addShareImage(it: String) {
        shareImagePaths.add(it)
        cardAdapter.notifyDataSetChanged()
        refreshIndicator()
    }

    override fun onPermissionsGranted(requestCode: Int, perms: MutableList<String>) {
        // pendingShareUrl is cleared before genPic runs, so a second grant callback does not start
        // another generation.
        if (requestCode == 123 && hasStoragePermission()) {
            pendingShareUrl?.let {
                pendingShareUrl = null
                genPic(it)
            }
        }
    }

    /**
     * Shows a notice only; pendingShareUrl stays set and nothing retries the request.
     */
    override fun onPermissionsDenied(requestCode: Int, perms: MutableList<String>) {

        DialogHelper.showDialog {
            it.run {
                setActivity(this@SCodeShareActivity)
                setTitle("温馨提示")
                setContent("拒绝文件读写权限将无法进行图片生成分享")
                setConfirmText("我知道了")
                confirm {

                }
            }
        }
    }

    override fun initData() {

    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // EasyPermissions turns the raw result into calls to onPermissionsGranted or
        // onPermissionsDenied.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    private fun hasStoragePermission(): Boolean {
        return EasyPermissions.hasPermissions(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }


    override fun onPageScrollStateChanged(state: Int) {
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
    }

    /**
     * Keeps currentPage in step with the pager so the indicator and the shared file match the
     * visible card.
     */
    override fun onPageSelected(position: Int) {
        currentPage = position
        refreshIndicator()
    }

    override fun onClick(v: View?) {
        if (v == btnShare) {
            // No share dialog is built until at least one image has arrived.
            if (shareImagePaths.size == 0) return
            shareDialog = ShareController.Builder(this)
                    .setImage(shareImagePaths[currentPage].toString(), null)
                    .setContentType(ShareContentType.IMAGE_FILE)
                    .setWechatAppId(getString(R.string.wx_app_id))
                    .setQqAppId(getString(R.string.qq_app_id))
                    .build()
            shareDialog?.showDialog()
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Result is forwarded so the share dialog can finish flows that return through
        // onActivityResult.
        shareDialog?.onActivityResult(requestCode, resultCode, data)
    }

}
