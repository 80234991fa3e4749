/*
 * Static validators for user input: a Chinese ID card format check that returns numeric error
 * codes, two checks for mobile numbers, and regex checks for bank cards, Chinese names and
 * passwords. Every regex check goes through matchesPattern, which compiles the pattern on each
 * call and needs the whole input to match. isSequentialPassword checks digit steps by hand and
 * uses no regex.
 */
package com.talnevel.welriren.utils

import java.util.regex.Pattern

object PasswordChecker {

    //6位相同数字，如：111111
    private val repeatedDigitPattern = "([\\d])\\1{5}"
    //字母或数字   6~10位
    private val alphanumericPattern = "^[a-zA-Z0-9]{6,10}$"
    //纯数字   6~10位
    private val digitPattern = "^[0-9]{6,10}$"
    //纯字母   6~10位
    private val letterPattern = "^[a-zA-Z]{6,10}$"

    private val identifierPattern = "^[a-zA-Z][a-zA-Z0-9_]*$"

    private val emailPattern = "^(\\w)+(\\.\\w+)*@(\\w)+((\\.\\w{2,3}){1,3})$"

    private val mixedCharsPattern = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*"

    private val signedDigitsPattern = "^[+]?(\\d+)$"

    private val urlPattern = "(http://|ftp://|https://|www){0,1}[^\u4e00-\u9fa5\\s]*?\\.(com|net|cn|me|tw|fr)[^\u4e00-\u9fa5\\s]*"
    /**
     * 中文汉字
     */
    private val chineseNamePattern = "^[\\u4e00-\\u9fa5]+(·[\\u4e00-\\u9fa5]+)*$"
    /**
     * 银行卡
     */
    private val bankCardPattern = "^\\d{16,19}$|^\\d{6}[- ]\\d{10,13}$|^\\d{4}[- ]\\d{4}[- ]\\d{4}[- ]\\d{4,7}$"

    /**
     * 效验身份证格式
     * 返回 1：为空或长度不是18位
     * 返回 2：前17位不全是数字
     * 返回 3：末位不是数字或X
     * 返回 4：年份不在1900~2100之间
     * 返回 5：月份不合法
     * 返回 6：日期不合法
     * 返回 0：格式正确
     */
    fun validateIdCard(idcard : String?): Int {
        // Null and empty input return 1, the same code as a wrong length.
        if (idcard.isNullOrEmpty()){
            return 1
        }
        //通过长度确定
        if (idcard == null || idcard.length != 18) {
            return 1
        }
        //验证位数
        for (i in 0..16){
            // Requiring digits at positions 0 to 16 means the year, month and day substrings below
            // always parse with toInt.
            if (idcard[i] !in '0'..'9') return 2
        }
        //验证末尾
        if (idcard[17] != 'x' && idcard[17] != 'X' && idcard[17] !in '0'..'9') {
            return 3
        }
        //验证年月日
        val year = idcard.substring(6, 10).toInt()
        // Positions 6 to 9 hold the year. Example: "110101199003071234" gives year 1990, month 3
        // and day 7; 1990 is not a leap year and March allows 1 to 31 days, so the method returns
        // 0.
        if (year < 1900 || year > 2100) {
            return 4
        }
        val month = idcard.substring(10, 12).toInt()
        if (month < 1 || month > 12) {
            return 5
        }
        val day = idcard.substring(12, 14).toInt()
        when {
            // Leap years are divisible by 4 but not by 100, or divisible by 400. So 2000-02-29
            // passes, while 1900-02-29 falls to the 28-day branch and returns 6.
            year%4 == 0 && year%100 != 0 || year%400 == 0 -> {
                when {
                    2 == month -> if (day < 1 || day > 29) return 6
                    month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12 ->
                        if (day < 1 || day > 31) return 6
                    else -> if (day < 1 || day > 30) return 6
                }
            }
            month == 2 -> if (day < 1 || day > 28) return 6
            month == 1 || month == 3 || month == 5 || month == 7 || month == 8 || month == 10 || month == 12 ->
                if (day < 1 || day > 31) return 6
            else -> if (day < 1 || day > 30) return 6
        }
        return 0
    }

