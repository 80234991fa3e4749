/*
 * Declares the view callbacks and the presenter request for loading business images, so the
 * presenter can hand back a parsed list or report a failure.
 */
package com.talnevel.welriren.ui.scan.scanBusinessImage;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.ScanUploadImageListResponse;

public interface BusinessImageContract {

    public interface BusinessImageView extends BaseView {
        /**
         * @param list 图片列表信息
         */
        void showImageList(ScanUploadImageListResponse list);

        /**
         * 请求失败的回调
         */
        void showUploadFailed();
    }

    public interface BusinessImagePresenter {
        /**
         * @param params 请求参数
         */
        void uploadImage(String params);
    }
}
