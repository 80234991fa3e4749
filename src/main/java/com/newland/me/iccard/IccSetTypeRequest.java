/*
 * Tells the device which card type to use in a given slot under command code {-31, 2}. The request
 * sends the slot then the type, one byte each, through the same adapters as the power and APDU
 * requests. The reply carries no fields.
 */
package com.newland.me.iccard;

import com.newland.me.codec.CardSlotAdapter;
import com.newland.me.codec.CardTypeAdapter;
import com.newland.mtype.module.common.iccard.ICCardSlot;
import com.newland.mtype.module.common.iccard.ICCardType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

/**
 * IC卡设置类型请求
 */
@TaskBinding(code = {-31, 2},responseClass=IccSetTypeRequest.IccSetTypeResponse.class)
public class IccSetTypeRequest extends AbstractCommand {

    /**
     * 卡槽类型
     */
    @FieldBinding(description="卡槽类型",index=0,maxLength=1,minLength=1,
            serializer=CardSlotAdapter.class)
    private ICCardSlot slot;

    /**
     * 卡类型
     */
    @FieldBinding(description="卡类型",index=1,maxLength=1,minLength=1,
            serializer=CardTypeAdapter.class)
    private ICCardType iccardType;

    public IccSetTypeRequest(ICCardSlot slot, ICCardType iccardType) {
        super();
        this.slot = slot;
        this.iccardType = iccardType;
    }


    // The reply has no fields; success or failure is carried only by the SuccessResult status.
    @TaskMarker
    public static class IccSetTypeResponse extends SuccessResult {

    }
}
