/*
 * Stateless singleton of helpers for amounts, card numbers and text fields. It parses text to a
 * double with a 0.0 fallback, fixes amounts to two decimals in three different ways (truncation,
 * rounding away from zero, DecimalFormat), masks card numbers, strips whitespace and attaches a
 * digit-grouping watcher to an EditText. The methods share no state and each works only on its
 * argument.
 */
package com.talnevel.welriren.utils;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.widget.EditText;

import com.h.a.Logger;

import kotlin.text.StringsKt;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public final class AddressHelper {

    /**
     * The private constructor keeps this the only instance.
     */
    public final static AddressHelper instance = new AddressHelper();

    private AddressHelper() {
    }

    public final boolean isEmpty(CharSequence text) {

        // True for null or zero length; anyEmpty relies on this for each argument.
        return TextUtils.isEmpty(text);
    }

    @SuppressLint("DefaultLocale")
    public final double toDoubleSafe(String input) {

        // Null, empty or unparseable input all give 0.0; on a parse failure the message is logged
        // first.
        if (input == null || "".equals(input)) {
            return 0.0;
        }

        try {
            return Double.parseDouble(input);
        } catch(Exception ex) {
            Logger.d("toDouble", ex.getMessage() + "Exception");
            return 0.0;
        }
    }

    /**
     * 保留两位小数（直接截断），不足两位补0
     */
    public final String formatPrice(double price) {

        String temp = Double.toString(price);
        if (temp == null || "".equals(temp)) {
               return "";
        }

        String residentStr = temp;
        if (temp.contains(".")) {
            // The digit count after the dot decides the branch: 3.14159 gives "3.14159", dot at 1,
            // 7 - 1 = 6 > 2, so it cuts to index 4, giving "3.14" with no rounding; 2.5 gives
            // "2.5", 3 - 1 = 2, so it becomes "2.50".
            if (temp.length() - temp.indexOf(".") > 2) {
                residentStr = temp.substring(0, temp.indexOf(".") + 3);
            } else if (temp.length() - temp.indexOf(".") == 2) {
                residentStr = temp + "0";
            } else {
                residentStr = temp + "00";
            }

        } else{
            residentStr = residentStr + ".00";
        }

        return residentStr;

    }

    /**
     * 卡号掩码
     */
    public final String maskCardNo(String cardNo) {

        if (cardNo == null || "".equals(cardNo)) {
            return "";
        }

        int length = cardNo.length();
        // Numbers under 10 characters come back unmasked. Longer ones keep the first six and last
        // four around a fixed six asterisks, whatever the middle length: 6222021234567890123 gives
        // 622202******0123.
        if (length < 10) {
            return cardNo;
        }
        String start = cardNo.substring(0, 6);
        String end = cardNo.substring(length - 4, length);;
        return start + "******" + end;
    }

    /**
     * 添加格式化分割空格符
     */
    public final void addBankCardFormatter(EditText mEditText) {

        // The watcher holds this EditText so it can rewrite its text and cursor after each edit.
        mEditText.addTextChangedListener(new BankCardTextWatcher(mEditText));
    }

    
    /**
     * 保留两位小数（ROUND_UP 进位），eg 100 -> 100.00
     */
    public final String roundUpAmount(String text) {

        if (TextUtils.isEmpty(text)) {
            return "0.00";
        }

        // Non-numeric text makes the BigDecimal constructor throw NumberFormatException, which is
        // not caught here.
        BigDecimal b = new BigDecimal(text);

        // ROUND_UP rounds away from zero: 1.231 gives 1.24, -1.231 gives -1.24, and 100 gives
        // 100.00.
        return b.setScale(2, BigDecimal.ROUND_UP).toString();
    }

    /**
     * 格式化“0.00” 位数， eg 100 -> 100.00
     */
    public final String formatAmount(String text) {

        if (TextUtils.isEmpty(text)) {
            return "0.00";
        }

        DecimalFormat df = new DecimalFormat("0.00");   //设置保留位数
        String amountStr = "0.00";

        try {
            // Unparseable text throws inside the try, so the preset "0.00" is returned. For
            // example, 1.5 gives "1.50".
            amountStr = df.format(text != null ? Double.valueOf(Double.parseDouble(text)) : null);
        } catch (Exception e) {

        }

        return amountStr;
    }

    /**
     * Stops at the first null or empty argument. With no arguments it returns false.
     */
    public final boolean anyEmpty(String ... strings) {

        for (String string : strings) {
            if (isEmpty(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 去掉首尾空白并移除所有空白字符
     */
    public final String removeWhitespace(String string) {

        // Trimming and then removing every \s character turns " 6222 0212 34 " into "6222021234".
        return StringsKt.trim(string).toString().replaceAll("\\s", "");
    }

}
