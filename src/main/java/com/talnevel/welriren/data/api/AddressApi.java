/*
 * Loads one level of region choices for an address picker. load checks the parent item and builds
 * a query string from the param service using a fixed type value and the parent's code. It sends
 * that string to the getScanProvince endpoint and queues the request on the shared RxHttpManager.
 * A RegionListCallback turns the RegionInfoResponse into AddressItem entries for the picker's
 * AddressLoadCallback. The lifecycle provider is the only state kept between calls, and it may be
 * null.
 */
package com.talnevel.welriren.data.api;

import android.text.TextUtils;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.core.ShopApi;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.RegionData;
import com.talnevel.welriren.data.response.RegionInfoResponse;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;
import com.talnevel.utilslib.widget.selAddress.model.AddressLoadCallback;
import com.talnevel.utilslib.widget.selAddress.model.AddressRepository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

public final class AddressApi implements AddressRepository {

    /**
     * May be null; load then builds an observable that is not bound to any lifecycle.
     */
    private final LifecycleProvider<?> lifecycleProvider;

    public AddressApi(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
    }

    @Override
    public void load(int level, AddressItem item, AddressLoadCallback addressCallback) {
        // A null item or an empty code fails at once through the callback, and no request is sent,
        // so addressCallback must not be null on this path.
        if (item == null || TextUtils.isEmpty(item.getCode())) {
            addressCallback.onFailure(new IllegalArgumentException("parentCode must be not null!"));
        } else if (level == 2) {
            AddressApi.RegionListCallback callback = new AddressApi.RegionListCallback(addressCallback);
            String req = UenParamServiceProvider.INSTANCE.getParamService().queryByParentCode("199031", item.getCode() + "00");
            Observable observable;
            // Both branches call the same endpoint; they differ only in whether the lifecycle
            // provider is passed to getObservable.
            if (this.lifecycleProvider != null) {
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getScanProvince(req), this.lifecycleProvider);
            } else {
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getScanProvince(req));
            }

            // The subscriber is tagged "getAddress" and delivers results to the
            // RegionListCallback, which forwards them to the picker.
            HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("getAddress", callback), observable);
            RxHttpManager.getInstance().execute(httpRequestTask);
        } else {
            // Every level other than 2, including 1 and out-of-range values, sends the parent code
            // unchanged.
            AddressApi.RegionListCallback callback = new AddressApi.RegionListCallback(addressCallback);
            ShopApi paramService = UenParamServiceProvider.INSTANCE.getParamService();
            String code = item.getCode();
            String req = paramService.queryByParentCode("199031", code);
            Observable observable;
            if (this.lifecycleProvider != null) {
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getScanProvince(req), this.lifecycleProvider);
            } else {
                observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getScanProvince(req));
            }

            HttpRequestTask httpRequestTask = new HttpRequestTask(new RequestSubscriber("getAddress", callback), observable);
            RxHttpManager.getInstance().execute(httpRequestTask);
        }

    }

    /**
     * Adapts a PosListener for region responses to the picker's AddressLoadCallback; with a null
     * addressCallback, results and failures are dropped.
     */
    public static final class RegionListCallback implements PosListener<RegionInfoResponse> {
        private final AddressLoadCallback addressCallback;

        public RegionListCallback(AddressLoadCallback addressCallback) {
            this.addressCallback = addressCallback;
        }

        @Override
        public void onData(RegionInfoResponse t) {
            this.onRegionInfo(t);
        }

        /**
         * Copies each RegionData into an AddressItem of code and name, keeping server order and
         * duplicates; null data yields an empty list, not a failure, but t itself must not be
         * null.
         */
        public void onRegionInfo(RegionInfoResponse t) {
            Collection regions = new ArrayList();
            List req = t.getData();
            if (req != null) {
                Iterator iterator = req.iterator();

                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    RegionData region = (RegionData)element;
                    regions.add(new AddressItem(region.getCode(), region.getName()));
                }
            }

            // The cast holds because regions was created as an ArrayList.
            List list = (List)regions;
            AddressLoadCallback callback = this.addressCallback;
            if (callback != null) {
                callback.onSuccess(list);
            }

        }

        /**
         * Status is ignored; a failed request is passed on to the picker's callback.
         */
        @Override
        public void onStatus(Disposable disposable) {
        }

        /**
         * The ApiError is passed on unchanged, so the picker sees the network library's error
         * type.
         */
        @Override
        public void onFailure(ApiError throwable) {
            if (this.addressCallback != null) {
                this.addressCallback.onFailure(throwable);
            }
        }
    }
}
