/*
 * Consumes the first back-key event so the retry dialog can't be dismissed with back; other keys
 * get default handling.
 */
package com.cylalix.adi;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    BackKeyListener() {}
    
    @Override
    public boolean onKey(DialogInterface paramDialogInterface, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
          return true;
        }
        return false;
      }
}
