/*
 * Describes one list item with an id, an optional title and an optional icon resource id.
 */
package com.talnevel.welriren.data.response

import android.support.annotation.IdRes

data class AppreciateListEntity(val id: Int = 0,
                                var title: String? = null,
                                @IdRes var icon: Int? = null)
