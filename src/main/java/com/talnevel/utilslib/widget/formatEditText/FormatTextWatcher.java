package com.talnevel.utilslib.widget.formatEditText;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Groups input with spaces as it is typed. Phone numbers become 3-4-4 ("123 4567 8901"), idCard
 * 6-4-4-4, and bankCard 4-4-4-4 with the rest after the fourth space.
 */
public class FormatTextWatcher implements TextWatcher {
    private String type;
    private EditText editText;
    private StringBuffer buffer;
    private int beforeLength = 0;  //Text length before changing
    private int afterLength = 0;    //Text length after changing
    private boolean insertingSpace = false;//whether the text has to be reformatted with spaces
    private int cursorPos = 0; //cursor position
    private int oldSpaceCount = 0; // Number of spaces in the old text

    public FormatTextWatcher(String type, EditText editText) {
        this.type = type;
        this.editText = editText;
        init();
    }

    private void init(){
        if(type == null || type.isEmpty()){
            return;
        }
        if(type.equals("phone")){
            // 11 digits plus 2 group spaces gives 13.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11+2)});//Limit input length
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);//Limit input type
        }else if(type.equals("idCard")){
            // 18 characters plus 3 group spaces gives 21.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18+3)});//Limit input length
        }else if(type.equals("bankCard")){
            // 19 digits plus 4 group spaces gives 23.
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(19+4)});//Limit input length
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);//Limit input type
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        //If the format type is empty, do not process
        if(type.isEmpty()){
            return;
        }
        // The buffer is created on the first change and then reused. It is cleared before every
        // change.
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        if(type.equals("phone") || type.equals("idCard") || type.equals("bankCard")){
            beforeLength = s.length();
            //Clear the old buffer
            if (buffer != null) {
                buffer.delete(0, buffer.length());
            }
            // Counts the spaces before the change so that afterTextChanged can move the cursor by
            // the number of spaces added.
            oldSpaceCount = 0;
            for(int i=0; i<s.length(); i++){
                if (s.charAt(i) == ' ') {
                    ++oldSpaceCount;
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        //If the format type is empty, do not process
        if(type.isEmpty()){
            return;
        }
        afterLength = s.length();
        // The buffer now holds the whole new text, because it was emptied in beforeTextChanged.
        buffer.append(s.toString());

        if(type.equals("phone")){
            //Skip reformatting if the length is unchanged, within the first group, or the change comes from reformatting itself
            if (afterLength == beforeLength || afterLength <= 3 || insertingSpace) {
                insertingSpace = false;
                return;
            } else {
                insertingSpace = true;
            }
        }else if(type.equals("idCard")){
            //Skip reformatting if the length is unchanged, within the first group, or the change comes from reformatting itself
            if (afterLength == beforeLength || afterLength <= 6 || insertingSpace) {
                insertingSpace = false;
                return;
            } else {
                insertingSpace = true;
            }
        }else if(type.equals("bankCard")){
            //Skip reformatting if the length is unchanged, within the first group, or the change comes from reformatting itself
            if (afterLength == beforeLength || afterLength <= 3 || insertingSpace) {
                insertingSpace = false;
                return;
            } else {
                insertingSpace = true;
            }
        }
    }

    @Override
    public void afterTextChanged(Editable editable) {
        //If the format type is empty, do not process
        if(type.isEmpty()){
            return;
        }
        if (insertingSpace) {
            // remember cursor position
            cursorPos = editText.getSelectionEnd();

            int newSpaceCount = 0;
            // Remove all existing spaces
            for (int i = 0; i < buffer.length(); i++) {
                if (buffer.charAt(i) == ' ') {
                    buffer.deleteCharAt(i);
                    i--;
                }
            }

            //Insert spaces between the groups and count them
            if(type.equals("phone")){
                // The buffer grows as spaces go in, so 8 is a position in the spaced text.
                // "12345678" becomes "123 4567 8", with the second space landing after the 8th
                // character.
                for (int i = 0; i < buffer.length(); i++) {
                    if (i == 3 || i == 8) {
                        buffer.insert(i, ' ');
                        ++newSpaceCount;
                    }
                }
            }else if(type.equals("idCard")){
                // Switch to text input once only the last character is left
                if(editText.length() == 20){
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                for (int i = 0; i < buffer.length(); i++) {
                    if (i == 6 ||i == 11 ||i == 16) {
                        buffer.insert(i, ' ');
                        ++newSpaceCount;
                    }
                }
            }else if(type.equals("bankCard")){
                for (int i = 0; i < buffer.length(); i++) {
                    if (i == 4 || i == 9||i == 14||i == 19) {
                        buffer.insert(i, ' ');
                        ++newSpaceCount;
                    }
                }
            }

            //Spaces were added, so move the cursor
            if (newSpaceCount > oldSpaceCount) {
                cursorPos += (newSpaceCount - oldSpaceCount);
            }
            String newString = buffer.toString();
            editText.setText(newString);
            Editable etable = editText.getText();
            // Keeps the cursor within the new text after the length changed.
            if (cursorPos > etable.length()) {
                cursorPos = etable.length();
            } else if (cursorPos < 0) {
                cursorPos = 0;
            }
            Selection.setSelection(etable, cursorPos);
            insertingSpace = false;
        }
    }
}
