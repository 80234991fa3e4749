/*
 * Holds a shop's freeze record. Every field is a nullable string, so amounts and times stay as
 * text, not numbers or dates.
 */
package com.talnevel.welriren.data.response

data class FreezeInfo(
        /*实际冻结金额*/
        var actualFreezeAmt: String?,
        /*冻结时间*/
        var createTimeStr: String?,
        /*冻结金额*/
        var freezeAmt: String?,
        /*冻结原因*/
        var freezeReason: String?,
        /*余额*/
        var balance: String?,
        /*商户名称*/
        var shopName: String?,
        /*商户编号*/
        var shopNo: String?
)
