/*
 * Result of closing a card check: 0 when ParseRespondCode accepts the response-code bytes,
 * otherwise 1.
 */
package com.melvelia.oaf.card;

import com.melvelia.common.ParseRespondCode;

import java.io.Serializable;

/**
 * 关闭检卡返回类
 *
 */
public class CloseCard implements Serializable {
    private int result=0;

    public CloseCard(byte[] data,byte[] len) {

        result=ParseRespondCode.isRespondSuccess(len)?0:1;
    }

    public int getResult() {
        return result;
    }
}
