/*
 * Sends a device's requests over one bound DeviceConnection and turns the replies into
 * TaskResults. A frame is built by pack, written under taskLock, and the loop in run then polls
 * the connection in short slices, skips frames for other codes, passes notifications to a Sink or
 * returns them, and gives a final reply to a TaskController for its meaning. bind must come before
 * init, and destroy clears the connection so later runs fail. A CancelableCommand gets a listener
 * for the length of its run, which writes its stop request on the same connection.
 */
package com.newland.mtypex.executor;

import android.os.Handler;

import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.me.device.DeviceTaskController;
import com.newland.mtype.DeviceException;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.conn.DeviceConnection;
import com.newland.mtypex.task.ResultCode;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskController;
import com.newland.mtypex.task.TaskExecutor;
import com.newland.mtypex.task.TaskRequest;
import com.newland.mtypex.task.TaskResult;
import com.newland.mtypex.task.packet.TaskPacket;
import com.newland.swiper.SwiperController;

import java.io.IOException;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * Runs a device's requests one at a time over its connection.
 * <p>
 * A request goes out as one frame of the SDK's framing (SwiperController.buildFrame) whose
 * payload is the request's TaskPacket. The device answers with a frame whose payload is the same
 * two code bytes, two status characters ("00" for success) and the reply fields; a frame flagged
 * FLAG_NOTIFY is a notification sent while the device waits for the user, read into the request's
 * resultClass. Frames for another code (such as the reply to a cancel request) are skipped.
 */
public class DeviceExecutor implements ExecutorBase, TaskExecutor {

    /**
     * Passed to buildFrame for every outgoing frame; FLAG_NOTIFY is compared with the high four
     * bits of a reply's second byte.
     */
    public static final byte FLAG_REQUEST = 0x00;
    public static final byte FLAG_NOTIFY = 0x10;

    /**
     * Longest single read, so that cancellation and the deadline are checked at least this often.
     */
    private static final long POLL_MILLIS = 200;
    private static final Logger logger = LoggerFactory.getLogger(DeviceExecutor.class);

    /**
     * Held for the whole of a request and its reply, so a second caller blocks until the first run
     * returns.
     */
    private final Object taskLock = new Object();
    private volatile DeviceConnection connection;
    private AbstractDevice device;

    /** Attaches the link the requests go over. */
    public void bind(DeviceConnection connection) {
        this.connection = connection;
    }

    @Override
    public void init(AbstractDevice device) {
        // init fails unless bind ran first.
        if (connection == null) {
            throw new DeviceOutofLineException("no connection bound to the executor");
        }
        this.device = device;
    }

    @Override
    public void destroy() {
        // The field is cleared before the close, so isAlive turns false and a run starting now
        // fails instead of using a closing link.
        DeviceConnection c = connection;
        connection = null;
        if (c != null) {
            c.close();
        }
    }

    @Override
    public boolean isAlive() {
        DeviceConnection c = connection;
        return c != null && c.isConnected();
    }

    public AbstractDevice getDevice() {
        return device;
    }

    @Override
    public <T extends TaskRequest> TaskPacket prepare(T request) {
        return TaskPacket.prepare(request);
    }

    @Override
    public <T extends TaskRequest> byte[] pack(T request) {
        return SwiperController.buildFrame(prepare(request).toBytes(), FLAG_REQUEST);
    }

    @Override
    public <T extends TaskRequest> TaskResult execute(T request, byte[] data) {
        // Unlike execute(TaskRequest), this passes any RuntimeException from run, such as the
        // not-connected error, on to the caller.
        return run(request, data, 0, null);
    }

    /** Like execute, but notifications are skipped and only the final reply is returned. */
    @Override
    public <T extends TaskRequest> TaskResult executeAsync(T request, byte[] data) {
        // The empty sink drops every notification, so run keeps reading until the final reply.
        return run(request, data, 0, new Sink() {
            @Override
            public void accept(TaskResult result) {
            }
        });
    }

