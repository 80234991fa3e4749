package com.velraria.sdk.bluetooth;

/**
 * 结果持有类
 *
 */
final class ResultHolder {
    private PaymentTypePresenter result;

    private ResultHolder(ResultOwner resultOwner) {
    }

    ResultHolder(ResultOwner resultOwner, byte unused) {
        this(resultOwner);
    }

    protected final void setResult(PaymentTypePresenter paymentTypePresenter) {
        this.result = paymentTypePresenter;
    }

    public final PaymentTypePresenter getResult() {
        return this.result;
    }
}
