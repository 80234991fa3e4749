package com.mpos.sdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.newland.depend.entity.CardReadEntity;
import com.talnevel.core.model.CardInfo;
import com.talnevel.device.adapter.ReaderEvents;
import com.talnevel.device.listener.NewLandPosListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothGatt;

import javax.crypto.Cipher;

import standin.reader.newland.Me30Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static standin.reader.newland.Me30Reader.des;
import static standin.reader.newland.Me30Reader.hex;

/**
 * The Newland SDK's jobs, called the way NewLandPosAdapter calls them, over BLE to the ME30 reader
 * stand-in; results come back through NewLandPosListener to the AdapterCallback. The adapter waits
 * for PosManager to join the build; src/test/pending/.../NewLandPosAdapterTest then drives these
 * jobs through it and takes over from this test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NewLandSdkTest {
    private static final String ADDRESS = "00:11:22:33:44:66";
    private static final byte[] MAIN_KEY = hex("0123456789ABCDEFFEDCBA9876543210");
    private static final String PIN_KEY = "11111111111111112222222222222222";
    private static final String MAC_KEY = "3333333344444444";
    private static final String DATA_KEY = "55555555555555556666666666666666";
    private static final String PAN = "6222021234567890123";

    private final Me30Reader reader = new Me30Reader(MAIN_KEY, "ME3000000001", "FFFF9876543210E00001");
    private final ReaderEvents events = new ReaderEvents();
    private NewLandSdk sdk;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = Shadow.extract(gatt);
            reader.attach(gatt, link.getGattCallback());
            link.setGattCallback(reader);
            link.addDiscoverableService(reader.getService());
            link.allowCharacteristicNotification(reader.getReadCharacteristic());
            link.notifyConnection(ADDRESS);
        });
        sdk = NewLandSdk.getInstance(RuntimeEnvironment.getApplication(), new NewLandPosListener(events));
    }

    @After
    public void tearDown() {
        sdk.disconnectDevice();
    }

    private static String cipher(String key) throws Exception {
        return hexOf(des("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, MAIN_KEY, hex(key)));
    }

    private static String hexOf(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02X", x));
        }
        return sb.toString();
    }

    private void connect() {
        sdk.connectBluetoothDevice(ADDRESS);
        events.await("onPowerChanged:true");
    }

    /** The keys as NewLandPosAdapter.updateWorkingKey(desKey, pinKey, macKey) joins them. */
    private void loadKeys() throws Exception {
        connect();
        String mac = cipher(MAC_KEY);
        sdk.updateWorkingKey(cipher(PIN_KEY) + mac.substring(0, 16) + mac + cipher(DATA_KEY));
        events.await("onReadyChanged:true");
    }

    /** A card read as NewLandPosAdapter.swipeCard("12.34") asks for it. */
    private void swipe() {
        CardReadEntity entity = new CardReadEntity();
        entity.setSupportFallback(false);
        entity.setTimeout(60);
        entity.setTradeType(0);
        entity.setAmount("1234");
        sdk.readCard(entity);
    }

    @Test
    public void connect_reportsThePoweredReader() {
        connect();
        assertTrue(sdk.isConnected());
    }

    @Test
    public void getDeviceInfo_reportsTheKsn() {
        connect();
        sdk.getDeviceInfo();
        assertEquals("onDeviceInfo:FFFF9876543210E00001", events.await("onDeviceInfo:"));
    }

    @Test
    public void updateWorkingKey_reportsTheReaderReady() throws Exception {
        loadKeys();
    }

    @Test
    public void readCard_reportsTheSwipedCardWithItsPinBlock() throws Exception {
        loadKeys();
        reader.presentCard(PAN, "2512", "123456");
        swipe();
        events.await("onCardRead:" + PAN);
        CardInfo card = events.card;
        assertEquals(1, card.getCardType());
        assertEquals(hexOf(Me30Reader.encryptTrack(PAN + "=25121010000000000", hex(DATA_KEY))), card.getTrack2());
        assertEquals(hexOf(des("DESede/ECB/NoPadding", Cipher.ENCRYPT_MODE, hex(PIN_KEY),
                Me30Reader.pinBlock("123456", PAN))), card.getPin());
        assertEquals("12.34", reader.getDisplayText());
    }

    @Test
    public void calculateMac_reportsTheX919MacOfTheTransData() throws Exception {
        loadKeys();
        String data = "012345000000001234000001123456123400434445";
        sdk.calculateMac(data);
        assertEquals("onWorkingKeyResult:" + hexOf(Me30Reader.mac919(hex(MAC_KEY + MAC_KEY), hex(data))),
                events.await("onWorkingKeyResult:"));
    }

    @Test
    public void cancelTrade_endsTheWaitForACard() throws Exception {
        loadKeys();
        swipe();
        long end = System.currentTimeMillis() + 5000;
        while (!reader.isWaitingForCard() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        sdk.cancelTrade();
        events.await("onError:100:取消读卡");
    }

    @Test
    public void readCard_beforeConnecting_reportsTheDeviceIsNotConnected() {
        swipe();
        events.await("onError:100:device is not connected");
    }

    @Test
    public void aReplyWithABadChecksum_isReportedAsAnError() {
        connect();
        reader.corruptNextReply();
        sdk.getDeviceInfo();
        events.await("onError:100:bad frame checksum");
    }
}
