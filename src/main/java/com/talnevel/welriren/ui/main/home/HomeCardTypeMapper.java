package com.talnevel.welriren.ui.main.home;

import com.talnevel.welriren.data.type.HomeFunctionType;

/** Switch table from home function types to case numbers. */
public final class HomeCardTypeMapper {

    /**
     * Indexed by enum ordinal; any function type not listed keeps the default 0, which matches no
     * case.
     */
    public static final int[] $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType = new int[HomeFunctionType.values().length];

    static {
        // Case numbers 1 to 14 follow the listed order; reordering the enum is safe because
        // ordinal() is read at class load, but the case numbers must stay in step with the switch
        // that uses them.
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.SWIPING_CARD.ordinal()] = 1;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.CARD_AUTH.ordinal()] = 2;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.CREDIT_CARD_APPLY.ordinal()] = 3;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.SCAN_TYPE.ordinal()] = 4;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.CAPITAL_SECURITY.ordinal()] = 5;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.DEDUCT_RED_ENVELOPE.ordinal()] = 6;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.CREDIT_CARD_PAYOUT.ordinal()] = 7;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.FLASH_CARD_PAYOUT.ordinal()] = 8;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.SWEEP_CODE_PAYOUT.ordinal()] = 9;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.FLASH_PAY.ordinal()] = 10;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.HOME_RED_PACKET.ordinal()] = 11;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.HOME_BUSINESS_FILLING.ordinal()] = 12;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.HOME_APPRECIATE_SERVICE.ordinal()] = 13;
        $SwitchMap$com$talnevel$welriren$data$type$HomeFunctionType[HomeFunctionType.HOME_XINSHAN_RECEIPT.ordinal()] = 14;
    }
}
