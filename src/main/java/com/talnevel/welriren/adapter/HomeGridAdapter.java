/*
 * Fills a grid cell with a menu entry's title and icon. BaseQuickAdapter calls convert for each
 * cell, which casts the item to HomeMenuType and passes it to bindGridItem.
 */
package com.talnevel.welriren.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.display.HomeMenuType;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class HomeGridAdapter
extends BaseQuickAdapter {
   private final ArrayList<HomeMenuType> gridItems;

   public HomeGridAdapter(ArrayList<HomeMenuType> data) {
      super(R.layout.item_simple_grid, data);
      Intrinsics.checkParameterIsNotNull(data, "data");
      this.gridItems = data;
   }

   protected void bindGridItem(BaseViewHolder holder, HomeMenuType item) {
      if (holder != null) {
         String title;
         if (item != null) {
            title = item.getTitle();
         } else {
            title = null;
         }

         holder.setText(R.id.tvItem, title);
      }

      if (holder != null) {
         Integer icon;
         if (item != null) {
            icon = item.getIcon();
         } else {
            icon = null;
         }

         // A null item or a null icon throws NullPointerException here, so every HomeMenuType in
         // the list must carry an icon resource id. The title, by contrast, may be null and is
         // written as is.
         if (icon == null) {
            Intrinsics.throwNpe();
         }

         holder.setImageResource(R.id.ivItem, icon);
      }

   }

   @Override
   public void convert(BaseViewHolder holder, Object item) {
      this.bindGridItem(holder, (HomeMenuType)item);
   }
}
