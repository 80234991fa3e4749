/*
 * Drives the card swiper, barcode scanning and QR display through protocol requests sent with a
 * wait limit. All three readEncryptResult overloads funnel into readSimposResult and differ only
 * in padding type and whether a random number and serial number are passed. readEncryptResultMe15
 * sends its own request type but decodes the reply the same way. Each swipe read that sends a
 * request maps a null response to SWIP_FAILED, a non-success reply to a result holding only its
 * type, and a success to a full SwipResult. Scan and QR calls wait ten seconds longer than the
 * timeout they give the device.
 */
package com.newland.me.module.swiper;

import com.newland.me.protocol.swiper.ReadEncryptMe15Request;
import com.newland.me.protocol.swiper.ReadPlainRequest;
import com.newland.me.protocol.swiper.ReadSimposRequest;
import com.newland.me.protocol.swiper.ScanCodeRequest;
import com.newland.me.protocol.swiper.ShowQRCodeRequest;
import com.newland.mtype.ModuleType;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.ScanAffirmType;
import com.newland.mtype.module.common.swiper.ScanCodeResult;
import com.newland.mtype.module.common.swiper.ScanReadModelType;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.util.concurrent.TimeUnit;

public class SwiperModule extends AbstractModule implements Swiper {

    /**
     * Host wait, in seconds, for every swipe read; scan and QR calls derive their wait from their
     * own timeout instead.
     */
    private static final int TIMEOUT_SECONDS = 15;

    private Logger logger = LoggerFactory.getLogger(SwiperModule.class);

    public SwiperModule(AbstractDevice dev) {
        super(dev);
    }


    @Override
    public String getExModuleType() {
        return null;
    }

    @Override
    public ModuleType getStandardModuleType() {
        return ModuleType.COMMON_SWIPER;
    }


    @Override
    public boolean isStandardModule() {
        return true;
    }


