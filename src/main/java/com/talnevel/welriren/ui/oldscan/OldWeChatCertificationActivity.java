/*
 * Shows a fixed certification screen whose one button saves a bundled drawable through
 * ImageSaveUtils. A tap first checks the write-storage permission: if it is granted the image is
 * decoded and saved at once, otherwise the permission is requested with code 1.
 * onRequestPermissionsResult saves when the answer is a grant. After a refusal for which the
 * system still asks for a rationale, it shows a dialog whose OK button requests the permission
 * again.
 */
package com.talnevel.welriren.ui.oldscan;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.utils.ImageSaveUtils;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

/**
 * 微信商户认证
 */
public final class OldWeChatCertificationActivity extends UenBaseActivity implements View.OnClickListener {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_wechat_certification;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        TextView tvTitleBarCenter = (TextView) getCachedView(R.id.tvTitleBarCenter);
        tvTitleBarCenter.setText("微信商户认证");
        initClickListeners();
    }

    /**
     * Decodes the old_wechat_pay drawable on every call and passes it to ImageSaveUtils.saveBitmap
     * under a fixed name; the toast appears only when saveBitmap returns true, so a save that
     * returns false gives the user no message.
     */
    private final void saveQrCodeToAlbum() {
        Bitmap codeBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.old_wechat_pay);
        // 保存文件成功,弹出提示
      if (ImageSaveUtils.saveBitmap(this,codeBitmap,"sfb_we_chat_auth_mini_program_code")){
          Toast toast = Toast
                  .makeText(this, "图片已保存，快去微信识别认证吧！", Toast.LENGTH_SHORT);
          toast.show();

      }
    }


    private void initClickListeners() {
        Button btn = (Button) getCachedView(R.id.btnSaveToPhone);
        if (btn != null) {
            btn.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(Intrinsics.areEqual(v, (Button)getCachedView(R.id.btnSaveToPhone))){
            //是否有写入SD卡的权限
            int permission = ContextCompat.checkSelfPermission(this.getApplication(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // 0 is PackageManager.PERMISSION_GRANTED, so any other value means the permission has
            // not been granted yet.
            if (permission != 0) {
                //没有权限向系统申请
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
            } else {
                saveQrCodeToAlbum();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 is handled, and it is the code used by both permission requests in
        // this class; any other code does nothing.
        switch (requestCode) {
            case 1: {
                // An empty grantResults counts as not granted. If the permission is refused and no
                // rationale is wanted, neither branch runs, so nothing is saved and no message is
                // shown.
                if (grantResults.length > 0 && grantResults[0] == 0) {
                    //用户同意授权
                    saveQrCodeToAlbum();
                } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    //用户之前已经禁止
                    //提示
                    (new AlertDialog.Builder(this)).setMessage(R.string.persission_save_photo).setPositiveButton("OK", (new DialogInterface.OnClickListener() {
                        // Requests again with the same code 1, so the answer comes back through
                        // this same method.
                        public final void onClick(DialogInterface dialog, int which) {
                            //第二次申请授权
                            ActivityCompat.requestPermissions(OldWeChatCertificationActivity.this, new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                        }
                    })).setNegativeButton("Cancel", null).create().show();
                }
            }
        }
    }

    /**
     * Maps view ids to the views found for them; created on the first lookup.
     */
    private HashMap viewCache;

    /**
     * Cache miss falls back to findViewById; a null result is stored, yet because get returns null
     * again the lookup is repeated on every call for that id.
     */
    @Override
    public View getCachedView(int viewId) {
        if (viewCache == null)
            viewCache = new HashMap();
        View view = (View) viewCache.get(viewId);
        if (view == null) {
            view = findViewById(viewId);
            viewCache.put(viewId, view);
        }
        return view;
    }


    /**
     * Single shared instance of the empty Companion class, which has no members.
     */
    public static final Companion companion = new Companion(null);

    public static final class Companion {
        private Companion() {
        }

        /**
         * The marker parameter only selects this overload; callers pass null and it delegates to
         * the private constructor.
         */
        public /* synthetic */ Companion(DefaultConstructorMarker $constructor_marker) {
            this();
        }
    }
}
