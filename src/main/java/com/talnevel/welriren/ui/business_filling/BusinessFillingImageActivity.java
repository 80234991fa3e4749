/*
 * Collects seven merchant filing photos, uploads each one as soon as it is picked, then submits
 * all the returned URLs in one request. Tapping a grid item records its position and photo type,
 * checks camera and storage permissions, and offers camera or gallery; the picture comes back
 * through onActivityResult. Camera shots arrive as base64 in CaptureResult's static fields, while
 * gallery pictures are decoded, shrunk and encoded on a background thread, and both paths end in
 * uploadImage. A successful upload puts the bitmap into its grid slot and stores the
 * server-returned name in that position's URL field. The submit button sends the request only when
 * all seven fields are non-blank.
 */
package com.talnevel.welriren.ui.business_filling;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.camera.AuthCameraActivity;
import com.talnevel.camera.CaptureResult;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.BusinessFillerGridAdapter;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.api.ShopRemoteService;
import com.talnevel.welriren.data.response.BusinessFillingUploadImageEntity;
import com.talnevel.welriren.data.response.BusinesssFillingUploadPicResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.ImageSaveUtils;
import com.talnevel.welriren.utils.image.BitmapUtils;
import com.talnevel.welriren.utils.image.GalleryUtils;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

import org.jetbrains.anko.AsyncKt;

import pub.devrel.easypermissions.EasyPermissions;

public final class BusinessFillingImageActivity extends UenBaseActivity implements BaseQuickAdapter.OnItemClickListener {
    public static final Companion Companion = new Companion();
    /**
     * Created lazily by getCachedView; maps view ids to the views findViewById returned for them.
     */
    private HashMap viewCache;
    /**
     * The remote service is built on first use with this activity as its argument, and every later
     * getShopModel call returns that same instance.
     */
    private final Lazy shopModel$delegate = LazyKt.lazy(new Function0<ShopRemoteService>() {
        @Override
        public ShopRemoteService invoke() {
            return new ShopRemoteService(BusinessFillingImageActivity.this);
        }
    });
    /**
     * Default merchant name; initData overwrites it with the MERCHANTNAME extra whenever an intent
     * exists, even if that extra is absent and comes back null.
     */
    private String merchantName = "10A";
    /**
     * Non-blank only when the caller passes image_upload_fail; in that case initData shows the
     * failure panel with uploadFailReason.
     */
    private String uploadFailFlag = "";
    private String uploadFailReason = "";
    private BusinessFillerGridAdapter adapter;
    /**
     * The seven URL fields start empty, which the submit check treats as missing; saveImageUrl
     * fills them by grid position after each successful upload.
     */
    private String licensePhotoUrl = "";
    private String idFrontUrl = "";
    private String idBackUrl = "";
    private String handheldIdUrl = "";
    private String bankCardUrl = "";
    private String doorPhotoUrl = "";
    private String sitePhotoUrl = "";
    /**
     * Grid contents in display order; the index into this list is the selectedPosition that
     * saveImageUrl maps to a URL field, so reordering items means changing that switch and the
     * submit checks together.
     */
    private ArrayList<BusinessFillingUploadImageEntity> imageItems = new ArrayList<>();
    // 拍照类型
    private int selectedPhotoType;
    /**
     * Grid index of the last tapped item; it and selectedPhotoType are read later, when the
     * picture and the upload result come back, so the values in effect then decide which slot and
     * URL field receive the image.
     */
    private int selectedPosition;

    private final ShopRemoteService getShopModel() {
        return (ShopRemoteService)this.shopModel$delegate.getValue();
    }

    /**
     * Has no members, and the private constructor leaves the static Companion field as the only
     * instance.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    /**
     * Returns the view for an id, calling findViewById again until a non-null view has been found
     * and cached for it.
     */
    @Override
    public View getCachedView(int viewId) {
        // A lookup that found nothing stores null, so that id is searched again on the next call.
        if (this.viewCache == null) {
            this.viewCache = new HashMap<>();
        }

        View view = (View)this.viewCache.get(viewId);
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_bussiness_filling_image;
    }

