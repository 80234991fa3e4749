/*
 * Declares the callbacks a business-filling view implements: showing fetched status, reporting a
 * submit failure, hiding loading and moving to image upload.
 */
package com.talnevel.welriren.ui.business_filling;

import com.talnevel.baselib.base.BaseView;
import com.talnevel.welriren.data.response.BusinessFillingStatusResponse;

public interface BusinessFillingContract {
    public interface View2 extends BaseView {
        void showStatus(BusinessFillingStatusResponse data);
        void showSubmitFailed(String message);
        void hideLoading();
        void navigateToImageUpload();

    }
}
