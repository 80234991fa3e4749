/*
 * Builds the request for an open-card (swipe) task and decodes its reply. The constructor folds
 * card module types, track read models, an algorithm name and a working key into one-byte and
 * byte-array fields. The FieldBinding annotations put these fields on the wire in index order, not
 * declaration order. The nested SwipeResponse receives the reply fields and turns the returned
 * mode byte, the BCD account and the seven-character expiry-plus-service string into API values.
 * BcdStringParser decodes the account field, and a static table maps algorithm names to the
 * algorithm codes sent in the request.
 */
package com.newland.me.swipe;

import com.newland.me.command.BaseCommand;
import com.newland.me.codec.ByteArraySerializer;
import com.newland.me.codec.ByteSerializer;
import com.newland.me.codec.IntegerSerializer;
import com.newland.me.codec.StringSerializer;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.Account;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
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
 * Ties this command to task code 0x11 0x02 and names SwipeResponse as the class the reply is
 * decoded into.
 */
@TaskBinding(
		responseClass = ME11OpenCardCommand.SwipeResponse.class,
		code = {0x11, 0x2})
public class ME11OpenCardCommand extends CancelableCommand {
	private static final int DATA_WITHOUT_PADDING = 0;
	private static final int DATA_WITH_PADDING = 1;
	// Sent first (index 0) and starts at zero, so the constructor can OR in one bit for each
	// requested card module.
	@FieldBinding(name = "读卡模式", index = 0, maxLength = 1,minLength=1, serializer = ByteSerializer.class)
	private byte modelMask = 0;
	
	// Special read-mode value that is sent on its own and is never combined with the track bits
	// below.
	private static final int MASK_IC_SECONDTRACK = 0x12;

	// Track bits are combined by encodeReadModel. Card-module bits are combined in the constructor
	// and tested again in SwipeResponse.getModuleTypes.
	private static final int MASK_SECONDTRACK = 0x2;
	private static final int MASK_FIRSTTRACK = 0x1;
	private static final int MASK_THIRDTRACK = 0x4;
	private static final int MASK_SWIPER = 0x1;
	private static final int MASK_ICCARD = 0x2;
	private static final int MASK_NC_ICCARD = 0x4;
	
	// Index 3 places it after the read mode even though it is declared earlier. The constructor
	// always overwrites the 0xFF default.
	@FieldBinding(name = "主账号屏蔽掩码", index = 3, maxLength = 1,minLength=1, serializer = ByteSerializer.class)
	private byte acctMask=(byte) 0xFF;

	// Goes out as a single byte, which is why the constructor rejects values above 0xFF.
	@FieldBinding(name = "超时时间", index = 1, maxLength = 1,minLength=1, serializer = IntegerSerializer.class)
	private int timeout;

	@FieldBinding(name = "模式", index = 2, maxLength = 1,minLength=1, serializer = ByteSerializer.class)
	private byte readModel;
	
	@FieldBinding(name = "加密算法标识", index = 4, maxLength = 1,minLength=1, serializer = IntegerSerializer.class)
	private int encryptAlgorithm;

	// Every table entry is built with the two-argument AlgorithmEntry constructor, so this is
	// always 0 when set through this class's constructor.
	@FieldBinding(name = "算法模式", index = 6, maxLength = 1,minLength=1, serializer = IntegerSerializer.class)
	private int algorithmType;
	
	@FieldBinding(name = "密钥索引", index = 5, maxLength = 1,minLength=1, serializer = IntegerSerializer.class)
	private int keyIndex;
	
	// Index 8 puts it after the system time. It holds the outside working key bytes, or an empty
	// array when the key stored at keyIndex is used.
	@FieldBinding(name = "密钥", index = 8 ,maxLength = 24,serializer=ByteArraySerializer.class)
	private byte[] keyPayload;

