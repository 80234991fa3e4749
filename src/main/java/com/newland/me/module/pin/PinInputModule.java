/*
 * Gives callers the PIN pad's key loading, MAC, encryption, signature and PIN entry functions.
 * Each operation is wrapped in a command object, sent through the inherited send, sendWithTimeout
 * or sendAsyncWithTimeout, and the typed response is unpacked. Key loading methods throw
 * DeviceRTException for any answer code other than "00" and otherwise return the check value.
 * Standard PIN entry has a blocking form and a listener form. Both store their command in
 * pendingRequest so that cancelPinInput can cancel it. MAC input over 1024 bytes is sent as a
 * chain of blocks, and the reply to the last block gives the result.
 */
package com.newland.me.module.pin;

import com.newland.me.command.pin.DecryptCommand;
import com.newland.me.command.pin.EncryptCommand;
import com.newland.me.command.pin.KsnLoadCommand;
import com.newland.me.command.pin.LoadMainKeyCommand;
import com.newland.me.command.pin.LoadMainKeyVerifyCommand;
import com.newland.me.pin.LoadPublicKeyRequest;
import com.newland.me.command.pin.LoadWorkingKeyCommand;
import com.newland.me.command.pin.LoadWorkingKeyVerifyCommand;
import com.newland.me.command.pin.MacCommand;
import com.newland.me.pin.PinEntryCommand;
import com.newland.me.pin.PinKeyParam;
import com.newland.me.pin.PinRequest;
import com.newland.me.command.pin.StandardPinInputCommand;
import com.newland.mtype.DeviceInvokeException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.event.DeviceEvent;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.ElecSignatureResult;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.KSNKeyType;
import com.newland.mtype.module.common.pin.KSNLoadResult;
import com.newland.mtype.module.common.pin.KekUsingType;
import com.newland.mtype.module.common.pin.LoadPKResultCode;
import com.newland.mtype.module.common.pin.LoadPKType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.MacResult;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinInputResult;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.Timeout;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.pin.WorkingKeyType;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;
import com.newland.mtypex.DeviceInvoker;
import com.newland.mtypex.task.TaskResult;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

/**
 * 密码输入模块
 */
public class PinInputModule extends AbstractModule implements PinInput {
    private Logger logger = LoggerFactory.getLogger(PinInputModule.class);
    /**
     * This is the return code in a PinInputOutcome that both standard PIN entry methods treat as a
     * user cancel. The blocking form then returns null and the listener form an empty
     * PinInputEvent.
     */
    private static final int CANCEL_CODE = 6;
    /**
     * Holds the latest standard PIN entry command. Only cancelPinInput clears it; finishing an
     * entry does not.
     */
    private StandardPinInputCommand pendingRequest;

    public PinInputModule(AbstractDevice dev) {
        super(dev);
    }

    @Override
    public LoadPKResultCode LoadPublicKey(LoadPKType loadPKType, int index, String date, byte[] hash,byte[] pin, byte[] cmd, byte[] xdata){

        LoadPublicKeyRequest request = new LoadPublicKeyRequest(loadPKType,index ,date,  hash,pin,cmd,xdata );

        // The reply is cast to the request's nested response type, and only its result code is
        // returned.
        LoadPublicKeyRequest.LoadPublicKeyResponse send = (LoadPublicKeyRequest.LoadPublicKeyResponse) send(request);

        return send.getResultCode();
    }

    @Override
    public byte[] calcMac(MacAlgorithm alg, PinManageType usedType, WorkingKey wk, byte[] data) {
        // Both calcMac overloads send all the data in one MacCommand and return only the MAC
        // bytes, dropping the status. This one also passes the key usage type.
        return ((MacCommand.MacResponse) this.send(new MacCommand(alg, usedType, wk, data))).getMac();
    }

    @Override
    public byte[] calcMac(MacAlgorithm alg, WorkingKey wk, byte[] data) {
        return ((MacCommand.MacResponse) this.send(new MacCommand(alg, wk, data))).getMac();
    }

