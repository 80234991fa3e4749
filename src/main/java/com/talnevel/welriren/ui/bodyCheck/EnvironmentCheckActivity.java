/*
 * Takes an environment photo through a picture controller, stores it in CollectInfoInstance, then
 * starts BodyCheckActivity and relays its result. init sets the title, creates the singleton if it
 * is absent and registers this activity as the controller's listener. Each resume shows the
 * controller in its container with the take-picture control visible. onNextStep turns the bitmap
 * into bytes, saves and recycles it, then starts BodyCheckActivity with request code 101.
 * onActivityResult passes RESULT_OK or 99 from that request to this activity's caller and
 * finishes, and finish pauses and releases the controller.
 */
package com.talnevel.welriren.ui.bodyCheck;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.h.a.Logger;
import com.talnevel.bodychecklib.util.BitmapUtil;
import com.talnevel.bodychecklib.facefr.core.data.CollectInfoInstance;
import com.talnevel.bodychecklib.facefr.control.FrameResult;
import com.talnevel.bodychecklib.facefr.control.PictureController;
import com.talnevel.bodychecklib.facefr.control.PictureControllerImpl;
import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Pair;

import java.util.HashMap;

import org.jetbrains.anko.internals.AnkoInternals;

/**
 * @apiNote 采集环境图activity
 */
public final class EnvironmentCheckActivity extends UenBaseActivity implements FrameResult {

   private HashMap<Integer, View> viewCache;
   private PictureController envChecker;
   private Bitmap envBitmap;

   @Override
   protected int getLayoutId() {
        return (R.layout.activity_environment_check);

    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        Logger.d("FaceAuthActivity", "EnvironmentCheckActivity:init");
        TextView textView = (TextView)getCachedView(R.id.tvTitleBarCenter);
        if(textView!=null){textView.setText("人脸验证");}
        // The singleton has to exist before the body check writes into it; it is only created when
        // absent, so any data it already holds is kept.
        if(CollectInfoInstance.getInstance() == null ){
            CollectInfoInstance.init(this);
        }

        envChecker = new PictureControllerImpl(this);
        // Registering as listener is what routes the controller's onNextStep call to this
        // activity.
        if (envChecker != null) envChecker.setListener(this);

    }

  @Override
  protected void onResume() {
    super.onResume();

    // The container is handed to the controller again on every resume, after onPause has paused
    // it.
    if (envChecker != null)
        envChecker.show((LinearLayout) getCachedView(R.id.llCheckContainer));
        // 拍照模式
    if (envChecker != null)
            envChecker.setTakePicVisible(true);

}

    @Override
    protected void onPause() {
        super.onPause();
        if (envChecker != null) envChecker.pause();
    }
   @Override
   public void onNextStep(int envBitmapReturn)
   {
       // The bitmap comes from the controller; when it is null, no bytes are stored, but the body
       // check still starts.
       envBitmap = envChecker != null ? envChecker.getBitmap() : null;
       if (envBitmap != null){

           byte[] enBytes = BitmapUtil.toByteArray(envBitmap);

           if(CollectInfoInstance.getInstance() != null )
               CollectInfoInstance.getInstance().setEnvBytes(enBytes);

           // Recycling frees the pixel memory once the bytes are copied, and clearing the field
           // keeps the recycled bitmap from being used again.
           if (!envBitmap.isRecycled()){
               envBitmap.recycle();
               envBitmap = null;
            }
        }

       Logger.d("FaceAuthActivity", "BodyCheckActivity:startActivityForResult");
       // Starts BodyCheckActivity with request code 101 and no extras; onActivityResult matches on
       // this code.
       AnkoInternals.internalStartActivityForResult(EnvironmentCheckActivity.this,
               BodyCheckActivity.class,
               101,
               new Pair[0]
       );
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request 101 are relayed, and any other result code leaves this activity
        // open.
        if(requestCode == 101 && resultCode == Activity.RESULT_OK){
            setResult(Activity.RESULT_OK);
            finish();
        }else if(requestCode == 101 && resultCode == 99){
            setResult(99);
            finish();
        }
    }
    @Override
    public void finish() {
        // The controller is paused and released whenever this activity finishes, including after a
        // relayed body check result.
        super.finish();
        if (envChecker != null) envChecker.pause();
        if (envChecker != null) envChecker.release();
    }

    // Looks up views once and keeps them by id
    @Override
    public View getCachedView(int id) {
        // The map is created on the first lookup. A missing id stores null, so later calls get
        // null back and retry findViewById.
        if (viewCache == null) {
            viewCache = new HashMap<>();
        }
        View view = viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
