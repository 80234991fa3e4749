/*
 * Binds red-packet coupon records to list rows. The base adapter calls convert for each row on
 * screen, and bindCouponInfo writes amounts, rule text, a type label, a status icon and
 * status-specific visibility into that row's recycled views. A common block first fills default
 * amounts and rule lines. Nested switches on two string codes then override parts of it:
 * reachStatus ("0" to "3") and, inside each status, reachType ("1" or "2"). Tapping tvCheck starts
 * DeductionDetailActivity with no intent extras and stores the coupon id in the shared AppState
 * singleton.
 */
package com.talnevel.welriren.adapter;

import android.view.View;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.RedPacketListResponse.ShopCouponInfo;
import com.talnevel.welriren.global.AppState;
import com.talnevel.welriren.ui.redpacket.DeductionDetailActivity;

import kotlin.Pair;

import java.util.ArrayList;

import org.jetbrains.anko.internals.AnkoInternals;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 红包显示
 */
public final class RedPacketAdapter extends BaseQuickAdapter<ShopCouponInfo, BaseViewHolder> {

    /**
     * The same list reference passed to the constructor and handed to the base adapter as its
     * data.
     */
    private final ArrayList<ShopCouponInfo> shopCoupons;

    /**
     * Invoked by the base adapter once per bound row with that position's coupon. All the work is
     * in bindCouponInfo.
     */
    @Override
    public void convert(BaseViewHolder holder, ShopCouponInfo o) {
        bindCouponInfo(holder, o);
    }

    public RedPacketAdapter(@NotNull ArrayList<ShopCouponInfo> data) {
        // Every row is inflated from item_red_packet, so all view ids used in bindCouponInfo must
        // exist in that layout.
        super(R.layout.item_red_packet, data);
        this.shopCoupons = data;
    }