    @Override
    public MacResult calcMacWithBigData(MacAlgorithm alg, PinManageType usedType, WorkingKey wk, byte[] data) {
        // Null data, or data of at most 1024 bytes, goes out as a single ONLY_BLOCK command. The
        // MAC and status of that one reply are returned.
        if (data == null || data.length <= 1024) {
            MacCommand.MacResponse r = (MacCommand.MacResponse) this.send(new MacCommand(MacCommand.BlockType.ONLY_BLOCK, alg, usedType, wk, data));
            return new MacResult(r.getMac(), r.getStatus());
        } else {
            MacCommand.MacResponse r;
            byte[] remain = data;
            boolean first = true;
            // Walks the data in 1024-byte slices. The first slice goes as FIRST_BLOCK, middle
            // slices as NEXT_BLOCK, and the rest, once no more than 1024 bytes remain, as
            // LAST_BLOCK. For 2500 bytes that is FIRST 1024, NEXT 1024, LAST 452; for 2048 bytes
            // it is FIRST 1024, LAST 1024.
            do {
                MacCommand cmd;
                if (first) {
                    byte[] b = new byte[1024];
                    System.arraycopy(remain, 0, b, 0, b.length);
                    // The tail is copied into a fresh array so that remain always holds only the
                    // unsent bytes. Its length is what ends the loop.
                    byte[] newremain = new byte[remain.length - b.length];
                    System.arraycopy(remain, b.length, newremain, 0, newremain.length);
                    remain = newremain;
                    cmd = new MacCommand(MacCommand.BlockType.FIRST_BLOCK, alg, usedType, wk, b);
                    first = false;
                } else {
                    if (remain.length <= 1024) {
                        cmd = new MacCommand(MacCommand.BlockType.LAST_BLOCK, alg, usedType, wk, remain);
                        // Emptying remain makes this LAST_BLOCK send the final pass of the loop.
                        remain = new byte[0];
                    } else {
                        byte[] b = new byte[1024];
                        System.arraycopy(remain, 0, b, 0, b.length);
                        byte[] newremain = new byte[remain.length - b.length];
                        System.arraycopy(remain, b.length, newremain, 0, newremain.length);
                        remain = newremain;
                        cmd = new MacCommand(MacCommand.BlockType.NEXT_BLOCK, alg, usedType, wk, b);
                    }
                }

                // Each reply overwrites r, so the MAC and status returned come only from the reply
                // to the last block.
                r = (MacCommand.MacResponse) this.send(cmd);
            } while (remain.length > 0);
            return new MacResult(r.getMac(), r.getStatus());
        }
    }

    @Override
    public MacResult calcMacWithKsn(MacAlgorithm alg, PinManageType usedType, WorkingKey wk, byte[] data) {
        // Sends the same single command as the four-argument calcMac, but keeps the status next to
        // the MAC in a MacResult.
        MacCommand.MacResponse r = (MacCommand.MacResponse) this.send(new MacCommand(alg, usedType, wk, data));
        return new MacResult(r.getMac(), r.getStatus());
    }

    @Override
    public void cancelPinInput() {
        if (pendingRequest != null) {
            // The field is copied and cleared before cancel is called. A second call to
            // cancelPinInput then finds null and does nothing, instead of cancelling the same
            // command twice.
            StandardPinInputCommand _pendingRequest = pendingRequest;
            pendingRequest = null;
            _pendingRequest.cancel();
        }
    }

    @Override
    public byte[] decrypt(WorkingKey wk, EncryptType encryptType, byte[] iv, byte[] data) {
        // encrypt and decrypt pass the key, mode, IV and data to their own command and return the
        // result bytes without checking any status.
        return ((DecryptCommand.DecryptResponse) send(new DecryptCommand(wk, encryptType, iv, data))).getResult();
    }

    @Override
    public ElecSignatureResult elecSignature(PinManageType pinManageType, byte sigKeyID, WorkingKey wk, byte[] data, byte[] cmd, byte[] xdata, Timeout timeout) {
        // The working key bytes are sent only when the key is marked as an outside key. Otherwise
        // an empty array goes along with the key index.
        byte[] wkData = wk.isUsingOutWK() ? wk.getWk() : new byte[0];
        PinKeyParam pinKeyParam = new PinKeyParam(pinManageType, sigKeyID, wk.getIndex(), wkData, data, cmd, xdata, timeout);
        // The host waits 10 seconds longer than the timeout handed to the device, so a 60-second
        // signature timeout means a 70-second wait for the reply.
        PinKeyParam.SignatureResult sigResponse = (PinKeyParam.SignatureResult) sendWithTimeout(pinKeyParam, timeout.getInt() + 10, TimeUnit.SECONDS);
        return new ElecSignatureResult(sigResponse.getAnswerCode(), sigResponse.getSignatureData());
    }

