/*
 * Sets up the FSK variant of the headset modem and tunes the native decoder for each device. The
 * constructor runs after the base constructor has built the Codec, switches it to FSK, and then
 * calls setMode with the current model and brand. setMode picks one parameter set by exact string
 * matches, and sendDummy writes a blank frame through the base write path.
 */
package zenmeza.qpos.PosAudio.QposAudio;

import android.os.Build;

import zenmeza.qpos.PosAudio.NativeInterface.Codec;
import zenmeza.qpos.Record.L;

/**
 * FSK模式的QPOS音频通讯，按机型调整解码参数
 */
public final class QPOSFsk extends QPOSAudio {

    public QPOSFsk() {
        codec.setMode(Codec.FSK);
        setMode(Build.MODEL, Build.BRAND);
    }

    /**
     * Set codec parameters for the given device model and brand
     */
    public void setMode(String model, String brand) {

        // Checks run in order and the first match wins; one brand test sits between the model
        // tests, so a device of that brand whose model matches a later string gets the brand's
        // settings.
        if (model.equals("MediaPad")) {
            L.e("HW Pad Mode");
            codec.java_set_sensibility(20000);
            codec.java_set_freq(3675, 0);
            codec.java_set_wave_para(-500, 500, 20.5f, 16.5f, 1.0f, 1.0f);

            codec.java_set_algo_para(15, 17, 16, 14, 14);
        } else if (model.equals("/C8650")) {
            L.e("HW C8650");
            codec.java_set_sensibility(20000);
            codec.java_set_freq(3675, 0);
            codec.java_set_wave_para(0, 0, 21.0f, 16.0f, 1.0f, 1.0f);

            codec.java_set_algo_para(15, 17, 16, 14, 14);
        } else if (brand.equals("OPPO")) {
            L.e("OPPO Mode");
            codec.java_set_sensibility(1300);
        } else if (model.equals("C8650")) {
            L.e("C8650 Mode");
            codec.java_set_sensibility(1300);
        } else if (model.equals("X10i_High_Voltage")) {
            L.e("SE Mode");
            codec.java_set_sensibility(3700);
            codec.java_set_freq(3355, 0);
            codec.java_set_wave_para(0, 0, 13.0f, 22.0f, 0.0f, 0.0f);
            codec.java_set_algo_para(15, 17, 16, 13, 13);
        } else if (model.equals("X10i")) {
            L.e("SE X10i Mode");
            codec.java_set_sensibility(1500);
            codec.java_set_freq(3360, 0);
            codec.java_set_wave_para(0, 0, 15.0f, 19.0f, 0.0f, 0.0f);
            codec.java_set_algo_para(13, 17, 16, 13, 13);
        } else if (model.equals("lepad_001b")) {
            L.e("lepad_001b Mode");
            codec.java_set_sensibility(5000);
            codec.java_set_freq(3360, 0);
            codec.java_set_wave_para(0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
        } else if (model.equals("ZTE-U V880")) {
            L.e("ZTE-U V880 Mode");
            codec.java_set_sensibility(2000);
            codec.java_set_freq(3675, 0);
            // This runs from the constructor, before any listener has set a context, so Start
            // inside write brings the audio link up regardless of the headset.
            sendDummy();
        } else {

            L.e("General Mode");

            codec.java_set_sensibility(3000);

            codec.java_set_freq(3675, 0);
            codec.java_set_wave_para(0, 0, 1.0f, 1.0f, 1.0f, 1.0f);
        }

        // The brand check only logs a message and sets no parameter.
        if (brand.equals("MOTO") || brand.equals("MOTO_RTEU")) {
            L.e("MOTO Brand");
        } else {
            L.e("Not MOTO Brand");
        }
    }

    public void sendDummy() {
        // Sends eight zero bytes; write ignores the -1 offset and the other extra arguments and
        // encodes the whole array.
        write(new byte[8], -1, 8, false);
    }

}
