/*
 * Callback interface told which share platform item the user picked.
 */
package com.talnevel.sharelib;

import com.talnevel.sharelib.ui.SharePlatformItem;

public interface OnPlatformSelectedListener {

    /**
     * 平台选中事件回调
     */
    void onPlatformSelected(SharePlatformItem platform);

}
