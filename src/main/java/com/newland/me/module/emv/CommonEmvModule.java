/*
 * Implements the device's standard EMV module by turning each call into one request object and
 * sending it to the reader through the inherited send or sendWithTimeout. Most configuration calls
 * (AIDs, CA public keys, terminal parameters) return true on success and turn any exception into
 * false. The fetch calls let exceptions propagate. The package-private run and fetch methods serve
 * EmvTransControllerImpl, which looks this module up on the owning device and calls them during a
 * transaction. Those methods wait up to 48 seconds; the other requests use send's default timeout.
 */
package com.newland.me.module.emv;

import com.newland.me.emv.data.AidOperation;
import com.newland.me.emv.data.CapkOperation;
import com.newland.me.emv.data.SecondIssuance;
import com.newland.me.emv.data.TerminalConfigRequest;
import com.newland.me.emv.data.TransEndRequest;
import com.newland.me.emv.data.TransInfoRequest;
import com.newland.me.emv.data.TransTagsRequest;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.AIDConfig;
import com.newland.mtype.module.common.emv.CAPublicKey;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTagRef;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;
import com.newland.mtype.module.common.emv.TerminalConfig;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.AbstractDevice;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CommonEmvModule extends AbstractEmvModule implements EmvModule {

	public CommonEmvModule(AbstractDevice sec) {
		super(sec);
	}

	/**
	 * 编码需要的标签
	 * @param tags 标签集合
	 */
	static byte[] encodeTags(Set<Integer> tags) {
		// Concatenates each tag's bytes with no separator or count. The order follows the set's
		// iteration order, so for a HashSet it is unspecified. An empty set gives an empty array.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (Integer t : tags) {
			byte[] tagbuf = ISOUtils.intToBytes(t, true);
			// ByteArrayOutputStream writes to memory, so the catch exists only because
			// OutputStream.write(byte[]) declares IOException. Any such failure is rethrown
			// unchecked with code -100.
			try {
				out.write(tagbuf);
			} catch (IOException e) {
				throw new DeviceRTException(-100, "init trans context required tag failed!");
			}
		}
		return out.toByteArray();
	}

	/**
	 * 创建EMV交易控制器
	 * @param listener 监听器
	 */
	@Override
	protected EmvTransController createController(EmvControllerListener listener) {
		// This controller is limited to the application-select steps, unlike
		// getEmvTransController, which uses the default step list.
		return new EmvTransControllerImpl(getOwner(), listener, TransStep.getAppSelectSteps());
	}

	/**
	 * 执行交易
	 * @param transData 交易请求参数
	 * @param transInfo 交易结果
	 */
	EmvTransInfo runTransaction(EmvTransData transData, EmvTransInfo transInfo) {
		// 48000 ms is 48 seconds of waiting for the reader's reply. The reply is cast to
		// TransInfoResult and unpacked into the caller's transInfo.
		long TIME_OUT_MILLIS = 48000;
		return ((TransInfoRequest.TransInfoResult) sendWithTimeout(new TransInfoRequest(transData), TIME_OUT_MILLIS, TimeUnit.MILLISECONDS)).unpackTransInfo(transInfo);
	}

	/**
	 * 执行二次发卡
	 * @param issuanceRequest 二次发卡请求
	 * @param transInfo 交易结果
	 */
	EmvTransInfo runSecondIssuance(SecondIssuanceRequest issuanceRequest, EmvTransInfo transInfo) {
		// Uses the same 48-second wait as runTransaction, and the reply is unpacked into the
		// passed transInfo.
		long TIME_OUT_MILLIS = 48000;
		return ((SecondIssuance.SecondIssuanceResult)sendWithTimeout(new SecondIssuance(issuanceRequest), TIME_OUT_MILLIS, TimeUnit.MILLISECONDS)).unpackTransInfo(transInfo);
	}

	/**
	 * 获取交易信息
	 * @param tags 需要的交易信息
	 */
	EmvTransInfo fetchTransferInfo(Set<Integer> tags) {
		// Copies the caller's tags so their set is left unchanged, then adds EmvTransInfo's own
		// relative tags. The HashSet drops duplicates, so a tag requested twice is encoded once.
		Set<Integer> _tags = new HashSet<Integer>();
		_tags.addAll(tags);
		_tags.addAll(new EmvTransInfo().getRelativeTags());
		long TIME_OUT_MILLIS = 48000;
		return ((TransTagsRequest.CardInfoResult)sendWithTimeout(new TransTagsRequest(encodeTags(_tags)), TIME_OUT_MILLIS, TimeUnit.MILLISECONDS)).unpackTransInfo(null);
	}

	/**
	 * 向设备发送结束标识
	 */
	void sendFlag(boolean flag) {
		// Uses the default timeout of send(...).
		send(new TransEndRequest(flag));
	}

	@Override
	public boolean addAID(AIDConfig aidConfig) {
		// Any exception from building or sending the request makes this return false, and the
		// cause is not kept.
		try {
			send(AidOperation.addAid(aidConfig));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean addAIDWithDataSource(byte[] data) {
		try {
			send(AidOperation.addAid(data));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean addCAPublicKey(byte[] provisionData, CAPublicKey caPublicKey) {
		try {
			send(CapkOperation.addCapkWithKey(provisionData, caPublicKey));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean addCAPublicKeyWithDataSource(byte[] data) {
		try {
			send(CapkOperation.addCapkRaw(data));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Works like fetchTransferInfo, but adds EmvCardInfo's relative tags and unpacks the reply as
	 * card data instead of transaction info.
	 */
	EmvCardInfo fetchCardInfo(Set<Integer> tags) {
		Set<Integer> _tags = new HashSet<Integer>();
		_tags.addAll(tags);
		_tags.addAll(EmvCardInfo.getRelativeTags(EmvCardInfo.class));
		long TIME_OUT_MILLIS = 48000;
		return ((TransTagsRequest.CardInfoResult)sendWithTimeout(new TransTagsRequest(encodeTags(_tags)), TIME_OUT_MILLIS, TimeUnit.MILLISECONDS)).unpackCardInfo();
	}

	@Override
	public boolean clearAllAID() {
		try {
			send(AidOperation.clearAll());
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean clearAllCAPublicKey() {
		return false;
	}

	@Override
	public boolean clearAllCAPublicKey(byte[] provisionData) {
		try {
			send(CapkOperation.clearCapk(provisionData));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean clearCAPublicKeyByRid(byte[] rid) {
		try {
			send(CapkOperation.clearCapk(rid));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteAID(byte[] aidIndefier) {
		try {
			send(AidOperation.delAid(aidIndefier));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public boolean deleteCAPublicKey(byte[] rid, int index) {
		try {
			send(CapkOperation.delCapk(rid, index));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	@Override
	public List<AIDConfig> fetchAllAID() {
		// Unlike the boolean configuration methods, a failed send or a reply of another type
		// propagates here as an exception.
		return ((AidOperation.AidResult) send(AidOperation.fetchAllAid())).unpackAidConfigs();
	}

	@Override
	public AIDConfig fetchSpecifiedAID(byte[] aidIndefier) {
		return ((AidOperation.AidResult) send(AidOperation.fetchOneAid(aidIndefier)))
				.unpackAidConfig();
	}

	@Override
	public CAPublicKey fetchSpecifiedCAPublicKey(byte[] rid, int index) {
		return ((CapkOperation.CapkResult) send(CapkOperation.fetchOneCapk(rid, index)))
				.unpackCapk();
	}
	
	@Override
	public EmvTransController getEmvTransController(EmvControllerListener listener) {
		// Uses the default step list, where createController uses the application-select list.
		return new EmvTransControllerImpl(getOwner(), listener, TransStep.getDefaultSteps());
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_EMV;
	}

	@Override
	public EmvTagRef getSystemSupportTagRef(int tag) {
		// Looks the tag up in the support mapping of the shared packager.
		return PACKAGER.getSupportTagMapping().get(tag);
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public boolean setTrmnlParams(TerminalConfig terminalConfig) {
		try {
			send(new TerminalConfigRequest(terminalConfig));
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
