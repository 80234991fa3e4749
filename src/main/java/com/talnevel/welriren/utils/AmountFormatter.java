/*
 * Converts amount text in yuan into the forms requests need: two-decimal text, whole fen, and fen
 * padded to twelve digits. toPaddedFen builds on toFen. All three treat null or blank input as
 * zero and hand any other text to the BigDecimal constructor to parse.
 */
package com.talnevel.welriren.utils;

import java.math.BigDecimal;

public class AmountFormatter {

    public static String truncateTo2Decimals(String amount) {
        if (amount == null || amount.trim().equals("")) {
            return "0.00";
        }
        // ROUND_DOWN truncates toward zero: "12.349" gives "12.34"; blank input gives "0.00".
        return new BigDecimal(amount).setScale(2, BigDecimal.ROUND_DOWN).toString();
    }


    public static String toFen(String amount) {
        if (amount == null || amount.trim().equals("")) {
            return "0";
        }
        // Converts yuan to fen and drops any fraction of a fen: "12.34" gives "1234", "0.019"
        // gives "1".
        return "" + new BigDecimal(amount).multiply(new BigDecimal(100)).intValue();
    }


    /**
     * The fen value goes through toFen as text and is parsed back with Integer.parseInt before
     * %012d pads it.
     */
    public static String toPaddedFen(String amount) {
        if (amount == null || amount.trim().equals("")) {
            return "0";
        }
        // Pads with zeros to 12 digits: "12.34" gives "000000001234". Blank input gives a plain
        // "0".
        return String.format("%012d", Integer.parseInt(AmountFormatter.toFen(amount)));
    }

}