    /**
     * 匹配银行卡
     */
    fun isBankCardNumber(bankCardNo: String?): Boolean {
        return isBankCard(bankCardNo)
    }

    /**
     * 判断是否是1开头的11位手机号
     */
    fun isChinaMobile(account: String?): Boolean {
        // isNullOrBlank short-circuits first, so account!! is reached only for a non-null value of
        // length 11.
        if (account.isNullOrBlank() || account != null && account.length != 11 || account!![0] != '1') {
            return false
        }
        // Char.isDigit also accepts Unicode decimal digits outside 0 to 9.
        return account.all { it.isDigit() }
    }

    /**
     * 判断是否是手机号
     * 手机号为1开头的11位数字
     * @return 是否是手机号
     */
    fun isValidMobile(account: String?): Boolean {
        // For any non-null input it accepts the same strings as isChinaMobile: 11 characters, a
        // leading '1' and all digits.
        if(null == account || "" == account){
            return false
        }
        if(account.length != 11){
            return false
        }
        if(account[0] != '1'){
            return false
        }
        var flag: Boolean
        var i: Int = account.length
        // The pre-decrement starts the scan at the last index and stops after index 0.
        while (--i >= 0) {
            flag = account[i].isDigit()
            if (!flag) {
                return false
            }
        }
        return true
    }

    private fun matchesPattern(pattern: String?, account: String?): Boolean {
        return if (account==null || pattern==null)
            false
        else {
            val matcher =  Pattern.compile(pattern).matcher(account)
            // matches() needs the entire string to fit the pattern, not just a substring.
            matcher.matches()
        }
    }

    /**
     * 字母加数字
     */
    fun isAlphanumeric(account: String?): Boolean {
        return matchesPattern(alphanumericPattern, account)
    }

    /**
     * 中文汉字
     */
    fun isChineseName(account: String?): Boolean {
        return matchesPattern(chineseNamePattern, account)
    }

    /**
     * 纯数字或字母
     */
    fun isDigitOrLetter(account: String?): Boolean {
        // Accepts 6 to 10 characters that are all digits or all letters. "abc123" is false, and
        // "123456" and "abcdef" are true.
        return matchesPattern(digitPattern, account) || matchesPattern(letterPattern, account)
    }

    /**
     * 匹配银行卡
     * 判断是否是银行卡
     */
    fun isBankCard(account: String?): Boolean {
        // Accepts 16 to 19 plain digits, or 6 digits plus a separator plus 10 to 13 digits, or
        // four groups joined by '-' or ' ', such as "6222 0200 1234 5678".
        return matchesPattern(bankCardPattern, account)
    }

    /**
     * 判断是否为6位相同数字
     */
    fun hasRepeatedDigits(account: String): Boolean {
        // With a full match, the input must be exactly six identical digits: "111111" is true and
        // "1111112" is false.
        return matchesPattern(repeatedDigitPattern, account)
    }

    /**
     * 判断是否是连续密码
     * 如设置123456
     */
    fun isSequentialPassword(pwd: String): Boolean {
        // Example: "123456" gives the pairs 12, 23, 34, 45 and 56, so addCount reaches 5 and the
        // result is true; "654321" reaches descCount 5 the same way.
        var addCount = 0
        var descCount = 0
        // Adjacent digits are compared from the start. The loop stops at the first pair that is
        // not two digits differing by ±1.
        for (i in 0..pwd.length-2) {
            val substring = pwd.substring(i, i + 2)
            // A non-digit character makes toIntOrNull return null and ends the scan, keeping the
            // counts made so far.
            val one = substring.substring(0, substring.length - 1).toIntOrNull() ?: break
            val two = substring.substring(1, substring.length).toIntOrNull() ?: break
            if (two - one == 1) {
                addCount ++
            }else if (two - one == -1) {
                descCount ++
            }else{
                break
            }
        }
        // Needs exactly five steps in one direction, so "1234567" (six steps) returns false, and
        // so does "12345" (four steps).
        return addCount == 5 || descCount == 5
    }
}
