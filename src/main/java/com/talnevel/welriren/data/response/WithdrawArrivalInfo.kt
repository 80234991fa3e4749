/*
 * Plain holder for one trade record's amount, fee, discount rate, cashback, arrival and remark,
 * all as nullable strings with no defaults.
 */
package com.talnevel.welriren.data.response

data class WithdrawArrivalInfo(
        var arrival:String?,
        var cashbackAmount:String?,
        var cashbackType:String?,
        var createDateStr:String?,
        var discountRate:String?,
        var tradeAmount:String?,
        var tradeFee:String?,
        var tradeNo:String?,
        var remark:String?
)
