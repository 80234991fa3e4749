/*
 * Turns an integer wheel value into a label by padding the value to at least two digits and
 * inserting it into a one-slot pattern chosen by the unit code. format builds the padded text and
 * asks unitSuffix for the pattern, so the output depends only on the two fields set in the
 * constructor.
 */
package com.talnevel.welriren.widget.wheel.formatter;

import com.talnevel.welriren.widget.wheel.Formattable;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.StringCompanionObject;

import java.util.Arrays;
import java.util.Locale;

/**
 * Formats a wheel value as a two-digit number followed by a date/time unit suffix.
 */
public final class UnitFormatter implements Formattable {
    /**
     * Companion declares no members; it exists only as this static singleton.
     */
    public static final Companion Companion = new Companion((DefaultConstructorMarker) null);
    private Integer unit = Integer.valueOf(0);
    private int value;

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }

    public final int getValue() {
        return this.value;
    }

    @Override
    public String format() {
        StringCompanionObject stringCompanion = StringCompanionObject.INSTANCE;
        Locale locale = Locale.CHINA;
        Intrinsics.checkExpressionValueIsNotNull(locale, "Locale.CHINA");
        String unitSuffix = unitSuffix();
        Object[] args = new Object[1];
        StringBuilder sb = new StringBuilder();
        // Pads only values below 10, so 7 becomes "07", while 12 and 123 stay as they are; nothing
        // is cut down to two digits.
        sb.append(this.value < 10 ? "0" : "");
        sb.append(this.value);
        args[0] = sb.toString();
        // The pattern has a single %s slot. For an unknown unit the pattern is empty, and
        // String.format returns an empty string, ignoring the unused argument.
        String format = String.format(locale, unitSuffix, Arrays.copyOf(args, args.length));
        Intrinsics.checkExpressionValueIsNotNull(format, "java.lang.String.format(locale, format, *args)");
        return format;
    }

    /**
     * The int is boxed into the Integer field, so a unit set here is never null when unitSuffix
     * checks it.
     */
    public UnitFormatter(int unit, int value) {
        this.unit = Integer.valueOf(unit);
        this.value = value;
    }

    // 0 = year, 1 = month, 2 = day, 3 = hour, 4 = minute
    private final String unitSuffix() {
        Integer num = this.unit;
        String str = "";
        // The nested checks pick a pattern for codes 0 to 4. Any other code leaves str empty, so
        // unit 7 with value 5 formats as "".
        if (num == null || num.intValue() != 0) {
            if (num == null || num.intValue() != 1) {
                if (num == null || num.intValue() != 2) {
                    if (num == null || num.intValue() != 3) {
                        if (num != null && num.intValue() == 4) {
                            str = "%s分";
                        }
                    } else {
                        str = "%s时";
                    }
                } else {
                    str = "%s日";
                }
            } else {
                str = "%s月";
            }
        } else {
            str = "%s年";
        }
        return str;
    }
}
