/*
 * Sends the account requests: user existence check, sending and checking a verification code,
 * registration, token id, login, password change and reset, and logout. Every method takes an
 * already built params string and checks its arguments for null. It then gets an Observable for
 * one TalneVelApiProvider endpoint from HttpRxObservable, pairs it with a RequestSubscriber that
 * holds a fixed tag and the caller's listener, and passes the resulting HttpRequestTask to the
 * RxHttpManager singleton. The only state is the lifecycle provider given at construction, which
 * every call shares, and no method depends on another having run first.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.LoginResponse;
import com.talnevel.welriren.core.RequestSubscriber;

/**
 * Wraps the account endpoints. Each method builds the call through ApiUtil, wraps it in a
 * RequestSubscriber that reports to the listener, and hands it to the shared RxHttpManager.
 */
public final class AccountModel {
    /**
     * Given to HttpRxObservable with each request. The first three methods check it for null and
     * use the overload without it in that case, while the other six pass it on unchecked, null
     * included.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    /**
     * 账号模块相关接口请求
     * @param lifecycleProvider 生命周期管理实例
     */
    public AccountModel(LifecycleProvider<?> lifecycleProvider) {
        // The constructor accepts null, and every later call reads this one stored value, so the
        // binding stays the same for the life of the object.
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * 查询用户是否存在
     */
    public final void checkUserExist(String params, PosListener<String> listener) {
        // Both arguments are checked before any request is built, so a null params or listener
        // throws here and nothing is sent.
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        io.reactivex.Observable httpRxObservable;
        // With a provider, the Observable is built through the two-argument overload; without one,
        // through the one-argument overload, so this method never passes null to HttpRxObservable.
        if (lifecycleProvider != null) {
            httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().checkPhone(params), lifecycleProvider);
            // Throws if getObservable returned null, so a task is never built around a null
            // Observable.
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(httpRxObservable, "HttpRxObservable.getObse…rams), lifecycleProvider)");
        } else {
            httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().checkPhone(params));
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(httpRxObservable, "HttpRxObservable.getObse…il.api.checkUser(params))");
        }
        // The tag string is fixed for each method and goes to the subscriber together with the
        // listener; the task links that subscriber to the Observable built above.
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("checkUserExist", listener), httpRxObservable);
        // Execution is left to the shared RxHttpManager instance; this method returns nothing, and
        // the outcome reaches only the listener.
        RxHttpManager.getInstance().execute(request);
    }

    /**
     * 发送验证码
     */
    public final void sendVerificationCode(String params, PosListener<String> listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        io.reactivex.Observable httpRxObservable;
        if (lifecycleProvider != null) {
            httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().sendValidatorCodeSms(params), lifecycleProvider);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(httpRxObservable, "HttpRxObservable.getObse…rams), lifecycleProvider)");
        } else {
            httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().sendValidatorCodeSms(params));
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(httpRxObservable, "HttpRxObservable.getObse…VerificationCode(params))");
        }
        // The tag here is getSendVerificationCode rather than the method name, so a search for
        // this request by tag needs that string.
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("getSendVerificationCode", listener), httpRxObservable);
        RxHttpManager.getInstance().execute(request);
    }

    /**
     * 注册账号
     */
    public final void registerAccount(String params, PosListener<String> listener) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(listener, "listener");
        io.reactivex.Observable httpRxObservable;
        if (lifecycleProvider != null) {
            httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().userRegister(params), lifecycleProvider);
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(httpRxObservable, "HttpRxObservable.getObse…rams), lifecycleProvider)");
        } else {
            httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().userRegister(params));
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(httpRxObservable, "HttpRxObservable.getObse….registerAccount(params))");
        }
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("registerAccount", listener), httpRxObservable);
        RxHttpManager.getInstance().execute(request);
    }

    /**
     * 获取 tokenId
     */
    public final void getTokenId(String params, PosListener<String> response) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(response, "response");
        // Unlike the first three methods, this one has no null branch: the stored provider goes to
        // the two-argument overload even when it is null, and the result is not checked for null.
        io.reactivex.Observable httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getTokenId(params), lifecycleProvider);
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("getTokenId", response), httpRxObservable);
        RxHttpManager.getInstance().execute(request);
    }

    /**
     * 登录
     */
    public final void login(String params, PosListener<LoginResponse> response) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(response, "response");
        // The only method whose listener receives a LoginResponse; every other method in this
        // class reports a String.
        io.reactivex.Observable httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().appLogin(params), lifecycleProvider);
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("login", response), httpRxObservable);
        RxHttpManager.getInstance().execute(request);
    }

    /**
     * 修改密码
     */
    public final void changePassword(String params, PosListener<String> response) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(response, "response");
        // Calls the modifyPassword endpoint; forgetPassword below follows the same flow against
        // its own endpoint.
        io.reactivex.Observable httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().modifyPassword(params), lifecycleProvider);
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("changePassword", response), httpRxObservable);
        RxHttpManager.getInstance().execute(request);
    }

    /**
     * 校验验证码
     */
    public final void checkVerifyCode(String params, PosListener<String> response) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(response, "response");
        // Checking a code is a separate request from sending one, and both pass the caller's
        // params string on unchanged.
        io.reactivex.Observable httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().checkValidatorCode(params), lifecycleProvider);
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("checkVerifyCode", response), httpRxObservable);
        RxHttpManager.getInstance().execute(request);
    }

    /**
     * 忘记密码
     */
    public final void forgetPassword(String params, PosListener<String> response) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(response, "response");
        io.reactivex.Observable httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().forgetPassword(params), lifecycleProvider);
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("forgetPassword", response), httpRxObservable);
        RxHttpManager.getInstance().execute(request);
    }

    /**
     * 退出登录
     */
    public final void logout(String params, PosListener<String> response) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(params, "params");
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(response, "response");
        io.reactivex.Observable httpRxObservable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().appLoginOut(params), lifecycleProvider);
        // Tagged appLoginOut, after the endpoint rather than the method name.
        HttpRequestTask request = new HttpRequestTask(new RequestSubscriber<>("appLoginOut", response), httpRxObservable);
        RxHttpManager.getInstance().execute(request);
    }
}