	// The binding allows exactly 6 bytes and no other length.
	@FieldBinding(name = "系统时间", index = 7, maxLength = 6,minLength=6, serializer = ByteArraySerializer.class)
	private byte[] systemTime;
	@FieldBinding(name = "随机数(或金额)", index = 9, maxLength = 8,serializer = ByteArraySerializer.class)
	private byte[] random;
	@FieldBinding(name = "平台流水号", index = 10, maxLength = 12,serializer = ByteArraySerializer.class)
	private byte[] flowId;

	@FieldBinding(name = "全屏信息", index = 11, maxLength = 44,serializer = ByteArraySerializer.class)
	private byte[] screenInfo;
	
	@FieldBinding(name = "附加信息", index = 12, maxLength = 256,serializer = ByteArraySerializer.class)
	private byte[] extInfo;
	
	// Throws IllegalArgumentException in four cases: a card module other than swiper, IC,
	// contactless or RF; a timeout above 0xFF; an unsupported read model; or an algorithm name not
	// in algorithmMapping. For example, swiper plus IC gives modelMask 0x1|0x2 = 0x3. A repeated
	// module type changes nothing, because OR sets the same bit again.
	public ME11OpenCardCommand(ModuleType[] cardModels, int timeout, SwiperReadModel[] model, byte acctMask,
			String algorithm, WorkingKey workingKey, 
			byte[] systemTime,byte[] random,byte[] flowId){
		super();
		for(ModuleType type : cardModels){
			if(type == ModuleType.COMMON_SWIPER){
				this.modelMask = (byte) (this.modelMask|MASK_SWIPER);
			}else if(type == ModuleType.COMMON_ICCARD){
				this.modelMask = (byte)(this.modelMask|MASK_ICCARD);
			}else if(type == ModuleType.COMMON_NCCARD || type ==ModuleType.COMMON_RFCARD){
				this.modelMask = (byte)(this.modelMask|MASK_NC_ICCARD);
			}else{
				throw new IllegalArgumentException("not supported operation!");
			}
		}
		
		if(timeout > 0xFF){
			throw new IllegalArgumentException("not supported timeout!"+timeout);
		}
		this.timeout = timeout;
		this.readModel = this.encodeReadModel(model);
		this.acctMask = acctMask;
		
		// The name must match a table key exactly, since HashMap lookup is case-sensitive.
		AlgorithmEntry entry = algorithmMapping.get(algorithm);
		if(entry == null){
			throw new IllegalArgumentException("NOT SUPPORT THIS ALGORITHM!"+algorithm);
		}
		this.encryptAlgorithm = entry.encryptAlgorithm;
		this.algorithmType = entry.algorithmType;
		
		// Both branches take the index. Only the key payload differs.
		if(workingKey.isUsingOutWK()){
			this.keyIndex = workingKey.getIndex();
			this.keyPayload = workingKey.getWk();
		}else{
			this.keyIndex = workingKey.getIndex();
			this.keyPayload = new byte[]{};
		}
		this.systemTime = systemTime;
		this.random = random;
		this.flowId = flowId;
	}
	
	// Returns 0x12 as soon as READ_IC_SECOND_TRACK is met, dropping any track bits gathered so far
	// and any later entries. Otherwise it ORs the track bits: first plus third track gives 0x1|0x4
	// = 0x5, and an empty array gives 0. An unsupported entry before the IC entry still throws.
	private byte encodeReadModel(SwiperReadModel[] model){
		int modelMask = 0x0;
		for(SwiperReadModel readModel : model){
			if(readModel==SwiperReadModel.READ_IC_SECOND_TRACK)
				return MASK_IC_SECONDTRACK&0xFF;
			switch(readModel){
			case READ_FIRST_TRACK:
				modelMask = modelMask | MASK_FIRSTTRACK;
				break;
			case READ_SECOND_TRACK:
				modelMask = modelMask | MASK_SECONDTRACK;
				break;
			case READ_THIRD_TRACK:
				modelMask = modelMask | MASK_THIRDTRACK;
				break;
			default:
				throw new IllegalArgumentException("not support read model!");
			}
		}
		return (byte)(modelMask&0xFF);
	}

