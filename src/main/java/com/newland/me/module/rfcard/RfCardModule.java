/*
 * Drives a contactless card reader through one device command per operation, using the inherited
 * invoke. Power-on, power-on-with-message and search wait 3 seconds longer than the number the
 * caller gives. Where a method reads a response, a null one becomes a NullPointerException. APDU
 * exchange handles one follow-up case: a two-byte reply starting 61 makes call send a GET RESPONSE
 * through getResponse and return that reply instead. The remaining methods pass key, sector and
 * block data straight into their commands.
 */
package com.newland.me.module.rfcard;

import com.newland.me.command.rfcard.ApduCommand;
import com.newland.me.command.rfcard.AuthenticateByExtendKeyCommand;
import com.newland.me.command.rfcard.AuthenticateByLoadedKeyCommand;
import com.newland.me.command.rfcard.ChooseCardCommand;
import com.newland.me.command.rfcard.DecrementCommand;
import com.newland.me.command.rfcard.IncrementCommand;
import com.newland.me.command.rfcard.LoadKeyCommand;
import com.newland.me.command.rfcard.PowerOffCommand;
import com.newland.me.command.rfcard.PowerOnCommand;
import com.newland.me.command.rfcard.PowerOnWithMsgCommand;
import com.newland.me.command.rfcard.PreventConflictCommand;
import com.newland.me.command.rfcard.ReadDataBlockCommand;
import com.newland.me.command.rfcard.SearchCardCommand;
import com.newland.me.command.rfcard.StoreKeyCommand;
import com.newland.me.command.rfcard.WriteDataBlockCommand;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.rfcard.RFCardModule;
import com.newland.mtype.module.common.rfcard.RFCardType;
import com.newland.mtype.module.common.rfcard.RFKeyMode;
import com.newland.mtype.module.common.rfcard.RFResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.util.concurrent.TimeUnit;

