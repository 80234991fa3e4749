/*
 * Holds the card type found by a card check. The byte-array constructor takes the first byte,
 * sign-extended, and leaves 0 for an empty array; the copy constructor copies the value.
 */
package com.melvelia.oaf.card;

import java.io.Serializable;

/**
 * 寻卡结果返回类
 *
 */
public class CardTypeInfo implements Serializable {

    private int cardType;


    public CardTypeInfo(byte[] data) {
        if(data.length>0){
            cardType = data[0];
        }
    }

    public CardTypeInfo(){

    }
    public CardTypeInfo(CardTypeInfo cardTypeInfo){
        cardType = cardTypeInfo.getCardType();
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
}
