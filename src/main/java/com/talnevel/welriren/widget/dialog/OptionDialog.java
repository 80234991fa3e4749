/*
 * Bottom action sheet: a list of tappable text rows with an optional title and a cancel row,
 * configured through chained calls. The constructor captures the display. build() inflates the
 * sheet and creates a dialog pinned to the bottom-left. addItem only records SheetItem entries;
 * the row views are created in show(), which clears the list container and rebuilds it from the
 * recorded items. Because of that rebuild, the same instance can be shown again without
 * duplicating rows.
 */
package com.talnevel.welriren.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talnevel.welriren.R;

import java.util.ArrayList;
import java.util.List;

public class OptionDialog {
    private boolean titleShown = false;
    private Context context;
    private Dialog dialog;
    private Display display;
    private TextView txt_title;
    private TextView txt_cancel;
    private LinearLayout lLayout_content;
    private ScrollView sLayout_content;
    /**
     * Created lazily by addItem and null until the first item; buildItemViews treats null and
     * empty alike.
     */
    private List<SheetItem> sheetItemList;
    
    public OptionDialog(Context context) {
        this.context = context;
        WindowManager windowManager = (WindowManager) context
            .getSystemService(Context.WINDOW_SERVICE);
        display = windowManager.getDefaultDisplay();
    }
    
    public OptionDialog build() {
        View view = LayoutInflater.from(context).inflate(
            R.layout.dialog_view_actionsheet, null);
        // The root is at least as wide as the screen, so the sheet spans the full width.
        view.setMinimumWidth(display.getWidth());
        sLayout_content = (ScrollView) view.findViewById(R.id.sLayout_content);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_cancel = (TextView) view.findViewById(R.id.txt_cancel);
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog = new Dialog(context, R.style.ActionSheetDialogStyle);
        dialog.setContentView(view);
        Window dialogWindow = dialog.getWindow();
        // Gravity LEFT|BOTTOM with x and y set to 0 places the window flush against the
        // bottom-left corner.
        dialogWindow.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.x = 0;
        lp.y = 0;
        dialogWindow.setAttributes(lp);

        return this;
    }
    
    /**
     * Sets titleShown, which changes how buildItemViews picks row backgrounds; must be called
     * after build().
     */
    public OptionDialog setTitle(String title) {
        titleShown = true;
        txt_title.setVisibility(View.VISIBLE);
        txt_title.setText(title);
        return this;
    }
    
    public OptionDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }
    
    /**
     * 点击周边，对话框消失
     */
    public OptionDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }
    
    /**
     * Items keep insertion order and duplicates are allowed; the listener later receives the
     * item's 1-based position.
     */
    public OptionDialog addItem(String strItem, OptionColor color,
        OptionClickListener listener) {
        if (sheetItemList == null) {
            sheetItemList = new ArrayList<SheetItem>();
        }
        sheetItemList.add(new SheetItem(strItem, color, listener));

        return this;
    }

    private void buildItemViews() {
        if (sheetItemList != null && sheetItemList.size() > 0) {
            
            int count = sheetItemList.size();

            // With seven or more items the scroll area is capped at half the display height so
            // long lists scroll; for example, a 1920-pixel-tall display gives 960 pixels.
            if (count >= 7) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) sLayout_content
                    .getLayoutParams();
                params.height = display.getHeight() / 2;
                sLayout_content.setLayoutParams(params);
            }

            // Counts from 1 to count so i is the 1-based position handed to listeners; get(i - 1)
            // maps it back to the list index.
            for (int i = 1; i <= count; i++) {
                SheetItem sheetItem = sheetItemList.get(i - 1);
                final String strItem = sheetItem.name;
                OptionColor color = sheetItem.color;
                final OptionClickListener listener = sheetItem.listener;
                TextView textView = new TextView(context);
                textView.setText(strItem);
                textView.setTextSize(18);
                textView.setGravity(Gravity.CENTER);
                
                // Backgrounds are chosen by position so the rows join into one rounded group. With
                // a title above, each row but the last gets the middle piece and the last gets the
                // bottom piece. Without a title, the first row gets the top piece instead. For
                // example, three items without a title get top, middle, bottom, and with a title
                // they get middle, middle, bottom. A single item gets the bottom piece under a
                // title, and the standalone piece otherwise.
                if (count == 1) {
                    if (titleShown) {
                        textView
                            .setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                    } else {
                        textView
                            .setBackgroundResource(R.drawable.actionsheet_single_selector);
                    }
                } else {
                    if (titleShown) {
                        if (i >= 1 && i < count) {
                            textView
                                .setBackgroundResource(R.drawable.actionsheet_middle_selector);
                        } else {
                            textView
                                .setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                        }
                        
                    } else {
                        if (i == 1) {
                            textView
                                .setBackgroundResource(R.drawable.actionsheet_top_selector);
                        } else if (i < count) {
                            textView
                                .setBackgroundResource(R.drawable.actionsheet_middle_selector);
                        } else {
                            textView
                                .setBackgroundResource(R.drawable.actionsheet_bottom_selector);
                        }
                    }
                    
                }

                // A null color falls back to the Blue constant.
                if (color == null) {
                    textView.setTextColor(Color.parseColor(OptionColor.Blue
                        .getName()));
                } else {
                    textView.setTextColor(Color.parseColor(color.getName()));
                }

                float scale = context.getResources().getDisplayMetrics().density;
                // Converts 45 dp to pixels with rounding; for example, density 2.0 gives (int)(90
                // + 0.5) = 90 and density 1.5 gives (int)(67.5 + 0.5) = 68.
                int height = (int) (45 * scale + 0.5f);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, height);
                textView.setLayoutParams(params);
                // Copied into a final local so each anonymous listener captures its own row
                // position.
                final int index = i;
                textView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // The item's listener runs before dismiss; a null listener throws
                        // NullPointerException on click.
                        listener.onItemClick(index);
                        dialog.dismiss();
                    }
                });

                lLayout_content.addView(textView);
            }
        }
    }

    public void show() {
        // Clearing first keeps repeated show() calls from appending the same rows again.
        lLayout_content.removeAllViews();
        buildItemViews();
        dialog.show();
    }
    
    public void dismiss() {
        dialog.dismiss();
    }
    
    public interface OptionClickListener {
        void onItemClick(int which);
    }
    
    public class SheetItem {
        String name;
        OptionDialog.OptionColor color;
        OptionDialog.OptionClickListener listener;
        
        public SheetItem(String name, OptionColor color,
            OptionClickListener listener) {
            this.name = name;
            this.color = color;
            this.listener = listener;
        }

    }
    
    /**
     * Each constant carries a color string that Color.parseColor reads when the rows are built.
     */
    public enum OptionColor {
        Blue("#037BFF"), Red("#FD4A2E");

        private String name;

        private OptionColor(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }
}
