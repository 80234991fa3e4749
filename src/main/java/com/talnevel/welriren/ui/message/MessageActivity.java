/*
 * Sets up the message center as a ViewPager fed by MessagePagerAdapter, using the activity's
 * support fragment manager, with a TabLayout bound to the pager so that tabs and pages follow each
 * other.
 */
package com.talnevel.welriren.ui.message;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.adapter.MessagePagerAdapter;
import com.talnevel.welriren.ui.base.UenBaseActivity;

/**
 * The messages screen: the instant-message and official-notice tabs of MessagePagerAdapter.
 */
public final class MessageActivity extends UenBaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message;
    }

    @Override
    protected void initData() {
    }

    @Override
    protected void init() {
        ((TextView) findViewById(R.id.tvTitleBarCenter)).setText("消息中心");
        ViewPager pager = (ViewPager) findViewById(R.id.vpMessage);
        // The adapter is set before setupWithViewPager because the TabLayout builds its tabs from
        // the pager adapter's page titles.
        pager.setAdapter(new MessagePagerAdapter(getSupportFragmentManager()));
        ((TabLayout) findViewById(R.id.tlMessage)).setupWithViewPager(pager);
    }
}
