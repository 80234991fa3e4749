/*
 * Turns callbacks from a WisePadController card reader into calls on an AdapterCallback, and
 * collects card data across several callbacks before it reports one CardInfo. A swipe (MCR or
 * TRACK2_ONLY) stores the PAN and the encrypted tracks. On M188 the swiped card is reported at
 * once. On M368 or M380 it is reported from onReturnPinEntryResult once an encrypted PIN block
 * arrives. An inserted chip card instead fills the shared emvParams table, which needs keys from
 * setKeys beforehand; onRequestOnlineProcess then parses the chip TLV into fields, and
 * onReturnBatchData builds the CardInfo from them. Errors from the SDK, the card check and the
 * transaction become Chinese messages sent to onError with code 100, while many callbacks only
 * log.
 */
package com.talnevel.device.listener;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;
import android.util.Log;

import com.bbpos.wisepad.WisePadController;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.CardInfo;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/**
 * BBPOS WisePad设备事件监听器
 * 实现WisePadController.WisePadControllerListener接口，处理来自设备的各种回调事件
 * 包括连接状态、刷卡结果、PIN输入、加密结果等
 */
public class WisePadEventListener implements WisePadController.WisePadControllerListener {
    
    /**
     * 卡号回调接口
     * 用于将刷卡获取的卡号传递给外部处理
     */
    public interface CardNumberCallback {
        /**
         * 卡号回调
         * @param cardNumber 卡号
         */
        void onCardNumber(String cardNumber);
    }
    
    /**
     * Must be non-null for the card, PIN, EMV and error paths, which call it directly. Only the
     * connection, scan, device-info and card-waiting handlers and the swipe failure report check
     * it for null.
     */
    private final AdapterCallback view;                              // 适配器回调接口，用于通知支付结果和状态
    /**
     * Its model picks the flow. M188 reports swipes at once and raises the PIN event. M368 and
     * M380 wait for a PIN block and keep online PIN tag 99. Other models take neither branch.
     */
    private final DeviceConfig deviceConfig;                         // 设备配置信息，包含设备型号
    /**
     * May be null, and each use is guarded. It receives the PAN from the swipe path and from the
     * M368/M380 PIN path; onReturnBatchData does not call it.
     */
    private CardNumberCallback cardNumberCallback;                   // 卡号回调接口

    /**
     * Set only by setKeys. The chip branch of onReturnCheckCardResult refuses to go on when any of
     * the three keys is empty.
     */
    private String pinKey;                                            // PIN加密密钥
    private String dataKey;                                           // 数据加密密钥
    private String macKey;                                            // MAC加密密钥
    /**
     * Written by the swipe path and by the maskedPAN entry in onRequestOnlineProcess, then read
     * whenever a CardInfo is built.
     */
    private String cardNumber;                                        // 卡号
    /**
     * Holds tag 99 from the online TLV, upper-cased, only on M368 and M380. It is cleared at the
     * start of every onRequestOnlineProcess.
     */
    private String transactionPinData;                                // 交易PIN数据块
    /**
     * On a swipe, this is encrypted track 2 followed by encrypted track 3 when present. In the
     * chip flow it is the value of tag C8.
     */
    private String track;                                             // 磁道数据（加密）

    /**
     * Tag DF823E from onRequestOnlineProcess; onReturnBatchData requires it to be non-empty.
     */
    private String batchData;                                         // ICC批量数据
    /**
     * Tag 5F34. It is cleared before each TLV parse, so it stays null when the tag is absent.
     */
    private String panSequenceNumber;                                 // 卡序列号（PSN）
    /**
     * One shared table, cleared and refilled on each chip insertion. getEmvParams hands out this
     * same instance, so anyone holding it sees the next insertion's changes.
     */
    private Hashtable<String, Object> emvParams = new Hashtable<>(); // EMV参数表，用于启动EMV处理

    /**
     * 构造函数
     * @param view 适配器回调接口
     * @param deviceConfig 设备配置信息
     * @param cardNumberCallback 卡号回调接口
     */
    public WisePadEventListener(AdapterCallback view, DeviceConfig deviceConfig, CardNumberCallback cardNumberCallback) {
        // Only stores references and checks nothing. The keys start null, so setKeys must run
        // before a chip card is inserted.
        this.view = view;
        this.deviceConfig = deviceConfig;
        this.cardNumberCallback = cardNumberCallback;
    }

    /**
     * 设备连接成功回调
     * @param bluetoothLeDevice 已连接的蓝牙设备
     */
    @Override
    public void onConnected(BluetoothDevice bluetoothLeDevice) {
        // A connection is passed on as onPowerChanged(true). The device must be non-null because
        // its name is read for this log line.
        Log.d("BBPosListener", "onBTvConnected.getName() = " + bluetoothLeDevice.getName());
        if(view != null) {
            view.onPowerChanged(true);
        }
    }

