package com.talnevel.welriren.data.response;

import com.talnevel.baselib.protocol.EposProtocol;

/**
 * This adds no fields. It is used where only the EposProtocol fields are needed.
 */
public final class CommonBaseResponse extends EposProtocol {

}
