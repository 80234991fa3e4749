/*
 * Draws an in-app keyboard inside a given container and feeds its keys into a bound EditText in
 * place of the system input method. showFor sets the static inputType and suppresses the system
 * keyboard for the field. It then calls openFor, after 400 ms when a system keyboard had been
 * open. openFor shows the container and has initKeyboard build the matching layout, randomly
 * swapping digit keys when shuffling is on. keyListener turns key codes into edits, layout
 * switches, case changes, completion or hiding, and hide unbinds the field. Layouts and inputType
 * are static, so every instance shares them.
 */
package com.talnevel.welriren.widget.keyboard;

import android.app.Activity;
import android.content.Context;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.h.a.Logger;
import com.talnevel.welriren.R;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.SecureRandom;
import java.util.List;
import java.util.Random;

/**
 * 自定义安全键盘
 */
public class SecureKeyboard {

    /**
     * The layouts are static, so all SecureKeyboard instances share them. initKeyboard replaces
     * the one for the chosen type with a freshly parsed Keyboard on each show.
     */
    public static Keyboard keyboardNumeric;
    public static Keyboard keyboardAbc;
    public static Keyboard keyboardSymbol;
    /**
     * Holds the layout most recently handed to the view by applyKeyboard, and getCurrentKeyboard
     * returns it.
     */
    public static Keyboard currentKeyboard;

    private PpKeyBoardView keyboardView;
    private EditText editText;
    private View rootView;
    private Context mContext;
    private View parentView;
    private Activity mActivity;
    private View maskView;
    private LinearLayout containerLayout;
    private SecureKeyboard instance;
    public boolean shifted = false;
    public boolean visible = false;
    /**
     * Holds the value passed to showFor, and openFor only calls bindEditText when it is zero or
     * more. Key shuffling itself is chosen by resolveShuffleType, not by this field.
     */
    private int shuffleType = 0;
    private int shuffleLevel = 0; //非0时打乱按键顺序
    private boolean previewFlag = false;
    /**
     * onKey completes automatically only when this is positive; at -1 the length check is skipped.
     */
    private int maxLength = -1;
    private Handler mHandler;
    private Handler delayHandler;
    private int widthPixels;
    private TextView tipsView;

    public static Keyboard getCurrentKeyboard() {
        return currentKeyboard;
    }

    /**
     * Static layout selector from 1 to 8, read by initKeyboard, resolveShuffleType, onPress and
     * onRelease. showFor sets it before opening, and because it is static it is shared by all
     * instances.
     */
    public static int inputType = 1;
    OnKeyActionListener keyActionListener;//键盘点击事件，主要特殊处理
    CompleteListener completeListener;//完成时触发的事件
    OnVisibilityChangedListener visibilityListener;//键盘显示或隐藏时触发的事件

    /**
     * The context is cast to Activity, so it must be one. widthPixels is read before setupLayout
     * because the margins set there are computed from it.
     */
    public SecureKeyboard(Context context, LinearLayout containerLayout) {
        this.mContext = context;
        this.mActivity = (Activity) mContext;
        this.containerLayout = containerLayout;
        this.rootView = containerLayout;
        this.mHandler = new Handler();
        widthPixels = mContext.getResources().getDisplayMetrics().widthPixels;
        setupLayout(containerLayout);
        instance = this;
    }

    /**
     * parentView is assigned after the delegated constructor has already run setupLayout. It only
     * matters later, when bindKeyboardView searches it instead of the whole activity.
     */
    public SecureKeyboard(View parentView, Context context, LinearLayout containerLayout) {
        this(context, containerLayout);
        this.parentView = parentView;
    }

