/*
 * Runs card reads and device-info queries on an external reader, each as one blocking command.
 * getDeviceInfo sends a device-info query and returns the info from the reply. openCardReader
 * sends one combined open-card command and maps the reply to a swipe result. moduleTypes is the
 * only shared state: each openCardReader call clears it and sets it again only when the read
 * succeeds. So getModuleTypes returns null before any read and after a read that fails or gets no
 * answer.
 */
package com.newland.me.me11;

import com.newland.me.command.security.AudioDeviceInfoQuery;
import com.newland.me.swipe.ME11OpenCardCommand;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.external.me11.ME11External;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.util.concurrent.TimeUnit;

public class ME11Module extends AbstractModule implements ME11External {

    /**
     * Module types from the latest openCardReader call, set only when that call succeeded and
     * otherwise null.
     */
    private ModuleType[] moduleTypes = null;

    public ME11Module(AbstractDevice deviceProvider) {
        super(deviceProvider);
    }

    /**
     * 获取前一次读卡执行操作的模块列表；<br>
     *
     * @return 前一次以后成功读卡的传入的模块列表；<br>
     */
    public ModuleType[] getModuleTypes() {
        return moduleTypes;
    }

    /**
     * 获取设备信息
     *
     * @return 设备信息；<br>
     */
    @Override
    public DeviceInfo getDeviceInfo() {
        // Sends the info query with a one-byte payload and casts the reply, so execute must return
        // an AudioDeviceInfoResponse here or a ClassCastException is thrown.
        return ((AudioDeviceInfoQuery.AudioDeviceInfoResponse) execute(new AudioDeviceInfoQuery(new byte[]{0}))).getDeviceInfo();
    }

    @Override
    public String getExModuleType() {
        return "ME11_EXTERNAL";
    }

    @Override
    public ModuleType getStandardModuleType() {
        return null;
    }

    @Override
    public boolean isStandardModule() {
        return false;
    }

    @Override
    public ME11SwipResult openCardReader(final ModuleType[] supportReader, final long timeout, final TimeUnit timeUnit,
            SwiperReadModel[] supportModelEnum, byte trackReadConfig, String readPrompt, WorkingKey pinKey,
            byte[] soundRecordingSwipeMag, byte[] soundRecordingSwipeIcc, byte[] soundRecordingSwipePass) {
        // Cleared first so a failed or unanswered read cannot leave the module types of an earlier
        // success visible.
        moduleTypes = null;
        // The timeout is truncated to whole seconds, so 1500 ms becomes 1 and anything under one
        // second becomes 0.
        int time = (int) timeUnit.toSeconds(timeout);
        // The host waits three seconds longer than the timeout given to the device, so 30 s on the
        // device means a 33 s wait, which leaves room for the device's own timeout reply to
        // arrive.
        ME11OpenCardCommand.SwipeResponse result = (ME11OpenCardCommand.SwipeResponse) executeWithTimeout(
                new ME11OpenCardCommand(supportReader, time, supportModelEnum, trackReadConfig,
                        readPrompt, pinKey, soundRecordingSwipeMag, soundRecordingSwipeIcc,
                        soundRecordingSwipePass), (time + 3), TimeUnit.SECONDS);
        if (result != null) {
            if (result.getResultType() == SwipResultType.SUCCESS) {
                moduleTypes = result.getModuleTypes();
                // On success both the field and the result get the reported module types, and the
                // result's sixth argument is passed as null.
                return new ME11SwipResult(supportModelEnum, result.getModuleTypes(), result.getFirstTrackData(), result.getSecondTrackData(),
                        result.getThirdTrackData(), null,
                        result.getKsn(), result.getExtInfo(), result.getAccount(), result.getValidPeriod());
            }
            else {
                return new ME11SwipResult(result.getResultType());
            }
        }
        // A missing reply is reported as SWIP_FAILED rather than as null.
        return new ME11SwipResult(SwipResultType.SWIP_FAILED);
    }
}
