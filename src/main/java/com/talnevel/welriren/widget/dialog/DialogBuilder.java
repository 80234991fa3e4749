/*
 * Holds the settings for one common dialog: title, confirm and cancel labels, plain and styled
 * message text, flags, and the two callbacks. A caller fills it in, usually inside the init lambda
 * given to DialogHelper.showDialog, and DialogHelper then copies every value onto a
 * UenCommonDialog. Non-null text fields start from usable defaults. Both callbacks start as shared
 * no-op lambdas, so the dialog can always invoke them without a null check.
 */
package com.talnevel.welriren.widget.dialog;

import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class DialogBuilder {
    /**
     * Must be set before the builder is shown; if it stays null, DialogHelper builds the dialog
     * but returns without adding it.
     */
    private FragmentActivity activity;
    private String title = "";
    private String confirmText = "确认";
    /**
     * Unlike the other texts this starts null and its setter accepts null.
     */
    private String cancelText;
    private String content = "";
    private SpannableString styledContent = new SpannableString("");
    private boolean showCancel;
    private boolean bold;
    /**
     * Defaults to true, unlike showCancel and bold, which start false.
     */
    private boolean cancelable = true;
    private Function0<Unit> onConfirm = NoOpConfirm.INSTANCE;
    private Function0<Unit> onCancel = NoOpCancel.INSTANCE;


    public final void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public final FragmentActivity getActivity() {
        return this.activity;
    }

    public final String getTitle() {
        return this.title;
    }

    public final void setTitle(String title) {
        Intrinsics.checkParameterIsNotNull(title, "<set-?>");
        this.title = title;
    }

    public final String getConfirmText() {
        return this.confirmText;
    }

    public final void setConfirmText(String confirmText) {
        Intrinsics.checkParameterIsNotNull(confirmText, "<set-?>");
        this.confirmText = confirmText;
    }

    public final String getCancelText() {
        return this.cancelText;
    }

    public final void setCancelText(String cancelText) {
        this.cancelText = cancelText;
    }

    public final String getContent() {
        return this.content;
    }

    public final void setContent(String content) {
        Intrinsics.checkParameterIsNotNull(content, "<set-?>");
        this.content = content;
    }

    public final SpannableString getStyledContent() {
        return this.styledContent;
    }

    public final void setStyledContent(SpannableString styledContent) {
        Intrinsics.checkParameterIsNotNull(styledContent, "<set-?>");
        this.styledContent = styledContent;
    }

    public final boolean isShowCancel() {
        return this.showCancel;
    }

    public final void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public final boolean isBold() {
        return this.bold;
    }

    public final boolean isCancelable() {
        return this.cancelable;
    }

    public final void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public final Function0<Unit> getOnConfirm() {
        return this.onConfirm;
    }

    public final Function0<Unit> getOnCancel() {
        return this.onCancel;
    }


    /**
     * Replaces the confirm callback; passing null throws at once. Calling it again keeps only the
     * last lambda.
     */
    public final void confirm(Function0<Unit> confirm) {
        Intrinsics.checkParameterIsNotNull(confirm, "confirm");
        this.onConfirm = confirm;
    }

    /**
     * Same rule as confirm, for the cancel callback.
     */
    public final void cancel(Function0<Unit> cancel) {
        Intrinsics.checkParameterIsNotNull(cancel, "cancel");
        this.onCancel = cancel;
    }
}
