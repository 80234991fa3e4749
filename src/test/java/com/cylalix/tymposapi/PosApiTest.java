package com.cylalix.tymposapi;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import standin.reader.ty711.Ty711Reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The TY711 SDK's jobs, called the way TyPosAdapter calls them (from a worker thread, as
 * PosManager does), over the Bluetooth RFCOMM link to the stand-in reader; results also reach the
 * PosCallback the adapter's listener implements.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = { PosApiTest.ReaderLink.class, PosApiTest.LinkEnd.class })
public class PosApiTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    static final String CARD = "6222020200112233445";
    static final byte[] MASTER = Ty711Reader.hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] DATA_KEY = Ty711Reader.hex("11111111111111112222222222222222");
    static final byte[] PIN_KEY = Ty711Reader.hex("33333333333333334444444444444444");
    static final byte[] MAC_KEY = Ty711Reader.hex("55555555555555556666666666666666");
    static Ty711Reader reader;

    /**
     * The phone's Bluetooth stack: every RFCOMM socket the SDK opens leads to the stand-in reader,
     * and the link coming up is broadcast as the system does.
     */
    @Implements(BluetoothDevice.class)
    public static class ReaderLink extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            return link(super.createRfcommSocketToServiceRecord(uuid));
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            return link(Shadow.newInstanceOf(BluetoothSocket.class));
        }

        private BluetoothSocket link(BluetoothSocket socket) {
            ShadowBluetoothSocket end = Shadow.extract(socket);
            reader.attach(end.getOutputStreamSink(), end.getInputStreamFeeder());
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            return socket;
        }
    }

    /** Closing a socket ends the stream the SDK reads, as a real socket's close does. */
    @Implements(BluetoothSocket.class)
    public static class LinkEnd extends ShadowBluetoothSocket {
        @Implementation
        @Override
        protected void close() throws IOException {
            super.close();
            getInputStreamFeeder().close();
        }
    }

    /** What the SDK hands the adapter's listener. */
    static class Recorder implements PosCallback {
        volatile Boolean opened;
        volatile boolean[] keys;
        volatile HashMap transaction;
        volatile byte[] mac;
        volatile boolean ready;

        public void onTransactionComplete(HashMap result) { transaction = result; }
        public void onReady() { ready = true; }
        public void onCardRead(HashMap cardData) { }
        public void onServiceRequest(HashMap cardData) { }
        public void onErrorReceived(HashMap errorData) { }
        public void onOpenResult(boolean status) { opened = status; }
        public void onCheckResult(boolean[] status) { keys = status; }
        public void onDisconnected(boolean status) { }
        public void onMacResult(byte[] result) { mac = result; }
    }

    final ExecutorService worker = Executors.newFixedThreadPool(2);
    final Recorder callback = new Recorder();
    PosApi api;

    @Before
    public void setUp() {
        // the SDK's reader is a process singleton; each test's application gets its own
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        reader = new Ty711Reader();
        reader.masterKey = MASTER;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        api = new PosApi(RuntimeEnvironment.getApplication());
        api.setCallback(callback);
        assertTrue(api.connectDevice("BlueToothDevice"));
    }

    /** Runs a job on a worker thread while the main looper and clock move on. */
    <T> T run(Callable<T> job) throws Exception {
        Future<T> result = worker.submit(job);
        long end = System.currentTimeMillis() + 30000;
        while (!result.isDone() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        return result.get(0, TimeUnit.MILLISECONDS);
    }

    boolean open() throws Exception {
        return run(() -> api.openDevice(ADDRESS));
    }

    /** The key under the master key, then the first four bytes of its check value. */
    static String keyBlock(byte[] key, byte[] checkKey) {
        byte[] kcv = Arrays.copyOf(Ty711Reader.checkValue(checkKey), 4);
        return Ty711Reader.hex(Ty711Reader.des3(MASTER, key, true)) + Ty711Reader.hex(kcv);
    }

    boolean[] loadKeys() throws Exception {
        return run(() -> api.checkCard(keyBlock(DATA_KEY, DATA_KEY), keyBlock(PIN_KEY, PIN_KEY),
                keyBlock(MAC_KEY, MAC_KEY)));
    }

    @Test
    public void connectsAndReadsTheDeviceId() throws Exception {
        assertTrue(open());
        assertEquals(Boolean.TRUE, callback.opened);
        assertTrue(api.isConnected());
        assertEquals(reader.serialNumber, run(() -> api.getSerialNumber()));
    }

    @Test
    public void connectsToADeviceFoundByDiscovery() throws Exception {
        BluetoothDevice found = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(found).setName("TY71142-0001");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(run(() -> api.openDevice("TY71142-0001")));
    }

    @Test
    public void writesWorkingKeysSentUnderTheMasterKey() throws Exception {
        open();
        assertArrayEquals(new boolean[] { true, true, true }, loadKeys());
        assertArrayEquals(new boolean[] { true, true, true }, callback.keys);
    }

    @Test
    public void refusesAWorkingKeyWhoseCheckValueIsWrong() throws Exception {
        open();
        boolean[] loaded = run(() -> api.checkCard(keyBlock(DATA_KEY, DATA_KEY), keyBlock(PIN_KEY, MAC_KEY),
                keyBlock(MAC_KEY, MAC_KEY)));
        assertArrayEquals(new boolean[] { true, false, true }, loaded);
    }

    @Test
    public void readsAChipCardAndThePinKeyedOnTheReader() throws Exception {
        open();
        loadKeys();
        reader.cardNumber = CARD;
        HashMap card = run(() -> api.readCard("12345", "250601093000", (byte) 0, (byte) 60, (byte) 0x07));
        assertEquals("9000", card.get("errorCode"));
        assertEquals("01", card.get("cardType"));
        assertEquals(CARD, card.get("cardNumber"));
        assertEquals("000000012345", reader.lastAmount);
        assertTrue(((String) card.get("icData")).startsWith("9F0206000000012345"));
        byte[] block = Ty711Reader.hex("06123456FFFFFFFF");
        byte[] pan = Ty711Reader.hex("0000020011223344");
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        assertEquals(Ty711Reader.hex(Ty711Reader.des3(PIN_KEY, block, true)), card.get("pin"));
        assertTrue(callback.ready);
        assertEquals(card, callback.transaction);
    }

    @Test
    public void encryptsAPinEnteredOnThePhone() throws Exception {
        open();
        loadKeys();
        HashMap pin = run(() -> api.encryptPin("123456", (byte) 0x00));
        assertEquals("9000", pin.get("pinErrorCode"));
        byte[] block = Ty711Reader.hex("06123456FFFFFFFF");
        assertEquals(Ty711Reader.hex(Ty711Reader.des3(PIN_KEY, block, true)), pin.get("encPinblock"));
    }

    @Test
    public void macsTheTransactionDataUnderTheMacKey() throws Exception {
        open();
        loadKeys();
        byte[] data = Ty711Reader.hex("0123450000000123450000011230450601543731313432000000000000000000");
        String mac = run(() -> api.getMac(0, data));
        assertEquals(Ty711Reader.hex(Ty711Reader.mac(MAC_KEY, data)), mac);
        assertArrayEquals(Ty711Reader.hex(mac), callback.mac);
    }

    @Test
    public void cancelsACardReadWaitingForTheCard() throws Exception {
        open();
        loadKeys();
        Future<HashMap> card = worker.submit(() -> api.readCard("100", "250601093000", (byte) 0, (byte) 60,
                (byte) 0x07));
        run(() -> {
            while (reader.lastAmount == null) {
                Thread.sleep(10);
            }
            return null;
        });
        assertTrue(run(() -> {
            api.cancel();
            return true;
        }));
        assertEquals("0011", run(() -> card.get()).get("errorCode"));
        assertEquals("0011", callback.transaction.get("errorCode"));
    }
}