	@TaskMarker
	public static final class SwipeResponse extends SuccessResult {
		public ModuleType[] getModuleTypes() {
			List<ModuleType> list = new ArrayList<ModuleType>();
			ModuleType type = null;
			// Each set bit is reported, in the order swiper, IC card, contactless. For a response
			// mask of 0x3 the result is COMMON_SWIPER and COMMON_ICCARD, and for 0 it is an empty
			// array.
			if((modelMask&MASK_SWIPER)!=0){
				type = ModuleType.COMMON_SWIPER;
				list.add(type);
			}
			if((modelMask&MASK_ICCARD)!=0)  {
				type = ModuleType.COMMON_ICCARD;
				list.add(type);
			}
			if((modelMask&MASK_NC_ICCARD)!=0){
				type = ModuleType.COMMON_NCCARD;
				list.add(type);
			}
			return list.toArray(new ModuleType[list.size()]);
		}

		/**
		 * Only the exact byte 0x11 counts as failure. Any other value, including 0, is reported as
		 * success.
		 */
		public SwipResultType getResultType(){
			if(this.modelMask==0x11){
				return SwipResultType.SWIP_FAILED;
			}else{
				return SwipResultType.SUCCESS;
			}
		}
		
		/**
		 * Wraps the decoded account string with an empty second argument.
		 */
		public Account getAccount(){
			return new Account(account, "");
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

		/**
		 * validService must be exactly 7 characters. For example, "2512201" yields period "2512"
		 * here and service code "201" from getServiceCode. Null, empty or any other length makes
		 * both getters return "".
		 */
		public String getValidPeriod(){
			if(this.validService==null || this.validService.equals("")
					|| this.validService.length()!=7){
				return "";
			}else{
				return this.validService.substring(0, 4);
			}
		}
		
		public String getServiceCode(){
			if(this.validService==null || this.validService.equals("")
					|| this.validService.length()!=7){
				return "";
			}else{
				return this.validService.substring(4);
			}
		}
		/**
		 * Reply index 0. getModuleTypes reads its bits, and getResultType treats the whole byte
		 * 0x11 as failure.
		 */
		@FieldBinding(name = "开启的读卡模式", index = 0, maxLength = 1,minLength=1, serializer = ByteSerializer.class)
		private byte modelMask;

		/**
		 * Ten bytes of BCD hold up to 20 digits, decoded by BcdStringParser.
		 */
		@FieldBinding(name = "主账号", index = 1, maxLength = 10,
				serializer = BcdStringParser.class)
		private String account;

		@FieldBinding(name = "1磁道", index = 2, maxLength = 256,
				serializer = ByteArraySerializer.class)
		private byte[] firstTrackData;

		@FieldBinding(name = "2磁道", index = 3, maxLength = 256,
				serializer = ByteArraySerializer.class)
		private byte[] secondTrackData;

		@FieldBinding(name = "3磁道", index = 4, maxLength = 256,
				serializer = ByteArraySerializer.class)
		private byte[] thirdTrackData;
		
		@FieldBinding(name="二磁的有效期+服务代码", index = 5, maxLength = 7,
				serializer = StringSerializer.class)
		private String validService;

		@FieldBinding(name = "ksn", index = 6, maxLength = 10,
				serializer = ByteArraySerializer.class)
		private byte[] ksn;

		@FieldBinding(name = "附加信息", index = 7, maxLength = 256, serializer=ByteArraySerializer.class)
		private byte[] extInfo;
		
		private static final long serialVersionUID = 7980345612313197152L;

		public byte[] getKsn() {
			return ksn;
		}

		public byte[] getExtInfo() {
			return extInfo;
		}
	}

	// Decode-only serializer for the account field, so it works on replies alone.
	public static class BcdStringParser implements Serializer {
		@Override
		public Object deserialize(byte[] b, int start, int len) {
			// 支持FF卡的方法，只取有效的部分
			String result = ISOUtils.bcd2str(b, start, len * 2, false)
					.replace('E', '*');
			// Turns each E into '*' and then cuts at the first F. For example, the digit string
			// 6222EE123F becomes 6222**123F and is cut to 6222**123. An F at position 0 gives
			// index 0, which is not above 0, so the whole string is returned.
			int index = result.indexOf('F');
			return index > 0 ? result.substring(0, index) : result;

		}

