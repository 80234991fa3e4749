/*
 * Handles device identity and security. It reads device info and updates device info, identity
 * keys and track and PIN public keys from encrypted inputs. It runs device and server
 * identification under a symmetric or asymmetric model, and mutual authentication between source
 * and target key indexes. It also generates asymmetric data, returns key check values and random
 * bytes, and sets CSN values.
 */
package com.newland.mtype.module.common.security;

import com.newland.mtype.DeviceInfo;
import com.newland.mtype.Module;
import java.util.TreeMap;

/**
 * Device identity, authentication and security settings.
 */
public interface SecurityModule extends Module {

    DeviceInfo getDeviceInfoByAudio();

    void updateDeviceInfo(byte[] encOutput);

    void updateIdentifySecurity(CertifiedModel model, byte[] encOutput);

    void updateTrackPublicKey(byte[] encOutputs);

    void updatePinPublicKey(byte[] encOutputs);

    String deviceIdentify(CertifiedModel certifiedModel, byte[] oriInput);

    void serverIdentify(CertifiedModel certifiedModel, byte[] oriInput);

    AuthenticationResult bidirectionalAuthentication(AuthenticationType authType, AuthDataMode authData, int sourceKeyIndex, int targetKeyIndex, byte[] sourceAuthData, byte[] targetAuthData, byte[] oriInput);

    AuthenticationResult generateAsymmetricData(int keyLength, int zmkIndex, int dataLength);

    /**
     * Takes a map from KeyTag to a length string and returns, for each KeyTag, a map from Byte to
     * Byte[]. It is the only method here declared to throw Exception.
     */
    TreeMap<KeyTag, TreeMap<Byte, Byte[]>> getKeyCheckValue(TreeMap<KeyTag, String> lengthMap) throws Exception;

    byte[] getSecurityRandom();

    void setCSN(String csn);

    void setCSN2(String csn);
}
