/*
 * A LinearLayout that inflates num_key_new_layout into a number pad and types into the EditText
 * passed to bindEditText. Keys do nothing until that call. Each click plays a sound and edits the
 * bound text under rules that allow one dot and at most two decimals, then strips redundant
 * leading zeros. As the field's TextWatcher, it enables the complete button only while text is
 * present. That button forwards to the listener from setOnCompleteListener, and the SoundPool is
 * released on detach.
 */
package com.talnevel.welriren.widget.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.AudioManager;
import android.media.SoundPool;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.talnevel.welriren.R;

import java.util.regex.Pattern;

/**
 * <p>
 * 自定义数字键盘
 **/
public class MyNumNewPan extends LinearLayout implements TextWatcher, View.OnClickListener {

    Button button0;

    Button button1;
    Button button2;
    Button button3;
    Button button4;
    Button button5;
    Button button6;
    Button button7;
    Button button8;
    Button button9;
    Button buttonDot;
    Button buttonComplete;
    ImageButton buttonDel;
    /**
     * Null until bindEditText runs; onClick ignores keys while it is null, and clearText needs it
     * set.
     */
    private EditText targetEditText;
    /**
     * Receives the complete button as its view; if none is set, the complete key only plays its
     * sound.
     */
    View.OnClickListener completeListener;
    // 匹配带前导0的数字，用于去掉多余的前导0
    Pattern pattern = Pattern.compile("0+[0-9]+\\.?.?.?");
    /**
     * One pool per instance, with up to 10 simultaneous streams on the system audio stream.
     */
    private SoundPool soundPool = new SoundPool(10, AudioManager.STREAM_SYSTEM, 0);
    private int clickSoundId;

    public MyNumNewPan(Context context) {
        this(context, null);
    }

    public MyNumNewPan(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }


    /**
     * TYPE_NULL keeps the system soft keyboard from taking input for the field, leaving this pad
     * as its source. Registering this as a watcher lets onTextChanged drive the complete button; a
     * second call registers it again.
     */
    public void bindEditText(EditText tempEditText) {
        this.targetEditText = tempEditText;
        targetEditText.setInputType(InputType.TYPE_NULL);
        targetEditText.addTextChangedListener(this);
    }

