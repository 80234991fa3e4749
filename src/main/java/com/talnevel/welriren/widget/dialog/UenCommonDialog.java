/*
 * General-purpose message dialog built as a DialogFragment whose content is set through setters
 * before it is shown. The content is a title, message text or a SpannableString, a confirm label
 * and an optional cancel label, with Kotlin Function0 callbacks for the buttons. onCreate picks
 * the theme, onCreateView applies the cancelable flag and inflates the layout, and onViewCreated
 * fills the views and wires the buttons. onStart then sizes the window to 80 percent of the screen
 * width. Views are looked up through findCachedView, which memoizes findViewById by id until
 * onDestroyView clears the cache.
 */
package com.talnevel.welriren.widget.dialog;

import android.app.Dialog;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.utils.view.ViewUtils;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;

public final class UenCommonDialog extends DialogFragment {
    /**
     * Null by default; while it is null or empty, only the single confirm button is shown.
     */
    private String cancelText;
    private boolean cancelable;
    private boolean boldMessage;
    private HashMap viewCache;
    private String title = "";
    private String confirmText = "确认";
    private String content = "";
    /**
     * Used only when content is empty, so plain-text content takes precedence over a spannable
     * message.
     */
    private SpannableString spannableMessage = new SpannableString("");
    /**
     * The defaults are shared no-op singletons, and the setters reject null, so invoke() can be
     * called without a null check.
     */
    private Function0<Unit> onConfirm = ConfirmAction.INSTANCE;
    private Function0<Unit> onCancel = CancelAction.INSTANCE;

    /**
     * The setters must run before the view is created, because onViewCreated reads these fields
     * once; later changes do not reach an already displayed dialog.
     */
    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final void setConfirmText(String confirmText) {
        Intrinsics.checkParameterIsNotNull(confirmText, "<set-?>");
        this.confirmText = confirmText;
    }

    public final void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public final void setContent(String content) {
        Intrinsics.checkParameterIsNotNull(content, "<set-?>");
        this.content = content;
    }

    public final void setSpannableMessage(SpannableString spannableString) {
        Intrinsics.checkParameterIsNotNull(spannableString, "<set-?>");
        spannableMessage = spannableString;
    }

    public final void setDialogCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final void setBoldMessage(boolean boldMessage) {
        this.boldMessage = boldMessage;
    }

    public final Function0<Unit> getOnConfirm() {
        return onConfirm;
    }

    public final void setOnConfirm(Function0<Unit> onConfirm) {
        Intrinsics.checkParameterIsNotNull(onConfirm, "<set-?>");
        this.onConfirm = onConfirm;
    }

    public final Function0<Unit> getOnCancel() {
        return onCancel;
    }

    public final void setOnCancel(Function0<Unit> onCancel) {
        Intrinsics.checkParameterIsNotNull(onCancel, "<set-?>");
        this.onCancel = onCancel;
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkParameterIsNotNull(layoutInflater, "inflater");
        // The same flag controls both back-press cancellation and dismissal by touching outside
        // the dialog.
        getDialog().setCancelable(cancelable);
        getDialog().setCanceledOnTouchOutside(cancelable);
        // Inflated with a null parent, so the dialog's size comes from the window layout set in
        // onStart.
        return layoutInflater.inflate(R.layout.dialog_common, null);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        boolean hasContent = true;
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, bundle);
        if (!TextUtils.isEmpty(title)) {
            TextView textView = (TextView) findCachedView(R.id.tvTitle);
            Intrinsics.checkExpressionValueIsNotNull(textView, "tvTitle");
            textView.setText(title);
            TextView textView2 = (TextView) findCachedView(R.id.tvTitle);
            Intrinsics.checkExpressionValueIsNotNull(textView2, "tvTitle");
            ViewUtils.show(textView2);
        }
        if (boldMessage) {
            ((TextView) findCachedView(R.id.tvMessage)).setTypeface(null, Typeface.BOLD);
        }
        TextView textView3 = (TextView) findCachedView(R.id.tvMessage);
        Intrinsics.checkExpressionValueIsNotNull(textView3, "tvMessage");
        // An empty content string selects the spannable message; for example, content "" shows the
        // spannable text, while content "OK" shows "OK".
        if (content.length() <= 0) {
            hasContent = false;
        }
        textView3.setText(hasContent ? content : spannableMessage);
        // A non-empty cancel text reveals the two-button row and returns early, leaving the single
        // confirm button untouched; otherwise only the single confirm button is revealed and
        // wired.
        if (!TextUtils.isEmpty(cancelText)) {
            LinearLayout linearLayout = (LinearLayout) findCachedView(R.id.llTwoButton);
            Intrinsics.checkExpressionValueIsNotNull(linearLayout, "llTwoButton");
            ViewUtils.show(linearLayout);
            Button button = (Button) findCachedView(R.id.btnCancel);
            Intrinsics.checkExpressionValueIsNotNull(button, "btnCancel");
            button.setText(cancelText);
            Button button2 = (Button) findCachedView(R.id.btnConfirm);
            Intrinsics.checkExpressionValueIsNotNull(button2, "btnConfirm");
            button2.setText(confirmText);
            ((Button) findCachedView(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Dismisses before invoking the callback, so the callback runs after the close
                    // has already been requested.
                    UenCommonDialog.this.dismiss();
                    UenCommonDialog.this.getOnCancel().invoke();
                }
            });
            ((Button) findCachedView(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    UenCommonDialog.this.dismiss();
                    UenCommonDialog.this.getOnConfirm().invoke();
                }
            });
            return;
        }
        Button button3 = (Button) findCachedView(R.id.btnOneConfirm);
        Intrinsics.checkExpressionValueIsNotNull(button3, "btnOneConfirm");
        ViewUtils.show(button3);
        Button button4 = (Button) findCachedView(R.id.btnOneConfirm);
        Intrinsics.checkExpressionValueIsNotNull(button4, "btnOneConfirm");
        button4.setText(confirmText);
        ((Button) findCachedView(R.id.btnOneConfirm)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                UenCommonDialog.this.dismiss();
                UenCommonDialog.this.getOnConfirm().invoke();
            }
        });
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            FragmentActivity activity = getActivity();
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                if (windowManager != null) {
                    Display defaultDisplay = windowManager.getDefaultDisplay();
                    if (defaultDisplay != null) {
                        // If the activity, window manager or display is missing, the metrics stay
                        // zeroed and the width computed below becomes 0.
                        defaultDisplay.getMetrics(displayMetrics);
                    }
                }
            }
            Dialog dialog2 = getDialog();
            Intrinsics.checkExpressionValueIsNotNull(dialog2, "dialog");
            Window window = dialog2.getWindow();
            if (window != null) {
                // The width is 80 percent of the screen width with the height wrapping the
                // content; for example, widthPixels 1080 gives (int)(1080 * 0.8) = 864.
                window.setLayout((int) (((double) displayMetrics.widthPixels) * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    /**
     * 按id查找子View并缓存
     */
    public View findCachedView(int id) {
        // The map is created on the first lookup and keyed by the boxed view id.
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        Integer key = id;
        View view = (View) viewCache.get(key);
        if (view != null) {
            return view;
        }
        // Returns null when no view exists yet or it has been destroyed; that miss is not cached,
        // so a later call can still find the view.
        View root = getView();
        if (root == null) {
            return null;
        }
        view = root.findViewById(id);
        viewCache.put(key, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops cached references to views from the destroyed hierarchy, so a recreated view is
        // looked up fresh instead of returning stale views.
        clearViewCache();
    }

    /**
     * 清除全部子View的缓存
     */
    public void clearViewCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }
}
