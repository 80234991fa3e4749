package com.bbpos.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import com.bbpos.adapter.ReaderController.*;
import com.bbpos.audio.DeviceContext;
import com.bbpos.bbdevice.ota.BBDeviceOTAController;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.regex.Pattern;

class TransactionHandler {
   /**
    * Decimal amount string with a dot as separator, stored by startOperation after validation and
    * read by buildAmountData; every code path that sends it resets it to "0" afterwards.
    */
   static String amount;
   /**
    * Cashback in the same format as amount, validated, sent and reset together with it.
    */
   static String cashbackAmount;
   /**
    * Currency code string, left-padded to four characters by startOperation; it is also the key
    * into ResponseConverter.currencyExponents, which gives the number of decimal places used for
    * both amounts.
    */
   static String currencyCode;
   /**
    * A non-null value marks an amount as pending: notifyCheck sends it when set and otherwise asks
    * the listener for input, and startOperation adds an amount block to its packet only while it
    * is set.
    */
   static TransactionType transactionType;
   /**
    * Null until the reader session is known; ensureConnected blocks until it is set, handleEvent
    * fills it when a status -15 event arrives with no session, and the unplug branch of
    * HeadsetReceiver nulls it so the next operation reconnects. startOperation compares it byte by
    * byte to choose its packet layout.
    */
   protected static byte[] sessionData;
   /**
    * True while a DeviceContext session carries the traffic; nearly every operation then forwards
    * to deviceContext instead of building an audio-link packet, and the controller and headset
    * checks are skipped.
    */
   protected static boolean deviceActive;
   protected static boolean ready;
   /**
    * Raised by startDevice only while it calls stopAudio, so that stopAudio skips the OTA
    * controller call and, on the audio link, leaves operationMode at AUDIO.
    */
   protected static boolean restarting;
   /**
    * Application callback target; every call to it is posted to uiHandler, so it runs on that
    * handler's thread and not on the worker threads.
    */
   protected static DeviceListener listener;
   /**
    * Session created by startDevice on the handler thread; null before that and after
    * releaseDevice, shutdown or a headset unplug.
    */
   protected static DeviceContext deviceContext;
   protected static byte[] tagBytes;
   /**
    * The map last given to startApduSequence, kept even when validation then fails; the
    * DeviceContext path passes it whole, and sendNextExtraApdu requires it to be non-null before
    * sending any extra command.
    */
   protected static Hashtable<Integer, String[]> commandTable;
   /**
    * Command strings taken from the fields after the third of an entry whose first field is "15";
    * they are sent one at a time after all main commands, and sendScript nulls this so that its
    * reply is delivered as a single response.
    */
   protected static String[] extraCommands;
   /**
    * Cleared by sendApdu before each audio-link APDU is sent.
    */
   protected static boolean apduPending;
   /**
    * Set when an event with status -16 arrives, and cleared by the next event and by every
    * sendCommand.
    */
   protected static boolean awaitingAck;

   /**
    * Replies of the current APDU sequence, keyed by the caller's map keys; startApduSequence
    * creates a fresh map, and the listener receives it once the sequence ends.
    */
   private static Hashtable<Integer, String> responses;
   private static Context appContext;
   /**
    * Last value given to setHeadsetState; a change from false to true may trigger adjustVolume,
    * and HeadsetReceiver reads it to decide whether to notify the listener on plug and unplug.
    */
   private static boolean headsetConnected;
   /**
    * Music stream volume read at construction and written back by shutdown.
    */
   private static int savedVolume;
   /**
    * Set by markCancelled; while true, handleEvent and dispatchCommand drop everything, until the
    * next sendCommand clears it again.
    */
   private static boolean cancelled;
   /**
    * Number of entries in the last list passed to notifyList, used as the exclusive upper bound in
    * selectItem; it is -1 until a list arrives, so every index is rejected.
    */
   private static int itemCount;
   /**
    * Chooses how notifyMaskedPan reports: false forwards the raw card data, true masks it first.
    * stopOtaMode sets it after a successful send and startOtaMode clears it.
    */
   private static boolean maskPanEnabled;
   /**
    * Created in the constructor on the constructing thread, whose Looper then runs every listener
    * callback as well as the tasks posted by startDevice and adjustVolume.
    */
   private static Handler uiHandler;
   /**
    * Outgoing command queue; sendCommand returns whether it accepted a command, and the callers
    * report a refusal as DEVICE_BUSY.
    */
   private static CommandQueue commandQueue;
   private static AudioSession audioSession;
   /**
    * Reset before most audio-link packets and fed by dispatchCommand, which compares its last
    * tracked code with each incoming command.
    */
   private static PacketTracker packetTracker;
   /**
    * Registered for headset plug broadcasts; shutdown sets it to null, and checkController treats
    * null as a deleted controller.
    */
   private static HeadsetReceiver headsetReceiver;
   /**
    * Whole upload buffer for sendDataChunk and sendPendingChunk, sent in pages of 240 bytes.
    */
   private static byte[] pendingData;
   /**
    * Number of pages already sent, which is also the index of the next page; the worker thread
    * increments it just before writing a page, so page numbers inside packets start at 1.
    */
   private static int pageIndex;
   /**
    * Map keys in ascending order, parallel to commands, so the reply to commands[i] is stored
    * under indexKeys[i].
    */
   private static int[] indexKeys;
   /**
    * One concatenated command string per map entry, in ascending key order.
    */
   private static String[] commands;
   /**
    * Position of the next main command; it equals commands.length once every main reply is in.
    */
   private static int commandIndex;
   /**
    * Position of the next extra command, advanced on the worker thread as each one is taken.
    */
   private static int extraIndex;
   protected static final byte[] markerBytes = {(byte) 0xe2, (byte) 0x98, (byte) 0xe2, (byte) 0x31};

   /**
    * Per-instance link mode; NONE until startAudio, and the guards at the top of most operations
    * refuse work while it is NONE.
    */
   private AudioMode operationMode;

   /**
    * Monitor for the handshake in which ensureConnected waits and setSessionData, handleEvent or
    * notifyError call notify.
    */
   protected static final Object lock;

   static {
      // Initial values for the shared state; the constructor sets most of them again, with amount
      // and cashbackAmount becoming "" there instead of "0".
      lock = new Object();
      TransactionHandler.class.getName();
      tagBytes = new byte[]{(byte) 67, (byte) 66, (byte) 47, (byte) 78, (byte) 111, (byte) 80, (byte) 97};
      amount = "0";
      cashbackAmount = "0";
      currencyCode = "";
      transactionType = null;
      headsetConnected = false;
      sessionData = null;
      deviceActive = false;
      ready = false;
      restarting = false;
      savedVolume = 0;
      cancelled = false;
      itemCount = -1;
      pageIndex = 0;
      apduPending = false;
      awaitingAck = false;
      commandTable = null;
      extraCommands = null;
      indexKeys = null;
      commands = null;
      commandIndex = 0;
      extraIndex = 0;
      maskPanEnabled = false;
   }

   /**
    * Wires a new handler into the shared static state: it resets every transaction field, builds
    * the queue, audio session and packet tracker around this instance, publishes them through
    * DeviceSettings, and replaces any headset receiver left by an earlier instance. Because the
    * fields are static, a newer instance takes over the state of an older one; operationMode stays
    * NONE until startAudio.
    */
   protected TransactionHandler(Context context, DeviceListener deviceListener) {
      operationMode = AudioMode.NONE;

      // The receiver is registered on the application context, and shutdown and later constructors
      // unregister it from that same context.
      appContext = context.getApplicationContext();
      listener = deviceListener;
      // Runs before the queue and audio session exist; refreshAudioState checks both for null, so
      // here it only applies the volume state.
      refreshAudioState(false);
      DebugLog.init();

      // Publishes this instance through static fields of HexUtil and DeviceSettings, so those
      // helpers reach whichever handler was constructed last.
      HexUtil.handler = this;
      // A Handler built without a Looper argument binds to the current thread's Looper, so the
      // constructor has to run on a thread that has one, normally the main thread.
      uiHandler = new Handler();
      commandQueue = new CommandQueue(this, context);
      audioSession = new AudioSession(this);
      packetTracker = new PacketTracker(this);

      sessionData = null;
      deviceActive = false;
      ready = false;
      cancelled = false;
      headsetConnected = false;
      itemCount = -1;
      // An empty amount still pads to all zeros in buildAmountData, just like "0", since indexOf
      // finds no dot and the whole part is padded from nothing.
      amount = "";
      cashbackAmount = "";
      currencyCode = "";
      transactionType = null;
      pendingData = null;
      pageIndex = 0;
      apduPending = false;
      awaitingAck = false;

      commandTable = null;
      extraCommands = null;
      indexKeys = null;
      commands = null;
      commandIndex = 0;
      extraIndex = 0;
      responses = null;

      maskPanEnabled = false;

      DeviceSettings.handler = this;
      DeviceSettings.commandQueue = commandQueue;
      DeviceSettings.audioSession = audioSession;
      DeviceSettings.context = context;

      // A receiver left by an earlier instance is unregistered first so only one is registered at
      // a time; an exception here, such as for a receiver already removed, is ignored.
      if (headsetReceiver != null) {
         try {
            appContext.unregisterReceiver(headsetReceiver);
         } catch (Exception e) {
         }
      }
      // "audio" is the audio service name and stream 3 is the music stream; its current volume is
      // saved so shutdown can restore it.
      AudioManager audioManager = (AudioManager) appContext.getSystemService("audio");
      savedVolume = audioManager.getStreamVolume(3);

      IntentFilter intentFilter = new IntentFilter("android.intent.action.HEADSET_PLUG");
      // The byte argument only selects the package-visible constructor and is not stored.
      headsetReceiver = new HeadsetReceiver(this, (byte) 0);
      appContext.registerReceiver(headsetReceiver, intentFilter);
   }

   /**
    * Compares two byte arrays as unsigned values, first byte most significant, over the length of
    * a; b must be at least that long. A null a counts as smaller than anything, so startOperation
    * treats a missing session as the lowest range. The mask with 255 matters: 0xC8 is -56 as a
    * Java byte but compares here as 200, so {1, 0xC8} against {1, 0x64} returns 1 at the second
    * byte.
    */
   static int compareBytes(byte[] a, byte[] b) {
      if (a == null) {
         return -1;
      }

      for (int i = 0; i < a.length; i++) {
         if ((a[i] & 255) > (b[i] & 255)) {
            return 1;
         }
         if ((a[i] & 255) < (b[i] & 255)) {
            return -1;
         }
      }
      return 0;
   }

   /**
    * Clears the pending transaction type; the argument is not read.
    */
   static void clearTransactionType(TransactionType type) {
      transactionType = null;
   }

   /**
    * Applies DeviceSettings' volume state and then restarts only the part whose state changed: the
    * audio session when audioState moved, the command queue when headsetState moved. force is
    * handed straight to applyVolumeState.
    */
   private static void refreshAudioState(boolean force) {
      int oldAudio = DeviceSettings.audioState;
      boolean oldHeadset = DeviceSettings.headsetState;
      DeviceSettings.applyVolumeState(force);

      if (audioSession != null && oldAudio != DeviceSettings.audioState) {
         audioSession.refresh();
      }
      // The null checks let the constructor call this before the queue and session are built.
      if (commandQueue != null && oldHeadset != DeviceSettings.headsetState) {
         commandQueue.refresh();
      }
   }

   /**
    * Guard used on the audio-link paths: once shutdown has nulled headsetReceiver it drops
    * operationMode to NONE and throws, before any caller reads headsetReceiver.pluggedIn.
    */
   private void checkController() {
      if (headsetReceiver == null) {
         operationMode = AudioMode.NONE;
         throw new IllegalStateException("EmvSwipeController has been deleted already");
      }
   }