    @Override
    public byte[] encrypt(WorkingKey wk, EncryptType encryptType, byte[] iv, byte[] data) {
        return ((EncryptCommand.EncryptResponse) this.send(new EncryptCommand(wk, encryptType, iv, data))).getResult();
    }

    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_PININPUT;
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public KSNLoadResult ksnLoad(KSNKeyType ksnKeyType, int mkeyIndex, byte[] beginKSN, byte[] pikKCV, int orgIndex,
                                 byte[] orgKsnKeyData) {
        // The KSNLoadResult from the response is returned as is. Unlike the key loading methods,
        // no answer code is checked here.
        return ((KsnLoadCommand.KsnLoadResponse) send(new KsnLoadCommand(ksnKeyType, mkeyIndex, beginKSN, pikKCV, orgIndex, orgKsnKeyData))).getKsnLoadResult();
    }

    @Override
    public byte[] loadMainKey(KekUsingType usingType, int mkeyIndex, byte[] newMainKeyData) {
        // Main key loads wait at most 5 seconds for the device's reply.
        LoadMainKeyCommand.LoadMainKeyResponse r = (LoadMainKeyCommand.LoadMainKeyResponse) sendWithTimeout(new LoadMainKeyCommand(usingType, mkeyIndex, newMainKeyData), 5, TimeUnit.SECONDS);
        String answerCode = r.getAnswerCode();
        // Any answer code other than "00", including null, raises DeviceRTException with code -103
        // and the answer code in the message. The check value is returned only on success.
        if (!"00".equals(answerCode)) {
            throw new DeviceRTException(-103, "load main key failed: AnswerCode = " + answerCode);
        }
        byte[] checkValue = r.getCheckValue();
        logger.debug("load mk check:" + Dump.getHexDump(checkValue));
        return checkValue;
    }

    @Override
    public byte[] loadMainKey(KekUsingType usingType, int mkIndex, byte[] mk, int checktype) {
        // Same flow as the overload above, with checktype passed through to LoadMainKeyCommand.
        LoadMainKeyCommand.LoadMainKeyResponse r = (LoadMainKeyCommand.LoadMainKeyResponse) sendWithTimeout(new LoadMainKeyCommand(usingType, mkIndex, mk, checktype), 5, TimeUnit.SECONDS);
        String answerCode = r.getAnswerCode();
        if (!"00".equals(answerCode)) {
            throw new DeviceRTException(-103, "load main key failed: AnswerCode = " + answerCode);
        }
        byte[] checkValue = r.getCheckValue();
        logger.debug("load mk check:" + Dump.getHexDump(checkValue));
        return checkValue;
    }

    @Override
    public byte[] loadMainKeyAndVerify(KekUsingType usingType, int mkIndex, byte[] mk, byte[] checkValue4Verify, int checktype) {
        // The expected check value goes to the device with the key. The answer code is checked the
        // same way, and the check value from the reply is returned.
        LoadMainKeyVerifyCommand.LoadMainKeyVerifyResponse r = (LoadMainKeyVerifyCommand.LoadMainKeyVerifyResponse) sendWithTimeout(new LoadMainKeyVerifyCommand(usingType, mkIndex, mk, checkValue4Verify, checktype), 5, TimeUnit.SECONDS);
        String answerCode = r.getAnswerCode();
        if (!"00".equals(answerCode)) {
            throw new DeviceRTException(-103, "load main key failed: AnswerCode = " + answerCode);
        }
        byte[] checkValue = r.getCheckValue();
        logger.debug("load mk check:" + Dump.getHexDump(checkValue));
        return checkValue;
    }

