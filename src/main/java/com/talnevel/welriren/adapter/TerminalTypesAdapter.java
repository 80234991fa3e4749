/*
 * Binds each Terminal in the list to an item_terminal_type row. convert passes every row to
 * bindTerminal, which sets the type text and loads the picture with Picasso from the H5 base URL
 * plus "/image/" plus the picture name. If that load fails, a default logo is shown instead.
 */
package com.talnevel.welriren.adapter;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.Terminal;
import com.talnevel.welriren.ui.webview.H5UrlConfig;

import java.util.List;

public final class TerminalTypesAdapter extends BaseQuickAdapter<Terminal, BaseViewHolder> {
    @Override
    public void convert(BaseViewHolder baseViewHolder, Terminal terminal) {
        bindTerminal(baseViewHolder, terminal);
    }

    public TerminalTypesAdapter(List<Terminal> data) {
        super(R.layout.item_terminal_type, data);
    }

    protected void bindTerminal(BaseViewHolder baseViewHolder, Terminal terminal) {
        String picture;
        if (baseViewHolder != null) {
            baseViewHolder.setText(R.id.tvType, terminal != null ? terminal.getType() : null);
        }
        ImageView imageView = baseViewHolder != null ? (ImageView) baseViewHolder.getView(R.id.ivTerminal) : null;
        // When the terminal or its picture name is null, no load is started and the ImageView is
        // left as it is; a null holder passes a null target to Picasso.
        if (!(terminal == null || (picture = terminal.getPicture()) == null)) {
            Picasso.get().load(H5UrlConfig.INSTANCE.getURL() + "/image/" + picture).error(R.drawable.logo_terminal_default).into(imageView);
        }
    }
}
