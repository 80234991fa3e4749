/*
 * Runs a contactless transaction on the reader as a single request. Each start call fills a new
 * QpbocTransParams, wraps it in a TagsRequest and waits for a TagsResult within the caller's
 * timeout. The result is then unpacked into transaction info. The tag list placed in the
 * parameters is encoded once, when the class loads, from EmvTransInfo's relative tags, and logged
 * as hex at debug level.
 */
package com.newland.me.module.emv;

import com.newland.me.emv.data.TagsRequest;
import com.newland.mtype.ModuleType;
import com.newland.audio.Logger;
import com.newland.audio.LoggerFactory;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.util.Dump;
import com.newland.mtypex.AbstractDevice;
import com.newland.mtypex.AbstractModule;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.concurrent.TimeUnit;

public class QpbocModuleImpl extends AbstractModule implements QPBOCModule {
	private static Logger logger = LoggerFactory.getLogger(QpbocModuleImpl.class);
	/**
	 * Uses the same encoding as CommonEmvModule.encodeTags, and the result is shared by all
	 * instances and every request.
	 */
	private static byte[] contextTags = CommonEmvModule.encodeTags(EmvTransInfo.getRelativeTags(EmvTransInfo.class));
	private QpbocTransParams params;

	static {
		logger.debug("trans context:" + Dump.getHexDump(contextTags));
	}

	public QpbocModuleImpl(AbstractDevice sec) {
		super(sec);
	}

	/**
	 * For example, 12.345 rounds HALF_UP to 12.35, which times 100 is 1235.00 and is sent as
	 * "1235". Results above twelve digits are rejected before anything is sent.
	 */
	private String formatAmount(BigDecimal amt) {
		BigDecimal v = amt.setScale(2, RoundingMode.HALF_UP);
		BigDecimal _v = v.multiply(new BigDecimal("100"));
		long value = _v.toBigInteger().longValue();
		long MAX_AMOUNT = 999999999999L;
		if (value > MAX_AMOUNT) {
			throw new IllegalArgumentException("amt out of range:" + value);
		}
		return Long.toString(value);
	}

	private void setupParams(int transtype, int authFlag, BigDecimal amt) {
		// A new params object is made for each call, so a cryptogram set by an earlier genAc call
		// does not carry over.
		this.params = new QpbocTransParams();
		params.setTransType(transtype);
		params.setAuthFlag(authFlag);
		// With a null amount, the amount field stays unset.
		if (amt != null) {
			params.setAmount(formatAmount(amt));
		}
		params.setIssuerData(contextTags);
	}

	@Override
	public ModuleType getStandardModuleType() {
		return ModuleType.COMMON_QPBOC;
	}

	@Override
	public boolean isStandardModule() {
		return true;
	}

	@Override
	public String getExModuleType() {
		return null;
	}

	@Override
	public EmvTransInfo startQPBOC(int transType, int authFlag, BigDecimal amt, long timeout, TimeUnit timeunit, boolean genAc) {
		setupParams(transType, authFlag, amt);
		if (genAc) {
			// These four fixed bytes are stored under tag 0x9f66 only when genAc is true;
			// otherwise the field stays null.
			params.setCryptogram(new byte[] { (byte) 0x36, (byte) 0x80, 0x00, (byte) 0x80 });
		}
		return ((TagsRequest.TagsResult) sendWithTimeout(new TagsRequest(this.params), timeout, timeunit)).unpackTransInfo();
	}

	@Override
	public EmvTransInfo startQPBOC(BigDecimal amt, long timeout, TimeUnit unit) {
		// Uses fixed transaction type 0 and auth flag 0x0b, with no cryptogram.
		setupParams(0, 0x0b, amt);
		return ((TagsRequest.TagsResult) sendWithTimeout(new TagsRequest(this.params), timeout, unit)).unpackTransInfo();
	}
}