    @Override
    public byte[] loadWorkingKey(WorkingKeyType workingKeyType, int mKeyIndex, int wKeyIndex, byte[] workingKeyData) {
        // Working key loads use plain send with no explicit timeout, unlike the 5-second main key
        // loads.
        LoadWorkingKeyCommand.LoadWorkingKeyResponse r = (LoadWorkingKeyCommand.LoadWorkingKeyResponse) send(new LoadWorkingKeyCommand(workingKeyType, mKeyIndex, wKeyIndex, workingKeyData));
        String answerCode = r.getAnswerCode();
        if (!answerCode.equals("00")) {
            throw new DeviceRTException(-103, "load working key failed: AnswerCode = " + answerCode);
        }
        byte[] checkValue = r.getCheckValue();
        logger.debug("load wk check:" + Dump.getHexDump(checkValue));
        return checkValue;
    }

    @Override
    public byte[] loadWorkingKeyAndVerify(WorkingKeyType workingKeyType, int mKeyIndex, int wKeyIndex, byte[] workingKeyData, byte[] checkValue4Verify) {
        LoadWorkingKeyVerifyCommand.LoadWorkingKeyVerifyResponse r = (LoadWorkingKeyVerifyCommand.LoadWorkingKeyVerifyResponse) send(new LoadWorkingKeyVerifyCommand(workingKeyType, mKeyIndex, wKeyIndex, workingKeyData, checkValue4Verify));
        String answerCode = r.getAnswerCode();
        if (!answerCode.equals("00")) {
            throw new DeviceRTException(-103, "load working key failed: AnswerCode = " + answerCode);
        }
        byte[] checkValue = r.getCheckValue();
        logger.debug("load wk check:" + Dump.getHexDump(checkValue));
        return checkValue;
    }

    @Override
    public PinInputResult startPinInputWithoutKeyboard(WorkingKey wk, PinManageType pinManageType,
                                                       AccountInputType accountInputType,
                                                       String cardNo, byte[] cmd) {
        // The reply's read-card status is compared against the single byte 0x00 to decide between
        // returning the PIN block with KSN and returning null.
        PinRequest.PinResponse pinResponse = (PinRequest.PinResponse) send(new PinRequest(wk, pinManageType, accountInputType, cardNo, cmd));
        // 00:表示读卡成功
        if (Arrays.equals(new byte[]{(byte) 0x00}, pinResponse.getReadcardstatus())) {
            byte[] pinBlock = pinResponse.getPinblock();
            byte[] ksn = pinResponse.getKsn();
            return new PinInputResult(pinBlock, ksn);
        } else {
            // Any other status, including a null one, gives null rather than an exception, so
            // callers cannot tell the failure reason from the return value.
            return null;
        }
    }

    @Override
    public PinInputResult startPinInputWithoutKeyboard(WorkingKey wk,
                                                       PinManageType pinManageType,
                                                       AccountInputType accountInputType,
                                                       String cardNo, byte[] cmd,
                                                       int cardHolderNameLenth,
                                                       byte[] cardHolderName,
                                                       byte[] commonCardInfo) {
        // Same flow as the overload above, but through PinEntryCommand, which also carries the
        // card holder name, its length and common card info.
        PinEntryCommand.PinEntryResult pinEntryResponse =
                (PinEntryCommand.PinEntryResult) send(new PinEntryCommand(wk, pinManageType,
                        accountInputType, cardNo, cmd, cardHolderNameLenth, cardHolderName, commonCardInfo));
        // 00:表示读卡成功
        if (Arrays.equals(new byte[]{(byte) 0x00}, pinEntryResponse.getReadCardStatus())) {
            byte[] pinBlock = pinEntryResponse.getPinblock();
            byte[] ksn = pinEntryResponse.getKsn();
            return new PinInputResult(pinBlock, ksn);
        } else {
            return null;
        }
    }


