/*
 * Kinds of transaction a caller can request, as a four-value enum.
 */
package com.melvelia.youen;


public enum DQTransType{

    TRANS_AMOUNT,
    QUERY_AMOUNT,
    Trans_Cancel,
    QUERY_CARDNUM
}
