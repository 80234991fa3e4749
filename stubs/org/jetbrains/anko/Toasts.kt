/*
 * Stand-in for the unserved Anko library: toasts and bundles.
 */
package org.jetbrains.anko

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import org.jetbrains.anko.internals.AnkoInternals

fun Context.toast(message: CharSequence): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

fun Context.toast(message: Int): Toast = Toast.makeText(this, message, Toast.LENGTH_SHORT).apply { show() }

/**
 * Unlike Anko, arrays here are stored as Serializable values.
 */
fun bundleOf(vararg params: Pair<String, Any?>): Bundle {
    val intent = android.content.Intent()
    AnkoInternals.fillIntentArguments(intent, params)
    return intent.extras ?: Bundle()
}
