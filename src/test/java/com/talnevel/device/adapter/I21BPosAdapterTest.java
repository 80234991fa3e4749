/*
 * Drives I21BPosAdapter directly, without PosManager. setUp builds a fresh adapter per test with
 * the ReaderEvents listener, and the socket shadow links every connection to the I21bReader. Tests
 * connect, wait for onPowerChanged, load the keys in the clear where needed, and compare the
 * adapter's callbacks with values rebuilt by ReaderCrypto. tearDown releases the adapter and
 * unhooks the reader, so no socket outlives its test.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.util.HashMap;

import standin.reader.i21b.I21bReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** I21BPosAdapter driven as PosManager drives it, through BluetoothCardReader to the I21B reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderSocketShadow.class, application = Application.class)
public class I21BPosAdapterTest {
    private static final String ADDRESS = "00:11:22:33:44:77";
    private static final String PIN_KEY = "11111111111111112222222222222222";
    private static final String MAC_KEY = "33333333333333334444444444444444";
    /**
     * The reader gets no master key here, so these clear values are the very keys it encrypts
     * with.
     */
    private static final String TRACK_KEY = "55555555555555556666666666666666";
    private static final String PAN = "6222021234567890123";

    private final I21bReader reader = new I21bReader("I21B0001");
    private final ReaderEvents events = new ReaderEvents();
    private I21BPosAdapter adapter;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderSocketShadow.reader = reader::attach;
        adapter = new I21BPosAdapter();
        adapter.init(RuntimeEnvironment.getApplication(),
                new DeviceConfig("I21B", DeviceModel.I21B, "I21B", "I21B", true, true), events);
    }

    @After
    public void tearDown() {
        adapter.release();
        ReaderSocketShadow.reader = null;
    }

    /**
     * Card tests follow this order: connect, load keys, place the card, then swipe. The card is
     * set before swipeCard so the reader already has it when the search begins.
     */
    private void loadKeysAndRead(boolean chip) {
        adapter.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        adapter.updateWorkingKey(TRACK_KEY, PIN_KEY, MAC_KEY);
        events.await("onReadyChanged:true");
        reader.setCard(PAN, chip);
        adapter.swipeCard("12.34");
        events.await("onCardRead:" + PAN);
    }

    @Test
    public void searchByName_reportsTheReaderOfThatName() {
        adapter.searchByName(RuntimeEnvironment.getApplication(), "I21B0001");
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        // A device sharing the I21B prefix is broadcast first, so only a match on the full name
        // explains the reported result.
        shadowOf(other).setName("I21B0999");
        BluetoothDevice wanted = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(wanted).setName("I21B0001");
        for (BluetoothDevice d : new BluetoothDevice[]{other, wanted}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        assertEquals("onSearchResult:true:I21B0001:" + ADDRESS, events.await("onSearchResult"));
    }

    @Test
    public void fetchDeviceInfo_givesThePsamNumber() {
        adapter.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        assertTrue(adapter.isConnected());
        adapter.fetchDeviceInfo();
        // The PSAM number reported is the name the reader was built with.
        assertEquals("onDeviceInfo:I21B0001", events.await("onDeviceInfo"));
    }

    @Test
    public void fetchDeviceInfo_takesAReplyThatArrivesAByteAtATime() {
        // Replaces the link for this test only. Every byte the reader writes goes out alone and
        // flushed, 5 ms after the one before, so the adapter must build one reply from many reads.
        // FilterOutputStream routes bulk writes through write(int) byte by byte, so no write
        // escapes the delay.
        ReaderSocketShadow.reader = (in, out) -> reader.attach(in, new FilterOutputStream(out) {
            @Override
            public void write(int b) throws IOException {
                out.write(b);
                out.flush();
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // write(int) may only throw IOException, so the interrupt is wrapped in one.
                    throw new IOException(e);
                }
            }
        });
        adapter.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        adapter.fetchDeviceInfo();
        assertEquals("onDeviceInfo:I21B0001", events.await("onDeviceInfo"));
    }

    @Test
    public void swipeCard_givesTheChipCardWithItsTrackUnderTheTrackKey() throws Exception {
        loadKeysAndRead(true);
        assertEquals(0, events.card.getCardType());
        // The track is the PAN, the separator D and the rest that the reader reports. The test
        // encrypts it with an F nibble added and checks only that track 2 begins with that result.
        String track = PAN + "D29122010000";
        assertTrue(events.card.getTrack2(), events.card.getTrack2().startsWith(ReaderCrypto.des3(TRACK_KEY, track + "F")));
        assertEquals("420300", events.card.getTrack3());
    }

    @Test
    public void swipeCard_givesTheStripeCard() {
        loadKeysAndRead(false);
        assertEquals(1, events.card.getCardType());
    }

    @Test
    public void encryptPin_givesThePinBlockUnderThePinKey() throws Exception {
        loadKeysAndRead(true);
        // The PIN block is bound to the PAN of the card just read, which is why the read comes
        // first; before encryption under PIN_KEY the block is "06122662A9876FED", as in the other
        // tests.
        adapter.encryptPin("123456", new HashMap<String, String>());
        String panField = "0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1);
        long block = Long.parseUnsignedLong("06123456FFFFFFFF", 16) ^ Long.parseUnsignedLong(panField, 16);
        assertEquals("onPinBlock:" + ReaderCrypto.des3(PIN_KEY, String.format("%016X", block)), events.await("onPinBlock"));
    }

    @Test
    public void calcMac_givesTheMacUnderTheMacKey() throws Exception {
        adapter.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        adapter.updateWorkingKey(TRACK_KEY, PIN_KEY, MAC_KEY);
        events.await("onReadyChanged:true");
        // A single 8-byte block; the expected MAC is its des3 result cut to the first 8 hex
        // digits.
        adapter.calcMac("0102030405060708", null);
        assertEquals("onWorkingKeyResult:" + ReaderCrypto.des3(MAC_KEY, "0102030405060708").substring(0, 8),
                events.await("onWorkingKeyResult"));
    }

    @Test
    public void swipeBeforeConnecting_getsNoAcknowledgement() {
        adapter.swipeCard("1.00");
        // Without a connection two errors arrive in this order: first 100, a reply checksum error,
        // then 101, card swipe failed.
        assertEquals("onError:100:应答信息校验和错误", events.await("onError"));
        assertEquals("onError:101:刷卡失败", events.await("onError"));
    }
}
