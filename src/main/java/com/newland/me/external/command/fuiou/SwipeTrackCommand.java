/*
 * Builds a track-read request from the tracks wanted, the track key, the padding, the working key,
 * the fouKey bytes, data text, a scheme name and four reply tags. It decodes the reply's result,
 * track mask and three tracks. The constructor turns the tracks wanted into a bit mask by ordinal,
 * and getReadModels undoes the same mapping on the reply's mask, so both rely on one bit per
 * SwiperReadModel ordinal. This mask is not the one ReadSimposRequest.readModelMask builds with
 * fixed bits.
 */
package com.newland.me.external.command.fuiou;

import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtypex.command.AbstractCommand;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;

import java.nio.charset.Charset;

/**
 * The ME31's track read with the track key, the encryption scheme and the TLV tags under which the
 * track, card number, CVV2 and certificate come back.
 */
@TaskBinding(code = {(byte) 0xF3, 0x03}, responseClass = SwipeTrackCommand.Result.class)
public class SwipeTrackCommand extends AbstractCommand {

    // One byte holding the bit mask built in the constructor.
    @FieldBinding(name = "读磁道模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte readModel;

    // Up to 24 bytes with no minimum length, passed as given.
    @FieldBinding(name = "磁道密钥", index = 1, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] trackEncryptKey;

    @FieldBinding(name = "补位方式", index = 2, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int padding;

    @FieldBinding(name = "密钥索引", index = 3, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyIndex;

    @FieldBinding(name = "工作密钥", index = 4, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] wkBody;

    @FieldBinding(name = "分散因子", index = 5, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] fouKey;

    @FieldBinding(name = "数据", index = 6, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] dataMan;

    // The scheme text as US-ASCII bytes, up to 64.
    @FieldBinding(name = "加密方案", index = 7, maxLength = 64, serializer = ByteArraySerializer.class)
    private byte[] moduleType;

    // Each of the four tags is up to 3 bytes and is passed as given.
    @FieldBinding(name = "磁道标签", index = 8, maxLength = 3, serializer = ByteArraySerializer.class)
    private byte[] trackTag;

    @FieldBinding(name = "卡号标签", index = 9, maxLength = 3, serializer = ByteArraySerializer.class)
    private byte[] cardNumTag;

    @FieldBinding(name = "CVV2标签", index = 10, maxLength = 3, serializer = ByteArraySerializer.class)
    private byte[] cvv2Tag;

    @FieldBinding(name = "证书标签", index = 11, maxLength = 3, serializer = ByteArraySerializer.class)
    private byte[] certTag;

    public SwipeTrackCommand(SwiperReadModel[] readModel, byte[] trackEncryptKey, TrackSecurityPaddingType padding,
                             WorkingKey wk, byte[] fouKey, String dataMan, String moduleType, byte[] trackTag,
                             byte[] cardNumTag, byte[] cvv2Tag, byte[] certTag) {
        // Sets bit n for each model whose ordinal is n, so ordinals 0 and 2 give 0b101, which is
        // 5. An empty array gives 0, a repeated model sets the same bit again, and the byte cast
        // keeps only bits 0 to 7.
        int mask = 0;
        for (SwiperReadModel model : readModel) {
            mask |= 1 << model.ordinal();
        }
        this.readModel = (byte) mask;
        this.trackEncryptKey = trackEncryptKey;
        // Padding is sent as its ordinal, so reordering TrackSecurityPaddingType changes what is
        // sent.
        this.padding = padding.ordinal();
        this.keyIndex = wk.getIndex();
        // An empty array stands in for the key body unless an outside working key is used; the
        // index is sent in both cases.
        this.wkBody = wk.isUsingOutWK() ? wk.getWk() : new byte[0];
        this.fouKey = fouKey;
        // The data text is encoded as GBK and the scheme as US-ASCII; null in either stays null.
        this.dataMan = dataMan == null ? null : dataMan.getBytes(Charset.forName("GBK"));
        this.moduleType = moduleType == null ? null : moduleType.getBytes(Charset.forName("US-ASCII"));
        this.trackTag = trackTag;
        this.cardNumTag = cardNumTag;
        this.cvv2Tag = cvv2Tag;
        this.certTag = certTag;
    }

    /**
     * The read: its result (0 read, 1 failed, 2 timed out, 3 cancelled), the tracks read and the
     * tracks.
     */
    @TaskMarker
    public static class Result extends SuccessResult {

        @FieldBinding(name = "刷卡结果", index = 0, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
        private int result;

        /**
         * The reply's own track mask, read with the same bit per ordinal as the request.
         */
        @FieldBinding(name = "读磁道模式", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
        private int readModel;

        @FieldBinding(name = "1磁道", index = 2, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] firstTrackData;

        @FieldBinding(name = "2磁道", index = 3, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] secondTrackData;

        @FieldBinding(name = "3磁道", index = 4, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] thirdTrackData;

        public SwipResultType getResultType() {
            // A result at or past the number of SwipResultType values maps to SWIP_FAILED, so an
            // unknown code such as 9 does not cause an index error.
            return result < SwipResultType.values().length ? SwipResultType.values()[result] : SwipResultType.SWIP_FAILED;
        }

        /**
         * Tests each model's ordinal bit in the reply mask, in enum order. A mask of 5 gives the
         * models with ordinals 0 and 2, and a mask of 0 gives an empty array.
         */
        public SwiperReadModel[] getReadModels() {
            java.util.List<SwiperReadModel> models = new java.util.ArrayList<SwiperReadModel>();
            for (SwiperReadModel model : SwiperReadModel.values()) {
                if ((readModel & (1 << model.ordinal())) != 0) {
                    models.add(model);
                }
            }
            return models.toArray(new SwiperReadModel[models.size()]);
        }

        public ModuleType getModuleType() {
            // Always COMMON_SWIPER, whatever the reply held.
            return ModuleType.COMMON_SWIPER;
        }

        public byte[] getFirstTrackData() {
            return firstTrackData;
        }

        public byte[] getSecondTrackData() {
            return secondTrackData;
        }

        public byte[] getThirdTrackData() {
            return thirdTrackData;
        }
    }
}
