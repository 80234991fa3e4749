/*
 * Immutable value holder for three non-null strings, compared by all three.
 */
package com.talnevel.welriren.data.response

data class PushResponse(val type: String, val content: String, val amount: String)
