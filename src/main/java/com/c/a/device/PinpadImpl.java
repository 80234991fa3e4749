/*
 * Drives a PIN pad's key loading, data encryption and decryption, MAC, random-number and PIN-entry
 * operations over a Channel. Each request method stores its callback in a field and sends a
 * command frame. onResponse later routes the device reply by command code to whichever callback
 * was last stored for that code, so a second request of the same kind sent before the reply
 * replaces the first caller's callback. Key loading does not just send and return: onTagsResult
 * starts a background thread that sends one 0x9032 frame per key and blocks on the update
 * callback's monitor until onResponse notifies it. The index and total fields, shared by both
 * threads, tell onResponse which reply belongs to the last key.
 */
package com.c.a.device;

import com.c.a.b.protocol.CommandFrame;
import com.c.a.b.transport.Channel;
import com.mpos.sdk.callback.ActionCallback;
import com.mpos.sdk.callback.KeyCallback;
import com.mpos.sdk.callback.PinCallback;
import com.mpos.sdk.callback.StringCallback;
import com.zalratec.core.callback.CryptoCallback;
import com.zalratec.core.callback.MacCallback;
import com.zalratec.core.callback.RandomCallback;
import com.zalratec.core.callback.ReadCallback;
import com.zalratec.core.callback.StatusCallback;
import com.zalratec.core.utils.hex.ByteUtils2;
import com.pos.device.CryptoEnums;
import com.pos.device.CryptoResult;
import com.pos.device.Logger;
import com.pos.device.PosEnums;
import com.pos.model.BytePacket;
import com.pos.model.CryptoData;
import com.pos.model.MacResponse;
import com.pos.model.KeyModel.KeyBlock;
import com.pos.model.KeyModel.KeyUsage;

import java.util.List;
import java.util.Timer;

/**
 * 密码键盘接口实现
 * 
 */
public class PinpadImpl implements ReadCallback {
    private String TAG = "PinpadImpl";

    // 通讯通道
    Channel channel;

    /**
     * Receives the outcome of 0x9030 and 0x9031 replies in onResponse.
     */
    StatusCallback commandCallback;

    // PIN输入回调
    PinCallback pinInputCallback;

    // 数据加解密回调
    CryptoCallback dataCallback;
    /**
     * Set by onStringResult and answered when the 0x903A reply arrives.
     */
    RandomCallback randomCallback;

    /**
     * Receives a 0x9039 reply, converted to a hex string.
     */
    StringCallback stringCallback;

    // 密钥更新回调
    StatusCallback updateResponseCallback;

    // 计算MAC回调
    MacCallback macCallback;

    // 输入超时定时器
    Timer timer;

    /**
     * Shared by 0x9035 and 0x903F replies, so only one of those requests can be pending at a time.
     */
    ActionCallback noParameterCallback;

    /**
     * Shared by 0x9033, which reports success or error, and 0x9040, which returns the reply as
     * hex.
     */
    KeyCallback keyCallback;

    /**
     * 构造方法
     * 
     * @param c 通讯通道
     */
    public PinpadImpl(Channel c) {
        // The channel may be null. Each request method in this class checks for null and reports
        // an error instead of sending.
        channel = c;
    }

