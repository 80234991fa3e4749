/*
 * Key commands addressed by index: load a working key under a master key index, load a manage key,
 * read a key check value, and encrypt data with a chosen algorithm and key. Replies come through
 * CallBackPCIKeyInterface.
 */
package com.melvelia.oaf.apiv2;

/**
 * PCIKey API Interface
 *
 */
public interface RequestPCIKeyInterface {

    void requestUpdateWorkingKey(int mk_index,int worker_key_type, int worker_key_index,int worker_key_length,int encrypted_mode,byte[] worker_key);
    void requestUpdatemanageKey(int encrypted_mode,int mk_index,int worker_key_length, byte[] worker_key);
    void requestGetKeyCheckValue(int worker_key_type,int worker_key_index);
    void requestEncryptedData(int algorithm_index,int key_type,int key_index,byte[] data);

}