public class RfCardModule extends AbstractModule implements RFCardModule {
    public RfCardModule(AbstractDevice channelHandler) {
        super(channelHandler);
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_RFCARD;
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public boolean isStandardModule() {
        return true;
    }

    @Override
    public RFResult powerOn(RFCardType cardType, int slotNo) {
        // The wait is slotNo + 3 seconds, so slot 0 waits 3 seconds.
        PowerOnCommand.PowerOnResponse response = invoke(new PowerOnCommand(cardType, slotNo), slotNo + 3, TimeUnit.SECONDS);
        if (response == null) {
            throw new NullPointerException("response is null!");
        }
        return new RFResult(response.getCardType(), response.getSerialNo(), response.getAtr());
    }

    @Override
    public void powerOff(int cardSlot) {
        invoke(new PowerOffCommand(cardSlot));
    }

    @Override
    public RFResult powerOnWithMsg(RFCardType cardType, int overTime, String title) {
        PowerOnWithMsgCommand.PowerOnWithMsgResponse response = super.invoke(
                new PowerOnWithMsgCommand(cardType, overTime, title), overTime + 3, TimeUnit.SECONDS);
        if (response == null) {
            throw new NullPointerException("response is null!");
        }
        return new RFResult(response.getCardType(), response.getSerialNo(), response.getAtr());
    }

    @Override
    public RFResult searchCard(RFCardType cardType, int overTime) {
        SearchCardCommand.SearchCardResponse response = super.invoke(
                new SearchCardCommand(cardType, overTime), overTime + 3, TimeUnit.SECONDS);
        if (response == null) {
            throw new NullPointerException("response is null!");
        }
        return new RFResult(response.getCardType(), response.getSerialNo(), response.getAtr());
    }


    @Override
    public void chooseCard(byte[] cardTypeTag) {
        super.invoke(new ChooseCardCommand(cardTypeTag));
    }

    @Override
    public byte[] call(byte[] apdu, long overTime, TimeUnit unit) {
        // The result is either the card's reply or, for a 61xx status, the reply fetched by
        // getResponse.
        byte[] responseApdu = null;

        ApduCommand.ApduResponse response = super.invoke(
                new ApduCommand(apdu),
                overTime, unit);
        if (response != null) {
            responseApdu = response.getData();
            if (responseApdu != null) {
                String apduString = ISOUtils.hexString(responseApdu);
                if (responseApdu.length == 2) {//说明之前发了61xx 需发00C00000
                    if (apduString.startsWith("61")) { //底层需求先验证61
                        // The second status byte is passed on as the length to fetch. Example: a
                        // reply of 61 1C leads to sending 00 C0 00 00 1C.
                        byte b = responseApdu[1];
                        // Only one follow-up is made. If the GET RESPONSE itself returns 61xx,
                        // that reply is returned as it is.
                        return getResponse(new byte[]{b});
                    }

                }
                // Any other reply is returned unchanged, including two-byte statuses that do not
                // start with 61, such as 90 00.
                return responseApdu;
            }
        }
        // Reached when there is no response or the response carries no data.
        throw new NullPointerException("response is null!");

    }

    /**
     * Appends cmd, normally the single length byte, to the 00 C0 00 00 header and sends it as an
     * APDU. It uses invoke's default timeout rather than the caller's.
     */
    public byte[] getResponse(byte[] cmd) {
        byte[] head = ISOUtils.hex2byte("00C00000");
        int length = head.length + cmd.length;
        byte[] bytes = new byte[length];
        System.arraycopy(head, 0, bytes, 0, head.length);
        System.arraycopy(cmd, 0, bytes, head.length, cmd.length);
        ApduCommand.ApduResponse responseAPDUEntity = super.invoke(new ApduCommand(bytes));
        if (responseAPDUEntity == null)
            throw new NullPointerException("response is null!");
        return responseAPDUEntity.getData();

    }


    @Override
    public void loadKey(RFKeyMode keyMode, int keyIndex) {

        super.invoke(new LoadKeyCommand(keyMode, keyIndex));
    }

    @Override
    public void authenticateByLoadedKey(RFKeyMode authMode, byte[] uid, int sectorNumber) {

        super.invoke(new AuthenticateByLoadedKeyCommand(authMode, uid, sectorNumber));
    }

    @Override
    public byte[] readDataBlock(int sectorNumber) {
        // The block bytes are returned exactly as the response object holds them.
        ReadDataBlockCommand.ReadDataBlockResponse response =
                super.invoke(new ReadDataBlockCommand(sectorNumber));
        if (response == null)
            throw new NullPointerException("response is null!");
        return response.getData();
    }

    @Override
    public void writeDataBlock(int sectorNumber, byte[] writeData) {

        super.invoke(new WriteDataBlockCommand(sectorNumber, writeData));
    }

    @Override
    public void authenticateByExtendKey(RFKeyMode authMode, byte[] uid, int sectorNumber, byte[] extendKeyData) {

        super.invoke(new AuthenticateByExtendKeyCommand(
                authMode, uid, sectorNumber, extendKeyData));
    }

    @Override
    public void storeKey(RFKeyMode keyMode, int sectorNumber, byte[] keyData) {
        super.invoke(new StoreKeyCommand(keyMode, sectorNumber, keyData));
    }

    @Override
    public byte[] preventConflict() {
        // Null is rejected here, as in readDataBlock, and the returned bytes come from the
        // response unchanged.
        PreventConflictCommand.PreventConflictResponse response =
                super.invoke(new PreventConflictCommand());
        if (response == null)
            throw new NullPointerException("response is null!");
        return response.getData();
    }

    @Override
    public void incrementOperation(int sectorNumber, byte[] incrementData) {
        // The value bytes go into the command without any checking here. decrementOperation does
        // the same.
        super.invoke(new IncrementCommand(sectorNumber, incrementData));
    }

    @Override
    public void decrementOperation(int sectorNumber, byte[] decrementData) {
        super.invoke(new DecrementCommand(sectorNumber, decrementData));
    }
}