    /**
     * 初始化键盘布局
     */
    public void setupLayout(LinearLayout layout) {
        // Sizes are fractions of the screen. On a 1080×1920 display the side margins are
        // (int)(1080×0.0407)=43 px, the container is 750 px tall and the top bar 101 px.
        ViewGroup.LayoutParams layoutParams = layout.getLayoutParams();
        RelativeLayout topLayout = layout.findViewById(R.id.keyboard_view_top_rl);
        tipsView = layout.findViewById(R.id.keyboard_tips_tv);
        TextView finishView = layout.findViewById(R.id.keyboard_view_finish);
        //tipsView的margin 和 finishView的margin
        setViewMargins(tipsView, (int) (widthPixels * 0.0407f), 0, 0, 0);
        tipsView.setVisibility(View.VISIBLE);
        setViewMargins(finishView, 0, 0, (int) (widthPixels * 0.0407f), 0);
        finishView.setOnClickListener(new FinishClickListener());
        //键盘容器高度
        if (layoutParams == null) {
            int height = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.391f);
            layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            layoutParams.height = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.391f);
        }
        //键盘容器顶部高度
        LinearLayout.LayoutParams topLayoutParams = (LinearLayout.LayoutParams) topLayout.getLayoutParams();
        if (topLayoutParams == null) {
            int height = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.053f);
            topLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        } else {
            topLayoutParams.height = (int) (mActivity.getResources().getDisplayMetrics().heightPixels * 0.053f);
        }
    }

    /**
     * 根据布局类型，动态设置margin
     */
    private void setViewMargins(View view, int left, int top, int right, int bottom) {
        // Margins are only applied for RelativeLayout or LinearLayout params; a view with any
        // other params is left unchanged.
        if (view.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams params = ((RelativeLayout.LayoutParams) view.getLayoutParams());
            params.setMargins(left, top, right, bottom);
        } else if (view.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) view.getLayoutParams());
            params.setMargins(left, top, right, bottom);
        }
    }

    /**
     * 禁用系统键盘(如果是敏感对话需要在其弹出时禁用)
     */
    public boolean disableSystemKeyboard(EditText EditText) {
        // Records the target field here, so it is already set before any delayed openFor runs.
        this.editText = EditText;
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        // isOpen is true only when the input method is active and the hide request reports that it
        // closed a shown keyboard. showFor uses this to decide whether to delay.
        boolean isOpen = imm.isActive()
                && imm.hideSoftInputFromWindow(EditText.getWindowToken(), 0); // 隐藏软键盘
        int currentVersion = android.os.Build.VERSION.SDK_INT;
        String methodName = null;
        // API 16 and later use setShowSoftInputOnFocus, API 14–15 use setSoftInputShownOnFocus,
        // and older devices fall back to TYPE_NULL. Invoking either method with false stops focus
        // from raising the system keyboard.
        if (currentVersion >= 16) {
            // 4.1
            methodName = "setShowSoftInputOnFocus";
        } else if (currentVersion >= 14) {
            // 4.0
            methodName = "setSoftInputShownOnFocus";
        }
        if (methodName == null) {
            EditText.setInputType(InputType.TYPE_NULL);
        } else {
            try {
                Method setShowSoftInputOnFocus = EditText.class.getMethod(
                        methodName, boolean.class);
                setShowSoftInputOnFocus.setAccessible(true);
                setShowSoftInputOnFocus.invoke(EditText, false);
            } catch (NoSuchMethodException e) {
                EditText.setInputType(InputType.TYPE_NULL);
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        return isOpen;
    }

    /**
     * 设置键盘提示语
     */
    public void setTips(String tips) {
        // Text is set only while the tips view is visible; setupLayout makes it visible.
        if (tipsView != null && tipsView.getVisibility() == View.VISIBLE) {
            tipsView.setText(tips);
        }
    }

    /**
     * 设置是否打乱按键（非0时打乱）
     */
    public void setShuffleLevel(int shuffleLevel) {
        this.shuffleLevel = shuffleLevel;
    }

    /**
     * 显示或隐藏顶部的完成按钮
     */
    public void setShowDone(boolean showDone) {
        containerLayout.findViewById(R.id.keyboard_view_finish).setVisibility(showDone ? View.VISIBLE : View.GONE);
    }

    /**
     * 隐藏系统键盘
     */
    public void hideSystemKeyboard() {
        // Uses the container's window token, so it closes the system keyboard of the window that
        // hosts this view.
        InputMethodManager imm = ((InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(containerLayout.getWindowToken(), 0);
    }

    public void dismiss() {
        hideSystemKeyboard();
        hide();
    }

    /**
     * 键盘是否正在显示
     */
    public boolean isShowing() {
        return visible;
    }

    /**
     * Translates key events from the bound view into edits on editText. onText and onKey return
     * early when no field is bound, which is the state after hide().
     */
    private KeyboardView.OnKeyboardActionListener keyListener = new KeyboardView.OnKeyboardActionListener() {

        @Override
        public void swipeUp() {
        }

        @Override
        public void swipeRight() {
        }

        @Override
        public void swipeLeft() {
        }

        @Override
        public void swipeDown() {
        }

        @Override
        public void onText(CharSequence text) {
            if (editText == null) {
                return;
            }
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            int end = editText.getSelectionEnd();
            // Inserts the text at the selection start and replaces the field's whole content.
            // Example: "ab" with the cursor at 1 and text "x" gives "axb", and the cursor is then
            // placed at 2. The cursor goes one past the insert point unless start already sits at
            // or beyond the new length.
            String firstString = editable.subSequence(0, start) + text.toString();
            String lastString = editable.subSequence(start, editable.length()) + "";
            String resultString = firstString + lastString;
            editText.setText(resultString);
            Editable updatedText = editText.getText();
            Logger.d("KeyboardUtil", "onText start = " + start
                    + "，etext = " + updatedText.length()
                    + ",ed = " + editText.length());
            //防止光标处于字符尾部 光标后移
            Selection.setSelection(updatedText, start >= updatedText.length() ? updatedText.length() : start + 1);
        }

        @Override
        public void onRelease(int primaryCode) {
            // Outside layout 8, releasing the shift key (-1) turns key preview off.
            if (inputType != 8) {
                if (primaryCode == -1) {
                    keyboardView.setPreviewEnabled(false);
                }
            }
        }

        @Override
        public void onPress(int primaryCode) {
            // Every branch disables preview except layout 6, which follows previewFlag.
            if (inputType != 8
                    && inputType != 1
                    && inputType != 3
                    && inputType != 2
                    && inputType != 5
                    && inputType != 4) {
                if (inputType == 6) {
                    keyboardView.setPreviewEnabled(previewFlag);
                } else {
                    if (primaryCode == -1 || primaryCode == -5 || primaryCode == 123123 || primaryCode == 456456 || primaryCode == 789789 || primaryCode == 32) {
                        keyboardView.setPreviewEnabled(false);
                    } else {
                        keyboardView.setPreviewEnabled(false);
                    }
                }
            } else {
                keyboardView.setPreviewEnabled(false);
            }
        }

        @Override
        public void onKey(int primaryCode, int[] keyCodes) {
            if (editText == null) {
                return;
            }
            Editable editable = editText.getText();
            int start = editText.getSelectionStart();
            // current keeps the target because hide() sets editText to null before the listener is
            // called.
            EditText current = editText;
            // Code -3 hides the keyboard and reports -3 to keyActionListener.
            if (primaryCode == -3) {//清除
                hide();
                if (keyActionListener != null) {
                    keyActionListener.onKeyAction(primaryCode, current);
                }
            } else if (primaryCode == -5) {// 回退
                // Backspace removes the character left of the cursor. With the cursor at 0 or an
                // empty field, nothing changes.
                if (editable != null && editable.length() > 0) {
                    if (start > 0) {
                        editable.delete(start - 1, start);
                    }
                }
            } else if (primaryCode == -1) { // 大小写切换
                // Setting keyboardAbc on the view again after toggleCase makes it redraw the
                // changed labels.
                toggleCase();
                keyboardView.setKeyboard(keyboardAbc);
            } else if (primaryCode == -4) {
                // The confirm key depends on the view's rightType. Type 4 hides the keyboard and
                // then reports 4, type 5 reports 5 and leaves the keyboard open, and other types
                // do nothing.
                if (keyboardView.getRightType() == 4) {
                    hide();
                    if (keyActionListener != null) {
                        keyActionListener.onKeyAction(keyboardView.getRightType(), current);
                    }
                } else if (keyboardView.getRightType() == 5) {
                    if (keyActionListener != null) {
                        keyActionListener.onKeyAction(keyboardView.getRightType(), editText);
                    }
                }
            } else if (primaryCode == 0) {
                return;
            } else if (primaryCode == 123123) {
                // Codes 123123, 456456 and 789789 switch the same field to layouts 8, 6 and 7,
                // clearing shift first. 741741 switches to 6 without clearing it, though
                // initKeyboard resets shifted for layout 6 anyway. showFor returns early if that
                // layout is already showing for this field.
                shifted = false;
                showFor(editText, 8, -1);
            } else if (primaryCode == 456456) {
                shifted = false;
                showFor(editText, 6, -1);
            } else if (primaryCode == 789789) {
                shifted = false;
                showFor(editText, 7, -1);
            } else if (primaryCode == 741741) {
                showFor(editText, 6, -1);
            } else {
                Logger.d("KeyboardUtil", "onKey start = " + start);
                // Any other code is inserted at the cursor as a single character. If maxLength is
                // positive and the text reaches it, the complete listener runs and the keyboard is
                // dismissed. For example, with maxLength 6, typing a sixth digit triggers both.
                editable.insert(start, Character.toString((char) primaryCode));
                if (maxLength > 0 && editable.toString().length() >= maxLength) {
                    if (completeListener != null) {
                        completeListener.complete();
                    }
                    dismiss();
                }
            }

        }
    };

    /**
     * finishView的点击事件
     */
    class FinishClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            // With a listener set, the keyboard stays open and closing it is left to the listener;
            // without one, the button simply hides it.
            if (completeListener != null) {
                completeListener.complete();
            } else {
                hide();
            }
        }
    }

    public EditText getEditText() {
        return editText;
    }

    /**
     * 布局完成后延时向mHandler发送该EditText的id
     */
    private void bindEditText(final EditText etext, int shuffleType) {
        // The listener removes itself after its first call. Each bind therefore posts one message,
        // 500 ms after the next layout pass, whose what field is the EditText's view id.
        this.shuffleType = shuffleType;
        rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Message msg = new Message();
                msg.what = etext.getId();
                mHandler.sendMessageDelayed(msg, 500);
                rootView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            }
        });
    }

    /**
     * 大小写切换
     */
    private void toggleCase() {
        // Letter codes move by 32 because lowercase ASCII codes sit 32 above uppercase ones, so
        // 'a' (97) becomes 'A' (65) and back. Only keys whose label passes isLetter are changed,
        // and shifted records which way the next call goes.
        List<Keyboard.Key> keylist = keyboardAbc.getKeys();
        if (shifted) {
            shifted = false;
            for (Keyboard.Key key : keylist) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toLowerCase();
                    key.codes[0] = key.codes[0] + 32;
                }
            }
        } else {
            shifted = true;
            for (Keyboard.Key key : keylist) {
                if (key.label != null && isLetter(key.label.toString())) {
                    key.label = key.label.toString().toUpperCase();
                    key.codes[0] = key.codes[0] - 32;
                }
            }
        }
    }

    /**
     * 显示键盘
     */
    public void show() {
        // The old view is hidden first because initKeyboard may rebind to a different view for the
        // new layout.
        if (keyboardView != null) {
            keyboardView.setVisibility(View.GONE);
        }
        initKeyboard();
        visible = true;
        keyboardView.setVisibility(View.VISIBLE);
    }

    /**
     * 绑定keyboardView
     */
    private void bindKeyboardView(int resid) {
        mActivity = (Activity) mContext;
        if (parentView != null) {
            // With parentView set, only that view is searched; otherwise the whole activity is
            // searched. The view found must be a PpKeyBoardView.
            keyboardView = parentView.findViewById(resid);
        } else {
            keyboardView = (PpKeyBoardView) mActivity.findViewById(resid);
        }
        keyboardView.setEnabled(true);
        keyboardView.setOnKeyboardActionListener(keyListener);
        keyboardView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true for ACTION_MOVE consumes drags so the KeyboardView never receives
                // them. Down and up events pass through and still press keys.
                return event.getAction() == MotionEvent.ACTION_MOVE;
            }
        });
    }

    /**
     * 初始化键盘布局，使变量指向layout中的键盘视图
     */
    private void initKeyboard() {
        // Layouts 1–5 and 8 use keyboard_view, while 6 and 7 use keyboard_view_abc_sym. Each call
        // parses the XML again, which discards earlier shuffles and case changes. A type outside
        // 1–8 binds and builds nothing.
        if (inputType == 1) {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            keyboardNumeric = new Keyboard(mContext, R.xml.symbols);
            applyKeyboard(keyboardNumeric);
        } else if (inputType == 2) {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            keyboardNumeric = new Keyboard(mContext, R.xml.symbols_finish);
            applyKeyboard(keyboardNumeric);
        } else if (inputType == 3) {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            keyboardNumeric = new Keyboard(mContext, R.xml.symbols_point);
            applyKeyboard(keyboardNumeric);
        } else if (inputType == 4) {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            keyboardNumeric = new Keyboard(mContext, R.xml.symbols_x);
            applyKeyboard(keyboardNumeric);
        } else if (inputType == 5) {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            keyboardNumeric = new Keyboard(mContext, R.xml.symbols_next);
            applyKeyboard(keyboardNumeric);
        } else if (inputType == 6) {
            bindKeyboardView(R.id.keyboard_view_abc_sym);
            keyboardView.setPreviewEnabled(previewFlag);
            keyboardAbc = new Keyboard(mContext, R.xml.symbols_abc);
            shifted = false;
            applyKeyboard(keyboardAbc);
        } else if (inputType == 7) {
            bindKeyboardView(R.id.keyboard_view_abc_sym);
            keyboardView.setPreviewEnabled(false);
            keyboardSymbol = new Keyboard(mContext, R.xml.symbols_symbol);
            applyKeyboard(keyboardSymbol);
        } else if (inputType == 8) {
            bindKeyboardView(R.id.keyboard_view);
            keyboardView.setPreviewEnabled(false);
            keyboardNumeric = new Keyboard(mContext, R.xml.symbols_num_abc);
            applyKeyboard(keyboardNumeric);
        }
    }

    /**
     * 按需打乱按键后设置到键盘视图
     */
    private void applyKeyboard(Keyboard k) {
        // Shuffling happens before the layout is stored and set on the view, so the view draws the
        // keys in their new places.
        if (shuffleLevel != 0) {
            shuffleKeys(k, resolveShuffleType());
        }
        currentKeyboard = k;
        keyboardView.setKeyboard(currentKeyboard);
    }

    /**
     * 根据输入类型选择打乱方式
     */
    private int resolveShuffleType() {
        // Numeric layouts map to 1. Layouts 6 and 7 map to 0, a value shuffleKeys has no branch
        // for, so their keys stay in place. Any other type maps to -1, which makes shuffleKeys
        // return at once.
        if (inputType == 1
                || inputType == 2
                || inputType == 3
                || inputType == 4
                || inputType == 5
                || inputType == 8) {
            return 1;
        } else if (inputType == 6) {
            return 0;
        } else if (inputType == 7) {
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 键盘隐藏
     */
    public void hide() {
        // Does nothing unless the keyboard is visible, so repeated calls have no effect. The
        // listener receives flag 2 with the field before editText is cleared.
        if (isShowing()) {
            if (containerLayout != null) {
                containerLayout.setVisibility(View.GONE);
            }
            if (visibilityListener != null) {
                visibilityListener.onVisibilityChanged(2, editText);
            }
            visible = false;
            hideKeyboardView();
            editText = null;
        }
    }

    /**
     * 键盘显示/隐藏监听事件（1显示，2隐藏）
     */
    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int flag, EditText editText);
    }

    /**
     * 完成监听事件
     */
    public interface CompleteListener {
        void complete();
    }

    public interface OnKeyActionListener {
        void onKeyAction(int primaryCode, EditText editText);//primaryCode为-3时是清除按钮点击时触发，
        // 否则为确认键的rightType
    }

    public void showFor(EditText editText, int type, int shuffleType) {

        // Returns early only when the same field, already showing, asks for the same layout; any
        // other request reopens the keyboard.
        if (editText.equals(this.editText) && this.isShowing() && inputType == type) {
            return;
        }
        inputType = type;
        this.shuffleType = shuffleType;

        if (containerLayout != null && containerLayout.getVisibility() == View.VISIBLE) {
            Logger.d("KeyboardUtil", "visible");
        }
        // When a shown system keyboard was just closed, opening waits 400 ms; otherwise the
        // keyboard opens immediately.
        if (disableSystemKeyboard(editText)) {

            delayHandler = new Handler();
            delayHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    openFor(editText);
                }
            }, 400);
        } else {
            openFor(editText);
        }
    }

    private void openFor(EditText editText) {

        // The container is made visible before show(), and listeners get flag 1 only after the
        // keyboard view is up.
        this.editText = editText;
        if (containerLayout != null) {
            containerLayout.setVisibility(View.VISIBLE);
        }
        show();
        if (visibilityListener != null) {
            visibilityListener.onVisibilityChanged(1, this.editText);
        }
        // A negative shuffleType skips bindEditText, and the layout switches in onKey always pass
        // -1.
        if (shuffleType >= 0) {
            bindEditText(this.editText, shuffleType);
        }
    }

    /**
     * 键盘隐藏
     */
    private void hideKeyboardView() {
        visible = false;
        // Uses INVISIBLE rather than GONE, which keeps the view's space in the layout.
        if (keyboardView != null && keyboardView.getVisibility() == View.VISIBLE) {
            keyboardView.setVisibility(View.INVISIBLE);
        }
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    /**
     * 随机打乱按键（1数字、2字母、3符号）
     */
    private void shuffleKeys(Keyboard keyboard, int shuffleType) {
        // For each position i, a random r is drawn from the whole list, and the two keys swap only
        // when both labels belong to the chosen class. Key positions and sizes stay put; only what
        // each key shows and sends moves. Example: if key 0 shows "1" (code 49) and r lands on the
        // key showing "7" (code 55), key 0 then shows 7 and sends 55.
        if (shuffleType == -1) return;
        List<Keyboard.Key> keyList = keyboard.getKeys();
        Random rnd = new SecureRandom();
        int len = keyList.size();

        if (shuffleType == 2) {
            for (int i = 0; i < len; i++) {
                int r = rnd.nextInt(len);
                if (keyList.get(i).label != null && keyList.get(r).label != null) {
                    if (isLetter(keyList.get(i).label.toString()) && isLetter(keyList.get(r).label.toString())) {
                        int[] tmp = keyList.get(i).codes;
                        String b = keyList.get(i).label.toString();
                        keyList.get(i).codes = keyList.get(r).codes;
                        keyList.get(i).label = keyList.get(r).label;
                        keyList.get(r).codes = tmp;
                        keyList.get(r).label = b;
                    }
                }
            }
        } else if (shuffleType == 1) {
            for (int i = 0; i < len; i++) {
                int r = rnd.nextInt(len);
                if (keyList.get(i).label != null && keyList.get(r).label != null) {
                    if (isNumber(keyList.get(i).label.toString()) && isNumber(keyList.get(r).label.toString())) {
                        int[] tmp = keyList.get(i).codes;
                        String b = keyList.get(i).label.toString();
                        keyList.get(i).codes = keyList.get(r).codes;
                        keyList.get(i).label = keyList.get(r).label;
                        keyList.get(r).codes = tmp;
                        keyList.get(r).label = b;
                    }
                }
            }
        } else if (shuffleType == 3) {
            // Symbol keys swap text rather than codes, because KeyboardView delivers keys that
            // carry text through onText rather than onKey.
            for (int i = 0; i < len; i++) {
                int r = rnd.nextInt(len);
                if (keyList.get(i).label != null && keyList.get(r).label != null) {
                    if (isSymbol(keyList.get(i).label.toString()) && isSymbol(keyList.get(r).label.toString())) {
                        CharSequence tmp = keyList.get(i).text;
                        String b = keyList.get(i).label.toString();
                        keyList.get(i).text = keyList.get(r).text;
                        keyList.get(i).label = keyList.get(r).label;
                        keyList.get(r).text = tmp;
                        keyList.get(r).label = b;
                    }
                }
            }
        }
    }

    private boolean isLetter(String str) {
        String wordStr = "abcdefghijklmnopqrstuvwxyz";
        // A label counts when its lowercase form occurs inside the alphabet string. Any single
        // letter a–z matches in either case, and so does a run such as "bc".
        if (wordStr.indexOf(str.toLowerCase()) > -1) {
            return true;
        }
        return false;
    }

    private boolean isNumber(String str) {
        String wordStr = "0123456789";
        // Uses the same substring test, against the digit string.
        if (wordStr.indexOf(str) > -1) {
            return true;
        }
        return false;
    }

    private boolean isSymbol(String str) {
        // Uses the same substring test, against this symbol set.
        String wordStr = "!\"#$%&'()*+,-./:;<=>?@[\\]^_`{|}~¥£·";

        if (wordStr.indexOf(str) > -1) {
            return true;
        }
        return false;
    }

    /**
     * The flag is only read for layout 6, by initKeyboard and onPress.
     */
    public void setPreviewFlag(boolean previewFlag) {
        this.previewFlag = previewFlag;
    }
}
