/*
 * Reads input from the keypad in two ways. The first is single key bytes, with or without a
 * timeout, or an InputStream. The second is prompted reads, which show a title and a first line,
 * take minLength and maxLength bounds, and report the outcome to a listener as a
 * KeyBoardReadingEvent. Amounts and numbers arrive as BigDecimal, and passwords and strings arrive
 * as String. cancelLastReading stops the reading in progress.
 */
package com.newland.mtype.module.common.keyboard;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.module.common.lcd.DispType;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

/**
 * The device's keypad.
 */
public interface KeyBoard extends Module {

    void cancelLastReading();

    InputStream getInputStream(long timeout);

    byte read();

    byte read(long timeout, TimeUnit timeUnit);

    void readAmt(DispType prefix, String title, String firstLine, int minLength, int maxLength, long timeout, TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener);

    void readNumber(DispType prefix, String title, String firstLine, int minLength, int maxLength, long timeout, TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<BigDecimal>> listener);

    void readPwd(DispType prefix, String title, String firstLine, int minLength, int maxLength, long timeout, TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<String>> listener);

    void readString(DispType prefix, String title, String firstLine, int minLength, int maxLength, long timeout, TimeUnit timeUnit, DeviceEventListener<KeyBoardReadingEvent<String>> listener);
}
