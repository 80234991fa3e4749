/*
 * Wraps a Newland device executor in a singleton that the app may call from any thread. The device
 * info, working key, card read and MAC calls each queue a job on a thread pool. The job checks
 * that the volatile device is alive, works the reader's modules, and reports to the delegate,
 * which getInstance wraps in UiThreadDelegate; any exception becomes onReceiveErrorCode through
 * report. A card read is carried by a CardRead. Its start method handles a swipe itself and hands
 * a chip card to the EMV kernel, which calls back into it. cancelTrade and disconnectDevice act at
 * once on the caller's thread.
 */
package com.mpos.sdk;

import android.content.Context;

import com.e.callback.UiThreadDelegate;
import com.newland.depend.PosManagerDelegate;
import com.newland.depend.TransferListener;
import com.newland.depend.entity.CardInfoEntity;
import com.newland.depend.entity.CardReadEntity;
import com.newland.depend.entity.DeviceInfoEntity;
import com.newland.me.devicecmd.DeviceStatus;
import com.newland.me.module.cardreader.CardReaderModule;
import com.newland.me.module.emv.CommonEmvModule;
import com.newland.me.module.iccard.ICCardModuleImpl;
import com.newland.me.module.keyboard.KeyboardModule;
import com.newland.me.module.lcd.LcdModule;
import com.newland.me.module.pin.PinInputModule;
import com.newland.me.module.security.SecurityModuleImpl;
import com.newland.me.module.swiper.SwiperModule;
import com.newland.mtype.BatteryInfoResult;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.Module;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.ble.BleConnParams;
import com.newland.mtypex.ble.BleDeviceConnector;
import com.newland.mtypex.bluetooth.adapter.listener.ConnChangeListener;
import com.newland.mtypex.executor.DeviceExecutor;

import java.math.BigDecimal;
import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * The Newland ME30/ME32 reader SDK as NewLandPosAdapter drives it. It connects to the reader over
 * BLE, runs each job on the reader's modules on a worker thread and reports every result to the
 * PosManagerDelegate, on the main thread.
 * <p>
 * Keys: the main key is at index 1; the PIN, MAC and data working keys are loaded under it at
 * indexes 1, 2 and 3. A card read opens the swiper and the chip slot; a swiped card is read with
 * its tracks encrypted under the data key, a chip card through the EMV kernel, and then the PIN is
 * entered on the reader's keypad.
 */
public class NewLandSdk {

    static final int MAIN_KEY_INDEX = 1;
    static final int PIN_KEY_INDEX = 1;
    static final int MAC_KEY_INDEX = 2;
    static final int DATA_KEY_INDEX = 3;
    /**
     * Passed to BleConnParams as the connect timeout, in milliseconds.
     */
    private static final long CONNECT_TIMEOUT_MS = 10000;
    /**
     * The longest PIN that enterPin lets the keypad take.
     */
    private static final int PIN_MAX_LENGTH = 6;

    private static NewLandSdk instance;

    private Context context;
    /**
     * A cached pool uses an idle thread or starts a new one for each job. Jobs therefore are not
     * serialized: two calls made close together can work the reader at the same time.
     */
    private final ExecutorService worker = Executors.newCachedThreadPool();
    private volatile PosManagerDelegate delegate;
    /**
     * Set by the connect job and cleared by disconnectDevice or by the link listener. It is
     * volatile because worker threads, the caller and the listener all read it.
     */
    private volatile ReaderDevice device;
    /**
     * Set while a chip read runs, so that cancelTrade can stop the kernel. It is cleared when the
     * kernel is cancelled or hands the card data over in onRequestOnline.
     */
    private volatile EmvTransController emvController;

    private NewLandSdk(Context context) {
        this.context = context;
    }

