package com.talnevel.welriren.ui.settings;

import com.talnevel.baselib.base.BaseView;

/**
 * View contract for the settings screen, covering loading, error and empty states.
 */
public interface SettingsContract {

	interface SettingsView extends BaseView {

		/**
		 * 显示加载
		 */
		void showLoading();

		/**
		 * 显示错误
		 */
		void showError();

		/**
		 * 显示空数据
		 */
		void showEmpty();

		/**
		 * 隐藏加载
		 */
		void hideLoading();

		/**
		 * 显示加载框
		 */
		void showLoading4();

		/**
		 * 隐藏加载框
		 */
		void hideLoading4();

	}


}
