/*
 * Shows the terms with the stored agreement link and two buttons. Agreeing records consent, then
 * opens the detection screen chosen by the liveness_type extra, forwarding every incoming extra
 * plus protocol_status. Declining goes through onBackPressed and reports USER_CANCEL to the SDK.
 * Either way this screen closes itself.
 */
package com.megvii.meglive_sdk.detect.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.megvii.meglive_sdk.core.LivenessSdk;
import com.megvii.meglive_sdk.detect.action.ActionLivenessActivity;
import com.megvii.meglive_sdk.detect.color.FmpColorfulActivity;
import com.megvii.meglive_sdk.detect.fmp.FmpLivenessActivity;
import com.megvii.meglive_sdk.util.ErrorCode;
import com.megvii.meglive_sdk.util.PrefsStore;
import com.megvii.meglive_sdk.util.SdkSettings;

/**
 * Asks for the user's agreement to the liveness terms first; agreeing opens the detection of the
 * liveness type with the same extras, declining ends the detection as cancelled.
 */
public class GrantActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView terms = new TextView(this);
        // The link comes from PrefsStore; when it is unset, the second line is empty.
        terms.setText("请阅读并同意《人脸验证服务协议》\n" + PrefsStore.get(this, "megvii_liveness_agreeUrl", ""));
        root.addView(terms);
        Button agree = new Button(this);
        agree.setText("同意并开始");
        agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Consent is saved before the detection screen is started.
                SdkSettings.setProtocolStatus(GrantActivity.this, true);
                startDetection();
            }
        });
        root.addView(agree);
        Button decline = new Button(this);
        decline.setText("不同意");
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Decline shares the back path, so both report USER_CANCEL the same way.
                onBackPressed();
            }
        });
        root.addView(decline);
        setContentView(root);
    }

    private void startDetection() {
        int type = getIntent().getIntExtra("liveness_type", 1);
        // Type 2 picks the action screen and 3 the colour one; any other value, including the
        // default 1, picks the still screen.
        Class<?> screen = type == 2 ? ActionLivenessActivity.class : type == 3 ? FmpColorfulActivity.class : FmpLivenessActivity.class;
        // Copying the incoming intent keeps extras such as videoKey and liveness_type that the
        // detection screens read.
        Intent intent = new Intent(getIntent()).setClass(this, screen).putExtra("protocol_status", true);
        startActivity(intent);
        // Finishing here removes the terms screen from the back stack once detection has started.
        finish();
    }

    @Override
    public void onBackPressed() {
        LivenessSdk.getInstance().notifyDetectFinish(ErrorCode.USER_CANCEL, "", null);
        finish();
    }
}
