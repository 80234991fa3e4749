/*
 * Runs the M2 adapter end to end under Robolectric. PosManager is set to DeviceModel.M2 with a
 * ReaderEvents listener, ReaderSocketShadow hands each Bluetooth socket to an in-process M2Reader,
 * and each test awaits the callback strings the listener records. Most tests connect and, where
 * keys are needed, call updateWorkingKey before a card, MAC or cancel request. The results are
 * then checked against values recomputed with ReaderCrypto from the same clear keys. The last two
 * tests drive SDK classes directly: the layer-2 frame writer's write-done events and the TLV built
 * for a chip transaction.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.melvelia.oaf.card.StartPbocOptionAttribute;
import com.melvelia.oaf.datahub.aio.WriteL1;
import com.melvelia.oaf.datahub.aio.WriteL2;
import com.melvelia.org.scf4a.ConnSession;
import com.melvelia.org.scf4a.EventWrite;
import com.talnevel.core.PosManager;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.PaymentInfo;
import com.talnevel.welriren.testing.Ui;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import de.greenrobot.event.EventBus;

import standin.reader.m2.M2Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** DaTrendAdapter (model M2) driven through PosManager, the SDK's SPP link and the M2 reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderSocketShadow.class, application = Application.class)
public class DaTrendAdapterTest {
    private static final String ADDRESS = "00:11:22:33:44:88";
    /**
     * Keys are 32 hex digits, 16 bytes each. The reader holds MAIN_KEY in clear, while the PIN and
     * MAC keys reach it encrypted under MAIN_KEY.
     */
    private static final String MAIN_KEY = "77777777777777778888888888888888";
    private static final String PIN_KEY = "11111111111111112222222222222222";
    private static final String MAC_KEY = "33333333333333334444444444444444";
    /**
     * A 19-digit card number: the 12 digits before its check digit, 123456789012, go into the PIN
     * block.
     */
    private static final String PAN = "6222021234567890123";

    /**
     * The serial number given here is what getDeviceId must report and what the name match looks
     * for.
     */
    private final M2Reader reader = new M2Reader("M2000001");
    private final ReaderEvents events = new ReaderEvents();
    /**
     * PosManager is a process-wide singleton, so whatever one test leaves in it reaches the next
     * unless setUp and tearDown reset it.
     */
    private final PosManager pos = PosManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // the host clears the main looper between tests, which can drop the wake-up message of the
        // SDK's EventBus and leave its main-thread queue waiting: send it one
        Field poster = EventBus.class.getDeclaredField("mainThreadPoster");
        poster.setAccessible(true);
        Handler mainThread = (Handler) poster.get(EventBus.getDefault());
        mainThread.sendMessage(mainThread.obtainMessage());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The reader needs the clear master key to decrypt the working keys that
        // connectAndLoadKeys sends.
        reader.masterKey = ReaderCrypto.unhex(MAIN_KEY);
        // Every socket the SDK opens under the shadow is handed to this test's reader; tearDown
        // clears the hook again.
        ReaderSocketShadow.reader = reader::attach;
        // Status left in the singleton is cleared before the new config and listener are set, and
        // init comes last so it sees both.
        pos.resetPosStatus();
        pos.setPosInfo(new DeviceConfig("M2", DeviceModel.M2, "M2", "M2", true, true)).setPosListener(events);
        pos.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws InterruptedException {
        pos.destroySDK();
        // let the disconnect reach the SDK's main-thread subscribers before the looper is cleared
        long end = System.currentTimeMillis() + 2000;
        // Polls every 10 ms for at most 2 s; if the session never drops, the loop just ends and
        // the idle rounds below still run.
        while (ConnSession.getInstance().isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        // Twenty idle rounds with 10 ms pauses give callbacks posted from background threads time
        // to land on the main looper and run there.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        pos.resetPosStatus();
        ReaderSocketShadow.reader = null;
    }

    /** Hears the write-done events of the SDK's frame writer. */
    public static class WriteDone {
        /**
         * Holds the write-done types in delivery order; the method is named onEvent so that
         * EventBus's register finds it.
         */
        final List<EventWrite.TYPE> types = new ArrayList<>();

        public void onEvent(EventWrite.L2WriteDone done) {
            types.add(done.type);
        }
    }

    /** The platform sends the main key, then the PIN and MAC keys, each under the main key. */
    private void connectAndLoadKeys() throws Exception {
        pos.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        // Each key is sent as its des3 ciphertext under MAIN_KEY, so the main key goes out
        // encrypted under itself.
        pos.updateWorkingKey(ReaderCrypto.des3(MAIN_KEY, MAIN_KEY), ReaderCrypto.des3(MAIN_KEY, PIN_KEY),
                ReaderCrypto.des3(MAIN_KEY, MAC_KEY));
        events.await("onReadyChanged:true");
    }

    @Test
    public void matchScanPosByName_reportsTheReaderOfThatName() {
        pos.matchScanPosByName(RuntimeEnvironment.getApplication(), "M2000001");
        events.await("onConnecting");
        // the SDK tells of the scan before its main-thread handler registers for what discovery finds
        Ui.waitUntil("the discovery's receiver", Ui::listensForDiscovery);
        // A device with another name is broadcast first, so a result naming it would show the name
        // filter letting it through.
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(other).setName("M2000999");
        BluetoothDevice wanted = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(wanted).setName("M2000001");
        for (BluetoothDevice d : new BluetoothDevice[]{other, wanted}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        assertEquals("onSearchResult:true:M2000001:" + ADDRESS, events.await("onSearchResult"));
    }

    @Test
    public void getDeviceId_givesTheTerminalSerialNumber() {
        pos.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        assertTrue(pos.isConnected());
        pos.getDeviceId();
        assertEquals("onDeviceInfo:M2000001", events.await("onDeviceInfo"));
    }

    @Test
    public void swipeCard_readsTheStripeCardThenItsPinUnderThePinKey() throws Exception {
        connectAndLoadKeys();
        reader.setCard(PAN, false);
        reader.setPin("123456");
        pos.swipeCard("12.34");
        events.await("onDisconnected");
        events.await("onCardRead:" + PAN);
        // Card type 1 is what the adapter reports for this stripe card; the chip card test below
        // expects 0.
        assertEquals(1, events.card.getCardType());
        // Four zeros and then the 12 digits before the check digit: 6222021234567890123 gives
        // 0000123456789012.
        String panField = "0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1);
        // Format-0 PIN block: 06 for the length, PIN 123456, F padding, XORed with the PAN field
        // to give 06122662A9876FED.
        long block = Long.parseUnsignedLong("06123456FFFFFFFF", 16) ^ Long.parseUnsignedLong(panField, 16);
        // That block under PIN_KEY, as computed by des3, must equal the PIN the card read reports.
        assertEquals(ReaderCrypto.des3(PIN_KEY, String.format("%016X", block)), events.card.getPin());
    }

    @Test
    public void swipeCard_readsTheChipCardWithTheAmountInItsIcData() throws Exception {
        connectAndLoadKeys();
        reader.setCard(PAN, true);
        pos.swipeCard("12.34");
        events.await("onCardRead:" + PAN);
        assertEquals(0, events.card.getCardType());
        // 9F02 with length 06 and 12.34 as the 12 BCD digits 000000001234.
        assertTrue(events.card.getTrack3(), events.card.getTrack3().contains("9F0206000000001234"));
    }

    @Test
    public void calMac_givesTheMacOfTheTradeDataUnderTheMacKey() throws Exception {
        connectAndLoadKeys();
        pos.setTransData(new PaymentInfo("20240101000001", "12.34", null));
        pos.calMac(new HashMap<String, Object>());
        String mac = events.await("onWorkingKeyResult").substring("onWorkingKeyResult:".length());
        // The reader records the exact bytes it was asked to MAC, and the expected MAC is rebuilt
        // from those.
        String data = ReaderCrypto.hex(reader.lastMacData());
        // 64 hex digits are 32 bytes, four 8-byte blocks.
        assertEquals(64, data.length());
        // CBC chaining from a zero start: the first block is encrypted, then each next block is
        // XORed into the running value and encrypted again, and the last result is the MAC.
        String chain = ReaderCrypto.des3(MAC_KEY, data.substring(0, 16));
        for (int i = 16; i < data.length(); i += 16) {
            String next = String.format("%016X", Long.parseUnsignedLong(chain, 16) ^ Long.parseUnsignedLong(data.substring(i, i + 16), 16));
            chain = ReaderCrypto.des3(MAC_KEY, next);
        }
        assertEquals(chain, mac);
    }

    @Test
    public void cancleTrans_endsTheCardSearch() throws Exception {
        connectAndLoadKeys();
        pos.swipeCard("1.00");
        // cancleTrans is sent only after the onDisconnected callback of the card search has come.
        events.await("onDisconnected");
        pos.cancleTrans();
        // Code 2000 with the adapter's cancel text.
        assertEquals("onError:2000:交易取消", events.await("onError"));
    }

    @Test
    public void replyWithBadLrc_isDroppedAndTheRequestTimesOut() {
        pos.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        reader.corruptNextReply();
        pos.getDeviceId();
        assertEquals("onError:100:交易超时", events.await("onError"));
    }

    @Test
    public void writeL2_aNewFrameMidWriteTellsNoWriteDoneForTheUnfinishedOne() {
        WriteL2 writer = new WriteL2();
        // This layer-1 writer sends nothing and never reports completion itself; the test posts
        // L1WriteDone by hand.
        writer.setL1(new WriteL1() {
            @Override
            public void write(byte[] frame) {
            }
        });
        writer.setConnectionType(false);
        WriteDone listener = new WriteDone();
        EventBus.getDefault().register(listener);
        try {
            // A 300-byte Data frame goes first, then a 5-byte Ack before layer 1 is done, then a
            // single L1WriteDone; only the Ack may be reported as done.
            writer.onEventBackgroundThread(new EventWrite.Data2Write(new byte[300], EventWrite.TYPE.Data));
            writer.onEventBackgroundThread(new EventWrite.Data2Write(new byte[5], EventWrite.TYPE.Ack));
            writer.onEventBackgroundThread(new EventWrite.L1WriteDone());
        } finally {
            EventBus.getDefault().unregister(listener);
        }
        assertEquals(Collections.singletonList(EventWrite.TYPE.Ack), listener.types);
    }

    @Test
    public void startPbocOptionTlvV2_carriesTheDateAndTimeOnceInThreeBytesEach() {
        StartPbocOptionAttribute attribute = new StartPbocOptionAttribute();
        attribute.setAuthAmount("12.34");
        attribute.setTransDate("20240315");
        attribute.setTransTime("101112");
        attribute.setSenNO("1");
        attribute.setMerName("SHOP");
        attribute.setMerID("123456789012345");
        attribute.setTermID("12345678");
        // The date goes into 9A03 as three BCD bytes of YYMMDD and the time into 9F2103 as HHMMSS;
        // 9C0100 is transaction type 00.
        String tlv = ReaderCrypto.hex(attribute.getTlvV2());
        // Everything before the BF71 tag must be exactly the amount, type, date and time.
        assertEquals(tlv, "9F02060000000012349C01009A032403159F2103101112",
                tlv.substring(0, tlv.indexOf("BF71")));
        // Searching from BF71 onward, neither the date tag nor the time tag may appear a second
        // time.
        assertEquals(tlv, -1, tlv.indexOf("9A03", tlv.indexOf("BF71")));
        assertEquals(tlv, -1, tlv.indexOf("9F21", tlv.indexOf("BF71")));
    }
}
