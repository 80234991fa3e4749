/*
 * Carries a bill's detail response as nullable strings. Gson matches each property to its
 * upper-case JSON key through SerializedName, so a key missing from the response leaves that
 * property null.
 */
package com.talnevel.welriren.data.response

import com.google.gson.annotations.SerializedName

data class BillDetail(
        @SerializedName("TRADEAMOUNT") val tradeAmount: String?,
        @SerializedName("MESSAGE") val msg: String?,
        @SerializedName("PAYAMOUNT") val payAmount: String?,
        @SerializedName("TRADEBANKNAME") val bankName: String?,
        @SerializedName("TRADEFEE") val tradeFee: String?,
        @SerializedName("TRADETYPE") val tradeType: String?,
        @SerializedName("TRADECARD") val tradeCard: String?,
        @SerializedName("INSFEE") val insFee: String?,
        @SerializedName("CARDNO") val cardNo: String?,
        @SerializedName("FEE") val fee: String?,
        @SerializedName("TRAFFICTRADE") val haveServiceFee: String?,
        @SerializedName("TRAFFICAMOUNT") val serviceFee: String?,
        @SerializedName("DEDUCTREMARK") val deductRemark: String?,
        @SerializedName("DEDUCTTRADEFEE") val deductTradeFee: String?,
        @SerializedName("DEDUCTSINGLEFEE") val deductSingleFee: String?,
        @SerializedName("DEPOSITAMOUNT") val depositAmount: String?
)
