/*
 * Exposes device security functions: device-info queries, device identification and
 * authentication, key check values, random data and CSN setting. Each supported method sends one
 * command through the inherited invoke and unwraps its response. Null handling differs by method.
 * deviceIdentify returns null, and the two authentication methods return a FAILED result. The
 * query methods dereference the response directly. Five update and server-side methods throw
 * UnsupportedOperationException without sending anything to the device.
 */
package com.newland.me.module.security;

import com.newland.me.command.security.AudioDeviceInfoQuery;
import com.newland.me.security.AuthCommand;
import com.newland.me.security.CertifiedAuthCommand;
import com.newland.me.security.DeviceInfoQuery;
import com.newland.me.security.KeyAuthCommand;
import com.newland.me.command.security.KeyCheckValueQuery;
import com.newland.me.command.security.SecurityRandomQuery;
import com.newland.me.command.security.SetCsn2Command;
import com.newland.me.command.security.SetCsnCommand;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.security.AuthDataMode;
import com.newland.mtype.module.common.security.AuthenticationResult;
import com.newland.mtype.module.common.security.AuthenticationType;
import com.newland.mtype.module.common.security.CertifiedModel;
import com.newland.mtype.module.common.security.KeyTag;
import com.newland.mtype.module.common.security.SecurityModule;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.util.TreeMap;

public class SecurityModuleImpl extends AbstractModule implements SecurityModule {

    public SecurityModuleImpl(AbstractDevice channelHandler) {
        super(channelHandler);
    }

    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SECURITY;
    }

    public String getExModuleType() {
        return null;
    }

    public boolean isStandardModule() {
        return true;
    }

    public DeviceInfo getDeviceInfo() {
        DeviceInfoQuery.DeviceInfoResponse deviceInfoResponse =
                invoke(new DeviceInfoQuery());
        // The response is used without a null check, so a null from invoke surfaces as a
        // NullPointerException.
        return deviceInfoResponse.getDeviceInfo();
    }

    @Override
    public DeviceInfo getDeviceInfoByAudio() {
        // Sends the audio variant of the info query with a one-byte 0x00 argument and unwraps the
        // same DeviceInfo type.
        AudioDeviceInfoQuery.AudioDeviceInfoResponse response = invoke(new AudioDeviceInfoQuery(new byte[] {0x00}));
        return response.getDeviceInfo();
    }

    @Override
    public void updateDeviceInfo(byte[] encOutput) {
        // Throws before any command is built, so nothing reaches the device.
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updateIdentifySecurity(CertifiedModel model, byte[] encOutput) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public void updateTrackPublicKey(byte[] encOutputs) {
        throw new UnsupportedOperationException("not support this method yet!");

    }

    @Override
    public void updatePinPublicKey(byte[] encOutputs) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public String deviceIdentify(CertifiedModel certifiedModel, byte[] oriInput) {
        CertifiedAuthCommand.CertifiedAuthResponse certifiedAuthResponse =
                invoke(new CertifiedAuthCommand(certifiedModel, oriInput));
        // Returns the authentication data as a hex string. It returns null when there is no
        // response or the response carries no data.
        return certifiedAuthResponse != null && certifiedAuthResponse.getAuthData() != null ? ISOUtils
                .hexString(certifiedAuthResponse.getAuthData()) : null;
    }

    @Override
    public void serverIdentify(CertifiedModel certifiedModel, byte[] oriInput) {
        throw new UnsupportedOperationException("not support this method yet!");
    }

    @Override
    public AuthenticationResult bidirectionalAuthentication(AuthenticationType authType, AuthDataMode authData,
                                                            int sourceKeyIndex, int targetKeyIndex, byte[] sourceAuthData, byte[] targetAuthData,
                                                            byte[] oriInput) {
        AuthCommand.AuthResponse authResponse =
                (AuthCommand.AuthResponse) invoke(
                        new AuthCommand(authType, authData, sourceKeyIndex, targetKeyIndex, sourceAuthData,
                                targetAuthData, oriInput));
        // A missing response becomes a FAILED result with null data, so callers check the result
        // code and not for null.
        if (authResponse != null) {
            return new AuthenticationResult(authResponse.getResultCode(), authResponse.getResultData());
        } else {
            return new AuthenticationResult(AuthenticationResult.ResultCode.FAILED, null);
        }
    }

    @Override
    public AuthenticationResult generateAsymmetricData(int keyLength, int zmkIndex, int dataLength) {
        KeyAuthCommand.KeyAuthResponse keyAuthResponse =
                (KeyAuthCommand.KeyAuthResponse) invoke(
                        new KeyAuthCommand((byte) 0x02, keyLength, zmkIndex, dataLength)
                );
        if (keyAuthResponse != null) {
            // Unlike bidirectionalAuthentication, this result also carries the check value from
            // the response.
            return new AuthenticationResult(keyAuthResponse.getResultCode(), keyAuthResponse.getResultData(),
                    keyAuthResponse.getCheckValue());
        } else {
            return new AuthenticationResult(AuthenticationResult.ResultCode.FAILED, null);
        }
    }

    @Override
    public TreeMap<KeyTag, TreeMap<Byte, Byte[]>> getKeyCheckValue(TreeMap<KeyTag, String> lengthMap) throws Exception {
        // The requested tags and lengths go into the query unchanged. The result maps each KeyTag
        // to check values keyed by a Byte.
        KeyCheckValueQuery.KeyCheckValueResponse response = invoke(new KeyCheckValueQuery(lengthMap));
        return response.getKeyCheckValue();
    }

    @Override
    public byte[] getSecurityRandom() {
        SecurityRandomQuery.SecurityRandomResponse response = invoke(new SecurityRandomQuery());
        // Returns the random bytes as the response holds them, with no null check on the response.
        return response.getRandom();
    }

    @Override
    public void setCSN(String csn) {
        // Sends the CSN string in a SetCsnCommand. setCSN2 is the same except that it uses
        // SetCsn2Command.
        invoke(new SetCsnCommand(csn));
    }

    @Override
    public void setCSN2(String csn) { invoke(new SetCsn2Command(csn)); }
}
