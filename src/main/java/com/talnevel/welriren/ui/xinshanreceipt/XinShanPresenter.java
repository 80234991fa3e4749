/*
 * Runs each merchant request through a lazily built MerchantRepository and maps the repository's
 * listener callbacks onto the view. Every call follows one sequence: onStatus shows loading, then
 * either onData hides loading and delivers the typed result, or onFailure hides loading and shows
 * a toast. queryBankInfo and uploadImage report to View2, while the other four methods pass
 * success to the caller's block. The view comes from getView and is null-checked at each use.
 */
package com.talnevel.welriren.ui.xinshanreceipt;

import android.graphics.Bitmap;

import com.talnevel.baselib.base.BasePresenter;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.protocol.EposProtocol;
import com.talnevel.welriren.data.api.MerchantRepository;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.FileUploadResponse;
import com.talnevel.welriren.data.response.MainBankInfoResponse;
import com.talnevel.welriren.data.response.MerchantInfoResponse;
import com.talnevel.welriren.data.response.XinShanSubmitResponse;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class XinShanPresenter extends BasePresenter<XinShanContract.View2, UenBaseActivity> implements XinShanContract.Presenter {

    /**
     * The repository is built on the first call to getXinShanModel, with the presenter's activity
     * passed to its constructor.
     */
    private final Lazy xinShanModelLazy = LazyKt.lazy(new Function0() {
        @Override
        public Object invoke() {
            return createXinShanModel();
        }


        public final MerchantRepository createXinShanModel() {
            return new MerchantRepository(getActivity());
        }

    });

    static final KProperty[] xinShanModelDelegates = {
            Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(XinShanPresenter.class), "xinShanModel", "getXinShanModel()Lcom/talnevel/welriren/data/model/XinShanModel;")),
    };


    public XinShanPresenter(XinShanContract.View2 view, UenBaseActivity activity) {
        super(view, activity);
    }


    /**
     * Every request method goes through this getter, which forces the lazy value, so all requests
     * from one presenter share a single repository.
     */
    private final MerchantRepository getXinShanModel() {
        return (MerchantRepository) xinShanModelLazy.getValue();
    }


    @Override
    public void uploadImage(String params, final Bitmap bitmap) {
        // The bitmap is captured by the listener and handed back with the response, so the view
        // receives the uploaded image together with the server's reply.
        getXinShanModel().uploadFile(params, new PosListener() {
            @Override
            public void onData(Object result) {
                // onData casts the untyped result, so a response of another type would fail here
                // with ClassCastException; the other listeners cast the same way.
                onResult((FileUploadResponse) result);
            }


            // Loading is hidden before the result is shown, and getView is called again for each
            // use instead of being kept in a local.
            public void onResult(FileUploadResponse t) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                XinShanContract.View2 resultView = XinShanPresenter.this.getView();
                if (resultView != null) {
                    resultView.showUploadResult(bitmap, t);
                }

            }


            @Override
            public void onFailure(ApiError throwable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                XinShanContract.View2 toastView = XinShanPresenter.this.getView();
                if (toastView != null) {
                    toastView.showToast(throwable.getMsg());
                }

            }


            // Only uses the subscription signal to show loading; the disposable itself is not
            // kept.
            @Override
            public void onStatus(io.reactivex.disposables.Disposable disposable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

        });
    }


    @Override
    public void queryBankInfo(String params) {
        getXinShanModel().fetchMainBank(params, new PosListener() {
            @Override
            public void onData(Object result) {
                onResult((MainBankInfoResponse) result);
            }


            public void onResult(MainBankInfoResponse t) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                XinShanContract.View2 resultView = XinShanPresenter.this.getView();
                if (resultView != null) {
                    resultView.showBankInfo(t);
                }

            }


            @Override
            public void onFailure(ApiError throwable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                XinShanContract.View2 toastView = XinShanPresenter.this.getView();
                if (toastView != null) {
                    // A failed bank lookup prefixes the error message with a fixed not-found
                    // notice.
                    toastView.showToast("未查询到银行信息:" + throwable.getMsg());
                }

            }


            @Override
            public void onStatus(io.reactivex.disposables.Disposable disposable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

        });
    }


    @Override
    public void submitXinShan(String params, final Function1<? super XinShanSubmitResponse, Unit> block) {
        getXinShanModel().submitXinShanShop(params, new PosListener() {
            @Override
            public void onData(Object result) {
                onResult((XinShanSubmitResponse) result);
            }


            public void onResult(XinShanSubmitResponse t) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                // The caller's block runs before the server message is toasted, and it runs even
                // when getView returns null.
                block.invoke(t);
                XinShanContract.View2 toastView = XinShanPresenter.this.getView();
                if (toastView != null) {
                    toastView.showToast(t.getMsg());
                }

            }


            @Override
            public void onFailure(ApiError throwable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                XinShanContract.View2 toastView = XinShanPresenter.this.getView();
                if (toastView != null) {
                    toastView.showToast(throwable.getMsg());
                }

            }


            @Override
            public void onStatus(io.reactivex.disposables.Disposable disposable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

        });
    }


    @Override
    public void modifyMerchantInfo(String params, final Function0<Unit> block) {
        getXinShanModel().modifyBase(params, new PosListener() {
            @Override
            public void onData(Object result) {
                onResult((EposProtocol) result);
            }


            public void onResult(EposProtocol t) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                // Success invokes the block with no argument, and the returned protocol object is
                // not passed on. In the merchant screen, this block moves the form to step 3.
                block.invoke();
            }


            @Override
            public void onFailure(ApiError throwable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                XinShanContract.View2 toastView = XinShanPresenter.this.getView();
                if (toastView != null) {
                    toastView.showToast(throwable.getMsg());
                }

            }


            @Override
            public void onStatus(io.reactivex.disposables.Disposable disposable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

        });
    }


    @Override
    public void queryMerchantInfo(String params, final Function1<? super MerchantInfoResponse, Unit> block) {
        getXinShanModel().queryMerchant(params, new PosListener() {
            @Override
            public void onData(Object result) {
                onResult((MerchantInfoResponse) result);
            }


            public void onResult(MerchantInfoResponse t) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                // The record goes to the block whether or not a view is still attached.
                block.invoke(t);
            }


            @Override
            public void onFailure(ApiError throwable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                XinShanContract.View2 toastView = XinShanPresenter.this.getView();
                if (toastView != null) {
                    // Unlike the other failure handlers, this one toasts throwable.toString()
                    // instead of getMsg().
                    toastView.showToast(throwable.toString());
                }

            }


            @Override
            public void onStatus(io.reactivex.disposables.Disposable disposable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

        });
    }


    @Override
    public void saveMerchantInfo(String params, final Function0<Unit> block) {
        // Same flow as modifyMerchantInfo, but sent through the repository's modifySettle; the
        // merchant screen uses it for the step 3 bank-card update.
        getXinShanModel().modifySettle(params, new PosListener() {
            @Override
            public void onData(Object result) {
                onResult((EposProtocol) result);
            }


            public void onResult(EposProtocol t) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                // The block runs only on success; on failure the caller gets nothing beyond the
                // toast.
                block.invoke();
            }


            @Override
            public void onFailure(ApiError throwable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.hideLoading();
                }

                XinShanContract.View2 toastView = XinShanPresenter.this.getView();
                if (toastView != null) {
                    toastView.showToast(throwable.getMsg());
                }

            }


            @Override
            public void onStatus(io.reactivex.disposables.Disposable disposable) {
                XinShanContract.View2 view = XinShanPresenter.this.getView();
                if (view != null) {
                    view.showLoading();
                }

            }

        });
    }

}
