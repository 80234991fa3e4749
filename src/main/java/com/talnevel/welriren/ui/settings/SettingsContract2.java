package com.talnevel.welriren.ui.settings;

import com.talnevel.baselib.base.BaseView;

/**
 * Contract between the password change screen and its presenter.
 */
public interface SettingsContract2 {
    interface View2 extends BaseView {
        /**
         * Receives the password the user entered once the server has accepted it.
         */
        void onPasswordChanged(String pwd);

        void onVerificationCodeSent();
    }

    interface Presenter {
        void changePassword(String params, String pwd);

        void sendVerificationCode(String params);
    }
}
