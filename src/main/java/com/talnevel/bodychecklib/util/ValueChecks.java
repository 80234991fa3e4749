package com.talnevel.bodychecklib.util;

import android.annotation.SuppressLint;

/**
 * 提供验证各种类型值的静态方法集合。
 * 包括字符串有效性验证和位操作功能。
 *
 */
@SuppressLint("DefaultLocale")
public class ValueChecks {
    
    /**
     * 检查字符串是否有效（非空且非被视为空的特殊值）。
     * 有效字符串指的是非空、非被标记为null或undefined的字符串。
     *
     * @param value 需要检查的字符串
     * @return 如果字符串有效返回false，否则返回true
     */
    public static boolean isEmptyString(String value) {
        if (value == null) {
            return true;
        }
        if (value.isEmpty()) {
            return true;
        }
        // 检查特殊的空值表示
        if ("".equals(value) || " ".equals(value) || value.equals("undefined") || value.equals("null")) {
            return true;
        }
        return false;
    }
    
    /**
     * 检查整数中特定位是否被设置为1。
     *
     * @param data 要检查的整数
     * @param pos  要检查的位位置
     * @return 如果位已设置返回true，否则返回false
     */
    public static boolean isBitSet(int data, int pos) {
        // The shift binds tighter than &, so this reads (data >> pos) & 1. Java masks pos to its
        // low 5 bits, so pos 32 reads bit 0.
        return (data >> pos & 1) != 0;
    }
}
