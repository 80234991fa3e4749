/*
 * Declares the callback types that ReaderClient attaches to its requests, plus the enums they
 * share. Every callback interface here except ConnectListener extends ErrorCallback. One object
 * can therefore act both as a request's error listener and as the receiver of that request's own
 * result method, which is how ReaderClient wires them. Results range from strings and byte arrays
 * to EMV result objects, TUSN data and terminal info.
 */
package com.fennevia.xms.mpos.reader.client;

import com.fennevia.xms.mpos.reader.emv.result.CardAuthResult;
import com.fennevia.xms.mpos.reader.emv.result.CardSelectResult;
import com.fennevia.xms.mpos.reader.emv.result.EmvDecisionResult;
import com.fennevia.xms.mpos.reader.emv.result.QueryResult;
import com.fennevia.xms.mpos.reader.core.command.data.TusnInfo;
import com.fennevia.xms.mpos.reader.command.terminal.TerminalInfo;

public interface ReaderCallbacks {

    /**
     * The possible outcomes of an offline decision: approve, refuse, go online, TURN_PAYOFF or
     * failure.
     */
    public enum OfflineResult {
        OFFLINE_APPROVE,
        OFFLINE_REFUSE,
        TURN_ONLINE,
        TURN_PAYOFF,
        FAILURE
    }

    public interface TrackDataCallback extends ErrorCallback {
        public void onTrackData(String track1, String track2, String track3);
    }

    public interface CardDataCallback extends ErrorCallback {
        public void onCardData(String account, String expDate,
                               String serviceCode, String serialNumber);
    }

    public interface ByteDataCallback extends ErrorCallback {
        void onBytes(byte[] out);
    }

    public interface SuccessCallback extends ErrorCallback {
        void onSuccess();
    }

    public interface PinKeyCallback extends ErrorCallback {
        void onPinKeyLoaded();
    }

    public interface MacKeyCallback extends ErrorCallback {
        void onMacKeyLoaded();
    }

    public interface MasterKeyCallback extends ErrorCallback {
        void onMasterKeyLoaded();
    }

    /**
     * Despite its name, this carries both the success call onKeyLoaded and the error path from
     * ErrorCallback.
     */
    public interface KeyErrorCallback extends ErrorCallback {
        void onKeyLoaded();
    }

    public interface KeyDataCallback extends ErrorCallback {
        void onKey(String key);
    }

    public interface PinKeyDataCallback extends ErrorCallback {
        void onPinKey(String pinKey);
    }

    public interface InfoCallback extends ErrorCallback {
        void onInfo(TerminalInfo terminalInfo);
    }

    public interface ByteResultCallback extends ErrorCallback {
        void onByteResult(byte[] out);
    }

    /**
     * The only callback here without the error path. ReaderClient.connect reports its outcome only
     * through these two methods, each posted to the main thread.
     */
    public interface ConnectListener {
        public void onConnected();

        public void onConnectFailed();
    }

    public interface DataCallback extends ErrorCallback {
        public void onResult(TusnInfo result);
    }

    public interface ResultCallback extends ErrorCallback {
        void onCommandResult(CardSelectResult result);
    }

    public interface BatchCallback extends ErrorCallback {
        void onBatchResult(CardAuthResult result);
    }

    public interface CardResultCallback extends ErrorCallback {
        void onCardResult(EmvDecisionResult result);
    }

    public interface CardStatusCallback extends ErrorCallback {
        void onCardStatus(QueryResult result);
    }

    /**
     * Has the same four kinds as ReaderTypes.KeyType plus Session_KEY. ReaderClient sets this
     * enum, not KeyType, as the key type on load requests.
     */
    public enum KeyKind {
        MASTER_KEY, PIN_KEY, MAC_KEY, TDK_KEY, Session_KEY
    }

    public interface TransactionCallback extends ErrorCallback {
        void onTransactionData(String data);

        void onCardType(ReadCardType type);
    }

    /**
     * How a single card was actually read. It is stored in CardInfo and passed to
     * TransactionCallback.onCardType.
     */
    public static enum ReadCardType {
        MAGNETIC_CARD,

        IC_CARD,

        RF_CARD,
    }

    /**
     * The value startTransaction stores as the command's cardType. Unlike ReadCardType it has
     * combined values such as MAGNETIC_IC_CARD and MAGNETIC_IC_CARD_RFCARD.
     */
    public static enum CardType {
        MAGNETIC_CARD,
        IC_CARD,
        MAGNETIC_IC_CARD,
        RF_CARD,
        MAGNETIC_IC_CARD_RFCARD,
    }

}
