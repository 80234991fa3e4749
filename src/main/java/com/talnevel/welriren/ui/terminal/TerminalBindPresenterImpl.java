/*
 * Runs the two terminal binding requests through a terminal model that is created on first use
 * from the screen's activity, and turns each callback into view updates. Each request shows
 * loading when its status arrives and hides it on data or failure. A successful bind also records
 * the bluetooth flag and the terminal type in the shared app session before the view hears of it.
 */
package com.talnevel.welriren.ui.terminal;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.api.TerminalApi;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BindTerminalResponse;
import com.talnevel.welriren.data.response.TerminalTypeResponse;
import com.talnevel.welriren.data.session.AppHolder;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import io.reactivex.disposables.Disposable;

import kotlin.Lazy;
import kotlin.LazyKt;

public final class TerminalBindPresenterImpl extends BasePresenter<TerminalBindContract.TerminalBindView, UenBaseActivity> implements TerminalBindContract.TerminalBindPresenter {

    private final Lazy terminalModel;

    public TerminalBindPresenterImpl(TerminalBindContract.TerminalBindView view, UenBaseActivity activity) {
        super(view, activity);
        // The factory keeps the activity and builds the remote service from it only when
        // getTerminalModel is first called.
        this.terminalModel = LazyKt.lazy(new TerminalModelFactory(activity));
    }

    @Override
    public void loadTerminalType(String params) {
        getTerminalModel().fetchTerminalTypes(params, new PosListener() {
            @Override
            public void onData(Object data) {
                // onData receives Object, so it is cast to the response type this request yields.
                handleData((TerminalTypeResponse) data);
            }

            public void handleData(TerminalTypeResponse t) {
                TerminalBindPresenterImpl.this.getView().hideLoading();
                TerminalBindPresenterImpl.this.getView().showTerminalType(t);
            }

            @Override
            public void onStatus(Disposable d) {
                TerminalBindPresenterImpl.this.getView().showLoading();
            }

            @Override
            public void onFailure(ApiError throwable) {
                TerminalBindPresenterImpl.this.getView().hideLoading();
                TerminalBindPresenterImpl.this.getView().showToast(throwable.toString());
            }
        });
    }

    @Override
    public void bindTerminal(String params, final String devId) {
        getTerminalModel().bindTerminal(params, new PosListener() {
            @Override
            public void onData(Object data) {
                handleData((BindTerminalResponse) data);
            }

            public void handleData(BindTerminalResponse t) {
                TerminalBindPresenterImpl.this.getView().hideLoading();
                // The session is updated before the view is told, so a view that reacts to the
                // result already sees the new bluetooth support and the terminal type bound to
                // devId.
                AppHolder.INSTANCE.setBtSupport(t.getBtSupport());
                AppHolder.INSTANCE.updateActivity(t.getTermType(), devId);
                // Mask 4 leaves the message null while passing success as true along with the
                // response.
                TerminalBindContract.TerminalBindView.DefaultImpls.bindTerminalResult$default(TerminalBindPresenterImpl.this.getView(), true, t, null, 4, null);
            }

            @Override
            public void onStatus(Disposable d) {
                TerminalBindPresenterImpl.this.getView().showLoading();
            }

            @Override
            public void onFailure(ApiError throwable) {
                TerminalBindPresenterImpl.this.getView().hideLoading();
                // Mask 2 leaves the response null; the error text goes to both the result call and
                // a toast.
                TerminalBindContract.TerminalBindView.DefaultImpls.bindTerminalResult$default(TerminalBindPresenterImpl.this.getView(), false, null, throwable.toString(), 2, null);
                TerminalBindPresenterImpl.this.getView().showToast(throwable.toString());
            }
        });
    }

    private final TerminalApi getTerminalModel() {
        return (TerminalApi) this.terminalModel.getValue();
    }
}
