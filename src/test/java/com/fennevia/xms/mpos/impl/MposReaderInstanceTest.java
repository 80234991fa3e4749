package com.fennevia.xms.mpos.impl;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Looper;

import com.fennevia.xms.mpos.reader.ReaderTypes;
import com.fennevia.xms.mpos.reader.client.ReaderCore;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.model.CardInfo;
import com.talnevel.device.listener.WellPayListener;
import com.teltalor.het.ble.BluetoothManager;
import com.teltalor.het.util.ByteConverter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Callable;

import standin.reader.hm30.Hm30Reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The HM30 SDK's jobs, called the way WellPayAdapter calls them (card reads reporting through
 * WellPayListener to an AdapterCallback), over the RFCOMM link to the stand-in reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = MposReaderInstanceTest.ReaderLink.class)
public class MposReaderInstanceTest {
    static final String ADDRESS = "00:11:22:33:AA:BB";
    static final String PAN = "6217001234567890123";
    static final String MASTER = "0123456789ABCDEFFEDCBA9876543210";
    // working keys under MASTER, each with its check value, as the platform sends them
    static final String TDK = "2DB6785AFECA67E3A741E311C1F53981", TDK_KCV = "42CD7747";
    static final String PIN_KEY = "BDBE59C77CF56415BAB6EAD19B49AD8C", PIN_KCV = "819DB114";
    static final String MAC_KEY = "0F67E2EB76A5259CAA2CCCC0903170BA", MAC_KCV = "FE830497";
    // PIN 123456 for PAN as an ISO-0 block under the PIN key
    static final String PIN_BLOCK = "19CEFBA4B5DAE8FE";
    // track 2 "<PAN>D28122010000000" under the data key
    static final String TRACK2 = "5B49968F574A7E2B07CCD215ED797528353B5B6E81FD12298C9C7EE794471E96DC9BB4775D5DDD7B";

    static Hm30Reader reader;
    MposReaderInstance mpos;
    final List<Object[]> calls = new CopyOnWriteArrayList<>();
    AdapterCallback callback;

