/*
 * Tests TyPosAdapter through the PosManager singleton under Robolectric. Two shadows route each
 * RFCOMM socket the SDK opens to a Ty711Reader and make closing a socket end its read stream.
 * setUp clears process-wide singletons, makes a fresh reader holding MASTER, and configures
 * PosManager with a TY711 config, a Recorder listener and order 123450 for 123.45. Tests call
 * PosManager and use await to idle the main looper until a Recorder field is set; connect and then
 * loadKeys come before the card, PIN, MAC and tag-59 checks. The last tests call SDK classes
 * directly: the response cache, USB receiver release, BLE disconnect, audio sample rates and
 * logging.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;

import com.cylalix.audio.driver.core.decode.DecodeManager;
import com.cylalix.audio.driver.core.pcm.AudioUtils;
import com.cylalix.ble.BleConnector;
import com.cylalix.ble.config.UuidConfig;
import com.cylalix.bluetooth.manage.BluetoothManager;
import com.cylalix.bluetooth2.BluetoothChannel;
import com.cylalix.bluetooth2.CancelFlag;
import com.cylalix.ccid.CcidCommands;
import com.cylalix.codec.AppLog;
import com.cylalix.tymposapi.DeviceManager;
import com.cylalix.tymposapi.PosApi;
import com.cylalix.usb.service.UsbListener;
import com.cylalix.usb.util.UsbHelper;
import com.talnevel.core.PosManager;
import com.talnevel.core.adapter.AdapterCallback;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.core.model.BluetoothDeviceInfo;
import com.talnevel.core.model.CardInfo;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;
import com.talnevel.core.model.PaymentInfo;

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
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.reader.ty711.Ty711Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * TyPosAdapter driven through PosManager, as the collection screen drives it, over the Bluetooth
 * RFCOMM link to the stand-in TY711 reader; the results reach the AdapterCallback through
 * Ty711Listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class,
        shadows = { TyPosAdapterTest.ReaderLink.class, TyPosAdapterTest.LinkEnd.class })
public class TyPosAdapterTest {
    static final String ADDRESS = "00:11:22:33:44:55";
    // Nineteen digits. The PIN-block check uses its twelve digits before the final check digit.
    static final String CARD = "6222020200112233445";
    // Stored in the reader by setUp and used by keyBlock to wrap each working key.
    static final byte[] MASTER = Ty711Reader.hex("0123456789ABCDEFFEDCBA9876543210");
    static final byte[] DATA_KEY = Ty711Reader.hex("11111111111111112222222222222222");
    static final byte[] PIN_KEY = Ty711Reader.hex("33333333333333334444444444444444");
    static final byte[] MAC_KEY = Ty711Reader.hex("55555555555555556666666666666666");
    // Static because the shadow classes reach it from socket creation; setUp replaces it for each
    // test.
    static Ty711Reader reader;

    /**
     * The phone's Bluetooth stack: every RFCOMM socket the SDK opens leads to the stand-in reader,
     * and the link coming up is broadcast as the system does.
     */
    @Implements(BluetoothDevice.class)
    public static class ReaderLink extends ShadowBluetoothDevice {
        /**
         * The real device this shadow stands behind; it is put into the ACL broadcast.
         */
        @RealObject
        BluetoothDevice device;

        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // The secure socket comes from the shadow superclass and is then wired to the reader.
            return link(super.createRfcommSocketToServiceRecord(uuid));
        }

        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) {
            // The insecure variant builds a bare shadowed socket, since there is no superclass
            // socket to reuse.
            return link(Shadow.newInstanceOf(BluetoothSocket.class));
        }

        /**
         * The reader takes what the SDK writes from the socket's output sink and answers through
         * its input feeder. The ACL_CONNECTED broadcast then tells listeners the link is up. Each
         * new socket re-attaches the same reader.
         */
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
            // Closing the feeder ends a read that is blocked on the socket's input stream, so the
            // SDK's reader thread can finish.
            getInputStreamFeeder().close();
        }
    }

    /** What reaches the collection screen. */
    static class Recorder implements AdapterCallback {
        /**
         * Set from SDK threads and read by the test thread inside await, hence volatile. Null
         * means nothing was reported yet; power and keys are Boolean so a reported false differs
         * from no report.
         */
        volatile BluetoothDeviceInfo found;
        volatile Boolean power;
        volatile Boolean keys;
        volatile String deviceInfo;
        volatile String mac;
        volatile String pin;
        volatile String tag59;
        volatile String error;
        volatile CardInfo card;

        public void onEvent(int eventType, String msg, Object extra) { }
        public void onDevicesFound(List<BluetoothDeviceInfo> devices) { }
        public void onBluetoothDevicesFound(List<BluetoothDevice> devices) { }
        public void onDeviceFound(BluetoothDeviceInfo device) { }
        public void onCardRead(CardInfo c) { card = c; }
        /**
         * Kept as "code:message", the form the cancel test compares against.
         */
        public void onError(int code, String errorMessage) { error = code + ":" + errorMessage; }
        public void onConnecting() { }
        public void onConnected() { }
        public void onDisconnected() { }
        public void onSearchResult(boolean connected, BluetoothDeviceInfo device) { found = device; }
        public void onPowerChanged(boolean on) { power = on; }
        public void onReadyChanged(boolean ready) { keys = ready; }
        public void onDeviceInfo(String info) { deviceInfo = info; }
        public void onWorkingKeyResult(String result) { mac = result; }
        public void onEncryptionData(String data) { tag59 = data; }
        public void onPinBlock(String data) { pin = data; }
        public void onScanStateChanged(boolean isScanning) { }
    }

    final Recorder callback = new Recorder();
    // Process-wide singleton shared by every test; setUp resets and reconfigures it.
    final PosManager pos = PosManager.getInstance();

    @Before
    public void setUp() {
        // process singletons keep the first test's application: each test starts them afresh;
        // an earlier K205, M5 or BC003 test leaves PosManager running calls on the caller's thread
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        // The Bluetooth client singleton is cleared too, so it is rebuilt against this test's
        // application.
        ReflectionHelpers.setStaticField(BluetoothProvider.class, "client", null);
        // Forces PosManager to run calls off the caller's thread, as the existing note explains.
        ReflectionHelpers.setField(pos, "async", true);
        reader = new Ty711Reader();
        reader.masterKey = MASTER;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // Status is reset before the new config, listener and transaction are set.
        pos.resetPosStatus();
        pos.setPosInfo(new DeviceConfig("TY711420001", DeviceModel.TY711, "TY711", "TY7", true, true))
                .setPosListener(callback)
                .setTransData(new PaymentInfo("123450", "123.45", "T0001"));
        // init must return true or no later call is meaningful.
        assertTrue(pos.init(RuntimeEnvironment.getApplication()));
    }

    /** Lets the main looper and the clock move on until the value turns up (30 s at most). */
    static <T> T await(Callable<T> value) throws Exception {
        // Returns null if the value never appears within 30 s, which then fails the caller's
        // assertion.
        long end = System.currentTimeMillis() + 30000;
        T v;
        while ((v = value.call()) == null && System.currentTimeMillis() < end) {
            // Runs main-looper tasks due within the next 50 ms and advances the clock; the sleep
            // gives SDK threads time to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(10);
        }
        return v;
    }

    // Connection counts as done only when onPowerChanged(true) reaches the Recorder.
    void connect() throws Exception {
        pos.connectDevice(ADDRESS);
        assertEquals(Boolean.TRUE, await(() -> callback.power));
    }

    /** The key under the master key, then the first four bytes of a check value. */
    static String keyBlock(byte[] key, byte[] checked) {
        // Key under MASTER is 16 bytes (32 hex), followed by the first 4 bytes (8 hex) of
        // checkValue(checked), 40 hex in all. Passing a different key as checked gives a check
        // value that does not match.
        return Ty711Reader.hex(Ty711Reader.des3(MASTER, key, true))
                + Ty711Reader.hex(Arrays.copyOf(Ty711Reader.checkValue(checked), 4));
    }

    void loadKeys() throws Exception {
        // Arguments go in the order data, PIN, MAC, and the readiness report must be true.
        pos.updateWorkingKey(keyBlock(DATA_KEY, DATA_KEY), keyBlock(PIN_KEY, PIN_KEY), keyBlock(MAC_KEY, MAC_KEY));
        assertEquals(Boolean.TRUE, await(() -> callback.keys));
    }

    @Test
    public void findsTheReaderByItsTerminalName() throws Exception {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // the reader advertises the terminal name without its fourth and fifth characters
        shadowOf(device).setName("TY7420001");
        pos.matchScanPosByName(RuntimeEnvironment.getApplication(), "TY711420001");
        // ACTION_FOUND is broadcast again on every poll until the Recorder holds a device, so a
        // receiver registered after an earlier send still hears one.
        BluetoothDeviceInfo found = await(() -> {
            RuntimeEnvironment.getApplication().sendBroadcast(
                    new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
            return callback.found;
        });
        assertEquals(ADDRESS, found.getAddress());
    }

    @Test
    public void connectsAndReadsTheDeviceId() throws Exception {
        connect();
        assertTrue(pos.isConnected());
        pos.getDeviceId();
        // The device id reported is the reader's serial number.
        assertEquals(reader.serialNumber, await(() -> callback.deviceInfo));
    }

    @Test
    public void writesTheWorkingKeys() throws Exception {
        connect();
        loadKeys();
    }

    @Test
    public void refusesWorkingKeysWithABadCheckValue() throws Exception {
        connect();
        // The PIN key block carries MAC_KEY's check value, so the reader must refuse and keys
        // turns false.
        pos.updateWorkingKey(keyBlock(DATA_KEY, DATA_KEY), keyBlock(PIN_KEY, MAC_KEY), keyBlock(MAC_KEY, MAC_KEY));
        assertEquals(Boolean.FALSE, await(() -> callback.keys));
    }

    @Test
    public void readsAChipCardWithThePinKeyedOnTheReader() throws Exception {
        connect();
        loadKeys();
        // Set before the swipe so the reader has a card when the read command arrives.
        reader.cardNumber = CARD;
        pos.swipeCard("123.45");
        CardInfo card = await(() -> callback.card);
        // "123.45" reaches the reader as twelve digits in fen, 000000012345.
        assertEquals("000000012345", reader.lastAmount);
        assertEquals(0, card.getCardType());
        assertEquals(CARD, card.getCardNumber());
        // Track 3 must begin with EMV tag 9F02, length 06 and the same twelve-digit amount.
        assertTrue(card.getTrack3(), card.getTrack3().startsWith("9F0206000000012345"));
        assertEquals("01", card.getExpiry());
        // ISO format 0: the PIN block XOR the card number's last twelve digits but the check digit
        byte[] block = Ty711Reader.hex("06123456FFFFFFFF");
        // Built from CARD: dropping the check digit 5 leaves ...020011223344; the last twelve
        // digits are padded with four zeros to 16 digits.
        byte[] pan = Ty711Reader.hex("0000020011223344");
        for (int i = 0; i < 8; i++) {
            block[i] ^= pan[i];
        }
        // Expected PIN is the XORed block triple-DES encrypted under the clear PIN_KEY, as hex.
        assertEquals(Ty711Reader.hex(Ty711Reader.des3(PIN_KEY, block, true)), card.getPin());
    }

    @Test
    public void encryptsAPinEnteredOnThePhone() throws Exception {
        connect();
        loadKeys();
        pos.encPin("123456", null);
        byte[] block = Ty711Reader.hex("06123456FFFFFFFF");
        // The expected block here is not XORed with any card number before encryption.
        assertEquals(Ty711Reader.hex(Ty711Reader.des3(PIN_KEY, block, true)), await(() -> callback.pin));
    }

    @Test
    public void macsTheTransactionData() throws Exception {
        connect();
        loadKeys();
        pos.calMac(null);
        String mac = await(() -> callback.mac);
        // order number, amount in fen, TPDU, then time, date and terminal name
        assertTrue(Ty711Reader.hex(reader.lastMacData).startsWith("123450" + "000000012345" + "000001"));
        // The reported MAC must equal Ty711Reader.mac under the clear MAC_KEY over exactly that
        // data.
        assertEquals(Ty711Reader.hex(Ty711Reader.mac(MAC_KEY, reader.lastMacData)), mac);
    }

    @Test
    public void handsOverTheEncryptionDataWithTheReaderKsn() throws Exception {
        connect();
        loadKeys();
        // getTag59 returns nothing directly; the data arrives later through onEncryptionData.
        assertEquals(null, pos.getTag59());
        String sn = reader.serialNumber;
        // "FFFF" plus the hex of the ASCII bytes of the serial's last 8 characters: 4 + 16 hex
        // digits, 10 bytes, matching the length field.
        String ksn = "FFFF" + Ty711Reader.hex(sn.substring(sn.length() - 8).getBytes());
        String tag59 = await(() -> callback.tag59);
        // field "02", its length "010" in ASCII, then the KSN
        assertTrue(tag59, tag59.contains("3032" + "303130" + ksn));
    }

    @Test
    public void cancelsACardReadWaitingForTheCard() throws Exception {
        connect();
        loadKeys();
        pos.swipeCard("1.00");
        // Waiting for lastAmount ensures the reader received the swipe and is waiting for a card
        // when the cancel is sent.
        await(() -> reader.lastAmount);
        pos.cancleTrans();
        // A cancelled swipe is reported as error 100 with this message.
        assertEquals("100:取消刷卡", await(() -> callback.error));
    }

    @Test
    public void takesTheReplyQueuedBehindACardInsertNotice() {
        // The buffer is static and shared, so it is cleared before the test seeds it.
        BluetoothChannel.responseBuffer.clear();
        BluetoothChannel.responseBuffer.add(Ty711Reader.hex("5002"));
        BluetoothChannel.responseBuffer.add(Ty711Reader.hex("0102039000"));
        byte[] data = new byte[300];
        // pollCache passes over the two-byte notice and copies the 5-byte reply behind it,
        // returning its length.
        assertEquals(5, CcidCommands.pollCache(data));
        assertEquals("0102039000", Ty711Reader.hex(Arrays.copyOf(data, 5)));
    }

    @Test
    public void aUsbLinkMadeAgainReleasesTheFirstLinksListener() {
        PosApi api = new PosApi(RuntimeEnvironment.getApplication());
        assertTrue(api.connectDevice("USBDevice"));
        api.disconnectDevice();
        // A second connect after disconnect must still succeed.
        assertTrue(api.connectDevice("USBDevice"));
        // one receiver, the second link's, hears the permission answer
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication())
                .getReceiversForIntent(new Intent(UsbHelper.ACTION_USB_PERMISSION)).size());
        // The static helper is released and cleared so later tests do not inherit its receiver.
        UsbListener.usbHelper.release();
        UsbListener.usbHelper = null;
    }

    @Test
    public void aBleLinkThePeerDropsIsClosedAndNoLongerConnected() throws Exception {
        BleConnector ble = new BleConnector();
        // isAvailable blocks until the link is up, so it runs on its own thread while the test
        // plays the remote side.
        FutureTask<Boolean> connecting = new FutureTask<>(() -> ble.isAvailable(ADDRESS));
        new Thread(connecting).start();
        // Polls the private gatt field until the connector has started its GATT connection.
        BluetoothGatt gatt = await(() -> ReflectionHelpers.<BluetoothGatt>getField(ble, "gatt"));
        ShadowBluetoothGatt link = Shadow.extract(gatt);
        // The service and both characteristics use the UUIDs UuidConfig supplies: a notifying read
        // channel and a writable write channel.
        BluetoothGattService service = new BluetoothGattService(
                UUID.fromString(UuidConfig.getAltServiceUuid()), BluetoothGattService.SERVICE_TYPE_PRIMARY);
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(UuidConfig.getReadCharUuid()),
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0));
        service.addCharacteristic(new BluetoothGattCharacteristic(UUID.fromString(UuidConfig.getWriteCharUuid()),
                BluetoothGattCharacteristic.PROPERTY_WRITE, 0));
        link.addDiscoverableService(service);
        // Connection is reported only after the service is discoverable.
        link.notifyConnection(ADDRESS);
        // The blocked connect must end true within 30 s.
        assertTrue(connecting.get(30, TimeUnit.SECONDS));
        // the reader goes out of range: the stack reports the disconnect with the link's timeout status (8)
        link.getGattCallback().onConnectionStateChange(gatt, 8, BluetoothProfile.STATE_DISCONNECTED);
        // After the disconnect the connector must have closed the GATT and report itself not
        // connected.
        assertTrue(link.isClosed());
        assertFalse(ble.isConnected());
    }

    @Test
    public void aSampleRateTheAudioDecoderCannotTakeIsReportedAsAFailure() {
        // the short-preamble mode (3) decodes at 44100 Hz only
        assertEquals(-4, new DecodeManager(44100).changeSampleRate(3, 22050));
        // Releases the audio resources the DecodeManager took.
        AudioUtils.releaseAll();
    }

    @Test
    public void turningTheBluetoothLogOnLogsAndCancelsNothing() {
        // Turning the log on through BluetoothManager must let the next AppLog.d through, giving
        // exactly one entry for this tag. Turning it on must also leave the cancel flag unset.
        new BluetoothManager<>().setLogEnabled(true);
        AppLog.d("TyPosAdapterTest", "log on");
        AppLog.setEnabled(false);
        assertFalse(CancelFlag.isCancelled());
        assertEquals(1, ShadowLog.getLogsForTag("TyPosAdapterTest").size());
    }
}