    /**
     * Reads the failure flag, reason and merchant name from the launching intent, then fills the
     * seven grid items in the order saveImageUrl and the submit checks expect.
     */
    @Override
    protected void initData() {
        Intent intent = this.getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is missing, which the null check below
            // allows for.
            this.uploadFailFlag = intent.getStringExtra("image_upload_fail");
            this.uploadFailReason = intent.getStringExtra("image_upload_fail_reason");
            String stringExtra = intent.getStringExtra("MERCHANTNAME");
            this.merchantName = stringExtra;
        }
        // 增加七个默认项
        this.imageItems.add(
                new BusinessFillingUploadImageEntity(
                        1,
                        "营业执照照片",
                        1,
                        null,
                        null));
        // The third constructor argument is the photo type that onItemClick copies into
        // selectedPhotoType and that uploadFile receives as a string; the business licence item is
        // added just above with type 1.
        this.imageItems.add(new BusinessFillingUploadImageEntity(2, "经营场所照片", 10, null, null));
        this.imageItems.add(new BusinessFillingUploadImageEntity(3, "身份证正面照片", 2, null, null));
        this.imageItems.add(new BusinessFillingUploadImageEntity(4, "身份证反面照片", 3, null, null));
        this.imageItems.add(new BusinessFillingUploadImageEntity(5, "手持身份证照片", 7, null, null));
        this.imageItems.add(new BusinessFillingUploadImageEntity(6, "银行卡正面照片", 8, null, null));
        this.imageItems.add(new BusinessFillingUploadImageEntity(7, "门头照片", 9, null, null));

