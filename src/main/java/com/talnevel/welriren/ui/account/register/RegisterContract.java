/*
 * Pairs the registration screen's view callbacks with the presenter actions that drive them; each
 * presenter action takes its request as one string of parameters.
 */
package com.talnevel.welriren.ui.account.register;

import com.talnevel.baselib.base.BaseView;

public interface RegisterContract {
    interface RegisterView extends BaseView {

        void setButtonEnabled(boolean enabled);

        void onCodeSent();

        void onVerifySuccess();
    }

    interface RegisterPresenter {

        void sendCode(String params);

        void verifyCode(String params);

        void submitRegister(String params);
    }
}
