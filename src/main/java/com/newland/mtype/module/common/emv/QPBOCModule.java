/*
 * Starts a contactless transaction and returns its EmvTransInfo. The short form takes only the
 * amount and wait time. The long form adds transType, authFlag and genAc.
 */
package com.newland.mtype.module.common.emv;

import com.newland.mtype.Module;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * Quick-pass (contactless) transactions.
 */
public interface QPBOCModule extends Module {

    EmvTransInfo startQPBOC(int transType, int authFlag, BigDecimal amt, long timeout, TimeUnit timeunit, boolean genAc);

    EmvTransInfo startQPBOC(BigDecimal amt, long timeout, TimeUnit unit);
}
