/*
 * Wraps another PosManagerDelegate and moves every callback onto the main thread. Each method
 * captures its arguments in final variables, posts a Runnable to a Handler bound to the main
 * looper, and returns without waiting. When the Runnable runs, it writes a debug log line and then
 * forwards the same arguments to the wrapped delegate. Runnables posted from one thread run in the
 * order they were posted. Both fields are set only in the constructor.
 */
package com.e.callback;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;

import com.newland.depend.PosManagerDelegate;
import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.DeviceInfoEntity;
import com.newland.mtype.ModuleType;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;

public class UiThreadDelegate implements PosManagerDelegate {
    private static final Logger logger = LoggerFactory.getLogger(UiThreadDelegate.class);
    /**
     * Receives every forwarded callback. It is not null-checked, so a null delegate only fails
     * with a NullPointerException when the first posted Runnable runs on the main thread.
     */
    private PosManagerDelegate delegate;
    /**
     * Bound to the main looper, so posted Runnables run on the main thread whatever thread the
     * callback came from.
     */
    private Handler handler;

    /**
     * The context is used only to reach its main looper and is not kept.
     */
    public UiThreadDelegate(Context context, PosManagerDelegate delegate) {
        super();
        this.delegate = delegate;
        this.handler = new Handler(context.getMainLooper());
    }

    @Override
    public void onScannerResult(final BluetoothDevice device) {
        // post only queues the work. The log line and the forward both happen later on the main
        // thread, so the caller's thread is never blocked by the wrapped delegate.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // device.toString() is called directly, so a null device throws here, before the
                // delegate is ever called.
                logger.debug("onScannerResult -> " + device.toString());
                delegate.onScannerResult(device);
            }
        });
    }

    @Override
    public void onDeviceConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onDeviceConnected -> ");
                delegate.onDeviceConnected();
            }
        });
    }

    @Override
    public void onDeviceDisConnected() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onDeviceDisConnected -> ");
                delegate.onDeviceDisConnected();
            }
        });
    }

    @Override
    public void onGetDeviceInfo(final DeviceInfoEntity info) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Like onScannerResult, a null info throws in toString and the callback is never
                // forwarded.
                logger.debug("onGetDeviceInfo -> " + info.toString());
                delegate.onGetDeviceInfo(info);
            }
        });
    }

    @Override
    public void onGetTransportSessionKey(final String data) {
        // The key string is held by the Runnable until it runs and is passed on unchanged.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // the session key itself is not logged
                logger.debug("onGetTransportSessionKey -> ");
                delegate.onGetTransportSessionKey(data);
            }
        });
    }


    @Override
    public void onUpdateMasterKeySuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onUpdateMasterKeySuccess -> ");
                delegate.onUpdateMasterKeySuccess();
            }
        });
    }

    @Override
    public void onUpdateWorkingKeySuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onUpdateWorkingKeySuccess -> ");
                delegate.onUpdateWorkingKeySuccess();
            }
        });
    }

    @Override
    public void onAddAidSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onAddAidSuccess -> ");
                delegate.onAddAidSuccess();
            }
        });
    }

    @Override
    public void onAddRidSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onAddRidSuccess -> ");
                delegate.onAddRidSuccess();
            }
        });
    }

    @Override
    public void onGetCardNumber(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // the card number itself is not logged
                logger.debug("onGetCardNumber -> ");
                // The number reaches the delegate exactly as received.
                delegate.onGetCardNumber(data);
            }
        });
    }

    @Override
    public void onGetDeviceBattery(final boolean flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // A boolean concatenates to "true" or "false", so this log line cannot throw.
                logger.debug("onGetDeviceBattery -> " + flag);
                delegate.onGetDeviceBattery(flag);
            }
        });
    }

    @Override
    public void onDetachedIC(final ModuleType moduleType) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // String concatenation turns a null moduleType into "null" rather than throwing,
                // so the forward still runs.
                logger.debug("onGetCardNumber -> " + moduleType);
                delegate.onDetachedIC(moduleType);
            }
        });
    }

    @Override
    public void onGetReadCardInfo(final CardInfoEntity cardInfo) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Unlike the concatenations below, a null cardInfo throws here and the delegate is
                // skipped.
                logger.debug("onGetReadCardInfo -> " + cardInfo.toString());
                delegate.onGetReadCardInfo(cardInfo);
            }
        });
    }

    @Override
    public void onGetReadInputInfo(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The data is concatenated, not toString-called, so null is logged as "null" and
                // still forwarded.
                logger.debug("onGetReadInputInfo -> " + data);
                delegate.onGetReadInputInfo(data);
            }
        });
    }

    @Override
    public void onGetICCardWriteback(final boolean flag) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onGetICCardWriteback -> " + flag);
                delegate.onGetICCardWriteback(flag);
            }
        });
    }

    @Override
    public void onCancelReadCard() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onCancelReadCard -> ");
                delegate.onCancelReadCard();
            }
        });
    }

    @Override
    public void onGetCalcMacResult(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The result string is logged in full before it is forwarded.
                logger.debug("onGetCalcMacResult -> " + data);
                delegate.onGetCalcMacResult(data);
            }
        });
    }

    @Override
    public void onUpdateFirmwareProcess(final float progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The float is logged exactly as received. This class neither checks nor scales
                // it.
                logger.debug("onUpdateFirmwareProcess -> " + progress);
                delegate.onUpdateFirmwareProcess(progress);
            }
        });
    }

    @Override
    public void onUpdateFirmwareSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onUpdateFirmwareSuccess -> ");
                delegate.onUpdateFirmwareSuccess();
            }
        });
    }

    @Override
    public void onGenerateQRCodeSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onGenerateQRCodeSuccess -> ");
                delegate.onGenerateQRCodeSuccess();
            }
        });
    }

    @Override
    public void onSetTransactionInfoSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Success callbacks without arguments only log a fixed tag and forward.
                logger.debug("onSetTransactionInfoSuccess -> ");
                delegate.onSetTransactionInfoSuccess();
            }
        });
    }

    @Override
    public void onGetTransactionInfoSuccess(final String data) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onGetTransactionInfoSuccess -> " + data);
                delegate.onGetTransactionInfoSuccess(data);
            }
        });
    }

    @Override
    public void onDisplayTextOnScreenSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("onDisplayTextOnScreenSuccess -> ");
                delegate.onDisplayTextOnScreenSuccess();
            }
        });
    }

    @Override
    public void onReceiveErrorCode(final int errorCode, final String data) {
        // Both values are captured, so the delegate sees the same pair even if the caller reuses
        // its variables.
        handler.post(new Runnable() {
            @Override
            public void run() {
                // For example, errorCode 5 with data "x" is logged as "onReceiveErrorCode ->
                // 5(x)".
                logger.debug("onReceiveErrorCode -> " + errorCode + "(" + data + ")");
                delegate.onReceiveErrorCode(errorCode, data);
            }
        });
    }

}
