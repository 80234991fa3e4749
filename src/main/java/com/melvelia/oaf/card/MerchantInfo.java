/*
 * Holds merchant number, terminal number, IFDNO and merchant name as byte arrays; no constructor
 * or accessor sets them.
 */
package com.melvelia.oaf.card;

import java.io.Serializable;

/**
 * 商户信息
 *
 */
public class MerchantInfo implements Serializable {
    private byte[] MerchantNo;
    private byte[] TerminalNo;
    private byte[] IFDNO;
    private byte[] Merchantname;
    
	public MerchantInfo() {
	    
	}
    
    

}
