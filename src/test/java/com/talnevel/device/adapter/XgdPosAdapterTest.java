/*
 * Drives XgdPosAdapter directly, without PosManager, while its K205 SDK talks over a shadowed
 * socket to a K205Reader. A new adapter is built and initialised for each test and released
 * afterwards. The static scanning flag in AdapterState is also cleared, so a search left running
 * does not carry into the next test. Connection is detected by polling isConnected, because it
 * comes up on another thread.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;

import com.talnevel.core.adapter.AdapterState;
import com.talnevel.core.model.DeviceConfig;
import com.talnevel.core.model.DeviceModel;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import standin.reader.k205.K205Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** XgdPosAdapter driven as PosManager drives it, through the K205 SDK stand-in to the reader stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ReaderSocketShadow.class, application = Application.class)
public class XgdPosAdapterTest {
    private static final String ADDRESS = "00:11:22:33:44:77";
    /**
     * The MAC key goes to updateWorkingKey in the clear, and calcMac's result is checked by
     * encrypting the data under it here.
     */
    private static final String MAC_KEY = "33333333333333334444444444444444";

    private final K205Reader reader = new K205Reader("K205000042");
    private final ReaderEvents events = new ReaderEvents();
    private XgdPosAdapter adapter;

    @Before
    public void setUp() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        ReaderSocketShadow.reader = reader::attach;
        adapter = new XgdPosAdapter();
        adapter.init(RuntimeEnvironment.getApplication(),
                new DeviceConfig("K205", DeviceModel.K205, "K205", "K205", true, true), events);
    }

    @After
    public void tearDown() {
        adapter.release();
        ReaderSocketShadow.reader = null;
        AdapterState.scanning = false;
    }

    private void awaitConnected() {
        long end = System.currentTimeMillis() + 5000;
        while (!adapter.isConnected() && System.currentTimeMillis() < end) {
            // Spins for up to 5 s and then asserts, so a connection that never comes fails here
            // rather than in a later call.
            Thread.yield();
        }
        assertTrue(adapter.isConnected());
    }

    private void connect() {
        adapter.connectDevice(ADDRESS);
        awaitConnected();
    }

    @Test
    public void searchByName_connectsToTheReaderOfThatName() {
        adapter.searchByName(RuntimeEnvironment.getApplication(), "K205000042");
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("K205000042");
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        // Running the main looper delivers the found broadcast to the search receiver, which
        // starts the connection that awaitConnected waits for.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        awaitConnected();
    }

    @Test
    public void searchWithoutTheReader_reportsNoMatchWhenTheTimeIsUp() {
        adapter.searchByName(RuntimeEnvironment.getApplication(), "K205000042");
        // Advancing the looper 60 s with no device broadcast lets the search time out and report
        // no match.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(60, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals("onSearchResult:false", events.await("onSearchResult"));
    }

    @Test
    public void fetchDeviceInfo_givesTheSerialNumber() {
        connect();
        adapter.fetchDeviceInfo();
        assertEquals("onDeviceInfo:K205000042", events.await("onDeviceInfo"));
    }

    @Test
    public void swipeCard_startsTheTradeWithTheAmountInFen() {
        connect();
        adapter.updateWorkingKey("11111111111111112222222222222222", "55555555555555556666666666666666", MAC_KEY);
        // 12.34 becomes 1234, the amount in fen, and is sent with the trade type consume. The
        // reader sets lastTrade on its own thread, hence the polling.
        adapter.swipeCard("12.34");
        events.await("onDisconnected");
        long end = System.currentTimeMillis() + 5000;
        while (reader.lastTrade == null && System.currentTimeMillis() < end) {
            Thread.yield();
        }
        assertEquals("1234 consume", reader.lastTrade);
    }

    @Test
    public void calcMac_givesTheMacUnderTheLoadedMacKey() throws Exception {
        connect();
        adapter.updateWorkingKey("11111111111111112222222222222222", "55555555555555556666666666666666", MAC_KEY);
        adapter.calcMac("0102030405060708", null);
        // The data is a single 8-byte block, so the expected MAC is just that block encrypted
        // under the MAC key.
        assertEquals("onWorkingKeyResult:" + ReaderCrypto.des3(MAC_KEY, "0102030405060708"),
                events.await("onWorkingKeyResult"));
    }

    @Test
    public void calcMacBeforeConnecting_isRefused() {
        // With no connection the adapter answers with error 100 and 设备未连接 (device not connected),
        // and it does not connect by itself.
        adapter.calcMac("0102030405060708", null);
        assertEquals("onError:100:设备未连接", events.await("onError"));
        assertFalse(adapter.isConnected());
    }

    @Test
    public void replyWithBadChecksum_isReportedAndDropped() {
        connect();
        reader.corruptNextReply();
        adapter.fetchDeviceInfo();
        // The spoiled reply is reported as 数据校验错误 (data check error) and dropped. The next request
        // is answered normally, which shows the link stayed up.
        assertEquals("onError:100:数据校验错误", events.await("onError"));
        adapter.fetchDeviceInfo();
        assertEquals("onDeviceInfo:K205000042", events.await("onDeviceInfo"));
    }
}
