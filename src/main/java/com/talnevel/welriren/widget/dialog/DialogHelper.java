/*
 * Shows a common dialog from a builder lambda. showDialog makes a fresh DialogBuilder and runs the
 * caller's init on it. buildAndShow then copies every builder value onto a new UenCommonDialog and
 * adds it through the activity's support fragment manager.
 */
package com.talnevel.welriren.widget.dialog;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class DialogHelper {
    private static final void buildAndShow(DialogBuilder builder) {
        UenCommonDialog dialog = new UenCommonDialog();
        dialog.setTitle(builder.getTitle());
        dialog.setConfirmText(builder.getConfirmText());
        dialog.setCancelText(builder.getCancelText());
        dialog.setContent(builder.getContent());
        dialog.setSpannableMessage(builder.getStyledContent());
        dialog.setOnConfirm(builder.getOnConfirm());
        dialog.setOnCancel(builder.getOnCancel());
        // The showCancel flag feeds setDialogCancelable, while the separate cancelable flag feeds
        // the fragment's own setCancelable.
        dialog.setDialogCancelable(builder.isShowCancel());
        dialog.setBoldMessage(builder.isBold());
        dialog.setCancelable(builder.isCancelable());
        FragmentActivity activity = builder.getActivity();
        // Each step below returns quietly on null, so an unset activity leaves the dialog built
        // but never shown.
        if (activity == null) return;
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        if (fragmentManager == null) return;
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (transaction == null) return;
        FragmentTransaction added = transaction.add(dialog, "s");
        if (added == null) return;
        // Allowing state loss keeps the commit from throwing when it runs after the activity has
        // saved its state.
        added.commitAllowingStateLoss();
    }

    public static final void showDialog(Function1<? super DialogBuilder, Unit> init) {
        Intrinsics.checkParameterIsNotNull(init, "init");
        DialogBuilder builder = new DialogBuilder();
        // init must set the activity, or nothing is shown.
        init.invoke(builder);
        DialogHelper.buildAndShow(builder);
    }
}