    /**
     * 设备连接断开回调
     */
    @Override
    public void onDisconnected() {
        Log.d("BBPosListener", "onBTvDisconnected蓝牙已断开");
        if(view != null) {
            // A disconnect is passed on to view as onScanStateChanged(true).
            view.onScanStateChanged(true);
        }
    }

    /**
     * 蓝牙设备扫描结果回调
     * 按设备名称去重后返回
     * @param bluetoothDevices 扫描到的蓝牙设备列表
     */
    @Override
    public void onReturnScanResults(List<BluetoothDevice> bluetoothDevices) {
        Log.d("BBPosListener", "onReturnScanResults");
        List<BluetoothDevice> devices = new ArrayList<>();
        Set<String> deviceNames = new HashSet<>();
        // With a null view the list is not built at all. Otherwise the result is passed on even
        // when it is empty.
        if(view != null) {
            for (BluetoothDevice device : bluetoothDevices) {
                // Keeps the first device seen for each name, in scan order. HashSet holds one
                // null, so all unnamed devices collapse into the first of them. Example: names A,
                // B, A, null, null give A, B, null.
                if (!deviceNames.contains(device.getName())) {
                    deviceNames.add(device.getName());
                    devices.add(device);
                }
            }
            view.onBluetoothDevicesFound(devices);
        }
    }

    /**
     * 蓝牙扫描停止回调
     */
    @Override
    public void onScanStopped() {
        Log.d("BBPosListener", "onScanStopped蓝牙搜寻停止");
    }

    /**
     * 蓝牙扫描超时回调
     */
    @Override
    public void onScanTimeout() {
        Log.e("BBPosListener", "onBTvScanTimeout蓝牙搜寻超时");
        if(view != null) {
            // A scan timeout is reported as an error with code 100.
            view.onError(100, "蓝牙搜寻超时");
        }
    }

