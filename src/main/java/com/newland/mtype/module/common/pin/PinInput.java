/*
 * Drives the PIN pad's keys and the operations built on them. Main keys are loaded at an index.
 * Working keys are loaded under a main key index, and DUKPT KSNs under a main key. Later calls
 * name a key through a WorkingKey and, where asked, a PinManageType. The operations built on these
 * keys are MAC calculation, block encryption and decryption, electronic signature, public key
 * loading and PIN entry. PIN entry either uses the device keypad with display text and timeouts,
 * returning or reporting a PinInputEvent, or runs without the keypad and returns a PinInputResult.
 */
package com.newland.mtype.module.common.pin;

import com.newland.mtype.Module;
import com.newland.mtype.event.DeviceEventListener;
import java.util.concurrent.TimeUnit;

/**
 * PIN entry, keys, MAC and encryption on the device.
 */
public interface PinInput extends Module {

    /**
     * The outcome comes back as a LoadPKResultCode value, so failures such as HASH_ERROR have to
     * be checked by the caller.
     */
    LoadPKResultCode LoadPublicKey(LoadPKType loadPKType, int index, String date, byte[] hash,byte[] pin, byte[] cmd, byte[] xdata);

    byte[] calcMac(MacAlgorithm alg, PinManageType usedType, WorkingKey wk, byte[] data);

    /**
     * The short form has no PinManageType and returns bare MAC bytes. The two calls below return a
     * MacResult that also carries a status.
     */
    byte[] calcMac(MacAlgorithm alg, WorkingKey wk, byte[] data);

    MacResult calcMacWithBigData(MacAlgorithm alg, PinManageType usedType, WorkingKey wk, byte[] data);

    MacResult calcMacWithKsn(MacAlgorithm alg, PinManageType usedType, WorkingKey wk, byte[] data);

    void cancelPinInput();

    /**
     * A WorkingKey built with cipher bytes has isUsingOutWK true and carries its key with the
     * request. One built from an index alone refers to a stored key.
     */
    byte[] decrypt(WorkingKey wk, EncryptType encryptType, byte[] iv, byte[] data);

    ElecSignatureResult elecSignature(PinManageType pinManageType, byte sigKeyID, WorkingKey wk, byte[] data, byte[] cmd, byte[] xdata, Timeout timeout);

    byte[] encrypt(WorkingKey wk, EncryptType encryptType, byte[] iv, byte[] data);

    /**
     * Loads a beginning KSN for the key chosen by ksnKeyType under main key mkeyIndex. The success
     * flag and check value come back together in a KSNLoadResult.
     */
    KSNLoadResult ksnLoad(KSNKeyType ksnKeyType, int mkeyIndex, byte[] beginKSN, byte[] pikKCV, int orgIndex, byte[] orgKsnKeyData);

    byte[] loadMainKey(KekUsingType usingType, int mkeyIndex, byte[] newMainKeyData);

    /**
     * Same as the form above, with an extra int checktype.
     */
    byte[] loadMainKey(KekUsingType usingType, int mkIndex, byte[] mk, int checktype);

    /**
     * Like loadMainKey, but it also takes checkValue4Verify to verify the loaded key against.
     */
    byte[] loadMainKeyAndVerify(KekUsingType usingType, int mkIndex, byte[] mk, byte[] checkValue4Verify, int checktype);

    /**
     * Stores a working key at wKeyIndex under the main key at mKeyIndex. WorkingKeyType states
     * whether the key is for PIN entry, MAC or data encryption.
     */
    byte[] loadWorkingKey(WorkingKeyType workingKeyType, int mKeyIndex, int wKeyIndex, byte[] workingKeyData);

    byte[] loadWorkingKeyAndVerify(WorkingKeyType workingKeyType, int mKeyIndex, int wKeyIndex, byte[] workingKeyData, byte[] checkValue4Verify);

    PinInputResult startPinInputWithoutKeyboard(WorkingKey wk, PinManageType pinManageType, AccountInputType accountInputType, String cardNo, byte[] cmd);

    /**
     * The longer form adds the card holder name with its length, and commonCardInfo.
     */
    PinInputResult startPinInputWithoutKeyboard(WorkingKey wk, PinManageType pinManageType, AccountInputType accountInputType, String cardNo, byte[] cmd, int cardHolderNameLenth, byte[] cardHolderName, byte[] commonCardInfo);

    /**
     * Takes two timeouts: the int timeout, and timeout2 measured in timeUnit2. This form returns
     * the PinInputEvent directly.
     */
    PinInputEvent startStandardPinInput(WorkingKey wk, PinManageType pinManageType, AccountInputType accountInputType, String accoutString, int timeout, byte[] cmd, boolean enableBypass, String displayText, long timeout2, TimeUnit timeUnit2);

    /**
     * Takes the same inputs as the form above, but the PinInputEvent goes to the listener instead
     * of being returned.
     */
    void startStandardPinInput( WorkingKey wk, PinManageType pinManageType, AccountInputType accountInputType, String accoutString, int timeout, byte[] cmd, boolean enableBypass, String displayText, long timeout2, TimeUnit timeUnit2, DeviceEventListener<PinInputEvent> listener);
}
