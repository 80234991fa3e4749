/*
 * Lists the shop's fund-security channels and lets the user open one. init builds the list over
 * channels and calls showChannels, which copies the channels held by InsuranceManager and disables
 * the open button. InsuranceListAdapter reports ticks back through onSwitchToggled. A click on the
 * button sends a route-status update through the presenter, which reports back through
 * showLoading, hideLoading, showToast and onSwitchUpdated. When the refreshed channels arrive,
 * onEventMainThread rebuilds the list from InsuranceManager.
 */
package com.talnevel.welriren.ui.security;

import com.talnevel.baselib.common.event.EventMessage;
import com.talnevel.welriren.R;
import com.talnevel.welriren.core.UenParamServiceProvider;
import com.talnevel.welriren.data.response.InsuranceChannelResponse;
import com.talnevel.welriren.data.response.InsuranceDetailsResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.ui.base.UenBaseActivity;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

/**
 * 资金安全保障：保障服务的通道列表与开通。The channels are the shop's, as the home screen last
 * fetched them (InsuranceManager); a channel not yet open can be ticked and opened here.
 */
public final class CapitalSecurityActivity extends UenBaseActivity
        implements CapitalSecurityContract.View2, SwitchListener, View.OnClickListener {
    /**
     * The adapter holds this list by reference; showChannels clears and refills it in place.
     */
    private final ArrayList<InsuranceChannelResponse.Channel> channels = new ArrayList<>();
    private CapitalSecurityContract.Presenter presenter;
    private InsuranceListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_capital_security;
    }

    @Override
    protected void initData() {
        presenter = new CapitalSecurityPresenter(this, this);
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvTitleBarCenter)).setText("资金安全");
        RecyclerView list = (RecyclerView) findViewById(R.id.rvInsuranceChannels);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new InsuranceListAdapter(this, R.layout.item_insurance_channel, channels, this);
        list.setAdapter(adapter);
        findViewById(R.id.btnOpenInsurance).setOnClickListener(this);
        showChannels();
    }

    private void showChannels() {
        channels.clear();
        InsuranceChannelResponse response = InsuranceManager.getInstance().getInsuranceChannelResponse();
        if (response != null && response.getChannels() != null) {
            channels.addAll(response.getChannels());
        }
        adapter.notifyDataSetChanged();
        // Every refill disables the open button, so a channel on the new rows has to be ticked
        // before it can be opened again.
        onSwitchToggled(false);
    }

    /** The open button is live only while a channel is ticked. */
    @Override
    public void onSwitchToggled(boolean open) {
        findViewById(R.id.btnOpenInsurance).setEnabled(open);
    }

    /** Opens the first channel that isn't open yet (the one the list lets the user tick). */
    @Override
    public void onClick(View v) {
        for (InsuranceChannelResponse.Channel channel : channels) {
            if (!channel.isOpen()) {
                // Sends "dzgp", the shop id as text, the channel's flag and status "1" through
                // updateRouteStatus.
                presenter.updateSwitch(UenParamServiceProvider.INSTANCE.getParamService().updateRouteStatus(
                        "dzgp", String.valueOf(ShopSession.INSTANCE.getShopId()), channel.getChannelFlag(), "1"));
                // Returning after the first match means one click sends at most one request.
                return;
            }
        }
    }

    /** Event 1020 has the home screen fetch the channels again; they come back as event 1021. */
    @Override
    public void onSwitchUpdated() {
        showToast("已成功开通资金保障服务");
        EventBus.getDefault().post(new EventMessage(1020));
    }

    public final void onEventMainThread(EventMessage event) {
        // Events with any other code are ignored.
        if (event.getCode() == 1021) {
            showChannels();
        }
    }

    @Override
    public void showInsuranceDetails(InsuranceDetailsResponse response) {
    }

    @Override
    public void showLoading() {
        showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void showToast(String msg) {
        // A null message shows no toast.
        if (msg != null) {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}
