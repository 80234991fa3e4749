/*
 * Entry point for Android code that talks to the card reader. Each operation wraps its arguments
 * in a request object and hands it to the ReaderCore obtained in the constructor through
 * sendCommand. Each request gets the caller's callback as errorListener plus a type-specific
 * result slot, so one callback object receives either the error or the result. Only connect runs
 * on its own thread and posts its outcome to the main looper; the other methods return once
 * sendCommand returns. The key-loading helpers adapt KeyErrorCallback to narrower success
 * callbacks.
 */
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
import com.fennevia.xms.mpos.reader.core.command.data.AuthResultRequest;
import com.fennevia.xms.mpos.reader.core.command.data.CommandFrame;
import com.fennevia.xms.mpos.reader.core.command.data.KeyInfo;
import com.fennevia.xms.mpos.reader.core.command.data.KeyLoadRequest;
import com.fennevia.xms.mpos.reader.core.command.data.OnlineResult;
import com.fennevia.xms.mpos.reader.core.command.data.OnlineResultRequest;
import com.fennevia.xms.mpos.reader.core.command.data.PinData;
import com.fennevia.xms.mpos.reader.core.command.data.ResponseRequest;
import com.fennevia.xms.mpos.reader.core.command.data.TextRequest;
import com.fennevia.xms.mpos.reader.command.terminal.TerminalInfoCommand;

import java.util.List;

public class ReaderClient {

    /**
     * Set once in the constructor and used by every method. This client keeps no other state.
     */
    private ReaderCore core = null;

    public ReaderClient(Context context) {
        core = ReaderCore.getInstance(context);
    }

    /**
     * Synchronized on this client, as are reset, connect, loadMacKey and sendText; the other
     * methods take no lock.
     */
    public synchronized void disconnect() {
        core.disconnect();
    }

    /**
     * Cancels the exchange in progress in the core, without disconnecting.
     */
    public synchronized void reset() {
        core.cancelExchange();
    }

    public boolean isConnected() {
        return core.isConnected();
    }

