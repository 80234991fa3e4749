/*
 * Wraps the card-type byte reported by the reader, and defines bit flags for magnetic, IC and RF
 * cards.
 */
package com.melvelia.oaf.card;

import java.io.Serializable;

/**
 * 卡类型
 *
 */
public class CardType implements Serializable {

    /**
     * The flags are the distinct bits 1, 2 and 4, so they can be combined with OR; for example,
     * MAG|IC is 3.
     */
    public static final int MAG = 1;
    public static final int IC = 1<<1;
    public static final int RF = 1<<2;

    private byte type;

    public CardType(byte data){
        this.type = data;
    }

    public byte getType() {
        return type;
    }
}
