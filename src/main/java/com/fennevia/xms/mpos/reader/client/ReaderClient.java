package com.fennevia.xms.mpos.reader.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.teltalor.het.comm.api.DeviceInfo2;
import com.fennevia.xms.tlv.TlvEntry;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.BatchCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ByteDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ByteResultCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.CardDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.CardResultCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.CardStatusCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.CardType;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ConnectListener;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.DataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.InfoCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.KeyDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.KeyErrorCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.KeyKind;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.MacKeyCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.MasterKeyCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.PinKeyCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.PinKeyDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.ResultCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.SuccessCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.TrackDataCallback;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks.TransactionCallback;
import com.fennevia.xms.mpos.reader.command.card.CardReadCommand;
import com.fennevia.xms.mpos.reader.command.card.SessionParams;
import com.fennevia.xms.mpos.reader.command.card.StatusQueryCommand;
import com.fennevia.xms.mpos.reader.command.card.TransactionCommand;
import com.fennevia.xms.mpos.reader.emv.result.CardVerifyCommand;
import com.fennevia.xms.mpos.reader.emv.result.EmvDecisionCommand;
import com.fennevia.xms.mpos.reader.emv.result.PaymentCommand;
import com.fennevia.xms.mpos.reader.emv.result.ResultHolder;
import com.fennevia.xms.mpos.reader.emv.result.TradeQueryCommand;
import com.fennevia.xms.mpos.reader.emv.result.TradeRequest;
import com.fennevia.xms.mpos.reader.emv.result.TransactionParams;
import com.fennevia.xms.mpos.reader.client.command.exchange.AuthResult;
import com.fennevia.xms.mpos.reader.client.command.exchange.AuthResultCommand;
import com.fennevia.xms.mpos.reader.client.command.exchange.CommandFrame;
import com.fennevia.xms.mpos.reader.client.command.exchange.KeyInfo;
import com.fennevia.xms.mpos.reader.client.command.exchange.KeyLoadRequest;
import com.fennevia.xms.mpos.reader.client.command.exchange.OnlineResult;
import com.fennevia.xms.mpos.reader.client.command.exchange.OnlineResultCommand;
import com.fennevia.xms.mpos.reader.client.command.exchange.ResponseCommand;
import com.fennevia.xms.mpos.reader.client.command.exchange.TextCommand;
import com.fennevia.xms.mpos.reader.command.terminal.TerminalInfoCommand;

import java.util.List;

/**
 * Thin front end: each call fills a command object, sets both its general and its typed callback,
 * and hands it to the shared ReaderCore.
 */
public class ReaderClient {

    private ReaderCore core = null;

    public ReaderClient(Context context) {
        // The core comes from getInstance, so every client built from the same context may share
        // one connection.
        core = ReaderCore.getInstance(context);
    }

    public synchronized void disconnect() {
        core.disconnect();
    }

    public synchronized void reset() {
        core.reset();
    }

    public boolean isConnected() {
        return core.isConnected();
    }