    public TaskResult execute(TaskRequest request) {
        return executeWithTimeout(request, 0, TimeUnit.MILLISECONDS);
    }

    public TaskResult executeWithTimeout(TaskRequest request, long timeout, TimeUnit unit) {
        try {
            // A null unit means no timeout; a RuntimeException from packing or from run comes back
            // as a FailedResult instead of being thrown.
            return run(request, pack(request), unit == null ? 0 : unit.toMillis(timeout), null);
        } catch (RuntimeException e) {
            return new FailedResult(e);
        }
    }

    public void executeAsync(TaskRequest request, DeviceEventListener listener) {
        executeAsyncWithTimeout(request, 0, TimeUnit.MILLISECONDS, listener);
    }

    /**
     * Runs the request on its own thread; each notification and then the final result reach the
     * listener as a ProcessEvent, on its UI handler when it has one.
     */
    public void executeAsyncWithTimeout(final TaskRequest request, final long timeout, final TimeUnit unit,
                                        final DeviceEventListener listener) {
        final Sink sink = new Sink() {
            @Override
            public void accept(TaskResult result) {
                deliver(listener, result);
            }
        };
        new Thread(new Runnable() {
            @Override
            public void run() {
                TaskResult result;
                try {
                    // Notifications reach the listener through the sink while run is still
                    // reading.
                    result = DeviceExecutor.this.run(request, pack(request), unit == null ? 0 : unit.toMillis(timeout), sink);
                } catch (RuntimeException e) {
                    result = new FailedResult(e);
                }
                // The final result, success or failure, is delivered after every notification,
                // through the same path.
                sink.accept(result);
            }
        }, "device-task").start();
    }

