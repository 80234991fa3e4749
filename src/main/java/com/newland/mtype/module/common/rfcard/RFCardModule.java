/*
 * Drives contactless cards. searchCard and powerOn return an RFResult for the card found, and call
 * exchanges APDUs within a timeout. Mifare-style sector calls load or store keys, authenticate by
 * a loaded or a supplied key, read and write a sector, and increment or decrement its value.
 * powerOff releases the card slot.
 */
package com.newland.mtype.module.common.rfcard;

import com.newland.mtype.Module;
import java.util.concurrent.TimeUnit;

/**
 * The contactless card reader.
 */
public interface RFCardModule extends Module {

    RFResult powerOn(RFCardType cardType, int slotNo);

    void powerOff(int cardSlot);

    RFResult powerOnWithMsg(RFCardType cardType, int overTime, String title);

    RFResult searchCard(RFCardType cardType, int overTime);

    void chooseCard(byte[] cardTypeTag);

    byte[] call(byte[] apdu, long overTime, TimeUnit unit);

    void loadKey(RFKeyMode keyMode, int keyIndex);

    /**
     * Uses the key set up by loadKey, so loadKey has to run before this call. The uid ties the
     * authentication to one card.
     */
    void authenticateByLoadedKey(RFKeyMode authMode, byte[] uid, int sectorNumber);

    byte[] readDataBlock(int sectorNumber);

    void writeDataBlock(int sectorNumber, byte[] writeData);

    /**
     * Same as above, but the key bytes come with the request instead of from loadKey.
     */
    void authenticateByExtendKey(RFKeyMode authMode, byte[] uid, int sectorNumber, byte[] extendKeyData);

    void storeKey(RFKeyMode keyMode, int sectorNumber, byte[] keyData);

    byte[] preventConflict();

    void incrementOperation(int sectorNumber, byte[] incrementData);

    void decrementOperation(int sectorNumber, byte[] decrementData);
}
