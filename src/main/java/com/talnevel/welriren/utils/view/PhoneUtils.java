/*
 * Checks whether every character of a string is a digit.
 */
package com.talnevel.welriren.utils.view;

public final class PhoneUtils {


    public static final boolean isAllDigits(String str) {

        // An empty string returns true. Character.isDigit also accepts non-ASCII Unicode digits,
        // not only 0 to 9.
        for(int i = 0; i < str.length(); ++i) {
            char it = str.charAt(i);
            boolean isDigit = Character.isDigit(it);
            if (!isDigit) {
                return false;
            }
        }

        return true;
    }



}
