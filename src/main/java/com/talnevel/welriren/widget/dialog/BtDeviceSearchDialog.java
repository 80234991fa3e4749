/*
 * A themed dialog that lists device names in a ListView backed by BtDeviceAdapter. The caller
 * creates the adapter over its own list and sets it, together with the listener, before the view
 * is created. The adapter reads that list live, so names added later appear once the caller
 * notifies the adapter. A row click or the cancel text dismisses the dialog first and then reports
 * the choice or the cancel.
 */
package com.talnevel.welriren.widget.dialog;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talnevel.welriren.R;

import java.util.List;

/**
 * Lists the card readers a Bluetooth search finds; picking one or cancelling goes to the listener.
 */
public class BtDeviceSearchDialog extends DialogFragment {

    public interface BtDeviceSearchListener {
        void onDialogCancel();

        void onDeviceSelected(int position);
    }

    /**
     * The names shown, one row each, read from the list the caller keeps filling.
     */
    public static class BtDeviceAdapter extends BaseAdapter {
        /**
         * The caller's list is kept, not copied, so changes to it change what is shown after the
         * next notify.
         */
        private final List<String> devices;

        public BtDeviceAdapter(List<String> devices) {
            this.devices = devices;
        }

        @Override
        public int getCount() {
            return devices.size();
        }

        @Override
        public String getItem(int position) {
            return devices.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row position serves as the id; the adapter declares no stable ids.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reused rows are cast back to TextView, and new ones come from the platform's
            // one-line layout, whose root is a TextView, which the cast relies on.
            TextView row = (TextView) (convertView != null ? convertView
                    : LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false));
            row.setText(getItem(position));
            return row;
        }
    }

    private BtDeviceAdapter adapter;
    private BtDeviceSearchListener listener;

    public void setAdapter(BtDeviceAdapter adapter) {
        this.adapter = adapter;
    }

    public void setListener(BtDeviceSearchListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, which is why it sits in onCreate;
        // DialogTheme comes from the app's resources.
        setStyle(STYLE_NORMAL, R.style.DialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.collection_dialog_bt_device_search, container, false);
        ListView list = view.findViewById(R.id.collection_lvDevices);
        // Without a prior setAdapter the ListView gets null and shows no rows.
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The dialog is dismissed before the callback, so the listener runs with the
                // dialog already closing.
                dismiss();
                if (listener != null) {
                    // position indexes the adapter's list, which is the caller's list, so the
                    // caller can read the chosen device at the same index.
                    listener.onDeviceSelected(position);
                }
            }
        });
        view.findViewById(R.id.collection_tvCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling closes the dialog the same way before reporting, so the listener
                // never sees it still open.
                dismiss();
                if (listener != null) {
                    listener.onDialogCancel();
                }
            }
        });
        return view;
    }
}
