/*
 * Broadcast receiver that turns two kinds of intents into calls on a CardReaderController. Headset
 * plug events set the controller's busy flag and notify its callback of plugging or unplugging. A
 * custom reader broadcast carries an integer "state" extra that selects a progress, result or
 * error step. The receiver reads and writes the controller's package-visible fields logger, state,
 * busy and callback directly. Both action checks run on every intent, and an intent matches at
 * most one of them.
 */
package com.b.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class CardSwipeReceiver extends BroadcastReceiver {
    /**
     * This is the controller the receiver drives, fixed for the receiver's lifetime.
     */
    final CardReaderController swiper;

    CardSwipeReceiver(CardReaderController controller) {
        this.swiper = controller;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
            // For the headset plug broadcast, "state" is 0 when unplugged and 1 when plugged, and
            // "microphone" is 1 when the plugged device has a microphone.
            int intState = intent.getExtras().getInt("state");
            int microphone = intent.getExtras().getInt("microphone");
            this.swiper.logger.debug("----state:" + intState + "microphone" + microphone);
            // The detailed plug message is logged only while the controller is recording.
            if (this.swiper.state == ReaderState.STATE_RECORDING) {
                StringBuilder append = new StringBuilder("received ACTION_HEADSET_PLUG: ").append(intState == 0 ? "Unplugged" : "Plugged").append(" ").append(microphone == 1 ? "Present" : "NotPresent");
                this.swiper.logger.debug(append.toString());
            }
            if (intState == 0) {
                this.swiper.logger.debug("耳机拔出");

                // busy is cleared on unplug and set on any plug, even one without a microphone,
                // but onDevicePlugged is only called when a microphone is present.
                this.swiper.busy = false;
                this.swiper.callback.onDeviceUnplugged();
            } else if (intState == 1) {
                this.swiper.busy = true;
                if (microphone == 1) {
                    this.swiper.logger.debug("CSwiper.this: " + String.valueOf(this.swiper));
                    this.swiper.logger.debug("CSwiper.this.stateChangedListener: " + String.valueOf(this.swiper.callback));
                    this.swiper.callback.onDevicePlugged();
                } else {
                    this.swiper.logger.debug("无麦克风的耳机插入");
                }
            }
        }


        if (intent.getAction().equals("com.itronhaike.cswiper4.STOP_RECORDING")) {
            // Each state code maps to one controller step. States 6, 7 and 8, and error results 2
            // to 4 of state 9, call setRecordingPaused(false). Unknown codes are ignored.
            switch (intent.getExtras().getInt("state")) {
                case 2:
                    this.swiper.onWaitingForDevice();
                    return;
                case 3:
                    this.swiper.logger.debug("广播接收器,请刷卡");
                    this.swiper.onWaitingForCardSwipe();
                    return;
                case 4:
                    this.swiper.onReadStart();
                    return;
                case 5:
                    this.swiper.onDecodeStart();
                    return;
                case 6:
                    this.swiper.setRecordingPaused(false);
                    this.swiper.onReadEnd();
                    return;
                case 7:
                    this.swiper.setRecordingPaused(false);
                    this.swiper.onTimeout();
                    return;
                case 8:
                    this.swiper.setRecordingPaused(false);
                    this.swiper.resetState();
                    // The code and message come from the "errcode" and "errormsg" extras, and
                    // resetState runs before onError is reported.
                    this.swiper.onError(intent.getExtras().getInt("errcode"), intent.getExtras().getString("errormsg"));
                    return;
                case 9:
                    // The "errresult" extra picks the decode failure. Result 1 only reports it and
                    // leaves the pause flag and state as they are, while 2, 3 and 4 also unpause
                    // and reset.
                    switch (intent.getExtras().getInt("errresult")) {
                        case 1:
                            this.swiper.notifyEvent(DecodeResult.DECODE_SWIPE_FAIL);
                            return;
                        case 2:
                            this.swiper.notifyEvent(DecodeResult.DECODE_CRC_ERROR);
                            this.swiper.setRecordingPaused(false);
                            this.swiper.resetState();
                            return;
                        case 3:
                            this.swiper.notifyEvent(DecodeResult.DECODE_COMM_ERROR);
                            this.swiper.setRecordingPaused(false);
                            this.swiper.resetState();
                            return;
                        case 4:
                            this.swiper.notifyEvent(DecodeResult.DECODE_UNKNOWN_ERROR);
                            this.swiper.setRecordingPaused(false);
                            this.swiper.resetState();
                            return;
                        default:
                            return;
                    }
                case 10:
                    this.swiper.logger.debug("刷卡成功");
                    // A swipe result carries no card type, serial number or ic55 data, so -1 and
                    // two nulls are passed.
                    this.swiper.notifyDecodedData(intent.getExtras().getString("formatID"), intent.getExtras().getString("ksn"), intent.getExtras().getString("encTracks"), intent.getExtras().getInt("track1Length"), intent.getExtras().getInt("track2Length"), intent.getExtras().getInt("track3Length"), intent.getExtras().getString("randomNumber"), intent.getExtras().getString("maskedPAN"), intent.getExtras().getString("pan"), intent.getExtras().getString("expiryDate"), intent.getExtras().getString("cardHolderName"), intent.getExtras().getString("mac"), -1, null, null);
                    return;
                case 11:
                    this.swiper.logger.debug("IC卡命令成功");
                    // An IC command result carries the same extras plus cardType and the
                    // cardSeriNo and ic55Data byte arrays.
                    this.swiper.notifyDecodedData(intent.getExtras().getString("formatID"), intent.getExtras().getString("ksn"), intent.getExtras().getString("encTracks"), intent.getExtras().getInt("track1Length"), intent.getExtras().getInt("track2Length"), intent.getExtras().getInt("track3Length"), intent.getExtras().getString("randomNumber"), intent.getExtras().getString("maskedPAN"), intent.getExtras().getString("pan"), intent.getExtras().getString("expiryDate"), intent.getExtras().getString("cardHolderName"), intent.getExtras().getString("mac"), intent.getExtras().getInt("cardType"), intent.getExtras().getByteArray("cardSeriNo"), intent.getExtras().getByteArray("ic55Data"));
                    return;
                default:
                    return;
            }
        }
    }
}
