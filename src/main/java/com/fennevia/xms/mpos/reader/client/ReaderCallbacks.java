package com.fennevia.xms.mpos.reader.client;

import com.fennevia.xms.mpos.reader.emv.result.CardAuthResult;
import com.fennevia.xms.mpos.reader.emv.result.CardSelectResult;
import com.fennevia.xms.mpos.reader.emv.result.EmvDecisionResult;
import com.fennevia.xms.mpos.reader.emv.result.QueryResult;
import com.fennevia.xms.mpos.reader.client.command.exchange.TextResult;
import com.fennevia.xms.mpos.reader.command.terminal.TerminalInfo;

public interface ReaderCallbacks {

    /**
     * Outcome of offline card processing, from approval or refusal to going online or failing.
     */
    public enum OfflineResult {
        OFFLINE_APPROVE,
        OFFLINE_REFUSE,
        TURN_ONLINE,
        TURN_PAYOFF,
        FAILURE
    }

    /**
     * The three track strings arrive in a single call.
     */
    public interface TrackDataCallback extends BaseCallback {
        public void onTrackData(String track1, String track2, String track3);
    }

    public interface CardDataCallback extends BaseCallback {
        public void onCardData(String account, String expDate,
                               String serviceCode, String serialNumber);
    }

    public interface ByteDataCallback extends BaseCallback {
        void onBytes(byte[] out);
    }

    public interface SuccessCallback extends BaseCallback {
        void onSuccess();
    }

    public interface PinKeyCallback extends BaseCallback {
        void onPinKeyLoaded();
    }

    public interface MacKeyCallback extends BaseCallback {
        void onMacKeyLoaded();
    }

    public interface MasterKeyCallback extends BaseCallback {
        void onMasterKeyLoaded();
    }

    /**
     * Despite its name, this carries both the success call onKeyLoaded and the error path from
     * BaseCallback.
     */
    public interface KeyErrorCallback extends BaseCallback {
        void onKeyLoaded();
    }

    public interface KeyDataCallback extends BaseCallback {
        void onKey(String key);
    }

    public interface PinKeyDataCallback extends BaseCallback {
        void onPinKey(String pinKey);
    }

    public interface InfoCallback extends BaseCallback {
        void onInfo(TerminalInfo terminalInfo);
    }

    public interface ByteResultCallback extends BaseCallback {
        void onByteResult(byte[] out);
    }

    public interface ConnectListener {
        public void onConnected();

        public void onConnectFailed();
    }

    public interface DataCallback extends BaseCallback {
        public void onResult(TextResult result);
    }

    public interface ResultCallback extends BaseCallback {
        void onCommandResult(CardSelectResult result);
    }

    public interface BatchCallback extends BaseCallback {
        void onBatchResult(CardAuthResult result);
    }

    public interface CardResultCallback extends BaseCallback {
        void onCardResult(EmvDecisionResult result);
    }

    public interface CardStatusCallback extends BaseCallback {
        void onCardStatus(QueryResult result);
    }

    /**
     * Lists the same kinds as ReaderTypes.KeyType plus Session_KEY; ReaderClient loads keys using
     * this enum.
     */
    public enum KeyKind {
        MASTER_KEY, PIN_KEY, MAC_KEY, TDK_KEY, Session_KEY
    }

    public interface TransactionCallback extends BaseCallback {
        void onTransactionData(String data);

        void onCardType(ReadCardType type);
    }

    /**
     * The interface through which a card was actually read; unlike CardType it has no combined
     * values.
     */
    public static enum ReadCardType {
        MAGNETIC_CARD,

        IC_CARD,

        RF_CARD,
    }

    /**
     * Combined values such as MAGNETIC_IC_CARD_RFCARD let one request accept more than one
     * interface.
     */
    public static enum CardType {
        MAGNETIC_CARD,
        IC_CARD,
        MAGNETIC_IC_CARD,
        RF_CARD,
        MAGNETIC_IC_CARD_RFCARD,
    }

}
