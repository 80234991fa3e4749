/*
 * Chooses a decoder from the ratio of sample rate to protocol symbol rate. Protocol 0 divides by
 * 3675 and protocol 3 by 14700, and the quotients 3, 6 and 12 pick EncoderMedium, EncoderShort and
 * EncoderLong. Any other protocol or quotient returns null.
 */
package com.cylalix.audio.driver.core.decode;

import com.cylalix.audio.driver.core.util.Logger;

import java.util.LinkedList;

class DecodeFactory {

    public static DecodeThread createDecoder(int sampleRate,int protocolType, LinkedList receivedBuffers, DecodeManager host) {
        // 采样率与协议传输速率之比决定使用哪个解码线程
        int quotient;
        switch(protocolType){
            case 0:
                quotient = sampleRate / 3675;
                break;
            case 3:
                quotient = sampleRate / 14700;
                break;
            default:
                return null;
        }

        // Integer division truncates: 44100 gives 12 for protocol 0 and 3 for protocol 3, and
        // 22050 with protocol 0 gives 6.
        switch (quotient){
            case 3:
                Logger.debug("DecodeFactory", "create D14700 thread!");
                return new EncoderMedium(receivedBuffers, host);
            case 6:
                Logger.debug("DecodeFactory", "create D22050 thread!");
                return new EncoderShort(receivedBuffers, host);
            case 12:
                Logger.debug("DecodeFactory", "create D3675 thread!");
                return new EncoderLong(receivedBuffers, host);
            case 9:
            default:
                break;
        }
        return null;
    }
}
