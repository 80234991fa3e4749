/*
 * Drives one EMV transaction. startEmv begins it. selectApplication, transferConfirm and
 * sendPinInputResult carry the application's answers, and cancelEmv stops it. getCardInfo and
 * getTransferInfo read the requested tags into data objects.
 */
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.Set;

/**
 * Drives one EMV transaction; the listener is called at each step.
 */
public interface EmvTransController {

    void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean fallbackAllowed);

    void startEmv(int transType, int entryMode, BigDecimal amount, boolean fallbackAllowd);

    void cancelEmv(boolean arg);

    void cancelEmv();

    void selectApplication(byte[] index);

    void transferConfirm(boolean isContinue);

    void sendPinInputResult(int status, byte[] pinBlock);

    EmvTransInfo secondIssuance(SecondIssuanceRequest request);

    EmvCardInfo getCardInfo(Set<Integer> tags);

    EmvTransInfo getTransferInfo(Set<Integer> tags);
}
