/*
 * Adapts a NewLand terminal to the DeviceAdapter contract. init builds the SDK singleton with a
 * listener that wraps the callback, and every later call goes to that SDK, so init must run before
 * any other method. Discovery goes through the shared BluetoothProvider: searchByName turns
 * Bluetooth on if needed, then startSearch filters results by the configured name prefixes. In
 * keep-alive mode it reports every device that passes; otherwise it stops at the first exact name
 * match. Card reads, key updates and MAC requests return nothing useful directly, because the SDK
 * was handed the listener that holds the callback.
 */
package com.talnevel.device.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.inuker.bluetooth.library.connect.listener.BluetoothStateListener;
import com.inuker.bluetooth.library.search.SearchRequest;
import com.inuker.bluetooth.library.search.SearchResult;
import com.inuker.bluetooth.library.search.response.SearchResponse;
import com.mpos.sdk.NewLandSdk;
import com.newland.depend.entity.CardReadEntity;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.adapter.DeviceAdapter;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.device.listener.NewLandPosListener;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.TransactionType;

import java.util.Map;

public class NewLandPosAdapter implements DeviceAdapter {

  private Context mContext;
  private DeviceConfig deviceConfig;
  private NewLandSdk newlandSdk;
  private AdapterCallback callback;
  private NewLandPosListener sdkListener;
  /**
   * Set when a one-shot search has matched, so later results of that scan are ignored; startSearch
   * clears it at the start of each search.
   */
  private boolean searchDone;

  @Override
  public boolean init(Context mContext,DeviceConfig deviceConfig, AdapterCallback callback) {
    this.mContext = mContext;
    this.callback = callback;
    this.deviceConfig = deviceConfig;

    sdkListener = new NewLandPosListener(this.callback);
    // Every other method calls through this instance, so calling isConnected or any SDK method
    // before init throws NullPointerException.
    newlandSdk = NewLandSdk.getInstance(this.mContext,sdkListener);

    return true;
  }

  @Override
  public boolean isConnected() {
    return newlandSdk.isConnected();
  }

  @Override
  public void setParams(Map<String, String> param) {

  }

  @Override
  public void searchByName(Context context, String devName) {
    if (TextUtils.isEmpty(devName)) {
      return;
    }
    // Held in a one-element array so the anonymous state listener below can read the name it
    // captures.
    final String[] newDevName = new String[1];
    // ME30 terminals advertise their name without the fifth character
    if (deviceConfig!=null&&deviceConfig.getModel() == DeviceModel.ME30) {
      // Example: "ABCDEFG" becomes "ABCDFG". A name shorter than five characters throws
      // StringIndexOutOfBoundsException here.
      newDevName[0] = devName.substring(0,4) + devName.substring(5,devName.length());
      Log.d("NewLandAdapter","[matchScanBtDeviceByName] ME30 --- old devName = "+devName+" new devName = "+newDevName[0]);
    } else {
      newDevName[0] = devName;
    }
    if (BluetoothProvider.getInstance(context).isBluetoothOpened()) {
      startSearch(context,newDevName[0]);

    }else {

      // When Bluetooth is off, the search waits for the state listener to report it open; the
      // listener is registered before openBluetooth so that the open event is not missed.
      BluetoothProvider.getInstance(context).registerBluetoothStateListener(new BluetoothStateListener() {
        @Override
        public void onBluetoothStateChanged(boolean isOpen) {
          if (isOpen) {
            startSearch(context,newDevName[0]);
          }
        }
      });

      BluetoothProvider.getInstance(context).openBluetooth();

    }
  }

  @Override
  public void stopSearch() {
    BluetoothProvider.getInstance(mContext).stopSearch();
  }

