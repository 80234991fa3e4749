/*
 * Drives the KS01 adapter through PosManager under Robolectric. ReaderSocketShadow hands the SDK's
 * sockets to an in-process Ks01Reader, and ReaderEvents collects the callbacks as strings. Tests
 * connect and may load track, PIN and MAC keys built by keyBlock under MASTER_KEY. Card, track,
 * PIN and MAC results are then compared with values recomputed from the same clear keys. tearDown
 * waits until DeviceDriver.getInstance no longer returns the driver that was current before
 * destroySDK, and only then resets the shared state.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.pos.bluetooth.BluetoothCardReader;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.PaymentInfo;
import com.talnevel.welriren.testing.Ui;
import com.zalratec.core.DeviceDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.reader.ks01.Ks01Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** KS01 driven through PosManager, as the collection screens drive it, to the KS01 reader stand-in. */
@RunWith(RobolectricTestRunner.class)
// the driver leaves 150 ms after the clock sync, with SystemClock.sleep, for its answer to come
// back before the next command's: that sleep has to pass for real
@Config(shadows = {ReaderSocketShadow.class, ZaldaLiaPosAdapterTest.RealSleep.class}, application = Application.class)
public class KoolPosAdapterTest {
    private static final String ADDRESS = "00:11:22:33:44:88";
    private static final String NAME = "KS01000042";
    private static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";
    private static final String TRACK_KEY = "11111111111111112222222222222222";
    private static final String PIN_KEY = "55555555555555556666666666666666";
    // Only 16 hex digits, one DES key; keyBlock and unionPayMac double it into a 32-digit
    // triple-DES key.
    private static final String MAC_KEY = "3333333333333333";
    // The 12 digits before the check digit, 123456789012, enter the PIN block.
    private static final String PAN = "6222021234567890128";

