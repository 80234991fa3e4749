/*
 * Shows share platforms in a grid inside a dialog that spans the full width at the bottom of the
 * screen. It starts with four default entries in four columns. When created through newInstance,
 * onCreate replaces both from the arguments, and this happens before onCreateView builds the grid.
 * Cells are bound through a SimpleAdapter. Tapping a cell passes the matching SharePlatformItem to
 * the click listener set by ShareController and then dismisses the dialog; the cancel view only
 * dismisses it.
 */
package com.talnevel.sharelib.ui;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;

import com.talnevel.welriren.R;
import com.talnevel.sharelib.SharePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShareDialogFragment extends DialogFragment {

    private OnShareItemClickListener itemClickListener;
    private int spanCount = 4;

    /**
     * Double-brace initialization builds the default list. List order becomes grid order, so it
     * decides which item a tap selects.
     */
    private List<SharePlatformItem> platforms = new ArrayList<SharePlatformItem>() {
        {
            add(new SharePlatformItem(R.drawable.ssdk_oks_classic_wechat, "微信好友", SharePlatform.WECHAT));
            add(new SharePlatformItem(R.drawable.ssdk_oks_classic_wechatmoments, "朋友圈", SharePlatform.WECHATMOMENT));
            add(new SharePlatformItem(R.drawable.ssdk_oks_classic_qq, "QQ", SharePlatform.QQ));
            add(new SharePlatformItem(R.drawable.ssdk_oks_classic_qzone, "QQ空间", SharePlatform.QZONE));
        }
    };

    private GridView gridView;
    private View rootView;
    private SimpleAdapter adapter;
    private RelativeLayout cancelView;

    public static ShareDialogFragment newInstance(int spanCount, List<SharePlatformItem> platforms){
        Bundle bundle = new Bundle();
        bundle.putInt("numColumns", spanCount);
        // The cast requires platforms to be an ArrayList at run time; any other List type throws
        // ClassCastException here.
        bundle.putParcelableArrayList("sharePlatform", (ArrayList<? extends Parcelable>) platforms);

        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.share_dialog, null);
        initView();
        return rootView;
    }

    private void initView() {
        gridView = (GridView) rootView.findViewById(R.id.share_gridView);
        gridView.setNumColumns(spanCount);

        cancelView = (RelativeLayout) rootView.findViewById(R.id.share_cancel);

        List<HashMap<String, Object>> mList = new ArrayList<HashMap<String, Object>>();

        // Builds one map per platform in list order, so adapter position i maps back to
        // platforms.get(i) in the click handler.
        for (int i = 0; i < platforms.size(); i++) {
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put("ItemImage", platforms.get(i).getResId());
            map.put("ItemText", platforms.get(i).getName());
            mList.add(map);
        }

        // Binds ItemImage to imageView1 and ItemText to textView1; SimpleAdapter treats the
        // integer as a drawable resource id for the ImageView.
        adapter = new SimpleAdapter(getActivity(),
                mList,R.layout.share_item,
                new String[] {"ItemImage", "ItemText" },
                new int[] {R.id.imageView1,R.id.textView1 });
        gridView.setAdapter(adapter);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The listener runs before dismiss, and the dialog still dismisses when no
                // listener is set.
                if (itemClickListener != null) {
                    itemClickListener.onPlatformSelected(platforms.get(position));
                }
                dismiss();
            }

        });

        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("ShareDialogFragment", "onCreate: ==" );
        // setStyle must run before the dialog is created, which is why it is in onCreate.
        setStyle(STYLE_NORMAL, R.style.dialog_share);

        if (getArguments() != null) {
            // A missing numColumns key would read as 0, but newInstance always sets both keys.
            spanCount = getArguments().getInt("numColumns");
            platforms = getArguments().getParcelableArrayList("sharePlatform");
        }

    }

    @Override
    public void show(FragmentManager fragmentManager, String TAG) {
        // Adds the fragment with commitAllowingStateLoss, so a commit after the Activity has saved
        // its state is allowed. Any IllegalStateException that is still raised is only logged, and
        // the dialog is not shown.
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            transaction.add(this, TAG);
            transaction.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("ShareDialogFragment", "Exception"+e.toString());
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Set in onStart, when getDialog() has a window: full width, content height and bottom
        // placement, on top of the dialog_share style from onCreate.
        WindowManager.LayoutParams lp = getDialog().getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(lp);
    }

    public void setItemClickListener(OnShareItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Package-private, so only classes in this package, such as ShareController, can implement it.
     */
    interface OnShareItemClickListener{
        void onPlatformSelected(SharePlatformItem item);
    }
}
