/*
 * Loads the child regions of a parent address for the address picker. It builds a region query
 * from the parent's code, runs it on the shared HTTP task runner, and turns the returned region
 * list into address items for the picker's callback. The outer class builds and sends the request.
 * The nested RegionCallback receives the reply and passes both success and failure back to that
 * same callback. A request goes out only when the parent has a non-empty code.
 */
package com.talnevel.welriren.data.api;

import android.text.TextUtils;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.RegionData;
import com.talnevel.welriren.data.response.RegionInfoResponse;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;
import com.talnevel.utilslib.widget.selAddress.model.AddressLoadCallback;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import kotlin.jvm.internal.Intrinsics;

/**
 * Implements the picker's repository contract with a network lookup. It holds no state beyond the
 * lifecycle provider, so one instance can serve repeated loads.
 */
public final class AddressRepository implements com.talnevel.utilslib.widget.selAddress.model.AddressRepository {

    /**
     * May be null; load then builds the request without handing over a provider.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public AddressRepository(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    /**
     * Results arrive asynchronously through addressCallback and never as a return value.
     */
    @Override
    public void load(int addrType, AddressItem address, AddressLoadCallback addressCallback) {
        Intrinsics.checkParameterIsNotNull(addressCallback, "addressCallback");
        // TextUtils.isEmpty covers both a null and an empty code. For example, an item with code
        // "" goes straight to the IllegalArgumentException branch below and no network call is
        // made.
        if (null != address && !TextUtils.isEmpty(address.getCode())) {
            RegionCallback regionCallback = new RegionCallback(addressCallback);
            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
            String code = address.getCode();
            Intrinsics.checkExpressionValueIsNotNull(code, "address.code");
            // The param service combines the parent code with a fixed first argument into the
            // request payload string; the payload format belongs to that service.
            String req = paramService.queryByParentCode("199031", code);
            Observable observable;

            // The two builds differ only in whether the lifecycle provider is passed to
            // HttpRxObservable, so a null provider is never passed along.
            if (this.lifecycleProvider != null) {
                observable = HttpRxObservable.getObservable(
                        TalneVelApiProvider.INSTANCE.getApi().getProvince(req), lifecycleProvider);
                Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026(req), lifecycleProvider)");
            } else {
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getProvince(req));
                Intrinsics.checkExpressionValueIsNotNull(observable, "HttpRxObservable.getObse\u2026l.api.getRegionInfo(req))");
            }
            // The subscriber is labelled "getAddress" and forwards results to regionCallback,
            // which adapts them for the picker before the shared RxHttpManager runs the task.
            HttpRequestTask task = new HttpRequestTask(new RequestSubscriber<RegionInfoResponse>("getAddress", regionCallback), observable);
            RxHttpManager.getInstance().execute(task);
        } else {
            addressCallback.onFailure(new IllegalArgumentException("parentCode must be not null!"));
        }
    }

    /**
     * Converts the region list of a response into address items for the address callback.
     */
    public static final class RegionCallback implements PosListener<RegionInfoResponse> {
        /**
         * Null-checked before each use, so a null callback silently drops both results and
         * failures.
         */
        private final AddressLoadCallback callback;

        public RegionCallback(AddressLoadCallback addrCallback) {
            this.callback = addrCallback;
        }

        @Override
        public void onData(RegionInfoResponse response) {
            handleResponse(response);
        }

        /**
         * Each RegionData becomes one AddressItem of code and name, in the same order. A null data
         * list gives an empty list, so a response with no data still produces onSuccess with zero
         * items.
         */
        public void handleResponse(RegionInfoResponse t) {
            Intrinsics.checkParameterIsNotNull(t, "t");

            List<AddressItem> aList = new ArrayList<AddressItem>();
            List<RegionData> result = t.getData();

            if (result != null) {
                for (RegionData vo : result) {
                    aList.add(new AddressItem(vo.getCode(), vo.getName()));
                }
            }
            AddressLoadCallback callback = RegionCallback.this.callback;
            if (callback != null) {
                callback.onSuccess(aList);
            }
        }

        @Override
        public void onStatus(Disposable d) {
            // Only checks the disposable for null; nothing is stored.
            Intrinsics.checkParameterIsNotNull(d, "d");
        }

        @Override
        public void onFailure(ApiError throwable) {
            // The ApiError is passed through unchanged as the picker's failure.
            Intrinsics.checkParameterIsNotNull(throwable, "throwable");
            AddressLoadCallback callback = RegionCallback.this.callback;
            if (callback != null) {
                callback.onFailure(throwable);
            }
        }
    }
}
