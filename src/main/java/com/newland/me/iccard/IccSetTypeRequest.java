package com.newland.me.iccard;

import com.newland.me.codec.CardSlotAdapter;
import com.newland.me.codec.CardTypeAdapter;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.device.AbstractCommand;
import com.newland.mtypex.packet.AbstractResponse;
import com.newland.mtypex.packet.CommandEntity;
import com.newland.mtypex.packet.PacketField;
import com.newland.mtypex.packet.ResponseEntity;

/**
 * IC卡设置类型请求
 */
@CommandEntity(code = {-31, 2},responseClass=IccSetTypeRequest.IccSetTypeResponse.class)
public class IccSetTypeRequest extends AbstractCommand {

    /**
     * 卡槽类型
     */
    @PacketField(description="卡槽类型",index=0,maxLength=1,minLength=1,
            serializer=CardSlotAdapter.class)
    private ICCardSlot slot;

    /**
     * 卡类型
     */
    @PacketField(description="卡类型",index=1,maxLength=1,minLength=1,
            serializer=CardTypeAdapter.class)
    private ICCardType iccardType;

    // Sets the card type for a slot; both are sent as one byte each, slot first.
    public IccSetTypeRequest(ICCardSlot slot, ICCardType iccardType) {
        super();
        this.slot = slot;
        this.iccardType = iccardType;
    }


    @ResponseEntity
    public static class IccSetTypeResponse extends AbstractResponse {

    }
}
