/*
 * Lists one type of shop message in pages and is built lazily the first time it is shown. FACTORY
 * creates instances whose arguments carry the type and switch on lazy loading. onLazyLoad then
 * inflates the layout, reads the type, wires the list, the refresh listeners and item clicks, and
 * loads page 1. load gets the request string from the param service and hands it to MessageModel;
 * a successful response sets page and total, which load-more compares with the rows already held.
 * A tapped row goes to markRead, which only sends for unread items and redraws that one row on
 * success.
 */
package com.talnevel.welriren.ui.message;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.talnevel.baselib.net.exception.ApiError;
import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.OfficialMessageAdapter;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.api.MessageApi;
import com.talnevel.welriren.data.api.MessageModel;
import com.talnevel.welriren.data.callback.PosListener;
import com.talnevel.welriren.data.response.MessageResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.LoadingFragment;

import java.util.ArrayList;

import io.reactivex.disposables.Disposable;

/**
 * One message tab: the shop's messages of one type ("1" instant messages, "0" official notices),
 * ten a page, pulled down to reload and up to load the next page. Tapping an unread message marks
 * it read.
 */
public final class OfficialMessageFragment extends LoadingFragment {
    /**
     * Argument key for the message type; onLazyLoad reads it back with "0" as the default.
     */
    static final String ARGUMENT_TYPE = "message_type";
    /**
     * Rows per page, sent with every request.
     */
    static final int PAGE_ROWS = 10;

    /**
     * Factory's constructor is private, so this is its single instance.
     */
    public static final Factory FACTORY = new Factory();

    private final ArrayList<MessageResponse.MessageItem> messages = new ArrayList<>();
    private OfficialMessageAdapter adapter;
    private MessageApi messageModel;
    private String messageType;
    /**
     * One-based number of the last page loaded successfully; it is set only in onData, so after a
     * failure load-more asks for the same next page again.
     */
    private int page = 1;
    /**
     * Total message count from the last response. It is 0 before any response, so load-more on an
     * empty list stops at once, because 0 >= 0.
     */
    private int total;

    public static final class Factory {
        private Factory() {
        }

        public OfficialMessageFragment newInstance(String messageType) {
            OfficialMessageFragment fragment = new OfficialMessageFragment();
            Bundle arguments = new Bundle();
            arguments.putString(ARGUMENT_TYPE, messageType);
            arguments.putBoolean(INTENT_BOOLEAN_LAZYLOAD, true);
            fragment.setArguments(arguments);
            return fragment;
        }
    }

    @Override
    protected void onLazyLoad(@Nullable Bundle savedInstanceState) {
        super.onLazyLoad(savedInstanceState);
        setContentView(R.layout.fragment_official_message);
        // Missing arguments and a missing key both fall back to type "0".
        messageType = getArguments() != null ? getArguments().getString(ARGUMENT_TYPE, "0") : "0";
        messageModel = new MessageModel(this);
        adapter = new OfficialMessageAdapter(messages, messageType);
        RecyclerView list = (RecyclerView) getContentView().findViewById(R.id.rvMessage);
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        list.setAdapter(adapter);
        adapter.setEmptyView(R.layout.common_empty_view, (ViewGroup) list.getParent());
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter quickAdapter, View view, int position) {
                // position is used directly as an index into messages, the list the adapter was
                // built on.
                markRead(messages.get(position), position);
            }
        });
        SmartRefreshLayout refreshLayout = refreshLayout();
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout layout) {
                load(1);
            }
        });
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
                // Another page is asked for only while fewer rows are held than total. With total
                // 25, two pages give 20 rows, so page 3 is loaded; after that 25 >= 25 and the
                // footer just stops.
                if (messages.size() >= total) {
                    layout.finishLoadMore();
                } else {
                    load(page + 1);
                }
            }
        });
        load(1);
    }

    private SmartRefreshLayout refreshLayout() {
        return (SmartRefreshLayout) getContentView().findViewById(R.id.refreshLayout);
    }

    private void load(final int pageToLoad) {
        // "dzgp" is passed as it stands, followed by the shop id, the type, and the page and row
        // count as strings.
        String params = UenParamServiceProvider.INSTANCE.getParamService().queryMessages("dzgp",
                ShopSession.INSTANCE.getShopId(), messageType, String.valueOf(pageToLoad), String.valueOf(PAGE_ROWS));
        messageModel.fetchMessages(params, new PosListener<MessageResponse>() {
            @Override
            public void onData(MessageResponse response) {
                page = pageToLoad;
                total = response.getTotal();
                // Page 1 means a first load or a refresh, so the old rows are dropped before the
                // new ones are added.
                if (pageToLoad == 1) {
                    messages.clear();
                }
                if (response.getList() != null) {
                    messages.addAll(response.getList());
                }
                adapter.notifyDataSetChanged();
                // Both indicators are stopped because load does not record whether it was started
                // by a refresh or a load-more.
                finishLoading();
            }

            @Override
            public void onFailure(ApiError throwable) {
                Toast.makeText(getActivity(), throwable.getMsg(), Toast.LENGTH_SHORT).show();
                finishLoading();
            }

            @Override
            public void onStatus(Disposable d) {
            }
        });
    }

    /**
     * The content view is checked first because a response can arrive when the fragment has no
     * content view.
     */
    private void finishLoading() {
        if (getContentView() != null) {
            refreshLayout().finishRefresh();
            refreshLayout().finishLoadMore();
        }
    }

    /** Read flag "0" marks an unread message; once the platform takes the read mark it shows as read. */
    private void markRead(final MessageResponse.MessageItem item, final int position) {
        // Only read flag "0" leads to a request; any other flag, or null, returns without one.
        if (!"0".equals(item.getReadFlag())) {
            return;
        }
        String params = UenParamServiceProvider.INSTANCE.getParamService().markMessageRead(
                ShopSession.INSTANCE.getShopId(), "dzgp", item.getMsgId(), messageType);
        messageModel.markMessageRead(params, new PosListener<String>() {
            @Override
            public void onData(String response) {
                // The local flag is updated to match, so the adapter redraws the row as read and a
                // second tap sends nothing.
                item.setReadFlag("1");
                adapter.notifyItemChanged(position);
            }

            @Override
            public void onFailure(ApiError throwable) {
                Toast.makeText(getActivity(), throwable.getMsg(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onStatus(Disposable d) {
            }
        });
    }
}
