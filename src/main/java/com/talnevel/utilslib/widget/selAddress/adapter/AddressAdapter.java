/*
 * RecyclerView adapter that lists address items by name and marks the selected one. Clicking a row
 * stores that row's item as the selection, reports the position to the OnSelectListener and
 * redraws every row. When a row is bound, it is coloured and shows its check icon if it matches
 * the selection by code or by name.
 */
package com.talnevel.utilslib.widget.selAddress.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnevel.welriren.R;
import com.talnevel.utilslib.widget.selAddress.model.AddressItem;

import java.util.List;

public class AddressAdapter extends RecyclerView.Adapter {
    private List<AddressItem> addresses;
    private AddressItem selected;
    private Context context;
    private OnSelectListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindView((AddressHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateHolder(parent, viewType);
    }

    /**
     * The list reference is kept as given, not copied. The item may be null, in which case no row
     * is marked until a click or setSelected.
     */
    public AddressAdapter(Context context, List<AddressItem> list, AddressItem item) {
        this.context = context;
        addresses = list;
        selected = item;
    }

    public AddressHolder onCreateHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_select_address, parent, false);
        return new AddressHolder(view);
    }

    public void bindView(AddressHolder holder, final int position) {
        holder.nameView.setText(addresses.get(position).getName());
        holder.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection changes even when no listener is set, but the rows are redrawn
                // only when a listener is present.
                selected = addresses.get(position);
                if (listener != null && selected != null) {
                    listener.onSelected(position);
                    notifyDataSetChanged();
                }
            }
        });
        // A row counts as selected if its code or its name equals the selection's, so several rows
        // can be marked at once. The selection's getCode and getName must not return null here.
        if (selected != null && (selected.getCode().equals(addresses.get(position).getCode()) || selected.getName().equals(addresses.get(position).getName()))) {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.new_redbg));
            holder.selectIcon.setVisibility(View.VISIBLE);
        } else {
            holder.nameView.setTextColor(context.getResources().getColor(R.color.regis_account_exist));
            holder.selectIcon.setVisibility(View.GONE);
        }
    }

    public static class AddressHolder extends RecyclerView.ViewHolder {
        public View view;
        private TextView nameView;
        private ImageView selectIcon;

        public AddressHolder(View itemView) {
            super(itemView);
            view = itemView;
            nameView = (TextView) view.findViewById(R.id.tvTextName);
            selectIcon = (ImageView) view.findViewById(R.id.ivSelect);
        }
    }

    @Override
    public int getItemCount() {
        return addresses == null ? 0 : addresses.size();
    }

    /**
     * This only stores the item; call notifyDataSetChanged to redraw the rows with the new mark.
     */
    public void setSelected(AddressItem item) {
        selected = item;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public interface OnSelectListener {
        void onSelected(int position);
    }
}
