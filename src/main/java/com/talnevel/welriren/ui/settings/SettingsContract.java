/*
 * Declares the callbacks a settings view implements: showing and hiding loading and progress
 * dialogs, plus notice of a sent verification code and a completed password reset.
 */
package com.talnevel.welriren.ui.settings;

import com.talnevel.baselib.base.BaseView;

public interface SettingsContract {

	interface SettingsView extends BaseView {

		/**
		 * 显示加载
		 */
		void showLoading();

		/**
		 * 验证码发送成功
		 */
		void onVerificationCodeSent();

		/**
		 * 密码重置成功
		 */
		void onPasswordReset();

		/**
		 * 隐藏加载
		 */
		void hideLoading();

		/**
		 * 显示加载框
		 */
		void showProgressDialog();

		/**
		 * 隐藏加载框
		 */
		void hideProgressDialog();

	}


}
