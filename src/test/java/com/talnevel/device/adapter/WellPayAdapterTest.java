/*
 * Drives an HM30 reader through PosManager and the HM30 SDK over an RFCOMM socket shadowed by
 * ReaderSocketShadow, with an Hm30Reader that holds a serial and a master key answering on the far
 * side. setUp clears the SDK's static singletons so this test gets new ones, then initialises
 * PosManager with an HM30 config and a 12.50 payment. The private helpers compute with
 * ReaderCrypto what the reader should produce: key blocks with check values, the ISO 9564 format 0
 * PIN block, the encrypted track 2 and an ANSI X9.19 MAC. Tests compare the listener's output with
 * these values. Tests that need keys call loadKeys, which connects and then signs in.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;

import com.fennevia.xms.mpos.impl.MposReaderInstance;
import com.fennevia.xms.mpos.reader.client.ReaderCallbacks;
import com.fennevia.xms.mpos.reader.client.ReaderClient;
import com.fennevia.xms.mpos.reader.client.ReaderCore;
import com.fennevia.xms.mpos.reader.emv.result.CardAuthResult;
import com.fennevia.xms.tlv.BerTlvParser;
import com.fennevia.xms.tlv.TlvEntry;
import com.talnevel.core.PosManager;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.PaymentInfo;
import com.talnevel.welriren.testing.Ui;
import com.teltalor.het.ble.BluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.reader.hm30.Hm30Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** WellPayAdapter driven through PosManager, over the HM30 SDK's RFCOMM link to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderSocketShadow.class, application = Application.class)
public class WellPayAdapterTest {
    private static final String ADDRESS = "00:11:22:33:AA:BB";
    private static final String PAN = "6217001234567890123";
    /**
     * The reader holds the bytes of MASTER, and sent encrypts the working keys under it.
     */
    private static final String MASTER = "0123456789ABCDEFFEDCBA9876543210";
    /**
     * The three working keys are distinct, so a result made under the wrong key would not match
     * the expected value.
     */
    private static final String TDK = "4A5B6C7D8E9FA0B1C2D3E4F506172839";
    private static final String PIN_KEY = "0F1E2D3C4B5A69788796A5B4C3D2E1F0";
    private static final String MAC_KEY = "13579BDF02468ACE2468ACE013579BDF";

    /**
     * getDeviceId_givesTheSerialNumber expects this serial.
     */
    private final Hm30Reader reader = new Hm30Reader("3001234567", ReaderCrypto.unhex(MASTER));
    private final ReaderEvents events = new ReaderEvents();
    private final PosManager pos = PosManager.getInstance();

    @Before
    public void setUp() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderSocketShadow.reader = reader::attach;
        // Sets each SDK class's static instance field to null by reflection, so the next
        // getInstance call builds a new object for this test.
        for (Class<?> c : new Class<?>[]{MposReaderInstance.class, ReaderCore.class, BluetoothManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        pos.setPosInfo(new DeviceConfig("HM30", DeviceModel.HM30, "HM30", "HM30", true, true)).setPosListener(events);
        // Order id and amount for the trade; the amount matches the 12.50 passed to swipeCard in
        // the tests.
        pos.setTransData(new PaymentInfo("20240001", "12.50", null));
        pos.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        MposReaderInstance sdk = MposReaderInstance.getInstance(RuntimeEnvironment.getApplication());
        // The SDK trade is cancelled and the SDK released before PosManager is reset and the
        // socket hook cleared.
        sdk.cancelTrade();
        sdk.release();
        pos.resetPosStatus();
        ReaderSocketShadow.reader = null;
    }

    /** A working key as the platform sends it: under the master key, then its check value. */
    private static String sent(String key) throws Exception {
        // Same layout as the sign-in key blocks: 32 encrypted characters plus an 8-character check
        // value, 40 in all.
        return ReaderCrypto.des3(MASTER, key) + ReaderCrypto.des3(key, "0000000000000000").substring(0, 8);
    }

    private void connect() {
        pos.connectDevice(ADDRESS);
        // Unlike the UPOS test, connect waits only for power and sends no first command.
        events.await("onPowerChanged:true");
    }

    private void loadKeys() throws Exception {
        connect();
        pos.updateWorkingKey(sent(TDK), sent(PIN_KEY), sent(MAC_KEY));
        events.await("onReadyChanged:true");
    }

    /** ISO 9564 format 0 for PIN 123456 and PAN, under the PIN key. */
    private static String pinBlock() throws Exception {
        // Takes the 12 PAN digits before the check digit and pads them with 4 zeros: for
        // 6217001234567890123, substring(6, 18) is 123456789012, so panField is 0000123456789012.
        String panField = "0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1);
        // The PIN field is length 6, the digits 123456, then F padding; the two 16-hex-digit
        // fields are XORed as unsigned 64-bit values, and %016X keeps the leading zeros.
        long block = Long.parseUnsignedLong("06123456FFFFFFFF", 16) ^ Long.parseUnsignedLong(panField, 16);
        return ReaderCrypto.des3(PIN_KEY, String.format("%016X", block));
    }

    /** Track 2 under the data key, zero-padded to whole blocks. */
    private static String track2() throws Exception {
        // The 19-digit PAN plus the 15 characters after it makes 34 ASCII bytes, or 68 hex digits;
        // 12 zero digits bring this to 80 hex digits, which is five 8-byte blocks.
        return ReaderCrypto.des3(TDK, ReaderCrypto.hex((PAN + "D28122010000000").getBytes()) + "000000000000");
    }

    /** ANSI X9.19 under the MAC key. */
    private static String mac(String dataHex) throws Exception {
        // CBC over 16-hex-digit blocks: every block but the last is encrypted with left+left,
        // which is single DES under the key's left half, and the last uses the full double-length
        // key. dataHex must be a whole number of blocks, or substring throws. For 3 blocks, the
        // first two use left+left and the third uses MAC_KEY.
        String left = MAC_KEY.substring(0, 16), block = "0000000000000000";
        for (int i = 0; i < dataHex.length(); i += 16) {
            long x = Long.parseUnsignedLong(block, 16) ^ Long.parseUnsignedLong(dataHex.substring(i, i + 16), 16);
            block = ReaderCrypto.des3(i + 16 < dataHex.length() ? left + left : MAC_KEY, String.format("%016X", x));
        }
        return block;
    }

    @Test
    public void matchScanPosByName_reportsTheReaderOfThatName() throws Exception {
        pos.matchScanPosByName(RuntimeEnvironment.getApplication(), "HM30-0001");
        // the classic discovery follows three LE scans of 3 s
        for (int i = 0; i < 200 && !Ui.listensForDiscovery(); i++) {
            // Each turn advances the main looper by 500 ms, at most 200 times, until the UI
            // registers for classic discovery; before that, the ACTION_FOUND broadcasts would have
            // no receiver.
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:AA:CC");
        shadowOf(other).setName("HM30-0002");
        BluetoothDevice wanted = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(wanted).setName("HM30-0001");
        for (BluetoothDevice d : new BluetoothDevice[]{other, wanted}) {
            // Both devices are broadcast as found, and only HM30-0001 matches the name being
            // searched for.
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        assertEquals("onSearchResult:true:HM30-0001:" + ADDRESS, events.await("onSearchResult"));
    }

    @Test
    public void connectDevice_opensTheLink() {
        connect();
        assertTrue(pos.isConnected());
    }

    @Test
    public void getDeviceId_givesTheSerialNumber() {
        connect();
        pos.getDeviceId();
        assertEquals("onDeviceInfo:3001234567", events.await("onDeviceInfo"));
    }

    @Test
    public void updateWorkingKey_takesKeysOnlyWhenTheirCheckValuesMatch() throws Exception {
        loadKeys();
        // Keeps the 32 encrypted characters and puts zeros in place of the check value, so after a
        // successful loadKeys the PIN key's check fails and the ready state turns false.
        String badPinKey = sent(PIN_KEY).substring(0, 32) + "00000000";
        pos.updateWorkingKey(sent(TDK), badPinKey, sent(MAC_KEY));
        events.await("onReadyChanged:false");
    }

    @Test
    public void swipeCard_givesTheChipCardWithItsPinAndTheAmount() throws Exception {
        loadKeys();
        // The PIN 123456 set here is the PIN that pinBlock encodes.
        reader.setCard(PAN, Hm30Reader.CHIP, "123456");
        pos.swipeCard("12.50");
        events.await("onCardRead:" + PAN);
        // Card type 0 is the chip card here; the magnetic test below expects 1.
        assertEquals(0, events.card.getCardType());
        assertEquals(pinBlock(), events.card.getPin());
        assertEquals(track2(), events.card.getTrack2());
        // field 55 carries the amount the SDK sent; the card sequence number stands in expiry
        assertEquals("9F02060000000012505A0A6217001234567890123F5F340101", events.card.getTrack3());
        assertEquals("001", events.card.getExpiry());
        // After a chip read, getTag59 reports encryption data 0.
        pos.getTag59();
        events.await("onEncryptionData:0");
    }

    @Test
    public void swipeCard_givesTheSwipedCardWithItsTrack() throws Exception {
        loadKeys();
        reader.setCard(PAN, Hm30Reader.MAGNETIC, "123456");
        pos.swipeCard("12.50");
        events.await("onCardRead:" + PAN);
        assertEquals(1, events.card.getCardType());
        assertEquals(pinBlock(), events.card.getPin());
        assertEquals(track2(), events.card.getTrack2());
    }

    @Test
    public void encPin_givesTheIso0BlockUnderThePinKey() throws Exception {
        loadKeys();
        // The PAN is passed in the map because no card has been read, and it must match the PAN
        // that pinBlock uses.
        pos.encPin("123456", Collections.singletonMap("pan", PAN));
        assertEquals("onPinBlock:" + pinBlock(), events.await("onPinBlock"));
    }

    @Test
    public void calMac_givesTheMacOfTheTradeData() throws Exception {
        loadKeys();
        String before = pos.buildTransData();
        pos.calMac(null);
        String result = events.await("onWorkingKeyResult").substring("onWorkingKeyResult:".length());
        // the data holds the time to the second, so it is one of the two built around the call
        assertTrue(result, result.equals(mac(before)) || result.equals(mac(pos.buildTransData())));
    }

    @Test
    public void cancleTrans_endsATradeWaitingForACard() {
        connect();
        // No keys are loaded; the test waits for onDisconnected before cancelling, and the cancel
        // then reports error 100 with the SDK's cancel text.
        pos.swipeCard("12.50");
        events.await("onDisconnected");
        pos.cancleTrans();
        assertEquals("onError:100:取消读卡", events.await("onError"));
    }

    @Test
    public void replyWithBadChecksum_isRefusedAndSentAgain() throws Exception {
        connect();
        // The corrupted reply is refused with one NAK, and sign-in still finishes because the
        // reader sends the reply again.
        reader.corruptNextReply();
        pos.updateWorkingKey(sent(TDK), sent(PIN_KEY), sent(MAC_KEY));
        events.await("onReadyChanged:true");
        assertEquals(1, reader.naks());
    }

    @Test
    public void sendBatch_sendsItsTagsWithTheVerifyCommand() throws Exception {
        connect();
        reader.setCard(PAN, Hm30Reader.CHIP, "123456");
        // Holds either the CardAuthResult or an error string, so the poll below tells success from
        // failure within 10 s.
        final BlockingQueue<Object> results = new ArrayBlockingQueue<>(1);
        // BER-TLV bytes for tag 9F1A with length 02 and value 0156, parsed from offset 0.
        TlvEntry countryCode = new TlvEntry(ReaderCrypto.unhex("9F1A020156"), 0, new BerTlvParser());
        new ReaderClient(RuntimeEnvironment.getApplication()).sendBatch(Collections.singletonList(countryCode),
                new ReaderCallbacks.BatchCallback() {
                    @Override
                    public void onBatchResult(CardAuthResult result) {
                        results.add(result);
                    }

                    @Override
                    public void onError(int what, String msg) {
                        results.add(what + ":" + msg);
                    }
                });
        assertTrue(results.poll(10, TimeUnit.SECONDS) instanceof CardAuthResult);
        // The reader records the tags that came with the verify command, so 9F1A must arrive there
        // with its value unchanged.
        assertNotNull(reader.verifyData().get("9F1A"));
        assertEquals("0156", ReaderCrypto.hex(reader.verifyData().get("9F1A")));
    }
}
