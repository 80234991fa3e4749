/*
 * Drives a UPOS terminal through the PosManager singleton against a UposReader that answers the
 * RFCOMM socket ReaderSocketShadow opens, and checks the listener events that come back. setUp
 * enables the shadow adapter, gives the reader its master key, routes each new socket to
 * reader.attach and initialises PosManager with a UPOS DeviceConfig and the ReaderEvents listener.
 * tearDown destroys the SDK, waits for POSManage to go away, then resets PosManager and unhooks
 * the reader. Most tests call connect first; the last two call POSManage and RSAUtils directly.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.bluetooth.le.ScanResult;
import android.util.Base64;

import com.talnevel.core.PosManager;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.IOException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Map;
import java.util.UUID;

import standin.reader.upos.UposReader;
import zenmeza.qpos.Controller.POSManage;
import zenmeza.qpos.Controller.RSAUtils;
import zenmeza.qpos.Controller.StatusCode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** UPOS driven through PosManager, as the collection screens drive it, to the UPOS reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UPosAdapterTest.InsecureLink.class, application = Application.class)
public class UPosAdapterTest {
    private static final String ADDRESS = "00:11:22:33:44:AA";
    /**
     * The reader is built with PID and PSAM; connect waits for PID in onDeviceInfo, and the
     * getDeviceId test expects PSAM in event 501.
     */
    private static final String PID = "2016061500012345";
    private static final String PSAM = "11223344556677889900";
    /**
     * The reader gets this key as bytes in setUp, and keyBlock encrypts under its hex form, so
     * both sides hold the same master key.
     */
    private static final String MASTER_KEY = "0123456789ABCDEFFEDCBA9876543210";

    /** POSBluetooth opens its link with an insecure RFCOMM socket; the reader answers it too. */
    @Implements(BluetoothDevice.class)
    public static class InsecureLink extends ReaderSocketShadow {
        @Implementation
        protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            // Hands the insecure request to the inherited secure-socket method, so both kinds of
            // socket reach ReaderSocketShadow.reader.
            return createRfcommSocketToServiceRecord(uuid);
        }
    }

    private final UposReader reader = new UposReader(PID, PSAM);
    private final ReaderEvents events = new ReaderEvents();
    /**
     * PosManager is a process-wide singleton shared by every test, which is why tearDown resets
     * its status.
     */
    private final PosManager pos = PosManager.getInstance();

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The reader needs the master key to decrypt the key blocks that updateWorkingKey sends at
        // sign-in.
        reader.masterKey = ReaderCrypto.unhex(MASTER_KEY);
        // A static hook, so tearDown sets it back to null once the test ends.
        ReaderSocketShadow.reader = reader::attach;
        pos.setPosInfo(new DeviceConfig("UPOS12345678", DeviceModel.UPOS, "UPOS", "UPOS", true, true)).setPosListener(events);
        pos.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws InterruptedException {
        // Polls for at most 5 s until POSManage.getInstance() returns null after destroySDK, so
        // the next setUp starts without this test's POSManage.
        pos.destroySDK();
        long end = System.currentTimeMillis() + 5000;
        while (POSManage.getInstance() != null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        pos.resetPosStatus();
        ReaderSocketShadow.reader = null;
    }

    /** Connects and opens the link with a first command, as the collection screen does. */
    private void connect() {
        pos.connectDevice(ADDRESS);
        events.await("onPowerChanged:true");
        // connect ends only after the reader has answered with PID, so every test that calls it
        // starts from a link that is known to work.
        pos.getDeviceId();
        events.await("onDeviceInfo:" + PID);
    }

    /** A key under the master key, then its check value, as the reader takes it at sign-in. */
    private static String keyBlock(String clear) throws Exception {
        // The clear key triple-DES-encrypted under MASTER_KEY, followed by the first 8 hex
        // characters of one zero block encrypted under the clear key; a 32-character key gives 32
        // + 8 = 40 characters.
        return ReaderCrypto.des3(MASTER_KEY, clear) + ReaderCrypto.des3(clear, "0000000000000000").substring(0, 8);
    }

    @Test
    public void matchScanPosByName_reportsTheReaderWhoseNameEndsLikeTheTerminal() {
        ShadowBluetoothLeScanner scanner = shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:BB");
        shadowOf(other).setName("UPOS87654321");
        BluetoothDevice wanted = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(wanted).setName("UPOS12345678");
        // Both names start with UPOS and the other device has the stronger signal, so only the
        // name's ending can pick the wanted reader.
        scanner.addScanResult(new ScanResult(other, null, -60, 0));
        scanner.addScanResult(new ScanResult(wanted, null, -50, 0));
        // The terminal id ends in 12345678, as UPOS12345678 does and UPOS87654321 does not.
        pos.matchScanPosByName(RuntimeEnvironment.getApplication(), "UPOS0012345678");
        assertEquals("onSearchResult:true:UPOS12345678:" + ADDRESS, events.await("onSearchResult"));
    }

    @Test
    public void getDeviceId_opensTheLinkToTheReaderSetAtConnectAndGivesPidAndPsam() {
        connect();
        // Event 501 carries the PSAM; connect has already checked the PID.
        assertEquals("onEvent:501:" + PSAM, events.await("onEvent:501"));
        assertTrue(pos.isConnected());
    }

    @Test
    public void updateWorkingKey_signsInWithTheThreeKeys() throws Exception {
        connect();
        // Three different clear keys, each sent as a key block under the master key.
        pos.updateWorkingKey(keyBlock("11111111111111112222222222222222"),
                keyBlock("33333333333333334444444444444444"), keyBlock("55555555555555556666666666666666"));
        assertEquals("onReadyChanged:true", events.await("onReadyChanged"));
    }

    @Test
    public void replyWithBadChecksum_givesNoDeviceIdAndTheLinkStays() {
        connect();
        // After the corrupted reply the first call reports null, and the second call shows that
        // the same link still answers.
        reader.corruptNextReply();
        pos.getDeviceId();
        assertEquals("onDeviceInfo:null", events.await("onDeviceInfo"));
        pos.getDeviceId();
        assertEquals("onDeviceInfo:" + PID, events.await("onDeviceInfo"));
    }

    @Test
    public void replyLost_givesNoDeviceIdRatherThanTheLastOne() {
        connect();
        // The expected null shows the PID from connect is not reported again when a reply never
        // arrives.
        reader.dropNextReply();
        pos.getDeviceId();
        assertEquals("onDeviceInfo:null", events.await("onDeviceInfo"));
    }

    @Test
    public void readerSwitchedOff_endsTheLink() throws Exception {
        connect();
        reader.hangUp();
        // Polls isConnected for up to 5 s, then asserts the link has ended.
        long end = System.currentTimeMillis() + 5000;
        while (pos.isConnected() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        assertFalse(pos.isConnected());
    }

    @Test
    public void waitUserOnTheAudioJackWithNoTradeTaken_givesNoData() {
        POSManage upos = POSManage.getInstance();
        // Uses the POSManage made by init without connecting, and the finally block puts the
        // Bluetooth mode back.
        assertTrue(upos.changeReader(POSManage.XAUDIOHMODE));
        try {
            // With no trade started, waitUser(8) returns RECEIVE_NO_DATA.
            assertEquals(StatusCode.RECEIVE_NO_DATA, upos.waitUser(8));
        } finally {
            upos.changeReader(POSManage.BLUETOOTHMODE);
        }
    }

    @Test
    public void rsaSign_givesAnSha256SignatureThatVerifyAccepts() throws Exception {
        Map<String, Object> keys = RSAUtils.initRSAKey();
        byte[] data = "sign".getBytes();
        String sign = RSAUtils.sign(data, RSAUtils.getPrivateKey(keys));
        assertTrue(RSAUtils.verify(data, RSAUtils.getPublicKey(keys), sign));
        // Checks the signature again with the JCA's SHA256withRSA against the Base64 X.509 public
        // key, which proves RSAUtils signs with SHA-256 and not only that it agrees with itself.
        Signature sha256 = Signature.getInstance("SHA256withRSA");
        sha256.initVerify(KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(RSAUtils.getPublicKey(keys), Base64.DEFAULT))));
        sha256.update(data);
        assertTrue(sha256.verify(Base64.decode(sign, Base64.DEFAULT)));
    }
}
