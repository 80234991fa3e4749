/*
 * Draws a fixed-length code entry as a row of cells in place of the EditText's usual rendering. It
 * paints a rounded border, dividers between passwordLength cells, and one dot per entered
 * character, or the characters themselves when showPwd is set. The constructor reads styled
 * attributes over resource defaults and sets up three paints. onTextChanged stores the trimmed
 * text and its length for onDraw and requests a redraw. Setters store the value, update the
 * matching paint where one exists, and invalidate.
 */
package com.talnevel.welriren.widget.keyboard;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.EditText;

import com.talnevel.welriren.R;

/**
 * 输入框
 */
public class InputView extends EditText {

    //边框的内边距
    private final int borderInset = 4;

    //分隔线的宽度
    private final int dividerWidth = 3;

    private Paint passwordPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Paints the visible characters in showPwd mode. It shares passwordColor with the dots and
     * copies the EditText's text size only once, in the constructor.
     */
    private TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);

    //
    // 边框的自定义属性(3个)
    //
    private int borderColor;
    private float borderWidth;
    private float borderRadius;

    //
    // 密码点的自定义属性(4个)
    //
    private int passwordLength;
    private int passwordColor;
    private float passwordWidth;
    private float passwordRadius;

    private boolean showPwd;
    /**
     * Trimmed copy of the current text, written by onTextChanged. onDraw reads its first
     * inputLength characters when showPwd is set.
     */
    private String inputText;

    //当前输入内容去除首尾空白后的长度
    private int inputLength;

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);

        //获取默认值
        Resources res = getResources();
        int defaultBorderColor = res.getColor(R.color.gray_line);
        float defaultBorderWidth = res.getDimension(R.dimen.default_ev_border_width);
        float defaultBorderRadius = res.getDimension(R.dimen.default_ev_border_radius);

        int defaultPasswordLength = res.getInteger(R.integer.default_ev_password_length);
        int defaultPasswordColor = res.getColor(R.color.default_ev_password_color);
        float defaultPasswordWidth = res.getDimension(R.dimen.default_ev_password_width);
        float defaultPasswordRadius = res.getDimension(R.dimen.default_ev_password_radius);

        //读取自定义属性
        TypedArray ta = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.InputView, 0, 0);
        // Attributes are read by index in R.styleable.InputView, each falling back to the resource
        // default read above. The finally block recycles the TypedArray even if a read throws.
        try {
            borderColor = ta.getColor(
                    0, defaultBorderColor);
            borderWidth = ta.getDimension(
                    2, defaultBorderWidth);
            borderRadius = ta.getDimension(
                    1, defaultBorderRadius);

            passwordLength = ta.getInt(
                    5, defaultPasswordLength);
            passwordColor = ta.getColor(
                    4, defaultPasswordColor);
            passwordWidth = ta.getDimension(
                    8, defaultPasswordWidth);
            passwordRadius = ta.getDimension(
                    6, defaultPasswordRadius);

            // Without the attribute the view starts in dot mode.
            showPwd = ta.getBoolean(3, false);

        } finally {
            ta.recycle();
        }

        //默认的画笔初始化
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);

        passwordPaint.setStrokeWidth(passwordWidth);
        passwordPaint.setStyle(Paint.Style.FILL);
        passwordPaint.setColor(passwordColor);

        textPaint.setColor(passwordColor);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTextSize(getTextSize());
        textPaint.setFakeBoldText(true);

    }

    /**
     * super.onDraw is never called, so only what is painted here appears, not the EditText's own
     * text or cursor. passwordLength must be above zero, because it divides integers below and
     * zero throws ArithmeticException.
     */
    @Override
    protected void onDraw(Canvas canvas) {

        // 获取View的长宽(等同于getWidth(), getHeight())
        final int maxX = this.getRight() - this.getLeft();
        final int maxY = this.getBottom() - this.getTop();

        // 绘制边框矩形
        final RectF rect = new RectF(0, 0, maxX, maxY);
        borderPaint.setColor(borderColor);
        canvas.drawRoundRect(rect, borderRadius, borderRadius, borderPaint);

        // borderPaint keeps its default fill style, so the outer rounded rect is solid
        // borderColor. This white rect, inset by borderInset (4) on each side, covers the middle
        // and leaves a 4-pixel ring as the visible border.
        final RectF inRect = new RectF(rect.left + borderInset, rect.top + borderInset,
                rect.right - borderInset, rect.bottom - borderInset);
        borderPaint.setColor(Color.WHITE);
        canvas.drawRoundRect(inRect, borderRadius, borderRadius, borderPaint);
        borderPaint.setColor(borderColor);
        // The stroke width switches to dividerWidth for the lines and stays that way after this
        // draw.
        borderPaint.setStrokeWidth(dividerWidth);
        // 绘制单元格分隔线
        for (int i = 1; i < passwordLength; i++) {
            // Integer arithmetic: with maxX 300 and passwordLength 6, dividers fall at x = 50,
            // 100, 150, 200 and 250.
            final float x = maxX * i / passwordLength;
            canvas.drawLine(x, 0, x, maxY, borderPaint);
        }

        // Half a cell, also by integer division: 300 / 6 / 2 = 25, so cell i is centred at 50 * i
        // + 25.
        final float offset = maxX / passwordLength / 2;
        final float y = maxY / 2;

        if (showPwd) {
            for (int i = 0; i < inputLength; i++) {
                // Shifts left by half the width of "1" so the glyph sits near the cell centre;
                // that single width is used for every character.
                int x = (int) (maxX * i / passwordLength + offset - textPaint.measureText("1") / 2);
                // ascent is negative, so subtracting half of descent + ascent lowers the baseline
                // until the glyph is vertically centred on y.
                int poxY = (int) (y - (textPaint.descent() + textPaint.ascent()) / 2);
                canvas.drawText(String.valueOf(inputText.charAt(i)), x, poxY, textPaint);
            }
        } else {
            // 密码模式 画点
            for (int i = 0; i < inputLength; i++) {
                final float x = maxX * i / passwordLength + offset;
                // Each dot is a filled circle whose radius is passwordWidth.
                canvas.drawCircle(x, y, passwordWidth, passwordPaint);
            }
        }
    }


    /**
     * 监听文本变化
     */
    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Leading and trailing whitespace is dropped before counting, so surrounding spaces never
        // fill a cell.
        inputLength = text.toString().trim().length();
        inputText = text.toString().trim();
        invalidate();
    }

    //
    // 以下是自定义属性的getter/setter方法
    //
    public int getBorderColor() {
        return borderColor;
    }

    /**
     * onDraw reapplies borderColor to the paint anyway, so this paint update holds only until the
     * next draw.
     */
    public void setBorderColor(int borderColor) {
        this.borderColor = borderColor;
        borderPaint.setColor(borderColor);
        invalidate();
    }

    public float getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(float borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        invalidate();
    }

    public float getBorderRadius() {
        return borderRadius;
    }

    /**
     * onDraw reads this directly for both rounded rects; no paint holds it.
     */
    public void setBorderRadius(float borderRadius) {
        this.borderRadius = borderRadius;
        invalidate();
    }

    public int getPasswordLength() {
        return passwordLength;
    }

    /**
     * Sets how many cells and dividers onDraw lays out; it must stay above zero.
     */
    public void setPasswordLength(int passwordLength) {
        this.passwordLength = passwordLength;
        invalidate();
    }

    public int getPasswordColor() {
        return passwordColor;
    }

    public void setPasswordColor(int passwordColor) {
        this.passwordColor = passwordColor;
        passwordPaint.setColor(passwordColor);
        invalidate();
    }

    public float getPasswordWidth() {
        return passwordWidth;
    }

    public void setPasswordWidth(float passwordWidth) {
        this.passwordWidth = passwordWidth;
        passwordPaint.setStrokeWidth(passwordWidth);
        invalidate();
    }

    public float getPasswordRadius() {
        return passwordRadius;
    }

    public void setPasswordRadius(float passwordRadius) {
        this.passwordRadius = passwordRadius;
        invalidate();
    }

    public void setShowPwd(boolean showPwd) {
        this.showPwd = showPwd;
        invalidate();
    }
}
