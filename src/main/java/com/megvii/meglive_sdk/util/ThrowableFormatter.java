package com.megvii.meglive_sdk.util;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * A throwable as the text of its stack trace, for error messages.
 */
public final class ThrowableFormatter {

    private ThrowableFormatter() {
    }

    public static String format(Throwable throwable) {
        StringWriter out = new StringWriter();
        throwable.printStackTrace(new PrintWriter(out));
        return out.toString();
    }
}