    /**
     * Fills one coupon row. Rows are recycled, so any view not set on a given path keeps whatever
     * the previous coupon left in it. For example, status "0" never sets imgUnFinish, and only
     * status "2" shows tvRemaining and touches tvFu. A null holder makes every step a no-op. A null
     * coupon still shows zeros and the click listener, but skips the type and status blocks.
     */
    protected void bindCouponInfo(@Nullable BaseViewHolder holder, ShopCouponInfo shopCoupon) {
        // Scratch variables reused by every step below. amount is an Object because it holds
        // either the coupon's value or the Integer 0 fallback.
        StringBuilder builder;
        Object amount;
        if (holder != null) {
            builder = new StringBuilder();
            // The assignment inside the condition takes the value when there is one; a null coupon
            // or a null total both fall back to 0.
            if (shopCoupon == null || (amount = shopCoupon.getTotalAmount()) == null)
                amount = Integer.valueOf(0);
            // For a total of 5000 the row shows "5000" followed by the single character with code
            // 20803. A missing total shows "0" plus that character.
            holder.setText(R.id.tvActivityAmount, builder.append(amount).append((char) 20803).toString());
        }
        if (holder != null) {
            builder = new StringBuilder();
            if (shopCoupon == null || (amount = shopCoupon.getCouponAmt()) == null)
                amount = Integer.valueOf(0);
            // With a couponAmt of 20 this shows "20元红包". The amount is appended as-is, with no
            // number formatting.
            holder.setText(R.id.tvRedDi, builder.append(amount).append("元红包").toString());
        }
        if (holder != null) {
            if (shopCoupon == null || (amount = shopCoupon.getCouponAmt()) == null)
                amount = Integer.valueOf(0);
            // This is the default big amount. Most status branches rewrite it with couponAmt
            // again, but status "2" replaces it with restAmt.
            holder.setText(R.id.tvRedAmount, String.valueOf(amount));
        }

        if (holder != null) {
            builder = new StringBuilder();
            // A null coupon or null checkAmt is appended by StringBuilder as the text "null". A
            // checkAmt of 3 gives "达标情况：1.活动期间交易额满3万元".
            holder.setText(R.id.tvInstructionsOne, builder.append("达标情况：1.活动期间交易额满").append(shopCoupon != null ? shopCoupon.getCheckAmt() : null).append("万元").toString());
        }
        if (holder != null) {
            builder = new StringBuilder();
            // The end time is appended unformatted. A null end time also shows as "null".
            holder.setText(R.id.tvInstructions, builder.append("2.达标截止时间：").append(shopCoupon != null ? shopCoupon.getEndTime() : null).toString());
        }

        // A couponType other than "1", "2" or "3", including null, leaves tvRebateName with
        // whatever an earlier coupon put there.
        if (shopCoupon != null) {
            String couponType = shopCoupon.getCouponType();

            if (couponType != null) {
                // The case labels 49, 50 and 51 are the String hashCode values of "1", "2" and
                // "3". The equals check in each case rules out other strings that share a hash.
                switch (couponType.hashCode()) {
                    case 49:
                        if (couponType.equals("1") && holder != null) {
                            holder.setText(R.id.tvRebateName, "(交易手续费抵扣)");
                        }
                        break;
                    case 50:
                        if (couponType.equals("2") && holder != null) {
                            holder.setText(R.id.tvRebateName, "(单笔手续费抵扣)");
                        }
                        break;
                    case 51:
                        if (couponType.equals("3") && holder != null) {
                            holder.setText(R.id.tvRebateName, "(交易+单笔手续费抵扣)");
                        }
                        break;
                }
            }
        }

        if (holder != null) {
            // Resets tvRemaining before the status switch because only status "2" turns it back
            // on. Without this, a recycled row could keep showing it for another status.
            holder.setVisible(R.id.tvRemaining, false);
        }

        if (shopCoupon != null) {
            // A status outside "0" to "3", or null, skips the whole switch. The row then keeps the
            // common block's text plus any icon, enabled state and visibility left by an earlier
            // coupon.
            String reachStatus = shopCoupon.getReachStatus();
            if (reachStatus != null) {
                switch (reachStatus) {
                    case "1":
                        String reachType;
                        if (shopCoupon != null) {
                            reachType = shopCoupon.getReachType();
                        } else {
                            reachType = null;
                        }
                        // A reachType other than "1" or "2" does nothing for this status, so the
                        // same carry-over from recycled rows applies.
                        if (reachType != null) {
                            switch (reachType) {
                                // Trading-volume form: it shows linjiaoyi and the second rule
                                // line, labels the amount as trading volume, and rewrites the same
                                // amounts and rule text as the common block.
                                case "1":
                                    if (holder != null) {
                                        holder.setImageResource(R.id.imgUnFinish, R.drawable.icon_red_unfinished);
                                    }
                                    if (holder != null) {
                                        TextView checkView = (TextView) holder.getView(R.id.tvCheck);
                                        if (checkView != null) {
                                            // A disabled TextView does not pass taps to its click
                                            // listener. The listener attached at the end is still
                                            // set, but it does not fire for this row.
                                            checkView.setEnabled(false);
                                        }
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.linjiaoyi, true);
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.tvInstructions, true);
                                    }
                                    if (holder != null) {
                                        holder.setText(R.id.tvActivityName, "活动期间交易额：");
                                    }
                                    if (holder != null) {
                                        if (shopCoupon == null || (amount = shopCoupon.getCouponAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvRedAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        if (shopCoupon == null || (amount = shopCoupon.getTotalAmount()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvActivityAmount, builder.append(amount).append((char) 20803).toString());
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        holder.setText(R.id.tvInstructionsOne, builder.append("达标情况：1.活动期间交易额满").append(shopCoupon != null ? shopCoupon.getCheckAmt() : null).append("万元").toString());
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        holder.setText(R.id.tvInstructions, builder.append("2.达标截止时间：").append(shopCoupon != null ? shopCoupon.getEndTime() : null).toString());
                                    }
                                    break;
                                // Fee-paid form: it replaces the rule text with a fixed line and
                                // hides linjiaoyi and tvInstructions. tvActivityName and
                                // tvActivityAmount keep whatever value they already hold.
                                case "2":
                                    if (holder != null) {
                                        holder.setImageResource(R.id.imgUnFinish, R.drawable.icon_red_unfinished);
                                    }
                                    if (holder != null) {
                                        TextView checkView = (TextView) holder.getView(R.id.tvCheck);
                                        if (checkView != null) {
                                            checkView.setEnabled(false);
                                        }
                                    }
                                    if (holder != null) {
                                        if (shopCoupon == null || (amount = shopCoupon.getCouponAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvRedAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        holder.setText(R.id.tvInstructionsOne, "达标情况：已交服务费");
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.linjiaoyi, false);
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.tvInstructions, false);
                                    }
                                    break;
                            }
                        }

                        break;
                    // Status "2" is the only status that enables tvCheck and shows tvRemaining.
                    // Both reachType branches also switch the big amount from couponAmt to
                    // restAmt.
                    case "2":
                        if (shopCoupon != null) {
                            reachType = shopCoupon.getReachType();
                        } else {
                            reachType = null;
                        }
                        if (reachType != null) {
                            switch (reachType) {
                                case "1":
                                    if (holder != null) {
                                        holder.setImageResource(R.id.imgUnFinish, R.drawable.icon_red_finish);
                                    }
                                    if (holder != null) {
                                        TextView checkView = (TextView) holder.getView(R.id.tvCheck);
                                        if (checkView != null) {
                                            checkView.setEnabled(true);
                                        }
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.tvRemaining, true);
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.linjiaoyi, true);
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.tvInstructions, true);
                                    }
                                    if (holder != null) {
                                        // Shows the remaining amount where other statuses show
                                        // couponAmt. For example, a restAmt of 15 shows "15", and
                                        // a null restAmt shows "0".
                                        if (shopCoupon == null || (amount = shopCoupon.getRestAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvRedAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        // The label changes from trading volume to deducted fee,
                                        // and the next step fills the matching value.
                                        holder.setText(R.id.tvActivityName, "已抵扣手续费：");
                                    }
                                    if (holder != null) {
                                        if (shopCoupon == null || (amount = shopCoupon.getUsedAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        // Unlike the common block, this used amount gets no suffix
                                        // character. A usedAmt of 5 shows just "5".
                                        holder.setText(R.id.tvActivityAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        // Only status "2" touches tvFu. Other statuses leave it as
                                        // the layout or an earlier coupon set it.
                                        holder.setGone(R.id.tvFu, false);
                                    }
                                    if (holder != null) {
                                        // String concatenation turns a null expire time into
                                        // "有效期：null". shopCoupon is non-null here because the
                                        // enclosing block checked it.
                                        holder.setText(R.id.tvFuShuoming, "有效期：" + shopCoupon.getExpireTime());
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        holder.setText(R.id.tvInstructionsOne, builder.append("达标情况：1.活动期间交易额满").append(shopCoupon != null ? shopCoupon.getCheckAmt() : null).append("万元").toString());
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        holder.setText(R.id.tvInstructions, builder.append("2.达标截止时间：").append(shopCoupon != null ? shopCoupon.getEndTime() : null).toString());
                                    }
                                    break;
                                // This fee-paid variant does not set linjiaoyi's visibility, so a
                                // recycled row keeps its earlier state. It also hides
                                // tvInstructions with setGone, where the other branches use
                                // setVisible.
                                case "2":
                                    if (holder != null) {
                                        holder.setImageResource(R.id.imgUnFinish, R.drawable.icon_red_finish);
                                    }
                                    if (holder != null) {
                                        TextView checkView = (TextView) holder.getView(R.id.tvCheck);
                                        if (checkView != null) {
                                            checkView.setEnabled(true);
                                        }
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.tvRemaining, true);
                                    }
                                    if (holder != null) {
                                        holder.setText(R.id.tvActivityName, "已抵扣手续费：");
                                    }
                                    if (holder != null) {
                                        if (shopCoupon == null || (amount = shopCoupon.getUsedAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvActivityAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        holder.setGone(R.id.tvFu, false);
                                    }
                                    if (holder != null) {
                                        if (shopCoupon == null || (amount = shopCoupon.getRestAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvRedAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        // Same expiry line as the trading-volume variant above,
                                        // with the same "null" text when no expire time is set.
                                        holder.setText(R.id.tvFuShuoming, "有效期：" + shopCoupon.getExpireTime());
                                    }
                                    if (holder != null) {
                                        holder.setGone(R.id.tvInstructions, false);
                                    }
                                    if (holder != null) {
                                        holder.setText(R.id.tvInstructionsOne, "达标情况：已交服务费");
                                    }
                                    break;
                            }
                        }
                        break;
                    // Status "3" binds the same views as status "1" for each reachType. Only the
                    // icon differs (icon_di_wu), and tvCheck stays disabled.
                    case "3":
                        if (shopCoupon != null) {
                            reachType = shopCoupon.getReachType();
                        } else {
                            reachType = null;
                        }
                        if (reachType != null) {
                            switch (reachType) {
                                case "1":
                                    if (holder != null) {
                                        holder.setImageResource(R.id.imgUnFinish, R.drawable.icon_di_wu);
                                    }
                                    if (holder != null) {
                                        TextView checkView = (TextView) holder.getView(R.id.tvCheck);
                                        if (checkView != null) {
                                            checkView.setEnabled(false);
                                        }
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.linjiaoyi, true);
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.tvInstructions, true);
                                    }
                                    if (holder != null) {
                                        holder.setText(R.id.tvActivityName, "活动期间交易额：");
                                    }
                                    if (holder != null) {
                                        if (shopCoupon == null || (amount = shopCoupon.getCouponAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvRedAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        if (shopCoupon == null || (amount = shopCoupon.getTotalAmount()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvActivityAmount, builder.append(amount).append((char) 20803).toString());
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        holder.setText(R.id.tvInstructionsOne, builder.append("达标情况：1.活动期间交易额满").append(shopCoupon != null ? shopCoupon.getCheckAmt() : null).append("万元").toString());
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        holder.setText(R.id.tvInstructions, builder.append("2.达标截止时间：").append(shopCoupon != null ? shopCoupon.getEndTime() : null).toString());
                                    }
                                    break;
                                case "2":
                                    if (holder != null) {
                                        holder.setImageResource(R.id.imgUnFinish, R.drawable.icon_di_wu);
                                    }
                                    if (holder != null) {
                                        TextView checkView = (TextView) holder.getView(R.id.tvCheck);
                                        if (checkView != null) {
                                            checkView.setEnabled(false);
                                        }
                                    }
                                    if (holder != null) {
                                        if (shopCoupon == null || (amount = shopCoupon.getCouponAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvRedAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        holder.setText(R.id.tvInstructionsOne, "达标情况：已交服务费");
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.linjiaoyi, false);
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.tvInstructions, false);
                                    }
                                    break;
                            }
                        }
                        break;
                    // Status "0" matches status "1" for each reachType but sets no icon at all.
                    // imgUnFinish therefore shows whatever the row last displayed.
                    case "0":
                        if (shopCoupon != null) {
                            reachType = shopCoupon.getReachType();
                        } else {
                            reachType = null;
                        }
                        if (reachType != null) {
                            switch (reachType) {
                                case "1":
                                    if (holder != null) {
                                        TextView checkView = (TextView) holder.getView(R.id.tvCheck);
                                        if (checkView != null) {
                                            checkView.setEnabled(false);
                                        }
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.linjiaoyi, true);
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.tvInstructions, true);
                                    }
                                    if (holder != null) {
                                        holder.setText(R.id.tvActivityName, "活动期间交易额：");
                                    }
                                    if (holder != null) {
                                        if (shopCoupon == null || (amount = shopCoupon.getCouponAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvRedAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        if (shopCoupon == null || (amount = shopCoupon.getTotalAmount()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvActivityAmount, builder.append(amount).append((char) 20803).toString());
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        holder.setText(R.id.tvInstructionsOne, builder.append("达标情况：1.活动期间交易额满").append(shopCoupon != null ? shopCoupon.getCheckAmt() : null).append("万元").toString());
                                    }
                                    if (holder != null) {
                                        builder = new StringBuilder();
                                        holder.setText(R.id.tvInstructions, builder.append("2.达标截止时间：").append(shopCoupon != null ? shopCoupon.getEndTime() : null).toString());
                                    }
                                    break;
                                case "2":
                                    if (holder != null) {
                                        TextView checkView = (TextView) holder.getView(R.id.tvCheck);
                                        if (checkView != null) {
                                            checkView.setEnabled(false);
                                        }
                                    }
                                    if (holder != null) {
                                        if (shopCoupon == null || (amount = shopCoupon.getCouponAmt()) == null)
                                            amount = Integer.valueOf(0);
                                        holder.setText(R.id.tvRedAmount, String.valueOf(amount));
                                    }
                                    if (holder != null) {
                                        holder.setText(R.id.tvInstructionsOne, "达标情况：已交服务费");
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.linjiaoyi, false);
                                    }
                                    if (holder != null) {
                                        holder.setVisible(R.id.tvInstructions, false);
                                    }
                                    break;
                            }
                        }

                        break;
                }
            }
        }
        if (holder != null) {
            // A new listener is attached on every bind and captures this call's shopCoupon. A
            // recycled row therefore always refers to the coupon it currently shows.
            holder.setOnClickListener(R.id.tvCheck, new View.OnClickListener() {
                @Override
                public final void onClick(View view) {
                    // Starts the detail screen with an empty extras array. The coupon id goes only
                    // to the AppState singleton on the next line.
                    AnkoInternals.internalStartActivity(mContext, DeductionDetailActivity.class, new Pair[0]);
                    // String.valueOf turns a missing coupon or id into the text "null", which is
                    // what AppState receives in that case.
                    AppState.INSTANCE.setShopcoupId(String.valueOf(shopCoupon != null ? shopCoupon.getShopcoupId() : null));
                }
            });
        }

    }


}
