package com.talnevel.welriren.adapter;

import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.squareup.picasso.Picasso;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.MessageResponse;
import com.talnevel.welriren.data.session.ShopSession;
import com.talnevel.welriren.global.WelriRenApplication;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

/**
 * Binds messages for one tab; messageType "0" and any other value choose between two row layouts.
 */
public final class OfficialMessageAdapter
extends BaseQuickAdapter {
   private final ArrayList<MessageResponse.MessageItem> messages;
   private final String messageType;

   public OfficialMessageAdapter(ArrayList<MessageResponse.MessageItem> data, String messageType) {
      super(R.layout.item_user_message, data);
      Intrinsics.checkParameterIsNotNull(data, "data");
      Intrinsics.checkParameterIsNotNull(messageType, "messageType");
      this.messages = data;
      this.messageType = messageType;
   }

   protected void bindOfficialMessage(BaseViewHolder holder, MessageResponse.MessageItem item) {
      if (holder != null) {
         // The big picture and the small icon are exclusive: type "0" hides the picture and shows
         // the icon, any other type does the reverse.
         holder.setGone(R.id.ivOfficialMessagePicture, Intrinsics.areEqual(this.messageType, "0"));
      }

      if (holder != null) {
         holder.setGone(R.id.ivMessageIcon, !Intrinsics.areEqual(this.messageType, "0"));
      }

      // Category "01" loads the image URL with ic_back_cash as placeholder and error image;
      // messages about the current shop get a fixed face icon; the rest load the URL with the
      // launcher icon as fallback.
      if (Intrinsics.areEqual(item != null ? item.getMsgCategory() : null, "01")) {
         Picasso.get().load(item.getImgUrl()).placeholder(R.drawable.ic_back_cash).error(R.drawable.ic_back_cash)
               .into(holder != null ? (ImageView)holder.getView(R.id.ivMessageIcon) : null);
      } else if (Intrinsics.areEqual(item != null ? item.getReferInfo() : null, ShopSession.INSTANCE.getShopId())) {
         if (holder != null) {
            ImageView icon = (ImageView)holder.getView(R.id.ivMessageIcon);
            if (icon != null) {
               icon.setImageResource(R.drawable.ic_message_face);
            }
         }
      } else {
         Picasso.get().load(item != null ? item.getImgUrl() : null).placeholder(R.mipmap.ic_launcher).error(R.mipmap.ic_launcher)
               .into(holder != null ? (ImageView)holder.getView(R.id.ivMessageIcon) : null);
      }

      // messages referring to the current shop carry a face authentication status
      if (Intrinsics.areEqual(item != null ? item.getReferInfo() : null, ShopSession.INSTANCE.getShopId())) {
         if (holder != null) {
            RelativeLayout faceAuthStatus = (RelativeLayout)holder.getView(R.id.rlFaceAuthStatus);
            if (faceAuthStatus != null) {
               // Shown but never hidden again, so a recycled row from a shop message keeps the
               // status block visible for other messages.
               faceAuthStatus.setVisibility(View.VISIBLE);
            }
         }

         String dataStatus;
         if (item != null) {
            dataStatus = item.getDataStatus();
         } else {
            dataStatus = null;
         }

         if (dataStatus != null) {
            // Switches on hashCode, then confirms with equals: 48, 49 and 51 are the hashes of
            // "0", "1" and "3". Status "2" or any other value leaves the previous text in place.
            switch(dataStatus.hashCode()) {
            case 48:
               if (dataStatus.equals("0") && holder != null) {
                  TextView statusView = (TextView)holder.getView(R.id.tvFaceAuthStatus);
                  if (statusView != null) {
                     statusView.setText("未认证");
                  }
               }
               break;
            case 49:
               if (dataStatus.equals("1") && holder != null) {
                  TextView statusView = (TextView)holder.getView(R.id.tvFaceAuthStatus);
                  if (statusView != null) {
                     statusView.setText("已认证");
                  }
               }
               break;
            case 51:
               if (dataStatus.equals("3") && holder != null) {
                  TextView statusView = (TextView)holder.getView(R.id.tvFaceAuthStatus);
                  if (statusView != null) {
                     statusView.setText("已取消");
                  }
               }
               break;
            default:
               break;
            }
         }
      }

      if (holder != null) {
         holder.setText(R.id.tvOfficialMessageTitle, item != null ? item.getMsgTitle() : null);
      }

      if (holder != null) {
         holder.setText(R.id.tvOfficialMessageTime, item != null ? item.getCreateTime() : null);
      }

      // Time and date show the same createTime; only one is visible, picked by messageType.
      if (holder != null) {
         holder.setVisible(R.id.tvOfficialMessageTime, Intrinsics.areEqual(this.messageType, "0"));
      }

      if (holder != null) {
         holder.setText(R.id.tvMsgDate, item != null ? item.getCreateTime() : null);
      }

      if (holder != null) {
         holder.setVisible(R.id.tvMsgDate, !Intrinsics.areEqual(this.messageType, "0"));
      }

      if (holder != null) {
         holder.setText(R.id.tvOfficialMessageContent, item != null ? item.getMsgContent() : null);
      }

      if (holder != null) {
         // Empty or null content hides the content line so the row takes no extra height.
         holder.setVisible(R.id.tvOfficialMessageContent, !TextUtils.isEmpty(item != null ? item.getMsgContent() : null));
      }

      // unread messages get a flag in front of the title
      Drawable unreadFlag = Intrinsics.areEqual(item != null ? item.getReadFlag() : null, "0")
            ? ContextCompat.getDrawable(WelriRenApplication.getInstance(), R.drawable.ic_msg_flag)
            : null;

      // The flag is always set, to null for read messages, so a recycled row never keeps a stale
      // unread mark.
      if (holder != null) {
         TextView titleView = (TextView)holder.getView(R.id.tvOfficialMessageTitle);
         if (titleView != null) {
            titleView.setCompoundDrawablesWithIntrinsicBounds(unreadFlag, (Drawable)null, (Drawable)null, (Drawable)null);
         }
      }

   }

   @Override
   public void convert(BaseViewHolder holder, Object item) {
      this.bindOfficialMessage(holder, (MessageResponse.MessageItem)item);
   }
}
