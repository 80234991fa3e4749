/*
 * Checks that BusinessTypeRecyclerviewAdapter shows a string from its data in a row's tvType view.
 * One item is set, a holder for position 0 is created and bound by hand, and its text is read
 * back.
 */
package com.talnevel.welriren.adapter;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BusinessTypeRecyclerviewAdapterTest {

    @Test
    public void aListShowsEachBusinessTypeInItsRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView list = new RecyclerView(activity);
        list.setLayoutManager(new LinearLayoutManager(activity));
        BusinessTypeRecyclerviewAdapter adapter = new BusinessTypeRecyclerviewAdapter();
        adapter.setNewData(Collections.singletonList("餐饮"));
        list.setAdapter(adapter);
        // Creating and binding the holder directly, rather than waiting for layout, gives a row to
        // read at once.
        BaseViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(0));
        adapter.bindViewHolder(row, 0);
        assertEquals("餐饮", ((TextView) row.itemView.findViewById(R.id.tvType)).getText().toString());
    }
}
