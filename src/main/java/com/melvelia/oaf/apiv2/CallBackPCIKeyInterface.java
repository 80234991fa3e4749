/*
 * Receives key-management replies: working and manage key updates arrive as a PCIKEYResult, while
 * check-value and encryption replies carry a response code and raw bytes.
 */
package com.melvelia.oaf.apiv2;

import com.melvelia.oaf.key.PCIKEYResult;

/**
 * PCIKey API Callback Interface
 *
 */
public interface CallBackPCIKeyInterface {

    void onReceiveUpdateWorkingKey(PCIKEYResult data);//更新工作密钥
    void onReceiveUpdatemanageKey(PCIKEYResult data);//更新管理密钥
    void onReceiveGetKeyCheckValue(int respondCode, byte[] data);//读取密钥校验值
    void onReceiveEncryptedData(int respondCode, int algorithm, byte[] data);//数据加密

}
