/*
 * Shows a confirmation screen after face authentication: it sets the page title, and its submit
 * button opens MainActivity and finishes itself so this screen leaves the back stack. Views are
 * looked up through a small cache kept per activity.
 */
package com.talnevel.welriren.ui.bodyCheck;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.ui.main.MainActivity;

import kotlin.Pair;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class FaceAuthSuccessActivity extends UenBaseActivity {
    private HashMap viewCache;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_face_auth_success;
    }

    @Override
    protected void initData() {
        TextView tvTitleBarCenter = (TextView) this.getCachedView(R.id.tvTitleBarCenter);
        tvTitleBarCenter.setText("认证成功");
    }

    @Override
    protected void init() {
        Button button = (Button) this.getCachedView(R.id.btn_submit);
        button.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // The empty Pair array means MainActivity starts with no extras.
                AnkoInternals.internalStartActivity(FaceAuthSuccessActivity.this, MainActivity.class, new Pair[0]);
                FaceAuthSuccessActivity.this.finish();
            }
        });
    }

    /**
     * Finds a view by id, remembering it for later lookups.
     */
    @Override
    public View getCachedView(int viewId) {
        // The map is created on first use, so lookups work whether init or initData runs first.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        // A view that findViewById cannot find is stored as null, so it is looked up again on the
        // next call.
        if (view == null) {
            view = this.findViewById(viewId);
            this.viewCache.put(viewId, view);
        }

        return view;
    }
}
