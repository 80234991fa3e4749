/*
 * Holds an RF card-state code from the reader. The constants run from no card (1) and multiple
 * cards (2), through type A and B CPU and memory cards, to multiple FeliCa cards (7).
 */
package com.melvelia.oaf.card;

import com.melvelia.oaf.device.Status;

/**
 * 获取RF卡状态返回
 *
 */
public class RfCardState extends Status {
    
    public static final int NONE_CARD = 0x01;
	public static final int MULTIPLE_CARDS = 0x02;
    public static final int TYPEA_CPU_CARD = 0x03;
	public static final int TYPEB_CPU_CARD = 0x04;
    public static final int TYPEA_MEMORY_CARD = 0x05;
    public static final int TYPEB_MEMORY_CARD = 0x06;
    public static final int MULTIPLE_FELICA_CARD = 0x07;
    
    private int cardType;

    /**
     * Leaves the status at Status's own default and the card type at 0.
     */
    public RfCardState(){}
    
    /**
     * Always sets OK, and stores the code without checking it against the constants.
     */
    public RfCardState(int data) {
    	super(Status.OK);
        cardType = data;
    }

    public int getCardType() {
        return cardType;
    }

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }
    
    
}
