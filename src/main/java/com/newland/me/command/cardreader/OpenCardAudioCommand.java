/*
 * Builds the request that opens one or more card readers, and decodes the reader's reply. The
 * constructor folds the requested module types into a bit mask and bounds the timeout. It then
 * looks the algorithm name up in a static table to fill the encryption fields, and copies the key,
 * time, random, flow and extra bytes into fields whose FieldBinding indexes 0 to 12 set their
 * order and length limits. SwipeCardResponse turns its returned mask back into module types and
 * splits a seven-character string into expiry date and service code. BcdStringCodec only decodes
 * the account number and throws when asked to encode.
 */
package com.newland.me.command.cardreader;

import com.newland.me.command.BaseCommand;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.command.CancelableCommand;
import com.newland.mtypex.serializer.Serializer;
import com.newland.mtypex.task.FieldBinding;
import com.newland.mtypex.task.SuccessResult;
import com.newland.mtypex.task.TaskBinding;
import com.newland.mtypex.task.TaskMarker;
import com.newland.mtypex.task.TaskRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 开启读卡器
 */
@TaskBinding(code = {17, 2}, responseClass = OpenCardAudioCommand.SwipeCardResponse.class)
public class OpenCardAudioCommand extends CancelableCommand {
    
    // Filled once in the static block and only read by the constructor. A name that is not in the
    // table makes the constructor throw. Several names share the same encryption id, for example 0
    // and 0x0E.
    private final static Map<String, AlgorithmSpec> algorithmMapping = new HashMap<String, AlgorithmSpec>();
    
    private static final class ModelConstants {
        
        /**
         * All eight bits set; it is the default account mask and the mask of most table entries.
         */
        public static final int FULL_MASK = 0xFF;
        
        public static final int MODE_ONE = 0x01;
        
        public static final int MODE_TWO = 0x02;
        
    }
    
    // Reader bits are distinct, so they can be combined: the constructor ORs them into modelMask,
    // and getSupportedTypes tests them one by one (swiper plus IC gives 0x03).
    private static final int MASK_SWIPER = 0x01;
    
    private static final int MASK_ICCARD = 0x02;
    
    private static final int MASK_NC_ICCARD = 0x04;
    
    // 磁道数据的掩码
    private static final int MASK_FIRSTTRACK = 0x01; // 0x 0000 0001
    
    private static final int MASK_SECONDTRACK = 0x02; // 0x 0000 0010
    
    // Combines bit 4 (0x10) with the second-track bit 0x02.
    private static final int MASK_IC_SECONDTRACK = 0x12; // 0x 0001 0010
    
    private static final int MASK_THIRDTRACK = 0x04; // 0x 0000 0100
    
