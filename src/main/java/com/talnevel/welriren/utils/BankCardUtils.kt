/*
 * Helpers for bank cards: last four digits and a masked form of a number, a Luhn-based number
 * check, and a short bank name found in paired string resources. It also picks a card background
 * drawable from keywords in the bank name.
 */
package com.talnevel.welriren.utils

import com.talnevel.welriren.R
import com.talnevel.welriren.global.WelriRenApplication

object BankCardUtils {

    /**
     * 获取卡号后四位
     *
     * @param cardNumber 卡号
     * @return 卡号后四位
     */
    fun lastFourDigits(cardNumber: String?): String {
        // A number shorter than four characters is returned whole, since the start index is kept
        // at zero or above. For example, "6222021234567890" gives "7890".
        cardNumber?.apply {
            return substring(maxOf(length - 4, 0)) ?: ""
        }
        // A null number gives an empty string.
        return ""
    }

    /**
     * 银行卡号校验：15 到 19 位数字，且末位是其余各位的 Luhn 校验位
     */
    fun isValidBankCard(cardNumber: String): Boolean {
        if (!cardNumber.matches(Regex("\\d{15,19}"))) return false
        // Reversing the number puts the check digit at index 0, so the odd indexes are every
        // second digit going left. Each of those is doubled, and 9 is taken off any result above
        // 9, so 8 becomes 16 and then 7.
        val sum = cardNumber.reversed().mapIndexed { i, c ->
            val digit = c - '0'
            if (i % 2 == 1) (digit * 2).let { if (it > 9) it - 9 else it } else digit
        }.sum()
        // A total of 60 passes; a total of 61 fails.
        return sum % 10 == 0
    }

    /**
     * 卡号脱敏显示
     *
     * @param cardNumber 卡号
     * @return 脱敏后的卡号
     */
    fun maskCardNumber(cardNumber: String?): String {
        cardNumber ?: return ""
        // "6222021234567890" gives "**** 7890", and a short number such as "12" gives "**** 12".
        return "**** ${lastFourDigits(cardNumber)}"
    }

    /**
     * 获取银行卡简称
     * @param bankName 银行卡全称
     * @return 银行卡简称，不匹配时返回全称
     */
    fun getShortBankName(bankName: String?): String {
        bankName ?: return ""
        val shortName = WelriRenApplication.getInstance().getResources().getStringArray(R.array.ShortName)
        val fullName = WelriRenApplication.getInstance().getResources().getStringArray(R.array.FullName)
        // The two arrays are paired by position. The loop uses ShortName's length, so FullName
        // needs at least as many entries. Only an exact match counts, and the first one wins.
        for (i in shortName.indices) {
            if (bankName == fullName[i]) {
                return shortName[i]
            }
        }
        return bankName
    }

    /**
     * 根据银行卡全称获取对应颜色
     *
     * @param bankName 银行卡全称
     */
    fun getBankCardColor(bankName: String): Int {
        var color = R.drawable.bg_card_blue
        // The checks run top to bottom, so a name that fits several groups gets the first group's
        // drawable. A name that fits no group keeps the blue default.
        if (bankName.contains("浦发") || bankName.contains("中国建设") || bankName.contains("交通") ||
                bankName.contains("民生") || bankName.contains("上海银行") || bankName.contains("兴业") ||
                bankName.contains("花旗") || bankName.contains("发展") || bankName.contains("上海")) {
            color = R.drawable.bg_card_blue
        } else if (bankName.contains("平安") || bankName.contains("渣打") || bankName.contains("邮政") ||
                bankName.contains("农业")) {
            color = R.drawable.bg_card_green
        } else if (bankName.contains("招商") || bankName.contains("中信") ||
                bankName.contains("工商") || bankName.contains("中国银行") ||
                bankName.contains("华夏") || bankName.contains("北京") ||
                bankName.contains("广发") || bankName.contains("光大") ||
                bankName.contains("上海农商")) {
            color = R.drawable.bg_card_red
        }
        return color
    }
}
