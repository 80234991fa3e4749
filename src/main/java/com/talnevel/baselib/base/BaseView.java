/*
 * Calls a presenter can make on any screen.
 */
package com.talnevel.baselib.base;

/**
 * What every presenter may ask of its screen.
 */
public interface BaseView {
    void showLoading();

    void hideLoading();

    void showToast(String msg);
}
