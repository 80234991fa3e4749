/*
 * Binds upload slots to item_business_filling_image_bg cells. Each cell shows its title, and slots
 * with id 3 or 4 get a front or back certificate placeholder as background. Once an entity holds a
 * Bitmap, flFlame's visibility is switched through setGone, ivPic is made visible, and the picture
 * is shown turned a quarter turn. The constructor's list feeds the base adapter and is kept in
 * dataList.
 */
package com.talnevel.welriren.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.BusinessFillingUploadImageEntity;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

public final class BusinessFillerGridAdapter extends BaseQuickAdapter<BusinessFillingUploadImageEntity, BaseViewHolder> {
    private final ArrayList<BusinessFillingUploadImageEntity> dataList;

    public BusinessFillerGridAdapter(ArrayList<BusinessFillingUploadImageEntity> data) {
        super(R.layout.item_business_filling_image_bg, data);

        Intrinsics.checkParameterIsNotNull(data, "data");
        this.dataList = data;
    }

    @Override
    public void convert(BaseViewHolder helper, BusinessFillingUploadImageEntity item) {
        bindItem(helper, item);
    }

    protected void bindItem(BaseViewHolder helper, BusinessFillingUploadImageEntity item) {
        if (helper != null) {
            helper.setText(R.id.tvTitle, item != null ? item.getTitle() : null);
        }
        // Only ids 3 and 4 touch the ivCertificateFront background; any other id keeps whatever
        // background the view already has.
        if (item != null && item.getId() == 3) {
            if (helper != null) {
                helper.setBackgroundRes(R.id.ivCertificateFront, R.drawable.business_certificate_front);
            }
        } else if (item != null && item.getId() == 4) {
            if (helper != null) {
                helper.setBackgroundRes(R.id.ivCertificateFront, R.drawable.business_certificate_behind);
            }
        }

        if (item != null) {
            Bitmap uploadUrl = item.getUploadUrl();
            if (uploadUrl != null) {
                if (helper != null) {
                    helper.setGone(R.id.flFlame, false);
                }
                if (helper != null) {
                    helper.setVisible(R.id.ivPic, true);
                }
                Matrix matrix = new Matrix();
                // A positive angle turns clockwise on screen. createBitmap applies the matrix to
                // the full width and height, so a 400x300 bitmap comes out 300x400.
                matrix.setRotate(90);
                //旋转图片
                if (helper != null) {
                    // A new rotated Bitmap is built on every bind, with filtering on (last
                    // argument true), and only that copy is shown. The entity's own uploadUrl
                    // bitmap keeps its original orientation.
                    Bitmap round = Bitmap.createBitmap(uploadUrl, 0, 0, uploadUrl.getWidth(), uploadUrl.getHeight(), matrix, true);
                    helper.setImageBitmap(R.id.ivPic, round);
                }
            }

        }
    }

}
