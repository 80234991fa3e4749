/*
 * Delivers card results asynchronously to the object given to APIProxy.getCard: ID card data,
 * card-check outcome, cancel result, magnetic card data and the two PBOC authorization steps.
 */
package com.melvelia.oaf.apiv2;

import com.melvelia.oaf.card.CardTypeInfo;
import com.melvelia.oaf.card.magcardinfonew;

/**
 * Card API Callback Interface
 *
 */
public interface CallBackCardInterface {
    void onReceiverIDCard(int errorCode, byte[] cardData);//返回身分证信息
    void onReceiveCheckCard(CardTypeInfo data);//返回寻卡结果通知
    void onReceiveCloseCheckCard(int data);//返回取消寻卡的结果
    void onReceiveEncryptedMagData(magcardinfonew dcmi);//返回磁卡数据
    void onReceivePbocStart(byte[] data); //一次授权
    void onReceivePbocSecondAuthorize(byte[] data);//二次授权
}