    /*
     * 设备返回指令处理
     */
    public void onResponse(int cmd, int status, byte[] rspData) {
        // Status 0 means success for every command code, and codes not listed are ignored. Each
        // branch calls its callback field without a null check, so that field must be set before
        // its reply arrives.
        switch (cmd) {
            case 0x9030:
                if (status == 0) {
                    commandCallback.onKeyResult(CryptoResult.SUCCESS);
                } else {
                    commandCallback.onKeyResult(CryptoResult.OTHER_ERROR);
                }
                break;
            case 0x9031:
                if (status == 0) {
                    commandCallback.onKeyResult(CryptoResult.SUCCESS);
                } else {
                    // Statuses 0x11 and 0x12 both map to KEY_NOT_EXIST here and in the MAC, data
                    // and PIN branches.
                    switch (status) {
                        case 0x11:
                        case 0x12:
                            commandCallback.onKeyResult(CryptoResult.KEY_NOT_EXIST);
                            break;
                        default:
                            commandCallback.onKeyResult(CryptoResult.OTHER_ERROR);
                            break;
                    }
                }
                break;
            case 0x9032:
                // The key this reply is for, read before the woken update loop moves on to the next
                int replied = index;
                // 唤醒等待中的密钥更新线程
                synchronized (updateResponseCallback) {
                    updateResponseCallback.notify();
                }
                if (status == 0) {
                    // Success is reported only when the reply belongs to the last key in the
                    // list, the value the update loop last stored. On success at other positions the
                    // updater just continues silently. Errors are reported for every key, but the
                    // loop still goes on.
                    if (replied == total - 1) {
                        updateResponseCallback.onKeyResult(CryptoResult.SUCCESS);
                    }
                } else {
                    switch (status) {
                        case 0x11:
                        case 0x12:
                            updateResponseCallback.onKeyResult(CryptoResult.KEY_NOT_EXIST);
                            break;
                        case 0x13:
                            updateResponseCallback.onKeyResult(CryptoResult.PAIL_ERROR);
                            break;
                        default:
                            updateResponseCallback.onKeyResult(CryptoResult.OTHER_ERROR);
                            break;
                    }
                }
                break;
            case 0x9033:
                if (status == 0) {
                    keyCallback.onSuccess();
                } else {
                    keyCallback.onError();
                }
                break;
            case 0x9035:
                if (status == 0) {
                    noParameterCallback.onSuccess();
                } else {
                    noParameterCallback.onError();
                }
                break;
            case 0x9037: // 计算MAC
                if (status == 0) {
                    // On success the whole reply becomes the MAC, and its length comes from
                    // rspData.
                    MacResponse rsp = new MacResponse(rspData.length, rspData);
                    macCallback.onMacSuccess(rsp);
                } else {
                    switch (status) {
                        case 0x11:
                        case 0x12:
                            macCallback.onMacError(CryptoEnums.CryptoError.KEY_NOT_EXIST);
                            break;
                        default:
                            macCallback.onMacError(CryptoEnums.CryptoError.OTHER_ERROR);
                            break;
                    }
                }
                break;
            case 0x9038: // 数据加解密
                if (status == 0) {
                    dataCallback.onResult(rspData);
                } else {
                    switch (status) {
                        case 0x11:
                        case 0x12:
                            dataCallback.onError(CryptoEnums.CryptoError.KEY_NOT_EXIST);
                            break;
                        default:
                            dataCallback.onError(CryptoEnums.CryptoError.OTHER_ERROR);
                            break;
                    }
                }
                break;
            case 0x9039:
                if (status == 0) {
                    String r = ByteUtils2.toHexString(rspData);
                    stringCallback.onSuccess(r);
                } else {
                    stringCallback.onError();
                }
                break;
            case 0x903A: // 生成随机数
                if (status == 0) {
                    randomCallback.onRandom(rspData);
                } else {
                    randomCallback.onFailure();
                }
                break;
            case 0x903D: // PIN输入结果
                // The timer is cancelled only if one exists, so a pending timeout cannot fire
                // after a result has arrived. The active flag is cleared for every status.
                if (timer != null) timer.cancel();
                pinInputActive = false;

                if (status == 0) {
                    pinInputCallback.onSuccess(new BytePacket(2, rspData));
                } else {
                    switch (status) {
                        case 0x10: // 以下状态同样返回输入结果
                        case 0x2a:
                            pinInputCallback.onSuccess(new BytePacket(2, rspData));
                            break;
                        case 0x11:
                        case 0x12:
                            pinInputCallback.onError(PosEnums.PinInputError.PINKEY_NOT_EXIST);
                            break;
                        case 0x2b:
                            pinInputCallback.onError(PosEnums.PinInputError.CANCEL_INPUT);
                            break;
                        case 0x2c:
                            pinInputCallback.onError(PosEnums.PinInputError.INPUT_TIMEOUT);
                            break;
                        default:
                            pinInputCallback.onError(PosEnums.PinInputError.OTHER_ERROR);
                            break;
                    }
                }
                break;
            case 0x903F:
                if (status == 0) {
                    noParameterCallback.onSuccess();
                } else {
                    noParameterCallback.onError();
                }
                break;
            case 0x9040:
                if (status == 0) {
                    // A 0x9040 reply reaches onResult as a hex string, while a 0x9033 reply only
                    // signals success.
                    keyCallback.onResult(ByteUtils2.toHexString(rspData));
                } else {
                    keyCallback.onError();
                }
                break;
            default:
                break;
        }
    }

