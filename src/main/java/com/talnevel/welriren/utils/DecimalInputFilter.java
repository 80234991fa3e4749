/*
 * An InputFilter for an amount field. For each edit it builds the text the field would hold and
 * refuses the edit when too many digits follow the first '.'. setDecimalDigits returns the filter,
 * so it can be chained where the filter is created.
 */
package com.talnevel.welriren.utils;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Keeps an amount field to at most the set number of digits after its decimal point: an edit
 * that would give more is refused.
 */
public class DecimalInputFilter implements InputFilter {
    private int decimalDigits = 2;

    public DecimalInputFilter setDecimalDigits(int decimalDigits) {
        this.decimalDigits = decimalDigits;
        return this;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        // Builds the text as it would be after the edit: the part before the replaced range, then
        // the new characters, then the rest of the old text.
        String result = dest.subSequence(0, dstart).toString() + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());
        int point = result.indexOf('.');
        // With 2 decimal digits, typing "4" after "12.3" gives "12.34": length 5, point at 2, 2
        // digits after, so it is allowed. A further "5" gives 3 digits after, so it is refused.
        if (point >= 0 && result.length() - point - 1 > decimalDigits) {
            // Returning the replaced old text leaves the field unchanged. The null below accepts
            // the edit as typed.
            return dest.subSequence(dstart, dend);
        }
        return null;
    }
}
