/*
 * Holds a numeric code and a text message, both changeable through setters. applyErrorCode swaps
 * the message for a fixed English text picked by a number, while the stored code stays as it was
 * unless setCode is also called.
 */
package com.teltalor.het.ble;

public class ErrorMessage {
    private int code;
    private String message;

    /**
     * Stores both values as given, and nothing checks that the message matches the code.
     */
    public ErrorMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Apply different error code to different message.
     * @param errorCode ErrorMessage Code.
     */
    public void applyErrorCode(int errorCode) {
        // Codes 1 to 7 and 9 to 11 each have their own text, while 8, zero, negatives and anything
        // above 11 all get the default text; the argument is never copied into the code field.
        switch (errorCode) {
            case 1:
                this.setMessage("Parse the wave data isn't over!");
                break;
            case 2:
                this.setMessage("Parse the wave data is already over!");
                break;
            case 3:
                this.setMessage("Failed to decode audio waveform, prompt send command again.");
                break;
            case 4:
                this.setMessage("Not enough memory, call closeAudioResource and open device again.");
                break;
            case 5:
                this.setMessage("Timeout,prompt check the device is power on. ");
                break;
            case 6:
                this.setMessage("Byte format error, prompt send command again.");
                break;
            case 7:
                this.setMessage("Frame format error, prompt send command again.");
                break;
            case 9:
                this.setMessage("AudioTrack write data error, you must call openDevice again.");
                break;
            case 10:
                this.setMessage("AudioRecord read data error, you must call openDevice again.");
                break;
            case 11:
                this.setMessage("Exchage state error,prompt send command again.");
                break;
            default:
                this.setMessage("Unknown Error, call closeResource and open device again.");
                break;
        }
    }
}
