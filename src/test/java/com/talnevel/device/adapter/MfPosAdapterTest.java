/*
 * Runs the MP60 adapter through PosManager under Robolectric. ReaderLinkShadow hands the SDK's
 * Bluetooth serial link to an in-process Mp60Reader, and ReaderEvents records the callbacks.
 * withCheck builds each key as its encryption under MASTER_KEY followed by the reader's check
 * value. Card reads, PIN blocks and MACs are then checked against what the reader recorded. setUp
 * and tearDown reset PosManager, the static BluetoothProvider client and the reader hook, and
 * tearDown waits until MessageComm's initialized flag drops. The last two tests cover the calling
 * thread after a K205 config and the SDK's GATT serial transport.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Looper;

import com.mf.mpos.message.comm.ble.uart.UartGatt;
import com.talnevel.core.PosManager;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.PaymentInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.HashMap;
import java.util.UUID;

import standin.reader.mp60.Mp60Reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MP60/MP63 through PosManager and MfPosAdapter, over the Bluetooth serial link, to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderLinkShadow.class, application = Application.class)
public class MfPosAdapterTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    /**
     * 16 bytes of 0x11; MAC_KEY below is a single 8-byte key, and DES_KEY is passed as the first
     * of the three keys.
     */
    private static final byte[] PIN_KEY = filled(0x11, 16);
    private static final byte[] MAC_KEY = filled(0x22, 8);
    private static final byte[] DES_KEY = filled(0x33, 16);
    private static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

    private final Mp60Reader reader = new Mp60Reader();
    private final ReaderEvents events = new ReaderEvents();
    private final PosManager pos = PosManager.getInstance();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderLinkShadow.reader = reader::attach;
        reader.masterKey = ReaderCrypto.unhex(MASTER_KEY);
        // Cleared before init so init builds a client for this test's application.
        resetBluetoothClient();
        pos.resetPosStatus();
        pos.setPosInfo(new DeviceConfig("MP60-0001", DeviceModel.MP60, "MP60", "MP", true, true))
                .setPosListener(events);
        // The default trade data that calMac uses until a test replaces it.
        pos.setTransData(new PaymentInfo("2024010100001", "12.50", "T0001"));
        pos.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        pos.destroySDK();
        // the release runs later on PosManager's pool and releases the adapter current then: let it end before the next init
        java.lang.reflect.Field initialized = com.mf.mpos.message.MessageComm.class.getDeclaredField("initialized");
        initialized.setAccessible(true);
        // Up to 500 × 10 ms = 5 s for the SDK's static flag to go false.
        for (int i = 0; i < 500 && initialized.getBoolean(null); i++)
            Thread.sleep(10);
        pos.resetPosStatus();
        resetBluetoothClient();
        ReaderLinkShadow.reader = null;
    }

    /** BluetoothProvider keeps the client of the first test's application; each test has its own. */
    static void resetBluetoothClient() {
        try {
            java.lang.reflect.Field client = com.talnevel.core.bluetooth.BluetoothProvider.class.getDeclaredField("client");
            client.setAccessible(true);
            client.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails the test at setup rather than leaving the old
            // client in place.
            throw new AssertionError(e);
        }
    }

    static byte[] filled(int value, int len) {
        byte[] b = new byte[len];
        java.util.Arrays.fill(b, (byte) value);
        return b;
    }

    /** A key as the bank sends it: the key under the master key, then its check value, in hex. */
    static String withCheck(byte[] key) throws Exception {
        // Only the check value is taken under the doubled 8-byte key; the key itself is encrypted
        // as given.
        byte[] full = key.length == 8 ? concat(key, key) : key;
        return ReaderCrypto.des3(MASTER_KEY, hex(key)) + hex(Mp60Reader.checkValue(full));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        // Upper-case, two digits per byte; encPin's result is compared after lower-casing.
        for (byte x : b)
            sb.append(String.format("%02X", x));
        return sb.toString();
    }

    private void connect() {
        pos.connectDevice(ADDRESS);
        assertEquals("onPowerChanged:true", events.await("onPowerChanged"));
    }

    private void loadKeys() throws Exception {
        connect();
        pos.updateWorkingKey(withCheck(DES_KEY), withCheck(PIN_KEY), withCheck(MAC_KEY));
        assertEquals("onReadyChanged:true", events.await("onReadyChanged"));
    }

    @Test
    public void matchScanPosByName_reportsTheReaderOfThatName() throws Exception {
        pos.matchScanPosByName(RuntimeEnvironment.getApplication(), "MP60-778899");
        BluetoothDevice wanted = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(wanted).setName("MP60-778899");
        XinChenPosAdapterTest.idleWhile(() -> ZaldaLiaPosAdapterTest.scanCallbacks().isEmpty()); // the LE scan runs
        ZaldaLiaPosAdapterTest.scanCallbacks().iterator().next().onScanResult(
                android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new android.bluetooth.le.ScanResult(wanted, null, -50, 0));
        assertEquals("onSearchResult:true:MP60-778899:" + ADDRESS, events.await("onSearchResult"));
    }

    @Test
    public void getDeviceId_givesTheSerialNumber() {
        reader.serialNumber = "MP63-778899";
        connect();
        assertTrue(pos.isConnected());
        pos.getDeviceId();
        assertEquals("onDeviceInfo:MP63-778899", events.await("onDeviceInfo"));
    }

    @Test
    public void updateWorkingKey_isRefusedWhenACheckValueIsWrong() throws Exception {
        connect();
        // The last hex digit of the PIN key's check value is set to 0.
        pos.updateWorkingKey(withCheck(DES_KEY), withCheck(PIN_KEY).replaceAll(".$", "0"), withCheck(MAC_KEY));
        assertEquals("onReadyChanged:false", events.await("onReadyChanged"));
    }

    @Test
    public void swipeCard_givesTheSwipedCardWithItsPinBlock() throws Exception {
        loadKeys();
        reader.cardNumber = "6217001234567890123";
        pos.swipeCard("12.50");
        events.await("onCardRead:6217001234567890123");
        // 12.50 reaches the reader in fen, 1250, with no decimal point.
        assertEquals("1250", reader.lastAmount);
        assertEquals(1, events.card.getCardType());
        // The track 2 result starts with MF, then the card number, D and 2812, and is 50
        // characters long.
        assertTrue(events.card.getTrack2(), events.card.getTrack2().startsWith("MF6217001234567890123D2812"));
        assertEquals(50, events.card.getTrack2().length());
        // 16 hex digits, one 8-byte PIN block.
        assertEquals(16, events.card.getPin().length());
    }

    @Test
    public void swipeCard_sendsAnAmountUnderOneYuanAsDecimalFen() throws Exception {
        loadKeys();
        pos.swipeCard("0.50");
        events.await("onCardRead");
        // 0.50 becomes 50, with no leading zeros.
        assertEquals("50", reader.lastAmount);
    }

    @Test
    public void swipeCard_givesAnInsertedCardWithItsChipData() throws Exception {
        loadKeys();
        reader.chipCard = true;
        pos.swipeCard("9.90");
        events.await("onCardRead");
        assertEquals(0, events.card.getCardType()); // the adapter's type for an inserted card
        // Only the amount tag: 9.90 as 000000000990.
        assertEquals("9F0206000000000990", events.card.getTrack3());
        assertEquals("01", events.card.getExpiry()); // the card sequence number
    }

    @Test
    public void encPin_givesThePinBlockOfTheCardRead() throws Exception {
        loadKeys();
        pos.swipeCard("1.00");
        events.await("onCardRead");
        String pinBlock = events.card.getPin();
        while (pos.isConnected())
            Thread.yield(); // the adapter closes the link after a card read
        connect();
        pos.encPin("123456", new HashMap<String, String>());
        // encPin with the same PIN after reconnecting must give the card read's block, in
        // lower-case hex.
        assertEquals("onPinBlock:" + pinBlock.toLowerCase(), events.await("onPinBlock"));
    }

    @Test
    public void calMac_givesADifferentMacForOtherData() throws Exception {
        loadKeys();
        pos.calMac(null);
        String first = events.await("onWorkingKeyResult");
        // 16 hex digits follow the callback prefix.
        assertEquals(16 + "onWorkingKeyResult:".length(), first.length());
        // Only the order number changes, so the MAC must change with it.
        pos.setTransData(new PaymentInfo("2024010100002", "12.50", "T0001"));
        pos.calMac(null);
        assertTrue(!first.equals(events.await("onWorkingKeyResult")));
    }

    @Test
    public void cancleTrans_endsTheWaitForACard() throws Exception {
        loadKeys();
        reader.cardNumber = null; // no card is presented
        pos.swipeCard("1.00");
        // lastAmount is set once the reader has taken the card request, so cancleTrans is sent
        // while the wait is running.
        while (reader.lastAmount == null)
            Thread.sleep(10);
        pos.cancleTrans();
        // Code 101 with the adapter's card-read failure text.
        assertEquals("onError:101:刷卡失败", events.await("onError"));
    }

    @Test
    public void getDeviceId_beforeConnecting_isAnError() {
        pos.getDeviceId();
        assertEquals("onError:100:设备已断开", events.await("onError"));
    }

    /** A K205 runs PosManager's calls on the caller's thread; an MP60 set up after it is called on the pool again. */
    @Test
    public void init_afterAK205_runsTheReadersCallsOffTheCallersThread() {
        pos.resetPosStatus();
        pos.setPosInfo(new DeviceConfig("K205", DeviceModel.K205, "K205", "K205", true, true)).setPosListener(events);
        pos.init(RuntimeEnvironment.getApplication());
        final Thread[] calledOn = new Thread[1];
        // Status is reset again between the two configs, so the MP60 init starts from a clean
        // singleton.
        pos.resetPosStatus();
        pos.setPosInfo(new DeviceConfig("MP60-0001", DeviceModel.MP60, "MP60", "MP", true, true)).setPosListener(new ReaderEvents() {
            @Override
            public void onError(int code, String errorMessage) {
                // Records the calling thread and then forwards the error, so events.await still
                // sees it.
                calledOn[0] = Thread.currentThread();
                events.onError(code, errorMessage);
            }
        });
        pos.init(RuntimeEnvironment.getApplication());
        pos.getDeviceId();
        assertEquals("onError:100:设备已断开", events.await("onError"));
        assertNotSame(Thread.currentThread(), calledOn[0]);
    }

    /** The SDK's GATT serial transport, to a device with its service: a frame goes out 20 bytes a write. */
    @Test
    public void uartGatt_sendsTheWholeFrameChunkByChunk() {
        // A service carrying one write and one notify characteristic, the set that UartGatt is
        // given to discover.
        BluetoothGattService service = new BluetoothGattService(UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E"),
                BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ));
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The service is added when the GATT connection is made, so discovery on this connection
        // finds it.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ((ShadowBluetoothGatt) Shadow.extract(gatt)).addDiscoverableService(service);
            gatt.connect();
        });
        UartGatt uart = new UartGatt();
        uart.connect(RuntimeEnvironment.getApplication(), device);
        // 45 bytes go out as writes of 20, 20 and 5.
        byte[] frame = new byte[45];
        for (int i = 0; i < frame.length; i++)
            frame[i] = (byte) i;
        uart.send(frame);
        // the writes answer at once here, so the last one holds the frame's last five bytes
        ShadowBluetoothGatt link = Shadow.extract(uart.getGatt());
        assertArrayEquals(java.util.Arrays.copyOfRange(frame, 40, 45), link.getLatestWrittenBytes());
    }
}
