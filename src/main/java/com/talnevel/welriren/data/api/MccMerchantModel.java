/*
 * Feeds a multi-level picker with merchant category items and caches each level it fetches.
 * loadItems first looks in mccGroups for children already loaded under the parent's mcc code, or
 * under null for the top level, and hands a hit to the callback without sending a request. On a
 * miss it builds a body through the param service and calls the getXinShanMcc endpoint. On a reply
 * with a non-null list, it stores the converted items under that key before passing them on.
 */
package com.talnevel.welriren.data.api;

import com.talnevel.welriren.net.retrofit.api.TalneVelApiProvider;

import android.util.Log;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.baselib.net.RxHttpManager;
import com.talnevel.baselib.net.HttpRequestTask;
import com.talnevel.baselib.net.HttpRxObservable;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BusinessInformationResponse;
import com.talnevel.welriren.data.response.MccResponse;
import com.talnevel.welriren.core.RequestSubscriber;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.widget.multiPicker.model.ItemsCallback;
import com.talnevel.welriren.widget.multiPicker.model.PickerDataSource;
import com.talnevel.welriren.widget.multiPicker.model.PickerItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

public final class MccMerchantModel implements PickerDataSource<PickerItem> {
    private final LifecycleProvider<?> lifecycleProvider;
    // 已加载的分类缓存：上级 mcc（一级为 null）对应的子项列表
    private List<kotlin.Pair<String, List<PickerItem>>> mccGroups;

    public MccMerchantModel(LifecycleProvider<?> lifecycleProvider) {
        this.lifecycleProvider = lifecycleProvider;
        this.mccGroups = new ArrayList();
    }

    @Override
    public void loadItems(int level, final PickerItem mcc, final ItemsCallback<PickerItem> callback) {
        // Same level rule as a top-level request: 1 at the top, otherwise the parent's lvl plus
        // one, so lvl "1" asks for level 2; a lvl that isn't an integer throws.
        int needLevel = 1;
        if (mcc != null) {
            String lvl = mcc.getLvl();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(lvl, "mcc.lvl");
            needLevel = 1 + Integer.parseInt(lvl);
        }

        if (!this.mccGroups.isEmpty()) {
            Iterator iterator;
            // Top-level lookup: once anything is cached, a null parent is served only from the
            // entry keyed null. If no such entry exists, for example when the first call ever made
            // was for a child, this throws NoSuchElementException. With a null callback it returns
            // without fetching.
            if (mcc == null) {
                if (callback != null) {
                    iterator = this.mccGroups.iterator();
                    kotlin.Pair group;
                    do {
                        if (!iterator.hasNext()) {
                            throw new NoSuchElementException("Collection contains no element matching the predicate.");
                        }
                        group = (kotlin.Pair) iterator.next();
                    } while (group.getFirst() != null);
                    callback.onItemsLoaded((List) group.getSecond());
                }

                return;
            }

            Collection mapped = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(this.mccGroups, 10));
            iterator = ((Iterable) this.mccGroups).iterator();

            while (iterator.hasNext()) {
                kotlin.Pair group = (kotlin.Pair) iterator.next();
                // The child lookup compares each pair's key with the parent's mcc code; a hit
                // returns early, and a miss falls through to the request below.
                if (kotlin.jvm.internal.Intrinsics.areEqual(group.getFirst(), mcc != null ? mcc.getMcc() : null)) {
                    if (callback != null) {
                        callback.onItemsLoaded((List) group.getSecond());
                    }

                    return;
                }
                mapped.add(kotlin.Unit.INSTANCE);
            }
        }

        // The parent's mcc code, not its id, goes into the body, with null at the top level.
        String requestBody = UenParamServiceProvider.INSTANCE.getParamService().queryMccByLevel(String.valueOf(needLevel), mcc != null ? mcc.getMcc() : null);
        io.reactivex.Observable observable = HttpRxObservable.getObservable(TalneVelApiProvider.INSTANCE.getApi().getXinShanMcc(requestBody), this.lifecycleProvider);
        final kotlin.jvm.internal.Ref.ObjectRef itemsRef = new kotlin.jvm.internal.Ref.ObjectRef();
        // Starts as an empty list, so that a failure or a reply with no list still hands the
        // callback a list.
        itemsRef.element = (new ArrayList());
        HttpRequestTask request = new HttpRequestTask<>(new RequestSubscriber<MccResponse>("getXinShanMcc", new PosListener<MccResponse>() {
            @Override
            public void onData(MccResponse t) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(t, "t");
                List<BusinessInformationResponse> list = t.getList();
                if (list != null) {
                    Collection items = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));

                    for (BusinessInformationResponse response : list) {
                        PickerItem item = new PickerItem(response.getId(), response.getName(), response.getLvl(), response.getParentId(), response.getMcc());
                        items.add(item);
                    }

                    // An empty but non-null reply is cached too, so that parent is not fetched
                    // again. Two calls for the same parent made before either reply arrives both
                    // fetch and both add an entry.
                    itemsRef.element = (List) items;
                    if (mcc != null) {
                        getMccGroups(MccMerchantModel.this).add(new kotlin.Pair(mcc.getMcc(), (List) itemsRef.element));
                    } else {
                        getMccGroups(MccMerchantModel.this).add(new kotlin.Pair(null, (List) itemsRef.element));
                    }
                }

                ItemsCallback itemsCallback = callback;
                if (itemsCallback != null) {
                    itemsCallback.onItemsLoaded((List) itemsRef.element);
                }

            }

            @Override
            public void onFailure(ApiError throwable) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                ItemsCallback itemsCallback = callback;
                if (itemsCallback != null) {
                    // Nothing is cached on failure, so the next call for this parent retries; the
                    // error text is only logged.
                    itemsCallback.onItemsLoaded((List) itemsRef.element);
                }

                Log.e("onError!!", throwable.getMsg());
            }

            @Override
            public void onStatus(io.reactivex.disposables.Disposable disposable) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(disposable, "d");
            }
        }), observable);
        RxHttpManager.getInstance().execute(request);
    }

    /**
     * Returns the live list itself, which the listener uses to add entries.
     */
    public static final List getMccGroups(MccMerchantModel model) {
        return model.mccGroups;
    }
}
