/*
 * Edit text that formats its own input according to a type string taken from the custom Type
 * attribute or set through setType. A non-empty type attaches a FormatTextWatcher, which limits
 * the input and groups the digits with spaces.
 */
package com.talnevel.utilslib.widget.formatEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;

import com.talnevel.welriren.R;

/**
 * Formatting EditText
 */
public class FormatEditText extends AppCompatEditText {
    private String type;

    public FormatEditText(Context context) {
        this(context, null);
    }

    public FormatEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The one-argument constructor reaches this point with null attrs.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.FormatEditText);

        //Get custom parameters
        if (t != null) {
            type = t.getString(R.styleable.FormatEditText_Type);
        }
        if(type != null && !type.isEmpty()){
            addTextChangedListener(new FormatTextWatcher(type, this));
        }
    }

    /**
     * Unlike the two-argument constructor, this one does not read the Type attribute, so no
     * formatting watcher is attached until setType is called.
     */
    public FormatEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
        if(type != null && !type.isEmpty()){
            addTextChangedListener(new FormatTextWatcher(type, this));
        }
    }
}
