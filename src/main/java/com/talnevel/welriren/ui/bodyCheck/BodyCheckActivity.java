/*
 * Runs a face liveness check through a presenter and hands its outcome to the shared
 * CollectInfoInstance singleton. The presenter is created in init, then set up and bound to the
 * container view, with this activity as its callback, on every resume, and paused on pause. A
 * result copies the captured images, token and success flag into the singleton and returns
 * RESULT_OK, while a cancel returns code 99. Both paths call finish, which also pauses and
 * releases the presenter.
 */
package com.talnevel.welriren.ui.bodyCheck;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.h.a.Logger;
import com.talnevel.bodychecklib.util.ValueChecks;
import com.talnevel.bodychecklib.facefr.core.data.CollectInfoInstance;
import com.talnevel.bodychecklib.facefr.core.presenter.BodyCheckPresenter;
import com.talnevel.bodychecklib.facefr.core.presenter.BodyCheckPresenterImpl;
import com.talnevel.bodychecklib.facefr.core.presenter.PaymentTypeContract;
import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import java.util.HashMap;
import java.util.List;

/**
 * @apiNote 活体检测activity
 */
public final class BodyCheckActivity extends UenBaseActivity implements PaymentTypeContract {

    private HashMap<Integer, View> viewCache;
    private  BodyCheckPresenter faceChecker;

    @Override
    protected int getLayoutId() {
        return (R.layout.activity_body_check);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void init() {
        Logger.d("FaceAuthActivity", "BodyCheckActivity:init");
        faceChecker =  new BodyCheckPresenterImpl(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Each setting is guarded on its own because faceChecker stays null until init assigns it;
        // the values are passed to the presenter as they stand.
        if (faceChecker != null) faceChecker.setCaptureMode(1);
        if (faceChecker != null) faceChecker.setActionTimeout(7);
        if (faceChecker != null) faceChecker.setMaxRetries(3);
        if (faceChecker != null) faceChecker.setQuality(1);

        if (faceChecker != null) faceChecker.setDebugMode(true);
        if (faceChecker != null) faceChecker.setCallback(this);

        if (faceChecker != null)
            faceChecker.setContainer((LinearLayout) getCachedView(R.id.llBodyCheckContainer));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (faceChecker != null) faceChecker.pause();
    }

    @Override
    public void onBodyCheckResult(boolean success){

        // Images and token are read before finish at the end releases the presenter, and both
        // become null when no presenter exists.
        List<byte[]> bytes = faceChecker != null ? faceChecker.getCapturedImages() : null;
        String token = faceChecker != null ? faceChecker.getToken() : null;

        CollectInfoInstance instance = CollectInfoInstance.getInstance();
        if (instance != null) {
            instance.setImages(bytes);
            instance.setSuccess(success);
            // The flag follows the ValueChecks emptiness test on the token, so the singleton keeps
            // both the flag and the raw token.
            instance.setHasToken(!ValueChecks.isEmptyString(token));
            instance.setToken(token);

        }
        // RESULT_OK is set whatever success is, so the caller reads the real outcome from
        // CollectInfoInstance.
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onBodyCheckCancel(){
        // 99 marks a cancel; EnvironmentCheckActivity checks for this code and passes it on to its
        // own caller.
        setResult(99);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Both the result and cancel paths reach this cleanup, since each ends by calling finish.
        if (faceChecker != null) faceChecker.pause();
        if (faceChecker != null) faceChecker.release();
    }

    // Looks up views once and keeps them by id
    @Override
    public View getCachedView(int id) {
        // The map is created on the first lookup. A missing id stores null, so later calls get
        // null back and try findViewById again.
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
