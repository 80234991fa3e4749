/*
 * Robolectric tests run the bind, collect and pay screens one after another, passing each screen
 * the intent the previous one started. open() records every ActivityController so tearDown can
 * close the screens, and started() takes the app's next started intent only once it targets the
 * expected class. The bind helpers register a terminal number and store the main key under
 * "pos.tmk.<serial>" in the platform store. A reader object is then wired in at one fixed
 * Bluetooth address, through a GATT interceptor or a static field on a link shadow, and made
 * visible through an LE scan result or a classic ACTION_FOUND broadcast. Robolectric does not
 * deliver activity results by itself, so results are passed back with receiveResult, and every
 * outcome is checked against the user record in the store.
 */
package com.talnevel.welriren.ui.collection;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Intent;
import android.hardware.Camera;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.cylalix.tymposapi.DeviceManager;
import com.fennevia.xms.mpos.impl.MposReaderInstance;
import com.fennevia.xms.mpos.reader.client.ReaderCore;
import com.quavovik.shoushua.communication.bluetooth.BrimobiCommand;
import com.quavovik.shoushua.connectionmanager.ConnectionManager;
import com.quavovik.shoushua.jiaohang.PeripheralInterfaceFactory;
import com.talnevel.core.PosManager;
import com.talnevel.core.bluetooth.BluetoothProvider;
import com.talnevel.device.adapter.ReaderLinkShadow;
import com.talnevel.device.adapter.ReaderSocketShadow;
import com.talnevel.device.adapter.TyPosAdapterTest;
import com.talnevel.device.adapter.ZaldaLiaPosAdapterTest;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.TerminalTypesAdapter;
import com.talnevel.welriren.data.pos.TradeType;
import com.talnevel.welriren.data.response.PosOrder;
import com.talnevel.welriren.data.response.Terminal;
import com.talnevel.welriren.global.AppGlobal;
import com.talnevel.welriren.testing.Accounts;
import com.talnevel.welriren.testing.StandInApp;
import com.talnevel.welriren.testing.Ui;
import com.talnevel.welriren.ui.account.card.QuickPayCardAuthActivity;
import com.talnevel.welriren.ui.terminal.BindTerminalActivity;
import com.talnevel.welriren.ui.terminal.ChooseBindTypeActivity;
import com.talnevel.welriren.ui.terminal.ConnectTerminalActivity;
import com.talnevel.welriren.ui.terminal.MyTerminalInfoActivity;
import com.talnevel.welriren.ui.terminal.SwipingCardAnimActivity;
import com.talnevel.welriren.ui.terminal.TerminalActivitiesActivity;
import com.talnevel.welriren.ui.terminal.TerminalExplainActivity;
import com.talnevel.welriren.ui.terminal.TerminalTypesActivity;
import com.talnevel.welriren.widget.dialog.UenCommonDialog;
import com.talnevel.zxing.client.android.DefaultCaptureActivity;
import com.teltalor.het.ble.BluetoothManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.atomic.AtomicInteger;

import de.greenrobot.event.EventBus;

import standin.platform.Store;
import standin.reader.bbpos.WisePadReader;
import standin.reader.bc003.Bc003Reader;
import standin.reader.hm30.Hm30Reader;
import standin.reader.i21b.I21bReader;
import standin.reader.jhl.JhlReader;
import standin.reader.ks01.Ks01Reader;
import standin.reader.m2.M2Reader;
import standin.reader.mp60.Mp60Reader;
import standin.reader.p27.P27Reader;
import standin.reader.newland.Me30Reader;
import standin.reader.ty711.Ty711Reader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Terminals and card payments from the app's screens, against the platform stand-in and a Newland
 * ME30 reader stand-in at the SDK's BLE link (PosManager and AdapterFactory pick NewLandPosAdapter
 * for the model the bound terminal has), and a payment with each other model family's stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = StandInApp.class)
