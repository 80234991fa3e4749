/*
 * Paints custom key backgrounds and labels on top of the standard keyboard drawing. It picks the
 * artwork by which of SecureKeyboard's three keyboards is current and by each key's first code.
 * onDraw first lets KeyboardView draw as usual, then hands each key of the current keyboard to the
 * numeric, alphabetic or symbol painter. Those painters fill the key rectangle with a drawable
 * through drawKeyImage and, for most keys, put text or an icon back on top through drawKeyLabel.
 * While the numeric keyboard is drawn, the loop also records in rightType which kind of special
 * key it saw.
 */
package com.talnevel.welriren.widget.keyboard;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

import com.talnevel.welriren.R;

public class PpKeyBoardView extends KeyboardView {

    /**
     * Static, and refreshed at the start of every onDraw; drawKeyLabel reads it to pick the text
     * colour and layout, so it only holds a meaningful value during a draw pass.
     */
    private static Keyboard currentKeyboard;
    private Context mContext;
    private int heightPixels;
    private float density;
    /**
     * Starts at 1 and changes only while the numeric keyboard is being drawn.
     */
    private int rightType = 1;

    public PpKeyBoardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
        density = mContext.getResources().getDisplayMetrics().density;
    }

    public PpKeyBoardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.mContext = context;
        heightPixels = mContext.getResources().getDisplayMetrics().heightPixels;
        density = mContext.getResources().getDisplayMetrics().density;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // The default rendering must come first, because every image and label below is painted
        // over it.
        super.onDraw(canvas);
        currentKeyboard = SecureKeyboard.getCurrentKeyboard();
        for (Keyboard.Key key : currentKeyboard.getKeys()) {
            // A keyboard matching none of the three known ones gets only the default rendering.
            if (currentKeyboard.equals(SecureKeyboard.keyboardNumeric)) {
                // Runs before the key is drawn, so by the end of the loop rightType reflects the
                // last matching key in list order.
                updateRightType(key);
                drawNumericKey(key, canvas);
            } else if (currentKeyboard.equals(SecureKeyboard.keyboardAbc)) {
                drawAlphaKey(key, canvas);
            } else if (currentKeyboard.equals(SecureKeyboard.keyboardSymbol)) {
                drawSymbolKey(key, canvas);
            }
        }
    }

    /**
     * 绘制数字键背景
     *
     * @param key
     * @param canvas
     */
    private void drawNumericKey(Keyboard.Key key, Canvas canvas) {
        if (key.codes[0] == -5) { // 回退
            drawKeyImage(R.drawable.btn_keyboard_key_num_delete, canvas, key);
        }
        // A cancel code with no label gets the pull artwork, and drawKeyLabel then paints its icon
        // in the centre.
        if (key.codes[0] == -3 && key.label == null) {
            drawKeyImage(R.drawable.btn_keyboard_key_pull, canvas, key);
            drawKeyLabel(canvas, key);
        }
        // The -4 code only counts here when it carries a label, so there is always text for
        // drawKeyLabel to draw.
        if (key.codes[0] == 0 // 0
                || key.codes[0] == 741741
                || key.codes[0] == 88 // X
                || (key.codes[0] == -4 && key.label != null)
                || key.codes[0] == 46) { // .
            drawKeyImage(R.drawable.btn_keyboard_key2, canvas, key);
            drawKeyLabel(canvas, key);
        }
    }

    /**
     * 绘制字母键背景
     *
     * @param key
     * @param canvas
     */
    private void drawAlphaKey(Keyboard.Key key, Canvas canvas) {
        if (key.codes[0] == -5) { // 回退
            drawKeyImage(R.drawable.btn_keyboard_key_delete, canvas, key);
            drawKeyLabel(canvas, key);
        }
        if (key.codes[0] == -1) { // 大小写
            drawKeyImage(R.drawable.btn_keyboard_key_shift, canvas, key);
            drawKeyLabel(canvas, key);
        }
        if (key.codes[0] == 123123
                || key.codes[0] == 789789
                ) {
            drawKeyImage(R.drawable.btn_keyboard_key_123, canvas, key);
            drawKeyLabel(canvas, key);
        }
        if (key.codes[0] == 32) { // 空格
            drawKeyImage(R.drawable.btn_keyboard_key_space, canvas, key);
        }
    }

    /**
     * 绘制字符键背景
     *
     * @param key
     * @param canvas
     */
    private void drawSymbolKey(Keyboard.Key key, Canvas canvas) {
        if (key.codes[0] == 123123
                || key.codes[0] == 456456
                ) {
            drawKeyImage(R.drawable.btn_keyboard_key_change, canvas, key);
            drawKeyLabel(canvas, key);
        }
        if (key.codes[0] == -5) { // 回退
            drawKeyImage(R.drawable.btn_keyboard_key_delete, canvas, key);
        }
    }

    /**
     * 绘制图片背景
     *
     * @param drawable_id
     * @param canvas
     * @param mKey
     */
    private void drawKeyImage(int drawable_id, Canvas canvas, Keyboard.Key mKey) {

        Drawable drawable = mContext.getResources().getDrawable(drawable_id);
        int[] drawableState = mKey.getCurrentDrawableState();
        // The key coded 0 keeps the drawable's default state, so its background shows no pressed
        // or other state change when touched.
        if (mKey.codes[0] != 0) {
            drawable.setState(drawableState);
        }
        // The bounds are exactly the key rectangle, so the image fully covers what super.onDraw
        // painted there.
        drawable.setBounds(
                mKey.x, mKey.y, mKey.x + mKey.width,
                mKey.y + mKey.height);
        drawable.draw(canvas);

    }

    /**
     * Maps the numeric keyboard's variable key to a kind: 0 gives 1, 88 gives 2 and 46 gives 3. A
     * -4 key gives 4 or 5, depending on whether its label is 完成 or 下一项. Any other code leaves the
     * value unchanged.
     */
    private void updateRightType(Keyboard.Key key) {
        if (key.codes[0] == 0) {
            rightType = 1;
        } else if (key.codes[0] == 88) {
            rightType = 2;
        } else if (key.codes[0] == 46) {
            rightType = 3;
        } else if (key.codes[0] == -4 && key.label.equals("完成")) {
            rightType = 4;
        } else if (key.codes[0] == -4 && key.label.equals("下一项")) {
            rightType = 5;
        }
    }

    /**
     * Returns whatever the most recent numeric draw pass left, or 1 if no such pass has happened
     * yet.
     */
    public int getRightType() {
        return rightType;
    }

    /**
     * 绘制按键文本
     *
     * @param canvas
     * @param mKey
     */
    private void drawKeyLabel(Canvas canvas, Keyboard.Key mKey) {

        Rect text_rect = new Rect();
        Paint paint = new Paint();
        paint.setTextAlign(Paint.Align.CENTER);
        // Text size is in pixels, so at any screen density the 46 key's label is drawn at 70 while
        // all other labels are drawn at 40.
        if (mKey.codes[0] == 46) {
            paint.setTextSize(70.0F);
        } else {
            paint.setTextSize(40.0F);
        }

        paint.setAntiAlias(true); // 设置画笔的锯齿效果
        paint.setColor(Color.BLACK);

        if (currentKeyboard.equals(SecureKeyboard.keyboardNumeric)) {

            if (mKey.label != null) {
                paint.getTextBounds(mKey.label.toString(), 0, mKey.label
                        .toString().length(), text_rect);
                // The baseline sits half the text height below the key's centre, which centres the
                // text vertically; for a key at y 100 with height 80 and text 30 high, the
                // baseline is 100 + 40 + 15 = 155.
                canvas.drawText(mKey.label.toString(), mKey.x + mKey.width / 2,
                        mKey.y + mKey.height / 2 + text_rect.height() / 2, paint);
            } else {
                if (mKey.codes[0] == -3) {
                    // The icon spans the middle tenth of the width and the middle quarter of the
                    // height; for a 200 by 80 key that is x + 90 to x + 110 and y + 30 to y + 50.
                    mKey.icon.setBounds(mKey.x + mKey.width * 9 / 20, mKey.y
                                    + mKey.height * 3 / 8, mKey.x + mKey.width * 11 / 20,
                            mKey.y + mKey.height * 5 / 8);
                    mKey.icon.draw(canvas);
                } else if (mKey.codes[0] == -5) {
                    // For a 200 by 80 key this gives x + 80 to x + 120 and, after truncation, y +
                    // 26 to y + 53.
                    mKey.icon.setBounds(mKey.x + (int) (mKey.width * 0.4), mKey.y
                                    + (int) (mKey.height * 0.328), mKey.x + (int) (mKey.width * 0.6),
                            mKey.y + (int) (mKey.height * 0.672));
                    mKey.icon.draw(canvas);
                }
            }

        } else if (currentKeyboard.equals(SecureKeyboard.keyboardAbc)) {

            if (mKey.label != null) {
                paint.setColor(mContext.getResources().getColor(R.color.color_3c3c3c));
                paint.getTextBounds(mKey.label.toString(), 0, mKey.label
                        .toString().length(), text_rect);
                canvas.drawText(mKey.label.toString(), mKey.x + mKey.width / 2,
                        mKey.y + mKey.height / 2 + text_rect.height() / 2, paint);
            }

        } else if (currentKeyboard.equals(SecureKeyboard.keyboardSymbol)) {

            // Each key passed here by the symbol painter gets the same colour resource as the
            // alphabetic labels.
            paint.setColor(mContext.getResources().getColor(R.color.color_3c3c3c));
            paint.getTextBounds(mKey.label.toString(), 0, mKey.label
                    .toString().length(), text_rect);
            canvas.drawText(mKey.label.toString(), mKey.x + mKey.width / 2,
                    mKey.y + mKey.height / 2 + text_rect.height() / 2, paint);

        }
    }
}