    @SuppressWarnings("unchecked")
    private static void deliver(final DeviceEventListener listener, TaskResult result) {
        final ProcessEvent event = new ProcessEvent(result);
        // Without a UI handler the listener is called on the worker thread, with a null handler.
        final Handler handler = listener.getUIHandler();
        if (handler == null) {
            listener.onEvent(event, null);
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onEvent(event, handler);
                }
            });
        }
    }

    private interface Sink {
        void accept(TaskResult result);
    }

    /**
     * Sends one request and waits for its reply. With no sink the first reply, notification or
     * final, is returned; with a sink notifications go to it and the final reply is returned.
     */
    private TaskResult run(TaskRequest request, byte[] frame, long timeoutMillis, Sink sink) {
        // The connection is read once, so a destroy during the run cannot swap it out from under
        // the loop or the cancel listener.
        final DeviceConnection c = connection;
        if (c == null || !c.isConnected()) {
            throw new DeviceOutofLineException("device is not connected");
        }
        // The binding gives the two code bytes replies are matched on and the classes
        // notifications and final replies are read into.
        TaskBinding binding = TaskPacket.bindingOf(request.getClass());
        TaskController controller = request instanceof AbstractCommand
                ? ((AbstractCommand) request).createController() : null;
        if (controller == null) {
            // A command that returns null, and any request that is not an AbstractCommand, gets
            // the default controller.
            controller = new DeviceTaskController();
        }
        final CancelableCommand cancelable = request instanceof CancelableCommand ? (CancelableCommand) request : null;
        synchronized (taskLock) {
            try {
                if (cancelable != null) {
                    cancelable.setCancelListener(new CancelableCommand.CancelListener() {
                        @Override
                        public void onCancel(CancelableCommand command) {
                            // This runs on the thread that called cancel, so the stop frame may be
                            // written while the loop below is waiting in read.
                            TaskRequest stop = command.createRequest();
                            if (stop != null) {
                                try {
                                    c.write(pack(stop));
                                } catch (IOException e) {
                                    logger.error("failed to send cancel request", e);
                                }
                            }
                        }
                    });
                }
                logger.debug("send:" + Dump.getHexDump(frame));
                c.write(frame);
                // A cancel made before the listener was attached sent nothing; cancelling again
                // now makes the listener write the stop request after the command frame.
                if (cancelable != null && cancelable.isCanceled()) {
                    cancelable.cancel();
                }
                // A timeout of zero or less waits with no deadline.
                long deadline = timeoutMillis > 0 ? System.currentTimeMillis() + timeoutMillis : Long.MAX_VALUE;
                while (true) {
                    // With no stop request the host only stops waiting, so it returns at once;
                    // with one, the loop waits for the device's reply to the cancelled command.
                    if (cancelable != null && cancelable.isCanceled() && cancelable.createRequest() == null) {
                        return new CanceledResult();
                    }
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        return new FailedResult(new DeviceException(-104, "device did not answer in " + timeoutMillis + " ms"));
                    }
                    // For example, with 450 ms left the reads wait 200, 200 and then 50 ms.
                    byte[] reply = c.read(Math.min(left, POLL_MILLIS));
                    if (reply == null) {
                        continue;
                    }
                    logger.debug("recv:" + Dump.getHexDump(reply));
                    // The bytes between the frame's first three and its last two are taken as the
                    // payload.
                    byte[] payload = Arrays.copyOfRange(reply, 3, reply.length - 2);
                    // A payload too short to hold code and status, or one for another code, such
                    // as the reply to a stop request, is read past.
                    if (payload.length < 4 || payload[0] != binding.code()[0] || payload[1] != binding.code()[1]) {
                        continue;
                    }
                    String status = new String(payload, 2, 2, "ISO-8859-1");
                    // Only the high four bits are tested: a flag byte of 0x13 masks to 0x10 and is
                    // read as a notification.
                    if ((reply[1] & 0xF0) == FLAG_NOTIFY) {
                        TaskResult note = TaskPacket.unpack(binding.resultClass(), payload, 4);
                        if (sink == null) {
                            return note;
                        }
                        sink.accept(note);
                        continue;
                    }
                    // The controller is told whether the command was cancelled, so the status of a
                    // cancelled command can resolve to USER_CANCELED.
                    ResultCode code = controller.resolve(status, cancelable != null && cancelable.isCanceled());
                    if (code == ResultCode.SUCCESS) {
                        return TaskPacket.unpack(binding.responseClass(), payload, 4);
                    } else if (code == ResultCode.USER_CANCELED) {
                        return new CanceledResult();
                    }
                    // A status other than success or user cancel becomes an error whose code is
                    // the status read as hex.
                    return new FailedResult(new DeviceException(statusCode(status), "device replied status " + status));
                }
            } catch (IOException e) {
                // A failed write, a damaged frame from read and an unsupported charset all end
                // here with code -106.
                return new FailedResult(new DeviceException(-106, e.getMessage(), e));
            } finally {
                // Clearing the listener means a cancel after the run has ended writes nothing to
                // the connection.
                if (cancelable != null) {
                    cancelable.setCancelListener(null);
                }
            }
        }
    }

    /**
     * The status is read as base 16: "1A" gives 26, and a status that is not hex, such as "ZZ",
     * gives -100.
     */
    private static int statusCode(String status) {
        try {
            return Integer.parseInt(status, 16);
        } catch (NumberFormatException e) {
            return -100;
        }
    }

    /**
     * Always finished and never cancelled; the cause is kept in getError.
     */
    private static final class FailedResult implements TaskResult {
        private final Throwable exception;

        FailedResult(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public boolean isCanceled() {
            return false;
        }

        @Override
        public ResultCode getStatus() {
            return ResultCode.FAILED;
        }

        @Override
        public boolean isFinished() {
            return true;
        }

        @Override
        public Throwable getError() {
            return exception;
        }
    }

    /**
     * Result for a cancelled task: finished, with status USER_CANCELED and no error.
     */
    private static final class CanceledResult implements TaskResult {
        @Override
        public boolean isCanceled() {
            return true;
        }

        @Override
        public ResultCode getStatus() {
            return ResultCode.USER_CANCELED;
        }

        @Override
        public boolean isFinished() {
            return true;
        }

        @Override
        public Throwable getError() {
            return null;
        }
    }
}
