/*
 * Frames key-management commands as a command code plus payload and posts them as RequestData. The
 * instance registers on the default EventBus, so one handler receives every PCIKEYResult and
 * routes it by the instruction it answers. Answers that arrive with no callback set are dropped.
 */
package com.melvelia.oaf.mpos;

import com.melvelia.common.ByteUtils;
import com.melvelia.oaf.apiv2.CallBackPCIKeyInterface;
import com.melvelia.oaf.apiv2.RequestPCIKeyInterface;
import com.melvelia.oaf.datahub.protocol.PackageUtils;
import com.melvelia.oaf.datahub.protocol.RequestData;
import com.melvelia.oaf.key.PCIKEYResult;

import de.greenrobot.event.EventBus;

/**
 * Key management requests (loaded by name through APIProxy.getPCIKey); each answer comes back as a
 * PCIKEYResult, whose first data byte is the reader's status.
 */
public class PCIKEYAPI implements RequestPCIKeyInterface {

    private CallBackPCIKeyInterface callback;

    public PCIKEYAPI() {
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    public void setCallback(CallBackPCIKeyInterface callback) {
        this.callback = callback;
    }

    private void writeData(byte[] cmd, byte[] data) {
        EventBus.getDefault().post(new RequestData(cmd, data));
    }

    /** master key index, key type, key index, key length, encryption mode, then the key */
    @Override
    public void requestUpdateWorkingKey(int mkIndex, int workerKeyType, int workerKeyIndex, int workerKeyLength,
                                        int encryptedMode, byte[] workerKey) {
        // Each argument is cast to one byte, so only its low eight bits go out; an index of 256
        // would be sent as 0.
        byte[] head = {(byte) mkIndex, (byte) workerKeyType, (byte) workerKeyIndex, (byte) workerKeyLength,
                (byte) encryptedMode};
        writeData(PackageUtils.CMD_PCIKEYMANAGE_LOADWK, ByteUtils.mergeByteArray(head, workerKey));
    }

    @Override
    public void requestUpdatemanageKey(int encryptedMode, int mkIndex, int workerKeyLength, byte[] workerKey) {
        // The master key head puts the encryption mode first, then index and length, an order
        // unlike the working-key head, so arguments must not be placed by analogy with
        // requestUpdateWorkingKey.
        byte[] head = {(byte) encryptedMode, (byte) mkIndex, (byte) workerKeyLength};
        writeData(PackageUtils.CMD_PCIKEYMANAGE_LOADTMK, ByteUtils.mergeByteArray(head, workerKey));
    }

    @Override
    public void requestGetKeyCheckValue(int workerKeyType, int workerKeyIndex) {
        // Two bytes only: the key type, then its index.
        writeData(PackageUtils.CMD_PCIKEYMANAGE_GETKEYCHECKVALUE, new byte[]{(byte) workerKeyType, (byte) workerKeyIndex});
    }

    @Override
    public void requestEncryptedData(int algorithmIndex, int keyType, int keyIndex, byte[] data) {
        byte[] head = {(byte) algorithmIndex, (byte) keyType, (byte) keyIndex};
        // The data length, converted by ByteUtils.int2BCDByteArray, sits between the three head
        // bytes and the data.
        writeData(PackageUtils.CMD_PCIKEYMANAGE_ENCRYPTEDDATA,
                ByteUtils.mergeByteArray(head, ByteUtils.int2BCDByteArray(data.length), data));
    }

    public void onEventMainThread(PCIKEYResult result) {
        if (callback == null) {
            return;
        }
        switch (result.getPCIKEYInstruction()) {
            case INSTRUCTION_PCIKEYMANAGE_LOADWK:
                // The working-key answer is passed whole, so the receiver reads its status itself.
                callback.onReceiveUpdateWorkingKey(result);
                break;
            case INSTRUCTION_PCIKEYMANAGE_GETKEYCHECKVALUE:
                callback.onReceiveGetKeyCheckValue(result.getresultstate(), result.getresponsedata());
                break;
            case INSTRUCTION_PCIKEYMANAGE_ENCRYPTEDDATA:
                callback.onReceiveEncryptedData(result.getresultstate(), result.getKeyType(), result.getresponsedata());
                break;
            default:
                // Any instruction not listed above lands here, so every answer other than the
                // three handled cases is reported as a management-key load.
                callback.onReceiveUpdatemanageKey(result);
                break;
        }
    }
}