    private final Ks01Reader reader = new Ks01Reader(NAME);
    private final ReaderEvents events = new ReaderEvents();
    private final PosManager pos = PosManager.getInstance();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        reader.masterKey = ReaderCrypto.unhex(MASTER_KEY);
        ReaderSocketShadow.reader = reader::attach;
        pos.setPosInfo(new DeviceConfig(NAME, DeviceModel.KS01, "KS01", "KS01", true, true)).setPosListener(events);
        pos.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws InterruptedException {
        // Taken before destroySDK so the loop below can tell when a new driver has replaced it.
        DeviceDriver driver = BluetoothCardReader.reader;
        pos.destroySDK();
        long end = System.currentTimeMillis() + 5000;
        // Up to 5 s in 10 ms steps.
        while (DeviceDriver.getInstance() == driver && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        pos.resetPosStatus();
        // calMac tests set trade data on the singleton, so it is cleared for the next test.
        pos.setTransData(null);
        ReaderSocketShadow.reader = null;
        // A static scan flag that would otherwise carry over to the next test's
        // matchScanPosByName.
        AdapterState.scanning = false;
    }

    private void connect() {
        pos.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
    }

    /** The key under the master key, then its check value, as the SDK takes working keys. */
    private static String keyBlock(String clear) throws Exception {
        // A 16-digit key is doubled for its check value, so MAC_KEY's check value is taken under
        // the key written twice.
        String key = clear.length() == 16 ? clear + clear : clear;
        // The ciphertext comes first, then the first 8 hex digits of the key's encryption of 8
        // zero bytes; TRACK_KEY gives 32 + 8 = 40 digits.
        return ReaderCrypto.des3(MASTER_KEY, clear) + ReaderCrypto.des3(key, "0000000000000000").substring(0, 8);
    }

    private void loadKeys() throws Exception {
        connect();
        pos.updateWorkingKey(keyBlock(TRACK_KEY), keyBlock(PIN_KEY), keyBlock(MAC_KEY));
        assertEquals("onReadyChanged:true", events.await("onReadyChanged"));
    }

    /** UnionPay's ECB MAC: XOR of the blocks, its hex halves through DES, the first 8 hex digits. */
    private static String unionPayMac(String dataHex) throws Exception {
        byte[] data = ReaderCrypto.unhex(dataHex);
        byte[] x = new byte[8];
        // Each byte is XORed into x at its position mod 8, so a short last block acts as if
        // zero-padded.
        for (int i = 0; i < data.length; i++) {
            x[i % 8] ^= data[i];
        }
        // h holds the 16 ASCII characters of x's hex form: its first 8 are encrypted, XORed with
        // its last 8, and the result is encrypted again.
        byte[] h = ReaderCrypto.hex(x).getBytes();
        byte[] e = ReaderCrypto.unhex(ReaderCrypto.des3(MAC_KEY + MAC_KEY, ReaderCrypto.hex(java.util.Arrays.copyOf(h, 8))));
        for (int i = 0; i < 8; i++) {
            e[i] ^= h[8 + i];
        }
        // The first 8 hex digits of that result are hex-encoded once more as ASCII, giving the
        // 16-digit form the MAC callback must match.
        return ReaderCrypto.hex(ReaderCrypto.des3(MAC_KEY + MAC_KEY, ReaderCrypto.hex(e)).substring(0, 8).getBytes());
    }

    @Test
    public void matchScanPosByName_reportsTheReaderOfThatName() throws InterruptedException {
        pos.matchScanPosByName(RuntimeEnvironment.getApplication(), NAME);
        Ui.waitUntil("the discovery's receiver", Ui::listensForDiscovery);
        // The non-matching device is broadcast first so that the filter has to skip it.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:99");
        shadowOf(other).setName("KS01000999");
        BluetoothDevice wanted = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(wanted).setName(NAME);
        for (BluetoothDevice d : new BluetoothDevice[]{other, wanted}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        assertEquals("onSearchResult:true:" + NAME + ":" + ADDRESS, events.await("onSearchResult"));
    }

    @Test
    public void connectDevice_opensTheLink() {
        connect();
        assertTrue(pos.isConnected());
    }

    @Test
    public void getDeviceId_givesTheTerminalNumber() {
        connect();
        pos.getDeviceId();
        assertEquals("onDeviceInfo:" + NAME, events.await("onDeviceInfo"));
    }

    @Test
    public void connectDevice_setsTheReadersClockToThePhonesHourAtNoonToo() {
        java.util.TimeZone zone = java.util.TimeZone.getDefault();
        // a zone where it is half past twelve now
        int offset = (int) ((12 * 60 + 30) * 60000L - System.currentTimeMillis() % 86400000L);
        java.util.TimeZone.setDefault(new java.util.SimpleTimeZone(offset, "noon"));
        try {
            connect();
            Ui.waitUntil("the clock", () -> reader.clock != null);
            // The clock bytes the reader received must carry 12 at index 4.
            assertEquals(12, reader.clock[4]);
        } finally {
            java.util.TimeZone.setDefault(zone);
        }
    }

    @Test
    public void updateWorkingKey_withoutATrackKey_loadsThePinAndMacKeys() throws Exception {
        connect();
        // An empty track key is accepted as long as the PIN and MAC keys check out.
        pos.updateWorkingKey("", keyBlock(PIN_KEY), keyBlock(MAC_KEY));
        assertEquals("onReadyChanged:true", events.await("onReadyChanged"));
    }

    @Test
    public void updateWorkingKey_withAWrongCheckValue_isRefused() throws Exception {
        connect();
        // Keeps the 32 digits of encrypted key and replaces the 8-digit check value with zeros.
        String badTrackKey = keyBlock(TRACK_KEY).substring(0, 32) + "00000000";
        pos.updateWorkingKey(badTrackKey, keyBlock(PIN_KEY), keyBlock(MAC_KEY));
        assertEquals("onReadyChanged:false", events.await("onReadyChanged"));
    }

    @Test
    public void swipeCard_givesTheSwipedCardWithTrack2UnderTheTrackKey() throws Exception {
        loadKeys();
        reader.setCard(PAN, Ks01Reader.SWIPE);
        pos.swipeCard("12.34");
        events.await("onCardRead:" + PAN);
        assertEquals(1, events.card.getCardType());
        // The expected track 2 is 19 + 8 + 10 + 11 = 48 hex digits, three 8-byte blocks, encrypted
        // under TRACK_KEY.
        assertEquals(ReaderCrypto.des3(TRACK_KEY, PAN + "D3012101" + "0000000000" + "FFFFFFFFFFF"), events.card.getTrack2());
    }

    @Test
    public void swipedTracks_aTrackTheReaderCouldNotReadIsSteppedOver() {
        byte[] track2 = (";" + PAN + "=30121010000000").getBytes();
        // Track 1 fills indexes 0 to 6 as length 5, status 1 and five zero bytes. Track 2 has its
        // length and status at 7 and 8 and its data from 9, and the last two bytes are an empty
        // track 3.
        byte[] tracks = new byte[2 + 5 + 2 + track2.length + 2];
        tracks[0] = 5; // track 1: five bytes, its status byte saying it could not be read
        tracks[1] = 1;
        tracks[7] = (byte) track2.length;
        System.arraycopy(track2, 0, tracks, 9, track2.length);
        // parseCardInfo is called on a reader built with null, working only on the given bytes.
        com.pos.model.CardInfo card = new com.c.a.device.CardReader2(null).parseCardInfo(tracks);
        assertEquals(PAN, card == null ? null : card.getCardNum());
    }

    @Test
    public void chipCard_givesThePinBlockUnderThePinKeyAndTheAmountInField55() throws Exception {
        loadKeys();
        reader.setCard(PAN, Ks01Reader.CHIP);
        reader.pin = "123456";
        pos.swipeCard("12.34");
        events.await("onCardRead:" + PAN);
        assertEquals(0, events.card.getCardType());
        assertTrue(events.card.getTrack3(), events.card.getTrack3().startsWith("9F0206000000001234"));
        long block = Long.parseUnsignedLong("06123456FFFFFFFF", 16)
                ^ Long.parseUnsignedLong("0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1), 16);
        assertEquals(ReaderCrypto.des3(PIN_KEY, String.format("%016X", block)), events.card.getPin());
    }

    @Test
    public void calMac_givesTheUnionPayMacOfTheTradeUnderTheMacKey() throws Exception {
        loadKeys();
        pos.setTransData(new PaymentInfo("123456", "12.34", "T1"));
        pos.calMac(null);
        String mac = events.await("onWorkingKeyResult");
        // The MAC input must begin with the order number, the amount as 12 digits, then 000001.
        assertTrue(reader.lastMacData, reader.lastMacData.startsWith("123456" + "000000001234" + "000001"));
        assertEquals("onWorkingKeyResult:" + unionPayMac(reader.lastMacData), mac);
    }

    @Test
    public void cancleTrans_endsTheCardSearch() {
        connect();
        pos.swipeCard("1.00");
        events.await("onDisconnected");
        pos.cancleTrans();
        // Code 100 with the adapter's cancel text for the card search.
        assertEquals("onError:100:取消寻卡", events.await("onError"));
    }

    @Test
    public void getDeviceIdBeforeConnecting_isRefusedBySdk() {
        pos.getDeviceId();
        // Asked before any connect, the SDK answers with code 100 and its not-connected text.
        assertEquals("onError:100:蓝牙未连接", events.await("onError"));
    }
}
