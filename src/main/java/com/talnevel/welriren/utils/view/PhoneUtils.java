package com.talnevel.welriren.utils.view;

public final class PhoneUtils {


    /**
     * An empty string returns true; Character.isDigit also accepts non-ASCII digits such as
     * Arabic-Indic ones.
     */
    public static final boolean isAllDigits(String str) {
        CharSequence $this$all$iv = str;

        for(int i = 0; i < $this$all$iv.length(); ++i) {
            char it = $this$all$iv.charAt(i);
            boolean isDigit = Character.isDigit(it);
            if (!isDigit) {
                return false;
            }
        }

        return true;
    }



}
