/*
 * Runs the connect-and-read-card screen of a POS collection flow. It reads an order and an
 * only-device-id flag from the intent, builds a DetectDevicePresenter, and then answers the
 * presenter through the CollectionView callbacks. Each callback swaps texts, visibilities and
 * animations, or launches the signature, password and result screens. Scanning starts from
 * setConfirmEnabled, either through the presenter or through the device-picker dialog. Results
 * from child screens come back in onActivityResult and go to the presenter. back, back(View),
 * onBackPressed and onDestroy all call releaseResources, which the released flag limits to one
 * run.
 */
package com.talnevel.welriren.ui.collection;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.h.a.Logger;
import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.pos.TradeType;
import com.talnevel.welriren.data.response.PosOrder;
import com.talnevel.welriren.data.session.AppHolder;
import com.talnevel.welriren.ui.base.UenBaseActivity;
import com.talnevel.welriren.widget.dialog.AlertDialogBuilder;
import com.talnevel.welriren.widget.dialog.BtDeviceSearchDialog;
import com.talnevel.utilslib.widget.anim.BtConnectRippleLayout;
import com.talnevel.utilslib.widget.anim.BtScanningView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements CollectionContract.CollectionView so the presenter drives the screen; the annotated
 * view fields are filled by DectectDeviceActivity$$ViewBinder.
 */
public class DectectDeviceActivity extends UenBaseActivity implements CollectionContract.CollectionView {

    @Bind(R.id.llContent)
    LinearLayout llContent;
    @Bind(R.id.rl_no_connect)
    RelativeLayout rlNoConnect;
    @Bind(R.id.ll_swipe_card_anim)
    LinearLayout llSwipeCardAnim;
    @Bind(R.id.ll_animation_contact_less)
    LinearLayout llAnimationContactLess;
    @Bind(R.id.llTradingAnimation)
    LinearLayout llTradingAnim;
    @Bind(R.id.dealing_anim_image)
    ImageView ivTradingAnim;
    @Bind(R.id.P84NFCNotes)
    TextView tvNFCNote;
    @Bind(R.id.tvTitleBarCenter)
    TextView tvTitle;
    @Bind(R.id.pos_anim1_txt)
    TextView tvPosAnim1;
    @Bind(R.id.btConnectRippleLayout)
    BtConnectRippleLayout btConnectRippleLayout;
    @Bind(R.id.btScanningView)
    BtScanningView btScanningView;
    @Bind(R.id.ll_device_id)
    LinearLayout llDeviceId;
    @Bind(R.id.tv_device_type)
    TextView tvDeviceType;
    @Bind(R.id.tv_device_id)
    TextView tvDeviceId;

    /**
     * Created in init; releaseResources calls its onCancel.
     */
    private CollectionContract.CollectionPresenter presenter;

    private PosOrder posOrder;
    /**
     * Stays empty when onlyGetDeviceId is true, because init then skips reading the order;
     * showError passes it to onTradeFailed.
     */
    private String tradeAmount = "";
    /**
     * Set from the order only when onlyGetDeviceId is false; showResult and startSwipeAnim read
     * its type.
     */
    private TradeType tradeType;

    private AnimationDrawable tradingAnimation;
    /**
     * Set to this in init, and used as the Context for intents and toasts and as the target of
     * finish.
     */
    public DectectDeviceActivity activity = null;
    private boolean released = false;
    private boolean onlyGetDeviceId = false;
    /**
     * Stored by showAmount, shown on both swipe screens and cleared in releaseResources.
     */
    private String deviceId = null;
    /**
     * Makes setCancelEnabled(true) update the screen only on its first call.
     */
    private boolean connected = false;
    private BtDeviceSearchDialog btDeviceSearchDialog;
    /**
     * Built once on deviceList, so later changes to that list show up after notifyDataSetChanged.
     */
    private  BtDeviceSearchDialog.BtDeviceAdapter deviceAdapter = null;
    /**
     * showOptions refills this same instance in place rather than replacing it, because the
     * adapter keeps a reference to it.
     */
    private List<String> deviceList = new ArrayList<>();

    /**
     * Kept after the SIGNATURE result so that the PWD_INPUT result can send it again.
     */
    private String signatureBase64;