    @Override
    public PinInputEvent startStandardPinInput(WorkingKey wk, PinManageType pinManageType,
                                               AccountInputType accountInputType, String accoutString,
                                               int timeout, byte[] cmd, boolean enableBypass,
                                               String displayText, long timeout2, TimeUnit timeUnit2) {
        // toSeconds truncates, so 1500 ms becomes 1 second. The command gets that value, while the
        // host waits 3 seconds more (here 4) before giving up.
        int timeoutInSeconds = (int) timeUnit2.toSeconds(timeout2);
        StandardPinInputCommand cmdObj = new StandardPinInputCommand(wk,
                pinManageType, accountInputType, accoutString,
                timeout, cmd, enableBypass, displayText, timeoutInSeconds);
        // The command is stored before the blocking send so that cancelPinInput can reach it while
        // this thread waits for the reply.
        pendingRequest = cmdObj;
        TaskResult r = sendWithTimeout(cmdObj, timeoutInSeconds + 3, TimeUnit.SECONDS);
        // A null result, a key notification, which only the listener form turns into events, and a
        // CANCEL_CODE outcome all return null. Callers cannot tell these three cases apart.
        if (r == null) {
            return null;
        }
        if (r instanceof StandardPinInputCommand.PinNotification) {
            this.logger.debug("not support notification using blocking method!");
            return null;
        }
        StandardPinInputCommand.PinInputOutcome outcome = (StandardPinInputCommand.PinInputOutcome) r;
        if (CANCEL_CODE == outcome.getReturnCode()) {
            this.logger.debug("user cancel input:return code:" + outcome.getReturnCode());
            return null;
        }
        // Only a non-cancel outcome gets here, and its PIN block, read-card status and KSN are
        // returned together.
        return new PinInputEvent(outcome.getPinblock(), outcome.getReadCardStatus(), outcome.getKsn());
    }

    @Override
    public void startStandardPinInput(
            WorkingKey wk,
            PinManageType pinManageType,
            AccountInputType accountInputType,
            String accoutString,
            int timeout,
            byte[] cmd,
            boolean enableBypass,
            String displayText,
            long timeout2,
            TimeUnit timeUnit2,
            DeviceEventListener<PinInputEvent> listener) {
        int timeoutInSeconds = (int) timeUnit2.toSeconds(timeout2);
        StandardPinInputCommand cmdObj = new StandardPinInputCommand(wk,
                pinManageType, accountInputType, accoutString,
                timeout, cmd, enableBypass, displayText, timeoutInSeconds);
        // The converter turns each TaskResult passed to convert into a PinInputEvent for the
        // listener. Every failure, including an exception from processResult or a cast, becomes an
        // error event instead of being thrown. The host again waits 3 seconds beyond the command's
        // own timeout.
        sendAsyncWithTimeout(cmdObj,
                timeoutInSeconds + 3,
                TimeUnit.SECONDS, listener,
                new DeviceInvoker.ResultConverter() {
                    public PinInputEvent toPinInputEvent(
                            TaskResult h) {
                        try {
                            // processResult is inherited and may throw. A null result from it is
                            // reported as an empty PinInputEvent.
                            TaskResult r = processResult(h);
                            if (r == null) {
                                return new PinInputEvent();
                            }
                            if (r instanceof StandardPinInputCommand.PinNotification) {
                                StandardPinInputCommand.PinNotification notification = ((StandardPinInputCommand.PinNotification) r);
                                // Key code 13 becomes an ENTER step and 10 a BACKSPACE step. Any
                                // other code becomes a DeviceInvokeException event that shows the
                                // code as a hex dump.
                                if (notification.getKeyCode() == 13) {
                                    return new PinInputEvent(PinInputEvent.NotifyStep.ENTER);
                                } else if (notification.getKeyCode() == 10) {
                                    return new PinInputEvent(PinInputEvent.NotifyStep.BACKSPACE);
                                }
                                DeviceInvokeException e =
                                        new DeviceInvokeException(
                                                "unknown notification type!" +
                                                        Dump.getHexDump(new byte[]{(byte) notification.getKeyCode()}));
                                return new PinInputEvent(e);
                            }
                            StandardPinInputCommand.PinInputOutcome outcome = (StandardPinInputCommand.PinInputOutcome) r;
                            // A cancelled entry is logged and reported as an empty event, the same
                            // event used for a null result.
                            if (CANCEL_CODE == outcome.getReturnCode()) {
                                logger.debug("user cancel input:return code:" + outcome.getReturnCode());
                                return new PinInputEvent();
                            }
                            return new PinInputEvent(outcome.getPinblock(), outcome.getReadCardStatus(), outcome
                                    .getKsn());
                        } catch (Exception e1) {
                            return new PinInputEvent(e1);
                        }
                    }

                    @Override
                    public DeviceEvent convert(TaskResult h) {
                        return toPinInputEvent(h);
                    }
                });
        // The command is stored after the async send is issued, so cancelPinInput can cancel it.
        // The blocking form stores it before sending.
        this.pendingRequest = cmdObj;
    }

}
