/*
 * Drives a UPOS card reader through the POSManage SDK to fill the DeviceAdapter contract, and
 * sends every outcome to the AdapterCallback given in init. Discovery runs through
 * BluetoothProvider. A plain scan turns Bluetooth on first if it is off, and found devices are
 * filtered by a name prefix or, in a name search, by a name suffix. Sign-in with the working keys
 * and the terminal-ID query run on new threads, while swipeCard blocks its caller through both the
 * trade and the wait for the card. swipeCard stores the reader's MAC text in macResult, which
 * calcMac later hands back, so calcMac gives null until a swipe's wait has succeeded. init must
 * run before any other method, and release leaves reader null.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import zenmeza.qpos.Controller.POSManage;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.TransactionType;

import java.security.SecureRandom;
import java.util.Locale;
import java.util.Map;

public class UPosAdapter implements DeviceAdapter {

    private Context mContext;

    private AdapterCallback callback;

    private POSManage reader;

    private DeviceConfig config;

    /**
     * Set by swipeCard whenever waitUser succeeds and returned unchanged by calcMac. It stays null
     * before that and keeps its last value through trades whose wait fails.
     */
    private String macResult = null;

    // DES key handed to the reader before sign-in; replace with the real key
    private final byte[] desKey = new byte[16];

    @Override
    public void setParams(Map<String, String> params) {

    }

    @Override
    public boolean init(Context context, DeviceConfig config, AdapterCallback callback) {
        mContext = context;
        this.callback = callback;
        this.config = config;
        // The reader is selected with the same code for both calls and left in debug mode. init
        // returns true in every case.
        reader = POSManage.getInstance(177);
        reader.changeReader(177);
        reader.setDebugMode(true);
        return true;
    }

    @Override
    public boolean isConnected() {
        return reader.isConnected();
    }

    @Override
    public void startScan(Context context) {
        // When Bluetooth is off, the search is deferred: the state listener starts it once the
        // adapter reports on, and openBluetooth then asks for Bluetooth to be turned on. A report
        // of off does nothing.
        if (!BluetoothProvider.getInstance(context).isBluetoothOpened()) {
            BluetoothProvider.getInstance(context).registerBluetoothStateListener(new BluetoothStateListener() {
                @Override
                public void onBluetoothStateChanged(boolean openOrClosed) {
                    if (openOrClosed) {
                        startSearch(context);
                    }
                }
            });
            BluetoothProvider.getInstance(context).openBluetooth();
        } else {
            startSearch(context);
        }
    }

    private void startSearch(Context context) {
        // Three scan phases run in order: LE for 3000 repeated 3 times, classic for 5000, then LE
        // for 2000.
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000)
                .build();
        BluetoothProvider.getInstance(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d("UPosAdapter", "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                Log.d("UPosAdapter", "onDeviceFounded--> "+searchResult.getName()+" "+searchResult.getAddress());

                // config must be non-null here, so init has to run before scanning. An empty or
                // null prefix falls back to UPOS; with no prefix, UPOS-1234 is reported and ABC-1
                // is not.
                String prefix = config.getPrefix();
                if (TextUtils.isEmpty(prefix)) {
                    prefix = "UPOS";
                }

                if (callback != null && searchResult.getName() != null && searchResult.getName().startsWith(prefix)) {
                    callback.onDeviceFound(new BluetoothDeviceInfo(searchResult.getName(), searchResult.getAddress()));
                }
            }

            @Override
            public void onSearchStopped() {
                Log.d("UPosAdapter", "onSearchStopped");
                // In keep-alive mode the end of a scan is silent. Otherwise it is reported as
                // onSearchResult(false, null), after any devices already found.
                if (!PosManager.getInstance().isKeepAlive()) {

                    if (callback != null)
                        callback.onSearchResult(false, null);
                }
            }

            @Override
            public void onSearchCanceled() {
                Log.d("UPosAdapter", "onSearchCanceled");
            }
        });
    }

    @Override
    public void searchByName(Context context, String deviceName) {
        searchDeviceByName(context, deviceName);
    }

    private void searchDeviceByName(Context context, String deviceName) {
        SearchRequest request = new SearchRequest.Builder()
                .searchBluetoothLeDevice(3000, 3)
                .searchBluetoothClassicDevice(5000)
                .searchBluetoothLeDevice(2000)
                .build();

        // deviceName must be non-null and at least six characters long, because everything after
        // the sixth character becomes the suffix to match. For example, UPOS-A12345 gives 12345,
        // so any device whose name starts with UPOS and ends with 12345 is reported.
        final String formatName = deviceName.substring(6);
        Log.d("UPosAdapter", "searchDevice: formatName = "+ formatName);

        BluetoothProvider.getInstance(context).search(request, new SearchResponse() {
            @Override
            public void onSearchStarted() {
                Log.d("UPosAdapter", "onSearchStarted");
            }

            @Override
            public void onDeviceFounded(SearchResult searchResult) {
                Log.d("UPosAdapter", "onDeviceFounded--> "+searchResult.getName()+" "+searchResult.getAddress());

                // An advertiser with no name is skipped.
                if (searchResult.getName() != null && searchResult.getName().startsWith("UPOS") && searchResult.getName().endsWith(formatName) && callback != null) {
                    Log.d("UPosAdapter", "onDeviceFounded: find it");
                    // A match does not stop the search. Outside keep-alive mode,
                    // onSearchResult(false, null) still follows when the search ends.
                    callback.onSearchResult(true, new BluetoothDeviceInfo(searchResult.getName(), searchResult.getAddress()));
                }
            }

            @Override
            public void onSearchStopped() {
                Log.d("UPosAdapter", "onSearchStopped");
                if (!PosManager.getInstance().isKeepAlive()) {

                    if (callback != null)
                        callback.onSearchResult(false, null);
                }
            }

            @Override
            public void onSearchCanceled() {
                Log.d("UPosAdapter", "onSearchCanceled");
            }
        });
    }

    @Override
    public void stopSearch() {
        BluetoothProvider.getInstance(mContext).stopSearch();
    }

    @Override
    public void connectDevice(String addr) {
       if ( reader == null) return;

        // The boolean from SetBlueToothAddress goes straight to onPowerChanged; no other
        // connection report is made.
        boolean connectionResult = reader.SetBlueToothAddress(addr);
        if (callback != null)
            callback.onPowerChanged(connectionResult);
    }

    @Override
    public void startPinEntry() {

    }

    @Override
    public void handleStep(int step, Map<String, String> params) {

    }

    @Override
    public void fetchDeviceInfo() {
        if (reader == null || callback == null) return;

        // The terminal-ID query runs on a new thread, so onDeviceInfo and onEvent arrive off the
        // caller's thread.
        new Thread() {
            @Override
            public void run() {
                fetchTerminalId();
            }
        }.start();
    }

    @Override
    public void updateWorkingKey(final String workingKey, final String mkeyTdk, final String workingPinKey) {
        if (reader == null || callback == null) return;

        new Thread() {
            @Override
            public void run() {

                reader.setDesKey(desKey);

                // The three keys are joined in the order working key, TDK, PIN key. Sign-in counts
                // as done only when doSignIn returns 0, and onReadyChanged reports this from the
                // worker thread.
                int checkRes = reader.doSignIn(workingKey + mkeyTdk + workingPinKey);

                Log.d("UPosAdapter", "upos硬件设备签到 = "+checkRes);

                callback.onReadyChanged(checkRes == 0);
            }
        }.start();
    }

    @Override
    public void swipeCard(String amountText) {
        Log.d("UPosAdapter", "swipeCard: amount="+amountText);
        if (reader == null) return;

        if (callback != null) {
            // onDisconnected is sent before the trade starts. The rest of this method blocks the
            // caller through doTradeUnit and waitUser.
            callback.onDisconnected();
        }

        int nRet;
        // transData comes from PosManager and is passed unchanged to the trade.
        String transData = PosManager.getInstance().buildTransData();
        String amount = amountText;

        // 开始交易
        if (AdapterState.transactionType == TransactionType.BALANCE_QUERY) {
            // A balance query sends an empty amount. Every other transaction type is sent as a
            // purchase.
            amount = "";
            // 余额查询
            nRet = reader.doTradeUnit(amount, 0x01, randomDigits(), transData, 180);
        } else {
            // 默认为消费
            amount = amount.replace(".", "");
            // The decimal point is removed, so 12.34 becomes 1234. Both branches pass 0x01, a
            // fresh three-digit random string and 180.
            nRet = reader.doTradeUnit(amount, 0x01, randomDigits(), transData, 180);
        }

        // A nonzero start code ends the swipe with error 100 and the retry message, and no card is
        // waited for.
        if (nRet != 0) {
            callback.onError(100, "请重新刷卡");
            return;
        }

        // 等待交易
        int ret = reader.waitUser(180);
        // waitUser codes 0 and 0x80 both count as a card read; any other code gives error 100.
        if (ret == 0 || ret == 0x80) {
            String pan = reader.getTradeResultCardInfo();
            String pwd = reader.getTradeResultCardPwd();
            String mac = reader.getTradeResultMacString();

            // macResult is replaced before the emptiness checks, so calcMac returns this MAC even
            // when the card data below is rejected.
            macResult = hexToString(mac);

            if (TextUtils.isEmpty(pan) || TextUtils.isEmpty(pwd) || TextUtils.isEmpty(macResult) ) {
                callback.onError(100, "请重新刷卡");
            } else {
                // track2 is the card info with its first two characters dropped, so AB1234 gives
                // 1234.
                String track2 = reader.getTradeResultCardInfo().substring(2, reader.getTradeResultCardInfo().length());
                String IC_res = reader.getPBOCTradeMessage();

                CardInfo cardInfo = new CardInfo();
                // The PBOC message length picks the card type. A length of 24 or 4 gives type 1
                // with no track3 or expiry; any other length gives type 0 with the fields parsed
                // below.
                if (IC_res.length() == 24 || IC_res.length() == 4) {

                    cardInfo.setCardType(1);
                    cardInfo.setCardNumber(pan);
                    cardInfo.setPin(pwd);
                    cardInfo.setTrack2(track2);

                } else {
                    // Expiry is the last two characters, and track3 is what lies between the first
                    // four and the last eight. For 30 characters, expiry is characters 28 to 29
                    // and track3 is characters 4 to 21, so this path needs at least 12 characters.
                    String IC_res_1 = IC_res.substring(IC_res.length() - 2, IC_res.length());
                    IC_res = IC_res.substring(4, IC_res.length() - 8);

                    cardInfo.setCardType(0);
                    cardInfo.setCardNumber(pan);
                    cardInfo.setPin(pwd);
                    cardInfo.setTrack2(track2);
                    cardInfo.setTrack3(IC_res);
                    cardInfo.setExpiry(IC_res_1);
                }

                if( callback != null) {
                    Log.d("UPosAdapter", "swipeCard: " + cardInfo.getCardType());
                    callback.onCardRead(cardInfo);
                }

            }
        } else {
            callback.onError(100, "请重新刷卡");
        }
    }

    @Override
    public String getEncryptionData() {
        // Always reports null through onEncryptionData and returns null. callback must already be
        // set.
        callback.onEncryptionData(null);
        return null;
    }

    @Override
    public void cancleTrans() {}

    @Override
    public String encryptPin(String pin, Map<String, String> params) {
        return null;
    }

    @Override
    public String calcMac(String data, Map<String, Object> params) {

        if (callback != null) {
            // data and params are ignored. The MAC stored by the last successful swipe wait is
            // reported through onWorkingKeyResult and also returned, or null if there has been
            // none.
            callback.onWorkingKeyResult(macResult);
        }

        return macResult;
    }

    @Override
    public void release() {
        // giveup runs before Destroy, and reader is cleared last. Afterwards connectDevice,
        // fetchDeviceInfo, updateWorkingKey and swipeCard return at once.
        reader.giveup();
        reader.Destroy();
        reader = null;
    }

    //***************************************************************************************************util*****************************************************************************

    private void fetchTerminalId() {

        int idRessult;
        try {
            // An exception from the ID query or a nonzero result is reported as
            // onDeviceInfo(null).
            idRessult = reader.doGetTerminalID();
        } catch (Exception e) {
            callback.onDeviceInfo(null);
            return;
        }
        if (idRessult != 0) {
            callback.onDeviceInfo(null);
            return;
        }

        String PSAM = reader.getTerminalIDTid();
        String PID = reader.getTerminalIDPid();

        Log.i("UPosAdapter", "UPOS devId = " + PID + "---PSAM = " + PSAM);

        // Only a non-empty PID counts as success: it goes to onDeviceInfo, and PSAM follows as
        // event 501 without a check of its own.
        if (!TextUtils.isEmpty(PID)) {
            callback.onDeviceInfo(PID);
            callback.onEvent(501, PSAM, null);
        } else {
            callback.onDeviceInfo(null);
        }

    }

    private String randomDigits() {
        // Each of the three digits is drawn on its own from 0 to 9 and concatenated, so the result
        // always has three characters with leading zeros kept; 0, 7, 3 gives 073.
        SecureRandom rand = new SecureRandom();
        int i = rand.nextInt(10);
        int j = rand.nextInt(10);
        int k = rand.nextInt(10);

        return String.valueOf(i) + String.valueOf(j) + String.valueOf(k);
    }

    public static String hexToString(String hex) {
        // Spaces are removed and letters upper-cased before parsing, so 4a 42 is read as 4A42.
        hex = hex.trim().replace(" ", "").toUpperCase(Locale.US);
        char[] hexChars = hex.toCharArray();
        // Each pair of characters becomes one byte, high digit first, and an odd last character is
        // dropped by the integer division. The bytes are decoded with the platform default
        // charset, so 4142 gives AB.
        byte[] bytes = new byte[hex.length() / 2];
        int iTmp = 0x00;

        for (int i = 0; i < bytes.length; i++) {
            iTmp = "0123456789ABCDEF".indexOf(hexChars[2 * i]) << 4 | "0123456789ABCDEF".indexOf(hexChars[2 * i + 1]);
            bytes[i] = (byte) (iTmp & 0xff);
        }
        return new String(bytes);
    }
}