    public MyNumNewPan(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context, attrs);
    }

    private void initViews(Context context, AttributeSet attrs) {
        View rootView = LayoutInflater.from(context).inflate(R.layout.num_key_new_layout, this, true);
        button0 = (Button) rootView.findViewById(R.id.button_0);
        button1 = (Button) rootView.findViewById(R.id.button_1);
        button2 = (Button) rootView.findViewById(R.id.button_2);
        button3 = (Button) rootView.findViewById(R.id.button_3);
        button4 = (Button) rootView.findViewById(R.id.button_4);
        button5 = (Button) rootView.findViewById(R.id.button_5);
        button6 = (Button) rootView.findViewById(R.id.button_6);
        button7 = (Button) rootView.findViewById(R.id.button_7);
        button8 = (Button) rootView.findViewById(R.id.button_8);
        button9 = (Button) rootView.findViewById(R.id.button_9);
        buttonDot = (Button) rootView.findViewById(R.id.button_dot);
        buttonDel = (ImageButton) rootView.findViewById(R.id.button_del);
        buttonComplete = (Button) rootView.findViewById(R.id.button_complete);
        // Stays disabled until the bound field holds text.
        buttonComplete.setEnabled(false);

        // Reads the MyNumPan styleable; index 0 supplies the complete button label, and when it is
        // empty the built-in label is used.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MyNumPan);
        if (typedArray != null) {
            String completeText = typedArray.getString(0);
            if (!TextUtils.isEmpty(completeText)) {
                buttonComplete.setText(completeText);
            } else {
                buttonComplete.setText("完成");
            }
        }
        typedArray.recycle();

        button0.setOnClickListener(this);
        button1.setOnClickListener(this);
        button2.setOnClickListener(this);
        button3.setOnClickListener(this);
        button4.setOnClickListener(this);
        button5.setOnClickListener(this);
        button6.setOnClickListener(this);
        button7.setOnClickListener(this);
        button8.setOnClickListener(this);
        button9.setOnClickListener(this);
        buttonDot.setOnClickListener(this);
        buttonDel.setOnClickListener(this);
        buttonComplete.setOnClickListener(this);
        // The returned sound id is what play hands back to the pool on each click.
        clickSoundId = soundPool.load(context, R.raw.sfx_zgb, 1);
    }

    public void setOnCompleteListener(OnClickListener completeListener) {
        this.completeListener = completeListener;
    }

    @Override
    public void onClick(View v) {
        // Without a bound field, clicks are ignored before any sound plays.
        if (targetEditText == null) return;
        play(clickSoundId);

        String oldStr = targetEditText.getText().toString();
        switch (v.getId()) {
            case R.id.button_0:
                // 小数点后两位,小数点前不能为0
                if ((oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2))) {
                    return;
                }
                // Keeps "0.0" from becoming "0.00"; this path still runs the leading-zero pass.
                if (oldStr.equals("0.0")) {
                    break;
                }
                targetEditText.append("0");
                break;
            case R.id.button_00:
                // 小数点后两位,小数点前不能为0
                if (TextUtils.isEmpty(oldStr) || oldStr.equals("0.")) {
                    targetEditText.append("0");
                    break;
                }
                if ((oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) || oldStr.equals("0.0")) {
                    break;
                } else if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 1)) {
                    targetEditText.append("0");
                    break;
                }
                targetEditText.append("00");
                break;
            case R.id.button_1:
                // 小数点后两位,小数点前不能为0
                if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) {
                    return;
                }

                targetEditText.append("1");
                break;
            case R.id.button_2:
                // 小数点后两位,小数点前不能为0
                if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) {
                    return;
                }
                targetEditText.append("2");
                break;
            case R.id.button_3:
                // 小数点后两位,小数点前不能为0
                if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) {
                    return;
                }
                targetEditText.append("3");
                break;
            case R.id.button_4:
                // 小数点后两位,小数点前不能为0
                if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) {
                    return;
                }
                targetEditText.append("4");
                break;
            case R.id.button_5:
                // 小数点后两位,小数点前不能为0
                if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) {
                    return;
                }
                targetEditText.append("5");
                break;
            case R.id.button_6:
                // 小数点后两位,小数点前不能为0
                if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) {
                    return;
                }
                targetEditText.append("6");
                break;
            case R.id.button_7:
                // 小数点后两位,小数点前不能为0
                if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) {
                    return;
                }
                targetEditText.append("7");
                break;
            case R.id.button_8:
                // 小数点后两位,小数点前不能为0
                if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) {
                    return;
                }
                targetEditText.append("8");
                break;
            case R.id.button_9:
                // 小数点后两位,小数点前不能为0
                if (oldStr.contains(".") && (oldStr.length() - oldStr.indexOf(".") > 2)) {
                    return;
                }
                targetEditText.append("9");
                break;
            case R.id.button_clear:
                targetEditText.setText("");
                break;
            case R.id.button_complete:
                if (completeListener != null) {
                    completeListener.onClick(v);
                }

                break;
            case R.id.button_del:
                // The selection is ignored: the end is forced to the text length, so delete always
                // removes the last character, and empty text is left as is.
                int iCursorEnd = targetEditText.getSelectionEnd();
                Editable editable = targetEditText.getText();
                if (iCursorEnd != editable.length()) {
                    iCursorEnd = editable.length();
                }
                if (editable.length() > 0) {
                    editable.delete(iCursorEnd - 1, iCursorEnd);
                }
                break;
            case R.id.button_dot:
                String strStart = targetEditText.getText().toString();
                // A dot on empty text becomes "0.", and a second dot is never added.
                if (TextUtils.isEmpty(strStart)) {
                    targetEditText.append("0.");
                    break;
                }
                //判断小数点
                if (!strStart.contains(".")) {
                    targetEditText.append(".");
                }
                break;
            default:
                break;
        }

        String currentText = targetEditText.getText().toString();
        // matches() needs the whole text to be one or more zeros, at least one further digit, an
        // optional dot and up to three more characters. So "05" and "00" match, but "0" and "0.5"
        // do not.
        boolean matches = pattern.matcher(currentText).matches();
        if (matches && currentText.length() > 1) {
            // Removes every leading zero: "05" becomes "5", "007.5" becomes "7.5", and "00"
            // becomes empty, which the check below turns into "0".
            String realText = currentText.replaceAll("^0+", "");
            if (TextUtils.isEmpty(realText)) {
                realText = "0";
            }
            targetEditText.setText(realText);
            // Places the cursor at the end of the replaced text; the setText above also reaches
            // onTextChanged.
            targetEditText.setSelection(realText.length());
        }
    }

    private void play(int resId) {
        soundPool.play(resId, 1.0f, 1.0f, 0, 0, 1.0f);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

        // Runs on every change to the bound text, including this pad's own appends and setText, so
        // the complete button is enabled exactly when the text is non-empty.
        if (TextUtils.isEmpty(s)) {
            buttonComplete.setEnabled(false);
        } else {
            buttonComplete.setEnabled(true);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Frees the pool and its loaded click sound; nothing in this class creates another pool.
        soundPool.release();
    }

    /**
     * Call only after bindEditText. The emptied text reaches onTextChanged, which disables the
     * complete button.
     */
    public void clearText() {
        targetEditText.setText("");
    }
}
