package com.newland.mtypex.command;

import com.newland.mtypex.task.TaskRequest;

/**
 * A command the host may cancel while the device still works on it (waiting for a card or a key).
 */
public abstract class CancelableCommand extends AbstractCommand {

    /**
     * Told when the command is cancelled, by the executor that runs it.
     */
    public interface CancelListener {
        void onCancel(CancelableCommand command);
    }

    private volatile boolean canceled;
    private volatile CancelListener cancelListener;

    /**
     * The request that tells the device to stop this command; null when the host only stops
     * waiting.
     */
    public TaskRequest createRequest() {
        return null;
    }

    public void setCancelListener(CancelListener listener) {
        this.cancelListener = listener;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void cancel() {
        canceled = true;
        CancelListener listener = cancelListener;
        if (listener != null) {
            listener.onCancel(this);
        }
    }
}
