/*
 * Gives the app one shared control point for a card terminal. Callers set a DeviceConfig and an
 * AdapterCallback, then call init, which asks AdapterFactory for a DeviceAdapter for the
 * configured model and initialises it with both. Every later device operation goes to that
 * adapter, either through a three-thread pool or directly on the caller's thread, as the async
 * flag set in init decides. Apart from isConnected and getTag59, these operations hand nothing
 * back: they return void or always null. The class also builds the 64-character string given to
 * calcMac from the stored PaymentInfo, the device name and the shared AdapterState transaction
 * type.
 */
package com.talnevel.core;

import android.content.Context;
import android.util.Log;

import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterFactory;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.util.DateUtils;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.PaymentInfo;
import com.talnevel.core.model.TransactionType;

import java.math.BigDecimal;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PosManager {
    private Context mContext;
    private DeviceAdapter device;
    private AdapterCallback listener;
    private PaymentInfo transData;
    private DeviceConfig posInfo;
    /**
     * Cleared by matchScanPosByName; otherwise it changes only through setKeepAlive and is read
     * through isKeepAlive.
     */
    private boolean keepAlive = false;
    private boolean connected = false;//POS连接状态

    private boolean busy = false;
    private boolean async = true;//为 false 时设备操作直接在调用线程执行
    private ExecutorService executor = Executors.newFixedThreadPool(3);//核心大小 3

    /**
     * Private, so SingletonHolder.INSTANCE is the only instance; the holder class is loaded, and
     * the instance built, on the first getInstance call.
     */
    private PosManager() {
    }

    public static PosManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Each setter returns the shared instance so calls can be chained, e.g.
     * getInstance().setPosInfo(c).setPosListener(l).init(ctx).
     */
    public PosManager setPosInfo(DeviceConfig posInfo) {
        this.posInfo = posInfo;
        return SingletonHolder.INSTANCE;
    }

    public PosManager setTransData(PaymentInfo transData) {
        this.transData = transData;
        return SingletonHolder.INSTANCE;
    }

    /**
     * The listener can be set only once; a second call throws until resetPosStatus clears it,
     * which isPosInited also does when any part is missing.
     */
    public PosManager setPosListener(AdapterCallback listener) {
        Log.d("UenPosManager", "setPosListener: ");
        if (this.listener != null) {
            throw new RuntimeException("the PosListener has been init!");
        } else {
            this.listener = listener;
            return SingletonHolder.INSTANCE;
        }
    }

    /**
     * Throws unless setPosInfo and setPosListener were called first. async is set back to true
     * before the model check, so a re-init with another model does not keep an earlier false.
     * Returns whatever the adapter's init reports.
     */
    public boolean init(Context context) {
        Log.d("UenPosManager", "init: ");
        if (posInfo == null) {
            throw new RuntimeException("please set posInfo first!");
        }
        if (listener == null) {
            throw new RuntimeException("please set PosListener first!");
        }
        this.mContext = context;
        // These three models have async turned off, so each device call below blocks the calling
        // thread; any other model runs its calls on the pool.
        async = true;
        if (posInfo.getModel() == DeviceModel.K205 || posInfo.getModel() == DeviceModel.M5 || posInfo.getModel() == DeviceModel.BC003) {
            async = false;
        }
        return initDevice(this.mContext, posInfo, listener);
    }

    /**
     * Asks the adapter on every call and caches the answer in connected; with no adapter it
     * returns false and leaves the cached value as it was.
     */
    public boolean isConnected() {
        Log.d("UenPosManager", "isConnected: ");
     
        if (device == null) {
            return false;
        }
        connected = device.isConnected();
        return connected;
    }


    /**
     * If any of posInfo, listener or device is missing, this also clears posInfo and listener, so
     * both must be set again before init can run.
     */
    public boolean isPosInited() {
        Log.d("UenPosManager", "isPosInited: ");
        if (posInfo == null || listener == null || device == null) {
            resetPosStatus();
            return false;
        } else
            return true;
    }

    /**
     * Leaves device untouched, so an adapter from an earlier init is still the one the device
     * calls below use.
     */
    public void resetPosStatus() {
        Log.d("UenPosManager", "resetPosStatus: ");
        posInfo = null;
        listener = null;
    }

    public void matchScanPosByName(final Context context, final String name) {
        Log.d("UenPosManager", "matchScanPosByName: " + name);
        // a search for one name is the matching mode: the list mode of an earlier search must not outlive it
        keepAlive = false;
       
        // Like every device call here, this does nothing until init has created an adapter.
        if(device == null)
            return;
            // The async path only queues the work and returns at once; with three pool threads,
            // calls queued close together can run at the same time rather than strictly one after
            // another.
            if (async) {
                executor.submit(new Runnable() {
                    @Override
                    public void run() {
                        device.searchByName(context, name);
                    }
                });
            } else
                device.searchByName(context, name);
        }
       

    /**
     * Starts a scan with no name filter and, unlike matchScanPosByName, leaves keepAlive as it is.
     */
    public void searchBtDevice(final Context context) {
        Log.d("UenPosManager", "searchBtDevice: ");
       if(device == null)
        return;
       if(async){
           executor.submit(new Runnable() {
               @Override
               public void run() {
                   device.startScan(context);
               }
           });
       }else
           device.startScan(context);
    }

    public void stopSearchDevice() {
        Log.d("UenPosManager", "stopSearchDevice: ");
       
       if(device == null)
        return;
       if(async){
           executor.submit(new Runnable() {
               @Override
               public void run() {
                   device.stopSearch();
               }
           });
       }else
           device.stopSearch();
    }

    public void connectDevice(final String address) {
        Log.d("UenPosManager", "connectDevice: " + address);
       if(device == null)
        return;

       if(async){
           executor.submit(new Runnable() {
               @Override
               public void run() {
                   device.connectDevice(address);
               }
           });
       }else
           device.connectDevice(address);
    }

    public void getDeviceId() {
        Log.d("UenPosManager", "getDeviceId");
       if(device == null)
        return;
       if(async){
           executor.submit(new Runnable() {
               @Override
               public void run() {
                   device.fetchDeviceInfo();
               }
           });
       }else
           device.fetchDeviceInfo();
    }

    public void updateWorkingKey(final String mainKey, final String pinKey, final String macKey) {
        Log.d("UenPosManager", "updateWorkingKey: ");
      
       if(device == null)
        return;
        // When the adapter reports no connection and a listener exists, listener.onConnected() is
        // called instead and no keys are sent; with no listener set, the update goes ahead anyway.
        if (!device.isConnected() && listener != null) {
            listener.onConnected();
            return;
        }
       if(async){
           executor.submit(new Runnable() {
               @Override
               public void run() {
                   device.updateWorkingKey(mainKey, pinKey, macKey);
               }
           });
       }else
           device.updateWorkingKey(mainKey, pinKey, macKey);
    }

    public void swipeCard(final String amount) {
        Log.d("UenPosManager", "swipeCard: "+amount);
      
        if(device == null)
            return;
        // Same connection guard as in updateWorkingKey: no swipe starts while the adapter reports
        // no connection and a listener is set.
        if (!device.isConnected() && listener != null) {
            listener.onConnected();
            return;
        }
        if(async){
          executor.submit(new Runnable() {
              @Override
              public void run() {
                  device.swipeCard(amount);
              }
          });
        }else
            device.swipeCard(amount);

    }

    public void cancleTrans() {
        Log.d("UenPosManager", "cancleTrans: ");
       
        if(device == null)
            return;
       if(async){
           executor.submit(new Runnable() {
               @Override
               public void run() {
                   device.cancleTrans();
               }
           });
       }else
           device.cancleTrans();
    }

    /**
     * Runs on the calling thread whatever async is, because it returns the adapter's value
     * directly; null when no adapter exists.
     */
    public String getTag59() {
        Log.d("UenPosManager", "getTag59: ");
        if(device == null)
            return null;

        return device.getEncryptionData();
    }

    public String calMac(final Map<String, Object> params) {
        // Built on the calling thread before the adapter check. It can be null when payment or
        // device data is missing, and that null is still passed to calcMac.
        final String builtData = buildTransData();
        Log.d("UenPosManager", "calMac: "+builtData);
     
        if(device == null)
            return null;
        if(async){
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    device.calcMac(builtData,params);
                }
            });
        }else
            device.calcMac(builtData,params);

        // Null on both paths; the MAC work is left to the adapter's calcMac.
        return null;
    }

    public String encPin(final String pin, final Map<String, String> params) {
        Log.d("UenPosManager", "encPin: ");
   
        if(device == null)
            return null;
      
        if(async){
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    device.encryptPin(pin,params);
                }
            });
        }else
            device.encryptPin(pin,params);
        // Null whichever path runs; the PIN and params go to the adapter's encryptPin.
        return null;
    }

    public void getBlockedPin() {
        Log.d("UenPosManager", "getBlockedPin: ");
       
        if(device == null)
            return;
      
        if(async){
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    device.startPinEntry();
                }
            });
        }else
           device.startPinEntry();
    }

    /**
     * Release follows the same async choice as the other calls, and the device field keeps
     * pointing at the released adapter.
     */
    public void destroySDK() {
        Log.d("UenPosManager", "destorySDK: ");
     
        if(device == null)
            return;
     
        if(async){
            executor.submit(new Runnable() {
                @Override
                public void run() {
                    device.release();
                }
            });
        }else
            device.release();
    }


    /**
     * Resets fields shared through AdapterState statics. buildTransData reads transactionType, so
     * a leftover BALANCE_QUERY would keep the amount out of the MAC data.
     */
    public void resetStaticState() {
        AdapterState.transactionType = TransactionType.NONE;
        AdapterState.scanning = false;
    }

    //组装计算MAC用的交易数据，补齐到64位
    public String buildTransData() {
        // Returns null unless a PaymentInfo with amount and order number and a DeviceConfig with a
        // name are all set.
        if (transData == null || transData.getAmount() == null || transData.getOrderNo() == null || posInfo == null || posInfo.getName() == null) {
            return null;
        }

        String orderNo, tpdu, time, date, nameHex;
        char[] chs;
        // Each odd-length part gets a leading 0 so it has an even number of characters, e.g. order
        // number 12345 becomes 012345.
        if (transData.getOrderNo().length() % 2 != 0) {
            orderNo = "0" + transData.getOrderNo();
        } else {
            orderNo = transData.getOrderNo();
        }
        tpdu = "000001";
        if (tpdu.length() % 2 != 0) {
            tpdu = "0" + tpdu;
        }
        time = DateUtils.getTime();
        date = DateUtils.formatNow("MMdd");
        if (time.length() % 2 != 0) {
            time = "0" + time;
        }
        if (date.length() % 2 != 0) {
            date = "0" + date;
        }
        chs = posInfo.getName().toCharArray();
        StringBuffer s = new StringBuffer();
        // Starts at index 2, so the first two characters of the device name are skipped; each
        // later character becomes the hex of its code, e.g. name K2AB gives 41 and 42, so nameHex
        // is 4142.
        for (int i = 2; i < chs.length; i++) {
            s.append(Integer.toHexString(chs[i]));
        }
        nameHex = s.toString().toUpperCase();

        //余额查询时不上送金额
        String amountStr = formatAmount12(transData.getAmount());
        // Parts are joined in this order: orderNo, 12-digit amount in cents, tpdu, time, date,
        // nameHex; e.g. amount 12.34 adds 000000001234.
        String posTransStr = AdapterState.transactionType == TransactionType.BALANCE_QUERY ?
                orderNo + tpdu + time + date + nameHex :
                orderNo + amountStr + tpdu + time + date + nameHex;

        return padTo64(posTransStr);
    }

    private boolean initDevice(Context context, DeviceConfig deviceConfig, AdapterCallback listener) {
        //调用不同设备适配器Adapter
        //Adapter 持有核心支付调用
        device = AdapterFactory.create(deviceConfig.getModel());
        // A new adapter is created on every init and replaces any earlier one; busy starts false
        // for it.
        busy = false;
        return device.init(context, deviceConfig, listener);
    }

    /**
     * Appends zeros on the right up to 64 characters, e.g. a 50-character string gets 14; a string
     * of 64 or more comes back unchanged, not cut.
     */
    public String padTo64(String origin) {
        if (origin.length() < 64) {
            int addZero = 64 - origin.length();
            for (int i = 0; i < addZero; i++) {
                origin += "0";
            }
        }
        return origin;
    }

    /**
     * Unlike the calls above, these two skip the null check and the async choice, so they run on
     * the caller's thread and need a successful init first.
     */
    public void sendData(Map<String, String> values) {
        device.setParams(values);
    }

    public void sendDataByType(int type, Map<String, String> params) {
        device.handleStep(type, params);
    }

    /**
     * Overwrites only the cached value; the next isConnected call replaces it with the adapter's
     * answer.
     */
    public void setConnected(boolean isconnected) {
        this.connected = isconnected;
    }

    public boolean isKeepAlive() {
        return keepAlive;
    }

    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    public PaymentInfo getTransData() {
        return transData;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    static final class SingletonHolder {
        public static final PosManager INSTANCE = new PosManager();
    }

    /* 将元转成分 */
    private String toCents(String yuan) {
        // Null or blank gives 0. Otherwise yuan is multiplied by 100 and intValue drops any
        // fraction of a cent, e.g. 1.005 gives 100.5 and then 100. Text that is not a number makes
        // BigDecimal throw NumberFormatException.
        if (yuan == null || yuan.trim().equals(""))
            return "0";
        else
            return new BigDecimal(yuan).multiply(new BigDecimal(100)).intValue() + "";
    }


    /**
     * Pads the cent value to 12 digits, e.g. 12.34 gives 000000001234; blank input returns a plain
     * 0, not twelve zeros.
     */
    private String formatAmount12(String yuan) {
        if (yuan == null || yuan.trim().equals(""))
            return "0";
        else
            return String.format("%012d", Integer.parseInt(toCents(yuan)));
    }
}