   /**
    * Sets the music stream to its maximum minus DeviceSettings.volumeStep; with a maximum of 15
    * and a step of 2 the target is 13. Each path reads the volume back and, when the write did not
    * take, repeats it on uiHandler with flag 1, which shows the system volume panel.
    */
   private void adjustVolume() {
      final AudioManager audioManager = (AudioManager) appContext.getSystemService("audio");
      // For this one model the volume is first set to zero, before the branches below run.
      if (Build.MODEL.equalsIgnoreCase("MI 1SC")) {
         audioManager.setStreamVolume(3, 0, 0);
      }
      // When volumeLimited is set, the write and its check are delayed by 300 ms on uiHandler.
      if (DeviceSettings.volumeLimited) {
         uiHandler.postDelayed(new Runnable() {
            public final void run() {
               audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - DeviceSettings.volumeStep, 0);
               if (audioManager.getStreamVolume(3) != audioManager.getStreamMaxVolume(3) - DeviceSettings.volumeStep) {
                  uiHandler.post(new Runnable() {
                     public final void run() {
                        audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - DeviceSettings.volumeStep, 1);
                     }
                  });
               }
            }
         }, 300L);
      } else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
         // For this model the target is zero instead of the reduced maximum.
         audioManager.setStreamVolume(3, 0, 0);
         if (audioManager.getStreamVolume(3) != 0) {
            uiHandler.post(new Runnable() {
               public final void run() {
                  audioManager.setStreamVolume(3, 0, 1);
               }
            });
         }
      } else {
         // Default path: write at once, read back, and retry on the handler only when the value
         // differs.
         audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - DeviceSettings.volumeStep, 0);
         if (audioManager.getStreamVolume(3) != audioManager.getStreamMaxVolume(3) - DeviceSettings.volumeStep) {
            uiHandler.post(new Runnable() {
               public final void run() {
                  audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3) - DeviceSettings.volumeStep, 1);
               }
            });
         }
      }
   }

   /**
    * Switches to a DeviceContext session and blocks the calling thread until it is up. The setup
    * is posted to uiHandler, and the loop below polls every 10 ms until deviceContext is set and
    * the listener reports finished, then waits 500 ms more. Because the polling thread never
    * returns to its own Looper, this must not be called on uiHandler's thread, or the posted setup
    * could never run.
    */
   protected final void startDevice(final Hashtable<String, String> config) {
      // Clearing it first makes the loop wait for the new session rather than accept an old one.
      deviceContext = null;
      // Its finished flag is the completion signal the polling loop waits for.
      final DeviceEventAdapter sessionListener = new DeviceEventAdapter(this);
      uiHandler.post(new Runnable() {
         public final void run() {
            // restarting keeps stopAudio from calling the OTA controller and from dropping
            // operationMode on the audio link; if the mode is not AUDIO, stopAudio reports
            // INVALID_FUNCTION_IN_CURRENT_MODE instead.
            TransactionHandler.restarting = true;
            stopAudio();
            TransactionHandler.restarting = false;
            // Set before the session exists, so operations started from now on take the
            // DeviceContext path.
            TransactionHandler.deviceActive = true;
            TransactionHandler.deviceContext = new DeviceContext(appContext, sessionListener);
            TransactionHandler.deviceContext.setHeadsetState(true);
            TransactionHandler.deviceContext.setConfig(config);
            // A pending key held in DeviceSettings is passed to the new session when it is not
            // empty.
            if (!DeviceSettings.pendingKey.equals("")) {
               TransactionHandler.deviceContext.setPendingKey(DeviceSettings.pendingKey);
            }
         }
      });
      // An interrupt during a sleep is printed and polling goes on.
      while (deviceContext == null || !sessionListener.finished) {
         try {
            Thread.sleep(10L);
         } catch (InterruptedException ie) {
            ie.printStackTrace();
         }
      }
      try {
         // A further fixed 500 ms pause after the session reports finished, before control returns
         // to the caller.
         Thread.sleep(500L);
      } catch (InterruptedException ie) {
         ie.printStackTrace();
      }
   }

   /**
    * Common send path: resets the retry count and the acknowledgement flag, and clears the cancel
    * flag, so any new command ends a cancellation made by markCancelled. Returns whether
    * commandQueue accepted the command; the callers turn false into DEVICE_BUSY.
    */
   protected static boolean sendCommand(DeviceCommand command) {
      audioSession.retryCount = 0;
      awaitingAck = false;
      cancelled = false;
      return commandQueue.send(command);
   }

   /**
    * Feeds the queue an event with status 0 for the given command code.
    */
   protected static void queueEvent(byte code) {
      commandQueue.handleEvent(new DeviceEvent(code, (byte) 0));
   }

   /**
    * Feeds the queue an event with status -14, the same status that handleEvent answers with
    * commandQueue.retry().
    */
   protected static void queueEndEvent(byte code) {
      commandQueue.handleEvent(new DeviceEvent(code, (byte) -14));
   }

   /**
    * Routes one event from the reader. The status is checked first, and the command code only when
    * the status is none of -16 to -10. Events with status -16, -14 or -12, and -15 events for a
    * command other than the pending one, return without being recorded; every other event ends up
    * in commandQueue.record.
    */
   protected final void handleEvent(DeviceEvent event) {
      // Any event ends a wait for acknowledgement.
      awaitingAck = false;
      // After markCancelled every event is dropped until sendCommand clears the flag.
      if (cancelled) {
         return;
      }

      // Status -16 only marks that an acknowledgement is awaited.
      if (event.status() == -16) {
         awaitingAck = true;
         return;
      }
      // Status -14 asks the queue to resend instead of reporting anything to the listener.
      if (event.status() == -14) {
         commandQueue.retry();
         return;
      }
      // Status -15 is handled in two ways, depending on whether a session exists yet.
      if (event.status() == -15) {
         // With no session yet, the event is recorded, a fixed value is stored in sessionData and
         // one thread waiting on lock is woken, so ensureConnected returns true.
         if (sessionData == null) {
            commandQueue.record(event);
            sessionData = HexUtil.toBytes("000000");
            synchronized (lock) {
               lock.notify();
            }
            return;
         }
         // With a session, only a -15 for the command now pending reports CMD_NOT_AVAILABLE; one
         // for any other command is ignored.
         if (commandQueue.pendingCode() != event.commandCode()) {
            return;
         }
         notifyError(ErrorType.CMD_NOT_AVAILABLE, "");
      } else if (event.status() == -13) {
         notifyError(ErrorType.TIMEOUT, "");
      } else if (event.status() == -12) {
         return;
      } else if (event.status() == -11) {
         notifyBattery(BatteryLevelEvent.LOW);
         commandQueue.record(event);
         if (event.commandCode() == 122) {
            notifyCardReadMode(CardReadModeType.SWIPE_OR_INSERT);
         } else if (event.commandCode() == 126) {
            notifyFlag(true);
         } else if (event.commandCode() == 104) {
            sendPendingChunk();
         }
         return;
      } else if (event.status() == -10) {
         notifyBattery(BatteryLevelEvent.CRITICALLY_LOW);
      } else if (event.commandCode() == 122) {
         notifyCardReadMode(CardReadModeType.SWIPE_OR_INSERT);
      } else if (event.commandCode() == 126) {
         notifyFlag(true);
      } else if (event.commandCode() == 104) {
         // recorded before the next page goes out, so this request can't clear that page
         commandQueue.record(event);
         sendPendingChunk();
         return;
      }
      // Each branch that did not return records the event here.
      commandQueue.record(event);
   }

   /**
    * Builds the amount block for audio-link packets from amount, cashbackAmount, currencyCode and
    * transactionType. Each amount becomes a 12-digit string with the currency's implied decimals;
    * for "12.5" with two decimals, the whole part "12" pads to "0000000012", the fraction "5" pads
    * to "50", giving "000000001250". The currency bytes and one type byte follow. A null type
    * yields an empty array. Padding never truncates, so a longer fraction makes a longer field;
    * the pattern in startOperation rejects such input.
    */
   protected static byte[] buildAmountData() {
      String amountStr = amount;
      String cashbackStr = cashbackAmount;
      String currencyStr = currencyCode;
      TransactionType type = transactionType;
      // A currency missing from the table defaults to two decimal places.
      int exponent = ResponseConverter.currencyExponents.containsKey(currencyStr)
              ? ResponseConverter.currencyExponents.get(currencyStr) : 2;

      String wholePart = amountStr;
      String fracPart = "";
      int dotPos = amountStr.indexOf(".");
      if (dotPos != -1) {
         wholePart = amountStr.substring(0, dotPos);
         fracPart = amountStr.substring(dotPos + 1);
      }
      // Left-pads the whole part so that whole plus fraction make 12 digits; with exponent 0 all
      // 12 digits are whole digits.
      for (; wholePart.length() < 12 - exponent; wholePart = "0" + wholePart) {
      }
      // Right-pads the fraction: "5" with exponent 2 becomes "50", meaning fifty minor units, not
      // five.
      for (; fracPart.length() < exponent; fracPart = fracPart + "0") {
      }
      String amountValue = wholePart + fracPart;
      byte[] amountBytes = HexUtil.toBytes(amountValue);

      // The cashback goes through the same split and padding.
      wholePart = cashbackStr;
      fracPart = "";
      dotPos = cashbackStr.indexOf(".");
      if (dotPos != -1) {
         wholePart = cashbackStr.substring(0, dotPos);
         fracPart = cashbackStr.substring(dotPos + 1);
      }
      for (; wholePart.length() < 12 - exponent; wholePart = "0" + wholePart) {
      }
      for (; fracPart.length() < exponent; fracPart = fracPart + "0") {
      }
      String cashbackValue = wholePart + fracPart;
      byte[] cashbackBytes = HexUtil.toBytes(cashbackValue);

      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] currencyBytes = HexUtil.toBytes(currencyStr);

      // Every type except INQUIRY writes amount, cashback and currency, and the types differ only
      // in the final byte: GOODS 4, SERVICES 8, CASHBACK 2, TRANSFER 16, PAYMENT 18, REFUND 20.
      if (type == TransactionType.GOODS) {
         out.write(amountBytes, 0, amountBytes.length);
         out.write(cashbackBytes, 0, cashbackBytes.length);
         out.write(currencyBytes, 0, currencyBytes.length);
         out.write(4);
      } else if (type == TransactionType.SERVICES) {
         out.write(amountBytes, 0, amountBytes.length);
         out.write(cashbackBytes, 0, cashbackBytes.length);
         out.write(currencyBytes, 0, currencyBytes.length);
         out.write(8);
      } else if (type == TransactionType.CASHBACK) {
         out.write(amountBytes, 0, amountBytes.length);
         out.write(cashbackBytes, 0, cashbackBytes.length);
         out.write(currencyBytes, 0, currencyBytes.length);
         out.write(2);
      } else if (type == TransactionType.INQUIRY) {
         // INQUIRY writes six zero bytes for each amount field, whatever amounts are set, then the
         // currency and type byte 6.
         out.write(new byte[6], 0, 6);
         out.write(new byte[6], 0, 6);
         out.write(currencyBytes, 0, currencyBytes.length);
         out.write(6);
      } else if (type == TransactionType.TRANSFER) {
         out.write(amountBytes, 0, amountBytes.length);
         out.write(cashbackBytes, 0, cashbackBytes.length);
         out.write(currencyBytes, 0, currencyBytes.length);
         out.write(16);
      } else if (type == TransactionType.PAYMENT) {
         out.write(amountBytes, 0, amountBytes.length);
         out.write(cashbackBytes, 0, cashbackBytes.length);
         out.write(currencyBytes, 0, currencyBytes.length);
         out.write(18);
      } else if (type == TransactionType.REFUND) {
         out.write(amountBytes, 0, amountBytes.length);
         out.write(cashbackBytes, 0, cashbackBytes.length);
         out.write(currencyBytes, 0, currencyBytes.length);
         out.write(20);
      }
      return out.toByteArray();
   }

   /**
    * Sends the page of pendingData at pageIndex from a worker thread, or on the DeviceContext path
    * hands the data to encryptData. Pages are 240 bytes and the last may be shorter: for 500
    * bytes, pages 0 and 1 hold 240 each, page 2 holds 20, and at pageIndex 3 the size is -220, so
    * the method returns without sending. Later pages go out through sendPendingChunk.
    */
   protected final void sendDataChunk(final Hashtable<String, Object> config) {
      int pageSize;
      // Size of the current page: a full 240 bytes, or whatever remains when fewer are left.
      if (pageIndex * 240 + 240 > pendingData.length) {
         pageSize = pendingData.length - pageIndex * 240;
      } else {
         pageSize = 240;
      }
      // Zero or a negative size means every page has already been sent.
      if (pageSize <= 0) {
         return;
      }
      // The page is copied now, on the caller's thread, so the worker sends the page chosen at
      // call time.
      final byte[] chunk = new byte[pageSize];
      System.arraycopy(pendingData, pageIndex * 240, chunk, 0, pageSize);
      final int chunkLen = pageSize;
      final TransactionHandler self = this;

      new Thread(new Runnable() {
         public final void run() {
            if (!self.ensureConnected()) {
               return;
            }
            if (deviceActive) {
               // With a config, its enum values are converted in place to DeviceContext's values
               // before encryptData; a failed cast or conversion reports INPUT_INVALID.
               if (config != null) {
                  try {
                     if (config.containsKey("encryptionMethod")) {
                        config.put("encryptionMethod",
                                ResponseConverter.toEncryptionMethod((EncryptionMode) config.get("encryptionMethod")));
                     }
                     if (config.containsKey("encryptionKeySource")) {
                        config.put("encryptionKeySource",
                                ResponseConverter.toKeySource((KeyMode) config.get("encryptionKeySource")));
                     }
                     if (config.containsKey("encryptionPaddingMethod")) {
                        config.put("encryptionPaddingMethod",
                                ResponseConverter.toPaddingMethod((PaddingMode) config.get("encryptionPaddingMethod")));
                     }
                     if (config.containsKey("keyUsage")) {
                        config.put("keyUsage", ResponseConverter.toKeyUsage((KeyType) config.get("keyUsage")));
                     }
                     deviceContext.encryptData(config);
                  } catch (Exception ex) {
                     ex.printStackTrace();
                     self.notifyError(ErrorType.INPUT_INVALID, "");
                  }
               } else {
                  // Without a config the whole buffer, not only this page, goes to encryptData.
                  Hashtable<String, Object> params = new Hashtable<>();
                  params.put("data", pendingData);
                  deviceContext.encryptData(params);
               }
            } else {
               // Audio-link page packet: device id, total page count, 1-based page number, then
               // the page bytes, sent as command 66.
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               out.write(DeviceSettings.deviceId);
               // Rounds up: 500 bytes give ceil(2.08), so 3 pages.
               out.write((int) Math.ceil(pendingData.length / 240.0));
               // Pre-increment: page 0 goes out numbered 1, and pageIndex then points at the next
               // page.
               out.write(++pageIndex);
               out.write(chunk, 0, chunkLen);
               packetTracker.reset();
               if (!sendCommand(new DeviceCommand((byte) 66, out.toByteArray()))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Sends the next page of an upload started by sendEncryptedData, in the same layout as
    * sendDataChunk but as command 104; handleEvent calls it for each event with code 104. Once the
    * pages run out it returns without sending. On the DeviceContext path it reports
    * CMD_NOT_AVAILABLE instead.
    */
   private void sendPendingChunk() {
      int pageSize;
      if (pageIndex * 240 + 240 > pendingData.length) {
         pageSize = pendingData.length - pageIndex * 240;
      } else {
         pageSize = 240;
      }
      if (pageSize <= 0) {
         return;
      }
      final byte[] chunk = new byte[pageSize];
      System.arraycopy(pendingData, pageIndex * 240, chunk, 0, pageSize);
      final int chunkLen = pageSize;
      final TransactionHandler self = this;

      new Thread(new Runnable() {
         public final void run() {
            if (!self.ensureConnected()) {
               return;
            }
            if (deviceActive) {
               self.notifyError(ErrorType.CMD_NOT_AVAILABLE, "");
            } else {
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               out.write(DeviceSettings.deviceId);
               out.write((int) Math.ceil(pendingData.length / 240.0));
               out.write(++pageIndex);
               out.write(chunk, 0, chunkLen);
               packetTracker.reset();
               if (!sendCommand(new DeviceCommand((byte) 104, out.toByteArray()))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Sends the command at commandIndex as an audio-link APDU packet, or on the DeviceContext path
    * hands the whole commandTable over in one call. Packet: device id, bytes 33, 255, 0, 0, the
    * data length as two bytes high first, then the data, all inside command 118; a 300-byte
    * command gives length bytes 0x01 and 0x2C.
    */
   private void sendNextApdu() {
      // On the audio link an unplugged headset gives the listener onTransactionStart and nothing
      // is sent.
      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }
      final TransactionHandler self = this;
      new Thread(new Runnable() {
         public final void run() {
            if (!self.ensureConnected()) {
               return;
            }
            if (deviceActive) {
               deviceContext.startApduSequence(commandTable);
            } else {
               packetTracker.reset();
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               // commandIndex is read on the worker thread; onApduResponse advances it before
               // calling here again.
               byte[] cmdData = HexUtil.toBytes(commands[commandIndex]);
               out.write(DeviceSettings.deviceId);
               out.write(33);
               out.write(255);
               out.write(0);
               out.write(0);
               out.write(cmdData.length >> 8 & 255);
               out.write(cmdData.length & 255);
               out.write(cmdData, 0, cmdData.length);
               if (!sendCommand(new DeviceCommand((byte) 118, out.toByteArray()))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Sends the next extra command while extraCommands has any left, using byte 27 where the main
    * commands use 33; when there are none, or all have been sent, the collected responses go to
    * the listener instead. extraIndex advances on the worker as each command is taken.
    */
   private void sendNextExtraApdu() {
      if (commandTable != null && extraCommands != null && extraIndex < extraCommands.length) {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               packetTracker.reset();
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               // Post-increment takes the current extra command and moves the index past it.
               byte[] cmdData = HexUtil.toBytes(extraCommands[extraIndex++]);
               out.write(DeviceSettings.deviceId);
               out.write(27);
               out.write(255);
               out.write(0);
               out.write(0);
               out.write(cmdData.length >> 8 & 255);
               out.write(cmdData.length & 255);
               out.write(cmdData, 0, cmdData.length);
               if (!sendCommand(new DeviceCommand((byte) 118, out.toByteArray()))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }).start();
      } else {
         // Sequence finished: all stored replies go to the listener in one onTagData call.
         notifyIntMap(responses);
      }
   }

   /**
    * Stores the reply to the current main command under its map key and moves on. While commands
    * remain, the next one is sent; after the last, a reply that does not end in status word 9000
    * ends the sequence and reports what was collected, while one that does passes on to the extra
    * commands. Only the last reply's status is checked: earlier replies are stored and the
    * sequence continues whatever their status.
    */
   protected final void onApduResponse(String response) {
      responses.put(indexKeys[commandIndex], response);
      // Pre-increment: after storing reply i, index i+1 is checked against the length.
      if (++commandIndex < commands.length) {
         sendNextApdu();
      }
      if (commandIndex >= commands.length) {
         // Writes the same reply again under the last key, the entry just stored.
         responses.put(indexKeys[commandIndex - 1], response);
         if (!response.endsWith("9000")) {
            notifyIntMap(responses);
         } else {
            sendNextExtraApdu();
         }
      }
   }

   /**
    * Handles a reply to an extra command or to a sendScript script. Each extra reply overwrites
    * the entry under the last main key, so responses ends with the newest one there, and a reply
    * not ending in 9000 stops the sequence. With extraCommands null, as sendScript leaves it, the
    * reply goes to the listener on its own.
    */
   protected final void onExtraResponse(String response) {
      if (extraCommands != null) {
         responses.put(indexKeys[commandIndex - 1], response);
         if (!response.endsWith("9000")) {
            notifyIntMap(responses);
         } else {
            sendNextExtraApdu();
         }
      } else {
         notifySingleResponse(response);
      }
   }

   /**
    * Makes sure the reader session is known before a worker sends. With no session it sends
    * command 80 and blocks on lock until setSessionData, handleEvent's status -15 branch or a
    * COMM_ERROR in notifyError calls notify. The wait has no timeout, and notify wakes only one
    * waiting thread. Returns whether sessionData is now set, so a COMM_ERROR wake-up yields false
    * and the caller sends nothing. Every caller in this class runs it on a worker thread, since it
    * blocks.
    */
   protected final boolean ensureConnected() {
      if (sessionData == null) {
         if (!sendCommand(new DeviceCommand((byte) 80, new byte[]{DeviceSettings.deviceId, 0, -6}))) {
            notifyError(ErrorType.DEVICE_BUSY, "");
            return false;
         }
         synchronized (lock) {
            try {
               lock.wait();
            } catch (InterruptedException ie) {
            }
         }
      }
      return sessionData != null;
   }

   /**
    * Installs the session bytes, reapplies the audio state and wakes one thread waiting in
    * ensureConnected.
    */
   protected final void setSessionData(byte[] data) {
      sessionData = data;
      refreshAudioState(false);
      synchronized (lock) {
         lock.notify();
      }
   }

   /**
    * Handles a command arriving from the reader. It is ignored after markCancelled, and a command
    * with code 78 is also ignored while the queue has a pending command. Otherwise the queue is
    * cleared when the code differs from the last one tracked or the status is 0, and the command
    * is then tracked.
    */
   protected static void dispatchCommand(DeviceCommand command) {
      if (cancelled) {
         return;
      }
      if (command.commandCode() != 78 || commandQueue.pendingCode() == -1) {
         if (packetTracker.lastCode() != command.commandCode() || command.status() == 0) {
            commandQueue.clear();
         }
         packetTracker.track(command);
      }
   }

   protected static void clearState() {
   }

   protected static Hashtable<String, String> parseCardData(String cardData) {
      return CardData.parse(cardData);
   }

   /**
    * Like each notify method here, it posts the listener call to uiHandler, so the listener runs
    * on that handler's thread whichever worker produced the result.
    */
   protected final void notifyCardReadMode(final CardReadModeType mode) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onCardReadMode(mode);
         }
      });
   }

   /**
    * Posts an empty task; nothing reaches the listener.
    */
   protected final void onSignal() {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void onPrompt() {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void onNotice() {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   /**
    * Overload that passes no extra card information.
    */
   protected final void notifyCardDetection(CardDetectionType type) {
      notifyCardDetection(type, null);
   }

   protected final void notifyCardMap(final Hashtable<String, String> data) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onCardInfo(data);
         }
      });
   }

   protected final void notifyFlagMap(final boolean result, final Hashtable<String, String> data) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onDataResult(result, data);
         }
      });
   }

   protected final void notifyCardDetection(final CardDetectionType type, final Hashtable<String, String> info) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onCardDataReceived(type, info);
         }
      });
   }

   protected final void notifyFlag(final boolean result) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onSwipeResult(result);
         }
      });
   }

   /**
    * Delegates with an empty code; notifyNoticeText posts an empty task, so the listener is not
    * called.
    */
   protected final void notifyNotice(OperationResult notice) {
      notifyNoticeText(notice, "");
   }

   protected final void notifyNoticeText(final OperationResult notice, final String code) {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyResultMap(final Hashtable<String, String> data) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onPreTransaction(data);
         }
      });
   }

   protected final void notifyCardList(final List<CardData> cards) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onCardStatusList(cards);
         }
      });
   }

   protected final void notifyCardData(final CardData data) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onCardStatus(data);
         }
      });
   }

   protected final void notifyMessage(final String msg) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onRawData(msg);
         }
      });
   }

   protected final void notifyBooleanResult(final boolean result) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onPowerChanged(result);
         }
      });
   }

   protected final void notifyDataTable(final Hashtable<String, String> data) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onEmvTags(data);
         }
      });
   }

   protected final void notifyText(final String msg) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onDeviceInfo(msg);
         }
      });
   }

   /**
    * Only the result type is forwarded to the listener; dataMap is not passed on.
    */
   protected final void notifyResultType(final TransactionResultType type, Hashtable<String, String> dataMap) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onEmvResult(type);
         }
      });
   }

   protected final void notifyBatchData(final String data) {
      DebugLog.log("onReturnBatchData");
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onApplicationName(data);
         }
      });
   }

   protected final void notifyStringLocal(final String str) {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyReversal(final String data) {
      DebugLog.log("onReturnReversalData");
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onKeyReady(data);
         }
      });
   }

   protected final void notifyPowerOnIccResult(final boolean success, final String ksn, final String atr, final int atrLength) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onCommandResult(success, ksn, atr, atrLength);
         }
      });
   }

   protected final void notifyStateChange(final boolean result) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onCharging(result);
         }
      });
   }

   protected final void notifyApduResult(final boolean receivedSuccess, final String apdu, final int apduLength) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onResult(receivedSuccess, apdu, apduLength);
         }
      });
   }

   protected final void notifySingleResponse(final String str) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onSelectApp(str);
         }
      });
   }

   protected final void notifyIntMap(final Hashtable<Integer, String> data) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onTagData(data);
         }
      });
   }

   protected final void notifyBoolStr(final boolean result, final String str) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onMacResult(result, str);
         }
      });
   }

   /**
    * Reports card data in one of two ways. While maskPanEnabled is false, the raw data and flag go
    * to onDeviceStatus. Otherwise a failure gives onPinEntered an empty string, and a success
    * gives it the parsed maskedPAN with every f or F turned into X and trailing X characters
    * removed: "123456FFFFFF7890" becomes "123456XXXXXX7890", while "1234FFFF" becomes "1234XXXX"
    * and then "1234".
    */
   protected final void notifyMaskedPan(final boolean result, final String cardData) {
      if (!maskPanEnabled) {
         uiHandler.post(new Runnable() {
            public final void run() {
               listener.onDeviceStatus(result, cardData);
            }
         });
         return;
      }
      uiHandler.post(new Runnable() {
         public final void run() {
            if (!result) {
               listener.onPinEntered("");
            } else {
               Hashtable<String, String> cardInfo = TransactionHandler.parseCardData(cardData);
               String masked = cardInfo.get("maskedPAN");
               // A missing maskedPAN entry is treated as empty, so the listener receives "".
               if (masked == null) {
                  masked = "";
               }
               masked = masked.replaceAll("f", "X");
               masked = masked.replaceAll("F", "X");
               while (masked.endsWith("X")) {
                  masked = masked.substring(0, masked.length() - 1);
               }
               listener.onPinEntered(masked);
            }
         }
      });
   }

   protected final void notifyMaskedPanText(final String msg) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onPinEntered(msg);
         }
      });
   }

   protected final void notifyStringArray(final String[] info) {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyTextArray(final String[] info) {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyBoolStrIntResult(final boolean b1, final String s1, final int i1) {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyBoolState(final boolean result) {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyStatusCode(final PowerStatus code, final String str, final int i1) {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyTick() {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyInfoTable(final Hashtable<String, String> data) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onTransactionInfo(data);
         }
      });
   }

   protected final void notifyCardAction(final CardAction action) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onTlvResult(action);
         }
      });
   }

   protected final void notifyCardActionText(final CardAction action, final String str) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onTlvDataError(action, str);
         }
      });
   }

   protected final void notifyTock() {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyIdle() {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   /**
    * itemCount is set before posting, so a selectItem call made from the listener already sees the
    * new bound.
    */
   protected final void notifyList(final ArrayList<String> items) {
      itemCount = items.size();
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onAidList(items);
         }
      });
   }

   /**
    * Sends the pending amount when the reader asks for it. With a transaction type set and a
    * plugged headset, a worker sends the amount block as command 78, or on the DeviceContext path
    * calls setAmount; an unplugged headset gives onTransactionStart. With no type set the listener
    * gets onWaitingForInput. The headset state is read here even on the DeviceContext path.
    */
   protected final void notifyCheck() {
      if (transactionType != null) {
         if (headsetReceiver.pluggedIn) {
            new Thread(new Runnable() {
               public final void run() {
                  if (!ensureConnected()) {
                     return;
                  }
                  if (deviceActive) {
                     deviceContext.setAmount(transactionType);
                  } else {
                     packetTracker.reset();
                     ByteArrayOutputStream out = new ByteArrayOutputStream();
                     byte[] amountBytes = buildAmountData();
                     out.write(amountBytes, 0, amountBytes.length);
                     // The pending fields are cleared before the send, so after a DEVICE_BUSY
                     // result no amount is left to resend.
                     amount = "0";
                     cashbackAmount = "0";
                     transactionType = null;
                     currencyCode = "";
                     if (!sendCommand(new DeviceCommand((byte) 78, out.toByteArray()))) {
                        notifyError(ErrorType.DEVICE_BUSY, "");
                     }
                  }
               }
            }).start();
         } else {
            notifyOperation();
         }
      } else {
         uiHandler.post(new Runnable() {
            public final void run() {
               listener.onWaitingForInput();
            }
         });
      }
   }

   protected final void notifyDone() {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onTimeout();
         }
      });
   }

   protected final void notifyDoneText(final String code) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onErrorText(code);
         }
      });
   }

   protected final void notifyComplete() {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onConnected();
         }
      });
   }

   protected final void notifyOnline(final String data) {
      uiHandler.post(new Runnable() {
         public final void run() {
            DebugLog.log("onRequestOnlineProcess");
            listener.onKsnReceived(data);
         }
      });
   }

   protected final void notifyFinished() {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onFinish();
         }
      });
   }

   protected final void notifyDisplay(final DisplayMessageType msgType) {
      // amount and PIN prompts are not forwarded to the listener
      if (msgType != DisplayMessageType.ENTER_AMOUNT && msgType != DisplayMessageType.ENTER_PIN) {
         uiHandler.post(new Runnable() {
            public final void run() {
               listener.onDisplayMessage(msgType);
            }
         });
      }
   }

   protected final void notifyClear() {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onCancelled();
         }
      });
   }

   protected final void notifyStatusUpdate(final String str) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onDeviceReset();
         }
      });
   }

   protected final void notifyExtraText(final String data) {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   protected final void notifyEnd() {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onDisconnected();
         }
      });
   }

   protected final void notifyBattery(final BatteryLevelEvent event) {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onBatteryLevel(event);
         }
      });
   }

   protected final void notifyOperation() {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onTransactionStart();
         }
      });
   }

   protected final void notifyAudioCheck() {
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onReady();
         }
      });
   }

   /**
    * Tells the OTA controller that the session ended and empties the command queue; any Throwable
    * from the controller call is ignored.
    */
   protected final void notifyReset() {
      try {
         BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
      } catch (Throwable t) {
      }
      commandQueue.clear();
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   /**
    * Reports an error to the listener after some side effects. COMM_ERROR empties the queue and
    * wakes a thread in ensureConnected, which then finds no session and returns false.
    * Communication, CRC, busy, invalid-input and unknown errors are passed to the OTA controller
    * with an empty message, CMD_NOT_AVAILABLE and TIMEOUT with a fixed message each; any Throwable
    * from those calls is ignored.
    */
   protected final void notifyError(final ErrorType type, final String msg) {
      if (type == ErrorType.COMM_ERROR) {
         // Pending commands are dropped so nothing is retried over a failed link.
         commandQueue.clear();
         synchronized (lock) {
            lock.notify();
         }
      }
      if (type == ErrorType.COMM_ERROR || type == ErrorType.CRC_ERROR || type == ErrorType.DEVICE_BUSY
              || type == ErrorType.INPUT_INVALID || type == ErrorType.UNKNOWN) {
         try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
         } catch (Throwable t) {
         }
      }
      if (type == ErrorType.CMD_NOT_AVAILABLE) {
         try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device cannot support OTA");
         } catch (Throwable t) {
         }
      }
      if (type == ErrorType.TIMEOUT) {
         try {
            BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "Device timeout");
         } catch (Throwable t) {
         }
      }
      uiHandler.post(new Runnable() {
         public final void run() {
            listener.onError(type, msg);
         }
      });
   }

   protected final void notifyRead() {
      uiHandler.post(new Runnable() {
         public final void run() {
         }
      });
   }

   /**
    * Starts a transaction. Like most operations below, it first refuses with
    * COMM_LINK_UNINITIALIZED while operationMode is NONE, and on the audio link calls
    * checkController and gives the listener onTransactionStart instead of acting when the headset
    * is unplugged; the rest runs on a worker thread behind ensureConnected. The audio-link packet
    * is command 8 with the device id.
    */
   protected final void startTransaction() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.startTransaction();
               } else {
                  packetTracker.reset();
                  if (!sendCommand(new DeviceCommand((byte) 8, new byte[]{DeviceSettings.deviceId}))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  }
               }
            }
         }).start();
      }
   }

   /**
    * Resets the transaction. Unlike most operations it runs on the caller's thread and skips
    * ensureConnected; on the audio link it drops any pending amount and sends command 4 with the
    * byte -12.
    */
   protected final void resetTransaction() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (deviceActive) {
            deviceContext.resetTransaction();
         } else {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
            amount = "0";
            cashbackAmount = "0";
            currencyCode = "";
            transactionType = null;
            if (!sendCommand(new DeviceCommand((byte) 4, new byte[]{-12}))) {
               notifyError(ErrorType.DEVICE_BUSY, "");
            }
         }
      }
   }

   /**
    * Starts a card check. It resolves the entry mode from an enum or one of four strings,
    * defaulting to SWIPE_OR_INSERT, requires a timeout that parses into 0 to 65535, and sends from
    * a worker. The DeviceContext path gets every value given; the audio-link packet carries only
    * the timeout and the optional order id and random number, so the entry mode, keys and amount
    * do not reach it.
    */
   protected final void startCheckCard(final Hashtable<String, Object> config) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }

      DeviceContext.CardEntryMode tempEntryMode = DeviceContext.CardEntryMode.SWIPE_OR_INSERT;
      if (config.containsKey("checkCardMode")) {
         Object modeVal = config.get("checkCardMode");
         // An enum value goes through ResponseConverter, and one with no mapping is rejected.
         if (modeVal instanceof CardReadModeType) {
            tempEntryMode = ResponseConverter.toCardEntryMode((CardReadModeType) modeVal);
            if (tempEntryMode == null) {
               notifyError(ErrorType.INPUT_INVALID, "");
               return;
            }
         } else if (modeVal instanceof String) {
            String modeStr = (String) modeVal;
            if (modeStr.equals("SWIPE")) {
               tempEntryMode = DeviceContext.CardEntryMode.SWIPE;
            } else if (modeStr.equals("INSERT")) {
               tempEntryMode = DeviceContext.CardEntryMode.INSERT;
            } else if (modeStr.equals("TAP")) {
               tempEntryMode = DeviceContext.CardEntryMode.TAP;
            } else if (modeStr.equals("SWIPE_INSERT")) {
               tempEntryMode = DeviceContext.CardEntryMode.SWIPE_OR_INSERT;
            } else {
               notifyError(ErrorType.INPUT_INVALID, "");
               return;
            }
         } else {
            notifyError(ErrorType.INPUT_INVALID, "");
            return;
         }
      }
      final DeviceContext.CardEntryMode finalEntryMode = tempEntryMode;

      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }

      String tempTimeout = null;
      String tempOrderID = null;
      String tempRandom = null;
      String tempPinKey = null;
      String tempDataKey = null;
      String tempMacKey = null;
      String tempAmount = null;
      // A value of a type other than String throws ClassCastException here and is reported as
      // INPUT_INVALID.
      try {
         tempTimeout = (String) config.get("checkCardTimeout");
         tempOrderID = (String) config.get("orderID");
         tempRandom = (String) config.get("randomNumber");
         tempPinKey = (String) config.get("encPinKey");
         tempDataKey = (String) config.get("encDataKey");
         tempMacKey = (String) config.get("encMacKey");
         tempAmount = (String) config.get("amount");
      } catch (Exception ex) {
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }

      // A random number given without a timeout is rejected here.
      if (tempRandom != null && (tempTimeout == null || tempRandom == null)) {
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }
      int timeoutVal = -1;
      try {
         // Integer.parseInt throws for a null string, so a missing timeout is rejected here even
         // without a random number.
         timeoutVal = Integer.parseInt(tempTimeout);
      } catch (Exception ex) {
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }
      // The timeout is sent as two bytes, so it must fit 0 to 65535.
      if (timeoutVal < 0 || timeoutVal > 65535) {
         notifyError(ErrorType.INPUT_OUT_OF_RANGE, "");
         return;
      }

      final String finalOrderID = tempOrderID;
      final String finalRandom = tempRandom;
      final String finalPinKey = tempPinKey;
      final String finalDataKey = tempDataKey;
      final String finalMacKey = tempMacKey;
      final String finalAmount = tempAmount;
      final String finalTimeout = tempTimeout;
      final int finalTimeoutVal = timeoutVal;

      final TransactionHandler self = this;
      new Thread(new Runnable() {
         public final void run() {
            if (!ensureConnected()) {
               return;
            }
            if (deviceActive) {
               Hashtable<String, Object> params = new Hashtable<>();
               if (finalEntryMode != null) {
                  params.put("checkCardMode", finalEntryMode);
               }
               if (finalTimeout != null) {
                  params.put("checkCardTimeout", finalTimeout);
               }
               if (finalOrderID != null) {
                  params.put("orderID", finalOrderID);
               }
               if (finalRandom != null) {
                  params.put("randomNumber", finalRandom);
               }
               if (finalPinKey != null) {
                  params.put("encPinKey", finalPinKey);
               }
               if (finalDataKey != null) {
                  params.put("encDataKey", finalDataKey);
               }
               if (finalMacKey != null) {
                  params.put("encMacKey", finalMacKey);
               }
               if (finalAmount != null) {
                  params.put("amount", finalAmount);
               }
               deviceContext.startCheckCard(params);
            } else {
               packetTracker.reset();
               // Packet for command 122: device id, timeout high and low bytes, then order id and
               // random number, each as a length byte followed by its bytes, or a single 0 when
               // absent. A timeout of 300 gives bytes 0x01 and 0x2C.
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               out.write(DeviceSettings.deviceId);
               out.write((byte) (finalTimeoutVal >> 8));
               out.write((byte) finalTimeoutVal);
               if (finalOrderID != null) {
                  byte[] orderBytes = HexUtil.toBytes(finalOrderID);
                  out.write(orderBytes.length);
                  out.write(orderBytes, 0, orderBytes.length);
               } else {
                  out.write(0);
               }
               if (finalRandom != null) {
                  byte[] randBytes = HexUtil.toBytes(finalRandom);
                  out.write(randBytes.length);
                  out.write(randBytes, 0, randBytes.length);
               } else {
                  out.write(0);
               }
               if (!sendCommand(new DeviceCommand((byte) 122, out.toByteArray()))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Requests card status; the audio-link packet is command 126 with the device id, and
    * handleEvent answers that code's event with notifyFlag(true).
    */
   protected final void requestCardStatus() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }

      final TransactionHandler self = this;
      new Thread(new Runnable() {
         public final void run() {
            if (!self.ensureConnected()) {
               return;
            }
            if (deviceActive) {
               deviceContext.requestCardStatus();
            } else {
               packetTracker.reset();
               if (!sendCommand(new DeviceCommand((byte) 126, new byte[]{DeviceSettings.deviceId}))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Sends a PAN and PIN pair. The PAN must have 13 to 19 characters and the PIN 4 to 12; both are
    * right-padded with '0' to fixed lengths of 20 and 12, and each real length is written before
    * its bytes so the padding can be told apart. A 16-character PAN gets four zeros and length
    * byte 16. The DeviceContext path receives the unpadded config.
    */
   protected final void sendPin(final Hashtable<String, Object> config) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      String pan = (String) config.get("pan");
      String pin = (String) config.get("pin");

      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }
      int panLen = pan.length();
      int pinLen = pin.length();

      if (panLen < 13 || panLen > 19) {
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }
      if (pinLen < 4 || pinLen > 12) {
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }
      while (pan.length() < 20) {
         pan = pan + "0";
      }
      while (pin.length() < 12) {
         pin = pin + "0";
      }

      final TransactionHandler self = this;
      final String panFinal = pan;
      final String pinFinal = pin;
      final int panLenFinal = panLen;
      final int pinLenFinal = pinLen;
      new Thread(new Runnable() {
         public final void run() {
            if (!self.ensureConnected()) {
               return;
            }
            if (deviceActive) {
               deviceContext.sendPin(config);
            } else {
               byte[] panBytes = HexUtil.toBytes(panFinal);
               byte[] pinBytes = HexUtil.toBytes(pinFinal);
               packetTracker.reset();
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               out.write(DeviceSettings.deviceId);
               out.write(panLenFinal);
               out.write(panBytes, 0, panBytes.length);
               out.write(pinLenFinal);
               out.write(pinBytes, 0, pinBytes.length);
               if (!sendCommand(new DeviceCommand((byte) 64, out.toByteArray()))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Starts an encrypted-data upload. The string length must be a multiple of 16 characters; the
    * converted bytes go into pendingData, pageIndex restarts at 0 and the first page goes out
    * through sendDataChunk with no config, so on the DeviceContext path encryptData receives the
    * whole buffer.
    */
   protected final void sendEncryptedData(String data) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }

      if (data.length() % 16 != 0) {
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }
      pendingData = HexUtil.toBytes(data);
      pageIndex = 0;
      sendDataChunk(null);
   }

   /**
    * Starts an EMV transaction. On the caller's thread it validates and stores the optional
    * amount, the EMV option, the read mode, the order id and six timeouts, reporting the first
    * problem and stopping; a worker then either passes everything to deviceContext or builds an
    * audio-link packet in one of four layouts chosen by compareBytes. A pending amount is consumed
    * wherever it is sent.
    */
   protected final void startOperation(final Hashtable<String, Object> params) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }

      final String termTime = (String) params.get("terminalTime");
      final String checkTimeout = (String) params.get("checkCardTimeout");
      final String amountTimeout = (String) params.get("setAmountTimeout");
      final String appTimeout = (String) params.get("selectApplicationTimeout");
      final String confirmTimeout = (String) params.get("finalConfirmTimeout");
      final String onlineTimeout = (String) params.get("onlineProcessTimeout");
      final String pinTimeout = (String) params.get("pinEntryTimeout");
      final String orderID = (String) params.get("orderID");
      final String randomNumber = (String) params.get("randomNumber");

      int timeoutVal = -1;
      int amountTimeoutVal = -1;
      int appTimeoutVal = -1;
      int confirmTimeoutVal = -1;
      int onlineTimeoutVal = -1;
      int pinTimeoutVal = -1;

      try {
         // The amount block is read only when all four keys are present; otherwise an amount
         // stored earlier stays pending.
         if (params.containsKey("amount") && params.containsKey("cashbackAmount")
                 && params.containsKey("currencyCode") && params.containsKey("transactionType")) {
            amount = (String) params.get("amount");
            cashbackAmount = (String) params.get("cashbackAmount");
            currencyCode = (String) params.get("currencyCode");
            transactionType = (TransactionType) params.get("transactionType");
            if (amount == null || amount.equals("")) {
               amount = "0";
            }
            if (cashbackAmount == null || cashbackAmount.equals("")) {
               cashbackAmount = "0";
            }
            // A comma separator is accepted by turning it into a dot, so "12,5" becomes "12.5".
            amount = amount.replaceAll(",", ".");
            cashbackAmount = cashbackAmount.replaceAll(",", ".");
            // "12" becomes "0012"; the padded code must then convert to exactly two bytes.
            while (currencyCode.length() < 4) {
               currencyCode = "0" + currencyCode;
            }
            try {
               byte[] cbytes = HexUtil.toBytes(currencyCode);
               if (cbytes.length != 2) {
                  notifyError(ErrorType.INPUT_INVALID, "");
                  return;
               }
            } catch (Exception ex) {
               notifyError(ErrorType.INPUT_INVALID, "");
               return;
            }
            if (transactionType == null) {
               notifyError(ErrorType.INPUT_INVALID, "");
               return;
            }
            // Only currencies listed in currencyExponents are accepted, since the decimal count is
            // taken from there.
            if (!ResponseConverter.currencyExponents.containsKey(currencyCode)) {
               notifyError(ErrorType.INPUT_INVALID, "");
               return;
            }
            int exponent = ResponseConverter.currencyExponents.get(currencyCode);
            // With two decimals the pattern allows 1 to 10 whole digits and an optional dot with 1
            // or 2 fraction digits: "12.50" passes, "12.505" and "12." fail. With no decimals only
            // 1 to 12 digits pass.
            String pattern = (exponent > 0) ? ("\\d{1," + (12 - exponent) + "}(\\.\\d{1," + exponent + "})?") : "\\d{1,12}";
            if (!Pattern.matches(pattern, amount)) {
               notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
               return;
            }
            double dAmount = Double.parseDouble(amount);
            if (!Pattern.matches(pattern, cashbackAmount)) {
               notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
               return;
            }
            double dCashback = Double.parseDouble(cashbackAmount);
            // These types need a positive amount and accept no cashback; CASHBACK needs both to be
            // positive; other types, INQUIRY among them, have no amount rule here.
            if (transactionType == TransactionType.GOODS || transactionType == TransactionType.SERVICES
                    || transactionType == TransactionType.TRANSFER || transactionType == TransactionType.PAYMENT
                    || transactionType == TransactionType.REFUND) {
               if (dAmount <= 0) {
                  notifyError(ErrorType.INPUT_INVALID, "");
                  return;
               }
               if (dCashback > 0) {
                  notifyError(ErrorType.CASHBACK_NOT_SUPPORTED, "");
                  return;
               }
            } else if (transactionType == TransactionType.CASHBACK && (dAmount <= 0 || dCashback <= 0)) {
               notifyError(ErrorType.INPUT_INVALID, "");
               return;
            }
         }
      } catch (Exception ex) {
         // Any failure while reading, such as a value of the wrong type, clears all four pending
         // fields before reporting.
         amount = "";
         cashbackAmount = "";
         currencyCode = "";
         transactionType = null;
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }

      EmvStartMode emvOption;
      // The EMV option defaults to START when missing or an empty string; any other string or type
      // is rejected.
      if (params.get("emvOption") == null) {
         emvOption = EmvStartMode.START;
      } else if (params.get("emvOption") instanceof EmvStartMode) {
         emvOption = (EmvStartMode) params.get("emvOption");
      } else if (params.get("emvOption") instanceof String) {
         if (params.get("emvOption").equals("") || params.get("emvOption").equals("START")) {
            emvOption = EmvStartMode.START;
         } else if (params.get("emvOption").equals("START_WITH_FORCE_ONLINE")) {
            emvOption = EmvStartMode.START_WITH_FORCE_ONLINE;
         } else {
            notifyError(ErrorType.INPUT_INVALID, "");
            return;
         }
      } else {
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }

      CardReadModeType cardReadMode = null;
      // A missing read mode means INSERT, while an empty string gives null.
      if (params.get("checkCardMode") == null) {
         cardReadMode = CardReadModeType.INSERT;
      } else if (params.get("checkCardMode") instanceof CardReadModeType) {
         cardReadMode = (CardReadModeType) params.get("checkCardMode");
      } else if (params.get("checkCardMode") instanceof String) {
         if (params.get("checkCardMode").equals("SWIPE")) {
            cardReadMode = CardReadModeType.SWIPE;
         } else if (params.get("checkCardMode").equals("INSERT")) {
            cardReadMode = CardReadModeType.INSERT;
         } else if (params.get("checkCardMode").equals("TAP")) {
            cardReadMode = CardReadModeType.TAP;
         } else if (params.get("checkCardMode").equals("SWIPE_OR_INSERT")) {
            cardReadMode = CardReadModeType.SWIPE_OR_INSERT;
         } else if (params.get("checkCardMode").equals("")) {
            cardReadMode = null;
         } else {
            notifyError(ErrorType.INPUT_INVALID, "");
            return;
         }
      } else {
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }
      Object enableDisplayText = params.get("enableDisplayText");

      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }
      // An order id must have exactly 12 characters.
      if (orderID != null && orderID.length() != 12) {
         notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
         return;
      }

      // The six timeouts come all together or not at all; with none given each stays -1, and the
      // worker checks amountTimeoutVal for that to leave them out.
      if (checkTimeout != null || amountTimeout != null || appTimeout != null
              || onlineTimeout != null || confirmTimeout != null || pinTimeout != null) {
         if (checkTimeout == null || amountTimeout == null || appTimeout == null
                 || onlineTimeout == null || confirmTimeout == null || pinTimeout == null) {
            notifyError(ErrorType.INPUT_INVALID, "");
            return;
         }
         try {
            timeoutVal = Integer.parseInt(checkTimeout);
         } catch (Exception e) {
            notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
            return;
         }
         try {
            amountTimeoutVal = Integer.parseInt(amountTimeout);
         } catch (Exception e) {
            notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
            return;
         }
         try {
            appTimeoutVal = Integer.parseInt(appTimeout);
         } catch (Exception e) {
            notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
            return;
         }
         try {
            confirmTimeoutVal = Integer.parseInt(confirmTimeout);
         } catch (Exception e) {
            notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
            return;
         }
         try {
            onlineTimeoutVal = Integer.parseInt(onlineTimeout);
         } catch (Exception e) {
            notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
            return;
         }
         try {
            pinTimeoutVal = Integer.parseInt(pinTimeout);
         } catch (Exception e) {
            notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
            return;
         }
         // Each timeout is sent as two bytes, so each must lie in 0 to 65535.
         if (timeoutVal < 0 || timeoutVal > 65535 || amountTimeoutVal < 0 || amountTimeoutVal > 65535
                 || appTimeoutVal < 0 || appTimeoutVal > 65535 || confirmTimeoutVal < 0 || confirmTimeoutVal > 65535
                 || onlineTimeoutVal < 0 || onlineTimeoutVal > 65535 || pinTimeoutVal < 0 || pinTimeoutVal > 65535) {
            notifyError(ErrorType.INPUT_OUT_OF_RANGE, "");
            return;
         }
      }

      // Each pair of characters is read as a decimal number into one byte, so "123456789012" gives
      // 12, 34, 56, 78, 90, 12; a pair with a non-digit throws and is reported as a format error.
      // A pair is at most 99, which fits a byte.
      byte[] orderBytes = null;
      if (orderID != null) {
         try {
            orderBytes = new byte[orderID.length() / 2];
            int ptr = 0;
            while (ptr < orderID.length() - 1) {
               orderBytes[ptr / 2] = (byte) Integer.parseInt(orderID.substring(ptr, ptr + 2));
               ptr += 2;
            }
         } catch (Exception e) {
            notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
            return;
         }
      }

      final CardReadModeType finalCardReadMode = cardReadMode;
      final int finalTimeoutVal = timeoutVal;
      final int finalAmountTimeoutVal = amountTimeoutVal;
      final int finalAppTimeoutVal = appTimeoutVal;
      final int finalConfirmTimeoutVal = confirmTimeoutVal;
      final int finalOnlineTimeoutVal = onlineTimeoutVal;
      final byte[] finalOrderBytes = orderBytes;

      final TransactionHandler self = this;
      new Thread(new Runnable() {
         public final void run() {
            if (!ensureConnected()) {
               return;
            }
            // Only values actually given go into the map; the pending amount moves into it and the
            // shared fields are reset.
            if (deviceActive) {
               Hashtable<String, Object> localParams = new Hashtable<>();
               DeviceContext.EmvOption cliOption = ResponseConverter.toEmvOption(emvOption);
               if (cliOption != null) {
                  localParams.put("emvOption", cliOption);
               }
               DeviceContext.CardEntryMode cliReadMode = ResponseConverter.toCardEntryMode(finalCardReadMode);
               if (cliReadMode != null) {
                  localParams.put("checkCardMode", cliReadMode);
               }
               if (termTime != null) {
                  localParams.put("terminalTime", termTime);
               }
               if (checkTimeout != null) {
                  localParams.put("checkCardTimeout", checkTimeout);
               }
               if (amountTimeout != null) {
                  localParams.put("setAmountTimeout", amountTimeout);
               }
               if (appTimeout != null) {
                  localParams.put("selectApplicationTimeout", appTimeout);
               }
               if (confirmTimeout != null) {
                  localParams.put("finalConfirmTimeout", confirmTimeout);
               }
               if (onlineTimeout != null) {
                  localParams.put("onlineProcessTimeout", onlineTimeout);
               }
               if (pinTimeout != null) {
                  localParams.put("pinEntryTimeout", pinTimeout);
               }
               if (orderID != null) {
                  localParams.put("orderID", orderID);
               }
               if (randomNumber != null) {
                  localParams.put("randomNumber", randomNumber);
               }
               if (enableDisplayText != null) {
                  localParams.put("enableDisplayText", enableDisplayText);
               }
               if (transactionType != null) {
                  DeviceContext.TransactionType cliTxType = ResponseConverter.toTransactionType(transactionType);
                  // A transaction type with no DeviceContext counterpart stops here with
                  // INPUT_INVALID, before anything is sent.
                  if (cliTxType == null) {
                     self.notifyError(ErrorType.INPUT_INVALID, "");
                     return;
                  }
                  localParams.put("transactionType", cliTxType);
                  localParams.put("currencyCode", currencyCode);
                  localParams.put("amount", amount);
                  localParams.put("cashbackAmount", cashbackAmount);
                  // Reset after copying, so a later notifyCheck finds no pending amount.
                  amount = "0";
                  cashbackAmount = "0";
                  transactionType = null;
                  currencyCode = "";
               }
               if (params.containsKey("encOnlineMessageTags")) {
                  localParams.put("encOnlineMessageTags", params.get("encOnlineMessageTags"));
               }
               if (params.containsKey("encBatchDataTags")) {
                  localParams.put("encBatchDataTags", params.get("encBatchDataTags"));
               }
               if (params.containsKey("encReversalDataTags")) {
                  localParams.put("encReversalDataTags", params.get("encReversalDataTags"));
               }
               if (params.containsKey("encPinKey")) {
                  localParams.put("encPinKey", params.get("encPinKey"));
               }
               if (params.containsKey("encDataKey")) {
                  localParams.put("encDataKey", params.get("encDataKey"));
               }
               if (params.containsKey("encMacKey")) {
                  localParams.put("encMacKey", params.get("encMacKey"));
               }
               deviceContext.startOperation(localParams);
            } else {
               packetTracker.reset();
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               out.write(DeviceSettings.deviceId);
               // The byte after the device id is 0 for START and 1 for the forced-online option.
               if (emvOption == EmvStartMode.START) {
                  out.write(0);
               } else {
                  out.write(1);
               }

               // the packet layout depends on the device version held in sessionData
               boolean sendResult = true;
               // Below the first threshold, and whenever sessionData is null, only the device id
               // and option byte go out, as command -122.
               if (compareBytes(sessionData, HexUtil.toBytes("070963")) < 0) {
                  sendResult = sendCommand(new DeviceCommand((byte) -122, out.toByteArray()));
               } else if (compareBytes(sessionData, HexUtil.toBytes("070963")) >= 0
                       && compareBytes(sessionData, HexUtil.toBytes("070B61")) < 0) {
                  // Between the first and second thresholds, without an order id the short form
                  // -122 is sent; with one, the raw order bytes, an amount flag with the amount
                  // block when one is pending, and command -121.
                  if (finalOrderBytes == null) {
                     sendResult = sendCommand(new DeviceCommand((byte) -122, out.toByteArray()));
                  } else {
                     out.write(finalOrderBytes, 0, finalOrderBytes.length);
                     if (transactionType != null) {
                        // Flag byte 1 says an amount block follows; 0 says none does.
                        out.write(1);
                        byte[] amtBytes = buildAmountData();
                        out.write(amtBytes, 0, amtBytes.length);
                        amount = "0";
                        cashbackAmount = "0";
                        transactionType = null;
                        currencyCode = "";
                     } else {
                        out.write(0);
                     }
                     sendResult = sendCommand(new DeviceCommand((byte) -121, out.toByteArray()));
                  }
               } else if (compareBytes(sessionData, HexUtil.toBytes("070B61")) >= 0
                       && compareBytes(sessionData, HexUtil.toBytes("070B63")) < 0) {
                  // Between the second and third thresholds the order-id form adds the timeouts
                  // after the amount part when they were given.
                  if (finalOrderBytes == null) {
                     sendResult = sendCommand(new DeviceCommand((byte) -122, out.toByteArray()));
                  } else {
                     out.write(finalOrderBytes, 0, finalOrderBytes.length);
                     if (transactionType != null) {
                        out.write(1);
                        byte[] amtBytes = buildAmountData();
                        out.write(amtBytes, 0, amtBytes.length);
                        amount = "0";
                        cashbackAmount = "0";
                        transactionType = null;
                        currencyCode = "";
                     } else {
                        out.write(0);
                     }
                     // Timeouts go in the order set amount, check card, select application, final
                     // confirm, online process, each high byte first.
                     if (finalAmountTimeoutVal >= 0) {
                        out.write(finalAmountTimeoutVal >> 8 & 255);
                        out.write(finalAmountTimeoutVal & 255);
                        out.write(finalTimeoutVal >> 8 & 255);
                        out.write(finalTimeoutVal & 255);
                        out.write(finalAppTimeoutVal >> 8 & 255);
                        out.write(finalAppTimeoutVal & 255);
                        out.write(finalConfirmTimeoutVal >> 8 & 255);
                        out.write(finalConfirmTimeoutVal & 255);
                        out.write(finalOnlineTimeoutVal >> 8 & 255);
                        out.write(finalOnlineTimeoutVal & 255);
                     }
                     sendResult = sendCommand(new DeviceCommand((byte) -121, out.toByteArray()));
                  }
               } else if (compareBytes(sessionData, HexUtil.toBytes("070B63")) >= 0) {
                  // Without an order id, command -122 carries the timeouts when given and the
                  // length-prefixed order and random fields, each a single 0 when absent.
                  if (finalOrderBytes == null) {
                     if (finalAmountTimeoutVal >= 0) {
                        out.write(finalAmountTimeoutVal >> 8 & 255);
                        out.write(finalAmountTimeoutVal & 255);
                        out.write(finalTimeoutVal >> 8 & 255);
                        out.write(finalTimeoutVal & 255);
                        out.write(finalAppTimeoutVal >> 8 & 255);
                        out.write(finalAppTimeoutVal & 255);
                        out.write(finalConfirmTimeoutVal >> 8 & 255);
                        out.write(finalConfirmTimeoutVal & 255);
                        out.write(finalOnlineTimeoutVal >> 8 & 255);
                        out.write(finalOnlineTimeoutVal & 255);
                     }
                     if (orderID != null) {
                        byte[] outOrder = HexUtil.toBytes(orderID);
                        out.write(outOrder.length);
                        out.write(outOrder, 0, outOrder.length);
                     } else {
                        out.write(0);
                     }
                     if (randomNumber != null) {
                        byte[] outRand = HexUtil.toBytes(randomNumber);
                        out.write(outRand.length);
                        out.write(outRand, 0, outRand.length);
                     } else {
                        out.write(0);
                     }
                     sendResult = sendCommand(new DeviceCommand((byte) -122, out.toByteArray()));
                  } else {
                     // With an order id, the raw order bytes and amount part are followed by a 0
                     // byte, the timeouts and the order id again as a length-prefixed field, in
                     // command -121.
                     out.write(finalOrderBytes, 0, finalOrderBytes.length);
                     if (transactionType != null) {
                        out.write(1);
                        byte[] amtBytes = buildAmountData();
                        out.write(amtBytes, 0, amtBytes.length);
                        amount = "0";
                        cashbackAmount = "0";
                        transactionType = null;
                        currencyCode = "";
                     } else {
                        out.write(0);
                     }
                     out.write(0);
                     if (finalAmountTimeoutVal >= 0) {
                        out.write(finalAmountTimeoutVal >> 8 & 255);
                        out.write(finalAmountTimeoutVal & 255);
                        out.write(finalTimeoutVal >> 8 & 255);
                        out.write(finalTimeoutVal & 255);
                        out.write(finalAppTimeoutVal >> 8 & 255);
                        out.write(finalAppTimeoutVal & 255);
                        out.write(finalConfirmTimeoutVal >> 8 & 255);
                        out.write(finalConfirmTimeoutVal & 255);
                        out.write(finalOnlineTimeoutVal >> 8 & 255);
                        out.write(finalOnlineTimeoutVal & 255);
                     }
                     if (orderID != null) {
                        byte[] outOrder = HexUtil.toBytes(orderID);
                        out.write(outOrder.length);
                        out.write(outOrder, 0, outOrder.length);
                     } else {
                        out.write(0);
                     }
                     if (randomNumber != null) {
                        byte[] outRand = HexUtil.toBytes(randomNumber);
                        out.write(outRand.length);
                        out.write(outRand, 0, outRand.length);
                     } else {
                        out.write(0);
                     }
                     sendResult = sendCommand(new DeviceCommand((byte) -121, out.toByteArray()));
                  }
               } else {
                  self.notifyError(ErrorType.UNKNOWN, "");
                  return;
               }
               if (!sendResult) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Selects an entry from the last list sent to onAidList. The index is 0-based and must be below
    * itemCount; the audio link sends it 1-based in command 6, so index 2 goes out as 3, which
    * leaves 0 for cancelSelection. An out-of-range index reports INPUT_OUT_OF_RANGE and also
    * cancels the selection.
    */
   protected final void selectItem(int index) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }
      if (index < 0 || index >= itemCount) {
         notifyError(ErrorType.INPUT_OUT_OF_RANGE, "");
         cancelSelection();
         return;
      }

      final int idx = index;
      final TransactionHandler self = this;
      new Thread(new Runnable() {
         public final void run() {
            if (!self.ensureConnected()) {
               return;
            }
            if (deviceActive) {
               deviceContext.selectItem(idx);
            } else {
               // The cast wraps above 127, but the bound from itemCount keeps the value small for
               // normal lists.
               byte selectionByte = (byte) (idx + 1);
               if (!sendCommand(new DeviceCommand((byte) 6, new byte[]{selectionByte}))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Cancels a pending selection; on the audio link this is command 6 with the single byte 0.
    */
   protected final void cancelSelection() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.cancelSelection();
               } else if (!sendCommand(new DeviceCommand((byte) 6, new byte[1]))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }).start();
      }
   }

   /**
    * Sends PIN digits. The text must be 4 to 12 decimal digits; otherwise INPUT_INVALID_FORMAT is
    * reported and confirmPin is called. On the audio link each digit becomes one byte holding its
    * value, so "1234" goes out as 1, 2, 3, 4 in command 10.
    */
   protected final void sendPinDigits(String digits) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }

      if (!Pattern.matches("\\d{4,12}", digits)) {
         notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
         confirmPin();
      } else {
         final String pinDigits = digits;
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.sendPinDigits(pinDigits);
               } else {
                  ByteArrayOutputStream out = new ByteArrayOutputStream();
                  for (int i = 0; i < pinDigits.length(); ) {
                     // Parses one character at a time, so each byte is 0 to 9, never the -1 or -2
                     // that cancelPin and confirmPin send.
                     out.write(Integer.parseInt(pinDigits.substring(i, i + 1)));
                     i++;
                  }
                  if (!sendCommand(new DeviceCommand((byte) 10, out.toByteArray()))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  }
               }
            }
         }).start();
      }
   }

   /**
    * Cancels PIN entry; on the audio link this is command 10 with the byte -1 (0xFF).
    */
   protected final void cancelPin() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.cancelPin();
               } else if (!sendCommand(new DeviceCommand((byte) 10, new byte[]{-1}))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }).start();
      }
   }

   /**
    * Confirms PIN entry; on the audio link this is command 10 with the byte -2 (0xFE).
    */
   protected final void confirmPin() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.confirmPin();
               } else if (!sendCommand(new DeviceCommand((byte) 10, new byte[]{-2}))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }).start();
      }
   }

   /**
    * On the audio link sends command 68 with an inverted flag: 0 when enabled, 1 when disabled.
    */
   protected final void setEnabled(final boolean enabled) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.setEnabled(enabled);
               } else {
                  byte val = enabled ? (byte) 0 : 1;
                  if (!sendCommand(new DeviceCommand((byte) 68, new byte[]{val}))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  }
               }
            }
         }).start();
      }
   }

   /**
    * Works only on the audio link, as command 12 with 0 for enabled and 1 for disabled; the
    * DeviceContext path reports CMD_NOT_AVAILABLE.
    */
   protected final void setBeepEnabled(final boolean enabled) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  self.notifyError(ErrorType.CMD_NOT_AVAILABLE, "");
               } else {
                  byte val = enabled ? (byte) 0 : 1;
                  if (!sendCommand(new DeviceCommand((byte) 12, new byte[]{val}))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  }
               }
            }
         }).start();
      }
   }

   /**
    * Sends text as command 18; null is sent as a command with a null payload.
    */
   protected final void sendCommandText(String data) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }

      final String textData = data;
      final TransactionHandler self = this;
      new Thread(new Runnable() {
         public final void run() {
            if (!self.ensureConnected()) {
               return;
            }
            if (deviceActive) {
               deviceContext.sendCommandText(textData);
            } else {
               if (textData != null) {
                  if (!sendCommand(new DeviceCommand((byte) 18, HexUtil.toBytes(textData)))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  }
               } else if (!sendCommand(new DeviceCommand((byte) 18, null))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Sends a status byte as command 28: 1 for DECLINED, 0 for APPROVED and every other status. The
    * DeviceContext path reports CMD_NOT_AVAILABLE.
    */
   @Deprecated
   protected final void sendTransactionStatus(TransactionStatus status) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionStatus txStatus = status;
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  self.notifyError(ErrorType.CMD_NOT_AVAILABLE, "");
                  return;
               }
               int statCode;
               if (txStatus == TransactionStatus.APPROVED) {
                  statCode = 0;
               } else if (txStatus == TransactionStatus.DECLINED) {
                  statCode = 1;
               } else {
                  statCode = 0;
               }
               if (!sendCommand(new DeviceCommand((byte) 28, new byte[]{(byte) statCode}))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }).start();
      }
   }

   /**
    * Sends a 12-character key value. Each pair of characters is parsed as a decimal number into
    * one byte, so "010203040506" gives the six bytes 1 to 6, sent raw as command -128; a pair with
    * a non-digit is a format error. The DeviceContext path receives the original string.
    */
   protected final void sendKeyValue(final String keyData) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }

      if (keyData.length() != 12) {
         notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
         return;
      }
      byte[] keyBytes = null;
      try {
         keyBytes = new byte[keyData.length() / 2];
         int ptr = 0;
         while (ptr < keyData.length() - 1) {
            keyBytes[ptr / 2] = (byte) Integer.parseInt(keyData.substring(ptr, ptr + 2));
            ptr += 2;
         }
      } catch (Exception e) {
         notifyError(ErrorType.INPUT_INVALID_FORMAT, "");
         return;
      }

      final byte[] finalKeyBytes = keyBytes;
      final TransactionHandler self = this;
      new Thread(new Runnable() {
         public final void run() {
            if (!self.ensureConnected()) {
               return;
            }
            if (deviceActive) {
               deviceContext.sendKeyValue(keyData);
            } else {
               if (!sendCommand(new DeviceCommand((byte) -128, finalKeyBytes))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * On the audio link sends command 36 with 0 to enable and 1 to disable.
    */
   protected final void setPinEnabled(final boolean enabled) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.setPinEnabled(enabled);
               } else {
                  boolean sent;
                  if (enabled) {
                     sent = sendCommand(new DeviceCommand((byte) 36, new byte[1]));
                  } else {
                     sent = sendCommand(new DeviceCommand((byte) 36, new byte[]{1}));
                  }
                  if (!sent) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  }
               }
            }
         }).start();
      }
   }

   /**
    * On the audio link sends command 38 with the device id.
    */
   protected final void requestRandom() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.requestRandom();
               } else {
                  packetTracker.reset();
                  if (!sendCommand(new DeviceCommand((byte) 38, new byte[]{DeviceSettings.deviceId}))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  }
               }
            }
         }).start();
      }
   }

   /**
    * On the audio link sends command 40 with the device id.
    */
   protected final void requestStatus() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.requestStatus();
               } else {
                  packetTracker.reset();
                  if (!sendCommand(new DeviceCommand((byte) 40, new byte[]{DeviceSettings.deviceId}))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  }
               }
            }
         }).start();
      }
   }

   /**
    * Sends one APDU with its expected reply length. The length must lie in 1 to 65535 and is
    * written as two bytes, high first, ahead of the command bytes in command 120, with no device
    * id: a length of 256 gives 0x01, 0x00.
    */
   protected final void sendApdu(final String cmd, final int expectedLen) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      if (!deviceActive) {
         checkController();
         if (!headsetReceiver.pluggedIn) {
            notifyOperation();
            return;
         }
      }

      if (expectedLen <= 0 || expectedLen >= 65536) {
         notifyError(ErrorType.INPUT_OUT_OF_RANGE, "");
         return;
      }
      final TransactionHandler self = this;
      new Thread(new Runnable() {
         public final void run() {
            if (!self.ensureConnected()) {
               return;
            }
            if (deviceActive) {
               Hashtable<String, Object> params = new Hashtable<>();
               params.put("apdu", cmd);
               params.put("apduLength", expectedLen);
               deviceContext.sendApdu(params);
            } else {
               apduPending = false;
               packetTracker.reset();
               ByteArrayOutputStream out = new ByteArrayOutputStream();
               out.write((byte) (expectedLen >> 8));
               out.write((byte) expectedLen);
               byte[] cmdBytes = HexUtil.toBytes(cmd);
               out.write(cmdBytes, 0, cmdBytes.length);
               if (!sendCommand(new DeviceCommand((byte) 120, out.toByteArray()))) {
                  self.notifyError(ErrorType.DEVICE_BUSY, "");
               }
            }
         }
      }).start();
   }

   /**
    * Sends one script in the wrapper used for extra commands, byte 27 inside command 118.
    */
   protected final void sendScript(final String data) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.sendScript(data);
               } else {
                  packetTracker.reset();
                  ByteArrayOutputStream out = new ByteArrayOutputStream();
                  byte[] cmdBytes = HexUtil.toBytes(data);
                  out.write(DeviceSettings.deviceId);
                  out.write(27);
                  out.write(255);
                  out.write(0);
                  out.write(0);
                  out.write(cmdBytes.length >> 8 & 255);
                  out.write(cmdBytes.length & 255);
                  out.write(cmdBytes, 0, cmdBytes.length);
                  if (!sendCommand(new DeviceCommand((byte) 118, out.toByteArray()))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  } else {
                     // Cleared only after the queue accepts the script, so onExtraResponse
                     // delivers its reply as a single response.
                     extraCommands = null;
                  }
               }
            }
         }).start();
      }
   }

   /**
    * Starts an APDU sequence from a map of string arrays. Each entry needs at least three
    * non-empty fields: a 2-character field, a 14-character field and an even-length data field;
    * only an entry whose first field is "15" may carry more, and those become extraCommands. The
    * fields of each entry are concatenated and sent in ascending key order, so keys {5, 2} send
    * key 2's entry first. Any invalid entry reports INPUT_INVALID and nothing is sent.
    */
   protected final void startApduSequence(Hashtable<Integer, String[]> commandMap) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      // Stored before validation, so it holds this map even when validation fails.
      commandTable = commandMap;
      if (commandMap == null || commandMap.size() == 0) {
         notifyError(ErrorType.INPUT_INVALID, "");
         return;
      }

      ArrayList<String> cmdList = new ArrayList<>();
      Object[] keys = commandMap.keySet().toArray();
      Arrays.sort(keys);
      // Rebuilt on each call, so extras from a previous sequence are not reused.
      extraCommands = null;
      for (int i = 0; i < keys.length; i++) {
         String[] cmdSpec = commandMap.get(keys[i]);
         if (cmdSpec == null || cmdSpec.length < 3) {
            notifyError(ErrorType.INPUT_INVALID, "");
            return;
         }
         if (!cmdSpec[0].equalsIgnoreCase("15") && cmdSpec.length != 3) {
            notifyError(ErrorType.INPUT_INVALID, "");
            return;
         }
         for (int j = 0; j < cmdSpec.length; j++) {
            if (cmdSpec[j] == null || cmdSpec[j].length() == 0) {
               notifyError(ErrorType.INPUT_INVALID, "");
               return;
            }
         }
         if (cmdSpec[0].length() != 2) {
            notifyError(ErrorType.INPUT_INVALID, "");
            return;
         }
         if (cmdSpec[1].length() != 14) {
            notifyError(ErrorType.INPUT_INVALID, "");
            return;
         }
         if (cmdSpec[2].length() % 2 != 0) {
            notifyError(ErrorType.INPUT_INVALID, "");
            return;
         }
         // If more than one entry starts with "15", the last one in key order supplies the extra
         // commands.
         if (cmdSpec[0].equalsIgnoreCase("15")) {
            extraCommands = new String[cmdSpec.length - 3];
            for (int j = 0; j < extraCommands.length; j++) {
               if (cmdSpec[j + 3].length() % 2 != 0) {
                  notifyError(ErrorType.INPUT_INVALID, "");
                  return;
               }
               extraCommands[j] = cmdSpec[j + 3];
            }
         }
         cmdList.add(cmdSpec[0] + cmdSpec[1] + cmdSpec[2]);
      }
      commandIndex = 0;
      extraIndex = 0;
      indexKeys = new int[cmdList.size()];
      for (int i = 0; i < keys.length; i++) {
         indexKeys[i] = (Integer) keys[i];
      }
      commands = new String[cmdList.size()];
      for (int i = 0; i < cmdList.size(); i++) {
         commands[i] = cmdList.get(i);
      }
      // A fresh reply map for this run.
      responses = new Hashtable<>();
      sendNextApdu();
   }

   /**
    * On the audio link sends command 44 with the device id and, once accepted, turns masking off
    * in notifyMaskedPan.
    */
   protected final void startOtaMode() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.startOtaMode();
               } else {
                  packetTracker.reset();
                  if (!sendCommand(new DeviceCommand((byte) 44, new byte[]{DeviceSettings.deviceId}))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  } else {
                     maskPanEnabled = false;
                  }
               }
            }
         }).start();
      }
   }

   /**
    * Sends the same command 44 as startOtaMode; only the flag set afterwards differs, here turning
    * masking on in notifyMaskedPan.
    */
   protected final void stopOtaMode() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (!deviceActive) {
            checkController();
            if (!headsetReceiver.pluggedIn) {
               notifyOperation();
               return;
            }
         }
         final TransactionHandler self = this;
         new Thread(new Runnable() {
            public final void run() {
               if (!self.ensureConnected()) {
                  return;
               }
               if (deviceActive) {
                  deviceContext.stopOtaMode();
               } else {
                  packetTracker.reset();
                  if (!sendCommand(new DeviceCommand((byte) 44, new byte[]{DeviceSettings.deviceId}))) {
                     self.notifyError(ErrorType.DEVICE_BUSY, "");
                  } else {
                     maskPanEnabled = true;
                  }
               }
            }
         }).start();
      }
   }

   /**
    * Stores a key for later sessions: an active DeviceContext session gets it at once, and
    * DeviceSettings.setPendingKey runs on a separate thread, so it may finish after this method
    * returns.
    */
   protected final void startRemoteOp(final String keyData) {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
         return;
      }
      if (deviceActive) {
         deviceContext.setPendingKey(keyData);
      } else {
         checkController();
      }
      new Thread(new Runnable() {
         public final void run() {
            DeviceSettings.setPendingKey(keyData);
         }
      }).start();
   }

   /**
    * Clears the pending key and forces the volume state to be reapplied.
    */
   protected final void finishRemote() {
      if (operationMode == AudioMode.NONE) {
         notifyError(ErrorType.COMM_LINK_UNINITIALIZED, "");
      } else {
         if (deviceActive) {
            deviceContext.finishRemote();
         } else {
            checkController();
         }
         DeviceSettings.pendingKey = "";
         refreshAudioState(true);
      }
   }

   protected final AudioMode getMode() {
      return operationMode;
   }

   protected final void resetMode() {
      operationMode = AudioMode.NONE;
   }

   /**
    * Stops the link; valid only in AUDIO mode. Unless startDevice is restarting, the OTA
    * controller is told. On the DeviceContext path the mode drops to NONE; on the audio link the
    * queue and session stop, and the mode drops to NONE only when not restarting.
    */
   protected final void stopAudio() {
      if (operationMode == AudioMode.AUDIO) {
         if (!restarting) {
            try {
               BBDeviceOTAController.getInstance(null, null).internalFunction1(true, "");
            } catch (Throwable t) {
            }
         }
         if (deviceActive) {
            deviceContext.stopAudio();
            operationMode = AudioMode.NONE;
         } else {
            checkController();
            commandQueue.stop();
            audioSession.stop();
            if (!restarting) {
               operationMode = AudioMode.NONE;
            }
         }
      } else {
         notifyError(ErrorType.INVALID_FUNCTION_IN_CURRENT_MODE, "");
      }
   }

   /**
    * Starts the link from NONE. The mode is set to AUDIO first; if the audio session fails to
    * start, the queue is stopped, the mode goes back to NONE and FAIL_TO_START_AUDIO is reported.
    */
   protected final void startAudio() {
      if (operationMode == AudioMode.NONE) {
         operationMode = AudioMode.AUDIO;
         if (deviceActive) {
            deviceContext.startAudio();
         } else {
            checkController();
            commandQueue.start();
            try {
               audioSession.start();
            } catch (Exception ex) {
               commandQueue.stop();
               operationMode = AudioMode.NONE;
               notifyError(ErrorType.FAIL_TO_START_AUDIO, "");
            }
         }
      } else {
         notifyError(ErrorType.INVALID_FUNCTION_IN_CURRENT_MODE, "");
      }
   }

   /**
    * Starts the audio link like startAudio, but always on the audio-link path, then installs data
    * as sessionData, which also wakes a waiting ensureConnected; setSessionData runs whether or
    * not the start succeeded.
    */
   protected final void startAudioWith(byte[] data) {
      if (operationMode == AudioMode.NONE) {
         operationMode = AudioMode.AUDIO;
         checkController();
         commandQueue.start();
         try {
            audioSession.start();
         } catch (Exception ex) {
            commandQueue.stop();
            operationMode = AudioMode.NONE;
            notifyError(ErrorType.FAIL_TO_START_AUDIO, "");
         }
         setSessionData(data);
      } else {
         notifyError(ErrorType.INVALID_FUNCTION_IN_CURRENT_MODE, "");
      }
   }

   /**
    * Stops the session's output according to its connection type, releases it and drops the
    * reference; without a session nothing happens.
    */
   protected final void releaseDevice() {
      if (deviceContext != null) {
         if (deviceContext.getOutputType() == DeviceContext.ConnectionType.AUDIO) {
            deviceContext.stopAudio();
         } else if (deviceContext.getOutputType() == DeviceContext.ConnectionType.USB) {
            deviceContext.stopUsb();
         }
         deviceContext.release();
         deviceContext = null;
      }
   }

   /**
    * Cancels whatever is in flight: handleEvent and dispatchCommand drop input until the next
    * sendCommand.
    */
   protected final void markCancelled() {
      if (!deviceActive) {
         checkController();
      }
      cancelled = true;
      commandQueue.clear();
   }

   /**
    * Records whether the headset is connected. On the audio link, a change from false to true
    * adjusts the volume, but only after a plug broadcast has been seen and it reported a plugged
    * headset.
    */
   protected final void setHeadsetState(boolean connected) {
      if (!deviceActive) {
         checkController();
         if (headsetConnected != connected && connected && headsetReceiver.stateKnown
                 && headsetReceiver.pluggedIn) {
            adjustVolume();
         }
         headsetConnected = connected;
      } else {
         deviceContext.setHeadsetState(connected);
      }
   }

   /**
    * Releases everything: the session if active, the queue and audio session, and the headset
    * receiver, and restores the saved music volume. A failure releasing the session becomes an
    * IllegalStateException. Setting headsetReceiver to null makes each later checkController
    * throw.
    */
   protected final void shutdown() {
      if (deviceActive) {
         try {
            deviceContext.release();
            deviceContext = null;
         } catch (Exception ex) {
            throw new IllegalStateException("EmvSwipeController has been deleted already");
         }
         deviceActive = false;
      } else {
         checkController();
      }
      commandQueue.stop();
      audioSession.stop();
      try {
         appContext.unregisterReceiver(headsetReceiver);
      } catch (Exception ex) {
      }
      AudioManager audioManager = (AudioManager) appContext.getSystemService("audio");
      audioManager.setStreamVolume(3, savedVolume, 0);
      headsetReceiver = null;
   }

   /**
    * Listens for headset plug broadcasts and keeps pluggedIn and stateKnown, which the operations
    * read before sending on the audio link. Plugging in refreshes the audio state and sets the
    * volume; unplugging tears down any session, cancels in-flight work and lowers the volume.
    */
   final class HeadsetReceiver extends BroadcastReceiver {
      private TransactionHandler owner;
      private boolean pluggedIn;
      private boolean stateKnown;
      /**
       * In the shown code both owner and transaction refer to the same handler, one through the
       * enclosing instance and one through the argument.
       */
      private TransactionHandler transaction;

      private HeadsetReceiver(TransactionHandler handler) {
         pluggedIn = false;
         stateKnown = false;
         owner = TransactionHandler.this;
         transaction = handler;
      }

      /**
       * The byte argument only selects this constructor and is ignored.
       */
      HeadsetReceiver(TransactionHandler handler, byte flags) {
         this(handler);
      }

      public final void onReceive(Context ctx, Intent intent) {
         // Broadcasts are acted on only in AUDIO or NONE mode.
         if (transaction.getMode() == AudioMode.AUDIO || transaction.getMode() == AudioMode.NONE) {
            if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
               stateKnown = true;
               int state1 = intent.getExtras().getInt("state");
               int mic = intent.getExtras().getInt("microphone");
               // Counts as plugged only when both state and microphone are non-zero, so headphones
               // without a microphone count as unplugged.
               pluggedIn = state1 != 0 && mic != 0;
               final AudioManager audioManager = (AudioManager) ctx.getSystemService("audio");
               if (pluggedIn) {
                  refreshAudioState(false);
                  if (headsetConnected) {
                     // The listener hears onReady only when setHeadsetState last reported a
                     // connection.
                     transaction.notifyAudioCheck();
                  }
                  // these models need the audio session restarted after plugging in
                  boolean filterPwrWeirdness = Build.MODEL.equalsIgnoreCase("DROID Pro")
                          || Build.MODEL.equalsIgnoreCase("DROID2") || Build.MODEL.equalsIgnoreCase("DROIDX")
                          || Build.MODEL.equalsIgnoreCase("MB612") || Build.MODEL.equalsIgnoreCase("ME525+");
                  // Stops the session, sleeps 200 ms on the receiving thread and starts it again;
                  // a failure to start is ignored.
                  if (filterPwrWeirdness && audioSession.isActive()) {
                     audioSession.stop();
                     try {
                        Thread.sleep(200L);
                     } catch (InterruptedException ie) {
                        ie.printStackTrace();
                     }
                     try {
                        audioSession.start();
                     } catch (Exception ex) {
                     }
                  }
                  owner.adjustVolume();
               } else {
                  if (headsetConnected) {
                     transaction.notifyReset();
                  }
                  // A DeviceContext session is torn down on unplug; if it ran over audio, the mode
                  // is reset first because startAudio acts only from NONE, and the audio link is
                  // then started again.
                  if (deviceActive) {
                     DeviceContext.ConnectionType outType = deviceContext.getOutputType();
                     deviceActive = false;
                     deviceContext.stopAudio();
                     deviceContext.release();
                     deviceContext = null;
                     if (outType == DeviceContext.ConnectionType.AUDIO) {
                        owner.resetMode();
                        owner.startAudio();
                     }
                  }
                  // Dropping sessionData makes the next operation reconnect through
                  // ensureConnected.
                  sessionData = null;
                  // Cancels in-flight work, so events that arrive before the next send are
                  // dropped.
                  owner.markCancelled();
                  // The music volume goes to zero, after a 300 ms delay when volumeLimited is set;
                  // one model gets the maximum instead.
                  if (DeviceSettings.volumeLimited) {
                     new Thread(new Runnable() {
                        public final void run() {
                           try {
                              Thread.sleep(300L);
                           } catch (InterruptedException ie) {
                              ie.printStackTrace();
                           }
                           audioManager.setStreamVolume(3, 0, 0);
                        }
                     }).start();
                  } else if (Build.MODEL.equalsIgnoreCase("vivo S11t")) {
                     audioManager.setStreamVolume(3, audioManager.getStreamMaxVolume(3), 0);
                  } else {
                     audioManager.setStreamVolume(3, 0, 0);
                  }
               }
            }
         }
      }
   }
}
