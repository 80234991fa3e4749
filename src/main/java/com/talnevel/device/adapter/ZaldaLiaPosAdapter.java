/*
 * Wraps a CDCSwiperController for scan, connect and card operations. Its events go to a
 * ZaldaLiaListener built from the callback and the configured model. Scans pass either the
 * configured name prefix or defaultScanPrefixes. Search reads and writes the static
 * AdapterState.scanning flag, and swipeCard reads AdapterState.transactionType. Key import, MAC
 * and PIN calls go to the controller and report through the callback while returning null. Step
 * 301 in handleStep feeds IC data back to the controller and forwards the resulting tags as event
 * 602. init must run before any other call; the null checks make the others no-ops before it.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.zaldalia.p27.un.lib.inter.CDCSwiperController;
import com.zaldalia.p27.un.lib.inter.DCSwiperControllerListener;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.TransactionType;
import com.talnevel.device.listener.ZaldaLiaListener;

import java.util.Map;

/**
 * 基于 CDCSwiperController 的 POS 设备适配器
 */
public class ZaldaLiaPosAdapter implements DeviceAdapter {

    private static final String TAG = "ZaldaLiaPosAdapter";

    // 未配置前缀时使用的默认扫描名称前缀
    public static final String[] defaultScanPrefixes = new String[]{"B", "D", "F", "G",
            "U", "M", "V", "Q", "P", "W", "0", "Z",
    };

    private Context mContext;

    private CDCSwiperController swiperController;

    private DCSwiperControllerListener controllerListener;

    private AdapterCallback callback;

    /**
     * Kept so each scan can read the configured prefix at the moment it starts.
     */
    private DeviceConfig config;

    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {
        mContext = context;
        this.callback = callback;
        this.config = config;

        // config must be non-null here because getModel is called without a check.
        controllerListener = new ZaldaLiaListener(callback, config.getModel());

        swiperController = new CDCSwiperController(context, controllerListener);

        return true;
    }

    @Override
    public boolean isConnected() {
        if (null == swiperController) {
            return false;
        }
        return swiperController.isConnected();
    }

    @Override
    public void searchByName(Context context, String terminalNo) {
        if (null == this.swiperController) {
            return;
        }
        ((ZaldaLiaListener) controllerListener).setTerminalNo(terminalNo);
        // The flag is static, so it is shared beyond this instance; stopSearch clears it, but
        // startScan does not set it.
        AdapterState.scanning = true;
        // A configured prefix replaces the whole default list rather than adding to it.
        if(config!=null&&config.getPrefix()!=null){
            swiperController.startScan(new String[]{config.getPrefix()}, 10);
        }else{
            swiperController.startScan(defaultScanPrefixes, 10);
        }
    }

    @Override
    public void stopSearch() {
        if (null == this.swiperController) {
            return;
        }
        AdapterState.scanning = false;
        swiperController.stopScan();
    }

    @Override
    public void connectDevice(String address) {
        if (null == this.swiperController) {
            return;
        }
        swiperController.connectDevice(address, 120);
    }

    @Override
    public void fetchDeviceInfo() {
        if (null == this.swiperController) {
            return;
        }
        swiperController.getDeviceInfo();
    }

    @Override
    public void updateWorkingKey(String key, String mKey1, String mKey2) {
        if (null == this.swiperController) {
            return;
        }
        // The boolean result of importWorkingKey is reported through onReadyChanged, true on
        // success and false on failure.
        if (this.swiperController.importWorkingKey(key, mKey1, mKey2)) {
            Log.d(TAG, "updateWorkingKey: 写入密钥成功");
            if (null != callback) {
                callback.onReadyChanged(true);
            }
        } else {
            Log.e(TAG, "updateWorkingKey: 写入密钥失败");
            if (null != callback) {
                callback.onReadyChanged(false);
            }
        }
    }

    @Override
    public void swipeCard(String amount) {
        if (null == this.swiperController) {
            return;
        }
        // Balance queries set swiper parameter 4 and return early; every other transaction type
        // falls through to parameter 2. Both then start the swiper with the same amount and 100.
        if (AdapterState.transactionType == TransactionType.BALANCE_QUERY) {
            // 余额查询
            swiperController.setSwiperParameters(1,
                    new Integer(4));
            swiperController.startSwiper(amount, 100);
            return;
        }
        swiperController.setSwiperParameters(1,
                new Integer(2));
        swiperController.startSwiper(amount, 100);
    }

    @Override
    public void cancleTrans() {
        if (null == this.swiperController) {
            return;
        }
        swiperController.cancleTrans();
    }

    @Override
    public String getEncryptionData() {
        callback.onEncryptionData(null);
        return null;
    }

    @Override
    public String calcMac(String origin, Map<String, Object> param) {
        if (null == this.swiperController) {
            return null;
        }
        // The controller's MAC string goes unchanged to onWorkingKeyResult, even when it is null.
        String mac = this.swiperController.calcMac(origin);
        if (null != callback) {
            callback.onWorkingKeyResult(mac);
        }
        return null;
    }

    // 获取pinBlock
    @Override
    public String encryptPin(String pin, Map<String, String> param) {
        if (null == this.swiperController) {
            return null;
        }
        // The controller builds the PIN block from the clear PIN; its result goes to onPinBlock
        // and the method itself returns null.
        String pinBlock = this.swiperController.encryptPin(pin);
        if (null != callback) {
            callback.onPinBlock(pinBlock);
        }
        return null;
    }

    @Override
    public void startPinEntry() {
        if (null == this.swiperController) {
            return;
        }
        this.swiperController.getPinBlock(60);
    }

    @Override
    public void release() {
        if (null == this.swiperController) {
            return;
        }
        // Only disconnects; the controller, listener and callback stay set, so the adapter can
        // connect again without a new init.
        swiperController.disconnectDevice();
    }

    @Override
    public void startScan(Context context) {
        if (null == this.swiperController) {
            return;
        }
        if(config!=null&&config.getPrefix()!=null){
            swiperController.startScan(new String[]{config.getPrefix()}, 10);
        }else{
            swiperController.startScan(defaultScanPrefixes, 10);
        }
    }

    @Override
    public void handleStep(int stateCode, Map<String, String> obj) {

        // Only step 301 is handled. obj must be non-null, and an empty or missing "icdata" entry
        // is skipped.
        if (stateCode == 301) {
            if (null == this.swiperController) {
                return;
            }

            String icData = obj.get("icdata");
            Log.d( TAG,"doExtraAction: EXTRA_ACTION_P27_DEAL_PBOC icData = "+icData);
            if(!TextUtils.isEmpty(icData)){
                Map<String, String> tags = this.swiperController
                        .dealPBOCStandTrans_Two(icData);
                // callback is not null-checked here, so init must have run before this step.
                callback.onEvent(602,"", tags);
            }
        }

    }

    @Override
    public void setParams(Map<String, String> params) {

    }


}
