/*
 * Each test plugs the reader in with a headset broadcast and waits for onPowerChanged:true. It
 * then calls PosManager and blocks in ReaderEvents.await until the named event arrives, then
 * checks the event's text and the card it carried. PosManager is one shared instance and the
 * reader is hooked to the audio shadows globally. For that reason setUp wires the audio before
 * init, and tearDown waits for the exchange and the controller to finish before it unhooks, so the
 * next test starts fresh.
 */
package com.talnevel.device.adapter;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;

import com.b.reader.CardReader2;
import com.b.reader.CardReaderController;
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
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowAudioTrack;

import java.lang.reflect.Field;

import standin.reader.itron.ItronReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * BasicPosAdapter (model ITRONAUDIO) driven through PosManager and CardReaderController to the
 * ITRON reader stand-in at the audio jack: what the SDK plays reaches the reader through
 * ShadowAudioTrack, what the reader says reaches the SDK through ShadowAudioRecord.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BasicPosAdapterTest {
    /**
     * Given to the reader and expected back as the device id.
     */
    private static final String PSAM = "8800000012345678";
    /**
     * 32 hex digits, a 16-byte key; the expected track 2 is recomputed under this key.
     */
    private static final String TRACK_KEY = "55555555555555556666666666666666";
    private static final String PAN = "6222021234567890123";

    /**
     * JUnit builds a new instance for each test, so each test gets its own reader and event log.
     */
    private final ItronReader reader = new ItronReader(PSAM, TRACK_KEY);
    private final ReaderEvents events = new ReaderEvents();
    private final PosManager pos = PosManager.getInstance();
    /**
     * Every PCM buffer that any AudioTrack writes goes to the reader, along with that track's
     * sample rate.
     */
    private final ShadowAudioTrack.OnAudioDataWrittenListener jack =
            (track, pcm, format) -> reader.hear(pcm, format.getSampleRate());

    @Before
    public void setUp() {
        ShadowAudioTrack.addAudioDataListener(jack);
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buffer, int offset, int length, boolean blocking) {
                // a microphone hands over its samples as fast as they come in
                try {
                    // Paced at two bytes a sample: 4096 bytes at 44100 Hz sleep 4096000 / 88200
                    // ms, about 46 ms.
                    Thread.sleep(length * 1000L / (2 * record.getSampleRate()));
                } catch (InterruptedException e) {
                    // An interrupted read reports zero bytes instead of throwing.
                    return 0;
                }
                return reader.speak(buffer, offset, length, record.getSampleRate());
            }
        });
        // The singleton outlives each test, so its status is cleared before the new config and
        // listener are set.
        pos.resetPosStatus();
        pos.setPosInfo(new DeviceConfig("ICSKTPOS", DeviceModel.ITRONAUDIO, "ICSKTPOS", "ICSKTPOS", true, true))
                .setPosListener(events);
        pos.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        // let an exchange under way (the chip card's write-back) end before the SDK is released
        long end = System.currentTimeMillis() + 5000;
        while (CardReader2.getInstance().isBusy() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
        pos.destroySDK();
        // The private static instance is read by reflection and polled until it is null or the
        // time runs out.
        Field instance = CardReaderController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        while (instance.get(null) != null && System.currentTimeMillis() < end + 5000) {
            Thread.sleep(10);
        }
        pos.resetPosStatus();
        ShadowAudioTrack.removeAudioDataListener(jack);
        ShadowAudioRecord.clearSource();
    }

    private void plug(int state) {
        // A state of 1 means plugged in and 0 means pulled out; microphone 1 marks a headset that
        // has a microphone.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AudioManager.ACTION_HEADSET_PLUG)
                .putExtra("state", state).putExtra("microphone", 1));
    }

    @Test
    public void pluggingTheReaderIn_findsItAndPullingItOut_losesIt() {
        assertFalse(pos.isConnected());
        plug(1);
        events.await("onPowerChanged:true");
        assertTrue(pos.isConnected());
        plug(0);
        assertEquals("onError:100:未检测到刷卡设备", events.await("onError"));
        assertFalse(pos.isConnected());
    }

    @Test
    public void getDeviceId_givesThePsamNumber() {
        plug(1);
        events.await("onPowerChanged:true");
        pos.getDeviceId();
        assertEquals("onDeviceInfo:" + PSAM, events.await("onDeviceInfo"));
    }

    @Test
    public void swipeCard_readsTheChipCardAndWritesTheResultBack() throws Exception {
        plug(1);
        events.await("onPowerChanged:true");
        reader.setCard(PAN, true);
        pos.swipeCard("12.34");
        events.await("onDisconnected");
        events.await("onEvent:601");
        events.await("onCardRead:" + PAN);
        assertEquals(0, events.card.getCardType());
        // Recomputed under TRACK_KEY, so this checks the reader's encryption and not just the PAN.
        assertEquals(ReaderCrypto.des3(TRACK_KEY, PAN + "D29122010000F"), events.card.getTrack2());
        // Tag 9F02 and length 6, followed by 12.34 as twelve digits of cents: 000000001234.
        assertTrue(events.card.getTrack3(), events.card.getTrack3().startsWith("9F0206000000001234"));
        assertEquals("01", events.card.getExpiry());
        // The write-back result must reach the reader within 5 s.
        assertEquals("00", reader.awaitResultCode(5000));
    }

    @Test
    public void swipeCard_readsTheStripeCard() {
        plug(1);
        events.await("onPowerChanged:true");
        reader.setCard(PAN, false);
        pos.swipeCard("12.34");
        events.await("onCardRead:" + PAN);
        // The stripe card gives 1, where the chip card in the test above gave 0.
        assertEquals(1, events.card.getCardType());
    }

    @Test
    public void stopReading_endsTheWaitForACardAtTheReaderToo() {
        plug(1);
        events.await("onPowerChanged:true");
        pos.swipeCard("12.34");
        events.await("onDisconnected");
        pos.sendDataByType(201, null);
        assertEquals("onError:100:操作中断", events.await("onError"));
        // a reader still waiting would answer this card in place of the next command's reply
        reader.setCard(PAN, true);
        pos.getDeviceId();
        assertEquals("onDeviceInfo:" + PSAM, events.await("onDeviceInfo"));
    }

    @Test
    public void cardDataWithABadCheckByte_isReportedAsAChecksumError() {
        plug(1);
        events.await("onPowerChanged:true");
        pos.swipeCard("12.34");
        events.await("onDisconnected");
        // Set before the card is presented, so the card's reply is the one that gets corrupted.
        reader.corruptNextReply();
        reader.setCard(PAN, true);
        assertEquals("onError:100:校验和错误", events.await("onError"));
    }
}
