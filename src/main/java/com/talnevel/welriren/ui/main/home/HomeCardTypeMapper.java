/*
 * Maps the listed HomeMenuType constants to case numbers 1 to 14 in an int array indexed by
 * ordinal(). The array is sized from values() and filled by ordinal when the class initializes, so
 * it stays correct if the enum is reordered. Any constant not listed keeps the default 0, which
 * matches none of the numbered cases.
 */
package com.talnevel.welriren.ui.main.home;

import com.talnevel.welriren.data.display.HomeMenuType;

/** Switch table from home function types to case numbers. */
public final class HomeCardTypeMapper {

    /**
     * Read it as table[constant.ordinal()]. SCAN_TYPE gives 4, HOME_XINSHAN_RECEIPT gives 14, and
     * an unlisted constant gives 0.
     */
    public static final int[] $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType = new int[HomeMenuType.values().length];

    static {
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.SWIPING_CARD.ordinal()] = 1;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.CARD_AUTH.ordinal()] = 2;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.CREDIT_CARD_APPLY.ordinal()] = 3;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.SCAN_TYPE.ordinal()] = 4;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.CAPITAL_SECURITY.ordinal()] = 5;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.DEDUCT_RED_ENVELOPE.ordinal()] = 6;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.CREDIT_CARD_PAYOUT.ordinal()] = 7;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.FLASH_CARD_PAYOUT.ordinal()] = 8;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.SWEEP_CODE_PAYOUT.ordinal()] = 9;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.FLASH_PAY.ordinal()] = 10;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.HOME_RED_PACKET.ordinal()] = 11;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.HOME_BUSINESS_FILLING.ordinal()] = 12;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.HOME_APPRECIATE_SERVICE.ordinal()] = 13;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeMenuType.HOME_XINSHAN_RECEIPT.ordinal()] = 14;
    }
}