    /** Hands the serial socket the SDK opens to the stand-in reader. */
    @Implements(BluetoothDevice.class)
    public static class ReaderLink extends ShadowBluetoothDevice {
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = super.createRfcommSocketToServiceRecord(uuid);
            ShadowBluetoothSocket link = Shadow.extract(socket);
            reader.attach(link.getOutputStreamSink(), link.getInputStreamFeeder());
            return socket;
        }
    }

    @Before
    public void setUp() throws Exception {
        reader = new Hm30Reader("3001234567", ByteConverter.hexToBytes(MASTER));
        BluetoothAdapter.getDefaultAdapter().enable();
        for (Class<?> c : new Class<?>[]{MposReaderInstance.class, ReaderCore.class, BluetoothManager.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        mpos = MposReaderInstance.getInstance(RuntimeEnvironment.getApplication());
        callback = (AdapterCallback) Proxy.newProxyInstance(AdapterCallback.class.getClassLoader(),
                new Class<?>[]{AdapterCallback.class}, (proxy, method, args) -> {
                    calls.add(new Object[]{method.getName(), args});
                    return null;
                });
    }

    @After
    public void tearDown() {
        mpos.cancelTrade();
        mpos.release();
    }

    /** Connects as WellPayAdapter.connectDevice does: onFinish is its onPowerChanged(true). */
    void connect() {
        mpos.connect(ADDRESS, new ReaderTypes.PinEventListener() {
            @Override
            public void onStart() {
                callback.onError(100, "设备已断开");
            }

            @Override
            public void onMessage(String data) {
                callback.onError(100, data);
            }

            @Override
            public void onFinish() {
                callback.onPowerChanged(true);
            }
        });
        assertEquals(true, awaitCall("onPowerChanged")[0]);
    }

    void loadKeys() {
        assertTrue(mpos.loadKey(ReaderTypes.KeyType.TDK_KEY, ByteConverter.hexToBytes(TDK), ByteConverter.hexToBytes(TDK_KCV)));
        assertTrue(mpos.loadKey(ReaderTypes.KeyType.MAC_KEY, ByteConverter.hexToBytes(MAC_KEY), ByteConverter.hexToBytes(MAC_KCV)));
        assertTrue(mpos.loadKey(ReaderTypes.KeyType.PIN_KEY, ByteConverter.hexToBytes(PIN_KEY), ByteConverter.hexToBytes(PIN_KCV)));
    }

    /** Swipes as WellPayAdapter.swipeCard does for a sale of 12.50. */
    WellPayListener sale() {
        WellPayListener listener = new WellPayListener(callback);
        mpos.startTrade(ReaderTypes.TransactionType.GOODS_AND_SERVER, 1250, 60, "交易", true, true, listener);
        return listener;
    }

    Object[] awaitCall(String name) {
        await(() -> find(name) != null);
        return find(name);
    }

    Object[] find(String name) {
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                return (Object[]) call[1];
            }
        }
        return null;
    }

    static void await(Callable<Boolean> condition) {
        try {
            for (int i = 0; i < 1000; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        fail("timed out");
    }

    @Test
    public void connectsAndReadsTheSerialNumber() {
        connect();
        assertTrue(mpos.isConnect());
        assertEquals("3001234567", mpos.getReaderInfo().getCSN());
    }

    @Test
    public void loadsWorkingKeysOnlyWhenTheirCheckValuesMatch() {
        connect();
        loadKeys();
        assertFalse(mpos.loadKey(ReaderTypes.KeyType.PIN_KEY, ByteConverter.hexToBytes(PIN_KEY), ByteConverter.hexToBytes(MAC_KCV)));
    }

    @Test
    public void readsAChipCardThroughTheListener() {
        connect();
        loadKeys();
        reader.setCard(PAN, Hm30Reader.CHIP, "123456");
        WellPayListener listener = sale();
        CardInfo card = (CardInfo) awaitCall("onCardRead")[0];
        assertEquals(0, card.getCardType());
        assertEquals(PAN, card.getCardNumber());
        assertEquals(PIN_BLOCK, card.getPin());
        assertEquals(TRACK2, card.getTrack2());
        // the chip's data carries the amount the SDK sent; the card sequence number stands as expiry
        assertEquals("9F02060000000012505A0A6217001234567890123F5F340101", card.getTrack3());
        assertEquals("001", card.getExpiry());
        assertNotNull(listener.getPacket());
    }

    @Test
    public void readsASwipedCardThroughTheListener() {
        connect();
        loadKeys();
        reader.setCard(PAN, Hm30Reader.MAGNETIC, "123456");
        sale();
        CardInfo card = (CardInfo) awaitCall("onCardRead")[0];
        assertEquals(1, card.getCardType());
        assertEquals(PAN, card.getCardNumber());
        assertEquals(PIN_BLOCK, card.getPin());
        assertEquals(TRACK2, card.getTrack2());
    }

    @Test
    public void encryptsAPinForTheCardNumber() {
        connect();
        loadKeys();
        assertEquals(PIN_BLOCK, mpos.getPinBlock("123456", PAN));
    }

    @Test
    public void computesTheMacOfTheTradeData() {
        connect();
        loadKeys();
        byte[] mac = mpos.transmit(ByteConverter.hexToBytes(
                "0123456789ABCDEF00000000000012500000011234560412484D333000000000"));
        assertArrayEquals(ByteConverter.hexToBytes("97F7ADBFF2F609D9"), mac);
    }

    @Test
    public void cancelEndsATradeWaitingForACard() {
        connect();
        sale();
        await(reader::waitingForCard);
        mpos.cancelTrade();
        Object[] error = awaitCall("onError");
        assertEquals(100, error[0]);
        assertEquals("取消读卡", error[1]);
    }

    @Test
    public void aReplyWithABadChecksumIsRefusedAndSentAgain() {
        reader.corruptNextReply();
        connect();
        assertEquals(1, reader.naks());
        assertEquals("3001234567", mpos.getReaderInfo().getCSN());
    }
}