    /** The SDK; each call hands it the context and the delegate that gets its results from then on. */
    public static synchronized NewLandSdk getInstance(Context context, PosManagerDelegate delegate) {
        if (instance == null) {
            instance = new NewLandSdk(context.getApplicationContext());
        }
        // Keeps the application context rather than the caller's context. Each call also replaces
        // the delegate, so results from then on go to the latest caller.
        instance.context = context.getApplicationContext();
        instance.delegate = new UiThreadDelegate(context, delegate);
        return instance;
    }

    public boolean isConnected() {
        ReaderDevice d = device;
        // Needs both a device and a live link; device stays set until a disconnect clears it.
        return d != null && d.isAlive();
    }

    /** Connects to the reader with the given Bluetooth address; onDeviceConnected follows. */
    public void connectBluetoothDevice(final String address) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    DeviceExecutor executor = new DeviceExecutor();
                    BleConnParams params = new BleConnParams(address, CONNECT_TIMEOUT_MS);
                    // Registered before connecting, so a link that drops at any later time clears
                    // device and tells the delegate once.
                    params.setConnChangeCallback(new ConnChangeListener() {
                        @Override
                        public void onStateChanged(boolean enable, int code) {
                            if (!enable && device != null) {
                                device = null;
                                delegate.onDeviceDisConnected();
                            }
                        }
                    });
                    // device is created and onDeviceConnected is sent only if connect returns
                    // without throwing. A failure, including a timeout, goes to report instead.
                    new BleDeviceConnector(executor).connect(context, params);
                    device = new ReaderDevice(executor);
                    delegate.onDeviceConnected();
                } catch (Exception e) {
                    report(e);
                }
            }
        });
    }

    /** Reads the reader's information and battery; onGetDeviceInfo follows. */
    public void getDeviceInfo() {
        run(new Job() {
            @Override
            public void run(ReaderDevice d) {
                SecurityModuleImpl security = d.module(ModuleType.COMMON_SECURITY);
                DeviceStatus.DeviceStatusResponse status = (DeviceStatus.DeviceStatusResponse) d.send(new DeviceStatus());
                byte[] level = status.getElectricBattery();
                // The level is BCD with two digits per byte, so length * 2 digits are decoded. For
                // example, bytes 0x00 0x85 give "0085".
                BatteryInfoResult battery = new BatteryInfoResult(ISOUtils.bcd2str(level, 0, level.length * 2, false),
                        status.getChargeStatus(), status.getUsbStatus());
                delegate.onGetDeviceInfo(new DeviceInfoEntity(security.getDeviceInfo(), battery));
            }
        });
    }

    /**
     * Loads the working keys, given as hex: the PIN key, the MAC key and the data key, each a third
     * of the text, encrypted under the main key; onUpdateWorkingKeySuccess follows.
     */
    public void updateWorkingKey(final String keys) {
        run(new Job() {
            @Override
            public void run(ReaderDevice d) {
                // The % 6 check demands three equal hex parts, each with an even number of digits,
                // so every part is whole bytes. For example, 96 digits gives n = 32, which is
                // three 16-byte keys. Failures reach the delegate as -105 through report.
                if (keys == null || keys.length() == 0 || keys.length() % 6 != 0) {
                    throw new DeviceRTException(-105, "working keys should be three keys of equal length");
                }
                int n = keys.length() / 3;
                PinInputModule pin = d.module(ModuleType.COMMON_PININPUT);
                // The loads run in order. If one throws, the later ones are not sent and report
                // gets the error instead of onUpdateWorkingKeySuccess.
                pin.loadWorkingKey(WorkingKeyType.PININPUT, MAIN_KEY_INDEX, PIN_KEY_INDEX, ISOUtils.hex2byte(keys.substring(0, n)));
                pin.loadWorkingKey(WorkingKeyType.MAC, MAIN_KEY_INDEX, MAC_KEY_INDEX, ISOUtils.hex2byte(keys.substring(n, 2 * n)));
                pin.loadWorkingKey(WorkingKeyType.DATAENCRYPT, MAIN_KEY_INDEX, DATA_KEY_INDEX, ISOUtils.hex2byte(keys.substring(2 * n)));
                delegate.onUpdateWorkingKeySuccess();
            }
        });
    }

    /**
     * Waits for a card, reads it and takes the PIN for it; onGetReadCardInfo follows, or
     * onCancelReadCard when the read is cancelled.
     */
    public void readCard(final CardReadEntity entity) {
        run(new Job() {
            @Override
            public void run(ReaderDevice d) {
                // start runs on this worker thread. The swipe path, PIN entry included, finishes
                // there, while the chip path continues in the EMV kernel's callbacks.
                new CardRead(d, entity).start();
            }
        });
    }

    /** Stops a card read or PIN entry under way. */
    public void cancelTrade() {
        // Runs on the caller's thread without run's alive check; with no device it does nothing.
        ReaderDevice d = device;
        if (d == null) {
            return;
        }
        ((CardReaderModule) d.module(ModuleType.COMMON_CARDREADER)).cancelCardRead();
        ((PinInputModule) d.module(ModuleType.COMMON_PININPUT)).cancelPinInput();
        EmvTransController emv = emvController;
        if (emv != null) {
            // Cleared before cancelling, so a second cancelTrade does not cancel the same kernel
            // again.
            emvController = null;
            emv.cancelEmv();
        }
    }

    /** The X9.19 MAC of the hex data under the MAC key; onGetCalcMacResult follows with it in hex. */
    public void calculateMac(final String data) {
        run(new Job() {
            @Override
            public void run(ReaderDevice d) {
                PinInputModule pin = d.module(ModuleType.COMMON_PININPUT);
                // data is hex text, so "0102" becomes two bytes. The MAC comes back as bytes and
                // is turned into hex for the delegate.
                byte[] mac = pin.calcMac(MacAlgorithm.MAC_X919, PinManageType.MKSK, new WorkingKey(MAC_KEY_INDEX),
                        ISOUtils.hex2byte(data));
                delegate.onGetCalcMacResult(ISOUtils.hexString(mac));
            }
        });
    }

    public void disconnectDevice() {
        ReaderDevice d = device;
        // Cleared before destroy, so the link listener finds device null and does not report the
        // disconnect a second time. The delegate hears it only on the next line.
        device = null;
        if (d != null) {
            d.destroy();
            delegate.onDeviceDisConnected();
        }
    }

    private interface Job {
        void run(ReaderDevice device);
    }

    private void run(final Job job) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The job uses the device as it was when the worker started, even if a
                    // disconnect clears the field while the job runs.
                    ReaderDevice d = device;
                    if (d == null || !d.isAlive()) {
                        throw new DeviceOutofLineException("device is not connected");
                    }
                    job.run(d);
                } catch (Exception e) {
                    report(e);
                }
            }
        });
    }

    private void report(Exception e) {
        // A DeviceRTException keeps its own code. Any other exception reports -100; for example, a
        // NumberFormatException from a non-numeric amount.
        int code = e instanceof DeviceRTException ? ((DeviceRTException) e).getCode() : -100;
        delegate.onReceiveErrorCode(code, e.getMessage());
    }

    /**
     * One card read: the swiper's result and the EMV kernel's come back through the
     * TransferListener, and each ends with the PIN entry and the card's data to the delegate.
     */
    private final class CardRead implements TransferListener {
        private final ReaderDevice d;
        private final CardReadEntity entity;

        CardRead(ReaderDevice d, CardReadEntity entity) {
            this.d = d;
            this.entity = entity;
        }

        void start() {
            CardReaderModule reader = d.module(ModuleType.COMMON_CARDREADER);
            // The swiper and the chip slot are opened together, and only found[0] decides the
            // path. An empty result is treated as a cancelled read.
            ModuleType[] found = reader.openCardReader(new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD},
                    entity.getTimeout(), TimeUnit.SECONDS);
            if (found.length == 0) {
                onOpenCardreaderCanceled();
            } else if (found[0] == ModuleType.COMMON_SWIPER) {
                SwiperModule swiper = d.module(ModuleType.COMMON_SWIPER);
                // Tracks 2 and 3 come back encrypted under the data key. The result goes straight
                // to onSwipMagneticCard on this same thread.
                onSwipMagneticCard(swiper.readEncryptResult(
                        new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK},
                        new WorkingKey(DATA_KEY_INDEX), amountText()));
            } else {
                CommonEmvModule emv = d.module(ModuleType.COMMON_EMV);
                EmvTransController controller = emv.getEmvTransController(this);
                // Kept so that cancelTrade can stop this kernel.
                emvController = controller;
                // Fallback to a swipe is allowed only when the entity asks for it, and onFallback
                // then reports it as -108.
                controller.startEmv(entity.getTradeType() == CardReadEntity.TRADE_TYPE_QUERY ? 0x31 : 0x00, 0,
                        amount(), entity.isSupportFallback());
            }
        }

        private BigDecimal amount() {
            // The amount is given in minor units, so "1234" becomes 12.34. Null or empty gives
            // zero, and non-numeric text throws NumberFormatException, which is reported as -100.
            return entity.getAmount() == null || entity.getAmount().isEmpty() ? BigDecimal.ZERO
                    : new BigDecimal(entity.getAmount()).movePointLeft(2);
        }

        private String amountText() {
            // A query trade sends an empty amount text. Other trades send the plain form, such as
            // "12.34", which toPlainString never writes in E notation.
            return entity.getTradeType() == CardReadEntity.TRADE_TYPE_QUERY ? "" : amount().toPlainString();
        }

        /** The PIN block for the card, or null when the user cancelled the entry. */
        private PinInputEvent enterPin(String cardNo) {
            PinInputModule pin = d.module(ModuleType.COMMON_PININPUT);
            // USE_ACCOUNT ties the PIN block to cardNo. The entry waits up to the trade's timeout
            // in seconds and takes at most PIN_MAX_LENGTH digits.
            return pin.startStandardPinInput(new WorkingKey(PIN_KEY_INDEX), PinManageType.MKSK, AccountInputType.USE_ACCOUNT,
                    cardNo, PIN_MAX_LENGTH, null, true, amountText(), entity.getTimeout(), TimeUnit.SECONDS);
        }

        @Override
        public void onSwipMagneticCard(SwipResult swipResult) {
            // A cancelled swipe counts as a cancelled read. Any other failed swipe reports -107
            // with its result type.
            if (swipResult.getRsltType() != SwipResultType.SUCCESS) {
                if (swipResult.getRsltType() == SwipResultType.SWIP_CANCELED) {
                    onOpenCardreaderCanceled();
                } else {
                    delegate.onReceiveErrorCode(-107, "card read failed: " + swipResult.getRsltType());
                }
                return;
            }
            String cardNo = swipResult.getAccount().getAcctNo();
            PinInputEvent pin = enterPin(cardNo);
            if (pin == null) {
                onOpenCardreaderCanceled();
                return;
            }
            CardInfoEntity info = new CardInfoEntity();
            info.setCardType(CardInfoEntity.MAGNETIC_CARD);
            info.setCardno(cardNo);
            // Track data and the KSN go to the delegate as hex text, together with the PIN block,
            // in one onGetReadCardInfo call.
            info.setTrack2(ISOUtils.hexString(swipResult.getSecondTrackData()));
            info.setTrack3(ISOUtils.hexString(swipResult.getThirdTrackData()));
            info.setExperiyDate(swipResult.getValidDate());
            info.setKsn(ISOUtils.hexString(swipResult.getKsn()));
            info.setEncryptPin(ISOUtils.hexString(pin.getEncrypPin()));
            delegate.onGetReadCardInfo(info);
        }

        @Override
        public void onQpbocFinished(EmvTransInfo transInfo) {
            // Called from onRequestOnline after the kernel is stopped. The PIN is then taken on
            // the keypad for the card number the kernel read.
            PinInputEvent pin = enterPin(transInfo.getCardNo());
            if (pin == null) {
                onOpenCardreaderCanceled();
                return;
            }
            CardInfoEntity info = new CardInfoEntity();
            info.setCardType(CardInfoEntity.IC_CARD);
            info.setCardno(transInfo.getCardNo());
            info.setTrack2(ISOUtils.hexString(transInfo.getTrack_2_eqv_data()));
            info.setExperiyDate(transInfo.getCardExpirationDate());
            info.setSerialNum(transInfo.getCardSequenceNumber());
            info.setIc55Data(ISOUtils.hexString(transInfo.getField55()));
            info.setIc59Data(ISOUtils.hexString(transInfo.getField59()));
            info.setEncryptPin(ISOUtils.hexString(pin.getEncrypPin()));
            delegate.onGetReadCardInfo(info);
        }

        @Override
        public void onOpenCardreaderCanceled() {
            delegate.onCancelReadCard();
        }

        @Override
        public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo transInfo) {
            // Answers at once with a fixed selection, so the user is never asked to choose an
            // application.
            controller.selectApplication(new byte[]{0});
        }

        @Override
        public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo transInfo) {
            // Every transfer confirmation is accepted without asking the user.
            controller.transferConfirm(true);
        }

        @Override
        public void onRequestPinEntry(EmvTransController controller, EmvTransInfo transInfo) {
            // The kernel's PIN request is answered with result 0 and no PIN. The PIN is taken
            // later by enterPin.
            controller.sendPinInputResult(0, null);
        }

        /** The card's data is ready for the host: the read ends here and the kernel is stopped. */
        @Override
        public void onRequestOnline(EmvTransController controller, EmvTransInfo transInfo) {
            // Cleared first, so that a cancelTrade from here on does not cancel this kernel again.
            emvController = null;
            controller.cancelEmv(true);
            onQpbocFinished(transInfo);
        }

        @Override
        public void onEmvFinished(boolean success, EmvTransInfo transInfo) {
            // Success sends nothing here, because the card data goes out through onRequestOnline.
            if (!success) {
                delegate.onReceiveErrorCode(-107, "emv transaction declined");
            }
        }

        @Override
        public void onFallback(EmvTransInfo transInfo) {
            // -108 tells the caller to start a new read and swipe the card; the read is not
            // restarted here.
            delegate.onReceiveErrorCode(-108, "chip card read failed, swipe the card");
        }

        @Override
        public void onError(EmvTransController controller, Exception e) {
            report(e);
        }
    }

    /**
     * The connected reader and its modules.
     */
    private static final class ReaderDevice extends AbstractDevice {
        /**
         * Keyed by each module's own standard type. A module with a repeated type would replace
         * the earlier one.
         */
        private final Map<ModuleType, Module> modules = new EnumMap<ModuleType, Module>(ModuleType.class);

        ReaderDevice(DeviceExecutor executor) {
            super(executor);
            for (Module m : new Module[]{new SecurityModuleImpl(this), new PinInputModule(this),
                    new CardReaderModule(this), new SwiperModule(this), new CommonEmvModule(this),
                    new ICCardModuleImpl(this), new KeyboardModule(this), new LcdModule(this)}) {
                // Each module is registered under the type it reports, so module(type) returns
                // that module, or null for a type not built here.
                modules.put(m.getStandardModuleType(), m);
            }
        }

        @SuppressWarnings("unchecked")
        <M extends Module> M module(ModuleType type) {
            // The cast is unchecked. A mismatched target type fails with ClassCastException at the
            // call site, and a missing type yields null.
            return (M) modules.get(type);
        }

        @Override
        public Module getStandardModule(ModuleType type) {
            return modules.get(type);
        }

        /** The ME30 and ME32 have no vendor modules. */
        @Override
        public Module getExModule(String type) {
            return null;
        }
    }
}
