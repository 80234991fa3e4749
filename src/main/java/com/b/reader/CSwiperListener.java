/*
 * Callback contract a card reader client implements to hear about device plugging, recording and
 * decoding progress, card data from a swipe or IC command, IC command results, errors and
 * timeouts.
 */
package com.b.reader;

public interface CSwiperListener {
	
    void onDecodeError(DecodeResult decodeResult);
    void onCardRead(String formatID, String KSN, String encTracks, int track1Length, int track2Length, int track3Length, String randomNumber,
                    String maskedPAN, String pan, String expiryDate, String cardHolderName, String mac, int cardType, byte[] cardSeriNo, byte[] ic55Data);
    void onIcCommandResult(int resultCode, byte[] response, byte[] extraData);
    void onDecodingStarted();
    void onDecodingFinished();
    void onRecordingStopped();
    void onRecordingStarted();
    void onDevicePlugged();
    void onDeviceUnplugged();
    void onError(int errorCode, String message);
    void onTimeout();
    void onWaitingForCardSwipe();
    void onWaitingForDevice();
}
