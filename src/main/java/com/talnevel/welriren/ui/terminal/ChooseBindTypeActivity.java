/*
 * Offers two ways to bind a terminal. init titles the screen and registers this activity as the
 * click listener for the scan and Bluetooth rows. onClick compares the clicked view with each
 * cached row, starts BindTerminalActivity or TerminalTypesActivity with request code 100 and
 * finishes this screen. A RESULT_OK for request 100 also finishes it.
 */
package com.talnevel.welriren.ui.terminal;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Pair;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import org.jetbrains.anko.internals.AnkoInternals;

import java.util.HashMap;

public final class ChooseBindTypeActivity extends UenBaseActivity implements View.OnClickListener {
    public static final Companion Companion = new Companion(null);
    private HashMap viewCache;

    @Override
    protected void init() {
        final TextView titleView = (TextView) getCachedView(R.id.tvTitleBarCenter);
        Intrinsics.checkExpressionValueIsNotNull(titleView, "tvTitleBarCenter");
        titleView.setText("我的机具");

        RelativeLayout scanLayout = (RelativeLayout) getCachedView(R.id.rlScan);
        // Both rows share one listener, so onClick must tell them apart by view identity.
        View.OnClickListener listener = this;
        scanLayout.setOnClickListener(listener);
        RelativeLayout bluetoothLayout = (RelativeLayout) getCachedView(R.id.rlBluetooth);
        bluetoothLayout.setOnClickListener(listener);
    }

    @Override
    public void onClick(View view) {
        RelativeLayout rlScan = (RelativeLayout) getCachedView(R.id.rlScan);
        // areEqual falls back to View.equals, which compares the clicked view with the same cached
        // instance.
        if (Intrinsics.areEqual(view, rlScan)) {
            AnkoInternals.internalStartActivityForResult(this, BindTerminalActivity.class, 100, new Pair[0]);
            // finish runs right after the start call, so this screen does not stay under the
            // chosen flow.
            finish();
            return;
        }
        RelativeLayout rlBluetooth = (RelativeLayout) getCachedView(R.id.rlBluetooth);
        if (Intrinsics.areEqual(view, rlBluetooth)) {
            AnkoInternals.internalStartActivityForResult(this, TerminalTypesActivity.class, 100, new Pair[0]);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is Activity.RESULT_OK; any other result code or request code leaves the screen open.
        if (requestCode == 100 && -1 == resultCode) {
            finish();
        }
    }

    @Override
    public View getCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            // Views are fetched once per id and reused from the map afterwards.
            view = findViewById(viewId);
            this.viewCache.put(viewId, view);
        }
        return view;
    }

    @Override
    protected int getLayoutId() {
        return com.talnevel.welriren.R.layout.terminal_activity_bind_type;
    }

    @Override
    protected void initData() {
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