    static {
        // 全磁道加密方案
        algorithmMapping.put("BY_FULLTRACK_ENCRYPT_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0));
        // Every entry uses the two-argument AlgorithmSpec constructor, so each entry's
        // algorithmType is 0. All keys are distinct, so no put replaces an earlier one.
        algorithmMapping.put("BY_FUIOU_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0));
        algorithmMapping.put("BY_UNIONPAY_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 1));
        algorithmMapping.put("BY_MINIPAY_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 2));
        algorithmMapping.put("BY_ICARDPAY_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 3));
        algorithmMapping.put("BY_ALLINPAY_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 4));
        algorithmMapping.put("BY_HAIKERONGTONG_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x20));
        algorithmMapping.put("BY_QDONE_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 5));
        algorithmMapping.put("BY_99BILL_MODEL", new AlgorithmSpec(0x01, 6));
        algorithmMapping.put("BY_CHINAUMS_BOX_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 7));
        algorithmMapping.put("BY_HEFU_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x08));
        algorithmMapping.put("BY_HANDPAY_MODEL", new AlgorithmSpec(0x02, 0x09));
        algorithmMapping.put("BY_LAKALA_KAIDIANBAO_MODEL", new AlgorithmSpec(0x02, 0x0A));
        algorithmMapping.put("BY_GUOTONGFY_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x0B));
        algorithmMapping.put("BY_DIANYIN_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x0C));
        algorithmMapping.put("BY_HANXIN_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x0D));
        algorithmMapping.put("BY_YIFUBAO_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x0E));
        algorithmMapping.put("BY_EPTOK_MODEL", new AlgorithmSpec(0x02, 0x0E));
        algorithmMapping.put("BY_SHENGJU_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x0F));
        algorithmMapping.put("BY_ZHONGFUTONG_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x10));
        algorithmMapping.put("BY_EPTOK_MODEL2", new AlgorithmSpec(0x02, 0x11));
        algorithmMapping.put("BY_M10_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x13));
        algorithmMapping.put("BY_GUOTONGXINGYI_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x22));
        algorithmMapping.put("BY_XINZHONGFU_MODEL", new AlgorithmSpec(ModelConstants.FULL_MASK, 0x23));
        
    }
    
    // 数据补充方式
    private static final int DATA_WITHOUT_PADDING = 0; // 不补全
    
    private static final int DATA_WITH_PADDING = 1; // 补全
    
    // Starts at 0 and is built up only in the constructor from the requested module types.
    @FieldBinding(name = "读卡模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte modelMask = 0;
    
    // Sent as a single byte; the constructor rejects anything above 255.
    @FieldBinding(name = "超时时间", index = 1, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int timeout;
    
    // Defaults to all three reader bits (0x07), and the constructor never changes it.
    @FieldBinding(name = "模式", index = 2, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte readModel = MASK_SWIPER | MASK_ICCARD | MASK_NC_ICCARD;
    
    // The 0xFF default is always overwritten by the constructor's accountMask argument.
    @FieldBinding(name = "主账号屏蔽掩码", index = 3, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
    private byte acctMask = (byte) ModelConstants.FULL_MASK;
    
    // Copied from the AlgorithmSpec that the algorithm name selects.
    @FieldBinding(name = "加密算法标识", index = 4, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int encryptAlgorithm;
    
    @FieldBinding(name = "密钥索引", index = 5, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int keyIndex;
    
    // Always 0 for the table entries shown, because none of them passes a third value.
    @FieldBinding(name = "算法模式", index = 6, maxLength = 1, minLength = 1, serializer = IntegerSerializer.class)
    private int algorithmType;
    
    @FieldBinding(name = "系统时间", index = 7, maxLength = 6, minLength = 6, serializer = ByteArraySerializer.class)
    private byte[] systemTime;
    
    // Holds at most 24 bytes; the array is empty when the working key is not sent.
    @FieldBinding(name = "密钥", index = 8, maxLength = 24, serializer = ByteArraySerializer.class)
    private byte[] keyPayload;
    
    @FieldBinding(name = "随机数(或金额)", index = 9, maxLength = 8, serializer = ByteArraySerializer.class)
    private byte[] random;
    
    @FieldBinding(name = "平台流水号", index = 10, maxLength = 12, serializer = ByteArraySerializer.class)
    private byte[] flowId;
    
    // Taken from the constructor's metaData argument; the string may be at most 44 long.
    @FieldBinding(name = "全屏信息", index = 11, maxLength = 44, serializer = StringSerializer.class)
    private String screenInfo;
    
    @FieldBinding(name = "附加信息", index = 12, maxLength = 256, serializer = ByteArraySerializer.class)
    private byte[] extInfo;
    
    public OpenCardAudioCommand(ModuleType[] types, int timeout, String metaData, byte accountMask,
                                String algorithm, WorkingKey key, byte[] timeByte, byte[] randomByte, byte[] flowId, byte[] extInfo) {
        // Each type ORs in its own bit, so repeats and order do not matter. An empty array leaves
        // the mask at 0. Any other type throws before the remaining fields are set, and a null
        // array throws NullPointerException.
        for (ModuleType type : types) {
            if (type == ModuleType.COMMON_SWIPER) {
                modelMask |= MASK_SWIPER;
            } else if (type == ModuleType.COMMON_ICCARD) {
                modelMask |= MASK_ICCARD;
            } else if (type == ModuleType.COMMON_RFCARD) {
                modelMask |= MASK_NC_ICCARD;
            } else {
                throw new IllegalArgumentException("not supported operation!");
            }
        }
        // A timeout of 255 is accepted, while 256 throws, so the value fits the one-byte field.
        if (timeout > 255) {
            throw new IllegalArgumentException("not supported timeout!" + timeout);
        }
        this.timeout = timeout;
        this.acctMask = accountMask;
        // The lookup matches the exact, case-sensitive name. A null name returns null from the
        // HashMap and so throws here as well.
        AlgorithmSpec spec = algorithmMapping.get(algorithm);
        if (spec == null) {
            throw new IllegalArgumentException("NOT SUPPORT THIS ALGORITHM!" + algorithm);
        }
        this.encryptAlgorithm = spec.encryptAlgorithm;
        this.algorithmType = spec.algorithmType;
        // The key must not be null. Its index is sent whether or not its key bytes are sent.
        this.keyIndex = key.getIndex();
        // The working key bytes go out only when the key says it uses an outside working key;
        // otherwise the variable-length field gets an empty array.
        this.keyPayload = key.isUsingOutWK() ? key.getWk() : new byte[0];
        this.screenInfo = metaData;
        // The arrays are stored by reference, not copied, so changes the caller makes before
        // serialization show up in the request.
        this.systemTime = timeByte;
        this.random = randomByte;
        this.flowId = flowId;
        this.extInfo = extInfo;
    }
    
    // Holds one table row: mask and encryptAlgorithm as given, and algorithmType, which stays 0
    // unless the three-argument constructor is used.
    private static class AlgorithmSpec {
        private int mask;
        
        private int encryptAlgorithm;
        
        private int algorithmType = 0;
        
        public AlgorithmSpec(int mask, int encryptAlgorithm) {
            this.mask = mask;
            this.encryptAlgorithm = encryptAlgorithm;
        }
        
        public AlgorithmSpec(int mask, int encryptAlgorithm, int algorithmType) {
            this(mask, encryptAlgorithm);
            this.algorithmType = algorithmType;
        }
    }
    
    @Override
    public TaskRequest createRequest() {
        // Each call returns a new BaseCommand, which has no request fields.
        return new BaseCommand();
    }
    
    /**
     * <pre>
     * 描述:刷卡应答实体类
     * </pre>
     */
    @TaskMarker
    public static final class SwipeCardResponse extends SuccessResult {
        
        private static final long serialVersionUID = 7980345612313197152L;
        
        /*
         * modelMask参数内容： modelMask的bit0表示刷卡器； modelMask的bit1表示IC卡 ； 其他的位置表示cpu卡。
         * 一般进行接触卡的开发，需要关注的仅这两位
         */
        @FieldBinding(name = "开启的读卡模式", index = 0, maxLength = 1, minLength = 1, serializer = ByteSerializer.class)
        private byte modelMask;
        
        /**
         * Decoded by BcdStringCodec from up to 10 bytes, which gives up to 20 BCD digits before
         * any F trimming.
         */
        @FieldBinding(name = "主账号", index = 1, maxLength = 10, serializer = BcdStringCodec.class)
        private String account;
        
        @FieldBinding(name = "1磁道", index = 2, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] firstTrackData;
        
        @FieldBinding(name = "2磁道", index = 3, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] secondTrackData;
        
        @FieldBinding(name = "3磁道", index = 4, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] thirdTrackData;
        
        /**
         * Only a string of exactly seven characters is used: getExpiryDate returns the first four
         * and getServiceCode returns the last three.
         */
        @FieldBinding(name = "二磁的有效期+服务代码", index = 5, maxLength = 7, serializer = StringSerializer.class)
        private String validService;
        
        @FieldBinding(name = "ksn", index = 6, maxLength = 10, serializer = ByteArraySerializer.class)
        private byte[] ksn;
        
        @FieldBinding(name = "附加信息", index = 7, maxLength = 256, serializer = ByteArraySerializer.class)
        private byte[] extInfo;
        
        /**
         * Each bit is checked on its own, so every opened reader type is returned when several bits
         * are set.
         */
        public ModuleType[] getSupportedTypes() {
            List<ModuleType> list = new ArrayList<ModuleType>();
            if ((modelMask & MASK_SWIPER) != 0) {
                list.add(ModuleType.COMMON_SWIPER);
            }
            if ((modelMask & MASK_ICCARD) != 0) {
                list.add(ModuleType.COMMON_ICCARD);
            }
            if ((modelMask & MASK_NC_ICCARD) != 0) {
                list.add(ModuleType.COMMON_RFCARD);
            }
            // Types are always listed in the order swiper, IC, RF; for example, a mask of 0x05
            // gives swiper and RF, and 0 gives an empty array.
            return list.toArray(new ModuleType[list.size()]);
        }
        
        public SwipResultType getSwipResult() {
            // Only the exact byte value 17 (0x11) counts as failure; any other mask, including 0,
            // returns SUCCESS.
            if (modelMask == 17) {
                return SwipResultType.SWIP_FAILED;
            }
            return SwipResultType.SUCCESS;
        }
        
        public Account getAccount() {
            // Builds a new Account on each call, with the decoded number and an empty string as
            // the second argument.
            return new Account(account, "");
        }
        
        public byte[] getSecondTrackData() {
            return secondTrackData;
        }
        
        public byte[] getFirstTrackData() {
            return firstTrackData;
        }
        
        public byte[] getThirdTrackData() {
            return thirdTrackData;
        }
        
        public String getExpiryDate() {
            // A null value or any length other than 7 gives an empty string, so the substring
            // calls below cannot fail.
            if (validService == null || validService.equals("") || validService.length() != 7) {
                return "";
            }
            // For example, "1234567" gives "1234".
            return validService.substring(0, 4);
        }
        
        public String getServiceCode() {
            if (validService == null || validService.equals("") || validService.length() != 7) {
                return "";
            }
            // For example, "1234567" gives "567".
            return validService.substring(4);
        }
        
        public byte[] getKsn() {
            return this.ksn;
        }
        
        public byte[] getExtInfo() {
            return this.extInfo;
        }
    }
    
    /**
     * bcd铭文编解码器
     */
    public static class BcdStringCodec implements
            Serializer {
        
        @Override
        public Object deserialize(byte[] from, int offset, int length) {
            // Here length counts bytes, so length*2 digits are read, and each 'E' digit becomes
            // '*'. For example, the bytes 0x12 0x3E 0x4F decode to "123E4F", which becomes
            // "123*4F".
            String value = ISOUtils.bcd2str(from, offset, length * 2, false).replace('E', '*');
            int fIndex = value.indexOf('F');
            // The string is cut before the first F, so "123*4F" becomes "123*4". Because the test
            // is fIndex > 0, an F at position 0, or no F at all, returns the whole string.
            return fIndex > 0 ? value.substring(0, fIndex) : value;
        }
        
        @Override
        public byte[] serialize(Object value) {
            // This codec only decodes, so serialization always throws.
            throw new UnsupportedOperationException("not supported this method!");
        }
    }
}