    /**
     * Starts the search once Bluetooth is on; one listener for every scan, removed by
     * releaseResources.
     */
    private final BluetoothStateListener bluetoothStateListener = new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean open) {
            // A closed state (open false) is ignored, so the screen keeps waiting for Bluetooth to
            // come on.
            if (open) {
                presenter.onTip(AppHolder.INSTANCE.getActivityCode());
            }
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.detect_device_layout;
    }

    @Override
    protected void initData() {
        // 初始化下PosOrder订单信息
        if (getIntent() != null) {
            // Defaults to false when the extra is absent, which selects the full trade flow.
            onlyGetDeviceId = getIntent().getBooleanExtra("only_get_device_id", false);
            // May stay null; init then cancels the screen unless onlyGetDeviceId is true.
            posOrder = getIntent().getParcelableExtra("pos_order");
            if (posOrder != null) {
                Logger.d("DectectDeviceActivity", "[initBundleData] " + posOrder.toString());
            }
        }
    }

    @Override
    protected void init() {
        activity = this;
        // Takes the flag and order read in initData, so those must already be set when this line
        // runs.
        presenter = new DetectDevicePresenter(this, this, onlyGetDeviceId, posOrder);
        tvTitle.setText("连接设备");

        // In device-id-only mode the terminal and order checks are skipped, so posOrder may be
        // null when onOrderLoaded runs.
        if (!onlyGetDeviceId) {
            //判断当前用户有没有绑定Terminal
            if (AppHolder.INSTANCE.getActivityType() == null) {
                Toast.makeText(this, "该商户没有绑定设备终端", Toast.LENGTH_SHORT).show();
                // The caller sees RESULT_CANCELED, and the return keeps the presenter from ever
                // getting the order.
                setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            //判断订单
            if (posOrder == null) {
                Toast.makeText(this, "订单信息异常，请重新操作", Toast.LENGTH_SHORT).show();
                setResult(Activity.RESULT_CANCELED);
                activity.finish();
                return;
            }
            tradeType = posOrder.getTradeType();
            tradeAmount = posOrder.getTradeAmount();
        }

        // Checked again because in device-id-only mode the null check above did not run.
        if (AppHolder.INSTANCE.getActivityType() != null) {
            Logger.d("DectectDeviceActivity", "[init] posType = " + AppHolder.INSTANCE.getActivityType().getModel());

            // The NFC note is shown only for the P84 model and otherwise keeps its layout
            // visibility.
            if (AppHolder.INSTANCE.getActivityType().getModel() == DeviceModel.P84) {
                tvNFCNote.setVisibility(View.VISIBLE);
            }
        }

        // Hands the order to the presenter, which then drives the screen through the callbacks
        // below, starting with setConfirmEnabled.
        presenter.onOrderLoaded(posOrder);
    }

    public void showLoading2() {
        showLoadingDialog("", false);
    }

    public void hideLoading2() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String msg) {
        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void hideLoading() {
        // Hides the waiting and both swipe views and shows the trading animation. The cast needs
        // anim_trading to inflate to an AnimationDrawable.
        llContent.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        rlNoConnect.setVisibility(View.GONE);
        llAnimationContactLess.setVisibility(View.GONE);
        llSwipeCardAnim.setVisibility(View.GONE);
        llTradingAnim.setVisibility(View.VISIBLE);
        ivTradingAnim.setImageResource(R.drawable.anim_trading);
        tradingAnimation = (AnimationDrawable) ivTradingAnim.getDrawable();
        tradingAnimation.start();
    }

    @Override
    public void showLoading() {
        Intent intent = new Intent(activity, SignatureCodeActivity.class);
        // 签名上送的是实际操作的金额。
        intent.putExtra("key_amount", posOrder.getTradeAmount());
        // The result comes back to onActivityResult under SIGNATURE, where the Base64 image is
        // read and sent with the order.
        startActivityForResult(intent, SIGNATURE);
    }

    @Override
    public void showError() {
        // The dialog cannot be dismissed by touch. Cancel leaves the screen, and retry restarts
        // the swipe animation and asks the presenter to try again with tradeAmount.
        new AlertDialogBuilder(this).build().setMessage("闪付交易请使用非接").setNegativeButton("取消", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        }).setPositiveButton("重新刷卡", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSwipeAnim();
                presenter.onTradeFailed(tradeAmount);
            }
        }).setCancelable(false).show();
    }

    @Override
    public void showResult(boolean tradeSuccess, String responseCode, String responseMessage, String batchCode, String cardNo) {
        // When the trade type is 403 this method does nothing, and the screen stays open.
        if (tradeType.getType() != 403) {
            // 跳转到交易结果界面
            Intent intent = new Intent(activity, TradeResultActivity.class);
            intent.putExtra("trade_success", tradeSuccess);
            intent.putExtra("trade_res_code", responseCode);
            intent.putExtra("trade_res_msg", responseMessage);
            intent.putExtra("trade_pos_order", posOrder);
            intent.putExtra("trade_card_no", cardNo);

            // A "BC" code opens the result screen for a result under PWD_INPUT, and an OK result
            // resends the order with the kept signature. Any other code returns RESULT_OK and
            // finishes at once.
            if ("BC".equals(responseCode)) {
                startActivityForResult(intent, PWD_INPUT);
            } else {
                startActivity(intent);
                setResult(Activity.RESULT_OK);
                finish();
            }
        }
    }

    /**
     * When isPinSupported is true, presenter.onTip starts the search if Bluetooth is already on;
     * otherwise the state listener is registered and Bluetooth is opened so the listener can call
     * onTip later. When it is false, the device-picker route is used instead.
     */
    private void startScan() {
        // The config's last flag is the Bluetooth one that PosRegistry.parsePosInfo gives it.
        if (AppHolder.INSTANCE.getActivityType().isPinSupported()) {
            // Here dismissDialog only shows the searching text and starts the scanning animation.
            dismissDialog();
            // 蓝牙模块已经打开，则开启扫描
            if (BluetoothProvider.getInstance(getApplicationContext()).isBluetoothOpened()) {
                presenter.onTip(AppHolder.INSTANCE.getActivityCode());
            } else {
                // 否则，开启蓝牙
                BluetoothProvider.getInstance(getApplicationContext()).registerBluetoothStateListener(bluetoothStateListener);
                BluetoothProvider.getInstance(getApplicationContext()).openBluetooth();
            }
        } else {
            startBtConnect();
        }
    }

    /**
     * onRetry comes before the dialog so that found devices can arrive through showOptions while
     * the picker is open.
     */
    private void startBtConnect() {
        presenter.onRetry();
        showBtDeviceDialog();
    }

    private void showBtDeviceDialog() {
        // The dialog, its adapter and its listener are created only on the first call; later calls
        // show the same instance again.
        if (btDeviceSearchDialog == null) {
            btDeviceSearchDialog = new BtDeviceSearchDialog();
            if (deviceAdapter == null) {
                deviceAdapter = new BtDeviceSearchDialog.BtDeviceAdapter(deviceList);
            }
            btDeviceSearchDialog.setCancelable(false);
            btDeviceSearchDialog.setAdapter(deviceAdapter);
            btDeviceSearchDialog.setListener(new BtDeviceSearchDialog.BtDeviceSearchListener() {
                @Override
                public void onDialogCancel() {
                    back();
                }

                @Override
                public void onDeviceSelected(int position) {
                    // The picked position indexes deviceList, which holds the names last passed to
                    // showOptions.
                    presenter.onConfirm();
                    presenter.onStatusChanged(position);
                    tvPosAnim1.setText("连接设备中...");
                    startScanBtDeviceAnim();
                }
            });
        }
        btDeviceSearchDialog.show(getSupportFragmentManager(), "BtDeviceSearchDialog");
    }

    /**
     * Shown when showCardInfo gets no device address; retry runs startScan again, which re-checks
     * the Bluetooth state.
     */
    private void showScanFailedDialog() {
        new AlertDialogBuilder(this)
                .build()
                .setMessage("未扫描到账号所绑定的终端，请确认终端是否开启")
                .setNegativeButton("取消", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        back();
                    }
                })
                .setPositiveButton("重新扫描", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startScan();
                    }
                })
                .setCancelable(false).show();
    }

    /**
     * Request codes for the child screens, matched in onActivityResult.
     */
    private static final int SIGNATURE = 200;
    private static final int PWD_INPUT = 202;
    private static final int PWD_INPUT_HAS_CAUSE = 501;

    // 当前类启动另外一个activity返回的时候调用的方法
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, for any request code, returns RESULT_CANCELED and leaves
        // through back.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SIGNATURE:
                    // 电子签名页面结束
                    signatureBase64 = data.getStringExtra("key_base64");
                    if (!TextUtils.isEmpty(signatureBase64)) {
                        presenter.onOrderResult(posOrder, signatureBase64);
                    } else {
                        showErrorAndFinish("未获取到签名图");
                    }
                    break;
                case PWD_INPUT_HAS_CAUSE:
                    // The password from InputPwdNewActivity goes to onQueryResult with null as the
                    // second argument.
                    String pwd = data.getExtras().getString("pwd");
                    presenter.onQueryResult(pwd, null);
                    break;
                case PWD_INPUT:
                    // Sends signatureBase64 from the earlier SIGNATURE result; it is null if no
                    // signature came back on this screen.
                    presenter.onOrderResult(posOrder, signatureBase64);
                    break;
                default:
                    break;
            }

        } else {
            // 失败
            setResult(Activity.RESULT_CANCELED);
            back();
        }
    }

    /**
     * Hides the status text as well, so a later startScanBtDeviceAnim must make it visible again.
     */
    private void stopScanAnim() {
        tvPosAnim1.setVisibility(View.GONE);
        btScanningView.stopAnimation();
    }

    private void startScanBtDeviceAnim() {
        Logger.d("DectectDeviceActivity", "startScanBtDeviceAnim");
        tvPosAnim1.setVisibility(View.VISIBLE);
        btScanningView.startAnimation();
    }

    private void startSwipeAnim() {
        // A trade type of 304 selects the contactless hand animation; every other type gets the
        // card-swipe animation.
        if (tradeType.getType() == 304) {
            startContactlessSwipeAnim();
        } else {
            startStandardSwipeAnim();
        }
    }

    private void startStandardSwipeAnim() {
        Logger.d("DectectDeviceActivity", "startStandardSwipeAnim");
        tvTitle.setText("请刷卡");
        rlNoConnect.setVisibility(View.GONE);
        llSwipeCardAnim.setVisibility(View.VISIBLE);
        llDeviceId.setVisibility(View.VISIBLE);
        tvDeviceType.setText("机具号");
        tvDeviceId.setText(deviceId);

        // anim
        ImageView posAnim2 = findViewById(R.id.pos_anim2_ic);
        ImageView pos_anim2_swipe = findViewById(R.id.pos_anim2_swipe);
        // Slides the card along x from -0.3 to +0.3 of the parent width every 2000 ms. A repeat
        // count of -1 (Animation.INFINITE) loops it until the view is gone.
        TranslateAnimation animationSwipe = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, -0.3f,
                Animation.RELATIVE_TO_PARENT, 0.3f, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, 0);
        animationSwipe.setDuration(2000);
        animationSwipe.setRepeatCount(-1);
        animationSwipe.setRepeatMode(Animation.RESTART);

        // Moves the terminal image up by 0.4 of the parent height in the same 2000 ms loop, so
        // both images restart together.
        TranslateAnimation posTransAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_PARENT, 0,
                TranslateAnimation.RELATIVE_TO_PARENT, -0.4f);
        posTransAnim.setDuration(2000);
        posTransAnim.setRepeatCount(-1);
        posTransAnim.setRepeatMode(Animation.RESTART);
        // Each animation is attached, started on its view and then started at the current time, so
        // both begin at once.
        pos_anim2_swipe.setAnimation(animationSwipe);
        posAnim2.setAnimation(posTransAnim);
        pos_anim2_swipe.startAnimation(animationSwipe);
        posAnim2.startAnimation(posTransAnim);
        animationSwipe.startNow();
        posTransAnim.startNow();
    }

    private void startContactlessSwipeAnim() {
        Logger.d("DectectDeviceActivity", "startContactLessSwipeAnim");
        tvTitle.setText("请刷卡");
        rlNoConnect.setVisibility(View.GONE);
        llAnimationContactLess.setVisibility(View.VISIBLE);
        llDeviceId.setVisibility(View.VISIBLE);
        tvDeviceType.setText("机具号");
        tvDeviceId.setText(deviceId);

        // anim
        ImageView iv_hand = findViewById(R.id.iv_hand);
        // Moves the hand upward by its own height (-1 relative to itself) every 2000 ms, repeating
        // without end.
        TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT, 0, TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1f);
        animation.setDuration(2000);
        animation.setRepeatCount(-1);
        animation.setRepeatMode(Animation.RESTART);
        iv_hand.setAnimation(animation);
        animation.startNow();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropped before releaseResources, so a later showBtDeviceDialog would build a new
        // adapter.
        deviceAdapter = null;
        releaseResources();
    }

    public void back() {
        // 这里还是需要释放相关的资源
        releaseResources();
        activity.finish();
    }

    @Override
    public void back(View view) {
        // 这里还是需要释放相关的资源
        releaseResources();
        activity.finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // 这里还是需要释放相关的资源
        releaseResources();
        activity.finish();
    }

    /**
     * The released flag turns repeat calls into no-ops. For example, back() followed by onDestroy
     * unregisters the listener and calls presenter.onCancel only once.
     */
    public void releaseResources() {
        if (released)
            return;
        released = true;
        deviceId = null;
        BluetoothProvider.getInstance(getApplicationContext()).unregisterBluetoothStateListener(bluetoothStateListener);
        presenter.onCancel();
    }

    @Override
    public void setConfirmEnabled(boolean enabled) {
        // The device-id-only mode goes straight to the picker; the trade mode goes through
        // startScan. On failure the screen shows a toast and leaves.
        if (enabled) {
            if (onlyGetDeviceId) {
                startBtConnect();
            } else {
                startScan();
            }
        } else {
            Toast.makeText(this, "设备初始化失败，请重试！", Toast.LENGTH_LONG).show();
            back();
        }
    }

    @Override
    public void showOptions(List<String> devices) {
        // Needs the picker dialog to have built deviceAdapter first, since notifyDataSetChanged is
        // called on it.
        deviceList.clear();
        deviceList.addAll(devices);
        deviceAdapter.notifyDataSetChanged();
    }

    @Override
    public void showCardInfo(BluetoothDeviceInfo info) {
        // A null result or an empty address counts as a failed scan: the animation stops and the
        // retry dialog opens.
        if (info == null || TextUtils.isEmpty(info.getAddress())) {
            Logger.i("DectectDeviceActivity", "onEventMainThread: 未匹配到账号绑定的终端--->" + AppHolder.INSTANCE.getActivityCode());
            stopScanAnim();
            showScanFailedDialog();
        } else {
            tvPosAnim1.setText("扫描成功，连接设备中...");
            btScanningView.setVisibility(View.GONE);
            btConnectRippleLayout.setVisibility(View.VISIBLE);
            btConnectRippleLayout.start();
        }
    }

    @Override
    public void setCancelEnabled(boolean enabled) {
        if (enabled) {
            // A second true does nothing. A false shows the error and leaves the screen.
            if (!connected) {
                connected = true;
                tvPosAnim1.setText("连接成功，正在获取设备ID...");
                btScanningView.setVisibility(View.GONE);
                btConnectRippleLayout.setVisibility(View.VISIBLE);
                btConnectRippleLayout.start();
            }
        } else {
            showErrorAndFinish("设备连接失败");
        }
    }

    @Override
    public void showAmount(String deviceId) {
        // An empty id ends the screen with an error. In device-id-only mode the id is returned to
        // the caller under "content" with RESULT_OK.
        if (!TextUtils.isEmpty(deviceId)) {
            if (onlyGetDeviceId) {
                Intent intent = new Intent();
                intent.putExtra("content", deviceId);
                setResult(Activity.RESULT_OK, intent);
                finish();
            } else {
                // Kept for the swipe screens, which show it as the device number.
                this.deviceId = deviceId;
                tvPosAnim1.setText("终端签到中...");
                btScanningView.setVisibility(View.GONE);
                btConnectRippleLayout.setVisibility(View.VISIBLE);
                btConnectRippleLayout.start();
            }
        } else {
            showErrorAndFinish("获取设备ID失败");
        }
    }

    @Override
    public void resetState() {
        // Shows the key-writing status text over the ripple animation.
        tvPosAnim1.setText("写入工作秘钥中...");
        btScanningView.setVisibility(View.GONE);
        btConnectRippleLayout.setVisibility(View.VISIBLE);
        btConnectRippleLayout.start();
    }

    @Override
    public void showTips() {
        // Chooses the contactless or standard animation from the trade type.
        startSwipeAnim();
    }

    @Override
    public void dismissDialog() {
        // 显示搜索界面
        tvPosAnim1.setText("正在搜索设备...");
        startScanBtDeviceAnim();
    }

    @Override
    public void showSubtitle(String cardNo) {
        // Passes the card number to InputPwdNewActivity; the password comes back in
        // onActivityResult under PWD_INPUT_HAS_CAUSE.
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("cardNo", cardNo);
        intent.putExtras(bundle);
        intent.setClass(activity, InputPwdNewActivity.class);
        startActivityForResult(intent, PWD_INPUT_HAS_CAUSE);
    }

    @Override
    public void showHint(String message) {
        // Every hint from the presenter ends the screen.
        showErrorAndFinish(message);
    }

    private void showErrorAndFinish(String message) {
        // An empty message skips the toast, but the screen still leaves through back.
        if (!TextUtils.isEmpty(message)) {
            Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        }
        back();
    }
}
