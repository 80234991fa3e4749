/*
 * Mutable row model that pairs a name and deposit with a selection flag.
 */
package com.talnevel.welriren.data.response

data class TerminalActivityInfo(
        var name:String? = null,
        var depositName:String? = null,
        var depositPrice:String? = null,
        var selected:Boolean = false
)
