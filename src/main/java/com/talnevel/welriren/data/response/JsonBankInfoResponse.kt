/*
 * Mutable data holder for four non-null bank strings, with value equality.
 */
package com.talnevel.welriren.data.response

data class JsonBankInfoResponse(
    var bankCode: String,
    var bankNo: String,
    var bankName: String,
    var parentBankNo: String
)