    /**
     * 设备信息回调
     * 获取设备KSN等信息
     * @param dictionary 设备信息字典，包含emvKsn等字段
     */
    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> dictionary) {
        Log.d("BBPosListener", "onReturnDeviceInfo" + dictionary.toString());
        // A missing emvKsn becomes an empty string, so onDeviceInfo never receives null.
        String deviceId = dictionary.get("emvKsn") == null ? "" : dictionary.get("emvKsn");
        
        Log.d("BBPosListener", "deviceId:" + deviceId);
        if(view != null) {
            view.onDeviceInfo(deviceId);
        }
    }

    /**
     * 等待刷卡模式回调
     * @param checkCardMode 当前的检卡模式
     */
    @Override
    public void onWaitingForCard(WisePadController.CheckCardMode checkCardMode) {
        Log.d("BBPosListener", "onWaitingForCard " + checkCardMode.toString());
        if(view != null) {
            // Waiting for a card is passed on as view.onDisconnected(); the check mode is only
            // logged.
            view.onDisconnected();
        }
    }

    /**
     * 刷卡结果回调
     * 磁条卡直接读取卡号和磁道数据，IC卡则准备EMV参数
     * @param checkCardResult 刷卡结果
     * @param dictionary 刷卡数据，包含maskedPAN、PAN、serviceCode、encTrack2、encTrack3、randomNumber等
     */
    @Override
    public void onReturnCheckCardResult(WisePadController.CheckCardResult checkCardResult, Hashtable<String, String> dictionary) {
        Log.d("BBPosListener", "onReturnCheckCardResult");
        // MCR and TRACK2_ONLY share the swipe path, which needs both a PAN and a track to succeed.
        if (checkCardResult == WisePadController.CheckCardResult.MCR || checkCardResult == WisePadController.CheckCardResult.TRACK2_ONLY) {
            Log.d("BBPosListener", "onReturnCheckCardResult = " + dictionary.keySet());
            String maskedPAN = dictionary.get("maskedPAN");
            String CardNo = dictionary.get("PAN");
            String serviceCode = dictionary.get("serviceCode");
            String encTrack2 = dictionary.get("encTrack2");
            String encTrack3 = dictionary.get("encTrack3");
            String random = dictionary.get("randomNumber");
            // Track 3 is optional. With encTrack2 E2 and no encTrack3 the track is E2; with both
            // it is E2 followed directly by E3, with no separator.
            track = encTrack2 + (encTrack3 == null ? "" : encTrack3);
            cardNumber = CardNo;
            // Logs only whether the values are empty, not the PAN or track.
            Log.d("BBPosListener", "AppConfig.Track empty = " + TextUtils.isEmpty(track) + " AppConfig.CardNo empty = " + TextUtils.isEmpty(cardNumber));
            // An empty PAN or track fails the swipe. The fields above already hold the new values
            // even then.
            if(TextUtils.isEmpty(cardNumber) || TextUtils.isEmpty(track)) {
                if(view != null) {
                    view.onError(100, "刷卡失败");
                }
            } else {
                // 回调卡号给外部
                if (cardNumberCallback != null) {
                    cardNumberCallback.onCardNumber(cardNumber);
                }
                // M188 has no PIN step on this path, so the card is reported immediately as type 1
                // with no PIN data.
                if (deviceConfig.getModel() == DeviceModel.BBPOS_M188) {
                    CardInfo cardInfo = new CardInfo(1, cardNumber, null, track);
                    view.onCardRead(cardInfo);
                } else if (deviceConfig.getModel() == DeviceModel.BBPOS_M368||deviceConfig.getModel() == DeviceModel.BBPOS_M380) {
                    // M368 and M380 do not report the card here; they ask PosManager for the PIN.
                    // onReturnPinEntryResult then builds the CardInfo from the stored cardNumber
                    // and track once the encrypted block arrives. Other models get only the card
                    // number callback.
                    PosManager.getInstance().getBlockedPin();
                }
            }

        } else if (checkCardResult == WisePadController.CheckCardResult.ICC) {
            // Terminal time in yyMMddHHmmss: 12 digits, two each for year, month, day, hour,
            // minute and second, taken from the current time in the default zone.
            String formattedTerminalTime = new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime());

            // Clearing first drops the keys and values from the previous insertion. If the key
            // check below fails, the table keeps only the time, timeouts and options.
            emvParams.clear();
            emvParams.put("terminalTime", formattedTerminalTime);
            // All six timeouts get the same value, 120, stored as a string.
            emvParams.put("checkCardTimeout", "120");
            emvParams.put("setAmountTimeout", "120");
            emvParams.put("selectApplicationTimeout", "120");
            emvParams.put("finalConfirmTimeout", "120");
            emvParams.put("onlineProcessTimeout", "120");
            emvParams.put("pinEntryTimeout", "120");
            emvParams.put("emvOption", WisePadController.EmvOption.START);
            emvParams.put("checkCardMode", WisePadController.CheckCardMode.SWIPE_OR_INSERT);
            // All three keys from setKeys are required. One empty key reports a failed read and
            // returns before onReadyChanged, so no readiness is signalled.
            if (TextUtils.isEmpty(dataKey) || TextUtils.isEmpty(pinKey) || TextUtils.isEmpty(macKey)) {
                view.onError(100, "刷卡失败");
                return;
            }
            emvParams.put("encPinKey", pinKey);
            emvParams.put("encDataKey", dataKey);
            emvParams.put("encMacKey", macKey);
            // Signals that emvParams is complete; the table is exposed through getEmvParams.
            view.onReadyChanged(true);
            Log.d("BBPosListener", "startEmv = " + emvParams.keySet());

        } else if (checkCardResult == WisePadController.CheckCardResult.NONE) {
            view.onError(100, "刷卡或插卡已超时");
            Log.d("BBPosListener", "checkCardResult = CheckCardResult.NONE"+"--刷卡或插卡已超时");
        } else if (checkCardResult == WisePadController.CheckCardResult.NO_RESPONSE) {
            view.onError(100, "刷卡或插卡不正常");
            Log.d("BBPosListener", "checkCardResult = CheckCardResult.NO_RESPONSE"+"--刷卡或插卡不正常");
        } else if (checkCardResult == WisePadController.CheckCardResult.NOT_ICC) {
            view.onError(100, "不是正确的ICC卡");
            Log.d("BBPosListener", "checkCardResult = CheckCardResult.NOT_ICC"+"--不是正确的ICC卡");
        } else if (checkCardResult == WisePadController.CheckCardResult.BAD_SWIPE) {
            view.onError(100, "刷卡不良");
            Log.d("BBPosListener", "checkCardResult = CheckCardResult.BAD_SWIPE"+"--刷卡不良");
        }

    }


    /**
     * EMV流程返回卡号的回调
     * @param cardNo 卡号
     */
    @Override
    public void onReturnEmvCardNumber(String cardNo) {
        // Only logs whether the number is empty. The chip PAN is taken from the maskedPAN entry in
        // onRequestOnlineProcess.
        Log.d("BBPosListener", "onReturnEmvCardNumber cardNo empty = " + TextUtils.isEmpty(cardNo));
    }

    /**
     * 请求设置交易金额的回调
     */
    @Override
    public void onRequestSetAmount() {
        Log.d("BBPosListener", "onRequestSetAmount");
        // Event 502 carries no text or data; this class does not handle the amount itself.
        view.onEvent(502, "", null);
    }

    /**
     * 金额确认结果回调
     * @param flag 确认结果
     */
    @Override
    public void onReturnAmountConfirmResult(boolean flag) {
        Log.d("BBPosListener", "onReturnAmountConfirmResult " + flag);
    }

    /**
     * 请求输入PIN码的回调
     * 仅M188设备通知外部输入密码
     * @param PinEntrySource PIN输入来源
     */
    @Override
    public void onRequestPinEntry(WisePadController.PinEntrySource PinEntrySource) {
        Log.d("BBPosListener", "onRequestPinEntry: " + PinEntrySource);
        // Only M188 forwards the PIN request, as event 503; other models just log it.
        if (deviceConfig.getModel() == DeviceModel.BBPOS_M188) {
            view.onEvent(503, "", null);
        }
    }

    /**
     * 安全输入结果返回
     * M368/M380设备根据加密PIN块（epb）生成卡信息
     * @param pinEntryResult PIN输入结果
     * @param dictionary PIN输入参数，包含epb、ksn、randomNumber、encWorkingKey等
     */
    @Override
    public void onReturnPinEntryResult(WisePadController.PinEntryResult pinEntryResult, Hashtable<String, String> dictionary) {
        Log.d("BBPosListener", "onReturnPinEntryResult: ");
        String pinData;
        // Models other than M368 and M380 ignore this result entirely.
        if (deviceConfig.getModel() == DeviceModel.BBPOS_M368||deviceConfig.getModel() == DeviceModel.BBPOS_M380) {
            // 安全输入是否已完成
            if (pinEntryResult == WisePadController.PinEntryResult.ENTERED) {
                String content = "密码已输入";
                // 密码已输入
                Log.d("BBPosListener", "content: " + content + " " + dictionary.keySet());
            } else if (pinEntryResult == WisePadController.PinEntryResult.BYPASS) {
                // 密码已略过
                Log.d("BBPosListener", "密码已略过");
            } else if (pinEntryResult == WisePadController.PinEntryResult.CANCEL) {
                // 密码已取消
                Log.d("BBPosListener", "密码已取消");
                // A cancelled PIN entry reports an error and returns before the epb is read, so no
                // card is reported.
                view.onError(100, "取消密码输入");
                return;
            } else if (pinEntryResult == WisePadController.PinEntryResult.TIMEOUT) {
                // 密码逾时
                Log.d("BBPosListener", "密码逾时");
            } else if (pinEntryResult == WisePadController.PinEntryResult.KEY_ERROR) {
                // 加密密钥错误
                Log.d("BBPosListener", "加密密钥错误");
            } else if (pinEntryResult == WisePadController.PinEntryResult.NO_PIN) {
                // 没有密码
                Log.d("BBPosListener", "没有密码");
            }
            // The encrypted PIN block epb decides the outcome. A missing or empty epb gives a PIN
            // encryption error. Otherwise the card is reported as type 1, using the cardNumber and
            // track stored earlier.
            pinData = dictionary.get("epb");
            Log.d("BBPosListener", "pinData empty = " + TextUtils.isEmpty(pinData));
            if (TextUtils.isEmpty(pinData)) {
                view.onError(100, "PIN加密失败");
            } else {
                // 回调卡号给外部
                if (cardNumberCallback != null) {
                    cardNumberCallback.onCardNumber(cardNumber);
                }
                CardInfo cardInfo = new CardInfo(1, cardNumber, pinData, track);
                view.onCardRead(cardInfo);
            }
        }
    }

    /**
     * 最终确认回调
     */
    @Override
    public void onRequestFinalConfirm() {
        Log.d("BBPosListener", "onRequestFinalConfirm");
        // Event 504 asks the outer layer for final confirmation; nothing is confirmed here.
        view.onEvent(504, "", null);
    }

    /**
     * 请求联机处理的回调
     * 解析TLV数据，保存卡序列号（5F34）、卡号（maskedPAN）、磁道数据（C8）、批量数据（DF823E）以及联机PIN（99）
     * @param tlv 联机授权用的TLV数据
     */
    @Override
    public void onRequestOnlineProcess(String tlv) {
        Log.d("BBPosListener", "onRequestOnlineProcess ： ");
        // The loop looks for hex tags and also for a maskedPAN key in the decoded table.
        Hashtable<String, String> decodeData = WisePadController.decodeTlv(tlv);
        // Clears the sequence number, track and PIN data, so a tag missing from this TLV leaves
        // its field null rather than holding an earlier value.
        panSequenceNumber = null;
        track = null;
        transactionPinData = null;

        String content = "";
        Object[] keys = decodeData.keySet().toArray();
        // Sorting the keys gives the loop and the log a fixed order, e.g. 5F34, 99, C8, DF823E,
        // maskedPAN, since uppercase sorts before lowercase. The stored fields do not depend on
        // this order, because each tag sets a different field.
        Arrays.sort(keys);
        for (Object key : keys) {
            // Tag C0 matches an empty branch, so it is only logged.
            if (key.equals("5F34")) {
                panSequenceNumber = decodeData.get(key);
            } else if (key.equals("C0")) {
            } else if (key.equals("maskedPAN")) {
                cardNumber = decodeData.get(key);
            } else if (key.equals("C8")) {
                track = decodeData.get(key);
            }else if(key.equals("DF823E")){
                batchData = decodeData.get(key);
            }
            // 联机PIN
            if (deviceConfig.getModel() == DeviceModel.BBPOS_M368||deviceConfig.getModel() == DeviceModel.BBPOS_M380) {
                if (key.equals("99")) {
                    // Hashtable cannot hold null values, so get on a key taken from its own key
                    // set cannot return null here.
                    transactionPinData = decodeData.get(key).toUpperCase();
                }
            }
            // Only tag names are logged, one per line, never their values.
            content += key + "\n";
        }
        Log.d("BBPosListener", "onRequestOnlineProcess content:" + content);

        // Event 505 asks the outer layer to run online processing. The card itself is reported by
        // onReturnBatchData from the fields stored above.
        view.onEvent(505, "", null);
    }

    /**
     * 批量数据回调
     * 卡号、磁道数据和批量数据齐全时生成卡信息，否则通知刷卡失败
     * @param tlv 批量数据tlv
     */
    @Override
    public void onReturnBatchData(String tlv) {
        Log.d("BBPosListener", "onReturnBatchData ");
        // The tlv argument is not parsed. Success rests on the fields stored by
        // onRequestOnlineProcess, so that callback must have run for this transaction.
        if(TextUtils.isEmpty(track) ||TextUtils.isEmpty(cardNumber) ||
            TextUtils.isEmpty(batchData)) {
            view.onError(100, "刷卡失败");
        } else {
            // Type 0 marks an ICC card, while swipe paths use type 1. The PIN data and PAN
            // sequence number may be null, for example on M188, which does not store tag 99.
            // onRequestOnlineProcess clears them, and the track, before it parses the TLV.
            CardInfo cardInfo = new CardInfo(0, cardNumber, transactionPinData, track, batchData, panSequenceNumber);
            view.onCardRead(cardInfo);
        }
    }

    /**
     * 返回加密的PIN块结果的回调
     * @param dictionary 包含加密PIN块（epb）等参数
     */
    @Override
    public void onReturnEncryptPinResult(Hashtable<String, String> dictionary) {
        Log.d("BBPosListener", "onReturnEncryptPinResult data " + dictionary.keySet());
        // epb is passed on unchecked; it is null when the key is absent.
        String encPinBlock = dictionary.get("epb");
        Log.d("BBPosListener", "onReturnEncryptPinResult: epb empty=" + TextUtils.isEmpty(encPinBlock));
        view.onPinBlock(encPinBlock);
    }

    /**
     * 返回加密数据结果的回调
     * 用于获取MAC
     * @param flag 是否成功
     * @param dictionary 加密结果，包含mac字段
     */
    @Override
    public void onReturnEncryptDataResult(boolean flag, Hashtable<String, String> dictionary) {
        Log.d("BBPosListener", "onReturnEncryptDataResult: data:" + dictionary.toString() + flag);
        // A false flag always reports a MAC failure; a true flag reads the mac entry.
        if (flag) {
            String macData = null;
            if (dictionary.containsKey("mac")) {
                macData = dictionary.get("mac");
            }
            if(TextUtils.isEmpty(macData)) {
                view.onError(100, "Mac加密失败");
            }
            Log.d("BBPosListener", "AppConfig.MacData = " + macData);
            view.onWorkingKeyResult(macData);
        } else {
            Log.d("BBPosListener", "onReturnEncryptDataResult failed");
            view.onError(100, "Mac加密失败");
        }
    }

    /**
     * 请求插卡的回调
     */
    @Override
    public void onRequestInsertCard() {
        Log.d("BBPosListener", "onRequestInsertCard");
    }

    /**
     * 交易结果的回调
     * 非成功的结果通知外部错误信息
     * @param transactionResult 交易结果
     * @param dictionary 交易参数
     */
    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult, Hashtable<String, String> dictionary) {
        Log.d("BBPosListener", "onReturnTransactionResult arg0 " + transactionResult.toString() + " data " + dictionary.toString());
        String msg = "";
        // APPROVED leaves msg empty, so no error is sent. Results not listed also leave it empty.
        if (transactionResult == WisePadController.TransactionResult.APPROVED) {
            //检测卡已刷成功
        } else if (transactionResult == WisePadController.TransactionResult.TERMINATED) {
            msg = "交易终止";
        } else if (transactionResult == WisePadController.TransactionResult.DECLINED) {
            msg = "交易不成功";
        } else if (transactionResult == WisePadController.TransactionResult.CANCEL) {
            msg = "交易取消";
        } else if (transactionResult == WisePadController.TransactionResult.CARD_BLOCKED) {
            msg = "卡被锁";
        } else if (transactionResult == WisePadController.TransactionResult.DEVICE_ERROR) {
            msg = "装置错误";
        } else if (transactionResult == WisePadController.TransactionResult.CARD_NOT_SUPPORTED) {
            msg = "不支持的卡";
        } else if (transactionResult == WisePadController.TransactionResult.MISSING_MANDATORY_DATA) {
            msg = "缺少必要的数据";
        } else if (transactionResult == WisePadController.TransactionResult.INVALID_ICC_DATA) {
            msg = "无效的ICC数据";
        } else if (transactionResult == WisePadController.TransactionResult.ICC_CARD_REMOVED) {
            msg = "卡已被移走";
        }

        Log.d("BBPosListener", "onReturnTransactionResult = " + msg);
        if(!TextUtils.isEmpty(msg)) {
            view.onError(100, msg);
        }
    }

    /**
     * 交易结果的回调
     * 非成功的结果通知外部错误信息
     * @param transactionResult 交易结果
     */
    @Override
    public void onReturnTransactionResult(WisePadController.TransactionResult transactionResult) {
        // Same mapping as the overload above, for the callback variant that has no data table.
        String msg = "";
        if (transactionResult == WisePadController.TransactionResult.APPROVED) {
        } else if (transactionResult == WisePadController.TransactionResult.TERMINATED) {
            msg = "交易终止";
        } else if (transactionResult == WisePadController.TransactionResult.DECLINED) {
            msg = "交易不成功";
        } else if (transactionResult == WisePadController.TransactionResult.CANCEL) {
            msg = "交易取消";
        } else if (transactionResult == WisePadController.TransactionResult.CARD_BLOCKED) {
            msg = "卡被锁";
        } else if (transactionResult == WisePadController.TransactionResult.DEVICE_ERROR) {
            msg = "装置错误";
        } else if (transactionResult == WisePadController.TransactionResult.CARD_NOT_SUPPORTED) {
            msg = "不支持的卡";
        } else if (transactionResult == WisePadController.TransactionResult.MISSING_MANDATORY_DATA) {
            msg = "缺少必要的数据";
        } else if (transactionResult == WisePadController.TransactionResult.INVALID_ICC_DATA) {
            msg = "无效的ICC数据";
        } else if (transactionResult == WisePadController.TransactionResult.ICC_CARD_REMOVED) {
            msg = "卡已被移走";
        }

        Log.d("BBPosListener", "onReturnTransactionResult = " + msg);
        if(!TextUtils.isEmpty(msg)) {
            view.onError(100, msg);
        }
    }

    /**
     * SDK错误的回调
     * DEVICE_BUSY和INVALID_FUNCTION_IN_CURRENT_MODE被忽略，其余错误通知外部
     * @param errorState 错误状态
     * @param errorMessage 错误信息
     */
    @Override
    public void onError(WisePadController.Error errorState, String errorMessage) {
        Log.d("BBPosListener", "errorState   " + errorState.toString());
        Log.d("BBPosListener", "errorMessage   " + errorMessage);
        String message = "";
        if (errorState == WisePadController.Error.CMD_NOT_AVAILABLE) {
            message = "命令不可用";
        } else if (errorState == WisePadController.Error.TIMEOUT) {
            message = "装置没有回覆";
        } else if (errorState == WisePadController.Error.DEVICE_RESET) {
            message = "装置已重置";
        } else if (errorState == WisePadController.Error.UNKNOWN) {
            message = "未知的错误";
        } else if (errorState == WisePadController.Error.DEVICE_BUSY) {
            return;
        } else if (errorState == WisePadController.Error.INPUT_OUT_OF_RANGE) {
            message = "超出范围的输入";
        } else if (errorState == WisePadController.Error.INPUT_INVALID_FORMAT) {
            message = "输入格式无效";
        } else if (errorState == WisePadController.Error.INPUT_ZERO_VALUES) {
            message = "输入是零值";
        } else if (errorState == WisePadController.Error.INPUT_INVALID) {
            message = "输入无效或设备选择错误";
        } else if (errorState == WisePadController.Error.CASHBACK_NOT_SUPPORTED) {
            message = "不支持提款";
        } else if (errorState == WisePadController.Error.CRC_ERROR) {
            message = "CRC错误";
        } else if (errorState == WisePadController.Error.COMM_ERROR) {
            message = "通讯错误";
        } else if (errorState == WisePadController.Error.FAIL_TO_START_BTV2) {
            message = "开始蓝牙2.0失败";
        } else if (errorState == WisePadController.Error.FAIL_TO_START_BTV4) {
            message = "开始蓝牙4.0失败";
        } else if (errorState == WisePadController.Error.FAIL_TO_START_AUDIO) {
            message = "开始音频失败";
        } else if (errorState == WisePadController.Error.INVALID_FUNCTION_IN_CURRENT_MODE) {
            return;
        } else if (errorState == WisePadController.Error.COMM_LINK_UNINITIALIZED) {
            message = "通讯频道未建立";
        } else if (errorState == WisePadController.Error.BTV2_ALREADY_STARTED) {
            message = "错误：蓝牙2经已开启";
        } else if (errorState == WisePadController.Error.BTV4_ALREADY_STARTED) {
            message = "错误：蓝牙4经已开启";
        }
        // Reached by every state except the two early returns, so every SDK error that is reported
        // arrives with code 100.
        Log.e("BBPosListener", "error:" + message);
        view.onError(100, message);
    }

    /**
     * 设备电量状态回调
     * @param batteryStatus 电量状态
     */
    @Override
    public void onBatteryLow(WisePadController.BatteryStatus batteryStatus) {
        String message = "";
        // A low battery is reported through onError with code 100, not through a separate status
        // call.
        if (batteryStatus == WisePadController.BatteryStatus.LOW) {
            message = "装置电量不足，请充电";
        } else if (batteryStatus == WisePadController.BatteryStatus.CRITICALLY_LOW) {
            message = "装置电量严重不足并已断电";
        }
        Log.d("BBPosListener", "onBatteryLow = " + message);
        view.onError(100, message);

    }

    /**
     * 设备插入回调
     */
    @Override
    public void onDevicePlugged() {
        Log.d("BBPosListener", "onDevicePlugged");
    }

    /**
     * 设备拔出回调
     */
    @Override
    public void onDeviceUnplugged() {
        Log.d("BBPosListener", "onDeviceUnplugged");
    }

    /**
     * EMV启动结果回调
     * @param startEmvResult 启动结果
     * @param emvConfigurationTLV EMV配置TLV
     */
    @Override
    public void onReturnStartEmvResult(WisePadController.StartEmvResult startEmvResult, String emvConfigurationTLV) {
        Log.d("BBPosListener", "onReturnStartEmvResult ");
        // The start result is only logged; a failure does not reach view.
        if (startEmvResult == WisePadController.StartEmvResult.SUCCESS) {
            Log.d("BBPosListener", "EMV启动成功 ");
        } else {
            Log.d("BBPosListener", "EMV启动失败 ");
        }
    }

    /**
     * 取消检卡结果回调
     * @param flag 操作结果
     */
    @Override
    public void onReturnCancelCheckCardResult(boolean flag) {
        Log.d("BBPosListener", "onReturnCancelCheckCardResult");
        // Reports a failed card read whatever the flag says.
        view.onError(100, "刷卡失败");
    }

    /**
     * onReturnAmount
     * @param dictionary 金额信息
     */
    @Override
    public void onReturnAmount(Hashtable<String, String> dictionary) {
        // The amount data is only logged; no field or view call uses it.
        Log.d("BBPosListener", "onReturnAmount" + dictionary.toString());
    }

    /**
     * onReturnInjectSessionKeyResult
     * @param b 注入结果
     * @param dictionary 注入信息
     */
    @Override
    public void onReturnInjectSessionKeyResult(boolean b, Hashtable<String, String> dictionary) {
        // The injection result is only logged; the keys used for EMV still come from setKeys.
        Log.d("BBPosListener", "onReturnInjectSessionKeyResult = " + dictionary.toString());

    }

    /**
     * 卡片有多个应用时的回调
     * @param applicationList 应用列表
     */
    @Override
    public void onRequestSelectApplication(ArrayList<String> applicationList) {
        // No application is chosen here; the request is only logged.
        Log.d("BBPosListener", "onRequestSelectApplication" + applicationList.toString());

    }

    /**
     * This and the following overrides only log. Java requires a non-abstract class to implement
     * every method of the listener interface, and none of these touch the stored card state or
     * view.
     */
    @Override
    public void onPrintDataCancelled() {
        Log.d("BBPosListener", "onPrintDataCancelled ");
    }

    @Override
    public void onPrintDataEnd() {
        Log.d("BBPosListener", "onPrintDataEnd ");
    }

    @Override
    public void onRequestAdviceProcess(String s) {
        Log.d("BBPosListener", "onRequestAdviceProcess ");
    }

    @Override
    public void onRequestCheckServerConnectivity() {
        Log.d("BBPosListener", "onRequestCheckServerConnectivity ");
    }

    @Override
    public void onRequestClearDisplay() {
        Log.d("BBPosListener", "onRequestClearDisplay ");
    }

    @Override
    public void onRequestDisplayText(WisePadController.DisplayText displayText) {
        Log.d("BBPosListener", "onRequestDisplayText data : " + displayText.toString());
    }

    @Override
    public void onAudioDeviceNotFound() {
        Log.d("BBPosListener", "onAudioDeviceNotFound ");
    }

    @Override
    public void onRequestPrintData(int i, boolean b) {
        Log.d("BBPosListener", "onRequestPrintData ");
    }

    @Override
    public void onRequestReferProcess(String s) {
        Log.d("BBPosListener", "onRequestReferProcess ");

    }

    @Override
    public void onRequestTerminalTime() {
        // The terminal time for EMV is supplied up front in emvParams by onReturnCheckCardResult,
        // not here.
        Log.d("BBPosListener", "onRequestTerminalTime ");

    }

    @Override
    public void onRequestVerifyID(String s) {
        Log.d("BBPosListener", "onRequestVerifyID = " + s);
    }

    @Override
    public void onReturnApduResult(boolean b, String s, int i) {
        Log.d("BBPosListener", "onReturnApduResult ");
    }

    @Override
    public void onReturnApduResultWithPkcs7Padding(boolean b, String s) {
        Log.d("BBPosListener", "onReturnApduResultWithPkcs7Padding ");
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean b) {
        Log.d("BBPosListener", "onReturnDisableInputAmountResult");
    }

    @Override
    public void onReturnEmvCardBalance(boolean b, String s) {
        Log.d("BBPosListener", "onReturnEmvCardBalance");
    }

    @Override
    public void onReturnEmvCardDataResult(boolean b, String s) {
        Log.d("BBPosListener", "onReturnEmvCardDataResult flag : " + b);
    }

    @Override
    public void onReturnEmvLoadLog(String[] strings) {
        Log.d("BBPosListener", "onReturnEmvLoadLog");
    }

    @Override
    public void onReturnEmvTransactionLog(String[] strings) {
        Log.d("BBPosListener", "onReturnEmvTransactionLog");
    }

    @Override
    public void onReturnEnableInputAmountResult(boolean b) {
        Log.d("BBPosListener", "onReturnEnableInputAmountResult");
    }

    @Override
    public void onReturnMagStripeCardNumber(WisePadController.CheckCardResult checkCardResult, String s) {
        // Card numbers arriving here are not stored. cardNumber comes only from
        // onReturnCheckCardResult and onRequestOnlineProcess.
        Log.d("BBPosListener", "onReturnMagStripeCardNumber");
    }

    @Override
    public void onReturnPhoneNumber(WisePadController.PhoneEntryResult phoneEntryResult, String s) {
        Log.d("BBPosListener", "onReturnPhoneNumber");
    }

    @Override
    public void onReturnPowerOffIccResult(boolean b) {
        Log.d("BBPosListener", "onReturnPowerOffIccResult");
    }

    @Override
    public void onReturnPowerOnIccResult(boolean b, String s, String s1, int i) {
        Log.d("BBPosListener", "onReturnPowerOnIccResult");
    }

    @Override
    public void onReturnPrintResult(WisePadController.PrintResult printResult) {
        Log.d("BBPosListener", "onReturnPrintResult");
    }

    @Override
    public void onReturnReadTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus, String s) {
        Log.d("BBPosListener", "onReturnReadTerminalSettingResult");
    }

    @Override
    public void onReturnReversalData(String s) {
        // Reversal data is only logged; nothing keeps it for a later call.
        Log.d("BBPosListener", "onReturnReversalData");
    }

    @Override
    public void onReturnTransactionLog(String s) {
        Log.d("BBPosListener", "onReturnTransactionLog");
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(WisePadController.TerminalSettingStatus terminalSettingStatus) {
        Log.d("BBPosListener", "onReturnUpdateTerminalSettingResult");
    }

    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable) {
        Log.d("BBPosListener", "onReturnViposBatchExchangeApduResult");
    }

    @Override
    public void onReturnViposExchangeApduResult(String s) {
        Log.d("BBPosListener", "onReturnViposExchangeApduResult");
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
        Log.d("BBPosListener", "onWaitingReprintOrPrintNext");
    }


    /**
     * 设置加密密钥
     * 用于启动EMV处理
     * @param dataKey 数据加密密钥
     * @param pinKey PIN加密密钥
     * @param macKey MAC加密密钥
     */
    public void setKeys(String dataKey, String pinKey, String macKey) {
        // Must run before a chip card is inserted, because the chip branch of
        // onReturnCheckCardResult reads these keys. Replacing them later affects only the next
        // insertion, since emvParams already holds the earlier references.
        this.dataKey = dataKey;
        this.pinKey = pinKey;
        this.macKey = macKey;
    }

    /**
     * 获取EMV参数
     * 用于刷卡EMV处理
     * @return EMV参数表
     */
    public Hashtable<String, Object> getEmvParams() {
        // Returns the live table, not a copy. It is empty until the first chip insertion and
        // refilled on each one.
        return emvParams;
    }
}