    /**
     * No padding, and the random number and serial number both go to readSimposResult as null.
     */
    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] readModel, WorkingKey workingKey, String displayText) {
        return readSimposResult(readModel, TrackSecurityPaddingType.NONE, workingKey, displayText, null,null);
    }

    /**
     * Same as the three-argument form, but uses STANDARD_MODEL padding and passes the caller's
     * random number and serial number through.
     */
    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] readModel, WorkingKey workingKey, String displayText, byte[] randomNum, String seriaNumber) {
        return readSimposResult(readModel, TrackSecurityPaddingType.STANDARD_MODEL, workingKey, displayText, randomNum,seriaNumber);
    }

    /**
     * Lets the caller choose the padding type; otherwise it is identical to readSimposResult.
     */
    @Override
    public SwipResult readEncryptResult(SwiperReadModel[] readModel, TrackSecurityPaddingType paddingType, WorkingKey workingKey, String displayText, byte[] randomNum, String seriaNumber) {
        return readSimposResult(readModel, paddingType, workingKey, displayText, randomNum,seriaNumber);
    }

    @Override
    public SwipResult readEncryptResultMe15(
            SwiperReadModel[] readModel,
            WorkingKey workingKey,
            String displayText,
            byte[] randomNum,
            byte[] seriaNumber) {
        // seriaNumber must be non-null, because its length is read to build this debug line before
        // any request is sent.
        logger.debug("ME15 流水号："+ ISOUtils.bcd2str(seriaNumber, 0, seriaNumber.length, false));
        ReadSimposRequest.SwipeResponse response = null;
        // The ME15 request is always built with STANDARD_MODEL padding, and its reply is read as
        // the same SwipeResponse type that readSimposResult uses.
        response = sendWithTimeout(
                new ReadEncryptMe15Request(
                        readModel,
                        TrackSecurityPaddingType.STANDARD_MODEL,
                        workingKey,
                        randomNum,
                        seriaNumber,
                        displayText),
                TIMEOUT_SECONDS,
                TimeUnit.SECONDS);
        if (response != null) {
            if (response.getResultType()==SwipResultType.SUCCESS) {
                // On success, getTrack1 to getTrack3, getCardNo, getExpDate, getPinData, getKsn,
                // getSerialNo and getMac are copied in; the sixth constructor argument is left
                // null.
                return new SwipResult(response.getTrack1(), response.getTrack2(),
                        response.getTrack3(), response.getCardNo(), response.getExpDate(), null,response.getPinData(), response.getKsn(),response.getSerialNo(),response.getMac());
            } else {
                // A reply other than SUCCESS carries only its result type, with no track or key
                // data.
                return new SwipResult(response.getResultType());
            }
        }else{
            // A null response is reported as SWIP_FAILED rather than passed on.
            return new SwipResult(SwipResultType.SWIP_FAILED);
        }
    }

    @Override
    public SwipResult readPKIResult(SwiperReadModel[] readModel, TrackSecurityPaddingType paddingType, int cardNoBeginIndex, byte[] randomNum, String displayText) {

        throw new UnsupportedOperationException("not support this method yet!");
    }

    /**
     * Sends only the read models, with no key, padding, display text, random number or serial
     * number.
     */
    @Override
    public SwipResult readPlainResult(SwiperReadModel[] readModel) {

        ReadPlainRequest.ReadPlainResponse response;
        response = sendWithTimeout(new ReadPlainRequest(readModel), TIMEOUT_SECONDS, TimeUnit.SECONDS);
        if (response != null) {
            if (response.getResultType()==SwipResultType.SUCCESS) {
                // Only tracks, card number and getExpDate are filled in; the five later
                // constructor arguments stay null because a plain read returns no PIN data, KSN,
                // serial number or MAC.
                return new SwipResult(response.getTrack1(), response.getTrack2(),
                        response.getTrack3(), response.getCardNo(), response.getExpDate(), null,null, null,null,null);
            } else {
                return new SwipResult(response.getResultType());
            }
        }else{
            return new SwipResult(SwipResultType.SWIP_FAILED);
        }

    }

    @Override
    public SwipResult readSimposResult(SwiperReadModel[] readModel, TrackSecurityPaddingType paddingType, WorkingKey workingKey, String displayText, byte[] randomNum, String seriaNumber) {
        // The serial number is concatenated as text, so a null seriaNumber still logs as null
        // here, unlike the ME15 variant.
        logger.debug("ME30 流水号："+seriaNumber);
        ReadSimposRequest.SwipeResponse response;
        response = sendWithTimeout(
                new ReadSimposRequest(
                        readModel,
                        paddingType,
                        workingKey,
                        randomNum,
                        seriaNumber,
                        displayText),
                TIMEOUT_SECONDS,
                TimeUnit.SECONDS);
        // The same three-way mapping as readEncryptResultMe15: null response, non-success type, or
        // full success result.
        if (response != null) {
            if (response.getResultType()==SwipResultType.SUCCESS) {
                return new SwipResult(response.getTrack1(), response.getTrack2(),
                        response.getTrack3(), response.getCardNo(), response.getExpDate(), null,response.getPinData(), response.getKsn(),response.getSerialNo(),response.getMac());
            } else {
                return new SwipResult(response.getResultType());
            }
        }else{
            return new SwipResult(SwipResultType.SWIP_FAILED);
        }
    }


    /**
     * The device gets timeout itself, while the host waits timeout + 10 seconds so the device can
     * finish and report first; for example, timeout 30 gives a 40-second wait.
     */
    @Override
    public ScanCodeResult scanCode(byte scanMode,ScanReadModelType readModel,byte scanTimes,byte lightNum,
                                   byte[] mask, byte[] spaceCount, String startSentinel,ScanAffirmType affirm,int timeout) {

        ScanCodeRequest.ScanCodeResponse response;
        response = sendWithTimeout(new ScanCodeRequest(scanMode, readModel, scanTimes, lightNum,
                mask, spaceCount, startSentinel, affirm, timeout), timeout + 10, TimeUnit.SECONDS);
        // The raw result byte is handed to ScanCodeResult, which treats 0 as success.
        return new ScanCodeResult(response.getResult(), response.getReadModel(), response.getScanResultType(),
               response.getScanResult());
    }

    /**
     * Shows qr_title and qr_contents with the given beep setting, waits timeout + 10 seconds, and
     * returns the device's result byte uninterpreted.
     */
    @Override
    public byte showQRCode(String qr_title,String qr_contents,byte beep,int timeout) {
        ShowQRCodeRequest.ShowQRCodeResponse response;
        response = this.sendWithTimeout(new ShowQRCodeRequest(qr_title,qr_contents,beep,timeout),
                                               timeout+10,TimeUnit.SECONDS);
        return response.getResultCode();
    }

}
