/*
 * Runs a level-by-level selection in a bottom dialog: each level's items come from the data source
 * through a callback, a tap records the pick and requests the next level, and a tab tap reloads an
 * earlier level. The picked list is the shared state, indexed by level, and picks deeper than a
 * newly tapped level are dropped before the new one is added. The sheet reports and closes when a
 * deeper level comes back empty or four picks are held.
 */
package com.talnevel.welriren.widget.multiPicker.view;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.welriren.widget.multiPicker.model.ItemsCallback;
import com.talnevel.welriren.widget.multiPicker.model.PickerDataSource;
import com.talnevel.welriren.widget.multiPicker.model.PickerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom sheet that walks a tree of up to four levels from a data source. Picking an item loads the
 * level below it; a level that comes back empty, or the fourth pick, hands the picks to the
 * listener and closes the sheet. The tabs above the list go back to an earlier level.
 */
public class MultiPicker<T extends PickerItem> extends DialogFragment {
    private static final int MAX_LEVELS = 4;

    private PickerDataSource<T> dataSource;
    private OnPickListener<T> listener;
    /**
     * picked.get(i) is the choice at level i, and its size is the number of levels chosen so far.
     */
    private final List<T> picked = new ArrayList<>();
    private LinearLayout tabBar;
    private RecyclerView listView;

    public interface OnPickListener<T> {
        /**
         * Levels below the last one picked are null.
         */
        void onPick(T first, T second, T third, T fourth);
    }

    public void setDataSource(PickerDataSource<T> dataSource) {
        this.dataSource = dataSource;
    }

    public void setOnPickListener(OnPickListener<T> listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.ActionSheetDialogStyle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.merchant_multi_picker, container, false);
        tabBar = view.findViewById(R.id.merchant_llPickerTabs);
        listView = view.findViewById(R.id.merchant_rvPicker);
        listView.setLayoutManager(new LinearLayoutManager(inflater.getContext()));
        // The first level loads while the view is built; the callback's adapter needs listView,
        // which is assigned just above.
        load(0);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog() != null ? getDialog().getWindow() : null;
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().heightPixels / 2);
        }
    }

    private void load(final int level) {
        if (dataSource == null) {
            // With no data source there is nothing to show, so the sheet closes at once and the
            // listener is not called.
            dismissAllowingStateLoss();
            return;
        }
        // The parent is the pick one level up, none for level 0; picked always holds enough
        // entries because a level loads only after its parent's pick or from a tab no deeper than
        // the shown level.
        T parent = level == 0 ? null : picked.get(level - 1);
        dataSource.loadItems(level, parent, new ItemsCallback<T>() {
            @Override
            public void onItemsLoaded(List<T> items) {
                // The result may arrive after the dialog has been removed, and its views are then
                // left alone.
                if (!isAdded()) {
                    return;
                }
                // An empty first level is shown as an empty list rather than finishing, since
                // nothing has been picked to report.
                if (items.isEmpty() && level > 0) {
                    finishPick();
                } else {
                    listView.setAdapter(new LevelAdapter(level, items));
                    updateTabs(level);
                }
            }
        });
    }

    private void pick(int level, T item) {
        // Drops the picks at and below this level, so tapping level 1 after picking levels 0 to 2
        // keeps only the level 0 pick before adding the new one.
        while (picked.size() > level) {
            picked.remove(picked.size() - 1);
        }
        picked.add(item);
        if (picked.size() == MAX_LEVELS) {
            finishPick();
        } else {
            load(level + 1);
        }
    }

    private void updateTabs(int shownLevel) {
        tabBar.removeAllViews();
        for (int level = 0; level <= shownLevel; level++) {
            TextView tab = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.merchant_address_tab, tabBar, false);
            // Levels above the shown one show their picked name; the shown level always shows the
            // prompt, even when it is reopened with its pick still held, and deeper tabs are not
            // rebuilt although their picks stay until the next pick.
            boolean done = level < shownLevel && level < picked.size();
            tab.setText(done ? picked.get(level).getName() : "请选择");
            // Copied to a final local so the click listener captures this tab's level.
            final int target = level;
            tab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    load(target);
                }
            });
            tabBar.addView(tab);
        }
    }

    private void finishPick() {
        if (listener != null) {
            // Missing levels come back null through pickedAt, e.g. finishing after two picks gives
            // first, second, null, null.
            listener.onPick(pickedAt(0), pickedAt(1), pickedAt(2), pickedAt(3));
        }
        dismissAllowingStateLoss();
    }

    private T pickedAt(int level) {
        return level < picked.size() ? picked.get(level) : null;
    }

    private final class LevelAdapter extends RecyclerView.Adapter<LevelAdapter.Holder> {
        private final int level;
        private final List<T> items;

        LevelAdapter(int level, List<T> items) {
            this.level = level;
            this.items = items;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_address, parent, false));
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final T item = items.get(position);
            T current = pickedAt(level);
            // Highlights the row whose id matches the pick already held at this level, which shows
            // when a level is reopened from a tab.
            boolean selected = current != null && current.getId() != null && current.getId().equals(item.getId());
            holder.name.setText(item.getName());
            holder.name.setTextColor(getResources().getColor(selected ? R.color.new_redbg : R.color.text_common));
            holder.mark.setVisibility(selected ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    pick(level, item);
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        final class Holder extends RecyclerView.ViewHolder {
            final TextView name;
            final View mark;

            Holder(View itemView) {
                super(itemView);
                name = itemView.findViewById(R.id.tvTextName);
                mark = itemView.findViewById(R.id.ivSelect);
            }
        }
    }
}
