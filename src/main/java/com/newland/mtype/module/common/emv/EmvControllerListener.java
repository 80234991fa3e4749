/*
 * Callbacks through which the EMV kernel asks the application for decisions. Each request callback
 * and onError get the controller, so the answer can be given on it. onEmvFinished and onFallback
 * get only the transaction info.
 */
package com.newland.mtype.module.common.emv;

/**
 * Called at the steps of an EMV transaction that need the application.
 */
public interface EmvControllerListener {

    void onRequestSelectApplication(EmvTransController controller, EmvTransInfo transInfo);

    void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo transInfo);

    void onRequestPinEntry(EmvTransController controller, EmvTransInfo transInfo);

    void onRequestOnline(EmvTransController controller, EmvTransInfo transInfo);

    void onEmvFinished(boolean success, EmvTransInfo transInfo);

    void onFallback(EmvTransInfo transInfo);

    void onError(EmvTransController controller, Exception e);
}
