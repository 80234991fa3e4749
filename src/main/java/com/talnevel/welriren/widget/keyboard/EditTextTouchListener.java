package com.talnevel.welriren.widget.keyboard;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

public class EditTextTouchListener implements View.OnTouchListener {

    private SecureKeyboard keyboardManager;
    private int inputType = 1;
    private int inputMode = -1;

    public EditTextTouchListener(SecureKeyboard keyboardManager, int inputType, int inputMode) {
        this.keyboardManager = keyboardManager;
        this.inputType = inputType;
        this.inputMode = inputMode;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Touching a different EditText while another is current switches the keyboard to that
            // field; touching the current field shows it again, which showFor skips while it is
            // already showing with the same type.
            if (keyboardManager != null && keyboardManager.getEditText() != null && v.getId() != keyboardManager.getEditText().getId()) {// 自定义键盘已经显示
                // The cast assumes this listener is attached only to EditText views.
                keyboardManager.showFor((EditText) v, inputType, inputMode);
            } else if (keyboardManager != null && keyboardManager.getEditText() == null) {
                keyboardManager.showFor((EditText) v, inputType, inputMode);
            } else if (keyboardManager != null) {
                keyboardManager.showFor((EditText) v, inputType, inputMode);
            }
        }
        // Returning false lets the EditText still handle the touch itself, for example for focus
        // and cursor placement.
        return false;
    }

}
