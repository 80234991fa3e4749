/*
 * TextWatcher that regroups an EditText's contents into blocks of four characters separated by
 * single spaces as the user types. beforeTextChanged records the old length and space count.
 * onTextChanged copies the new text into the buffer and decides whether to reformat.
 * afterTextChanged strips the spaces, reinserts them, writes the text back and moves the cursor
 * past any added spaces. The formatPending flag also makes the nested callbacks from its own
 * setText do nothing.
 */
package com.talnevel.welriren.utils;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * 银行卡号输入时每四位插入一个空格
 */
public final class BankCardTextWatcher implements TextWatcher {
    private int beforeLength;
    private int afterLength;
    /**
     * Set by onTextChanged and consumed by afterTextChanged. A change that arrives while it is
     * already true clears it instead.
     */
    private boolean formatPending;
    /**
     * Spaces in the text before the edit, compared later with the spaces inserted to shift the
     * cursor.
     */
    private int spaceCount;
    private char[] charBuffer;
    private final StringBuffer buffer;
    private int cursorPos;

    final EditText editText;

    BankCardTextWatcher(EditText mEditText) {
        this.editText = mEditText;
        buffer = new StringBuffer();

    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        this.beforeLength = s.length();
        if (this.buffer.length() > 0) {
            // Clearing first leaves only the latest text in the buffer.
            this.buffer.delete(0, this.buffer.length());
        }

        this.spaceCount = 0;
        int i = 0;

        for(int length = s.length(); i < length; ++i) {
            // 32 is the space character.
            if (s.charAt(i) == 32) {
                ++this.spaceCount;
            }
        }

    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {

        this.afterLength = s.length();
        this.buffer.append(s.toString());
        // Reformat only when the length changed and exceeds 3. Typing a fifth digit after "1234"
        // gives length 5, not 4, so the flag is set.
        if (this.afterLength != this.beforeLength && this.afterLength > 3 && !
                this.formatPending) {
            this.formatPending = true;
        } else {
            this.formatPending = false;
        }

    }

    public void afterTextChanged(Editable s) {
        if (this.formatPending) {
            this.cursorPos = this.editText.getSelectionEnd();

            int newSpaceCount;
            int i = 0;
            // The index advances only when nothing was removed, so runs of adjacent spaces are all
            // deleted.
            while (i < this.buffer.length()) {
                if (this.buffer.charAt(i) == 32) {
                    this.buffer.deleteCharAt(i);
                } else {
                    ++i;
                }
            }

            newSpaceCount = 0;

            for(i = 0; i < this.buffer.length(); ++i) {
                // Checks run on the growing buffer, so each insert shifts later digits. For
                // "12345678", a space goes in at 4 and "5678" becomes 5 to 8, giving "1234 5678".
                // Positions 9, 14 and 19 mark the next boundaries, so at most four spaces are
                // added.
                if (i != 4 && i != 9 && i != 14 && i != 19) {
                } else {
                    this.buffer.insert(i, ' ');
                    ++newSpaceCount;
                }
            }

            if (newSpaceCount > this.spaceCount) {
                // The cursor moves right only by the net spaces added; it never moves left here.
                this.cursorPos += newSpaceCount - this.spaceCount;
            }

            this.charBuffer = new char[this.buffer.length()];
            this.buffer.getChars(0, this.buffer.length(), this.charBuffer, 0);
            String formatted = this.buffer.toString();
            // setText fires this watcher again. The nested onTextChanged sees formatPending true
            // and clears it, so the nested afterTextChanged skips formatting.
            this.editText.setText(formatted);
            Editable txt = this.editText.getText();
            // Keeps the cursor within 0 to the text length before placing it.
            if (this.cursorPos > txt.length()) {
                this.cursorPos = txt.length();
            } else if (this.cursorPos < 0) {
                this.cursorPos = 0;
            }

            Selection.setSelection(txt, this.cursorPos);
            this.formatPending = false;
        }

    }

}
