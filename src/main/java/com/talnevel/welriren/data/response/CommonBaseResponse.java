package com.talnevel.welriren.data.response;

import com.talnevel.baselib.net.response.BaseResponse;

/**
 * This adds no fields. It is used where only the BaseResponse fields are needed.
 */
public final class CommonBaseResponse extends BaseResponse {

}
