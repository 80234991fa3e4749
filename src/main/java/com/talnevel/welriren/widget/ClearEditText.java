/*
 * An EditText that shows a clear icon in its right compound-drawable slot while it has text, and
 * empties the text when that icon is tapped. It registers itself as its own focus and text
 * listener. Focus changes and text changes both go through setClearIconVisible, which swaps only
 * the right slot and keeps the other three drawables.
 */
package com.talnevel.welriren.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatEditText;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.talnevel.welriren.R;

public class ClearEditText extends AppCompatEditText implements TextWatcher, View.OnFocusChangeListener {

    /**
     * 右侧CompoundDrawables[2] 的清理图标
     */
    private Drawable clearIcon;


    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        //CompoundDrawables[右侧]
        clearIcon = getCompoundDrawables()[2];
        // An icon set as the right drawable in the layout is used, otherwise the selector drawable
        // is loaded; bounds are set afterwards because setCompoundDrawables draws with the
        // drawable's own bounds, and an icon without bounds would not show.
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.selector_btn_close);
        }

        //设置显示的大小
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        //默认清理图标隐藏
        setClearIconVisible(false);

        //焦点改变监听
        setOnFocusChangeListener(this);

        //文本改变监听
        addTextChangedListener(this);
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only acts while the icon is showing, so a tap on that spot does nothing when it is
        // hidden. The hit zone is a strip of full height: with width 300, right padding 10 and a
        // 40 px icon, an ACTION_UP with x strictly between 250 and 290 clears the text.
        if (getCompoundDrawables()[2] != null) {
            boolean tappedX = false;
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (event.getX() > getWidth() - getPaddingRight() - clearIcon.getIntrinsicWidth()
                        && event.getX() < getWidth() - getPaddingRight()) {
                    tappedX = true;
                }
                if (tappedX) {
                    // Clearing fires onTextChanged with empty text, which hides the icon again.
                    setText("");
                }
            }
        }
        // Always passed on, so normal cursor and focus handling still happens.
        return super.onTouchEvent(event);
    }

    /**
     * Gaining focus shows the icon only if text is already there, and losing focus always hides
     * it; a focus listener set later by a caller replaces this one, and the icon then stops
     * reacting to focus.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }
    }

    /**
     * 设置清理图标的显示与隐藏
     */
    protected void setClearIconVisible(boolean visible) {
        // Passing null for the right slot removes the icon; the left, top and bottom drawables are
        // read back and kept.
        Drawable right = visible ? clearIcon : null;
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1], right, getCompoundDrawables()[3]);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Shows the icon for any non-empty text, including text set from code while the field has
        // no focus.
        setClearIconVisible(s.length() > 0);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