public class CardPaymentTest {
    /**
     * The counter is seeded from System.nanoTime() so that terminal numbers differ between runs
     * that share the platform store, and each incrementAndGet gives a new number within the JVM.
     * For example, with a seed of 41, the first newSerial() gives "ME3050000042".
     */
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.nanoTime() % 1000000));
    /**
     * Every reader in every test sits at this one address, so each test sets up the device's name,
     * bond state or GATT behaviour again and only one reader is reachable at a time.
     */
    private static final String ADDRESS = "00:11:22:33:44:88";
    /**
     * The 32 hex digits are stored on the platform for each bound terminal and turned into bytes
     * with Me30Reader.hex for each reader, so the app, the platform and the reader all hold the
     * same key.
     */
    private static final String MAIN_KEY = "0123456789ABCDEFFEDCBA9876543210";
    /**
     * paid() expects the platform to store this 19-digit number masked as "622202******0123": the
     * first six digits, six stars, then the last four.
     */
    private static final String CARD = "6222021234567890123";

    /**
     * Holds every controller open() built, so tearDown can pause, stop and destroy the screens a
     * test left open.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private String phone;

    @Before
    public void setUp() {
        // PosManager, the Bluetooth client and the last sign-in outlive a test in this JVM
        PosManager.getInstance().resetPosStatus();
        // Set on every test because tearDown also resets it, and a BC003 payment switches it off.
        ReflectionHelpers.setField(PosManager.getInstance(), "async", true);
        // Clearing the static client makes BluetoothProvider build a new one for this test rather
        // than reuse the previous test's client.
        ReflectionHelpers.setStaticField(BluetoothProvider.class, "client", null);
        // AppGlobal.deviceConfig is static, so it is nulled here and no test starts with the
        // previous test's value.
        AppGlobal.deviceConfig = null;
        // the host clears the main looper between tests, which can drop the wake-up message of
        // EventBus's main-thread queue, through which reader events reach the screen: send it one
        Handler mainThread = ReflectionHelpers.getField(EventBus.getDefault(), "mainThreadPoster");
        mainThread.sendMessage(mainThread.obtainMessage());
        // Bluetooth starts enabled; the test that needs it off turns it off itself, after its
        // terminal is bound.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The phone of a logged-in account; user() and sent() use it to find this test's record
        // and requests.
        phone = Accounts.loggedIn();
    }

    @After
    public void tearDown() {
        // The reader wired into a link shadow is static, so it is cleared to keep a later test's
        // link from reaching this test's reader.
        ReflectionHelpers.setStaticField(ReaderSocketShadow.class, "reader", null);
        ReflectionHelpers.setStaticField(ReaderLinkShadow.class, "reader", null);
        // a BC003 turns PosManager's async off for good; the tests after this one expect it on
        ReflectionHelpers.setField(PosManager.getInstance(), "async", true);
        // Screens the test already destroyed are skipped; the rest go through pause, stop and
        // destroy in order, as Android would close them.
        for (ActivityController<?> c : opened) {
            if (!c.get().isDestroyed()) {
                c.pause().stop().destroy();
            }
        }
        // the readers are let go on PosManager's threads, whose SDK waits run on the main looper and
        // its clock: let them end, or they keep a thread (a TY711's spinning on the clock) in later tests
        ThreadPoolExecutor pos = ReflectionHelpers.getField(PosManager.getInstance(), "executor");
        // Each poll moves the main looper's clock on one second so waits scheduled by the SDKs can
        // expire. The loop ends once PosManager's executor has no running task and an empty queue.
        Ui.waitUntil("the readers released", () -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return pos.getActiveCount() == 0 && pos.getQueue().isEmpty();
        });
    }

    /**
     * Read from the store on each call, so every assertion sees the record as the platform last
     * wrote it.
     */
    private Store.User user() {
        return StandInApp.platform().store().user(phone);
    }

    /**
     * setup() takes the screen through create, start, resume and visible, so its views can be used
     * as soon as it returns.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    /** The next screen started, once it is the given one. */
    private static Intent started(Class<?> type) {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        try {
            // The first queued intent is only peeked, not taken. If a different screen was started
            // first the wait does not skip past it and fails, which is why several helpers clear
            // the queue after binding.
            Ui.waitUntil(type.getSimpleName(), () -> app.peekNextStartedActivity() != null
                    && type.getName().equals(app.peekNextStartedActivity().getComponent().getClassName()));
        } catch (AssertionError e) {
            // Adds the intent that actually came next to the timeout message, so a failure names
            // the screen that was opened instead.
            throw new AssertionError(e.getMessage() + "; next: " + app.peekNextStartedActivity());
        }
        // Takes the intent off the queue, so the next started() call sees the screen started after
        // this one.
        return app.getNextStartedActivity();
    }

    private <T extends Activity> T openNext(Class<T> type) {
        return open(type, started(type));
    }

    /**
     * Only the latest toast is compared, so a toast shown earlier and then replaced by another
     * does not satisfy the wait.
     */
    private static void waitForToast(String text) {
        Ui.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Binds a terminal by its number, as the scan-or-type screen does. */
    private BindTerminalActivity bindByNumber(String serial) {
        // The terminal number is typed in lower case, while the later checks compare the screen
        // and store with the upper-case serial.
        BindTerminalActivity bind = openNext(BindTerminalActivity.class);
        ((EditText) bind.findViewById(R.id.etTerminalNum)).setText(serial.toLowerCase());
        bind.findViewById(R.id.btnBind).performClick();
        // This toast is the only sign that the binding finished, so the helper returns only after
        // it appears.
        waitForToast("终端绑定成功");
        return bind;
    }

    /** The capture screen that scans a terminal's number previews again after a pause that keeps its surface. */
    @Test
    public void theCaptureScreenPreviewsAgainAfterAPause() {
        ActivityController<DefaultCaptureActivity> scan = Robolectric.buildActivity(DefaultCaptureActivity.class).setup();
        // The preview SurfaceView is the first child of the first child of the content view; the
        // cast fails if the layout changes.
        SurfaceView preview = (SurfaceView) ((ViewGroup) ((ViewGroup) scan.get().findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Robolectric's fake surface holder never reports a created surface by itself, so each
        // registered callback is told directly, as Android would tell it.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // Pausing and resuming while the surface still exists is the case under test: the camera
        // has to start previewing again without a new surfaceCreated call.
        scan.pause().resume();
        Camera camera = ReflectionHelpers.getField(scan.get(), "camera");
        assertTrue("the preview runs again", camera != null && shadowOf(camera).isPreviewing());
    }

    private String newSerial() {
        // The result is "ME30", then "5", then seven zero-padded digits, for example
        // "ME3050000042". reader() removes the "5" when it builds the advertised name, giving
        // "ME300000042".
        return "ME30" + "5" + String.format("%07d", NEXT.incrementAndGet());
    }

    @Test
    public void bindsATerminalFromTheTypesListAndShowsItAmongMyTerminals() {
        ChooseBindTypeActivity choose = open(ChooseBindTypeActivity.class, null);
        choose.findViewById(R.id.rlBluetooth).performClick();
        TerminalTypesActivity types = openNext(TerminalTypesActivity.class);
        RecyclerView list = types.findViewById(R.id.rcvTerminalTypes);
        Ui.waitUntil("terminal types", () -> list.getAdapter().getItemCount() > 0);
        // a model the phone can't find over Bluetooth is bound by typing its number
        List<Terminal> models = ((TerminalTypesAdapter) list.getAdapter()).getData();
        // The loop keeps the last model whose btSupport is "0". If there is none, typed stays -1,
        // no view holder is found and the click throws.
        int typed = -1;
        for (int i = 0; i < models.size(); i++) {
            if ("0".equals(models.get(i).getBtSupport())) {
                typed = i;
            }
        }
        // The RecyclerView creates no view holders until it is measured and laid out. A 1000x4000
        // layout gives every model in the list a holder.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 4000);
        list.findViewHolderForAdapterPosition(typed).itemView.performClick();
        // Idling runs the pending fragment transaction, so the dialog can be found by its tag, the
        // screen's simple class name.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        UenCommonDialog dialog = (UenCommonDialog) types.getSupportFragmentManager()
                .findFragmentByTag(TerminalTypesActivity.class.getSimpleName());
        dialog.getView().findViewById(R.id.btnConfirm).performClick();

        String serial = newSerial();
        BindTerminalActivity bind = bindByNumber(serial);
        assertEquals(Activity.RESULT_OK, shadowOf(bind).getResultCode());
        MyTerminalInfoActivity mine = openNext(MyTerminalInfoActivity.class);
        assertEquals(serial, ((TextView) mine.findViewById(R.id.tvTerminalNo)).getText().toString());
        assertEquals("ME30", ((TextView) mine.findViewById(R.id.tvTerminalType)).getText().toString());
        // The unbind icon appears only after the terminal's details have loaded, so its visibility
        // is the signal that loading is done.
        Ui.waitUntil("unbind offered", () -> mine.findViewById(R.id.ivTitleBarRight).getVisibility() == View.VISIBLE);
        assertEquals(serial, user().data.get("term.no"));
    }

    @Test
    public void changesTheTerminalsActivityAndBindsItAgain() {
        // Three activities are offered, each as comma-separated fields with ';' between entries.
        // The keyword narrows the list to the first one, which is the only holder left to click.
        TerminalActivitiesActivity change = activitySearched("HD01,押99返99,99;HD02,免押金,0;HD03,押199返199,199", 3, "押 99");
        RecyclerView list = change.findViewById(R.id.rvActivityList);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // The change's answer comes back in a dialog, and the screen then binds the terminal
        // again; the toast and the start of MyTerminalInfoActivity show that binding.
        assertEquals("变更活动为押99返99成功", changeAnswered(change));
        waitForToast("绑定机具成功");
        started(MyTerminalInfoActivity.class);
        // the terminal is now in that activity: only the others are offered
        RecyclerView again = open(TerminalActivitiesActivity.class, null).findViewById(R.id.rvActivityList);
        // After the change the terminal already belongs to one of the three activities, so a new
        // list screen offers the other two.
        Ui.waitUntil("the other activities", () -> again.getAdapter().getItemCount() == 2);
    }

    @Test
    public void changesToTheActivityTheSearchShowsSelected() {
        TerminalActivitiesActivity change = activitySearched("HD01,押99返99,99;HD02,免押金,0", 2, "免押");
        assertEquals("变更活动为免押金成功", changeAnswered(change));
        Ui.waitUntil("bound again", change::isFinishing);
    }

    /** Binds a new terminal with those activities offered, opens the change screen and searches it for the keyword. */
    private TerminalActivitiesActivity activitySearched(String activities, int offered, String keyword) {
        // The store's "pos.activities" value is what the platform offers for terminals bound after
        // this point.
        StandInApp.platform().store().set("pos.activities", activities);
        open(ChooseBindTypeActivity.class, null).findViewById(R.id.rlScan).performClick();
        bindByNumber(newSerial());
        // Clears the intents that binding started, so started() and the screens opened next are
        // not blocked by them.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        TerminalActivitiesActivity change = open(TerminalActivitiesActivity.class, null);
        RecyclerView list = change.findViewById(R.id.rvActivityList);
        Ui.waitUntil("the activities offered", () -> list.getAdapter().getItemCount() == offered);
        ((EditText) change.findViewById(R.id.etTerminal)).setText(keyword);
        change.findViewById(R.id.tvSearch).performClick();
        // The search filters the same adapter, so a count of exactly one shows that the keyword
        // matched a single activity.
        Ui.waitUntil("the activity found", () -> list.getAdapter().getItemCount() == 1);
        return change;
    }

    /** Confirms the change and closes the dialog that answers it; gives the dialog's message. */
    private static String changeAnswered(TerminalActivitiesActivity change) {
        change.findViewById(R.id.btnBindTerminalActivity).performClick();
        // The answer dialog is a fragment tagged "TicketDialog" that is added asynchronously, so
        // the test polls for it before reading its message.
        Ui.waitUntil("the change answered", () -> change.getSupportFragmentManager().findFragmentByTag("TicketDialog") != null);
        View done = change.getSupportFragmentManager().findFragmentByTag("TicketDialog").getView();
        String message = ((TextView) done.findViewById(R.id.collection_tvMessage)).getText().toString();
        done.findViewById(R.id.collection_tvClose).performClick();
        return message;
    }

    @Test
    public void bindsAReaderFoundOverBluetooth() {
        String serial = newSerial();
        // The reader is set up at the address before the screens open, so the GATT interceptor is
        // in place when the app connects.
        reader(serial, serial);
        TerminalTypesActivity types = open(TerminalTypesActivity.class, null);
        RecyclerView models = types.findViewById(R.id.rcvTerminalTypes);
        Ui.waitUntil("terminal types", () -> models.getAdapter().getItemCount() > 0);
        models.measure(0, 0);
        models.layout(0, 0, 1000, 4000);
        // the first model, the ME30, is bound over Bluetooth
        models.findViewHolderForAdapterPosition(0).itemView.performClick();
        ConnectTerminalActivity connect = openNext(ConnectTerminalActivity.class);
        // The connect screen finds the reader only through the scan result sent here; it lists one
        // entry, which is then clicked to bind.
        readerInRange();
        RecyclerView found = connect.findViewById(R.id.rcvTerminals);
        Ui.waitUntil("the reader listed", () -> found.getAdapter().getItemCount() == 1);
        found.measure(0, 0);
        found.layout(0, 0, 1000, 1000);
        found.findViewHolderForAdapterPosition(0).itemView.performClick();
        TextView status = connect.findViewById(R.id.tvStatus);
        Ui.waitUntil("the binding", () -> "绑定成功!".equals(status.getText().toString()));
        assertEquals(serial, ((TextView) connect.findViewById(R.id.tvTerminalTypeOrNo)).getText().toString());
        assertEquals(serial, user().data.get("term.no"));
        connect.findViewById(R.id.btnReScanOrConnect).performClick();
        // Once the binding has finished, the button closes the screen with RESULT_OK for whoever
        // opened it.
        assertEquals(Activity.RESULT_OK, shadowOf(connect).getResultCode());
    }

    @Test
    public void connectsTheBoundReaderForASwipeFromTheHomeMenu() {
        boundReader();
        String serial = (String) user().data.get("term.no");
        // The "operate_type" extra marks the screen as opened for a swipe from the home menu, so
        // after connecting it starts the swipe screen instead of binding.
        Intent fromHome = new Intent().putExtra("operate_type", com.talnevel.welriren.global.TradeType.TYPE_DEALING);
        ConnectTerminalActivity connect = open(ConnectTerminalActivity.class, fromHome);
        assertEquals(serial, ((TextView) connect.findViewById(R.id.tvTerminalTypeOrNo)).getText().toString());
        readerInRange();
        Intent toSwipe = started(SwipingCardAnimActivity.class);
        SwipingCardAnimActivity swipe = open(SwipingCardAnimActivity.class, toSwipe);
        assertEquals(serial, ((TextView) swipe.findViewById(R.id.tvTerminalNo)).getText().toString());
        swipe.onBackPressed();
        // The swipe screen's result is handed back by hand, and the connect screen must then
        // finish.
        shadowOf(connect).receiveResult(toSwipe, shadowOf(swipe).getResultCode(), null);
        assertTrue(connect.isFinishing());
    }

    /** A bound ME30 whose main key the platform knows, and the reader stand-in for it. */
    private Me30Reader boundReader() {
        // Passing null makes the reader report the bound serial.
        return boundReader(null);
    }

    /** As above; a reader with another terminal number in it reports that number. */
    private Me30Reader boundReader(String readerNumber) {
        ChooseBindTypeActivity choose = open(ChooseBindTypeActivity.class, null);
        choose.findViewById(R.id.rlScan).performClick();
        String serial = newSerial();
        bindByNumber(serial);
        // The binding started MyTerminalInfoActivity; clearing the queue keeps that intent from
        // blocking the next started() call.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // The platform gets the main key under "pos.tmk." plus the serial, the same key the reader
        // receives from MAIN_KEY.
        StandInApp.platform().store().set("pos.tmk." + serial, MAIN_KEY);
        // When readerNumber differs from the bound serial, the reader still advertises the bound
        // serial but reports the other number, and the shop check refuses that number.
        return reader(serial, readerNumber == null ? serial : readerNumber);
    }

    /** The reader stand-in that advertises the serial and holds the number, within the phone's reach. */
    private static Me30Reader reader(String serial, String number) {
        // The number is passed twice, once for each of the two values the reader reports.
        Me30Reader reader = new Me30Reader(Me30Reader.hex(MAIN_KEY), number, number);
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // an ME30 advertises its terminal number without the fifth character
        shadowOf(device).setName(serial.substring(0, 4) + serial.substring(5));
        // When the app opens GATT to the address, the reader is given the app's callback and then
        // installed as the link's callback, so it sits between the link and the app. The link then
        // offers the reader's service, allows notifications on its read characteristic and reports
        // the connection.
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt link = Shadow.extract(gatt);
            reader.attach(gatt, link.getGattCallback());
            link.setGattCallback(reader);
            link.addDiscoverableService(reader.getService());
            link.allowCharacteristicNotification(reader.getReadCharacteristic());
            link.notifyConnection(ADDRESS);
        });
        return reader;
    }

    /** Types the amount on the collection keyboard and confirms: the order goes to the reader screen. */
    private DectectDeviceActivity collect(String keys) {
        // The trade type is built from type code 100 and passed as "pos_trade_type", the extra the
        // amount screen reads.
        Intent intent = new Intent().putExtra("pos_trade_type", TradeType.fromType(100));
        SwipingCardActivity amount = open(SwipingCardActivity.class, intent);
        // The test waits for the shop's rate to appear, so the keys are pressed only after the
        // screen has loaded its data.
        Ui.waitUntil("the shop's rate", () -> "0.60%".equals(
                ((TextView) amount.findViewById(R.id.tvCollectionCommission)).getText().toString()));
        for (char k : keys.toCharArray()) {
            // Key ids are looked up by name. For "12.34" the buttons are button_1, button_2,
            // button_dot, button_3 and button_4. Any other character finds no id, and the click
            // then fails.
            String name = k == '.' ? "button_dot" : "button_" + k;
            amount.findViewById(amount.getResources().getIdentifier(name, "id", amount.getPackageName())).performClick();
        }
        amount.findViewById(R.id.button_complete).performClick();
        return openNext(DectectDeviceActivity.class);
    }

    /** The phone's LE scan sees the reader. */
    private static void readerInRange() {
        // Waits until the app has started an LE scan, since a result sent earlier would reach no
        // callback.
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        Ui.waitUntil("the scan", () -> !scanner.getScanCallbacks().isEmpty());
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The callbacks are copied first, so a callback that stops the scan while handling the
        // result does not change the list being looped over.
        for (ScanCallback callback : new ArrayList<>(scanner.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        }
    }

    /**
     * The down, move and up events share the same downTime and are spaced 10 ms apart. The move
     * goes to the midpoint, so each stroke leaves a line on the pad.
     */
    private static void stroke(View pad, float x0, float y0, float x1, float y1) {
        long t = SystemClock.uptimeMillis();
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x1, y1, 0));
    }

    /** A swiped card's first payment waits for the card's authentication, taken from the result screen; then it passes. */
    @Test
    public void takesACardPaymentFromTheAmountToTheResult() {
        Me30Reader reader = boundReader();
        reader.presentCard(CARD, "2512", "123456");
        DectectDeviceActivity detect = collect("12.34");
        readerInRange();
        Intent toSign = started(SignatureCodeActivity.class);
        // The reader shows the amount exactly as it was typed, with its decimal point.
        assertEquals("12.34", reader.getDisplayText());
        // The first payment with this card is refused after signing, and the result screen shows
        // why.
        TradeResultActivity refused = signed(detect, toSign);
        assertEquals("磁条卡首次交易需先认证", ((TextView) refused.findViewById(R.id.tvErrorMsg)).getText().toString());
        refused.findViewById(R.id.btnConfirm).performClick();
        QuickPayCardAuthActivity auth = openNext(QuickPayCardAuthActivity.class);
        assertEquals(CARD, ((TextView) auth.findViewById(R.id.etAccountCreditCard)).getText().toString());
        ((EditText) auth.findViewById(R.id.etAccountName)).setText("张三");
        ((EditText) auth.findViewById(R.id.etIdCardNumber)).setText("110105199003071239");
        ((EditText) auth.findViewById(R.id.etAccountCardPhone)).setText("13800138000");
        auth.findViewById(R.id.btnCreditCardAuth).performClick();
        Ui.waitUntil("the card authenticated", auth::isFinishing);
        // Results are handed back by hand, one screen at a time: the card check to the refused
        // result, which must then finish, and that result to the reader screen, which retries and
        // opens a new result screen.
        shadowOf(refused).receiveResult(auth.getIntent(), shadowOf(auth).getResultCode(), null);
        assertTrue(refused.isFinishing());
        shadowOf(detect).receiveResult(refused.getIntent(), shadowOf(refused).getResultCode(), null);
        TradeResultActivity result = openNext(TradeResultActivity.class);
        assertEquals("交易成功", ((TextView) result.findViewById(R.id.tvResultTitle)).getText().toString());
        assertEquals("12.34 元", ((TextView) result.findViewById(R.id.tvAmount)).getText().toString());
        Map<String, String> trade = user().trades.get(user().trades.size() - 1);
        assertEquals("12.34", trade.get("TRADEAMOUNT"));
        assertEquals("1", trade.get("TRADESTATUS"));
        // The balance is kept in cents, so 12.34 becomes 1234.
        assertEquals(1234, user().balance);
    }

    /** The cardholder signs on the signature screen the reader screen opened: the order goes to the result. */
    private TradeResultActivity signed(DectectDeviceActivity detect, Intent toSign) {
        SignatureCodeActivity sign = open(SignatureCodeActivity.class, toSign);
        View pad = sign.findViewById(R.id.signatureView);
        stroke(pad, 10, 10, 100, 40);
        stroke(pad, 20, 60, 120, 20);
        sign.findViewById(R.id.tvConfirm).performClick();
        // Confirm is tapped twice before the test waits for the screen to finish.
        sign.findViewById(R.id.tvConfirm).performClick();
        Ui.waitUntil("the signature", sign::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(sign).getResultCode());
        // The signature's result intent is passed to the reader screen by hand; only then does
        // that screen start the result screen.
        shadowOf(detect).receiveResult(toSign, Activity.RESULT_OK, shadowOf(sign).getResultIntent());
        return openNext(TradeResultActivity.class);
    }

    /**
     * An I21B has no PIN pad (its config is not pin-supported): the cashier picks it from the
     * phone's search, the chip card's number shows on the phone and the cardholder types the PIN there.
     */
    @Test
    @Config(shadows = ReaderSocketShadow.class)
    public void takesThePinOnThePhoneForAReaderWithoutAPinPad() {
        open(ChooseBindTypeActivity.class, null).findViewById(R.id.rlScan).performClick();
        // The serial keeps four digits of the counter: 123457 gives "I21B3457".
        String serial = "I21B" + String.format("%04d", NEXT.incrementAndGet() % 10000);
        bindByNumber(serial);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        StandInApp.platform().store().set("pos.tmk." + serial, MAIN_KEY);
        I21bReader reader = new I21bReader(serial);
        reader.setCard(CARD, true);
        // The static field of ReaderSocketShadow holds the reader, so the phone's classic socket
        // reaches it.
        ReflectionHelpers.setStaticField(ReaderSocketShadow.class, "reader", (ReaderSocketShadow.Reader) reader::attach);

        DectectDeviceActivity detect = collect("12.34");
        pickFromSearch(detect, serial, true);

        Intent toPin = started(InputPwdNewActivity.class);
        assertEquals(CARD, toPin.getStringExtra("cardNo"));
        InputPwdNewActivity pin = open(InputPwdNewActivity.class, toPin);
        // the secure keyboard's keys, as the cardholder taps them
        KeyboardView keys = ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_view);
        KeyboardView.OnKeyboardActionListener press = ReflectionHelpers.callInstanceMethod(keys, "getOnKeyboardActionListener");
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm);
        for (char k : "12345".toCharArray()) {
            // Each key is sent with its character code, both as the primary code and in the codes
            // array.
            press.onKey(k, new int[]{k});
        }
        confirm.performClick();
        // Five digits are refused with a toast, and the screen stays open for the sixth.
        waitForToast("交易密码没有输满6位");
        press.onKey('6', new int[]{'6'});
        confirm.performClick();
        assertEquals("123456", shadowOf(pin).getResultIntent().getStringExtra("pwd"));
        shadowOf(detect).receiveResult(toPin, Activity.RESULT_OK, shadowOf(pin).getResultIntent());

        TradeResultActivity result = signed(detect, started(SignatureCodeActivity.class));
        assertEquals("交易成功", ((TextView) result.findViewById(R.id.tvResultTitle)).getText().toString());
        assertEquals("12.34", user().trades.get(user().trades.size() - 1).get("TRADEAMOUNT"));
        // the PIN went out as the reader's block, not as typed
        String block = null;
        // The last request to the consume route wins, so this reads the PIN block of the most
        // recent payment.
        for (standin.platform.Request r : StandInApp.platform().received()) {
            block = r.route.equals("rms/appPort/acceptConsumeTransWithOrder") ? r.get("TPINBLK") : block;
        }
        // A PIN block must be 16 upper-case hex digits, so the six digits typed on the phone could
        // not pass this check as they are.
        assertTrue(block, block.matches("[0-9A-F]{16}"));
    }

    /** This test's account sent the route (the stand-in serves every test in this JVM). */
    private boolean sent(String route) {
        // The platform's request log covers every test in this JVM, so only requests carrying this
        // test's phone number count.
        for (standin.platform.Request r : StandInApp.platform().received()) {
            if (r.route.equals(route) && phone.equals(r.get("PHONENUMBER"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void aSwipeCancelledOnThePhoneReleasesTheReaderAndSendsNoTrade() {
        Me30Reader reader = boundReader();
        DectectDeviceActivity detect = collect("5.00");
        readerInRange();
        // Back is pressed only once the reader is waiting for a card and the screen shows its
        // prompt, so the cancel happens in the middle of a swipe.
        Ui.waitUntil("the reader waiting for a card", reader::isWaitingForCard);
        Ui.waitUntil("the swipe prompt", () -> "请刷卡".equals(
                ((TextView) detect.findViewById(R.id.tvTitleBarCenter)).getText().toString()));

        detect.onBackPressed();
        assertTrue(detect.isFinishing());
        // PosManager reports no connection once the screen has let the reader go.
        Ui.waitUntil("the reader released", () -> !PosManager.getInstance().isConnected());
        assertTrue(user().trades.isEmpty());
        // No trade is recorded and the balance stays at 0, so nothing was charged.
        assertEquals(0, user().balance);
    }

    /** With Bluetooth off the reader screen turns it on to search; closed, it leaves no Bluetooth listener behind. */
    @Test
    public void aReaderScreenThatTurnedBluetoothOnLeavesNoListenerOnceClosed() {
        boundReader();
        // Bluetooth is switched off after binding and before collecting, so the reader screen has
        // to turn it on itself.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        DectectDeviceActivity detect = collect("5.00");
        Ui.waitUntil("Bluetooth on", BluetoothAdapter.getDefaultAdapter()::isEnabled);
        detect.onBackPressed();
        // The provider's stateListeners list is read by reflection; it must be empty once the
        // screen has closed.
        List<?> listeners = ReflectionHelpers.getField(BluetoothProvider.getInstance(detect), "stateListeners");
        assertTrue(listeners.isEmpty());
    }

    @Test
    public void decliningToLeaveThePinScreenKeepsItsKeyboard() {
        InputPwdNewActivity pin = open(InputPwdNewActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), InputPwdNewActivity.class).putExtra("cardNo", CARD));
        // The PIN keyboard is a dialog shown as soon as the screen opens, so the latest dialog is
        // that keyboard.
        Dialog keyboard = ShadowDialog.getLatestDialog();
        keyboard.findViewById(R.id.tv_cancel).performClick();
        // Idling commits the confirmation fragment, which is tagged with the screen's class name.
        shadowOf(Looper.getMainLooper()).idle();
        UenCommonDialog ask = (UenCommonDialog) pin.getSupportFragmentManager().findFragmentByTag("InputPwdNewActivity");
        ask.getView().findViewById(R.id.btnCancel).performClick();
        // Choosing to stay must leave the keyboard dialog showing and the screen open.
        assertTrue(keyboard.isShowing());
        assertFalse(pin.isFinishing());
    }

    @Test
    public void refusesToCollectWithATerminalNotBoundToTheShop() {
        // a reader that is not the shop's terminal
        boundReader(newSerial());
        DectectDeviceActivity detect = collect("8.00");
        readerInRange();
        waitForToast("不是该用户绑定的终端");
        assertTrue(detect.isFinishing());

        // the shop's terminal unbound: nothing to collect with
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        MyTerminalInfoActivity mine = open(MyTerminalInfoActivity.class, null);
        Ui.waitUntil("unbind offered", () -> mine.findViewById(R.id.ivTitleBarRight).getVisibility() == View.VISIBLE);
        // The title bar icon opens TerminalExplainActivity, where unbinding starts.
        mine.findViewById(R.id.ivTitleBarRight).performClick();
        TerminalExplainActivity explain = openNext(TerminalExplainActivity.class);
        explain.findViewById(R.id.btnUnBundle).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        Fragment dialog = explain.getSupportFragmentManager().findFragmentByTag(TerminalExplainActivity.class.getSimpleName());
        ((EditText) dialog.getView().findViewById(R.id.etUnBundlingReason)).setText("换新机具");
        // The unbind dialog is a fragment found after idling, and the reason is typed into it
        // before confirming.
        dialog.getView().findViewById(R.id.tvUnBundling).performClick();
        waitForToast("解绑成功");
        // Unbinding removes "term.no" from the store record.
        assertEquals(null, user().data.get("term.no"));

        DectectDeviceActivity unbound = collect("8.00");
        waitForToast("该商户没有绑定设备终端");
        assertTrue(unbound.isFinishing());
        // With no terminal bound, collecting stops before any sign-in request goes out, and no
        // trade is recorded.
        assertTrue(!sent("ams/appPort/signInTrans"));
        assertTrue(user().trades.isEmpty());
    }

    /** Binds the terminal of that number (its model's prefix, then digits), with a main key the platform knows. */
    private String boundTerminal(String serial) {
        // Same steps as boundReader, but no reader is wired in; each payment test adds its own
        // model's reader.
        open(ChooseBindTypeActivity.class, null).findViewById(R.id.rlScan).performClick();
        bindByNumber(serial);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        StandInApp.platform().store().set("pos.tmk." + serial, MAIN_KEY);
        return serial;
    }

    /** The cashier picks the reader of that name from the phone's Bluetooth search (a classic one, or LE). */
    private static void pickFromSearch(DectectDeviceActivity detect, String name, boolean classic) {
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        // The device is renamed to the name the search dialog has to list, for example the serial,
        // or "M188-" and four digits.
        shadowOf(device).setName(name);
        if (classic) {
            // found only once the SDK's discovery runs, or its own start of the search loses the reader
            Ui.waitUntil("the search", () -> BluetoothAdapter.getDefaultAdapter().isDiscovering());
            readerDiscovered();
        } else {
            readerInRange();
        }
        // The search results are in a dialog fragment tagged "BtDeviceSearchDialog"; the wait
        // requires exactly one entry before the first one is clicked.
        ListView found = detect.getSupportFragmentManager().findFragmentByTag("BtDeviceSearchDialog")
                .getView().findViewById(R.id.collection_lvDevices);
        Ui.waitUntil("the reader listed", () -> found.getAdapter().getCount() == 1);
        found.performItemClick(null, 0, 0);
    }

    /** The cardholder types the PIN on the phone; the reader screen takes it on to the signature. */
    private Intent pinOnThePhone(DectectDeviceActivity detect) {
        Intent toPin = started(InputPwdNewActivity.class);
        InputPwdNewActivity pin = open(InputPwdNewActivity.class, toPin);
        KeyboardView keys = ShadowDialog.getLatestDialog().findViewById(R.id.keyboard_view);
        KeyboardView.OnKeyboardActionListener press = ReflectionHelpers.callInstanceMethod(keys, "getOnKeyboardActionListener");
        // All six digits are typed, so the five-digit refusal shown in the I21B test is not
        // triggered here.
        for (char k : "123456".toCharArray()) {
            press.onKey(k, new int[]{k});
        }
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_confirm).performClick();
        // The PIN result is handed back to the reader screen by hand, which then starts the
        // signature screen; its intent is returned.
        shadowOf(detect).receiveResult(toPin, Activity.RESULT_OK, shadowOf(pin).getResultIntent());
        return started(SignatureCodeActivity.class);
    }

    /** The result screen tells of success, and the platform holds the trade of 25.80 with the card (masked). */
    private void paid(TradeResultActivity result, String card) {
        assertEquals("交易成功", ((TextView) result.findViewById(R.id.tvResultTitle)).getText().toString());
        // The amount typed as "25.8" is shown and stored with two decimals, "25.80".
        assertEquals("25.80 元", ((TextView) result.findViewById(R.id.tvAmount)).getText().toString());
        Map<String, String> trade = user().trades.get(user().trades.size() - 1);
        assertEquals("25.80", trade.get("TRADEAMOUNT"));
        // A 16-digit card such as "6222021234567890" is expected as "622202******7890".
        assertEquals(card.substring(0, 6) + "******" + card.substring(card.length() - 4), trade.get("CARDNO"));
    }

    @Test
    @Config(shadows = ReaderSocketShadow.class)
    public void takesAPaymentWithAnA80() {
        // The serial is "A80" plus six digits of the counter, for example "A80000042".
        String serial = boundTerminal("A80" + digits(6));
        JhlReader reader = new JhlReader(serial);
        reader.masterKey = Me30Reader.hex(MAIN_KEY);
        reader.setCard(CARD, "1");
        ReflectionHelpers.setStaticField(ReaderSocketShadow.class, "reader", (ReaderSocketShadow.Reader) reader::attach);
        DectectDeviceActivity detect = collect("25.8");
        pickFromSearch(detect, serial, true);
        paid(signed(detect, pinOnThePhone(detect)), CARD);
        // Each reader gets the amount in its own form: this one "2580" in cents, the P27 "25.80",
        // and others the 12-digit zero-padded "000000002580".
        assertEquals("2580", reader.lastAmount);
    }

    /** An MP60 takes the PIN on its keypad; the link it ends after the card read is made again for the MAC. */
    @Test
    @Config(shadows = ReaderLinkShadow.class)
    public void takesAPaymentWithAnMp60() {
        String serial = boundTerminal("MP60" + digits(6));
        Mp60Reader reader = new Mp60Reader();
        reader.serialNumber = serial;
        reader.masterKey = Me30Reader.hex(MAIN_KEY);
        reader.cardNumber = CARD;
        reader.chipCard = true;
        // ReaderLinkShadow's field takes the same Reader interface that ReaderSocketShadow
        // defines, hence the cast.
        ReflectionHelpers.setStaticField(ReaderLinkShadow.class, "reader", (ReaderSocketShadow.Reader) reader::attach);
        // The MP60 is found through an LE scan under its full serial as its name.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setName(serial);
        DectectDeviceActivity detect = collect("25.8");
        readerInRange();
        // No phone PIN step comes before the signature, because the PIN is taken on the reader's
        // keypad.
        paid(signed(detect, started(SignatureCodeActivity.class)), CARD);
        assertEquals("2580", reader.lastAmount);
        String mac = null;
        for (standin.platform.Request r : StandInApp.platform().received()) {
            mac = r.route.equals("rms/appPort/acceptConsumeTransWithOrder") ? r.get("MAC") : mac;
        }
        // The MAC of the last consume request must be 8 upper-case hex digits and not all zeros.
        assertTrue(mac, mac.matches("[0-9A-F]{8}") && !"00000000".equals(mac));
    }

    @Test
    @Config(shadows = ReaderLinkShadow.class)
    public void takesAPaymentWithABc003() {
        // the SDK keeps the application it first saw
        ReflectionHelpers.setStaticField(PeripheralInterfaceFactory.class, "mPeripheralInterface", null);
        ReflectionHelpers.setStaticField(ConnectionManager.class, "mConnectionManager", null);
        ReflectionHelpers.setStaticField(BrimobiCommand.class, "mInstance", null);
        String serial = boundTerminal("BC003" + digits(6));
        Bc003Reader reader = new Bc003Reader();
        reader.serial = serial;
        reader.masterKey = Me30Reader.hex(MAIN_KEY);
        reader.cardNumber = CARD;
        reader.chipCard = true;
        ReflectionHelpers.setStaticField(ReaderLinkShadow.class, "reader", (ReaderSocketShadow.Reader) reader::attach);
        // The device is marked as bonded before the LE search picks it.
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setBondState(BluetoothDevice.BOND_BONDED);
        DectectDeviceActivity detect = collect("25.8");
        pickFromSearch(detect, serial, false);
        paid(signed(detect, pinOnThePhone(detect)), CARD);
        assertEquals("2580", reader.lastAmount);
    }

    @Test
    @Config(shadows = {ZaldaLiaPosAdapterTest.ReaderGatt.class, ZaldaLiaPosAdapterTest.RealSleep.class})
    public void takesAPaymentWithAP27() {
        String serial = boundTerminal("P27" + digits(6));
        P27Reader reader = new P27Reader();
        reader.ksn = serial;
        reader.masterKey = Me30Reader.hex(MAIN_KEY);
        reader.cardNumber = CARD;
        reader.cardKind = 2;
        // ZaldaLiaPosAdapterTest's static reader and readerBehind put this reader behind the
        // device's GATT link.
        ReflectionHelpers.setStaticField(ZaldaLiaPosAdapterTest.class, "reader", reader);
        ZaldaLiaPosAdapterTest.readerBehind(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS), reader);
        DectectDeviceActivity detect = collect("25.8");
        pickFromSearch(detect, serial, false);
        paid(signed(detect, pinOnThePhone(detect)), CARD);
        assertEquals("25.80", reader.lastAmount);
    }

    /** The reader stand-in at the far end of the phone's RFCOMM link, under the given name. */
    private static void readerOnTheLink(ReaderSocketShadow.Reader reader, String name) {
        // Sets the reader at the end of the RFCOMM link and names the device, leaving the test to
        // choose how it is found.
        ReflectionHelpers.setStaticField(ReaderSocketShadow.class, "reader", reader);
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)).setName(name);
    }

    /** The phone's classic discovery finds the reader. */
    private static void readerDiscovered() {
        // The broadcast is sent only once Ui.listensForDiscovery reports a listener, since an
        // ACTION_FOUND sent earlier would reach no receiver.
        Ui.waitUntil("the search", Ui::listensForDiscovery);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS)));
    }

    private static String digits(int n) {
        // The counter is taken modulo 10^min(n, 9) and zero-padded to n digits. With n = 6 and a
        // counter of 1234567 this gives "234567"; with n = 13 and 1234567 it gives
        // "0000001234567".
        return String.format("%0" + n + "d", NEXT.incrementAndGet() % (long) Math.pow(10, Math.min(n, 9)));
    }

    @Test
    @Config(shadows = {ReaderSocketShadow.class, ZaldaLiaPosAdapterTest.RealSleep.class})
    public void takesAPaymentWithAKs01() {
        String serial = boundTerminal("KS01" + digits(6));
        Ks01Reader reader = new Ks01Reader(serial);
        reader.masterKey = Me30Reader.hex(MAIN_KEY);
        reader.setCard(CARD, Ks01Reader.CHIP);
        readerOnTheLink(reader::attach, serial);
        DectectDeviceActivity detect = collect("25.8");
        // The KS01 is found by classic discovery and goes from the card read straight to the
        // signature, with no phone PIN step.
        readerDiscovered();
        Intent toSign = started(SignatureCodeActivity.class);
        assertEquals("000000002580", reader.lastAmount);
        paid(signed(detect, toSign), CARD);
    }

    @Test
    @Config(shadows = {TyPosAdapterTest.ReaderLink.class, TyPosAdapterTest.LinkEnd.class})
    public void takesAPaymentWithATy711() {
        // The advertised name drops the fourth and fifth characters: "TY711234567" is advertised
        // as "TY7234567".
        String serial = boundTerminal("TY711" + digits(6));
        // DeviceManager's static instance is nulled so the SDK starts fresh in this test.
        ReflectionHelpers.setStaticField(DeviceManager.class, "instance", null);
        Ty711Reader reader = new Ty711Reader();
        reader.serialNumber = serial;
        reader.masterKey = Me30Reader.hex(MAIN_KEY);
        reader.cardNumber = CARD;
        ReflectionHelpers.setStaticField(TyPosAdapterTest.class, "reader", reader);
        // a TY711 advertises its terminal number without the fourth and fifth characters
        shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS))
                .setName(serial.substring(0, 3) + serial.substring(5));
        DectectDeviceActivity detect = collect("25.8");
        readerInRange();
        Intent toSign = started(SignatureCodeActivity.class);
        assertEquals("000000002580", reader.lastAmount);
        paid(signed(detect, toSign), CARD);
    }

    @Test
    @Config(shadows = ReaderSocketShadow.class)
    public void takesAPaymentWithAnHm30() {
        // an HM30's terminal number is its CSN, in hex digits
        String serial = boundTerminal("3030" + digits(6));
        // Each of these classes keeps a static "instance", and all three are nulled so the SDK
        // builds new objects around this test's reader.
        for (Class<?> c : new Class<?>[]{MposReaderInstance.class, ReaderCore.class, BluetoothManager.class}) {
            ReflectionHelpers.setStaticField(c, "instance", null);
        }
        Hm30Reader reader = new Hm30Reader(serial, Me30Reader.hex(MAIN_KEY));
        reader.setCard(CARD, Hm30Reader.CHIP, "123456");
        readerOnTheLink(reader::attach, serial);
        DectectDeviceActivity detect = collect("25.8");
        readerInRange();
        Intent toSign = started(SignatureCodeActivity.class);
        assertEquals("000000002580", reader.amount());
        paid(signed(detect, toSign), CARD);
    }

    @Test
    @Config(shadows = ReaderSocketShadow.class)
    public void takesAPaymentWithAnM2() {
        String serial = boundTerminal("M2" + digits(8));
        M2Reader reader = new M2Reader(serial);
        reader.masterKey = Me30Reader.hex(MAIN_KEY);
        reader.setCard(CARD, true);
        // The reader holds the PIN itself, so the payment goes from the card read straight to the
        // signature.
        reader.setPin("123456");
        readerOnTheLink(reader::attach, serial);
        DectectDeviceActivity detect = collect("25.8");
        readerDiscovered();
        Intent toSign = started(SignatureCodeActivity.class);
        assertEquals("000000002580", reader.amount());
        paid(signed(detect, toSign), CARD);
    }

    /**
     * An M188 has no PIN pad: the cashier picks it from the phone's search, the card (authenticated
     * before, as a swiped card's payment needs) is swiped and the PIN typed on the phone. Its
     * terminal number is its KSN.
     */
    @Test
    @Config(shadows = ReaderSocketShadow.class)
    public void takesAPaymentWithAnM188() {
        // The serial is 20 characters long, and the search lists the reader as "M188-" plus the
        // last four. For digits "0000001234567" the serial is "FFFF1880000001234567" and the name
        // is "M188-4567".
        String serial = boundTerminal("FFFF188" + digits(13));
        String card = "6222021234567890";
        Map<String, Object> authenticated = new HashMap<>();
        authenticated.put("CARDNO", card);
        // The card is listed in the user's "authCards" before paying, so a swiped card's payment
        // is not refused as it was in the first payment test.
        user().data.put("authCards", new ArrayList<>(Collections.singletonList(authenticated)));
        WisePadReader reader = new WisePadReader(serial, MAIN_KEY);
        reader.setCard(card, false, null);
        ReflectionHelpers.setStaticField(ReaderSocketShadow.class, "reader", (ReaderSocketShadow.Reader) reader::attach);
        DectectDeviceActivity detect = collect("25.8");
        pickFromSearch(detect, "M188-" + serial.substring(16), true);
        Intent toSign = pinOnThePhone(detect);
        // the reader shows the amount from the card check, and gets it again in the trade data it MACs
        assertEquals("000000002580", reader.amount());
        // The amount must also appear inside the data the reader computes its MAC over, not only
        // in what it displays.
        assertTrue(reader.macData(), reader.macData().contains("000000002580"));
        paid(signed(detect, toSign), card);
    }

    /** The amount screen prices the fund guarantee for the amount, and the order carries the big merchant chosen. */
    @Test
    public void pricesTheFundGuaranteeAndOrdersUnderAChosenBigMerchant() {
        // One big merchant is offered, as five comma-separated fields.
        StandInApp.platform().store().set("pos.bigShops", "BS0001,示例大商户,广东省,深圳市,440300");
        SwipingCardActivity amount = open(SwipingCardActivity.class, new Intent().putExtra("pos_trade_type", TradeType.fromType(100)));
        ((EditText) amount.findViewById(R.id.etPaymentAmount)).setText("25.8");
        ((CompoundButton) amount.findViewById(R.id.cbFundSecurityFee)).setChecked(true);
        // Checking the guarantee box makes the screen price it for the amount typed in, and the
        // test waits for the fee "0.13".
        TextView fee = amount.findViewById(R.id.tvSecurityFee);
        Ui.waitUntil("the guarantee's fee", () -> "0.13".equals(fee.getText().toString()));
        amount.findViewById(R.id.tvSelectMerchant).performClick();
        Ui.waitUntil("the merchant chosen", () -> amount.findViewById(R.id.rlMerchantInfo).getVisibility() == View.VISIBLE);
        amount.findViewById(R.id.button_complete).performClick();
        // The order passed on as "pos_order" must carry the big merchant selection the screen
        // showed.
        PosOrder order = started(DectectDeviceActivity.class).getParcelableExtra("pos_order");
        assertTrue(order.getBigShopSelect());
    }
}
