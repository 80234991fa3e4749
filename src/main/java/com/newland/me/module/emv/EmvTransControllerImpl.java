/*
 * A transaction controller whose step hooks pass their work to the device's standard EMV module.
 * Each hook looks up the COMMON_EMV module on the owning device, casts it to CommonEmvModule and
 * calls the matching package-private method. All reader traffic therefore goes through that
 * module's requests and timeouts.
 */
package com.newland.me.module.emv;

import com.newland.mtype.Device;
import com.newland.mtype.ModuleType;
import com.newland.mtype.module.common.emv.EmvCardInfo;
import com.newland.mtype.module.common.emv.EmvControllerListener;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.OnlinePinConfig;
import com.newland.mtype.module.common.emv.SecondIssuanceRequest;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;
import java.util.Set;

public class EmvTransControllerImpl extends AbstractEmvTransaction implements EmvTransController {

	public EmvTransControllerImpl(Device device, EmvControllerListener controllerListener) {
		super(device, controllerListener);
	}

	public EmvTransControllerImpl(Device device, EmvControllerListener controllerListener, List<TransStep> supportSteps) {
		super(device, controllerListener, supportSteps);
	}

	private String formatAmount(BigDecimal amt) {
		BigDecimal v = amt.setScale(2, RoundingMode.HALF_UP);
		BigDecimal _v = v.multiply(new BigDecimal("100"));
		int intValue = _v.toBigInteger().intValue();
		long MAX_AMOUNT = 999999999999L;
		if (intValue > MAX_AMOUNT) {
			throw new IllegalArgumentException("amt out of range:" + intValue);
		}
		return Integer.toString(intValue);
	}

	/**
	 * 构建密码键盘配置信息
	 * @param pinConfig 密码键盘配置信息
	 */
	private byte[] buildPinConfigPayload(OnlinePinConfig pinConfig) {
		return new byte[0];
	}

	/**
	 * 获取标准EMV模块
	 */
	private CommonEmvModule initStepHandlers() {
		// Requires the device's COMMON_EMV module to be a CommonEmvModule. Any other class
		// registered under that type fails here with ClassCastException.
		return (CommonEmvModule) getEmvModule();
	}

	/**
	 * 执行交易
	 * @param transData 交易数据
	 * @param transInfo 交易信息
	 */
	@Override
	public EmvTransInfo doEmvStep(EmvTransData transData, EmvTransInfo transInfo) {
		return initStepHandlers().runTransaction(transData, transInfo);
	}

	/**
	 * 执行二次发卡指令
	 * @param transData 交易数据
	 * @param issuanceRequest 二次发卡请求
	 * @param transInfo 交易信息
	 */
	@Override
	protected EmvTransInfo doSecondIssuance(EmvTransData transData, SecondIssuanceRequest issuanceRequest, EmvTransInfo transInfo) {
		// transData is not forwarded; only the issuance request and transInfo reach the module.
		return initStepHandlers().runSecondIssuance(issuanceRequest, transInfo);
	}

	@Override
	protected void finishPbocStep(EmvTransData transData, boolean flag) {
		// The end flag is sent with send's default timeout, not the 48-second one.
		initStepHandlers().sendFlag(flag);
	}

	@Override
	protected void beforeStart() {		
	}

	@Override
	public EmvCardInfo getCardInfo(Set<Integer> tags) {
		return initStepHandlers().fetchCardInfo(tags);
	}

	@Override
	public EmvTransInfo getTransferInfo(Set<Integer> tags) {
		return initStepHandlers().fetchTransferInfo(tags);
	}

	@Override
	protected AbstractEmvModule getEmvModule() {
		// Returns whatever the device registers as its COMMON_EMV standard module, and the cast
		// assumes it extends AbstractEmvModule.
		return (AbstractEmvModule) getDevice().getStandardModule(ModuleType.COMMON_EMV);
	}
}
