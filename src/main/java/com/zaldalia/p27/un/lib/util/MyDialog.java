/*
 * Builds full-screen translucent dialogs without a title bar from layout resources, filling in a
 * title, a message and button labels. The two showCustomMessageOK overloads differ in who handles
 * OK. The first dismisses the dialog itself; the second passes the click to the caller's listener
 * and returns the dialog so the caller can dismiss it. showProgressDialog shows the dialog at once
 * and returns it, while showCustomMessageOkAndCancel returns it unshown, so its caller must call
 * show().
 */
package com.zaldalia.p27.un.lib.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.talnevel.welriren.R;

public class MyDialog {

	/**
	 * 自定义消息框(OK)
	 * 
	 * @param aCtx
	 *            上下文
	 * @param aTitle
	 *            标题
	 * @param aContent
	 *            内容
	 */
	public static void showCustomMessageOK(final Activity aCtx,
			String aTitle, String aContent) {
		
		 final Dialog lDialog = new Dialog(aCtx,android.R.style.Theme_Translucent_NoTitleBar);
		// requestWindowFeature comes before setContentView and show because Android rejects a
		// feature request once the window has content.
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.mydialog_ok);

		// findViewById returns null if the layout lacks the id, and the setText calls below would
		// then throw NullPointerException.
		TextView lTvDTitle = (TextView) lDialog
				.findViewById(R.id.dialog_title);
		TextView lTvDContent = (TextView) lDialog
				.findViewById(R.id.dialog_content);
		Button lBtnOK = (Button) lDialog.findViewById(R.id.btn_dialog_ok);
		lTvDTitle.setText(aTitle);
		lTvDContent.setText(aContent);
		lBtnOK.setText(android.R.string.ok);
		lBtnOK.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View aV) {
				lDialog.dismiss();
			}

		});
		// An exception from show is printed and swallowed, so the caller gets no sign that the
		// dialog did not appear.
		try {
			lDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 自定义消息框(OK)
	 * 
	 * @param aCtx
	 *            上下文
	 * @param aTitle
	 *            标题
	 * @param aContent
	 *            内容
	 */
	public static Dialog showCustomMessageOK(final Activity aCtx,
			String aTitle, String aContent,
			android.view.View.OnClickListener onClickListener) {
		
		 final Dialog lDialog = new Dialog(aCtx,android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.mydialog_ok);

		TextView lTvDTitle = (TextView) lDialog
				.findViewById(R.id.dialog_title);
		TextView lTvDContent = (TextView) lDialog
				.findViewById(R.id.dialog_content);
		Button lBtnOK = (Button) lDialog.findViewById(R.id.btn_dialog_ok);
		lTvDTitle.setText(aTitle);
		lTvDContent.setText(aContent);
		lBtnOK.setText(android.R.string.ok);
		// The caller's listener replaces dismissal. If it does not call dismiss on the returned
		// dialog, pressing OK leaves the dialog on screen.
		lBtnOK.setOnClickListener(onClickListener);
		try {
			lDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return lDialog;
	}
	

	/**
	 * 显示一个等待框
	 * @param ctx
	 * @return 等待框
	 */
	public static Dialog showProgressDialog(Context ctx, String message) {
	
		Dialog progressDialog = new Dialog(ctx,android.R.style.Theme_Translucent_NoTitleBar); 
		progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// show runs before setContentView here, with the title feature already requested above.
		// The message is set after the layout is in place so that findViewById can reach
		// pd_message.
		progressDialog.show();
		progressDialog.setContentView(R.layout.progress_dialog);
		TextView tvMessage = (TextView) progressDialog.findViewById(R.id.pd_message);
		tvMessage.setText(message);

		return progressDialog;
	}
	

	/**
	 * 自定义消息框(OK/cancel)
	 * 
	 * @param ctx
	 *            上下文
	 * @param aTitle
	 *            标题
	 * @param aContent
	 *            内容
	 */
	public static Dialog showCustomMessageOkAndCancel(final Context ctx, String aTitle, String aContent,
			OnClickListener onClick) {

		final Dialog lDialog = new Dialog(ctx,android.R.style.Theme_Translucent_NoTitleBar);
		lDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		lDialog.setContentView(R.layout.mydialog_okcancel);

		TextView lTvDTitle = (TextView) lDialog
				.findViewById(R.id.dialog_title);
		TextView lTvDContent = (TextView) lDialog
				.findViewById(R.id.dialog_content);
		Button lBtnOK = (Button) lDialog.findViewById(2131492953);
		Button lBtnCancel = (Button) lDialog.findViewById(R.id.btn_dialog_no);
		lTvDTitle.setText(aTitle);
		lTvDContent.setText(aContent);
		lBtnOK.setText(android.R.string.ok);
		lBtnOK.setOnClickListener(onClick);

		lBtnCancel.setText(android.R.string.cancel);
		// Cancel always dismisses. OK runs only the caller's listener, which must dismiss the
		// dialog itself if it should close.
		lBtnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View aV) {
				lDialog.dismiss();
			}

		});

		return lDialog;
	}

}
