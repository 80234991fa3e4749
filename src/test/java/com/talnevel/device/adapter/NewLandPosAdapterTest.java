/*
 * Tests NewLandPosAdapter end to end under Robolectric, and then tests some SDK classes on their
 * own. setUp builds a fresh adapter for each test and gives it a ReaderEvents recorder. It also
 * installs a GATT connection interceptor, so every connection to ADDRESS is answered by the
 * Me30Reader. Tests that need working keys call loadKeys first; it connects, waits for power, then
 * sends the three keys enciphered under MAIN_KEY and waits for readiness. Results are checked by
 * waiting for the matching event text. The last tests cover packet field encoding, serializers
 * reading at an offset, the FSK tone layout and a decode controller restarted mid-decode.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import com.newland.audio.DecodeController;
import com.newland.audio.FskEncoder;
import com.newland.audio.SampleQueue;
import com.newland.audio.codec.api.DecodeListener;
import com.newland.audio.codec.impl.param.DecodeResult;
import com.newland.me.codec.ColorSerializer;
import com.newland.me.codec.HexIntegerSerializer;
import com.newland.me.codec.HexStringSerializer;
import com.newland.me.codec.TimeoutSerializer;
import com.newland.me.file.FileDeleteRequest;
import com.newland.me.security.DeviceInfoQuery;
import com.newland.mtype.DeviceType;
import com.newland.mtype.module.common.lcd.Color;
import com.newland.mtype.module.common.pin.Timeout;
import com.newland.mtypex.task.packet.TaskPacket;
import com.talnevel.core.model.CardInfo;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

import standin.reader.newland.Me30Reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;
import static standin.reader.newland.Me30Reader.des;
import static standin.reader.newland.Me30Reader.hex;

/**
 * NewLandPosAdapter driven as PosManager drives it, through the SDK over BLE to the ME30 reader
 * stand-in. It waits here until PosManager joins the build; it then takes over from
 * com.mpos.sdk.NewLandSdkTest, which calls the SDK the way this adapter does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewLandPosAdapterTest {
    /**
     * The interceptor is set on this address and every test connects to it; a search result must
     * carry it too.
     */
    private static final String ADDRESS = "00:11:22:33:44:77";
    /**
     * Sixteen-byte triple-DES key that the reader is built with; cipher() wraps each working key
     * under it before the adapter sends it.
     */
    private static final byte[] MAIN_KEY = hex("0123456789ABCDEFFEDCBA9876543210");
    /**
     * Working keys in clear hex: PIN_KEY and DATA_KEY are 16 bytes, MAC_KEY only 8, so the MAC
     * check doubles it to a 16-byte key.
     */
    private static final String PIN_KEY = "11111111111111112222222222222222";
    private static final String MAC_KEY = "3333333344444444";
    private static final String DATA_KEY = "55555555555555556666666666666666";
    /**
     * Nineteen-digit card number; it is presented to the reader and also feeds the expected PIN
     * block.
     */
    private static final String PAN = "6222021234567890123";

    /**
     * The last argument is the KSN that fetchDeviceInfo must report.
     */
    private final Me30Reader reader = new Me30Reader(MAIN_KEY, "ME3000000001", "FFFF9876543210E00001");
    private final ReaderEvents events = new ReaderEvents();
    /**
     * Recreated in every setUp and released in tearDown, so no connection or key state carries
     * over between tests.
     */
    private NewLandPosAdapter adapter;

    @Before
    public void setUp() {
        // Bluetooth is switched on in the shadow adapter before init, so the adapter and the SDK
        // see it enabled.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Default interceptor with notification allowed; the failing-notification test replaces it
        // with attachReader(false).
        attachReader(true);
        adapter = new NewLandPosAdapter();
        // The adapter reports all its results through events, which each test awaits.
        adapter.init(RuntimeEnvironment.getApplication(),
                new DeviceConfig("ME30", DeviceModel.ME30, "ME30", "ME30", true, true), events);
    }

    @After
    public void tearDown() {
        // Releases the adapter so the SDK's connection and threads do not outlive the test.
        adapter.release();
    }

    /** The reader answers the next GATT connection; its read channel takes notification if notify. */
    private void attachReader(boolean notify) {
        // Runs on each GATT connection to ADDRESS. attach must take the SDK's callback before
        // setGattCallback replaces it with the reader; the reader then sees the GATT traffic and
        // can answer the SDK through the saved callback.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = Shadow.extract(gatt);
            reader.attach(gatt, link.getGattCallback());
            link.setGattCallback(reader);
            // The service has to be discoverable before the connection is reported, or service
            // discovery would find nothing.
            link.addDiscoverableService(reader.getService());
            if (notify) {
                // Without this, the SDK's request to enable notification fails, which the test
                // ending in "ble enable notification fail" relies on.
                link.allowCharacteristicNotification(reader.getReadCharacteristic());
            }
            // Connection is reported last, once the service and notification rules are in place.
            link.notifyConnection(ADDRESS);
        });
    }

    /**
     * Two uppercase hex digits per byte, for example {0x0A, (byte) 0xFF} gives "0AFF"; an empty
     * array gives "".
     */
    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    /**
     * Triple-DES ECB with no padding under MAIN_KEY, returned as hex. The key must be a whole
     * number of 8-byte blocks, so the 16-hex MAC_KEY gives 16 hex out and the 32-hex keys give 32.
     */
    private static String cipher(String key) throws Exception {
        return hexOf(des("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, MAIN_KEY, hex(key)));
    }

    /**
     * The keys go only after onPowerChanged:true, because commands sent before a connection end in
     * an error. The argument order is data, PIN, MAC.
     */
    private void loadKeys() throws Exception {
        adapter.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        adapter.updateWorkingKey(cipher(DATA_KEY), cipher(PIN_KEY), cipher(MAC_KEY));
        events.await("onReadyChanged:true");
    }

    @Test
    public void searchByName_findsTheMe30UnderItsAdvertisedName() {
        // The search starts before the device is named or seen. The searched name differs from the
        // advertised one, and the awaited event shows the match is reported under the advertised
        // name.
        adapter.searchByName(RuntimeEnvironment.getApplication(), "ME30X0001");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("ME300001");
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        // The result is delivered to every callback the scan registered, since the test does not
        // know which one the adapter uses.
        for (ScanCallback callback : scanner.getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
        // The event text carries the connected flag, the name and the address.
        events.await("onSearchResult:true:ME300001:" + ADDRESS);
    }

    @Test
    public void fetchDeviceInfo_reportsTheKsn() throws Exception {
        adapter.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        adapter.fetchDeviceInfo();
        events.await("onDeviceInfo:FFFF9876543210E00001");
    }

    @Test
    public void swipeCard_reportsTheCardWithThePinBlockForTheAmount() throws Exception {
        loadKeys();
        // The card is placed first so the reader has it when the swipe command arrives.
        reader.presentCard(PAN, "2512", "123456");
        adapter.swipeCard("12.34");
        events.await("onCardRead:" + PAN);
        CardInfo card = events.card;
        // Expected PIN: the reader's PIN block for "123456" and PAN, triple-DES encrypted under
        // the clear PIN_KEY. This holds only if the reader unwrapped the loaded key with MAIN_KEY.
        assertEquals(hexOf(des("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, hex(PIN_KEY),
                Me30Reader.pinBlock("123456", PAN))), card.getPin());
        // The amount string reaches the reader's display as passed.
        assertEquals("12.34", reader.getDisplayText());
    }

    @Test
    public void calcMac_reportsTheMacAsTheWorkingKeyResult() throws Exception {
        loadKeys();
        // 42 hex digits, that is 21 bytes of MAC input.
        String data = "012345000000001234000001123456123400434445";
        adapter.calcMac(data, null);
        // await returns the full event text. It must equal the prefix plus Me30Reader.mac919
        // computed with MAC_KEY repeated to 16 bytes over the same data.
        assertEquals("onWorkingKeyResult:" + hexOf(Me30Reader.mac919(hex(MAC_KEY + MAC_KEY), hex(data))),
                events.await("onWorkingKeyResult:"));
    }

    @Test
    public void cancleTrans_endsTheWaitForACard() throws Exception {
        loadKeys();
        adapter.swipeCard("12.34");
        // Polls for up to 5 s until the reader is really waiting, so the cancel lands during the
        // wait and not before the swipe command.
        long end = System.currentTimeMillis() + 5000;
        while (!reader.isWaitingForCard() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        adapter.cancleTrans();
        // Cancelling while the reader waits is reported as error 100 with this message.
        events.await("onError:100:取消读卡");
    }

    @Test
    public void swipeCard_beforeConnecting_reportsTheDeviceIsNotConnected() {
        adapter.swipeCard("12.34");
        // No connectDevice call was made, so the swipe fails at once with an error rather than a
        // timeout.
        events.await("onError:100:device is not connected");
    }

    @Test
    public void aReaderWhoseReadChannelTakesNoNotification_failsToConnect() {
        // Overrides setUp's interceptor, so the next connection refuses notification on the read
        // channel.
        attachReader(false);
        adapter.connectDevice(ADDRESS);
        events.await("onError:100:ble enable notification fail");
    }

    @Test
    public void aFileName_isPackedAsItsBytes() {
        // Encoded as a two-byte big-endian length (7), then the name's ASCII bytes.
        assertArrayEquals(new byte[]{0x00, 0x07, 'l', 'o', 'g', '.', 't', 'x', 't'},
                TaskPacket.encodeFields(new FileDeleteRequest("log.txt")));
    }

    @Test
    public void serializers_readTheFieldAtItsOffset() throws Exception {
        // The leading 0x7F sits outside the field. Reading at offset 1 with length 2 must give
        // {0x00, 0x30}, proving each serializer starts at the offset and not at zero.
        byte[] data = {0x7F, 0x00, 0x30};
        assertArrayEquals(new byte[]{0x00, 0x30}, ((Color) new ColorSerializer().deserialize(data, 1, 2)).getValue());
        assertArrayEquals(new byte[]{0x00, 0x30}, ((Timeout) new TimeoutSerializer().deserialize(data, 1, 2)).getValue());
        assertEquals("0030", new HexStringSerializer().deserialize(data, 1, 2));
        // 0x0030 read as a hex integer is 48.
        assertEquals(0x30, new HexIntegerSerializer().deserialize(data, 1, 2));
        // The same two bytes are expected to map to DeviceType.ME30.
        assertEquals(DeviceType.ME30, new DeviceInfoQuery.DeviceTypeSerializer().deserialize(data, 1, 2));
    }

    @Test
    public void aReplyWithABadChecksum_isReportedAsAnError() {
        adapter.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        // Only the next reply is corrupted, so the connect exchange above was intact and the error
        // belongs to fetchDeviceInfo.
        reader.corruptNextReply();
        adapter.fetchDeviceInfo();
        events.await("onError:100:bad frame checksum");
    }

    @Test
    public void theFskTone_leadsWithItsSpaceTonePreamble() {
        FskEncoder fsk = new FskEncoder(48000, 2400, 3400, (byte) -1, (byte) 0, false);
        byte[] data = {(byte) 0xFF};
        byte[] wave = new byte[fsk.getEncodedLength(data)];
        // encode returns the number of bytes it wrote, which must fill the buffer sized by
        // getEncodedLength.
        assertEquals(wave.length, fsk.encode(data, wave, 0, true));
        // 128 space bits of 40 bytes (20 high-low pairs, then 20 low-high), then the mark bits of 28
        for (int i = 0; i < 128 * 40; i++) {
            // Expected byte i: in the first 20 of each 40 the even indices are high (-1) and the
            // odd low (0); in the last 20 this flips. For example i=0 gives -1, i=1 gives 0, i=20
            // gives 0, i=21 gives -1.
            assertEquals("byte " + i, (i % 40 < 20) == (i % 2 == 0) ? (byte) -1 : 0, wave[i]);
        }
        // Index 5134 lies in the first mark bit and must be low.
        assertEquals(0, wave[128 * 40 + 14]);
    }

    @Test
    public void anAudioDecoderRestartedWhileItDecodes_leavesTheQueueToTheNewThread() throws Exception {
        SampleQueue queue = new SampleQueue();
        BlockingQueue<Thread> heard = new LinkedBlockingQueue<>();
        CountDownLatch release = new CountDownLatch(1);
        // The listener records the thread that delivered each result, then blocks on release. This
        // keeps the first decode in progress while stop and start run.
        DecodeController decoder = new DecodeController(new DecodeListener() {
            public void onResponse(DecodeResult result) {
                heard.add(Thread.currentThread());
                try {
                    release.await();
                } catch (InterruptedException e) {
                    throw new RuntimeException(e);
                }
            }

            public void onMessage(int code, String message) { }
        }, queue);
        // thirty pulses of five samples a side, then silence
        short[] burst = new short[1000];
        // Samples 0-4 are +10000, 5-9 are -10000, and so on up to 299; the other 700 stay 0.
        for (int i = 0; i < 300; i++) {
            burst[i] = (short) (i / 5 % 2 == 0 ? 10000 : -10000);
        }
        queue.enqueue(burst);
        decoder.start();
        // Waits up to 30 s for the first result; if none comes, old is null and the join below
        // throws.
        Thread old = heard.poll(30, TimeUnit.SECONDS);
        // the old thread is still in its decode when stop's join gives up
        decoder.stop();
        // The new start happens while the old thread is still blocked inside onResponse.
        decoder.start();
        // Releasing the latch lets the old thread return from its decode.
        release.countDown();
        old.join(10000);
        // Once released, the old thread must finish rather than go on reading the queue.
        assertFalse(old.isAlive());
        // A second burst goes into the same queue, so whichever thread reads it shows who owns the
        // queue now.
        queue.enqueue(burst);
        Thread next = heard.poll(30, TimeUnit.SECONDS);
        decoder.stop();
        assertNotNull(next);
        // The second result must come from a different thread than the first.
        assertNotSame(old, next);
    }
}
