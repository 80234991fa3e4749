/*
 * Adapts DataCodec.process to the ByteProcessor interface, passing the key and bytes straight
 * through and returning its result.
 */
package com.megvii.meglive_sdk.core;

import com.megvii.action.fmp.liveness.lib.util.DataCodec;
import com.megvii.meglive_sdk.codec.ByteProcessor;

public final class AesDecryptor implements ByteProcessor {
    @Override
    public final byte[] process(String key, byte[] data) {
        return DataCodec.process(key, data);
    }
}
