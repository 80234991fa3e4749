/*
 * Exercises BbposAdapter through the PosManager singleton while Robolectric shadows the Bluetooth
 * socket so it attaches to an in-process WisePadReader. setUp configures the manager, and tearDown
 * destroys the SDK and waits for the link to close so that tests stay independent. The helpers
 * rebuild the expected cryptograms from the clear keys with ReaderCrypto, and each test compares
 * them against what the reader returned. The last three tests use reflection to reach
 * package-private SDK classes that the Bluetooth path never touches.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;
import android.os.Looper;

import com.bbpos.adapter.ReaderController;
import com.bbpos.audio.DeviceContext;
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
import org.robolectric.shadows.ShadowBluetoothGatt;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import standin.reader.bbpos.WisePadReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** BbposAdapter driven through PosManager, over the WisePad SDK's Bluetooth link to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderSocketShadow.class, application = Application.class)
public class BbposAdapterTest {
    /**
     * Used both for the paired reader and for the GATT device in the BLE test.
     */
    private static final String ADDRESS = "00:11:22:33:CC:DD";
    /**
     * The reader reports this as its device id.
     */
    private static final String KSN = "FFFF9876543210E00001";
    /**
     * Sixteen digits; pinBlock takes its twelve digits before the check digit.
     */
    private static final String PAN = "6222021234567890";
    /**
     * A double-length key (32 hex digits) under which sent wraps each working key.
     */
    private static final String MAIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
    // the working keys in the clear; the platform sends each under the main key with a check value
    private static final String DATA_KEY = "0123456789ABCDEF";
    private static final String PIN_KEY = "1111111122222222";
    private static final String MAC_KEY = "13579BDF02468ACE";

    /**
     * Holds the KSN and main key, and answers the SDK over the shadowed socket.
     */
    private final WisePadReader reader = new WisePadReader(KSN, MAIN_KEY);
    /**
     * Records listener callbacks as "name:value" strings; await blocks until one with the given
     * prefix arrives and returns it.
     */
    private final ReaderEvents events = new ReaderEvents();
    private final PosManager pos = PosManager.getInstance();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Each socket the shadow opens is handed to this reader.
        ReaderSocketShadow.reader = reader::attach;
        pos.setPosInfo(new DeviceConfig("M368", DeviceModel.BBPOS_M368, "M368", "M", true, true)).setPosListener(events);
        pos.setTransData(new PaymentInfo("20240001", "12.34", null));
        pos.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        pos.destroySDK();
        // the release runs on PosManager's pool; the next test needs the link closed
        for (int i = 0; i < 200 && pos.isConnected(); i++) {
            Thread.sleep(10);
        }
        // Clears the singleton's state so the next test's setUp starts afresh.
        pos.resetPosStatus();
        ReaderSocketShadow.reader = null;
    }

    private void connect() {
        pos.connectDevice(ADDRESS);
        // The link counts as up only after the power-on report, not when connectDevice returns.
        events.await("onPowerChanged:true");
    }

    /** A single-length key as 3DES takes it. */
    private static String padded(String key) {
        // Example: "0123456789ABCDEF" becomes 32 hex digits with both halves equal, and 3DES with
        // equal halves gives the same result as single DES.
        return key + key;
    }

    /** The key under the main key and 4 bytes of its check value, as the platform sends it. */
    private static String sent(String key) throws Exception {
        // The check value encrypts eight zero bytes under the key and keeps the first eight hex
        // digits.
        return ReaderCrypto.des3(MAIN_KEY, key) + ReaderCrypto.des3(padded(key), "0000000000000000").substring(0, 8);
    }

    private void loadKeys() throws Exception {
        // The order is data key, PIN key, then MAC key.
        pos.updateWorkingKey(sent(DATA_KEY), sent(PIN_KEY), sent(MAC_KEY));
    }

    /** Track 2 data in ASCII, F-padded to whole blocks, under the data key. */
    private static String track2() throws Exception {
        String h = ReaderCrypto.hex((PAN + "D2812201").getBytes());
        // Example: PAN plus "D2812201" is 24 ASCII bytes, or 48 hex digits, which is already a
        // multiple of 16, so no padding is added here.
        while (h.length() % 16 != 0) {
            h += "FF";
        }
        return ReaderCrypto.des3(padded(DATA_KEY), h);
    }

    /** ISO 9564 format 0 for the PIN and the card, under the PIN key. */
    private static String pinBlock(String pin) throws Exception {
        // Example: "123456" gives "06123456FFFFFFFFFFFFFF", and its first 16 digits
        // "06123456FFFFFFFF" are taken below.
        String clear = String.format("%02d", pin.length()) + pin + "FFFFFFFFFFFFFF";
        // Takes the 12 PAN digits before the check digit: "202123456789", giving
        // "0000202123456789".
        String panField = "0000" + PAN.substring(PAN.length() - 13, PAN.length() - 1);
        // Parsed as unsigned because the F padding sets the top bit of a signed long.
        long block = Long.parseUnsignedLong(clear.substring(0, 16), 16) ^ Long.parseUnsignedLong(panField, 16);
        return ReaderCrypto.des3(padded(PIN_KEY), String.format("%016X", block));
    }

    @Test
    public void searchBtDevice_listsTheReadersAndStopSearchEndsIt() throws Exception {
        pos.searchBtDevice(RuntimeEnvironment.getApplication());
        Ui.waitUntil("the discovery's receiver", Ui::listensForDiscovery);
        BluetoothDevice wisePad = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(wisePad).setName("MPOS3680001");
        BluetoothDevice headset = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:CC:EE");
        shadowOf(headset).setName("Headset");
        // The headset is sent first, so the count of one shows it was skipped rather than never
        // seen.
        for (BluetoothDevice d : new BluetoothDevice[]{headset, wisePad}) {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, d));
        }
        // Only the reader is counted out of the two broadcast devices.
        assertEquals("onBluetoothDevicesFound:1", events.await("onBluetoothDevicesFound"));
        pos.stopSearchDevice();
        Ui.waitUntil("the search ended", () -> !Ui.listensForDiscovery());
    }

    @Test
    public void connectDevice_opensTheLink() {
        connect();
        assertTrue(pos.isConnected());
    }

    @Test
    public void getDeviceId_givesTheKsn() {
        connect();
        pos.getDeviceId();
        assertEquals("onDeviceInfo:" + KSN, events.await("onDeviceInfo"));
    }

    @Test
    public void updateWorkingKey_readsTheSwipedCardWithTheKeypadPin() throws Exception {
        connect();
        // false makes this a swiped card, which reads as card type 1; the chip card in the next
        // test reads as 0.
        reader.setCard(PAN, false, "123456");
        loadKeys();
        // No swipe call is made: loading the keys is enough for the reader to present the card.
        assertEquals("onCardRead:" + PAN, events.await("onCardRead"));
        assertEquals(1, events.card.getCardType());
        // Compares against the track 2 data rebuilt from the clear data key.
        assertEquals(track2(), events.card.getTrack2());
        assertEquals(pinBlock("123456"), events.card.getPin());
    }

    @Test
    public void swipeCard_runsTheChipCardThroughAmountConfirmAndOnline() throws Exception {
        connect();
        reader.setCard(PAN, true, "654321");
        loadKeys();
        events.await("onReadyChanged:true");
        pos.swipeCard("12.34");
        // Each step waits for the reader's event before the next answer: 101 carries the amount,
        // followed by 103 and 104.
        events.await("onEvent:502");
        pos.sendDataByType(101, Collections.singletonMap("amount", "12.34"));
        events.await("onEvent:504");
        pos.sendDataByType(103, new HashMap<String, String>());
        events.await("onEvent:505");
        pos.sendDataByType(104, new HashMap<String, String>());
        // The chip path masks the PAN, keeping the first six and last four digits.
        assertEquals("onCardRead:622202FFFFFF7890", events.await("onCardRead"));
        assertEquals(0, events.card.getCardType());
        assertEquals(pinBlock("654321"), events.card.getPin());
        assertEquals("01", events.card.getExpiry());
        // Tag 9F02 with length 06 carries the amount 12.34 as twelve digits.
        assertTrue(events.card.getTrack3(), events.card.getTrack3().contains("9F0206000000001234"));
    }

    @Test
    public void encPin_givesTheIso0BlockUnderThePinKey() throws Exception {
        connect();
        reader.setCard(PAN, false, "123456");
        loadKeys();
        events.await("onCardRead");
        // A fresh PIN is encrypted, so the block must differ from the one read with the card.
        pos.encPin("8888", new HashMap<String, String>());
        assertEquals("onPinBlock:" + pinBlock("8888"), events.await("onPinBlock"));
    }

    @Test
    public void calMac_givesTheMacOfTheTradeData() throws Exception {
        connect();
        reader.setCard(PAN, false, "123456");
        loadKeys();
        events.await("onCardRead");
        pos.calMac(new HashMap<String, Object>());
        // Strips the event name, leaving the MAC hex.
        String mac = events.await("onWorkingKeyResult").substring("onWorkingKeyResult:".length());
        String data = reader.macData();
        // The data begins with the order number and the amount as 12 digits.
        assertTrue(data, data.startsWith("20240001000000001234"));
        byte[] d = ReaderCrypto.unhex(data);
        byte[] x = new byte[8];
        for (int i = 0; i < d.length; i++) {
            // XORs every 8-byte block together; a short last block counts as zero-padded.
            x[i % 8] ^= d[i];
        }
        // The XOR result is encrypted under the MAC key.
        assertEquals(ReaderCrypto.des3(padded(MAC_KEY), ReaderCrypto.hex(x)), mac);
    }

    @Test
    public void cancleTrans_endsTheCardCheck() throws Exception {
        connect();
        loadKeys();
        pos.cancleTrans();
        // The expected text is the SDK's own error message.
        assertEquals("onError:100:刷卡失败", events.await("onError"));
    }

    @Test
    public void replyWithBadChecksum_isAskedForTwiceMoreThenReported() {
        connect();
        // Every reply now fails its checksum.
        reader.corruptReplies();
        pos.getDeviceId();
        assertEquals("onError:100:CRC错误", events.await("onError"));
        // The first request plus two repeats, after which the error is reported.
        assertEquals(3, reader.requests());
    }

    @Test
    public void amountBeforeConnecting_isRefusedByTheSdk() {
        pos.sendDataByType(101, Collections.singletonMap("amount", "12.34"));
        // Runs the main looper so the SDK's posted refusal reaches the listener.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("onError:100:通讯频道未建立", events.await("onError"));
    }

    // ---- the SDK's audio-jack and BLE parts, which the adapter's Bluetooth path doesn't reach ----

    /** The audio-jack controller's command that the reader has not answered yet, or null. */
    private static Object pendingAudioCommand() {
        try {
            // commandQueue is static, so queue.get(null) reads it without an instance.
            Field queue = Class.forName("com.bbpos.adapter.TransactionHandler").getDeclaredField("commandQueue");
            queue.setAccessible(true);
            Field pending = queue.getType().getDeclaredField("pending");
            pending.setAccessible(true);
            return pending.get(queue.get(null));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void audioReaderAskingForTheNextPage_getsItUnderCode104() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Every listener call returns null, which is enough because the callbacks' results are
        // ignored here.
        ReaderController controller = ReaderController.getInstance(app, (ReaderController.DeviceListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{ReaderController.DeviceListener.class}, (p, m, a) -> null));
        try {
            controller.sendData(new byte[]{7, 9, 0x63});
            // A headset with a microphone makes the controller treat the reader as plugged in; the
            // looper idle below delivers the broadcast.
            app.sendBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1).putExtra("microphone", 1));
            shadowOf(Looper.getMainLooper()).idle();
            StringBuilder data = new StringBuilder();
            // Example: 496 bytes valued i & 0xff, so the bytes run 0 to 255 and then 0 to 239.
            for (int i = 0; i < 496; i++) {
                data.append(String.format("%02X", i & 0xff));
            }
            controller.setAmount(data.toString());
            // Waits until the first page is queued before feeding the reader's events.
            Ui.waitUntil("the first page", () -> pendingAudioCommand() != null);
            Field core = ReaderController.class.getDeclaredField("core");
            core.setAccessible(true);
            Class<?> eventType = Class.forName("com.bbpos.adapter.DeviceEvent");
            Constructor<?> event = eventType.getDeclaredConstructor(byte.class, byte.class);
            event.setAccessible(true);
            Method handleEvent = core.getType().getDeclaredMethod("handleEvent", eventType);
            handleEvent.setAccessible(true);
            // the reader takes the first page, then asks for the next
            handleEvent.invoke(core.get(controller), event.newInstance((byte) 66, (byte) 0));
            handleEvent.invoke(core.get(controller), event.newInstance((byte) 104, (byte) 0));
            Ui.waitUntil("the second page", () -> pendingAudioCommand() != null);
            Object command = pendingAudioCommand();
            Method code = command.getClass().getDeclaredMethod("commandCode");
            Method sent = command.getClass().getDeclaredMethod("data");
            code.setAccessible(true);
            sent.setAccessible(true);
            // Code 104 is the page the reader asked for.
            assertEquals((byte) 104, code.invoke(command));
            byte[] page = (byte[]) sent.invoke(command);
            // device id, 3 pages, page 2, then bytes 240 to 479
            assertEquals(243, page.length);
            // 496 bytes at 240 per page make 3 pages; page 2 starts at data byte 240, whose value
            // is 240.
            assertEquals("3 2 240", page[1] + " " + page[2] + " " + (page[3] & 0xff));
        } finally {
            // Released even if an assertion fails, so the controller is not left running for later
            // tests.
            controller.release();
        }
    }

    @Test
    public void audioReaderReset_reachesTheReaderListenerAsAResetNotAnApprovedTrade() throws Exception {
        List<String> reports = new CopyOnWriteArrayList<>();
        DeviceContext reader = new DeviceContext(RuntimeEnvironment.getApplication(), (DeviceContext.DeviceListener) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{DeviceContext.DeviceListener.class}, (p, m, a) -> {
                    // Records the method name, plus its arguments when there are any.
                    reports.add(m.getName() + (a == null ? "" : java.util.Arrays.toString(a)));
                    return null;
                }));
        // Forwards ReaderController reports to the DeviceContext it is built with.
        Constructor<?> adapter = Class.forName("com.bbpos.audio.DeviceListenerAdapter").getDeclaredConstructor(DeviceContext.class);
        adapter.setAccessible(true);
        ((ReaderController.DeviceListener) adapter.newInstance(reader)).onDeviceReset();
        // Clears the static current reader this test created.
        reader.release();
        // onComplete comes from the constructor; the reset must arrive as onReset and nothing
        // else.
        assertEquals("[onComplete, onReset]", reports.toString());
    }

    @Test
    public void bleWriteAnsweredBeforeTheSenderWaits_stillEndsTheSend() throws Exception {
        // Shared by the sender and the answering thread; the notify on it is what ends the send.
        Object lock = new Object();
        BluetoothGatt gatt = ShadowBluetoothGatt.newInstance(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS));
        BluetoothGattCharacteristic whole = new BluetoothGattCharacteristic(UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE);
        // Gives the characteristic a parent service.
        new BluetoothGattService(UUID.randomUUID(), BluetoothGattService.SERVICE_TYPE_PRIMARY).addCharacteristic(whole);
        // the reader answers at once: its notify goes in as soon as the lock lets it
        shadowOf(gatt).setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                // Runs on its own thread, so the notify must wait until the sender releases the
                // lock.
                Thread answer = new Thread(() -> {
                    synchronized (lock) {
                        lock.notify();
                    }
                });
                answer.start();
                try {
                    // The bounded join lets the callback return even while the notify is still
                    // blocked on the lock.
                    answer.join(300);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
        });
        Constructor<?> make = Class.forName("com.bbpos.audio.GattSender")
                .getDeclaredConstructor(BluetoothGatt.class, BluetoothGattCharacteristic.class, Object.class);
        make.setAccessible(true);
        Object sender = make.newInstance(gatt, whole, lock);
        Method send = sender.getClass().getDeclaredMethod("send", byte[].class);
        send.setAccessible(true);
        Thread sending = new Thread(() -> {
            try {
                send.invoke(sender, (Object) new byte[]{0x02, 0x00, 0x01});
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        });
        sending.start();
        // Three seconds is ample for a send whose answer has already been given.
        sending.join(3000);
        boolean waiting = sending.isAlive();
        // Stops the thread if it is still waiting, so it does not outlive the test.
        sending.interrupt();
        assertFalse("the send still waits for the answer that came", waiting);
    }
}
