/*
 * Drives the P27 card reader end to end under Robolectric. PosManager calls pass through the SDK's
 * BLE service, and the ReaderGatt shadow hands every characteristic write the phone makes to a
 * P27Reader. The reader answers through the GATT callback to the ReaderEvents listener, which
 * tests await by prefix. setUp builds a new reader, wires it behind the remote device and
 * initialises PosManager. Tests then call find, connect and loadKeys, each of which needs the one
 * before it. The last two tests call SDK utilities directly, with no reader involved.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.talnevel.core.PosManager;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.PaymentInfo;
import com.zaldalia.p27.un.lib.bluetooth4.BlueService;
import com.zaldalia.p27.un.lib.bluetooth4.DeviceService;
import com.zaldalia.p27.un.lib.util.DCCharUtils;
import com.zaldalia.p27.un.lib.util.MyDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowPausedSystemClock;

import java.util.HashMap;

import standin.reader.p27.P27Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P27 through PosManager, ZaldaLiaPosAdapter and its listener, over BLE GATT, to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ZaldaLiaPosAdapterTest.ReaderGatt.class, ZaldaLiaPosAdapterTest.RealSleep.class},
        application = Application.class)
public class ZaldaLiaPosAdapterTest {
    // setUp looks this address up on the default adapter, find reports it in a scan result, and
    // connectDevice connects to it, so all three must agree.
    private static final String ADDRESS = "00:11:22:33:EE:FF";
    // setUp gives the device this name, matchScanPosByName searches for it, and the search-result
    // event must carry it back.
    private static final String NAME = "P27-0001";
    // Working keys in the clear. withCheck encrypts each one under the master key for
    // updateWorkingKey, and the encPin test computes its expected block under PIN_KEY itself.
    private static final byte[] PIN_KEY = filled(0x11, 16);
    private static final byte[] MAC_KEY = filled(0x22, 16);
    // Eight bytes long, so withCheck doubles it to 16 bytes before taking its check value.
    private static final byte[] TRACK_KEY = filled(0x33, 8);
    // Card number the reader reports. The PIN block uses the 12 digits before its last one, here
    // 123456789012.
    private static final String PAN = "6222021234567890123";
    // Hex of the reader's master key: setUp gives the reader its bytes, and withCheck encrypts
    // working keys under the same hex.
    private static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

    // Static because Robolectric creates the ReaderGatt shadow itself, and the shadow must reach
    // the current test's reader. setUp replaces it before each test.
    static P27Reader reader;
    // Records listener callbacks; tests await one by prefix and compare the returned text with a
    // "callback:value" string.
    private final ReaderEvents events = new ReaderEvents();
    // PosManager is a singleton, so its state outlives a test; setUp and tearDown both reset its
    // status.
    private final PosManager pos = PosManager.getInstance();

    /** The phone's GATT connection: what it writes goes to the reader stand-in. */
    @Implements(BluetoothGatt.class)
    public static class ReaderGatt extends ShadowBluetoothGatt {
        /**
         * Only writes the shadow accepted reach the reader. The value is cloned, so later changes
         * the SDK makes to the characteristic cannot alter what the reader received.
         */
        @Implementation
        @Override
        protected boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
            boolean written = super.writeCharacteristic(characteristic);
            if (written)
                reader.onWrite(characteristic.getValue().clone());
            return written;
        }
    }

    /**
     * The SDK's reply timer sleeps with SystemClock.sleep, which here would move the test clock on
     * at full speed and time every command out at once: it sleeps for real, and the clock stays.
     */
    @Implements(value = SystemClock.class, isInAndroidSdk = false)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                // Restores the interrupt flag, so a thread cancelled during the sleep still sees
                // it after returning early.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * The reader comes up when the phone connects to the device: its service can be found, its
     * answers arrive; the SDK's BLE service binds as a fresh one.
     */
    public static void readerBehind(BluetoothDevice device, P27Reader reader) {
        // These static SDK fields survive from earlier tests. Clearing them makes the SDK treat
        // its service as not yet initialised and hold no earlier devices.
        BlueService.ISInitOk = false;
        BlueService.bluetoothDeviceMap.clear();
        // Runs when the phone opens GATT to this device. It publishes the reader's service for
        // discovery and gives the reader the GATT object and callback to answer through. It lets
        // notifications on the NOTIFY characteristic through, and only then connects the link.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = Shadow.extract(gatt);
            link.addDiscoverableService(reader.service());
            reader.attach(gatt, link.getGattCallback());
            link.allowCharacteristicNotification(reader.service().getCharacteristic(P27Reader.NOTIFY));
            gatt.connect();
        });
        // Binding DeviceService hands back the binder of a service set up here, so the SDK talks
        // to a fresh instance.
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DeviceService.class),
                Robolectric.setupService(DeviceService.class).onBind(new Intent()));
    }

    @Before
    public void setUp() {
        // A new reader per test, so fields a test sets (ksn, cardNumber, cardKind, cardPresented)
        // never carry into the next one.
        reader = new P27Reader();
        reader.masterKey = ReaderCrypto.unhex(MASTER_KEY);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName(NAME);
        readerBehind(device, reader);
        Application app = RuntimeEnvironment.getApplication();
        // Clears any status a previous test left before the new config, listener and transaction
        // data are set.
        pos.resetPosStatus();
        pos.setPosInfo(new DeviceConfig("P27-0001", DeviceModel.P27, "P27", "P27", true, true)).setPosListener(events);
        // calMac signs this transaction data; one test replaces it to get a second MAC.
        pos.setTransData(new PaymentInfo("2024010100001", "12.50", "T0001"));
        pos.init(app);
        shadowOf(Looper.getMainLooper()).idle(); // the SDK binds its BLE service
    }

    @After
    public void tearDown() {
        // no destroySDK: its cancel waits for the reader's answer, which reaches only this test's
        // application, and would hold one of PosManager's three threads for good
        pos.resetPosStatus();
    }

    // Returns len bytes each equal to value; for example, filled(0x33, 8) gives eight 0x33 bytes.
    static byte[] filled(int value, int len) {
        byte[] b = new byte[len];
        java.util.Arrays.fill(b, (byte) value);
        return b;
    }

    /** The key under the master key, then its check value. */
    static String withCheck(byte[] key) throws Exception {
        byte[] full = key;
        // An 8-byte key is doubled to K|K only for the check value; the encrypted part stays that
        // of the 8-byte key.
        if (key.length == 8) {
            full = java.util.Arrays.copyOf(key, 16);
            System.arraycopy(key, 0, full, 8, 8);
        }
        // Hex cipher text followed by hex check value, one such string per key for
        // updateWorkingKey.
        return ReaderCrypto.des3(MASTER_KEY, ReaderCrypto.hex(key)) + ReaderCrypto.hex(P27Reader.checkValue(full));
    }

    // Starts the SDK's name scan and waits for its ScanCallback to be registered. It then feeds
    // that callback a result for ADDRESS at RSSI -50; the listener must report the device as
    // found.
    private void find() throws Exception {
        pos.matchScanPosByName(RuntimeEnvironment.getApplication(), NAME);
        // The SDK registers the scan on its own thread, so the test polls until a callback
        // appears.
        XinChenPosAdapterTest.idleWhile(() -> scanCallbacks().isEmpty());
        ScanCallback scan = scanCallbacks().iterator().next();
        scan.onScanResult(android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(
                BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), null, -50, 0));
        assertEquals("onSearchResult:true:" + NAME + ":" + ADDRESS, events.await("onSearchResult:true"));
    }

    static java.util.Set<ScanCallback> scanCallbacks() {
        while (true) {
            try {
                return shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks();
            } catch (java.util.ConcurrentModificationException e) {
                // the shadow copies its set unguarded while the SDK's thread is still starting the scan: read again
            }
        }
    }

    // The reader's power report is the sign that the link is up and the reader answering.
    private void connect() throws Exception {
        find();
        pos.connectDevice(ADDRESS);
        assertEquals("onPowerChanged:true", events.await("onPowerChanged"));
    }

    // onReadyChanged:true means the reader accepted the check value of all three keys.
    private void loadKeys() throws Exception {
        connect();
        pos.updateWorkingKey(withCheck(PIN_KEY), withCheck(MAC_KEY), withCheck(TRACK_KEY));
        assertEquals("onReadyChanged:true", events.await("onReadyChanged"));
    }

    @Test
    public void matchScanPosByName_andConnect_bringTheReaderUp() throws Exception {
        connect();
        assertTrue(pos.isConnected());
    }

    @Test
    public void connectDevice_bringsUpAReaderNotScannedFor() throws Exception {
        // No find first: connecting by address alone must still reach the reader.
        pos.connectDevice(ADDRESS);
        assertEquals("onPowerChanged:true", events.await("onPowerChanged"));
    }

    @Test
    public void getDeviceId_givesTheKsn() throws Exception {
        // Set before connect, so the reader answers the device-id query with this KSN.
        reader.ksn = "P27KSN778899";
        connect();
        pos.getDeviceId();
        assertEquals("onDeviceInfo:P27KSN778899", events.await("onDeviceInfo"));
    }

    @Test
    public void updateWorkingKey_isRefusedWhenACheckValueIsWrong() throws Exception {
        connect();
        // Replaces the last hex digit of the PIN key's check value with 0; the other two keys stay
        // valid.
        pos.updateWorkingKey(withCheck(PIN_KEY).replaceAll(".$", "0"), withCheck(MAC_KEY), withCheck(TRACK_KEY));
        assertEquals("onReadyChanged:false", events.await("onReadyChanged"));
    }

    @Test
    public void swipeCard_givesTheSwipedCard() throws Exception {
        loadKeys();
        reader.cardNumber = PAN;
        pos.swipeCard("12.50");
        events.await("onCardRead:" + PAN);
        assertEquals("12.50", reader.lastAmount);
        // The reader's default card kind is reported as type 1, against 0 for the chip card below.
        assertEquals(1, events.card.getCardType());
        assertEquals(PAN + "D28122201234567890F", events.card.getTrack2());
    }

    @Test
    public void swipeCard_givesAnInsertedCardWithTheAmountInItsChipData() throws Exception {
        loadKeys();
        // Kind 2 makes the reader present an inserted chip card.
        reader.cardKind = 2;
        pos.swipeCard("9.90");
        events.await("onCardRead");
        assertEquals(0, events.card.getCardType());
        // The amount 9.90 goes into track 3 as chip tag 9F02 with length 06 and twelve BCD digits
        // of cents: 000000000990.
        assertEquals("9F0206000000000990", events.card.getTrack3());
        assertEquals("01", events.card.getExpiry()); // the card sequence number
    }

    @Test
    public void encPin_givesTheIso0BlockUnderThePinKey() throws Exception {
        loadKeys();
        reader.cardNumber = PAN;
        pos.swipeCard("1.00");
        events.await("onCardRead");
        pos.encPin("123456", new HashMap<String, String>());
        // ISO format 0: the PIN field is 0, the length 6, the digits and F padding. The PAN field
        // is four zeros and 123456789012. 06123456FFFFFFFF XOR 0000123456789012 =
        // 06122662A9876FED, which is then encrypted under PIN_KEY.
        long block = Long.parseUnsignedLong("06123456FFFFFFFF", 16)
                ^ Long.parseUnsignedLong("0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1), 16);
        assertEquals("onPinBlock:" + ReaderCrypto.des3(ReaderCrypto.hex(PIN_KEY), String.format("%016X", block)),
                events.await("onPinBlock"));
    }

    @Test
    public void calMac_givesADifferentMacForOtherData() throws Exception {
        loadKeys();
        // Only the length is checked: 16 characters after the callback prefix.
        pos.calMac(null);
        String first = events.await("onWorkingKeyResult");
        assertEquals("onWorkingKeyResult:".length() + 16, first.length());
        // Only the order number changes, so a different MAC shows that the transaction data feeds
        // the calculation.
        pos.setTransData(new PaymentInfo("2024010100002", "12.50", "T0001"));
        pos.calMac(null);
        assertNotEquals(first, events.await("onWorkingKeyResult"));
    }

    @Test
    public void cancleTrans_endsTheWaitForACard() throws Exception {
        loadKeys();
        // With no card presented, the reader keeps waiting, so the cancel arrives during that
        // wait.
        reader.cardPresented = false;
        pos.swipeCard("1.00");
        // Waits until the reader has entered its card wait, so the cancel meets that state and not
        // the swipe command still in flight.
        XinChenPosAdapterTest.idleWhile(() -> !reader.waitingForCard);
        pos.cancleTrans();
        // The SDK reports the cancel as error 100 with its user-cancelled message.
        assertEquals("onError:100:用户取消交易", events.await("onError"));
    }

    @Test
    public void checksums_takeTheSumsLowByteAsHex() {
        // "0o" sums to 0x9F, "12" to 0x63
        assertEquals(0x61, DCCharUtils.encLRCInt("0o"));
        // As these values show, the LRC here is the two's complement of the sum. "12" sums to
        // 0x63, and 0x63 + 0x9D = 0x100. Likewise, 0x9F + 0x61 = 0x100 for "0o".
        assertTrue(DCCharUtils.checkOutStr_LRC("12" + (char) 0x9D));
        // encSumInt appends the sum's low byte as a character; checkOutStr_sum accepts the
        // matching check character and returns the data without it.
        assertEquals("0o" + (char) 0x9F, DCCharUtils.encSumInt("0o"));
        assertEquals("12", DCCharUtils.checkOutStr_sum("12" + (char) 0x63));
    }

    @Test
    public void myDialog_labelsItsButtonsWithTheirStrings() {
        android.app.Activity activity = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        android.app.Dialog dialog = MyDialog.showCustomMessageOkAndCancel(activity, "title", "content", null);
        // The dialog's buttons must show the platform's own ok and cancel strings.
        assertEquals(activity.getString(android.R.string.ok),
                ((android.widget.Button) dialog.findViewById(com.talnevel.welriren.R.id.btn_dialog_ok)).getText().toString());
        assertEquals(activity.getString(android.R.string.cancel),
                ((android.widget.Button) dialog.findViewById(com.talnevel.welriren.R.id.btn_dialog_no)).getText().toString());
    }
}
