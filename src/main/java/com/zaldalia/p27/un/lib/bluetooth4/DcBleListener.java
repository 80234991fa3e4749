/*
 * A single-method callback that receives each result as a DcBle.
 */
package com.zaldalia.p27.un.lib.bluetooth4;

public interface DcBleListener {

    //返回状态,数据在biz流中
    void onComplete(DcBle info);
}
