/*
 * Feeds a multi-level picker with merchant category items for one channel type, fetching on every
 * call with no caching. loadItems works out the level below the parent item, has the param service
 * build a request body, and calls fetchMccList on a model that BusinessModelFactory creates
 * lazily. Each returned entry becomes a PickerItem. When a reply or failure arrives, a non-null
 * callback gets a list, which is empty when the reply has no entries or the request fails.
 */
package com.talnevel.welriren.data.api;

import com.trello.rxlifecycle2.LifecycleProvider;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.BusinessInformationResponse;
import com.talnevel.welriren.data.response.MccResponse;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.widget.multiPicker.model.ItemsCallback;
import com.talnevel.welriren.widget.multiPicker.model.PickerDataSource;
import com.talnevel.welriren.widget.multiPicker.model.PickerItem;

import java.util.ArrayList;
import java.util.List;

public final class MccDataSource implements PickerDataSource<PickerItem> {
    static final kotlin.reflect.KProperty[] delegates;
    /**
     * Built on first use; until then the factory holds the lifecycle provider given to the
     * constructor.
     */
    private final kotlin.Lazy merchantModelLazy;
    private final String channelType;

    @Override
    public void loadItems(int level, PickerItem mcc, ItemsCallback<PickerItem> callback) {
        // Level 1 is the top, and a parent with lvl "2" gives 3. A null lvl throws on the next
        // check, and one that is not a decimal integer makes parseInt throw NumberFormatException.
        int needLevel = 1;
        if (mcc != null) {
            String lvl = mcc.getLvl();
            kotlin.jvm.internal.Intrinsics.checkExpressionValueIsNotNull(lvl, "mcc.lvl");
            needLevel = 1 + Integer.parseInt(lvl);
        }

        // The parent is identified by its id here, not its mcc code; the top level sends null, and
        // the last argument is always an empty string.
        String requestBody = UenParamServiceProvider.INSTANCE.getParamService().queryChannelMcc(this.channelType, String.valueOf(needLevel), mcc != null ? mcc.getId() : null, "");
        getMerchantModel().fetchMccList(requestBody, new PosListener<MccResponse>() {
            @Override
            public void onData(MccResponse t) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(t, "t");
                List<BusinessInformationResponse> list = t.getList();
                // A null list and an empty list are handled alike.
                if (list != null && !list.isEmpty()) {
                    ArrayList array=new ArrayList();

                    for (BusinessInformationResponse response : list) {
                        // Fields are copied in the order id, name, lvl, parentId, mcc.
                        PickerItem item = new PickerItem(response.getId(), response.getName(), response.getLvl(), response.getParentId(), response.getMcc());
                        array.add(item);
                    }
                    ItemsCallback itemsCallback = callback;
                    if (itemsCallback != null) {
                        itemsCallback.onItemsLoaded(array);
                    }
                } else {
                    ItemsCallback itemsCallback = callback;
                    if (itemsCallback != null) {
                        itemsCallback.onItemsLoaded(new ArrayList());
                    }
                }
            }

            @Override
            public void onFailure(ApiError throwable) {
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(throwable, "throwable");
                // A failed request also yields an empty list, so the picker can't tell it apart
                // from a parent with no children, and the error itself is dropped.
                ItemsCallback itemsCallback = callback;
                if (itemsCallback != null) {
                    itemsCallback.onItemsLoaded(new ArrayList());
                }
            }

            @Override
            public void onStatus(io.reactivex.disposables.Disposable disposable) {
                // The disposable is only null-checked and not kept.
                kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(disposable, "d");
            }
        });
    }

    private final MccApi getMerchantModel() {
        // The first call creates the model through BusinessModelFactory, and later calls reuse it;
        // the value is cast to MccApi.
        return (MccApi) this.merchantModelLazy.getValue();
    }

    // 懒加载属性 merchantModel 的属性引用
    static {
        delegates = new kotlin.reflect.KProperty[]{kotlin.jvm.internal.Reflection.property1(new kotlin.jvm.internal.PropertyReference1Impl(kotlin.jvm.internal.Reflection.getOrCreateKotlinClass(MccDataSource.class), "merchantModel", "getMerchantModel()Lcom/talnevel/welriren/data/model/IBusinessInformationModel;"))};
    }

    /**
     * 使用工厂对象，动态加载数据
     *
     * @param lifecycleProvider 生命周期管理实例
     * @param channelType       渠道类型
     */
    public MccDataSource(LifecycleProvider<?> lifecycleProvider,String channelType) {
        kotlin.jvm.internal.Intrinsics.checkParameterIsNotNull(channelType, "channelType");

        this.channelType = channelType;
        // Only the factory is created now, so no model exists until the first loadItems;
        // lifecycleProvider is not null-checked.
        merchantModelLazy = kotlin.LazyKt.lazy(new BusinessModelFactory(lifecycleProvider));
    }

}
