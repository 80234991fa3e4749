/*
 * Fills a grid of image-upload slots. Each row gets a title, a front or back certificate
 * background chosen by the item's type code, and a preview. The preview comes from a local path,
 * from an in-memory bitmap rotated a quarter turn, or is left empty so the placeholder frame
 * flFlame shows instead.
 */
package com.talnevel.welriren.adapter;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.talnevel.welriren.R;
import com.talnevel.welriren.data.response.ScanUploadImageListResponse;
import com.talnevel.welriren.utils.view.ImageLoader;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 经营信息扫描
 */
public final class ScanBusinessFillerGridAdapter extends BaseQuickAdapter<ScanUploadImageListResponse.PicItem, BaseViewHolder> {

    /**
     * The same list reference passed to the constructor and handed to the base adapter.
     */
    private final ArrayList<ScanUploadImageListResponse.PicItem> picItems;

    @Override
    public void convert(BaseViewHolder holder, ScanUploadImageListResponse.PicItem o) {
        bindPicItem(holder, o);
    }

    public ScanBusinessFillerGridAdapter(@NotNull ArrayList<ScanUploadImageListResponse.PicItem> data) {
        // Every slot is inflated from item_business_filling_image_bg.
        super(R.layout.item_business_filling_image_bg, data);
        this.picItems = data;
    }

    /**
     * Binds one upload slot. A local path is loaded first, and a bitmap, if present, is set
     * afterwards and so overrides it. A slot with neither shows flFlame and hides ivPic.
     */
    protected void bindPicItem(@Nullable BaseViewHolder holder, ScanUploadImageListResponse.PicItem picItem) {
        if (holder != null) {
            holder.setText(R.id.tvTitle, picItem != null ? picItem.getName() : null);
        }

        String type = picItem != null ? picItem.getType() : null;
        // Only types "A1" and "A2" set a background. Any other type, including null, keeps
        // whatever background a recycled row already had.
        if (Intrinsics.areEqual(type, "A1")) {
            if (holder != null) {
                holder.setBackgroundRes(R.id.ivCertificateFront, R.drawable.business_certificate_front);
            }
        } else if (Intrinsics.areEqual(picItem != null ? picItem.getType() : null, "A2")) {
            if (holder != null) {
                holder.setBackgroundRes(R.id.ivCertificateFront, R.drawable.business_certificate_behind);
            }
        }

        // Resets the slot to its empty state first, so a recycled row that showed an image does
        // not keep it when this item has none.
        if (holder != null) {
            holder.setGone(R.id.flFlame, true);
            holder.setVisible(R.id.ivPic, false);
        }
        if (picItem != null) {
            String path = picItem.getPath();
            if (path != null) {
                if (holder != null) {
                    holder.setGone(R.id.flFlame, false);
                }
                if (holder != null) {
                    holder.setVisible(R.id.ivPic, true);
                }
                if (holder != null) {
                    ImageView view = (ImageView) holder.getView(R.id.ivPic);
                    if (view != null) {
                        // ImageLoader performs the load from the path. When the item also has a
                        // bitmap, the next block overrides the result.
                        ImageLoader.showImage(view, path);
                    }
                }
            }
        }
        if (picItem != null) {
            Bitmap bitmap = picItem.getUploadUrl();
            if (bitmap != null) {
                if (holder != null) {
                    holder.setGone(R.id.flFlame, false);
                }
                if (holder != null) {
                    holder.setVisible(R.id.ivPic, true);
                }
                Matrix matrix = new Matrix();
                // A 90-degree rotation swaps the dimensions. For example, a 300×400 bitmap yields
                // a new 400×300 bitmap, created with filtering on every bind.
                matrix.setRotate(90F);
                if (holder != null) {
                    holder.setImageBitmap(R.id.ivPic, Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));

                }
            }
        }
    }


}
