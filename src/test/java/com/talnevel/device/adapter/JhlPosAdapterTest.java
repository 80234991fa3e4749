/*
 * Drives JhlPosAdapter as PosManager would, with a fresh adapter per test and a JhlReader behind
 * the socket shadow. The reader holds MASTER_KEY, so the working keys go out encrypted under it,
 * and the reader decrypts them before it encrypts tracks, PIN blocks and MACs. Tests compare each
 * callback with values worked out from the clear keys. The error tests show that refusals and bad
 * checksums reach the listener as onError.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.welriren.testing.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.HashMap;

import standin.reader.jhl.JhlReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** JhlPosAdapter driven as PosManager drives it, through JhlDevice to the A80 reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderSocketShadow.class, application = Application.class)
public class JhlPosAdapterTest {
    private static final String ADDRESS = "00:11:22:33:44:55";
    private static final String PIN_KEY = "11111111111111112222222222222222";
    private static final String MAC_KEY = "33333333333333334444444444444444";
    private static final String TRACK_KEY = "55555555555555556666666666666666";
    private static final String PAN = "6222021234567890123";
    private static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

    private final JhlReader reader = new JhlReader("JHL00001");
    private final ReaderEvents events = new ReaderEvents();
    private JhlPosAdapter adapter;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderSocketShadow.reader = reader::attach;
        // Must be set before loadKeys, or the reader cannot recover the working keys the adapter
        // sends.
        reader.masterKey = ReaderCrypto.unhex(MASTER_KEY);
        adapter = new JhlPosAdapter();
        adapter.init(RuntimeEnvironment.getApplication(),
                new DeviceConfig("A80", DeviceModel.A80, "A80", "A80", true, true), events);
    }

    @After
    public void tearDown() {
        adapter.release();
        ReaderSocketShadow.reader = null;
    }

    private void connect() {
        adapter.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
    }

    /** The keys under the master key, as the platform issues them. */
    private void loadKeys() throws Exception {
        connect();
        adapter.updateWorkingKey(ReaderCrypto.des3(MASTER_KEY, TRACK_KEY), ReaderCrypto.des3(MASTER_KEY, PIN_KEY),
                ReaderCrypto.des3(MASTER_KEY, MAC_KEY));
        events.await("onReadyChanged:true");
    }

    @Test
    public void searchByName_reportsTheReaderOfThatName() {
        adapter.searchByName(RuntimeEnvironment.getApplication(), "A80000123");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // A device sharing the A80 prefix under another number is broadcast first, so a match on
        // the prefix alone would report the wrong one.
        shadowOf(other).setName("A80000999");
        BluetoothDevice wanted = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(wanted).setName("A80000123");
        for (BluetoothDevice d : new BluetoothDevice[]{other, wanted}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        assertEquals("onSearchResult:true:A80000123:" + ADDRESS, events.await("onSearchResult"));
    }

    @Test
    public void connect_opensTheLink() {
        connect();
        assertTrue(adapter.isConnected());
    }

    @Test
    public void fetchDeviceInfo_givesTheSerialNumber() {
        connect();
        adapter.fetchDeviceInfo();
        assertEquals("onDeviceInfo:JHL00001", events.await("onDeviceInfo"));
    }

    @Test
    public void swipeCard_givesTheChipCardWithTheAmount() throws Exception {
        loadKeys();
        // "1" selects the chip card checked below, which is card type 0; the PIN test uses "0".
        reader.setCard(PAN, "1");
        adapter.swipeCard("12.34");
        events.await("onCardRead:" + PAN);
        assertEquals(0, events.card.getCardType());
        // Amount 12.34 as EMV tag 9F02, length 06, value 000000001234.
        assertTrue(events.card.getTrack3(), events.card.getTrack3().startsWith("9F0206000000001234"));
        // Track 2 goes out as the ASCII bytes of its 31 characters. That is 62 hex digits, padded
        // with "00" to 64, four whole DES blocks, which are then encrypted under TRACK_KEY.
        assertEquals(ReaderCrypto.des3(TRACK_KEY, ReaderCrypto.hex((PAN + "D30121010000").getBytes()) + "00"),
                events.card.getTrack2());
    }

    @Test
    public void encryptPin_givesTheIso0BlockUnderThePinKey() throws Exception {
        loadKeys();
        reader.setCard(PAN, "0");
        adapter.swipeCard("1.00");
        // The read must finish first so the adapter has the PAN that the PIN block is bound to.
        events.await("onCardRead");
        adapter.encryptPin("123456", new HashMap<String, String>());
        String clear = "06123456FFFFFFFF";
        // Worked: "0000123456789012" XOR "06123456FFFFFFFF" gives "06122662A9876FED" before
        // encryption.
        String panField = "0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1);
        long block = Long.parseUnsignedLong(clear, 16) ^ Long.parseUnsignedLong(panField, 16);
        assertEquals("onPinBlock:" + ReaderCrypto.des3(PIN_KEY, String.format("%016X", block)), events.await("onPinBlock"));
    }

    @Test
    public void calcMac_givesTheMacUnderTheMacKey() throws Exception {
        loadKeys();
        adapter.calcMac("0102030405060708", null);
        // The full 16-hex-digit des3 result is expected here, not a truncated one.
        assertEquals("onWorkingKeyResult:" + ReaderCrypto.des3(MAC_KEY, "0102030405060708"), events.await("onWorkingKeyResult"));
    }

    @Test
    public void stopSearch_endsTheScan() {
        adapter.startScan(RuntimeEnvironment.getApplication());
        adapter.stopSearch();
        // After stopSearch the discovery receiver must no longer be registered.
        assertFalse(Ui.listensForDiscovery());
    }

    @Test
    public void swipeBeforeConnecting_isRefused() {
        adapter.swipeCard("1.00");
        // Refused with error 100, "device not connected".
        assertEquals("onError:100:设备未连接", events.await("onError"));
    }

    @Test
    public void replyWithBadChecksum_isReportedAndDropped() {
        connect();
        // Only the next reply is spoiled. Its error is reported, and the second fetch shows the
        // link still works afterwards.
        reader.corruptNextReply();
        adapter.fetchDeviceInfo();
        assertEquals("onError:100:数据校验错误", events.await("onError"));
        adapter.fetchDeviceInfo();
        assertEquals("onDeviceInfo:JHL00001", events.await("onDeviceInfo"));
    }
}