    /*
     * 密钥更新，逐个下发密钥并等待设备返回
     */
    @Override
    public void onTagsResult(int action, List<KeyBlock> list, StatusCallback callback) {
        // A null or empty list is rejected before any thread starts, so nothing is sent.
        if (list == null || list.size() == 0) {
            if (callback != null) {
                callback.onKeyResult(CryptoResult.PARAMETER_ERROR);
            }
            return;
        }
        // Both counters are reset before the thread starts, so a reply from an earlier run is
        // checked against the new total.
        index = 0;// 控制密钥更新进度
        total = list.size();

        // This callback is also the monitor the thread locks, so it must be non-null whenever the
        // list is non-empty.
        this.updateResponseCallback = callback;

        try {
            // The loop runs on its own thread because it blocks once per key. The caller returns
            // right after start().
            Thread thread = new Thread() {
                @Override
                public void run() {
                    // 密钥更新
                    for (int i = 0; i < list.size(); i++) {
                        // index is written before the frame is sent, so the reply handler can read
                        // which key the reply is for.
                        index = i;
                        KeyBlock key = list.get(i);

                        KeyUsage keyType = key.getUsage();

                        byte[] kcv = key.getCheckValue();

                        // d数据区
                        byte[] d = key.getData();
                        // A missing data or check value ends the whole loop at this key. Keys
                        // earlier in the list have already been sent.
                        if (d == null || kcv == null) {
                            // 密钥数据为空时停止更新
                            updateResponseCallback.onKeyResult(CryptoResult.PARAMETER_ERROR);
                            return;
                        }

                        // The payload is the usage code, the key index, the key data and the check
                        // value. With 16 data bytes and a 4-byte check value it is 22 bytes, with
                        // the check value at offset 18.
                        byte[] data = new byte[d.length + kcv.length + 2];
                        // PIN keys map to 0, MAC keys to 1, TDK keys to 2 and any other usage to
                        // 9.
                        switch (keyType) {
                            case PINKEY:
                                data[0] = 0;
                                break;
                            case MACKEY:
                                data[0] = 1;
                                break;
                            case TDKKEY:
                                data[0] = 2;
                                break;
                            default:
                                data[0] = 9;
                                break;
                        }

                        // 密钥索引
                        data[1] = (byte) key.getIndex();
                        System.arraycopy(d, 0, data, 2, d.length);
                        System.arraycopy(kcv, 0, data, 2 + d.length, 4);

                        // With no channel, each key reports OTHER_ERROR and the loop moves on
                        // without waiting.
                        if (channel == null) {
                            if (updateResponseCallback != null) {
                                updateResponseCallback.onKeyResult(CryptoResult.OTHER_ERROR);
                            }
                        } else {
                            // wait() has no timeout, so if no 0x9032 reply arrives, this thread
                            // blocks forever. The send is made while holding the lock, so the
                            // reply's notify cannot run before wait() is entered.
                            synchronized (updateResponseCallback) {
                                channel.send(CommandFrame.build(0x9032, data));
                                try {
                                    updateResponseCallback.wait();
                                } catch (InterruptedException e) {
                                    // An interrupt ends the wait, and the loop continues with the
                                    // next key.
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            };
            thread.start();
        } catch (Exception e) {
            if (callback != null) {
                if (list == null) {
                    callback.onKeyResult(CryptoResult.PARAMETER_ERROR);
                } else {
                    callback.onKeyResult(CryptoResult.OTHER_ERROR);
                }
            }
            Logger.debug("******* updateWorkingKey Error !" + e.toString());
        }
    }

    /*
     * 数据加解密处理
     */
    @Override
    public void onDataResult(CryptoData data, CryptoCallback callback) {
        try {
            if (data == null) {
                if (callback != null) {
                    callback.onError(CryptoEnums.CryptoError.OTHER_ERROR);
                }
                return;
            }
            // The callback is stored before the payload is checked, so a PARAMETER_ERROR below
            // goes to it directly.
            this.dataCallback = callback;

            byte[] cryptoData = data.getData();
            if (cryptoData == null) {
                callback.onError(CryptoEnums.CryptoError.PARAMETER_ERROR);
                return;
            }

            // The payload is the key index, the direction (0 encrypt, 1 decrypt) and the data.
            // Eight input bytes give a 10-byte payload.
            byte[] b = new byte[cryptoData.length + 2];
            b[0] = (byte) data.getKeyIndex();
            if (data.getDirection() == CryptoEnums.CryptoDirection.ENCRYPT) {
                b[1] = 0;
            } else {// DECRYPT = 1
                b[1] = 1;
            }
            System.arraycopy(cryptoData, 0, b, 2, cryptoData.length);

            if (channel == null) {
                if (callback != null) {
                    callback.onError(CryptoEnums.CryptoError.OTHER_ERROR);
                }
            } else {
                channel.send(CommandFrame.build(0x9038, b));
            }
        } catch (Exception e) {
            // Any exception while building or sending reports OTHER_ERROR, if a callback was
            // given.
            if (callback != null) {
                callback.onError(CryptoEnums.CryptoError.OTHER_ERROR);
            }
        }
    }

    /*
     * 生成MAC指令
     */
    @Override
    public void onReadResult(int index, CryptoEnums.KeyScheme ks, byte[] input, MacCallback callback) {
        this.macCallback = callback;

        // Input must be a whole number of 8-byte blocks. For example, 16 bytes pass, while 12
        // bytes or null report PARAMETER_ERROR.
        if (input == null || (input.length % 8 != 0)) {
            macCallback.onMacError(CryptoEnums.CryptoError.PARAMETER_ERROR);
            return;
        }

        // The payload is the key index, the scheme value and the input, so it is two bytes longer
        // than the input.
        byte[] temp = new byte[input.length + 2];
        temp[0] = (byte) index;
        temp[1] = (byte) ks.getValue();
        System.arraycopy(input, 0, temp, 2, input.length);

        if (channel == null) {
            if (macCallback != null) {
                macCallback.onMacError(CryptoEnums.CryptoError.OTHER_ERROR);
            }
        } else {
            // Logs the full payload in hex before sending it.
            Logger.info("calculateMAC  res[" + temp.length + "]:" + ByteUtils2.toHexString(temp));
            channel.send(CommandFrame.build(0x9037, temp));
        }
    }

    // 是否有PIN输入正在进行中
    private boolean pinInputActive = false;

    /*
     * 生成随机数指令
     */
    @Override
    public void onStringResult(String s, RandomCallback callback) {
        // The string argument is not used. The callback is stored only when a frame is actually
        // sent.
        if (channel == null) {
            if (callback != null) {
                callback.onFailure();
            }
        } else {
            this.randomCallback = callback;
            // The request has an empty payload. onResponse matches its reply as 0x903A, which is
            // the same value.
            channel.send(CommandFrame.build(0x903a, new byte[] {}));
        }
    }

	/**
	 * Written by the update thread before each send and read by onResponse on the reply path.
	 */
	int index = 0;
	/**
	 * The size of the key list, used to recognise the reply for the last key.
	 */
	int total = 0;
}
