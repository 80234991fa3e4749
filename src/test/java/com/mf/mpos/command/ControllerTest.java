package com.mf.mpos.command;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.mf.mpos.reply.CardResult;
import com.mf.mpos.reply.ExtraData;
import com.mf.mpos.reply.KeyBlock;
import com.mf.mpos.reply.Options;
import com.mf.mpos.trade.request.TransRequest;
import com.mf.mpos.util.HexUtil;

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
import java.util.Arrays;
import java.util.UUID;

import standin.reader.mp60.Mp60Reader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/**
 * The MP60/MP63 SDK's jobs, called the way MfPosAdapter calls them, over a Bluetooth serial link
 * to the stand-in reader.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class, shadows = ControllerTest.ReaderLink.class)
public class ControllerTest {
    static final String ADDRESS = "00:11:22:33:AA:BB";
    static Mp60Reader reader;

    /** Hands every serial socket the SDK opens to the stand-in reader. */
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
    public void setUp() {
        reader = new Mp60Reader();
        BluetoothAdapter.getDefaultAdapter().enable();
        Controller.init(RuntimeEnvironment.getApplication(), PosEnums.ConnectType.BLUETOOTH, 15);
    }

    @After
    public void tearDown() {
        Controller.disconnect();
    }

    /** The 60 bytes MfPosAdapter.updateWorkingKey builds: PIN, MAC and data keys with check values. */
    static byte[] workingKeys(byte[] pinKey, byte[] macKey8, byte[] desKey) {
        byte[] mac = concat(macKey8, macKey8);
        return concat(concat(concat(pinKey, Mp60Reader.checkValue(pinKey)), concat(mac, Mp60Reader.checkValue(mac))),
                concat(desKey, Mp60Reader.checkValue(desKey)));
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] out = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }

    static byte[] filled(int len, int value) {
        byte[] b = new byte[len];
        Arrays.fill(b, (byte) value);
        return b;
    }

    static CardResult sale(long amount) {
        TransRequest request = new TransRequest();
        request.setAmount(amount);
        request.setFunction(PosEnums.TransFunc.FUNC_SALE);
        request.setKeyRequired(true);
        request.setMemo("ORDER0001");
        request.setMerchantName("000001");
        request.setRetryCount((byte) 6);
        return Controller.executeCommand(request);
    }

    @Test
    public void connectsAndReadsTheSerialNumber() {
        reader.serialNumber = "MP63-778899";
        assertTrue(Controller.connect(ADDRESS).success);
        assertTrue(Controller.isConnected());
        assertEquals(PosEnums.ResultCode.NOERROR, Controller.getDeviceInfo().header);
        assertEquals("MP63-778899", Controller.getDeviceInfo().sn);
    }

    @Test
    public void loadsWorkingKeysOnlyWhenTheirCheckValuesMatch() {
        Controller.connect(ADDRESS);
        byte[] keys = workingKeys(filled(16, 0x11), filled(8, 0x22), filled(16, 0x33));
        Options loaded = Controller.loadWorkKey(PosEnums.KeyIndex.INDEX0, PosEnums.TrackMode.DOUBLEMAG, keys, keys.length);
        assertEquals(PosEnums.ResultCode.NOERROR, loaded.header);
        assertTrue(loaded.enabled);

        keys[17] ^= 1; // a PIN key check value that does not fit its key
        assertFalse(Controller.loadWorkKey(PosEnums.KeyIndex.INDEX0, PosEnums.TrackMode.DOUBLEMAG, keys, keys.length).enabled);
        assertEquals(PosEnums.ResultCode.PARAMSERR,
                Controller.loadWorkKey(PosEnums.KeyIndex.INDEX0, PosEnums.TrackMode.DOUBLEMAG, keys, 40).header);
    }

    @Test
    public void readsASwipedCardWithItsPinBlock() {
        Controller.connect(ADDRESS);
        reader.cardNumber = "6217001234567890123";
        reader.expiry = "2907";
        CardResult card = sale(1250);
        assertEquals("1250", reader.lastAmount);
        assertEquals(PosEnums.ResultCode.NOERROR, card.header);
        assertEquals(1, card.cardType);
        assertEquals("6217001234567890123", card.pan);
        assertEquals("2907", card.expiry);
        assertEquals("6217001234567890123D29072201234567890", card.track2);
        assertEquals(16, card.pinBlock.length());
        assertEquals(null, card.icData);

        // the PIN asked for later, for the same card, gives the same block
        ExtraData pin = Controller.loadKey((byte) 6, (byte) 60, card.pan);
        assertEquals(PosEnums.ConfirmResult.OK, pin.cardInfo);
        assertEquals(card.pinBlock, HexUtil.toHexString(pin.payload));
    }

    @Test
    public void readsAnInsertedCardWithTheAmountInItsChipData() {
        Controller.connect(ADDRESS);
        reader.chipCard = true;
        CardResult card = sale(990);
        assertEquals(2, card.cardType);
        assertEquals("9F0206000000000990", card.icData);
    }

    @Test
    public void macFollowsTheDataAndTheMacKey() {
        Controller.connect(ADDRESS);
        byte[] keys = workingKeys(filled(16, 0x11), filled(8, 0x22), filled(16, 0x33));
        Controller.loadWorkKey(PosEnums.KeyIndex.INDEX0, PosEnums.TrackMode.DOUBLEMAG, keys, keys.length);
        byte[] data = HexUtil.hexStringToBytes("0123456789ABCDEF0011", 20, 0);
        KeyBlock mac = Controller.calcMac(PosEnums.MacAlgorithm2.ENCRYPTION_MAC_X919, data, data.length);
        assertEquals(PosEnums.ResultCode.NOERROR, mac.header);
        data[9] ^= 1;
        assertNotEquals(HexUtil.toHexString(mac.desKey),
                HexUtil.toHexString(Controller.calcMac(PosEnums.MacAlgorithm2.ENCRYPTION_MAC_X919, data, data.length).desKey));

        keys = workingKeys(filled(16, 0x11), filled(8, 0x44), filled(16, 0x33));
        Controller.loadWorkKey(PosEnums.KeyIndex.INDEX0, PosEnums.TrackMode.DOUBLEMAG, keys, keys.length);
        data[9] ^= 1;
        assertNotEquals(HexUtil.toHexString(mac.desKey),
                HexUtil.toHexString(Controller.calcMac(PosEnums.MacAlgorithm2.ENCRYPTION_MAC_X919, data, data.length).desKey));
    }

    @Test
    public void cancelEndsTheWaitForACard() throws Exception {
        Controller.connect(ADDRESS);
        reader.cardNumber = null; // no card is presented
        new Thread(new Runnable() {
            @Override
            public void run() {
                HexUtil.sleepMillis(300);
                Controller.resetConnection();
            }
        }).start();
        long start = System.currentTimeMillis();
        assertEquals(PosEnums.ResultCode.CANCEL, sale(100).header);
        assertTrue(System.currentTimeMillis() - start < 5000);
    }

    @Test
    public void aSwipeBeforeConnectingIsRefused() {
        assertFalse(Controller.isConnected());
        assertEquals(PosEnums.ResultCode.CONNDISCONNECT, sale(100).header);
        assertEquals(null, reader.lastAmount);
    }

    @Test
    public void aFrameWithABadChecksumIsNotAnswered() {
        // a reply whose checksum was spoiled on the link is dropped by the reader, so the SDK
        // times out instead of reading a wrong answer
        Controller.connect(ADDRESS);
        com.mf.mpos.message.MessageRequest request = new com.mf.mpos.message.MessageRequest(0x1D08) {
            @Override
            public int buildFrame(byte[] buffer) {
                int n = super.buildFrame(buffer);
                buffer[n - 1] ^= 0x5A;
                return n;
            }
        };
        assertEquals(PosEnums.ResultCode.TIMEOUT, com.mf.mpos.message.MessageComm.send(request, 500).getStatus());
    }
}