    /**
     * The lock is held only while the thread is created and started, so core.connect runs after
     * this method has returned. A null listener throws on the main thread when the outcome is
     * posted.
     */
    public synchronized void connect(final DeviceInfo2 device, final ConnectListener listener) {


        Log.e(getClass().getSimpleName(), "lib ver = " + getLibVersion());

        new Thread() {
            @Override
            public void run() {
                // Runs on the worker thread, not the caller's, so the caller does not wait on the
                // connection attempt.
                boolean flag = core.connect(device);
                if (flag) {
                    // Posting to the main looper makes both listener methods run on the UI thread,
                    // whichever thread called connect.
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
        // Both fields must be set: errorListener is the general slot, used for errors, while
        // infoCallback gets the result.
        cmd.errorListener = callback;
        cmd.infoCallback = callback;
        core.sendCommand(cmd);
    }

    /**
     * The amount, timeout and notifyContent go into the command as they are, with notifyContent
     * stored as receiptText. The one callback receives errors, transaction data and the type of
     * the card that was read.
     */
    public void startTransaction(CardType cardType, String amount, String notifyContent, int timeOut, TransactionCallback callback) {

        TransactionCommand cmd = new TransactionCommand();

        cmd.timeout = timeOut;
        cmd.receiptText = notifyContent;
        cmd.amount = amount;

        cmd.cardType = cardType;

        cmd.errorListener = callback;
        cmd.transactionCallback = callback;

        core.sendCommand(cmd);

    }

    /**
     * Used directly and by loadMasterKey. The same callback fills both the error slot and the
     * success slot, so it gets either onError or onKeyLoaded. keyIndex and version are boxed Byte
     * values, stored on the request as given.
     */
    public void loadKey(KeyKind keyKind,  Byte keyIndex, Byte version, byte[] key, final KeyErrorCallback callback) {
        KeyLoadRequest req = new KeyLoadRequest();
        req.data = key;
        req.keyIndex = keyIndex;
        req.keyVersion = version;

        req.keyType = keyKind;
        req.errorListener = callback;
        req.callback = callback;
        core.sendCommand(req);
    }

    /**
     * errorListener holds the caller's SuccessCallback, while callback holds an adapter that
     * forwards onError and turns onKeyLoaded into onSuccess. loadPinKey and loadMacKey follow the
     * same pattern with their own success methods. A null KeyInfo throws here before anything is
     * sent.
     */
    public void loadTdkKey(KeyInfo tdk, final SuccessCallback callback) {
        KeyLoadRequest req = new KeyLoadRequest();
        req.data = tdk.getKey();
        req.keyIndex = tdk.getIndex();
        req.keyVersion = tdk.getVersion();
        req.keyType = KeyKind.TDK_KEY;
        req.errorListener = callback;
        req.callback = new KeyErrorCallback() {
            @Override
            public void onError(int error, String msg) {
                callback.onError(error, msg);
            }

            @Override
            public void onKeyLoaded() {
                callback.onSuccess();
            }
        };
        core.sendCommand(req);
    }

    public void loadPinKey(KeyInfo pin, final PinKeyCallback callback) {
        KeyLoadRequest req = new KeyLoadRequest();
        req.data = pin.getKey();
        req.keyIndex = pin.getIndex();
        req.keyVersion = pin.getVersion();
        req.keyType = KeyKind.PIN_KEY;
        req.errorListener = callback;
        req.callback = new KeyErrorCallback() {
            @Override
            public void onError(int error, String msg) {
                callback.onError(error, msg);
            }

            @Override
            public void onKeyLoaded() {
                callback.onPinKeyLoaded();
            }
        };
        core.sendCommand(req);
    }

    /**
     * Same as loadPinKey, except that it is synchronized and the adapter maps onKeyLoaded to
     * onMacKeyLoaded.
     */
    public synchronized void loadMacKey(KeyInfo mac, final MacKeyCallback callback) {
        KeyLoadRequest req = new KeyLoadRequest();
        req.data = mac.getKey();
        req.keyIndex = mac.getIndex();
        req.keyVersion = mac.getVersion();
        req.keyType = KeyKind.MAC_KEY;
        req.errorListener = callback;
        req.callback = new KeyErrorCallback() {
            @Override
            public void onError(int error, String msg) {
                callback.onError(error, msg);
            }

            @Override
            public void onKeyLoaded() {
                callback.onMacKeyLoaded();
            }
        };
        core.sendCommand(req);
    }

    /**
     * Goes through loadKey with the version fixed at 0. Both slots therefore hold the adapter,
     * which forwards errors to the caller's onError.
     */
    public void loadMasterKey(Byte keyindex, byte[] key, final MasterKeyCallback callback) {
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

    /**
     * Sets fullCardData to true and fills cardDataCallback, whose onCardData takes account, expiry
     * date, service code and serial number.
     */
    public void startCardRead(SessionParams sp, final CardDataCallback callback) {

        CardReadCommand cmd = new CardReadCommand();
        cmd.fullCardData = true;
        cmd.sessionParams = sp;

        cmd.errorListener = callback;

        cmd.cardDataCallback = callback;

        core.sendCommand(cmd);
    }

    /**
     * Differs from startCardRead only in setting fullCardData to false and filling
     * trackDataCallback, which takes the three track strings.
     */
    public void startCardReadAsync(SessionParams sp, final TrackDataCallback callback) {

        CardReadCommand cmd = new CardReadCommand();
        cmd.fullCardData = false;
        cmd.sessionParams = sp;

        cmd.errorListener = callback;

        cmd.trackDataCallback = callback;

        core.sendCommand(cmd);
    }

    /**
     * Sends a StatusQueryCommand; the answer comes back as a string through onPinKey.
     */
    public void queryDevice(PinKeyDataCallback callback) {

        StatusQueryCommand cmd = new StatusQueryCommand();
        cmd.errorListener = callback;

        cmd.pinKeyDataCallback = callback;
        core.sendCommand(cmd);
    }
    /**
     * The reply to the OnlineResultRequest arrives as raw bytes through onByteResult.
     */
    public void sendOnlineResult(OnlineResult r, ByteResultCallback callback) {
        OnlineResultRequest cmd = new OnlineResultRequest();
        cmd.info = r;

        cmd.errorListener = callback;
        cmd.callback = callback;
        core.sendCommand(cmd);
    }

    /**
     * Sends the PinData in an AuthResultRequest; the reply arrives as a string through onKey.
     */
    public void sendAuthResult(PinData authandissue, KeyDataCallback callback) {
        AuthResultRequest cmd = new AuthResultRequest();
        cmd.pinInfo = authandissue;

        cmd.errorListener = callback;

        cmd.callback = callback;
        core.sendCommand(cmd);
    }

    /**
     * Wraps a prepared CommandFrame, such as one from CommandFactory.buildCommand, in a
     * ResponseRequest. The reply comes back as bytes through onBytes.
     */
    public void sendResponse(CommandFrame callerCmd, ByteDataCallback callback) {
        ResponseRequest cmd = new ResponseRequest();
        cmd.info = callerCmd;

        cmd.errorListener = callback;
        cmd.callback = callback;
        core.sendCommand(cmd);
    }

    /**
     * Sends the parameters as a PaymentCommand; a CardSelectResult comes back through
     * onCommandResult.
     */
    public void sendCommand(TransactionParams control, ResultCallback callback) {
        PaymentCommand cmd = new PaymentCommand();
        cmd.params = control;

        cmd.errorListener = callback;
        cmd.listener = callback;
        core.sendCommand(cmd);
    }

    /**
     * Sends the TLV list in a CardVerifyCommand; a CardAuthResult comes back through
     * onBatchResult.
     */
    public void sendBatch(List<TlvEntry> batch, BatchCallback callback) {
        CardVerifyCommand cmd = new CardVerifyCommand();
        cmd.batch = batch;

        cmd.errorListener = callback;

        cmd.listener = callback;
        core.sendCommand(cmd);
    }

    /**
     * Sends the ResultHolder in an EmvDecisionCommand; an EmvDecisionResult comes back through
     * onCardResult.
     */
    public void queryCardStatus(ResultHolder cardRes, CardResultCallback callback) {
        EmvDecisionCommand cmd = new EmvDecisionCommand();
        cmd.resultHolder = cardRes;

        cmd.errorListener = callback;

        cmd.listener = callback;
        core.sendCommand(cmd);
    }

    /**
     * Sends the TradeRequest in a TradeQueryCommand; a QueryResult comes back through
     * onCardStatus.
     */
    public void sendDataMessage(TradeRequest tr, CardStatusCallback callback) {
        TradeQueryCommand cmd = new TradeQueryCommand();

        cmd.tradeRequest = tr;
        cmd.errorListener = callback;
        cmd.listener = callback;

        core.sendCommand(cmd);
    }

    /**
     * Sends the text as a TextRequest's payload; a TusnInfo comes back through onResult.
     */
    public synchronized void sendText(String message, DataCallback callback) {
        TextRequest cmd = new TextRequest();
        cmd.payload = message;

        cmd.callback = callback;
        cmd.errorListener = callback;
        core.sendCommand(cmd);
    }

    /**
     * Returns a fixed string built into this class, not a value read from the device. connect logs
     * it.
     */
    public static String getLibVersion() {
        return "Kernel_V2.0.1_20160712";
    }


}