  private void startSearch(Context context,String targetDevName) {
    searchDone = false;
    // Runs three BLE passes of 3000 ms, then one classic pass of 5000 ms, then one BLE pass of
    // 2000 ms, in that order.
    SearchRequest request = new SearchRequest.Builder()
      .searchBluetoothLeDevice(3000, 3)
      .searchBluetoothClassicDevice(5000)
      .searchBluetoothLeDevice(2000)
      .build();

    BluetoothProvider.getInstance(context).search(request, new SearchResponse() {
      @Override
      public void onSearchStarted() {
        Log.d("NewLandAdapter","onSearchStarted");
      }

      @Override
      public void onDeviceFounded(SearchResult device) {
        Log.d("NewLandAdapter","onDeviceFounded--> " + device.getName() + " "+device.getAddress());
        String prefix = "";
        if (deviceConfig != null&&deviceConfig.getPrefix()!=null) {
          prefix = deviceConfig.getPrefix();
        }
        // prefix holds a comma separated list of accepted device name prefixes
        if (!TextUtils.isEmpty(prefix)) {
          // Example: prefix "AB,CD" accepts "CD100" and rejects "XY1"; a device with a null name
          // is rejected whenever a prefix list is set.
          String[] prefixs = prefix.split(",");
          boolean hasPrefix = false;
          for (int i=0;i<prefixs.length;i++) {
            String startWith = prefixs[i];
            if (device.getName() != null && device.getName().startsWith(startWith)) {
              hasPrefix = true;
              break;
            }
          }
          if (!hasPrefix) {
            return;
          }
        }

        // In keep-alive mode every device that passes the filter is reported and the search keeps
        // running; otherwise only an exact match with targetDevName counts.
        if (PosManager.getInstance().isKeepAlive()) {
          BluetoothDeviceInfo info = new BluetoothDeviceInfo(device.getName(), device.getAddress());
          if (callback != null) {
            callback.onDeviceFound(info);
          }
        } else {
          if (searchDone) return;
          // startScan passes a null target, so outside keep-alive mode nothing matches here and
          // the scan only ends through onSearchStopped.
          if (device.getName() != null && device.getName().equals(targetDevName)) {
            Log.d("NewLandAdapter","已找到匹配终端");
            // Set before stopSearch so results still arriving from this scan are dropped and the
            // callback gets at most one success.
            searchDone = true;
            stopSearch();
            if (callback != null) {
              BluetoothDeviceInfo info = new BluetoothDeviceInfo(device.getName(), device.getAddress());
              callback.onSearchResult(true,info);
            }
          }
        }
      }

      @Override
      public void onSearchStopped() {
        Log.d("NewLandAdapter","onSearchStopped");
        // Reports a failed search whenever keep-alive mode is off.
        if (!PosManager.getInstance().isKeepAlive()&&callback!=null) {
          callback.onSearchResult(false,null);
        }
      }

      @Override
      public void onSearchCanceled() {
        Log.d("NewLandAdapter","onSearchCanceled");
      }
    });
  }

  @Override
  public void startScan(Context context) {
    startSearch(context,null);
  }

  @Override
  public void connectDevice(String address) {
    Log.d("NewLandAdapter","connectDevice");
    // Without a callback from init, no connection is attempted.
    if (callback == null) return;
    newlandSdk.connectBluetoothDevice(address);
  }

  @Override
  public void fetchDeviceInfo() {
    Log.d("NewLandAdapter","getDeviceId");
    if (callback == null) return;
    boolean connected = newlandSdk.isConnected();
    if (!connected) {
      // Reports code 100 instead of querying a disconnected terminal; when connected, nothing is
      // returned here.
      callback.onError(100,"设备已断开");
      return;
    }
    newlandSdk.getDeviceInfo();
  }

  @Override
  public void updateWorkingKey(String psamMasterKeyCipher, String psamWorkingKeyCipher, String psamWorkingKeyCheckValue) {
    Log.d("NewLandAdapter","updateWorkingKey");
    if (callback == null) return;
    // Concatenates the working key cipher, the first 16 characters of the check value, the whole
    // check value, then the master key cipher; a check value shorter than 16 characters throws
    // here.
    String key = psamWorkingKeyCipher+psamWorkingKeyCheckValue.substring(0,16)+psamWorkingKeyCheckValue+psamMasterKeyCipher;
    newlandSdk.updateWorkingKey(key);
  }

  @Override
  public void startPinEntry() {

  }

  @Override
  public void handleStep(int step, Map<String, String> data) {

  }

  @Override
  public String encryptPin(String pin, Map<String, String> data) {
    return null;
  }

  @Override
  public void swipeCard(String amount) {
    Log.d("NewLandAdapter", "[swipeCard] amount: " + amount);
    // Only the dot is removed: "12.34" becomes "1234" and "12.3" becomes "123".
    amount = amount.replace(".", "");
    Log.d("NewLandAdapter", "[swipeCard] convert amount: " + amount);
    callback.onDisconnected();
    CardReadEntity entity = new CardReadEntity();
    entity.setSupportFallback(false);
    entity.setTimeout(60);
    // Trade type 1 marks a balance query, and every other transaction type uses 0.
    if (AdapterState.transactionType.equals(TransactionType.BALANCE_QUERY)) {
      entity.setTradeType(1);
    } else {
      entity.setTradeType(0);
    }
    entity.setAmount(amount);
    newlandSdk.readCard(entity);
  }

  @Override
  public void cancleTrans() {
    Log.d("NewLandAdapter","cancleTrans");
    newlandSdk.cancelTrade();
  }

  @Override
  public String getEncryptionData() {
    Log.d("NewLandAdapter","getTag59");
    // Sends null through the callback and returns null without any SDK call.
    callback.onEncryptionData(null);
    return null;
  }

  @Override
  public String calcMac(String data, Map<String, Object> param) {
    // Any result of the SDK call is not returned here; this method always returns null.
    newlandSdk.calculateMac(data);
    return null;
  }

  @Override
  public void release() {
    // Only the terminal link is closed; the callback and search state are kept.
    newlandSdk.disconnectDevice();
  }
}
