/*
 * Carries a list of images parsed from an IMAGE_LIST wrapper, with each entry element named IMAGE
 * after PicItem's root. PicItem mixes server fields that Simple XML reads with two local-only
 * fields, an upload flag and a Bitmap, which the parser never touches and the app sets itself.
 */
package com.talnevel.welriren.data.response;

import android.graphics.Bitmap;

import com.talnevel.baselib.protocol.EposProtocol;

import java.util.List;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "EPOSPROTOCOL", strict = false)
public final class ScanUploadImageListResponse extends EposProtocol {

    /**
     * Null, not empty, when IMAGE_LIST is missing from the reply.
     */
    @ElementList(name = "IMAGE_LIST", required = false)
    private List<PicItem> list;

    public final List<PicItem> getList() {
        return list;
    }

    public final void setList(List<PicItem> list) {
        this.list = list;
    }

    @Root(name = "IMAGE", strict = false)
    public static final class PicItem {

        @Element(name = "TYPE", required = false)
        private String type;

        @Element(name = "NAME", required = false)
        private String name;

        @Element(name = "PATH", required = false)
        private String path;

        @Element(name = "SHOPID", required = false)
        private String shopId;

        /**
         * Unannotated, so Simple XML neither reads nor writes it. It starts false for every item,
         * whether parsed or built by hand. As a Boolean object it can still be set to null through
         * the setter.
         */
        private Boolean uploadPic = false;

        /**
         * Also unannotated, so it only holds an in-memory Bitmap object assigned by the app, not a
         * string address. It is null until set.
         */
        private Bitmap uploadUrl;

        public final String getType() {
            return type;
        }

        public final void setType(String type) {
            this.type = type;
        }

        public final String getName() {
            return name;
        }

        public final void setName(String name) {
            this.name = name;
        }

        public final String getPath() {
            return path;
        }

        public final void setPath(String path) {
            this.path = path;
        }

        public final String getShopId() {
            return shopId;
        }

        public final void setShopId(String shopId) {
            this.shopId = shopId;
        }

        public final Bitmap getUploadUrl() {
            return uploadUrl;
        }

        public final void setUploadUrl(Bitmap uploadUrl) {
            this.uploadUrl = uploadUrl;
        }

        /**
         * Builds an item locally from TYPE and NAME only; path and shopId stay null.
         */
        public PicItem(String type, String name) {
            this.type = type;
            this.name = name;
        }

        /**
         * No-argument constructor that Simple XML uses to create each entry before filling its
         * annotated fields.
         */
        public PicItem(){}

        public final Boolean getUploadPic() {
            return uploadPic;
        }

        public final void setUploadPic(Boolean uploadPic) {
            this.uploadPic = uploadPic;
        }

    }
}
