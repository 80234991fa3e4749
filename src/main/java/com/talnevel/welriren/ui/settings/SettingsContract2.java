package com.talnevel.welriren.ui.settings;

import com.talnevel.baselib.base.BaseView;

/**
 * Contract between the password and account verification screen and its presenter.
 */
public interface SettingsContract2 {
    interface View2 extends BaseView {
        /**
         * Receives the password the user entered once the server has accepted it.
         */
        void showVerifiedPassword(String str);

        void showAccountChecked();
    }

    interface Presenter {
        void verifyPassword(String str, String str2);

        void checkAccount(String str);
    }
}
