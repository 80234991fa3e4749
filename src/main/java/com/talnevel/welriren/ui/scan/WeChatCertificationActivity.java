/*
 * Saves a bundled drawable image to the device's storage. init sets the title and registers the
 * activity as the save button's click listener. onClick saves at once when write permission for
 * external storage is held; otherwise it asks for that permission with request code 1.
 * onRequestPermissionsResult saves once the permission is granted. On a denial, if Android asks
 * for a rationale, it shows a dialog whose OK button repeats the request.
 */
package com.talnevel.welriren.ui.scan;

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

public final class WeChatCertificationActivity extends UenBaseActivity implements View.OnClickListener {
   public static final Companion Companion = new Companion((DefaultConstructorMarker)null);
   /**
    * Maps view ids to found views, created on the first getCachedView call.
    */
   private HashMap _$_findViewCache;

   private final void bindSaveButton() {
      Button saveButton = (Button)this.getCachedView(R.id.btnSaveToPhone);
      if(saveButton != null) {
         saveButton.setOnClickListener(this);
      }

   }

   private final void saveQrCodeToGallery() {
      // The drawable is decoded on each save; no bitmap is kept between clicks.
      Bitmap bitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.wechat_pay);
      // A toast appears only when saveBitmap returns true; a false result ends without any
      // message.
      if(ImageSaveUtils.saveBitmap(this, bitmap, "sfb_we_chat_auth_mini_program_code")) {
         Toast toast = Toast.makeText(this, "图片已保存，快去微信识别认证吧！", Toast.LENGTH_SHORT);
         toast.show();
         Intrinsics.checkExpressionValueIsNotNull(toast, "Toast\n        .makeText(…         show()\n        }");
      }

   }

   /**
    * Same lookup as in the card screen: a cache hit returns the stored view, and a miss or a
    * stored null calls findViewById again and stores its result.
    */
   @Override
   public View getCachedView(int id) {
      if(this._$_findViewCache == null) {
         this._$_findViewCache = new HashMap();
      }

      View cached = (View)this._$_findViewCache.get(Integer.valueOf(id));
      View view = cached;
      if(cached == null) {
         view = this.findViewById(id);
         this._$_findViewCache.put(Integer.valueOf(id), view);
      }

      return view;
   }

   @Override
   protected int getLayoutId() {
      return R.layout.activity_wechat_certification;
   }

   @Override
   protected void init() {
      TextView titleView = (TextView)this.getCachedView(R.id.tvTitleBarCenter);
      // Throws if the layout has no tvTitleBarCenter, unlike the null check used when binding the
      // save button.
      Intrinsics.checkExpressionValueIsNotNull(titleView, "tvTitleBarCenter");
      titleView.setText("微信商户认证");
      this.bindSaveButton();
   }

   /**
    * Nothing is loaded; the screen's content comes from the layout and the bundled drawable.
    */
   @Override
   protected void initData() {
   }

   @Override
   public void onClick(View view) {
      // The view is compared with the cached save button, so clicks from any other view are
      // ignored.
      if(Intrinsics.areEqual(view, (Button)this.getCachedView(R.id.btnSaveToPhone))) {
         // 0 is PackageManager.PERMISSION_GRANTED; without it, the save waits for
         // onRequestPermissionsResult.
         if(ContextCompat.checkSelfPermission(this.getApplication(), "android.permission.WRITE_EXTERNAL_STORAGE") == 0) {
            this.saveQrCodeToGallery();
         } else {
            // Request code 1 must match the check in onRequestPermissionsResult, or the answer
            // would be ignored.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
         }
      }

   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      Intrinsics.checkParameterIsNotNull(permissions, "permissions");
      Intrinsics.checkParameterIsNotNull(grantResults, "grantResults");
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      if(requestCode == 1) {
         // An empty result array, as when the request is cancelled, counts as a denial.
         if(grantResults.length <= 0 || grantResults[0] != 0) {
            // If no rationale is requested, as after the user chose not to be asked again, nothing
            // further happens.
            if(ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.WRITE_EXTERNAL_STORAGE")) {
               (new android.app.AlertDialog.Builder(this)).setMessage(R.string.persission_save_photo).setPositiveButton("OK", (new DialogInterface.OnClickListener() {
                  @Override
                  public final void onClick(DialogInterface dialog, int which) {
                     // OK asks again with the same request code, so the answer comes back to this
                     // method.
                     ActivityCompat.requestPermissions(WeChatCertificationActivity.this, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, 1);
                  }
               })).setNegativeButton("Cancel", null).create().show();
            }
         } else {
            // The save runs here once the user grants the permission.
            this.saveQrCodeToGallery();
         }
      }

   }

   /**
    * Has no members; the marker constructor only delegates to the private one.
    */
   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