        // StringsKt.isBlank also treats whitespace-only text as blank, so a flag made only of
        // spaces does not show the panel.
        if (this.uploadFailFlag != null && !StringsKt.isBlank(this.uploadFailFlag)) {
            LinearLayout resultLayout = (LinearLayout)this.getCachedView(R.id.llBusinessResult);
            // Throws if the layout has no view with this id, since findViewById then returned
            // null.
            Intrinsics.checkExpressionValueIsNotNull(resultLayout, "llBusinessResult");
            resultLayout.setVisibility(View.VISIBLE);
            TextView reasonView = (TextView)this.getCachedView(R.id.tvBusinessFillingResultReason);
            Intrinsics.checkExpressionValueIsNotNull(reasonView, "tvBusinessFillingResultReason");
            reasonView.setText(this.uploadFailReason);
        }

    }

    @Override
    protected void init() {
        TextView titleView = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
        if (titleView != null) {
            titleView.setText("商户报备");
        }
        // The adapter wraps the imageItems list, and applyImage later replaces entries in it
        // through setData.
        this.adapter = new BusinessFillerGridAdapter(this.imageItems);
        RecyclerView recyclerView = (RecyclerView)this.getCachedView(R.id.rvBusinessFillingUploadImage);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "rvBusinessFillingUploadImage");
        recyclerView.setAdapter(this.adapter);
        BusinessFillerGridAdapter gridAdapter = this.adapter;

        if (gridAdapter != null) {
            // Taps on grid items arrive in onItemClick on this activity.
            gridAdapter.setOnItemClickListener(this);
        }

        this.setupSubmitButton();
    }

    private final void setupSubmitButton() {
        ((Button)this.getCachedView(R.id.btnSubmit)).setOnClickListener(new View.OnClickListener() {
            // Checks the fields in grid order and toasts only for the first blank one; submitInfo
            // runs just when all seven hold a URL. Example: with only the licence uploaded, the
            // site-photo message appears.
            @Override
            public final void onClick(View it) {
                // 营业执照
                if (BusinessFillingImageActivity.this.licensePhotoUrl == null || StringsKt.isBlank(BusinessFillingImageActivity.this.licensePhotoUrl)) {
                    Toast toast = Toast.makeText(BusinessFillingImageActivity.this, "请上传营业执照照片", Toast.LENGTH_SHORT);
                    toast.show();
                    // Only asserts that the toast is non-null, after it has already been shown.
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                } else if (BusinessFillingImageActivity.this.sitePhotoUrl == null || StringsKt.isBlank(BusinessFillingImageActivity.this.sitePhotoUrl)) {
                    // 经营场所
                    Toast toast = Toast.makeText(BusinessFillingImageActivity.this, "请上传经营场所照片", Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                } else if (BusinessFillingImageActivity.this.idFrontUrl == null || StringsKt.isBlank(BusinessFillingImageActivity.this.idFrontUrl)) {
                    // 身份证正面
                    Toast toast = Toast.makeText(BusinessFillingImageActivity.this, "请上传身份证正面照片", Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                } else if (BusinessFillingImageActivity.this.idBackUrl == null || StringsKt.isBlank(BusinessFillingImageActivity.this.idBackUrl)) {
                    // 身份证背面
                    Toast toast = Toast.makeText(BusinessFillingImageActivity.this, "请上传身份证反面照片", Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                } else if (BusinessFillingImageActivity.this.handheldIdUrl == null || StringsKt.isBlank(BusinessFillingImageActivity.this.handheldIdUrl)) {
                    // 手持身份证
                    Toast toast = Toast.makeText(BusinessFillingImageActivity.this, "请上传手持身份证照片", Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                } else if (BusinessFillingImageActivity.this.bankCardUrl == null || StringsKt.isBlank(BusinessFillingImageActivity.this.bankCardUrl)) {
                    // 银行卡照片
                    Toast toast = Toast.makeText(BusinessFillingImageActivity.this, "请上传银行卡正面照片", Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                } else if (BusinessFillingImageActivity.this.doorPhotoUrl == null || StringsKt.isBlank(BusinessFillingImageActivity.this.doorPhotoUrl)) {
                    // 门头照片
                    Toast toast = Toast.makeText(BusinessFillingImageActivity.this, "请上传门头照片", Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                } else {
                    // 提交
                    BusinessFillingImageActivity.this.submitInfo();
                }

            }
        });
    }

    /**
     * Builds one parameter string from the shop session, the merchant name and the seven URLs,
     * then sends it; the site photo is passed second, right after the licence.
     */
    private final void submitInfo() {
        ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
        String shopId = ShopSession.INSTANCE.getShopId();
        // Throws a NullPointerException when the session has no shop id, before any request is
        // made; the shop number below is checked the same way.
        if (shopId == null) {
            Intrinsics.throwNpe();
        }
        String shopNo = ShopSession.INSTANCE.getShopNo();
        if (shopNo == null) {
            Intrinsics.throwNpe();
        }
        String params = paramService.uploadMerchantPics(
                shopId,
                shopNo,
                this.merchantName,
                this.licensePhotoUrl,
                this.sitePhotoUrl,
                this.idFrontUrl,
                this.idBackUrl,
                this.handheldIdUrl,
                this.bankCardUrl,
                this.doorPhotoUrl);
        // onStatus runs at subscription and shows the loading dialog; onData and onFailure each
        // dismiss it.
        this.getShopModel().uploadAllBusinessFillingImages(params, (new PosListener<BusinesssFillingUploadPicResponse>() {
            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                UenBaseActivity.showLoadingDialogDefault(BusinessFillingImageActivity.this, null, false, 3, null);
            }
            @Override
            public void onData(BusinesssFillingUploadPicResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                BusinessFillingImageActivity.this.dismissLoadingDialog();
                // Any rspCod other than "00" only closes the dialog, with no message.
                if (Intrinsics.areEqual(t.getRspCod(), "00")) {
                    // Breaking out of this labelled block skips the sucinfo toast: the switch on
                    // hashCode, confirmed by equals, matches succeed values "00" and "02" only,
                    // and both count as success.
                    success: {
                        String succeed = t.getSucceed();
                        if (succeed != null) {
                            int hashCode = succeed.hashCode();
                            switch(hashCode) {
                                case 1536:
                                    if (succeed.equals("00")) {
                                        break success;
                                    }
                                    break;
                                case 1538:
                                    if (succeed.equals("02")) {
                                        break success;
                                    }
                                    break;
                            }
                        }

                        // Reached for a null or any other succeed value; String.valueOf turns a
                        // null sucinfo into the text "null".
                        Toast toast = Toast.makeText(BusinessFillingImageActivity.this,
                                String.valueOf(t.getSucinfo()), Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                        return;
                    }
                    Toast toast = Toast.makeText(BusinessFillingImageActivity.this, "提交成功", Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                    // Closes the screen only after a successful submit; on every other outcome the
                    // user stays here and can submit again.
                    BusinessFillingImageActivity.this.finish();
                }
            }
            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                // Failures close the dialog without a message, unlike single-image uploads, which
                // show the error text.
                BusinessFillingImageActivity.this.dismissLoadingDialog();
            }
        }));

    }

    @Override
    public void onItemClick(BaseQuickAdapter<?, ?> adapter, View view, int position) {
        // Both fields are stored before the permission check, so a tap that only triggers a
        // permission request still updates them.
        this.selectedPosition = position;
        this.selectedPhotoType = (this.imageItems.get(position)).getSelectedPhotoType();
        this.showPhotoSourceDialog();
    }

    private final void showPhotoSourceDialog() {
        // All three permissions must be granted; otherwise they are requested with code 123 and no
        // source dialog appears for this tap, so the user has to tap again.
        if (!EasyPermissions.hasPermissions(this, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")) {
            EasyPermissions.requestPermissions(this, this.getString(R.string.rationale_camera), 123, "android.permission.CAMERA", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE");
        } else {
            // Camera is the positive button and gallery the negative one.
            org.jetbrains.anko.AndroidDialogsKt.alert(this, "选择图片来源", null, new Function1<org.jetbrains.anko.AlertBuilder<? extends DialogInterface>, Unit>() {
                @Override
                public Unit invoke(org.jetbrains.anko.AlertBuilder<? extends DialogInterface> $receiver) {
                    buildDialog($receiver);
                    return Unit.INSTANCE;
                }

                public final void buildDialog(org.jetbrains.anko.AlertBuilder<? extends DialogInterface> $receiver) {
                    Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                    $receiver.positiveButton("拍照", new Function1<DialogInterface, Unit>() {
                        @Override
                        public Unit invoke(DialogInterface it) {
                            openCamera(it);
                            return Unit.INSTANCE;
                        }

                        public final void openCamera(DialogInterface it) {
                            Intrinsics.checkParameterIsNotNull(it, "<anonymous parameter 0>");
                            Intent intent = new Intent(BusinessFillingImageActivity.this, AuthCameraActivity.class);
                            // Request code 101 is matched in onActivityResult, which reads the
                            // result from CaptureResult's static fields, not from the intent.
                            BusinessFillingImageActivity.this.startActivityForResult(intent, 101);
                        }
                    });
                    $receiver.negativeButton("相册", new Function1<DialogInterface, Unit>() {
                        @Override
                        public Unit invoke(DialogInterface it) {
                            openAlbum(it);
                            return Unit.INSTANCE;
                        }

                        public final void openAlbum(DialogInterface it) {
                            Intrinsics.checkParameterIsNotNull(it, "it");
                            // Request code 103 sends the picked image to loadImageFromUri in
                            // onActivityResult.
                            GalleryUtils.startGallery(BusinessFillingImageActivity.this, 103);
                        }
                    });
                }
            }).show();
        }

    }

    /**
     * Handles both picture sources: 101 for the camera screen and 103 for the gallery picker.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // -1 is Activity.RESULT_OK; any other result, including a cancelled gallery pick, shows
        // the camera failure message.
        if (resultCode != -1) {
            Toast toast = Toast.makeText(this, "拍照上传失败，请重新上传", Toast.LENGTH_SHORT);
            toast.show();
            Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
        } else {
            switch(requestCode) {
                case 101:
                    // A null or empty string means no capture, and the result is then ignored
                    // without a message.
                    String base64Str = CaptureResult.base64Image;
                    if (!TextUtils.isEmpty(base64Str)) {
                        // The photo type recorded at tap time is sent as a string together with
                        // the base64 image.
                        String uploadParams = UenParamServiceProvider.INSTANCE.getParamService().uploadFile(String.valueOf(this.selectedPhotoType), base64Str);
                        com.h.a.Logger.d("BusinessFillingImageActivity", "usinessFillingImageUpload:start");
                        // The bitmap comes from the same static holder and must be set together
                        // with base64Image, or the check below throws.
                        Bitmap bitmap = CaptureResult.bitmap;
                        Intrinsics.checkExpressionValueIsNotNull(bitmap, "CaptureResult.bitmap");
                        this.uploadImage(bitmap, uploadParams);
                    }
                    break;
                case 103:
                    // A missing Uri shows a toast instead of starting the background decode.
                    if (intent != null && intent.getData() != null) {
                        Uri data = intent.getData();
                        Intrinsics.checkExpressionValueIsNotNull(data, "intent.data");
                        this.loadImageFromUri(data);
                    } else {
                        Toast toast = Toast.makeText(this, "获取图片失败", Toast.LENGTH_SHORT);
                        toast.show();
                        Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                    }
            }
        }

    }

    /**
     * Shared by the camera and gallery paths; the bitmap is kept only for display and reaches the
     * grid only if the server replies with rspCod "00" and a non-null name.
     */
    private final void uploadImage(final Bitmap bitmap, String params) {
        this.getShopModel().uploadBusinessFillingImage(params, (new PosListener<BusinesssFillingUploadPicResponse>() {

            @Override
            public void onStatus(Disposable d) {
                Intrinsics.checkParameterIsNotNull(d, "d");
                UenBaseActivity.showLoadingDialogDefault(BusinessFillingImageActivity.this, null, false, 3, null);
            }

            @Override
            public void onData(BusinesssFillingUploadPicResponse t) {
                Intrinsics.checkParameterIsNotNull(t, "t");
                BusinessFillingImageActivity.this.dismissLoadingDialog();
                com.h.a.Logger.d("BusinessFillingImageActivity", "businessFillingImageUpload:onSuccess");
                // Any other code, or a null name, leaves the slot and its URL unchanged.
                if (Intrinsics.areEqual(t.getRspCod(), "00")) {
                    String name = t.getName();
                    if (name == null) {
                        return;
                    }
                    // The returned name is what gets stored as this slot's URL.
                    BusinessFillingImageActivity.this.applyImage(bitmap, name);
                }
            }
            @Override
            public void onFailure(ApiError throwable) {
                Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                BusinessFillingImageActivity.this.dismissLoadingDialog();
                // An error without a message closes the dialog silently.
                if (throwable.getMessage() != null) {
                    Toast toast = Toast.makeText(BusinessFillingImageActivity.this, String.valueOf(throwable.getMessage()), Toast.LENGTH_SHORT);
                    toast.show();
                    Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(\u2026         show()\n        }");
                }

            }
        }));
    }

    /**
     * Replaces the tapped slot with a new entity that keeps the old title and carries the current
     * photo type and the uploaded bitmap; its first argument here is the zero-based position.
     */
    private final void applyImage(Bitmap bitmap, String url) {
        BusinessFillingUploadImageEntity entity = new BusinessFillingUploadImageEntity(this.selectedPosition, this.imageItems.get(this.selectedPosition).getTitle(), this.selectedPhotoType, bitmap, null);
        BusinessFillerGridAdapter gridAdapter = this.adapter;
        if (gridAdapter != null) {
            gridAdapter.setData(this.selectedPosition, entity);
        }
        BusinessFillerGridAdapter notifyAdapter = this.adapter;
        if (notifyAdapter != null) {
            // Redraws the whole grid after setData.
            notifyAdapter.notifyDataSetChanged();
        }
        // The URL is saved after the grid update, against the same selectedPosition.
        this.saveImageUrl(url);
    }

    private final void saveImageUrl(String url) {
        // Positions follow the order items are added in initData: 0 licence, 1 site, 2 ID front, 3
        // ID back, 4 handheld ID, 5 bank card, 6 door; any other position stores nothing.
        switch(this.selectedPosition) {
            case 0:
                this.licensePhotoUrl = url;
                break;
            case 1:
                this.sitePhotoUrl = url;
                break;
            case 2:
                this.idFrontUrl = url;
                break;
            case 3:
                this.idBackUrl = url;
                break;
            case 4:
                this.handheldIdUrl = url;
                break;
            case 5:
                this.bankCardUrl = url;
                break;
            case 6:
                this.doorPhotoUrl = url;
            default:
        }

    }

    /**
     * Shows the loading dialog first. Decoding and the upload request run inside the callback
     * below, and uploadImage dismisses the dialog when the request ends; a picture that can't be
     * read dismisses it with a message.
     */
    private final void loadImageFromUri(final Uri uri) {
        UenBaseActivity.showLoadingDialogDefault(this, null, false, 3, null);
        // doAsync runs the second function on a background thread; the first is its exception
        // handler, which switches to the UI thread to close the dialog and show the toast.
        AsyncKt.doAsync(this, thrown -> {
            runOnUiThread(() -> {
                dismissLoadingDialog();
                Toast.makeText(BusinessFillingImageActivity.this, "获取图片失败", Toast.LENGTH_SHORT).show();
            });
            return Unit.INSTANCE;
        }, new Function1<org.jetbrains.anko.AnkoAsyncContext<BusinessFillingImageActivity>, Unit>() {
            @Override
            public Unit invoke(org.jetbrains.anko.AnkoAsyncContext<BusinessFillingImageActivity> $receiver) {
                decodeAndUpload($receiver);
                return Unit.INSTANCE;
            }

            public final void decodeAndUpload(org.jetbrains.anko.AnkoAsyncContext<BusinessFillingImageActivity> $receiver) {
                try {
                    Intrinsics.checkParameterIsNotNull($receiver, "$receiver");
                    // openInputStream throws an IOException for an unreadable Uri, and the check
                    // after it throws if the resolver returns no stream.
                    InputStream iStream = BusinessFillingImageActivity.this.getContentResolver().openInputStream(uri);
                    Intrinsics.checkExpressionValueIsNotNull(iStream, "iStream");
                    // The whole file is read into memory before it is decoded.
                    Bitmap bytes2Bimap = BitmapUtils.bytesToBitmap(BusinessFillingImageActivity.this.readStreamToBytes(iStream));
                    Intrinsics.checkExpressionValueIsNotNull(bytes2Bimap, "bytes2Bimap");
                    Bitmap smallBitmap = bytes2Bimap;
                    int height = bytes2Bimap.getHeight();
                    int width = bytes2Bimap.getWidth();
                    // Only images whose longer side exceeds 1500 px are scaled, to width 800 and
                    // height 800 times height/width. Example: 2000 wide by 3000 high gives s = 1.5
                    // and a target of 800 by 1200, while a 1200 by 900 image is left as is.
                    if (Math.max(height, width) > 1500) {
                        double s = (double)((float)height / width);
                        smallBitmap = BitmapUtils.scaleBitmap(bytes2Bimap, 800.0D, s * 800.0D);
                    }

                    // The compressed bitmap, not the decoded original, is both encoded and passed
                    // on for display.
                    Bitmap bitmap = BitmapUtils.compressBitmap(smallBitmap);
                    String base64 = ImageSaveUtils.encodeBase64(bitmap != null ? ImageSaveUtils.bitmapToBytes(bitmap) : null);
                    Intrinsics.checkExpressionValueIsNotNull(base64, "base64");
                    // selectedPhotoType is read on the background thread when this line runs,
                    // after decoding has finished.
                    String uploadParams = UenParamServiceProvider.INSTANCE.getParamService().uploadFile(String.valueOf(BusinessFillingImageActivity.this.selectedPhotoType), base64);
                    BusinessFillingImageActivity activity = BusinessFillingImageActivity.this;
                    Intrinsics.checkExpressionValueIsNotNull(bitmap, "bitmap");
                    // uploadImage is started from this background thread, and its callbacks then
                    // control the dialog.
                    activity.uploadImage(bitmap, uploadParams);
                } catch (IOException e) {
                    // The IOException reaches doAsync unchanged, and the handler above then closes
                    // the dialog and shows the failure toast.
                    throw rethrow(e);
                }
            }

            // passes checked exceptions through unchanged, as the Kotlin lambda does
            @SuppressWarnings("unchecked")
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        });
    }

    /**
     * Copies the stream to its end and returns all the bytes read; an empty stream gives an empty
     * array.
     */
    public final byte[] readStreamToBytes(InputStream inputStream) throws IOException {
        Intrinsics.checkParameterIsNotNull(inputStream, "inputStream");

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // read returns -1 at end of stream, and len counts only the bytes filled in buffer on each
        // pass, so a short final read writes no stale data.
        while ((len = inputStream.read(buffer)) != -1) {
            byteBuffer.write(buffer, 0, len);
        }

        byte[] bytes = byteBuffer.toByteArray();
        Intrinsics.checkExpressionValueIsNotNull(bytes, "byteBuffer.toByteArray()");
        return bytes;
    }

}
