/*
 * EMV kernel module. It manages the AID and CA public key tables, sets terminal and online PIN
 * parameters, and hands out an EmvTransController bound to a listener. Table updates report
 * success as a boolean. AIDs are keyed by their identifier bytes and CA keys by RID plus index.
 */
package com.newland.mtype.module.common.emv;

import android.content.Context;
import com.newland.mtype.Module;
import java.util.List;
import java.util.Set;

/**
 * The device's EMV kernel: AIDs, CA public keys and transactions.
 */
public interface EmvModule extends Module {

    boolean addAID(AIDConfig aidConfig);

    boolean addAIDWithDataSource(byte[] data);

    boolean addCAPublicKey(byte[] provisionData, CAPublicKey caPublicKey);

    boolean addCAPublicKeyWithDataSource(byte[] data);

    boolean clearAllAID();

    boolean clearAllCAPublicKey();

    boolean clearAllCAPublicKey(byte[] provisionData);

    boolean clearCAPublicKeyByRid(byte[] rid);

    boolean deleteAID(byte[] aidIndefier);

    boolean deleteCAPublicKey(byte[] rid, int index);

    List<AIDConfig> fetchAllAID();

    AIDConfig fetchSpecifiedAID(byte[] aidIndefier);

    CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index);

    EmvTransController getEmvTransController(EmvControllerListener listener);

    EmvTagRef getSystemSupportTagRef(int tag);

    boolean setTrmnlParams(TerminalConfig terminalConfig);

    /**
     * Accepts a tag set such as AbstractEmvPackage.getRelativeTags(EmvCardInfo.class).
     */
    EmvCardInfo getAccountInfo(Set<Integer> tags);

    void initEmvModule(Context context);

    void setOnlinePinConfig(OnlinePinConfig pinConfig);
}
