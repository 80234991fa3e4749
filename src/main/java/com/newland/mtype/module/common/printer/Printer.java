/*
 * Prints text bytes, scripts, strings or Bitmaps, each within a timeout. Byte and script prints
 * take a PrintContext for MAC checking and return a PrinterResult. Bitmap prints return nothing.
 * Line spacing, density, character set, font per literal type and scope, and paper feed are
 * separate calls. getStatus reports the printer state.
 */
package com.newland.mtype.module.common.printer;

import android.graphics.Bitmap;
import com.newland.mtype.Module;
import java.util.concurrent.TimeUnit;

/**
 * The device's printer.
 */
public interface Printer extends Module {

    void init();

    PrinterStatus getStatus();

    PrinterResult print(PrintContext printContext, byte[] textBytes, long timeout, TimeUnit unit);

    PrinterResult printByScript(PrintContext printContext, byte[] scriptBytes, long timeout, TimeUnit unit);

    PrinterResult checkThenPrint(PrintContext printContext, byte[] textBytes, long timeout, TimeUnit unit);

    PrinterResult print(String text, long timeout, TimeUnit unit);

    void print(int leftDistance, Bitmap bitmap, long timeout, TimeUnit unit);

    void print(Bitmap bitmap, long timeout, TimeUnit unit);

    void setLineSpace(int pixels);

    void setDensity(int density);

    void setWordStock(WordStockType wordStockType);

    void setFontType(LiteralType literalType, FontSettingScope scope, FontType fontType);

    void paperThrow(ThrowType throwType, int rangeSize);
}