		@Override
		public byte[] serialize(Object value) {
			// Calling serialize always throws, so this parser must not be bound to a request
			// field.
			throw new UnsupportedOperationException("not supported this method!");
		}
	}
	
	// Returns a new BaseCommand on each call.
	@Override
	public TaskRequest createRequest() {
		return new BaseCommand();
	}

	// Keyed by algorithm name. Each value carries the code sent as encryptAlgorithm. Several names
	// share a code (0x0 twice, 0xe twice), so the code alone cannot recover the name.
	private static final Map<String, AlgorithmEntry> algorithmMapping = new HashMap<String, ME11OpenCardCommand.AlgorithmEntry>();
	static{
		algorithmMapping.put("BY_FULLTRACK_ENCRYPT_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x0));
		algorithmMapping.put("BY_FUIOU_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x0));
		algorithmMapping.put("BY_UNIONPAY_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x1));
		algorithmMapping.put("BY_MINIPAY_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x2));
		algorithmMapping.put("BY_ICARDPAY_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x3));
		algorithmMapping.put("BY_ALLINPAY_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x4));
		algorithmMapping.put("BY_QDONE_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x5));
		algorithmMapping.put("BY_99BILL_MODEL", new AlgorithmEntry(SwipeMasks.MASK_FIRST, 0x6));
		algorithmMapping.put("BY_CHINAUMS_BOX_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x7));
		algorithmMapping.put("BY_HEFU_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x8));
		algorithmMapping.put("BY_HANDPAY_MODEL", new AlgorithmEntry(SwipeMasks.MASK_SECOND, 0x9));
		algorithmMapping.put("BY_LAKALA_KAIDIANBAO_MODEL", new AlgorithmEntry(SwipeMasks.MASK_SECOND, 0xa));
		algorithmMapping.put("BY_GUOTONGFY_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0xb));
		algorithmMapping.put("BY_DIANYIN_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0xc));
		algorithmMapping.put("BY_HANXIN_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0xd));
		algorithmMapping.put("BY_YIFUBAO_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0xe));
		algorithmMapping.put("BY_EPTOK_MODEL", new AlgorithmEntry(SwipeMasks.MASK_SECOND, 0xe));
		algorithmMapping.put("BY_EPTOK_MODEL2", new AlgorithmEntry(SwipeMasks.MASK_SECOND, 0x11));
		algorithmMapping.put("BY_JIFUBAO_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x12));
		algorithmMapping.put("BY_M10_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x13));
		algorithmMapping.put("BY_PLAIN_MODEL", new AlgorithmEntry(SwipeMasks.MASK_SECOND, 0xff));
        algorithmMapping.put("BY_TONGYIN_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x17));
        algorithmMapping.put("BY_HAIKERONGTONG_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x20));
        algorithmMapping.put("BY_GUOTONGXINGYI_MODEL", new AlgorithmEntry(SwipeMasks.MASK_ALL, 0x22));
        
	}
	
	// Table value. The two-argument constructor leaves algorithmType at 0, and the three-argument
	// one overrides it.
	private static class AlgorithmEntry{
		private int mask;
		private int encryptAlgorithm;
		private int algorithmType = 0;
		public AlgorithmEntry(int mask,int encryptAlgorithm) {
			super();
			this.mask = mask;
			this.encryptAlgorithm = encryptAlgorithm;
		}
		public AlgorithmEntry(int mask,int encryptAlgorithm, int algorithmType) {
			this(mask,encryptAlgorithm);
			this.algorithmType = algorithmType;
		}
	}
	
	// Track masks stored in AlgorithmEntry: 0x1 is the first track, 0x2 the second and 0xFF all
	// tracks.
	private static final class SwipeMasks{
		public static final int MASK_SECOND = 0x02;
		public static final int MASK_FIRST = 0x01;
		public static final int MASK_ALL = 0xFF;
	}
}
