/*
 * Drives a BC003 reader through PosManager and XinChenPosAdapter against a Bc003Reader attached
 * through ReaderLinkShadow, and also calls the SDK's USB and socket helpers directly. setUp nulls
 * the static singletons of the SDK and the Bluetooth client, clears CmdBaseBean.isTaskExecuting,
 * enables the adapter and bonds ADDRESS, gives the reader its master key and initialises
 * PosManager. tearDown undoes PosManager state, the async flag and the link hook. Tests set fields
 * on the reader (serial, cardNumber, chipCard, pin, cardPresented) before acting, and compare
 * results with values computed through ReaderCrypto, lower-cased because the adapter reports
 * lower-case hex.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcelable;

import com.quavovik.shoushua.business.command.CmdBaseBean;
import com.quavovik.shoushua.communication.bluetooth.BrimobiCommand;
import com.quavovik.shoushua.communication.socket.SocketHelper;
import com.quavovik.shoushua.communication.usb.UsbDeviceManager;
import com.quavovik.shoushua.connectionmanager.ConnectionManager;
import com.quavovik.shoushua.jiaohang.PeripheralInterfaceFactory;
import com.talnevel.core.PosManager;
import com.talnevel.core.bluetooth.BluetoothProvider;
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

import java.io.InputStream;
import java.util.HashMap;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.reader.bc003.Bc003Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BC003/F80 through PosManager and XinChenPosAdapter, over the serial link, to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderLinkShadow.class, application = Application.class)
public class XinChenPosAdapterTest {
    private static final String ADDRESS = "00:11:22:33:CC:DD";
    private static final String PIN_KEY = "11111111111111112222222222222222";
    private static final String MAC_KEY = "33333333333333334444444444444444";
    /**
     * The track, PIN and MAC keys are distinct, so each result shows which key the adapter used.
     */
    private static final String TRACK_KEY = "55555555555555556666666666666666";
    private static final String PAN = "6222021234567890123";
    private static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

    /**
     * Its public fields set each test's card, serial and PIN, and waitingForCard shows when it is
     * blocked on a card.
     */
    private final Bc003Reader reader = new Bc003Reader();
    private final ReaderEvents events = new ReaderEvents();
    private final PosManager pos = PosManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // the SDK and the Bluetooth client keep the first application they saw; each test has its own
        for (Object[] f : new Object[][]{{PeripheralInterfaceFactory.class, "mPeripheralInterface"},
                {ConnectionManager.class, "mConnectionManager"}, {BrimobiCommand.class, "mInstance"},
                {BluetoothProvider.class, "client"}}) {
            // Each pair names a class and its static field, which is set to null so the next
            // access builds a new object.
            java.lang.reflect.Field field = ((Class<?>) f[0]).getDeclaredField((String) f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        // A static flag shared by the SDK's commands; it is cleared in case an earlier test ended
        // with it set.
        CmdBaseBean.isTaskExecuting = false;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // ADDRESS is marked bonded in the shadow before any connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setBondState(BluetoothDevice.BOND_BONDED);
        ReaderLinkShadow.reader = reader::attach;
        reader.masterKey = ReaderCrypto.unhex(MASTER_KEY);
        // Cleared here as well as in tearDown, so setUp starts from a reset PosManager whatever
        // ran before.
        pos.resetPosStatus();
        pos.setPosInfo(new DeviceConfig("BC003-0001", DeviceModel.BC003, "BC003", "BC", true, true))
                .setPosListener(events);
        // calMac_givesADifferentMacForOtherData replaces this with a different order id.
        pos.setTransData(new PaymentInfo("2024010100001", "12.50", "T0001"));
        pos.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        pos.destroySDK();
        pos.resetPosStatus();
        MfPosAdapterTest.resetBluetoothClient();
        // init with a BC003 turns PosManager's async off for good; the tests after this one expect it on
        java.lang.reflect.Field async = PosManager.class.getDeclaredField("async");
        async.setAccessible(true);
        async.set(pos, true);
        // Unhooks the reader so no later test's link reaches it.
        ReaderLinkShadow.reader = null;
    }

    /** The key under the master key, then its check value. */
    static String withCheck(String keyHex) throws Exception {
        // The key triple-DES-encrypted under MASTER_KEY, then 8 hex characters of the key's
        // encrypted zero block; a 32-character key gives 40 characters.
        return ReaderCrypto.des3(MASTER_KEY, keyHex) + ReaderCrypto.des3(keyHex, "0000000000000000").substring(0, 8);
    }

    /** Runs the main looper while the condition holds, 5 s at most. */
    static void idleWhile(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // Runs the looper first on each turn, so posted messages can change the condition before
        // the 10 ms sleep.
        long end = System.currentTimeMillis() + 5000;
        while (condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // Checks once more after the loop, so a condition that still holds when the 5 s are up
        // fails the test and callers need no check of their own.
        assertTrue(!condition.getAsBoolean());
    }

    private void connect() {
        pos.connectDevice(ADDRESS);
        // Asserts on the first onPowerChanged event, so a false power state fails here instead of
        // timing out.
        assertEquals("onPowerChanged:true", events.await("onPowerChanged"));
    }

    private void loadKeys() throws Exception {
        connect();
        pos.updateWorkingKey(withCheck(TRACK_KEY), withCheck(PIN_KEY), withCheck(MAC_KEY));
        assertEquals("onReadyChanged:true", events.await("onReadyChanged"));
    }

    @Test
    public void matchScanPosByName_reportsTheReaderOfThatName() throws Exception {
        pos.matchScanPosByName(RuntimeEnvironment.getApplication(), "BC003-4455");
        BluetoothDevice wanted = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(wanted).setName("BC003-4455");
        // Waits until the LE scan has registered a callback, then hands that first callback one
        // result for the now-named device.
        XinChenPosAdapterTest.idleWhile(() -> ZaldaLiaPosAdapterTest.scanCallbacks().isEmpty()); // the LE scan runs
        ZaldaLiaPosAdapterTest.scanCallbacks().iterator().next().onScanResult(
                android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new android.bluetooth.le.ScanResult(wanted, null, -50, 0));
        assertEquals("onSearchResult:true:BC003-4455:" + ADDRESS, events.await("onSearchResult:true"));
    }

    @Test
    public void getDeviceId_givesTheSerialNumber() {
        // Set before connect so the reader answers getDeviceId with this serial.
        reader.serial = "BC003778899";
        connect();
        assertTrue(pos.isConnected());
        pos.getDeviceId();
        assertEquals("onDeviceInfo:BC003778899", events.await("onDeviceInfo"));
    }

    @Test
    public void updateWorkingKey_isRefusedWhenACheckValueIsWrong() throws Exception {
        connect();
        // Sets the last hex digit of the PIN key's check value to 0; the refusal comes back as
        // error 100 with the SDK's key-write failure text.
        pos.updateWorkingKey(withCheck(TRACK_KEY), withCheck(PIN_KEY).replaceAll(".$", "0"), withCheck(MAC_KEY));
        assertTrue(events.await("onError").startsWith("onError:100:写入秘钥失败:"));
    }

    @Test
    public void swipeCard_givesTheSwipedCardWithItsEncryptedTrack() throws Exception {
        loadKeys();
        reader.cardNumber = PAN;
        pos.swipeCard("12.50");
        events.await("onCardRead:" + PAN);
        assertEquals(1, events.card.getCardType());
        // PAN, separator data and F padding make 19 + 18 + 11 = 48 hex digits, three DES blocks,
        // encrypted under TRACK_KEY and lower-cased.
        String track = ReaderCrypto.des3(TRACK_KEY, PAN + "D28122201234567890" + "F0000000000").toLowerCase();
        // The reported track starts with MF and the 48 encrypted hex digits, so only its first 50
        // characters are compared.
        assertEquals("MF" + track.substring(0, 48), events.card.getTrack2().substring(0, 50));
    }

    @Test
    public void swipeCard_givesAnInsertedCardWithTheAmountInItsChipData() throws Exception {
        loadKeys();
        reader.chipCard = true;
        pos.swipeCard("9.90");
        events.await("onCardRead");
        assertEquals(2, events.card.getCardType());
        // The 9.90 passed to swipeCard must appear in the chip data as tag 9f02 with the 12-digit
        // value 000000000990.
        assertTrue(events.card.getTrack3(), events.card.getTrack3().contains("9f0206000000000990"));
        assertEquals("001", events.card.getExpiry()); // the card sequence number
    }

    @Test
    public void swipeCard_givesAnInsertedCardWithThePinKeyedOnAnF80() throws Exception {
        loadKeys();
        reader.cardNumber = PAN;
        reader.chipCard = true;
        reader.pin = "123456";
        pos.swipeCard("9.90");
        events.await("onCardRead:" + PAN);
        assertEquals(0, events.card.getCardType());
        // Same ISO 9564 format 0 block as in the HM30 test: the PIN field XORed with 0000 and the
        // 12 PAN digits before the check digit, then encrypted under PIN_KEY.
        long block = Long.parseUnsignedLong("06123456FFFFFFFF", 16)
                ^ Long.parseUnsignedLong("0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1), 16);
        assertEquals(ReaderCrypto.des3(PIN_KEY, String.format("%016X", block)).toLowerCase(), events.card.getPin());
    }

    @Test
    public void encPin_givesTheIso0BlockUnderThePinKey() throws Exception {
        loadKeys();
        reader.cardNumber = PAN;
        // The swipe comes first so the adapter holds the PAN, because encPin gets an empty map and
        // the expected block is built from PAN.
        pos.swipeCard("1.00");
        events.await("onCardRead");
        pos.encPin("123456", new HashMap<String, String>());
        long block = Long.parseUnsignedLong("06123456FFFFFFFF", 16)
                ^ Long.parseUnsignedLong("0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1), 16);
        assertEquals("onPinBlock:" + ReaderCrypto.des3(PIN_KEY, String.format("%016X", block)).toLowerCase(),
                events.await("onPinBlock"));
    }

    @Test
    public void calMac_givesADifferentMacForOtherData() throws Exception {
        loadKeys();
        pos.calMac(null);
        String first = events.await("onWorkingKeyResult");
        // The MAC is 16 hex characters after the event prefix.
        assertEquals("onWorkingKeyResult:".length() + 16, first.length());
        // Only the order id changes, so the second MAC must differ because of the trade data
        // alone.
        pos.setTransData(new PaymentInfo("2024010100002", "12.50", "T0001"));
        pos.calMac(null);
        assertNotEquals(first, events.await("onWorkingKeyResult"));
    }

    @Test
    public void usbReader_opensThroughItsPowerOnSequence() throws Exception {
        UsbInterface ccid = new UsbInterface(0, 0, "CCID", UsbConstants.USB_CLASS_CSCID, 0, 0);
        // A bulk OUT endpoint at 0x01 and a bulk IN endpoint at 0x82, where bit 0x80 marks the IN
        // direction in USB endpoint addresses.
        ccid.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration configuration = new UsbConfiguration(1, "", 0, 0);
        configuration.setInterfaces(new Parcelable[]{ccid});
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 8212, 8209, 0, 0, 0, null, null, "1.0",
                new UsbConfiguration[]{configuration}, null, false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Default());
        Context app = RuntimeEnvironment.getApplication();
        // The device is added with permission already granted, so openDevice needs no permission
        // prompt.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        UsbDeviceManager usb = UsbDeviceManager.getInstance(app);
        // openDevice runs on its own thread because it goes on transferring while the test waits
        // for the connection and drains the pipe.
        FutureTask<Boolean> open = new FutureTask<>(usb::openDevice);
        new Thread(open).start();
        // the shadow connection puts every transfer, in or out, in one pipe; it is drained here
        java.lang.reflect.Field connection = UsbDeviceManager.class.getDeclaredField("mUsbConnection");
        connection.setAccessible(true);
        long end = System.currentTimeMillis() + 5000;
        // Polls for up to 5 s until openDevice has stored its connection, which is needed before
        // the outgoing stream can be fetched.
        while (connection.get(usb) == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        InputStream sent = shadowOf((UsbDeviceConnection) connection.get(usb)).getOutgoingDataStream();
        Thread drain = new Thread(() -> {
            try {
                while (sent.read(new byte[4096]) >= 0) {
                }
            } catch (java.io.IOException ended) {
            }
        });
        // A daemon, so the drain never keeps the JVM alive; it also stops when the stream ends or
        // throws.
        drain.setDaemon(true);
        drain.start();
        assertTrue(open.get(5, TimeUnit.SECONDS));
    }

    @Test
    public void socketBridge_closesALinkWhoseConnectFailed() throws Exception {
        int port;
        // Opens a server socket and closes it at once to get a local port that has no listener, so
        // the connect is sure to fail.
        try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
            port = free.getLocalPort();
        }
        java.util.List<Integer> seen = new java.util.ArrayList<>();
        SocketHelper link = new SocketHelper(java.net.InetAddress.getLoopbackAddress().getHostAddress(), port, 1000,
                new Handler(Looper.getMainLooper(), msg -> seen.add(msg.what)));
        idleWhile(seen::isEmpty);
        assertEquals(SocketHelper.SOCKET_CONNECT_FAIL, (int) seen.get(0));
        // the reader asks to close the link it failed to open
        link.closeSocket();
    }

    @Test
    public void socketBridge_closeEndsTheLinksThreads() throws Exception {
        // The backlog of 1 lets the single connection complete without an accept call.
        try (java.net.ServerSocket server = new java.net.ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            java.util.Set<Thread> earlier = Thread.getAllStackTraces().keySet();
            java.util.List<Integer> seen = new java.util.ArrayList<>();
            SocketHelper link = new SocketHelper(server.getInetAddress().getHostAddress(), server.getLocalPort(), 1000,
                    new Handler(Looper.getMainLooper(), msg -> seen.add(msg.what)));
            idleWhile(seen::isEmpty);
            assertEquals(SocketHelper.SOCKET_CONNECT_SUCCESS, (int) seen.get(0));
            java.util.List<Thread> workers = new java.util.ArrayList<>();
            // Keeps only threads started after the snapshot whose classes are nested in
            // SocketHelper; the link is expected to run two of them.
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                if (!earlier.contains(thread) && thread.getClass().getEnclosingClass() == SocketHelper.class) {
                    workers.add(thread);
                }
            }
            assertEquals(2, workers.size());
            link.closeSocket();
            for (Thread worker : workers) {
                // Joins each worker for up to 5 s after closeSocket and names its class if it is
                // still alive.
                worker.join(5000);
                assertFalse(worker.getClass().getName(), worker.isAlive());
            }
        }
    }

    @Test
    public void cancleTrans_endsTheWaitForACard() throws Exception {
        loadKeys();
        // No card is presented, so the reader waits and the trade cannot finish without the
        // cancel.
        reader.cardPresented = false;
        pos.swipeCard("1.00");
        // The cancel is sent only once the reader is really waiting, and the next wait checks that
        // the cancel ended it.
        idleWhile(() -> !reader.waitingForCard);
        pos.cancleTrans();
        idleWhile(() -> reader.waitingForCard);
        long answered = System.currentTimeMillis() + 300; // the reader's answer to the close reaches the SDK
        idleWhile(() -> System.currentTimeMillis() < answered);
        pos.getDeviceId(); // the reader takes commands again
        assertEquals("onDeviceInfo:" + reader.serial, events.await("onDeviceInfo"));
    }
}
