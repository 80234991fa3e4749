/*
 * Plain holder of a shop's freeze, unfreeze and balance amounts and timestamps, all as nullable
 * strings.
 */
package com.talnevel.welriren.data.response

data class UnfreezeInfo(
        var shopNo:String?,
        var actualFreezeAmt:String?,
        var createTimeStr:String?,
        var freezeAmt:String?,
        var balance:String?,
        var unfreezeAmt:String?,
        var updateTime:String?
)
