package views

import android.view.View
import com.talnevel.welriren.utils.view.ViewUtils

/**
 * Shows the view, or hides it without keeping its space.
 */
fun View.setVisible(visible: Boolean) = if (visible) ViewUtils.show(this) else ViewUtils.hide(this)
