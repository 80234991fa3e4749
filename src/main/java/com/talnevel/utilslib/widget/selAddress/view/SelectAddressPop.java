/*
 * Bottom-sheet dialog fragment for choosing an address level by level. onCreateView builds one
 * list page and one tab per level, then loads the levels a preselection already reaches; each load
 * asks the repository for the children of the item picked one level up and, on success, fills that
 * level's page and moves the pager there. The selected array is the shared state: pick writes a
 * level, clears the levels below when the code changes, and loads the next; updateTabs redraws the
 * tabs from it. The repository and any preselection must be set before the view is created.
 */
package com.talnevel.utilslib.widget.selAddress.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talnevel.welriren.R;
import com.talnevel.utilslib.widget.selAddress.adapter.AddressAdapter;
import com.talnevel.utilslib.widget.selAddress.adapter.AddressListAdapter;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;
import com.talnevel.utilslib.widget.selAddress.model.AddressLoadCallback;
import com.talnevel.utilslib.widget.selAddress.model.AddressRepository;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet that picks province, city, county and, unless turned off, town: one page per level,
 * each level loaded from the repository with the item picked above it. Picking the last level, or a
 * level whose next list comes back empty, hands the picks to the listener and closes the sheet.
 */
public class SelectAddressPop extends DialogFragment {
    /**
     * Parent of the province level.
     */
    public static final AddressItem ROOT = new AddressItem("100000", "中国");

    private AddressRepository repository;
    /**
     * Picks by level, 0 for province to 3 for town; there are always four slots, even with the
     * town level off, so an index always equals its level.
     */
    private final AddressItem[] selected = new AddressItem[4];
    private boolean townEnabled = true;
    private boolean allOptionEnabled;
    private OnAddressSelectedListener listener;

    private final List<RecyclerView> pages = new ArrayList<>();
    private final List<TextView> tabs = new ArrayList<>();
    private ViewPager pager;

    public interface OnAddressSelectedListener {
        /**
         * Levels below the last one picked are null.
         */
        void onAddressSelected(AddressItem province, AddressItem city, AddressItem county, AddressItem town);
    }

    public void setAddressRepository(AddressRepository repository) {
        this.repository = repository;
    }

    public void setSelectedAddress(AddressItem province, AddressItem city, AddressItem county) {
        selected[0] = province;
        selected[1] = city;
        selected[2] = county;
    }

    public void setTownEnabled(boolean enabled) {
        townEnabled = enabled;
    }

    /**
     * With the option on, every list below the provinces starts with "全部", which ends the pick at
     * the level above.
     */
    public void setAllOptionEnabled(boolean enabled) {
        allOptionEnabled = enabled;
    }

    public void setOnAddressSelectedListener(OnAddressSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Town off gives three levels, which sets both the page count and the level whose pick ends
     * the sheet.
     */
    private int levelCount() {
        return townEnabled ? 4 : 3;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ActionSheetDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.merchant_select_address_pop, container, false);
        LinearLayout tabBar = view.findViewById(R.id.merchant_llAddressTabs);
        pager = view.findViewById(R.id.merchant_vpAddress);
        for (int level = 0; level < levelCount(); level++) {
            RecyclerView page = new RecyclerView(inflater.getContext());
            page.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
            pages.add(page);
            TextView tab = (TextView) inflater.inflate(R.layout.merchant_address_tab, tabBar, false);
            final int target = level;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(target);
                }
            });
            tabs.add(tab);
            tabBar.addView(tab);
        }
        pager.setAdapter(new AddressListAdapter(new ArrayList<View>(pages)));
        // A preselection opens every level down to the last picked one.
        for (int level = 0; level < levelCount() && (level == 0 || selected[level - 1] != null); level++) {
            // With province and city preselected, levels 0, 1 and 2 load; level 3 waits for a
            // county to be picked.
            load(level);
        }
        updateTabs();
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            // Full width and half the screen height, at the bottom edge.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2);
        }
    }

    private void load(final int level) {
        if (repository == null) {
            // Without a repository there is nothing to list, so the sheet closes instead of
            // showing empty pages.
            dismissAllowingStateLoss();
            return;
        }
        final AddressItem parent = level == 0 ? ROOT : selected[level - 1];
        repository.load(level, parent, new AddressLoadCallback() {
            @Override
            public void onSuccess(List<AddressItem> list) {
                // Drops a reply that arrives after the sheet was removed or after this level's
                // parent changed; the check is by identity, so a slow answer for an earlier pick
                // cannot overwrite the current list.
                if (isAdded() && parent == (level == 0 ? ROOT : selected[level - 1])) {
                    showLevel(level, parent, list);
                }
            }

            @Override
            public void onFailure(Exception throwable) {
                if (isAdded()) {
                    // A failure only shows the message; the page stays as it was.
                    Toast.makeText(getContext(), throwable.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    private void showLevel(final int level, AddressItem parent, List<AddressItem> loaded) {
        // An empty list below the provinces means the picked region has no children, so the pick
        // ends at the level above.
        if (loaded.isEmpty() && level > 0) {
            finishPick();
            return;
        }
        final List<AddressItem> items = new ArrayList<>(loaded);
        final boolean withAll = allOptionEnabled && level > 0;
        if (withAll) {
            // Inserted at position 0, which shifts every real item down by one; onSelected checks
            // position 0 before indexing items.
            items.add(0, new AddressItem(parent.getCode(), "全部"));
        }
        AddressAdapter adapter = new AddressAdapter(getContext(), items, selected[level]);
        adapter.setListener(new AddressAdapter.OnSelectListener() {
            @Override
            public void onSelected(int position) {
                if (withAll && position == 0) {
                    // Choosing 全部 clears this level and all below, so the listener gets the parent
                    // as the deepest pick.
                    clearFrom(level);
                    finishPick();
                } else {
                    pick(level, items.get(position));
                }
            }
        });
        pages.get(level).setAdapter(adapter);
        pager.setCurrentItem(level);
    }

    private void pick(int level, AddressItem item) {
        AddressItem before = selected[level];
        selected[level] = item;
        // Picking the same code again keeps the deeper picks, so a preselected city survives
        // choosing its own province again; a different code clears them.
        if (before == null || !item.getCode().equals(before.getCode())) {
            clearFrom(level + 1);
        }
        updateTabs();
        // The last level ends the sheet; any other level loads the children of the new pick.
        if (level == levelCount() - 1) {
            finishPick();
        } else {
            load(level + 1);
        }
    }

    private void clearFrom(int level) {
        // Runs over all four slots, but clears only pages that exist, since with town off there
        // are three.
        for (int i = level; i < selected.length; i++) {
            selected[i] = null;
            if (i < pages.size()) {
                pages.get(i).setAdapter(null);
            }
        }
        updateTabs();
    }

    private void updateTabs() {
        for (int level = 0; level < tabs.size(); level++) {
            TextView tab = tabs.get(level);
            // A tab shows only once the level above has a pick, and reads 请选择 until its own level
            // is picked.
            boolean reachable = level == 0 || selected[level - 1] != null;
            tab.setVisibility(reachable ? View.VISIBLE : View.GONE);
            tab.setText(selected[level] != null ? selected[level].getName() : "请选择");
        }
    }

    private void finishPick() {
        if (listener != null) {
            // With town off the fourth slot is never reported, even if it is set.
            listener.onAddressSelected(selected[0], selected[1], selected[2], townEnabled ? selected[3] : null);
        }
        // dismissAllowingStateLoss lets the sheet close even when a load reply arrives after the
        // host has saved its state.
        dismissAllowingStateLoss();
    }
}