    /**
     * Returns at once; the connection attempt runs on a new thread, and the listener is always
     * called back on the main looper.
     */
    public synchronized void connect(final DeviceInfo2 device, final ConnectListener listener) {


        Log.e(getClass().getSimpleName(), "lib ver = " + getLibVersion());

        new Thread() {
            @Override
            public void run() {
                // A blocking call, so it must stay off the main thread.
                boolean flag = core.connect(device);
                if (flag) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            listener.onConnected();
                        }
                    });
                } else {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        public void run() {
                            listener.onConnectFailed();
                        }
                    });
                }
            }
        }.start();

    }

    public void queryInfo(InfoCallback callback) {
        TerminalInfoCommand cmd = new TerminalInfoCommand();
        // Both fields must be set: callback is the general slot, probably used for errors, while
        // infoCallback gets the result.
        cmd.callback = callback;
        cmd.infoCallback = callback;
        core.execute(cmd);
    }

    public void startTransaction(CardType cardType, String amount, String notifyContent, int timeOut, TransactionCallback callback) {

        TransactionCommand cmd = new TransactionCommand();

        cmd.timeout = timeOut;
        cmd.notifyContent = notifyContent;
        cmd.amount = amount;

        cmd.cardType = cardType;

        cmd.callback = callback;
        cmd.transactionCallback = callback;

        core.execute(cmd);

    }

    /**
     * keyIndex and version are boxed Byte values and are passed on unchecked, null included.
     */
    public void loadKey(KeyKind keyKind,  Byte keyIndex, Byte version, byte[] key, final KeyErrorCallback callback) {
        KeyLoadRequest req = new KeyLoadRequest();
        req.key = key;
        req.keyIndex = keyIndex;
        req.version = version;

        req.keyKind = keyKind;
        req.callback = callback;
        req.keyLoadCallback = callback;
        core.execute(req);
    }

    public void loadTdkKey(KeyInfo tdk, final SuccessCallback callback) {
        KeyLoadRequest req = new KeyLoadRequest();
        req.key = tdk.getKey();
        req.keyIndex = tdk.getKeyIndex();
        req.version = tdk.getVersion();
        req.keyKind = KeyKind.TDK_KEY;
        req.callback = callback;
        // Adapts the generic key-loaded callback so the caller sees onSuccess; errors are passed
        // through unchanged.
        req.keyLoadCallback = new KeyErrorCallback() {
            @Override
            public void onError(int error, String msg) {
                callback.onError(error, msg);
            }

            @Override
            public void onKeyLoaded() {
                callback.onSuccess();
            }
        };
        core.execute(req);
    }

    public void loadPinKey(KeyInfo pin, final PinKeyCallback callback) {
        KeyLoadRequest req = new KeyLoadRequest();
        req.key = pin.getKey();
        req.keyIndex = pin.getKeyIndex();
        req.version = pin.getVersion();
        req.keyKind = KeyKind.PIN_KEY;
        req.callback = callback;
        // Same adapter pattern as above, turning onKeyLoaded into onPinKeyLoaded.
        req.keyLoadCallback = new KeyErrorCallback() {
            @Override
            public void onError(int error, String msg) {
                callback.onError(error, msg);
            }

            @Override
            public void onKeyLoaded() {
                callback.onPinKeyLoaded();
            }
        };
        core.execute(req);
    }

    /**
     * Unlike loadTdkKey and loadPinKey, this method is synchronized on the client.
     */
    public synchronized void loadMacKey(KeyInfo mac, final MacKeyCallback callback) {
        KeyLoadRequest req = new KeyLoadRequest();
        req.key = mac.getKey();
        req.keyIndex = mac.getKeyIndex();
        req.version = mac.getVersion();
        req.keyKind = KeyKind.MAC_KEY;
        req.callback = callback;
        req.keyLoadCallback = new KeyErrorCallback() {
            @Override
            public void onError(int error, String msg) {
                callback.onError(error, msg);
            }

            @Override
            public void onKeyLoaded() {
                callback.onMacKeyLoaded();
            }
        };
        core.execute(req);
    }

    public void loadMasterKey(Byte keyindex, byte[] key, final MasterKeyCallback callback) {
        // A master key is always loaded with version 0.
        loadKey(KeyKind.MASTER_KEY, keyindex, (byte) 0, key,
                new KeyErrorCallback() {
                    @Override
                    public void onError(int error, String msg) {
                        callback.onError(error, msg);
                    }

                    @Override
                    public void onKeyLoaded() {
                        callback.onMasterKeyLoaded();
                    }
                });
    }

    public void startCardRead(SessionParams sp, final CardDataCallback callback) {

        CardReadCommand cmd = new CardReadCommand();
        // When true, the card read reports parsed card data through cardDataCallback.
        cmd.readCardData = true;
        cmd.sessionParams = sp;

        cmd.callback = callback;

        cmd.cardDataCallback = callback;

        core.execute(cmd);
    }

    public void startCardReadAsync(SessionParams sp, final TrackDataCallback callback) {

        CardReadCommand cmd = new CardReadCommand();
        // When false, the raw tracks go to trackDataCallback instead of parsed fields.
        cmd.readCardData = false;
        cmd.sessionParams = sp;

        cmd.callback = callback;

        cmd.trackDataCallback = callback;

        core.execute(cmd);
    }

    public void queryDevice(PinKeyDataCallback callback) {

        StatusQueryCommand cmd = new StatusQueryCommand();
        cmd.callback = callback;

        cmd.pinKeyDataCallback = callback;
        core.execute(cmd);
    }
    public void sendOnlineResult(OnlineResult r, ByteResultCallback callback) {
        OnlineResultCommand cmd = new OnlineResultCommand();
        cmd.onlineResult = r;

        cmd.callback = callback;
        cmd.byteResultCallback = callback;
        core.execute(cmd);
    }

    public void sendAuthResult(AuthResult authandissue, KeyDataCallback callback) {
        AuthResultCommand cmd = new AuthResultCommand();
        cmd.authResult = authandissue;

        cmd.callback = callback;

        cmd.keyDataCallback = callback;
        core.execute(cmd);
    }

    public void sendResponse(CommandFrame callerCmd, ByteDataCallback callback) {
        ResponseCommand cmd = new ResponseCommand();
        cmd.frame = callerCmd;

        cmd.callback = callback;
        cmd.byteDataCallback = callback;
        core.execute(cmd);
    }

    public void sendCommand(TransactionParams control, ResultCallback callback) {
        PaymentCommand cmd = new PaymentCommand();
        cmd.transactionParams = control;

        cmd.callback = callback;
        cmd.resultCallback = callback;
        core.execute(cmd);
    }

    /**
     * The batch argument is not attached to the command, so only the callback reaches the core.
     */
    public void sendBatch(List<TlvEntry> batch, BatchCallback callback) {
        CardVerifyCommand cmd = new CardVerifyCommand();

        cmd.callback = callback;

        cmd.batchCallback = callback;
        core.execute(cmd);
    }

    public void queryCardStatus(ResultHolder cardRes, CardResultCallback callback) {
        EmvDecisionCommand cmd = new EmvDecisionCommand();
        cmd.resultHolder = cardRes;

        cmd.callback = callback;

        cmd.cardResultCallback = callback;
        core.execute(cmd);
    }

    public void sendDataMessage(TradeRequest tr, CardStatusCallback callback) {
        TradeQueryCommand cmd = new TradeQueryCommand();

        cmd.tradeRequest = tr;
        cmd.callback = callback;
        cmd.cardStatusCallback = callback;

        core.execute(cmd);
    }

    public synchronized void sendText(String message, DataCallback callback) {
        TextCommand cmd = new TextCommand();
        cmd.text = message;

        cmd.dataCallback = callback;
        cmd.callback = callback;
        core.execute(cmd);
    }

    public static String getLibVersion() {
        // Returns a fixed string; the connect method writes it to the log.
        return "Kernel_V2.0.1_20160712";
    }


}
